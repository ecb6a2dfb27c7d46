/*
 * Scroll-left action. When run, it passes its stored speed and acceleration setting through
 * JniProxy, then asks the server manager for a flow scroll followed by a widget pin.
 */
package com.privenex.carpus.actions.scroll;

import com.privenex.carpus.App;
import com.privenex.carpus.R;
import com.privenex.tafEventControl.actions.BaseActionManager;
import com.privenex.tafEventControl.jni.JniProxy;
import com.privenex.taflib.helpers.ResHelper;

public class ScrollLeftAction extends ScrollAction {
    public static String ID = "scrollLeft";

    public ScrollLeftAction(BaseActionManager manager){
        super(manager, ID, ResHelper.getResString(manager.getContext(), R.string.gaction_title_scrollLeft)
                , R.attr.ic_gaction_scroll_left);

    }



    public void run() {
        JniProxy.i(mContext).setEventorDynamicPrefs(getIntParam(ScrollAction.PARAM_SPEED),
                getBooleanParam(ScrollAction.PARAM_ENABLE_ACCELERATION));

        // The server call used here is the one named for the rightward direction.
        App.getServerManager().scrollFlowRightAsync(null);
        App.getServerManager().pinWidgetAsync(null);
    }
}
