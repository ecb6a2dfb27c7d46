/*
 * Exposes the notification shade as an action with the id "notificationPanel", titled from string
 * resources and shown with a themed icon attribute. Running it asks the shared accessibility
 * service to pull the panel down.
 */
package com.privenex.tafEventControl.actions.actions.settings;

import com.privenex.tafEventControl.R;
import com.privenex.tafEventControl.actions.Action;
import com.privenex.tafEventControl.actions.BaseActionManager;
import com.privenex.tafEventControl.services.MainAccessibilityService;
import com.privenex.taflib.helpers.ResHelper;

public class NotificationPanelAction extends Action {
    public static String ID = "notificationPanel";

    public NotificationPanelAction(BaseActionManager manager) {
        super(manager, ID,
                ResHelper.getResString(manager.getContext(), R.string.gaction_title_notificationPanel),
                R.attr.ic_gaction_notification_panel);
    }

    @Override
    public void run() {
        if(MainAccessibilityService.isEnabled()){
            MainAccessibilityService.i().openNotificationPanel();
        }
    }

    @Override
    public boolean requiresAccessibilityService() {
        // True because run() has no other path: without the service the call is skipped and
        // nothing happens.
        return true;
    }
}
