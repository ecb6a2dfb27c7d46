package com.privenex.tafEventControl.actions.actions.apps;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import com.privenex.tafEventControl.R;
import com.privenex.tafEventControl.actions.Action;
import com.privenex.tafEventControl.actions.BaseActionManager;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.ResHelper;
import com.privenex.taflib.managers.RunningAppsWatcher;

/**
 * Ends the app in front, as RunningAppsWatcher last saw it: home comes to front, then the app's processes are killed.
 */
public class KillAppAction extends Action {
    public static String ID = "killApp";

    public KillAppAction(BaseActionManager manager) {
        super(manager, ID,
                ResHelper.getResString(manager.getContext(), R.string.gaction_title_killApp),
                R.attr.ic_gaction_kill_app);
    }

    @Override
    public void run() {
        String packageName = RunningAppsWatcher.i().getForegroundApp();
        LogHelper.log("Kill app : " + packageName);
        if (!packageName.isEmpty()) {
            Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
            home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(home);
            ((ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE)).killBackgroundProcesses(packageName);
        }
    }
}
