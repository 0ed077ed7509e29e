/*
 * Each list has its own token, page, more flag and buffer of new items. A round ends only when
 * neither list awaits an answer; finish then merges the buffers, resource items first, and reports
 * once. Page 0 opens a refresh round that replaces the shown list, and higher pages append to it.
 * Cached and CDN answers are posted to the main looper, while answers from KuYinRequestAPI go
 * straight to answer.
 */
package com.iflytek.kuyin.bizmvring.mvringhome.infostream;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.protobuf.InvalidProtocolBufferException;
import com.iflytek.corebusiness.model.mv.IMvResourceItem;
import com.iflytek.corebusiness.model.mv.MVSimple;
import com.iflytek.corebusiness.request.biz.ApiBaseRequestParams;
import com.iflytek.kuyin.bizmvring.model.MVColumnSimple;
import com.iflytek.kuyin.service.entity.QueryMVDetailRequestProtobuf;
import com.iflytek.kuyin.service.entity.QueryMVListProtobuf;
import com.iflytek.lib.http.fileload.FileLoadAPI;
import com.iflytek.lib.http.listener.OnRequestListener;
import com.iflytek.lib.http.listener.OnStreamRequestListener;
import com.iflytek.lib.http.params.AbsPBRequestParams;
import com.iflytek.lib.http.request.KuYinRequestAPI;
import com.iflytek.lib.http.result.BaseResult;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Pages the resource and sub-column lists apart (in CDN mode both come whole from the CDN file) and
 * hands them on as one list once both have answered, later, on the main thread. "From cache"
 * answers with the first page last fetched from the server.
 */
