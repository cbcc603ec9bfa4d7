/*
 * Every logging method has an empty body, yet callers still build their message strings, so those
 * arguments are computed and then discarded.
 */
package com.velvitra.util2;

/**
 * 所有的log都经过这里，当前不输出任何内容。
 */
public final class Logger {
    public static void logInfo(String domain, String s) {
    }

    public static void logMessage(String s) {
    }

    public static void logDebug(String domain, String s) {
    }

    public static void logWarning(String domain, String s) {
    }

    public static void logError(String domain, String s) {
    }

    public static void logException(String domain, String s, Throwable e) {
    }
}
