/*
 * Ordered list of tilts with two serialised forms: a colon-joined string from toString that
 * fromString parses back, and a Parcel string list of the same names. Duplicates and NONE are
 * accepted as given. exportToBitmap renders the sequence by building a throwaway GesturePlotView.
 */
package com.privenex.carpus.tilt;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.privenex.taflib.helpers.LogHelper;

import java.util.ArrayList;
import java.util.List;

public class TiltSeq implements Parcelable {

      /**
       * Public and non-final, so changing it alters both toString output and fromString parsing;
       * split reads it as a regex, and ':' matches literally.
       */
      public static String TILT_SEPARATOR = ":";


      private ArrayList<Tilt> mTilts;

      public TiltSeq() {
            init();
      }

      void init(){
            mTilts = new ArrayList<Tilt>();
      }

      public boolean empty(){
            return mTilts.size()==0;
      }

      public int size(){
            return mTilts.size();
      }

      public List<Tilt> tilts(){
            // Returns the backing list itself, so edits through it change this sequence.
            return mTilts;
      }


      public void addTilt(Tilt tilt){
            mTilts.add(tilt);
      }

      public Tilt get(int i){
            return  mTilts.get(i);
      }

      public void removeLast(){
            if (mTilts.size()>0)
                  mTilts.remove(mTilts.size()-1);
      }


      public Tilt getLast(){
            if (mTilts.size()>0)
                  return  mTilts.get(mTilts.size()-1);

            // Null on empty; TiltRecorder relies on this for its first-tilt comparison.
            return null;
      }

      public void clear( ){
            mTilts.clear();
      }

      public static TiltSeq fromString(String strRep) {
            TiltSeq seq = new TiltSeq();
            // "right:left" splits into two names; an empty string gives one empty token, which
            // Tilt.fromString rejects with IllegalArgumentException.
            String[] local = strRep.split(TILT_SEPARATOR);

            LogHelper.log("seq text : "+strRep );
            for (String strTilt : local) {
                  LogHelper.log("strTilt : "+strTilt );
                  seq.addTilt(Tilt.fromString(strTilt));
            }

            return  seq;
      }

      /**
       * FORWARD then LEFT gives "forward:left"; an empty sequence gives "".
       */
      public String toString() {
            String result = "";
            if (mTilts.size()>0)
            {
                  result = mTilts.get(0).toString();
                  for (int i=1; i<mTilts.size() ; i++) {
                        Tilt tilt = mTilts.get(i);
                        result+= TILT_SEPARATOR + tilt.toString();
                  }
            }

            return result;
      }




      public Bitmap exportToBitmap(Context context, int iconSize, int padding){
            return exportToBitmap(context, iconSize, padding, false);
      }

      /**
       * The view is never laid out, so setTiltSeq's redraw is skipped and only the export draws.
       * iconSize and padding are passed on as the bitmap's width and height in pixels.
       */
      public Bitmap exportToBitmap(Context context, int iconSize, int padding, boolean bigIcons){

            GesturePlotView gPlotView = new GesturePlotView(context.getApplicationContext());
            gPlotView.setTiltSeq(this);
            return gPlotView.exportToBitmap(iconSize, padding, bigIcons);
      }

      /**
       * The Parcelable contract requires this field; createFromParcel mirrors writeToParcel.
       */
      public static Parcelable.Creator<TiltSeq> CREATOR = new Parcelable.Creator<TiltSeq>() {
            @Override
            public TiltSeq createFromParcel(Parcel in) {
                  return new TiltSeq(in);
            }

            @Override
            public TiltSeq[] newArray(int size) {
                  return new TiltSeq[size];
            }
      };

      public TiltSeq(Parcel in) {
            init();

            List<String> list = new ArrayList<String>();
            // Reads the name list written by writeToParcel; an unknown name throws
            // IllegalArgumentException.
            in.readStringList(list);
            for (String name : list){
                  mTilts.add(Tilt.fromString(name));
            }
      }

      @Override
      public int describeContents() {
            return 0;
      }

      @Override
      public void writeToParcel(Parcel out, int flags) {
            List<String> list = new ArrayList<String>();
            for (Tilt tilt : mTilts){
                  list.add(tilt.toString());
            }
            out.writeStringList(list);
      }
}
