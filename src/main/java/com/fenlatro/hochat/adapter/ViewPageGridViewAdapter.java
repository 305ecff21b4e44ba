/*
 * Pages through a fixed list of prebuilt views, adding each one to the pager when it is needed and
 * removing it when it leaves.
 */
package com.fenlatro.hochat.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * 类描述：gridview适配器
 */
public class ViewPageGridViewAdapter extends PagerAdapter {

    private List<View> list;

    public ViewPageGridViewAdapter(List<View> list) {
        super();
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A view can have only one parent, so it is taken out of any earlier container first;
        // otherwise addView would throw.
        if (list.get(position).getParent() != null) {
            ((ViewGroup) list.get(position).getParent()).removeView(list.get(position));
        }
        container.addView(list.get(position));
        return list.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself, so an identity check matches them.
        return view == object;
    }
}
