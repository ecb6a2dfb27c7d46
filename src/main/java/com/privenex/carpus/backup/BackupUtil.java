/*
 * Runs manual backup and restore of the app's database and shared preferences into a backup folder
 * through BackupHelper. backup and restore each build a WorkerFragment whose task closes the
 * database helper, moves the database named carpus and then the preference files from
 * App.getPrefNames(), and returns a Bundle holding one boolean under KEY_RET. The fragment's
 * callback reads that boolean and shows a success or failure toast. checkBackupAvailable and
 * getBackupPath let callers check for, and display, the same folder the task uses.
 */
package com.privenex.carpus.backup;

import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;

import com.privenex.carpus.App;
import com.privenex.carpus.R;
import com.privenex.carpus.db.GestureDB;
import com.privenex.taflib.helpers.AppHelper;
import com.privenex.taflib.helpers.BackupHelper;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.MsgHelper;
import com.privenex.taflib.helpers.StorageHelper;
import com.privenex.taflib.utils.WorkerFragment;

import java.io.File;

public class BackupUtil {

    /**
     * Fragment tags passed to WorkerFragment.start, one per operation, so a backup and a restore
     * are registered under different tags.
     */
    private static String TAG_BACKUP= "tagBackup";
    private static String TAG_RESTORE= "tagRestore";
    /**
     * Folder name shared by every BackupHelper call and by getBackupPath, so the path shown to the
     * user names the folder the export used.
     */
    private static String BACKUP_FOLDER="backup";
    /**
     * Bundle key that carries the task's boolean result from run to onTaskFinished; a missing key
     * reads as false.
     */
    private static String KEY_RET="keyRet";

    /**
     * Returns true only when both the database export and the preference exports are found; any
     * exception is logged and yields false.
     */
    public static boolean checkBackupAvailable(Context context) {
        boolean backupAvailable=false;
        try {
            boolean dbBackupFileFound = BackupHelper.checkImportDbExists(context
                    , BACKUP_FOLDER
                    , "carpus");

            boolean prefBackupFileFound = BackupHelper.checkImportPrefsExist(context
                    , BACKUP_FOLDER
                    , App.getPrefNames());



            if(dbBackupFileFound && prefBackupFileFound) {
                backupAvailable = true;
            }
        } catch (Exception ex) {
            LogHelper.logx(ex);
        }

        return backupAvailable;
    }

    /**
     * Builds the app-named storage folder plus backup; returns an empty string if resolving the
     * storage folder throws.
     */
    public static String getBackupPath(Context context){
        String path="";
        try {
            File storageFolder = StorageHelper.getStorageDir(AppHelper.getAppName(context));
            path =  new File(storageFolder, BACKUP_FOLDER).getPath();
        } catch (Exception ex){
            LogHelper.logx(ex);
        }
        return path;
    }

    /**
     * Creates and starts the backup worker and returns it so the caller can keep a reference; if
     * starting throws, the fragment is stopped and the failure toast is shown at once.
     */
    public static WorkerFragment backup(Context context, FragmentManager fragmentManager) {
        WorkerFragment frg =new WorkerFragment();

        frg.enableProgressUi(true);

        frg.setTask(new WorkerFragment.Task() {
            @Override
            public Bundle run(WorkerFragment.Worker worker, Bundle args) {
                LogHelper.log("AsyncTaskFragment : run ");
                boolean success=false;
                try {
                    // Closes the shared database helper before exporting so its open connection is
                    // released; a later getReadableDatabase or getWritableDatabase call on the
                    // helper reopens it.
                    App.getDbHelper().close();

                    boolean dbBackupSuccess = BackupHelper.exportDatabase(context
                            ,BACKUP_FOLDER
                            ,"carpus");

                    // Preferences are only exported once the database export succeeded
                    boolean prefBackupSuccess = dbBackupSuccess && BackupHelper.exportSharedPreferences(context
                            , BACKUP_FOLDER
                            , App.getPrefNames());

                    if(dbBackupSuccess && prefBackupSuccess) {
                        success=true;
                    }
                } catch (Exception ex){
                    LogHelper.logx(ex);
                }

                Bundle result=new Bundle();
                // A thrown export leaves success false, so the callback reports failure.
                result.putBoolean(KEY_RET, success);
                return result;

            }
        });

        frg.setCallback(new WorkerFragment.Callback() {

            @Override
            public void onProgress(int step) {

            }

            @Override
            public void onTaskFinished(Bundle bundle) {
                boolean success = bundle.getBoolean(KEY_RET);

                // The success message embeds getBackupPath, so the user sees the folder the files
                // were written to.
                String path = context.getResources().getString(R.string.msg_success_backupCompleted, getBackupPath(context));
                if(success){
                    MsgHelper.toastSlow(context, path);
                }
                else{
                    MsgHelper.toastSlow(context, R.string.msg_error_backupFailed);
                }

            }


        });

        try {
            frg.start( fragmentManager, TAG_BACKUP, null);
        } catch (Exception ex) {
            frg.stop();
            LogHelper.logx(ex);
            MsgHelper.toastSlow(context, R.string.msg_error_backupFailed);
        }

        return frg;

    }

    /**
     * Works like backup but imports instead: same folder, same result key, but with TAG_RESTORE
     * and the restore messages.
     */
    public static WorkerFragment restore(Context context, FragmentManager fragmentManager) {
        WorkerFragment frg =new WorkerFragment();

        frg.enableProgressUi(true);

        frg.setTask(new WorkerFragment.Task() {
            @Override
            public Bundle run(WorkerFragment.Worker worker, Bundle args) {
                LogHelper.log("AsyncTaskFragment : run ");
                boolean success=false;
                try {
                    // Describes the gesture table with the same name and column list that
                    // GestureDB uses to create it, and hands that schema to importDatabase.
                    BackupHelper.TableSchema[] tables = new BackupHelper.TableSchema[]{
                            new BackupHelper.TableSchema(GestureDB.getTableName(),GestureDB.getColumns())
                    };

                    App.getDbHelper().close();



                    boolean dbRestoreSuccess = BackupHelper.importDatabase(context
                            , BACKUP_FOLDER
                            , "carpus"
                            , tables );

                    // Preferences are only imported once the database import succeeded
                    boolean prefImportSuccess= dbRestoreSuccess && BackupHelper.importSharedPreferences(context
                            , BACKUP_FOLDER
                            , App.getPrefNames());



                    // Both steps must succeed; if the database import fails, the preference import
                    // is skipped and success is false.
                    success = dbRestoreSuccess && prefImportSuccess;
                } catch (Exception ex){
                    success=false;
                    LogHelper.logx(ex);
                }

                Bundle result=new Bundle();
                result.putBoolean(KEY_RET, success);
                return result;

            }
        });

        frg.setCallback(new WorkerFragment.Callback() {

            @Override
            public void onProgress(int step) {

            }

            @Override
            public void onTaskFinished(Bundle bundle) {
                boolean success = bundle.getBoolean(KEY_RET);

                if(success){
                    MsgHelper.toastSlow(context, R.string.msg_success_restoreCompleted);
                }
                else{
                    MsgHelper.toastSlow(context, R.string.msg_error_restoreFailed);
                }

            }


        });

        try {
            frg.start( fragmentManager, TAG_RESTORE, null);
        } catch (Exception ex) {
            frg.stop();
            LogHelper.logx(ex);
            MsgHelper.toastSlow(context, R.string.msg_error_restoreFailed);
        }

        return frg;

    }




}
