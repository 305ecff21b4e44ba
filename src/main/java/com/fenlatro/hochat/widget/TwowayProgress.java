/*
 * Animates a fill from full width down to nothing over the set number of seconds, shrinking it
 * evenly about the centre, and tells the registered StopListeners when it ends. start() replaces
 * any running animator. mStopped ensures the listeners fire at most once between starts, whether
 * the end comes from the timer or from stop(). A cancelled animator is marked so that its end
 * callback reports nothing, which means replacing it or detaching the view ends the run silently.
 */
package com.fenlatro.hochat.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * A countdown bar that shrinks from both ends towards the middle over the record time. The stop
 * listeners run when the time is up or stop() is called (once per run).
 */
public class TwowayProgress extends View {

    public interface StopListener {
        void onStop();
    }

    private final Paint mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private final List<StopListener> mListeners = new ArrayList<>();
    private int mRecordTime = 10;
    /**
     * Fraction of the bar still filled, from 1 down to 0.
     */
    private float mProgress = 1f;
    private ValueAnimator mAnimator;
    /**
     * Set once the listeners have been told about the end; start() clears it.
     */
    private boolean mStopped;

    public TwowayProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBgPaint.setColor(0x33FFFFFF);
        mPaint.setColor(0xFFFF4F7E);
    }

    /** Length of the countdown in seconds. */
    public void setRecordTime(int seconds) {
        mRecordTime = seconds;
    }

    public void addStopListener(StopListener listener) {
        mListeners.add(listener);
    }

    public void start() {
        cancelAnim();
        mStopped = false;
        mProgress = 1f;
        mAnimator = ValueAnimator.ofFloat(1f, 0f);
        // Negative times are clamped to 0 seconds, so the run ends at once.
        mAnimator.setDuration(Math.max(0, mRecordTime) * 1000L);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(a -> {
            mProgress = (float) a.getAnimatedValue();
            invalidate();
        });
        mAnimator.addListener(new AnimEndListener() {
            private boolean canceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                // Cancelling an animator also calls onAnimationEnd, so this flag keeps a cancel
                // from counting as a natural finish.
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!canceled) notifyStop();
            }
        });
        mAnimator.start();
    }

    public void stop() {
        cancelAnim();
        // Unlike a cancel from start() or a detach, stop() reports the end itself. Called before
        // any start(), it also notifies, since mStopped starts false.
        notifyStop();
    }

    private void cancelAnim() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    private void notifyStop() {
        if (mStopped) return;
        mStopped = true;
        // A copy is iterated so a listener can add listeners while it is being called.
        for (StopListener listener : new ArrayList<>(mListeners)) {
            listener.onStop();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        cancelAnim();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth(), h = getHeight();
        mRect.set(0, 0, w, h);
        canvas.drawRoundRect(mRect, h / 2, h / 2, mBgPaint);
        // Example: a width of 300 at progress 0.4 gives half = 60, so the fill spans 90 to 210,
        // with rounded ends of radius h/2.
        float half = w / 2 * mProgress;
        mRect.set(w / 2 - half, 0, w / 2 + half, h);
        canvas.drawRoundRect(mRect, h / 2, h / 2, mPaint);
    }
}
