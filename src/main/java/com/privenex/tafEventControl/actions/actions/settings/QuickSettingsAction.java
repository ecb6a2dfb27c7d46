/*
 * Exposes quick settings as an action with the id "quickSettings", titled from string resources
 * and shown with a themed icon attribute. Running it asks the shared accessibility service to
 * expand quick settings.
 */
package com.privenex.tafEventControl.actions.actions.settings;

import com.privenex.tafEventControl.R;
import com.privenex.tafEventControl.actions.Action;
import com.privenex.tafEventControl.actions.BaseActionManager;
import com.privenex.tafEventControl.services.MainAccessibilityService;
import com.privenex.taflib.helpers.ResHelper;

public class QuickSettingsAction extends Action {
    public static String ID = "quickSettings";

    public QuickSettingsAction(BaseActionManager manager) {
        super(manager, ID,
                ResHelper.getResString(manager.getContext(), R.string.gaction_title_quickSettings),
                R.attr.ic_gaction_quick_settings);
    }

    @Override
    public void run() {
        if (MainAccessibilityService.isEnabled()) {
            MainAccessibilityService.i().openQuickSettings();
        }
    }

    @Override
    public boolean requiresAccessibilityService() {
        // True because run() has no other path: without the service the call is skipped and
        // nothing happens.
        return true;
    }
}
