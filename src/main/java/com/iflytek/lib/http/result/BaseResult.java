package com.iflytek.lib.http.result;

public class BaseResult {
    public String retcode;

    public boolean requestSuccess() {
        return "0000".equals(retcode);
    }

    /** The server says to keep the data already held. */
    public boolean useCache() {
        return "0001".equals(retcode);
    }
}
