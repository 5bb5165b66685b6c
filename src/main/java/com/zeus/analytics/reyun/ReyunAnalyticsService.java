/*
 * Forwards the SDK's analytics events to the Tracking library, with initialisation in two phases.
 * init() loads the channel parameters, caches the app key, pre-initialises Tracking and hooks a
 * lifecycle listener for page durations, then calls onPrivacyPolicyAgree() to finish setup. Full
 * initialisation runs only after privacy consent. When delayed init is supported, it also needs a
 * cached flag from an earlier successful run or a qualifying custom event. The mInit field gates
 * every Tracking event call: earlier events are dropped, except the login user ID, which is kept
 * and replayed once initialisation completes.
 */
package com.zeus.analytics.reyun;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import com.reyun.tracking.sdk.InitParameters;
import com.reyun.tracking.sdk.Tracking;
import com.zeus.analytics.impl.ifc.AnalyticsChannel;
import com.zeus.analytics.impl.ifc.AnalyticsServiceAdapter;
import com.zeus.analytics.impl.ifc.AnalyticsServiceUtils;
import com.zeus.analytics.impl.ifc.ZeusAnalyticsManager;
import com.zeus.analytics.impl.ifc.entity.AdEvent;
import com.zeus.analytics.impl.ifc.entity.AnalyticsParams;
import com.zeus.analytics.impl.ifc.entity.LoginEvent;
import com.zeus.analytics.impl.ifc.entity.PayEvent;
import com.zeus.analytics.reyun.core.params.ReyunParamsManager;
import com.zeus.core.api.ZeusPlatform;
import com.zeus.core.impl.ActivityLifecycleManager;
import com.zeus.core.impl.DebugLogManager;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.base.LogResult;
import com.zeus.core.impl.base.PrivatePolicyCallback;
import com.zeus.core.impl.base.lifecycle.ActivityLifecycleAdapter;
import com.zeus.core.impl.cache.ZeusCache;
import com.zeus.log.api.LogUtils;

/**
 * @Description 热云数据SDK
 */
public class ReyunAnalyticsService extends AnalyticsServiceAdapter implements PrivatePolicyCallback {

    private static final String TAG = ReyunAnalyticsService.class.getName();
    private static final String REYUN_APP_KEY = "appKey";
    private static final String ZEUS_REYUN_APP_KEY = "zeus_reyun_appKey";
    private static final String ZEUS_REYUN_DEVICE_ID = "zeus_reyun_deviceId";
    /**
     * Persisted flag saved after a successful full init; with delayed init enabled it lets later
     * launches initialise straight away.
     */
    private static final String ZEUS_REYUN_INIT = "zeus_reyun_init";

    /**
     * Set true only by initReyunAnalytics and cleared by destroy; each event method checks it
     * before calling Tracking.
     */
    private boolean mInit = false;
    private String mAppKey;
    /**
     * Last login user ID received before full init, kept so initReyunAnalytics can replay register
     * and login for it.
     */
    private String mUserId;

    /**
     * Time of the last onResume, read in onStop to compute how long the page was shown.
     */
    private long mTimeMillis;

    @Override
    public AnalyticsChannel getAnalyticsChannel() {
        return AnalyticsChannel.REYUN;
    }

    @Override
    public void init() {
        DebugLogManager.log(getAnalyticsChannel(), LogResult.UNKNOWN, "正在初始化...");
        ReyunParamsManager.initAnalyticsParams(ZeusSDK.getInstance().getContext());
        AnalyticsParams analyticsParams = ReyunParamsManager.getAnalyticsParams();
        if (analyticsParams != null) {
            LogUtils.d(TAG, "[reyun analytics service init]");
            // The key may be empty if the parameter is absent; it is cached only when non-empty,
            // but it is still passed on to preInit and to the later init.
            mAppKey = analyticsParams.getString(REYUN_APP_KEY);

            if (!TextUtils.isEmpty(mAppKey)) {
                ZeusCache.getInstance().saveString(ZEUS_REYUN_APP_KEY, mAppKey);
            }

            Tracking.preInit(ZeusSDK.getInstance().getContext(), mAppKey);

            LogUtils.d(TAG, "[reyun analytics sdk preInit] " + mAppKey);

            // Page duration runs from the last resume to the stop. For example, a resume at 10000
            // ms and a stop at 12500 ms reports 2500 for the current activity's class name. Stops
            // that happen before full init are not reported.
            ActivityLifecycleManager.getInstance().addActivityLifecycleListener(new ActivityLifecycleAdapter() {
                @Override
                public void onResume() {
                    mTimeMillis = System.currentTimeMillis();
                }

                @Override
                public void onStop() {
                    long duration = System.currentTimeMillis() - mTimeMillis;
                    if (duration > 0 && mInit) {
                        Activity activity = ZeusPlatform.getInstance().getActivity();
                        if (activity != null) {
                            String activityName = activity.getComponentName().getClassName();
                            LogUtils.d(TAG, "[reyun setPageDuration] " + activityName + ":" + duration);
                            Tracking.setPageDuration(activityName, duration);
                        }
                    }
                }
            });
            // Attempts full init right away; if privacy is not yet agreed it returns early, and
            // the later consent callback re-enters the same method.
            onPrivacyPolicyAgree();
        } else {
            LogUtils.w(TAG, "[reyun analytics service init failed] params is null.");
            DebugLogManager.log(getAnalyticsChannel(), LogResult.ERROR, "热云参数为空");
        }

    }

