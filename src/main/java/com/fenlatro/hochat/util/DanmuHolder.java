/*
 * Builds one reusable bullet-comment row in code and slides it across a container. A caller picks
 * a holder whose isIdle is true and calls show with a lane index. The row is added to the
 * container on first use, placed on its lane, and moved linearly from the right edge until it is
 * fully past the left edge. When the slide ends normally, the row is removed, marked idle and its
 * lane is passed to the callback. closeAnim stops it without calling the callback.
 */
package com.fenlatro.hochat.util;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlatro.hochat.R;
import com.fenlatro.hochat.interfaces.CommonCallback;
import com.fenlatro.hochat.model.DanmuBean;
import com.fenlatro.hochat.util.img.ImgLoader;
import com.fenlatro.hochat.widget.AnimEndListener;

/**
 * One bullet-comment line item: "avatar nick [award] xN" that crosses the container from right to
 * left on the lane it is given, then reports the lane back through the callback.
 */
public class DanmuHolder {
    /**
     * Slide time in milliseconds. The duration is fixed, so the speed grows with the container
     * width.
     */
    private static final long DURATION = 8000;

    private final ViewGroup mContainer;
    private final CommonCallback<Integer> mNext;
    private final LinearLayout mView;
    private final ImageView mAvatar;
    private final TextView mText;
    private final ImageView mAward;
    private final TextView mNum;
    private ObjectAnimator mAnimator;
    /**
     * True while no slide is running. show sets it to false, and a normal end or closeAnim sets it
     * back to true.
     */
    private boolean mIdle = true;
    private int mLine;

    public DanmuHolder(ViewGroup container, CommonCallback<Integer> next, Activity activity) {
        mContainer = container;
        mNext = next;
        // 28dp sets the avatar and award size and also the corner radius. That radius is at least
        // half the row height, so the ends are fully round.
        int size = DpUtil.dp2px(28);
        mView = new LinearLayout(activity);
        mView.setOrientation(LinearLayout.HORIZONTAL);
        mView.setGravity(Gravity.CENTER_VERTICAL);
        mView.setPadding(DpUtil.dp2px(2), DpUtil.dp2px(2), DpUtil.dp2px(10), DpUtil.dp2px(2));
        GradientDrawable bg = new GradientDrawable();
        // Black at alpha 0x66, about 40 percent opacity.
        bg.setColor(0x66000000);
        bg.setCornerRadius(size);
        mView.setBackground(bg);
        mAvatar = new ImageView(activity);
        mView.addView(mAvatar, new LinearLayout.LayoutParams(size, size));
        mText = new TextView(activity);
        mText.setTextColor(Color.WHITE);
        mText.setTextSize(12);
        mText.setSingleLine(true);
        mText.setPadding(DpUtil.dp2px(6), 0, DpUtil.dp2px(6), 0);
        mView.addView(mText);
        mAward = new ImageView(activity);
        mView.addView(mAward, new LinearLayout.LayoutParams(size, size));
        mNum = new TextView(activity);
        mNum.setTextColor(Color.YELLOW);
        mNum.setTextSize(13);
        mView.addView(mNum);
    }

    public boolean isIdle() {
        return mIdle;
    }

    public void show(DanmuBean bean, int lineIndex) {
        mIdle = false;
        mLine = lineIndex;
        ImgLoader.displayCircle(bean.getAvatar(), mAvatar, R.mipmap.default_avatar);
        ImgLoader.display(bean.getAwardimg(), mAward);
        mText.setText(bean.getNickname());
        mNum.setText("x" + bean.getAwardnum());
        // Added only when the row is detached. After the row is removed at the end or on close,
        // the next show adds it again.
        if (mView.getParent() == null) {
            mContainer.addView(mView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // Lanes are 40dp apart, so lane 2 sits 80dp below the top.
        mView.setTranslationY(lineIndex * DpUtil.dp2px(40));
        // Before layout the container width is 0, so the screen width is used instead.
        int width = mContainer.getWidth() > 0 ? mContainer.getWidth() : mContainer.getResources().getDisplayMetrics().widthPixels;
        // measure(0, 0) measures UNSPECIFIED in both directions, which gives the row's natural
        // width. The end value uses that width to take the row fully off the left edge.
        mView.measure(0, 0);
        // Example: with a 1080px container and a 300px row, translationX runs from 1080 to -300.
        mAnimator = ObjectAnimator.ofFloat(mView, "translationX", width, -mView.getMeasuredWidth());
        mAnimator.setDuration(DURATION);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addListener(new AnimEndListener() {
            // cancel() on an Animator also calls onAnimationEnd. This flag stops a cancelled slide
            // from removing the row again and from firing the callback.
            private boolean canceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (canceled) return;
                mContainer.removeView(mView);
                mIdle = true;
                // Reports the lane stored by show.
                mNext.callback(mLine);
            }
        });
        mAnimator.start();
    }

    /**
     * Also works before any show, since the animator may be null. The lane is not reported back.
     */
    public void closeAnim() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        mContainer.removeView(mView);
        mIdle = true;
    }
}
