/*
 * A static logger that writes nothing unless enabled is true. When enabled, it tags each message
 * with the caller's file name and prefixes it with the caller's method and line. Each public
 * method captures the stack itself and stores the caller details in static fields that format then
 * reads.
 */
package com.velvitra.util;

import android.util.Log;

/**
 * An utility class that's responsible for the logging.
 */
public class DebugLog {
    static String fileName;
    static String methodName;
    static int lineNumber;

    /**
     * Package-private, so only code in com.velvitra.util can switch logging on.
     */
    static boolean enabled = false;

    /**
     * Element 0 is the logging method that created the Throwable, so element 1 is the code that
     * called it.
     */
    private static void captureCaller(StackTraceElement[] ste){
        fileName = ste[1].getFileName();
        methodName = ste[1].getMethodName();
        lineNumber = ste[1].getLineNumber();
    }

    private static String format(String message){
        String classMethodLine = "AVCore["+methodName+":"+lineNumber+"]";
        return classMethodLine + message;
    }

    public static void error(String message){
        if(isEnabled()) {
            captureCaller(new Throwable().getStackTrace());
            Log.e(fileName, format(message));
        }
    }

    public static boolean isEnabled(){
        return enabled;
    }

    public static void info(String message) {
        if(isEnabled()) {
            captureCaller(new Throwable().getStackTrace());
            Log.i(fileName, format(message));
        }
    }

    public static void debug(String message) {
        if(isEnabled()) {
            captureCaller(new Throwable().getStackTrace());
            Log.d(fileName, format(message));
        }
    }

    public static void verbose(String message) {
        if(isEnabled()) {
            captureCaller(new Throwable().getStackTrace());
            Log.v(fileName, format(message));
        }
    }

    public static void warn(String message) {
        if(isEnabled()) {
            captureCaller(new Throwable().getStackTrace());
            Log.w(fileName, format(message));
        }
    }
}
