/*
 * Every screen that extends this class checks, on each creation, which of three runtime
 * permissions are still denied and asks for only those, in one request with code 0. This class
 * does not read the answer.
 */
package com.velvitra.app.activity;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of every screen. Asks for the manifest's dangerous permissions that are not granted yet, so
 * that the camera and the microphone can open on a device.
 */
public class BaseActivity extends Activity {
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Before API 23 (M) these permissions are granted at install, so there is nothing to ask.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> missing = new ArrayList<>();
            for (String permission : PERMISSIONS) {
                if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
            // Skips the request when all three are already granted.
            if (!missing.isEmpty()) {
                requestPermissions(missing.toArray(new String[0]), 0);
            }
        }
    }
}
