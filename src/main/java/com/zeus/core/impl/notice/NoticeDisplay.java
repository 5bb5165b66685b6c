/*
 * Builds a notice dialog from a NoticeParams and shows it on whichever Activity ZeusPlatform
 * reports as current. The theme, layout and view ids are looked up by name at runtime, so the app
 * must ship resources with exactly those names. Empty texts and empty links hide their views, and
 * the close and back buttons both just dismiss the dialog. showJuvenileNotice is a fixed preset:
 * titled, closable and cancelable, with no back button, tips or links.
 */
package com.zeus.core.impl.notice;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zeus.core.api.ZeusPlatform;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.log.api.LogUtils;

/**
 * Shows anti-addiction notices on the game's current Activity.
 */
public class NoticeDisplay {

    private static final String TAG = NoticeDisplay.class.getName();

    public static void show(final NoticeParams params) {
        // The dialog and its views are built on the main thread, as Android requires for UI work.
        ZeusSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                final Activity activity = ZeusPlatform.getInstance().getActivity();
                // With no Activity the notice is dropped and not kept for later.
                if (activity == null) {
                    LogUtils.w(TAG, "[show notice] no activity");
                    return;
                }
                final Dialog dialog = new Dialog(activity, id(activity, "ZeusFullscreenTransparentTheme", "style"));
                View root = LayoutInflater.from(activity).inflate(id(activity, "zeus_dialog_notice", "layout"), null, false);
                dialog.setContentView(root);
                // One flag sets both the back key and a touch outside the dialog, so they are
                // allowed or blocked together.
                dialog.setCancelable(params.isCancelable());
                dialog.setCanceledOnTouchOutside(params.isCancelable());
                setText(root, "zeus_notice_title", params.getTitle());
                setText(root, "zeus_notice_content", params.getContent());
                setText(root, "zeus_notice_tips", params.getTips());
                // Close and back share this one listener, so the two buttons do the same thing.
                View.OnClickListener dismiss = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                };
                View close = root.findViewById(id(activity, "zeus_notice_close", "id"));
                // A hidden button keeps its listener, but a view set to GONE cannot be tapped.
                close.setVisibility(params.isShowCloseButton() ? View.VISIBLE : View.GONE);
                close.setOnClickListener(dismiss);
                View back = root.findViewById(id(activity, "zeus_notice_back", "id"));
                back.setVisibility(params.isShowBackButton() ? View.VISIBLE : View.GONE);
                back.setOnClickListener(dismiss);
                setLink(activity, root, "zeus_notice_first_link", params.getFirstUrl());
                setLink(activity, root, "zeus_notice_second_link", params.getSecondUrl());
                dialog.show();
            }
        }, 0);
    }

    /**
     * The notice that a purchase is refused for a juvenile player; the text names the age band
     * and the reason.
     */
    public static void showJuvenileNotice(String content) {
        // No tips or URLs are set, so the tips text and both links are hidden by setText and
        // setLink.
        NoticeParams params = new NoticeParams();
        params.setTitle("健康消费提示");
        params.setContent(content);
        params.setShowCloseButton(true);
        params.setShowBackButton(false);
        params.setCancelable(true);
        show(params);
    }

    private static void setText(View root, String name, String text) {
        TextView view = root.findViewById(id(root.getContext(), name, "id"));
        view.setText(text);
        // Null or empty text hides the view instead of showing an empty row.
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    private static void setLink(final Activity activity, View root, String name, final String url) {
        View link = root.findViewById(id(activity, name, "id"));
        // A null or empty URL hides the link, so its click handler cannot fire.
        link.setVisibility(TextUtils.isEmpty(url) ? View.GONE : View.VISIBLE);
        link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // If no app can open the URL, the exception is caught and logged and the
                    // dialog stays open.
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    LogUtils.w(TAG, "[open page] " + e);
                }
            }
        });
    }

    /**
     * getIdentifier returns 0 when the app's package has no resource of that name and type.
     */
    private static int id(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
