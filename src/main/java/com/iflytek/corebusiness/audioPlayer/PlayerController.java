package com.iflytek.corebusiness.audioPlayer;

import com.iflytek.lib.utility.logprinter.Logger;

/** Stand-in for the host app's music player, not part of this module: a forced stop is counted and logged. */
public class PlayerController {
    private static final PlayerController sInstance = new PlayerController();
    private int mForceStopCount;

    public static PlayerController getInstance() {
        return sInstance;
    }

    public void forceStopPlayer() {
        mForceStopCount++;
        Logger.log().i("PlayerController", "forceStopPlayer");
    }

    public int getForceStopCount() {
        return mForceStopCount;
    }
}
