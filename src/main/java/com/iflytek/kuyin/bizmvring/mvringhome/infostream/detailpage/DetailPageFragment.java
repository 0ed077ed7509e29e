/*
 * Shows a vertically paged, pull-to-refresh feed of short videos, one per page, and plays only the
 * video on the current page. Pull-to-refresh and a delayed auto-refresh ask DetailPagePresenter
 * for the first page. The presenter then calls back onRefreshData, onLoadMoreData or the error and
 * empty callbacks, which swap the adapter data and reposition the pager. OnPageChanged destroys
 * the video on the page left and starts the one reached, unless the presenter first starts a
 * pre-load, in which case the reply restarts the current page through loadCurPosition. Recorded
 * touch coordinates and the mHasNotifyDataSetChanged flag let OnPageChanged tell a blocked swipe
 * at either end from a real page change, while visibility and lifecycle callbacks pause, resume
 * and destroy the current video and toggle keep-screen-on.
 */
package com.iflytek.kuyin.bizmvring.mvringhome.infostream.detailpage;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.iflytek.corebusiness.audioPlayer.PlayerController;
import com.iflytek.corebusiness.model.mv.IMvResourceItem;
import com.iflytek.corebusiness.stats.StatsHelper;
import com.iflytek.kuyin.bizmvring.R;
import com.iflytek.kuyin.bizmvring.mvringhome.infostream.InfoStreamContract;
import com.iflytek.kuyin.bizmvring.mvringhome.infostream.detail.SmallVideoDetailListAdapter;
import com.iflytek.kuyin.bizmvring.mvringhome.infostream.detail.SmallVideoDetailViewHolder;
import com.iflytek.kuyin.videoplayer.KYUtils;
import com.iflytek.lib.utility.ListUtils;
import com.iflytek.lib.utility.StringUtil;
import com.iflytek.lib.utility.logprinter.Logger;
import com.iflytek.lib.view.BaseFragment;
import com.iflytek.lib.view.recyclerviewpager.RecyclerViewPager;
import com.iflytek.lib.view.stats.StatsLocInfo;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts at once as the presenter's view, the pager's page listener and the pull-to-refresh handler,
 * so all three event sources meet in this one object.
 */
