/*
 * A Dialog whose content is built in onCreate: an 80 dp square with 10 dp rounded corners and a
 * translucent black fill, holding a 40 dp spinner in its centre. The theme comes from the caller.
 */
package com.fenlatro.hochat.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/** A small centred progress dialog. */
public class LoadingView extends Dialog {

    public LoadingView(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sizes are dp multiplied by density and truncated: at density 2 the box is 160 px and the
        // spinner 80 px.
        float density = getContext().getResources().getDisplayMetrics().density;
        int box = (int) (80 * density);
        FrameLayout root = new FrameLayout(getContext());
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0x99000000);
        bg.setCornerRadius(10 * density);
        root.setBackground(bg);
        ProgressBar progressBar = new ProgressBar(getContext());
        int size = (int) (40 * density);
        root.addView(progressBar, new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
        setContentView(root, new FrameLayout.LayoutParams(box, box));
    }
}
