package com.privenex.taflib.interfaces;

/**
 * A class, not an interface: callers extend it and override what they need.
 */
public class CallbackListener {

    public void onFinish(boolean isOk, Object data) {
    }
}
