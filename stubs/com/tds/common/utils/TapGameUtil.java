/*
 * Stand-in for the TapTap common SDK, which is not part of this bundle: it opens the game's
 * review page with a view intent.
 */
package com.tds.common.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class TapGameUtil {

    public static boolean openReviewInTapTap(Activity activity, String appId) {
        if (activity == null) {
            return false;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("taptap://taptap.com/app?app_id=" + appId + "&tab_name=review")));
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
