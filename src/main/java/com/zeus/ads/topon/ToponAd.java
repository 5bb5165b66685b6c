/*
 * Adapts the ATSDK mediation library to the ad plugin interface. init records the Context and the
 * "adAppId" value. The SDK then starts either at once, when the privacy policy is already agreed,
 * or later from onPrivacyPolicyAgree. initTopOnAdSdk parses the value as "AppId|AppKey", sends
 * player and channel data as the custom map, and turns off several data-reading options for the
 * network adapters. It then calls ATSDK.init and start and sets mInit. Each ad getter returns null
 * until mInit is true, and otherwise wraps the placement id in a new Topon ad object.
 */
package com.zeus.ads.topon;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebView;

import com.anythink.core.api.ATSDK;
import com.anythink.network.ks.KSATCustomController;
import com.anythink.network.ks.KSATInitManager;
import com.anythink.network.sigmob.SigmobATInitManager;
import com.anythink.network.toutiao.TTATInitManager;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.qq.e.comm.managers.setting.GlobalSetting;
import com.sigmob.windad.WindCustomController;
import com.zeus.ads.api.banner.IBannerAd;
import com.zeus.ads.api.fullscreenvideo.IFullScreenVideoAd;
import com.zeus.ads.api.interstitial.IInterstitialAd;
import com.zeus.ads.api.nativead.INativeAd;
import com.zeus.ads.api.plugin.AdPlatform;
import com.zeus.ads.api.plugin.AdType;
import com.zeus.ads.api.plugin.IAdPluginAdapter;
import com.zeus.ads.api.reward.IRewardVideoAd;
import com.zeus.ads.api.splash.ISplashAd;
import com.zeus.ads.impl.analytics.api.ZeusAdsAnalytics;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.base.PersonalizedSwitchListener;
import com.zeus.core.impl.base.PrivatePolicyCallback;
import com.zeus.core.impl.utils.AppUtils;
import com.zeus.core.impl.utils.DateUtils;
import com.zeus.log.api.LogUtils;

import java.util.HashMap;
import java.util.Map;

public class ToponAd extends IAdPluginAdapter implements PrivatePolicyCallback, PersonalizedSwitchListener {

    private static final String TAG = ToponAd.class.getName();
    private Context mContext;
    /**
     * Set only after ATSDK.init and start have run, and never cleared in this class.
     * Initialization therefore completes at most once, and every ad getter and personalizedSwitch
     * depends on it.
     */
    private boolean mInit;
    /**
     * Raw "adAppId" value from the init map, kept so onPrivacyPolicyAgree can initialize later.
     * The expected form is "AppId|AppKey".
     */
    private String mInitParams;

    @Override
    public AdPlatform getAdPlatform() {
        return AdPlatform.TOPON_AD;
    }

    @Override
    public void init(Context context, Map<String, String> map) {
        LogUtils.i(TAG, "[topon ad plugin init] version=v4.0.0");
        LogUtils.i(TAG, "[topon ad sdk init] version=" + ATSDK.getSDKVersionName());
        mContext = context;
        mInitParams = map.get("adAppId");
        if (ZeusSDK.getInstance().isAgreePrivacyPolicy()) {
            onPrivacyPolicyAgree();
        }
    }

    @Override
    public void onPrivacyPolicyAgree() {
        initTopOnAdSdk(mContext, mInitParams);
    }

    @Override
    public void personalizedSwitch(boolean open) {
        if (mInit) {
            // 1：个性化广告开启，2：关闭
            ATSDK.setPersonalizedAdStatus(open?1:2);
        }
    }

