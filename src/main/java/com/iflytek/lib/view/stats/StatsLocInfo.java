package com.iflytek.lib.view.stats;

/**
 * Where a stats event happens: page, page name and location id.
 */
public class StatsLocInfo {
    public String mLocPage;
    public String mLocName;
    public String mLocId;
}
