/*
 * Stand-in for libcarpus, the JNI side of the native gesture engine behind
 * com.privenex.carpus.jni.JniProxy. It hands each call to the libtafgestor stand-in.
 */
#include <jni.h>

int tg_start(void);
int tg_start_detection(void);
int tg_stop_detection(void);
int tg_is_detection_started(void);
int tg_enable_tilt_callback(int enable);
void tg_enable_gyro(int enable);
void tg_set_tilt_sensitivity(float sensitivity);
void tg_release(void);

#define JNI(ret, name) JNIEXPORT ret JNICALL Java_com_privenex_carpus_jni_JniProxy_##name

JNI(void, jniInit)(JNIEnv *env, jclass cls) {
}

JNI(jboolean, jniStart)(JNIEnv *env, jclass cls) {
    return (jboolean) tg_start();
}

JNI(jboolean, jniStartDetection)(JNIEnv *env, jclass cls) {
    return (jboolean) tg_start_detection();
}

JNI(jboolean, jniStopDetection)(JNIEnv *env, jclass cls) {
    return (jboolean) tg_stop_detection();
}

JNI(jboolean, jniIsDetectionStarted)(JNIEnv *env, jclass cls) {
    return (jboolean) tg_is_detection_started();
}

JNI(jboolean, jniEnableTiltCallback)(JNIEnv *env, jclass cls, jboolean enable) {
    return (jboolean) tg_enable_tilt_callback(enable);
}

JNI(void, jniUpdatePrefs)(JNIEnv *env, jclass cls) {
}

JNI(void, jniEnableIdleDetection)(JNIEnv *env, jclass cls, jboolean enable) {
}

JNI(void, jniRelease)(JNIEnv *env, jclass cls) {
    tg_release();
}

/* The engine calls the listener back on each tilt; without sensors there is none to report. */
JNI(void, jniSetListener)(JNIEnv *env, jclass cls, jobject listener) {
}

JNI(void, jniEnableGyro)(JNIEnv *env, jclass cls, jboolean enable) {
    tg_enable_gyro(enable);
}

JNI(void, jniSetTiltSensitivity)(JNIEnv *env, jclass cls, jfloat sensitivity) {
    tg_set_tilt_sensitivity(sensitivity);
}
