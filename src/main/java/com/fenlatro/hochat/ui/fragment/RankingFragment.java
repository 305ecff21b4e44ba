/*
 * Shows the two ranking pages in a ViewPager tied to a TabLayout. getInstance builds the fragment
 * with the caller's arguments. onCreateView inflates the layout, fills the pager from a two-entry
 * title array and links the tabs to it, so the page count and the tab titles come from the same
 * array.
 */
package com.fenlatro.hochat.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fenlatro.hochat.R;
import com.google.android.material.tabs.TabLayout;

/**
 * The weekly ranking: this week's and last week's lists on two tabs.
 */
public class RankingFragment extends Fragment {

    /**
     * Stores bundle as the fragment arguments so that they survive re-creation of the fragment.
     */
    public static RankingFragment getInstance(Bundle bundle) {
        RankingFragment fragment = new RankingFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ranking, container, false);
        ViewPager pager = view.findViewById(R.id.ranking_pager);
        // The page count and the titles both come from this array, so adding a page means adding a
        // title here and a case in getItem.
        final int[] titles = {R.string.rank_this_week, R.string.rank_last_week};
        // The child fragment manager ties the pages to this fragment's lifecycle.
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT resumes only the visible page and holds the others
        // at STARTED.
        pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                // Any position other than 0 gives the last-week page.
                return position == 0 ? new CurrentWeekRankFragment() : new LastWeekRankFragment();
            }

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // position indexes titles directly, which works because getCount limits positions
                // to 0 and 1.
                return getString(titles[position]);
            }
        });
        ((TabLayout) view.findViewById(R.id.ranking_tab)).setupWithViewPager(pager);
        return view;
    }
}