public class DetailPageFragment extends BaseFragment<DetailPagePresenter> implements InfoStreamContract.IInfoStreamView, RecyclerViewPager.OnPageChangedListener, PtrHandler {
    private static final String TAG = "DetailPageFragment";
    private PtrFrameLayout mPtrFrameLayout;
    /*显示作品的上下导航*/
    private RecyclerViewPager mRecyclerViewPager;
    /**
     * Built in createPresenter and handed to both the presenter and the adapter.
     */
    private StatsLocInfo mLocInfo;
    private LinearLayoutManager mLayoutManager;
    private SmallVideoDetailListAdapter mAdapter;
    /*判断滑动的位置*/
    private float mDownPosX, mDownPosY;
    /**
     * Down and up coordinates of the last gesture, written by the item touch listener in initView
     * and read by OnPageChanged to find the swipe direction and to tell vertical swipes from
     * horizontal ones.
     */
    private float mUpPosX, mUpPosY;
    /**
     * Set whenever the adapter data is replaced or notified, so the next OnPageChanged treats an
     * unchanged position as a real change and reloads the video; OnPageChanged clears it again.
     */
    private boolean mHasNotifyDataSetChanged = false;
    /**
     * Read from the arguments bundle; a non-empty value switches the presenter to its CDN request
     * path.
     */
    private String mMvSubResCdnUrl;
    /**
     * Start of the current visible period in milliseconds, used for the duration stat when the
     * page is hidden.
     */
    private long mVisiteTime;//进页面时间

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stops the audio player before the video page is built.
        PlayerController.getInstance().forceStopPlayer();
        View baseView = inflater.inflate(R.layout.biz_mv_fragment_detailpage, null);
        initView(baseView);
        return baseView;
    }

    private void initView(View baseView) {
        mPtrFrameLayout = baseView.findViewById(com.iflytek.lib.view.R.id.ptr_frame);
        // Because this object is the handler, checkCanDoRefresh decides when a pull may start and
        // onRefreshBegin issues the request.
        mPtrFrameLayout.setPtrHandler(this);
        mPtrFrameLayout.setKeepHeaderWhenRefresh(true);
        mRecyclerViewPager = baseView.findViewById(R.id.vp_smallvideo);
        mLayoutManager = new LinearLayoutManager(getContext(), OrientationHelper.VERTICAL, false);
        mRecyclerViewPager.setLayoutManager(mLayoutManager);
        mRecyclerViewPager.setFlingFactor(0.25f);
        // Page changes are delivered to OnPageChanged.
        mRecyclerViewPager.addOnPageChangedListener(this);
        mRecyclerViewPager.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    mDownPosX = e.getX();
                    mDownPosY = e.getY();
                } else if (e.getAction() == MotionEvent.ACTION_UP) {
                    mUpPosX = e.getX();
                    mUpPosY = e.getY();
                }
                // Always returns false, so the pager keeps its own scrolling; the listener only
                // records where a gesture started and ended.
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
            }
        });
    }

    @Override
    public DetailPagePresenter createPresenter(Bundle savedInstanceState, Bundle bundle, StatsLocInfo locInfo) {
        // A fresh StatsLocInfo with a fixed page code and name is used instead of the locInfo
        // passed in.
        this.mLocInfo = new StatsLocInfo();
        mLocInfo.mLocPage = "1401";
        mLocInfo.mLocName = "小视频列表页";
        if (bundle != null) {
            mMvSubResCdnUrl = bundle.getString("cdnurl_mvsubres");
            // Only a non-empty CDN URL selects the CDN constructor; without it, or without a
            // bundle, the presenter uses the regular resource and sub-column requests.
            if (StringUtil.isNotEmpty(mMvSubResCdnUrl)) {
                return new DetailPagePresenter(getContext(), this, mLocInfo, mMvSubResCdnUrl);
            }
        }
        return new DetailPagePresenter(getContext(), this, mLocInfo);
    }

    @Override
    protected void requestOrLoadData() {
        mVisiteTime = System.currentTimeMillis();
        // autoRefresh runs 200 ms later and reaches onRefreshBegin with isAutoRefresh true, so
        // this first request passes true to requestFirstPage.
        mPtrFrameLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPtrFrameLayout.autoRefresh();
            }
        }, 200);
    }

    @Override
    public void onViewVisibleChanged(boolean visible) {
        if (visible) {
            mVisiteTime = System.currentTimeMillis();
            SmallVideoDetailViewHolder videoViewHolder = getCurViewHolder();
            if (videoViewHolder != null) {
                videoViewHolder.resume(false);
            }
            setScreenOn(true);
            forceStopMusicPlayer();
        } else {
            // Sends the visible time as event FT58001, for example "3500ms" when the page was
            // hidden 3500 ms after being shown; with a zero start time no visit has been recorded
            // and nothing is sent.
            if (mVisiteTime > 0) {
                Map<String, String> statsInfo = new HashMap<String, String>();
                long duration = System.currentTimeMillis() - mVisiteTime;
                statsInfo.put("d_duration", duration + "ms");
                StatsHelper.onOptPageEvent("FT58001", statsInfo, null);
            }
            SmallVideoDetailViewHolder videoViewHolder = getCurViewHolder();
            if (videoViewHolder != null) {
                videoViewHolder.pause();
            }
            setScreenOn(false);
        }
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // A pull may start only when the pager content cannot scroll further up.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, mRecyclerViewPager, header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        if (mPresenter != null) {
            // isAutoRefresh tells the delayed auto refresh from a user pull, and that value
            // becomes requestFirstPage's refreshFromCache argument.
            mPresenter.requestFirstPage(mPtrFrameLayout.isAutoRefresh());
        }
    }

    @Override
    public void onNoRefresh(int errCode) {
        // Completes the refresh and handles a pending pre-refresh first, then shows a toast only
        // for -1 (server error) or -2 (network error); other codes stay silent.
        onNoRefresh();
        if (errCode == -1) {
            toast(R.string.lib_view_server_exception_retry_later);
        } else if (errCode == -2) {
            toast(R.string.lib_view_network_exception_check_network);
        }
    }

    @Override
    public void scrollToPosition(int position) {
        if (mRecyclerViewPager != null) {
            mRecyclerViewPager.scrollToPosition(position);
        }
    }

    @Override
    public void clickRefreshTop() {//no need
    }

    @Override
    public void onRefreshData(List<?> datas, boolean canLoadMore) {
        if (isViewAttached()) {
            // On the first delivery the adapter is created and the pager starts at item 0, then a
            // second first-page request follows at once; mIsPreRefresh is set after that call
            // because requestFirstPage clears it.
            if (mAdapter == null) {
                mAdapter = new SmallVideoDetailListAdapter(getContext(), (List<IMvResourceItem>) datas, this, mLocInfo, null, false, false);
                mRecyclerViewPager.setAdapter(mAdapter);
                mRecyclerViewPager.scrollToPosition(0);
                //首次数据展示后再预请求一次
                mPresenter.requestFirstPage(false);
                mPresenter.setPreRefresh(true);
            } else {
                // Later deliveries replace the data. During a pre-refresh the pager follows the
                // current video to its index in the new list, for example from 3 to 5; an id not
                // found gives -1, fails isIndexValid and leaves the position unchanged. A normal
                // refresh returns to the top.
                mAdapter.replaceData((List<IMvResourceItem>) datas);
                mHasNotifyDataSetChanged = true;
                if (mPresenter.isPreRefresh()) {
                    if (getCurViewHolder() != null) {
                        int mvSimpleIdIndex = mPresenter.getMvSimpleIdIndex(getCurViewHolder().getCurMvSimpleId());
                        Logger.log().e(TAG, "curDataPos = " + mvSimpleIdIndex + ",size = " + ListUtils.size(datas));
                        if (ListUtils.isIndexValid(datas, mvSimpleIdIndex)) {
                            mRecyclerViewPager.scrollToPosition(mvSimpleIdIndex);
                        }
                    }
                } else {
                    mRecyclerViewPager.scrollToPosition(0);
                }
            }
            if (mPtrFrameLayout != null) {
                // Ends the pull-to-refresh header on both paths.
                mPtrFrameLayout.refreshComplete();
            }
        }
    }

    @Override
    public void onLoadMoreData(List<?> datas, boolean canLoadMore) {
        if (isViewAttached()) {
            if (mAdapter != null) {
                // The adapter is only notified here rather than given the list, and the flag marks
                // the change for OnPageChanged.
                mAdapter.notifyDataSetChanged();
                mHasNotifyDataSetChanged = true;
            }
            Logger.log().e(TAG, "size = " + ListUtils.size(datas));
            // A pre-load reply restarts the current video. Any other load-more in this code comes
            // from an upward swipe on the last item in OnPageChanged, so the pager steps one past
            // the current video, e.g. from 9 to 10 once a list of 10 has grown to 20; with no next
            // item it stays put.
            if (mPresenter != null && mPresenter.isPreRefresh()) {
                //预请求数据回来后，重新加载当前视频
                loadCurPosition();
            } else {
                if (getCurViewHolder() != null) {
                    int mvSimpleIdIndex = mPresenter.getMvSimpleIdIndex(getCurViewHolder().getCurMvSimpleId());
                    Logger.log().e(TAG, "curDataPos = " + mvSimpleIdIndex + ",size = " + ListUtils.size(datas));
                    if (ListUtils.isIndexValid(datas, mvSimpleIdIndex + 1)) {
                        mRecyclerViewPager.scrollToPosition(mvSimpleIdIndex + 1);
                    }
                }
            }
        }
    }

    @Override
    public void onRefreshErrorTips(int errCode, String errDesc) {
        if (isViewAttached()) {
            if (mPtrFrameLayout != null) {
                mPtrFrameLayout.refreshComplete();
            }
            // During a pre-refresh a failure stays silent and the current video restarts where it
            // was; otherwise the two known codes are shown as toasts.
            if (mPresenter != null && mPresenter.isPreRefresh()) {
                //预请求失败，留在之前视频
                loadCurPosition();
            } else {
                if (errCode == -1) {
                    toast(R.string.lib_view_server_exception_retry_later);
                } else if (errCode == -2) {
                    toast(R.string.lib_view_network_exception_check_network);
                }
            }

        }
    }

    @Override
    public void onLoadMoreErrorTips(int errCode, String errDesc) {
        if (isViewAttached()) {
            // Same handling as refresh errors, except that no header needs completing.
            if (mPresenter != null && mPresenter.isPreRefresh()) {
                //预请求失败，留在之前视频
                loadCurPosition();
            } else {
                if (errCode == -1) {
                    toast(R.string.lib_view_server_exception_retry_later);
                } else if (errCode == -2) {
                    toast(R.string.lib_view_network_exception_check_network);
                }
            }
        }
    }

    @Override
    public void onNoRefresh() {
        if (isViewAttached()) {
            if (mPtrFrameLayout != null) {
                mPtrFrameLayout.refreshComplete();
            }
            // An empty pre-refresh leaves the old list in place, so only the current video is
            // restarted.
            if (mPresenter != null && mPresenter.isPreRefresh()) {
                //预请求无数据，留在之前视频
                loadCurPosition();
            }
        }
    }

    @Override
    public void onNoMore() {
        if (isViewAttached()) {
            // The presenter has already set its no-more flag before this call, so only a pending
            // pre-refresh needs the current video restarted.
            if (mPresenter != null && mPresenter.isPreRefresh()) {
                //预请求无数据，留在之前视频
                loadCurPosition();
            }
        }
    }

    @Override
    public void onRefreshItem(int position) {
        if (mAdapter != null) {
            mAdapter.notifyItemChanged(position);
        }
    }

    @Override
    public void onRefreshList() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
            // A full notify also marks the data as changed for OnPageChanged.
            mHasNotifyDataSetChanged = true;
        }
    }

    /**
     * Returns the holder laid out at the pager's current position, or null when there is no pager
     * or no holder at that position, e.g. before an adapter is set.
     */
    private SmallVideoDetailViewHolder getCurViewHolder() {
        if (mRecyclerViewPager == null) {
            return null;
        }
        return (SmallVideoDetailViewHolder) mRecyclerViewPager.findViewHolderForLayoutPosition(mRecyclerViewPager.getCurrentPosition());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Mirrors the visible branch of onViewVisibleChanged, but leaves mVisiteTime unchanged.
        SmallVideoDetailViewHolder videoViewHolder = getCurViewHolder();
        if (videoViewHolder != null) {
            videoViewHolder.resume(false);
        }
        setScreenOn(true);
        forceStopMusicPlayer();
    }


    /**
     * 强制停止音乐播放器
     */
    private void forceStopMusicPlayer() {
        PlayerController.getInstance().forceStopPlayer();
    }

    /**
     * Adds or clears FLAG_KEEP_SCREEN_ON on the window of the Activity found from the context, so
     * the screen stays on only while a video page is shown.
     */
    private void setScreenOn(boolean isScreenOn) {
        if (isScreenOn) {
            KYUtils.scanForActivity(getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            KYUtils.scanForActivity(getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        SmallVideoDetailViewHolder videoViewHolder = getCurViewHolder();
        if (videoViewHolder != null) {
            videoViewHolder.pause();
        }
        setScreenOn(false);
    }

    @Override
    public void onDestroy() {
        // Uses destroy(true), unlike the destroy(false) used on page changes, and runs before
        // super.onDestroy.
        SmallVideoDetailViewHolder videoViewHolder = getCurViewHolder();
        if (videoViewHolder != null) {
            videoViewHolder.destroy(true);
        }
        super.onDestroy();
    }

    /**
     * Restarts the video on the current page by tearing its player down with destroy(false) and
     * loading that position's data again; every end of a pre-refresh, whether with data, nothing
     * or an error, comes here.
     */
    private void loadCurPosition() {
        SmallVideoDetailViewHolder videoViewHolder = getCurViewHolder();
        if (videoViewHolder != null) {
            videoViewHolder.destroy(false);
            videoViewHolder.loadCurPosData();
        }
    }

    @Override
    public void OnPageChanged(int oldPosition, int newPosition) {
        Logger.log().e(TAG, "oldPosition = " + oldPosition + " newPosition = " + newPosition);
        Logger.log().e(TAG, "mHasNotifyDataSetChanged = " + mHasNotifyDataSetChanged);
        //位置未变且数据未刷新时，只处理首尾提示
        if (oldPosition == newPosition && !mHasNotifyDataSetChanged) {
            // If the horizontal travel is at least the vertical travel, for example dx 40 and dy
            // 30, the gesture is ignored.
            if (Math.abs(mUpPosY - mDownPosY) <= Math.abs(mUpPosX - mDownPosX)) {
                return;//滑动位置和视频重叠或横向滑动，不做处理
            }
            //判断当前视频是不是最后一个
            if (newPosition == (mPresenter.getListSize() - 1)) {
                //如果全部数据都被召回，提示“已是最后一个”
                if (mPresenter != null && mPresenter.noMore()) {
                    // An up Y smaller than the down Y means the finger moved up, which is a swipe
                    // toward the next item.
                    if (mUpPosY < mDownPosY) {
                        toast("已是最后一个作品");
                    } else if (oldPosition == 0 && mUpPosY > mDownPosY) {
                        toast("已是第一个作品");
                    }
                }
                // An upward swipe on the last item always requests the next page; that call clears
                // mIsPreRefresh, so onLoadMoreData then steps forward one item.
                if (mUpPosY < mDownPosY && mPresenter != null) {//请求下一页数据
                    mPresenter.requestNextPage();
                }
            } else if (newPosition == 0 && mUpPosY > mDownPosY) {
                //判断当前视频是不是第一个
                toast("已是第一个作品");
            }
        } else {
            //重置标志位
            mHasNotifyDataSetChanged = false;
            // A real page change, or the first callback after a data change: stop the video on the
            // page that was left.
            View oldChildView = mLayoutManager.findViewByPosition(oldPosition);
            if (oldChildView != null) {
                SmallVideoDetailViewHolder videoViewHolder = (SmallVideoDetailViewHolder) mRecyclerViewPager.getChildViewHolder(oldChildView);
                if (videoViewHolder != null) {
                    Logger.log().e(TAG, "destroy oldPosition = " + oldPosition);
                    videoViewHolder.destroy(false);
                }
            }
            // When the presenter starts a pre-load near either end, the new page's video is not
            // started here; the reply's loadCurPosition starts it instead.
            if (mPresenter == null || !mPresenter.checkRequestNextPage(oldPosition, newPosition)) {
                //重新播放
                View newChildView = mLayoutManager.findViewByPosition(newPosition);
                if (newChildView != null) {
                    SmallVideoDetailViewHolder videoViewHolder = (SmallVideoDetailViewHolder) mRecyclerViewPager.getChildViewHolder(newChildView);
                    if (videoViewHolder != null) {
                        Logger.log().e(TAG, "loadCurPosData newPosition = " + newPosition);
                        videoViewHolder.loadCurPosData();
                    }
                }
            }
        }
    }

}
