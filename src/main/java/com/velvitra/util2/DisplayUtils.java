/*
 * Screen width, height and density lookups through the application instance. The height lookup
 * picks a different Display method for each range of SDK levels and calls it through reflection.
 */
package com.velvitra.util2;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.velvitra.app.VelviTraApp;

import java.lang.reflect.Method;

public class DisplayUtils {
    /**
     * Shared by the getRealHeight and getRawHeight branches; the SDK level is fixed per process,
     * so only one of them ever fills it.
     */
    private static Method cachedHeightMethod = null;

    /**
     * 获取屏幕Width
     */
    public static int getScreenWidth() {
        Context context = VelviTraApp.getInstance();
        // Returns 0 when the application instance is not available.
        if (context == null) {
            return 0;
        }

        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 获取屏幕Height
     */
    public static int getScreenHeight() {
        Context context = VelviTraApp.getInstance();

        int height = 0;

        int sdkInt = Build.VERSION.SDK_INT;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        // Every branch falls back to the display-metrics height if its lookup throws.
        if (sdkInt < Build.VERSION_CODES.HONEYCOMB_MR2) {// 3.2以下os
            height = dm.heightPixels;
        } else if (sdkInt == Build.VERSION_CODES.HONEYCOMB_MR2) {// 3.2 os
            try {
                if (cachedHeightMethod == null) {
                    cachedHeightMethod = display.getClass().getMethod("getRealHeight");
                }
                height = (Integer) cachedHeightMethod.invoke(display);
            } catch (Exception e) {
                height = dm.heightPixels;
            }
        } else if (sdkInt > Build.VERSION_CODES.HONEYCOMB_MR2 && sdkInt < Build.VERSION_CODES.JELLY_BEAN_MR1) {// 4.0 - 4.1
            try {
                if (cachedHeightMethod == null) {
                    cachedHeightMethod = display.getClass().getMethod("getRawHeight");
                }
                height = (Integer) cachedHeightMethod.invoke(display);
            } catch (Exception e) {
                height = dm.heightPixels;
            }
        } else {
            // From JELLY_BEAN_MR1 on, getRealSize is looked up on every call rather than cached.
            try {
                Point point = new Point();
                Method method = Display.class.getMethod("getRealSize", Point.class);
                method.invoke(display, point);
                height = point.y;
            } catch (Exception e) {
                height = dm.heightPixels;
            }
        }

        return height;
    }

    /**
     * convert dp to pixel
     */
    public static float dpToPx(float dp) {
        // e.g. 16 dp at density 3.0 gives 48 px.
        return getDensity() * dp;
    }

    /**
     * get screen density
     */
    public static float getDensity() {
        return VelviTraApp.getInstance().getResources().getDisplayMetrics().density;
    }
}
