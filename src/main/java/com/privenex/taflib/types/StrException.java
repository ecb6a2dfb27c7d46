package com.privenex.taflib.types;

/**
 * An error with a message and the result the catching method returns.
 */
public class StrException extends Exception {
    private final boolean mRet;

    public StrException(String msg) {
        this(msg, false);
    }

    public StrException(String msg, boolean ret) {
        super(msg);
        mRet = ret;
    }

    public boolean ret() {
        return mRet;
    }
}
