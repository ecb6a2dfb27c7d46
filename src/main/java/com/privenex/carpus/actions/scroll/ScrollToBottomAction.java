/*
 * Scroll-to-bottom action. run asks the server manager for the scroll-to-end call named for the
 * upward direction. It extends Action directly, so it has no speed or acceleration settings, yet
 * it still reports that root is required.
 */
package com.privenex.carpus.actions.scroll;

import com.privenex.carpus.App;
import com.privenex.carpus.R;
import com.privenex.tafEventControl.actions.Action;
import com.privenex.tafEventControl.actions.BaseActionManager;
import com.privenex.taflib.helpers.ResHelper;

public class ScrollToBottomAction extends Action {
    public static String ID = "scrollToBottom";

    public ScrollToBottomAction(BaseActionManager manager){
        super(manager, ID, ResHelper.getResString(manager.getContext(), R.string.gaction_title_scrollToBottom)
                , R.attr.ic_gaction_scrollto_bottom);

    }

    public void run() {
        App.getServerManager().scrollToEndUpAsync(null);
    }

    @Override
    public boolean requiresRoot() {
        return true;
    }
}
