/*
 * Robolectric tests of MagicSDK payment. Each test opens a GameActivity, pays through MagicSDK,
 * builds the MagicPayActivity it launches, then picks a platform or taps dialog buttons by tag.
 * The outcomes the callback records are checked against the requests the test PayServer counts.
 * Time is driven by settle and advance inherited from ZeusTestBase, so the order query schedule
 * can be checked to the millisecond.
 */
package com.prirara.pay.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.prirara.pay.api.activity.MagicPayActivity;
import com.prirara.pay.api.model.PayInfo;
import com.zeus.core.impl.ZeusTestBase;
import com.zeus.game.GameActivity;
import com.zeus.server.PayServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

public class MagicSDKTest extends ZeusTestBase {

    /**
     * Each callback appends one line such as "success T1"; tests compare the whole list, so an
     * extra or a missing callback fails them.
     */
    private final List<String> outcomes = new ArrayList<>();
    private final MagicPayCallback callback = new MagicPayCallback() {
        @Override
        public void onSuccess(PayInfo info) {
            outcomes.add("success " + info.orderId);
        }

        @Override
        public void onCancel(PayInfo info) {
            outcomes.add("cancel " + info.orderId);
        }

        @Override
        public void onFailed(PayInfo info, int code, String message) {
            outcomes.add("failed " + info.orderId + " " + code);
        }
    };

    private Activity game;

    /**
     * Every test pays with this info; only the trade number and price vary, and a price of 0 is
     * what makes order creation fail below.
     */
    private static PayInfo info(String tradeNo, int price) {
        PayInfo info = new PayInfo();
        info.appKey = "zeus_demo_app_key";
        info.channel = "taptap";
        info.orderId = tradeNo;
        info.devOrderId = "dev-" + tradeNo;
        info.productId = "gem_60";
        info.productName = "60 gems";
        info.price = price;
        return info;
    }

    /** Pays through MagicSDK and returns the pay screen it opens. */
    private MagicPayActivity openPayScreen(PayInfo info) throws Exception {
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
        MagicSDK.init(app, "zeus_demo_app_key");
        MagicSDK.pay(game, info, callback);
        settle();
        // pay starts MagicPayActivity from the game rather than showing it, so the test reads that
        // started Intent and builds the activity from it by hand.
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(MagicPayActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MagicPayActivity.class, intent).setup().get();
    }

    /**
     * Clicks the platform button tagged with its name, such as "alipay", then settles so the
     * order, pay and first query requests run.
     */
    private static void pick(Activity payScreen, String platform) throws InterruptedException {
        payScreen.getWindow().getDecorView().findViewWithTag(platform).performClick();
        settle();
    }

    /**
     * Clicks a button of the latest dialog by tag, such as magic_pay_retry or magic_pay_confirm,
     * then settles.
     */
    private static void click(String tag) throws InterruptedException {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.getWindow().getDecorView().findViewWithTag(tag).performClick();
        settle();
    }

    @Test
    public void paidOrderEndsInSuccess() throws Exception {
        // T1 is paid before the pick, so the first order query already finds it and success comes
        // without any wait.
        PayServer.markPaid("T1");
        MagicPayActivity payScreen = openPayScreen(info("T1", 600));
        pick(payScreen, "alipay");
        assertEquals("[success T1]", outcomes.toString());
        assertTrue(payScreen.isFinishing());
        // One pay creates exactly one server order.
        assertEquals(1, PayServer.orderCount());
    }

    @Test
    public void unpaidOrderIsQueriedOnScheduleAskedAboutAtTheFourthAndGivenUpAtTheTenth() throws Exception {
        MagicPayActivity payScreen = openPayScreen(info("T2", 600));
        pick(payScreen, "weixin");
        // The pick runs the first query at once; attempts two to four follow one second apart,
        // each checked absent at 999 ms and present at 1000 ms.
        assertEquals(1, PayServer.requestCount("/order/query"));
        for (int attempt = 2; attempt <= 4; attempt++) {
            advance(999);
            assertEquals(attempt - 1, PayServer.requestCount("/order/query"));
            advance(1);
            assertEquals(attempt, PayServer.requestCount("/order/query"));
        }
        // The fourth failure waits for the user.
        View retry = ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag("magic_pay_retry");
        assertEquals(View.VISIBLE, ((View) retry.getParent()).getVisibility());
        // After the fourth failed query the dialog waits for the user: ten more seconds pass and
        // the count stays at 4.
        advance(10000);
        assertEquals(4, PayServer.requestCount("/order/query"));

        // Retry queries at once, as the fifth, then waits of 2000, 2000, 3000, 3000 and 3000 ms
        // bring attempts six to ten; for example the sixth comes 2000 ms after the fifth.
        click("magic_pay_retry");
        assertEquals(5, PayServer.requestCount("/order/query"));
        long[] waits = {2000, 2000, 3000, 3000, 3000};
        for (int i = 0; i < waits.length; i++) {
            advance(waits[i] - 1);
            assertEquals(5 + i, PayServer.requestCount("/order/query"));
            advance(1);
            assertEquals(6 + i, PayServer.requestCount("/order/query"));
        }
        // After the tenth failed query the caller gets -10104, the pay screen finishes, and no
        // further query runs.
        assertEquals("[failed T2 -10104]", outcomes.toString());
        assertTrue(payScreen.isFinishing());
        advance(10000);
        assertEquals(10, PayServer.requestCount("/order/query"));
    }

