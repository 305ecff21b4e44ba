/*
 * Supplies a practically endless pager of VideoFragment pages that cycle through the video list.
 * instantiateItem and destroyItem only queue fragment operations on one pending transaction, which
 * finishUpdate commits at once and then clears. New pages start with a false user-visible hint,
 * and setPrimaryItem moves the hint to the page in front. Pages created while the list is null or
 * empty get no arguments.
 */
package com.fenlatro.hochat.adapter;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

import com.fenlatro.hochat.model.VideoList;
import com.fenlatro.hochat.ui.fragment.VideoFragment;

import java.util.List;

public class VerticalViewPagerAdapter extends PagerAdapter {

    private FragmentManager fragmentManager;
    /**
     * This pending transaction is shared by instantiateItem and destroyItem until finishUpdate
     * commits it.
     */
    private FragmentTransaction mCurTransaction;
    private Fragment mCurrentPrimaryItem=null;
    private List<VideoList.ResultBean.VideolistBean> list;

    private String touavatar;
    private String tounick;


    public void setUrlList(List<VideoList.ResultBean.VideolistBean> list,String touavatar, String tounick) {
        this.list = list;
        this.touavatar=touavatar;
        this.tounick=tounick;

    }

    @Override
    public int getCount() {
        // Integer.MAX_VALUE pages let the user keep scrolling, and instantiateItem maps each
        // position back onto the list by modulo.
        return Integer.MAX_VALUE;
    }

    public VerticalViewPagerAdapter(FragmentManager fm) {
        fragmentManager = fm;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        if (mCurTransaction == null) {
            mCurTransaction = fragmentManager.beginTransaction();
        }
        VideoFragment videoFragment = new VideoFragment();
        if(list!=null&&list.size()>0) {
            Bundle bundle=new Bundle();
            // With three videos, position 7 maps to entry 7 % 3 = 1; positions below the list size
            // use their entry directly.
            if(position>=list.size()){
                bundle.putString("TITLE", list.get(position%list.size()).getTitle());
                bundle.putString("URL", list.get(position%list.size()).getVideourl());
                bundle.putString("IMGURL", list.get(position%list.size()).getImgurl());
            }else {
                bundle.putString("TITLE", list.get(position).getTitle());
                bundle.putString("URL", list.get(position).getVideourl());
                bundle.putString("IMGURL", list.get(position).getImgurl());

            }
            // Every page gets the same nick and avatar that were passed to setUrlList.
            bundle.putString("NICK", tounick);
            bundle.putString("AVATAR", touavatar);
            videoFragment.setArguments(bundle);

        }
        mCurTransaction.add(container.getId(), videoFragment, makeFragmentName(container.getId(), position));
        // The hint starts false here, and setPrimaryItem turns it on only for the page in front.
        videoFragment.setUserVisibleHint(false);
        return videoFragment;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        if (mCurTransaction == null) {
            mCurTransaction = fragmentManager.beginTransaction();
        }
        // These operations are only queued; the fragment leaves when finishUpdate commits.
        mCurTransaction.detach((Fragment) object);
        mCurTransaction.remove((Fragment) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return ((Fragment) object).getView() == view;
    }

    private String makeFragmentName(int viewId, int position) {
        // The view id and the position are joined with no separator between them.
        return "android:switcher:" + viewId + position;
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        Fragment fragment = ((Fragment) object);
        if (fragment != mCurrentPrimaryItem) {
            if (mCurrentPrimaryItem != null) {
                mCurrentPrimaryItem.setMenuVisibility(false);
                mCurrentPrimaryItem.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            mCurrentPrimaryItem = fragment;
        }

    }

    @Override
    public void finishUpdate(@NonNull ViewGroup container) {
        if (mCurTransaction != null) {
            // Committing now with state loss allowed applies the queued changes immediately and
            // does not throw after state is saved; clearing the field makes the next update start
            // a new transaction.
            mCurTransaction.commitNowAllowingStateLoss();
            mCurTransaction = null;
        }
    }
}
