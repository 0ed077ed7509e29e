/*
 * Holds the context, the view it drives and the stats location for every presenter; subclasses
 * decide how data is loaded and how pending requests are cancelled.
 */
package com.iflytek.corebusiness.presenter;

import android.content.Context;

import com.iflytek.lib.view.stats.StatsLocInfo;

public abstract class AbstractBasePresenter<V> {
    protected Context mContext;
    protected V mBaseView;
    protected StatsLocInfo mStsLocInfo;

    public AbstractBasePresenter(Context context, V baseView, StatsLocInfo statsLocInfo) {
        mContext = context;
        mBaseView = baseView;
        mStsLocInfo = statsLocInfo;
    }

    public abstract void loadData();

    public abstract void cancelRequest();
}
