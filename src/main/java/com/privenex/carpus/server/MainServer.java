/*
 * Runs tilt-gesture control as a service, and relays scroll commands to a native helper on rooted
 * devices. startAction must run first. It prepares themes and native detection and starts a
 * TiltRecorder. Activation then records tilts into a sequence of at most four; native detection is
 * optional. Tilt commands can also add tilts. Deactivation recognizes the sequence, shows feedback
 * and runs each matched Action on its own thread. Every lifecycle change goes through updateState,
 * which sets the started/activated flags and sends the new state to each registered
 * ResultReceiver. Incoming command strings are routed to handlers by processAction.
 */
package com.privenex.carpus.server;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.os.Vibrator;
import android.support.v7.internal.view.ContextThemeWrapper;

import com.crashlytics.android.Crashlytics;
import com.privenex.carpus.App;
import com.privenex.carpus.MainActivity;
import com.privenex.carpus.R;
import com.privenex.carpus.jni.JavaProxy;
import com.privenex.carpus.prefs.ActionsPrefHelper;
import com.privenex.carpus.prefs.ActivationPrefHelper;
import com.privenex.carpus.prefs.SettingsActivity;
import com.privenex.carpus.pro.ProHelper;
import com.privenex.carpus.tilt.Tilt;
import com.privenex.carpus.tilt.TiltRecognizer;
import com.privenex.carpus.tilt.TiltRecorder;
import com.privenex.carpus.tilt.TiltSeq;
import com.privenex.carpus.ui.GesturePreviewOverlay;
import com.privenex.carpus.ui.widget.WidgetOverlay;
import com.privenex.tafEventControl.EventControlApp;
import com.privenex.tafEventControl.actions.Action;
import com.privenex.tafEventControl.jni.JniProxy;
import com.privenex.tafEventControl.server.BaseServer;
import com.privenex.tafEventControl.server.NativeEventorHelper;
import com.privenex.tafEventControl.ui.Feedback.ActionFeedbackOverlay;
import com.privenex.tafEventControl.utils.NotifyUtil;
import com.privenex.taflib.helpers.AppHelper;
import com.privenex.taflib.helpers.DisplayHelper;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.MsgHelper;
import com.privenex.taflib.helpers.ResHelper;
import com.privenex.taflib.helpers.SensorsHelper;
import com.privenex.taflib.helpers.ThemeHelper;
import com.privenex.taflib.types.BreakException;
import com.privenex.taflib.types.Size;
import com.privenex.taflib.types.StrException;
import com.privenex.tafshell.helpers.RootHelper;
import com.privenex.tafshell.helpers.ShellManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Most public lifecycle methods are synchronized on the service, so start, stop, activation and
 * tilt commands never interleave.
 */
public class MainServer extends BaseServer{
    public static String TAG = MainServer.class.getSimpleName();

    /**
     * Command strings matched in processAction after the base class has declined the action.
     */
    public  static String ACTION_TILT_FORWARD = "carpus.action.tiltForward";
    public  static String ACTION_TILT_RIGHT = "carpus.action.tiltRight";
    public  static String ACTION_TILT_BACKWARD = "carpus.action.tiltBackward";
    public  static String ACTION_TILT_LEFT = "carpus.action.tiltLeft";
    public  static String ACTION_CANCEL_LAST_TILT = "carpus.action.cancelLastTilt";


    /**
     * Result codes passed to sendResult so a receiver can tell which tilt command is answering.
     */
    public static int ACTION_CODE_TILT_FORWARD = 22;
    public static int ACTION_CODE_TILT_RIGHT = 23;
    public static int ACTION_CODE_TILT_BACKWARD = 24;
    public static int ACTION_CODE_TILT_LEFT = 25;
    public static int ACTION_CODE_CANCEL_LAST_TILT = 26;


    /**
     * Turns the recorded TiltSeq into a list of results in processGesture; each result yields the
     * Action to run.
     */
    private TiltRecognizer mTiltRecognizer;
    /**
     * Holds the tilt sequence for the current activation; its capacity is set to four in init, and
     * it runs between startAction and stopAction.
     */
    private TiltRecorder mTiltRecorder;

    /**
     * Added to the recorder in startAction and removed in stopAction, so sequence callbacks only
     * arrive while the server is started.
     */
    private RecordTiltListenerImpl mRecordTiltListener;
    /**
     * Instance from JniProxy.i, used only for the numbered eventor commands; tilt detection goes
     * through App.getJniProxy() instead.
     */
    private JniProxy mScrollJniProxy;

    ActionFeedbackOverlay mActionFeedback;

    /**
     * Built by loadFeedbackTheme; action icons are resolved and the feedback tint color is read
     * through it.
     */
    ContextThemeWrapper mFeedbackThemeContext;
    /**
     * Built by updateAppTheme, which startAction calls before switchToForeground;
     * buildNotification reads the accent color through it.
     */
    ContextThemeWrapper mAppThemeContext;

    /**
     * Feedback style resource id, or 0 when the preference is neither "light" nor "dark"; handed
     * to the gesture preview overlay.
     */
    int mFeedbackTheme;

    /**
     * Holds the service only through a WeakReference, so the listener kept by the recorder does
     * not keep the service object reachable on its own.
     */
    private static class RecordTiltListenerImpl extends TiltRecorder.RecordTiltListener {
        WeakReference outerPtr;

