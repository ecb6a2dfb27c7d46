/*
 * Scroll-up action. When run, it passes its stored speed and acceleration setting through
 * JniProxy, then asks the server manager for a flow scroll followed by a widget pin.
 */
package com.privenex.carpus.actions.scroll;

import com.privenex.carpus.App;
import com.privenex.carpus.R;
import com.privenex.tafEventControl.actions.BaseActionManager;
import com.privenex.tafEventControl.jni.JniProxy;
import com.privenex.taflib.helpers.ResHelper;

public class ScrollUpAction extends ScrollAction {
    public static String ID = "scrollUp";

    public ScrollUpAction(BaseActionManager manager){
        super(manager, ID, ResHelper.getResString(manager.getContext(), R.string.gaction_title_scrollUp)
                , R.attr.ic_gaction_scroll_up);

        init();
    }

    private void init() {

    }

    public void run() {
        // The settings are sent before the scroll request, so this action's own values are in
        // place when the scroll is started.
        JniProxy.i(mContext).setEventorDynamicPrefs(getIntParam(ScrollAction.PARAM_SPEED),
                getBooleanParam(ScrollAction.PARAM_ENABLE_ACCELERATION));

        // The server call used here is the one named for the downward direction.
        App.getServerManager().scrollFlowDownAsync(null);
        App.getServerManager().pinWidgetAsync(null);
    }
}
