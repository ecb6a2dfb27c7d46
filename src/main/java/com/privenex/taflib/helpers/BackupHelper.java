package com.privenex.taflib.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Exports and imports a database and shared-preferences files to a folder of the app's external
 * storage folder.
 */
public class BackupHelper {
    private static final String PREFS_EXT = ".prefs";

    public static class TableSchema {
        final String mTableName;
        final String[] mColumns;

        public TableSchema(String tableName, String[] columns) {
            mTableName = tableName;
            mColumns = columns;
        }
    }

    private static File getBackupDir(Context context, String folder) {
        return new File(StorageHelper.getStorageDir(AppHelper.getAppName(context)), folder);
    }

    public static boolean checkImportDbExists(Context context, String folder, String dbName) {
        return new File(getBackupDir(context, folder), dbName).exists();
    }

    public static boolean checkImportPrefsExist(Context context, String folder, String[] prefNames) {
        for (String name : prefNames) {
            if (!new File(getBackupDir(context, folder), name + PREFS_EXT).exists()) {
                return false;
            }
        }
        return true;
    }

    public static boolean exportDatabase(Context context, String folder, String dbName) {
        File dir = getBackupDir(context, folder);
        dir.mkdirs();
        try (InputStream in = new FileInputStream(context.getDatabasePath(dbName));
             OutputStream out = new FileOutputStream(new File(dir, dbName))) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            return true;
        } catch (Exception e) {
            LogHelper.logx(e);
            return false;
        }
    }

    /**
     * Replaces the rows of each listed table with the backup's, taking only the listed columns.
     */
    public static boolean importDatabase(Context context, String folder, String dbName, TableSchema[] tables) {
        SQLiteDatabase backup = null;
        SQLiteDatabase db = null;
        try {
            backup = SQLiteDatabase.openDatabase(new File(getBackupDir(context, folder), dbName).getPath(), null, SQLiteDatabase.OPEN_READONLY);
            db = SQLiteDatabase.openDatabase(context.getDatabasePath(dbName).getPath(), null, SQLiteDatabase.OPEN_READWRITE);
            db.beginTransaction();
            for (TableSchema table : tables) {
                db.delete(table.mTableName, null, null);
                try (Cursor cursor = backup.query(table.mTableName, table.mColumns, null, null, null, null, null)) {
                    while (cursor.moveToNext()) {
                        ContentValues values = new ContentValues();
                        DatabaseUtils.cursorRowToContentValues(cursor, values);
                        db.insertOrThrow(table.mTableName, null, values);
                    }
                }
            }
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            LogHelper.logx(e);
            return false;
        } finally {
            if (db != null) {
                if (db.inTransaction()) {
                    db.endTransaction();
                }
                db.close();
            }
            if (backup != null) {
                backup.close();
            }
        }
    }

    public static boolean exportSharedPreferences(Context context, String folder, String[] prefNames) {
        File dir = getBackupDir(context, folder);
        dir.mkdirs();
        for (String name : prefNames) {
            Map<String, ?> values = context.getSharedPreferences(name, Context.MODE_PRIVATE).getAll();
            try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir, name + PREFS_EXT)))) {
                out.writeObject(new HashMap<>(values));
            } catch (Exception e) {
                LogHelper.logx(e);
                return false;
            }
        }
        return true;
    }

    /**
     * Goes through the editor, so the cached preferences and their listeners see the values.
     */
    @SuppressWarnings("unchecked")
    public static boolean importSharedPreferences(Context context, String folder, String[] prefNames) {
        for (String name : prefNames) {
            Map<String, Object> values;
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(getBackupDir(context, folder), name + PREFS_EXT)))) {
                values = (Map<String, Object>) in.readObject();
            } catch (Exception e) {
                LogHelper.logx(e);
                return false;
            }
            SharedPreferences prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            for (String key : prefs.getAll().keySet()) {
                if (!values.containsKey(key)) {
                    editor.remove(key);
                }
            }
            for (Map.Entry<String, Object> entry : values.entrySet()) {
                Object value = entry.getValue();
                if (value instanceof Boolean) {
                    editor.putBoolean(entry.getKey(), (Boolean) value);
                } else if (value instanceof Integer) {
                    editor.putInt(entry.getKey(), (Integer) value);
                } else if (value instanceof Long) {
                    editor.putLong(entry.getKey(), (Long) value);
                } else if (value instanceof Float) {
                    editor.putFloat(entry.getKey(), (Float) value);
                } else if (value instanceof Set) {
                    editor.putStringSet(entry.getKey(), (Set<String>) value);
                } else {
                    editor.putString(entry.getKey(), (String) value);
                }
            }
            editor.commit();
        }
        return true;
    }
}
