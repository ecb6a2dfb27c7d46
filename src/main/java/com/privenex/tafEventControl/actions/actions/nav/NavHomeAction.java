package com.privenex.tafEventControl.actions.actions.nav;

import android.content.Intent;
import com.privenex.tafEventControl.R;
import com.privenex.tafEventControl.actions.Action;
import com.privenex.tafEventControl.actions.BaseActionManager;
import com.privenex.taflib.helpers.ResHelper;

/**
 * Opens the home screen; it needs neither root nor the accessibility service.
 */
public class NavHomeAction extends Action {
    public static String ID = "home";

    public NavHomeAction(BaseActionManager manager) {
        super(manager, ID,
                ResHelper.getResString(manager.getContext(), R.string.gaction_title_home),
                R.attr.ic_gaction_home);
    }

    @Override
    public void run() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
}
