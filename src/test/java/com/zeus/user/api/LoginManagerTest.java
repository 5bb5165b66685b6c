/*
 * Drives the game's LoginManager under Robolectric, with a recording LoginListener that turns
 * every callback into one string in results, so each test ends by comparing the whole callback
 * history. The login chooser is reached by reading the next Activity the game started and building
 * it with Robolectric. WeChat's side is played by registering a package named com.tencent.mm and
 * by sending an authorisation response into the WeChat entry Activity. The steps of the main test
 * must run in order, because each login depends on the record that the one before it left in
 * ZeusCache.
 */
package com.zeus.user.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.zeus.core.impl.ZeusTestBase;
import com.zeus.core.impl.cache.ZeusCache;
import com.zeus.game.GameActivity;
import com.zeus.user.api.activity.LoginActivity;
import com.zeus.user.api.entity.ZeusLoginInfo;
import com.zeus.user.wx.activity.ZeusWXEntryActivity;

import android.content.pm.PackageInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class LoginManagerTest extends ZeusTestBase {

    /**
     * JUnit makes a new test instance per test method, so this list starts empty in each test and
     * holds callbacks in the order they arrived.
     */
    private final List<String> results = new ArrayList<>();
    private final LoginListener listener = new LoginListener() {
        @Override
        public void onSuccess(ZeusLoginInfo info) {
            // Platform and code are joined so one entry shows which platform answered and what
            // code reached the game, e.g. "success 2 code-7".
            results.add("success " + info.platform + " " + info.wx_code);
        }

        @Override
        public void onCancel() {
            results.add("cancel");
        }

        @Override
        public void onFailed(int code, String msg) {
            results.add("failed " + code + " " + msg);
        }
    };

    /**
     * Before this runs, choosing WeChat only shows a not-installed toast and leaves the chooser
     * open; after it, the chooser finishes and WeChat is started.
     */
    private void installWeChat() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** Plays WeChat's part: answers the authorisation at the game's WeChat entry. */
    private void answer(int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = "com.zeus.game";
        args.bundle = bundle;
        // send leaves a started-Activity intent on the application; that intent is handed to
        // ZeusWXEntryActivity, and setup() lets the entry Activity handle the response as if
        // WeChat had called back.
        MMessageActV2.send(app, args);
        Robolectric.buildActivity(ZeusWXEntryActivity.class, shadowOf(app).getNextStartedActivity()).setup();
    }

    /**
     * Fails unless the game's next started Activity is LoginActivity, then clicks the button whose
     * view id is found by resource name, such as zeus_user_login_wx, and returns the chooser so
     * the caller can check isFinishing().
     */
    private Activity clickInChooser(Activity game, String button) throws InterruptedException {
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        Activity chooser = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        chooser.findViewById(app.getResources().getIdentifier(button, "id", app.getPackageName())).performClick();
        settle();
        return chooser;
    }

    @Test
    public void loginBeforeInitFails() {
        Activity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        LoginManager.getInstance().login(game, listener);
        // Without init the failure comes at once through onFailed with code -1, before any chooser
        // is started.
        assertEquals("[failed -1 is no init]", results.toString());
    }

    @Test
    public void chooserOffersQqAndWeChatThenTheLastPlatformIsTheShortcut() throws Exception {
        Activity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        LoginManager.getInstance().init(app, "", "wx_demo_app_id");

        LoginManager.getInstance().login(game, listener);
        // Neither client is installed yet, so the QQ and WeChat choices only toast and add nothing
        // to results.
        clickInChooser(game, "zeus_user_login_qq");
        assertEquals("您的设备未安装QQ客户端!", ShadowToast.getTextOfLatestToast());

        LoginManager.getInstance().login(game, listener);
        Activity chooser = clickInChooser(game, "zeus_user_login_wx");
        assertEquals("您的设备未安装微信客户端!", ShadowToast.getTextOfLatestToast());
        assertTrue(!chooser.isFinishing());

        installWeChat();
        LoginManager.getInstance().login(game, listener);
        chooser = clickInChooser(game, "zeus_user_login_wx");
        // With the package present, choosing WeChat closes the chooser and starts an Activity in
        // the WeChat package.
        assertTrue(chooser.isFinishing());
        assertEquals("com.tencent.mm", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        answer(BaseResp.ErrCode.ERR_OK, "code-7");
        // A successful WeChat answer records 2 as the last platform, the same 2 that appears in
        // "success 2 code-7".
        assertEquals(2, ZeusCache.getInstance().getInt("zeus_user_login_record"));

        // WeChat was last: straight to WeChat; its cancel clears the record.
        LoginManager.getInstance().login(game, listener);
        assertEquals("com.tencent.mm", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        answer(BaseResp.ErrCode.ERR_USER_CANCEL, null);
        assertEquals(-1, ZeusCache.getInstance().getInt("zeus_user_login_record"));

        // With the record cleared the chooser shows again, and its cancel button gives the third
        // entry.
        LoginManager.getInstance().login(game, listener);
        clickInChooser(game, "zeus_user_login_cancel");
        // Only three callbacks arrive, the WeChat success, WeChat's cancel and the chooser's
        // cancel, because the missing-client attempts recorded nothing.
        assertEquals("[success 2 code-7, cancel, cancel]", results.toString());
    }
}
