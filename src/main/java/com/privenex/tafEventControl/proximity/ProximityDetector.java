/*
 * Turns proximity-sensor readings into a cover-then-uncover gesture and reports each step to
 * registered listeners. start() creates a background handler thread, registers for screen and
 * phone-state broadcasts and subscribes to the sensor; stop() undoes all of these. Each reading
 * goes through processProximityEvent. Readings are ignored while the screen is off or locked or a
 * call is active. A cover must last a delay before it counts, a counted cover is cancelled after a
 * timeout, and uncovering from a counted cover fires an action. After an action, new covers are
 * ignored for a throttle period.
 */
package com.privenex.tafEventControl.proximity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.telephony.TelephonyManager;

import com.privenex.taflib.helpers.DisplayHelper;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.PhoneHelper;
import com.privenex.taflib.types.WeakArrayList;

import java.lang.ref.WeakReference;

public class ProximityDetector implements SensorEventListener {
    public static String TAG = ProximityDetector.class.getSimpleName();


    /**
     * The sensor counts as covered below 20% of its maximum range, so a 5 cm sensor gives a 1.0 cm
     * threshold; a reading of exactly 0 always counts.
     */
    private static float COVERING_MAX_DISTANCE_FACTOR = 0.20f;
    /**
     * A cover must last this long to count; a counted cover is cancelled after the timeout, and
     * covers are ignored for the throttle period after an action.
     */
    private static long COVERING_VALIDATION_DELAY_MS = 700;
    private static long COVERING_TIMEOUT_MS = 5 * 1000;
    private static long ACTION_THROTTLE_MS = 5 * 1000;
    /**
     * Codes passed to notifyProximityListeners; mState only ever holds the first three, and
     * STATE_ACTION is sent to listeners but never stored.
     */
    private static int STATE_UNCOVERED = 0;
    private static int STATE_COVERED = 1;
    private static int STATE_CANCELED = 2;
    private static int STATE_ACTION = 3;


    SensorManager mSensorManager;
    Sensor mProximitySensor;
    private Context mContext;

    boolean mIsStarted;
    private long mLastActionTime;

    protected volatile Handler mAsyncHandler;
    protected volatile HandlerThread mThread;
    private WeakArrayList<ProximityListener> mProximityListeners;
    /**
     * Stays 0 when there is no proximity sensor, because init() only sets it when one exists.
     */
    float mCoveredStateMaxDistance;
    private long mCoveringValidationDelay;
    private long mCoveringTimeout;
    private long mActionThrottle;
    long mCurrentProximityEventId;
    /**
     * Covered/uncovered state of the last reading that was accepted, kept apart from mState, the
     * gesture state reported to listeners.
     */
    boolean mIsCovered;
    int mState;
    protected BroadcastReceiver mReceiver;

    public ProximityDetector(Context context) {
        mContext = context;
        init();
    }


    private void init(){
        loadDefaults();
        mSensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        mProximitySensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

        if(mProximitySensor != null) {
            mCoveredStateMaxDistance = mProximitySensor.getMaximumRange() * COVERING_MAX_DISTANCE_FACTOR;
            LogHelper.log("mCoveredStateMaxDistance : " + mCoveredStateMaxDistance);
        }

        mProximityListeners = new WeakArrayList<>();
    }

    private void loadDefaults(){
        mIsStarted = false;
        mCoveringValidationDelay = COVERING_VALIDATION_DELAY_MS;
        mCoveringTimeout = COVERING_TIMEOUT_MS;
        mActionThrottle = ACTION_THROTTLE_MS;
        resetParams();
    }

    /**
     * Resets the gesture state, then creates the handler thread before registering the receiver
     * and the sensor, because readings post delayed work on mAsyncHandler. If any step throws, the
     * error is logged and mIsStarted stays false.
     */
    public synchronized void start(){
        if(!mIsStarted) {
            try {
                resetParams();
                mThread = new HandlerThread("");
                mThread.start();
                mAsyncHandler = new Handler(mThread.getLooper());

                registerReceiver();
                mSensorManager.registerListener(this, mProximitySensor, SensorManager
                        .SENSOR_DELAY_NORMAL);
                mIsStarted = true;
            } catch (Exception e) {
                LogHelper.logx(e);
            }
        }
    }

    /**
     * Clears pending validation and timeout callbacks before quitting the thread's looper; if one
     * step throws, it is logged and the later steps are skipped.
     */
    public synchronized void stop(){
        if (mIsStarted){
            mIsStarted = false;
            try {
                mContext.unregisterReceiver(mReceiver);
                mSensorManager.unregisterListener(this);
                mAsyncHandler.removeCallbacksAndMessages(null);
                mThread.getLooper().quit();
            }
            catch (Exception e) {
                LogHelper.logx(e);
            }
        }
    }

    public synchronized boolean isRunning(){
        return mIsStarted;
    }

