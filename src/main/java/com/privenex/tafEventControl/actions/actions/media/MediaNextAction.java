package com.privenex.tafEventControl.actions.actions.media;

import android.view.KeyEvent;
import com.privenex.tafEventControl.R;
import com.privenex.tafEventControl.actions.Action;
import com.privenex.tafEventControl.actions.BaseActionManager;
import com.privenex.taflib.helpers.ResHelper;

/**
 * Sends the next-track media key.
 */
public class MediaNextAction extends Action {
    public static String ID = "mediaNext";

    public MediaNextAction(BaseActionManager manager) {
        super(manager, ID,
                ResHelper.getResString(manager.getContext(), R.string.gaction_title_mediaNext),
                R.attr.ic_gaction_media_next);
    }

    @Override
    public void run() {
        MediaTogglePlayAction.sendMediaKey(mContext, KeyEvent.KEYCODE_MEDIA_NEXT);
    }
}
