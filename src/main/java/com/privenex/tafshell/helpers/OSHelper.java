/*
 * Asks libsuperuser's Shell.SU whether SELinux is enforcing and returns that answer, also storing
 * it in a static field.
 */
package com.privenex.tafshell.helpers;

import eu.chainfire.libsuperuser.Shell;

public class OSHelper {	
	
	//**********************************************************************************************
	// MEMBERS
	public static String TAG = OSHelper.class.getSimpleName();

	
	//**********************************************************************************************
	// VARIABLES 
	
    private static Boolean sIsSELinuxSupported = null;
    private static Boolean sIsSELinuxEnforcing = null;
    
    //**********************************************************************************************
  	// FUNCTIONS 
    
    public static boolean isSELinuxEnforcing(){
    	// The query runs anew on every call, and each call overwrites the stored value.
    	sIsSELinuxEnforcing = Shell.SU.isSELinuxEnforcing();
        return sIsSELinuxEnforcing;
    }
}
