/*
 * Event object that bundles a saved gesture's database entity, tilt sequence, action, mode and
 * enabled flag in public fields that the constructor fills once.
 */
package com.privenex.carpus.events;

import com.privenex.carpus.db.GestureEntity;
import com.privenex.carpus.tilt.TiltSeq;
import com.privenex.tafEventControl.actions.Action;

public class GestureSavedStateEvent {

    public GestureEntity entity;
    public TiltSeq tiltSeq;
    public Action action;
    public int mode;
    public boolean enabled;

    public GestureSavedStateEvent(int mode, boolean enabled, GestureEntity entity, TiltSeq tiltSeq, Action action){
        this.mode = mode;
        this.enabled = enabled;
        this.entity = entity;
        this.tiltSeq = tiltSeq;
        this.action = action;
    }
}
