/*
 * Scroll-to-leftmost action. run asks the server manager for the scroll-to-end call named for the
 * rightward direction. It extends Action directly, so it has no speed or acceleration settings,
 * and it reports that root is required.
 */
package com.privenex.carpus.actions.scroll;

import com.privenex.carpus.App;
import com.privenex.carpus.R;
import com.privenex.tafEventControl.actions.Action;
import com.privenex.tafEventControl.actions.BaseActionManager;
import com.privenex.taflib.helpers.ResHelper;

public class ScrollToLeftmostAction extends Action {
    public static String ID = "scrollToLeftmost";

    public ScrollToLeftmostAction(BaseActionManager manager){
        super(manager, ID, ResHelper.getResString(manager.getContext(), R.string.gaction_title_scrollToLeftmost)
                , R.attr.ic_gaction_scrollto_leftmost);

    }

    public void run() {
        App.getServerManager().scrollToEndRightAsync(null);
    }

    @Override
    public boolean requiresRoot() {
        return true;
    }
}
