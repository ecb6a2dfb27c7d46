/*
 * Wraps the native gesture libraries: the static block loads both, and the constructor's init
 * registers this object with native code and initialises it. The public methods are thin calls to
 * the static native functions. Tilt notifications go to the listeners in mTiltListeners, and each
 * call is posted as its own Runnable to a dedicated HandlerThread, so onTilt runs on that thread
 * rather than on the caller's.
 */
package com.privenex.carpus.jni;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.privenex.carpus.tilt.Tilt;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.types.WeakArrayList;

import java.util.Iterator;

public class JniProxy {

    private static String TAG = "AppJni";
    private WeakArrayList<TiltListener> mTiltListeners;

    private volatile HandlerThread mThread;
    private volatile Handler mUiHandler;
    private volatile Handler mAsyncHandler;

    static {
        // Runs once when the class is initialised; if either library cannot be found, loadLibrary
        // throws UnsatisfiedLinkError and the class cannot be used.
        System.loadLibrary("tafgestor");
        System.loadLibrary("carpus");
    }

    private Context mContext;

    public JniProxy(Context context) {
        mContext = context;
        init();
    }

    /**
     * The handlers and the listener list are created before jniSetListener, so any callback that
     * arrives once native code holds this object finds them in place. The thread is started before
     * getLooper, which waits until the looper exists.
     */
    public void init() {
        LogHelper.log(TAG, "init");
        mUiHandler = new Handler(Looper.getMainLooper());
        mThread = new HandlerThread("");
        mThread.start();
        mAsyncHandler = new Handler(mThread.getLooper());

        mTiltListeners = new WeakArrayList<>();
        jniSetListener(this);
        jniInit();
    }

    public boolean start(){
        return jniStart();
    }

    public boolean startDetection(){
        return jniStartDetection();
    }

    public boolean stopDetection(){
        return jniStopDetection();
    }

    public boolean isDetectionStarted(){
        return jniIsDetectionStarted();
    }

    public void enableTiltCallback(boolean enable){
        jniEnableTiltCallback(enable);
    }

    public void updatePrefs(){
        jniUpdatePrefs();
    }

    public void enableIdleDetection(boolean enable){
        jniEnableIdleDetection( enable);
    }

    public void release(){
        jniRelease();
    }

    public void enableGyro(boolean enable){
        jniEnableGyro(enable);
    }

    public void setTiltSensitivity(float sensitivity){
        jniSetTiltSensitivity(sensitivity);
    }

    public void addTiltListener(TiltListener listener){
        mTiltListeners.addUnique(listener);
    }

    public void removeTiltListener(TiltListener listener){
        mTiltListeners.remove(listener);
    }

    /**
     * Each listener gets its own Runnable on the async handler, so a slow onTilt delays later
     * listeners but never the caller, and each captured listener stays strongly referenced until
     * its Runnable runs.
     */
    public void notifyTiltListeners(final Tilt type){
        Iterator<TiltListener> iter = mTiltListeners.iterator();
        while(iter.hasNext()) {
            final TiltListener listener = iter.next();
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    listener.onTilt(type);
                }
            };
            mAsyncHandler.post(r);
        }
    }

    private static native void jniInit();
    private static native boolean jniStart();
    private static native boolean jniStartDetection();
    private static native boolean jniStopDetection();
    private static native boolean jniIsDetectionStarted();
    private static native boolean jniEnableTiltCallback(boolean enable);
    private static native void jniUpdatePrefs();
    private static native void jniEnableIdleDetection(boolean enable);
    private static native void jniRelease();


    private static native void jniSetListener(Object javaProxy);
    private static native void jniEnableGyro(boolean enable);
    private static native void jniSetTiltSensitivity(float sensitivity);

    /**
     * Base class with an empty onTilt, so subclasses override it only where they need it.
     */
    public static class TiltListener{


        public  void onTilt(Tilt tiltType){

        }
    }


}
