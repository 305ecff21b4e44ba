/*
 * GiftAnimHolder subclasses this inline to react only to the cancel and end events of its
 * fade-out, leaving start and repeat as no-ops.
 */
package com.fenlatro.hochat.widget;

import android.animation.Animator;

/** Animator listener with empty callbacks; override the ones needed. */
public abstract class AnimEndListener implements Animator.AnimatorListener {

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
