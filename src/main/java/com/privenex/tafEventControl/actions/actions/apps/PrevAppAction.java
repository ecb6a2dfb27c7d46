/*
 * A parameterless action that, when run, asks the shared RecentAppsManager for the previous
 * package and opens it through IntentHelper with the application context. It keeps no state of its
 * own, since the app order comes from RecentAppsManager. An empty package name means nothing is
 * opened.
 */
package com.privenex.tafEventControl.actions.actions.apps;

import com.privenex.tafEventControl.R;
import com.privenex.tafEventControl.actions.Action;
import com.privenex.tafEventControl.actions.BaseActionManager;
import com.privenex.taflib.helpers.IntentHelper;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.ResHelper;
import com.privenex.taflib.managers.RecentAppsManager;

public class PrevAppAction extends Action {

    public static String ID = "prevApp";

    public PrevAppAction(BaseActionManager actionManager) {
        super(actionManager,
                ID,
                ResHelper.getResString(actionManager.getContext(),R.string.gaction_title_prevApp),
                R.attr.ic_gaction_prev_app);

    }

    @Override
    public void run() {

        String packageName = RecentAppsManager.i().moveToPreviousApp();
        LogHelper.log( "Prev app : " + packageName);
        // An empty name from the manager means there is no app to switch back to, so no open is
        // attempted.
        if(!packageName.isEmpty())
            IntentHelper.openApp(mContext, packageName);
    }
}
