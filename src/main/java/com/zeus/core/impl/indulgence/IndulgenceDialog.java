/*
 * Shows a debug dialog whose buttons each close it and then raise one sample anti-addiction
 * notice, so each notice layout can be checked by hand. The constructor picks a fullscreen
 * transparent theme, onContentChanged sizes the window from screen metrics and the inherited
 * mLandscape flag, and onCreate inflates the layout and wires the buttons. Buttons one to five
 * build NoticeParams for NoticeDisplay.show, except button two, which clears the real-name
 * listener. Buttons six to ten fill one juvenile payment template with an age band and a refusal
 * reason and pass it to NoticeDisplay.showJuvenileNotice. Every resource is found by name at
 * runtime through getIdentifier.
 */
package com.zeus.core.impl.indulgence;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.zeus.core.impl.notice.NoticeDisplay;
import com.zeus.core.impl.notice.NoticeParams;
import com.zeus.core.impl.realname.RealNameManager;
import com.zeus.core.impl.ui.dialog.BaseDialog;

/**
 * 防沉迷提示调试弹窗
 */
public class IndulgenceDialog extends BaseDialog {

    public IndulgenceDialog(Context context) {
        // The theme is looked up by name in the host package, so the style must exist there;
        // getIdentifier returns 0 for an unknown name.
        super(context, context.getResources().getIdentifier("ZeusFullscreenTransparentTheme", "style", context.getPackageName()), true);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            // In landscape the height is 90% of the screen height and the width is 1.5 times that,
            // capped at 80% of the screen width; on a screen 1080 high and 2340 wide, height = 972
            // and width = min(1458, 1872) = 1458.
            if (mLandscape) {
                int height = (int) (mContext.getResources().getDisplayMetrics().heightPixels * 0.9);
                params.width = (int) Math.min(height * 1.5, (int) (mContext.getResources().getDisplayMetrics().widthPixels * 0.8));
                params.height = height;
            } else {
                // Portrait mirrors this: the width is 90% of the screen width and the height is
                // 1.5 times that, capped at 80% of the screen height; on 1080 by 2340 this gives
                // width = 972 and height = min(1458, 1872) = 1458, the double from Math.min being
                // truncated by the cast.
                params.width = (int) (mContext.getResources().getDisplayMetrics().widthPixels * 0.9);
                params.height = (int) Math.min(params.width * 1.5, (int) (mContext.getResources().getDisplayMetrics().heightPixels * 0.8));
            }
            // The changed attributes must be written back to the window for the new size to take
            // effect.
            window.setAttributes(params);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each view below is looked up by its resource name, so this layout must contain every ID
        // used, or findViewById returns null.
        final ViewGroup container = (ViewGroup) LayoutInflater.from(mContext).inflate(mContext.getResources().getIdentifier("zeus_dialog_indulgence_debug", "layout", mContext.getPackageName()), null, false);
        // setContentView causes onContentChanged to run, which applies the window size computed
        // above.
        setContentView(container);

        // 关闭按钮
        final ImageView ivClose = container.findViewById(mContext.getResources().getIdentifier("zeus_dialog_indulgence_debug_close", "id", mContext.getPackageName()));
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only closes the debug dialog.
                dismiss();
            }
        });
        // 防沉迷提示调试
        final Button btn1 = container.findViewById(mContext.getResources().getIdentifier("zeus_dialog_indulgence_debug_btn1", "id", mContext.getPackageName()));
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every handler dismisses the debug dialog before acting, so one open of the
                // dialog raises one test notice.
                dismiss();
                // Sample for an unverified player: close button shown, back button hidden,
                // cancelable, no title, and the real-name tips text.
                NoticeParams params = new NoticeParams();
                params.setShowCloseButton(true);
                params.setShowBackButton(false);
                params.setCancelable(true);
                params.setFirstUrl("https://cdn.sdk-vendor.example/publishers/docs/zeus_indulgence_notice.html");
                params.setSecondUrl("https://cdn.sdk-vendor.example/publishers/docs/zeus_indulgence_notice2.html");
                params.setContent(mContext.getResources().getString(mContext.getResources().getIdentifier("zeus_indulgence_time_section_content_not_certification", "string", mContext.getPackageName())));
                params.setTips(mContext.getResources().getString(mContext.getResources().getIdentifier("zeus_indulgence_real_name_tips", "string", mContext.getPackageName())));
                NoticeDisplay.show(params);
            }
        });
        final Button btn2 = container.findViewById(mContext.getResources().getIdentifier("zeus_dialog_indulgence_debug_btn2", "id", mContext.getPackageName()));
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Clears the listener registered on RealNameManager; this button shows no notice.
                RealNameManager.setCertificationListener(null);
            }
        });
        final Button btn3 = container.findViewById(mContext.getResources().getIdentifier("zeus_dialog_indulgence_debug_btn3", "id", mContext.getPackageName()));
        btn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                NoticeParams params = new NoticeParams();
                // Strictest variant: no close or back button and not cancelable, with a title and
                // general tips, for the certified-player content.
                params.setShowCloseButton(false);
                params.setShowBackButton(false);
                params.setCancelable(false);
                params.setFirstUrl("https://cdn.sdk-vendor.example/publishers/docs/zeus_indulgence_notice.html");
                params.setSecondUrl("https://cdn.sdk-vendor.example/publishers/docs/zeus_indulgence_notice2.html");
                params.setContent(mContext.getResources().getString(mContext.getResources().getIdentifier("zeus_indulgence_time_section_content_certification", "string", mContext.getPackageName())));
                params.setTitle("纳入防沉迷系统提示");
                params.setTips(mContext.getResources().getString(mContext.getResources().getIdentifier("zeus_indulgence_tips", "string", mContext.getPackageName())));
                NoticeDisplay.show(params);
            }
        });
        final Button btn4 = container.findViewById(mContext.getResources().getIdentifier("zeus_dialog_indulgence_debug_btn4", "id", mContext.getPackageName()));
        btn4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Same certified content, but cancelable and with no title or tips, to check the
                // layout when those fields are left unset.
                NoticeParams params = new NoticeParams();
                params.setShowCloseButton(false);
                params.setShowBackButton(false);
                params.setCancelable(true);
                params.setFirstUrl("https://cdn.sdk-vendor.example/publishers/docs/zeus_indulgence_notice.html");
                params.setSecondUrl("https://cdn.sdk-vendor.example/publishers/docs/zeus_indulgence_notice2.html");
                params.setContent(mContext.getResources().getString(mContext.getResources().getIdentifier("zeus_indulgence_time_section_content_certification", "string", mContext.getPackageName())));
                NoticeDisplay.show(params);
            }
        });
        final Button btn5 = container.findViewById(mContext.getResources().getIdentifier("zeus_dialog_indulgence_debug_btn5", "id", mContext.getPackageName()));
        btn5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Cancelable certified notice whose tips come from a format string filled with the
                // remaining time.
                NoticeParams params = new NoticeParams();
                params.setShowCloseButton(false);
                params.setShowBackButton(false);
                params.setCancelable(true);
                params.setFirstUrl("https://cdn.sdk-vendor.example/publishers/docs/zeus_indulgence_notice.html");
                params.setSecondUrl("https://cdn.sdk-vendor.example/publishers/docs/zeus_indulgence_notice2.html");
                params.setContent(mContext.getResources().getString(mContext.getResources().getIdentifier("zeus_indulgence_time_section_content_certification", "string", mContext.getPackageName())));
                params.setTitle("未成年人防沉迷提示");
                // Fixed at 0, so the tips always show a zero remainder.
                int remainderTimes = 0;
                params.setTips(String.format(mContext.getResources().getString(mContext.getResources().getIdentifier("zeus_indulgence_remainder_time_tips", "string", mContext.getPackageName())), remainderTimes));
                NoticeDisplay.show(params);
            }
        });
        // 未成年人付费限制提示调试
        final Button btn6 = container.findViewById(mContext.getResources().getIdentifier("zeus_dialog_indulgence_debug_btn6", "id", mContext.getPackageName()));
        btn6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The juvenile payment template takes two arguments, an age band and the reason
                // the purchase is refused; buttons six to ten differ only in these strings.
                NoticeDisplay.showJuvenileNotice(String.format(mContext.getResources().getString(mContext.getResources().getIdentifier("zeus_indulgence_pay_content_juveniles", "string", mContext.getPackageName())), "未满8周岁", "当前不允许付费"));
            }
        });
        final Button btn7 = container.findViewById(mContext.getResources().getIdentifier("zeus_dialog_indulgence_debug_btn7", "id", mContext.getPackageName()));
        btn7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Age 8 to under 16, single payment over its cap.
                NoticeDisplay.showJuvenileNotice(String.format(mContext.getResources().getString(mContext.getResources().getIdentifier("zeus_indulgence_pay_content_juveniles", "string", mContext.getPackageName())), "8周岁以上未满16周岁", "本次单笔付费金额超过规定上限50元，无法购买"));
            }
        });
        final Button btn8 = container.findViewById(mContext.getResources().getIdentifier("zeus_dialog_indulgence_debug_btn8", "id", mContext.getPackageName()));
        btn8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Age 8 to under 16, monthly total over its cap.
                NoticeDisplay.showJuvenileNotice(String.format(mContext.getResources().getString(mContext.getResources().getIdentifier("zeus_indulgence_pay_content_juveniles", "string", mContext.getPackageName())), "8周岁以上未满16周岁", "本次付费后，累计金额超过规定上限每月200元，无法购买"));
            }
        });
        final Button btn9 = container.findViewById(mContext.getResources().getIdentifier("zeus_dialog_indulgence_debug_btn9", "id", mContext.getPackageName()));
        btn9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Age 16 to under 18, single payment over its cap.
                NoticeDisplay.showJuvenileNotice(String.format(mContext.getResources().getString(mContext.getResources().getIdentifier("zeus_indulgence_pay_content_juveniles", "string", mContext.getPackageName())), "16周岁以上未满18周岁", "本次单笔付费金额超过规定上限100元，无法购买"));
            }
        });
        final Button btn10 = container.findViewById(mContext.getResources().getIdentifier("zeus_dialog_indulgence_debug_btn10", "id", mContext.getPackageName()));
        btn10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Age 16 to under 18, monthly total over its cap.
                NoticeDisplay.showJuvenileNotice(String.format(mContext.getResources().getString(mContext.getResources().getIdentifier("zeus_indulgence_pay_content_juveniles", "string", mContext.getPackageName())), "16周岁以上未满18周岁", "本次付费后，累计金额超过规定上限每月400元，无法购买"));
            }
        });
    }

}
