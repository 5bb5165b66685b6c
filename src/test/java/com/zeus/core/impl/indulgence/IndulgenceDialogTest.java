/*
 * Checks the debug dialog of the indulgence feature: each numbered button closes it and, except
 * button 2, opens a notice dialog. The tests compare that notice's texts, visible views and
 * cancelability. The helpers find views by resource name through getIdentifier, so no R ids are
 * needed. click opens a fresh debug dialog each time, presses one button, idles the main looper
 * and returns the latest dialog Robolectric saw.
 */
package com.zeus.core.impl.indulgence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zeus.game.GameActivity;
import com.zeus.core.impl.ZeusTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class IndulgenceDialogTest extends ZeusTestBase {

    /**
     * Built by each test before click is used; the debug dialog takes it as its context.
     */
    private GameActivity activity;

    private View view(Dialog dialog, String name) {
        // getIdentifier returns 0 for an unknown name, so a misspelled name usually surfaces as a
        // null view in the caller.
        return dialog.findViewById(app.getResources().getIdentifier(name, "id", app.getPackageName()));
    }

    private String text(Dialog dialog, String name) {
        View view = view(dialog, name);
        // Returns null for a view that is GONE or INVISIBLE, so one call checks both that a view
        // is shown and its text, as with the title after button 4.
        return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : null;
    }

    private Dialog click(int button) {
        IndulgenceDialog debug = new IndulgenceDialog(activity);
        debug.show();
        // Buttons are named zeus_dialog_indulgence_debug_btn plus the number, for example btn7 for
        // button 7.
        view(debug, "zeus_dialog_indulgence_debug_btn" + button).performClick();
        // Idling lets a dismiss or show posted by the click happen before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(debug.isShowing());
        // When a button opens nothing, this is the debug dialog itself, which the second test
        // relies on.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void eachButtonClosesTheDialogAndShowsItsNotice() {
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();

        Dialog notice = click(1);
        assertTrue(notice.isShowing());
        assertTrue(text(notice, "zeus_notice_content").startsWith("根据国家相关规定，游戏用户需使用有效身份信息"));
        assertEquals("请先完成实名认证", text(notice, "zeus_notice_tips"));
        assertEquals(View.VISIBLE, view(notice, "zeus_notice_close").getVisibility());
        assertEquals(View.GONE, view(notice, "zeus_notice_back").getVisibility());
        // Button 1's notice is cancelable with a close button and no back button; button 3's
        // notice below is neither cancelable nor closable.
        assertTrue(shadowOf(notice).isCancelable());
        view(notice, "zeus_notice_close").performClick();
        assertFalse(notice.isShowing());

        notice = click(3);
        assertEquals("纳入防沉迷系统提示", text(notice, "zeus_notice_title"));
        assertEquals("您的账号已纳入防沉迷系统", text(notice, "zeus_notice_tips"));
        assertEquals(View.GONE, view(notice, "zeus_notice_close").getVisibility());
        assertFalse(shadowOf(notice).isCancelable());

        notice = click(4);
        assertTrue(shadowOf(notice).isCancelable());
        assertEquals(null, text(notice, "zeus_notice_title"));

        notice = click(5);
        assertEquals("未成年人防沉迷提示", text(notice, "zeus_notice_title"));
        assertEquals("今日剩余游戏时间：0分钟", text(notice, "zeus_notice_tips"));

        // Buttons 6 to 10 show payment-limit notices; each row holds the button number and the
        // expected content.
        String[][] juvenile = {
                {"6", "您当前为未满8周岁的用户，当前不允许付费。"},
                {"7", "您当前为8周岁以上未满16周岁的用户，本次单笔付费金额超过规定上限50元，无法购买。"},
                {"8", "您当前为8周岁以上未满16周岁的用户，本次付费后，累计金额超过规定上限每月200元，无法购买。"},
                {"9", "您当前为16周岁以上未满18周岁的用户，本次单笔付费金额超过规定上限100元，无法购买。"},
                {"10", "您当前为16周岁以上未满18周岁的用户，本次付费后，累计金额超过规定上限每月400元，无法购买。"}};
        for (String[] row : juvenile) {
            notice = click(Integer.parseInt(row[0]));
            assertEquals(row[1], text(notice, "zeus_notice_content"));
            assertTrue(notice.isShowing());
        }
    }

    @Test
    public void secondButtonShowsNothingAndCloseCloses() {
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        // The latest dialog is the debug dialog itself, now closed: no notice opened.
        assertFalse(click(2).isShowing());

        // A fresh dialog is needed to test the close view, because the one from click(2) is
        // already dismissed.
        IndulgenceDialog debug = new IndulgenceDialog(activity);
        debug.show();
        view(debug, "zeus_dialog_indulgence_debug_close").performClick();
        assertFalse(debug.isShowing());
    }
}
