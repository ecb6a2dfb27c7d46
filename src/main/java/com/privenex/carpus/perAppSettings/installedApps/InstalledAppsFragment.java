package com.privenex.carpus.perAppSettings.installedApps;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.privenex.carpus.R;
import com.privenex.carpus.perAppSettings.installedApps.loader.InstalledAppEntry;
import com.privenex.carpus.perAppSettings.installedApps.loader.InstalledAppsLoader;
import com.privenex.taflib.helpers.LogHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick installed apps and returns their package names to the calling activity as a
 * result.
 */
public class InstalledAppsFragment extends ListFragment implements LoaderManager.LoaderCallbacks<List<InstalledAppEntry>>, SearchView.OnQueryTextListener
{
	// For static logging
	public static String TAG = InstalledAppsFragment.class.getSimpleName();
	
    // This is the Adapter being used to display the list's data.
    private InstalledAppsAdapter mAdapter;

    @Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
		
		LogHelper.log(TAG, "onActivityCreated");
        
        //Have this fragment contribute to the action bar
        setHasOptionsMenu(true); 
    	
        // Create an empty adapter we will use to display the loaded data.
        mAdapter = new InstalledAppsAdapter(getActivity());
        
        // Set some text to display if there is no data available
        setEmptyText("No applications");

        // set this empty ListAdapter, before we have loaded real data
        setListAdapter(mAdapter);

        // Start out with a progress indicator.
        setListShown(false);

        getListView().setTextFilterEnabled(false);
        
        LogHelper.log(TAG, "+++ Calling initLoader()! +++");
        
        // Prepare the loader. Either re-connect with an existing one,
        // or start a new one.
        
        Loader loader = getLoaderManager().getLoader(1);
        if (loader==null)
        	LogHelper.log(TAG, "+++ Initializing the new Loader... +++");
        else
        	LogHelper.log(TAG, "+++ Reconnecting with existing Loader (id '1')... +++");
        
        // This reconnects to an existing loader across configuration changes. In that case
        // onCreateLoader is not called again, and the exclusion extras are not re-read.
        getLoaderManager().initLoader(1, null, this);	
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) 
	{
		super.onCreateOptionsMenu(menu, inflater);
		SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
		inflater.inflate(R.menu.menu_installed_apps, menu);
		SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
		searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
		searchView.setOnQueryTextListener(this);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
	    switch (item.getItemId()) 
	    {
           // The home button returns the selection and finishes the activity.
           case android.R.id.home:
             sendResult();
             return false;
           default:
        	   return super.onOptionsItemSelected(item);
        }

	}

	public void onListItemClick(ListView l, View v, int position, long id) 
	{
		super.onListItemClick(l, v,  position,  id);
		InstalledAppEntry item = (InstalledAppEntry) getListAdapter().getItem(position);
		// Selection is kept on the entry, so toggling here and notifying the adapter re-binds the
		// checkbox state.
		item.setSelected(!item.getSelected());
		mAdapter.notifyDataSetChanged();
	}
 
    private void sendResult()
    {
    	ArrayList<String> result = new ArrayList<String>();
        Intent intent = new Intent();
    	
    	String pkg ;
    	InstalledAppEntry entry ;
    	// getCount reflects the adapter's current filtered items, so an active search narrows
    	// which selections are returned.
    	for (int i=0; i<mAdapter.getCount(); i++)
    	{
    		entry = (InstalledAppEntry) mAdapter.getItem(i);
    		if (entry.getSelected())
    		{
    			pkg = entry.getPackageName();
    			result.add(pkg);
    		}
    	}
        
        // Callers read the selected package names under the "keySelectedApps" key. An empty list
        // is sent when nothing is selected.
        intent.putStringArrayListExtra("keySelectedApps", result);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }
    
	/*
	* Callback that's invoked when the system has initialized the Loader and
	* is ready to start the query. This usually happens when initLoader() is
	* called. The loaderID argument contains the ID value passed to the
	* initLoader() call.
	*/
	@Override
	public Loader<List<InstalledAppEntry>> onCreateLoader(int id, Bundle args) 
	{
		LogHelper.log(TAG, "+++ onCreateLoader() called! +++");
		
		InstalledAppsLoader loader =  new InstalledAppsLoader(getActivity());

		Intent i = getActivity().getIntent();
		if ( i != null )
		{
			// Either extra may be absent. The loader then receives null for that list.
			ArrayList<String> excludedPkgs = i.getStringArrayListExtra("keyExcludedPackages");
			ArrayList<String> exclParentPkgs = i.getStringArrayListExtra("keyExcludedParentPackages");
			loader.setExcludedPackages(excludedPkgs);
			loader.setExcludedParentPackages(exclParentPkgs);
		}

		return loader;
	}
	
	/*
	* Callback that's invoked when the loader has finished loading
	* the list of installed apps.
	*/
	public void onLoadFinished(Loader<List<InstalledAppEntry>> loader, List<InstalledAppEntry> data) 
	{
		LogHelper.log(TAG, "+++ onLoadFinished() called! +++");

	    // Set the new data in the adapter.
		mAdapter.setData(data);
        
        // The list should now be shown.
        if (isResumed()) 
        {
            setListShown(true);
        } 
        else 
        {
            setListShownNoAnimation(true);
        }
	}

	/*
	* Callback that's invoked when the loader is reset and its data
	* is no longer available.
	*/
	public void onLoaderReset(Loader<List<InstalledAppEntry>> loader)
	{
		LogHelper.log(TAG, "+++ onLoadReset() called! +++");

		// Clear the data in the adapter.
		mAdapter.setData(null);
	}


	/**
	 * This method is called when the user submits the query. This could be due to the
	 * user pressing the search button on their keyboard or tapping on the search button
	 * in the AutoCompleteTextView dropdown.
	 */
	@Override
	public boolean onQueryTextSubmit(String constraint)
	{
		LogHelper.log(TAG, "onQueryTextSubmit : " + constraint);
		return false; 
	}

	/**
	 * This method is called when the query text changes, filtering the list.
	 */
	@Override
	public boolean onQueryTextChange(String constraint)
	{
	      LogHelper.log(TAG, "onQueryTextChange : " + constraint);
	      // An empty query passes null to the filter, which brings back the full list.
	      if ( TextUtils.isEmpty(constraint) )
              mAdapter.getFilter().filter(null);
          else
              mAdapter.getFilter().filter(constraint.toString());
	      // Returning true marks the change as handled here.
	      return true;        
	}

}
