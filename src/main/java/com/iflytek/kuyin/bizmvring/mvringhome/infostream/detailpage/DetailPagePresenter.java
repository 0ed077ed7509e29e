/*
 * Keeps the current short-video list for DetailPageFragment, turns the fragment's requests into
 * calls on InfoStreamModel, and stores each delivered list before forwarding the model callback to
 * the fragment. With a non-empty CDN URL the first page comes from one CDN request; otherwise a
 * resource list and a sub-column list are requested together. Two flags are shared with the
 * fragment: mNoMore, set by onNoMore and cleared by requestFirstPage, and mIsPreRefresh, which
 * marks a pre-load so the replies keep or restart the current video instead of jumping. Both
 * request methods clear mIsPreRefresh, so any caller that wants it set must set it after the call.
 */
package com.iflytek.kuyin.bizmvring.mvringhome.infostream.detailpage;

import android.content.Context;
import android.text.TextUtils;

import com.iflytek.corebusiness.model.mv.IMvResourceItem;
import com.iflytek.corebusiness.model.mv.MVSimple;
import com.iflytek.corebusiness.presenter.AbstractBaseListPresenter;
import com.iflytek.kuyin.bizmvring.model.MVColumnSimple;
import com.iflytek.kuyin.bizmvring.mvringhome.infostream.InfoStreamContract;
import com.iflytek.kuyin.bizmvring.mvringhome.infostream.InfoStreamModel;
import com.iflytek.lib.http.params.AbsPBRequestParams;
import com.iflytek.lib.utility.ListUtils;
import com.iflytek.lib.utility.StringUtil;
import com.iflytek.lib.view.stats.StatsLocInfo;

import java.util.List;

public class DetailPagePresenter extends AbstractBaseListPresenter<DetailPageFragment> implements InfoStreamContract.OnModelDataListener {
    /**
     * While true, checkRequestNextPage starts no request and the fragment shows its end-of-list
     * toasts.
     */
    public boolean mNoMore = false;
    /**
     * Latest list delivered by the model, replaced on every refresh and load-more; size and id
     * lookups read it.
     */
    private List<IMvResourceItem> mInfoStreamList;
    private boolean mIsPreRefresh;//是否预加载
    public boolean mIsMvFromCache = true;//本地数据是否有效
    private InfoStreamContract.IInfoStreamModel mModel;
    /**
     * True only when built with a non-empty CDN URL; it selects the request path in
     * requestFirstPage.
     */
    private boolean mIsCdnRequest;
    private String mMvSubResCdnUrl;

    public DetailPagePresenter(Context context, DetailPageFragment view, StatsLocInfo locInfo) {
        super(context, view, locInfo);
        this.mModel = new InfoStreamModel(mContext, this);
    }

    public DetailPagePresenter(Context context, DetailPageFragment view, StatsLocInfo locInfo, String mvSubResCdnUrl) {
        super(context, view, locInfo);
        this.mModel = new InfoStreamModel(mContext, this);
        // An empty URL leaves the regular path, exactly as the three-argument constructor does.
        if (StringUtil.isNotEmpty(mvSubResCdnUrl)) {
            mIsCdnRequest = true;
            mMvSubResCdnUrl = mvSubResCdnUrl;
            this.mModel.setMvSubResCdnUrl(mMvSubResCdnUrl);
        }
    }

    /**
     * 是否需要请求下一页预加载
     */
    public boolean checkRequestNextPage(int oldPosition, int newPosition) {
        // With 10 items, position 8 or 9 loads the next page and position 0 or 1 refreshes, while
        // 2 to 7 return false. The end check comes first, so with 3 items position 1 loads more.
        // Both branches require mNoMore false and a valid index.
        if (!mNoMore && ListUtils.isIndexValid(mInfoStreamList, newPosition) && newPosition >= mInfoStreamList.size() - 2) {
            requestNextPage();
            // Set after the call, because requestNextPage and requestFirstPage clear this flag.
            mIsPreRefresh = true;
            return true;
        } else if (!mNoMore && ListUtils.isIndexValid(mInfoStreamList, newPosition) && newPosition <= 1) {
            requestFirstPage(true);
            mIsPreRefresh = true;
            return true;
        }
        return false;
    }

