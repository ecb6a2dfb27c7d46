/*
 * Shows list entries as rows holding a title, an optional checkbox and two icons, and loads each
 * row's icons off the main thread. getView inflates a row once and caches its child views in a
 * ViewHolder stored as the row's tag. When a row is reused, it cancels the icon task still pending
 * for the previous item and then starts a new one for the current item. The icon task reaches the
 * entry factory and the row's image views only through weak references. setEntryFactory must be
 * called before rows are drawn, or no icons are loaded.
 */
package com.privenex.tafEventControl.ruic.listDialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.privenex.tafEventControl.R;
import com.privenex.taflib.helpers.LogHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class DefaultListAdapter extends ArrayAdapter {
    public static int MODE_DISPLAY = 0;
    public static int MODE_SELECTION = 1;

    private Context mContext;
    private WeakReference mActivityPtr;
    private WeakReference mEntryFactoryPtr;

    private int mMode;
    private int mLayoutId;

    /**
     * Loads both icons of one entry in the background; index 0 of the resulting list holds the
     * start icon and index 1 the end icon. A null result means the factory was collected or the
     * task was cancelled, and then nothing is drawn.
     */
    public static class LoadIconTask extends AsyncTask<Entry, Integer, List> {
        public WeakReference mStartIconViewPtr;
        public WeakReference mEndIconViewPtr;
        WeakReference mEntryFactoryPtr;


        public LoadIconTask(ImageView startIconView, ImageView endIconView, WeakReference entryFactoryPtr) {
            mStartIconViewPtr = new WeakReference(startIconView);
            mEndIconViewPtr = new WeakReference(endIconView);
            mEntryFactoryPtr = entryFactoryPtr;
        }

        @Override
        protected List doInBackground(Entry... entry) {
            DefaultListDialog.EntryFactory entryFactory = (DefaultListDialog.EntryFactory) mEntryFactoryPtr.get();
            if (entryFactory == null)
                return null;
            List list = new ArrayList();
            // Checked after the factory lookup so that a task cancelled by row reuse skips
            // building icons for an item the row no longer shows.
            if (isCancelled())
                return null;
            else {
                Drawable startDrawable = entryFactory.buildIcon(entry[0]);
                Drawable endDrawable = entryFactory.buildEndIcon(entry[0]);
                list.add(0, startDrawable);
                list.add(1, endDrawable);
            }
            return list;
        }

        @Override
        protected void onPostExecute(List drawableList) {
            // Set the loaded icons to the views that are still alive
            LogHelper.log("onPostExecute");

            // AsyncTask does not call onPostExecute for a cancelled task, so this only guards the
            // null results returned by doInBackground.
            if (drawableList == null)
                return;
            ImageView startIconView = (ImageView) mStartIconViewPtr.get();
            ImageView endIconView = (ImageView) mEndIconViewPtr.get();
            // Either view may have been collected since the task started, so each one is set
            // independently.
            if (startIconView != null)
                startIconView.setImageDrawable((Drawable) drawableList.get(0));
            if (endIconView != null)
                endIconView.setImageDrawable((Drawable)drawableList.get(1));
        }


    }

    public DefaultListAdapter(Activity activity, int layoutId) {
        // The resource given to the superclass is not the row layout, because getView below
        // inflates mLayoutId instead. The application context is kept so that a placeholder row
        // can still be created after the activity is gone.
        super(activity.getApplicationContext(), android.R.layout.simple_list_item_checked);
        mContext = activity.getApplicationContext();
        mActivityPtr = new WeakReference(activity);
        // Starts in display mode, where getView hides the checkbox.
        mMode = MODE_DISPLAY;

        // -1 means no custom layout. A replacement layout must contain start_icon, end_icon,
        // tv_title and cb_selected views, because getView looks them up and uses them without null
        // checks.
        if (layoutId != -1)
            mLayoutId = layoutId;
        else
            mLayoutId =  R.layout.bean_default_list_dialog_item;

    }

    public void setEntryFactory(WeakReference entryFactoryPtr) {
        mEntryFactoryPtr = entryFactoryPtr;
    }

    /**
     * Caches the row's child views so that findViewById runs once per inflated row rather than on
     * every bind.
     */
    static class ViewHolder {
        public TextView title;
        public CheckBox selected;
        public ImageView endIcon;
        public ImageView startIcon;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        // Once the activity has been collected there is nothing to inflate with, so an empty
        // placeholder view is returned instead of a row.
        Activity activity = (Activity) mActivityPtr.get();
        if (activity == null) {
            rowView = new View(mContext);
        } else {

            // reuse views
            if (rowView == null) {
                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(mLayoutId, parent, false);
                // configure view holder
                ViewHolder viewHolder = new ViewHolder();

                viewHolder.startIcon = (ImageView) rowView.findViewById(R.id.start_icon);
                viewHolder.endIcon = (ImageView) rowView.findViewById(R.id.end_icon);

                viewHolder.title = (TextView) rowView.findViewById(R.id.tv_title);
                viewHolder.selected = (CheckBox) rowView.findViewById(R.id.cb_selected);
                // The checkbox's tag is the entry it currently shows, set when binding in
                // selection mode. A click therefore writes the new state into that entry even
                // after the row has been recycled for another item.
                viewHolder.selected.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CheckBox cb = (CheckBox) v;
                        Entry entry = (Entry) cb.getTag();
                        entry.setSelected(cb.isChecked());
                    }
                });

                rowView.setTag(viewHolder);
            }else{

                // cancel an outGoing load icon task
                ViewHolder viewHolder = (ViewHolder) rowView.getTag();

                // The pending icon task is stored on the start icon view with the start_icon id as
                // its key. Cancelling it stops the previous item's icons from landing on this
                // reused row.
                LoadIconTask oldTask = (LoadIconTask) viewHolder.startIcon.getTag(R.id.start_icon);
                if (oldTask != null) {
                    oldTask.cancel(true);
                }

                viewHolder.startIcon.setTag(R.id.start_icon,null);
            }

            // fill data
            ViewHolder holder = (ViewHolder) rowView.getTag();
            final Entry item = (Entry) getItem(position);

            // Without a factory no task is started, and the icon views keep whatever they showed
            // before.
            if (mEntryFactoryPtr != null) {
                // Clears both icons so a recycled row does not show the previous item's icons
                // while the new ones load.
                holder.startIcon.setImageBitmap(null);
                holder.endIcon.setImageBitmap(null);
                LoadIconTask loadIconTask = new LoadIconTask( holder.startIcon, holder.endIcon, mEntryFactoryPtr);
                loadIconTask.execute(item);
                // Recorded on the view so that the next reuse of this row can find and cancel the
                // task.
                holder.startIcon.setTag(R.id.start_icon, loadIconTask);

            }

            holder.title.setText(item.getTitle());
            if (mMode == MODE_DISPLAY) {
                holder.selected.setVisibility(View.GONE);
            } else {
                holder.selected.setChecked(item.getSelected());
                holder.selected.setTag(item);
                holder.selected.setVisibility(View.VISIBLE);
            }
        }
        return rowView;
    }

    /**
     * Replaces the adapter's contents with data, in list order; a null list leaves the adapter
     * empty.
     */
    public void setData(List data) {
        clear();
        if (data != null) {
            for (int i = 0; i < data.size(); i++) {
                add(data.get(i));
            }
        }
    }





}
