package com.privenex.tafEventControl.jni;

import android.content.Context;

import com.privenex.taflib.helpers.DisplayHelper;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.PackageHelper;
import com.privenex.taflib.types.Size;

/**
 * Java side of the eventor's client: the native library hands the root eventor its action codes.
 */
public class JniProxy {

    private static String TAG = "EventorJni";
    private static JniProxy sInstance;

    static {
        System.loadLibrary("tafeventor");
    }

    private Context mContext;

    /**
     * The context given on the first call is kept.
     */
    public static synchronized JniProxy i(Context context) {
        if (sInstance == null) {
            sInstance = new JniProxy(context);
        }
        return sInstance;
    }

    private JniProxy(Context context) {
        mContext = context;
    }

    /**
     * The eventor's work folder and the screen it injects into.
     */
    public void setEventorStaticPrefs() {
        Size screenSize = DisplayHelper.getScreenRawSize(mContext);
        jniSetEventorStaticPrefs(PackageHelper.getTmpDir(mContext), screenSize.width, screenSize.height);
    }

    public void setEventorDynamicPrefs(int speed, boolean enableAcceleration) {
        jniSetEventorDynamicPrefs(speed, enableAcceleration);
    }

    public boolean sendEventorAction(int code) {
        LogHelper.log(TAG, "sendEventorAction : " + code);
        return jniSendEventorAction(code);
    }

    public boolean isEventorReady() {
        return jniIsEventorReady();
    }

    public void cleanEventorTraces() {
        jniCleanEventorTraces();
    }

    private static native void jniSetEventorStaticPrefs(String workDir, int width, int height);
    private static native void jniSetEventorDynamicPrefs(int speed, boolean enableAcceleration);
    private static native boolean jniSendEventorAction(int code);
    private static native boolean jniIsEventorReady();
    private static native void jniCleanEventorTraces();
}
