/*
 * Robolectric tests of playback on each page. They cover the detail load and play, empty views and
 * toasts for failed or deleted details on both the API and CDN paths, and swiping between pages.
 * They also cover end-of-list toasts, pausing for lifecycle and hiding, and the play stat's rate
 * limit.
 */
package com.iflytek.kuyin.bizmvring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.iflytek.kuyin.bizmvring.mvringhome.infostream.detail.SmallVideoDetailViewHolderPresenter;
import com.iflytek.kuyin.stub.StubServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

/** Playing a video on each page (the CDN detail is in the CDN feed test) and the rules under it. */
public class VideoJobsTest extends PageTestBase {
    @Test
    public void aPageLoadsItsDetailAndPlaysIt() {
        open(null);
        // A ProgressDialog was the last dialog made, and it is no longer showing once page 0
        // plays.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(playing(0, "m1"));
    }

    @Test
    public void detailRequestsShowEmptyViewOrLeaveForDeletedMvs() throws Exception {
        open(null);
        String cdn = StubServer.BASE + "/cdn/mv/";
        // A failing server puts the server-error text in the empty view for both detail paths; a
        // stopped server gives the network text.
        server.fail = true;
        assertEmptyView(false, "m1", R.string.lib_view_server_exception_retry_later);
        assertEmptyView(true, cdn + "m1", R.string.lib_view_server_exception_retry_later);
        server.stop();
        assertEmptyView(false, "m1", R.string.lib_view_network_exception_check_network);
        assertEmptyView(true, cdn + "m1", R.string.lib_view_network_exception_check_network);
        server = new StubServer();
        // The id gone, asked for both by CDN URL and by plain id, toasts the deleted text each
        // time, and afterwards the activity is finishing.
        for (String gone : new String[]{cdn + "gone", "gone"}) {
            ShadowToast.reset();
            detailPresenter(gone.startsWith("http"), gone);
            await(() -> activity.getString(R.string.biz_mv_already_deleted).equals(ShadowToast.getTextOfLatestToast()));
        }
        assertTrue(activity.isFinishing());
    }

    private void detailPresenter(boolean cdn, String id) {
        // A fresh presenter bound to page 0's holder, with null as its last argument.
        SmallVideoDetailViewHolderPresenter presenter = new SmallVideoDetailViewHolderPresenter(activity, holder(0), null);
        if (cdn) {
            presenter.requestCdnDetail(id);
        } else {
            presenter.requestDetail(id);
        }
    }

    private void assertEmptyView(boolean cdn, String id, int text) {
        TextView empty = (TextView) view(0, R.id.tv_empty);
        // Hidden first, so the await sees the view shown again by this request.
        empty.setVisibility(View.GONE);
        detailPresenter(cdn, id);
        await(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(text), empty.getText().toString());
    }

    @Test
    public void swipingPlaysTheNewPageAndStopsTheOld() {
        open(null);
        // Keeps page 0's shadow to check after the swipe.
        ShadowVideoView first = video(0);
        swipeTo(1);
        assertTrue(playing(1, "m2"));
        // Its view may serve page 1 now, but m1 plays no more.
        assertFalse(first.getCurrentVideoState() == ShadowVideoView.START && first.getVideoPath().endsWith("/m1.mp4"));
        swipeTo(2);
        assertTrue(playing(2, "m3"));
    }

    @Test
    public void theEndsOfTheListToast() {
        // Trims the server's mvs and drops all columns, so the feed ends after page 1.
        server.mvs.subList(2, 7).clear();
        server.cols.clear();
        open(null);
        // Dragging down on page 0 hits the start and toasts the first-end text.
        swipe(300);
        assertEquals("已是第一个作品", ShadowToast.getTextOfLatestToast());
        swipeTo(1);
        // The move to the last page asked for the next one: there is none.
        assertTrue(presenter().noMore());
        // Dragging up on the last page toasts the last-end text and stays on page 1.
        swipe(-300);
        assertEquals("已是最后一个作品", ShadowToast.getTextOfLatestToast());
        assertEquals(1, pager().getCurrentPosition());
    }

    @Test
    public void lifecycleAndVisibilityPauseAndResumeTheVideo() {
        open(null);
        // Pausing the activity pauses the video and clears FLAG_KEEP_SCREEN_ON; resuming restores
        // both.
        controller.pause();
        assertEquals(ShadowVideoView.PAUSE, video(0).getCurrentVideoState());
        assertFalse(screenOn());
        controller.resume();
        assertTrue(playing(0, "m1"));
        assertTrue(screenOn());
        // Hiding the fragment pauses the video the same way and logs FT58001 with a duration;
        // showing the fragment plays again.
        activity.getFragmentManager().beginTransaction().hide(fragment()).commitNow();
        assertEquals(ShadowVideoView.PAUSE, video(0).getCurrentVideoState());
        assertFalse(screenOn());
        assertTrue(stats("FT58001").get(0).contains("d_duration="));
        activity.getFragmentManager().beginTransaction().show(fragment()).commitNow();
        assertTrue(playing(0, "m1") && screenOn());
        // Drops the holder's detail and asks for it again, then destroys the activity before the
        // answer lands.
        holder(0).destroy(false);
        holder(0).loadCurPosData();
        ShadowVideoView video = video(0);
        controller.pause().stop().destroy();
        idle(10);
        // The detail asked for before the end does not play.
        assertEquals(ShadowVideoView.STOP, video.getCurrentVideoState());
    }

    private boolean screenOn() {
        // Tests the keep-screen-on bit of the window flags.
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    @Test
    public void playStatsAreLoggedAtMostOnceIn500Ms() throws Exception {
        open(null);
        // A prepare followed by an error within 500 ms logs only one FT59001, with d_result=1.
        video(0).getOnPreparedListener().onPrepared(null);
        video(0).getOnErrorListener().onError(null, 1, 0);
        assertEquals(1, stats("FT59001").size());
        assertTrue(stats("FT59001").get(0).matches(".*d_nettype=\\d.*") && stats("FT59001").get(0).contains("d_result=1"));
        // After 500 ms of real time, a second error logs again, this time with d_result=0 and the
        // video name.
        Thread.sleep(500);
        video(0).getOnErrorListener().onError(null, 1, 0);
        assertTrue(stats("FT59001").get(1).contains("d_videoname=作品m1") && stats("FT59001").get(1).contains("d_result=0"));
    }
}
