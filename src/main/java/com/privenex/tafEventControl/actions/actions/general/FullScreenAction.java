/*
 * Defines a parameterless action that, when run, flips the full-screen state of the app's anchor
 * overlay and logs the state it had before the toggle.
 */
package com.privenex.tafEventControl.actions.actions.general;

import com.privenex.tafEventControl.EventControlApp;
import com.privenex.tafEventControl.R;
import com.privenex.tafEventControl.actions.Action;
import com.privenex.tafEventControl.actions.BaseActionManager;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.ResHelper;

public class FullScreenAction extends Action {

    public static String ID = "fullscreen";


    public FullScreenAction(BaseActionManager actionManager) {
        super(actionManager,
                ID,
                ResHelper.getResString(actionManager.getContext(), R.string.gaction_title_fullscreen),
                R.attr.ic_gaction_fullscreen);
    }

    @Override
    public void run() {
        LogHelper.log("isFullscreen : "+ EventControlApp.getAnchorOverlay().isFullscreen());
        // The logged value is read before this call, so the log shows the state being left, not
        // the one entered.
        EventControlApp.getAnchorOverlay().toggleFullscreenOnUI();

    }

}
