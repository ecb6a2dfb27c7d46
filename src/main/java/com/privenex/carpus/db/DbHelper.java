/*
 * Keeps one SQLiteOpenHelper for the carpus database, version 1, whose schema is the gesture table
 * from GestureDB, and fans out change notifications. Writers call notifyChange, which posts each
 * registered listener's onDbChanged to a dedicated HandlerThread. Listeners therefore run off the
 * caller's thread, one at a time, in posting order.
 */
package com.privenex.carpus.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.HandlerThread;

import com.privenex.taflib.types.WeakArrayList;

public class DbHelper extends SQLiteOpenHelper {

	public static String TAG=DbHelper.class.getSimpleName();
    private Context mContext;

    private WeakArrayList<ChangeListener> mChangeListeners;
    private HandlerThread mAsyncThread;
    private Handler mAsyncHandler;


    private static DbHelper sInstance = null;
    /**
     * Lazily creates the single instance with the first context passed in; contexts passed on
     * later calls are ignored.
     */
    public static synchronized DbHelper i(Context context) {
        if (sInstance == null) {
            sInstance = new DbHelper(context);
        }
        return sInstance;
    }
	
    private DbHelper(Context context)
    {
        super(context, "carpus", null, 1);
        mContext = context;

         mChangeListeners = new WeakArrayList<>();


        mAsyncThread = new HandlerThread(TAG);
        mAsyncThread.start();
        mAsyncHandler = new Handler(mAsyncThread.getLooper());
    }
    
 
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(GestureDB.getCreateQuery());
	}
    
    /**
     * Any version change drops the gesture table and recreates it empty, discarding all stored
     * gestures.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
    {
    	db.execSQL("DROP TABLE IF EXISTS "+GestureDB.getTableName());

        onCreate(db);
    }


    public synchronized void notifyChange() {
        notifyChangeListeners();
    }

    public void addChangeListener(ChangeListener listener) {
        mChangeListeners.addUnique(listener);
    }

    public void notifyChangeListeners() {
        
        // Each listener gets its own Runnable; the final loop variable lets the anonymous class
        // capture it.
        for (final ChangeListener listener : mChangeListeners) {

            mAsyncHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onDbChanged();
                }
            });
        }
    }

    public interface ChangeListener {
        void onDbChanged();
    }


}
