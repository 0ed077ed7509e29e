/*
 * Base for the page tests: each test gets a new stub server, starts DetailPageActivity through
 * Robolectric, and polls what the page shows by running the main looper in small steps. Worker
 * threads make real HTTP calls, so idle mixes simulated clock time with short real sleeps.
 * Accessors reach the fragment, presenter, pager and holders, using reflection for private fields.
 * stats filters the Stats log tag.
 */
package com.iflytek.kuyin.bizmvring;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

import com.iflytek.corebusiness.model.mv.IMvResourceItem;
import com.iflytek.kuyin.bizmvring.mvringhome.infostream.detail.SmallVideoDetailViewHolder;
import com.iflytek.kuyin.bizmvring.mvringhome.infostream.detailpage.DetailPageActivity;
import com.iflytek.kuyin.bizmvring.mvringhome.infostream.detailpage.DetailPageFragment;
import com.iflytek.kuyin.bizmvring.mvringhome.infostream.detailpage.DetailPagePresenter;
import com.iflytek.kuyin.stub.StubServer;
import com.iflytek.lib.view.recyclerviewpager.RecyclerViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/** Starts the page as a user does, against the stub server, and waits on what it shows. */
@RunWith(RobolectricTestRunner.class)
public abstract class PageTestBase {
    protected StubServer server;
    protected ActivityController<DetailPageActivity> controller;
    protected DetailPageActivity activity;

    @Before
    public void startServer() throws Exception {
        server = new StubServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected void start(String cdnUrl) {
        // A second start in one test tears down the previous activity first.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // The cdnurl_mvsubres extra chooses the feed source; null keeps the API path.
        controller = Robolectric.buildActivity(DetailPageActivity.class, new Intent().putExtra("cdnurl_mvsubres", cdnUrl)).setup();
        activity = controller.get();
    }

    protected void open(String cdnUrl) {
        start(cdnUrl);
        awaitPlaying(0);
    }

    protected void await(BooleanSupplier condition) {
        // Polls until the condition holds and fails after five seconds of wall-clock time; each
        // poll runs idle(1).
        for (long end = System.currentTimeMillis() + 5000; !condition.getAsBoolean(); idle(1)) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
        }
    }

    /** Runs the main looper for times * 50 ms, 1 ms a task as a real clock would move, while requests come back. */
    protected void idle(int times) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < times * 50; i++) {
            // Runs at most one task per simulated millisecond, so timed posts fall due in order.
            if (!looper.isIdle()) {
                looper.runOneTask();
            }
            ShadowSystemClock.advanceBy(Duration.ofMillis(1));
            // Every 50 steps the thread sleeps 20 ms so network threads can answer. For example,
            // idle(10) makes 500 steps: 500 simulated ms with ten sleeps, about 200 ms of real
            // time.
            if (i % 50 == 0) {
                LockSupport.parkNanos(20_000_000);
            }
        }
    }

    protected DetailPageFragment fragment() {
        return (DetailPageFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    protected DetailPagePresenter presenter() {
        return ReflectionHelpers.getField(fragment(), "mPresenter");
    }

    protected List<String> ids() {
        // mInfoStreamList is the presenter's private feed, which ids maps to item ids in order.
        List<IMvResourceItem> items = ReflectionHelpers.getField(presenter(), "mInfoStreamList");
        return items.stream().map(IMvResourceItem::getId).collect(Collectors.toList());
    }

    protected RecyclerViewPager pager() {
        return activity.findViewById(R.id.vp_smallvideo);
    }

    protected SmallVideoDetailViewHolder holder(int position) {
        // Null when the position is not laid out, so view and video need a holder there; playing
        // checks for it first.
        return (SmallVideoDetailViewHolder) pager().findViewHolderForLayoutPosition(position);
    }

    protected View view(int position, int id) {
        return holder(position).itemView.findViewById(id);
    }

    protected ShadowVideoView video(int position) {
        return shadowOf((VideoView) view(position, R.id.video_view));
    }

    /** Page position plays, mvId's video when given. */
    protected boolean playing(int position, String mvId) {
        // True for a holder at the position whose video is started and, when mvId is given, whose
        // path ends in /mvId.mp4.
        return holder(position) != null && video(position).getCurrentVideoState() == ShadowVideoView.START
                && (mvId == null || video(position).getVideoPath().endsWith("/" + mvId + ".mp4"));
    }

    protected void awaitPlaying(int position) {
        await(() -> playing(position, null));
    }

    /** A slow drag over the view from (x, y) by dy. */
    protected void drag(View view, float x, float y, float dy) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down at time 0, then ten moves 100 ms apart that each add a tenth of dy, then up at 1100
        // ms.
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, i * 100, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, 1100, MotionEvent.ACTION_UP, x, y + dy, 0));
        // Twenty idles give the snap about a second of looper time.
        idle(20);
    }

    /** dy < 0 moves up, to the next page. */
    protected void swipe(float dy) {
        drag(pager(), pager().getWidth() / 2f, pager().getHeight() / 2f, dy);
    }

    protected void swipeTo(int position) {
        // Dragging up 60% of the pager height passes the midpoint, so the snap goes to the next
        // page.
        swipe(-0.6f * pager().getHeight());
        await(() -> pager().getCurrentPosition() == position);
        awaitPlaying(position);
    }

    protected List<String> stats(String eventId) {
        // Keeps only messages that start with the event id and a space, so FT5900 does not pick up
        // FT59001.
        return ShadowLog.getLogsForTag("Stats").stream().map(item -> item.msg).filter(msg -> msg.startsWith(eventId + " ")).collect(Collectors.toList());
    }
}
