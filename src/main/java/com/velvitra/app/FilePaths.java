package com.velvitra.app;

import android.os.Environment;

import java.io.File;

public class FilePaths {
    /**
     * Result always ends in "/velvitra/", so callers append a file name directly; the directory is
     * created when absent.
     */
    public static String getAppDir() {
        String appDir = Environment.getExternalStorageDirectory().getPath() + "/velvitra/";
        if (!new File(appDir).exists()){
           new File(appDir).mkdirs();
        }
        return appDir;
    }

    public static String getVideoPath() {
        // Fixed name, so each new recording overwrites the last.
        return getAppDir() + "tmp.mp4";
    }

    public static String getPhotoPath() {
        return getAppDir() + "tmp.jpg";
    }
}
