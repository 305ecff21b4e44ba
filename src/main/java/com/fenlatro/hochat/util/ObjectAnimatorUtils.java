package com.fenlatro.hochat.util;

import android.animation.ObjectAnimator;
import android.view.View;

public class ObjectAnimatorUtils {

    /**
     * @param view 实例
     * @param object 参数
     * @param count 时长
     * @param value 重复次数 <0 无限循环
     * @param duration 重复模式
     * @param value2 参数值渐变
     * @return ObjectAnimator
     */
    public static ObjectAnimator getAnimator(View view, String object, long count, int value, int duration, float ...value2) {
        ObjectAnimator mAnimatorScaleX = ObjectAnimator.ofFloat(view, object, value2);
        mAnimatorScaleX.setDuration(count);
        mAnimatorScaleX.setRepeatCount(value);
        mAnimatorScaleX.setRepeatMode(duration);
        return mAnimatorScaleX;
    }
}
