package com.privenex.tafEventControl.actions.actions.communication;

import android.content.Intent;
import com.privenex.tafEventControl.R;
import com.privenex.tafEventControl.actions.Action;
import com.privenex.tafEventControl.actions.BaseActionManager;
import com.privenex.taflib.helpers.ResHelper;

/**
 * Opens the contacts app.
 */
public class ContactsAction extends Action {
    public static String ID = "contacts";

    public ContactsAction(BaseActionManager manager) {
        super(manager, ID,
                ResHelper.getResString(manager.getContext(), R.string.gaction_title_contacts),
                R.attr.ic_gaction_contacts);
    }

    @Override
    public void run() {
        Intent intent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_CONTACTS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
}
