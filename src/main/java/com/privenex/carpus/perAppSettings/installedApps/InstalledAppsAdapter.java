/*
 * Shows installed-app entries as list rows, each with an icon, a title and a checkbox whose state
 * is written back onto its entry. Rows are recycled: a row is inflated once, with a ViewHolder
 * caching its child views and a click listener that finds its entry through the checkbox tag. Each
 * getView call rebinds that holder to the item at the current position. setData replaces all
 * items.
 */
package com.privenex.carpus.perAppSettings.installedApps;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.privenex.carpus.R;
import com.privenex.carpus.perAppSettings.installedApps.loader.InstalledAppEntry;

import java.util.List;

public class InstalledAppsAdapter extends ArrayAdapter
{     
    public static String TAG = InstalledAppsAdapter.class.getSimpleName();
    private LayoutInflater mInflater;
 
    /**
     * Initialize the adapter
     */
    public InstalledAppsAdapter(Context context)
    {
        // getView inflates its own row layout, so this built-in layout is not used for rows.
        super(context, android.R.layout.simple_list_item_checked);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE );   // Cache the LayoutInflater to avoid asking for a new one each time.
    }
 
    /**
     * Populate new items in the list.
     */
    @Override public View getView(int position, View convertView, ViewGroup parent) 
    {
        View view;
    	ViewHolder holder;
    	
        if (convertView == null) 
        {
            view = mInflater.inflate(R.layout.installed_apps_list_item, parent, false);
            holder = new ViewHolder();
            holder.appIconView = (ImageView) view.findViewById(R.id.ivAppIcon);
            holder.appTitleView = (TextView) view.findViewById(R.id.tvAppTitle);
            holder.selectedView = (CheckBox) view.findViewById(R.id.cbSelected);
            // The listener is attached once per inflated row and reads the entry from the checkbox
            // tag at click time, so it stays correct after the row is reused for another position.
            holder.selectedView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CheckBox cb = (CheckBox) v;
					((InstalledAppEntry)cb.getTag()).setSelected(cb.isChecked());
				}
			});
            view.setTag(holder);
        } 
        else 
        {
        	view = convertView;
        	holder = (ViewHolder) view.getTag();
        }
 
        
        InstalledAppEntry item = (InstalledAppEntry) getItem(position);
 
        holder.appIconView.setImageDrawable(item.getIcon(getContext()));
        holder.appTitleView.setText(item.getTitle());
        // setChecked does not fire the click listener, so binding a row never changes an entry's
        // selection.
        holder.selectedView.setChecked(item.getSelected());
        // The tag is reset on every bind; without it a reused row's checkbox would update the
        // entry it showed before.
        holder.selectedView.setTag(item);
        return view;
    }
 
    /**
     * Set a new data list
     * @param data The list of installed apps
     */
    public void setData(List<InstalledAppEntry> data) 
    {
        // A null list clears the adapter and leaves it empty.
        clear();
        if (data != null) 
        {
            for (int i = 0; i < data.size(); i++) 
            {
            	add(data.get(i));
            }
 
        }   
    }
 
 
    static class ViewHolder 
    {
        public ImageView appIconView;
        public TextView appTitleView;
        public CheckBox selectedView;
    }
}
