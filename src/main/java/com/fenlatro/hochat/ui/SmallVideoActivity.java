/*
 * Plays a list of videos in a vertically swiping pager, starting at the position passed in the
 * intent; the list, avatar and nickname extras go to VerticalViewPagerAdapter. When the network
 * type is CMWAP, a network listener shows an overlay and posts "stop" over EventBus. Tapping
 * continue stores true under "MobleNET_PlayVideo", posts "start" and hides the overlay. That flag
 * is reset to false on create and on destroy, so the choice lasts only for this screen.
 */
package com.fenlatro.hochat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.gankers.netstatelibrary.NetworkManager;
import com.gankers.netstatelibrary.listener.NetChangeObserver;
import com.gankers.netstatelibrary.type.NetType;
import com.gankers.netstatelibrary.util.NetworkUtil;
import com.fenlatro.hochat.R;
import com.fenlatro.hochat.adapter.VerticalViewPagerAdapter;
import com.fenlatro.hochat.model.VideoList;
import com.fenlatro.hochat.ui.base.BaseActivity;
import com.fenlatro.hochat.util.SPUtils;
import com.fenlatro.hochat.util.ToastUtil;
import com.fenlatro.hochat.widget.VerticalViewPager;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SmallVideoActivity extends BaseActivity implements NetChangeObserver {
    private int position;
    private List<VideoList.ResultBean.VideolistBean> list;
    private VerticalViewPager mVerticalViewPager;
    private String touavatar;
    private String tounick;
    private LinearLayout mobileNet;
    private TextView goOn;
    private NetType netType;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_small_video;
    }

    @Override
    protected boolean isImmerse() {
        return true;
    }

    @Override
    protected void main(Bundle savedInstanceState) {
        SPUtils.put("MobleNET_PlayVideo", false);
        // Registered before initView so type changes are reported while the pager is built;
        // onDestroy unregisters it.
        NetworkManager.getDefault().setListener(this);
        netType = NetworkUtil.getNetworkType(this);
        initView();
    }

    private void initView() {
        Intent intent = getIntent();
        list = (List<VideoList.ResultBean.VideolistBean>) intent.getSerializableExtra("list");
        touavatar = intent.getStringExtra("touavatar");
        tounick = intent.getStringExtra("tounick");
        position = intent.getIntExtra("position", 0);

        mobileNet = findViewById(R.id.net_mobile);
        goOn = findViewById(R.id.go_on);
        goOn.setOnClickListener((v)->{
            SPUtils.put("MobleNET_PlayVideo", true);
            EventBus.getDefault().post("start");
            mobileNet.setVisibility(View.GONE);
        });

        // Checks the type read once in main, so a screen opened on CMWAP starts with the overlay
        // shown and "stop" posted.
        if (netType.equals(NetType.CMWAP)){
            mobileNet.setVisibility(View.VISIBLE);
            EventBus.getDefault().post("stop");
        }

        mVerticalViewPager = findViewById(R.id.mVerticalViewPager);
        VerticalViewPagerAdapter adapter = new VerticalViewPagerAdapter(getSupportFragmentManager());
        //水平默认开启滑动效果，如果需要垂直滑动效果就需要设置为true
        mVerticalViewPager.setVertical(true);
        // Keeps up to 10 pages on each side of the current one alive, so nearby videos are not
        // rebuilt when swiping back.
        mVerticalViewPager.setOffscreenPageLimit(10);//缓存10个页面的数据
        adapter.setUrlList(list,touavatar,tounick);
        mVerticalViewPager.setAdapter(adapter);
        mVerticalViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        // Passing false jumps straight to the chosen video without a scroll animation.
        mVerticalViewPager.setCurrentItem(position,false);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        SPUtils.put("MobleNET_PlayVideo", false);
        NetworkManager.getDefault().unRegisterListener();
        if (list!=null){
            // Empties the list object received from the intent once the listener is unregistered.
            list.clear();
            list=null;
        }
        mVerticalViewPager = null;
    }

    @Override
    public void onConnect(NetType type) {
        // Each connect event re-evaluates the type: CMWAP shows the overlay and posts "stop",
        // while any other type hides it without posting "start".
        if (type.equals(NetType.CMWAP)){
            mobileNet.setVisibility(View.VISIBLE);
            EventBus.getDefault().post("stop");
        }else {
            mobileNet.setVisibility(View.GONE);
        }

    }

    @Override
    public void onDisConnect() {
        // Shows the literal text "onDisConnect" as a toast.
        ToastUtil.show("onDisConnect");
    }

}
