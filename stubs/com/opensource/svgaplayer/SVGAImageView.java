// Stand-in for SVGAPlayer-Android 2.x (com.opensource.svgaplayer.SVGAImageView); not the real library.
// startAnimation() "plays" for about one second (nothing is drawn), then reports onFinished().
package com.opensource.svgaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SVGAImageView extends ImageView {
    private static final long PLAY_MS = 1000;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Runnable finish = this::onPlayEnd;
    private SVGACallback callback;
    private boolean animating;

    public SVGAImageView(Context context) {
        super(context);
    }

    public SVGAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SVGAImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCallback(SVGACallback callback) {
        this.callback = callback;
    }

    /**
     * Unlike SVGAPlayer, only onFinished fires here; onStep, onRepeat and onPause are never
     * called, and a restart resets the one-second timer.
     */
    public void startAnimation() {
        main.removeCallbacks(finish);
        animating = true;
        main.postDelayed(finish, PLAY_MS);
    }

    public boolean isAnimating() {
        return animating;
    }

    private void onPlayEnd() {
        animating = false;
        if (callback != null) {
            callback.onFinished();
        }
    }
}
