/*
 * Checks the test-device lookup that runs once the privacy policy is agreed. The device's Android
 * ID goes to /testdevice, the answer sets the flag and is cached as "1" or "0", and a later start
 * reads the cache. setAndroidId writes a fixed ID into secure settings so the request body is
 * known.
 */
package com.zeus.core.impl.testdevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import com.zeus.core.api.ZeusPlatform;
import com.zeus.core.impl.cache.ZeusCache;
import com.zeus.server.ZeusServer;
import com.zeus.core.impl.ZeusTestBase;

import org.junit.Test;

public class TestDeviceManagerTest extends ZeusTestBase {

    private void setAndroidId() {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "aid-42");
    }

    @Test
    public void registeredDeviceIsFlaggedCachedAndReadFromTheCacheLater() throws Exception {
        setAndroidId();
        ZeusServer.registerTestDevice("aid-42");
        // Before consent no lookup has run, so the flag is still off.
        assertFalse(TestDeviceManager.isTestDevice());

        ZeusPlatform.getInstance().agreePrivacyPolicy();
        settle();
        assertTrue(TestDeviceManager.isTestDevice());
        assertEquals("1", ZeusCache.getInstance().getString("zeus_test_device_info"));
        // requests() records path and body, here the JSON carrying the Android ID.
        assertTrue(ZeusServer.requests().contains("/testdevice {\"androidId\":\"aid-42\"}"));

        // A later start without a network asks nobody and reads the cache.
        setNetwork(false);
        restartProcess();
        assertTrue(TestDeviceManager.isTestDevice());
        // Still one request: the offline restart took the flag from the cache.
        assertEquals(1, ZeusServer.requestCount("/testdevice"));
    }

    @Test
    public void unregisteredDeviceIsNotATestDevice() throws Exception {
        setAndroidId();
        ZeusPlatform.getInstance().agreePrivacyPolicy();
        settle();
        assertFalse(TestDeviceManager.isTestDevice());
        assertEquals("0", ZeusCache.getInstance().getString("zeus_test_device_info"));
    }

    @Test
    public void requestGoesOutOncePerProcessAndNeverWithoutANetwork() throws Exception {
        // Offline, the agreement sends nothing. Once online, agreeing twice sends one request,
        // because the second agreement in the same process adds none.
        setNetwork(false);
        ZeusPlatform.getInstance().agreePrivacyPolicy();
        settle();
        assertEquals(0, ZeusServer.requestCount("/testdevice"));

        setNetwork(true);
        ZeusPlatform.getInstance().agreePrivacyPolicy();
        ZeusPlatform.getInstance().agreePrivacyPolicy();
        settle();
        assertEquals(1, ZeusServer.requestCount("/testdevice"));
    }
}
