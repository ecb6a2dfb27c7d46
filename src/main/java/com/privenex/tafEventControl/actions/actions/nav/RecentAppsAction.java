/*
 * Exposes the recent-apps screen as an action with the id "recentApps", titled from string
 * resources and shown with a themed icon attribute. Running it asks the shared accessibility
 * service to open recent apps, and it does nothing while that service is disabled.
 */
package com.privenex.tafEventControl.actions.actions.nav;

import com.privenex.tafEventControl.R;
import com.privenex.tafEventControl.actions.Action;
import com.privenex.tafEventControl.actions.BaseActionManager;
import com.privenex.tafEventControl.services.MainAccessibilityService;
import com.privenex.taflib.helpers.ResHelper;

public class RecentAppsAction extends Action {
    public static String ID = "recentApps";

    public RecentAppsAction(BaseActionManager manager) {
        super(manager, ID,
                ResHelper.getResString(manager.getContext(), R.string.gaction_title_recentApps),
                R.attr.ic_gaction_recent_apps);
    }

    @Override
    public void run() {
        if(MainAccessibilityService.isEnabled()){
            MainAccessibilityService.i().openRecentApps();
        }
    }

    @Override
    public boolean requiresAccessibilityService() {
        return true;
    }
}
