/*
 * Subclasses fill in createPresenter and requestOrLoadData, and the base calls them in lifecycle
 * order. onCreate runs before onViewCreated, so mPresenter exists by the time data is asked for.
 * onDestroy then cancels the presenter's request.
 */
package com.iflytek.lib.view;

import android.app.Fragment;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.iflytek.corebusiness.presenter.AbstractBasePresenter;
import com.iflytek.lib.view.stats.StatsLocInfo;

/** Creates the presenter, asks for data once the view exists, tells of being shown or hidden. */
public abstract class BaseFragment<P extends AbstractBasePresenter> extends Fragment {
    protected P mPresenter;

    public abstract P createPresenter(Bundle savedInstanceState, Bundle bundle, StatsLocInfo locInfo);

    protected abstract void requestOrLoadData();

    public void onViewVisibleChanged(boolean visible) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The location info is always passed as null here.
        mPresenter = createPresenter(savedInstanceState, getArguments(), null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        requestOrLoadData();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only hide and show transactions reach here, passed on with visible as the inverse of
        // hidden.
        onViewVisibleChanged(!hidden);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.cancelRequest();
        }
    }

    public boolean isViewAttached() {
        // True only while the fragment is added and has a view.
        return isAdded() && getView() != null;
    }

    public void toast(int resId) {
        toast(getString(resId));
    }

    public void toast(String text) {
        // Skips the toast when the fragment is detached, since getActivity would then be null.
        if (isAdded()) {
            Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
        }
    }
}
