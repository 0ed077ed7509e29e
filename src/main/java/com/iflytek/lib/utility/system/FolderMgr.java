package com.iflytek.lib.utility.system;

import android.content.Context;

import java.io.File;

public class FolderMgr {
    private static final FolderMgr sInstance = new FolderMgr();
    private File mRoot;

    public static FolderMgr getInstance() {
        return sInstance;
    }

    /**
     * Roots the app's folders in its files dir; the start calls it first.
     */
    public void init(Context context) {
        mRoot = context.getFilesDir();
    }

    /**
     * Downloaded apps; the manifest's FileProvider paths cover it.
     */
    public String getAppSaveDir() {
        File dir = new File(mRoot, "app");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
