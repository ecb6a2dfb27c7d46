package com.privenex.taflib.helpers;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Every folder getter ends with "/", so callers append bare names.
 */
public class PackageHelper {
    public static String TAG = PackageHelper.class.getSimpleName();
    public static String FILES_FOLDER = "files";
    public static String BIN_FOLDER = "bin";
    public static String TMP_FOLDER = "tmp";

    public static String getDataDir(Context context) {
        return context.getApplicationInfo().dataDir + "/";
    }

    public static String getFilesDir(Context context) {
        return getDataDir(context) + FILES_FOLDER + "/";
    }

    public static String getBinDir(Context context) {
        return getFilesDir(context) + BIN_FOLDER + "/";
    }

    public static String getTmpDir(Context context) {
        return getFilesDir(context) + TMP_FOLDER + "/";
    }

    public static String getDefaultLibDir(Context context) {
        return context.getApplicationInfo().nativeLibraryDir + "/";
    }

    /**
     * Copies a binary shipped in the native library folder, where the installer keeps it as
     * lib[name].so, to destDir + destName and makes it executable.
     */
    public static boolean copyBinaryFromLibDir(Context context, String libName, String destDir, String destName) {
        File src = new File(getDefaultLibDir(context) + "lib" + libName + ".so");
        if (!src.exists()) {
            src = new File(getDefaultLibDir(context) + libName);
        }
        File dest = new File(destDir + destName);
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        } catch (Exception e) {
            LogHelper.logx(e);
            return false;
        }
        return dest.setExecutable(true);
    }

    private static List<String> getApps(Context context, Boolean system) {
        List<String> packages = new ArrayList<>();
        for (ApplicationInfo info : context.getPackageManager().getInstalledApplications(0)) {
            if (system == null || system == ((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0)) {
                packages.add(info.packageName);
            }
        }
        return packages;
    }

    public static List<String> getInstalledApps(Context context, boolean flag) {
        return getApps(context, null);
    }

    public static List<String> getUserApps(Context context, boolean flag) {
        return getApps(context, false);
    }

    public static List<String> getSystemApps(Context context) {
        return getApps(context, true);
    }

    /**
     * "" when the package is not found.
     */
    public static String getAppLabel(Context context, String packageName) {
        PackageManager manager = context.getPackageManager();
        try {
            return manager.getApplicationInfo(packageName, 0).loadLabel(manager).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
