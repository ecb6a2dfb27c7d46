/*
 * Adapter for the managed gestures list, built on ListViewAnimations' ArrayAdapter with undo rows
 * for swipe dismissal. getView binds each GestureEntry to a recycled row through a ViewHolder: it
 * starts a thumbnail task, picks the action icon and title, shows the on/off state, and shows the
 * checkbox only in MODE_SELECTION. Item ids come from the entity id.
 */
package com.privenex.carpus.managedGestures;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nhaarman.listviewanimations.ArrayAdapter;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.undo.UndoAdapter;
import com.privenex.carpus.R;
import com.privenex.carpus.utils.AppUtil;
import com.privenex.taflib.helpers.ThemeHelper;

import java.lang.ref.WeakReference;
import java.util.List;

public class ManagedGesturesAdapter extends ArrayAdapter<GestureEntry> implements UndoAdapter {
    public static String TAG = ManagedGesturesAdapter.class.getSimpleName();


    public static int MODE_DISPLAY =0;
    public static int MODE_SELECTION =1;

    /**
     * Held weakly so the adapter does not keep the activity alive; mContext is the application
     * context, used when the activity is gone.
     */
    private WeakReference mActivityPtr;
    private Context mContext;

    private int mMode;

    public ManagedGesturesAdapter(Activity activity){
        mActivityPtr = new WeakReference(activity);
        mContext = activity.getApplicationContext();

        mMode = MODE_DISPLAY;
    }

    @NonNull
    @Override
    public View getUndoView(int position, View convertView, @NonNull ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            Activity activity = (Activity) mActivityPtr.get();
            if (activity != null) {
                view = LayoutInflater.from(activity).inflate(R.layout.undo_row, parent, false);
            }
        }
        return view;

    }

    @NonNull
    @Override
    public View getUndoClickView(@NonNull View view) {
        return view.findViewById(R.id.undo);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        Activity context = (Activity) mActivityPtr.get();

        if (null == context) {
            // With the activity gone, an empty placeholder view is returned and nothing is bound.
            view = new View(mContext);
        } else {
            final ViewHolder holder;

            if (null == view) {
                LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.list_item_managed_gestures, parent, false);
                holder = new ViewHolder();
                holder.gestureIcon = (ImageView) view.findViewById(R.id.iv_gestureIcon);
                holder.gestureTitle = (TextView) view.findViewById(R.id.tv_gestureTitle);
                holder.actionIcon = (ImageView) view.findViewById(R.id.iv_actionIcon);
                holder.stateIcon = (ImageView) view.findViewById(R.id.stateIcon);
                holder.selected = (CheckBox) view.findViewById(R.id.cb_selected);

                // The listener is attached once per inflated row and finds its entry through the
                // checkbox tag, which is reset on every bind, so a recycled row updates the entry
                // it shows now.
                holder.selected.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CheckBox cb = (CheckBox)v;
                        GestureEntry entry = (GestureEntry)cb.getTag();
                        entry.setSelected(cb.isChecked());
                    }
                });
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();

                // A recycled row may still have a thumbnail task for its previous entry;
                // cancelling it keeps that task from drawing an old gesture into this row.
                DrawGestureTask task = (DrawGestureTask)holder.gestureIcon.getTag(R.id.iv_gestureIcon);
                if (task != null) task.cancel(true);
                holder.gestureIcon.setTag( R.id.iv_gestureIcon, null);

            }

            GestureEntry entry = getItem(position);

            // Cleared first so the old thumbnail is not shown while the new task runs; the task is
            // stored under the view id tag so the next bind can cancel it.
            holder.gestureIcon.setImageBitmap(null);
            if (entry.getTiltSeq() != null && context != null) {
                DrawGestureTask task = new DrawGestureTask(context, holder.gestureIcon);
                task.execute(entry.getTiltSeq());
                holder.gestureIcon.setTag( R.id.iv_gestureIcon, task);
            }
            Drawable icon = null;

            // A parameterised action may supply its own icon and title, where a non-empty param
            // title wins and an empty one falls back to the action title; a missing param icon
            // falls back to the tinted action icon, and no action at all gives the themed default
            // icon and default title.
            if (entry.getAction() != null) {
                String title = null;
                if (entry.getAction().hasParams()) {

                    icon = entry.getAction().getParamIcon();
                    title = entry.getAction().getParamTitle();
                    if (title != null && !title.isEmpty()) holder.gestureTitle.setText(title);
                    else  holder.gestureTitle.setText(entry.getAction().getTitle());
                }

                if (icon == null){
                    icon = ContextCompat.getDrawable(mContext, entry.getAction().getIconResId(context));
                    icon = AppUtil.tintActionIcon(context, icon);
                }

                // Reached with a null title for actions without params, and also when the param
                // title is null, in which case the same action title is set again.
                if (title == null)  holder.gestureTitle.setText( entry.getAction().getTitle());
            }
            else {
                icon = ContextCompat.getDrawable(mContext, ThemeHelper.getResourceId(context, R.attr.ic_gaction));
                icon = AppUtil.tintActionIcon(context, icon );
                         holder.gestureTitle.setText(context.getResources().getString(R.string.gesture_defaultTitle));

            }

            holder.actionIcon.setImageDrawable(icon);

            // Needs an entry built from a GestureEntity, since entries from the no-argument
            // constructor have no entity.
            if (entry.getEntity().getEnabled() ){
                holder.stateIcon.setImageResource(R.drawable.ic_gesture_state_on);
            }
            else {
                holder.stateIcon.setImageResource(R.drawable.ic_gesture_state_off);
            }

            holder.selected.setChecked(entry.getSelected());
            holder.selected.setTag(entry);

            if (mMode == MODE_DISPLAY){
                holder.selected.setVisibility(View.GONE);
            }
            else {
                holder.selected.setVisibility(View.VISIBLE);
            }

        }

        return view;
    }

    /**
     * Replaces all items; each element must be a GestureEntry or the cast throws, and a null list
     * just empties the adapter.
     */
    public void setData(List<?> data){
        clear();
        if (data != null) {
            for (int i = 0; i < data.size(); i++) {
                add((GestureEntry) data.get(i));
            }
        }
    }

    @Override
    public long getItemId(int position) {
        // Uses the entity's id, which hasStableIds declares stable across data changes.
        return getItem(position).getEntity().getId();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    static class ViewHolder {
        public ImageView gestureIcon;
        public TextView gestureTitle;
        public ImageView actionIcon;
        public ImageView stateIcon;
        public CheckBox selected;

    }

}