    public int getListSize() {
        return ListUtils.size(mInfoStreamList);
    }

    /**
     * Returns the index of the first item whose video id matches, reading MVSimple ids directly
     * and MVColumnSimple ids through its mv field; an empty id, an empty list or no match gives
     * -1.
     */
    public int getMvSimpleIdIndex(String mvSimpleId) {
        if (TextUtils.isEmpty(mvSimpleId) || ListUtils.isEmpty(mInfoStreamList)) {
            return -1;
        }
        for (IMvResourceItem item : mInfoStreamList) {
            if (item instanceof MVSimple) {
                if (TextUtils.equals(mvSimpleId, item.getId())) {
                    return mInfoStreamList.indexOf(item);
                }
            } else if (item instanceof MVColumnSimple) {
                if (TextUtils.equals(mvSimpleId, ((MVColumnSimple) item).mv.getId())) {
                    return mInfoStreamList.indexOf(item);
                }
            }
        }
        return -1;
    }

    public void setNoMore(boolean noMore) {
        this.mNoMore = noMore;
    }

    public boolean noMore() {
        return mNoMore;
    }

    public void setPreRefresh(boolean isPreRefresh) {
        this.mIsPreRefresh = isPreRefresh;
    }

    public boolean isPreRefresh() {
        return mIsPreRefresh;
    }

    @Override
    public AbsPBRequestParams createReqParams(boolean isFromCache, boolean isLoadMore) {
        return null;
    }

    @Override
    public void requestFirstPage(boolean refreshFromCache) {
        // A first-page request starts a fresh sequence, so the end-of-list and pre-load states are
        // reset.
        this.mIsMvFromCache = true;
        this.mNoMore = false;
        this.mIsPreRefresh = false;
        // The CDN path makes a single request; the regular path requests both lists.
        if (mIsCdnRequest) {
            mModel.requestCdnResourceList(refreshFromCache);
        } else {
            mModel.requestResourceList(refreshFromCache);
            mModel.requestSubColumnList(refreshFromCache);
        }
    }

    @Override
    public void requestNextPage() {
        // Loads more of both lists on either request path.
        this.mIsPreRefresh = false;
        this.mModel.loadMoreResourceList();
        this.mModel.loadMoreSubColumnList();
    }

    @Override
    public void loadData() {
    }

    @Override
    public void cancelRequest() {
        this.mModel.cancelRequest();
    }

    @Override
    public void onRefreshData(List<IMvResourceItem> datas, boolean canLoadMore) {
        // Stored before forwarding, so the fragment's getListSize and getMvSimpleIdIndex calls
        // already see the new list.
        this.mInfoStreamList = datas;
        mBaseView.onRefreshData(datas, canLoadMore);
    }

    @Override
    public void onLoadMoreData(List<IMvResourceItem> datas, boolean canLoadMore) {
        this.mInfoStreamList = datas;
        mBaseView.onLoadMoreData(datas, canLoadMore);
    }

    @Override
    public void onRefreshErrorTips(int errorCode, String errorDesc) {
        mBaseView.onRefreshErrorTips(errorCode, errorDesc);
    }

    @Override
    public void onLoadMoreErrorTips(int errorCode, String errorDesc) {
        mBaseView.onLoadMoreErrorTips(errorCode, errorDesc);
    }

    @Override
    public void onNoRefresh(int errCode) {
        mBaseView.onNoRefresh(errCode);
    }

    @Override
    public void onNoMore() {
        // Set before the fragment is told, so its end checks in OnPageChanged see it.
        this.mNoMore = true;
        mBaseView.onNoMore();
    }
}
