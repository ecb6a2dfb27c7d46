/*
 * Plain in-memory holder for one gesture row, filled by GestureDB.readCursor and turned back into
 * column values by getContentValues.
 */
package com.privenex.carpus.db;

public class GestureEntity {
    public static String TAG = GestureEntity.class.getSimpleName();

    /**
     * -1 marks an entity not yet inserted; GestureDB.add replaces it with the row id returned by
     * insert.
     */
    private int mId = -1;
    private String mTitle="";
    /**
     * Position in the gesture order; GestureDB sets it on add and sorts by it in ascending order.
     */
    private int mWeight;
    private String mTiltSequence ="";
    /**
     * Unlike the other text fields, this one starts as null rather than an empty string.
     */
    private String mActionId =null;
    private String mActionParams ="";
    private boolean mEnabled=false;


    public GestureEntity() {
    }

    public void setId(int id) {
        mId=id;
    }
    public int getId(){
        return mId;
    }

    public void setWeight(int weight) {
        mWeight=weight;
    }
    public int getWeight(){
        return mWeight;
    }

    public void setTitle(String title) {
        mTitle=title;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTiltSeq(String tiltSequence) {
        mTiltSequence =tiltSequence;
    }

    public String getTiltSeq() {
        return mTiltSequence;
    }

    public void setActionId(String actionId) {
        mActionId =actionId;
    }

    public String getActionId() {
        return mActionId;
    }


    public void setActionParams(String actionParams) {
        mActionParams =actionParams;
    }
    public String getActionParams() {
        return mActionParams;
    }

    public void setEnabled(boolean enabled) {
        mEnabled=enabled;
    }

    public boolean getEnabled() {
        return mEnabled;
    }
}
