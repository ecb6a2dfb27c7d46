package com.privenex.tafEventControl.actions.actions.media;

import android.content.Context;
import android.media.AudioManager;
import android.view.KeyEvent;
import com.privenex.tafEventControl.R;
import com.privenex.tafEventControl.actions.Action;
import com.privenex.tafEventControl.actions.BaseActionManager;
import com.privenex.taflib.helpers.ResHelper;

/**
 * Sends the play/pause media key; it needs neither root nor the accessibility service.
 */
public class MediaTogglePlayAction extends Action {
    public static String ID = "mediaTogglePlay";

    public MediaTogglePlayAction(BaseActionManager manager) {
        super(manager, ID,
                ResHelper.getResString(manager.getContext(), R.string.gaction_title_mediaTogglePlay),
                R.attr.ic_gaction_media_toggle_play);
    }

    @Override
    public void run() {
        sendMediaKey(mContext, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
    }

    /**
     * A press and a release of the key, to the app that holds the media session.
     */
    static void sendMediaKey(Context context, int keyCode) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        audioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }
}
