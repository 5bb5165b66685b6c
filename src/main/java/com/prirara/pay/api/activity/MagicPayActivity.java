/*
 * Builds the pay screen in code from two intent extras: the parcelled pay params and the list of
 * platform names. It shows a title with the product name and price, plus one button per platform.
 * A click writes that platform into the params and asks PayManager to pay the order, with this
 * screen as the result callback. Each outcome, back included, is broadcast through PayManager and
 * then finishes the screen.
 */
package com.prirara.pay.api.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirara.pay.flow.PayResultCallback;
import com.prirara.pay.flow.PayManager;
import com.prirara.pay.flow.PayParams;

import java.util.ArrayList;

/**
 * The pay screen: lists the platforms it is given; a pick pays the order on that platform, and
 * back cancels.
 */
public class MagicPayActivity extends Activity implements PayResultCallback {

  private PayParams params;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    params = getIntent().getParcelableExtra("extra_pay_params");
    ArrayList<String> platforms = getIntent().getStringArrayListExtra("extra_pay_platform");
    LinearLayout root = new LinearLayout(this);
    root.setOrientation(LinearLayout.VERTICAL);
    root.setPadding(48, 48, 48, 48);
    TextView title = new TextView(this);
    // The price is kept in cents and divided as a float, so 1999 shows as 19.99.
    title.setText(params.productName + "  ¥" + params.price / 100f);
    root.addView(title);
    for (final String platform : platforms) {
      Button button = new Button(this);
      button.setText(platform);
      button.setTag(platform);
      button.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The platform goes into the shared params before the pay call, so the order is made for
          // the button clicked last.
          params.payPlatform = platform;
          PayManager.payOrder(MagicPayActivity.this, params, MagicPayActivity.this);
        }
      });
      root.addView(button);
    }
    setContentView(root);
  }

  @Override
  public void onBackPressed() {
    // Back is turned into a cancel, which broadcasts the cancel and finishes, in place of the
    // default back action.
    onCancel();
  }

  @Override
  public void onFailed(int code, String message) {
    PayManager.sendPayFailed(this, code, message);
    finish();
  }

  @Override
  public void onSuccess(String content) {
    PayManager.sendPaySuccess(this, content);
    finish();
  }

  @Override
  public void onCancel() {
    PayManager.sendPayCancel(this);
    finish();
  }
}
