package com.privenex.tafEventControl.server;

import android.content.Context;
import android.os.Build;

import com.privenex.tafEventControl.EventControlApp;
import com.privenex.tafEventControl.jni.JniProxy;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.PackageHelper;
import com.privenex.taflib.types.StrException;
import com.privenex.tafshell.helpers.IOHelper;
import com.privenex.tafshell.helpers.OSHelper;
import com.privenex.tafshell.helpers.ProcessHelper;
import com.privenex.tafshell.helpers.RootHelper;
import com.privenex.tafshell.helpers.ShellManager;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Installs, launches, stops and removes the native server binary. File steps run through shell or
 * su helpers.
 */
public class NativeEventorHelper {


    static String TAG = "NativeServerHelper";

    static String SERVER_NAME = "eventor";
    static String PIE_POSTFIX = "-pie";
    static String SERVER_CHECK_FILE_EXT = ".check";
    static String SERVER_PID_FILE_EXT = ".pid";
    static String SERVER_LOG_FILE_EXT = ".log";
    static String SERVER_VERSION_FILE = "version";

    static String SERVER_DEFAULT_CONTEXT ="u:object_r:app_data_file:s0";
    static String SERVER_ELEVATED_CONTEXT ="u:object_r:system_file:s0";

    static String SERVER_FOLDER ="server";


    public static int SERVER_FILE_MODE =  770;
    public static int SERVER_FOLDER_MODE = 770;


    public static boolean isServerInstalled(Context ctx){
        return serverPathExists(ctx);
    }

    public static void cleanServerTraces(){
        JniProxy.i(EventControlApp.getContext()).cleanEventorTraces();
    }

    public static String getServerTempName(){
        // Below API 16 the plain build is used, otherwise the "-pie" build. setupServer copies
        // either one under the same name.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN ? SERVER_NAME : SERVER_NAME+PIE_POSTFIX;
    }

    public static String getServerName(){
        return SERVER_NAME;
    }
    public static String getServerTempPath(Context ctx){
        return PackageHelper.getBinDir(ctx) + getServerName();
    }
    public static String getServerDir(Context ctx){
        String folder= PackageHelper.getFilesDir(ctx)+ SERVER_FOLDER;
        return folder +"/";
    }

    public static String getServerPath(Context ctx){
        return getServerDir(ctx) + getServerName();
    }
    public static String getServerWorkDir(Context ctx){
        return PackageHelper.getTmpDir(ctx);
    }
    public static String getServerLogPath(Context ctx){
        return getServerWorkDir(ctx)+ SERVER_NAME+ SERVER_LOG_FILE_EXT;
    }


   /**
    * The process is identified by the installed path, which is also the path syncRunServer
    * launches.
    */
   public static boolean killServer(Context ctx){
        return ProcessHelper.suKillProcess(getServerPath(ctx));
   }




    public static boolean serverPathExists(Context ctx){
        return new File(getServerPath(ctx)).exists();
    }
    public static boolean serverDirExists(Context ctx){
        return new File(getServerDir(ctx)).exists();
    }

    public static boolean serverTempPathExists(Context ctx){
        return new File(getServerTempPath(ctx)).exists();
    }
    public static boolean deleteServerTempPath(Context ctx){
        boolean ret=false;
        try {
            if (!IOHelper.deletePath(getServerTempPath(ctx))) {
                throw new StrException("Failed to delete server temporary file");
            }
            ret = true;
        }catch (StrException e){
            LogHelper.logx(e);
            ret = e.ret();
        }
        return ret;
    }
    /**
     * A missing file counts as failure, and the result then comes from e.ret(). On enforcing
     * SELinux the default context is restored before removal. Failure to restore is only logged,
     * and removal is still attempted.
     */
    public static boolean deleteServerPath(Context ctx){
        LogHelper.log(TAG, "deleteServerPath" );
        boolean ret=false;
        try {

            if(!serverPathExists(ctx)){
                throw new StrException("Server path not found");
            }

            if(OSHelper.isSELinuxEnforcing()){
                LogHelper.log(TAG, "before suChcon : "+SERVER_DEFAULT_CONTEXT);

                if(!IOHelper.suChcon(SERVER_DEFAULT_CONTEXT,getServerPath(ctx) )){
                    LogHelper.log(TAG,"deleteServerPath","Failed to restore the server file context");
                }
            }

            if (!IOHelper.shRemoveFile(getServerPath(ctx)) ) {
                throw new StrException("Failed to delete server file");
            }

            ret = true;
        }catch (StrException e){
            LogHelper.logx(e);
            ret = e.ret();
        }

        return ret;
    }



    /**
     * Returns "" when the log is absent or unreadable.
     */
    public static String getServerLog(Context ctx){
        File file = new File(getServerLogPath(ctx));
        String data="";

        try {
            if (file.exists()) {

                data = IOHelper.readFile(file);
                if(data==null){
                    throw new Exception("Failed to read server log data");
                }
            }

        } catch (Exception e) {
            LogHelper.logx(e);

        }

        return data;
    }


