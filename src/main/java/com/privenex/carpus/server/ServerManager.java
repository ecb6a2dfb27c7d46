/*
 * Exposes remote-control commands as asynchronous calls on one shared instance. Each command
 * builds a fresh ServerAsyncTask bound to this manager and tags it with the method name. It
 * attaches the caller's callback, sets an action string with its numeric code, a
 * DefaultResponseListener and the slow timeout, then starts it on a new thread. Every command
 * method therefore returns before the command completes. Activation and tilt commands take their
 * action pairs from MainServer, scroll commands from BaseServer.
 */
package com.privenex.carpus.server;

import android.content.Context;

import com.privenex.tafEventControl.server.BaseServer;
import com.privenex.tafEventControl.server.BaseServerManager;
import com.privenex.taflib.helpers.AsyncHelper;
import com.privenex.taflib.interfaces.CallbackListener;

public class ServerManager extends BaseServerManager
{

	/**
	 * Created lazily by i() and never reset in this class, so it lives as long as the class stays
	 * loaded.
	 */
	private static ServerManager sInstance = null;
	private static String TAG = ServerManager.class.getSimpleName();


	/**
	 * Synchronized so concurrent first calls build only one instance; after that the context
	 * argument is ignored and the existing instance is returned.
	 */
	static public synchronized ServerManager i(Context context)
	{
		if (sInstance == null)
		{
			sInstance = new ServerManager(context);

		}
		return sInstance;
	}

	/**
	 * Protected so outside code goes through i(), while subclasses can still call it.
	 */
	protected ServerManager(Context context)
	{
		super(context);
	}

	/**
	 * Supplies MainServer as the service class the base manager works with.
	 */
	@Override
	protected Class getServiceClass()
	{
		return MainServer.class;
	}


	/**
	 * Every command below follows this pattern: a new task per call, so no task state is shared
	 * between commands. The thread is started only after the callback, query, listener and timeout
	 * are all set.
	 */
	@Override
	public void cancelActivationAsync(CallbackListener callback)
	{
		ServerAsyncTask task = new ServerAsyncTask(this);
		task.setTag("cancelActivationAsync");

		task.setCallback(callback);
		// The action string and its numeric code are set together as one query; each command sends
		// its own matching pair.
		task.setQuery(MainServer.ACTION_CANCEL_ACTIVATION, MainServer.ACTION_CODE_CANCEL_ACTIVATION);
		task.setResponseListener(new DefaultResponseListener());
		task.setTimeout(AsyncHelper.TIMEOUT_SLOW);
		(new Thread(task)).start();
	}

	/**
	 * Returns at once; the callback is handed to the task and not invoked here.
	 */
	public void tiltForwardAsync(CallbackListener callback)
	{
		ServerAsyncTask task = new ServerAsyncTask(this);
		task.setTag("tiltForwardAsync");

		task.setCallback(callback);
		task.setQuery(MainServer.ACTION_TILT_FORWARD, MainServer.ACTION_CODE_TILT_FORWARD);
		task.setResponseListener(new DefaultResponseListener());
		task.setTimeout(AsyncHelper.TIMEOUT_SLOW);
		(new Thread(task)).start();
	}

	public void tiltRightAsync(CallbackListener callback)
	{
		ServerAsyncTask task = new ServerAsyncTask(this);
		task.setTag("tiltRightAsync");

		task.setCallback(callback);
		task.setQuery(MainServer.ACTION_TILT_RIGHT, MainServer.ACTION_CODE_TILT_RIGHT);
		task.setResponseListener(new DefaultResponseListener());
		task.setTimeout(AsyncHelper.TIMEOUT_SLOW);
		(new Thread(task)).start();
	}

	public void tiltBackwardAsync(CallbackListener callback)
	{
		ServerAsyncTask task = new ServerAsyncTask(this);
		task.setTag("tiltBackwardAsync");

		task.setCallback(callback);
		task.setQuery(MainServer.ACTION_TILT_BACKWARD, MainServer.ACTION_CODE_TILT_BACKWARD);
		task.setResponseListener(new DefaultResponseListener());
		task.setTimeout(AsyncHelper.TIMEOUT_SLOW);
		(new Thread(task)).start();
	}
	public void tiltLeftAsync(CallbackListener callback)
	{
		ServerAsyncTask task = new ServerAsyncTask(this);
		task.setTag("tiltLeftAsync");

		task.setCallback(callback);
		task.setQuery(MainServer.ACTION_TILT_LEFT, MainServer.ACTION_CODE_TILT_LEFT);
		task.setResponseListener(new DefaultResponseListener());
		task.setTimeout(AsyncHelper.TIMEOUT_SLOW);
		(new Thread(task)).start();
	}

