package com.privenex.tafEventControl.jni;

/**
 * Java services for the eventor's native side: the log it collects, which the server reads and
 * clears.
 */
public class JavaProxy {

    public static String nativeLog = "";
}
