package com.privenex.tafEventControl.actions.actions.media;

import android.view.KeyEvent;
import com.privenex.tafEventControl.R;
import com.privenex.tafEventControl.actions.Action;
import com.privenex.tafEventControl.actions.BaseActionManager;
import com.privenex.taflib.helpers.ResHelper;

/**
 * Sends the previous-track media key.
 */
public class MediaPreviousAction extends Action {
    public static String ID = "mediaPrevious";

    public MediaPreviousAction(BaseActionManager manager) {
        super(manager, ID,
                ResHelper.getResString(manager.getContext(), R.string.gaction_title_mediaPrevious),
                R.attr.ic_gaction_media_previous);
    }

    @Override
    public void run() {
        MediaTogglePlayAction.sendMediaKey(mContext, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
    }
}
