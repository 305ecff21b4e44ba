/*
 * Lets a row be dragged left with a ViewDragHelper so the view behind it shows. Touches go through
 * onInterceptTouchEvent and onTouchEvent into the helper, whose callback keeps the row between
 * fully open and closed and records its left edge in mItemLeft. On release the callback settles
 * the row open or closed, and computeScroll drives that settling frame by frame. onLayout reuses
 * mItemLeft so a relayout keeps the row where it is, and the two children are picked up only in
 * onFinishInflate.
 */
package com.fenlatro.hochat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

/**
 * A list row that slides its content (second child) left to reveal the action view behind it
 * (first child, kept at the right edge).
 */
public class SwipeListLayout extends FrameLayout {

    public enum Status {
        Open, Close
    }

    private final ViewDragHelper mDragHelper;
    private View mHiddenView;
    private View mItemView;
    /**
     * Current left edge of the item view: 0 when closed, minus the hidden view's width when fully
     * open.
     */
    private int mItemLeft;
    private Status mStatus = Status.Close;

    public SwipeListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(@NonNull View child, int pointerId) {
                return child == mItemView;
            }

            @Override
            public int getViewHorizontalDragRange(@NonNull View child) {
                return hiddenWidth();
            }

            @Override
            public int clampViewPositionHorizontal(@NonNull View child, int left, int dx) {
                // Example with a 120 px hidden view: a drag to -200 stops at -120, and a drag to
                // 30 stays at 0, so the row never moves right of its resting place.
                return Math.max(-hiddenWidth(), Math.min(0, left));
            }

            @Override
            public void onViewDragStateChanged(int state) {
                // Once a drag starts the parent is asked not to intercept, so a scrolling list
                // cannot take the gesture away mid-swipe.
                if (state == ViewDragHelper.STATE_DRAGGING && getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
            }

            @Override
            public void onViewPositionChanged(@NonNull View changedView, int left, int top, int dx, int dy) {
                mItemLeft = left;
            }

            @Override
            public void onViewReleased(@NonNull View releasedChild, float xvel, float yvel) {
                // Any leftward fling opens the row and any rightward one closes it. With no
                // velocity the row opens only past halfway, e.g. left -70 with a 120 px hidden
                // view, since -70 < -60.
                boolean open = xvel < 0 || (xvel == 0 && mItemLeft < -hiddenWidth() / 2);
                mStatus = open ? Status.Open : Status.Close;
                mDragHelper.settleCapturedViewAt(open ? -hiddenWidth() : 0, 0);
                ViewCompat.postInvalidateOnAnimation(SwipeListLayout.this);
            }
        });
    }

    private int hiddenWidth() {
        // This is 0 before inflation finishes, which pins the drag range to 0 and keeps the row
        // closed.
        return mHiddenView == null ? 0 : mHiddenView.getWidth();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mHiddenView = getChildAt(0);
        mItemView = getChildAt(1);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The FrameLayout pass is overridden here: the hidden view is pinned to the right edge and
        // the item view is placed at mItemLeft.
        super.onLayout(changed, left, top, right, bottom);
        if (mHiddenView == null || mItemView == null) return;
        int width = getWidth();
        int height = getHeight();
        mHiddenView.layout(width - mHiddenView.getMeasuredWidth(), 0, width, height);
        // An open row is re-pinned to the hidden view's measured width, so a width change after
        // opening still shows the whole action view.
        if (mStatus == Status.Open) mItemLeft = -mHiddenView.getMeasuredWidth();
        mItemView.layout(mItemLeft, 0, mItemLeft + width, height);
    }

    public void setStatus(Status status, boolean smooth) {
        mStatus = status;
        if (mItemView == null) return;
        // The status is stored even before the children exist, and onLayout later honours an Open
        // status.
        int target = status == Status.Open ? -hiddenWidth() : 0;
        if (smooth) {
            if (mDragHelper.smoothSlideViewTo(mItemView, target, 0)) {
                ViewCompat.postInvalidateOnAnimation(this);
            }
        } else {
            // Without animation, the new edge is stored and a layout pass places the row there.
            mItemLeft = target;
            requestLayout();
        }
    }

    @Override
    public void computeScroll() {
        // Called on each animation frame; it keeps posting frames until the helper reports that
        // settling is done.
        if (mDragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mDragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mDragHelper.processTouchEvent(event);
        // Returning true keeps the rest of the gesture coming here so the helper can track the
        // drag.
        return true;
    }
}
