package com.iflytek.kuyin.bizmvring;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.iflytek.corebusiness.audioPlayer.PlayerController;

import org.junit.Test;

/** Issue 2: the info-stream feed (J1 J2 J3 J5 J6 J12) and the rules under it. */
public class InfoStreamJobsTest extends PageTestBase {
    private static final String RES = "/api/mvresourcelist";
    private static final String COL = "/api/mvsubcolumnlist";

    @Test
    public void openingThePageShowsBothListsAndPlaysItemZero() throws Exception {
        int stops = PlayerController.getInstance().getForceStopCount();
        open(null);
        assertTrue(PlayerController.getInstance().getForceStopCount() > stops);
        assertEquals(asList("m1", "m2", "m3", "c1", "c2", "c3"), ids());
        assertTrue(playing(0, "m1"));
        idle(10);
        // The first page and the pre-refresh, no more.
        assertEquals(2, server.hits(RES));
        assertEquals(2, server.hits(COL));
    }
}
