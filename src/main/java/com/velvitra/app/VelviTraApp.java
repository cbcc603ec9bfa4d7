/*
 * Application subclass that keeps a static reference to itself and starts app services when it
 * runs in the main process, or when its process name cannot be found. In that case it initialises
 * the crash-reporting SDK, pre-creates a clipboard UI manager through reflection on one
 * manufacturer's devices, and then calls Starter.start with the application context. The static
 * instance is assigned before super.onCreate, so getInstance returns it from that point on.
 */
package com.velvitra.app;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.baidu.crabsdk.CrabSDK;
import com.velvitra.startup.Starter;
import com.velvitra.util2.AppUtils;

import java.lang.reflect.Method;
import java.util.List;

public class VelviTraApp extends Application {
    /**
     * Assigned at the start of onCreate and null before that; getInstance hands it out as a plain
     * Context.
     */
    private static Application instance;

    public static Context getInstance() {
        return instance;
    }

    private void initServices() {
        initCrabSdk();
        disableSamsungClipboard();
    }

    @Override
    public void onCreate() {
        instance = this;
        super.onCreate();
        // findProcessName returns null when the running-process list is missing or lacks this pid;
        // that case counts as the main process, so services still start.
        String processName = findProcessName(getApplicationContext());
        // 仅在主进程中初始化
        if (processName == null || processName.equals(getPackageName())) {
            initServices();
            Starter.start(getApplicationContext());
        }
    }

    /**
     * Finds this pid among ActivityManager's running app processes and returns the name of the
     * first match, or null when there is no list or no match.
     */
    private String findProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context
                .ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> mRunningApps = activityManager
                .getRunningAppProcesses();
        if (mRunningApps != null) {
            for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : mRunningApps) {
                if (runningAppProcessInfo.pid == pid) {
                    return runningAppProcessInfo.processName;
                }
            }
        }
        return null;
    }

    private void initCrabSdk() {
        Context context = getApplicationContext();
        CrabSDK.init(VelviTraApp.this, "YOUR_CRAB_APP_KEY");
        // Tags every crash report with the app's version name under the key "revision".
        CrabSDK.setUsersCustomKV("revision", AppUtils.getVersionName(context));
    }


    /**
     * 三星机型上用 Application 提前创建 ClipboardUIManager 实例
     */
    private void disableSamsungClipboard() {
        // Runs only when Build.MANUFACTURER equals the checked name, ignoring case; any reflection
        // failure, such as an absent class or method, is caught and printed, so startup goes on.
        if ("samsung".equalsIgnoreCase(Build.MANUFACTURER)) {
            try {
                Class<?> clsClipboardUIManager = Class
                        .forName("android.sec.clipboard.ClipboardUIManager");
                Method md = clsClipboardUIManager.getDeclaredMethod("getInstance", Context.class);
                md.setAccessible(true);
                // Calls the static getInstance with a null receiver and this Application as its
                // Context argument, so the instance is built with the application context.
                md.invoke(null, VelviTraApp.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
