/*
 * Runs an Android background service that takes command intents, runs each one on a new worker
 * thread, and keeps started and activated flags. Those flags drive overlays, a proximity detector
 * and app watchers. onCreate builds the helpers and registers a system broadcast receiver.
 * onStartCommand wraps each non-null action in a ProcessActionTask, which finds the service
 * through a weak reference and dispatches through processAction to the action methods; the
 * synchronized ones share the service monitor, so they run one at a time. updateState sets the
 * instance and static flags and reports the new state to the registered ResultReceivers, while
 * subclasses fill the empty hooks and supply the widget, settings activity and notification.
 */
package com.privenex.tafEventControl.server;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.telephony.TelephonyManager;

import com.privenex.tafEventControl.R;
import com.privenex.tafEventControl.actions.util.AnchorOverlay;
import com.privenex.tafEventControl.proximity.ProximityDetector;
import com.privenex.tafEventControl.ui.Feedback.ActionFeedbackOverlay;
import com.privenex.tafEventControl.ui.WidgetOverlayBase;
import com.privenex.tafEventControl.ui.hotspot.HotspotOverlay;
import com.privenex.taflib.helpers.BasePrefsHelper;
import com.privenex.taflib.helpers.DisplayHelper;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.MsgHelper;
import com.privenex.taflib.helpers.ResHelper;
import com.privenex.taflib.managers.RecentAppsManager;
import com.privenex.taflib.managers.RunningAppsWatcher;
import com.privenex.taflib.types.BreakException;
import com.privenex.taflib.types.Size;

import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArrayList;

public class BaseServer extends Service
{

    public static String TAG = BaseServer.class.getSimpleName();
    /**
     * State codes passed to updateState and sent to listeners under DATA_STATE; only ACTIVATED,
     * STARTED and STOPPED change flags there, the others just overwrite mState and clear the
     * activated flags.
     */
    public static int STATE_ERROR = -1;
    public static int STATE_UNLOADED = 0;
    public static int STATE_LOADED = 1;
    public static int STATE_STARTED = 2;
    public static int STATE_STOPPED = 3;
    public static int STATE_ACTIVATED = 4;
    public static int STATE_DEACTIVATED = 5;

    /**
     * Intent actions read in onStartCommand and matched by string equality in processAction; an
     * action with no branch there makes processAction return false.
     */
    public static String ACTION_DEACTIVATE = "gestorControl.action.deactivate";
    public static String ACTION_ACTIVATE = "gestorControl.action.activate";
    public static String ACTION_LOAD = "gestorControl.action.load";
    public static String ACTION_UNLOAD = "gestorControl.action.unload";
    public static String ACTION_START = "gestorControl.action.start";
    public static String ACTION_IS_ACTIVATED = "gestorControl.action.isActivated";
    public static String ACTION_IS_STARTED = "gestorControl.action.isStarted";
    public static String ACTION_STOP = "gestorControl.action.stop";
    public static String ACTION_ADD_STATE_LISTENER = "gestorControl.action.addStateListener";
    public static String ACTION_PAUSED = "gestorControl.action.deactivated";
    public static String ACTION_CANCEL_NOTIFICATION = "gestorControl.action.cancelNotification";
    public static String ACTION_SETTINGS = "gestorControl.action.settings";
    public static String ACTION_SHOW_WIDGET = "gestorControl.action.showWidget";
    public static String ACTION_CANCEL_ACTIVATION = "gestorControl.action.cancelActivation";
    public static String ACTION_ACTIVATE_WITH_PREVIEW = "gestorControl.action.activateWithPreview";
    public static String ACTION_STOP_SCROLLING = "gestorControl.action.stopScrolling";
    public static String ACTION_SCROLL_FLOW_UP = "gestorControl.action.scrollFlowUp";
    public static String ACTION_SCROLL_FLOW_DOWN = "gestorControl.action.scrollFlowDown";
    public static String ACTION_SCROLL_FLOW_RIGHT = "gestorControl.action.scrollFlowRight";
    public static String ACTION_SCROLL_FLOW_LEFT = "gestorControl.action.scrollFlowLeft";
    public static String ACTION_SCROLLTOEND_UP = "gestorControl.action.scrollToEndUp";
    public static String ACTION_SCROLLTOEND_DOWN = "gestorControl.action.scrollToEndDown";
    public static String ACTION_SCROLLTOEND_RIGHT = "gestorControl.action.scrollToEndRight";
    public static String ACTION_SCROLLTOEND_LEFT = "gestorControl.action.scrollToEndLeft";
    public static String ACTION_START_EVENTOR = "gestorControl.action.startEventor";
    public static String ACTION_STOP_EVENTOR = "gestorControl.action.stopEventor";
    public static String ACTION_PIN_WIDGET = "gestorControl.action.pinWidget";
    public static String ACTION_PROCESS_GESTURE = "gestorControl.action.processGesture";
    


