package com.privenex.tafEventControl.actions.actions.media;

import android.content.Intent;
import android.provider.MediaStore;
import com.privenex.tafEventControl.R;
import com.privenex.tafEventControl.actions.Action;
import com.privenex.tafEventControl.actions.BaseActionManager;
import com.privenex.taflib.helpers.ResHelper;

/**
 * Opens the camera app.
 */
public class CameraAction extends Action {
    public static String ID = "camera";

    public CameraAction(BaseActionManager manager) {
        super(manager, ID,
                ResHelper.getResString(manager.getContext(), R.string.gaction_title_camera),
                R.attr.ic_gaction_camera);
    }

    @Override
    public void run() {
        Intent intent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
}
