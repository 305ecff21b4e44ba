/*
 * Shows a pop-up style VIP purchase list built from the separate pop price list in the cached
 * configuration, using the same parse-and-validate flow as the full VIP page. Beneath a zooming
 * banner of four image-and-text pages with indicator dots sits a vertical product list. The pager
 * starts at item 8000 and the handler only ever moves it forward by one, so each page maps to a
 * banner and a dot through its index modulo the dot count. Touching the banner pauses
 * auto-rotation and lifting the finger resumes it. Purchase, VIP-state refresh and back handling
 * mirror PayVipActivity, and onDestroy additionally destroys the list adapter.
 */
package com.fenlatro.hochat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;
import com.fenlatro.hochat.MyApplication;
import com.fenlatro.hochat.R;
import com.fenlatro.hochat.adapter.VipBayAdapter;
import com.fenlatro.hochat.adapter.VipBayPagerAdapter;
import com.fenlatro.hochat.dialog.SelPayDialg;
import com.fenlatro.hochat.model.CommBean;
import com.fenlatro.hochat.model.ConfBean;
import com.fenlatro.hochat.model.VipBannerBean;
import com.fenlatro.hochat.net.BaseObserver;
import com.fenlatro.hochat.net.HttpUtil;
import com.fenlatro.hochat.ui.base.BaseActivity;
import com.fenlatro.hochat.util.ConditionUtil;
import com.fenlatro.hochat.util.Constant;
import com.fenlatro.hochat.util.DESUtrl;
import com.fenlatro.hochat.util.SPUtils;
import com.fenlatro.hochat.util.ToastUtil;
import com.fenlatro.hochat.util.UmHelper;
import com.fenlatro.hochat.util.pay.BillingUtil;
import com.fenlatro.hochat.widget.BaseTitle;
import com.fenlatro.hochat.widget.GridItemDecoration;
import com.fenlatro.hochat.widget.RecyclerViewClickListener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 弹出购买界面
 */
public class PayVipBayActivity extends BaseActivity{

    private BaseTitle vip_title;
    private View top_view;
    //规则
    private ViewPager vip_tips;
    private VipBayPagerAdapter mVipPagerAdapter;
    private LinearLayout point_layout;
    /**
     * Indicator dot views in banner order. The dot for pager item i is at i % size.
     */
    private ArrayList<View> mPointList;

    private RecyclerView vip_listview;
    private VipBayAdapter vipBayAdapter;
    private LinearLayoutManager layoutManager;
    private Gson gson;
    /**
     * Entries from the pop price list, not the regular VIP price list. Rows map one-to-one to
     * indexes here.
     */
    private List<ConfBean.ResultBean.PopvippricelistBean> mList;
    private List<VipBannerBean> bannerlist;

    private String sdkId;

    private CompositeDisposable mCompositeDisposable;//rx


