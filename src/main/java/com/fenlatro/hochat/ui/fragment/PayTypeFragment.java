/*
 * A bottom dialog shows one purchasable item and lets the user choose between a Google row and a
 * PayPal row, then asks the server for a payment order. onCreateDialog reads the item details from
 * the fragment arguments, and initView binds the views and fills them in. Each row click swaps the
 * selection drawables and sets sdkId. The pay button encrypts a query string built from sdkId,
 * payId, money and coins, sends it on an IO thread and handles the reply on the main thread. A
 * reply with code "1" opens WebActivity on the returned URL only when PayPal is chosen; any other
 * code shows the server's message.
 */
package com.fenlatro.hochat.ui.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.umeng.analytics.MobclickAgent;
import com.fenlatro.hochat.R;
import com.fenlatro.hochat.model.PayBean;
import com.fenlatro.hochat.net.HttpUtil;
import com.fenlatro.hochat.ui.WebActivity;
import com.fenlatro.hochat.util.DESUtrl;
import com.fenlatro.hochat.util.ToastUtil;
import com.fenlatro.hochat.util.img.ImgLoader;
import com.fenlatro.hochat.util.pay.base.BasePayBean;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class PayTypeFragment extends DialogFragment implements View.OnClickListener {

    private Dialog dialog;
    private LinearLayout root;
    private RelativeLayout google, paypal;
    private LinearLayout paypalView;
    private ImageView icon, selectGoogle, selectPaypal;
    private TextView diamond, money, freeNum, pay;

    private String mGoods, mMoney, mFreeNum, mDiamond, from, payId, goodsId;
    private PayCallBack callBack;
    private Intent intent;
    /**
     * Sent as "sdkid": "1" for the Google row, which is selected by default, and "0" for PayPal.
     */
    private String sdkId = "1";

    public void setCallBackValue(PayCallBack callBack) {
        this.callBack = callBack;
    }

    public interface PayCallBack {
        void googlePay(String goodsId, String num);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = new Dialog(getActivity(), R.style.dialog_gift);
        dialog.setContentView(R.layout.layout_pay_type);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.DialogAnimation);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // The window fills the whole screen, so the root layout covers the area around the sheet,
        // and tapping it dismisses the dialog the same way an outside tap would.
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        // Arguments must be set before the dialog is shown; a missing "from" falls back to
        // "diamond".
        Bundle bundle = getArguments();
        from = bundle.getString("from", "diamond");
        mGoods = bundle.getString("goods");
        mMoney = bundle.getString("money");
        mFreeNum = bundle.getString("free");
        mDiamond = bundle.getString("diamond");
        payId = bundle.getString("payid");
        goodsId = bundle.getString("goodsid");
        initView();
        return dialog;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.root:
                dialog.dismiss();
                break;
            case R.id.google_layout:
                ImgLoader.display(R.drawable.paytype_select_shape, selectGoogle);
                ImgLoader.display(R.drawable.paytype_nor_shape, selectPaypal);
                sdkId = "1";
                break;
            case R.id.paypal_layout:
                ImgLoader.display(R.drawable.paytype_select_shape, selectPaypal);
                ImgLoader.display(R.drawable.paytype_nor_shape, selectGoogle);
                sdkId = "0";
                break;
            case R.id.pay:
                // The diamond amount from the arguments is sent as the coins value.
                pay(mMoney, mDiamond);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("PayTypeFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("PayTypeFragment");
    }

    private void pay(String money, String coins) {
        // If encryption throws, json stays null and the request is still sent with it.
        String json = null;
        try {
            // For sdkId "0", money "4.99" and diamond "500" the plain text is
            // "sdkid=0&payid=<payid>&money=4.99&coins=500" before DES encryption.
            json = DESUtrl.encryptDES(
                    "sdkid=" + sdkId +
                            "&payid=" + payId +
                            "&money=" + money +
                            "&coins=" + coins
            );
        } catch (Exception e) {
            e.printStackTrace();
        }

        HttpUtil.getInstance().pay(json)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BasePayBean<PayBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BasePayBean<PayBean> payBeanBasePayBean) {

                        // Only code "1" counts as success; with the Google row selected (sdkId
                        // "1") a success reply does nothing in this method.
                        if (payBeanBasePayBean.getCode().equals("1")) {
                            if (sdkId.equals("0")) {
                                intent = new Intent(getActivity(), WebActivity.class);
                                intent.putExtra("url", payBeanBasePayBean.getResult().getPayurl());
                                // WebActivity also gets the server's sysbrowser flag and a fixed
                                // title.
                                intent.putExtra("sysbrowser", payBeanBasePayBean.getResult().getSysbrowser());
                                intent.putExtra("Title", "PayPal");
                                getActivity().startActivity(intent);
                                dialog.dismiss();
                            }

                        } else {
                            ToastUtil.show(payBeanBasePayBean.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void initView() {
        root = dialog.findViewById(R.id.root);
        root.setOnClickListener(this);

        google = dialog.findViewById(R.id.google_layout);
        paypal = dialog.findViewById(R.id.paypal_layout);
        google.setOnClickListener(this);
        paypal.setOnClickListener(this);

        paypalView = dialog.findViewById(R.id.paypal_visible);

        icon = dialog.findViewById(R.id.icon);
        diamond = dialog.findViewById(R.id.diamond);
        money = dialog.findViewById(R.id.money);
        freeNum = dialog.findViewById(R.id.free_num);
        pay = dialog.findViewById(R.id.pay);
        pay.setOnClickListener(this);

        selectGoogle = dialog.findViewById(R.id.google_select);
        selectPaypal = dialog.findViewById(R.id.paypal_select);
        selectPaypal.setOnClickListener(this);
        selectGoogle.setOnClickListener(this);

        // In diamond mode the PayPal row is shown; for any other "from" value it is hidden, so
        // sdkId keeps its default "1" unless PayPal was already tapped.
        if (from.equals("diamond")) {
            ImgLoader.display(R.mipmap.icon_coins, icon);
            paypalView.setVisibility(View.VISIBLE);
        } else {
            ImgLoader.display(R.mipmap.personnel_vip, icon);
            paypalView.setVisibility(View.GONE);
        }
        diamond.setText(mGoods);
        // Money "4.99" is shown as "$4.99", and a free amount of "50" as "+50".
        money.setText("$" + mMoney);
        freeNum.setText("+" + mFreeNum);
    }

}
