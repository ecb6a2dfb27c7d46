/*
 * A lazily created singleton, built by the nested Loader holder on the first getInstance call,
 * whose methods read the screen orientation angle, show short or long toasts, append log text and
 * report tilts. Each onTilt method maps to one Tilt value and passes it to
 * App.getJniProxy().notifyTiltListeners, which queues the listener calls on a background thread.
 */
package com.privenex.carpus.jni;

import android.content.Context;

import com.privenex.carpus.App;
import com.privenex.carpus.helpers.LogReporter;
import com.privenex.carpus.tilt.Tilt;
import com.privenex.taflib.helpers.DisplayHelper;
import com.privenex.taflib.helpers.LogHelper;

/**
 * This class expose some java services to native code.
 */
public class JavaProxy {
    static String TAG = JavaProxy.class.getSimpleName();

    private static class Loader{
        private static final JavaProxy INSTANCE = new JavaProxy();

    }

    static public  JavaProxy getInstance(){
        return Loader.INSTANCE;
    }

    /**
     * Read once, when the singleton is built, so it keeps whatever App.getContext() returned at
     * that moment.
     */
    Context mContext = App.getContext();

    public static String nativeLog ="";


    public int getScreenOrientationAngle() {
        int angle = DisplayHelper.getRelativeScreenOrientationAngle(mContext);
        LogHelper.log("getScreenOrientationAngle : " + angle);
        return angle;
    }

    public void toast(String msg){
        App.toast(msg);
    }

    public void toastLong(String msg){
        App.toastSlow(msg);
    }

    public void addLogVal(String logEvent) {
        // The text goes both to this native-only string and to LogReporter's shared one.
        nativeLog += logEvent + "\n";
        LogReporter.addLogVal(logEvent);
    }

    public void onTiltForward() {
        App.getJniProxy().notifyTiltListeners(Tilt.FORWARD);
    }

    public void onTiltBackward() {
        App.getJniProxy().notifyTiltListeners(Tilt.BACKWARD);

    }

    public void onTiltRight() {
        App.getJniProxy().notifyTiltListeners(Tilt.RIGHT);
    }

    public void onTiltLeft() {
        App.getJniProxy().notifyTiltListeners(Tilt.LEFT);
    }

}
