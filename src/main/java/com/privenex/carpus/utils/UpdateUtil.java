/*
 * Applies preference migrations when the app version changes, and seeds a default set of tilt
 * gestures into the gesture database.
 */
package com.privenex.carpus.utils;

import com.privenex.carpus.App;
import com.privenex.carpus.db.GestureEntity;
import com.privenex.carpus.tilt.Tilt;
import com.privenex.carpus.tilt.TiltSeq;
import com.privenex.tafEventControl.actions.actions.media.CameraAction;
import com.privenex.tafEventControl.actions.actions.media.MediaTogglePlayAction;
import com.privenex.tafEventControl.actions.actions.nav.NavHomeAction;

public class UpdateUtil {

    /**
     * Each step runs when oldVersion is below its threshold: oldVersion 9 runs update10(), while
     * 10 or higher runs nothing.
     */
    public static void runUpdates(int oldVersion, int newVersion){
        if(oldVersion < 10){
            update10();
        }

    }

    /**
     * Turns proximity activation off and gesture preview on.
     */
    public static void update10(){
        App.getActivationPrefHelper().setEnableProximityActivation(false);
        App.getGesturePrefHelper().setEnableGesturePreview(true);
    }


    /**
     * Builds three enabled gestures: forward for home, right for media play/pause, and forward
     * then backward for the camera. All three are added to the database only after they are built.
     */
    public static void addDefaultGestures(){
        TiltSeq tiltSeq = new TiltSeq();
        GestureEntity g = new GestureEntity();
        g.setActionId(NavHomeAction.ID);
        tiltSeq.addTilt(Tilt.FORWARD);
        g.setTiltSeq(tiltSeq.toString());
        g.setEnabled(true);

        GestureEntity g2 = new GestureEntity();
        g2.setActionId(MediaTogglePlayAction.ID);
        // tiltSeq is reused, so it is cleared after g's string is captured. Without the clear, g2
        // would store forward then right.
        tiltSeq.clear();
        tiltSeq.addTilt(Tilt.RIGHT);
        g2.setTiltSeq(tiltSeq.toString());
        g2.setEnabled(true);

        GestureEntity g3 = new GestureEntity();
        g3.setActionId(CameraAction.ID);
        tiltSeq.clear();
        tiltSeq.addTilt(Tilt.FORWARD);
        tiltSeq.addTilt(Tilt.BACKWARD);
        g3.setTiltSeq(tiltSeq.toString());
        g3.setEnabled(true);

        App.getGestureDB().add(g);
        App.getGestureDB().add(g2);
        App.getGestureDB().add(g3);
    }
}
