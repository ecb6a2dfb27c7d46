package com.privenex.carpus.perAppSettings.installedApps.loader;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.PackageHelper;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Loads installed apps on a background thread, drops excluded packages, and sorts the rest by
 * title. The last result is cached for redelivery.
 */
public class InstalledAppsLoader extends AsyncTaskLoader<List<InstalledAppEntry>>
{
    /**
     * Uses a locale-aware Collator, so titles sort by the user's language rules rather than raw
     * character codes.
     */
    private static final Comparator ALPHA_COMPARATOR = new Comparator() {
        private final Collator sCollator = Collator.getInstance();
        public int compare(Object object, Object object1) {
            return sCollator.compare(((InstalledAppEntry)object).getTitle(), ((InstalledAppEntry)object1).getTitle());
        }
    };
    
    // PackageManager of the loader's context.
    final PackageManager mPackageManager;
 
    // The most recent data set.
    private List<InstalledAppEntry> mApps;
 
    // Packages excluded from the list, by exact name or by parent package.
    private List<String> mExcludedPackages = new ArrayList<String>();
    private List<String> mExcludedParentPackages;

    /**
     * A custom Loader that loads all of the installed applications.
     */
    public InstalledAppsLoader(Context context)
    {
        super(context);
 		mPackageManager = getContext().getPackageManager();
    }
  
     /**
      * Callers may pass null, as happens when the intent extra is missing.
      */
     public void setExcludedPackages(List<String> exclusions)
     { 
    	 mExcludedPackages = exclusions;
     }
     
     public void setExcludedParentPackages(List<String> exclusions)
     { 
    	 mExcludedParentPackages = exclusions;
     }
     
    /**
     * Whether the package is excluded itself or lies under an excluded parent package.
     */
    private boolean isExcluded(String pkgName)
    {
    	if (mExcludedPackages != null && mExcludedPackages.contains(pkgName))
    		return true;
        if (mExcludedParentPackages != null)
        {
            for (String parentPkg : mExcludedParentPackages)
            {
            	// The trailing dot keeps sibling names from matching. For example, parent "com.a"
            	// excludes "com.a" and "com.a.b" but not "com.ab".
            	if (pkgName.equals(parentPkg) || pkgName.startsWith(parentPkg +"."))
            		return true;
            }
        }
        return false;
    }
    
    /**
     * Called from a background thread to load the installed apps, sorted by title.
     */
    @Override
    public List<InstalledAppEntry> loadInBackground()
    {
    	LogHelper.log("ADP_AppListLoader", "+++ loadInBackground() called! +++");
    	
        List<String> pkgs = PackageHelper.getInstalledApps(getContext(), false);

        
        List<InstalledAppEntry> items = new ArrayList<InstalledAppEntry>();
        
        // Iterate through the apps
        InstalledAppEntry entry;
        String pkgName;
        String title ;
        
        for (int i=0; i<pkgs.size(); i++)
        {
        	pkgName = pkgs.get(i);
        	
            if(isExcluded(pkgName))
            	continue;

            entry = new InstalledAppEntry(this, pkgName);
            title = PackageHelper.getAppLabel(getContext(), pkgName);
            entry.setTitle(title);
            items.add(entry);
        }

        // Sorting happens after filtering, so only the kept entries are ordered.
        Collections.sort(items, ALPHA_COMPARATOR);
        return items;
    }
    
    @Override
    public void deliverResult(List<InstalledAppEntry> apps)
    {
      if (isReset()) {
          // An async query came in while the loader is reset.  We
          // don't need the result.
          Log.w("ADP_AppListLoader", "+++ Warning! An async query came in while the Loader was reset! +++");
          if (apps != null) {
              releaseResources(apps);
              return;
          }
      }
      
      // The new list is cached before delivery so onStartLoading can hand it out again without
      // reloading.
      List<InstalledAppEntry> oldApps = mApps;
      mApps = apps;

      if (isStarted())
      {
          // If the Loader is in a started state, have the superclass deliver the
          // results to the client.
          LogHelper.log("ADP_AppListLoader", "+++ Delivering results to the LoaderManager for the ListFragment to display! +++");
          super.deliverResult(apps);
      }
      
      // Invalidate the old data as we don't need it any more.
      if (oldApps != null && oldApps != apps) {
          LogHelper.log("ADP_AppListLoader", "+++ Releasing any old data associated with this Loader. +++");
          releaseResources(oldApps);
      }
    }
    
    /**
     * Called when the Loader is started.
     */
    @Override
    protected void onStartLoading()
    {
    	LogHelper.log("ADP_AppListLoader", "+++ onStartLoading() called! +++");
        // Cached data is delivered first. A reload then starts only if content changed or nothing
        // is cached yet.
        if (mApps != null) 
        {
            // If we currently have a result available, deliver it immediately.
            LogHelper.log("ADP_AppListLoader", "+++ Delivering previously loaded data to the client...");
            deliverResult(mApps);
        }
        
        if (takeContentChanged()) 
        {
            // If the data has changed since the last time it was loaded
            // or is not currently available, start a load.
            LogHelper.log("ADP_AppListLoader", "+++ A content change has been detected... so force load! +++");
            forceLoad();
        }
        
        else if (mApps == null) 
        {
            // If the current data is null, load it.
            LogHelper.log("ADP_AppListLoader", "+++ The current data is data is null... so force load! +++");
            forceLoad();
        }
    }
 
    /**
     * Called when the Loader is in a stopped state, so suspends the loading of it.
     */
    @Override
    protected void onStopLoading()
    {
    	LogHelper.log("ADP_AppListLoader", "+++ onStopLoading() called! +++");
    	// Attempt to cancel the current load task if possible.
        cancelLoad();
    }
  
    @Override
    protected void onReset()
    {
    	LogHelper.log("ADP_AppListLoader", "+++ onReset() called! +++");
    	
    	// Ensure the loader is stopped
    	onStopLoading();
    	
    	   // Reset the Loader: to clean-up
       if (mApps != null) 
        {
            releaseResources(mApps);
            mApps = null;
        }
    }
 
    /**
     * The results of a cancelled load are never delivered, so they are released here.
     */
    @Override public void onCanceled(List<InstalledAppEntry> entries)
    {
    	LogHelper.log("ADP_AppListLoader", "+++ onCanceled() called! +++");
    	
    	super.onCanceled(entries);
    	
    	   // Release resources here...
        releaseResources(entries);
    }
    
    @Override
	public void forceLoad() {
    	
    	LogHelper.log("ADP_AppListLoader", "+++ forceLoad() called! +++");
    	
		super.forceLoad();
	}
 
    /**
     * Helper function to take care of releasing resources associated with an actively loaded data set.
     */
  
    private void releaseResources(List<InstalledAppEntry> apps)
    {
    	// For a simple List<> there is nothing to do.
    }
}
