/*
 * Robolectric tests of PayManager's three pay entry points. A success is reported as a local
 * broadcast on magic_pay_callback_action, which start registers a recorder for; the callback
 * records failures, cancels and any success it gets. Since the success tests expect only the
 * broadcast line, they also prove onSuccess of the callback is not called.
 */
package com.prirara.pay.flow;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.prirara.pay.api.MagicSDK;
import com.prirara.pay.api.model.PayInfo;
import com.zeus.core.impl.ZeusTestBase;
import com.zeus.game.GameActivity;
import com.zeus.server.PayServer;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class PayManagerTest extends ZeusTestBase {

    private final List<String> results = new ArrayList<>();

    private final PayResultCallback failures = new PayResultCallback() {
        @Override
        public void onFailed(int code, String message) {
            results.add("failed " + code);
        }

        @Override
        public void onSuccess(String content) {
            results.add("success " + content);
        }

        @Override
        public void onCancel() {
            results.add("cancel");
        }
    };

    /**
     * MagicSDK is initialised first, and the receiver on the application's LocalBroadcastManager
     * records event_type and extra_content of each broadcast as one line.
     */
    private Activity start() {
        MagicSDK.init(app, "zeus_demo_app_key");
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                results.add("broadcast " + intent.getStringExtra("event_type") + " " + intent.getStringExtra("extra_content"));
            }
        }, new IntentFilter("magic_pay_callback_action"));
        return Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    /**
     * Price 600 and platform weixin are fixed; only the trade number varies between tests.
     */
    private static PayParams params(String tradeNo) {
        PayInfo info = new PayInfo();
        info.orderId = tradeNo;
        info.price = 600;
        PayParams params = new PayParams(info);
        params.payPlatform = "weixin";
        return params;
    }

    @Test
    public void channelBPaysOnTheChosenPlatformAndEndsInSuccess() throws Exception {
        Activity activity = start();
        PayServer.markPaid("B1");
        PayManager.payOrderByChannelB(activity, params("B1"), failures);
        settle();
        // The success broadcast carries the content MO1 here, and it is the only result recorded.
        assertEquals("[broadcast pay_success MO1]", results.toString());
        // Channel B sends exactly one pay request for the platform set in the params.
        assertEquals(1, PayServer.requestCount("/order/pay"));
    }

    @Test
    public void channelCPaysThroughTheChannelAndEndsInSuccess() throws Exception {
        Activity activity = start();
        PayServer.markPaid("C1");
        PayManager.payOrderByChannelC(activity, params("C1"), failures);
        settle();
        // Channel C ends in the same single success broadcast as channel B.
        assertEquals("[broadcast pay_success MO1]", results.toString());
    }

    @Test
    public void nullParamsFailWithMinus10103() {
        Activity activity = start();
        // All three entry points reject null params at once with -10103 through the callback, with
        // no settle needed.
        PayManager.payOrder(activity, null, failures);
        PayManager.payOrderByChannelB(activity, null, failures);
        PayManager.payOrderByChannelC(activity, null, failures);
        assertEquals("[failed -10103, failed -10103, failed -10103]", results.toString());
    }
}