        public RecordTiltListenerImpl(MainServer serviceInstance) {
            outerPtr = new WeakReference(serviceInstance);
        }

        @Override
        public void onTiltSeqChanged() {
            // get() returns null once the service has been collected; in that case the callback is
            // dropped.
            MainServer outer = (MainServer) outerPtr.get();
            if (outer != null) {
                outer.onTiltSeqChanged();
            }
        }

        @Override
        public void onTiltSeqOverflow() {
            MainServer outer = (MainServer) outerPtr.get();
            if (outer != null) {
                outer.onTiltSeqOverflow();
            }
        }
    }

    /**
     * The stored language is applied before the theme and init, so resources resolved afterwards
     * use that locale.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        LogHelper.log(TAG,"onCreate");
        AppHelper.setLocale(mContext, App.getGeneralPrefHelper().getLanguage());
        setTheme(R.style.AppTheme_Dark);
        init();
    }

    /**
     * Builds the recorder, listener, recognizer and feedback overlay. It registers mPrefsListener
     * on the activation and actions preference helpers; onDestroy removes both. It ends by moving
     * to STATE_LOADED, which notifies state listeners.
     */
    private void init() {

        loadDefaults();

        mScrollJniProxy = JniProxy.i(mContext);

        mTiltRecorder = new TiltRecorder();
        // Limits a gesture to four tilts; past that the recorder reports through
        // onTiltSeqOverflow.
        mTiltRecorder.setCapacity(4);
        mRecordTiltListener = new RecordTiltListenerImpl(this);
        mTiltRecognizer = new TiltRecognizer();
      
        mActionFeedback = ActionFeedbackOverlay.i();

        App.getActivationPrefHelper().addPrefsListener(mPrefsListener);
        App.getActionsPrefHelper().addPrefsListener(mPrefsListener);

        setWidget(WidgetOverlay.i());
        setSettingsActivityClass(SettingsActivity.class);
        updateState(STATE_LOADED);
    }

    private void loadDefaults() {
    }

    /**
     * Unregisters the preference listeners added in init before the base class tears down.
     */
    @Override
    public void onDestroy() {

        LogHelper.log(TAG,"onDestroy");

        App.getActivationPrefHelper().removePrefsListener(mPrefsListener);
        App.getActionsPrefHelper().removePrefsListener(mPrefsListener);
        super.onDestroy();
    }

