/*
 * Checks the game-centre launch privilege. launchFromGameCenter starts the activity with a
 * fromPackage extra, registers the recording listener and runs the main looper for 2000 ms, the
 * delay before the listener is called. calls keeps the callbacks in order as strings. The tests
 * cover the once-a-day reward across a restart, the plain-launch path, the view intent that opens
 * the game centre, and how the privilege follows the server switch and today's mark.
 */
package com.zeus.core.impl.privilege;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.zeus.core.impl.config.ConfigManager;
import com.zeus.game.GameActivity;
import com.zeus.server.ZeusServer;
import com.zeus.core.impl.ZeusTestBase;
import com.zeus.user.api.privilege.OnGameCenterLaunchListener;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class PrivilegeManagerTest extends ZeusTestBase {

    /**
     * Shared by both callbacks, so a test compares the whole sequence, for example
     * [gameCenter:true].
     */
    private final List<String> calls = new ArrayList<>();

    private final OnGameCenterLaunchListener listener = new OnGameCenterLaunchListener() {
        @Override
        public void onGameCenterLaunch(boolean gameCenterLaunch) {
            calls.add("gameCenter:" + gameCenterLaunch);
        }

        @Override
        public void onNormalLaunch() {
            calls.add("normal");
        }
    };

    private void launchFromGameCenter() {
        Intent intent = new Intent(app, GameActivity.class).putExtra("fromPackage", "com.vivo.game");
        Robolectric.buildActivity(GameActivity.class, intent).setup();
        // The listener is set after setup and before the clock runs, so a callback due at 2000 ms
        // still finds it.
        PrivilegeManager.setLaunchListener(listener);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
    }

    @Test
    public void gameCenterLaunchIsRewardedOnceADay() throws Exception {
        launchFromGameCenter();
        assertEquals("[gameCenter:true]", calls.toString());

        // The restart keeps stored data, so a second game-centre launch on the same day adds no
        // call.
        restartProcess();
        launchFromGameCenter();
        assertEquals("[gameCenter:true]", calls.toString());
    }

    @Test
    public void plainLaunchReachesNormalLaunch() {
        Robolectric.buildActivity(GameActivity.class).setup();
        PrivilegeManager.setLaunchListener(listener);
        PrivilegeManager.checkPrivilegeLaunch();
        // 1999 ms is one short of the delay, so nothing has fired; the next 1 ms reaches 2000 and
        // the normal callback fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1999));
        assertTrue(calls.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals("[normal]", calls.toString());
    }

    @Test
    public void launchGameCenterStartsTheViewIntent() {
        Activity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        PrivilegeManager.launchGameCenter(activity);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        // The data URI carries the package name, and the t_from value is built from it.
        assertEquals("vivogame://game.vivo.com/openjump?j_type=1&pkgName=com.zeus.game&t_from=Privilege_com.zeus.game", started.getDataString());
        assertEquals("game://com.zeus.game", started.getStringExtra("privilege_start_uri"));
    }

    @Test
    public void privilegeFollowsTheSwitchAndTodaysMark() throws Exception {
        // With the switch not yet set, there is no privilege.
        assertFalse(PrivilegeManager.hasGameLaunchPrivilege());

        ZeusServer.setSwitch("gameLaunchPrivilege", true);
        // requestConfig fetches again so the new switch value reaches the SDK; settle waits for
        // the answer.
        ConfigManager.requestConfig();
        settle();
        assertTrue(PrivilegeManager.hasGameLaunchPrivilege());

        launchFromGameCenter();
        // A game-centre launch marks today, which removes the privilege even though the switch
        // stays on.
        assertFalse(PrivilegeManager.hasGameLaunchPrivilege());
    }
}
