/*
 * Matches a recorded tilt sequence against stored gestures: enabled entries are fetched by the
 * sequence's text form, and each is turned into a Result that wraps its parameterised action. No
 * match gives an empty list.
 */
package com.privenex.carpus.tilt;

import com.privenex.carpus.App;
import com.privenex.carpus.db.GestureEntity;
import com.privenex.tafEventControl.actions.Action;
import com.privenex.taflib.helpers.LogHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives a Tilt sequence and returns a list of matching actions.
 */
public class TiltRecognizer {
      public TiltRecognizer(){

      }

      public static class Result{
            private Action mAction;
            public Result ( Action action){
                  mAction = action;
            }

            public Action action(){
                  return mAction;
            }
      }

      public List<Result> recognize(TiltSeq tiltSeq){


            List<Result> actions = new ArrayList<Result>();


            LogHelper.log("recognize : "+tiltSeq.toString());
            // The lookup key is TiltSeq.toString, so LEFT then RIGHT is sent as "left:right".
            List<GestureEntity> list= App.getGestureDB().getEnabledEntriesByTiltSeq(tiltSeq.toString());
            for (GestureEntity entry: list) {
                  Action action = App.getActionManager().findAction(entry.getActionId());
                  // The entry's stored parameter string is applied to the action before it is
                  // wrapped.
                  action.paramsFromString(entry.getActionParams());
                  actions.add(new Result(action));
            }

            return actions;
      }

}
