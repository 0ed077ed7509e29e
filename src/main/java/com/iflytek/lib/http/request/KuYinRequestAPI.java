package com.iflytek.lib.http.request;

import com.iflytek.corebusiness.config.GlobalConfigCenter;
import com.iflytek.lib.http.params.AbsPBRequestParams;

public class KuYinRequestAPI {
    private static final KuYinRequestAPI sInstance = new KuYinRequestAPI();

    public static KuYinRequestAPI getInstance() {
        return sInstance;
    }

    /** POSTs the params' bytes to the settings' API URL plus the API name. */
    public BaseRequest request(AbsPBRequestParams params) {
        return new BaseRequest(GlobalConfigCenter.getInstance().getApiUrl() + params.getApiName(), params);
    }
}
