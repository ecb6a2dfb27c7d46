package com.privenex.taflib.managers;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The launchable apps most recently in front, newest first, with a cursor that the previous and
 * next moves shift. An app the user brings to front goes first and resets the cursor; the
 * switches the manager makes itself leave the order as it is.
 */
public class RecentAppsManager implements RunningAppsWatcher.ForegroundListener {
    private static RecentAppsManager sInstance;
    private final List<String> mApps = new ArrayList<>();
    private int mCursor;
    private String mSwitchedTo;
    private Context mContext;
    private String mHomePackage;

    public static synchronized RecentAppsManager i() {
        if (sInstance == null) {
            sInstance = new RecentAppsManager();
        }
        return sInstance;
    }

    public synchronized void start(Context context) {
        mContext = context;
        ResolveInfo home = context.getPackageManager().resolveActivity(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), 0);
        mHomePackage = home == null ? null : home.activityInfo.packageName;
        RunningAppsWatcher.i().addListener(this);
    }

    public synchronized void stop() {
        mApps.clear();
        mCursor = 0;
        mSwitchedTo = null;
    }

    @Override
    public synchronized void onForegroundAppChanged(String packageName) {
        if (mContext == null || packageName.equals(mSwitchedTo)) {
            mSwitchedTo = null;
            return;
        }
        if (packageName.equals(mContext.getPackageName()) || packageName.equals(mHomePackage)
                || mContext.getPackageManager().getLaunchIntentForPackage(packageName) == null) {
            return;
        }
        mApps.remove(packageName);
        mApps.add(0, packageName);
        mCursor = 0;
    }

    public String moveToPreviousApp() {
        return move(1);
    }

    public String moveToNextApp() {
        return move(-1);
    }

    /**
     * "" when there is no app that way.
     */
    private synchronized String move(int step) {
        int cursor = mCursor + step;
        if (cursor < 0 || cursor >= mApps.size()) {
            return "";
        }
        mCursor = cursor;
        mSwitchedTo = mApps.get(cursor);
        return mSwitchedTo;
    }
}
