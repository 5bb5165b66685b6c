/*
 * Bridges Zeus login, real-name, update, review and payment calls to the TapTap login,
 * anti-addiction and update SDKs, and to MagicSDK for payment, through one lazily created shared
 * instance. initSDK must run first: it reads the TapTap ids from the plugin parameters, creates
 * the shared pay callback and defers TapTap setup until the privacy policy is agreed, either on an
 * activity's onCreate or through onPrivacyPolicyAgree. A login requested before that setup is
 * remembered and replayed once setup finishes. A successful login records the openid used to start
 * anti-addiction, and anti-addiction results become a real-name flag and a player age on ZeusSDK.
 */
package com.zeus.taptap;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.prirara.pay.api.MagicPayCallback;
import com.prirara.pay.api.MagicSDK;
import com.tapsdk.antiaddiction.Config;
import com.tapsdk.antiaddictionui.AntiAddictionUICallback;
import com.tapsdk.antiaddictionui.AntiAddictionUIKit;
import com.taptap.sdk.AccessToken;
import com.taptap.sdk.AccountGlobalError;
import com.taptap.sdk.Profile;
import com.taptap.sdk.TapLoginHelper;
import com.taptap.services.update.TapUpdate;
import com.taptap.services.update.TapUpdateCallback;
import com.tds.common.utils.TapGameUtil;
import com.zeus.analytics.impl.ifc.entity.LoginEvent;
import com.zeus.core.api.ZeusPlatform;
import com.zeus.core.impl.ActivityLifecycleManager;
import com.zeus.core.impl.DebugLogManager;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.base.LogResult;
import com.zeus.core.impl.base.LogType;
import com.zeus.core.impl.base.lifecycle.ActivityLifecycleAdapter;
import com.zeus.core.impl.utils.AppUtils;
import com.zeus.core.impl.utils.ParamsUtils;
import com.zeus.core.impl.utils.ToastUtils;
import com.zeus.log.api.LogUtils;
import com.zeus.pay.impl.ifc.ChannelPayAnalytics;
import com.zeus.pay.impl.ifc.OnChannelPayListener;
import com.zeus.pay.impl.ifc.entity.ChannelPayResult;
import com.zeus.pay.impl.ifc.entity.PayInfo;
import com.zeus.user.impl.ifc.ChannelLoginAnalytics;
import com.zeus.user.impl.ifc.OnChannelLoginListener;
import com.zeus.user.impl.ifc.OnChannelRealNameCertificationListener;
import com.zeus.user.impl.ifc.entity.ChannelUserInfo;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TapTapSDK {

    private static final String TAG = TapTapSDK.class.getName();
    private static TapTapSDK sInstance;
    private static final Object LOCK = new Object();

    /**
     * Returned as the pay platform, and also used as the channel name in login results and pay
     * analytics.
     */
    private static final String PAY_PLATFORM = "taptap";

    private String mAppId;
    private String mClientId;
    private String mClientToken;

    /**
     * Set once initTapTapSDK has finished. Until then, login is deferred, and gameComment,
     * gameUpdate and realNameCertification return without doing anything.
     */
    private boolean mInit = false;
    /**
     * Becomes true after the first successful login, which makes realNameCertification use the
     * openid instead of the AID.
     */
    private boolean mLogin;
    /**
     * Set when a login starts and cleared only in onLogin, so further login calls are ignored
     * while cancel or error retries are still running.
     */
    private boolean mLogining;
    /**
     * Set when login is called before setup; initTapTapSDK clears it and replays the login.
     */
    private boolean mToLogin;
    private String mOpenid;
    /**
     * Kept until onLogin delivers a result, then cleared, so a later onLogin reports to nobody
     * unless login supplies a new listener.
     */
    private OnChannelLoginListener mLoginListener;

    /**
     * One callback is reused for every payment. It is created in initSDK, so pay depends on
     * initSDK having run.
     */
    private PayCallback mPayCallback;

    /**
     * Last listener passed to realNameCertification. updateRealName reports to it even when the
     * update was triggered by a login or an anti-addiction callback.
     */
    private OnChannelRealNameCertificationListener mNameCertificationListener;

    /**
     * Creates the instance lazily and checks again inside the lock, so two threads racing on first
     * use construct only one instance.
     */
    public static TapTapSDK getInstance() {
        if (sInstance == null) {
            synchronized (LOCK) {
                if (sInstance == null) {
                    sInstance = new TapTapSDK();
                }
            }
        }
        return sInstance;
    }

    public String getPayPlatform() {
        return PAY_PLATFORM;
    }

    /**
     * Asks ZeusSDK to drop the storage-write and phone-state permissions, prepares the pay
     * callback and parameters, then hooks activity creation for the consent-gated TapTap setup.
     */
    public void initSDK(Context context) {
        LogUtils.i(TAG, "[TapTap plugin init] v4.0.7");
        ZeusSDK.getInstance().removePermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ZeusSDK.getInstance().removePermission(Manifest.permission.READ_PHONE_STATE);
        mPayCallback = new PayCallback();
        parseSDKParams();
       // Setup runs only for an activity created after privacy consent; consent given later is
       // handled by onPrivacyPolicyAgree.
       ActivityLifecycleManager.getInstance().addActivityLifecycleListener(new ActivityLifecycleAdapter() {
            @Override
            public void onCreate(Activity activity) {
                if (ZeusSDK.getInstance().isAgreePrivacyPolicy()) {
                    initTapTapSDK(activity);
                }
            }
        });
    }

    /**
     * Runs the deferred TapTap setup with the current activity. Because of the mInit guard, a
     * repeat call returns early.
     */
    public void onPrivacyPolicyAgree() {
        initTapTapSDK(ZeusPlatform.getInstance().getActivity());
    }

    /**
     * Reads the app id used for reviews, and the client id and token passed to the TapTap SDKs.
     */
    private void parseSDKParams() {
        mAppId = ParamsUtils.getString("TapTap_AppId");
        mClientId = ParamsUtils.getString("TapTap_ClientId");
        mClientToken = ParamsUtils.getString("TapTap_ClientToken");

    }

    /**
     * Returns at once after the first full run, so the lifecycle hook and the privacy callback can
     * both call this method.
     */
    private void initTapTapSDK(Activity activity) {
        if (mInit) {
            return;
        }
        TapLoginHelper.init(activity, mClientId);
        // Results of startTapLogin arrive here, and each path records a login analytics event.
        TapLoginHelper.registerLoginCallback(new TapLoginHelper.TapLoginResultCallback() {
            @Override
            public void onLoginSuccess(AccessToken accessToken) {
                LogUtils.d(TAG, "[TapTap login onLoginSuccess] " + accessToken);
                LoginEvent event = new LoginEvent();
                event.setUserId("");
                event.setEvent("channel_login_return_success");
                ChannelLoginAnalytics.loginAnalytics(event);
                // onLogin reports to the waiting listener first. updateRealName then refreshes the
                // age state from the anti-addiction kit.
                onLogin();
                updateRealName();
            }

            @Override
            public void onLoginCancel() {
                LogUtils.d(TAG, "[TapTap login onLoginCancel] ");
                LoginEvent event = new LoginEvent();
                event.setUserId("");
                event.setEvent("channel_login_return_cancel");
                event.setDetail("onLoginCancel");
                ChannelLoginAnalytics.loginAnalytics(event);
                // A cancel is never passed to the listener. After 500 ms a toast asks the user to
                // log in and login is started again, so mLogining stays true until a login
                // succeeds.
                ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast("进入游戏前请先登录TapTap账号噢~");
                        toLogin();
                    }
                }, 500);
            }

            @Override
            public void onLoginError(AccountGlobalError accountGlobalError) {
                LogUtils.e(TAG, "[TapTap login onLoginError] " + accountGlobalError.toJsonString());
                LoginEvent event = new LoginEvent();
                event.setUserId("");
                event.setEvent("channel_login_return_failed");
                event.setDetail(accountGlobalError.toJsonString());
                ChannelLoginAnalytics.loginAnalytics(event);
                // Errors are retried the same way as a cancel; the error JSON is kept only in the
                // analytics detail.
                ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast("进入游戏前请先登录TapTap账号噢~");
                        toLogin();
                    }
                }, 500);
            }
        });

        AntiAddictionUIKit.init(activity, new Config.Builder()
                .withClientId(mClientId)
                // 不显示切换账号
                .showSwitchAccount(false)
                // 使用年龄段
                .useAgeRange(true)
                .build());

        // Code 500, and any code not matched below, refresh the real-name state. The other handled
        // codes show a toast after 500 ms and then either restart certification or exit the app.
        AntiAddictionUIKit.setAntiAddictionCallback(new AntiAddictionUICallback() {
            @Override
            public void onCallback(int code, Map<String, Object> map) {
                LogUtils.d(TAG, "[TapTap AntiAddictionUICallback] code=" + code);
                if (code == 500) {
                    updateRealName();
                } else if (code == 9002) {  //提示需要实名，并重新发起实名认证
                    ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showToast("根据国家相关规定，玩家进入游戏需要实名认证！");
                            // Restarts certification with the stored listener, so the result still
                            // reaches the caller that asked first.
                            realNameCertification(mNameCertificationListener);
                        }
                    }, 500);
                } else if (code == 1050) {  //游戏时长已用完，退出程序
                    ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showToast("根据国家相关规定，您属于未成年人，游戏时长已用完，不可以进入游戏！");
                            AppUtils.exitApp();
                        }
                    }, 500);
                } else if (code == 1100 || code == 1030) {  //不在允许的时段内，退出程序
                    ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showToast("根据国家相关规定，您属于未成年人，当前时间段不可以进入游戏！");
                            AppUtils.exitApp();
                        }
                    }, 500);
                } else {
                    updateRealName();
                }
            }
        });
        // TapUpdate needs the client token as well as the client id.
        TapUpdate.init(activity, mClientId, mClientToken);

        // mInit is set only after all three SDKs are set up, so a replayed login finds them ready.
        mInit = true;
        DebugLogManager.log(LogType.PAY_PLAT, LogResult.OK, getPayPlatform() + "初始化成功");
        // Replays a login requested before setup, using the listener saved by that call.
        if (mToLogin) {
            mToLogin = false;
            login(mLoginListener);
        }
    }

    /**
     * A null listener keeps the one stored earlier, so a call without a listener still reports to
     * the earlier caller.
     */
    public void login(OnChannelLoginListener listener) {
        if (listener != null) {
            mLoginListener = listener;
        }
        if (!mInit) {
            mToLogin = true;
            return;
        }
        if (mLogining) {
            LogUtils.w(TAG, "[logining...] ");
            return;
        }
        mLogining = true;

        // mLogining was set just before, so any overlapping login calls return until onLogin
        // clears it.
        toLogin();
    }

    /**
     * When TapTap already holds both a token and a profile, success is reported at once without
     * showing login UI. Otherwise TapTap login starts with the public_profile scope. With no
     * current activity nothing starts, and mLogining stays true.
     */
    private void toLogin() {
        AccessToken accessToken = TapLoginHelper.getCurrentAccessToken();
        Profile currentProfile = TapLoginHelper.getCurrentProfile();
        if (accessToken != null && currentProfile != null) {
            onLogin();
            return;
        }
        Activity activity = ZeusPlatform.getInstance().getActivity();
        if (activity != null) {
            LoginEvent event = new LoginEvent();
            event.setUserId("");
            event.setEvent("channel_login_start");
            ChannelLoginAnalytics.loginAnalytics(event);
            TapLoginHelper.startTapLogin(activity, "public_profile");
        }
    }

    /**
     * Marks the user as logged in and ends the login-in-progress state. It then builds a
     * ChannelUserInfo with the profile's openid as the user id, its name as the user name and the
     * token fields as JSON extra info.
     */
    private void onLogin() {
        mLogin = true;
        mLogining = false;
        Profile profile = TapLoginHelper.getCurrentProfile();
        String channelUserName = profile.getName();
        mOpenid = profile.getOpenid();
        profile.getUnionid();
        AccessToken accessToken = TapLoginHelper.getCurrentAccessToken();
        LogUtils.d(TAG, "[TapTap onLogin] " + accessToken);
        if (mLoginListener != null) {
            String channelExtraInfo = encodeLoginResult(accessToken);
            ChannelUserInfo channelUserInfo = new ChannelUserInfo();
            channelUserInfo.setChannelName(PAY_PLATFORM);
            channelUserInfo.setChannelUserId(mOpenid);
            channelUserInfo.setChannelUserName(channelUserName);
            channelUserInfo.setChannelExtraInfo(channelExtraInfo);
            mLoginListener.onLoginSuccess(channelUserInfo);
            // Cleared after one delivery, so each stored listener receives at most one success.
            mLoginListener = null;
        }
    }

    /**
     * Serializes the five token fields into one JSON object string. If a put throws, the exception
     * is logged and the fields added so far are returned.
     */
    private String encodeLoginResult(AccessToken accessToken) {
        JSONObject object = new JSONObject();
        try {
            object.put("kid", accessToken.kid);
            object.put("access_token", accessToken.access_token);
            object.put("token_type", accessToken.token_type);
            object.put("mac_key", accessToken.mac_key);
            object.put("mac_algorithm", accessToken.mac_algorithm);
        } catch (Exception e) {
            LogUtils.e(TAG, "Exception", e);
        }
        return object.toString();
    }

    /**
     * Opens the TapTap review page for mAppId. Does nothing when the id is empty or setup has not
     * run.
     */
    public void gameComment() {
        LogUtils.d(TAG, "[gameComment] " + mAppId);
        if (!TextUtils.isEmpty(mAppId) && mInit) {
            TapGameUtil.openReviewInTapTap(ZeusPlatform.getInstance().getActivity(), mAppId);
        }
    }

    /**
     * Starts TapUpdate's game update flow from the current activity. Returns early when there is
     * no activity or setup has not run; a cancel is ignored.
     */
    public void gameUpdate() {
        LogUtils.d(TAG, "[gameUpdate] " + mAppId);
        Activity activity = ZeusPlatform.getInstance().getActivity();
        if (null == activity || !mInit) {
            return;
        }
        TapUpdate.updateGame(activity, new TapUpdateCallback() {
            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * The listener is stored before the init check, so even a call made before setup decides who
     * later receives updateRealName results.
     */
    public void realNameCertification(OnChannelRealNameCertificationListener listener) {
        mNameCertificationListener = listener;
        LogUtils.d(TAG, "[realNameCertification] " + mLogin);
        if (!mInit) {
            return;
        }
        // Logged-in users start anti-addiction with their TapTap openid; others start with
        // ZeusSDK's AID.
        if (mLogin) {
            AntiAddictionUIKit.startupWithTapTap(ZeusPlatform.getInstance().getActivity(), mOpenid);
        } else {
            AntiAddictionUIKit.startupWithTapTap(ZeusPlatform.getInstance().getActivity(), ZeusSDK.getInstance().getAID());
        }
    }

    /**
     * A negative age range counts as uncertified and reports failure. Any other range marks the
     * user certified on ZeusSDK and stores one representative age.
     */
    private void updateRealName() {
        int currentUserAgeLimit = AntiAddictionUIKit.getAgeRange();
        LogUtils.d(TAG, "[TapTap currentUserAgeLimit] " + currentUserAgeLimit);
        if (currentUserAgeLimit >= 0) {
            ZeusSDK.getInstance().setRealNameCertification(true);
            int playerAge = 0;
            // 0 maps to 7, 8 to 15, 16 to 16, and any other non-negative value to 18. The default
            // sits in the middle but still matches only values that no case names. Example: a
            // range of 8 stores age 15 and passes 15 to onCertificationSuccess.
            switch (currentUserAgeLimit) {
                case 0:  //小于8岁
                    playerAge = 7;
                    break;
                default: //其余按成年处理
                    playerAge = 18;
                    break;
                case 8: //8到15岁
                    playerAge = 15;
                    break;
                case 16: //16到17岁
                    playerAge = 16;
                    break;
            }
            ZeusSDK.getInstance().setPlayerAge(playerAge);
            if (null != mNameCertificationListener) {
                mNameCertificationListener.onCertificationSuccess(playerAge);
            }
        } else {
            if (null != mNameCertificationListener) {
                mNameCertificationListener.onCertificationFailed();
            }
        }
    }

    /**
     * Copies the Zeus order into a MagicSDK order: Zeus order id, developer order id, product id,
     * name and description, price, and developer payload as extra. App key, channel and notify URL
     * come from ZeusSDK.
     */
    public void pay(PayInfo payInfo, OnChannelPayListener listener) {
        LogUtils.d(TAG, "[pay] " + payInfo);
        com.prirara.pay.api.model.PayInfo info = new com.prirara.pay.api.model.PayInfo();
        info.appKey = ZeusSDK.getInstance().getAppKey();
        info.channel = ZeusSDK.getInstance().getChannelName();
        info.orderId = payInfo.getZeusOrderId();
        info.devOrderId = payInfo.getPayParams().getOrderId();

        info.productId = payInfo.getPayParams().getProductId();
        info.productName = payInfo.getPayParams().getProductName();
        info.productDesc = payInfo.getPayParams().getProductDesc();
        info.price = payInfo.getPayParams().getPrice();
        info.extra = payInfo.getPayParams().getDeveloperPayload();
        info.notifyUrl = ZeusSDK.getInstance().getNotifyUrl();

        // The shared callback holds one order and listener at a time; each pay replaces them
        // before the order is sent.
        mPayCallback.setPayParams(payInfo, listener);

        MagicSDK.pay(ZeusPlatform.getInstance().getActivity(), info, mPayCallback);
    }

    public void onAuthSuccess() {
    }

    /**
     * Turns MagicSDK results into Zeus listener calls and pay analytics. It reads order details
     * from the Zeus PayInfo stored by setPayParams, not from the order MagicSDK passes back.
     */
    private static class PayCallback implements MagicPayCallback {

        private PayInfo mPayInfo;
        private OnChannelPayListener mOnPayListener;

        void setPayParams(PayInfo payInfo, OnChannelPayListener listener) {
            mPayInfo = payInfo;
            mOnPayListener = listener;
        }

        @Override
        public void onSuccess(com.prirara.pay.api.model.PayInfo payInfo) {
            LogUtils.d(TAG, "[pay onSuccess] " + payInfo);
            if (null != mOnPayListener) {
                ChannelPayResult payResult = new ChannelPayResult();
                payResult.setOrderId(mPayInfo.getPayParams().getOrderId());
                payResult.setZeusOrderId(mPayInfo.getZeusOrderId());
                payResult.setProductId(mPayInfo.getPayParams().getProductId());
                payResult.setProductName(mPayInfo.getPayParams().getProductName());
                payResult.setDeveloperPayload(mPayInfo.getPayParams().getDeveloperPayload());

                mOnPayListener.onPaySuccess(payResult);
            }
            // Analytics are recorded even when no listener is set.
            ChannelPayAnalytics.payAnalytics(PAY_PLATFORM, "channel_return_success", mPayInfo, null);
        }

        @Override
        public void onCancel(com.prirara.pay.api.model.PayInfo payInfo) {
            LogUtils.d(TAG, "[pay onCancel] " + payInfo);
            if (null != mOnPayListener) {
                mOnPayListener.onPayCancel();
            }
            ChannelPayAnalytics.payAnalytics(PAY_PLATFORM, "channel_pay_cancel", mPayInfo, null);
        }

        @Override
        public void onFailed(com.prirara.pay.api.model.PayInfo payInfo, int code, String message) {
            LogUtils.e(TAG, "[pay onFailed] " + payInfo);
            // Detail is JSON of MagicSDK's code and message; for example, code 3 with message
            // "timeout" gives {"code":3,"msg":"timeout"}. eventDetail stays null if building it
            // throws.
            String eventDetail = null;
            try {
                JSONObject detail = new JSONObject();
                detail.put("code", code);
                detail.put("msg", message);
                eventDetail = detail.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (null != mOnPayListener) {
                // The listener always receives 12003 as its code; MagicSDK's own code appears only
                // inside the detail JSON.
                mOnPayListener.onPayFailed(12003, eventDetail);
            }
            ChannelPayAnalytics.payAnalytics(PAY_PLATFORM, "channel_pay_failed", mPayInfo, eventDetail);
        }

    }

}
