/*
 * Base for overlay widgets: it owns an Overlayor, a main-looper handler and two listeners that
 * forward preference and server-state events to overridable hooks. show and hide are empty here,
 * and the OnUi variants post those calls to the main thread. Both listeners hold the widget only
 * through a WeakReference, so events that arrive after the widget is collected are dropped.
 */
package com.privenex.tafEventControl.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.privenex.tafEventControl.server.BaseServer;
import com.privenex.tafEventControl.server.BaseServerManager;
import com.privenex.taflib.helpers.BasePrefsHelper;

import java.lang.ref.WeakReference;

public class WidgetOverlayBase {
    private static String TAG = WidgetOverlayBase.class.getSimpleName();

    protected Overlayor mOverlayor;

    private Object mShowMutex;
    private Context mContext;
    private Handler mUiHandler;
    PrefsListener mPrefsListener;
    private ServerStateListenerImpl mServerStateListener;

    public WidgetOverlayBase(Context context){
        mContext = context;
        init();
    }
    private void init(){
        mOverlayor = new Overlayor(mContext);
        mUiHandler = new Handler(Looper.getMainLooper());

        mShowMutex = new Object();

        mServerStateListener = new ServerStateListenerImpl(this);
        mPrefsListener = new PrefsListener(this);
    }

    /**
     * Posted to the main looper, like showOnUi and hideOnUi, so any thread can call it.
     */
    public void pinOnUi(){
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                mOverlayor.pin();
            }
        });
    }

    public void showOnUi(){
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                show();
            }
        });
    }

    /**
     * Empty hook; subclasses put the code that displays the widget here.
     */
    public void show(){

    }

    public void hideOnUi(){
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                hide();
            }
        });
    }

    public void hide(){

    }

    protected Context getContext() {
        return mContext;
    }

    protected  PrefsListener getPrefsListener(){
        return mPrefsListener;
    }
    protected void onPrefChanged(final String key){

    }

    /**
     * Only STATE_STOPPED is handled, hiding the widget; every other state is ignored.
     */
    protected void onServerStateChanged(int state){
        if(state == BaseServer.STATE_STOPPED){
            hide();
        }
    }

    private static class PrefsListener extends BasePrefsHelper.PrefsListener{
        /**
         * Weak, so the listener never keeps its widget in memory; if the widget has been
         * collected, get() returns null and the event is skipped.
         */
        WeakReference outerPtr;
        public PrefsListener(WidgetOverlayBase outer){
            outerPtr = new WeakReference(outer);
        }
        @Override
        public void onPrefChanged(final String key ) {
            WidgetOverlayBase parent = (WidgetOverlayBase) outerPtr.get();
            if(parent != null)
                parent.onPrefChanged(key);
        }
    }


    private static class ServerStateListenerImpl extends BaseServerManager.ServerStateListener{
        WeakReference outerPtr;
        public ServerStateListenerImpl(WidgetOverlayBase outer){
            outerPtr = new WeakReference(outer);
        }

        @Override
        public void onStateChanged(int state){
            WidgetOverlayBase parent = (WidgetOverlayBase) outerPtr.get();
            if(parent != null)
                parent.onServerStateChanged(state);
        }
    }

}
