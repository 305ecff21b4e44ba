/*
 * Shows a single offer taken from the first entry of the config's quit-box price list. It displays
 * the offer's name, its diamond amount with optional VIP days, and a currency-and-price pay
 * button. onCreateDialog registers with EventBus, reads the pay sdk id, fills the fields in
 * initData and reports the show through UmHelper. A PaySuccessEvent or the BillingUtil success
 * callback closes the dialog. Pay either opens SelPayDialg or orders directly through BillingUtil,
 * depending on ConditionUtil.getPayList(), and onDismiss unregisters from EventBus and releases
 * BillingUtil.
 */
package com.fenlatro.hochat.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.fenlatro.hochat.R;
import com.fenlatro.hochat.model.ConfBean;
import com.fenlatro.hochat.model.PaySuccessEvent;
import com.fenlatro.hochat.util.ConditionUtil;
import com.fenlatro.hochat.util.Constant;
import com.fenlatro.hochat.util.SPUtils;
import com.fenlatro.hochat.util.TextRender;
import com.fenlatro.hochat.util.UmHelper;
import com.fenlatro.hochat.util.pay.BillingUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class QuitPayboxDialog extends DialogFragment implements View.OnClickListener {
    private Dialog dialog;
    private TextView introduce;
    private TextView good_name;
    private TextView pay;           //继续支付
    private SpannableStringBuilder diamonstr;

    private String price;
    private String pricename;
    private String diamond;

    private String priceskuid;
    private String payid;
    private String vipdays;
    private String currency;
    /**
     * Read from preferences with a default of "0" and used only on the direct getOrder path.
     */
    private String sdkId;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = new Dialog(getActivity(), R.style.dialog_gift2);
        dialog.setContentView(R.layout.layout_quitpaybox);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);  //此处可以设置dialog显示的位置为居中
        window.setWindowAnimations(R.style.DialogAnimation);  //添加动画
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wl);
        // Registered here and unregistered in onDismiss or in initData's catch; the pair must stay
        // matched, since EventBus throws when an object is registered twice.
        EventBus.getDefault().register(this);
        // Must be set before initData, because the pay button that uses it is wired inside
        // initView.
        sdkId = (String) SPUtils.get(Constant.PaySdkId, "0");
        initData();
        UmHelper.reportShowBackDialog();
        return dialog;
    }

    @Subscribe
    public void onEventMainThread(PaySuccessEvent event) {
        dismissAllowingStateLoss();
    }

    private void initData() {
        try {
            String jsonString = (String) SPUtils.get(Constant.conf_json, "");
            //商品列表
            ConfBean bean = new Gson().fromJson(jsonString, ConfBean.class);
            List<ConfBean.ResultBean.QuitboxpricelistBean> list = bean.getResult().getQuitboxpricelist();
            // With an empty list, nothing is filled in and no listeners are attached. The dialog
            // still shows its bare layout and stays registered until it is dismissed.
            if (list.size() > 0) {
                pricename = list.get(0).getPricename();
                priceskuid = list.get(0).getPriceskuid();
                // Price and currency are obtained from BillingUtil using the sku id and the
                // configured price. They are shown together as "currency price" on the pay button
                // and passed on as the order price.
                price = BillingUtil.getOnlyPrice(list.get(0).getPriceskuid(), list.get(0).getPrice());
                currency = BillingUtil.getCurrency(list.get(0).getPriceskuid(), list.get(0).getPrice());
                payid = list.get(0).getPayid();
                diamond = list.get(0).getDiamond();
                vipdays = list.get(0).getVipdays();
                initView();
            }
        } catch (Exception e) {
            // Undoes the registration made in onCreateDialog before dismissing, so a failed config
            // read leaves no subscriber behind.
            EventBus.getDefault().unregister(this);
            dismissAllowingStateLoss();
            e.printStackTrace();
        }
    }

    public void show(FragmentManager manager, String tag) {
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }


    private void initView() {
        dialog.findViewById(R.id.close).setOnClickListener(this);
        introduce = dialog.findViewById(R.id.introduce);
        good_name = dialog.findViewById(R.id.good_name);
        pay = dialog.findViewById(R.id.pay);
        introduce.setText(pricename);
        // An empty vipdays string gives a plain diamond line. For example, "7" appends "+7 Days
        // VIP" after the coin icon.
        if (vipdays.equals("")) {
            diamonstr = TextRender.create_diamonstr(diamond, R.mipmap.icon_coins, "");
        } else {
            diamonstr = TextRender.create_diamonstr(diamond, R.mipmap.icon_coins, "+" + vipdays + " Days VIP");
        }

        good_name.setText(diamonstr);
        pay.setText(currency + " " + price);
        pay.setOnClickListener(this);
        //连接结算客户端
        BillingUtil.getInstance().clientConnection(getActivity(), new BillingUtil.GooglePayCallBack() {
            @Override
            public void paySuccess() {
                dismissAllowingStateLoss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.pay) {
            // The click is reported before either payment route is taken.
            UmHelper.reportClickBackPay();
            if (ConditionUtil.getPayList() != null) {
                SelPayDialg selpaydialg = new SelPayDialg();
                Bundle bundle = new Bundle();
                bundle.putInt("good_type", 0);
                bundle.putString("payid", payid);
                bundle.putString("good_name", diamond);
                bundle.putString("good_price", price);
                bundle.putString("priceskuid", priceskuid);
                // Uses the "inapp" SkuType, on this route and on the direct getOrder path alike.
                bundle.putString("SkuType", "inapp");//关键
                selpaydialg.setArguments(bundle);
                selpaydialg.show(getActivity().getSupportFragmentManager(), "SelPayDialg");
            } else {
                // Sends empty strings for the two caller fields, unlike PayVipDialog, which passes
                // fromuid and fromtype.
                BillingUtil.getInstance().getOrder(sdkId, payid, priceskuid, diamond, price, "inapp", "", "", "");
            }
        } else if (v.getId()== R.id.close)
            dismissAllowingStateLoss();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        EventBus.getDefault().unregister(this);
        BillingUtil.getInstance().destroy();//缓存释放
    }
}
