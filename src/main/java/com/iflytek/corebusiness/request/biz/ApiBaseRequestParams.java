/*
 * Builds the shared request header, which carries only the app's package name; InfoStreamModel
 * sets it as the breq of each list request.
 */
package com.iflytek.corebusiness.request.biz;

import com.iflytek.corebusiness.config.AppConfig;
import com.iflytek.kuyin.service.entity.QueryMVDetailRequestProtobuf;

public class ApiBaseRequestParams {
    public static QueryMVDetailRequestProtobuf.ApiBaseRequest initApiBaseReqParams() {
        return QueryMVDetailRequestProtobuf.ApiBaseRequest.newBuilder().setPkg(AppConfig.PACKAGE_NAME).build();
    }
}
