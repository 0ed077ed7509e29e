package com.iflytek.corebusiness.model.mv;

/**
 * One item of the info stream.
 */
public interface IMvResourceItem {
    String getId();
}
