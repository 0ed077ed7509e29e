/*
 * Holds the page, name and id that StatsHelper logs with an event.
 */
package com.iflytek.lib.view.stats;

public class StatsLocInfo {
    /**
     * All three fields stay null unless set.
     */
    public String mLocPage;
    public String mLocName;
    public String mLocId;
}
