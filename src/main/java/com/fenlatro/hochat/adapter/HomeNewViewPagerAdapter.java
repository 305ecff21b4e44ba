/*
 * Provides banner pages to a ViewPager as image views. It reports Integer.MAX_VALUE pages, so
 * swiping and auto-advance never reach an end, and maps each page position onto the real banner
 * list by modulo. getRelCount exposes the real list size for the dot indicator and the advance
 * timer.
 */
package com.fenlatro.hochat.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.fenlatro.hochat.R;
import com.fenlatro.hochat.model.HomeListBean;
import com.fenlatro.hochat.ui.WebActivity;
import com.fenlatro.hochat.util.img.ImgLoader;

import java.util.List;

public class HomeNewViewPagerAdapter extends PagerAdapter {
    private Context context;
    private List<HomeListBean.ResultBean.BannerlistBean> bannerlist;

    public HomeNewViewPagerAdapter(List<HomeListBean.ResultBean.BannerlistBean> bannerlist, Context context) {
        this.context = context;
        this.bannerlist = bannerlist;
    }

    /**
     * Real number of banners, or 0 for a null list.
     */
    public int getRelCount() {
        return bannerlist == null ? 0 : bannerlist.size();
    }

    @Override
    public int getCount() {
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // Each page object is the ImageView itself, as returned by instantiateItem.
        return arg0 == arg1;
    }

   @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // Position 7 with 3 banners shows banner 7 % 3 = 1; the list must be non-empty here.
        ImgLoader.display(bannerlist.get(position % bannerlist.size()).getImgurl(),imageView, R.mipmap.banner_def);
        imageView.setOnClickListener(v -> {
            try {
                // A tap opens WebActivity with the banner's title and link only when the link is
                // not empty; any exception, such as one from a null link, is printed and ignored.
                if(!bannerlist.get(position % bannerlist.size()).getLinkurl().equals("")) {
                    Intent intent = new Intent(context, WebActivity.class);
                    intent.putExtra("sysbrowser", "0");
                    intent.putExtra("Title", bannerlist.get(position % bannerlist.size()).getTitle());
                    intent.putExtra("url", bannerlist.get(position % bannerlist.size()).getLinkurl());
                    context.startActivity(intent);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        });
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

}
