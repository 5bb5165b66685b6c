/*
 * Builds a dialog in code with a spinner, a message and a hidden row of retry and confirm buttons.
 * showRetry swaps the spinner for the buttons and a not-yet-paid message. Each button's listener
 * is wrapped, so a click first restores the spinner and the loading text, then runs the caller's
 * listener.
 */
package com.prirara.pay.core.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A plain loading dialog with a message; its retry mode shows a retry and a confirm button.
 */
public class LoadingDialog extends Dialog {

  private final ProgressBar progress;
  private final TextView message;
  private final LinearLayout buttons;
  private final Button retry;
  private final Button confirm;
  /**
   * Kept so that a click can put back the text the dialog started with.
   */
  private final String loadingText;

  public LoadingDialog(Activity activity) {
    // Uses the fixed default loading text.
    this(activity, "加载中...");
  }

  public LoadingDialog(Activity activity, String text) {
    super(activity);
    loadingText = text;
    LinearLayout root = new LinearLayout(activity);
    root.setOrientation(LinearLayout.VERTICAL);
    root.setPadding(48, 48, 48, 48);
    progress = new ProgressBar(activity);
    message = new TextView(activity);
    message.setText(text);
    buttons = new LinearLayout(activity);
    retry = new Button(activity);
    retry.setText("重试");
    retry.setTag("magic_pay_retry");
    confirm = new Button(activity);
    confirm.setText("确定");
    confirm.setTag("magic_pay_confirm");
    buttons.addView(retry);
    buttons.addView(confirm);
    // The button row starts hidden; showRetry reveals it and every wrapped click hides it again.
    buttons.setVisibility(View.GONE);
    root.addView(progress);
    root.addView(message);
    root.addView(buttons);
    setContentView(root);
  }

  public LoadingDialog setRetryListener(final View.OnClickListener listener) {
    retry.setOnClickListener(backToLoading(listener));
    return this;
  }

  public LoadingDialog setConfirmListener(final View.OnClickListener listener) {
    confirm.setOnClickListener(backToLoading(listener));
    return this;
  }

  /**
   * Asks the user to retry: the spinner gives way to the two buttons.
   */
  public void showRetry() {
    progress.setVisibility(View.GONE);
    message.setText("暂未查询到支付结果，请确认是否已完成支付");
    buttons.setVisibility(View.VISIBLE);
    // show() is called here, so showRetry also opens the dialog when it was not showing yet.
    show();
  }

  // A click goes back to loading first, so one click starts one query.
  private View.OnClickListener backToLoading(final View.OnClickListener listener) {
    return new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        progress.setVisibility(View.VISIBLE);
        message.setText(loadingText);
        buttons.setVisibility(View.GONE);
        // The caller's listener runs after the view is back in loading mode, so it can call
        // showRetry again when its query still finds nothing.
        listener.onClick(v);
      }
    };
  }
}
