/*
 * Robolectric tests of the guide button on page 0, driven by the shared InfoStreamConfig. A
 * confirmed dialog downloads the apk from the stub server, and a second tap starts an install
 * intent. When an exported deep-link handler exists, the tap opens it instead, and with dlOn off
 * the tap does nothing. A tap during a download toasts, and a failed download leaves no file.
 */
package com.iflytek.kuyin.bizmvring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.iflytek.corebusiness.config.GlobalConfigCenter;
import com.iflytek.corebusiness.config.InfoStreamConfig;
import com.iflytek.kuyin.stub.StubServer;
import com.iflytek.lib.utility.system.FolderMgr;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/** The guide to the companion app and its branches. */
public class GuideJobTest extends PageTestBase {
    private final InfoStreamConfig config = GlobalConfigCenter.getInstance().getInfoStreamConfig();

    /**
     * The config is one shared instance that the tests change, so these three fields are put back
     * after each test.
     */
    @After
    public void restoreConfig() {
        config.dlOn = true;
        config.showdlg = true;
        config.dlurl = StubServer.BASE + "/app.apk";
    }

    private void tapGuide() {
        view(0, R.id.btn_guide).performClick();
        // Lets the click's posted tasks run for about 50 ms of looper time.
        idle(1);
    }

    private File apk() {
        // The downloaded apk is expected under FolderMgr's app folder with this exact name.
        return new File(FolderMgr.getInstance().getAppSaveDir(), "酷音短视频.apk");
    }

    @Test
    public void theGuideDownloadsTheAppThenInstallsIt() {
        open(null);
        tapGuide();
        assertEquals(1, stats("FT59003").size());
        assertTrue(stats("FT59002").get(0).contains("d_result=1"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(1);
        assertEquals(1, stats("FT59004").size());
        // The download runs off the main thread, so the end stat is polled for.
        await(() -> stats("FT59005").size() == 1);
        assertTrue(stats("FT59005").get(0).contains("d_result=1") && apk().isFile());
        tapGuide();
        // With the apk present, the same tap now starts an install through a content URI.
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals("content", install.getData().getScheme());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void theGuideOpensTheAppDoesNothingWhenOffAndReloadsWithoutDetail() {
        open(null);
        Intent app = new Intent(Intent.ACTION_VIEW, Uri.parse("kuyinmv://movie_detail?id=m1"));
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.exported = true;
        // Registers an exported handler for the deep link, so the guide can open the other app.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(app, info);
        tapGuide();
        assertEquals(app.getData(), shadowOf(activity).getNextStartedActivity().getData());
        assertTrue(stats("FT59002").get(0).contains("d_result=2"));
        config.dlOn = false;
        tapGuide();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(1, stats("FT59002").size());
        // With the holder's detail dropped, a tap reloads it, which makes a second detail request.
        holder(0).destroy(false);
        tapGuide();
        awaitPlaying(0);
        assertEquals(2, server.hits("/api/mvdetail"));
    }

    @Test
    public void aDownloadUnderWayToastsAndAFailedOneLeavesNoApk() throws Exception {
        // Port 0 picks a free loopback port. The socket accepts but never answers, so the download
        // hangs until the connection is closed.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            config.showdlg = false;
            config.dlurl = "http://127.0.0.1:" + silent.getLocalPort() + "/app.apk";
            open(null);
            tapGuide();
            assertTrue(stats("FT59003").isEmpty() && stats("FT59004").size() == 1);
            Socket download = silent.accept();
            tapGuide();
            assertEquals("应用正在下载", ShadowToast.getTextOfLatestToast());
            // Closing the accepted connection makes the download fail.
            download.close();
        }
        await(() -> stats("FT59005").size() == 1);
        assertTrue(stats("FT59005").get(0).contains("d_result=3"));
        assertFalse(apk().exists());
    }
}
