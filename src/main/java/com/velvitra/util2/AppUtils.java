/*
 * Helpers that read the app's version name and whole text files from assets or the file system.
 * Both swallow exceptions and only print their stack traces.
 */
package com.velvitra.util2;

import android.content.Context;

import com.velvitra.app.VelviTraApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class AppUtils {
    public static String getVersionName(Context context) {
        // Stays empty if the package lookup throws.
        String versionName = "";
        try {
            versionName = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return versionName;
    }

    public static String readTextFile(String filePath, boolean isAssets) {
        // Any failure leaves this null, so callers must check the result.
        String content = null;
        InputStream is = null;

        try {
            if (isAssets) {
                is = VelviTraApp.getInstance().getResources().getAssets().open(filePath);
            } else {
                File file = new File(filePath);
                is = new FileInputStream(file);
            }
            // Reads as many bytes as available() reports in one read call, then decodes them with
            // the platform default charset.
            byte[] data = new byte[is.available()];
            is.read(data);
            content = new String(data);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closed in finally whether or not reading succeeded.
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return content;
    }
}
