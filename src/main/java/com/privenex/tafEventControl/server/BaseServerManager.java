package com.privenex.tafEventControl.server;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Pair;

import com.privenex.taflib.helpers.AsyncHelper;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.interfaces.CallbackListener;
import com.privenex.taflib.types.WeakArrayList;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Client side of the server service. Queries go out as Intents that carry mServerReceiver. Replies
 * with the state-change code update mServerState and reach the state listeners. All other replies
 * go to the response listeners, which are matched by code.
 */
public class BaseServerManager implements  ServerResultReceiver.Receiver {

    private HandlerThread mThread;


    private Handler mHandler;
    private Context mContext;
    private ServerResultReceiver mServerReceiver;
    private int mServerState = BaseServer.STATE_UNLOADED;
    private WeakArrayList<ServerStateListener> mServerStateListeners;
    private HashMap mServerResponseListeners;
    private static String TAG = BaseServerManager.class.getSimpleName();


    protected BaseServerManager(Context ctx){
        LogHelper.log("ServerManager constructor");
        try {
            mContext = ctx;
            //We receive the server responses on a seperate thread
            mThread = new HandlerThread("");
            mThread.start();
            mHandler = new Handler(mThread.getLooper());
            mServerReceiver = new ServerResultReceiver(mHandler);
            mServerReceiver.addReceiver(this);

            mServerStateListeners = new WeakArrayList<>();
            mServerResponseListeners = new HashMap();

            // If the service is already up, register for state changes now. Otherwise that
            // registration is the first stage of startAsync.
            if(isServiceRunning()){
                sendServerStateListener();
            }
        }catch (Exception e){
            LogHelper.logx(e);
        }
    }


    /**
     * Subclasses return the service class. createServerQuery uses it as the Intent target.
     */
    protected Class getServiceClass(){
        return null;
    }

    public boolean isServiceRunning(){
        return BaseServer.isServiceRunning;
    }

    public boolean isStarted(){
        return BaseServer.isStartedAction();
    }


    /**
     * The task is held only weakly, so a listener left in the response map does not keep its task
     * reachable.
     */
    public static class InnerServerResponseListener extends ServerResponseListener{
        protected WeakReference mTaskPtr;
        public void setServerAsyncTask(ServerAsyncTask task){
            mTaskPtr = new WeakReference(task);
        }
    }

    /**
     * One round trip on its own thread: register a one-shot listener for mResponseId, send
     * mQueryId, then block until a response or the timeout calls sendResult.
     */
    protected static class ServerAsyncTask extends AsyncHelper.TimeoutRunnable {

        String TAG = "ServerAsyncTask";
        private String mTag=TAG;

        /**
         * Held weakly. If the manager is gone, timeoutRun sends nothing and does not wait.
         */
        private WeakReference<BaseServerManager>  mOuterPtr;
        private CallbackListener mCallback;
        private WeakReference mCallbackPtr;
        private String mQueryId;
        private int mResponseId;
        private InnerServerResponseListener mResponseListener;
        private Object mResponseCondVar = new Object();
        private volatile boolean mIsResultSent=false;

        public ServerAsyncTask(BaseServerManager outer){
            mOuterPtr = new WeakReference(outer);
        }

        public void setTag(String tag){
             mTag = TAG+"::"+tag;
        }

        public void setQuery(String id, int responseId){
            mQueryId = id;
            mResponseId = responseId;
        }
        
        public void setCallback(CallbackListener callback){
            mCallbackPtr = new WeakReference(callback);
        }
        /**
         * The callback is also kept strongly. A callback created inline, such as StartAsyncTask,
         * has no other owner, and the weak pointer alone would let it be collected.
         */
        public void setStrongCallback(CallbackListener callback){
            mCallback = callback;
            mCallbackPtr = new WeakReference(mCallback);
        }

        /**
         * Links both ways so the listener can finish this task. The listener must not be null.
         */
        public void setResponseListener(InnerServerResponseListener listener){
            mResponseListener = listener;
            mResponseListener.setServerAsyncTask( this);
        }

        public void timeoutRun() {
            LogHelper.log(mTag,"timeoutRun : start");
            BaseServerManager mgr = mOuterPtr.get();
            if(mgr != null){
                Intent intent = mgr.createServerQuery(mQueryId);
                //the timeout breaks the waiting
                mgr.addServerResponseListener(mResponseId, mResponseListener,true);
                mgr.sendServerQuery(intent);
                waitForResult();
                LogHelper.log(mTag,"timeoutRun : end");
            }
        }

        @Override
        protected void onTimeouted(){
            LogHelper.log(mTag,"onTimeouted : ");
            sendResult(false);
        }


