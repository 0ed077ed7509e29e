/*
 * The holder is the view half of its own SmallVideoDetailViewHolderPresenter. bind resets it for a
 * new item, loadCurPosData asks the presenter for the detail, and the presenter answers through
 * onMvDetailRequestSuccess, showEmptyView, the waiting dialog and toasts. Playback start and
 * failure are reported back with the time since the video path was set.
 */
package com.iflytek.kuyin.bizmvring.mvringhome.infostream.detail;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.iflytek.corebusiness.model.mv.IMvResourceItem;
import com.iflytek.corebusiness.model.mv.MVSimple;
import com.iflytek.corebusiness.model.mv.MvDetail;
import com.iflytek.kuyin.bizmvring.R;
import com.iflytek.kuyin.bizmvring.model.MVColumnSimple;
import com.iflytek.kuyin.videoplayer.KYUtils;
import com.iflytek.lib.utility.StringUtil;
import com.iflytek.lib.view.stats.StatsLocInfo;

/** A page: loads its MV's detail, from the CDN file when the item has one, and plays it. */
public class SmallVideoDetailViewHolder extends RecyclerView.ViewHolder {
    private final SmallVideoDetailViewHolderPresenter mPresenter;
    private final VideoView mVideoView;
    private final TextView mEmptyView;
    private IMvResourceItem mItem;
    private MvDetail mMvDetail;
    private ProgressDialog mWaitingDialog;
    private long mPlayStartTime;

    public SmallVideoDetailViewHolder(View itemView, StatsLocInfo locInfo) {
        super(itemView);
        mPresenter = new SmallVideoDetailViewHolderPresenter(itemView.getContext(), this, locInfo);
        mVideoView = itemView.findViewById(R.id.video_view);
        mEmptyView = itemView.findViewById(R.id.tv_empty);
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Example: a path set at 1000 ms and prepared at 1850 ms reports 850 with "1"; a
                // failure reports the same span with "0".
                mPresenter.optPlayEvent(mMvDetail, System.currentTimeMillis() - mPlayStartTime, "1");
            }
        });
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                mPresenter.optPlayEvent(mMvDetail, System.currentTimeMillis() - mPlayStartTime, "0");
                // Returning true marks the error handled, so VideoView shows no error dialog of
                // its own.
                return true;
            }
        });
        itemView.findViewById(R.id.btn_guide).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is the playback time in milliseconds, sent as text; before a detail
                // loads, a null detail is passed.
                mPresenter.clickGuide(mMvDetail, String.valueOf(mVideoView.getCurrentPosition()));
            }
        });
    }

    void bind(IMvResourceItem item) {
        mItem = item;
        // Stops the previous item's video and clears its detail, but keeps its requests running.
        destroy(false);
        showEmptyView(false, 0);
    }

    private MVSimple getMv() {
        // Items must be MVSimple or MVColumnSimple; a column plays its nested MV.
        return mItem instanceof MVColumnSimple ? ((MVColumnSimple) mItem).mv : (MVSimple) mItem;
    }

    public String getCurMvSimpleId() {
        return getMv().getId();
    }

    public void loadCurPosData() {
        MVSimple mv = getMv();
        // A non-empty CDN URL wins; otherwise the detail is requested by MV id.
        if (StringUtil.isNotEmpty(mv.cdnUrl)) {
            mPresenter.requestCdnDetail(mv.cdnUrl);
        } else {
            mPresenter.requestDetail(mv.getId());
        }
    }

    public void onMvDetailRequestSuccess(MvDetail mvDetail) {
        mMvDetail = mvDetail;
        showEmptyView(false, 0);
        // Timing starts here, so the prepare or error event measures how long the video took to
        // load.
        mPlayStartTime = System.currentTimeMillis();
        mVideoView.setVideoPath(mvDetail.url);
        mVideoView.start();
    }

    public void resume(boolean fromStart) {
        // Does nothing until a detail has loaded, or after destroy has cleared it.
        if (mMvDetail != null) {
            if (fromStart) {
                mVideoView.seekTo(0);
            }
            mVideoView.start();
        }
    }

    public void pause() {
        mVideoView.pause();
    }

    /** Release also cancels the page's requests. */
    public void destroy(boolean release) {
        mVideoView.stopPlayback();
        // Cleared so that resume stays a no-op until a new detail arrives.
        mMvDetail = null;
        if (release) {
            mPresenter.cancelRequest();
        }
    }

    public void showWaitingDialog(DialogInterface.OnCancelListener cancelListener) {
        // The dialog is indeterminate and cancellable, and cancelling calls the given listener;
        // the reference is kept for dismissWaitingDialog.
        mWaitingDialog = ProgressDialog.show(getActivity(), null, null, true, true, cancelListener);
    }

    public void dismissWaitingDialog() {
        if (mWaitingDialog != null) {
            mWaitingDialog.dismiss();
            mWaitingDialog = null;
        }
    }

    public void showEmptyView(boolean show, int errCode) {
        mEmptyView.setVisibility(show ? View.VISIBLE : View.GONE);
        // -2 selects the network message and any other code the server message; the text is set
        // even when the view is hidden.
        mEmptyView.setText(errCode == -2 ? R.string.lib_view_network_exception_check_network : R.string.lib_view_server_exception_retry_later);
    }

    public void toast(int resId) {
        toast(itemView.getContext().getString(resId));
    }

    public void toast(String text) {
        Toast.makeText(itemView.getContext(), text, Toast.LENGTH_SHORT).show();
    }

    public Activity getActivity() {
        return KYUtils.scanForActivity(itemView.getContext());
    }

    public void finishActivity() {
        getActivity().finish();
    }
}
