package com.privenex.tafshell.helpers;

import android.text.TextUtils;

import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.types.StrException;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ProcessHelper {	
	
	//**********************************************************************************************
	// MEMBERS
	public static String TAG = ProcessHelper.class.getSimpleName();

	
	//**********************************************************************************************
	// FUNCTIONS 
	
    
    /**
     * Kills the specified process name. 
     * This function needs a root access. 
     * @param processName
     * @return true if the process was killed else false
     */
    public static boolean suKillProcess(String processName){
    	boolean result = true;
    	String  pids = "";
    	
    	// Captures the second whitespace-separated column of a ps line, e.g. "u0_a12 1234 ..."
    	// gives "1234". The header line has no digits there and never matches.
    	Pattern pattern = Pattern.compile("^\\S+\\s+([0-9]+).*$");
        Matcher matcher = null;    	
        
    	ShellManager.ShellTask shellTask = new ShellManager.ShellTask();
		try {      
	        if (! shellTask.runSu("ps")) throw new StrException("Failed to execute ps");	
	        shellTask.waitForWithTimeout();
	        if (! shellTask.isOk()) throw new StrException("Failed to execute ps ("+shellTask.getOutput()+")");	     
	        
	        for (String line : (List<String>) shellTask.getOutputLines()){
	        	// This is a substring match, so every line containing the name is a target. "foo"
	        	// also matches "foobar".
	        	if (line.contains(processName)) {
	                matcher = pattern.matcher(line);
	                if (matcher.find()){
	                	// Builds one space-separated list such as " 1234 5678", and all of them
	                	// are killed by a single kill command.
	                	pids += " " +  matcher.group(1);
	                }
	            }
	        }
	        
	        // Finding no matching process is not an error, and the result stays true.
	        if (! pids.isEmpty()){
	        	if (! suKill(pids)) throw new StrException("Failed to kill pids");
	        }
        
		} catch (StrException e) {
			LogHelper.logx(e);
			result = false;
		}
        
        return result;
        
    }
    
    public static ShellManager.ShellTask suconInitExecInBackground(String filePath, String... args){
    	LogHelper.log("suconInitExecInBackground");
    	return exec(filePath, true,  "init", true, args);
    }
    
    public static ShellManager.ShellTask suExecInBackground(String filePath, String... args){
    	return exec(filePath, true,  null,true, args);
    }  

    
    
    /**
     * Executes the specified command as a process.
     * This function can run as a root
     * 
     * @param filePath the process path 
     * @param suNeeded wether to use root or not
     * @param suContext the SELinux context type to run in, or null
     * @param background wether to run the process in background
     * @param args
     * @return the shell task that ran the process
     */
    public static ShellManager.ShellTask exec(String filePath, boolean suNeeded, String suContext, boolean background, String... args) {		
		ShellManager.ShellTask shellTask = new ShellManager.ShellTask();
		String cmd = "";	
		
		
		cmd = filePath ;  
		cmd +=  " " + TextUtils.join(" ", args) ;
		
		if (background) cmd += " &";
		
		// Example: suContext "init" gives su --context u:r:init:s0 -c "path args &" &. Arguments
		// containing double quotes would end the quoted part early.
		if (suContext != null) cmd = "su --context u:r:" + suContext + ":s0 -c"
									+  " \""+ cmd +"\" &";
		  
		LogHelper.log("exec cmd : " + cmd);
		
		try {		
			boolean executed = true;
			if (suNeeded){	
				executed = shellTask.runSu(cmd);
			}
			else {
				executed = shellTask.runSh(cmd);
			}
			
	        if (! executed) throw new StrException("Failed to execute process("+shellTask.getOutput()+")");
			// Waits with no timeout until the task stops running. The task is returned even when
			// posting failed, so the caller can inspect it.
			shellTask.waitFor();
		} catch (StrException e) {
			LogHelper.logx(e);
		}
		
		return shellTask;
	}
    
    public static boolean suKill(String pids){
    	// Signal 9 is SIGKILL, which the target process cannot catch.
    	return shSendSig(pids, 9, true);
    }
    
    /**
     * Sends signal to the specified process
     * @param pids the process ids
     * @return true if the signal was sent or false
     */
    public static boolean shSendSig(String pids,int sig, boolean useSu) {		
		ShellManager.ShellTask shellTask = new ShellManager.ShellTask();
		boolean ok = true;
		try {		
			
			
			String cmd = "kill -"+sig+" "+pids;
			  
			if (useSu){			
				ok = shellTask.runSu(cmd);
			}
			else {
				ok = shellTask.runSh(cmd);
			}
			
	        if (! ok) throw new StrException("Failed to send signel to pid("+shellTask.getOutput()+")");
	        shellTask.waitForWithTimeout();
	        ok = shellTask.isOk();
		} catch (StrException e) {
			LogHelper.logx(e);
			ok = false;
		}
		
		return ok;
	}
}
