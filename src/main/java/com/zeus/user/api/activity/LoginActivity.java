/*
 * Chooser screen opened by LoginManager.login that lets the user pick QQ or WeChat login or
 * cancel. Each button first closes the screen and then calls the matching LoginManager method,
 * which reports to the listener that login stored. If the chosen app is not installed, a toast
 * appears and the screen stays open for another choice.
 */
package com.zeus.user.api.activity;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.zeus.core.impl.utils.ToastUtils;
import com.zeus.user.api.LoginManager;

/**
 * 登录方式选择界面
 */
public class LoginActivity extends Activity {

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Consuming back and home keys means the screen can only be left through its buttons, so a
        // back press cannot close it and leave the stored listener waiting.
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK || event.getKeyCode() == KeyEvent.KEYCODE_HOME){
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Drawing into the display cutout needs API 28 (P); older versions keep the default window
        // layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tapping outside the window does not close it either, for the same reason as the key
        // handling.
        setFinishOnTouchOutside(false);
        // The layout and view ids are looked up by name at run time with getIdentifier, so
        // resources with exactly these names must exist in the app's package.
        setContentView(getResources().getIdentifier("zeus_user_login_layout", "layout", getPackageName()));
        ImageView qqButton = findViewById(getResources().getIdentifier("zeus_user_login_qq", "id", getPackageName()));
        ImageView wxButton = findViewById(getResources().getIdentifier("zeus_user_login_wx", "id", getPackageName()));
        ImageView cancel = findViewById(getResources().getIdentifier("zeus_user_login_cancel", "id", getPackageName()));
        qqButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LoginManager.getInstance().isQQAppInstalled()) {
                    finish();
                    LoginManager.getInstance().qqLogin();
                } else {
                    ToastUtils.showToast("您的设备未安装QQ客户端!");
                }
            }
        });
        wxButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LoginManager.getInstance().isWXAppInstalled()) {
                    // finish runs first so the chooser is gone before WeChat opens; wxLogin relies
                    // on the listener that login already stored.
                    finish();
                    LoginManager.getInstance().wxLogin();
                } else {
                    ToastUtils.showToast("您的设备未安装微信客户端!");
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                LoginManager.getInstance().cancel();
            }
        });
    }
}
