package com.privenex.taflib.types;

/**
 * Leaves a block early; not an error.
 */
public class BreakException extends RuntimeException {
    public BreakException(String msg) {
        super(msg);
    }
}
