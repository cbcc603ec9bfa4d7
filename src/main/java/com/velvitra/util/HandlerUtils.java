package com.velvitra.util;

import android.os.Handler;

/**
 * A null handler turns each call into a silent no-op, so callers need no null check of their own.
 */
public class HandlerUtils {

    /**
     * Post a message without a parameter to the handler but only if the handler is not null.
     */
    public static void sendEmpty(Handler handler, int what) {
        if (null != handler) {
            handler.sendEmptyMessage(what);
        }
    }

    /**
     * Post a message with a parameter to the handler but only if the handler is not null.
     */
    public static void sendWithObject(Handler handler, int what, Object object) {
        if (null != handler) {
            handler.sendMessage(handler.obtainMessage(what, object));
        }
    }
}
