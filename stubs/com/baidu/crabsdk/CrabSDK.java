/*
 * Static fields keep init's key and all custom values.
 */
package com.baidu.crabsdk;

import android.app.Application;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the crash-reporting SDK, which no registry serves. It reports nothing: it only
 * keeps the app key and the custom values that the app hands it.
 */
public class CrabSDK {
    public static String appKey;
    public static final Map<String, String> customValues = new HashMap<>();

    public static void init(Application application, String key) {
        appKey = key;
    }

    public static void setUsersCustomKV(String key, String value) {
        customValues.put(key, value);
    }
}
