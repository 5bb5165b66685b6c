/*
 * Connects the Zeus channel plugin to WeChat login through LoginManager and to payment through
 * MagicSDK, as a lazily created singleton. initChaosSDK reads WX_APP_ID and initializes
 * LoginManager once. A login requested before that is remembered through mToLogin and the stored
 * listener, then replayed at the end of initialization. login allows one WeChat login at a time,
 * records analytics at the start and on each outcome, and passes the result to the channel
 * listener once. pay copies the Zeus order into a MagicSDK PayInfo and reports the outcome through
 * PayCallback, which also notifies its listener only once.
 */
package com.zeus.chaos;

import com.prirara.pay.api.MagicPayCallback;
import com.prirara.pay.api.MagicSDK;
import com.zeus.analytics.impl.ifc.entity.LoginEvent;
import com.zeus.core.api.ZeusPlatform;
import com.zeus.core.impl.DebugLogManager;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.base.LogResult;
import com.zeus.core.impl.base.LogType;
import com.zeus.core.impl.utils.ParamsUtils;
import com.zeus.log.api.LogUtils;
import com.zeus.pay.impl.ifc.ChannelPayAnalytics;
import com.zeus.pay.impl.ifc.OnChannelPayListener;
import com.zeus.pay.impl.ifc.entity.ChannelPayResult;
import com.zeus.pay.impl.ifc.entity.PayInfo;
import com.zeus.user.api.LoginListener;
import com.zeus.user.api.LoginManager;
import com.zeus.user.api.entity.ZeusLoginInfo;
import com.zeus.user.impl.ifc.ChannelLoginAnalytics;
import com.zeus.user.impl.ifc.OnChannelLoginListener;
import com.zeus.user.impl.ifc.entity.ChannelUserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class ChaosSDK {

    private static final String TAG = ChaosSDK.class.getName();
    private static final String PAY_PLATFORM = "chaos";
    private static final Object LOCK = new Object();
    /**
     * Created on the first getInstance call, using double-checked locking on LOCK.
     */
    private static ChaosSDK sInstance;
    /**
     * mInit guards one-time initialization, mToLogin marks a login requested before it, and
     * mLogining blocks overlapping logins until a callback clears it.
     */
    private boolean mInit;
    private boolean mToLogin;
    private boolean mLogining;

    // 微信 app_id
    private String mWXAppId;

    /**
     * Holds the listener for the current or deferred login. Every login callback clears it after
     * notifying, so each listener hears a single result.
     */
    private OnChannelLoginListener mLoginListener;

    private ChaosSDK() {
    }

    public static ChaosSDK getInstance() {
        if (sInstance == null) {
            synchronized (LOCK) {
                if (sInstance == null) {
                    sInstance = new ChaosSDK();
                }
            }
        }
        return sInstance;
    }

    /**
     * 获取支付渠道
     *
     * @return String
     */
    public String getPayPlatform() {
        return PAY_PLATFORM;
    }

    /**
     * SDK初始化
     */
    public void initChaosSDK() {
        // The flag is set before the work, so a repeated or reentrant call does nothing.
        if (!mInit) {
            mInit = true;
            LogUtils.i(TAG, "[chaos plugin init] v4.0.7");
            // 1、解析接入参数
            parseSDKParams();
            // 2、初始化 SDK
            LoginManager.getInstance().init(ZeusSDK.getInstance().getContext(), "", mWXAppId);
            DebugLogManager.log(LogType.PAY_PLAT, LogResult.OK, getPayPlatform() + "初始化成功");
            // 初始化前请求过登录，则补发登录
            if (mToLogin) {
                // The flag is cleared before replaying, and mInit is already true, so the replayed
                // login runs instead of being deferred again.
                mToLogin = false;
                login(mLoginListener);
            }
        }
    }

    /**
     * 解析接入参数
     */
    private void parseSDKParams() {
        mWXAppId = ParamsUtils.getString("WX_APP_ID");
    }

    /**
     * 登录
     */
    public void login(OnChannelLoginListener loginListener) {
        // A null listener keeps the one stored earlier, so a call without a listener still reports
        // to the pending one.
        if (loginListener != null) {
            mLoginListener = loginListener;
        }
        if (!mInit) {
            // Before initialization the request is only recorded, and initChaosSDK replays it once
            // ready.
            mToLogin = true;
            return;
        }
        // A call during a pending login is dropped without notifying anyone. A non-null listener
        // it passed has already replaced the stored one above, so the result of the running login
        // goes to the newer listener.
        if (mLogining) {
            LogUtils.w(TAG, "[正在登陆中，请勿重复调用登录] ");
            return;
        }
        mLogining = true;


        LoginEvent event = new LoginEvent();
        event.setUserId("");
        event.setEvent("channel_login_start");
        ChannelLoginAnalytics.loginAnalytics(event);

        // Each of the three callbacks logs an analytics event, notifies and clears the listener,
        // and then resets mLogining so the next login can start.
        LoginManager.getInstance().wxLogin(new LoginListener() {
            @Override
            public void onSuccess(ZeusLoginInfo zeusLoginInfo) {
                LoginEvent event = new LoginEvent();
                event.setUserId("");
                event.setEvent("channel_login_return_success");
                ChannelLoginAnalytics.loginAnalytics(event);

                if (mLoginListener != null) {
                    // Only the extras carry login data: for platform 2 and wx_code "abc" they
                    // serialize to {"platform":"weixin","code":"abc"}. Any other platform gives an
                    // empty platform string, while the user id and name stay empty.
                    ChannelUserInfo channelUserInfo = new ChannelUserInfo();
                    channelUserInfo.setChannelName(PAY_PLATFORM);
                    channelUserInfo.setChannelUserId(""); // userId
                    channelUserInfo.setChannelUserName(""); // userName
                    JSONObject extras = new JSONObject();
                    try {
                        // platform 为 2 表示微信登录
                        extras.put("platform", zeusLoginInfo.platform == 2 ? "weixin" : "");
                        extras.put("code", zeusLoginInfo.wx_code);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    channelUserInfo.setChannelExtraInfo(extras.toString());
                    mLoginListener.onLoginSuccess(channelUserInfo);
                    mLoginListener = null;
                }
                mLogining = false;
            }


            @Override
            public void onCancel() {
                LoginEvent event = new LoginEvent();
                event.setUserId("");
                event.setEvent("channel_login_return_cancel");
                event.setDetail("登录取消");
                ChannelLoginAnalytics.loginAnalytics(event);
                if (mLoginListener != null) {
                    // Cancel and failure both report code 301; only the message tells them apart.
                    mLoginListener.onLoginFailed(301, "登录取消");
                    mLoginListener = null;
                }
                mLogining = false;
            }


            @Override
            public void onFailed(int code, String msg) {
                // For code -1 and msg "denied" this gives "[登录失败] code=-1, msg=denied", which is
                // used both as the event detail and as the listener message.
                String message = "[登录失败] code=" + code + ", msg=" + msg;
                LoginEvent event = new LoginEvent();
                event.setUserId("");
                event.setEvent("channel_login_return_failed");
                event.setDetail(message);
                ChannelLoginAnalytics.loginAnalytics(event);

                if (mLoginListener != null) {
                    mLoginListener.onLoginFailed(301, message);
                    mLoginListener = null;
                }
                mLogining = false;
            }
        });
    }

    /**
     * 支付
     */
    public void pay(final PayInfo payInfo, final OnChannelPayListener payListener) {
        // Each call builds a fresh PayCallback bound to this order, so each payment's outcome
        // reaches its own listener.
        com.prirara.pay.api.model.PayInfo info = new com.prirara.pay.api.model.PayInfo();
        info.appKey = ZeusSDK.getInstance().getAppKey();
        info.channel = ZeusSDK.getInstance().getChannelName();
        info.orderId = payInfo.getZeusOrderId();// 平台订单号
        info.devOrderId = payInfo.getPayParams().getOrderId();// 游戏订单号，相当于cp订单号
        info.productId = payInfo.getPayParams().getProductId();// 商品ID
        info.productName = payInfo.getPayParams().getProductName();// 商品名称
        info.productDesc = payInfo.getPayParams().getProductDesc();// 商品描述
        info.price = payInfo.getPayParams().getPrice();// 商品价格
        info.extra = payInfo.getPayParams().getDeveloperPayload();// 附加属性
        info.notifyUrl = ZeusSDK.getInstance().getNotifyUrl();// 通知URL
        MagicSDK.pay(ZeusPlatform.getInstance().getActivity(), info, new PayCallback(payInfo, payListener));
    }

    private static class PayCallback implements MagicPayCallback {

        /**
         * Cleared after the first outcome, so a repeated callback from MagicSDK still records
         * analytics but notifies no one.
         */
        private PayInfo mPayInfo;
        private OnChannelPayListener mOnPayListener;

        public PayCallback(PayInfo payInfo, OnChannelPayListener onPayListener) {
            mPayInfo = payInfo;
            mOnPayListener = onPayListener;
        }

        /**
         * 支付成功
         *
         * @param deliverInfo 支付信息
         */
        @Override
        public void onSuccess(com.prirara.pay.api.model.PayInfo deliverInfo) {
            LogUtils.d(TAG, "[onSuccess] " + deliverInfo);
            // 支付成功
            if (mOnPayListener != null) {
                ChannelPayResult channelPayResult = new ChannelPayResult();
                channelPayResult.setOrderId(mPayInfo.getPayParams().getOrderId());
                channelPayResult.setZeusOrderId(mPayInfo.getZeusOrderId());
                channelPayResult.setProductId(mPayInfo.getPayParams().getProductId());
                channelPayResult.setProductName(mPayInfo.getPayParams().getProductName());
                channelPayResult.setDeveloperPayload(mPayInfo.getPayParams().getDeveloperPayload());
                mOnPayListener.onPaySuccess(channelPayResult);
                mOnPayListener = null;
            }
            ChannelPayAnalytics.payAnalytics(PAY_PLATFORM, "channel_return_success", mPayInfo, null);
        }

        /**
         * 支付取消
         *
         * @param deliverInfo 支付信息
         */
        @Override
        public void onCancel(com.prirara.pay.api.model.PayInfo deliverInfo) {
            LogUtils.d(TAG, "[onCancel] " + deliverInfo);
            // 支付取消
            if (mOnPayListener != null) {
                mOnPayListener.onPayCancel();
                mOnPayListener = null;
            }
            ChannelPayAnalytics.payAnalytics(PAY_PLATFORM, "channel_pay_cancel", mPayInfo, null);
        }

        /**
         * 支付失败
         *
         * @param deliverInfo 支付信息
         */
        @Override
        public void onFailed(com.prirara.pay.api.model.PayInfo deliverInfo, int code, String msg) {
            LogUtils.d(TAG, "[onFailed] " + deliverInfo);
            // The failure detail is packed as JSON: code 6 with msg "timeout" yields
            // {"code":6,"msg":"timeout"}. If building it throws, message stays null.
            String message = null;
            try {
                JSONObject res = new JSONObject();
                res.put("code", code);
                res.put("msg", msg);
                message = res.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // 支付失败
            if (mOnPayListener != null) {
                // The MagicSDK code appears only inside the message; the listener always receives
                // 12003.
                mOnPayListener.onPayFailed(12003, message);
                mOnPayListener = null;
            }
            ChannelPayAnalytics.payAnalytics(PAY_PLATFORM, "channel_pay_failed", mPayInfo, message);
        }

    }

}
