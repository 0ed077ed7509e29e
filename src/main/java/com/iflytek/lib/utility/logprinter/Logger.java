/*
 * A single shared instance forwards error and info messages to android.util.Log under the caller's
 * tag.
 */
package com.iflytek.lib.utility.logprinter;

import android.util.Log;

public class Logger {
    private static final Logger sLogger = new Logger();

    public static Logger log() {
        return sLogger;
    }

    public void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
