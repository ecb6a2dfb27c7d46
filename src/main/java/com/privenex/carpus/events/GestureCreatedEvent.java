/*
 * Event object that carries the TiltSeq of a newly created gesture and nothing else.
 */
package com.privenex.carpus.events;

import com.privenex.carpus.tilt.TiltSeq;

public class GestureCreatedEvent {


    private TiltSeq mTiltSeq;
    public GestureCreatedEvent(TiltSeq tiltSeq){

        mTiltSeq = tiltSeq;
    }

    public TiltSeq getTiltSeq(){
        return mTiltSeq;
    }
}
