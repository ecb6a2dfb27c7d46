/*
 * Defines an action that toggles the camera flash as a torch through the legacy
 * android.hardware.Camera API. The on/off flag and the open Camera are static, so every instance
 * of this action shares one torch: run turns it on when it is off and off when it is on. Turning
 * it on registers a release listener with the action manager, and that listener's onRelease
 * switches the light off if it is still on.
 */
package com.privenex.tafEventControl.actions.actions.general;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import com.privenex.tafEventControl.R;
import com.privenex.tafEventControl.actions.Action;
import com.privenex.tafEventControl.actions.BaseActionManager;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.ResHelper;

import java.util.List;

public class TorchAction extends Action {

    public static String ID = "torch";
    /**
     * One static listener instance, reused on every successful turn-on.
     */
    private static ReleaseListenerImpl sReleaseListener = new ReleaseListenerImpl();
    /**
     * Becomes true only after the preview has started with torch mode, and turnOffLight clears it.
     */
    private static boolean sIsLightOn = false;
    /**
     * Holds the opened camera while the torch is lit. Releasing it turns the flash off and frees
     * the camera.
     */
    private static Camera sCam;

    public TorchAction(BaseActionManager actionManager) {
        super(actionManager,
                ID,
                ResHelper.getResString(actionManager.getContext(), R.string.gaction_title_torch),
                R.attr.ic_gaction_torch);
        init();
    }

    private void init(){

    }

    @Override
    public void run() {
        if(sIsLightOn){
            turnOffLight();
        } else {
            turnOnLight();
        }

    }

    private void turnOnLight() {
        try 
        {
            // Camera.open() with no argument opens the first back-facing camera.
            sCam = Camera.open();
            Camera.Parameters p = sCam.getParameters();

            List<String> flashModes = p.getSupportedFlashModes();

            // Torch mode is set only if the device lists it; otherwise nothing lights up,
            // sIsLightOn stays false and the camera is released at once.
            if (flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                sCam.setParameters(p);

                // A preview surface is required on some devices for the torch to light up
                SurfaceTexture st = new SurfaceTexture(0);
                sCam.setPreviewTexture(st);

                sCam.startPreview();
                sIsLightOn = true;

                registerReleaseListener(sReleaseListener);
            } else {
                sCam.release();
            }
        }
        catch (Exception e)
        {
            // On any failure the camera is released too, so it is not left held while the flag
            // stays false.
            LogHelper.logx(e);
            try {
                sCam.release();
            } catch (Exception ex){
                LogHelper.logx(e);
            }
        }

    }

    private static void turnOffLight(){
        try {
            if (sCam != null) {
                // Releasing the camera is what switches the flash off.
                sCam.release();
            }
            // Cleared even when sCam was null, so the next run tries to turn the light on.
            sIsLightOn = false;

        } catch (Exception e)
        {
            LogHelper.logx(e);
        }
    }

    public static class ReleaseListenerImpl extends BaseActionManager.ReleaseListener{

        @Override
        public void onRelease(Context context) {
            // Guards against releasing a camera when the torch is already off.
            if(sIsLightOn){
                turnOffLight();
            }
        }
    }
}
