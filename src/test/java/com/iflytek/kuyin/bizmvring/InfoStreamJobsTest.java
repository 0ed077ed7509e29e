/*
 * Robolectric tests of the info-stream feed against the stub server. They cover opening, CDN mode,
 * pull-to-refresh, paging near the end, error toasts, the view contract, the presenter's index and
 * preload checks, and the model's paging through a proxy listener. Server hit counts on the two
 * list paths show how many requests each step made.
 */
package com.iflytek.kuyin.bizmvring;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.iflytek.corebusiness.audioPlayer.PlayerController;
import com.iflytek.kuyin.bizmvring.mvringhome.infostream.InfoStreamContract;
import com.iflytek.kuyin.bizmvring.mvringhome.infostream.InfoStreamModel;
import com.iflytek.kuyin.bizmvring.mvringhome.infostream.detailpage.DetailPagePresenter;
import com.iflytek.kuyin.stub.StubServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import in.srain.cube.views.ptr.PtrFrameLayout;

/** The info-stream feed and the rules under it. */
public class InfoStreamJobsTest extends PageTestBase {
    private static final String RES = "/api/mvresourcelist";
    private static final String COL = "/api/mvsubcolumnlist";

    @Test
    public void openingThePageShowsBothListsAndPlaysItemZero() {
        int stops = PlayerController.getInstance().getForceStopCount();
        open(null);
        assertTrue(PlayerController.getInstance().getForceStopCount() > stops);
        // The first page of mvs comes before the first page of columns.
        assertEquals(asList("m1", "m2", "m3", "c1", "c2", "c3"), ids());
        assertTrue(playing(0, "m1"));
        idle(10);
        // The first page and the pre-refresh, no more.
        assertEquals(2, server.hits(RES));
        assertEquals(2, server.hits(COL));
    }

    @Test
    public void cdnModeTakesTheListAndTheDetailsFromTheCdnFiles() {
        open(StubServer.BASE + "/cdn/list");
        // The CDN list gives eleven items, and no API list or detail call is made.
        assertEquals(11, ids().size());
        assertEquals(0, server.hits(RES) + server.hits(COL) + server.hits("/api/mvdetail"));
        assertTrue(playing(0, "m1"));
        assertEquals(1, server.hits("/cdn/mv/m1"));
    }

    @Test
    public void pullingAtTheTopRefreshesFromTheServer() {
        open(null);
        // A new mv at the head of the server list shows, once page 0 plays it, that the refresh
        // took fresh data.
        server.mvs.add(0, StubServer.mv("m0"));
        pull();
        await(() -> playing(0, "m0"));
        int requests = server.hits(RES);
        pull();
        idle(10);
        // A second pull makes exactly one more resource-list request, and the header must not stay
        // refreshing.
        assertEquals(requests + 1, server.hits(RES));
        assertFalse(activity.<PtrFrameLayout>findViewById(com.iflytek.lib.view.R.id.ptr_frame).isRefreshing());
    }

    private void pull() {
        PtrFrameLayout frame = activity.findViewById(com.iflytek.lib.view.R.id.ptr_frame);
        // The header is back at the top once the last refresh is over.
        await(() -> !frame.isRefreshing() && pager().getTop() == 0);
        // Drags down 300 px from near the top of the frame.
        drag(frame, 100, 10, 300);
    }

    @Test
    public void nearTheEndBothListsLoadTheirNextPage() {
        open(null);
        // Each swipe waits for the page to settle and play before the next one starts.
        for (int position = 1; position <= 4; position++) {
            swipeTo(position);
        }
        // The second pages follow: three more mvs and one more column.
        assertEquals(asList("m1", "m2", "m3", "c1", "c2", "c3", "m4", "m5", "m6", "c4"), ids());
        // The column entry at position 4 has the id c2 but plays the mv cm2.
        assertTrue(playing(4, "cm2"));
    }

