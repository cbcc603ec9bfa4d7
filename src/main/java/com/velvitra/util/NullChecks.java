package com.velvitra.util;

public final class NullChecks {

    /**
     * Returns the given value, throwing a NullPointerException if it is null.
     */
    public static <T> T checkNotNull(T variable) {
        // The exception carries no message, so only its stack trace points to the failing call.
        if (variable == null) {
            throw new NullPointerException();
        }
        return variable;
    }
}