public class InfoStreamModel implements InfoStreamContract.IInfoStreamModel {
    private static final int RES = 0;
    private static final int COL = 1;
    private static final String[] API_NAMES = {"mvresourcelist", "mvsubcolumnlist"};
    private final InfoStreamContract.OnModelDataListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /** By list: the request awaited, the first page from the server, the page loaded, more, the new items. */
    private final Object[] mRequests = new Object[2];
    private final ListResult[] mFirstPages = new ListResult[2];
    private final int[] mPages = new int[2];
    private final boolean[] mMore = new boolean[2];
    @SuppressWarnings("unchecked")
    private final List<IMvResourceItem>[] mNewItems = new List[]{new ArrayList<IMvResourceItem>(), new ArrayList<IMvResourceItem>()};
    /**
     * The list last handed to the listener: refreshes replace it, and load-mores grow it in place.
     */
    private List<IMvResourceItem> mItems = new ArrayList<>();
    /**
     * True from a page-0 request until finish reports it; while it is set, loadMore does nothing.
     */
    private boolean mRefresh;
    /**
     * Only the latest failure of the round survives: if the resource list fails with -2 and the
     * column list later fails with 500, 500 is reported.
     */
    private int mErrCode;
    private String mCdnUrl;
    private final Runnable mFinish = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };

    public InfoStreamModel(Context context, InfoStreamContract.OnModelDataListener listener) {
        mListener = listener;
    }

    @Override
    public void setMvSubResCdnUrl(String cdnUrl) {
        mCdnUrl = cdnUrl;
    }

    @Override
    public void requestResourceList(boolean fromCache) {
        request(RES, 0, fromCache);
    }

    @Override
    public void requestSubColumnList(boolean fromCache) {
        request(COL, 0, fromCache);
    }

    @Override
    public void requestCdnResourceList(boolean fromCache) {
        // Same as requestResourceList; whether the CDN file or the API is used depends only on
        // setMvSubResCdnUrl.
        request(RES, 0, fromCache);
    }

    @Override
    public void loadMoreResourceList() {
        loadMore(RES);
    }

    @Override
    public void loadMoreSubColumnList() {
        loadMore(COL);
    }

    @Override
    public void cancelRequest() {
        // Clearing the tokens makes answers still in flight stale, and removing callbacks drops
        // any posted answers and a posted finish.
        mRequests[RES] = null;
        mRequests[COL] = null;
        mHandler.removeCallbacksAndMessages(null);
    }

    private void loadMore(int list) {
        // Ignored during a refresh round or while this list already awaits a page.
        if (mRefresh || mRequests[list] != null) {
            return;
        }
        if (mMore[list]) {
            // mPages holds the last page loaded, so after page 0 this asks for page 1.
            request(list, mPages[list] + 1, false);
        } else {
            // The hand-on still comes, once, after the other list's call.
            mHandler.removeCallbacks(mFinish);
            mHandler.post(mFinish);
        }
    }

    private void request(final int list, final int page, boolean fromCache) {
        // A fresh token replaces any earlier one for this list, so answer drops the older
        // request's reply when it arrives.
        final Object token = new Object();
        mRequests[list] = token;
        if (page == 0) {
            // Page 0 opens a refresh round and discards this list's unreported items.
            mRefresh = true;
            mNewItems[list].clear();
        }
        // Only successful first pages are cached, so a cached answer carries error code 0.
        if (fromCache && mFirstPages[list] != null) {
            answerLater(list, token, mFirstPages[list], 0);
        } else if (mCdnUrl != null) {
            // The whole CDN file is collected in memory on the stream's worker thread and parsed
            // once the stream ends.
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            FileLoadAPI.getInstance().stream(mCdnUrl, null, new OnStreamRequestListener() {
                @Override
                public void onStartOpenStream(long contentLength, String contentType) {
                }

                @Override
                public void onStreamData(byte[] data, int len, long loaded, long total) {
                    out.write(data, 0, len);
                }

                @Override
                public void onRequestComplete(int httpCode) {
                    // Unparseable bytes give a null result, which answer treats as a failure with
                    // code -1.
                    answerLater(list, token, (ListResult) new ListParams(null, null).parseResult(out.toByteArray()), -1);
                }

                @Override
                public void onRequestError(int errCode, String error) {
                    answerLater(list, token, null, errCode);
                }
            });
        } else {
            // The request carries the shared header and the page; only the API name differs
            // between the two lists.
            QueryMVListProtobuf.QueryMVListRequest req = QueryMVListProtobuf.QueryMVListRequest.newBuilder()
                    .setBreq(ApiBaseRequestParams.initApiBaseReqParams()).setPage(page).build();
            KuYinRequestAPI.getInstance().request(new ListParams(API_NAMES[list], req)).enqueue(new OnRequestListener<BaseResult>() {
                @Override
                public void onResponse(BaseResult result) {
                    answer(list, token, page, (ListResult) result, -1);
                }

                @Override
                public void onRequestFailed(int errCode, String error) {
                    answer(list, token, page, null, errCode);
                }
            }, null);
        }
    }

    /** The first page's answer, later on the main thread. */
    private void answerLater(final int list, final Object token, final ListResult result, final int errCode) {
        // Posting keeps cached and CDN answers on the main thread and delays them until the caller
        // returns, so a cached refresh of both lists still reaches finish only once.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                answer(list, token, 0, result, errCode);
            }
        });
    }

    /** Drops a stale answer, of a request replaced or cancelled. */
    private void answer(int list, Object token, int page, ListResult result, int errCode) {
        // Identity check: only the token stored by this list's latest request, and not cleared by
        // cancelRequest, is accepted.
        if (mRequests[list] != token) {
            return;
        }
        mRequests[list] = null;
        // On failure, the list's page and more flag keep their previous values.
        if (result == null || !result.requestSuccess()) {
            mErrCode = errCode;
        } else {
            if (page == 0) {
                // Only a successful first page is kept for later cached requests.
                mFirstPages[list] = result;
            }
            mPages[list] = page;
            mMore[list] = result.response.getMore();
            // The answer's MVs and its columns are both buffered, MVs first, whichever list the
            // answer belongs to.
            for (QueryMVDetailRequestProtobuf.MV mv : result.response.getMvsList()) {
                mNewItems[list].add(new MVSimple(mv));
            }
            for (QueryMVListProtobuf.MVColumn column : result.response.getColsList()) {
                mNewItems[list].add(new MVColumnSimple(column));
            }
        }
        finish();
    }

    private void finish() {
        // The round is complete only when neither list awaits an answer; the last answer to arrive
        // does the report.
        if (mRequests[RES] != null || mRequests[COL] != null) {
            return;
        }
        List<IMvResourceItem> items = new ArrayList<>(mNewItems[RES]);
        items.addAll(mNewItems[COL]);
        mNewItems[RES].clear();
        mNewItems[COL].clear();
        boolean more = mMore[RES] || mMore[COL];
        int errCode = mErrCode;
        mErrCode = 0;
        if (mRefresh) {
            mRefresh = false;
            // An error surfaces only when nothing came at all; items from one list win over a
            // failure of the other.
            if (items.isEmpty() && errCode != 0) {
                mListener.onRefreshErrorTips(errCode, null);
            } else if (items.isEmpty() || ids(items).equals(ids(mItems))) {
                mListener.onNoRefresh(0);
            } else {
                mItems = items;
                mListener.onRefreshData(mItems, more);
            }
        } else if (items.isEmpty() && errCode != 0) {
            mListener.onLoadMoreErrorTips(errCode, null);
        } else if (items.isEmpty() && !more) {
            mListener.onNoMore();
        } else {
            mItems.addAll(items);
            mListener.onLoadMoreData(mItems, more);
        }
    }

    /**
     * Maps items to their ids; for a column item that is the column's id, not its MV's.
     */
    private static List<String> ids(List<IMvResourceItem> items) {
        List<String> ids = new ArrayList<>();
        for (IMvResourceItem item : items) {
            ids.add(item.getId());
        }
        return ids;
    }

    private static class ListResult extends BaseResult {
        QueryMVListProtobuf.QueryMVListResponse response;
    }

    /** A list request; the CDN list file holds the bytes of an answer. */
    private static class ListParams extends AbsPBRequestParams {
        private final String mApiName;

        /**
         * In CDN mode this is built with a null name and request, and only parseResult is used.
         */
        ListParams(String apiName, QueryMVListProtobuf.QueryMVListRequest request) {
            super(request);
            mApiName = apiName;
        }

        @Override
        public String getApiName() {
            return mApiName;
        }

        @Override
        public BaseResult parseResult(byte[] data) {
            try {
                ListResult result = new ListResult();
                result.response = QueryMVListProtobuf.QueryMVListResponse.parseFrom(data);
                result.retcode = result.response.getRetcode();
                return result;
            } catch (InvalidProtocolBufferException e) {
                // Invalid bytes give null, which answer counts as a failure.
                return null;
            }
        }
    }
}