    @Override
    public void onPrivacyPolicyAgree() {
        // This guard makes repeated calls harmless: a call after init, or any call before consent,
        // does nothing.
        if (mInit || !ZeusSDK.getInstance().isAgreePrivacyPolicy()) {
            return;
        }
        boolean supportDelayInit = ZeusAnalyticsManager.isSupportDelayInit();
        LogUtils.i(TAG, "[reyun analytics service init] supportDelayInit=" + supportDelayInit);
        // With delayed init, the first launch has no cached flag, so it only reports the delay and
        // waits for customEvent to trigger init. Once initReyunAnalytics saves the flag, later
        // launches initialise here directly.
        if (supportDelayInit) {
            boolean isInit = ZeusCache.getInstance().getBoolean(ZEUS_REYUN_INIT);
            if (isInit) {
                initReyunAnalytics(mAppKey);
            } else {
                LogUtils.w(TAG, "[reyun analytics service init delay] ");
                ZeusAnalyticsManager.uploadInitDelayActivateInfo("", mAppKey);
            }
        } else {
            initReyunAnalytics(mAppKey);
        }
    }

    /**
     * Debug mode is set before the init call so it applies to init itself. mInit turns true only
     * after initWithKeyAndChannelId returns, and the stored user is replayed last, so register and
     * login run against an initialised SDK.
     */
    private void initReyunAnalytics(String appKey) {
        Application application = ZeusSDK.getInstance().getApplication();
        LogUtils.i(TAG, "[reyun analytics sdk init] appKey=" + appKey);
        Tracking.setDebugMode(ZeusSDK.getInstance().isDebugMode());
        InitParameters parameters = new InitParameters();
        parameters.appKey = appKey;
        parameters.channelId = ZeusSDK.getInstance().getChannelNameTag();
        String oid = ZeusSDK.getInstance().getOID();
        // The OAID is passed only when the SDK has a non-empty one; otherwise the parameter keeps
        // its default.
        if (!TextUtils.isEmpty(oid)) {
            parameters.oaid = oid;
        }
        Tracking.initWithKeyAndChannelId(application, parameters);
        saveDeviceId();
        mInit = true;
        DebugLogManager.log(getAnalyticsChannel(), LogResult.OK, "初始化完成");
        //保存已经初始化成功标识
        ZeusCache.getInstance().saveBoolean(ZEUS_REYUN_INIT, true);
        ZeusAnalyticsManager.uploadInitDelayStartInitInfo("", mAppKey);
        if (!TextUtils.isEmpty(mUserId)) {
            register(mUserId);
            login(mUserId);
        }
    }

    /**
     * 获取热云设备ID并保存
     */
    private void saveDeviceId() {
        // The device ID is read after a delay rather than right after init, and empty or "unknown"
        // values are not saved, so any previously cached ID stays.
        ZeusSDK.getInstance().post(new Runnable() {
            @Override
            public void run() {
                String deviceId = Tracking.getDeviceId();
                LogUtils.d(TAG, "[reyun deviceId] " + deviceId);
                if (TextUtils.isEmpty(deviceId) || deviceId.equals("unknown")) {
                    return;
                }
                ZeusCache.getInstance().saveString(ZEUS_REYUN_DEVICE_ID, deviceId);
            }
        }, 8 * 1000L);
    }

    @Override
    public void loginEvent(LoginEvent loginEvent) {
        if (loginEvent == null) {
            return;
        }
        // Only login_success is handled; other login events are ignored.
        if ("login_success".equals(loginEvent.getEvent())) {
            LogUtils.d(TAG, "[reyun loginEvent] " + loginEvent);
            String userId = loginEvent.getUserId();
            LogUtils.d(TAG, "[reyun analytics loginEvent] userId=" + userId);
            // Before init, the user ID is only remembered (a later login overwrites it) and
            // nothing is sent.
            if (!mInit) {
                mUserId = userId;
                LogUtils.e(TAG, "[reyun analytics setLoginSuccessBusiness]  reyun not init");
                return;
            }
            /**
             * 账号注册
             */
            register(userId);
            /**
             * 登录事件
             */
            login(userId);
        }
    }

    /**
     * 注册
     *
     * @param accountId 用户ID
     */
    private void register(String accountId) {
        // The persisted flag limits registration to one call: once it is saved, later calls skip
        // it even for a different accountId, while login below is sent every time.
        boolean isRegister = ZeusCache.getInstance().getBoolean("reyun_setRegisterWithAccountID");
        if (!isRegister) {
            LogUtils.d(TAG, "[reyun analytics setRegisterWithAccountID] ");
            Tracking.setRegisterWithAccountID(accountId);
            ZeusCache.getInstance().saveBoolean("reyun_setRegisterWithAccountID", true);
        }
    }

