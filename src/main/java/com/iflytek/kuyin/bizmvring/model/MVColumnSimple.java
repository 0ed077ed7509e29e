/*
 * The column's own id is what the list compares, while the nested MVSimple, built from the
 * column's MV, supplies the id and CDN URL that the detail page plays.
 */
package com.iflytek.kuyin.bizmvring.model;

import com.iflytek.corebusiness.model.mv.IMvResourceItem;
import com.iflytek.corebusiness.model.mv.MVSimple;
import com.iflytek.kuyin.service.entity.QueryMVListProtobuf;

/**
 * A sub-column item and the MV it shows.
 */
public class MVColumnSimple implements IMvResourceItem {
    public String id;
    public MVSimple mv;

    public MVColumnSimple(QueryMVListProtobuf.MVColumn column) {
        id = column.getId();
        mv = new MVSimple(column.getMv());
    }

    @Override
    public String getId() {
        return id;
    }
}
