/*
 * Checks what application start leaves in CrabSDK. The application object must be the one
 * VelviTraApp.getInstance() returns, and CrabSDK must end up with the asserted key and revision.
 * The key must also be set again when onCreate reruns under a different Build manufacturer.
 */
package com.velvitra.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.baidu.crabsdk.CrabSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void mainProcessStartHandsKeyAndVersionToCrashReporter() {
        VelviTraApp app = (VelviTraApp) RuntimeEnvironment.getApplication();
        assertSame(app, VelviTraApp.getInstance());
        assertEquals("YOUR_CRAB_APP_KEY", CrabSDK.appKey);
        assertEquals("1.0", CrabSDK.customValues.get("revision"));
    }

    @Test
    public void samsungClipboardFailureIsOnlyLogged() {
        ShadowBuild.setManufacturer("samsung");
        // The key is cleared first, so the later assertion passes only if this second onCreate set
        // it again.
        CrabSDK.appKey = null;
        VelviTraApp app = (VelviTraApp) RuntimeEnvironment.getApplication();
        app.onCreate();
        assertEquals("YOUR_CRAB_APP_KEY", CrabSDK.appKey);
    }
}
