package com.privenex.taflib.managers;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.privenex.taflib.helpers.Gtaf;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.types.WeakArrayList;

import java.util.List;

/**
 * Polls the app in front on its own thread and tells its listeners when it changes.
 */
public class RunningAppsWatcher {
    private static RunningAppsWatcher sInstance;
    private long mRefreshDelay = 1000L;
    private HandlerThread mThread;
    private Handler mHandler;
    private volatile String mForegroundApp = "";
    private final WeakArrayList<ForegroundListener> mListeners = new WeakArrayList<>();

    public interface ForegroundListener {
        void onForegroundAppChanged(String packageName);
    }

    public static synchronized RunningAppsWatcher i() {
        if (sInstance == null) {
            sInstance = new RunningAppsWatcher();
        }
        return sInstance;
    }

    public void setWatcherRefreshDelay(long delay) {
        mRefreshDelay = delay;
    }

    public void addListener(ForegroundListener listener) {
        mListeners.addUnique(listener);
    }

    /**
     * The package in front at the last poll, "" when unknown.
     */
    public String getForegroundApp() {
        return mForegroundApp;
    }

    public synchronized void start() {
        if (mThread != null) {
            return;
        }
        mThread = new HandlerThread("RunningAppsWatcher");
        mThread.start();
        mHandler = new Handler(mThread.getLooper());
        mHandler.post(mPoll);
    }

    public synchronized void stop() {
        if (mThread != null) {
            mThread.quit();
            mThread = null;
            mHandler = null;
        }
    }

    private final Runnable mPoll = new Runnable() {
        @Override
        public void run() {
            poll();
            synchronized (RunningAppsWatcher.this) {
                if (mHandler != null) {
                    mHandler.postDelayed(this, mRefreshDelay);
                }
            }
        }
    };

    void poll() {
        try {
            ActivityManager manager = (ActivityManager) Gtaf.getContext().getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(1);
            if (tasks.isEmpty() || tasks.get(0).topActivity == null) {
                return;
            }
            String packageName = tasks.get(0).topActivity.getPackageName();
            if (!packageName.equals(mForegroundApp)) {
                mForegroundApp = packageName;
                for (ForegroundListener listener : mListeners) {
                    listener.onForegroundAppChanged(packageName);
                }
            }
        } catch (Exception e) {
            LogHelper.logx(e);
        }
    }
}
