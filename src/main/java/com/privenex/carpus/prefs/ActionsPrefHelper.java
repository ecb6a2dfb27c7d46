/*
 * Stores action feedback and parallel-action settings in the shared preferences file named
 * "gesture", through one lazily created instance. Getters fall back to the same values that
 * loadDefaultPrefs writes, so a key that was never set and a key that was reset read the same.
 * Each setter commits at once.
 */
package com.privenex.carpus.prefs;

import android.content.Context;

import com.privenex.taflib.helpers.BasePrefsHelper;

public class ActionsPrefHelper extends BasePrefsHelper {

    private static ActionsPrefHelper sInstance;
    public static String TAG = ActionsPrefHelper.class.getSimpleName();
    public static String SHARED_PREFERENCES_NAME = "gesture";
    
    public static String KEY_PREF_ENABLE_ACTION_FEEDBACK = "prefEnableActionFeedback";
    public static String KEY_PREF_ACTION_FEEDBACK_TYPE = "prefActionFeedbackType";
    public static String KEY_PREF_ENABLE_PARALLEL_ACTIONS = "prefEnableParallelActions";
    public static String KEY_PREF_ACTION_FEEDBACK_THEME = "prefActionFeedbackTheme";

  
    /**
     * Creates the instance on the first call only, and later calls ignore their Context.
     * synchronized keeps two threads from building two instances.
     */
    public static synchronized ActionsPrefHelper i(Context context) {
        if(sInstance==null) sInstance = new ActionsPrefHelper(context);
        return sInstance;
    }

    public ActionsPrefHelper(Context context){
        super(context);
    }

    @Override
    protected String getSharedPreferencesName(){
        return ActionsPrefHelper.SHARED_PREFERENCES_NAME;
    }

    /**
     * Overwrites all four settings with their defaults. Each setter commits on its own, so this
     * makes four writes.
     */
    public void loadDefaultPrefs(){
        setEnableParallelActions(false);
        setEnableActionFeedback(true);
        setActionFeedbackType("textAndIcon");
        setActionFeedbackTheme("dark");
    }


   public  String getActionFeedbackTheme(){
       return getString(KEY_PREF_ACTION_FEEDBACK_THEME, "dark");
   }

    public  void setActionFeedbackTheme(String value){
        putString(KEY_PREF_ACTION_FEEDBACK_THEME, value);
        commit();
    }

    public  String getActionFeedbackType(){

        return getString(KEY_PREF_ACTION_FEEDBACK_TYPE, "textAndIcon");
    }

    public  void setActionFeedbackType(String value){
        putString(KEY_PREF_ACTION_FEEDBACK_TYPE, value);
        commit();
    }

    public  boolean getEnableParallelActions(){
        
        // Reads through the inherited mSharedPrefs field rather than getBoolean, and gives false
        // when the key was never set.
        return mSharedPrefs.getBoolean(KEY_PREF_ENABLE_PARALLEL_ACTIONS, false);
    }

    public  void setEnableParallelActions(  boolean value){
        mPrefsEditor.putBoolean(KEY_PREF_ENABLE_PARALLEL_ACTIONS, value);
        // commit writes synchronously, and its success result is discarded.
        mPrefsEditor.commit();
    }

    public  boolean getEnableActionFeedback(){
        
        return mSharedPrefs.getBoolean(KEY_PREF_ENABLE_ACTION_FEEDBACK, true);
    }

    public  void setEnableActionFeedback(   boolean value){
        mPrefsEditor.putBoolean(KEY_PREF_ENABLE_ACTION_FEEDBACK, value);
        mPrefsEditor.commit();
    }

}
