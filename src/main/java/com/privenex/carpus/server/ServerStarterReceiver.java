/*
 * Starts MainServer with its load action after the device finishes booting. onReceive stores the
 * context and, only for the boot broadcast, calls loadService. loadService builds an explicit
 * intent for that service and starts it.
 */
package com.privenex.carpus.server;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.privenex.taflib.helpers.LogHelper;

public class ServerStarterReceiver extends BroadcastReceiver
{
	private final String BOOT_ACTION = Intent.ACTION_BOOT_COMPLETED;
	static public String TAG = ServerStarterReceiver.class.getSimpleName();

	private Context mContext;


	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Stored because loadService reads mContext instead of taking a parameter.
		mContext = context;


		LogHelper.log(TAG, "onReceive : " + intent.getAction());

		// on boot
		if (intent.getAction().equalsIgnoreCase(BOOT_ACTION))
		{
		    loadService();
		}
	}


	private  void loadService()
	{

		LogHelper.log(TAG, "loadService : " + MainServer.ACTION_LOAD);
		final Intent serviceIntent = new  Intent(mContext, MainServer.class);

		serviceIntent.setAction(MainServer.ACTION_LOAD);
		mContext.startService(serviceIntent);

	}

}
