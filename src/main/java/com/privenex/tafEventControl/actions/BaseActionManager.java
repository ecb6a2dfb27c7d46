/*
 * Holds the top-level actions, each stored under a category key in insertion order, and finds any
 * action by id by searching each one's sub-action tree. The constructor keeps the application
 * context and then calls setupActions(), an empty hook that a subclass fills by calling addAction.
 * release() first runs the release listeners, then drops both the listeners and the actions.
 */
package com.privenex.tafEventControl.actions;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class BaseActionManager {

    public static String  ID_CATEGORY_APPS = "catApps";
    public static String  ID_CATEGORY_COMMUNICATION = "catCommunication";
    public static String  ID_CATEGORY_NAV = "catNav";
    public static String  ID_CATEGORY_SCROLL = "catScroll";
    public static String  ID_CATEGORY_MEDIA = "catMedia";
    public static String  ID_CATEGORY_SETTINGS = "catSettings";
    public static String  ID_CATEGORY_GENERAL = "catGeneral";
    public static String  ID_CATEGORY_SYSTEM = "catSystem";
    public static String  ID_CATEGORY_WEB = "web";

    private LinkedHashMap<String, Action> mActions;
    private Context mContext;
    private ArrayList<ReleaseListener> mReleaseListeners;

    public BaseActionManager(Context context) {
        // Actions read this context through getContext(), so they never hold an activity's context
        // via the manager.
        mContext = context.getApplicationContext();
        mActions = new LinkedHashMap<>();
        mReleaseListeners = new ArrayList<>();

        // This runs inside the constructor, before a subclass's own fields are initialized.
        setupActions();
    }

    /**
     * Because the key is the category, a second action added under the same category replaces the
     * first.
     */
    synchronized public void addAction(String category, Action action) {
        mActions.put(category, action);
    }

    /**
     * Listeners are notified before anything is cleared, so they can still use the context and
     * actions while releasing.
     */
    public void release() {
        notifyReleaseListeners();
        mReleaseListeners.clear();
        mActions.clear();
    }

    public Context getContext() {
        return mContext;
    }

    public List<Action> getRootActions() {
        return new ArrayList<>(mActions.values());
    }

    /**
     * The root actions are searched in insertion order. The result comes from getInstance(), which
     * may be a fresh copy rather than the stored action.
     */
    public Action findAction(String actionId) {
        for(Action curAction: getRootActions()) {
            Action action = curAction.findActionById(actionId);
            if(action != null) return action.getInstance();
        }
        return null;
    }

    public void setupActions() {

    }

    public void addReleaseListener(ReleaseListener listener){
        mReleaseListeners.add(listener);
    }

    public void notifyReleaseListeners(){
        for(ReleaseListener listener: mReleaseListeners) {
            listener.onRelease(mContext);
        }
    }

    public static class ReleaseListener {
        public void onRelease(Context context) {

        }
    }

}