    @Test
    public void confirmMakesOneLastAttempt() throws Exception {
        MagicPayActivity payScreen = openPayScreen(info("T3", 600));
        pick(payScreen, "alipay");
        advance(3000);
        // Three seconds after the first query, attempts two to four have run and the dialog is
        // waiting.
        assertEquals(4, PayServer.requestCount("/order/query"));
        // Confirm runs one more query, the fifth, and with the order still unpaid ends at once in
        // -10104.
        click("magic_pay_confirm");
        assertEquals(5, PayServer.requestCount("/order/query"));
        assertEquals("[failed T3 -10104]", outcomes.toString());
    }

    @Test
    public void retryFindsThePaymentOnceItIsPaid() throws Exception {
        MagicPayActivity payScreen = openPayScreen(info("T4", 600));
        pick(payScreen, "alipay");
        advance(3000);
        // The order becomes paid while the dialog waits, so the query the retry makes finds it.
        PayServer.markPaid("T4");
        click("magic_pay_retry");
        assertEquals("[success T4]", outcomes.toString());
    }

    @Test
    public void backOnThePayScreenCancels() throws Exception {
        MagicPayActivity payScreen = openPayScreen(info("T5", 600));
        // Backing out before a platform is picked cancels, and no server order is ever created.
        payScreen.onBackPressed();
        settle();
        assertEquals("[cancel T5]", outcomes.toString());
        assertEquals(0, PayServer.orderCount());
    }

    @Test
    public void cancelledPaymentAppCancels() throws Exception {
        // The server reports T6 as cancelled, so the flow after the pick ends in onCancel rather
        // than a failure.
        PayServer.markCancelled("T6");
        pick(openPayScreen(info("T6", 600)), "alipay");
        assertEquals("[cancel T6]", outcomes.toString());
    }

    @Test
    public void secondTryOfTheSameTradeReusesItsOrder() throws Exception {
        MagicPayActivity payScreen = openPayScreen(info("T7", 600));
        pick(payScreen, "alipay");
        pick(payScreen, "alipay");
        // Picking twice for trade T7 creates its order once but sends two pay requests.
        assertEquals(1, PayServer.requestCount("/order/create"));
        assertEquals(2, PayServer.requestCount("/order/pay"));
    }

    @Test
    public void orderCreationFailureReachesTheCallerAsMinus10103() throws Exception {
        MagicPayActivity payScreen = openPayScreen(info("T8", 0));
        pick(payScreen, "alipay");
        // A price of 0 makes order creation fail; the caller gets -10103 and no dialog is left
        // showing.
        assertEquals("[failed T8 -10103]", outcomes.toString());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void platformsAreCachedAndAnEmptyListFailsWithMinus10101() throws Exception {
        // With an empty platform list from the server, pay fails with -10101 and no pay screen is
        // opened.
        PayServer.setPlatforms();
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
        MagicSDK.init(app, "zeus_demo_app_key");
        MagicSDK.pay(game, info("T9", 600), callback);
        settle();
        assertEquals("[failed T9 -10101]", outcomes.toString());

        PayServer.setPlatforms("alipay");
        MagicSDK.onAuthSuccess();
        settle();
        MagicSDK.pay(game, info("T10", 600), callback);
        settle();
        // Across the two pays and onAuthSuccess, /platforms is asked twice in all, and the second
        // pay passes the new list ["alipay"] to the pay screen in extra_pay_platform.
        assertEquals(2, PayServer.requestCount("/platforms"));
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals("[alipay]", intent.getStringArrayListExtra("extra_pay_platform").toString());
    }
}
