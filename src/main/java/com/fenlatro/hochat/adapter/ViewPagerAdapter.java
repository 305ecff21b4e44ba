package com.fenlatro.hochat.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * Serves a caller-built list of fragments, with optional page titles, to a ViewPager through
 * FragmentStatePagerAdapter.
 */
public class ViewPagerAdapter extends FragmentStatePagerAdapter {
    private List<Fragment> mArrayList;
    private List<String> titleList;

    public ViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public ViewPagerAdapter(FragmentManager fm, List<Fragment> arrayList) {
        super(fm);
        mArrayList = arrayList;
    }

    public ViewPagerAdapter(FragmentManager fm, List<Fragment> arrayList, List<String> titleList) {
        super(fm);
        mArrayList = arrayList;
        this.titleList = titleList;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        if (titleList != null) {
            // Titles are looked up at the same position as the fragments, so titleList needs one
            // entry per page; without a title list the method returns null.
            return titleList.get(position);
        }
        return null;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // The caller builds the fragments; this method only returns the one at position.
        return mArrayList.get(position);
    }


    @Override
    public int getCount() {
        return mArrayList.size();
    }


}
