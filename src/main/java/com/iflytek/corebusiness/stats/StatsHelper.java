package com.iflytek.corebusiness.stats;

import com.iflytek.lib.utility.logprinter.Logger;
import com.iflytek.lib.view.stats.StatsLocInfo;

import java.util.Map;

/**
 * Writes each stats event to the log (tag "Stats"); the analytics service is not part of this module.
 */
public class StatsHelper {
    private static final String TAG = "Stats";

    public static void onOptPageEvent(String eventId, Map<String, String> ext, StatsLocInfo locInfo) {
        StatsLocInfo loc = locInfo != null ? locInfo : new StatsLocInfo();
        onOptEvent(eventId, loc.mLocPage, loc.mLocName, loc.mLocId, ext);
    }

    public static void onOptEvent(String eventId, Map<String, String> ext) {
        onOptEvent(eventId, null, null, null, ext);
    }

    public static void onOptEvent(String eventId, String locPage, String locName, String locId, Map<String, String> ext) {
        Logger.log().i(TAG, eventId + " loc=" + locPage + "/" + locName + "/" + locId + " " + ext);
    }
}
