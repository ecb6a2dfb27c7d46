package com.privenex.tafEventControl.actions.actions.media;

import android.content.Intent;
import com.privenex.tafEventControl.R;
import com.privenex.tafEventControl.actions.Action;
import com.privenex.tafEventControl.actions.BaseActionManager;
import com.privenex.taflib.helpers.ResHelper;

/**
 * Opens the gallery app.
 */
public class GalleryAction extends Action {
    public static String ID = "gallery";

    public GalleryAction(BaseActionManager manager) {
        super(manager, ID,
                ResHelper.getResString(manager.getContext(), R.string.gaction_title_gallery),
                R.attr.ic_gaction_gallery);
    }

    @Override
    public void run() {
        Intent intent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_GALLERY);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
}