    /**
     * Runs the setup in a fixed order. The custom map and channel come first. Then come the
     * WebView data directory, debug and privacy settings, and the network controllers. ATSDK.init
     * and start come last. Bad params only log an error and leave mInit false, so a later call can
     * try again.
     */
    private void initTopOnAdSdk(Context context, String params) {
        if (mInit) {
            return;
        }
        if (!TextUtils.isEmpty(params)) {
            // split drops trailing empty strings. So "id|key" gives two parts, while "id|" gives
            // one and falls to the format error. "|key" gives two parts with an empty AppId, which
            // the later empty check rejects. Parts after the second are ignored.
            String[] split = params.split("\\|");
            if (split.length > 1) {
                String appId = split[0];
                String appKey = split[1];
                LogUtils.i(TAG, "[topon params] AppId=" + appId);

                String channelName = ZeusSDK.getInstance().getChannelName();
                String channelNameTag = ZeusSDK.getInstance().getChannelNameTag();
                // Segmentation data and channel are sent only when both the channel name and its
                // tag are non-empty. Otherwise this block is skipped, and the SDK still
                // initializes without them.
                if (!TextUtils.isEmpty(channelNameTag) && !TextUtils.isEmpty(channelName)) {
                    LogUtils.d(TAG, "[topon init] channel=" + channelName + ", subChannel=" + channelNameTag);
                    Map<String, Object> customMap = new HashMap<>();
                    customMap.put("segmentChannel", channelNameTag);
                    //实名认证游戏玩家的年龄/性别
                    if (ZeusSDK.getInstance().isRealNameCertification()) {
                        customMap.put("age", ZeusSDK.getInstance().getPlayerAge());
                        String gender = "unknown";
                        int playerGender = ZeusSDK.getInstance().getPlayerGender();
                        // Gender code 1 maps to "male" and 2 to "female"; any other code keeps
                        // "unknown".
                        if (playerGender == 1) {
                            gender = "male";
                        } else if (playerGender == 2) {
                            gender = "female";
                        }
                        customMap.put("gender", gender);
                    } else {
                        // Uncertified players always get age 0 and gender "unknown", whatever the
                        // stored player data holds.
                        customMap.put("age", 0);
                        customMap.put("gender", "unknown");
                    }

                    long firstLaunchedTime = ZeusSDK.getInstance().getFirstLaunchedTime();
                    //从第一次打开游戏至今的相差天数
                    int firstLaunchedDay = DateUtils.getDateOfYearMonthDay(firstLaunchedTime);
                    int today = DateUtils.getDateOfYearMonthDay(System.currentTimeMillis());
                    int delta = DateUtils.getSameGroupDay(firstLaunchedTime, System.currentTimeMillis());
                    // Clamped at zero, so a negative difference is sent as 0. This happens, for
                    // example, when the recorded first launch lies after the current clock.
                    customMap.put("same_group_day", Math.max(delta, 0));

                    {
                        //是否为新用户
                        boolean newUser = firstLaunchedDay == today;
                        // True only when the first-launch time and now give the same value from
                        // getDateOfYearMonthDay.
                        customMap.put("new_user", newUser ? 1 : 0);
                    }

                    {
                        //付费用户，整数，付费金额大于0，传1，否则传0。
                        int payAmount = ZeusSDK.getInstance().getPayAmount() / 100;
                        // Integer division truncates: a stored amount of 650 gives 6, and 99 gives
                        // 0. So any amount under 100 makes both pay_user and pay_amount 0.
                        customMap.put("pay_user", (payAmount > 0) ? 1: 0);
                        //付费金额，单位为元，整数
                        customMap.put("pay_amount", payAmount);
                    }

                    {
                        //是否为广告用户（看过广告即是）
                        boolean adUser = ZeusAdsAnalytics.getShowAdCount() > 0;
                        customMap.put("ad_user", adUser ? 1 : 0);
                    }

                    {
                        //是否是激励视频用户(是否看过激励视频)
                        boolean rewardVideoAdUser = ZeusAdsAnalytics.getShowRewardAdCount() > 0;
                        customMap.put("reward_ad_user", rewardVideoAdUser ? 1 : 0);
                    }
                    /**
                     * 上报
                     */
                    LogUtils.i(TAG, "[initCustomMap] " + customMap);
                    //注意：必须在ATSDK.init之前调用ATSDK.initCustomMap()
                    ATSDK.initCustomMap(customMap);
                    // Channel and sub-channel reuse the two values already checked as non-empty
                    // above.
                    ATSDK.setChannel(channelName);
                    ATSDK.setSubChannel(channelNameTag);
                }
                if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appKey)) {
                    //解决对WebView多进程的使用问题
                    if (Build.VERSION.SDK_INT >= 28) {
                        // On API 28 and later, Android does not allow WebView in several processes
                        // that share one data directory. So every process other than the default
                        // one gets its own suffix, named after the process. This must happen
                        // before any WebView is created in that process.
                        String processName = AppUtils.getProcessName(context);
                        if (!context.getPackageName().equals(processName)) {//判断不等于默认进程名称
                            WebView.setDataDirectorySuffix(processName);
                        }
                    }

                    // Network logging follows the host SDK's debug mode.
                    ATSDK.setNetworkLogDebug(ZeusSDK.getInstance().isDebugMode());
                    //开启合规开关
                    GlobalSetting.setAgreePrivacyStrategy(true);

                    /**
                     * 合规相关配置
                     */
                    Map<String, Boolean> readPrivacyInfo = new HashMap<>();
                    // Each item mapped to false is opted out of reading. Like the other privacy
                    // settings, this is applied before ATSDK.init is called.
                    readPrivacyInfo.put("ssid", false);
                    readPrivacyInfo.put("bssid", false);
                    GlobalSetting.setAgreeReadPrivacyInfo(readPrivacyInfo);

                    Map<String, Boolean> convOptimizeInfo = new HashMap<>();
                    convOptimizeInfo.put("soate", false);
                    GlobalSetting.setConvOptimizeInfo(convOptimizeInfo);

                    /**
                     * 穿山甲：传Custom控制类
                     */
                    TTATInitManager.getInstance().setTtCustomController(new TTCustomController() {
                        // 是否允许应用获取安装信息
                        @Override
                        public boolean alist() {
                            return false;
                        }
                
                        // 是否允许应用读取手机基础信息
                        @Override
                        public boolean isCanUsePhoneState() {
                            return false;
                        }
                    });

                    /**
                     * 快手：传Custom控制类
                     */
                    KSATInitManager.getInstance().setKSATCustomController(new KSATCustomController() {
                        // 1.是否允许应用读取MAC地址
                        @Override
                        public boolean getCanReadMacAddress() {
                            return false;
                        }
                
                        // 2.是否允许应用读取ICCID号信息
                        @Override
                        public boolean getCanReadICCID() {
                            return false;
                        }
                
                        // 3.是否允许应用读取WIFI列表信息
                        @Override
                        public boolean getCanReadNearbyWifiList() {
                            return false;
                        }
                    });

                    /**
                     * sigmob：传Custom控制类
                     */
                    SigmobATInitManager.getInstance().setWindCustomController(new WindCustomController() {
                        // 是否允许应用获取安装信息
                        @Override
                        public boolean isCanUseAppList() {
                            return false;
                        }
                
                        // 是否允许应用读取手机基础信息
                        @Override
                        public boolean isCanUsePhoneState() {
                            return false;
                        }
                    });

                    // Reached only with a non-empty AppId and AppKey. mInit is set only after
                    // start returns, so an exception from init or start leaves it false.
                    ATSDK.init(context, appId, appKey);
                    ATSDK.start();
                    mInit = true;
                } else {
                    LogUtils.e(TAG, "[topon params error] AppId字段格式错误，AppId或者AppKey为空");
                }
            } else {
                LogUtils.e(TAG, "[topon params error] AppId字段格式错误，AppId字段格式为： 'AppId|AppKey'");
            }
        } else {
            LogUtils.e(TAG, "[topon params error] AppId字段为空");
        }
    }

    @Override
    public boolean isSupport(AdType adType) {
        // Accepts exactly seven types, VIDEO among them; any other type, or null, returns false.
        if (adType == AdType.SPLASH || adType == AdType.BANNER ||adType == AdType.INTERSTITIAL
                ||adType == AdType.NATIVE_INTERSTITIAL ||adType == AdType.NATIVE
                ||adType == AdType.VIDEO||adType == AdType.FULLSCREEN_VIDEO) {
            return true;
        }
        return false;
    }

    @Override
    public IBannerAd getBannerAd(Activity activity, String posId) {
        LogUtils.d(TAG, "[getBannerAd] activity=" + activity + ",posId=" + posId);
        // Every getter follows the same order. Before init, it logs an error and returns null.
        // With a null activity or empty posId, it returns null without logging. Otherwise it
        // builds a new object on each call, with no caching.
        if (!mInit) {
            LogUtils.e(TAG, "[topon ad is not init] ");
            return null;
        }

        if (activity == null || TextUtils.isEmpty(posId)) {
            return null;
        }
        return new ToponBannerAd(activity, posId);
    }

    @Override
    public ISplashAd getSplashAd(Activity activity, String posId, String title, String desc, String scene) {
        LogUtils.d(TAG, "[getSplashAd] activity=" + activity + ",posId=" + posId+",title="+title+",desc="+desc+",scene="+scene);
        if (!mInit) {
            LogUtils.e(TAG, "[topon ad is not init] ");
            return null;
        }

        if (activity == null || TextUtils.isEmpty(posId)) {
            return null;
        }
        // The activity only passes the null check. The splash object receives posId, title and
        // desc, while scene is only logged.
        return new ToponSplashAd(posId, title, desc);
    }
    
    @Override
    public IInterstitialAd getInterstitialAd(Activity activity, String posId) {
        LogUtils.d(TAG, "[getInterstitialAd] activity = " + activity + ",posId = " + posId);
        if (!mInit) {
            LogUtils.e(TAG, "[topon ad is not init] ");
            return null;
        }

        if (activity==null || TextUtils.isEmpty(posId)) {
            return null;
        }
        return new ToponInterstitialAd(activity, posId);
    }

    @Override
    public IRewardVideoAd getRewardVideoAd(Activity activity, String posId) {
        LogUtils.d(TAG, "[getRewardVideoAd] activity = " + activity + ",posId = " + posId);
        if (!mInit) {
            LogUtils.e(TAG, "[topon ad is not init] ");
            return null;
        }

        if (activity==null || TextUtils.isEmpty(posId)) {
            return null;
        }
        return new ToponRewardVideoAd(activity, posId);
    }
    
    @Override
    public IFullScreenVideoAd getFullScreenVideoAd(Activity activity, String posId) {
        LogUtils.d(TAG, "[getFullScreenVideoAd] activity = " + activity + ",posId = " + posId);
        if (!mInit) {
            LogUtils.e(TAG, "[topon ad is not init] ");
            return null;
        }

        if (activity==null || TextUtils.isEmpty(posId)) {
            return null;
        }
        return new ToponFullscreenVideoAd(activity, posId);
    }

    @Override
    public INativeAd getNativeAd(Activity activity, String posId) {
        LogUtils.d(TAG, "[getNativeAd] activity = " + activity + ",posId = " + posId);
        if (!mInit) {
            LogUtils.e(TAG, "[topon ad is not init] ");
            return null;
        }

        if (activity==null || TextUtils.isEmpty(posId)) {
            return null;
        }
        return new ToponNativeAd(activity, posId);
    }

    @Override
    public IInterstitialAd getNativeInterstitialAd(Activity activity, String posId) {
        LogUtils.d(TAG, "[getNativeInterstitialAd] activity = " + activity + ",posId = " + posId);
        if (!mInit) {
            LogUtils.e(TAG, "[topon ad is not init] ");
            return null;
        }
        
        if (activity == null || TextUtils.isEmpty(posId)) {
            return null;
        }
        return new ToponNativeInterstitialAd(activity, posId);
    }

    /**
     * Releases nothing: mInit stays true, and the SDK keeps running after this call.
     */
    @Override
    public void destroy() {
    }
}
