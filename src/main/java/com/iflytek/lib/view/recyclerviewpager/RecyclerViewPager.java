package com.iflytek.lib.view.recyclerviewpager;

import android.content.Context;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * One page at a time. OnPageChanged(old, new) comes when a user's scroll has settled on a page, and
 * after scrollToPosition once laid out, the same page too.
 */
public class RecyclerViewPager extends RecyclerView {
    private final List<OnPageChangedListener> mListeners = new ArrayList<>();
    private float mFlingFactor = 1f;
    private int mCurrentPosition;
    private int mPendingPosition = NO_POSITION;
    private boolean mUserScrolled;

    public RecyclerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        new PagerSnapHelper().attachToRecyclerView(this);
    }

    /** Scales the fling velocity: a smaller factor needs a faster fling to turn the page. */
    public void setFlingFactor(float flingFactor) {
        mFlingFactor = flingFactor;
    }

    public void addOnPageChangedListener(OnPageChangedListener listener) {
        mListeners.add(listener);
    }

    public int getCurrentPosition() {
        return mCurrentPosition;
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        // At an end there is no page to fling to: the drag settles at once, on the same page.
        return canScrollVertically(velocityY) && super.fling((int) (velocityX * mFlingFactor), (int) (velocityY * mFlingFactor));
    }

    @Override
    public void scrollToPosition(int position) {
        mPendingPosition = position;
        super.scrollToPosition(position);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mPendingPosition != NO_POSITION && getChildCount() > 0) {
            int position = mPendingPosition;
            mPendingPosition = NO_POSITION;
            changePage(position);
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_DRAGGING) {
            mUserScrolled = true;
        } else if (state == SCROLL_STATE_IDLE && mUserScrolled) {
            View child = findChildViewUnder(getWidth() / 2f, getHeight() / 2f);
            // Settled once the snap has moved the page into place.
            if (child != null && child.getTop() == 0) {
                mUserScrolled = false;
                changePage(getChildAdapterPosition(child));
            }
        }
    }

    private void changePage(int position) {
        int oldPosition = mCurrentPosition;
        mCurrentPosition = position;
        for (OnPageChangedListener listener : new ArrayList<>(mListeners)) {
            listener.OnPageChanged(oldPosition, position);
        }
    }

    public interface OnPageChangedListener {
        void OnPageChanged(int oldPosition, int newPosition);
    }
}