    /**
     * 登录
     *
     * @param accountId 用户ID
     */
    private void login(String accountId) {
        LogUtils.d(TAG, "[reyun analytics setLoginSuccessBusiness] ");
        Tracking.setLoginSuccessBusiness(accountId);
    }

    @Override
    public void payEvent(PayEvent payEvent) {
        if (payEvent == null) {
            return;
        }
        // Pay start and pay success convert the price the same way: it is divided by 100 as a
        // float with a fixed CNY currency, e.g. 648 becomes 6.48.
        if ("channel_call_pay".equals(payEvent.getPayEvent())) {
            LogUtils.d(TAG, "[reyun payEvent] " + payEvent);
            String orderId = payEvent.getZeusOrderId();
            String payPlatform = payEvent.getPayPlatform();
            String currency = "CNY";
            float money = (float) payEvent.getPrice() / 100;

            LogUtils.d(TAG, "[zeus reyun analytics onPurchase] orderId=" + orderId + ",payPlat=" + payPlatform + ",currency=" + currency + ",money=" + money);
            // Pay events that arrive before init are dropped, not queued.
            if (!mInit) {
                LogUtils.e(TAG, "[reyun analytics setPaymentStart]  reyun not init");
                return;
            }
            Tracking.setPaymentStart(orderId, payPlatform, currency, money);
        } else if ("channel_pay_success".equals(payEvent.getPayEvent())) {
            // Success events rejected by the shared limiter are dropped before any logging or
            // sending.
            if (AnalyticsServiceUtils.iapEventLimit(payEvent)) {
                return;
            }
            LogUtils.i(TAG, "[reyun payEvent] " + payEvent);
            String orderId = payEvent.getZeusOrderId();
            String payPlatform = payEvent.getPayPlatform();
            String currency = "CNY";
            float money = (float) payEvent.getPrice() / 100;
            LogUtils.d(TAG, "[zeus reyun analytics onStartPay] orderId=" + orderId + ",payPlat=" + payPlatform + ",currency=" + currency + ",money=" + money);
            if (!mInit) {
                LogUtils.e(TAG, "[reyun analytics setPayment]  reyun not init");
                return;
            }
            LogUtils.d(TAG, "[reyun analytics setPayment] ");
            Tracking.setPayment(orderId, payPlatform, currency, money);
        }
    }

    @Override
    public void customEvent(String name) {
        LogUtils.d(TAG, "[reyun customEvent] " + name);

        // A custom event can itself start delayed init. When privacy is agreed and the manager
        // marks this name as the trigger, init runs first and the event is then sent below in the
        // same call.
        if (!mInit) {
            boolean agree = ZeusSDK.getInstance().isAgreePrivacyPolicy();
            if (agree) {
                if (ZeusAnalyticsManager.isDelayInitStartInit(name)) {
                    initReyunAnalytics(mAppKey);
                }
            }
        }

        if (!mInit) {
            LogUtils.e(TAG, "[reyun analytics setEvent]  reyun not init");
            return;
        }
        LogUtils.d(TAG, "[reyun setEvent] " + name);
        Tracking.setEvent(name);
    }

    @Override
    public void adEvent(AdEvent adEvent) {
        if (adEvent == null) {
            return;
        }
        // The source falls back from the ad source platform to the ad platform, then to "unknown",
        // and the position from the extra position ID to the position ID, then to "unknown". For
        // example, an empty source platform with an ad platform of "x" reports "x".
        String adSource = adEvent.getAdSourcePlat();
        if (TextUtils.isEmpty(adSource)) {
            adSource = adEvent.getAdPlat();
        }
        if (TextUtils.isEmpty(adSource)) {
            adSource = "unknown";
        }
        String adPosId = adEvent.getAdExtraPosId();
        if (TextUtils.isEmpty(adPosId)) {
            adPosId = adEvent.getAdPosId();
        }
        if (TextUtils.isEmpty(adPosId)) {
            adPosId = "unknown";
        }

        // Only show and click events reach Tracking; any other ad event type is ignored once the
        // fallbacks are computed.
        if ("show_ad".equals(adEvent.getAdEvent())) {
            LogUtils.d(TAG, "[reyun adEvent] " + adEvent);
            if (!mInit) {
                LogUtils.e(TAG, "[reyun analytics setAdShow]  reyun not init");
                return;
            }
            LogUtils.d(TAG, "[reyun setAdShow] ");
            Tracking.setAdShow(adSource, adPosId, "1");
        } else if ("click_ad".equals(adEvent.getAdEvent())) {
            LogUtils.d(TAG, "[reyun adEvent] " + adEvent);
            if (!mInit) {
                LogUtils.e(TAG, "[reyun analytics setAdClick]  reyun not init");
                return;
            }
            LogUtils.d(TAG, "[reyun setAdClick] ");
            Tracking.setAdClick(adSource, adPosId);
        }
    }

    @Override
    public void destroy() {
        // Tracking is exited only if init completed; clearing mInit drops later events, while the
        // persisted init flag stays set.
        if (mInit) {
            mInit = false;
            Tracking.exitSdk();
        }
    }
}
