/*
 * Feeds a ViewPager with looping banner pages, each inflated from a layout that the caller
 * supplies and filled with a tip, an image and an optional title. Unlike the plain banner adapter,
 * the image style depends on the title. A virtual count of Integer.MAX_VALUE plus modulo indexing
 * makes the pages repeat without end, which requires a non-empty list.
 */
package com.fenlatro.hochat.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.fenlatro.hochat.MyApplication;
import com.fenlatro.hochat.R;
import com.fenlatro.hochat.model.VipBannerBean;
import com.fenlatro.hochat.util.img.ImgLoader;

import java.util.List;

public class VipPayPagerAdapter extends PagerAdapter {

    private List<VipBannerBean> list;
    private int resource;

    public VipPayPagerAdapter(List<VipBannerBean> list, int resource) {
        this.list = list;
        this.resource = resource;
    }

    @Override
    public int getCount() {
        //循环轮播
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The view built in instantiateItem doubles as the page key, so an identity comparison is
        // enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = View.inflate(MyApplication.getContext(), resource, null);
        ImageView imageView = view.findViewById(R.id.img);
        TextView tips = view.findViewById(R.id.tips);
        tips.setText(list.get(position % list.size()).getTips());
        // A non-empty title sets the title view and loads the image through plain
        // ImgLoader.display. An empty-string title leaves the title view untouched and uses
        // displayRound instead.
        if (!"".equals(list.get(position % list.size()).getTitle())) {
            TextView title = view.findViewById(R.id.title);
            title.setText(list.get(position % list.size()).getTitle());
            ImgLoader.display(list.get(position % list.size()).getResid(), imageView);
        } else {
            ImgLoader.displayRound(list.get(position % list.size()).getResid(), imageView,18);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
