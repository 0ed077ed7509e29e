package com.iflytek.corebusiness.audioPlayer;

/** Stand-in for the host app's music player, not part of this module: it counts forced stops. */
public class PlayerController {
    private static final PlayerController sInstance = new PlayerController();
    private int mForceStopCount;

    public static PlayerController getInstance() {
        return sInstance;
    }

    public void forceStopPlayer() {
        mForceStopCount++;
    }

    public int getForceStopCount() {
        return mForceStopCount;
    }
}
