/*
 * Static file-system helpers: reading a file into a string, checking and deleting paths with
 * java.io.File, and running mkdir, chmod, chcon, cat and rm through ShellManager.ShellTask in a
 * plain or root shell. Each shell helper builds one command string, posts it with runSh or runSu,
 * waits with waitForWithTimeout and then reports isOk. Most of them have a short overload that
 * passes false for both flags. When both useRoot and writeIntoMountPoint are set, the path's mount
 * point goes to runSu, which wraps the commands in remount calls built by getMountCmd and
 * getMountMode. Failures the helpers detect are logged and returned as false or null instead of
 * being thrown.
 */
package com.privenex.tafshell.helpers;

import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.types.StrException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class IOHelper {
	static String TAG = "IOHelper";	
	public static String SYSTEM_DIR = "/system";
	/**
	 * getMountCmd compares its mode argument against MOUNT_RW only, so any other value, MOUNT_RO
	 * included, leads to a read-only remount.
	 */
	public static String MOUNT_RW = "rw";
	public static String MOUNT_RO = "ro";
	
	public static String readFile(File file) {
		FileInputStream fIn = null;
		StringBuffer fileContent = new StringBuffer("");				
	    String content = null;

	   	try {
	   		  fIn = new FileInputStream(file);
	   		  int c;
		      while( (c = fIn.read()) != -1)
		      {
		         // Each byte is cast straight to a char with no charset decoding, so the result
		         // holds one char per byte.
		         fileContent.append((char) c);
		      }
		      fIn.close();
		      // fIn is set to null after a successful close so that the finally block does not
		      // close it again; if read throws partway, the finally block closes the stream
		      // instead.
		      fIn = null;
		      // content is only kept when the whole file was read
		      if (fileContent.length() > 0) content =  fileContent.toString();
	    } catch (Exception e) {
	    	LogHelper.logx(e);
	    }
	    finally {
	    	if (fIn != null){
	    		try {
					fIn.close();
				} catch (IOException e) {}
	    	}
	    }
	    
	    // Null is returned both for an empty file and for any exception during open or read.
	    return content;
	}
	
	/**
	 * True only for an existing directory; a missing path or a regular file gives false.
	 */
	public static boolean folderExists(String path) {
		boolean exist = true;
		
		File file = new File(path); 
	    if(!file.exists() || !file.isDirectory()){ 
	       exist = false;
	    }
	    
	    return exist;
	}
	
	
	/**
	 * Removes the the specified file or folder
	 * @param path 
	 * @return true if the path was did correctly,  else false
	 */
	public static boolean deletePath(String path) {
		// ret stays true unless a StrException is caught. Its value then comes from that
		// exception's ret(), and only the missing-path exception is built with the extra true
		// argument.
		boolean ret = true;
		
		try {
			File file = new File(path); 
		    if(!file.exists()){ 
		    	throw new StrException("Path not found", true);
		    }
		    
		    // File.delete removes a file or an empty directory; for a non-empty directory it
		    // returns false, which goes to the failure branch.
		    if (!file.delete()){
		    	throw new StrException("Failed to remove the path");
		    }   
		    
		} catch (StrException e) {			
			LogHelper.logx(e);
			ret = e.ret();
		}		
	    
	    return ret;
	}
	
	/**
	 * Gets the mounted dir mounting mode should be 'rw' or 'ro'
	 * @param path the path
	 * @return String the scheme rw, ro...,  else null
	 */
	public static String getMountMode(String path) {
		return null;		
	}
	
	/**
	 * Gets the mounted dir device
	 * @param path the path
	 * @return String the device path
	 */
	public static String getPathDevice(String path) {
		return null;		
	}
	
	/**
	 * Builds the remount command for the path
	 * mode should be 'rw' or 'ro'
	 * @param path the path
	 * @return String the mount command
	 */
	public static String getMountCmd(String path, String mode) {
		ShellManager.ShellTask shellTask = new ShellManager.ShellTask();
		// Only an exact, case-sensitive "rw" selects rw; for example, "RW" or "ro" both give ro.
		String modeStr = mode.equals(MOUNT_RW) ? "rw" : "ro";
		
		String cmd = null;
		
		try {
			String device = getPathDevice(path);	
			// With no device, the exception goes to the catch and the method returns null instead
			// of building a command string.
			if (device == null) throw new StrException("Failed to get path device");
			
			// For example, path /system, mode rw and device /dev/block/sda give "mount -o
			// remount,rw /dev/block/sda /system".
			cmd ="mount -o remount,"+modeStr+ " " + device + " " + path;
		} catch (Exception e) {
			LogHelper.logx(e);
		}
		finally {
			shellTask.release();
		}
		
				
		return cmd ;		
	}
	
	/**
	 * Gets the mount point of the path
	 * @param path
	 * @return
	 */
	public static String getMountPoint(String path){
		ArrayList<String> mountPoints = new ArrayList<String>();
		String mountPoint = null;
		
		try {
			
			// Keeps the longest entry. On a tie the first entry stays, because only a strictly
			// greater length replaces it, and an empty list leaves null.
			int maxLength=0;
			for (String point : mountPoints){
				if (point.length() > maxLength){
					maxLength = point.length();
					mountPoint = point;
				}
			}
			
		} catch (Exception e) {
			LogHelper.logx(e);
			mountPoint = null;
		} 
		
		return mountPoint;
	}
	
	public static boolean shMkdir(String path) {
		return shMkdir(path, false,false);
	}
	
	/**
	 * Recursively created the specified path if needed
	 * @param path 
	 * @return true if done correctly otherwise false
	 */
	public static boolean shMkdir(String path, boolean useRoot, boolean writeIntoMountPoint) {
		// Splitting an absolute path on '/' yields an empty first element, which becomes the
		// leading slash; for example, /data/a/b gives "", "data", "a", "b".
		String[] folders =  path.split("/");
		String folderPath = "";
		boolean isOk = true;
		ShellManager.ShellTask shellTask = new ShellManager.ShellTask();		
		
		ArrayList<String> commands = new ArrayList<String>();		
		for(int i=0;i<folders.length;i++){ 
			if (folders[i].equals("")){
				folderPath += "/";
			}
			else {
				folderPath += folders[i] + "/";				
				
				// Each prefix is checked with a trailing slash while walking down from the root,
				// for example /data/ and then /data/a/.
				boolean exist =  folderExists(folderPath);
				
				LogHelper.log("Folder : " + folderPath + " = " + exist);
				
				// Once a level is missing, every deeper level must be missing too, so the rest are
				// queued without checks. For example, a missing /data/a/ queues mkdir /data/a/ and
				// then mkdir /data/a/b/.
				if (! exist){
					commands.add("mkdir " + folderPath);
					LogHelper.log("cmd : " + "mkdir " + folderPath);
					
					// append the remaining commands and stop 				
					for(int j=i+1;j<folders.length;j++){
						folderPath += folders[j] + "/";
						commands.add("mkdir " + folderPath);
						LogHelper.log("cmd : " + "mkdir " + folderPath);
					}
					break;
				}			
			}
		}		

		// When every level already exists, no shell task is run and the result is success.
		if (commands.size() == 0) return true;
		
		try {			
		
			if (useRoot){
				if (writeIntoMountPoint)
					isOk = shellTask.runSu(commands, getMountPoint(path));
				else
					isOk = shellTask.runSu(commands);
			}
			else {
				isOk = shellTask.runSh(commands);
			}
			// False here means the task was never posted, and the exception skips the wait.
			if (!isOk) throw new StrException("Failed to run mkdir command");				
			
			// The wait has to come before isOk, because the error and timeout flags are set only
			// when the task completes or the wait runs out.
			shellTask.waitForWithTimeout();	
			isOk = shellTask.isOk();   				
			if (!isOk)  throw new StrException("mkdir command failed");
			
		} catch (StrException e) {
			LogHelper.logx(e);				
		}
		finally {
			shellTask.release();
		}    
		
		return isOk;
	}
	
	
	public static boolean shChmod(String path, int permission) {
		return shChmod(path, permission, false,false);
	}
	
	public static boolean shChmod(String path,int permission, boolean useRoot,boolean writeIntoMountPoint) {
		ShellManager.ShellTask shellTask = new ShellManager.ShellTask();
		boolean isOk = true;
		try {			
			
			// permission is printed in decimal, so the caller passes the octal digits as an int;
			// for example, 755 gives "chmod 755 path".
			String command = "chmod " + permission + " " + path;
			
			if (useRoot){
				if (writeIntoMountPoint) isOk = shellTask.runSu(command, getMountPoint(path));
				else isOk = shellTask.runSu(command);
			}
			else {
				isOk = shellTask.runSh(command);
			}
			
			if (!isOk)  throw new StrException("Failed to run chmod command");
			
			shellTask.waitForWithTimeout();			
			isOk = shellTask.isOk();
	        
		} catch (StrException e) {
			isOk = false;
			LogHelper.logx(e);
		}
		finally {
			shellTask.release();
		}
        
		return isOk;
	}
	
	
	/**
	 * Always runs chcon in the root shell, without any remount.
	 */
	public static boolean suChcon(String context, String path) {
		return shChcon(context, path, true, false);
	}
	
	/**
	 * 
	 * @param context
	 * @param path
	 * @return
	 */
	public static boolean shChcon(String context, String path, boolean useRoot,boolean writeIntoMountPoint) {
		ShellManager.ShellTask shellTask = new ShellManager.ShellTask();
		boolean isOk = true;
		try {			
			
			String command = "chcon " + context + " " + path;
			
			if (useRoot){
				if (writeIntoMountPoint) isOk = shellTask.runSu(command, getMountPoint(path));
				else isOk = shellTask.runSu(command);
			}
			else {
				isOk = shellTask.runSh(command);
			}
			
			if (!isOk)  throw new StrException("Failed to run chcon command");
			
			shellTask.waitForWithTimeout();			
			isOk = shellTask.isOk();
	        
		} catch (StrException e) {
			isOk = false;
			LogHelper.logx(e);
		}
		finally {
			shellTask.release();
		}
        
		return isOk;
	}
	
	public static boolean shCopyFile(String from, String to) {
		return shCopyFile(from, to, false,false);
	}
	
	/**
	 * Copies the file.
	 * @param from to
	 * @return true if the the file has been copied correctly
	 */ 
	public static boolean shCopyFile(String from, String to, boolean useRoot,boolean writeIntoMountPoint) {
		ShellManager.ShellTask shellTask = new ShellManager.ShellTask();
		boolean isOk = true;
		try {			
			
			// The copy uses shell redirection, so the shell creates or truncates the target file
			// before cat writes into it.
			String command = "cat " + from  + ">" + to ;
			
			if (useRoot){
				// The mount point is taken from the destination, because that is the path being
				// written.
				if (writeIntoMountPoint) isOk = shellTask.runSu(command, getMountPoint(to));
				else isOk = shellTask.runSu(command);
			}
			else {
				isOk = shellTask.runSh(command);
			}
			
			if (!isOk)  throw new StrException("Failed to run cat command");
			
			shellTask.waitForWithTimeout();			
			isOk = shellTask.isOk();
	        
		} catch (StrException e) {
			isOk = false;
			LogHelper.logx(e);
		}
		finally {
			shellTask.release();
		}
        
		return isOk;
	}
	
	public static boolean shRemoveFile(String file) {
		return shRemoveFile(file, false,false);
	}
	
	/**
	 * Removes the specified file.
	 * @param file
	 * @return true if the the file has been removed correctly
	 */
	public static boolean shRemoveFile(String file , boolean useRoot,boolean writeIntoMountPoint) {
		boolean isOk = true;
		ShellManager.ShellTask shellTask = new ShellManager.ShellTask();
		try {
			// There is no -f flag, so a missing file gives a non-zero exit code and a false
			// result.
			String command = "rm " + file  ;
			
			if (useRoot){
				if (writeIntoMountPoint) isOk = shellTask.runSu(command, getMountPoint(file));
				else isOk = shellTask.runSu(command);
			}
			else {
				isOk = shellTask.runSh(command);
			}
			
			if (!isOk)  throw new StrException("Failed to run rm command");
			
			shellTask.waitForWithTimeout();			
			isOk = shellTask.isOk();			
	        
		} catch (StrException e) {
			isOk = false;
			LogHelper.logx(e);
		}
		finally {
			shellTask.release();
		}

		return isOk;
	}
	
	public static boolean shRemoveFolder(String folder) {
		return shRemoveFolder(folder, false,false);
	}
	
	/**
	 * Removes the specified folder
	 * @param folder
	 * @return true if the the folder has been removed correctly
	 */
	public static boolean shRemoveFolder(String folder, boolean useRoot, boolean writeIntoMountPoint) {
		boolean isOk = true;
		ShellManager.ShellTask shellTask = new ShellManager.ShellTask();
		try {
			// -R removes the folder together with everything below it.
			String command = "rm -R " + folder ;
			
			if (useRoot){
				if (writeIntoMountPoint) isOk = shellTask.runSu(command, getMountPoint(folder));
				else isOk = shellTask.runSu(command);
			}
			else {
				isOk = shellTask.runSh(command);
			}
			
			if (!isOk)  throw new StrException("Failed to run rm command("+ shellTask.getOutput()+")");
			
			shellTask.waitForWithTimeout();			
			isOk = shellTask.isOk();			
	        
		} catch (StrException e) {
			isOk = false;
			LogHelper.logx(e);
		}
		finally {
			shellTask.release();
		}

		return isOk;
	}
	

	
	/**
	 * Creates the folder name inside path if it doesn't exist
	 */
	public static boolean createFolder(String name,String path) {
		// name is appended to path as is, so path must end with a separator; for example, /sdcard/
		// and logs give /sdcard/logs.
		File folder = new File(path + name);
		boolean isOk = true;
		try {
			if (! folder.exists()){
				// mkdir creates only one level and fails when the parent is missing. A path that
				// already exists, even a regular file, counts as success.
				boolean success = folder.mkdir();
				if (success) {
		        } else {
		        	throw new StrException("Failed to create folder " + name);
		        }
			}
			
		} catch (StrException e) {
			isOk = false;
			LogHelper.logx(e);		
		}
		
		return isOk;
	}
	
}
