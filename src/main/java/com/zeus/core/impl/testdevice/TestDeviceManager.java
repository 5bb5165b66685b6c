/*
 * Keeps a static flag that tells whether this device is a test device, fed from a cached value or
 * from a one-time server request. Both paths hand the raw string to applyTestDeviceInfo, where
 * only "1" turns the flag on. The server path also caches the answer for the next cache load.
 * Cache reads and the handling of a server reply run as tasks posted through ZeusSDK.
 */
package com.zeus.core.impl.testdevice;

import android.text.TextUtils;

import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.base.net.RequestCallback;
import com.zeus.core.impl.cache.ZeusCache;
import com.zeus.core.impl.network.HttpClient;
import com.zeus.core.impl.utils.NetworkUtils;
import com.zeus.log.api.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 测试设备
 */
public abstract class TestDeviceManager {

    private static final String TAG = TestDeviceManager.class.getName();
    private static boolean testDeviceFlag = false;

    /**
     * Set before the request is sent and never reset, so a failed request is not retried in this
     * process.
     */
    private static boolean requestStarted = false;

    private static synchronized void setTestDeviceFlag(String value) {
        // Only "1" counts; null, empty or any other string clears the flag.
        if ("1".equals(value)) {
            testDeviceFlag = true;
        } else {
            testDeviceFlag = false;
        }
        LogUtils.d(TAG, "[isTestDevice] " + testDeviceFlag);
    }

    /**
     * 从缓存中读取测试设备信息
     */
    public static void loadTestDeviceFromCache() {
        ZeusSDK.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // 从本地缓存中获取设备信息
                String deviceInfo = ZeusCache.getInstance().getString("zeus_test_device_info");
                LogUtils.d(TAG, "[load test device info from cache] " + deviceInfo);
                applyTestDeviceInfo(deviceInfo);
            }
        });
    }

    /**
     * 从服务端拉取测试设备信息，需有网络连接，且只请求一次
     */
    public static void requestTestDeviceInfo() {
        // Without a connection the call returns without setting requestStarted, so it can be tried
        // again later.
        if (!NetworkUtils.isNetworkConnected(ZeusSDK.getInstance().getContext()))
            return;
        if (requestStarted)
            return;
        requestStarted = true;

        String aid = ZeusSDK.getInstance().getAID();
        String oid = ZeusSDK.getInstance().getOID();
        String iid = ZeusSDK.getInstance().getIID();
        JSONObject jsonObject = new JSONObject();
        try {
            // Empty identifiers are left out, so with none available the request body is {}.
            if (!TextUtils.isEmpty(aid)) {
                jsonObject.put("androidId", aid);
            }
            if (!TextUtils.isEmpty(oid)) {
                jsonObject.put("oaid", oid);
            }
            if (!TextUtils.isEmpty(iid)) {
                jsonObject.put("imei", iid);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String jdata = jsonObject.toString();
        LogUtils.d(TAG, "[load test device info] " + jdata);
        // 从服务器拉取测试设备信息
        HttpClient.loadTestDeviceInfo(jdata, new RequestCallback() {
            @Override
            public void onFailed(int code, String msg) {
                LogUtils.w(TAG, "[load test device info onFailed] code=" + code + ", msg=" + msg);
            }

            @Override
            public void onSuccess(final String info) {
                LogUtils.d(TAG, "[load test device info onSuccess] " + info);
                ZeusSDK.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        // 缓存拉取到的DEVICE INFO信息
                        ZeusCache.getInstance().saveString("zeus_test_device_info", TextUtils.isEmpty(info) ? "0" : info);
                        applyTestDeviceInfo(info);
                    }
                });
            }
        });
    }

    /**
     * 处理从服务端拉取的DEVICE INFO信息
     * 1. 调用{@link #loadTestDeviceFromCache()}时，从本地缓存中读取读取DEVICE INFO信息
     * 2. 调用{@link #requestTestDeviceInfo()}接口时，直接在服务端拉取DEVICE INFO信息
     *
     * @param info DEVICE INFO信息
     */
    static void applyTestDeviceInfo(String info) {
        // 设置此次读取到的对应信息
        setTestDeviceFlag(info);
    }

    /**
     * 当前是否是测试设备
     *
     * @return 是否为测试设备
     */
    public static boolean isTestDevice() {
        // Stays false until a load path applies the value "1".
        return testDeviceFlag;
    }

}
