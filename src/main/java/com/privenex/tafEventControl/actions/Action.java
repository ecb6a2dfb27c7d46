/*
 * Defines a configurable command that carries an id, a title, an icon attribute, a Bundle of
 * parameters and a tree of sub-actions keyed by id. Subclasses override run(), resetParams(),
 * showSettingsUi() and the param title and icon hooks, whose base versions do nothing or return
 * empty defaults. Params are set through typed setters and saved to and read back from JSON text.
 * Listeners hear of changes only when notifyParamsChanged() is called. The manager, activity,
 * fragment and parent are held weakly, so each lookup may find them gone and then returns null or
 * skips the call.
 */
package com.privenex.tafEventControl.actions;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.cedarsoftware.util.io.JsonReader;
import com.cedarsoftware.util.io.JsonWriter;
import com.privenex.tafEventControl.R;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.ThemeHelper;
import com.privenex.taflib.types.WeakArrayList;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class Action implements Cloneable{
    static String PATH_SEPARATOR = ":";
    private String mTitle;
    private int mIconResId;
    protected WeakReference<BaseActionManager> mActionManagerPtr;
    protected WeakReference<Activity> mActivityPtr;

    /**
     * LinkedHashMap keeps sub-actions in the order they were added. Adding a second action with
     * the same id replaces the first but keeps its position.
     */
    private LinkedHashMap<String, Action> mSubActions;
    private WeakReference<Action> mParentPtr;

    protected WeakReference<Fragment> mFragmentPtr;
    private String mId;
    private WeakArrayList<ParamsListener> mParamsListeners;
    protected Context mContext;
    protected Bundle mParams;

    public Action(BaseActionManager actionManager,
                  String id,
                  String title,
                  int iconResId) {
            mActionManagerPtr = new WeakReference<>(actionManager);
            mContext = actionManager.getContext();
            mId = id;
            mTitle = title;
            mIconResId = iconResId;

            // init() calls resetParams() from inside this constructor, before a subclass's own
            // fields are set. An override must therefore rely only on setParam, as LaunchAppAction
            // does.
            init();
    }
    /**
     * createCopy() also calls this method, so a clone gets fresh containers instead of sharing the
     * original's Bundle, listener list and sub-action map.
     */
    private void init() {
        mSubActions = new LinkedHashMap<>();

        mParams = new Bundle();
        mParamsListeners = new WeakArrayList<>();
        resetParams();
    }

    /**
     * BaseActionManager.findAction hands out whatever this returns. An override that returns
     * createCopy() gives each caller its own params instead of the shared instance.
     */
    public Action getInstance() {
        return this;
    }
    public void run() {

    }

    /**
     * Clearing the activity matters because startActivityForResult, getActivity and
     * getFragmentManager all check the activity before the fragment.
     */
    public void showSettingsUi(Fragment fragment) {
        this.mFragmentPtr = new WeakReference<>(fragment);
        mActivityPtr = null;
        showSettingsUi();
    }
    //Some functionnality require accessibility service
    public boolean requiresAccessibilityService() {

        return false;
    }
    public boolean requiresRoot() {
        return false;
    }

    public boolean hasParamIcon() {
        return false;
    }

    public Drawable getParamIcon() {
        return null;
    }

    public boolean hasParamTitle() {
        return false;
    }
    public String getParamTitle() {
        return "";
    }

    public void resetParams() {

    }

    public void setParam(String key, String value){
        mParams.putString(key, value);
    }

    public void setParam(String key, int value){
        mParams.putInt(key, value);
    }

    public void setParam(String key, boolean value){
        mParams.putBoolean(key, value);
    }

    public String getParam(String key){
        return getStringParam(key);
    }

    /**
     * A missing key is logged and yields an empty string rather than throwing.
     */
    public String getStringParam(String key){
        if(mParams.containsKey(key)) {
            return mParams.getString(key);
        }else {
            LogHelper.logx(new Exception("Parameter not found"));
            return "";
        }
    }

    public int getIntParam(String key) {
        if(mParams.containsKey(key)) {
            return mParams.getInt(key);
        }else {
            LogHelper.logx(new Exception("Parameter not found"));
            return 0;
        }
    }

    public boolean getBooleanParam(String key){
        if(mParams.containsKey(key)) {
            return mParams.getBoolean(key);
        }else {
            LogHelper.logx(new Exception("Parameter not found"));
            return false;
        }
    }

    /**
     * This is true once resetParams() has stored any default. LaunchAppAction, for example, always
     * has params, even while its package is an empty string.
     */
    public boolean hasParams() {
        return mParams.size() > 0;
    }

    public boolean areParamsSet(){
        return true;
    }

    public String paramsToString() {
        // The class loader is left out: it can't be written and read back, and reading the
        // params needs none.
        mParams.setClassLoader(null);
        String output = JsonWriter.objectToJson(mParams);
        LogHelper.log("paramsToString : "+output);
        return output;
    }

    /**
     * Empty input leaves the current params in place. Otherwise the whole Bundle is replaced, so
     * defaults from resetParams() are not merged in, and text that reads back as another type
     * throws ClassCastException at the cast.
     */
    public void paramsFromString(String input) {
        if(!input.isEmpty()) {
            Object ob = JsonReader.jsonToJava(input);
            if(ob != null) {
                mParams = (Bundle) ob;
            }
        }

    }

    public boolean hasSubActions() {
        return mSubActions.size() > 0;
    }
    /**
     * This returns a new list, so changing it does not touch the sub-action map.
     */
    public List<Action> getRootActions() {

        return new ArrayList<>(mSubActions.values());
    }

    /**
     * The search is depth-first: this action is checked first, then each child's subtree in
     * insertion order. The first match wins, and null means no id matched.
     */
    public Action findActionById(String id) {

        if(mId.equals(id)) return this;

        if(hasSubActions())
            for(Action curAction: getRootActions()) {
                Action action = curAction.findActionById(id);
                if(action != null) return action;
            }
        return null;
    }
    public void addAction(Action action) {
        action.setParent(this);
        mSubActions.put(action.getId(), action);
    }

    public void setParent(Action parent) {
        mParentPtr = new WeakReference<>(parent);
    }

    /**
     * Returns null if this action was never added to a parent or the parent has been collected.
     */
    public Action getParent() {
       return (mParentPtr != null) ? mParentPtr.get() : null;
    }


    public String getId() {
       return mId;
    }


    public String getTitle() {
       return mTitle;
    }


    public int getIconResId() {
       return mIconResId;
    }

    /**
     * Subclasses pass R.attr values as the icon id, so the id is looked up through ThemeHelper
     * against the given context rather than used directly.
     */
    public int getIconResId(Context context) {
        return ThemeHelper.getResourceId(context, mIconResId);
    }


    public Drawable getIcon(Context context) {
       return ThemeHelper.getDrawable(context, mIconResId);
    }


    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

    }
    /**
     * If the manager has already been collected, the listener is silently not registered and will
     * never hear release().
     */
    protected void registerReleaseListener(BaseActionManager.ReleaseListener listener) {
        BaseActionManager actionManager = mActionManagerPtr.get();
        if(actionManager != null) {
            actionManager.addReleaseListener(listener);
        }
    }

    protected void showSettingsUi() {

    }
    /**
     * A set activity reference wins even when its activity is gone; in that case nothing starts
     * and the fragment is not tried.
     */
    protected void startActivityForResult(Intent intent, int requestCode) {
        if(mActivityPtr != null) {
            Activity activity = mActivityPtr.get();
            if(activity != null)
                activity.startActivityForResult(intent, requestCode);
        }else if(mFragmentPtr != null) {
            Fragment fragment = mFragmentPtr.get();
            if(fragment != null)
                fragment.startActivityForResult(intent, requestCode);
        }
    }

    public Activity getActivity() {
       if(mActivityPtr != null) {
            return mActivityPtr.get();
       }else if(mFragmentPtr != null) {
           Fragment fragment = mFragmentPtr.get();
           if(fragment != null)
            return fragment.getActivity();
       }

       return null;
    }

    /**
     * Returns 0 when no host activity is reachable.
     */
    public int getDialogTheme() {
        Activity activity = getActivity();
        return (activity != null) ? ThemeHelper.getResourceId(activity, R.attr.customDialog) :0;
    }

    public int getDynamicDialogTheme() {
        Activity activity = getActivity();
        return (activity != null) ? ThemeHelper.getResourceId(activity, R.attr.customDynamicDialog) :0;
    }


    protected FragmentManager getFragmentManager() {

       if(mActivityPtr != null) {
            Activity activity = mActivityPtr.get();
            if(activity != null)
                return activity.getFragmentManager();
       }else if(mFragmentPtr != null) {
           Fragment fragment = mFragmentPtr.get();
           if(fragment != null)
                return fragment.getFragmentManager();
       }

       return null;
    }
    /**
     * Returns null instead of throwing if cloning fails. The copy gets its own params and
     * listeners, with the defaults from resetParams().
     */
    public Action createCopy() {
        try {
            // clone() copies the fields shallowly, so the copy shares the manager, context, parent
            // and host references. The init() call then gives it an empty sub-action map of its
            // own.
            Action newInstance = (Action)this.clone();
            newInstance.init();

            return newInstance;
        }catch (Exception e) {
            return null;
        }
    }
    public void addParamsListener(ParamsListener listener) {
        mParamsListeners.add(listener);
    }

    /**
     * setParam does not call this. Subclasses must call it after a change, as
     * LaunchAppAction.onItemSelected does.
     */
    public void notifyParamsChanged() {
        for(ParamsListener listener: mParamsListeners) {
            listener.onParamsChanged();
        }
    }

    public interface ParamsListener
    {
        void onParamsChanged();
    }
}
