/*
 * Hosts two tabs of AttentionFragment, "Follow" and "Fans", titled from string resources, in a
 * ViewPager linked to a TabLayout. The "type" extra picks the opening tab: "Attention" opens the
 * first tab, and any other value, including no value, opens the second.
 */
package com.fenlatro.hochat.ui;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.fenlatro.hochat.R;
import com.fenlatro.hochat.adapter.ViewPagerAdapter;
import com.fenlatro.hochat.ui.base.BaseActivity;
import com.fenlatro.hochat.ui.fragment.AttentionFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的关注 粉丝
 */
public class MyAttentionActivity extends BaseActivity {

    private List<Fragment> fragmentList = new ArrayList<>();
    private List<String> stringList = new ArrayList<>();
    private ViewPagerAdapter adapter;

    private TabLayout tableLayout;
    private ViewPager viewPager;
    private ImageView back;

    /**
     * This default is always overwritten in main by the extra, which becomes null when the intent
     * has no "type".
     */
    private String type = "Attention";


    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_attention;
    }

    @Override
    protected boolean isImmerse() {
        return true;
    }

    @Override
    protected void main(Bundle savedInstanceState) {
        type=getIntent().getStringExtra("type");
        initView();

    }

    private void initView() {
        back = findViewById(R.id.back);

        stringList.add(getResources().getString(R.string.attention_tab1));
        stringList.add(getResources().getString(R.string.attention_tab2));

        // The order must match stringList: index 0 is Follow with attention_tab1, and index 1 is
        // Fans with attention_tab2.
        fragmentList.add(new AttentionFragment("Follow"));
        fragmentList.add(new AttentionFragment("Fans"));
        adapter = new ViewPagerAdapter(this.getSupportFragmentManager(), fragmentList, stringList);

        tableLayout = findViewById(R.id.tab);
        viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(adapter);
        tableLayout.setupWithViewPager(viewPager);
        back.setOnClickListener(view -> {
            finish();
        });
        // Putting the constant first in equals lets a null type fall through to tab 1 without
        // throwing.
        if ("Attention".equals(type)) {
            viewPager.setCurrentItem(0);
        } else {
            viewPager.setCurrentItem(1);

        }

    }

}
