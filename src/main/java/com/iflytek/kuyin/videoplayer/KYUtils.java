/*
 * Finds the Activity behind a context by unwrapping ContextWrapper base contexts recursively; a
 * chain with no Activity, such as the application context, yields null.
 */
package com.iflytek.kuyin.videoplayer;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

public class KYUtils {
    public static Activity scanForActivity(Context context) {
        if (context instanceof Activity) {
            return (Activity) context;
        }
        if (context instanceof ContextWrapper) {
            return scanForActivity(((ContextWrapper) context).getBaseContext());
        }
        return null;
    }
}
