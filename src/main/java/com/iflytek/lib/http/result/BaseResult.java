package com.iflytek.lib.http.result;

public class BaseResult {
    public static final String SUCCESS = "0000";
    /** The server's answer to keep the data already held. */
    public static final String USE_CACHE = "0001";
    public String retcode;

    public boolean requestSuccess() {
        return SUCCESS.equals(retcode);
    }

    public boolean useCache() {
        return USE_CACHE.equals(retcode);
    }
}
