/*
 * Asks the package manager about an activity intent: whether any default-category activity matches
 * it, and whether the resolved one is exported.
 */
package com.iflytek.lib.utility;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

public class AppUtil {
    public static boolean isIntentAvailable(Context context, Intent intent) {
        return !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }

    /** The activity that takes the intent may be started from another app. */
    public static boolean isActivityCanJump(Context context, Intent intent) {
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // A null resolution, a missing activityInfo or an unexported activity each give false.
        return info != null && info.activityInfo != null && info.activityInfo.exported;
    }
}
