/*
 * Scroll-right action. When run, it passes its stored speed and acceleration setting through
 * JniProxy, then asks the server manager for a flow scroll followed by a widget pin.
 */
package com.privenex.carpus.actions.scroll;

import com.privenex.carpus.App;
import com.privenex.carpus.R;
import com.privenex.tafEventControl.actions.BaseActionManager;
import com.privenex.tafEventControl.jni.JniProxy;
import com.privenex.taflib.helpers.ResHelper;

public class ScrollRightAction extends ScrollAction {
    public static String ID = "scrollRight";

    public ScrollRightAction(BaseActionManager manager){
        super(manager, ID, ResHelper.getResString(manager.getContext(), R.string.gaction_title_scrollRight)
                , R.attr.ic_gaction_scroll_right);

    }



    public void run() {
        JniProxy.i(mContext).setEventorDynamicPrefs(getIntParam(ScrollAction.PARAM_SPEED),
                getBooleanParam(ScrollAction.PARAM_ENABLE_ACCELERATION));

        // The server call used here is the one named for the leftward direction, opposite to this
        // class's name.
        App.getServerManager().scrollFlowLeftAsync(null);
        App.getServerManager().pinWidgetAsync(null);
    }
}
