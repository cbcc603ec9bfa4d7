package com.velvitra.startup;

import android.content.Context;

public class Starter {
    /**
     * Called from VelviTraApp.onCreate in the main process only, after initServices.
     */
    public static void start(Context context) {
    }
}