    /**
     * Extra keys: DATA_RECEIVER names the ResultReceiver parcelable extra of a start intent,
     * DATA_RESULT holds the boolean sent by sendResult, and DATA_STATE holds the int sent to state
     * listeners.
     */
    public static String DATA_RECEIVER = "dataReceiver";
    public static String DATA_RESULT = "dataResult";
    public static String DATA_STATE = "dataState";


    /**
     * Result codes for ResultReceiver.send; the later ones are offsets from ACTION_CODE_STOP
     * (1002), so IS_ACTIVATED is 1003, STATE_CHANGED is 1008 and PROCESS_GESTURE is 1023, all
     * computed once at class initialisation.
     */
    public static int ACTION_CODE_START = 1001;
    public static int ACTION_CODE_STOP = 1002;
    public static int ACTION_CODE_IS_ACTIVATED = ACTION_CODE_STOP + 1;
    public static int ACTION_CODE_IS_STARTED = ACTION_CODE_STOP + 2;
    public static int ACTION_CODE_ACTIVATE = ACTION_CODE_STOP + 3;
    public static int ACTION_CODE_DEACTIVATE = ACTION_CODE_STOP + 4;
    public static int ACTION_CODE_ADD_STATE_LISTENER =ACTION_CODE_STOP + 5;
    public static int ACTION_CODE_STATE_CHANGED = ACTION_CODE_STOP + 6;
    public static int ACTION_CODE_CANCEL_ACTIVATION = ACTION_CODE_STOP + 7;
    public static int ACTION_CODE_STOP_SCROLLING = ACTION_CODE_STOP + 8;

    public static int ACTION_CODE_SCROLL_FLOW_UP = ACTION_CODE_STOP + 9;
    public static int ACTION_CODE_SCROLL_FLOW_DOWN = ACTION_CODE_STOP + 10;
    public static int ACTION_CODE_SCROLL_FLOW_RIGHT = ACTION_CODE_STOP + 11;
    public static int ACTION_CODE_SCROLL_FLOW_LEFT = ACTION_CODE_STOP + 12;

    public static int ACTION_CODE_SCROLLTOEND_UP = ACTION_CODE_STOP + 13;
    public static int ACTION_CODE_SCROLLTOEND_DOWN = ACTION_CODE_STOP + 14;
    public static int ACTION_CODE_SCROLLTOEND_RIGHT = ACTION_CODE_STOP + 15;
    public static int ACTION_CODE_SCROLLTOEND_LEFT = ACTION_CODE_STOP + 16;

    public static int ACTION_CODE_START_EVENTOR = ACTION_CODE_STOP + 17;
    public static int ACTION_CODE_STOP_EVENTOR = ACTION_CODE_STOP + 18;
    
    public static int ACTION_CODE_PIN_WIDGET = ACTION_CODE_STOP + 19;
    public static int ACTION_CODE_ACTIVATE_WITH_PREVIEW = ACTION_CODE_STOP + 20;
    public static int ACTION_CODE_PROCESS_GESTURE = ACTION_CODE_STOP + 21;



    /**
     * Set true in init and false at the end of onDestroy; volatile so other threads see the change
     * without locking.
     */
    public static volatile boolean isServiceRunning = false;


    /**
     * Static copies of the flags, written together with the instance flags in updateState, so
     * static callers such as isStartedAction() can query them without a service reference.
     */
    protected static boolean sIsActivated = false;
    protected static boolean sIsStarted = false;

