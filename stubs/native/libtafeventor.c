/*
 * Stand-in for the eventor's client library behind com.privenex.tafEventControl.jni.JniProxy. The
 * real eventor injects touch input on a device, which these machines lack. This client finds the
 * running eventor stand-in through the files it keeps in its work folder and hands it each action
 * code, with the speed and acceleration set, through its pipe.
 */
#include <jni.h>
#include <fcntl.h>
#include <limits.h>
#include <signal.h>
#include <stdio.h>
#include <string.h>
#include <unistd.h>

static char sWorkDir[PATH_MAX / 2];
static int sWidth, sHeight, sSpeed, sAcceleration;

static void workPath(char *out, const char *name) {
    snprintf(out, PATH_MAX, "%s%s", sWorkDir, name);
}

#define JNI(ret, name) JNIEXPORT ret JNICALL Java_com_privenex_tafEventControl_jni_JniProxy_##name

JNI(void, jniSetEventorStaticPrefs)(JNIEnv *env, jclass cls, jstring workDir, jint width, jint height) {
    const char *dir = (*env)->GetStringUTFChars(env, workDir, NULL);
    snprintf(sWorkDir, sizeof(sWorkDir), "%s", dir);
    (*env)->ReleaseStringUTFChars(env, workDir, dir);
    sWidth = width;
    sHeight = height;
}

JNI(void, jniSetEventorDynamicPrefs)(JNIEnv *env, jclass cls, jint speed, jboolean acceleration) {
    sSpeed = speed;
    sAcceleration = acceleration;
}

/* Ready once the eventor has written its pid and that process runs. */
JNI(jboolean, jniIsEventorReady)(JNIEnv *env, jclass cls) {
    char path[PATH_MAX];
    int pid = 0;
    workPath(path, "eventor.pid");
    FILE *file = fopen(path, "r");
    if (file == NULL) {
        return JNI_FALSE;
    }
    int read = fscanf(file, "%d", &pid);
    fclose(file);
    return read == 1 && pid > 0 && kill(pid, 0) == 0;
}

JNI(jboolean, jniSendEventorAction)(JNIEnv *env, jclass cls, jint code) {
    char path[PATH_MAX], line[128];
    workPath(path, "eventor.in");
    int fd = open(path, O_WRONLY | O_NONBLOCK);
    if (fd < 0) {
        return JNI_FALSE;
    }
    int length = snprintf(line, sizeof(line), "%d %d %d %d %d\n", code, sSpeed, sAcceleration, sWidth, sHeight);
    int written = write(fd, line, length);
    close(fd);
    return written == length;
}

JNI(void, jniCleanEventorTraces)(JNIEnv *env, jclass cls) {
    char path[PATH_MAX];
    workPath(path, "eventor.pid");
    unlink(path);
    workPath(path, "eventor.in");
    unlink(path);
}
