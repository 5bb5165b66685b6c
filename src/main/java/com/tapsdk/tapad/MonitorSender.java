/*
 * Fires tracking beacon URLs through one background worker, a ViewMonitorConfig started in the
 * static initializer. URLs without verification rules go straight to the worker's track method
 * with a shared macro map. URLs with rules are wrapped in a TrackADMessage and posted as message 1
 * to the worker's handler, and this step is skipped while that handler is null.
 * trackAllWithCondition and trackInteraction choose between the two paths depending on whether a
 * rule list is given.
 */
package com.tapsdk.tapad;

import android.os.Handler;
import android.os.Message;

import com.tapsdk.tapad.internal.tracker.entities.TrackADMessage;
import com.tapsdk.tapad.model.entities.InteractionInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * モニタに対する発射を扱う。
 */
public final class MonitorSender {

    /**
     * Holds a MonitorSender that is created when the holder class first loads; every other member
     * is static, so the instance carries no state.
     */
    public static final class SingletonHolder {
        public static final MonitorSender INSTANCE = new MonitorSender();
    }

    /**
     * 複数のモニタを発射し、すべてのモニタに対するマクロは同じである
     *
     * @param uriList  ビーコンリンク
     * @param macroMap マクロデータ
     */
    public static void trackAll(List<String> uriList, HashMap<String, String> macroMap) {
        // A null or empty list does nothing; null or empty entries inside the list are skipped one
        // by one.
        if (uriList == null || uriList.isEmpty()) {
            return;
        }

        for (String uri : uriList) {
            if (uri != null && uri.length() != 0) {
                // An empty macro map is passed on as null, so the worker gets the same value for
                // no macros and for an empty set.
                if (macroMap != null && macroMap.size() != 0) {
                    workerThread.track(uri, macroMap);
                    continue;
                }
                workerThread.track(uri, null);
            }
        }
    }

    public static final ViewMonitorConfig workerThread = new ViewMonitorConfig();

    static {
        // Started once when MonitorSender is first loaded, so callers need no separate setup step
        // before tracking.
        workerThread.start();
    }

    public static void trackWithFallback(List<String> uriList, HashMap<String, String> macroMap) {
        // With no macros this delegates to trackAllWithCondition with no rules, which ends in
        // trackAll with a null macro map.
        if (macroMap == null || macroMap.size() == 0) {
            // fall back to default implementation
            trackAllWithCondition(uriList, (HashMap<String, String>) null, (List) null);
            return;
        }
        for (String uri : uriList) {
            if (uri == null || uri.length() == 0) {
                continue;
            }
            if (macroMap.size() == 0) {
                if (workerThread.handler != null) {
                    workerThread.track(uri, null);
                    Handler handler = workerThread.handler;
                    handler.sendMessage(
                            Message.obtain(
                                    handler,
                                    1,
                                    new TrackADMessage(
                                            uri,
                                            null,
                                            null,
                                            TrackADMessage.DEFAULT_MACROS
                                    )
                            )
                    );
                }
                continue;
            }
            // Messages go out only once the worker's handler exists; until then the URL is dropped
            // without a retry.
            if (workerThread.handler != null) {
                if (macroMap.size() == 0) {
                    if (workerThread.handler != null) {
                        workerThread.track(uri, null);
                        Handler handler = workerThread.handler;
                        handler.sendMessage(
                                Message.obtain(
                                        handler,
                                        1,
                                        new TrackADMessage(
                                                uri,
                                                null,
                                                null,
                                                TrackADMessage.DEFAULT_MACROS)
                                )
                        );
                    }
                }
                // macroMap travels in the last slot of TrackADMessage with null in the macro and
                // rule slots, unlike trackEvent, which passes macros in the second slot.
                Handler handler = workerThread.handler;
                handler.sendMessage(
                        Message.obtain(
                                handler,
                                1,
                                new TrackADMessage(
                                        uri,
                                        null,
                                        null,
                                        macroMap
                                )
                        )
                );
            }
        }
    }

    public static void trackInteraction(List<String> uriList, InteractionInfo interactionInfo, List verificationRuleList) {
        // A non-null InteractionInfo is required before anything is sent.
        if (!(interactionInfo != null)) {
            return;
        }

        // TrackUrlHelper.select is given selector 3 and uriList; only the list it returns is
        // tracked.
        ArrayList<String> newList = TrackUrlHelper.select(3, uriList);
        if (verificationRuleList == null || verificationRuleList.size() == 0) {
            // fall back if not given
            if (newList.isEmpty()) {
                return;
            }
            // Without rules, each non-empty URL goes straight to the worker with no macros.
            for (String uri : newList) {
                if (uri != null && uri.length() != 0) {
                    workerThread.track(uri, null);
                }
            }
            return;
        }
        // With rules, every selected URL goes through trackEvent, so each one is gated by the same
        // rule list.
        trackAllWithCondition(newList, (HashMap<String, String>) null, verificationRuleList);
    }

    /**
     * 単一のモニタを発射し、マクロデータと条件トリガーをサポートする
     *
     * @param uri              ビーコンリンク
     * @param macroMap         マクロデータ
     * @param verificationRule ビーコン発射条件
     */
    public static void trackEvent(String uri, HashMap<String, String> macroMap, List verificationRule) {
        if (!(uri != null && uri.length() != 0)) {
            return;
        }
        // A missing or empty rule list means unconditional tracking with the given macros.
        if (verificationRule == null || verificationRule.size() == 0) {
            workerThread.track(uri, macroMap);
            return;
        }

        // A rule-gated beacon needs the handler; if the handler is not ready the event is dropped
        // and is not tracked unconditionally.
        if (workerThread.handler == null) {
            return;
        }
        if (verificationRule.size() == 0) {
            workerThread.track(uri, macroMap);
        }
        Handler handler = workerThread.handler;
        // Message 1 carries the URL, the caller's macros, the rules and DEFAULT_MACROS to the
        // worker's handler.
        handler.sendMessage(
                Message.obtain(
                        handler,
                        1,
                        new TrackADMessage(
                                uri,
                                macroMap,
                                verificationRule,
                                TrackADMessage.DEFAULT_MACROS
                        )
                )
        );
    }

    /**
     * モニタのバッチパターン、マクロは同じであるが、条件を追加する
     *
     * @param uriList          モニタリンクリスト
     * @param macroMap         マクロデータ
     * @param verificationRule １つの完全認証条件
     */
    public static void trackAllWithCondition(List<String> uriList, HashMap<String, String> macroMap, List verificationRule) {
        // Without rules the batch falls back to trackAll; with rules each URL is handled
        // separately by trackEvent, and all of them share one macro map and one rule list.
        if (verificationRule == null || verificationRule.size() == 0) {
            trackAll(uriList, macroMap);
            return;
        }
        for (String uri : uriList) {
            trackEvent(uri, macroMap, verificationRule);
        }
    }

}