    protected void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);

        mReceiver = new BroadcastReceiverImpl(this);

        mContext.registerReceiver(mReceiver, filter);
    }

    /**
     * Holds the detector through a WeakReference so the registered receiver does not keep it
     * reachable; broadcasts that arrive after it is collected are ignored.
     */
    private static class BroadcastReceiverImpl extends BroadcastReceiver {
        WeakReference<ProximityDetector> outerPtr;

        public BroadcastReceiverImpl(ProximityDetector outer){
            outerPtr = new WeakReference<>(outer);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            ProximityDetector outer = outerPtr.get();
            if (outer == null) {
                return;
            }

            String action = intent.getAction();
            LogHelper.log("BroadcastReceiver  onReceive : " + action);
            // Screen-off, or a ringing or off-hook phone, cancels a counted cover; screen-on is
            // received but triggers nothing here.
            if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                if(outer.mState == STATE_COVERED) {
                    outer.cancelProximityState();
                }
            }
            else if (action.equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
                String phoneState = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
                LogHelper.log("phone state   : " + phoneState);
                if (phoneState.equals(TelephonyManager.EXTRA_STATE_RINGING)
                        || phoneState.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                    if(outer.mState == STATE_COVERED) {
                        outer.cancelProximityState();
                    }
                }
            }
        }
    }


    /**
     * With the defaults: a cover at t=0 posts a check for t=700. If the sensor is still covered
     * then, listeners get COVERED and a timeout is set for t=5700. An uncover at t=1200 sends
     * UNCOVERED then ACTION, and covers are ignored until t=6200. An uncover before t=700 sends
     * only UNCOVERED, and the check then finds mIsCovered false.
     */
    public synchronized void processProximityEvent(float detectedDistance){
        LogHelper.log("Proximity Sensor Reading:" + detectedDistance);
        mCurrentProximityEventId++;

        boolean isDetectedState = (detectedDistance == 0 ||
                (detectedDistance < mCoveredStateMaxDistance));

        // This early return also skips the mIsCovered update at the end, so readings taken in
        // these conditions leave the raw state unchanged.
        if((!DisplayHelper.isScreenOn(mContext))
                || DisplayHelper.isScreenLocked(mContext)
                || PhoneHelper.isCallActive(mContext)
                ){

            // Screen is OFF or Locked or call active.
            // State can be canceled
            if(mState == STATE_COVERED) {
                cancelProximityState();
            }
            return;
        }

        if (isDetectedState){
            // covering state
            if (System.currentTimeMillis() - mLastActionTime <= mActionThrottle)
                return;
            // Each repeated covered reading restarts the 700 ms wait, and it also drops any
            // pending covering timeout posted on the same handler.
            mAsyncHandler.removeCallbacksAndMessages(null);

            // Wait before set the covered state
            mAsyncHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    validateCoveredState(mCurrentProximityEventId);
                }
            }, mCoveringValidationDelay);
        }
        else if(mIsCovered){
            // uncovering state
            int prev = mState;
            mState = STATE_UNCOVERED;
            notifyProximityListeners(STATE_UNCOVERED);

            // ACTION only follows a counted cover, not one still waiting for validation or one
            // already cancelled.
            if(prev == STATE_COVERED){
                mLastActionTime= System.currentTimeMillis();
                notifyProximityListeners(STATE_ACTION);
            }
        }

        mIsCovered = isDetectedState;
    }


    /**
     * Runs on the handler thread and does nothing unless the latest accepted reading is still
     * covered.
     */
    public synchronized void validateCoveredState(long eventId){
        // validate the covering state
        // if it happens that the covering state is changes so the event
        // will be dropped
        if(mCurrentProximityEventId == eventId){
            if(mIsCovered) {
                mState = STATE_COVERED;
                notifyProximityListeners(STATE_COVERED);

                // start the timeout
                mAsyncHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        checkCoveringTimeout(mCurrentProximityEventId);
                    }
                }, mCoveringTimeout);
            }
        }
    }

    public synchronized void checkCoveringTimeout(long eventId){
        // if the current proximity event is timed out then cancel it
        if(mCurrentProximityEventId == eventId && mState == STATE_COVERED){
            LogHelper.log("Covering timeout !");
            cancelProximityState();
        }
    }

    /**
     * Clearing mIsCovered means the next uncovered reading is not treated as an uncover, so a
     * cancel is never followed by ACTION.
     */
    private void cancelProximityState(){
        mState = STATE_CANCELED;
        notifyProximityListeners(STATE_CANCELED);
        mIsCovered = false;
    }


    private void resetParams(){
        mIsCovered = false;
        mCurrentProximityEventId = 0;
        mState = STATE_UNCOVERED;
    }

    public void addListener(ProximityListener listener){
        mProximityListeners.addUnique(listener);
    }


    /**
     * Listeners are called on the caller's thread: the handler thread for validated COVERED and
     * timeout CANCELED, otherwise the thread that delivered the reading or the broadcast.
     */
    public void notifyProximityListeners(int state){
        for (ProximityListener listener: mProximityListeners){
            if(state == STATE_COVERED){
                listener.onProximityCovered();
            }
            else if(state == STATE_UNCOVERED){
                listener.onProximityUncovered();
            }
            else if(state == STATE_CANCELED){
                listener.onProximityCanceled();
            }
            else if(state == STATE_ACTION){
                listener.onProximityAction();
            }

        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if(event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
            // The first value of a proximity event is the measured distance.
            processProximityEvent(event.values[0]);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * For each gesture, listeners see COVERED, then either UNCOVERED followed by ACTION, or
     * CANCELED; an uncover that comes before validation sends only UNCOVERED.
     */
    public interface ProximityListener {
        void onProximityCovered();
        void onProximityUncovered();
        void onProximityAction();
        void onProximityCanceled();
    }
}
