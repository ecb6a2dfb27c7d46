package com.privenex.tafEventControl.actions.actions.settings;

import android.content.Intent;
import android.provider.Settings;
import com.privenex.tafEventControl.R;
import com.privenex.tafEventControl.actions.Action;
import com.privenex.tafEventControl.actions.BaseActionManager;
import com.privenex.taflib.helpers.ResHelper;

/**
 * Opens the system settings.
 */
public class SettingsAction extends Action {
    public static String ID = "settings";

    public SettingsAction(BaseActionManager manager) {
        super(manager, ID,
                ResHelper.getResString(manager.getContext(), R.string.gaction_title_settings),
                R.attr.ic_gaction_settings);
    }

    @Override
    public void run() {
        Intent intent = new Intent(Settings.ACTION_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
}
