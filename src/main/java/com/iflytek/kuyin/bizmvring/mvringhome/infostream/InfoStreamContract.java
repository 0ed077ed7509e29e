/*
 * Defines the three sides of the info stream: the view the page updates, the listener through
 * which the model reports each hand-on, and the model the presenter drives.
 */
package com.iflytek.kuyin.bizmvring.mvringhome.infostream;

import com.iflytek.corebusiness.model.mv.IMvResourceItem;

import java.util.List;

public interface InfoStreamContract {
    interface IInfoStreamView {
        void onRefreshData(List<?> datas, boolean canLoadMore);

        void onLoadMoreData(List<?> datas, boolean canLoadMore);

        void onRefreshErrorTips(int errCode, String errDesc);

        void onLoadMoreErrorTips(int errCode, String errDesc);

        void onNoRefresh();

        void onNoRefresh(int errCode);

        void onNoMore();

        void onRefreshItem(int position);

        void onRefreshList();

        void scrollToPosition(int position);

        void clickRefreshTop();
    }

    interface OnModelDataListener {
        /**
         * InfoStreamModel hands its own list here and on load-more; later load-mores append to
         * that same list object in place.
         */
        void onRefreshData(List<IMvResourceItem> datas, boolean canLoadMore);

        void onLoadMoreData(List<IMvResourceItem> datas, boolean canLoadMore);

        void onRefreshErrorTips(int errorCode, String errorDesc);

        void onLoadMoreErrorTips(int errorCode, String errorDesc);

        /** Nothing new came: an empty first page, or the items last handed on. */
        void onNoRefresh(int errCode);

        void onNoMore();
    }

    interface IInfoStreamModel {
        /**
         * Once a CDN URL is set, any request not answered from cache streams that file instead of
         * calling the list APIs.
         */
        void setMvSubResCdnUrl(String cdnUrl);

        void requestResourceList(boolean fromCache);

        void requestSubColumnList(boolean fromCache);

        void requestCdnResourceList(boolean fromCache);

        void loadMoreResourceList();

        void loadMoreSubColumnList();

        void cancelRequest();
    }
}
