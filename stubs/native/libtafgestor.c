/*
 * Stand-in for libtafgestor, the native tilt-gesture engine, which reads the phone's motion
 * sensors (a device these machines lack). It keeps the engine's plain state and reads no sensor:
 * tilts come in through the app's own paths (the widget pad, JavaProxy.onTilt*).
 */
static int sStarted;
static int sDetection;
static int sCallback;
static int sGyro;
static float sSensitivity;

int tg_start(void) {
    sStarted = 1;
    return 1;
}

int tg_start_detection(void) {
    sDetection = sStarted;
    return sDetection;
}

int tg_stop_detection(void) {
    int wasStarted = sDetection;
    sDetection = 0;
    sCallback = 0;
    return wasStarted;
}

int tg_is_detection_started(void) {
    return sDetection;
}

int tg_enable_tilt_callback(int enable) {
    sCallback = enable && sDetection;
    return sCallback == enable;
}

void tg_enable_gyro(int enable) {
    sGyro = enable;
}

void tg_set_tilt_sensitivity(float sensitivity) {
    sSensitivity = sensitivity;
}

void tg_release(void) {
    sStarted = 0;
    sDetection = 0;
    sCallback = 0;
}
