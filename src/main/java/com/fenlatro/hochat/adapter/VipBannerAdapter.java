/*
 * Shows an endlessly repeating banner of rounded images by cycling through a list of image
 * resources.
 */
package com.fenlatro.hochat.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.fenlatro.hochat.MyApplication;
import com.fenlatro.hochat.model.VipBannerBean;
import com.fenlatro.hochat.util.img.ImgLoader;

import java.util.List;

/**
 * 类描述：充值界面banner适配器
 */
public class VipBannerAdapter extends PagerAdapter {

    private List<VipBannerBean> list;

    public VipBannerAdapter(List<VipBannerBean> list) {
        super();
        this.list = list;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        // Integer.MAX_VALUE lets the banner keep scrolling, and instantiateItem maps each position
        // back onto the list.
        return Integer.MAX_VALUE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // The ImageView is built from the application context, not from an activity.
        ImageView view = new ImageView(MyApplication.getContext());
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // With three banners, position 4 uses entry 1; an empty list makes the modulo throw
        // ArithmeticException.
        ImgLoader.displayRound(list.get(position % list.size()).getResid(), view,28);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
