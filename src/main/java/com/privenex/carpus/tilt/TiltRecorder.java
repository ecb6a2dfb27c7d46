/*
 * Builds a single TiltSeq from tilts delivered by the native proxy after start, or passed to
 * addTilt, and notifies registered listeners of changes or overflow. A tilt is kept only while
 * recording is enabled, the sequence is shorter than mCapacity and the tilt differs from the last
 * one, so immediate repeats collapse. mCapacity starts at 0, so until setCapacity raises it every
 * tilt reports overflow and nothing is stored.
 */
package com.privenex.carpus.tilt;

import com.privenex.carpus.App;
import com.privenex.carpus.jni.JniProxy;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.types.WeakArrayList;

import java.lang.ref.WeakReference;

public class TiltRecorder {

      private TiltSeq mTiltSeq;
      private boolean mEnableRecording;

      private TiltListenerImpl mTiltListener;
      private WeakArrayList<RecordTiltListener> mRecordTiltListeners;
      int mCapacity=0;


      public TiltRecorder(){
            mTiltSeq = new TiltSeq();
            mTiltListener = new TiltListenerImpl(this);
            mEnableRecording=true;
            mRecordTiltListeners = new WeakArrayList<>();
      }



      /**
       * Both callbacks default to no-ops, so subclasses override only the ones they need.
       */
      public static class RecordTiltListener {

            public void onTiltSeqChanged(){

            }

            public void onTiltSeqOverflow(){

            }
      }

      public void start(){
            // stop removes the same listener instance that is registered here.
            App.getJniProxy().addTiltListener(mTiltListener);
      }


      public void stop(){
            App.getJniProxy().removeTiltListener(mTiltListener);
      }

      public void setCapacity(int capacity){
            mCapacity = capacity;
      }

      public void enableRecording(boolean enable){
            mEnableRecording = enable;
      }

      /**
       * Neither this nor clear notifies listeners, unlike cancelLast.
       */
      public void restartSession(){
            mTiltSeq.clear();
      }

      public void clear(){
            mTiltSeq.clear();
      }

      /**
       * Returns the live sequence, so changes made through it skip the listener notifications.
       */
      public TiltSeq getTiltSeq(){
            return mTiltSeq;
      }

      public boolean hasTilts(){
            return mTiltSeq.size()>0;
      }

      public void addTilt(Tilt tilt){
            LogHelper.log("addTilt: "+tilt.toString() );
            onTilt(tilt);

      }


      public void cancelLast(){
            // Listeners hear about it only when a tilt was actually removed.
            if (!mTiltSeq.empty()) {
                  mTiltSeq.removeLast();
                  notifyTiltSeqChangeListeners();
            }
      }

      public void onTilt(Tilt tilt){
            LogHelper.log("server onTilt : "+tilt.toString() );
            if (mEnableRecording) {
                  if (mTiltSeq.size() < mCapacity) {

                        // getLast is null on an empty sequence, so the first tilt is always
                        // stored, including NONE.
                        if (mTiltSeq.getLast()!=tilt) {
                              mTiltSeq.addTilt(tilt);

                              notifyTiltSeqChangeListeners();
                        }
                  }
                  else
                  {
                        // Overflow fires for every tilt received while full, even a repeat of the
                        // last one.
                        notifyTiltSeqOverflowListeners();
                  }
            }
      }


      public void addTiltListener(RecordTiltListener l)
      {
            mRecordTiltListeners.addUnique(l);
      }

      public void removeTiltListener(RecordTiltListener l)
      {
            mRecordTiltListeners.remove(l);
      }

      public void notifyTiltSeqChangeListeners()
      {
            for (RecordTiltListener l: mRecordTiltListeners) {
                  l.onTiltSeqChanged();
            }
      }

      public void notifyTiltSeqOverflowListeners()
      {
            for (RecordTiltListener l: mRecordTiltListeners) {
                  l.onTiltSeqOverflow();
            }
      }


      /**
       * Static, and it reaches the recorder only through a WeakReference, so the proxy's hold on
       * this listener does not keep the recorder alive; once the recorder is collected, tilts are
       * dropped.
       */
      private static class TiltListenerImpl extends JniProxy.TiltListener {
            WeakReference outerPtr;

            public TiltListenerImpl(TiltRecorder enclosingInstance) {
                  outerPtr = new WeakReference(enclosingInstance);
            }


            @Override
            public void onTilt(Tilt tilt) {
                  TiltRecorder recorder = (TiltRecorder) outerPtr.get();
                  if (recorder != null) {
                        recorder.onTilt(tilt);
                  }
            }
      }
}
