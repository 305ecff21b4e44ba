/*
 * Toolbar that inflates a fixed title layout into itself and fills it from the BaseTitle
 * attributes: the title, an optional back area, a "more" image and "more" text. Later setters look
 * up the same child views again and change them in place.
 */
package com.fenlatro.hochat.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.fenlatro.hochat.R;

public class BaseBar extends Toolbar {

    private boolean canBack;
    private String backText;
    private String moreText;
    private String titleText;
    private int moreImg;
    private View bottom_line;
    private TextView tvMore;

    public BaseBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Using this bar as the root attaches the layout's children to it, which lets the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.base_title_layout, this);

        //获取自定义属性和默认值
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BaseTitle, 0, 0);
        // The numbers are positions in the BaseTitle attribute array and must follow that
        // styleable's order; an attribute that is not set gives null text, false, or resource 0.
        try {
            titleText = a.getString(4);
            canBack = a.getBoolean(1, false);
            backText = a.getString(0);
            moreImg = a.getResourceId(2, 0);
            moreText = a.getString(3);
            setUpView();
        } finally {
            // Recycling in finally returns the TypedArray even if setUpView throws.
            a.recycle();
        }
    }

    private void setUpView() {

        bottom_line = findViewById(R.id.bottom_line);

        TextView mTxtTitle = findViewById(R.id.title);
        mTxtTitle.setText(titleText);

        LinearLayout mLlBack = findViewById(R.id.title_back);
        // INVISIBLE keeps the back area's space in the layout, while setBackViewGone removes it.
        mLlBack.setVisibility(canBack ? VISIBLE : INVISIBLE);

        if (canBack) {
            TextView mTxtBack = findViewById(R.id.txt_back);
            mTxtBack.setText(backText);
            // By default, back finishes the host activity; setBackListener can replace this.
            mLlBack.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((Activity) getContext()).finish();
                }
            });

        }
        // Resource 0 means no image attribute was given, so the image keeps what the layout
        // defines.
        if (moreImg != 0) {
            ImageView mImgMore = findViewById(R.id.img_more);
            mImgMore.setImageDrawable(getContext().getResources().getDrawable(moreImg));
        }
        tvMore = findViewById(R.id.txt_more);
        tvMore.setText(moreText);
    }


    public void setBackViewGone() {
        LinearLayout mLlBack = findViewById(R.id.title_back);
        mLlBack.setVisibility(GONE);
    }

    public void setTitleText(String titleText) {
        this.titleText = titleText;
        TextView mTxtMrg = findViewById(R.id.title);
        mTxtMrg.setText(titleText);
    }

    public void hideBottomLine() {
        bottom_line.setVisibility(GONE);
    }

    public void setMoreImg(int moreImg) {
        this.moreImg = moreImg;
        ImageView mImgMore = findViewById(R.id.img_more);
        mImgMore.setImageDrawable(getContext().getResources().getDrawable(this.moreImg));
    }


    /**
     * The sizes are in pixels, and the cast needs img_more's parent to be a LinearLayout.
     */
    public void setMoreImgSize(int width, int height) {
        ImageView mImgMore = findViewById(R.id.img_more);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mImgMore.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        mImgMore.setLayoutParams(layoutParams);
    }

    public void setMoreImgAction(OnClickListener onClickListener) {
        ImageView mImgMore = findViewById(R.id.img_more);
        mImgMore.setOnClickListener(onClickListener);
    }

    public void setMoreTextAction(OnClickListener onClickListener) {
        tvMore.setOnClickListener(onClickListener);
    }

    public void setMoreTextContext(String text) {
        tvMore.setText(text);
    }

    public void setBackListener(OnClickListener onClickListener) {
        // When the bar was built without canBack, this call does nothing.
        if (canBack) {
            LinearLayout mLlBack = findViewById(R.id.title_back);
            mLlBack.setOnClickListener(onClickListener);
        }
    }

}
