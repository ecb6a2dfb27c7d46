/*
 * Detects and requests root on Android. It looks for an su binary in fixed locations and then
 * through which, and it asks for root by running ls in a root ShellTask up to three times. Whether
 * the SuperSU package is installed is checked once and then cached in a static field.
 */
package com.privenex.tafshell.helpers;

import android.content.Context;

import com.privenex.taflib.helpers.AppHelper;
import com.privenex.taflib.helpers.LogHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

public class RootHelper {
    
    public static String TAG = RootHelper.class.getSimpleName();
    public static String ROOT_CONTEXT  = "u:r:init:s0";
	private static Boolean sIsSuconSupported = null;

    
	public static boolean isRooted(){
        boolean found = false;
        String[] places = { "/sbin/su", "/system/bin/su", "/system/xbin/su", "/data/local/xbin/su",
                "/data/local/bin/su", "/system/sd/xbin/su",
                "/system/bin/failsafe/su", "/data/local/su", "/bin/su", "/xbin/su", "/sbin/su" };
        
        for (String where : places) {
            if (new File(where).exists()) {
            	found = true;
                break;
            }
        }
        
		// Falls back to running which su; any output line counts as su being found. Any throwable
		// along the way returns false.
		if (!found) {
			Process process = null;
			try {
				process = Runtime.getRuntime().exec(new String[] { "which", "su" });
				BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
				if (in.readLine() != null){
					found = true;
				}
				else found = false;
				
			} catch (Throwable t) {
				return false;
			} finally {
				// The child process is destroyed in every case, after at most one line has been
				// read.
				if (process != null)
					process.destroy();
			}
		}
		return found;
    }
	
	/**
     * Requests the root access.
     * @return true if the root is obtained, else false
     */
    public static boolean getRootAccess(){
    	int triesLimit = 3;
    	int tries;
    	boolean ok = false;
    	
    	ShellManager.ShellTask shellTask = new ShellManager.ShellTask();
    	try {    		
    		tries = 0;
    		// Tries up to three times; for example, if the first su request is refused and the
    		// second succeeds, the loop stops after two tries with true.
    		while( !ok  &&  tries < triesLimit){
    			tries ++;
    			// reset clears the flags from the previous try, so isOk reflects only the current
    			// attempt.
    			shellTask.reset();  
    			if (shellTask.runSu("ls")){
    				shellTask.waitForWithTimeout();
    				ok = shellTask.isOk();
    			}
    		}
		     
		} catch (Exception e) {
			LogHelper.logx(e); 
			ok = false;
	    }

		return ok;		
	}
    
    
    public static boolean isSuconSupported(Context context){
    	boolean isReady = false;  
           
        // Only the first call queries the package; later calls return the cached answer, whatever
        // context they pass.
        if (sIsSuconSupported != null ) isReady = sIsSuconSupported;
        else {
        	sIsSuconSupported = AppHelper.isPackageInstalled(context, "eu.chainfire.supersu");
        	isReady = sIsSuconSupported; 
        }
           
        return isReady;
    }

}
