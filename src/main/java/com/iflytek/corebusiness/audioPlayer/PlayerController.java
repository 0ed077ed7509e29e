package com.iflytek.corebusiness.audioPlayer;

import com.iflytek.lib.utility.logprinter.Logger;

/**
 * Stand-in for the host app's shared music player, which is not part of this module: nothing here
 * plays music, so a forced stop only counts and logs that the player was told to stop.
 */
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
