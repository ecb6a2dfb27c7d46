/*
 * Relays each result this ResultReceiver gets to every listener registered through addReceiver.
 * onReceiveResult logs the code and then dispatches on a newly started thread. Listeners therefore
 * run off the handler's thread, and two quick results can be delivered concurrently.
 */
package com.privenex.tafEventControl.server;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.types.WeakArrayList;

import java.util.Iterator;

public class ServerResultReceiver extends ResultReceiver
{
	static public String TAG = ServerResultReceiver.class.getSimpleName();

	public interface Receiver
	{
		public void onReceiveResult(int resultCode, Bundle resultData);
	}

	private WeakArrayList mReceivers = new WeakArrayList();

	@Override
	protected void onReceiveResult(final int resultCode, final Bundle resultData)
	{
		LogHelper.log(TAG, "onReceiveResult : " + resultCode);


		Runnable runnable = new Runnable()
		{
			@Override
			public void run()
			{
				dispatchResult(resultCode, resultData);
			}
		};
		(new Thread(runnable)).start();
	}

	private void dispatchResult(int resultCode, Bundle resultData)
	{
		Receiver receiver;
		Iterator iterator = mReceivers.iterator();
		while (iterator.hasNext())
		{
			// Entries are cast to Receiver; addReceiver is the only path shown that adds entries,
			// and it only accepts Receivers.
			receiver = (Receiver) iterator.next();
			receiver.onReceiveResult(resultCode, resultData);
		}
	}

	public ServerResultReceiver(Handler handler)
	{
		super(handler);
	}

	public void addReceiver(Receiver receiver)
	{
		mReceivers.addUnique(receiver);
	}
}
