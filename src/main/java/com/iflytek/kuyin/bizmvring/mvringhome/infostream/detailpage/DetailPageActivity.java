/*
 * Initializes FolderMgr on every creation, then adds the fragment only on first creation; after a
 * recreation, the fragment manager restores the existing fragment along with its arguments.
 */
package com.iflytek.kuyin.bizmvring.mvringhome.infostream.detailpage;

import android.app.Activity;
import android.os.Bundle;

import com.iflytek.lib.utility.system.FolderMgr;

/** The start: hosts DetailPageFragment, the intent's extras its arguments. */
public class DetailPageActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FolderMgr.getInstance().init(this);
        if (savedInstanceState == null) {
            DetailPageFragment fragment = new DetailPageFragment();
            fragment.setArguments(getIntent().getExtras());
            getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }
}
