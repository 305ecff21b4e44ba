/*
 * Shows a looping banner of rounded, centre-cropped images in a ViewPager, building a fresh
 * ImageView for each page from a list of resource ids. getCount reports Integer.MAX_VALUE and
 * instantiateItem wraps the position with modulo over the list size, so the list must hold at
 * least one id.
 */
package com.fenlatro.hochat.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.fenlatro.hochat.MyApplication;
import com.fenlatro.hochat.util.img.ImgLoader;

import java.util.List;

public class VipPagerAdapter extends PagerAdapter {

    private List<Integer> bannerlist;

    public VipPagerAdapter(List<Integer> bannerlist) {
        this.bannerlist = bannerlist;
    }

    @Override
    public int getCount() {
        //循环轮播
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(MyApplication.getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImgLoader.displayRound(bannerlist.get(position % bannerlist.size()), imageView,18);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Each page's view is returned as its own key object, so removing that object drops the
        // page from the container.
        container.removeView((View) object);
    }
}
