package com.privenex.tafEventControl.actions.actions.general;

import android.content.Intent;
import android.speech.RecognizerIntent;
import com.privenex.tafEventControl.R;
import com.privenex.tafEventControl.actions.Action;
import com.privenex.tafEventControl.actions.BaseActionManager;
import com.privenex.taflib.helpers.ResHelper;

/**
 * Starts a voice search.
 */
public class VoiceSearchAction extends Action {
    public static String ID = "voiceSearch";

    public VoiceSearchAction(BaseActionManager manager) {
        super(manager, ID,
                ResHelper.getResString(manager.getContext(), R.string.gaction_title_voiceSearch),
                R.attr.ic_gaction_voice_search);
    }

    @Override
    public void run() {
        Intent intent = new Intent(RecognizerIntent.ACTION_WEB_SEARCH);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
}
