package com.tapsdk.tapad;

import android.webkit.URLUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds a download's URL, resolved file name and content length.
 */
public final class DownloadFileName {

    public final String url;

    public String fileName = "";
    public final long contentLength;

    public DownloadFileName(String url, String contentDisposition, String mimeType, long contentLength) {
        this.url = url;
        this.contentLength = contentLength;
        this.fileName = resolveFileName(url, contentDisposition, mimeType);
    }

    /**
     * Resolves the output file name from the response headers and URL.
     * Tries Content-Disposition first, then falls back to URLUtil.guessFileName().
     */
    public static String resolveFileName(String url, String contentDisposition, String mimeType) {
        // Content-Disposition wins over the URL; quotes around the name are optional and stripped
        // by the pattern.
        String filename = null;
        if (contentDisposition != null) {
            // For filename="a b.apk" the name is a b.apk; without quotes it ends at the next ';' or
            // space.
            Matcher m = Pattern.compile("filename=(?:\"([^\"]+)\"|([^;\\s]+))").matcher(contentDisposition);
            if (m.find()) {
                filename = m.group(1) != null ? m.group(1) : m.group(2);
            }
        }

        if (filename == null) {
            // Used only when the header is absent or has no filename parameter.
            filename = android.webkit.URLUtil.guessFileName(url, contentDisposition, mimeType);
        }

        // Never returns null, so fileName is always a string.
        return filename != null ? filename : "";
    }
}