        /**
         * The waiting thread is released first. The callback then runs on the calling thread,
         * which is the response thread or the timeout thread.
         */
        private void sendResult(boolean isOk) {
            LogHelper.log(mTag,"sendResult : "+isOk);
            //the timeout breaks this
            synchronized (mResponseCondVar){
                // The flag is set under the lock, so a result that lands before waitForResult
                // starts waiting is not missed.
                mIsResultSent = true;
                mResponseCondVar.notify();
            }
            CallbackListener callback = (CallbackListener) mCallbackPtr.get();
            if(callback != null){
                callback.onFinish(isOk, null);
            }
            mResponseListener = null;
            terminate();
        }

        /**
         * Checking the flag under the lock covers a result that came first. An interrupt or any
         * other exception simply ends the wait.
         */
        private void waitForResult() {
            synchronized (mResponseCondVar){
                try {
                    if(!mIsResultSent) {
                        mResponseCondVar.wait();
                    }
                }catch (Exception e){}
            }
        }

    }

    /**
     * once is optional and defaults to false, which keeps the listener after a match. The listener
     * is the map key, so adding the same listener again replaces its code and flag.
     */
    private void addServerResponseListener(int responseId, ServerResponseListener listener, boolean... once){
        boolean remove=false;
        if(once.length>=1){
            remove = once[0];
        }
        synchronized (mServerResponseListeners) {
            mServerResponseListeners.put(listener, new Pair(responseId,remove));
        }
    }

    /**
     * A listening id of -1 matches every code. DATA_RESULT is read before dispatch and removed
     * only after all listeners ran, so every listener still sees it. A missing key reads as false.
     * Callbacks run while the map lock is held.
     */
    private void notifyServerResponseListeners(int code, Bundle data) {
        synchronized (mServerResponseListeners) {
            Iterator it = mServerResponseListeners.entrySet().iterator();
            boolean isDone = data.getBoolean(BaseServer.DATA_RESULT);
            while (it.hasNext()) {
                Map.Entry pair = (Map.Entry) it.next();
                boolean shouldRemove = (Boolean) ((Pair) pair.getValue()).second;
                int listeningId = (int) ((Pair) pair.getValue()).first;
                ServerResponseListener listener = (ServerResponseListener) pair.getKey();

                if(listeningId==-1 || listeningId == code) {

                    listener.onReceiveResponse(code, isDone, data);
                    if (shouldRemove) {
                        it.remove(); // avoids a ConcurrentModificationException
                    }
                }
            }
            data.remove(BaseServer.DATA_RESULT);
        }
    }

    private static class ServerResponseListener {
        public void onReceiveResponse (int code, boolean isOk, Bundle bundle){}
    }

    private void notifyServerStateListeners() {
        for(ServerStateListener listener : mServerStateListeners){
                listener.onStateChanged(mServerState);
        }
    }

    public static class ServerStateListener{
        public void onStateChanged(int state){}
    }

    public void addServerStateListener(ServerStateListener listener){
        mServerStateListeners.addUnique(listener);
    }

    /**
     * The action carries the query id. The receiver extra is how the service replies to this
     * manager.
     */
    public Intent createServerQuery(String id) {

        Intent intent = new Intent(mContext, getServiceClass());
        intent.putExtra(BaseServer.DATA_RECEIVER, mServerReceiver);
        intent.setAction(id);
        return intent;
    }
    public void sendServerQuery(Intent intent){
        mContext.startService(intent);
    }
    public void sendServerStateListener(){
        sendServerQuery(createServerQuery(BaseServer.ACTION_ADD_STATE_LISTENER));
    }
    //implement ServerResultReceiver.Receiver
    @Override
    public void onReceiveResult(int code, Bundle bundle) {
        LogHelper.log(TAG,"onReceiveResult : "+code );
        if(code == BaseServer.ACTION_CODE_STATE_CHANGED){
            mServerState = bundle.getInt(BaseServer.DATA_STATE);
            notifyServerStateListeners();
        }
        else{
            notifyServerResponseListeners(code, bundle);
        }

    }




    /**
     * Second stage of startAsync. If registering the state listener succeeded, it sends
     * ACTION_START. Otherwise it reports false. If the manager was collected, the caller's
     * callback is never called.
     */
    public  static class StartAsyncTask extends CallbackListener {
        String TAG = "StartAsyncTask";
        WeakReference outerPtr;
        WeakReference mCallback;
        public StartAsyncTask(BaseServerManager outer, CallbackListener callback){
            outerPtr = new WeakReference(outer);
            mCallback = new WeakReference(callback);
        }


