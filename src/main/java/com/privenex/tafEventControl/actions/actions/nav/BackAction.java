/*
 * Exposes system Back navigation as an action with the id "back", a title read from string
 * resources and a themed icon attribute. Running it asks the shared accessibility service to press
 * Back, and it does nothing while that service is disabled.
 */
package com.privenex.tafEventControl.actions.actions.nav;

import com.privenex.tafEventControl.R;
import com.privenex.tafEventControl.actions.Action;
import com.privenex.tafEventControl.actions.BaseActionManager;
import com.privenex.tafEventControl.services.MainAccessibilityService;
import com.privenex.taflib.helpers.ResHelper;

public class BackAction extends Action {
    public static String ID = "back";

    public BackAction(BaseActionManager manager) {
        super(manager, ID,
                ResHelper.getResString(manager.getContext(), R.string.gaction_title_back)
                , R.attr.ic_gaction_back);
    }

    @Override
    public void run() {
        if(MainAccessibilityService.isEnabled()){
            MainAccessibilityService.i().performBackAction();
        }
    }

    @Override
    public boolean requiresAccessibilityService() {
        return true;
    }
}
