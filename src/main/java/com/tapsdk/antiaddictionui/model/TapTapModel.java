/*
 * Anti-addiction support code that talks to TapTap in three ways: it fetches a user's identity
 * info through the TapTap open-service Retrofit client from Skynet, starts OAuth authorization
 * with a scope chosen by the sandbox state, and reads flags from the TapTap sandbox content
 * provider. Each flag check caches its result in a static int. The cache starts at -1 and takes
 * the value read once a query completes, so later calls skip the provider.
 */
package com.tapsdk.antiaddictionui.model;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.tapsdk.antiaddiction.reactor.Observable;
import com.tapsdk.antiaddiction.skynet.Skynet;
import com.tapsdk.antiaddiction.utils.AntiAddictionLogger;
import com.tapsdk.antiaddictionui.api.TapTapApi;
import com.tapsdk.antiaddictionui.entities.response.TapTapIdentifyInfoResult;
import com.tapsdk.antiaddictionui.utils.ActivityUtils;
import com.tds.common.entities.AccessToken;
import com.tds.common.oauth.AuthorizeModel;

public class TapTapModel {
    /**
     * Each cache is -1 until its query succeeds and then holds the read value, where any value
     * above 0 means yes.
     */
    private static int gameHasLicense = -1;
    private static int tapSupportAntiAddiction = -1;
    private static int tapSupportIdentity = -1;
    public static AccessToken accessToken;

    public Observable<TapTapIdentifyInfoResult> fetchTapTapIdentifyInfo(String token) {
        TapTapApi apiService = Skynet.getService(Skynet.RETROFIT_FOR_TAPTAP_OPEN_SERVICE, TapTapApi.class);
        return apiService.fetchTapTapIdentifyInfo(token);
    }

    public void getTapIdentifyToken(Activity act, AuthorizeModel.AuthorizationCallback callback) {
        // Inside the TapTap sandbox, outside canary and in the core process, the scope adds
        // basic_info to compliance; everywhere else only compliance is requested.
        AuthorizeModel.authorize(act,
                "tds_AntiAddiction",
                callback,
                isRunInTapSandboxAndProcessMatchCore() ? new String[]{"basic_info", "compliance"} : new String[]{"compliance"});
    }

    public static boolean isRunInSandbox() {
        // Any value under this property counts, even an empty string, whereas the canary check
        // below needs a non-empty string.
        return System.getProperties().get("flag_running_in_sandbox") != null;
    }

    public static boolean isRunInCanary() {
        return !TextUtils.isEmpty((String) System.getProperties().get("flag_tap_canary"));
    }

    public static boolean isRunInTapSandboxAndProcessMatchCore() {
        return isRunInSandbox() && !isRunInCanary() && ActivityUtils.isProcessMatchCore();
    }

    /**
     * 检验游戏是否开启代审计<br/>
     *
     * @return 返回true， 代表游戏已开启代审， 非0为开启代审
     */
    public static boolean checkGameLicense(Context context) {
        // A cached 0 returns false and a cached 1 returns true, without touching the provider.
        if (gameHasLicense > -1) {
            return gameHasLicense > 0;
        }
        // A null context returns false but leaves the cache at -1, so a later call with a context
        // still queries.
        if (context == null) {
            return false;
        }

        // Starts at 1, so an empty cursor or one without the hasAudited column is treated as
        // licensed and cached as 1.
        int value = 1;
        Cursor cursor = null;
        try {
            cursor = context.getApplicationContext().getContentResolver().query(Uri.parse("content://com.taptap.sandbox_provider/game_info?packageName=" + context.getPackageName()),
                    null, null, null, null);
            // Every row that has the column overwrites value, so the last row wins: rows 1 then 0
            // give 0.
            while (cursor.moveToNext()) {
                // 根据存储列的字段名获取该列的下标位置
                int account = cursor.getColumnIndex("hasAudited");
                if (account >= 0) {
                    value = cursor.getInt(account);
                }
            }
            cursor.close();
            AntiAddictionLogger.d("checkGameLicense get value = " + value);
            gameHasLicense = value;
        } catch (Exception e) {
            // A failed query reports the game as licensed without caching, so the next call
            // retries the provider.
            return true;
        } finally {
            // The isClosed guard stops a second close after the explicit close above, while still
            // closing the cursor when an exception skipped it.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return value > 0;
    }

    /**
     * 检验Tap是否支持防沉迷<br/>
     *
     * @return 返回true， 代表Tap支持防沉迷, 非0, 为支持
     */
    public static boolean checkTapSupportAntiAddiction(Context context) {
        if (tapSupportAntiAddiction > -1) {
            return tapSupportAntiAddiction > 0;
        }
        if (context == null) {
            return false;
        }

        // Starts at 0, unlike the license check, so missing rows or columns mean the feature is
        // unsupported.
        int value = 0;
        Cursor cursor = null;
        try {
            cursor = context.getApplicationContext().getContentResolver().query(Uri.parse("content://com.taptap.sandbox_provider/feature"), null, null, null, null);
            while (cursor.moveToNext()) {
                // 根据存储列的字段名获取该列的下标位置
                int account = cursor.getColumnIndex("startupAntiAddiction");
                if (account >= 0) {
                    value = cursor.getInt(account);
                }
            }
            cursor.close();
            AntiAddictionLogger.d("checkTapSupportAntiAddiction get value = " + value);
            tapSupportAntiAddiction = value;
        } catch (Exception e) {
            // A failed query reports no support and is not cached.
            return false;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return value > 0;
    }

    /**
     * 检验Tap是否支持实名认证<br/>
     *
     * @return 返回true， 代表Tap支持实名认证
     */
    public static boolean checkTapSupportIdentity(Context context) {
        if (tapSupportIdentity > -1) {
            return tapSupportIdentity > 0;
        }
        if (context == null) {
            return false;
        }

        int value = 0;
        Cursor cursor = null;
        try {
            // Uses the same feature URI as the anti-addiction check but reads verifyRealName into
            // its own cache, so each flag costs one separate query.
            cursor = context.getApplicationContext().getContentResolver().query(Uri.parse("content://com.taptap.sandbox_provider/feature"), null, null, null, null);
            while (cursor.moveToNext()) {
                // 根据存储列的字段名获取该列的下标位置
                int account = cursor.getColumnIndex("verifyRealName");
                if (account >= 0) {
                    value = cursor.getInt(account);
                }
            }
            cursor.close();
            AntiAddictionLogger.d("checkTapSupportIdentity get value = " + value);
            tapSupportIdentity = value;
        } catch (Exception e) {
            return false;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return value > 0;
    }
}