    /**
     * 循环播放
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Rescheduled before any check, so ticks continue until a touch-down or onDestroy
            // removes them.
            handler.sendEmptyMessageDelayed(0, 3000);
            if (mVipPagerAdapter == null) {
                return;
            }
            if (mVipPagerAdapter == null) {
                return;
            }
            // Rotation is gated on the number of products, not on the number of banners, so a
            // single product keeps the banner still.
            int count = mList!=null?mList.size():0;
            if (count > 1) {
                pageindex = vip_tips.getCurrentItem();
                // Steps forward without wrapping. ViewPager clamps an index past its last page to
                // the last one.
                vip_tips.setCurrentItem(pageindex+1, true);
            }
        }
    };
    private int pageindex;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_vipbay;
    }

    @Override
    protected boolean isImmerse() {
        return false;
    }

    @Override
    protected void main(Bundle savedInstanceState) {
        String conf_json = (String) SPUtils.get(Constant.conf_json,"");
        if(!conf_json.equals("")){
            try {
                gson = new Gson();
                ConfBean confBean = gson.fromJson(conf_json, ConfBean.class);
                mList = confBean.getResult().getPopvippricelist();
                // An empty list toasts and closes. A parse failure or null list is only printed in
                // the catch, and the activity stays open without views set up.
                if (mList.size() > 0) {
                    mCompositeDisposable = new CompositeDisposable();
                    BillingUtil.getInstance().clientConnection(this,null);
                    sdkId = (String)SPUtils.get(Constant.PaySdkId, "1");
                    initView();
                    initImmersionBar();
                    initBannerData();
                }else {
                    ToastUtil.show(R.string.product_data_failed);
                    finish();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }else {
            ToastUtil.show(R.string.configuration_error);
            finish();
        }
    }



    /**
     * 初始化轮播图片数据
     */
    private void initBannerData() {
        bannerlist = new ArrayList<>();
        bannerlist.add(new VipBannerBean(R.mipmap.unlock_vip_page1, "", getResources().getString(R.string.open_vip_tips1)));
        bannerlist.add(new VipBannerBean(R.mipmap.unlock_vip_page2, "", getResources().getString(R.string.open_vip_tips2)));
        bannerlist.add(new VipBannerBean(R.mipmap.unlock_vip_page3, "", getResources().getString(R.string.open_vip_tips3)));
        bannerlist.add(new VipBannerBean(R.mipmap.unlock_vip_page4, "", getResources().getString(R.string.open_vip_tips4)));
        mVipPagerAdapter = new VipBayPagerAdapter(bannerlist,R.layout.vip_bay_banner);
        vip_tips.setAdapter(mVipPagerAdapter);
        // Starts far from item 0 so the user can also swipe backwards. The dot index 8000 % 4 = 0
        // matches the first dot, which initPointList marks as selected.
        vip_tips.setCurrentItem(8000,true);
        // Keeps three pages on each side alive, so neighbours exist when the zoom transform is
        // applied.
        vip_tips.setOffscreenPageLimit(3); //设置缓存的页面数量
        vip_tips.setPageTransformer(true, new ZoomOutPageTransformer());

        vip_tips.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:// 点击停止自动轮播
                        // A finger-down cancels the pending tick so the banner does not move under
                        // the user's finger.
                        handler.removeMessages(0);
                        break;
                    case MotionEvent.ACTION_UP:// 抬起继续自动轮播
                        // Lifting the finger restarts the three-second countdown from zero.
                        handler.sendEmptyMessageDelayed(0, 3000);
                        break;
                    default:
                        break;
                }
                // Returning false lets the ViewPager still receive the touch and handle swipes.
                return false;
            }
        });

        findViewById(R.id.vip_ll).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Consumes every touch that reaches vip_ll, so it is not passed on to views behind
                // it.
                return true;
            }
        });

        vip_tips.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                try {
                    // All dots are reset to the small unselected style first; then only the
                    // current one is widened.
                    clearPoint();
                    if (mPointList != null) {
                        // Maps the unbounded pager index to a dot. For example, page 8001 with 4
                        // dots selects dot 1.
                        View select_v = mPointList.get(i % mPointList.size());
                        // The selected dot is Display_Width/30 wide, while unselected dots are
                        // square with side Display_Height/160.
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Constant.Display_Width/30, Constant.Display_Height/160);
                        params.setMargins(10, 0, 0, 0);
                        select_v.setLayoutParams(params);
                        select_v.setBackgroundResource(R.drawable.point_vipsel);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // 开启定时任务
        handler.sendEmptyMessageDelayed(0, 3000);
        // Runs after bannerlist is filled, so one dot is created per banner (four here).
        initPointList();
    }

    private void clearPoint() {
        if (mPointList == null) {
            return;
        }
        for (View v : mPointList) {
            // Square unselected dot with the same 10px left margin as the selected one, so the row
            // spacing stays constant.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Constant.Display_Height/160, Constant.Display_Height/160);
            params.setMargins(10, 0, 0, 0);
            v.setLayoutParams(params);
            v.setBackgroundResource(R.drawable.point_vipnosel);
        }
    }

    /**
     * 状态栏
     */
    private void initImmersionBar() {
        ImmersionBar.with(this).statusBarView(top_view).statusBarDarkFont(true).init();
    }

    private void initView(){
        top_view = findViewById(R.id.top_view);
        vip_title = findViewById(R.id.vip_title);
        vip_title.setBackListener(view -> {
            UmHelper.reportExitPayVip();
            Intent data = new Intent();
            setResult(Constant.BackPayCode,data);
            finish();
        });
        vip_tips = findViewById(R.id.vip_tips);
        point_layout = findViewById(R.id.point_layout);

        vip_listview = findViewById(R.id.vip_listview);
        // One product per row, vertically.
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        vip_listview.setLayoutManager(layoutManager);

        vipBayAdapter = new VipBayAdapter(new WeakReference<>(this), mList);
        vip_listview.setAdapter(vipBayAdapter);

        int itemSpace = 2;
        int color = getResources().getColor(R.color.translucent);
        vip_listview.addItemDecoration(new GridItemDecoration(this, itemSpace, color){
            @Override
            public boolean[] getItemSidesIsHaveOffsets(int position) {
                return new boolean[]{false, true, false, false};
            }
        });
        vip_listview.addOnItemTouchListener(new RecyclerViewClickListener(this, vip_listview, new RecyclerViewClickListener.OnItemClickListener(){

            @Override
            public void onItemClick(View view, int position) {
                goPay(mList.get(position).getPayid(),mList.get(position).getPricename(),mList.get(position).getPrice(),mList.get(position).getPriceskuid());
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));
    }

    /**
     * 初始化轮播图的底部指示点
     */
    private void initPointList() {
        // Clears previously added dots so that rebuilding does not duplicate them.
        if (point_layout != null) {
            point_layout.removeAllViews();
        }
        if (mPointList == null) {
            mPointList = new ArrayList<>();
        } else {
            mPointList.clear();
        }
        // A null banner list yields no dots.
        for (int i = 0; i < (bannerlist ==null?0:bannerlist.size()); i++) {
            // Dot 0 starts selected to match the initial pager item 8000, since 8000 % 4 = 0.
            if (i == 0) {
                View view = new View(MyApplication.getContext());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Constant.Display_Width/30, Constant.Display_Height/160);
                params.setMargins(10, 0, 0, 0);
                view.setLayoutParams(params);
                view.setBackgroundResource(R.drawable.point_vipsel);
                mPointList.add(view);
                point_layout.addView(view);
            } else {
                View view = new View(MyApplication.getContext());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Constant.Display_Height / 160,Constant.Display_Height / 160);
                params.setMargins(10, 0, 0, 0);
                view.setLayoutParams(params);
                view.setBackgroundResource(R.drawable.point_vipnosel);
                mPointList.add(view);
                point_layout.addView(view);
            }
        }
    }

    private void goPay(String payid ,String goodName,String goodPrice,String priceskuid){
        // Unlike PayVipActivity, no selection event is reported here, and the direct order passes
        // an empty string where that screen passes fromuid.
        if(ConditionUtil.getPayList()!=null) {
            SelPayDialg selPayDialg = new SelPayDialg();
            Bundle bundle = new Bundle();
            bundle.putInt("good_type", 0);
            bundle.putString("payid", payid);
            bundle.putString("good_name", goodName);
            bundle.putString("good_price", goodPrice);
            bundle.putString("priceskuid", priceskuid);
            bundle.putString("SkuType", "subs");
            selPayDialg.setArguments(bundle);
            selPayDialg.show(getSupportFragmentManager(), "SelPayDialg");
        }else {
            BillingUtil.getInstance().getOrder(sdkId,payid,priceskuid,goodName,goodPrice,"subs","","8","");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the stored VIP flag on every resume, including after returning from payment.
        requestVip();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) &&(event.getAction()==KeyEvent.ACTION_DOWN)) {
            UmHelper.reportExitPayVip();
            Intent data = new Intent();
            setResult(Constant.BackPayCode,data);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 检查会员
     */
    public void requestVip() {
        String state = "";
        try {
            state = DESUtrl.encryptDES("");
        }catch (Exception e){
            e.printStackTrace();
        }
        HttpUtil.getInstance().getUserVipState(state)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<CommBean>(){
                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        if (mCompositeDisposable != null) {
                            mCompositeDisposable.add(d);
                        }
                    }
                    @Override
                    public void onNext(CommBean result) {
                        super.onNext(result);
                        // Only code "1" with isvip "1" writes the flag. Other results leave it
                        // untouched.
                        if(result != null && "1".equals(result.getCode())) {
                            if("1".equals(result.getResult().getIsvip())){
                                SPUtils.put(Constant.isvip,"1");
                            }
                        }
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 解除订阅
        if (mCompositeDisposable != null) {
            // Disposes the pending VIP request so its callback cannot reach a destroyed screen.
            mCompositeDisposable.clear();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if(vipBayAdapter!=null){
            // The list adapter is torn down here as well, which PayVipActivity does not do for its
            // grid adapter.
            vipBayAdapter.destroy();
        }
        BillingUtil.getInstance().destroy();
    }

    /**
     * Scales pages by distance from the centre. A page at position 0 is full size, and pages a
     * full width or more away sit at MIN_SCALE.
     */
    public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
        private static final float MIN_SCALE = 0.85f;
        private static final float MAX_SCALE = 1.0f;

        @Override
        public void transformPage(View view, float position) {
            // Pages beyond one width to the left stay at the minimum size.
            if (position < -1) {
                // 当你的位置远离屏幕最左边时 (最多只能到屏幕的最左边 所以最底下的负数就是 -1)
                view.setScaleX(MIN_SCALE);
                view.setScaleY(MIN_SCALE);
            } else if (position <= 1) {
                // Linear in distance. For example, position 0.5 gives 0.85 + 0.15 × 0.5 = 0.925.
                float scaleFactor = MIN_SCALE + (MAX_SCALE - MIN_SCALE) * (1 - Math.abs(position));
                view.setScaleX(scaleFactor);
                //让左右之间的图片显示出一定图片的距离 这样可以更清楚的看到 我的X已经缩小了多少
                if (position > 0) { //往左边拉的时候
                    // Shifts the page by scaleFactor pixels, a value between 0.85 and 1, toward
                    // the centre. A centred page (position 0) is not shifted.
                    view.setTranslationX(-scaleFactor);
                } else if (position < 0) {
                    view.setTranslationX(scaleFactor); //向右边拉的时候
                }
                //y轴同理
                view.setScaleY(scaleFactor);
            } else {
                //这里和第一个一样
                view.setScaleX(MIN_SCALE);
                // Pages beyond one width to the right get the same minimum scale as those on the
                // left.
                view.setScaleY(MIN_SCALE);
                view.setScaleY(MIN_SCALE);
            }
        }
    }
}
