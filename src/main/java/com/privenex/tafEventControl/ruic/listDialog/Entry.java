package com.privenex.tafEventControl.ruic.listDialog;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the list dialog's tree: an id and a title, children in insertion order, a selected
 * flag and a bundle of extras.
 */
public class Entry {
    private final String mId;
    private final String mTitle;
    private final Bundle mData = new Bundle();
    private final List<Entry> mEntries = new ArrayList<>();
    private Entry mParent;
    private boolean mSelected;

    public Entry(String id, String title) {
        mId = id;
        mTitle = title;
    }

    public String getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    public Bundle data() {
        return mData;
    }

    public void addEntry(Entry child) {
        child.mParent = this;
        mEntries.add(child);
    }

    public Entry getParent() {
        return mParent;
    }

    public List getRootEntries() {
        return new ArrayList<>(mEntries);
    }

    public boolean hasEntries() {
        return !mEntries.isEmpty();
    }

    public void setSelected(boolean selected) {
        mSelected = selected;
    }

    public boolean getSelected() {
        return mSelected;
    }
}