        public void onFinish(boolean isOk, Object data){
            BaseServerManager serverMgr = (BaseServerManager)outerPtr.get();
            if(serverMgr != null) {
                if (isOk) {
                    // The start query gets its own thread and a longer timeout than a plain query.
                    // The caller's callback stays weak here too.
                    ServerAsyncTask task = new ServerAsyncTask(serverMgr);
                    task.setTag("startAsync");
                    task.setCallback((CallbackListener) mCallback.get());
                    task.setQuery(BaseServer.ACTION_START, BaseServer.ACTION_CODE_START);
                    task.setResponseListener(new DefaultResponseListener());
                    task.setTimeout(AsyncHelper.TIMEOUT_VERY_SLOW);
                    new Thread(task).start();

                } else {

                    CallbackListener callback = (CallbackListener) mCallback.get();
                    if(callback != null){
                        callback.onFinish(false, null);
                    }
                }
            }

        }
    }




    public static class DefaultResponseListener extends  InnerServerResponseListener{
        @Override
        public void onReceiveResponse (int code, boolean isOk, Bundle bundle){
            LogHelper.log(TAG,"onReceiveResponse "  );
            ServerAsyncTask task = (ServerAsyncTask)mTaskPtr.get();
            if(task != null) {
                LogHelper.log(TAG,"tag :  "+ task.mTag );
                task.sendResult(isOk);
            }
        }
    }



    /**
     * Two stages: registering the state listener (slowest timeout), then the start query from
     * StartAsyncTask. The caller must keep its callback reachable, because only weak references to
     * it are held.
     */
    public  void startAsync(CallbackListener callback) {

        ServerAsyncTask task = new ServerAsyncTask(this);
        task.setTag("startAsync");
        StartAsyncTask startCallback = new StartAsyncTask(this, callback);
        task.setStrongCallback(startCallback);
        task.setQuery(BaseServer.ACTION_ADD_STATE_LISTENER,BaseServer.ACTION_CODE_ADD_STATE_LISTENER );
        task.setResponseListener(new DefaultResponseListener());
        task.setTimeout(AsyncHelper.TIMEOUT_SLOWEST);
        new Thread(task).start();
    }

    /**
     * Same round trip as the others. The callback is held only weakly, so it must stay reachable
     * until onFinish.
     */
    public  void stopAsync(CallbackListener callback) {

        ServerAsyncTask task = new ServerAsyncTask(this);
        task.setTag("stopAsync");
        task.setCallback(callback);
        task.setQuery(BaseServer.ACTION_STOP,BaseServer.ACTION_CODE_STOP );
        task.setResponseListener(new DefaultResponseListener());
        task.setTimeout(AsyncHelper.TIMEOUT_SLOW);
        new Thread(task).start();
    }

    public  void activateAsync(CallbackListener callback) {
        ServerAsyncTask task = new ServerAsyncTask(this);
        task.setTag("activateAsync");
        task.setCallback(callback);
        task.setQuery(BaseServer.ACTION_ACTIVATE,BaseServer.ACTION_CODE_ACTIVATE );
        task.setResponseListener(new DefaultResponseListener());
        task.setTimeout(AsyncHelper.TIMEOUT_SLOW);
        new Thread(task).start();
    }

    public  void cancelActivationAsync(CallbackListener callback) {
        ServerAsyncTask task = new ServerAsyncTask(this);
        task.setTag("cancelActivationAsync");
        task.setCallback(callback);
        task.setQuery(BaseServer.ACTION_CANCEL_ACTIVATION,BaseServer.ACTION_CODE_CANCEL_ACTIVATION );
        task.setResponseListener(new DefaultResponseListener());
        task.setTimeout(AsyncHelper.TIMEOUT_SLOW);
        new Thread(task).start();
    }

    public  void deactivateAsync(CallbackListener callback) {
        ServerAsyncTask task = new ServerAsyncTask(this);
        task.setTag("deactivateAsync");
        task.setCallback(callback);
        task.setQuery(BaseServer.ACTION_DEACTIVATE,BaseServer.ACTION_CODE_DEACTIVATE );
        task.setResponseListener(new DefaultResponseListener());
        task.setTimeout(AsyncHelper.TIMEOUT_SLOW);
        new Thread(task).start();
    }
    public  void pinWidgetAsync(CallbackListener callback) {
        ServerAsyncTask task = new ServerAsyncTask(this);
        task.setTag("pinWidgetAsync");
        task.setCallback(callback);
        task.setQuery(BaseServer.ACTION_PIN_WIDGET,BaseServer.ACTION_CODE_PIN_WIDGET );
        task.setResponseListener(new DefaultResponseListener());
        task.setTimeout(AsyncHelper.TIMEOUT_SLOW);
        new Thread(task).start();
    }









}
