/*
 * Lets the user buy diamonds from the price list stored in the cached config JSON. The first entry
 * is preselected, and a billing client connection is opened that loads the balance once ready.
 * Tapping a grid item copies that item's fields and calls goPay. goPay opens SelPayDialg when
 * ConditionUtil has a pay list, or orders directly through BillingUtil when it does not. The coin
 * balance is fetched through getCoins on connect, on every resume and on each PaySuccessEvent.
 * Leaving by the title back arrow or the Back key reports the exit and returns
 * Constant.BackPayCode.
 */
package com.fenlatro.hochat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;
import com.fenlatro.hochat.R;
import com.fenlatro.hochat.adapter.DiamondPayAdapter;
import com.fenlatro.hochat.dialog.SelPayDialg;
import com.fenlatro.hochat.interfaces.OnItemClickListener;
import com.fenlatro.hochat.model.CommBean;
import com.fenlatro.hochat.model.ConfBean;
import com.fenlatro.hochat.model.PaySuccessEvent;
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
import com.fenlatro.hochat.widget.MyGridView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;

public class PayDiamondActivity extends BaseActivity {

    /**
     * Filled from the config in main, and cleared and set to null in onDestroy.
     */
    private ArrayList<ConfBean.ResultBean.DiamondpricelistBean> diamondList;

    private BaseTitle diamond_title;
    private TextView totalTv;
    private MyGridView mPayView;
    /**
     * These fields describe the product currently selected; they start as the first list entry and
     * are overwritten on each tap.
     */
    private String diamond;
    private String goodsId;
    private String sdkId;
    private String payId;
    private String goodsName;
    private String money;
    private DiamondPayAdapter mAdapter;
    /**
     * Collects each getCoins subscription through doOnSubscribe so that onDestroy can cancel all
     * of them.
     */
    private final CompositeDisposable mDisposables = new CompositeDisposable();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pay_diamond;
    }

    @Override
    protected boolean isImmerse() {
        return true;
    }

    @Override
    protected void main(Bundle savedInstanceState) {
        // A missing config reads as "" and ends the screen with a configuration error toast.
        String conf_json = (String) SPUtils.get(Constant.conf_json, "");
        if (!conf_json.equals("")) {
            ConfBean mBean = new Gson().fromJson(conf_json, ConfBean.class);
            // The cast holds because Gson builds List fields as ArrayList by default.
            diamondList = (ArrayList) mBean.getResult().getDiamondpricelist();
            if (diamondList.size() > 0) {
                // sdkId defaults to "1" when nothing is stored; it is read only when the list has
                // items.
                sdkId=(String) SPUtils.get(Constant.PaySdkId, "1");
                money = diamondList.get(0).getPrice();
                diamond = diamondList.get(0).getDiamond();
                goodsId = diamondList.get(0).getPriceskuid();
                payId = diamondList.get(0).getPayid();
                // initView runs without waiting for the connection; the callback only refreshes
                // the balance.
                BillingUtil.getInstance().clientConnection(PayDiamondActivity.this, () -> {
                    getDiamond();
                });
                initView();

            } else {
                ToastUtil.show(R.string.product_data_failed);
                finish();
            }
        } else {
            ToastUtil.show(R.string.configuration_error);
            finish();
        }
    }

    public void initImmersionBar() {
        ImmersionBar.with(this).statusBarView(R.id.title_view).init();
    }

    private void initView() {
        diamond_title = findViewById(R.id.diamond_title);
        diamond_title.setTitleTextColor(R.color.black6);
        diamond_title.setBackListener(view -> {
            UmHelper.reportExitPayDiamond();
            Intent intent = new Intent();
            // Same steps as the Back key handler: report the exit, set BackPayCode as the result,
            // then finish.
            setResult(Constant.BackPayCode, intent);
            finish();
        });

        totalTv = findViewById(R.id.diamond_AvailableNum);
        mPayView = findViewById(R.id.pay_mubi_item_layout);

        mAdapter = new DiamondPayAdapter(this, diamondList);
        // goPay reads these fields, so it always uses the item tapped last.
        mAdapter.setClickListener((OnItemClickListener<ConfBean.ResultBean.DiamondpricelistBean>) (data, position) -> {
            payId = data.getPayid();
            goodsId = data.getPriceskuid();
            diamond = data.getDiamond();
            money = data.getPrice();
            goPay();

        });
        mPayView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

    }

    /**
     * 去购买
     */
    private void goPay() {
        //上报购买金额
        UmHelper.reportDiamondSelGoodsPay(diamond,money);

        // A non-null pay list opens the chooser dialog with good_type 0, the selected product and
        // SkuType "inapp"; otherwise the order goes straight to BillingUtil.
        if (ConditionUtil.getPayList() != null) {
            SelPayDialg mSelPayDialg = new SelPayDialg();
            Bundle bundle = new Bundle();
            bundle.putInt("good_type", 0);
            bundle.putString("payid", payId);
            bundle.putString("good_name", diamond);
            bundle.putString("good_price", money);
            bundle.putString("priceskuid", goodsId);
            bundle.putString("SkuType", "inapp");//商品类型
            mSelPayDialg.setArguments(bundle);
            mSelPayDialg.show(getSupportFragmentManager(), "SelPayDialg");
        } else {
            // The direct order uses the stored sdkId and passes fixed values for its remaining
            // arguments.
            BillingUtil.getInstance().getOrder(sdkId, payId, goodsId, diamond, money, "inapp", "", "", "7");
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        getDiamond();
    }

    @Subscribe
    public void onEventMainThread(PaySuccessEvent event) {
        // Refreshes the balance after any PaySuccessEvent, so a completed purchase shows up on
        // screen.
        getDiamond();//刷新数据
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the ACTION_DOWN of the Back key is handled, and returning true stops the default
        // back handling from also running.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            UmHelper.reportExitPayDiamond();
            Intent intent = new Intent();
            setResult(Constant.BackPayCode, intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 获取当前钻石数
     */
    public void getDiamond() {
        // Starts as null here, so if encryption of the empty payload throws, getCoins is called
        // with null.
        String des = null;
        //  DES加密
        try {
            des = DESUtrl.encryptDES("");
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpUtil.getInstance().getCoins(des)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(mDisposables::add)
                .subscribe(new BaseObserver<CommBean>() {
                    @Override
                    public void onNext(CommBean commBean) {
                        // Code "1" puts the coin count in the label, and any other code shows the
                        // server message; the null check covers calls made before initView has set
                        // totalTv.
                        if ("1".equals(commBean.getCode())) {
                            if (totalTv != null) {
                                totalTv.setText(commBean.getResult().getCoins());
                            }
                        } else {
                            ToastUtil.show(commBean.getMsg());
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the disposables cancels pending balance requests so that onNext cannot touch
        // views after destroy.
        mDisposables.clear();
        if (null != diamondList) {
            diamondList.clear();
            diamondList = null;
        }
        // Releases the billing connection that was opened in main.
        BillingUtil.getInstance().destroy();
        mAdapter=null;

    }
}
