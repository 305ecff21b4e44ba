/*
 * Lets the user swipe through a list of chat images, with paths taken from the "photolist" extra.
 * It opens at the "position" extra, which defaults to 0. Each page is built by an inner
 * PagerAdapter as an ImageView filled through ImgLoader, with a placeholder drawable. Tapping any
 * page closes the screen.
 */
package com.fenlatro.hochat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fenlatro.hochat.R;
import com.fenlatro.hochat.ui.base.BaseActivity;
import com.fenlatro.hochat.util.img.ImgLoader;

import java.util.ArrayList;

/**
 * 多张聊天图遍览
 */

public class ImgpagerActivity extends BaseActivity {

    private ViewPager mPager;
    private int img_position;
    private ImagePagerAdapter adapter;
    private ArrayList<String> photolist;

    @Override
    protected void main(Bundle savedInstanceState) {
        Intent intent = getIntent();
        img_position = intent.getIntExtra("position", 0);
        photolist = intent.getStringArrayListExtra("photolist");
        mPager = findViewById(R.id.pager);
        adapter = new ImagePagerAdapter(photolist);
        mPager.setAdapter(adapter);
        mPager.setCurrentItem(img_position);
    }

    /**
     * Each page's ImageView is itself the key object returned to the pager. This is why
     * isViewFromObject compares by identity and destroyItem removes that view.
     */
    private class ImagePagerAdapter extends PagerAdapter {

        public ArrayList<String> fileList;

        public ImagePagerAdapter(ArrayList<String> fileList) {
            this.fileList = fileList;
        }

        @Override
        public int getCount() {
            return fileList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageview = new ImageView(getApplicationContext());
            String imgpath = fileList.get(position);
            // R.drawable.noimg is passed as a placeholder or fallback for the load.
            ImgLoader.display(imgpath, imageview, R.drawable.noimg);
            container.addView(imageview);
            imageview.setOnClickListener(view -> finish());
            return imageview;
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The adapter stores this same list reference, so clearing it here also empties the
        // adapter's list.
        if (photolist != null) {
            photolist.clear();
        }
        adapter = null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.image_detail_pager;
    }

    @Override
    protected boolean isImmerse() {
        return true;
    }
}