    /**
     * Order matters. Stage the binary in bin, stop any running server, replace the installed copy
     * through the shell, drop the staged copy, chmod, then relabel. A failing step returns false,
     * and later steps are skipped.
     */
    public static boolean setupServer(Context ctx){
        boolean ret=false;


        String dataDir = PackageHelper.getDataDir(ctx);
        String filesDir = PackageHelper.getFilesDir(ctx);
        String binDir = PackageHelper.getBinDir(ctx);
        PackageHelper.getTmpDir(ctx);


        try {

            //create the files directory if it doesn't exist
            if (!new File(filesDir).exists()) {
                if (!IOHelper.createFolder(PackageHelper.FILES_FOLDER, dataDir)) {
                    throw new StrException("Failed to create files folder");
                }
            }
            if (!IOHelper.createFolder(PackageHelper.BIN_FOLDER, filesDir)) {
                throw new StrException("Failed to create bin folder");
            }

            if (!IOHelper.createFolder(PackageHelper.TMP_FOLDER, filesDir)) {
                throw new StrException("Failed to create tmp folder");
            }



            if(serverTempPathExists(ctx)){
                deleteServerTempPath(ctx);
            }

            if (!PackageHelper.copyBinaryFromLibDir(ctx, getServerTempName(), binDir, getServerName() )) {
                throw new StrException("Failed to copy server from lib folder");
            }

            // Stopped before the installed binary is deleted and overwritten. The result is
            // ignored, so having no running server is fine.
            killServer(ctx);

            if (!IOHelper.shMkdir(getServerDir(ctx))) {
                throw new StrException("Failed to create server dir");
            }


            if(serverPathExists(ctx)){
                deleteServerPath(ctx);
            }


            if(!IOHelper.shCopyFile(getServerTempPath(ctx),getServerPath(ctx))){
                throw new StrException("Failed to copy server file");
            }

            // The result is ignored. The installed copy already exists at this point.
            deleteServerTempPath(ctx);

            if (!IOHelper.shChmod(getServerPath(ctx), SERVER_FILE_MODE)) {
                throw new StrException("Failed to chmod server file");
            }

            // A relabel failure is only logged, and setup still reports true.
            if(OSHelper.isSELinuxEnforcing()){
                if (!IOHelper.suChcon(SERVER_ELEVATED_CONTEXT,getServerPath(ctx) )) {
                    LogHelper.log(TAG,"setupServer","Failed to elevate the server file context");
                }
            }


            ret = true;
        }catch (StrException e){
            LogHelper.logx(e);
            ret=false;
        }

        return ret;
    }


    public static boolean isServerReady(){
        return JniProxy.i(EventControlApp.getContext()).isEventorReady();
    }

    /**
     * Launches the server in the background under su. On enforcing SELinux it uses the sucon init
     * path when that is supported. Readiness is then polled every 200 ms. The whole wait is capped
     * at 17 s. A timeout, a launch failure or an exception returns false.
     */
    public static boolean syncRunServer(final Context ctx) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Callable cb = new Callable() {
            ShellManager.ShellTask serverShellTask=new ShellManager.ShellTask();
            public Object call() {
                boolean result=false;

                String dataDir = PackageHelper.getDataDir(ctx);
                String workDir = getServerWorkDir(ctx);
                String serverPath = getServerPath(ctx);
                String libDir = PackageHelper.getDefaultLibDir(ctx);

                if(OSHelper.isSELinuxEnforcing() && RootHelper.isSuconSupported(ctx)){
                    serverShellTask = ProcessHelper.suconInitExecInBackground( serverPath,dataDir ,workDir, serverPath, libDir);
                }
                else{
                    serverShellTask = ProcessHelper.suExecInBackground(serverPath, dataDir,workDir, serverPath, libDir);
                }


                if(serverShellTask.isOk()){
                    result = isServerReady();
                    // The interrupt flag is restored so this condition sees it and the loop exits.
                    while (!Thread.currentThread().isInterrupted() && !result) {
                        try {
                            Thread.sleep(200);
                            result = isServerReady();
                        } catch (InterruptedException consumed) {
                            // Allow thread to exit.
                            Thread.currentThread().interrupt();
                        }
                    }
                }

                return result;

            }
        };


        Future<Boolean> future = executor.submit(cb);
        try {
            return future.get(17, TimeUnit.SECONDS);

        } catch (Exception e) {
            LogHelper.logx(e);
        }finally {
            // This runs on success too. Cancelling a finished future has no effect, and on timeout
            // it interrupts the polling loop.
            future.cancel(true);
            executor.shutdownNow();
        }

        return false;
    }




    /**
     * Removal failures are only logged. cleanServerTraces still runs, and the result is true
     * unless an exception escapes.
     */
    public static boolean unsetupServer(Context ctx){
        boolean ret=false;
        try {

            killServer(ctx);

            if(serverDirExists(ctx)) {

                LogHelper.log(TAG, "getServerPath : "+getServerPath(ctx));

                if (serverPathExists(ctx)) {
                    deleteServerPath(ctx);
                }

                if (!IOHelper.shRemoveFolder(getServerDir(ctx))) {
                    LogHelper.log(TAG,"unsetupServer","Failed to delete server folder");
                }
            }

            cleanServerTraces();
            ret = true;
        }catch (Exception e){
            LogHelper.logx(e);
        }

        return ret;
    }
}
