package com.zeus.game;

import com.zeus.core.api.ZeusPlatform;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.privilege.PrivilegeManager;
import com.zeus.core.impl.testdevice.TestDeviceManager;
import com.zeus.server.ZeusServer;
import com.zeus.core.impl.ZeusTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start example (see the README): the app as a game runs it, under Robolectric, against the
 * stand-in servers. It prints what comes back.
 */
public class GameStart extends ZeusTestBase {

    @Override
    protected void beforeStart() {
        ZeusServer.setSwitch("gameLaunchPrivilege", true);
    }

    @Test
    public void run() throws Exception {
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        ZeusSDK sdk = ZeusSDK.getInstance();
        System.out.println("[start] application " + app.getClass().getName() + ", activity " + activity.getClass().getSimpleName());
        System.out.println("[start] appKey=" + sdk.getAppKey() + ", channel=" + sdk.getChannelName() + ", plugins=" + sdk.getPlugins());
        System.out.println("[start] game-centre launch privilege: " + PrivilegeManager.hasGameLaunchPrivilege());

        ZeusPlatform.getInstance().agreePrivacyPolicy();
        settle();
        System.out.println("[consent] agreed=" + sdk.isAgreePrivacyPolicy() + ", test device=" + TestDeviceManager.isTestDevice());
        System.out.println("[server] requests: " + ZeusServer.requests());
    }
}
