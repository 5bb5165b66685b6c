/*
 * Checks how the SDK reacts to connectivity broadcasts. A change to connected closes the network
 * error dialog shown at an offline start and fetches /config once more. A broadcast with no change
 * does neither. broadcast sends the system action and settles, so receivers and any fetch they
 * start finish before the asserts.
 */
package com.zeus.core.impl.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.zeus.game.GameActivity;
import com.zeus.server.ZeusServer;
import com.zeus.core.impl.ZeusTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class NetworkRecoveryTest extends ZeusTestBase {

    private void broadcast() throws InterruptedException {
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle();
    }

    @Test
    public void recoveryClosesTheNetErrorDialogAndFetchesTheConfigAgain() throws Exception {
        setNetwork(false);
        restartProcess();
        Robolectric.buildActivity(GameActivity.class).setup();
        settle();
        Dialog netError = ShadowDialog.getLatestDialog();
        assertTrue(netError.isShowing());
        // The count is read after the offline start, so the asserts below measure only what the
        // broadcasts cause.
        int fetches = ZeusServer.requestCount("/config");

        // Still offline, so the broadcast must neither close the dialog nor fetch.
        broadcast();
        assertTrue(netError.isShowing());
        assertEquals(fetches, ZeusServer.requestCount("/config"));

        setNetwork(true);
        broadcast();
        assertFalse(netError.isShowing());
        assertEquals(fetches + 1, ZeusServer.requestCount("/config"));
    }

    @Test
    public void networkThatStaysAvailableFetchesNothing() throws Exception {
        // The normal start, online, fetched /config exactly once.
        assertEquals(1, ZeusServer.requestCount("/config"));
        broadcast();
        assertEquals(1, ZeusServer.requestCount("/config"));
        assertEquals(null, ShadowDialog.getLatestDialog());
    }
}
