/*
 * Holds one installed package's name, its display label and the user's selection flag, which
 * starts false. The label is set after construction and also returned by toString, which
 * ArrayAdapter filtering matches against. The icon is looked up from the package manager on each
 * call rather than stored.
 */
package com.privenex.carpus.perAppSettings.installedApps.loader;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.privenex.taflib.helpers.LogHelper;

public class InstalledAppEntry {
    private final InstalledAppsLoader mLoader;
    private String mPackage;
    private String mLabel;
    private boolean mSelected=false;

    public InstalledAppEntry(InstalledAppsLoader loader, String pkg) {
        mLoader = loader;
        mPackage = pkg;
    }

    public void setSelected(boolean selected)
    {
    	mSelected = selected;
    }
    
    public boolean getSelected()
    {
    	return mSelected;
    }
    
    public String getPackageName()
    {
    	return mPackage;
    }
    
    public void setTitle(String label)
    {
    	mLabel = label;
    }
    
    public String getTitle()
    {
    	return mLabel;
    }
    
    public Drawable getIcon(Context context)
    {
        PackageManager pm = context.getPackageManager();
        Drawable res = null;
    	try {
			res = pm.getApplicationIcon(mPackage);
		} catch (PackageManager.NameNotFoundException e) {
			LogHelper.logx(e);
			// If the package is no longer installed, the error is logged and the platform's
			// default app icon is returned, taken through the loader's context.
			res = mLoader.getContext().getResources().getDrawable(android.R.drawable.sym_def_app_icon);
		}
    	return res;
    }
    
    @Override 
    public String toString(){
    	return mLabel;
    }
}
