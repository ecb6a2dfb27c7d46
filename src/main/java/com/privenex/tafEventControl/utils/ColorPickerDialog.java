/*
 * Shows a color-choosing dialog built on the holocolorpicker wheel with a saturation/value bar and
 * an opacity bar, and reports the picked color with the tag given to show. Callers set the default
 * color, listener and optional style before showing. onCreateDialog builds an AlertDialog in the
 * stored theme, and createView inflates the layout and links the bars to the wheel. applyParams
 * then hides the opacity bar when it is disabled, and the wheel starts at the default color.
 * Pressing OK reads the wheel's current color and hands it to the listener if the listener is
 * still reachable.
 */
package com.privenex.tafEventControl.utils;

import android.app.Dialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.OpacityBar;
import com.larswerkman.holocolorpicker.SVBar;
import com.privenex.tafEventControl.R;
import com.privenex.taflib.helpers.GraphicsHelper;

import java.lang.ref.WeakReference;

public class ColorPickerDialog extends PersistingDialogFragment {
    /**
     * Held weakly so the dialog does not keep the listener alive; once it has been collected,
     * pressing OK delivers nothing.
     */
    private WeakReference mOnColorSelectedListener;

    int mDefaultColor;
    ColorPicker mColorPicker;
    OpacityBar mOpacityBar;
    SVBar mSvBar;

    private int mTheme;

    boolean mEnableOpacity;
    /**
     * Stays empty until show is called, then is echoed with every selected color so one listener
     * can tell several dialogs apart.
     */
    String mTag = "";


    public interface OnColorSelectedListener {
        public void onColorSelected(String tag, int color);
    }



    public ColorPickerDialog(){
        init();
    }

    void init(){
        // A theme of 0 makes AlertDialog.Builder fall back to the context's default alert dialog
        // theme.
        mTheme = 0;
        mEnableOpacity = true;
    }


    public void setDefaultColor(int color){
        mDefaultColor = color;
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener){
        mOnColorSelectedListener = new WeakReference(listener);
    }

    public void show(FragmentManager fm, String tag){
        mTag = tag;
        super.show(fm, tag);
    }

    /**
     * The theme is also kept here because onCreateDialog passes it straight to
     * AlertDialog.Builder.
     */
    public void setStyle(int style, int theme){
        super.setStyle(style, theme);
        mTheme = theme;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), mTheme);


        builder.setView(createView());

        // The empty handler means Cancel only dismisses the dialog and never notifies the
        // listener.
        builder.setNegativeButton(android.R.string.cancel,  new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The color is read when the button is clicked, so it includes any saturation,
                // value and opacity changes made with the bars.
                int color = mColorPicker.getColor();
                 if( mOnColorSelectedListener != null){
                      OnColorSelectedListener listener = (OnColorSelectedListener) mOnColorSelectedListener.get();
                      if(listener!=null){
                        listener.onColorSelected(mTag, color);
                      }
                 }
            }
        });


        return builder.create();
    }

    public View createView(){
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_color_picker, null);

        mColorPicker = (ColorPicker) view.findViewById(R.id.color_picker);
        mSvBar = (SVBar) view.findViewById(R.id.svbar);
        mOpacityBar = (OpacityBar) view.findViewById(R.id.opacitybar);

        // Linking the bars makes their changes alter the wheel's color, which is what the OK
        // handler later reads.
        mColorPicker.addSVBar(mSvBar);
        mColorPicker.addOpacityBar(mOpacityBar);

        // This runs before setColor so that, with opacity disabled, the wheel starts at the
        // forced-opaque default rather than the original alpha.
        applyParams();

        mColorPicker.setColor(mDefaultColor);


        return view;
    }

    public void applyParams(){
        if(mEnableOpacity) {
            mOpacityBar.setVisibility(View.VISIBLE);
        }
        else {
            mOpacityBar.setVisibility(View.GONE);
            // Without the opacity bar the default color is forced fully opaque
            mDefaultColor = GraphicsHelper.setColorAlpha(mDefaultColor, 1.0f);
        }
    }

 }
