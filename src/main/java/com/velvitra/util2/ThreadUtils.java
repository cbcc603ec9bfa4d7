/*
 * Queues a runnable on the main thread, even when called from the main thread itself.
 */
package com.velvitra.util2;

public class ThreadUtils {
    public static void runOnMainThread(Runnable runnable) {
        MainHandler.getHandler().post(runnable);
    }
}
