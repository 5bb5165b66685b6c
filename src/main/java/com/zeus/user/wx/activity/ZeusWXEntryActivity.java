/*
 * Receives WeChat SDK callbacks and turns an authorization response into a call on WXManager. It
 * builds an IWXAPI with the app id that WXManager holds from LoginManager.init. It passes the
 * launch intent, and any later intent, to handleIntent, which calls onReq or onResp. onResp maps
 * the SendAuth result to success, cancel or failure, which WXManager forwards to LoginManager's
 * callback, and then closes the screen.
 */
package com.zeus.user.wx.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zeus.log.api.LogUtils;
import com.zeus.user.internal.WXManager;

public class ZeusWXEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = ZeusWXEntryActivity.class.getName();

    private IWXAPI api;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        try {
            String wxAppId = WXManager.getInstance().getAppId();
            LogUtils.d(TAG, "[WX APP ID] " + wxAppId);
            // Any exception while creating the API or handling the intent is printed and
            // swallowed; onResp then does not run for that intent.
            api = WXAPIFactory.createWXAPI(this, wxAppId, false);
            api.handleIntent(getIntent(), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest intent when an existing instance is
        // reused.
        setIntent(intent);
        try {
            api.handleIntent(intent, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            SendAuth.Resp sendAuthResp = (SendAuth.Resp) resp;
            switch (sendAuthResp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    // The SendAuth code becomes the wx_code that LoginManager puts into
                    // ZeusLoginInfo; String.valueOf turns a null code into the text "null".
                    String wxCode = String.valueOf(sendAuthResp.code);
                    LogUtils.d(TAG, "[wx login success] " + wxCode);
                    WXManager.getInstance().onLoginSuccess(wxCode);
                    break;
                // User cancel and denied authorization both end as a cancel, so the listener gets
                // onCancel rather than onFailed.
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    LogUtils.d(TAG, "[用户取消] ");
                    WXManager.getInstance().onLoginCancel();
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    LogUtils.d(TAG, "[用户拒绝授权] ");
                    WXManager.getInstance().onLoginCancel();
                    break;
                // Any other error code goes to onLoginFailed with the SDK's own code and message.
                default:
                    WXManager.getInstance().onLoginFailed(sendAuthResp.errCode, sendAuthResp.errStr);
                    break;
            }
        }
        // finish runs for every response, including types other than SENDAUTH, so this screen
        // never stays open after a callback.
        finish();
    }
}
