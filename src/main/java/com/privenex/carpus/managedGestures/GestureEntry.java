/*
 * List row model that pairs a stored GestureEntity with its decoded TiltSeq and with the Action
 * found by its id, plus a selection flag that starts false. The entity constructor decodes both
 * from the entity's stored strings, while the no-argument constructor leaves the entity, the
 * sequence and the action null.
 */
package com.privenex.carpus.managedGestures;

import com.privenex.carpus.App;
import com.privenex.carpus.db.GestureEntity;
import com.privenex.carpus.tilt.TiltSeq;
import com.privenex.tafEventControl.actions.Action;

public class GestureEntry{

    private GestureEntity mEntity;
    private TiltSeq mTiltSeq;
    private boolean mSelected;
    private Action mAction;

    public GestureEntry(){
        init();
    }

    public GestureEntry(GestureEntity entity){
        mEntity = entity;
        setTiltSeq(mEntity.getTiltSeq());
        setAction(entity.getActionId(), entity.getActionParams());
        init();
    }

    private void init(){
        mSelected = false;
    }

    public GestureEntity getEntity(){
        return mEntity;
    }

    public void setTiltSeq(String seq){
        // An empty string gives an empty TiltSeq instead of being parsed, and a null string throws
        // here.
        if (seq.isEmpty()) mTiltSeq = new TiltSeq();
        else mTiltSeq = TiltSeq.fromString(seq);
    }

    public TiltSeq getTiltSeq(){
        return mTiltSeq;
    }

    public void setAction(String actionId, String params){
        mAction = App.getActionManager().findAction(actionId);
        // An unknown id leaves mAction null, and the params string is then not used.
        if (mAction != null)  mAction.paramsFromString(params);
    }

    public Action getAction(){
        return mAction;
    }

    public void setSelected(boolean selected){
        mSelected = selected;
    }

    public boolean getSelected(){
        return mSelected;
    }
}
