/*
 * Maps the app's own ad position and scene identifiers to the ad network's scene IDs, using a JSON
 * asset. It also turns the numeric network firm IDs defined in TopOnNetwork into short name
 * strings. getSceneId picks one config section by ad type and checks that section's single posId
 * against the caller's. It then searches the section's scene list, and any miss or parse failure
 * gives an empty string. getNetWorkName is a plain switch with a fallback name built from the raw
 * ID.
 */
package com.zeus.ads.topon.utils;

import android.text.TextUtils;

import com.zeus.ads.api.plugin.AdType;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.log.api.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopOnAdUtils {
    private static final String TAG = TopOnAdUtils.class.getName();

    /**
     * 获取场景ID
     *
     * @param adType       广告类型
     * @param yunbuPosId   广告位ID
     * @param yunbuSceneId 场景ID
     * @return topon场景ID，未找到时为空字符串
     */
    public static String getSceneId(AdType adType, String yunbuPosId, String yunbuSceneId) {
        // Nothing is cached here, so every call reads and parses the asset file again.
        String scenes = ZeusSDK.getInstance().parseAssetsFile("topon_scene.json");
        LogUtils.d(TAG, "[getSceneId] scenes config = " + scenes);
        // A missing or empty asset means no mapping is configured, so the caller gets the same
        // empty string as for any other miss.
        if (TextUtils.isEmpty(scenes)) {
            return "";
        }
        // Malformed JSON, or a missing key (a section, its posId or scenes, or a scene's fields),
        // throws JSONException, which is caught below and turns into the empty-string result.
        try {
            JSONObject object = new JSONObject(scenes);
            // Each supported type reads its own section: VIDEO reads rewardPos, INTERSTITIAL reads
            // intersPos and FULLSCREEN_VIDEO reads intersVideoPos. The three branches are
            // otherwise identical, so a change to the matching logic has to be made in all three.
            if (adType == AdType.VIDEO) {
                JSONObject rewardPos = object.getJSONObject("rewardPos");
                String posId = rewardPos.getString("posId");
                LogUtils.d(TAG, "video cachePosId = " + posId);
                // The scene list is searched only when the caller's position equals the one
                // configured posId. For example, a configured "p1" with a yunbuPosId of "p2" logs
                // a mismatch and returns "".
                if (!TextUtils.isEmpty(posId) && posId.equals(yunbuPosId)) {
                    JSONArray sceneArray = rewardPos.getJSONArray("scenes");
                    if (sceneArray != null && sceneArray.length() > 0) {
                        for (int i = 0; i < sceneArray.length(); i++) {
                            // The first entry whose yunbuSceneId matches wins, so duplicate
                            // entries after it are never read; a null scene matches none.
                            String sceneId = sceneArray.getJSONObject(i).getString("yunbuSceneId");
                            if (sceneId.equals(yunbuSceneId)) {
                                // Example: with scenes
                                // [{"yunbuSceneId":"s1","toponSceneId":"t9"}], a yunbuSceneId of
                                // "s1" returns "t9", while "s2" runs the loop to its end and falls
                                // through to the empty string.
                                return sceneArray.getJSONObject(i).getString("toponSceneId");
                            }
                        }
                    } else {
                        LogUtils.d(TAG, "[getSceneId] no scenes");
                    }
                } else {
                    LogUtils.d(TAG, "[getSceneId] posId error,posId = " + yunbuPosId + "; cachePosId = " + posId);
                }
            } else if (adType == AdType.INTERSTITIAL) {
                JSONObject intersPos = object.getJSONObject("intersPos");
                String posId = intersPos.getString("posId");
                LogUtils.d(TAG, "inters cachePosId = " + posId);
                if (!TextUtils.isEmpty(posId) && posId.equals(yunbuPosId)) {
                    JSONArray sceneArray = intersPos.getJSONArray("scenes");
                    if (sceneArray != null && sceneArray.length() > 0) {
                        for (int i = 0; i < sceneArray.length(); i++) {
                            String sceneId = sceneArray.getJSONObject(i).getString("yunbuSceneId");
                            if (sceneId.equals(yunbuSceneId)) {
                                return sceneArray.getJSONObject(i).getString("toponSceneId");
                            }
                        }
                    } else {
                        LogUtils.d(TAG, "[getSceneId] no scenes");
                    }
                } else {
                    LogUtils.d(TAG, "[getSceneId] posId error,posId = " + yunbuPosId + "; cachePosId = " + posId);
                }
            } else if (adType == AdType.FULLSCREEN_VIDEO) {
                JSONObject intersVideoPos = object.getJSONObject("intersVideoPos");
                String posId = intersVideoPos.getString("posId");
                LogUtils.d(TAG, "intersVideo cachePosId = " + posId);
                if (!TextUtils.isEmpty(posId) && posId.equals(yunbuPosId)) {
                    JSONArray sceneArray = intersVideoPos.getJSONArray("scenes");
                    if (sceneArray != null && sceneArray.length() > 0) {
                        for (int i = 0; i < sceneArray.length(); i++) {
                            String sceneId = sceneArray.getJSONObject(i).getString("yunbuSceneId");
                            if (sceneId.equals(yunbuSceneId)) {
                                return sceneArray.getJSONObject(i).getString("toponSceneId");
                            }
                        }
                    } else {
                        LogUtils.d(TAG, "[getSceneId] no scenes");
                    }
                } else {
                    LogUtils.d(TAG, "[getSceneId] posId error,posId = " + yunbuPosId + "; cachePosId = " + posId);
                }
            } else {
                LogUtils.d(TAG, "[getSceneId]not support ad type :" + adType.getValue());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Resolves a firm ID to its short name from TopOnNetwork, with no side effects and no SDK
     * state.
     */
    public static String getNetWorkName(int networkFirmId) {
        String networkName;
        switch (networkFirmId) {
            case TopOnNetwork.CODE_TT:
                networkName = TopOnNetwork.NAME_TT;
                break;
            case TopOnNetwork.CODE_KS:
                networkName = TopOnNetwork.NAME_KS;
                break;
            case TopOnNetwork.CODE_GDT:
                networkName = TopOnNetwork.NAME_GDT;
                break;
            case TopOnNetwork.CODE_ADX:
                networkName = TopOnNetwork.NAME_ADX;
                break;
            case TopOnNetwork.CODE_MINTEGRAL:
                networkName = TopOnNetwork.NAME_MINTEGRAL;
                break;
            case TopOnNetwork.CODE_SIGMOB:
                networkName = TopOnNetwork.NAME_SIGMOB;
                break;
            case TopOnNetwork.CODE_BAIDU:
                networkName = TopOnNetwork.NAME_BAIDU;
                break;
            case TopOnNetwork.CODE_VUNGLE:
                networkName = TopOnNetwork.NAME_VUNGLE;
                break;
            case TopOnNetwork.CODE_ONEWAY:
                networkName = TopOnNetwork.NAME_ONEWAY;
                break;
            case TopOnNetwork.CODE_KLEIN:
                networkName = TopOnNetwork.NAME_KLEIN;
                break;
            // The standard and custom firm IDs both resolve to the same name, so the result cannot
            // tell them apart; the same holds for TapADN below.
            case TopOnNetwork.CODE_GROMORE:
            case TopOnNetwork.CODE_GROMORE_CUSTOM:
                networkName = TopOnNetwork.NAME_GROMORE;
                break;
            case TopOnNetwork.CODE_TAPADN:
            case TopOnNetwork.CODE_TAPADN_CUSTOM:
                networkName = TopOnNetwork.NAME_TAPADN;
                break;
            // An unmapped ID still gives a non-empty name that carries the raw ID, e.g. 7 gives
            // "unknown-NetworkFirmId-7".
            default:
                networkName = "unknown-NetworkFirmId-" + networkFirmId;
                break;
        }
        return networkName;
    }
}
