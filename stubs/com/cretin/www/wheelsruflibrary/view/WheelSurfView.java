// Stand-in for WheelSurf (com.cretin.www.wheelsruflibrary): a FrameLayout with the pan and the go button.
// startRotate(p) turns the pan clockwise by (p-1) slices plus full turns, leaving slice (n+1-p)%n on top.
package com.cretin.www.wheelsruflibrary.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cretin.www.wheelsruflibrary.listener.RotateListener;

import java.util.List;

public class WheelSurfView extends FrameLayout {

    private final WheelSurfPanView mPanView;
    private final ImageView mGoImg;
    private RotateListener mRotateListener;
    private int mMinTimes = 3;
    private int mVarTime = 75;
    private ObjectAnimator mAnimator;

    public WheelSurfView(Context context) {
        this(context, null);
    }

    public WheelSurfView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * attrs reach only FrameLayout; unlike the library, no wheel settings are read from XML
     * attributes, so the wheel is configured only through setConfig.
     */
    public WheelSurfView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPanView = new WheelSurfPanView(context);
        addView(mPanView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mGoImg = new ImageView(context);
        addView(mGoImg, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mGoImg.setOnClickListener(v -> {
            if (mRotateListener != null) {
                mRotateListener.rotateBefore(mGoImg);
            }
        });
    }

    public void setRotateListener(RotateListener listener) {
        mRotateListener = listener;
    }

    public void setConfig(Builder builder) {
        if (builder.mGoImgRes != 0) {
            mGoImg.setImageResource(builder.mGoImgRes);
        }
        if (builder.mMinTimes > 0) {
            mMinTimes = builder.mMinTimes;
        }
        if (builder.mVarTime > 0) {
            mVarTime = builder.mVarTime;
        }
        mPanView.setConfig(builder);
    }

    public WheelSurfPanView getPanView() {
        return mPanView;
    }

    public void setmGoImgRes(int goImgRes) {
        mGoImg.setImageResource(goImgRes);
    }

    /** Lands on wheel position (1-based), from wherever the pan is now, then calls rotateEnd. */
    public void startRotate(final int position) {
        final int n = Math.max(1, mPanView.getTypeNum());
        float sweep = 360f / n;
        float from = mPanView.getRotation() % 360f;
        float target = ((position - 1) * sweep) % 360f;
        float delta = ((target - from) % 360f + 360f) % 360f;
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ObjectAnimator.ofFloat(mPanView, "rotation", from, from + mMinTimes * 360f + delta);
        mAnimator.setDuration((long) mMinTimes * mVarTime * 10);
        mAnimator.setInterpolator(new DecelerateInterpolator());
        mAnimator.addUpdateListener(animation -> {
            if (mRotateListener != null) {
                mRotateListener.rotating(animation);
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled && mRotateListener != null) {
                    mRotateListener.rotateEnd(position, mPanView.getDes(((n + 1 - position) % n + n) % n));
                }
            }
        });
        mAnimator.start();
    }

    /** Turns icon i by i*360/size degrees so that it faces outwards in slice i; replaces the list entries. */
    public static List<Bitmap> rotateBitmaps(List<Bitmap> source) {
        int size = source.size();
        for (int i = 0; i < size; i++) {
            Bitmap bitmap = source.get(i);
            if (bitmap == null || i == 0) {
                continue;
            }
            Matrix matrix = new Matrix();
            matrix.postRotate(i * 360f / size);
            source.set(i, Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));
        }
        return source;
    }

    public static class Builder {
        int mGoImgRes;
        int mHuanImgRes;
        int mTextColor;
        Integer[] mColors;
        String[] mDeses;
        List<Bitmap> mIcons;
        int mType;
        int mMinTimes;
        int mVarTime;
        float mTextSize;
        int mTypeNum;

        public Builder() {
        }

        public Builder setmGoImgRes(int goImgRes) {
            mGoImgRes = goImgRes;
            return this;
        }

        public Builder setmHuanImgRes(int huanImgRes) {
            mHuanImgRes = huanImgRes;
            return this;
        }

        public Builder setmTextColor(int textColor) {
            mTextColor = textColor;
            return this;
        }

        public Builder setmColors(Integer[] colors) {
            mColors = colors;
            return this;
        }

        public Builder setmDeses(String[] deses) {
            mDeses = deses;
            return this;
        }

        public Builder setmIcons(List<Bitmap> icons) {
            mIcons = icons;
            return this;
        }

        /**
         * mType is stored but never read by this stub or by the pan, so every wheel is drawn from
         * colours, texts and icons; in the library the type chooses how the wheel is drawn.
         */
        public Builder setmType(int type) {
            mType = type;
            return this;
        }

        public Builder setmMinTimes(int minTimes) {
            mMinTimes = minTimes;
            return this;
        }

        public Builder setmVarTime(int varTime) {
            mVarTime = varTime;
            return this;
        }

        public Builder setmTextSize(float textSize) {
            mTextSize = textSize;
            return this;
        }

        public Builder setmTypeNum(int typeNum) {
            mTypeNum = typeNum;
            return this;
        }

        public Builder build() {
            return this;
        }
    }
}
