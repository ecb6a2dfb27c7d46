/*
 * Runs shell commands through libsuperuser interactive shells from one background HandlerThread.
 * ShellManager is a lazy singleton that holds that thread, its Handler, and one cached plain shell
 * and one cached root shell, each reopened when missing or no longer running. A ShellTask posts a
 * runnable to the handler; on that thread the runnable gets a shell, records the commands and adds
 * them to the shell. The result callback then sets the exit state and wakes waiters on a mutex.
 * Callers run a task with runSh or runSu, then call waitFor or waitForWithTimeout before reading
 * isOk or the output.
 */
package com.privenex.tafshell.helpers;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.types.StrException;

import eu.chainfire.libsuperuser.Shell;

import java.util.ArrayList;
import java.util.List;

public class ShellManager {
	//**********************************************************************************************
	// MEMBERS
	public static String TAG = ShellManager.class.getSimpleName();

	
	//**********************************************************************************************
	// CONSTRUCTORS 
	 //Singleton(Holder implementation)
	public static synchronized ShellManager getInstance() {
		// release clears the initialized flag, so the next getInstance call starts a fresh handler
		// thread on the same instance.
		if (!Loader.INSTANCE.isInitialized()) { // to init the class immediately (in initialize()) after is loaded.
			Loader.INSTANCE.initialize();
		}
	
		return Loader.INSTANCE;
	}
	
	public static ShellManager i() {
		return getInstance();
	}
	
	HandlerThread mHandlerThread;
	Handler mHandler;
	private Shell.Interactive mShell;
	private Shell.Interactive mRootShell;
	
	private boolean mIsInitialized;
	
	/**
	 * Given in milliseconds. It is used both as the shells' watchdog timeout and as the wait in
	 * waitForWithTimeout.
	 */
	public static int SHELL_TASK_TIMEOUT = 7000;
	public static int SHELL_OPEN_TIMEOUT = 20000+1000;
	
	/**
	 * The JVM creates INSTANCE when Loader is first used, so the instance is built lazily and only
	 * once.
	 */
	private static class Loader {
		private static final ShellManager INSTANCE = new ShellManager();
	}

	
	//**********************************************************************************************
	// FUNCTIONS

	private ShellManager(){
		initialize();
	}
	
	synchronized public void initialize(){
		if (!mIsInitialized){
			mHandlerThread = new HandlerThread("Shell HandlerThread");
			mHandlerThread.start();
			Looper looper = mHandlerThread.getLooper();
			mHandler = new Handler(looper);
			mIsInitialized = true;
		}
	}
	
	synchronized public boolean isInitialized(){
		return mIsInitialized;
	}
	
	
	/**
	 * Drops pending posts, stops the thread and closes both shells; afterwards initialize can
	 * start everything again.
	 */
	synchronized public void release(){
		if (mIsInitialized){
			mHandler.removeCallbacksAndMessages(null);
			mHandlerThread.quit();
			
			if (mRootShell != null) {
				mRootShell.close();	
			}
			
			if (mShell != null) {
				mShell.close();	
			}
			
			mRootShell = null;
			mShell = null;
			
			mIsInitialized = false;
		}
	}
	
	
	public Handler getHandler(){
		return mHandler;
	}
	
	/**
	 * Returns null when the manager is released or when opening a shell throws; setupShell turns
	 * that null into a failed task.
	 */
	synchronized private Shell.Interactive getShell(boolean useSU){
		Shell.Interactive shellObj = null;
		
		if (mIsInitialized){				
			// A cached shell is reused only while it is running; otherwise a new shell of the same
			// kind is built and cached.
			if (useSU && mRootShell != null && mRootShell.isRunning()){
				shellObj = mRootShell;
			}
			else if (!useSU && mShell != null && mShell.isRunning()){
				shellObj = mShell;
			}
			else {
				
				try {
					// STDERR lines are merged into the output, and the watchdog stops waiting for
					// commands that run longer than SHELL_TASK_TIMEOUT.
					Shell.Builder builder = new Shell.Builder()
											.setWantSTDERR(true)
											.setWatchdogTimeout(SHELL_TASK_TIMEOUT)
											.setMinimalLogging(true);

					if (useSU){
						builder.useSU();
						mRootShell = builder.open();	
						shellObj = mRootShell;
					}
					else {
						builder.useSH();
						mShell = builder.open();	
						shellObj = mShell;
					}
					
				} catch (Exception e) {
					LogHelper.logx(e);
				}

				
			}
		}
		return shellObj;   	       
	}


