package com.fenlatro.hochat.tim.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fenlatro.hochat.R;

/**
 * 录音中浮层：麦克风动画加“上滑取消”提示
 */
public class VoiceSendingView extends RelativeLayout {

    private static final int[] FRAMES = {R.mipmap.record_animate_01, R.mipmap.record_animate_02,
            R.mipmap.record_animate_03, R.mipmap.record_animate_04, R.mipmap.record_animate_05,
            R.mipmap.record_animate_06, R.mipmap.record_animate_07, R.mipmap.record_animate_08,
            R.mipmap.record_animate_09, R.mipmap.record_animate_10, R.mipmap.record_animate_11,
            R.mipmap.record_animate_12, R.mipmap.record_animate_13, R.mipmap.record_animate_14};

    private final AnimationDrawable frameAnimation = new AnimationDrawable();

    public VoiceSendingView(Context context) {
        this(context, null);
    }

    public VoiceSendingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0x99000000);
        for (int id : FRAMES) {
            Drawable frame = ContextCompat.getDrawable(context, id);
            if (frame != null) {
                frameAnimation.addFrame(frame, 100);
            }
        }
        frameAnimation.setOneShot(false);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER_HORIZONTAL);
        ImageView mic = new ImageView(context);
        mic.setImageDrawable(frameAnimation);
        int size = (int) (64 * getResources().getDisplayMetrics().density);
        box.addView(mic, new LinearLayout.LayoutParams(size, size));
        TextView tip = new TextView(context);
        tip.setTextColor(Color.WHITE);
        tip.setText(R.string.move_up_to_cancel);
        box.addView(tip);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);
        addView(box, params);
    }

    public void showRecording() {
        frameAnimation.stop();
        frameAnimation.start();
    }

    public void release() {
        frameAnimation.stop();
    }
}
