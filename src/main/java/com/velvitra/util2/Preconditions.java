/*
 * checkNotNull(null, "face") throws NullPointerException with the message [face] argument should
 * not be null!
 */
package com.velvitra.util2;

public class Preconditions {
    public static void checkNotNull(Object object, String objectName) {
        if (object == null)
            throw new NullPointerException("[" + objectName + "] argument should not be null!");
    }
}