	/**
	 * Tracks one command run at a time. mIsPreparing covers the span from posting until the
	 * command reaches the shell, mCommand shows that setup ran, and mIsCompleted is set by the
	 * result callback. runCmd resets all state, so a task can run again after it completes.
	 */
	public static class ShellTask  {		
		String TAG = "ShellTask";
		private String mRestoreMountCmd = null; 
		private List mOutput = new ArrayList();
		private int mWaitForTimeout;
		/**
		 * The flags are volatile because the handler thread and the shell callback write them
		 * while the caller's thread reads them.
		 */
		private volatile boolean mIsTimedOut;
		private String[] mCommand;
		private Shell.Interactive mShell;		
		private volatile boolean mIsCompleted = false;
		private volatile boolean mIsExecuting = false;
		private volatile boolean mIsPreparing = false;
		private long mStartTime;
		private int mExitCode;
		private volatile boolean mIsError;

		private Object mRunningMutex = new Object();
		private ShellManager mShellManager;
		
		
		public ShellTask(){
			mShellManager = ShellManager.i();
		}
	
	    public void reset(){ 
	    	mIsTimedOut  = false;
	    	mWaitForTimeout = 0;
	    	mIsCompleted = false;
	    	mIsPreparing = false;
			mIsExecuting = false;
			mOutput.clear();    	
			mRestoreMountCmd = null;
			mIsError = false;
			mCommand = null;
	    }
	      
	    
	    
	    /**
	     * Runs command as root
	     * @return true if the command has been posted or false
	     */
	    public boolean runSu(List commands){
			String cmds[] = new String[commands.size()];
			cmds = (String[])commands.toArray(cmds);
			return runCmd(true, cmds);
		}
	    
	    public boolean runSu(String cmd){
	    	return runCmd(true, cmd);
		}
	    
	  
	    /**
	     * Runs command as root on the mount point specified
	     * @return true if the command has been posted or false
	     */
	    public boolean runSu(List commands, String path){
			// Changes the caller's list: the rw remount and a sleep go in front, and a sleep and
			// the restore remount go at the end. For example, [mkdir /x/] becomes [remount rw,
			// sleep 0.1, mkdir /x/, sleep 0.1, remount to the original mode].
			boolean executed = true; 
			
			try {	
				
				// append the chang mode and revert mode commands 					
				String cmd = IOHelper.getMountCmd(path,IOHelper.MOUNT_RW);
				String dirMountMode = IOHelper.getMountMode(path);
				
				// If the original mode is unknown, nothing is posted, so the path is never
				// remounted without a matching restore command.
				if (dirMountMode == null) throw new StrException("Failed to get path original mount mode");
				
				String restoreModeCmd = IOHelper.getMountCmd(path,dirMountMode);
				
				commands.add(0,cmd);
				commands.add(1,"sleep 0.1");
				commands.add("sleep 0.1");
				commands.add(restoreModeCmd);
				
				mRestoreMountCmd = restoreModeCmd;

				executed = runSu(commands);
				if (!executed) throw new StrException("Failed to get path original mount mode");
		        
			} catch (StrException e) {
				LogHelper.logx(e);
				executed = false;
			}

			return executed;
		}
	    
	    public boolean runSu(String cmd , String path){
			return runSu(cmd, path, false);
		}
	    
	    /**
	     * Runs command as root on the mount point specified
	     * 
	     * @param cmd
	     * @param path the mount point path
	     * @return
	     */
	    public boolean runSu(String cmd , String path , boolean sync){	
			
			// The single command is wrapped in a mutable list because the list overload inserts
			// into it.
			ArrayList<String> list = new ArrayList<String>();
			list.add(cmd);
			
			return runSu(list, path);
	    }
	    
	    
	    /**
	     * Runs command as normal as possible
	     * @return true if the command has been posted or false
	     */
	    public boolean runSh(List commands){
	    	String cmds[] = new String[commands.size()];
			cmds = (String[])commands.toArray(cmds);
	    	return runCmd(false, cmds);
	    }  
	    
	    public boolean runSh(String cmd){
	    	return runCmd(false, cmd);
	    } 
	    
	    public void waitForWithTimeout(){
	    	mWaitForTimeout = SHELL_TASK_TIMEOUT;
	    	waitFor(mWaitForTimeout);
	    }	

