/*
 * Copies from a protobuf MV what the detail page plays and reports: the id as vid, the name, the
 * video type and the playable URL.
 */
package com.iflytek.corebusiness.model.mv;

import com.iflytek.kuyin.service.entity.QueryMVDetailRequestProtobuf;

public class MvDetail {
    public String vid;
    public String name;
    public int videoType;
    /** The video to play. */
    public String url;

    public MvDetail(QueryMVDetailRequestProtobuf.MV mv) {
        vid = mv.getId();
        name = mv.getName();
        videoType = mv.getVideoType();
        url = mv.getUrl();
    }
}