    @Test
    public void errorsToastUnlessInAPreRefresh() throws Exception {
        // With the server down, the start gives the network toast; a fresh failing server gives
        // the server toast.
        server.stop();
        start(null);
        await(() -> activity.getString(R.string.lib_view_network_exception_check_network).equals(ShadowToast.getTextOfLatestToast()));
        server = new StubServer();
        server.fail = true;
        start(null);
        await(() -> activity.getString(R.string.lib_view_server_exception_retry_later).equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
        server.fail = false;
        open(null);
        server.fail = true;
        // Scrolling to position 4 with the server failing shows the empty view yet leaves no
        // toast, after four resource-list requests.
        fragment().scrollToPosition(4);
        await(() -> holder(4) != null && view(4, R.id.tv_empty).getVisibility() == View.VISIBLE);
        assertEquals(4, server.hits(RES));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theViewContractActsOnThePager() {
        open(null);
        fragment().scrollToPosition(2);
        await(() -> playing(2, "m3"));
        fragment().onRefreshItem(2);
        idle(2);
        // onRefreshItem(2) stops that page's video.
        assertFalse(playing(2, null));
        fragment().onRefreshList();
        fragment().scrollToPosition(2);
        // After onRefreshList, scrolling back to position 2 plays m3 again.
        await(() -> playing(2, "m3"));
    }

    @Test
    public void presenterPreloadsNearTheEndsAndFindsMvsAndColumnMvs() {
        open(null);
        DetailPagePresenter presenter = presenter();
        assertEquals(1, presenter.getMvSimpleIdIndex("m2"));
        // Column mvs are found by their mv id, while a column's own id or an empty id gives -1.
        assertEquals(4, presenter.getMvSimpleIdIndex("cm2"));
        assertEquals(-1, presenter.getMvSimpleIdIndex("c2"));
        assertEquals(-1, presenter.getMvSimpleIdIndex(""));
        assertFalse(presenter.checkRequestNextPage(1, 2));
        assertFalse(presenter.checkRequestNextPage(0, 6));
        // Of these argument pairs, only (3, 4) asks for a next page.
        assertTrue(presenter.checkRequestNextPage(3, 4));
        assertTrue(presenter.isPreRefresh());
        // The list then grows to ten items.
        await(() -> presenter.getListSize() == 10);
        assertTrue(presenter.checkRequestNextPage(2, 1));
        idle(10);
        assertEquals(3, server.hits(RES));
        presenter.setNoMore(true);
        // Once setNoMore(true) is set, no pair asks for more.
        assertFalse(presenter.checkRequestNextPage(9, 8));
        assertFalse(presenter.checkRequestNextPage(1, 0));
    }

    @Test
    public void modelPagesBothListsUntilNeitherHasMore() {
        List<String> said = new ArrayList<>();
        // The proxy records each callback's name, plus the list size and second argument when the
        // first argument is a List.
        InfoStreamModel model = new InfoStreamModel(null, (InfoStreamContract.OnModelDataListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{InfoStreamContract.OnModelDataListener.class},
                (proxy, method, args) -> said.add(method.getName() + (args != null && args[0] instanceof List ? " " + ((List<?>) args[0]).size() + " " + args[1] : ""))));
        String[] expected = {"onRefreshData 6 true", "onNoRefresh", "onLoadMoreData 10 true", "onLoadMoreData 11 false", "onNoMore", "onNoRefresh"};
        for (int step = 0; step < expected.length; step++) {
            if (step == 5) {
                server.mvs.clear();
                server.cols.clear();
            }
            // Steps 0, 1 and 5 refresh, step 1 with true; the other steps load more from both
            // lists, and step 5 runs against emptied server lists.
            if (step < 2 || step == 5) {
                model.requestResourceList(step == 1);
                model.requestSubColumnList(step == 1);
            } else {
                model.loadMoreResourceList();
                model.loadMoreSubColumnList();
            }
            int size = step + 1;
            // Each step waits for exactly one more callback.
            await(() -> said.size() == size);
            assertEquals(expected[step], said.get(step));
        }
        // The second refresh came from the cache.
        assertEquals(4, server.hits(RES));
    }
}