	    public void waitFor(int timeout){
		    mWaitForTimeout = timeout;
		    
		    synchronized(mRunningMutex){
		    
	    		try {
		    		// This is a single wait, not a loop. A task that completed before this call
		    		// is not waited for.
		    		if (!mIsCompleted)
		    			mRunningMutex.wait(mWaitForTimeout);
					// The timeout flag is set whenever the task is still incomplete after the wait
					// returns. A timeout of 0 makes Object.wait block until notified.
					if (!mIsCompleted){ 		
						mIsTimedOut = true;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}    
		    	
		    }
	 
	    }
	    
	    public void waitFor(){
		    synchronized(mRunningMutex){
		    	// Waits with no limit, checking isRunning again after each notify.
		    	while (isRunning()){
		    		try {
			    		mRunningMutex.wait();
						if (!mIsCompleted){ 		
							mIsTimedOut = true;
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}    
		    	}
		    	
		    }
	    }
	    
	    
	    /**
	     * Posts the commands to the shell handler thread
	     * @return true if the command has been posted or false
	     */
	    public boolean runCmd(boolean useSuperuser, String... cmd){
	    	// Refuses a new command while the task is preparing or its posted command has not
	    	// completed.
	    	if (isRunning()) {
				LogHelper.log(TAG, "runSu", "It 's already running");
				return false;
			}
			// reset runs before mIsPreparing is set, so from here on isRunning stays true until
			// the handler thread finishes setup.
			reset();
			mStartTime = System.currentTimeMillis();
			mIsPreparing = true;

			boolean started = false;
			try {
				
				// The runnable runs on the manager's handler thread, which keeps shell opening and
				// command submission off the caller's thread.
				Runnable runnable = new Runnable() {			
					@Override
					public void run() {
						if (setupShell(useSuperuser)) {
							setupCommand(cmd);
							runCmdTask();
						} else {
							// No shell: the task ends as failed, and waiters are woken.
							mIsError = true;
							mIsPreparing = false;
							onCommandExit();
						}
					}
				};  
				
				mShellManager.getHandler().post(runnable);		
				started = true;
			} catch (Exception e) {
				LogHelper.logx(e);
				mIsError = true;
			} 
			
			return started;
		}

	    public void release() {
    	}

		/**
		 * Meaningful only after a wait, because the error and timeout flags are set at completion
		 * or at timeout.
		 */
		public boolean isOk() {
			LogHelper.log("mIsError : " + mIsError);	
			LogHelper.log("mIsTimedOut : " + mIsTimedOut);	
			return (!mIsError && !mIsTimedOut);
		}
		
		
		
	    /**
	     * Worked states: while preparing, true; with a command set but not completed, true; once
	     * completed, or with no command set, false.
	     */
	    public boolean isRunning() {
	    	boolean result = true;
	    	
	    	LogHelper.log("isRunning");
	    	
	    	
	    	if (mIsPreparing){
	    		result = true;
	    	}
	    	else {
	    		if (mCommand != null){
	    			// it  's not running if completed 
	    			if (mIsCompleted){
			    		result = false;
	    			}
	    		}
	    		else {
	    			result = false;
	    		}
	    	}
	    	
	    	return result;
		}

		/**
		 * Returns the current list; the result callback replaces it with the shell's own list when
		 * the command finishes.
		 */
		public List getOutputLines(){
	    	return mOutput;
	    }
		
		/**
		 * Adds a newline after each line; for example, [a, b] gives "a\nb\n", and empty output
		 * gives "".
		 */
		public  String getOutput(){
			String txt = "";
			for(Object line : mOutput) {  
				txt += line + "\n";  
			}  
			
			return txt;
		}

		boolean setupShell(boolean useRoot) {
			boolean result = true;
			try {
				mShell = mShellManager.getShell(useRoot);
				if (mShell == null) throw new Exception("Failed to get shell instance");
			} catch (Exception e) {
				LogHelper.logx(e);
				result = false;
			}

			return result;
		}


		/**
		 * Logs the commands joined with && and keeps them as the task command
		 */ 
		void setupCommand(String[] cmds) {
			String joinedCmds = null ;	
		
			for(String cmd : cmds){  		
				LogHelper.log(TAG, "setupCommand", cmd);  	
				// The joined string is only logged; runCmdTask passes the array itself to the
				// shell.
				joinedCmds = (joinedCmds != null) ? (joinedCmds +" && "+cmd): cmd; 
			}	
			LogHelper.log(TAG, "setupCommand", "Joined cmds : " + joinedCmds );
			mCommand = cmds;   
		}
		
		 
		void  runCmdTask(){		
			try { 		
				// Command code 0 is passed for every task; the listener stores the exit code and
				// output when the shell reports the result.
				mShell.addCommand(mCommand, 0, new Shell.OnCommandResultListener() {				
					@Override
					public void onCommandResult(int commandCode, int exitCode,  List<String> output){
						mExitCode = exitCode;
						mOutput = output;	
						onCommandExit();							
					}	
				});
			} catch (Exception e) {
				LogHelper.logx(e);		
			}
			finally{
				// Cleared in finally, so from then on isRunning depends only on mIsCompleted.
				mIsPreparing = false;
			}
			
		}			
		
		
		private void onCommandExit(){					
			// Any non-zero exit code marks the task as failed.
			if (mExitCode != 0){
				LogHelper.log("mExitCode : " + mExitCode );
				mIsError = true;
			}
					
			// Set before notify, so a woken waiter sees the completion; notify wakes only a single
			// waiting thread.
			mIsCompleted = true;
			
			synchronized (mRunningMutex) {	
				LogHelper.log("Notifying" );
				mRunningMutex.notify();
			}
		}
	    
	    
	}
}
