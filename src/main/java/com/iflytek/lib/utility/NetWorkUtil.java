/*
 * Reads the active network's type from ConnectivityManager, falling back to -1.
 */
package com.iflytek.lib.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkUtil {
    /** The connected network's ConnectivityManager type (TYPE_MOBILE 0, TYPE_WIFI 1), or -1. */
    public static int getNetWorkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A missing manager, no active network, or a network not yet connected all give -1.
        return info == null || !info.isConnected() ? -1 : info.getType();
    }
}
