/*
 * Defines an action that launches a shortcut created by another app, chosen from a list of
 * installed apps that offer ACTION_CREATE_SHORTCUT. Setup takes two steps. Picking a list entry in
 * onItemSelected stores that app's package and icon resource and starts its shortcut-creation
 * activity with request code 1. onActivityResult then stores the returned shortcut intent as a URI
 * string with its name and calls notifyParamsChanged. run parses that URI back into an Intent and
 * starts it, and getParamIcon loads the stored icon from the chosen app's resources.
 */
package com.privenex.tafEventControl.actions.actions.general;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;

import com.privenex.tafEventControl.R;
import com.privenex.tafEventControl.actions.Action;
import com.privenex.tafEventControl.actions.BaseActionManager;
import com.privenex.tafEventControl.ruic.listDialog.DefaultListDialog;
import com.privenex.tafEventControl.ruic.listDialog.Entry;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.ResHelper;

import java.net.URISyntaxException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ShortcutAction extends Action implements DefaultListDialog.ActivityListener, DefaultListDialog.ItemSelectionListener {

    public static String ID = "shortcut";


    /**
     * Shortcut intent serialized with Intent.toUri(0), which getIntentParam turns back into an
     * Intent with Intent.parseUri.
     */
    public static String PARAM_URI = "paramUri";
    public static String PARAM_NAME = "paramName";
    /**
     * Icon resource id inside the package in PARAM_PACKAGE, stored as an int. Values of 0 or below
     * are treated as no icon.
     */
    public static String PARAM_ICON = "paramIcon";
    public static String PARAM_PACKAGE = "paramPackage";

    /**
     * Built once in init and reused by every list dialog that showSettingsUi opens.
     */
    ShortcutsFactory mShortcutsFactory;

    public ShortcutAction(BaseActionManager actionManager) {
        super(actionManager,
                ID,
                ResHelper.getResString(actionManager.getContext(), R.string.gaction_title_shortcut),
                R.attr.ic_gaction_shortcut);
        init();
    }

    private void init(){
        mShortcutsFactory = new ShortcutsFactory();
    }

    @Override
    public void resetParams() {
        // The icon goes back to int 0, matching the > 0 checks in areParamsSet and getParamIcon,
        // and the three strings become empty.
        setParam(PARAM_ICON, 0);
        setParam(PARAM_URI, "");
        setParam(PARAM_NAME, "");
        setParam(PARAM_PACKAGE, "");
    }

    @Override
    public Action getInstance() {
        return createCopy();
    }

    @Override
    public void run() {

        // A null intent, from an empty or unparsable URI, makes run do nothing.
        Intent intent = getIntentParam();
        if(intent != null){
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
    }

    @Override
    public boolean areParamsSet() {
        // All four params must be filled. A creator that returns no name leaves PARAM_NAME empty,
        // so the action counts as unset even with a valid URI.
        return !getParam(PARAM_PACKAGE).isEmpty()
                && !getParam(PARAM_NAME).isEmpty()
                && !getParam(PARAM_URI).isEmpty()
                && getIntParam(PARAM_ICON) > 0;
    }

    @Override
    public boolean hasParamIcon(){
        return true;
    }

    @Override
    public Drawable getParamIcon(){
        Drawable drawable = null;
        try {
            int icon = getIntParam(PARAM_ICON);
            String pkg = getParam(PARAM_PACKAGE);
            LogHelper.log("getParamIcon "+ icon);
            LogHelper.log("pkg "+ pkg);
            // getResourcesForApplication fails if the package is no longer installed. The catch
            // logs that, and the method returns null instead of a drawable.
            if(!pkg.isEmpty() && icon > 0) {
                android.content.res.Resources resources = mContext.getPackageManager().getResourcesForApplication(pkg);
                drawable = ResourcesCompat.getDrawable(resources, icon, null);
            }
        } catch (Exception e){
            LogHelper.logx(e);
        }

        return drawable;
    }

    @Override
    public boolean hasParamTitle(){
        return true;
    }

    @Override
    public String getParamTitle(){
        return getParam(PARAM_NAME);
    }

    @Override
    public void showSettingsUi() {
        String title = mContext.getResources().getString(R.string.gaction_title_shortcut);
        // The dialog builds its entries through mShortcutsFactory and reports the chosen entry to
        // onItemSelected, since this action registers itself as the listener.
        DefaultListDialog listDialog = new DefaultListDialog(title, mShortcutsFactory);

        listDialog.setTheme(getDynamicDialogTheme());
        listDialog.addItemSelectionListener(this);
        listDialog.show(getFragmentManager(), null);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // Only successful results that carry data are handled. Request code 0 is accepted but
        // changes nothing.
        if( (resultCode == Activity.RESULT_OK) && data != null){
            switch (requestCode) {
                case 0:
                    break;

                case 1:
                    // EXTRA_SHORTCUT_INTENT holds the intent to launch later, and
                    // EXTRA_SHORTCUT_NAME holds its label.
                    Intent i = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
                    String name = data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
                    // Missing values become empty strings, so this path never stores null for URI
                    // or name.
                    String uri = (i != null) ? i.toUri(0) : "";
                    name = (name == null) ? "" : name;

                    setParam(PARAM_URI, uri);
                    setParam(PARAM_NAME, name);

                    // Called only after both URI and name are written, so listeners see a complete
                    // shortcut.
                    notifyParamsChanged();

                    break;
            }
        }
    }

    private Intent getIntentParam(){
        Intent intent = null;
        String uri = getParam(PARAM_URI);
        if(!uri.isEmpty()){
            try {
                // Flags 0 match the toUri(0) used when storing. A malformed string is logged and
                // the method returns null.
                intent = Intent.parseUri(uri, 0);
            } catch (URISyntaxException e) {
                LogHelper.logx(e);
            }
        }

        return intent;
    }


    @Override
    public void onItemSelected(Entry entry) {
        // The RESOLVE_INFO entry is put into the bundle by ShortcutsFactory.buildEntries.
        ResolveInfo resolveInfo = entry.data().getParcelable("RESOLVE_INFO");
        Intent intent = new Intent(Intent.ACTION_CREATE_SHORTCUT);
        intent.setClassName((resolveInfo.activityInfo.packageName), resolveInfo.activityInfo.name);

        // Icon and package are stored before the creator activity returns. If the user cancels it,
        // they stay set while URI and name keep their previous values.
        setParam(PARAM_ICON, resolveInfo.getIconResource());
        setParam(PARAM_PACKAGE, resolveInfo.activityInfo.packageName);

        // Request code 1 is handled in onActivityResult
        startActivityForResult(intent, 1);
    }


    /**
     * Sorts entries by title with the default-locale Collator, which compares by locale rules
     * rather than raw char codes. The untyped compare casts both sides to Entry and delegates.
     */
    private static final Comparator ALPHA_COMPARATOR =  new Comparator() {
        Collator sCollator = Collator.getInstance();

        @Override
        public int compare(Object lhs, Object rhs) {
            return compare((Entry)lhs, (Entry)rhs);
        }

        public final int compare(Entry a, Entry b) {
            return sCollator.compare(a.getTitle(), b.getTitle());
        }
    };

    /**
     * Inner class, so it reaches the enclosing action's mContext for the PackageManager.
     */
    class ShortcutsFactory implements DefaultListDialog.EntryFactory {

        public Drawable buildIcon(Entry entry) {
            ResolveInfo resolveInfo = entry.data().getParcelable("RESOLVE_INFO");
            PackageManager packageManager = ShortcutAction.this.mContext.getPackageManager();
            return resolveInfo.loadIcon(packageManager);
        }
        /**
         * No entry gets a trailing icon.
         */
        public Drawable buildEndIcon(Entry entry) {

            return null;
        }

        @Override
        public List buildEntries() {
            List<Entry> entries = new ArrayList<>();
            List<ResolveInfo> pickShortcutApps = new ArrayList<>();
            PackageManager packageManager = ShortcutAction.this.mContext.getPackageManager();

            // Each activity that answers ACTION_CREATE_SHORTCUT becomes one entry, so an app with
            // two such activities appears twice.
            pickShortcutApps.addAll(packageManager.queryIntentActivities(new Intent(Intent.ACTION_CREATE_SHORTCUT), 0));

            for (int i = 0; i < pickShortcutApps.size(); i++) {
                ResolveInfo info = pickShortcutApps.get(i);


                CharSequence loadLabel = info.loadLabel(packageManager);
                LogHelper.log("loadLabel "+ loadLabel);
                // Falls back to the activity class name when no label loads. The title is null
                // only if that name is null too.
                if(loadLabel == null) {
                    loadLabel = info.activityInfo.name;
                }
                String title = null;
                if(loadLabel != null){
                    title = loadLabel.toString();
                }

                LogHelper.log("info.activityInfo.name "+ info.activityInfo.name);
                String packageName = info.activityInfo.packageName;

                // The entry keeps the package name and title, and the full ResolveInfo rides in
                // its data bundle for buildIcon and onItemSelected.
                Entry entry = new Entry(packageName, title);

                entry.data().putParcelable("RESOLVE_INFO", info);

                entries.add(entry);

            }

            // Sorted after all entries are built, so the list order does not follow the
            // PackageManager's query order.
            Collections.sort(entries, ALPHA_COMPARATOR);

            return entries;
        }

    }

}
