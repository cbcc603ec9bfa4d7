/*
 * Holds one Handler bound to the main looper, created when the class loads.
 */
package com.velvitra.util2;

import android.os.Handler;
import android.os.Looper;

public class MainHandler {
    private static Handler handler = new Handler(Looper.getMainLooper());

    public static Handler getHandler() {
        return handler;
    }
}
