/*
 * Attributes are read once in the constructor. Later setter calls change the same child views
 * directly, and the default back action finishes the host activity.
 */
package com.fenlatro.hochat.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fenlatro.hochat.R;

/**
 * Title bar built from base_title_layout and configured from the BaseTitle attributes, like
 * BaseBar but as a plain layout: back area, title, more image and more text.
 */
public class BaseTitle extends FrameLayout {

    private final View mBack;
    private final TextView mTitle;
    private final ImageView mImgMore;
    private final TextView mTxtMore;
    private final View mBottomLine;

    public BaseTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this as root attaches the layout's views here, so the findViewById calls
        // below find them.
        LayoutInflater.from(context).inflate(R.layout.base_title_layout, this);
        mBack = findViewById(R.id.title_back);
        mTitle = findViewById(R.id.title);
        mImgMore = findViewById(R.id.img_more);
        mTxtMore = findViewById(R.id.txt_more);
        mBottomLine = findViewById(R.id.bottom_line);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BaseTitle, 0, 0);
        try {
            boolean canBack = a.getBoolean(R.styleable.BaseTitle_canBack, false);
            mTitle.setText(a.getString(R.styleable.BaseTitle_titleText));
            // INVISIBLE rather than GONE keeps the back area's space in the layout when going back
            // is off.
            mBack.setVisibility(canBack ? VISIBLE : INVISIBLE);
            if (canBack) {
                TextView txtBack = findViewById(R.id.txt_back);
                txtBack.setText(a.getString(R.styleable.BaseTitle_backText));
                mBack.setOnClickListener(v -> {
                    // Finishes only when the view's context is an Activity itself; inside another
                    // context wrapper the click does nothing.
                    if (getContext() instanceof Activity) ((Activity) getContext()).finish();
                });
            }
            // 0 means the attribute was not set, which leaves the layout's own image.
            int moreImg = a.getResourceId(R.styleable.BaseTitle_moreImg, 0);
            if (moreImg != 0) {
                mImgMore.setImageResource(moreImg);
            }
            mTxtMore.setText(a.getString(R.styleable.BaseTitle_moreText));
        } finally {
            // Recycled in finally so the TypedArray is returned even if an attribute read throws.
            a.recycle();
        }
    }

    public void setTitleText(String titleText) {
        mTitle.setText(titleText);
    }

    /** colorRes is a color resource id. */
    public void setTitleTextColor(int colorRes) {
        // Passing a colour value instead of a resource id makes getColor throw.
        mTitle.setTextColor(ContextCompat.getColor(getContext(), colorRes));
    }

    public void hideBottomLine() {
        // Tolerates a layout that has no bottom_line view.
        if (mBottomLine != null) mBottomLine.setVisibility(GONE);
    }

    public void setMoreImg(int moreImg) {
        mImgMore.setImageResource(moreImg);
        mImgMore.setVisibility(VISIBLE);
    }

    public void hideMoreImg() {
        mImgMore.setVisibility(GONE);
    }

    public void setMoreImgAction(OnClickListener onClickListener) {
        mImgMore.setOnClickListener(onClickListener);
    }

    public void setMoreTextAction(OnClickListener onClickListener) {
        mTxtMore.setOnClickListener(onClickListener);
    }

    /** Replaces the default back action (finishing the activity) and shows the back area. */
    public void setBackListener(OnClickListener onClickListener) {
        // Shows the back area even when canBack was false. In that case the constructor never set
        // the back text, because it reads backText only when canBack is true.
        mBack.setVisibility(VISIBLE);
        mBack.setOnClickListener(onClickListener);
    }
}