	/**
	 * Despite lacking the Async suffix, this also starts a thread and returns without waiting.
	 */
	public void cancelLastTilt(CallbackListener callback)
	{
		ServerAsyncTask task = new ServerAsyncTask(this);
		task.setTag("cancelLastTilt");

		task.setCallback(callback);
		task.setQuery(MainServer.ACTION_CANCEL_LAST_TILT, MainServer.ACTION_CODE_CANCEL_LAST_TILT);
		task.setResponseListener(new DefaultResponseListener());
		task.setTimeout(AsyncHelper.TIMEOUT_SLOW);
		(new Thread(task)).start();
	}

	/**
	 * Scroll commands take their action pairs from BaseServer, not MainServer.
	 */
	public void scrollFlowUpAsync(CallbackListener callback)
	{
		ServerAsyncTask task = new ServerAsyncTask(this);
		task.setTag("scrollFlowUpAsync");

		task.setCallback(callback);
		task.setQuery(BaseServer.ACTION_SCROLL_FLOW_UP, BaseServer.ACTION_CODE_SCROLL_FLOW_UP);
		task.setResponseListener(new DefaultResponseListener());
		task.setTimeout(AsyncHelper.TIMEOUT_SLOW);
		(new Thread(task)).start();
	}
	public void scrollFlowDownAsync(CallbackListener callback)
	{
		ServerAsyncTask task = new ServerAsyncTask(this);
		task.setTag("scrollFlowDownAsync");

		task.setCallback(callback);
		task.setQuery(BaseServer.ACTION_SCROLL_FLOW_DOWN, BaseServer.ACTION_CODE_SCROLL_FLOW_DOWN);
		task.setResponseListener(new DefaultResponseListener());
		task.setTimeout(AsyncHelper.TIMEOUT_SLOW);
		(new Thread(task)).start();
	}
	public void scrollFlowRightAsync(CallbackListener callback)
	{
		ServerAsyncTask task = new ServerAsyncTask(this);
		task.setTag("scrollFlowRightAsync");

		task.setCallback(callback);
		task.setQuery(BaseServer.ACTION_SCROLL_FLOW_RIGHT, BaseServer.ACTION_CODE_SCROLL_FLOW_RIGHT);
		task.setResponseListener(new DefaultResponseListener());
		task.setTimeout(AsyncHelper.TIMEOUT_SLOW);
		(new Thread(task)).start();
	}
	public void scrollFlowLeftAsync(CallbackListener callback)
	{
		ServerAsyncTask task = new ServerAsyncTask(this);
		task.setTag("scrollFlowLeftAsync");

		task.setCallback(callback);
		task.setQuery(BaseServer.ACTION_SCROLL_FLOW_LEFT, BaseServer.ACTION_CODE_SCROLL_FLOW_LEFT);
		task.setResponseListener(new DefaultResponseListener());
		task.setTimeout(AsyncHelper.TIMEOUT_SLOW);
		(new Thread(task)).start();
	}

	/**
	 * The to-end variants differ from the flow scrolls only in the action pair they send.
	 */
	public void scrollToEndUpAsync(CallbackListener callback)
	{
		ServerAsyncTask task = new ServerAsyncTask(this);
		task.setTag("scrollToEndUpAsync");

		task.setCallback(callback);
		task.setQuery(BaseServer.ACTION_SCROLLTOEND_UP, BaseServer.ACTION_CODE_SCROLLTOEND_UP);
		task.setResponseListener(new DefaultResponseListener());
		task.setTimeout(AsyncHelper.TIMEOUT_SLOW);
		(new Thread(task)).start();
	}
	public void scrollToEndDownAsync(CallbackListener callback)
	{
		ServerAsyncTask task = new ServerAsyncTask(this);
		task.setTag("scrollToEndDownAsync");

		task.setCallback(callback);
		task.setQuery(BaseServer.ACTION_SCROLLTOEND_DOWN, BaseServer.ACTION_CODE_SCROLLTOEND_DOWN);
		task.setResponseListener(new DefaultResponseListener());
		task.setTimeout(AsyncHelper.TIMEOUT_SLOW);
		(new Thread(task)).start();
	}
	public void scrollToEndRightAsync(CallbackListener callback)
	{
		ServerAsyncTask task = new ServerAsyncTask(this);
		task.setTag("scrollToEndRightAsync");

		task.setCallback(callback);
		task.setQuery(BaseServer.ACTION_SCROLLTOEND_RIGHT, BaseServer.ACTION_CODE_SCROLLTOEND_RIGHT);
		task.setResponseListener(new DefaultResponseListener());
		task.setTimeout(AsyncHelper.TIMEOUT_SLOW);
		(new Thread(task)).start();
	}
	public void scrollToEndLeftAsync(CallbackListener callback)
	{
		ServerAsyncTask task = new ServerAsyncTask(this);
		task.setTag("scrollToEndLeftAsync");

		task.setCallback(callback);
		task.setQuery(BaseServer.ACTION_SCROLLTOEND_LEFT, BaseServer.ACTION_CODE_SCROLLTOEND_LEFT);
		task.setResponseListener(new DefaultResponseListener());
		task.setTimeout(AsyncHelper.TIMEOUT_SLOW);
		(new Thread(task)).start();
	}
}
