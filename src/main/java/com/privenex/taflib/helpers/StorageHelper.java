package com.privenex.taflib.helpers;

import android.os.Environment;

import java.io.File;

public class StorageHelper {

    /**
     * The folder of that name on the external storage, created when missing.
     */
    public static File getStorageDir(String folderName) {
        File dir = new File(Environment.getExternalStorageDirectory(), folderName);
        dir.mkdirs();
        return dir;
    }
}