    /**
     * Written under the service monitor but also read outside it, for example in onDestroy, hence
     * volatile.
     */
    protected volatile boolean mIsActivated = false;
    protected volatile boolean mIsStarted = false;
    /**
     * Set by activateWithPreviewAction or setActivatedWithPreview and cleared by
     * resetActivationParams, which deactivateAction and stopAction reach.
     */
    protected static boolean sIsActivatedWithPreview = false;

    /**
     * Gate for proximity events: ProximityListenerImpl forwards callbacks only while this is true,
     * and startAction starts the detector only when it is set; loadDefaults resets both fields to
     * false.
     */
    boolean mEnableProximityActivation;
    boolean mIsActivatedByProximity;
    protected BroadcastReceiver mReceiver;

    /**
     * Last value passed to updateState; STATE_LOADED once init finishes.
     */
    protected int mState;
    /**
     * Copy-on-write so notifyServerStateListeners can iterate safely while another thread clears
     * or adds receivers.
     */
    protected CopyOnWriteArrayList<ResultReceiver> mServerStateListeners;
    protected PrefsListener mPrefsListener;

    /**
     * Created in init and torn down in onDestroy; mAsyncHandler posts to the background looper,
     * mUiHandler to the looper of the thread that ran init, which is the main thread because
     * onCreate runs there.
     */
    protected volatile HandlerThread mThread;
    protected volatile Handler mAsyncHandler;
    protected volatile Handler mUiHandler;
    protected Context mContext;
    protected int mCurrentOrientationAngle;

    /**
     * Must be set through setSettingsActivityClass before ACTION_SETTINGS arrives.
     */
    Class mSettingsActivityClass;
    private HotspotOverlay mHotspot;
    private HotspotListenerImpl mActivationSpotListener;
    ProximityDetector mProximityDetector;
    ProximityListenerImpl mProximityListener;
    /**
     * Set by subclasses through setWidget; processAction and stopAction use it without a null
     * check.
     */
    WidgetOverlayBase mWidget;

    @Override
    public void onCreate()
    {
        super.onCreate();
        LogHelper.log(TAG, "onCreate");
        // The application context, not the service instance, is handed to every helper, overlay
        // and toast below.
        mContext = getApplicationContext();


        
            init();
    

        // Baseline angle for onConfigurationChanged.
        mCurrentOrientationAngle = DisplayHelper.getScreenOrientationAngle(mContext);
    }


    /**
     * The detector and hotspot are built before their listeners are attached;
     * updateState(STATE_LOADED) runs last, when the listener list is still empty, so no receiver
     * is notified of it.
     */
    private void init()
    {
        isServiceRunning = true;
        loadDefaults();

        mProximityDetector = new ProximityDetector(mContext);

        mThread = new HandlerThread("");
        mThread.start();

        mAsyncHandler = new Handler(mThread.getLooper());
        mUiHandler = new Handler();

        mServerStateListeners = new CopyOnWriteArrayList();



        mHotspot = new HotspotOverlay(mContext);
        mActivationSpotListener = new HotspotListenerImpl(BaseServer.this);
        mHotspot.addListener(mActivationSpotListener);

        mPrefsListener = new PrefsListener(this);
        mProximityListener = new ProximityListenerImpl(this);
        mProximityDetector.addListener(mProximityListener);


        registerReceiver();

        updateState(STATE_LOADED);
    }

    void loadDefaults()
    {
        mEnableProximityActivation= false;
        mIsActivatedByProximity = false;
    }
    /**
     * Pending handler messages are dropped and the background looper quit before listeners and the
     * receiver are released; stopAction runs only if the server is still marked started.
     */
    @Override
    public void onDestroy()
    {
        LogHelper.log(TAG, "onDestroy");

        mUiHandler.removeCallbacksAndMessages(null);
        mAsyncHandler.removeCallbacksAndMessages(null);
        mThread.getLooper().quit();
        mHotspot.removeListener(mActivationSpotListener);

        // Pairs with registerReceiver in init; Android throws IllegalArgumentException when
        // unregistering a receiver that was never registered.
        unregisterReceiver(mReceiver);

        if (mIsStarted)
        {
            stopAction(null);
        }
        mServerStateListeners.clear();

        isServiceRunning = false;
        super.onDestroy();
    }

