/*
 * Targets the mvdetail API and decodes its protobuf answer into a QueryMvDetailResult that holds
 * the return code and, when present, an MvDetail.
 */
package com.iflytek.kuyin.bizmvbase.http.mvdetail;

import com.google.protobuf.InvalidProtocolBufferException;
import com.iflytek.corebusiness.model.mv.MvDetail;
import com.iflytek.kuyin.service.entity.QueryMVDetailRequestProtobuf;
import com.iflytek.lib.http.params.AbsPBRequestParams;
import com.iflytek.lib.http.result.BaseResult;

/**
 * The MV detail request; its answer's bytes are also those of an MV's CDN detail file.
 */
public class QueryMvDetailParams extends AbsPBRequestParams {
    public QueryMvDetailParams(QueryMVDetailRequestProtobuf.QueryMVDetailRequest request) {
        super(request);
    }

    @Override
    public String getApiName() {
        return "mvdetail";
    }

    @Override
    public BaseResult parseResult(byte[] data) {
        try {
            QueryMVDetailRequestProtobuf.QueryMVDetailResponse response = QueryMVDetailRequestProtobuf.QueryMVDetailResponse.parseFrom(data);
            QueryMvDetailResult result = new QueryMvDetailResult();
            result.retcode = response.getRetcode();
            // An answer without an MV leaves mvDetail null whatever the return code, so callers
            // must check it.
            if (response.hasMv()) {
                result.mvDetail = new MvDetail(response.getMv());
            }
            return result;
        } catch (InvalidProtocolBufferException e) {
            // Bytes that are not a valid response yield null instead of a result.
            return null;
        }
    }
}
