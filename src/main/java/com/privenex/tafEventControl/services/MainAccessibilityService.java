package com.privenex.tafEventControl.services;

import android.accessibilityservice.AccessibilityService;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.privenex.taflib.helpers.LogHelper;

/**
 * The static instance and enabled flag are only meaningful between onServiceConnected and
 * onUnbind.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class MainAccessibilityService extends AccessibilityService
{
  public static String TAG = MainAccessibilityService.class.getSimpleName();
  protected volatile  Handler mHandler;
  protected volatile  HandlerThread mThread;
  private static MainAccessibilityService sSharedInstance;

  AccessibilityNodeInfo mCurrentNodeInfo = null;



  @Override
  public void onCreate()
  {
    LogHelper.log(TAG, "onCreate");

    init();
  }


  private void init()
  {
    mThread = new HandlerThread("");
    mThread.start();
    mHandler = new Handler(mThread.getLooper());
  }


  public static boolean sIsEnabled = false;

  /**
   * Returns null before the service connects and again after onUnbind, so callers must check for
   * null.
   */
  public static MainAccessibilityService i()
  {
    return sSharedInstance;
  }

  public static boolean isEnabled() {
    return sIsEnabled;
  }



  public void performBackAction(){
    performGlobalAction(AccessibilityService.GLOBAL_ACTION_BACK);
  }


  public void openPowerDialog() {
    performGlobalAction(GLOBAL_ACTION_POWER_DIALOG);
  }

  public void openNotificationPanel(){
    performGlobalAction(AccessibilityService.GLOBAL_ACTION_NOTIFICATIONS);
  }

  public void openQuickSettings(){
    performGlobalAction(AccessibilityService.GLOBAL_ACTION_QUICK_SETTINGS);
  }

  public void openRecentApps() {
    performGlobalAction(GLOBAL_ACTION_RECENTS);
  }

  @Override
  public void onServiceConnected()
  {
    LogHelper.log(TAG, "onServiceConnected");

    // Publishing the instance here, not in onCreate, means i() only returns a service that can
    // already perform global actions.
    sSharedInstance = this;
    sIsEnabled = true;
  }

  @Override
  public void onAccessibilityEvent(AccessibilityEvent event)
  {
  }

  @Override
  public void onInterrupt()
  {
    LogHelper.log(TAG, "onInterrupt");
  }

  @Override
  public boolean onUnbind(Intent intent)
  {
    LogHelper.log(TAG, "onUnbind");
    release();

    return super.onUnbind(intent);
  }

  @Override public void onDestroy() {
    LogHelper.log(TAG, "onDestroy");
    super.onDestroy();
  }

  /**
   * Pending callbacks are dropped before the looper quits; afterwards isEnabled() is false and i()
   * is null.
   */
  private void release() {
    mHandler.removeCallbacksAndMessages(null);

    mThread.getLooper().quit();
    sIsEnabled = false;
    sSharedInstance = null;
  }

}