    /**
     * A null intent is only logged. For other intents the action and optional ResultReceiver go to
     * a new thread per command, so this returns at once and the action methods run off the main
     * thread.
     */
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId)
    {
        if (intent == null)
        {
            LogHelper.log(TAG, "onStartCommand   intent is null");
        }
        else
        {
            LogHelper.log(TAG, "onStartCommand   action : " + intent.getAction());

            String action = intent.getAction();
            // May be null; action methods that reply check it before calling sendResult.
            final ResultReceiver resultReceiver = intent.getParcelableExtra(DATA_RECEIVER);


            try
            {


                // A null action is rejected through the catch below and only logged; no result
                // reaches the receiver.
                if (action == null)
                {
                    throw new Exception("Action is null");
                }


                Thread thread = new Thread(new ProcessActionTask(this, action, resultReceiver));
                thread.start();

            }
            catch (Exception e)
            {
                LogHelper.log(TAG, "onStartCommand", e.getMessage());
            }


        }

        // START_STICKY makes the system recreate the service after it is killed, possibly calling
        // this with a null intent.
        return START_STICKY;
    }


    /**
     * The flag is stored first so a later startAction honours it; the detector itself is started
     * or stopped right away only if the server is already started.
     */
    protected void enableProximityActivation(boolean enabled)
    {
        mEnableProximityActivation = enabled;
        if (isStarted())
        {
            if (enabled)
            {
                mProximityDetector.start();
            }
            else
            {
                mProximityDetector.stop();
            }

        }
    }

    protected void setWidget(WidgetOverlayBase widget)
    {
        mWidget = widget;
    }


    protected void setSettingsActivityClass(Class aClass)
    {
        mSettingsActivityClass = aClass;
    }


    /**
     * Callers must pass a non-null receiver. The bundle carries one boolean under DATA_RESULT;
     * isStartedAction, for example, sends code 1004 with true when started.
     */
    protected void sendResult(ResultReceiver resultReceiver, int resultCode, boolean result)
    {
        Bundle resultData = new Bundle();
        resultData.putBoolean(DATA_RESULT, result);
        resultReceiver.send(resultCode, resultData);
    }

    /**
     * Clears the list first, so exactly one listener remains after the call. processAction passes
     * the same receiver twice, so it gets code 1007 as acknowledgement and later 1008 on each
     * state change.
     */
    public void addStateListenerAction(ResultReceiver resultReceiver, ResultReceiver stateListener)
    {
        mServerStateListeners.clear();
        addStateListener(stateListener);
        if (resultReceiver != null)
        {
            sendResult(resultReceiver, ACTION_CODE_ADD_STATE_LISTENER, true);
        }

    }

    public void isStartedAction(ResultReceiver resultReceiver)
    {
        LogHelper.log(TAG, "isStartedAction : " + isStarted());

        if (resultReceiver != null)
        {
            sendResult(resultReceiver, ACTION_CODE_IS_STARTED, isStarted());
        }


    }

    /**
     * Static query backed by sIsStarted, reflecting the last STARTED or STOPPED passed to
     * updateState.
     */
    public static boolean isStartedAction()
    {
        return sIsStarted;
    }

    /**
     * Empty in the base class; ACTION_LOAD calls it with a null receiver and processAction still
     * returns true.
     */
    public synchronized void loadAction(final ResultReceiver resultReceiver)
    {

    }

    /**
     * Starts the detector when proximity activation is enabled, then the running-apps watcher,
     * recent-apps manager and anchor overlay. If mIsStarted is already true, it returns early
     * through BreakException, which is logged and still yields true. Any other exception is logged
     * and rethrown, which from ProcessActionTask means the worker thread.
     */
    public synchronized boolean startAction(final ResultReceiver resultReceiver)
    {


        try
        {


            if (mIsStarted)
                throw new BreakException("Server is already started");

            // The detector runs only when both started and enabled; enableProximityActivation
            // handles the flag changing after start.
            if (mEnableProximityActivation)
            {
            		mProximityDetector.start();
            }
            
            RunningAppsWatcher.i().setWatcherRefreshDelay(1500L);
            RunningAppsWatcher.i().start();
            
            RecentAppsManager.i().start(mContext);

            AnchorOverlay.i(mContext).showOnUI();
        }
        catch (BreakException e)
        {
            LogHelper.logx(e);

        }
        catch (Exception e)
        {
            LogHelper.logx(e);
            // Compiles without a throws clause because only unchecked exceptions can reach this
            // catch once BreakException is handled above.
            throw e;
        }


        return true;

    }


    /**
     * Ends any activation, stops the detector, hotspot and watchers, hides the overlays and leaves
     * the foreground. All steps share one try, so an exception such as an unset widget skips the
     * remaining steps, including stopForeground and resetActivationParams, and is only logged.
     */
    public synchronized void stopAction(final ResultReceiver resultReceiver)
    {
        try
        {

            if (isActivated())
                cancelActivationAction(null);


            if (mProximityDetector.isRunning())
                mProximityDetector.stop();


            mHotspot.end();
            RunningAppsWatcher.i().stop();
            RecentAppsManager.i().stop();

            mWidget.hide();
            ActionFeedbackOverlay.i().hide();
            
            AnchorOverlay.i(mContext).hide();


            // true also removes the notification posted by switchToForeground().
            stopForeground(true);

            resetActivationParams();
        }
        catch (Exception e)
        {
            LogHelper.logx(e);
        }
    }

    /**
     * Requires a started server: checkServerStart shows a toast and throws RuntimeException
     * otherwise, which is logged and rethrown. If already activated, the previous activation is
     * cancelled first. The base class never sets the activated state itself and returns true
     * whenever it does not throw.
     */
    public synchronized boolean activateAction(final ResultReceiver resultReceiver)
    {

        try
        {

            checkServerStart();

            if (mIsActivated)
            {
                LogHelper.logx(new Exception("Server is already activated"));
                cancelActivationAction(null);
            }


        }
        catch (Exception e)
        {
            LogHelper.logx(e);
            throw e;
        }

        return true;
    }



    /**
     * Cancelling before the flag is set matters, because cancelActivationAction ends in
     * resetActivationParams, which clears sIsActivatedWithPreview. The call to the synchronized
     * activateAction re-enters the monitor already held.
     */
    public synchronized void activateWithPreviewAction(final ResultReceiver resultReceiver)
    {
    		LogHelper.log("activateWithPreviewAction");
    		
        if (mIsActivated)
        {
            LogHelper.logx(new Exception("Server is already activated"));
            cancelActivationAction(null);
        }

        sIsActivatedWithPreview = true;
        activateAction(resultReceiver);
    }

    /**
     * Cancellation and deactivation share one path in the base class.
     */
    public synchronized void cancelActivationAction(final ResultReceiver resultReceiver)
    {
        deactivateAction(resultReceiver);
    }


    /**
     * In the base class this only clears preview state and leaves mIsActivated alone, since that
     * flag changes only through updateState. InnerBroadcastReceiver also calls it, with a null
     * receiver.
     */
    public synchronized void deactivateAction(final ResultReceiver resultReceiver)
    {
        try
        {

            resetActivationParams();
        }
        catch (Exception e)
        {
            LogHelper.logx(e);
            throw e;
        }
    }

    public synchronized void processGesture(final ResultReceiver resultReceiver)
    {

    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service context; SINGLE_TOP
     * reuses the settings activity when it is already on top instead of stacking another copy.
     */
    public synchronized void openSettingsAction()
    {
        Intent activityIntent = new Intent(mContext, mSettingsActivityClass);
        activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activityIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        activityIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        startActivity(activityIntent);
    }


    /**
     * Appends without clearing, unlike addStateListenerAction, so direct callers can register
     * several listeners.
     */
    public void addStateListener(ResultReceiver resultReceiver)
    {
        mServerStateListeners.add(resultReceiver);
    }

    /**
     * One bundle is shared by all receivers; each gets code 1008 with the new state under
     * DATA_STATE.
     */
    private void notifyServerStateListeners(int state)
    {
        Bundle resultData = new Bundle();
        resultData.putInt(DATA_STATE, state);

        for (ResultReceiver receiver : mServerStateListeners)
        {
            receiver.send(ACTION_CODE_STATE_CHANGED, resultData);
        }
    }



    /**
     * Hook for changes forwarded by PrefsListener; empty in the base class.
     */
    protected void onPrefChanged(String key)
    {

    }

    /**
     * Called from onConfigurationChanged only when the screen angle differs from the stored one.
     */
    public void onOrientationChanged()
    {

    }

    /**
     * Proximity hooks, reached through ProximityListenerImpl only while mEnableProximityActivation
     * is true; empty here.
     */
    public void onProximityCovered()
    {
    		
    }


    public void onProximityUncovered()
    {


    }

    public void onProximityCanceled()
    {

    }

    public void onProximityAction()
    {

    }


    /**
     * Hotspot hooks, reached through HotspotListenerImpl for every hotspot event with no gate;
     * empty here.
     */
    public void onHotspotClick()
    {

    }

    public void onHotspotTouchUp()
    {

    }

    public void onHotspotTouchDown()
    {

    }



    /**
     * With 0 stored and a new angle of 90, the stored value becomes 90 and onOrientationChanged
     * runs once; a later configuration change that keeps 90 calls nothing.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        int angle = DisplayHelper.getScreenOrientationAngle(mContext);
        System.out.println(TAG + " : onConfigurationChanged");


        if (angle != mCurrentOrientationAngle)
        {
            mCurrentOrientationAngle = angle;
            onOrientationChanged();
        }
    }

    /**
     * Reached from stopAction and deactivateAction; the base class resets only the preview flag.
     */
    protected void resetActivationParams()
    {
        sIsActivatedWithPreview = false;
    }


    protected boolean isActivatedWithPreview()
    {
        return sIsActivatedWithPreview;
    }

    protected void setActivatedWithPreview(boolean value)
    {
        sIsActivatedWithPreview = value;
    }

    /**
     * SCREEN_ON is registered but InnerBroadcastReceiver only logs it; the other three actions end
     * an activation. An override must still assign mReceiver, because onDestroy unregisters it.
     */
    protected void registerReceiver()
    {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);

        mReceiver = new InnerBroadcastReceiver(this);
        registerReceiver(mReceiver, filter);
    }


    protected HotspotOverlay getHotspot()
    {
        return mHotspot;
    }

    /**
     * Returns null here; switchToForeground hands this to startForeground, so a subclass supplies
     * the real notification.
     */
    protected Notification buildNotification()
    {

        return null;
    }

    public synchronized void checkServerStart()
    {
        checkServerStart(true);
    }

    /**
     * Throws an unchecked RuntimeException, so callers need no throws clause; with showMsg false
     * it skips the toast but still throws.
     */
    public synchronized void checkServerStart(boolean showMsg)
    {

        if (!mIsStarted)
        {
            if (showMsg)
                MsgHelper.toast(mContext, ResHelper.getResString(mContext, R.string.msg_error_serverIsNotStarted));

            throw new RuntimeException("Server is not started");
        }


    }

    /**
     * The plain checked Exception escapes through sneakyThrow, so callers receive
     * java.lang.Exception although nothing declares it, and a catch for RuntimeException will not
     * stop it.
     */
    public synchronized void checkServerIsActivated(boolean showMsg)
    {
        try
        {
            if (!mIsActivated)
            {
                if (showMsg)
                    MsgHelper.toast(mContext, ResHelper.getResString(mContext, R.string.msg_error_activationFailed));

                throw new Exception("Server is not activated");
            }
        }
        catch (Throwable t)
        {
            throw sneakyThrow(t);
        }


    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // T is inferred as RuntimeException at the call site and the cast is erased, so the
        // original throwable is thrown unchanged; the RuntimeException return type only lets
        // callers write throw sneakyThrow(t).
        throw (T) thrown;
    }

    /**
     * Empty overload for subclasses; the two-argument form starts the overlay in MODE_DISPLAY at
     * pos with the given width and height.
     */
    protected void startActivationHotspot()
    {
    }
    
    protected void startActivationHotspot(Point pos, Size spotSize)
    {
        mHotspot.start(HotspotOverlay.MODE_DISPLAY, pos.x, pos.y, spotSize.width, spotSize.height);
    }
    
    
    protected void switchToForeground()
    {

        // Notification id 1; startForeground rejects id 0, and stopForeground(true) in stopAction
        // or ACTION_CANCEL_NOTIFICATION removes this notification.
        startForeground(1, buildNotification());

    }



    /**
     * Runs on a worker thread from ProcessActionTask. The first two checks are independent ifs,
     * and res reports only whether the else-if chain from ACTION_PIN_WIDGET matched. The gesture
     * and preview actions, like the scroll and eventor actions with no branch here, therefore
     * return false unless a subclass override handles them.
     */
    protected boolean processAction(String action, ResultReceiver resultReceiver)
    {
        LogHelper.log("processAction : " + action);
        boolean res = false;

	        if (action.equals(ACTION_PROCESS_GESTURE))
	        {
	            processGesture(resultReceiver);
	        }	
        if (action.equals(ACTION_ACTIVATE_WITH_PREVIEW))
        {
            activateWithPreviewAction(resultReceiver);
        }
        if (action.equals(ACTION_PIN_WIDGET))
        {
        		res = true;
            mWidget.pinOnUi();
        }
        else if (action.equals(ACTION_LOAD))
        {
            res = true;
            loadAction(null);
        }
        else if (action.equals(ACTION_UNLOAD))
        {
            // UNLOAD and STOP tear down, then stopSelf leads to onDestroy, which repeats
            // stopAction only if mIsStarted is still true.
            res = true;
            stopAction(null);
            stopSelf();
        }
        else if (action.equals(ACTION_IS_STARTED))
        {
            res = true;
            isStartedAction(resultReceiver);
        }
        else if (action.equals(ACTION_ADD_STATE_LISTENER))
        {
            res = true;
            // The same receiver serves as acknowledgement target and state listener.
            addStateListenerAction(resultReceiver, resultReceiver);
        }
        else if (action.equals(ACTION_ACTIVATE))
        {
            res = true;
            activateAction(resultReceiver);
        }
        else if (action.equals(ACTION_DEACTIVATE))
        {
            res = true;
            deactivateAction(resultReceiver);
        }
        else if (action.equals(ACTION_START))
        {
            res = true;
            startAction(resultReceiver);
        }
        else if (action.equals(ACTION_STOP))
        {
            res = true;
            stopAction(resultReceiver);
            stopSelf();
        }
        else if (action.equals(ACTION_CANCEL_NOTIFICATION))
        {
            res = true;
            // Leaves the foreground and drops the notification, but keeps the service and its
            // overlays running.
            stopForeground(true);
        }
        else if (action.equals(ACTION_SETTINGS))
        {
            res = true;
            openSettingsAction();
        }
        else if (action.equals(ACTION_SHOW_WIDGET))
        {
            res = true;
            mWidget.showOnUi();
        }

        return res;
    }


    /**
     * Any state other than ACTIVATED clears the activated flags, while the started flags change
     * only on STARTED or STOPPED. For example, STATE_DEACTIVATED (5) clears mIsActivated and
     * leaves mIsStarted as it was, and STATE_ACTIVATED (4) leaves the started flags alone.
     * Listeners hear the raw state after the flags are written.
     */
    private synchronized void updateState(int state)
    {
        mState = state;

        if (mState == STATE_ACTIVATED)
        {
            LogHelper.log("updateState STATE_ACTIVATED ");
            mIsActivated = true;
            sIsActivated = true;
        }
        else
        {
            mIsActivated = false;
            sIsActivated = false;


            if (mState == STATE_DEACTIVATED)
            {
                LogHelper.log("updateState STATE_DEACTIVATED ");

            }

            if (mState == STATE_STARTED)
            {
                LogHelper.log("updateState STATE_STARTED ");


                mIsStarted = true;
                sIsStarted = true;

            }
            else if (mState == STATE_STOPPED)
            {
                mIsStarted = false;
                sIsStarted = false;
            }
        }

        notifyServerStateListeners(state);
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // Binding is not supported; clients reach the service only through start intents and
        // ResultReceivers.
        return null;
    }


    public synchronized boolean isStarted()
    {
        return mIsStarted;
    }

    public synchronized boolean isActivated()
    {
        return mIsActivated;
    }




    /**
     * Holds the service weakly, so a command whose service has been collected before the thread
     * runs is silently dropped. Exceptions from processAction are not caught here and end the
     * worker thread.
     */
    protected static class ProcessActionTask implements Runnable
    {
        String action;
        ResultReceiver receiver;
        WeakReference serverRef;

        public ProcessActionTask(BaseServer server, String action, ResultReceiver receiver)
        {
            serverRef = new WeakReference(server);
            this.action = action;
            this.receiver = receiver;
        }

        @Override
        public void run()
        {
            BaseServer baseServer = (BaseServer) serverRef.get();
            if (baseServer != null)
            {
                baseServer.processAction(action, receiver);
            }
        }
    }


    /**
     * Forwards preference changes to onPrefChanged while the service is still reachable through
     * the weak reference.
     */
    private static class PrefsListener extends BasePrefsHelper.PrefsListener
    {

        WeakReference serverRef;

        public PrefsListener(BaseServer server)
        {
            serverRef = new WeakReference(server);
        }

        @Override
        public void onPrefChanged(String key)
        {

            BaseServer baseServer = (BaseServer) serverRef.get();
            if (baseServer != null)
            {
                baseServer.onPrefChanged(key);
            }


        }
    }

    /**
     * Delivered on the main thread. Screen-off, phone-state changes and closing system dialogs
     * each end an active activation through deactivateAction with no receiver.
     */
    private static class InnerBroadcastReceiver extends BroadcastReceiver
    {
        WeakReference serverRef;

        public InnerBroadcastReceiver(BaseServer server)
        {
            serverRef = new WeakReference(server);
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {

            BaseServer baseServer = (BaseServer) serverRef.get();
            if (baseServer != null)
            {

                String action = intent.getAction();
                LogHelper.log(TAG, "onReceive : " + action);

                if (action.equals(Intent.ACTION_SCREEN_OFF) ||
                        action.equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED) ||
                        action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)
                        )
                {
                    if (baseServer.isActivated())
                        baseServer.deactivateAction(null);
                }
            }
        }
    }

    /**
     * Each callback reads mEnableProximityActivation at delivery time, so events from a detector
     * still running after the flag is cleared are dropped.
     */
    private static class ProximityListenerImpl implements ProximityDetector.ProximityListener
    {
        WeakReference serverRef;

        public ProximityListenerImpl(BaseServer server)
        {
            serverRef = new WeakReference(server);
        }

        @Override
        public void onProximityCovered()
        {
            BaseServer baseServer = (BaseServer) serverRef.get();
            if (baseServer != null && baseServer.mEnableProximityActivation)
            {
                baseServer.onProximityCovered();
            }

        }

        @Override
        public void onProximityUncovered()
        {
            BaseServer baseServer = (BaseServer) serverRef.get();
            if (baseServer != null && baseServer.mEnableProximityActivation)
            {
                baseServer.onProximityUncovered();
            }

        }

        @Override
        public void onProximityCanceled()
        {
        	
        		BaseServer baseServer = (BaseServer) serverRef.get();
        		
            if (baseServer != null && baseServer.mEnableProximityActivation)
            {
                baseServer.onProximityCanceled();
            }
        }

        @Override
        public void onProximityAction()
        {


            BaseServer baseServer = (BaseServer) serverRef.get();
            if (baseServer != null && baseServer.mEnableProximityActivation)
            {
                baseServer.onProximityAction();
            }

        }
    }


    /**
     * Forwards every hotspot event without the proximity gate; removed from the hotspot in
     * onDestroy.
     */
    private static class HotspotListenerImpl extends HotspotOverlay.HotspotListener
    {
        WeakReference serverRef;

        public HotspotListenerImpl(BaseServer server)
        {
            serverRef = new WeakReference(server);
        }

        @Override
        public void onClick()
        {

            BaseServer baseServer = (BaseServer) serverRef.get();
            if (baseServer != null )
            {
                baseServer.onHotspotClick();
            }

        }

        @Override
        public void onTouchDown()
        {

            BaseServer baseServer = (BaseServer) serverRef.get();
            if (baseServer != null )
            {
                baseServer.onHotspotTouchDown();
            }
        }

        @Override
        public void onTouchUp()
        {

            BaseServer baseServer = (BaseServer) serverRef.get();
            if (baseServer != null )
            {
                baseServer.onHotspotTouchUp();
            }
        }

    }
}
