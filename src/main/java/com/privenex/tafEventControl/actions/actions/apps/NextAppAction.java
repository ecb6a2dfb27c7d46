/*
 * A parameterless action that, when run, asks the shared RecentAppsManager for the next package
 * and opens it through IntentHelper with the application context. It keeps no state of its own,
 * since the app order comes from RecentAppsManager. An empty package name means nothing is opened.
 */
package com.privenex.tafEventControl.actions.actions.apps;

import com.privenex.tafEventControl.R;
import com.privenex.tafEventControl.actions.Action;
import com.privenex.tafEventControl.actions.BaseActionManager;
import com.privenex.taflib.helpers.IntentHelper;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.ResHelper;
import com.privenex.taflib.managers.RecentAppsManager;

public class NextAppAction extends Action {

    public static String ID = "nextApp";

    public NextAppAction(BaseActionManager actionManager) {
        super(actionManager,
                ID,
                ResHelper.getResString(actionManager.getContext(),R.string.gaction_title_nextApp),
                R.attr.ic_gaction_next_app);

    }

    @Override
    public void run() {

        String packageName = RecentAppsManager.i().moveToNextApp();
        LogHelper.log( "Next app : " + packageName);
        // An empty name from the manager means there is no app to switch to, so no open is
        // attempted.
        if(!packageName.isEmpty())
            IntentHelper.openApp(mContext, packageName);
    }
}
