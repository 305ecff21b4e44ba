/*
 * Shows a VIP purchase grid built from the price list that is cached in preferences as
 * configuration JSON. main parses that JSON, and only when the list is non-empty does it connect
 * billing, build the two-column product grid and start a four-image banner that the handler
 * advances every three seconds. Tapping a product calls goPay, which either opens the
 * payment-method dialog with the product in its arguments or orders the subscription directly
 * through BillingUtil. Each resume asks the server for the VIP state and stores a positive answer.
 * Leaving reports the exit and sets the BackPayCode result, and onDestroy releases subscriptions,
 * pending banner messages and the billing connection.
 */
package com.fenlatro.hochat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;
import com.fenlatro.hochat.R;
import com.fenlatro.hochat.adapter.VipAdapter;
import com.fenlatro.hochat.adapter.VipBannerAdapter;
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
 * 支付VIP界面
 */
public class PayVipActivity extends BaseActivity{

    private BaseTitle vip_title;
    private View top_view;
    //规则
    private ViewPager vip_tips;
    private VipBannerAdapter mVipPagerAdapter;
    private RecyclerView vip_listview;
    private LinearLayoutManager layoutManager;
    private Gson gson;
    /**
     * Price entries from the cached configuration. Grid positions map one-to-one to indexes here,
     * because the adapter is built from this same list.
     */
    private List<ConfBean.ResultBean.VippricelistBean> mList;
    private List<VipBannerBean> bannerlist;

    /**
     * Payment SDK id read from preferences, defaulting to "1" when unset. It is passed as the
     * first argument of the direct order.
     */
    private String sdkId;

    /**
     * Holds the requestVip subscriptions. It stays null when main bails out early, which is why
     * the observer checks it before adding.
     */
    private CompositeDisposable mCompositeDisposable;//rx

    /**
     * Optional "fromuid" intent extra, forwarded to the direct order. It is null when the launcher
     * did not supply it.
     */
    private String fromuid;


    /**
     * 循环播放
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The message is rescheduled before any check, so once started the three-second loop
            // keeps running until onDestroy removes it.
            handler.sendEmptyMessageDelayed(0, 3000);
            if (mVipPagerAdapter == null) {
                return;
            }
            if (mVipPagerAdapter == null) {
                return;
            }
            int count = mVipPagerAdapter.getCount();
            // With a single page there is nothing to rotate.
            if (count > 1) {
                pageindex = vip_tips.getCurrentItem();
                // Wraps back to the first page. With 4 banners, item 3 becomes (3 + 1) % 4 = 0.
                pageindex = (pageindex + 1) % count;
                vip_tips.setCurrentItem(pageindex, true);
            }
        }
    };
    private int pageindex;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pay_vip;
    }

    @Override
    protected boolean isImmerse() {
        return false;
    }

    @Override
    protected void main(Bundle savedInstanceState) {
        // Yields an empty string when no configuration was saved; that case toasts and closes the
        // screen.
        String conf_json = (String) SPUtils.get(Constant.conf_json,"");
        if(!conf_json.equals("")){
            try {
                gson = new Gson();
                ConfBean confBean = gson.fromJson(conf_json, ConfBean.class);
                mList = confBean.getResult().getVippricelist();
                // An empty list closes the screen. A null list or a JSON parse failure throws
                // instead and lands in the catch, which also closes it.
                if (mList.size() > 0) {
                    mCompositeDisposable = new CompositeDisposable();
                    BillingUtil.getInstance().clientConnection(this,null);
                    sdkId = (String)SPUtils.get(Constant.PaySdkId, "1");
                    fromuid = getIntent().getStringExtra("fromuid");
                    // initView must run before initImmersionBar and initBannerData, because they
                    // use top_view and vip_tips, which are looked up there.
                    initView();
                    initImmersionBar();
                    initBannerData();
                }else {
                    ToastUtil.show(R.string.product_data_failed);
                    finish();
                }
            }catch (Exception e){
                e.printStackTrace();
                ToastUtil.show(R.string.configuration_error);
                finish();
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
        bannerlist.add(new VipBannerBean(R.mipmap.vip_banner1, "", ""));
        bannerlist.add(new VipBannerBean(R.mipmap.vip_banner2, "", ""));
        bannerlist.add(new VipBannerBean(R.mipmap.vip_banner3, "", ""));
        bannerlist.add(new VipBannerBean(R.mipmap.vip_banner4, "", ""));
        mVipPagerAdapter = new VipBannerAdapter(bannerlist);
        vip_tips.setAdapter(mVipPagerAdapter);
        // 开启定时任务
        handler.sendEmptyMessageDelayed(0, 3000);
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
        vip_title.hideBottomLine();
        vip_title.setBackListener(view -> {
            UmHelper.reportExitPayVip();
            Intent data = new Intent();
            setResult(Constant.BackPayCode,data);
            finish();
        });
        vip_tips = findViewById(R.id.vip_tips);
        vip_tips.setPageMargin(26);

        vip_listview = findViewById(R.id.vip_listview);
        // Two products per row.
        layoutManager = new GridLayoutManager(this, 2);
        vip_listview.setLayoutManager(layoutManager);

        vip_listview.setAdapter(new VipAdapter(new WeakReference<>(this), mList));

        int itemSpace = 15;
        int color = getResources().getColor(R.color.translucent);
        vip_listview.addItemDecoration(new GridItemDecoration(this, itemSpace, color){
            @Override
            public boolean[] getItemSidesIsHaveOffsets(int position) {
                return new boolean[]{true, true, true, false};
            }
        });
        vip_listview.addOnItemTouchListener(new RecyclerViewClickListener(this, vip_listview, new RecyclerViewClickListener.OnItemClickListener(){

            @Override
            public void onItemClick(View view, int position) {
                // The touch position is used directly as the mList index, relying on the adapter
                // showing mList in order.
                goPay(mList.get(position).getPayid(),mList.get(position).getPricename(),mList.get(position).getPrice(),mList.get(position).getPriceskuid());
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));
    }

    private void goPay(String payid ,String goodName,String goodPrice,String priceskuid){
        UmHelper.reportVIPSelGoodsPay(goodName,goodPrice);

        // When a pay list exists, the user picks a method in the dialog, which receives the
        // product as arguments. Otherwise the order goes straight to BillingUtil.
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
            // Direct subscription order ("subs") carrying this screen's fromuid, which may be
            // null.
            BillingUtil.getInstance().getOrder(sdkId,payid,priceskuid,goodName,goodPrice,"subs",fromuid,"9","");
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from an external payment flow, so a finished
        // purchase is picked up here.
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
            // If encryption throws, state stays empty and the request is still sent.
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
                        // Only a code of "1" with isvip "1" writes the flag. Any other answer
                        // leaves the stored value unchanged, so this method never clears VIP
                        // status.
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
            // Disposes any in-flight VIP request so its callback cannot run after the activity is
            // gone.
            mCompositeDisposable.clear();
        }
        if (handler != null) {
            // Drops the pending banner tick. Nulling the field afterwards keeps later code from
            // reusing it.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        BillingUtil.getInstance().destroy();
    }
}
