/*
 * Loads the detail of one video for a detail screen and sends the outcome to the view: a success
 * hands over the MvDetail, retcode 2006 shows a toast and closes the activity, and other failures
 * show an empty view coded -1 or -2. The detail comes either from an id-based protobuf API request
 * or from a CDN URL whose streamed bytes are buffered and parsed. Both loaders share
 * mIsDetailRequesting, so only one load runs at a time. cancelRequest nulls the request handles,
 * and callbacks check those handles before touching the view. The guide click deep-links into
 * another app or installs or downloads its apk, and play events are throttled and reported as
 * stats.
 */
package com.iflytek.kuyin.bizmvring.mvringhome.infostream.detail;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.iflytek.corebusiness.appdownload.ApkDownloadItem;
import com.iflytek.corebusiness.appdownload.DownloadAppMgr;
import com.iflytek.corebusiness.config.AppConfig;
import com.iflytek.corebusiness.config.GlobalConfigCenter;
import com.iflytek.corebusiness.config.InfoStreamConfig;
import com.iflytek.corebusiness.model.mv.MvDetail;
import com.iflytek.corebusiness.presenter.AbstractBasePresenter;
import com.iflytek.corebusiness.request.biz.ApiBaseRequestParams;
import com.iflytek.corebusiness.stats.StatsHelper;
import com.iflytek.kuyin.bizmvbase.http.mvdetail.QueryMvDetailParams;
import com.iflytek.kuyin.bizmvbase.http.mvdetail.QueryMvDetailResult;
import com.iflytek.kuyin.bizmvring.R;
import com.iflytek.kuyin.service.entity.QueryMVDetailRequestProtobuf;
import com.iflytek.lib.http.fileload.FileLoadAPI;
import com.iflytek.lib.http.listener.OnRequestListener;
import com.iflytek.lib.http.listener.OnStreamRequestListener;
import com.iflytek.lib.http.request.BaseRequest;
import com.iflytek.lib.http.request.KuYinRequestAPI;
import com.iflytek.lib.http.request.StreamRequest;
import com.iflytek.lib.http.result.BaseResult;
import com.iflytek.lib.utility.AppUtil;
import com.iflytek.lib.utility.FileHelper;
import com.iflytek.lib.utility.NetWorkUtil;
import com.iflytek.lib.utility.logprinter.Logger;
import com.iflytek.lib.utility.system.FolderMgr;
import com.iflytek.lib.view.stats.StatsLocInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class SmallVideoDetailViewHolderPresenter extends AbstractBasePresenter<SmallVideoDetailViewHolder> {

    private final static String TAG = "SmallVideoDetailViewHol";

    /**
     * Handle of the id-based request. cancelRequest cancels and nulls it, and the response
     * callbacks treat null or canceled as a reason to drop the result.
     */
    private BaseRequest mDetailRequest;
    public static final String KUYIN_PACKAGENAME = "com.iflytek.kuyin";
    public static final String KUYIN_APPNAME = "酷音短视频";
    /**
     * Guard shared by requestDetail and requestCdnDetail. Every callback clears it before its
     * cancel check, so a canceled load still frees the guard for the next call.
     */
    private boolean mIsDetailRequesting;
    /**
     * Time in milliseconds of the last reported play event. It starts at 0, so the first
     * optPlayEvent call always passes the 500 ms throttle.
     */
    private long mLastOptPlayEvent;
    private StreamRequest mCdnMvDetailRequest;
    /**
     * Collects the streamed CDN bytes. A new buffer is created for each requestCdnDetail call and
     * closed after parsing.
     */
    private ByteArrayOutputStream mCdnMvDetailOutputStream;

    public SmallVideoDetailViewHolderPresenter(Context context, SmallVideoDetailViewHolder baseView, StatsLocInfo statsLocInfo) {
        super(context, baseView, statsLocInfo);
        mLastOptPlayEvent = 0;
    }

    /**
     * Does nothing while any detail load is in flight, including a CDN one, so a second call is
     * dropped rather than queued.
     */
    public void requestDetail(String id) {
        if (mIsDetailRequesting) {
            return;
        }
        Logger.log().e(TAG, "requestDetail");
        mIsDetailRequesting = true;
        // Cancelling the waiting dialog finishes the activity and does not cancel the request
        // itself.
        mBaseView.showWaitingDialog(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mBaseView.finishActivity();
            }
        });
        QueryMVDetailRequestProtobuf.QueryMVDetailRequest.Builder qMVReq = QueryMVDetailRequestProtobuf.QueryMVDetailRequest.newBuilder();
        qMVReq.setBreq(ApiBaseRequestParams.initApiBaseReqParams());
        qMVReq.setId(id);
        QueryMvDetailParams params = new QueryMvDetailParams(qMVReq.build());
        mDetailRequest = KuYinRequestAPI.getInstance().request(params).
                enqueue(new OnRequestListener<BaseResult>() {
                    @Override
                    public void onResponse(BaseResult baseResult) {
                        // The flag is reset and the dialog dismissed before the cancel check, so
                        // neither stays stuck after cancelRequest.
                        mIsDetailRequesting = false;
                        mBaseView.dismissWaitingDialog();
                        if (mDetailRequest == null || mDetailRequest.isCanceled()) {
                            return;
                        }
                        // A null result only dismisses the dialog, and no empty view is shown.
                        if (baseResult == null) {
                            return;
                        }
                        if (baseResult.requestSuccess()) {
                            QueryMvDetailResult qMvDetailResult = (QueryMvDetailResult) baseResult;
                            mBaseView.onMvDetailRequestSuccess(qMvDetailResult.mvDetail);
                        } else if (baseResult.retcode.equalsIgnoreCase("2006")) {
                            mBaseView.toast(R.string.biz_mv_already_deleted);
                            mBaseView.finishActivity();
                        } else {
                            mBaseView.showEmptyView(true, -1);
                        }
                    }

                    @Override
                    public void onRequestFailed(int errCode, String error) {
                        mIsDetailRequesting = false;
                        mBaseView.dismissWaitingDialog();
                        if (mDetailRequest == null || mDetailRequest.isCanceled()) {
                            return;
                        }
                        // The -2 error code is passed through to showEmptyView, and every other
                        // code collapses to -1.
                        if (errCode == -2) {
                            mBaseView.showEmptyView(true, -2);
                        } else {
                            mBaseView.showEmptyView(true, -1);
                        }
                    }
                }, null);
    }

    /**
     * Gets the same detail from a CDN file instead of the API, with the same guard, dialog and
     * outcome handling as requestDetail.
     */
    public void requestCdnDetail(String cdnUrl) {
        if (mIsDetailRequesting) {
            return;
        }
        Logger.log().e(TAG, "requestCdnDetail");
        mIsDetailRequesting = true;
        mBaseView.showWaitingDialog(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mBaseView.finishActivity();
            }
        });
        // Built with a null request only to reuse its parseResult on the downloaded bytes.
        final QueryMvDetailParams queryMvDetailParams = new QueryMvDetailParams(null);
        mCdnMvDetailOutputStream = new ByteArrayOutputStream();
        mCdnMvDetailRequest = FileLoadAPI.getInstance().stream(cdnUrl, null, new OnStreamRequestListener() {
            @Override
            public void onStartOpenStream(long contentLength, String contentType) {

            }

            @Override
            public void onStreamData(byte[] data, int len, long loaded, long total) {
                mCdnMvDetailOutputStream.write(data, 0, len);
            }

            @Override
            public void onRequestComplete(int httpCode) {
                // Parsing runs in the stream callback before switching threads. The buffer is
                // closed right after its bytes are copied out.
                byte[] data = mCdnMvDetailOutputStream.toByteArray();
                final QueryMvDetailResult result = (QueryMvDetailResult) queryMvDetailParams.parseResult(data);
                FileHelper.closeObjectSilent(mCdnMvDetailOutputStream);
                // View updates are posted through runOnUiThread, so they happen on the UI thread
                // whatever thread delivers the callback.
                mBaseView.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mIsDetailRequesting = false;
                        mBaseView.dismissWaitingDialog();
                        if (mCdnMvDetailRequest == null || mCdnMvDetailRequest.isCanceled()) {
                            return;
                        }
                        // A null parse result is treated like a generic failure (-1).
                        if (result == null) {
                            mBaseView.showEmptyView(true, -1);
                        } else {
                            if (result.requestSuccess()) {
                                mBaseView.onMvDetailRequestSuccess(result.mvDetail);
                            } else if (!result.useCache()) {
                                if (result.retcode.equalsIgnoreCase("2006")) {
                                    mBaseView.toast(R.string.biz_mv_already_deleted);
                                    mBaseView.finishActivity();
                                } else {
                                    mBaseView.showEmptyView(true, -1);
                                }
                            }
                            // Logged for any non-null parse result, whatever its retcode.
                            Logger.log().e("devlog", "请求cdn栏目资源成功");
                        }
                    }
                });
            }

            @Override
            public void onRequestError(final int errCode, String error) {
                Logger.log().e("devlog", "请求cdn栏目资源失败");
                mBaseView.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mIsDetailRequesting = false;
                        mBaseView.dismissWaitingDialog();
                        if (mCdnMvDetailRequest == null || mCdnMvDetailRequest.isCanceled()) {
                            return;
                        }
                        if (errCode == -2) {
                            mBaseView.showEmptyView(true, -2);
                        } else {
                            mBaseView.showEmptyView(true, -1);
                        }
                    }
                });
            }
        });
    }

    /**
     * A null mvDetail makes the view reload its current position's data, and no stats are sent.
     */
    public void clickGuide(final MvDetail mvDetail, String duration) {
        if (mvDetail == null) {
            mBaseView.loadCurPosData();
        } else {
            final InfoStreamConfig config = GlobalConfigCenter.getInstance().getInfoStreamConfig();
            // A missing config does not block the flow. Only a config with getDlOn() false stops
            // it here.
            if (config != null && !config.getDlOn()) {
                return;
            }
            final Map<String, String> eventExt = new HashMap<>();
            eventExt.put("d_videotype", String.valueOf(mvDetail.videoType));
            eventExt.put("d_videoname", mvDetail.name);
            // The duration argument is reported under the d_button key.
            eventExt.put("d_button", duration);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("kuyinmv://movie_detail?id=" + mvDetail.vid));
            // Launches the deep link only when an activity resolves it and that activity can be
            // jumped to, then records d_result 2.
            if (AppUtil.isIntentAvailable(mContext, intent) && AppUtil.isActivityCanJump(mContext, intent)) {
                mContext.startActivity(intent);
                eventExt.put("d_result", "2");
                if (null != mStsLocInfo) {
                    StatsHelper.onOptEvent("FT59002", mStsLocInfo.mLocPage, mStsLocInfo.mLocName, mStsLocInfo.mLocId, eventExt);
                } else {
                    StatsHelper.onOptEvent("FT59002", eventExt);
                }
            } else if (!checkApkFileExist(true) && !checkApkDownloading(true, config)) {
                if (config != null) {
                    // With getShowdlg() true, the download waits for a click in the dialog, and
                    // FT59003 records that the dialog was shown. Otherwise the download starts at
                    // once.
                    if (config.getShowdlg()) {
                        DownloadKuYinDialog dlg = new DownloadKuYinDialog(mContext, new DownloadKuYinDialog.OnClickDownloadListener() {
                            @Override
                            public void onClickDownload() {
                                downloadKuYin(mvDetail, config);
                            }
                        });
                        dlg.show();
                        if (null != mStsLocInfo) {
                            StatsHelper.onOptEvent("FT59003", mStsLocInfo.mLocPage, mStsLocInfo.mLocName, mStsLocInfo.mLocId, eventExt);
                        } else {
                            StatsHelper.onOptEvent("FT59003", eventExt);
                        }
                    } else {
                        downloadKuYin(mvDetail, config);
                    }
                }
                // d_result 1 is recorded whenever this branch is reached, even when config is null
                // and no download or dialog was started.
                eventExt.put("d_result", "1");
                if (null != mStsLocInfo) {
                    StatsHelper.onOptEvent("FT59002", mStsLocInfo.mLocPage, mStsLocInfo.mLocName, mStsLocInfo.mLocId, eventExt);
                } else {
                    StatsHelper.onOptEvent("FT59002", eventExt);
                }
            }
        }
    }

    /**
     * Queues the apk download to the same path that checkApkFileExist looks at, and reports
     * FT59004 when it starts and FT59005 when it ends. It does nothing when config is null.
     */
    private void downloadKuYin(final MvDetail mvDetail, final InfoStreamConfig config) {
        if (config != null) {
            String fileDir = FolderMgr.getInstance().getAppSaveDir();
            String fileName = KUYIN_APPNAME + ".apk";
            String apkPath = fileDir + File.separator + fileName;
            // Removes any file already at that path before the new download writes there.
            FileHelper.deleteIfExist(apkPath);
            ApkDownloadItem item = new ApkDownloadItem(fileDir, fileName, config.getDlurl(mContext));
            item.setAppInfo(KUYIN_PACKAGENAME, KUYIN_APPNAME);
            final Map<String, String> eventExt = new HashMap<>();
            // d_dialog is 1 when the confirm dialog is configured and 2 when not.
            eventExt.put("d_dialog", config.getShowdlg() ? "1" : "2");
            eventExt.put("d_videotype", String.valueOf(mvDetail.videoType));
            eventExt.put("d_videoname", mvDetail.name);
            // The listener adds d_result (1 on complete, 3 on error) to the same map that FT59004
            // is reported with just below, so the later FT59005 event carries the start fields
            // too.
            DownloadAppMgr.getInstance(mContext).addKuYinTask(item, new DownloadAppMgr.OnTaskListener() {
                @Override
                public void onComplete() {
                    eventExt.put("d_result", "1");
                    if (null != mStsLocInfo) {
                        StatsHelper.onOptEvent("FT59005", mStsLocInfo.mLocPage, mStsLocInfo.mLocName, mStsLocInfo.mLocId, eventExt);
                    } else {
                        StatsHelper.onOptEvent("FT59005", eventExt);
                    }
                }

                @Override
                public void onError() {
                    eventExt.put("d_result", "3");
                    if (null != mStsLocInfo) {
                        StatsHelper.onOptEvent("FT59005", mStsLocInfo.mLocPage, mStsLocInfo.mLocName, mStsLocInfo.mLocId, eventExt);
                    } else {
                        StatsHelper.onOptEvent("FT59005", eventExt);
                    }
                }
            }, KUYIN_APPNAME + "开始下载...");
            if (null != mStsLocInfo) {
                StatsHelper.onOptEvent("FT59004", mStsLocInfo.mLocPage, mStsLocInfo.mLocName, mStsLocInfo.mLocId, eventExt);
            } else {
                StatsHelper.onOptEvent("FT59004", eventExt);
            }
        }
    }

    /**
     * Returns true only when config exists and the download manager reports its download URL as
     * active. The toast is shown only when asked for.
     */
    private boolean checkApkDownloading(boolean toast, InfoStreamConfig config) {
        if (config != null
                && DownloadAppMgr.getInstance(mContext).checkDownloading(config.getDlurl(mContext))) {
            if (toast) {
                mBaseView.toast("应用正在下载");
            }
            return true;
        }
        return false;
    }


    /**
     * Builds the apk path from the app save folder and KUYIN_APPNAME. When needInstall is true and
     * the file exists, it also starts installation before returning true.
     */
    private boolean checkApkFileExist(boolean needInstall) {
        String fileDir = FolderMgr.getInstance().getAppSaveDir();
        String fileName = KUYIN_APPNAME + ".apk";
        String apkPath = fileDir + File.separator + fileName;
        if (FileHelper.fileExist(apkPath)) {
            if (needInstall) {
                // The FileProvider authority is derived from the host app's package name, not from
                // the downloaded app's.
                startInstallApk(mContext, new File(apkPath), AppConfig.PACKAGE_NAME);
            }
            return true;
        }
        return false;
    }

    /**
     * 安装应用的流程
     *
     * @param context
     * @param file
     */
    private void startInstallApk(Context context, File file, String pkgName) {
        Intent intent = new Intent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setAction(Intent.ACTION_VIEW);
            Uri contentUri = FileProvider.getUriForFile(
                    context, pkgName + ".fileProvider", file);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//【开启task】
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file),
                    "application/vnd.android.package-archive");
        }
        context.startActivity(intent);
    }

    public void optPlayEvent(MvDetail mvDetail, long duration, String result) {
        // Calls within 500 ms of the last reported one are dropped, and the timestamp moves only
        // when an event is reported. Example: reported at 10000, a call at 10300 is skipped, and a
        // call at 10600 is reported and becomes the new mark.
        if ((System.currentTimeMillis() - mLastOptPlayEvent) < 500) {
            return;
        } else {
            mLastOptPlayEvent = System.currentTimeMillis();
        }
        Map<String, String> eventExt = new HashMap<>();
        int netType = NetWorkUtil.getNetWorkType(mContext);
        // Maps netType 0 to "2" and 1 to "1". Every other value becomes "0".
        if (netType == 0) {
            eventExt.put("d_nettype", "2");
        } else if (netType == 1) {
            eventExt.put("d_nettype", "1");
        } else {
            eventExt.put("d_nettype", "0");
        }
        if (null != mvDetail) {
            eventExt.put("d_videotype", String.valueOf(mvDetail.videoType));
            eventExt.put("d_videoname", mvDetail.name);
        }
        // Example: a duration of 1500 is sent as "1500ms".
        eventExt.put("d_duration", duration + "ms");
        eventExt.put("d_result", result);
        if (null != mStsLocInfo) {
            StatsHelper.onOptEvent("FT59001", mStsLocInfo.mLocPage, mStsLocInfo.mLocName, mStsLocInfo.mLocId, eventExt);
        } else {
            StatsHelper.onOptEvent("FT59001", eventExt);
        }
    }

    @Override
    public void loadData() {

    }

    @Override
    public void cancelRequest() {
        if (mDetailRequest != null) {
            mDetailRequest.cancel();
            mDetailRequest = null;
        }
        if (mCdnMvDetailRequest != null) {
            mCdnMvDetailRequest.cancel();
            mCdnMvDetailRequest = null;
        }
    }
}
