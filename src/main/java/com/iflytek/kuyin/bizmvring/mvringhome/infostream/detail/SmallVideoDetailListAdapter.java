/*
 * Backs the detail pager with the list it is given, one SmallVideoDetailViewHolder per visible
 * item. Binding only resets a holder, and leaving the window stops its playback, so loading a
 * video is left to callers of the holder's loadCurPosData.
 */
package com.iflytek.kuyin.bizmvring.mvringhome.infostream.detail;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.iflytek.corebusiness.model.mv.IMvResourceItem;
import com.iflytek.kuyin.bizmvring.R;
import com.iflytek.kuyin.bizmvring.mvringhome.infostream.InfoStreamContract;
import com.iflytek.lib.utility.ListUtils;
import com.iflytek.lib.view.stats.StatsLocInfo;

import java.util.List;

public class SmallVideoDetailListAdapter extends RecyclerView.Adapter<SmallVideoDetailViewHolder> {
    private final Context mContext;
    private final StatsLocInfo mLocInfo;
    private List<IMvResourceItem> mDatas;

    /** The view, the extra and the flags are options the detail page leaves unused. */
    public SmallVideoDetailListAdapter(Context context, List<IMvResourceItem> datas, InfoStreamContract.IInfoStreamView view,
                                       StatsLocInfo locInfo, Object extra, boolean flag1, boolean flag2) {
        mContext = context;
        mDatas = datas;
        mLocInfo = locInfo;
    }

    /**
     * Swaps the list reference and rebinds every visible holder, which stops any playing video.
     */
    public void replaceData(List<IMvResourceItem> datas) {
        mDatas = datas;
        notifyDataSetChanged();
    }

    @Override
    public SmallVideoDetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each holder gets its own presenter, all sharing the page's stats location.
        return new SmallVideoDetailViewHolder(LayoutInflater.from(mContext).inflate(R.layout.biz_mv_item_smallvideo_detail, parent, false), mLocInfo);
    }

    @Override
    public void onBindViewHolder(SmallVideoDetailViewHolder holder, int position) {
        holder.bind(mDatas.get(position));
    }

    /** A page that leaves the screen stops, as its video surface goes. */
    @Override
    public void onViewDetachedFromWindow(SmallVideoDetailViewHolder holder) {
        // Passing false keeps the holder's pending requests; only playback and the loaded detail
        // are dropped.
        holder.destroy(false);
    }

    @Override
    public int getItemCount() {
        return ListUtils.size(mDatas);
    }
}
