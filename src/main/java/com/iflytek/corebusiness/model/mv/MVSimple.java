package com.iflytek.corebusiness.model.mv;

import com.iflytek.kuyin.service.entity.QueryMVDetailRequestProtobuf;

public class MVSimple implements IMvResourceItem {
    public String id;
    /** The CDN file of this MV's detail; empty unless the list came from the CDN. */
    public String cdnUrl;

    public MVSimple(QueryMVDetailRequestProtobuf.MV mv) {
        id = mv.getId();
        cdnUrl = mv.getCdnurl();
    }

    @Override
    public String getId() {
        return id;
    }
}
