/*
 * Registers the app's data with Android's backup service: a SharedPreferencesBackupHelper covers
 * the four preference files, and a FileBackupHelper covers the file named carpus.
 */
package com.privenex.carpus.backup;

import android.app.backup.BackupAgentHelper;
import android.app.backup.FileBackupHelper;
import android.app.backup.SharedPreferencesBackupHelper;

import com.privenex.carpus.prefs.ActionsPrefHelper;
import com.privenex.carpus.prefs.ActivationPrefHelper;
import com.privenex.carpus.prefs.GeneralPrefHelper;
import com.privenex.carpus.prefs.GesturePrefHelper;

import java.io.File;

public class MyBackupAgent extends BackupAgentHelper {

    // A key to uniquely identify the set of backup data
    static final String PREFS_BACKUP_KEY = "backupKeyPrefs";

    // A key to uniquely identify the set of DB data
    static final String DB_BACKUP_KEY = "backupKeyDb";

    public MyBackupAgent() {
        super();
    }


    @Override
    public void onCreate() {
        super.onCreate();
        SharedPreferencesBackupHelper helper;

        FileBackupHelper dbs;

        helper = new SharedPreferencesBackupHelper(this,
                GeneralPrefHelper.SHARED_PREFERENCES_NAME
                , ActivationPrefHelper.SHARED_PREFERENCES_NAME
                , GesturePrefHelper.SHARED_PREFERENCES_NAME
                , ActionsPrefHelper.SHARED_PREFERENCES_NAME
                );
        addHelper(PREFS_BACKUP_KEY, helper);


        // FileBackupHelper resolves file names against getFilesDir, which this class overrides, so
        // carpus here means the database file.
        dbs = new FileBackupHelper(this, "carpus" );
        addHelper(DB_BACKUP_KEY, dbs);


    }

    /**
     * Returns the directory that holds the carpus database instead of the usual files directory;
     * this changes every getFilesDir call made on the agent.
     */
    @Override
    public File getFilesDir() {
        File path = getDatabasePath("carpus");
        return path.getParentFile();
    }
}
