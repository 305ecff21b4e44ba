/*
 * Builds a banner view in code, adds it to the container at a fixed vertical offset and animates
 * it for incoming gifts. mShowing is true from the slide-in until dismiss starts the fade, while
 * mIdle marks the slot free for a new gift. Apart from setIdle, the class only ever sets mIdle to
 * true, so the caller clears it when it assigns a gift. A running slide or fade is cancelled
 * through cancel() before a new one starts, and mAnim holds the current one.
 */
package com.fenlatro.hochat.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlatro.hochat.R;
import com.fenlatro.hochat.model.ReceiveGiftBean;
import com.fenlatro.hochat.util.DpUtil;
import com.fenlatro.hochat.util.img.ImgLoader;

/**
 * One on-screen gift banner slot ("avatar nick / gift name, gift image, xN") at height y of the
 * container. It slides in from startX; a gift from the same sender while it shows only updates
 * the count. dismiss() fades it out and makes the slot idle.
 */
public class GiftAnimHolder {
    private final ViewGroup mContainer;
    private final int mStartX;
    private final LinearLayout mView;
    private final ImageView mAvatar;
    private final TextView mNick;
    private final TextView mGiftName;
    private final ImageView mGiftImg;
    private final TextView mCount;
    private String mUid;
    private boolean mIdle = true;
    private boolean mShowing;
    private AnimatorSet mAnim;

    public GiftAnimHolder(ViewGroup container, int startX, int y) {
        mContainer = container;
        mStartX = startX;
        Context context = container.getContext();
        int size = DpUtil.dp2px(36);
        mView = new LinearLayout(context);
        mView.setOrientation(LinearLayout.HORIZONTAL);
        mView.setGravity(Gravity.CENTER_VERTICAL);
        mView.setPadding(DpUtil.dp2px(2), DpUtil.dp2px(2), DpUtil.dp2px(8), DpUtil.dp2px(2));
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0x80000000);
        bg.setCornerRadius(size);
        mView.setBackground(bg);
        mAvatar = new ImageView(context);
        mView.addView(mAvatar, new LinearLayout.LayoutParams(size, size));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setPadding(DpUtil.dp2px(6), 0, DpUtil.dp2px(6), 0);
        mNick = new TextView(context);
        mNick.setTextColor(Color.WHITE);
        mNick.setTextSize(12);
        mNick.setSingleLine(true);
        texts.addView(mNick);
        mGiftName = new TextView(context);
        mGiftName.setTextColor(0xFFFFD54F);
        mGiftName.setTextSize(11);
        mGiftName.setSingleLine(true);
        texts.addView(mGiftName);
        mView.addView(texts);
        mGiftImg = new ImageView(context);
        mView.addView(mGiftImg, new LinearLayout.LayoutParams(size, size));
        mCount = new TextView(context);
        mCount.setTextColor(0xFFFFD54F);
        mCount.setTextSize(20);
        mCount.setTypeface(Typeface.DEFAULT_BOLD);
        mCount.setPadding(DpUtil.dp2px(4), 0, 0, 0);
        mView.addView(mCount);
        // The banner starts parked at startX and hidden. startAnim slides it to translationX 0,
        // and a finished fade parks it at startX again.
        mView.setTranslationX(startX);
        mView.setTranslationY(y);
        mView.setVisibility(View.INVISIBLE);
        container.addView(mView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public String getUid() {
        return mUid;
    }

    public boolean isIdle() {
        return mIdle;
    }

    public void setIdle(boolean idle) {
        mIdle = idle;
    }

    public void startAnim(ReceiveGiftBean bean) {
        // The count text is set first, so both the bump path and a fresh slide show the new count.
        mCount.setText("x" + bean.getCount());
        // A null uid never matches, so gifts without a sender id always start a fresh slide-in. A
        // matching uid that arrives after dismiss has begun (mShowing false) also slides in anew.
        if (mShowing && bean.getUid() != null && bean.getUid().equals(mUid)) {
            // same sender while showing: bump the count
            ObjectAnimator x = ObjectAnimator.ofFloat(mCount, "scaleX", 1.6f, 1f);
            ObjectAnimator y = ObjectAnimator.ofFloat(mCount, "scaleY", 1.6f, 1f);
            // The count pops from 1.6x back to normal size over 300 ms. This set is not kept in
            // mAnim, so it neither cancels nor is cancelled by the slide or fade.
            AnimatorSet set = new AnimatorSet();
            set.playTogether(x, y);
            set.setDuration(300);
            set.start();
            return;
        }
        mUid = bean.getUid();
        mShowing = true;
        ImgLoader.displayCircle(bean.getAvatar(), mAvatar, R.mipmap.default_avatar);
        ImgLoader.display(bean.getGiftimg(), mGiftImg);
        mNick.setText(bean.getNickname());
        mGiftName.setText(bean.getGiftname());
        // Stops a slide or fade that is still running, including a fade from dismiss whose end
        // handler would otherwise hide the view again. Alpha is reset next because that fade may
        // have left the view partly transparent.
        cancel();
        mView.setAlpha(1f);
        mView.setVisibility(View.VISIBLE);
        mAnim = new AnimatorSet();
        // Slides from mStartX to translationX 0 over 400 ms.
        mAnim.play(ObjectAnimator.ofFloat(mView, "translationX", mStartX, 0));
        mAnim.setDuration(400);
        mAnim.start();
    }

    public void dismiss() {
        // Dismissing a slot that is not showing only marks it idle, with no animation.
        if (!mShowing) {
            mIdle = true;
            return;
        }
        mShowing = false;
        cancel();
        mAnim = new AnimatorSet();
        mAnim.play(ObjectAnimator.ofFloat(mView, "alpha", 1f, 0f));
        mAnim.setDuration(300);
        mAnim.addListener(new AnimEndListener() {
            // Animator calls onAnimationEnd after onAnimationCancel, so this flag keeps a
            // cancelled fade from hiding and resetting a banner that startAnim has just shown
            // again.
            private boolean canceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (canceled) return;
                // Only a completed fade parks the view, forgets the sender and frees the slot.
                mView.setVisibility(View.INVISIBLE);
                mView.setTranslationX(mStartX);
                mUid = null;
                mIdle = true;
            }
        });
        mAnim.start();
    }

    private void cancel() {
        if (mAnim != null) {
            mAnim.cancel();
            mAnim = null;
        }
    }
}
