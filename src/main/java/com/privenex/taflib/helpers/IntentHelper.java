/*
 * Static helpers that start other activities from any Context: the accessibility settings screen,
 * a web address in a viewer, or an installed app by package name, plus a check that some activity
 * resolves an intent. openURL logs launch failures under TAG, and openApp reports failure through
 * its return value instead of throwing.
 */
package com.privenex.taflib.helpers;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;

import java.util.List;

public class IntentHelper {
	public static String TAG = IntentHelper.class.getSimpleName();	
	
	public static void openAccessibilitySettings(Context context) {
	    Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
	    // NEW_TASK lets startActivity work from a non-activity context, and NO_HISTORY keeps the
	    // settings screen off the back stack once the user leaves it.
	    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
	                    Intent.FLAG_ACTIVITY_NO_HISTORY);
	    context.startActivity(intent);

	}
	    
	public static void openURL(Context context, String previewUrl) {
	    try {
	    	if (!previewUrl.contains("://"))
	    		previewUrl = "http://" + previewUrl;
	    	
			Intent browse = new Intent( Intent.ACTION_VIEW);
			browse.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			browse.setData( Uri.parse( previewUrl));
	
			context.startActivity( browse);   
	    }catch (Exception exp){
	    	LogHelper.logx(TAG, "openURL", exp);
	    }
	 }
	 
	 public static boolean isIntentSupported(Context context, Intent intent) {	    
		 PackageManager packageManager = context.getPackageManager();         
		 List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
		 // True when at least one activity can handle the intent.
		 return activities.size() > 0;
	 }
	 
	 public static boolean openApp(Context context, String packageName)
		{
			PackageManager manager = context.getPackageManager();
			boolean status = false;
			try {
			    Intent i = manager.getLaunchIntentForPackage(packageName);
			    i.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			    i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			    if(i!=null){
			    	context.startActivity(i);
			    	status = true;
			    }

			} catch (Exception e) {
			    // Catch exception if something wrong
			}
			// True only once startActivity has returned without an exception.
			return status;
		}
}
