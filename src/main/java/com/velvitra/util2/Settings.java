/*
 * Holds a single private flag, initially true, with no accessors.
 */
package com.velvitra.util2;

public class Settings {
    private boolean enabled = true;

}