    @Override
    synchronized public boolean startAction(final ResultReceiver resultReceiver) {
        boolean result = false;
        try {
            // Emptied first, so that if this start fails, logNativeLogs reports only output from
            // this attempt.
            clearLogs();
            // With no accelerometer the user gets a toast. The thrown Exception falls into the
            // generic catch, so the result is false and the state stays unchanged.
            if (!SensorsHelper.isAccelerometerSensorAvailable(mContext)) {
                MsgHelper.toast(mContext,"Sensors are not available!");
                throw new Exception("Sensors are not available!");
            }
            // Both theme contexts must exist before the foreground notification and any feedback
            // are built.
            updateAppTheme();
            loadFeedbackTheme();
            enableProximityActivation(App.getActivationPrefHelper().getEnableProximityActivation());

            // The caller's receiver is not passed down; the single result is sent in finally
            // below.
            super.startAction(null);

            if (App.getGeneralPrefHelper().getPersistentNotification()) {
                switchToForeground();
            }

            App.getJniProxy().start();
            // The recorder is started before its listener is attached, so sequence callbacks begin
            // only once it is running.
            mTiltRecorder.start();
            mTiltRecorder.addTiltListener(mRecordTiltListener);


            if (App.getActivationPrefHelper().getEnableHotspot()) {
                startActivationHotspot();
            }

            if (App.getActivationPrefHelper().getAutoShowWidget()) {
                WidgetOverlay.i().showOnUi();
            }

            // Eventor setup is posted to the async handler instead of run inside this synchronized
            // method; its outcome does not affect this method's result.
            if (RootHelper.isRooted()) {
                mAsyncHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        startEventorAction(null);
                    }
                });
            }
            updateState(STATE_STARTED);
            result = true;
        } catch (BreakException e) {
            LogHelper.logx(e);
            result = true;
        } catch (Exception e) {
            LogHelper.logx(e);
            // Native client and eventor logs are written only on a real failure, to help diagnose
            // it.
            logNativeLogs();
            result = false;
        } finally {
            if (resultReceiver != null)
                sendResult(resultReceiver, ACTION_CODE_START, result);
        }
        return result;

    }

    @Override
    synchronized public void stopAction(final ResultReceiver resultReceiver) {
        try {
            super.stopAction(null);
            mTiltRecorder.stop();
            // The recorder is stopped before its listener is removed, mirroring the order in
            // startAction.
            mTiltRecorder.removeTiltListener(mRecordTiltListener);

            App.getJniProxy().release();

            if (WidgetOverlay.i().isShowing()) {
                WidgetOverlay.i().hideOnUi();
            }

            if (GesturePreviewOverlay.i().isShowing()) {
                GesturePreviewOverlay.i().hideOnUi();
            }

            App.getActionManager().release();

            // The eventor is only stopped on rooted devices, matching the condition under which
            // startAction launches it.
            if (RootHelper.isRooted()) {
                stopEventorAction(null);
            }

        } finally {
            // Runs even when an earlier step throws, so the shell is released on every stop.
            ShellManager.i().release();

            if (resultReceiver != null) sendResult(resultReceiver, ACTION_CODE_STOP, true);
            updateState(STATE_STOPPED);
        }
    }

    @Override
    synchronized public boolean activateAction(final ResultReceiver resultReceiver) {
        return activateAction(resultReceiver, true);
    }

    /**
     * With startDetection false, which the tilt commands use, only a fresh recording session is
     * opened. Tilts then come from explicit commands instead of the sensors, and the orientation
     * is not locked.
     */
    synchronized public boolean activateAction(final ResultReceiver resultReceiver, boolean startDetection) {

        boolean result = false;
        try {
            super.activateAction(null);

            // Recording is enabled and a new session begun before detection starts, so the first
            // detected tilt lands in an empty sequence.
            mTiltRecorder.enableRecording(true);
            mTiltRecorder.restartSession();

            if (startDetection) {
                // Only the exact value "gyro" turns the gyroscope on; any other preference value
                // leaves it off.
                boolean enableGyro = App.getGesturePrefHelper().getTiltSensor()
                        .equals("gyro");
                App.getJniProxy().enableGyro(enableGyro);

                // The preference is scaled to a fraction, e.g. a stored 75 becomes 0.75.
                App.getJniProxy().setTiltSensitivity(
                        App.getGesturePrefHelper()
                                .getTiltSensitivity() / 100f);

                // delay tilt callback until calibration is done
                App.getJniProxy().enableTiltCallback(false);
                if (App.getJniProxy().startDetection()) {
                    // After getCalibrationDuration() milliseconds, a 30 ms vibration tells the
                    // user that calibration is over, and the tilt callback is switched on.
                    mUiHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            Vibrator vibe = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
                            vibe.vibrate(30);
                            App.getJniProxy().enableTiltCallback(true);

                        }
                    }, App.getGesturePrefHelper().getCalibrationDuration());

                } else {
                    // The generic catch turns this into the "activation failed" toast and a false
                    // result; STATE_ACTIVATED is not set.
                    throw new Exception(
                            "Native controller failed to process activate action");
                }

                // Orientation stays locked while activated; deactivateAction unlocks it.
                EventControlApp.getAnchorOverlay().lockOrientationOnUI();
            }

            updateState(STATE_ACTIVATED);
            LogHelper.log("Carpus activated");
            result = true;


        } catch (BreakException e) {
            // Counted as success without STATE_ACTIVATED being set, since the exception is thrown
            // before updateState.
            LogHelper.logx(e);
            result = true;
        } catch (Exception e) {
            LogHelper.logx(e);
            MsgHelper.toastSlow(mContext,ResHelper.getResString(mContext,R.string.msg_error_activationFailed));
            result = false;
        } finally {
            if (resultReceiver != null) sendResult(resultReceiver, ACTION_CODE_ACTIVATE, result);
        }
        return result;

    }

    @Override
    synchronized public void activateWithPreviewAction(final ResultReceiver resultReceiver) {
        if(activateAction(resultReceiver)){
           setActivatedWithPreview(true);

            if (App.getGesturePrefHelper().getEnableGesturePreview()) {
                GesturePreviewOverlay.i().setTheme(mFeedbackTheme);
                GesturePreviewOverlay.i().showOnUi();
            }
        }
    }

    @Override
    synchronized public void deactivateAction(final ResultReceiver resultReceiver) {
        boolean result = false;
        try {
            super.deactivateAction(null);
            EventControlApp.getAnchorOverlay().unlockOrientationOnUI();

            // Detection is stopped only if it was started; activation through a tilt command never
            // starts it.
            if (App.getJniProxy().isDetectionStarted()) {
                App.getJniProxy().stopDetection();
            }

            processGesture();

            mTiltRecorder.clear();

            if (WidgetOverlay.i().isShowing())
                WidgetOverlay.i().updatePreviewOnUi(null);

            if (GesturePreviewOverlay.i().isShowing()) {
                GesturePreviewOverlay.i().updatePreviewOnUi(null);
                GesturePreviewOverlay.i().hideOnUi();
            }
            LogHelper.log("Carpus deactivated");
            result = true;

        } catch (BreakException e) {
            // Unlike the other handlers, a BreakException here leaves the result false.
            LogHelper.log(TAG, "activateAction", e.getMessage());
        } catch (Exception e) {
            LogHelper.logx(e);
            result = false;
        } finally {
            updateState(STATE_DEACTIVATED);
            if (resultReceiver != null) sendResult(resultReceiver, ACTION_CODE_DEACTIVATE, result);
        }
    }

    @Override
    synchronized public void cancelActivationAction(final ResultReceiver resultReceiver) {
        boolean result = false;
        try {
            LogHelper.log("cancelActivationAction");
            mTiltRecorder.enableRecording(false);
            mTiltRecorder.clear();
            deactivateAction(null);
            result = true;
        } catch (Exception e) {
            LogHelper.logx(e);
            result = false;
        } finally {
            if (resultReceiver != null) sendResult(resultReceiver, ACTION_CODE_CANCEL_ACTIVATION, result);
        }

    }

    synchronized public void tiltForwardAction(final ResultReceiver resultReceiver) {
        // The server must be started (checkServerStart). If it is not activated, it activates
        // without native detection, then appends FORWARD to the sequence. The tilt is only
        // recognized when deactivateAction later calls processGesture. Any failure is logged and
        // reported as false.
        boolean result = false;
        try {
            checkServerStart();

            if (!mIsActivated)
                activateAction(null, false);

            checkServerIsActivated(false);


            mTiltRecorder.addTilt(Tilt.FORWARD);
            result = true;

        } catch (Exception e) {
            LogHelper.logx(e);
            result = false;
        } finally {
            if (resultReceiver != null) sendResult(resultReceiver, ACTION_CODE_TILT_FORWARD, result);
        }
    }

    /**
     * Same flow as tiltForwardAction, appending Tilt.RIGHT.
     */
    synchronized public void tiltRightAction(final ResultReceiver resultReceiver) {
        boolean result = false;
        try {
            checkServerStart();

            if (!mIsActivated)
                activateAction(null, false);

            checkServerIsActivated(false);

            mTiltRecorder.addTilt(Tilt.RIGHT);
            result = true;

        } catch (Exception e) {
            LogHelper.logx(e);
            result = false;
        } finally {
            if (resultReceiver != null) sendResult(resultReceiver, ACTION_CODE_TILT_RIGHT, result);
        }
    }

    /**
     * Same flow as tiltForwardAction, appending Tilt.BACKWARD.
     */
    synchronized public void tiltBackwardAction(final ResultReceiver resultReceiver) {
        boolean result = false;
        try {
            checkServerStart();

            if (!mIsActivated)
                activateAction(null, false);

            checkServerIsActivated(false);

            mTiltRecorder.addTilt(Tilt.BACKWARD);
            result = true;

        } catch (Exception e) {
            LogHelper.logx(e);
            result = false;
        } finally {
            if (resultReceiver != null) sendResult(resultReceiver, ACTION_CODE_TILT_BACKWARD, result);
        }
    }

    /**
     * Same flow as tiltForwardAction, appending Tilt.LEFT.
     */
    synchronized public void tiltLeftAction(final ResultReceiver resultReceiver) {
        boolean result = false;
        try {
            checkServerStart();

            if (!mIsActivated)
                activateAction(null, false);

            checkServerIsActivated(false);

            mTiltRecorder.addTilt(Tilt.LEFT);
            result = true;

        } catch (Exception e) {
            LogHelper.logx(e);
            result = false;
        } finally {
            if (resultReceiver != null) sendResult(resultReceiver, ACTION_CODE_TILT_LEFT, result);
        }
    }


    synchronized public void cancelLastTilt(final ResultReceiver resultReceiver) {
        // Removes the last tilt only while activated. When not activated nothing changes, yet the
        // receiver still gets true.
        boolean result = false;
        try {

            if (mIsActivated)
                mTiltRecorder.cancelLast();
            result = true;

        } catch (Exception e) {
            LogHelper.logx(e);
            result = false;
        } finally {
            if (resultReceiver != null)
                sendResult(resultReceiver, ACTION_CODE_CANCEL_LAST_TILT, result);
        }
    }

    public boolean startEventorAction(final ResultReceiver resultReceiver) {

        boolean result = false;
        try {
            if (RootHelper.getRootAccess()) {
                mScrollJniProxy.setEventorStaticPrefs();

                if (!NativeEventorHelper.isServerInstalled(mContext)) {
                    if (!NativeEventorHelper.setupServer(mContext))
                        throw new Exception(
                                "Failed to setup the native eventor");
                }

                // The "sync" call must succeed before any command is sent; a failure lands in the
                // catch, which unsets the server.
                if (!NativeEventorHelper.syncRunServer(mContext)) {
                    throw new StrException(
                            "Failed to run the native eventor");
                }


                if (!mScrollJniProxy.sendEventorAction(10)) {
                    throw new StrException(
                            "Native eventor failed to process start action");
                }
                result = true;
            }
        } catch (Exception e) {
            LogHelper.logx(e);
            NativeEventorHelper.unsetupServer(mContext);
        } finally {
            if (resultReceiver != null)
                sendResult(resultReceiver, ACTION_CODE_START_EVENTOR, result);
        }
        return result;
    }

    public void stopEventorAction(final ResultReceiver resultReceiver) {
        // Without root access, neither command 11 nor the unsetup runs, yet the receiver still
        // gets true.
        if (RootHelper.getRootAccess()) {
            mScrollJniProxy.sendEventorAction(11);
            NativeEventorHelper.unsetupServer(mContext);
        }

        if (resultReceiver != null)
            sendResult(resultReceiver, ACTION_CODE_STOP_EVENTOR, true);
    }

    public void scrollUpAction(final ResultReceiver resultReceiver) {
        // Each scroll handler requires a started server and sends one numbered eventor command. Up
        // is 2, down 3, right 4, left 5, pause 1, and scroll-to-end up, down, right and left are 6
        // to 9. The command's boolean is the reported result; false is also thrown, only so it
        // gets logged.
        boolean result = false;
        try {
            checkServerStart();

            result = mScrollJniProxy.sendEventorAction(2);
            if (!result) {
                throw new Exception(
                        "Native eventor failed to process scroll up action");
            }

        } catch (Exception e) {
            LogHelper.logx(e);
        } finally {
            if (resultReceiver != null)
                sendResult(resultReceiver, ACTION_CODE_SCROLL_FLOW_UP, result);
        }

    }

    /**
     * Same flow as scrollUpAction with command 3.
     */
    public void scrollDownAction(final ResultReceiver resultReceiver) {
        boolean result = false;
        try {
            checkServerStart();

            result = mScrollJniProxy.sendEventorAction(3);
            if (!result) {
                throw new Exception(
                        "Native eventor failed to process scroll down action");
            }

        } catch (Exception e) {
            LogHelper.logx(e);
        } finally {
            if (resultReceiver != null)
                sendResult(resultReceiver, ACTION_CODE_SCROLL_FLOW_DOWN, result);
        }

    }

    /**
     * Same flow as scrollUpAction with command 4.
     */
    public void scrollRightAction(final ResultReceiver resultReceiver) {
        boolean result = false;
        try {
            checkServerStart();

            result = mScrollJniProxy.sendEventorAction(4);
            if (!result) {
                throw new Exception(
                        "Native eventor failed to process scroll right action");
            }

        } catch (Exception e) {
            LogHelper.logx(e);
        } finally {
            if (resultReceiver != null)
                sendResult(resultReceiver,
                        ACTION_CODE_SCROLL_FLOW_RIGHT, result);
        }

    }

    /**
     * Same flow as scrollUpAction with command 5.
     */
    public void scrollLeftAction(final ResultReceiver resultReceiver) {
        boolean result = false;
        try {
            checkServerStart();

            result = mScrollJniProxy.sendEventorAction(5);
            if (!result) {
                throw new Exception(
                        "Native eventor failed to process scroll left action");
            }

        } catch (Exception e) {
            LogHelper.logx(e);
        } finally {
            if (resultReceiver != null)
                sendResult(resultReceiver, ACTION_CODE_SCROLL_FLOW_LEFT,
                        result);
        }
    }

    /**
     * Same flow as scrollUpAction with command 1, reported under ACTION_CODE_STOP_SCROLLING.
     */
    public void pauseScrollAction(final ResultReceiver resultReceiver) {
        boolean result = false;
        try {
            checkServerStart();

            result = mScrollJniProxy.sendEventorAction(1);
            if (!result) {
                throw new Exception(
                        "Native eventor failed to process pause scroll action");
            }

        } catch (Exception e) {
            LogHelper.logx(e);
        } finally {
            if (resultReceiver != null)
                sendResult(resultReceiver,
                        ACTION_CODE_STOP_SCROLLING, result);
        }

    }


    /**
     * A BreakException is swallowed without logging; the result is then whatever was last
     * assigned, false if checkServerStart threw it.
     */
    public void scrollToEndUpAction(final ResultReceiver resultReceiver) {
        boolean result = false;
        try {
            checkServerStart();

            result = mScrollJniProxy.sendEventorAction(6);
            if (!result) {
                throw new Exception(
                        "Native eventor failed to process scrollToEnd up action");
            }
        } catch (BreakException e) {
        } catch (Exception e) {
            LogHelper.logx(e);
        } finally {
            if (resultReceiver != null)
                sendResult(resultReceiver,
                        ACTION_CODE_SCROLLTOEND_UP, result);
        }

    }

    /**
     * Same flow as scrollToEndUpAction with command 7.
     */
    public void scrollToEndDownAction(final ResultReceiver resultReceiver) {
        boolean result = false;
        try {
            checkServerStart();

            result = mScrollJniProxy.sendEventorAction(7);
            if (!result) {
                throw new Exception(
                        "Native eventor failed to process scrollToEnd down action");
            }
        } catch (BreakException e) {
        } catch (Exception e) {
            LogHelper.logx(e);
        } finally {
            if (resultReceiver != null)
                sendResult(resultReceiver,
                        ACTION_CODE_SCROLLTOEND_DOWN, result);
        }

    }

    /**
     * Same flow as scrollToEndUpAction with command 8.
     */
    public void scrollToEndRightAction(final ResultReceiver resultReceiver) {
        boolean result = false;
        try {
            checkServerStart();

            result = mScrollJniProxy.sendEventorAction(8);
            if (!result) {
                throw new Exception(
                        "Native eventor failed to process scrollToEnd right action");
            }
        } catch (BreakException e) {
        } catch (Exception e) {
            LogHelper.logx(e);
        } finally {
            if (resultReceiver != null)
                sendResult(resultReceiver,
                        ACTION_CODE_SCROLLTOEND_RIGHT, result);
        }

    }

    /**
     * Same flow as scrollToEndUpAction with command 9.
     */
    public void scrollToEndLeftAction(final ResultReceiver resultReceiver) {
        boolean result = false;
        try {
            checkServerStart();

            result = mScrollJniProxy.sendEventorAction(9);
            if (!result) {
                throw new Exception(
                        "Native eventor failed to process scrollToEnd left action");
            }
        } catch (BreakException e) {
        } catch (Exception e) {
            LogHelper.logx(e);
        } finally {
            if (resultReceiver != null)
                sendResult(resultReceiver, ACTION_CODE_SCROLLTOEND_LEFT,
                        result);
        }

    }

    @Override
    public void addStateListener(ResultReceiver listenerCallback) {
        // Appends without checking for duplicates, so a receiver added twice gets every state
        // change twice.
        mServerStateListeners.add(listenerCallback);
    }

    private void notifyServerStateListeners(int state) {
        // One Bundle holding only the state value is built and sent to every receiver with
        // ACTION_CODE_STATE_CHANGED.
        Bundle data = new Bundle();
        data.putInt(DATA_STATE, state);

        LogHelper.log("notifyServerStateListeners");
        LogHelper.log("mServerStateListeners.size() " + mServerStateListeners.size());

        for (ResultReceiver receiver : mServerStateListeners) {
            receiver.send(ACTION_CODE_STATE_CHANGED, data);
        }
    }

    @Override
    public void onHotspotTouchDown() {
        if (!isActivated()) {
            activateWithPreviewAction(null);
        }
    }

    @Override
    public void onHotspotTouchUp() {
        if (isActivated()) {
            deactivateAction(null);
        }
    }

    @Override
    public void onProximityCovered() {
        if (!isActivated()) {
            activateWithPreviewAction(null);
        }
    }

    @Override
    public void onProximityUncovered() {
        if (isActivated()) {
            deactivateAction(null);
        }
    }

    @Override
    public void onProximityCanceled() {
        if (isActivated()) {
            cancelActivationAction(null);
        }
    }


    /**
     * Pushes the current sequence to whichever of the two overlays is showing; it is called from
     * the recorder listener and after an overflow reset.
     */
    public void onTiltSeqChanged() {
        if (WidgetOverlay.i().isShowing()) {
            WidgetOverlay.i().updatePreviewOnUi(mTiltRecorder.getTiltSeq());
        }

        if (GesturePreviewOverlay.i().isShowing()) {
            GesturePreviewOverlay.i().updatePreviewOnUi(mTiltRecorder.getTiltSeq());
        }
    }

    /**
     * The sequence is reset on overflow only in preview mode, so the user can start over.
     * Otherwise the sequence is left as the recorder keeps it.
     */
    public void onTiltSeqOverflow() {
        LogHelper.log("onTiltSeqOverflow");
        LogHelper.log("isActivatedWithPreview " + isActivatedWithPreview());

        if( isActivatedWithPreview()) {
            mTiltRecorder.getTiltSeq().clear();
            onTiltSeqChanged();
        }
    }
    @Override
    protected Notification buildNotification() {
        // An unknown preference value keeps PRIORITY_MIN.
        int priority = Notification.PRIORITY_MIN;
        String priorityPref = App.getGeneralPrefHelper().getNotificationPriority();
        LogHelper.log("priorityPref : " + priorityPref);
        // Maps the preference string to a priority, e.g. "low" gives PRIORITY_LOW.
        if (priorityPref.equals("high")) {
            priority = Notification.PRIORITY_HIGH;
        } else if (priorityPref.equals("default")) {
            priority = Notification.PRIORITY_DEFAULT;
        } else if (priorityPref.equals("low")) {
            priority = Notification.PRIORITY_LOW;
        }

        int icon = R.drawable.ic_notif_app_icon; // icon from resources
        // Devices before Lollipop use the launcher mipmap instead of the notification drawable.
        if( android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP)
            icon = R.mipmap.ic_launcher;

        // The accent color is read through mAppThemeContext, so this depends on updateAppTheme
        // having run.
        return NotifyUtil.buildNotification(mContext,
                icon, ProHelper.getAppTitle(mContext),
                MainActivity.class, MainServer.class, priority,
                ThemeHelper.getColor(mAppThemeContext, R.attr.colorAccent));
    }

    @Override
    protected void onPrefChanged(String key) {
        if (isStarted()) {
            if (key.equals(ActivationPrefHelper.KEY_PREF_ENABLE_HOTSPOT)) {
                // Toggling the hotspot preference starts it or ends it immediately.
                if (App.getActivationPrefHelper().getEnableHotspot())
                    startActivationHotspot();
                else
                    getHotspot().end();
            } else if (key.equals(ActivationPrefHelper.KEY_PREF_HOTSPOT_PORTRAIT_SIZE)
                    || key.equals(ActivationPrefHelper.KEY_PREF_HOTSPOT_LANDSCAPE_SIZE)
                    || key.equals(ActivationPrefHelper.KEY_PREF_HOTSPOT_PORTRAIT_POS)
                    || key.equals(ActivationPrefHelper.KEY_PREF_HOTSPOT_LANDSCAPE_POS)) {
                // A size or position change restarts the hotspot so the new rect takes effect;
                // nothing happens when the hotspot is disabled.
                if (App.getActivationPrefHelper().getEnableHotspot())
                    startActivationHotspot();
            } else if (key.equals(ActionsPrefHelper.KEY_PREF_ACTION_FEEDBACK_THEME)) {
                // Reloads the feedback theme context, so later icon resolution and tint use the
                // new theme.
                loadFeedbackTheme();
            } else if (key.equals(ActivationPrefHelper.KEY_PREF_ENABLE_PROXIMITY_ACTIVATION)) {
                enableProximityActivation(
                        App.getActivationPrefHelper()
                                .getEnableProximityActivation());
            }

        }
    }

    @Override
    public void onOrientationChanged() {
        super.onOrientationChanged();
        if (getHotspot().isStarted()) {
            getHotspot().end();
            startActivationHotspot();
        }
    }

    /**
     * Sends the tilt client, eventor server and eventor client logs both to the local log and to
     * Crashlytics. The two JavaProxy classes keep separate nativeLog fields.
     */
    private void logNativeLogs() {
        LogHelper.log("native client log : " + JavaProxy.nativeLog);
        LogHelper.log("Eventor Server log : " + NativeEventorHelper.getServerLog(mContext));
        LogHelper.log("Eventor client log : " + com.privenex.tafEventControl.jni.JavaProxy.nativeLog);


        Crashlytics.log("native client log : " + JavaProxy.nativeLog);
        Crashlytics.log("Eventor Server log : " + NativeEventorHelper.getServerLog(mContext));
        Crashlytics.log("Eventor client log : " + com.privenex.tafEventControl.jni.JavaProxy.nativeLog);

    }

    /**
     * Resets both native log buffers; startAction calls it first.
     */
    private void clearLogs() {
        JavaProxy.nativeLog = "";
        com.privenex.tafEventControl.jni.JavaProxy.nativeLog = "";
    }

    private void loadFeedbackTheme() {
        // Maps the preference to a feedback style, e.g. "dark" gives AppTheme_Dark_Feedback; any
        // other value leaves theme 0.
        int theme = 0;

        String feedbackTheme = App.getActionsPrefHelper().getActionFeedbackTheme();
        if (feedbackTheme.equals("light")) {
            theme = R.style.AppTheme_Light_Feedback;
        } else if (feedbackTheme.equals("dark")) {
            theme = R.style.AppTheme_Dark_Feedback;
        }
        mFeedbackTheme = theme;
        mFeedbackThemeContext = new ContextThemeWrapper(mContext, theme);
    }

    /**
     * Unrecognized type or theme values leave the overlay's previous type or theme unchanged. The
     * icon tint is always read from mFeedbackThemeContext.
     */
    public void showActionFeedback(List<ActionFeedbackOverlay.Notification> items) {
        String feedbackType = App.getActionsPrefHelper().getActionFeedbackType();

        if (feedbackType.equals("textAndIcon"))
            mActionFeedback.setType(ActionFeedbackOverlay.TYPE_TEXT_AND_ICON);
        else if (feedbackType.equals("text"))
            mActionFeedback.setType(ActionFeedbackOverlay.TYPE_TEXT);
        else if (feedbackType.equals("icon"))
            mActionFeedback.setType(ActionFeedbackOverlay.TYPE_ICON);

        String feedbackTheme = App.getActionsPrefHelper().getActionFeedbackTheme();

        if (feedbackTheme.equals("light")) {
            mActionFeedback.setTheme(R.style.AppTheme_Light_Feedback);
        } else if (feedbackTheme.equals("dark")) {
            mActionFeedback.setTheme(R.style.AppTheme_Dark_Feedback);
        }

        mActionFeedback.setIconTintColor(ThemeHelper.getColor(mFeedbackThemeContext, R.attr.feedbackIconColor));

        mActionFeedback.showNotificationOnUi(items);
    }

    public void processGesture() {
        // Recognizes the recorded sequence, shows feedback and runs the matched actions. Any
        // exception is logged and swallowed, so deactivateAction can still clear the sequence and
        // reset the overlays.
        final List<Action> actions = new ArrayList();
        List<ActionFeedbackOverlay.Notification> items = new ArrayList();
        try {
            LogHelper.log("processGesture");
            LogHelper.log( "hasTilts : " + mTiltRecorder.getTiltSeq().toString());
            if (mTiltRecorder.hasTilts()) {
                TiltSeq tiltSeq = mTiltRecorder.getTiltSeq();
                List<TiltRecognizer.Result> results = mTiltRecognizer.recognize(tiltSeq);

                LogHelper.log("results count " + results.size());

                if (results.size() > 0) {
                    // Only the first result runs unless parallel actions are enabled. For example,
                    // with 3 results the loop adds 1 action when parallel actions are off and all
                    // 3 when on.
                    int itemsCount = 1;
                    if (App.getActionsPrefHelper().getEnableParallelActions())
                        itemsCount = results.size();

                    int loopCount = 0;
                    for (int i = 0; i < results.size(); i++) {
                        TiltRecognizer.Result result = results.get(i);
                        if (loopCount < itemsCount) {
                            loopCount++;
                            final Action action = result.action();
                            actions.add(action);

                            Drawable icon;
                            // An icon supplied as a parameter is used as is and not tinted.
                            // Otherwise the action's own icon is resolved through the feedback
                            // theme and tinted.
                            if (action.hasParamIcon()) {
                                icon = action.getParamIcon();
                            } else
                                icon = action.getIcon(mFeedbackThemeContext);

                            boolean tintIcon = !action.hasParamIcon();
                            ActionFeedbackOverlay.Notification item = new ActionFeedbackOverlay
                                    .Notification(action.getTitle(), icon, tintIcon);

                            items.add(item);
                        }
                    }

                    if (actions.size() > 0) {

                        // Feedback is shown before the action threads start, and only when action
                        // feedback is enabled.
                        if (App.getActionsPrefHelper()
                                .getEnableActionFeedback()) {
                            showActionFeedback(items);
                        }

                        // Run each action on its own thread
                        for (final Action actionItem : actions) {
                            // Each action gets its own thread and its own catch, so one failing or
                            // slow action does not block the others or the caller.
                            Thread t = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        actionItem.run();
                                    } catch (Exception e) {
                                        LogHelper.logx(e);
                                    }
                                }
                            });
                            t.start();
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogHelper.logx(e);
        }
    }

    @Override
    protected void startActivationHotspot() {
        Point position;
        Size size;
        if (DisplayHelper.isPortrait(mContext)) {
            position = App.getActivationPrefHelper().getHotspotPortraitPos();
            size = App.getActivationPrefHelper().getHotspotPortraitSize();
        } else {
            position = App.getActivationPrefHelper().getHotspotLandscapePos();
            size = App.getActivationPrefHelper().getHotspotLandscapeSize();
        }

        startActivationHotspot(position, size);
    }

    @Override
    protected boolean processAction(String action, ResultReceiver resultReceiver) {
        boolean result = true;
        LogHelper.log("processAction : " + action);

        if (action.equals(ACTION_LOAD)) {
            loadAction(resultReceiver);
            if (App.getGeneralPrefHelper().getAutostartServerOnBoot()) {
                startAction(null);
            }
        } else if (!super.processAction(action, resultReceiver)) {

            if (action.equals(ACTION_CANCEL_LAST_TILT)) {
                cancelLastTilt(resultReceiver);
            } else if (action.equals(ACTION_TILT_FORWARD)) {
                tiltForwardAction(resultReceiver);
            } else if (action.equals(ACTION_TILT_RIGHT)) {
                tiltRightAction(resultReceiver);
            } else if (action.equals(ACTION_TILT_BACKWARD)) {
                tiltBackwardAction(resultReceiver);
            } else if (action.equals(ACTION_TILT_LEFT)) {
                tiltLeftAction(resultReceiver);
            } else if (action.equals(ACTION_CANCEL_ACTIVATION)) {
                cancelActivationAction(resultReceiver);
            } else if (action.equals(ACTION_SCROLLTOEND_UP)) {
                scrollToEndUpAction(resultReceiver);
            } else if (action.equals(ACTION_SCROLLTOEND_DOWN)) {
                scrollToEndDownAction(resultReceiver);
            } else if (action.equals(ACTION_SCROLLTOEND_RIGHT)) {
                scrollToEndRightAction(resultReceiver);
            } else if (action.equals(ACTION_SCROLLTOEND_LEFT)) {
                scrollToEndLeftAction(resultReceiver);
            } else if (action.equals(ACTION_STOP_SCROLLING)) {
                pauseScrollAction(resultReceiver);
            } else if (action.equals(ACTION_SCROLL_FLOW_UP)) {
                scrollUpAction(resultReceiver);
            } else if (action.equals(ACTION_SCROLL_FLOW_DOWN)) {
                scrollDownAction(resultReceiver);
            } else if (action.equals(ACTION_SCROLL_FLOW_RIGHT)) {
                scrollRightAction(resultReceiver);
            } else if (action.equals(ACTION_SCROLL_FLOW_LEFT)) {
                scrollLeftAction(resultReceiver);
            } else if (action.equals(ACTION_START_EVENTOR)) {
                startEventorAction(resultReceiver);
            } else if (action.equals(ACTION_STOP_EVENTOR)) {
                stopEventorAction(resultReceiver);
            }
        }
        return result;
    }

    /**
     * ACTION_CODE_STATE_CHANGED reaches listeners on every call. STATE_ACTIVATED sets both
     * activated flags and leaves the started flags alone. Every other state clears the activated
     * flags. STARTED and STOPPED also set or clear the started flags, while LOADED and DEACTIVATED
     * leave them unchanged. For example, deactivating keeps a started server started.
     */
    synchronized private void updateState( int state) {
        mState = state;

        if( mState == STATE_ACTIVATED) {
            LogHelper.log("updateState STATE_ACTIVATED ");
            mIsActivated = true;
            sIsActivated = true;
        } else {
            mIsActivated = false;
            sIsActivated = false;
            if( mState == STATE_DEACTIVATED) {
                LogHelper.log("updateState STATE_DEACTIVATED ");
            }
            if( mState == STATE_STARTED) {
                LogHelper.log("updateState STATE_STARTED ");
                mIsStarted = true;
                sIsStarted = true;
            } else if ( mState == STATE_STOPPED) {
                mIsStarted = false;
                sIsStarted = false;
            }
        }

        notifyServerStateListeners(mState);
    }
    @Override
    synchronized public boolean isStarted() {
        return mIsStarted;
    }

    synchronized public void updateAppTheme() {
        // Maps the theme preference to a style, e.g. "light" gives AppTheme_Light; any other value
        // leaves 0.
        int theme = 0;
        String appTheme = App.getGeneralPrefHelper().getTheme();
        if (appTheme.equals("light")) {
            theme = R.style.AppTheme_Light;
        } else if (appTheme.equals("dark")) {
            theme = R.style.AppTheme_Dark;
        }
        mAppThemeContext = new ContextThemeWrapper(mContext, theme);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
