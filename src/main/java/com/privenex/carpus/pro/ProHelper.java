/*
 * Tracks whether the app runs as the paid tier and builds the prompt shown for paid features.
 * updateProState saves the upgraded flag to preferences and then applies it, while applyProState
 * only sets the in-memory flag on App. getAppTitle reads that flag to choose the app name.
 * Confirming the feature dialog hands the activity to the upgrade manager.
 */
package com.privenex.carpus.pro;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialog;

import com.privenex.carpus.App;
import com.privenex.carpus.R;
import com.privenex.taflib.helpers.ThemeHelper;

public class ProHelper
{
	static String TAG = ProHelper.class.getSimpleName();

	public static AppCompatDialog getProFeatureMsgDialog(Activity activity, String msg)
	{
		AppCompatDialog dialog = setupDialog(activity, msg);
		return dialog;
	}
	
	/**
	 * While App.FORCE_PRO is true, any passed state becomes true, so the in-memory flag cannot be
	 * cleared.
	 */
	public static void applyProState(boolean state)
	{
		if (App.FORCE_PRO)
			state = true;
		
		App.setIsPro(state);
	}
	
	/**
	 * Saves the raw state before applying it, so the stored preference keeps false even when
	 * FORCE_PRO turns the in-memory flag true.
	 */
	public static void updateProState (boolean state)
	{
		App.getPrefHelper().setIsAppUpgraded(state);
		applyProState(state);
	}
	
	public static String getAppTitle(Context context)
	{
		if (App.isPro())
			return context.getResources().getString(R.string.app_name_pro);
		else
			return context.getResources().getString(R.string.app_name_free);
		   
	}
	
   private static AppCompatDialog setupDialog(final Activity activity, String msg)
    {
	    
	    String title = activity.getString(R.string.pro_proFeatureDialog_title);
	   
	    int theme = ThemeHelper.getResourceId(activity, R.attr.customDialog);
	    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity, theme);
	    alertBuilder.setIcon(R.mipmap.ic_launcher);
	    alertBuilder.setTitle(title);
		alertBuilder.setMessage(msg);

	    alertBuilder.setPositiveButton(R.string.pro_proFeatureDialog_okBtn, new DialogInterface.OnClickListener()
	    {
		    @Override
		    public void onClick(DialogInterface dialog, int whichButton)
		    {
			   
			    // The activity is captured as final so this listener can pass it to the upgrade
			    // flow after the tap.
			    App.getUpgradeManager().upgrade(activity);
		    }
	    });

	    alertBuilder.setNegativeButton(R.string.pro_proFeatureDialog_cancelBtn, null);

	    return alertBuilder.create();
    }


}
