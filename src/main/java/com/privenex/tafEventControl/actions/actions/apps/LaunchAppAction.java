/*
 * An action that opens an app chosen by the user and keeps the app's package name in a single
 * string param. showSettingsUi() lists installed apps in a DefaultListDialog fed by
 * InstalledAppsFactory. Picking an entry stores its package through onItemSelected and notifies
 * params listeners. run() asks PackageManager for that package's launch intent and starts it. The
 * param title and icon are read back from PackageManager, and getInstance() returns a copy, so
 * each lookup through the manager gets separate params.
 */
package com.privenex.tafEventControl.actions.actions.apps;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.privenex.tafEventControl.R;
import com.privenex.tafEventControl.actions.Action;
import com.privenex.tafEventControl.actions.BaseActionManager;
import com.privenex.tafEventControl.ruic.listDialog.DefaultListDialog;
import com.privenex.tafEventControl.ruic.listDialog.Entry;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.PackageHelper;
import com.privenex.taflib.helpers.ResHelper;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LaunchAppAction extends Action  implements DefaultListDialog.ItemSelectionListener{

    public static String ID = "launchApp";
    public static String PARAM_PACKAGE = "paramPackageName";
    private InstalledAppsFactory mInstalledAppsFactory;


    public LaunchAppAction(BaseActionManager actionManager) {

        super(actionManager,
                ID,
                ResHelper.getResString(actionManager.getContext(),R.string.gaction_title_launchApp),
                R.attr.ic_gaction_launch_app);

        // The base constructor ran Action's private init(), not this one, so the factory is built
        // here. A copy from createCopy() shares this factory, because clone copies the reference.
        init();
    }

    private void init() {

		mInstalledAppsFactory = new InstalledAppsFactory();
    }


    @Override
    public void resetParams() {
        // The empty default keeps getParam off its missing-key path and makes areParamsSet()
        // return false until an app is chosen.
        setParam(PARAM_PACKAGE, "");
    }

    @Override
    public Action getInstance() {
        return createCopy();
    }

    @Override
    public void run() {
        LogHelper.log( "LaunchAppAction run : ");
        PackageManager packageManager = mContext.getPackageManager();

        String packageName = getParam(PARAM_PACKAGE);
        LogHelper.log( "packageName  : "+packageName);

        // An empty package means no app has been chosen, so running does nothing.
        if(packageName == null || packageName.isEmpty()) return;

        Intent i = packageManager.getLaunchIntentForPackage(packageName);
        // The package may have been uninstalled or have no launcher activity
        if(i == null) return;
        mContext.startActivity(i);
    }

    @Override
    public boolean areParamsSet() {

        return !getParam(PARAM_PACKAGE).isEmpty();
    }

    @Override
    public boolean hasParamIcon() {
        return true;
    }

    @Override
    public Drawable getParamIcon() {
       Drawable drawable = null;
        String pkg = getParam(PARAM_PACKAGE);
        // The icon stays null when no package is set or when the package can no longer be found.
        if(!pkg.isEmpty()) {
            drawable = getAppIcon(pkg);

        }
        return drawable;
    }

    @Override
    public boolean hasParamTitle() {
        return true;
    }
    @Override
    public String getParamTitle() {
        // getAppTitle returns null for an uninstalled package, so this can return null as well as
        // an empty string.
        String title = "";
        if(!getParam(PARAM_PACKAGE).isEmpty())
            title = getAppTitle(getParam(PARAM_PACKAGE));

        return title;
    }


	@Override
    public void showSettingsUi() {
        String dialogTitle = mContext.getResources().getString(R.string.gaction_title_launchApp);

		DefaultListDialog dialog = new DefaultListDialog(dialogTitle, mInstalledAppsFactory);
        // The dynamic dialog theme is 0 when no host activity is reachable.
        dialog.setTheme(getDynamicDialogTheme());

        dialog.addItemSelectionListener(this);
		dialog.show(getFragmentManager(), null);

    }

    private String getAppTitle(String pkgName){

        PackageManager pm = mContext.getPackageManager();
		CharSequence title ;

        try {
            title = pm.getApplicationInfo(pkgName, 0).loadLabel(pm);

        } catch (PackageManager.NameNotFoundException e) {
            LogHelper.logx(e);
            return null;
        }
		return title.toString();
    }

    private Drawable getAppIcon(String pkgName) {
		Drawable appIcon ;
        PackageManager pm = mContext.getPackageManager();
        
        try {
            appIcon = pm.getApplicationIcon(pkgName);
            
        } catch (PackageManager.NameNotFoundException e) {
            LogHelper.logx(e);
            appIcon = null;
        }
        return appIcon;

    }

    @Override
    public void onItemSelected(Entry item) {
        // Entries are built as Entry(packageName, title), so the entry id is the package name to
        // launch.
        setParam(PARAM_PACKAGE, item.getId());
        notifyParamsChanged();
    }

    class InstalledAppsFactory implements DefaultListDialog.EntryFactory {

        @Override
        public Drawable buildIcon(Entry item) {
            return getAppIcon(item.getId());
        }

        @Override
        public Drawable buildEndIcon(Entry item) {
            return null;
        }

        @Override
        public List buildEntries() {
            List entriesUserApps = new ArrayList();
            List entriesSysApps = new ArrayList();

            List entries = new ArrayList();

            String packageName;
            List<String> packages;
            packages = PackageHelper.getUserApps(mContext, false);

            List<String> systemApps = PackageHelper.getSystemApps(mContext);
            for(int i=0; i < packages.size(); i++) {
                packageName =  packages.get(i);
                String appTitle = PackageHelper.getAppLabel(mContext, packageName);
                if(appTitle.isEmpty()) appTitle = packageName;
                entriesUserApps.add(new Entry(packageName, appTitle));
            }

            Collections.sort(entriesUserApps, ALPHA_COMPARATOR);

            for(int i=0; i < systemApps.size(); i++) {
                packageName =  systemApps.get(i);
                String appTitle = PackageHelper.getAppLabel(mContext, packageName);
                if(appTitle.isEmpty()) appTitle = packageName;

                entriesSysApps.add(new Entry(packageName, appTitle));
            }

            Collections.sort(entriesSysApps, ALPHA_COMPARATOR);


            entries.addAll(entriesUserApps);
            entries.addAll(entriesSysApps);

            return entries;
        }
    }


    /**
     * Collator compares titles by locale rules rather than raw char codes, so "alpha" sorts before
     * "Zeta" even though 'Z' has a lower code than 'a'.
     */
    private static final Comparator ALPHA_COMPARATOR = new Comparator() {
        private final Collator sCollator = Collator.getInstance();

        @Override
        public int compare(Object o1, Object o2) {
            return compare((Entry)o1, (Entry)o2);
        }
        public final int compare(Entry a, Entry b) {
            return sCollator.compare(a.getTitle(), b.getTitle());
        }

    };


}
