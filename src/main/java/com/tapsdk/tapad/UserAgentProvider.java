/*
 * Supplies the User-Agent string for outgoing requests and the domain allow list that decides when
 * the SDK suffix is appended. initUserAgent fills userAgent once, from the WebView default or the
 * http.agent system property depending on the browser_ua_enable setting, and trims it to a
 * standard browser pattern. getUserAgent returns that value either unchanged or with the suffix.
 * loadWhiteListAsync fills the shared list on a background executor.
 */
package com.tapsdk.tapad;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebSettings;

import com.tapsdk.tapad.log.TapADLogger;

import java.lang.ref.WeakReference;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class UserAgentProvider {
    public static final String[] whiteListDomains = new String[]{"hub-io.example", "apigate-cn.example", "apigate-com.example", "hub-cn.example", "hub-com.example", "images-com.example"};
    /**
     * A synchronized list, because the background load writes to it while isWhiteListed may read
     * it on other threads.
     */
    public static final List<String> whiteList = Collections.synchronizedList(new ArrayList<>());

    /**
     * Volatile so a value set by initUserAgent is seen by callers on other threads; empty until
     * then.
     */
    public volatile String userAgent = "";
    public WeakReference<Context> contextRef = null;

    public static final class SingletonHolder {
        public static final UserAgentProvider INSTANCE = new UserAgentProvider();
    }

    public final void loadWhiteListAsync(Context context) {
        Callable<Boolean> loadTask = () -> loadWhiteList(context);
        TaskExecutor.Task<Boolean> task = new TaskExecutor.Task<>(loadTask);
        WhiteListLoadCallback listener = new WhiteListLoadCallback();
        task.executeOn(TaskExecutor.DEFAULT_EXECUTOR, listener);
    }

    private Boolean loadWhiteList(Context context) {
        try {
            // Clearing first makes a repeated load replace the list instead of adding duplicates.
            whiteList.clear();
            for (String domain : whiteListDomains) {
                if (!TextUtils.isEmpty(domain)) {
                    whiteList.add(domain);
                }
            }
            return true;
        } catch (Exception fallbackEx) {
            // On failure only the main API host is added, and false is returned.
            try {
                URI mainApiUri = new URI("https://ads.apigate-cn.example");
                whiteList.add(mainApiUri.getHost());
                TapADLogger.e("load localWhiteList err, wl add main api only");
            } catch (Exception ignoreMainApiEx) {
            }
        }
        return false;
    }

    public final String getUserAgent(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        } else {
            ConfigCenter configCenter = ConfigCenter.Holder.INSTANCE;
            // The default here is -1, so when the setting is absent the suffix is always appended.
            int browserUaEnable = (Integer) configCenter.get("browser_ua_enable", Integer.class, -1);
            StringBuilder builder;
            // With the setting at 1, the suffix is added only for allow-listed URLs while a user
            // agent is known; any other URL gets the bare user agent, or an empty string.
            if (browserUaEnable == 1) {
                if (isWhiteListed(url) && !TextUtils.isEmpty(userAgent)) {
                    builder = new StringBuilder();
                } else {
                    return !TextUtils.isEmpty(userAgent) ? userAgent : "";
                }
            } else {
                builder = new StringBuilder();
            }

            // When the setting is not 1 this runs even if userAgent is empty, which yields only
            // the suffix with its leading space.
            String result = builder
                    .append(userAgent)
                    .append(" TapADNSdk/4.2.3.3")
                    .toString();
            return result;
        }
    }

    public static boolean isWhiteListed(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        } else {
            for (int index = 0; index < whiteList.size(); index++) {
                // Matching is by substring anywhere in the URL, not by host.
                if (url.contains(whiteList.get(index))) {
                    return true;
                }
            }
            return false;
        }
    }

    public final void initUserAgent() {
        // Runs only while userAgent is null or empty, so later calls keep the first value.
        if (userAgent == null || userAgent.length() <= 0) {
            try {
                // The default here is 1, unlike in getUserAgent, so an absent setting prefers the
                // WebView user agent.
                int browserUaEnable = (Integer) ConfigCenter.Holder.INSTANCE
                        .get("browser_ua_enable", Integer.class, 1);
                if (browserUaEnable == 1) {
                    // With no live context, userAgent is left unchanged.
                    if (contextRef != null && contextRef.get() != null) {
                        userAgent = WebSettings.getDefaultUserAgent(contextRef.get());
                    }
                } else {
                    userAgent = System.getProperty("http.agent");
                }
            } catch (Throwable e) {
                userAgent = System.getProperty("http.agent");
            }

            Matcher matcher = Pattern.compile("^Mozilla/([0-9.]+) \\(([^;]+; )+[^)]+\\) AppleWebKit/([0-9.]+) \\(KHTML, like Gecko\\) (Version/([0-9.]+) )?(Chrome|Safari|Firefox|Edge)/([0-9.]+)( Mobile Safari/([0-9.]+))?")
                    .matcher(userAgent);

            // Each find replaces userAgent with the matched text, so the last match is kept and
            // anything outside it is dropped; with no match the value stays as it was.
            while (matcher.find()) {
                userAgent = matcher.group();
            }
        }
    }
}
