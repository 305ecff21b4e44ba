/*
 * Shows one image, loaded by ImgLoader from the "url" intent extra, and closes when it is tapped.
 * Loading runs in onResume, so it repeats each time the screen comes back to the foreground.
 */
package com.fenlatro.hochat.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.fenlatro.hochat.R;
import com.fenlatro.hochat.ui.base.BaseActivity;
import com.fenlatro.hochat.util.img.ImgLoader;

/**
 * 显示大图
 */
public class ImgShowActivity extends BaseActivity implements View.OnClickListener {
    private ImageView showimg_img;
    private String url;

    @Override
    protected void main(Bundle savedInstanceState) {
        showimg_img = findViewById(R.id.showimg_img);
        showimg_img.setOnClickListener(this);
        url = getIntent().getStringExtra("url");
    }

    @Override
    protected void onResume() {
        super.onResume();
        //显示大图
        ImgLoader.display(url, showimg_img);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.showimg_img)
            finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resource id 0 clears the image view's drawable.
        showimg_img.setImageResource(0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_img_show;
    }

    @Override
    protected boolean isImmerse() {
        return true;
    }
}
