/*
 * Adds paging to the base presenter: subclasses build request parameters for a first, cached or
 * next page, and request either the first page (optionally answered from cache) or the next one.
 */
package com.iflytek.corebusiness.presenter;

import android.content.Context;

import com.iflytek.lib.http.params.AbsPBRequestParams;
import com.iflytek.lib.view.stats.StatsLocInfo;

public abstract class AbstractBaseListPresenter<V> extends AbstractBasePresenter<V> {
    public AbstractBaseListPresenter(Context context, V baseView, StatsLocInfo statsLocInfo) {
        super(context, baseView, statsLocInfo);
    }

    public abstract AbsPBRequestParams createReqParams(boolean isFromCache, boolean isLoadMore);

    public abstract void requestFirstPage(boolean refreshFromCache);

    public abstract void requestNextPage();
}
