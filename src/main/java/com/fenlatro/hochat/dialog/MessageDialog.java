/*
 * Shows a message-unlock offer with three subscription plans taken from the cached config JSON,
 * each with its name, per-day price and full price. When the dialog is built, initView binds the
 * views and loads the user's avatar. initData then parses the config, connects billing and fills
 * the three slots from price-list entries 1, 2 and 0. Tapping a slot highlights it and records the
 * matching list index in vipPosition. The upgrade button passes the entry at that index to goPay,
 * which opens SelPayDialg as a child fragment or orders directly through BillingUtil. onDestroy
 * tears down the shared BillingUtil instance.
 */
package com.fenlatro.hochat.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.google.gson.Gson;
import com.fenlatro.hochat.R;
import com.fenlatro.hochat.model.ConfBean;
import com.fenlatro.hochat.util.ConditionUtil;
import com.fenlatro.hochat.util.Constant;
import com.fenlatro.hochat.util.SPUtils;
import com.fenlatro.hochat.util.ToastUtil;
import com.fenlatro.hochat.util.UmHelper;
import com.fenlatro.hochat.util.img.ImgLoader;
import com.fenlatro.hochat.util.pay.BillingUtil;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Implements the click listener itself, so onClick handles every tap on the slot containers, the
 * close icon and the upgrade button.
 */
public class MessageDialog extends DialogFragment implements View.OnClickListener {
    private Dialog dialog;
    /**
     * Tap targets for the three plan slots; each wraps a plain and a highlighted version of its
     * slot.
     */
    private LinearLayout message_vip_linear1, message_vip_linear2, message_vip_linear3;
    private ImageView dialog_message_exit;
    private LinearLayout message_first_vip, message_second_vip, message_third_vip;
    private TextView message_first_month, message_second_month, message_third_month;
    private TextView message_first_single, message_second_single, message_third_single;
    private TextView message_first_price, message_second_price, message_third_price;
    /**
     * Highlighted versions of the slots; only the second slot uses the "small" layout as its
     * highlighted form. The chage* methods keep exactly one version of each slot visible.
     */
    private LinearLayout message_big_first_vip, message_small_second_vip, message_big_third_vip;
    private TextView message_big_first_month, message_small_second_month, message_big_third_month;
    private TextView message_big_first_single, message_small_second_single, message_big_third_single;
    private TextView message_big_first_price, message_small_second_price, message_big_third_price;
    private TextView message_first_viptv, message_second_viptv, message_third_viptv, dialog_message_upgradle;
    private TextView message_big_first_viptv, message_small_second_viptv, message_big_third_viptv;
    private ImageView dialog_message_icon;
    /**
     * Index into mList of the chosen plan. It starts at 0, the entry shown in the third slot, so
     * upgrading before any slot is tapped buys that plan.
     */
    private int vipPosition;
    /**
     * Stays null if no config is cached or parsing fails before assignment, which turns the
     * upgrade button into a no-op.
     */
    private List<ConfBean.ResultBean.VippricelistBean> mList;
    private Gson gson;
    /**
     * Preference value with default "1"; only the direct getOrder path in goPay uses it.
     */
    private String sdkId;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = new Dialog(getActivity(), R.style.dialog_gift2);
        // Inflated with no parent because the dialog supplies the window root; initView can bind
        // before setContentView since it searches this view directly.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_message, null);
        initView(view);
        dialog.setContentView(view);
        // Stays cancelable, so the back key still closes the dialog even though outside taps do
        // not.
        dialog.setCancelable(true);
        //点击空白处不消失
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.DialogBottonTranslationAnimation);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        // Must come after initView, because the price setters write into the text views bound
        // there.
        initData();
        UmHelper.reportShowVisitorsUnlock();
        return dialog;
    }

    private void initData() {
        String conf = (String) SPUtils.get(Constant.conf_json, "");
        // With no cached config the slots stay empty and no toast is shown.
        if (!conf.equals("")) {
            try {
                gson = new Gson();
                ConfBean recBean = gson.fromJson(conf, ConfBean.class);
                mList = recBean.getResult().getVippricelist();
                // Any non-empty list passes, but entries 1, 2 and 0 are read next; a shorter list
                // makes get throw, and the catch below absorbs it after the slots already filled.
                if (mList.size() > 0) {
                    // When the billing connection calls back, the dialog closes and the isvip
                    // preference is set to "1".
                    BillingUtil.getInstance().clientConnection(getActivity(), () -> {
                        dismissAllowingStateLoss();
                        SPUtils.put(Constant.isvip, "1");
                    });
                    sdkId = (String) SPUtils.get(Constant.PaySdkId, "1");
                    // Fixed mapping of slots to entries: first slot shows entry 1, second shows
                    // entry 2, third shows entry 0. onClick relies on the same mapping for
                    // vipPosition.
                    setOneMonthData(mList.get(1));
                    setThreeMonthsData(mList.get(2));
                    setYearData(mList.get(0));
                } else {
                    ToastUtil.show(R.string.product_data_failed);
                }
            } catch (Exception e) {
                // Also catches parse failures of prices or vipdays thrown inside the setters,
                // leaving any slot that was not yet filled blank.
                e.printStackTrace();
            }
        }
    }

    /**
     * Fills both versions of the third slot; setThreeMonthsData and setOneMonthData do the same
     * for the second and first slots.
     */
    private void setYearData(ConfBean.ResultBean.VippricelistBean vippricelistBean) {
        if (vippricelistBean != null) {
            // The plan name is shown with the text "VIP" removed.
            message_third_month.setText(vippricelistBean.getPricename().replace("VIP", ""));
            message_big_third_month.setText(vippricelistBean.getPricename().replace("VIP", ""));
            //每日单价, 保留两位小数
            String priceData = BillingUtil.getOnlyPrice(vippricelistBean.getPriceskuid(), vippricelistBean.getPrice()).replace(",", "");
            // Per-day price is the resolved price divided by vipdays; 1299.00 over "365" gives
            // 3.5589…, shown as "3.56" by the 0.00 format below.
            double price = (Double.parseDouble(priceData)) / (Integer.parseInt(vippricelistBean.getVipdays()));
            message_third_single.setText(Html.fromHtml(getActivity().getResources().getString(R.string.msg_vip_price, BillingUtil.getCurrency(vippricelistBean.getPriceskuid(), vippricelistBean.getPrice()), new DecimalFormat("0.00").format(price))));
            message_big_third_single.setText(Html.fromHtml(getActivity().getResources().getString(R.string.msg_vip_price, BillingUtil.getCurrency(vippricelistBean.getPriceskuid(), vippricelistBean.getPrice()), new DecimalFormat("0.00").format(price))));
            // The full-price label joins the currency with the raw config price, not the value
            // from getOnlyPrice used for the per-day figure.
            message_third_price.setText(BillingUtil.getCurrency(vippricelistBean.getPriceskuid(), vippricelistBean.getPrice()) + vippricelistBean.getPrice());
            message_big_third_price.setText(BillingUtil.getCurrency(vippricelistBean.getPriceskuid(), vippricelistBean.getPrice()) + vippricelistBean.getPrice());
        }
    }

    /**
     * Fills the second slot's plain and small versions, with the same name, per-day and full-price
     * steps as setYearData.
     */
    private void setThreeMonthsData(ConfBean.ResultBean.VippricelistBean vippricelistBean) {
        if (vippricelistBean != null) {
            message_second_month.setText(vippricelistBean.getPricename().replace("VIP", ""));
            message_small_second_month.setText(vippricelistBean.getPricename().replace("VIP", ""));
            //每日单价, 保留两位小数
            String priceData2 = BillingUtil.getOnlyPrice(vippricelistBean.getPriceskuid(), vippricelistBean.getPrice()).replace(",", "");
            double price = (Double.parseDouble(priceData2)) / (Integer.parseInt(vippricelistBean.getVipdays()));
            message_second_single.setText(Html.fromHtml(getActivity().getResources().getString(R.string.msg_vip_price, BillingUtil.getCurrency(vippricelistBean.getPriceskuid(), vippricelistBean.getPrice()), new DecimalFormat("0.00").format(price))));
            message_small_second_single.setText(Html.fromHtml(getActivity().getResources().getString(R.string.msg_vip_price, BillingUtil.getCurrency(vippricelistBean.getPriceskuid(), vippricelistBean.getPrice()), new DecimalFormat("0.00").format(price))));
            message_second_price.setText(BillingUtil.getCurrency(vippricelistBean.getPriceskuid(), vippricelistBean.getPrice()) + vippricelistBean.getPrice());
            message_small_second_price.setText(BillingUtil.getCurrency(vippricelistBean.getPriceskuid(), vippricelistBean.getPrice()) + vippricelistBean.getPrice());
        }
    }

    /**
     * Fills the first slot's plain and big versions, with the same name, per-day and full-price
     * steps as setYearData.
     */
    private void setOneMonthData(ConfBean.ResultBean.VippricelistBean vippricelistBean) {
        if (vippricelistBean != null) {
            message_first_month.setText(vippricelistBean.getPricename().replace("VIP", ""));
            message_big_first_month.setText(vippricelistBean.getPricename().replace("VIP", ""));
            //每日单价, 保留两位小数
            String priceData1 = BillingUtil.getOnlyPrice(vippricelistBean.getPriceskuid(), vippricelistBean.getPrice()).replace(",", "");
            double price = (Double.parseDouble(priceData1)) / (Integer.parseInt(vippricelistBean.getVipdays()));
            message_first_single.setText(Html.fromHtml(getActivity().getResources().getString(R.string.msg_vip_price, BillingUtil.getCurrency(vippricelistBean.getPriceskuid(), vippricelistBean.getPrice()), new DecimalFormat("0.00").format(price))));
            message_big_first_single.setText(Html.fromHtml(getActivity().getResources().getString(R.string.msg_vip_price, BillingUtil.getCurrency(vippricelistBean.getPriceskuid(), vippricelistBean.getPrice()), new DecimalFormat("0.00").format(price))));
            message_first_price.setText(BillingUtil.getCurrency(vippricelistBean.getPriceskuid(), vippricelistBean.getPrice()) + vippricelistBean.getPrice());
            message_big_first_price.setText(BillingUtil.getCurrency(vippricelistBean.getPriceskuid(), vippricelistBean.getPrice()) + vippricelistBean.getPrice());
        }
    }


    /**
     * Binds every view and registers this dialog as click listener on the three slot containers,
     * the close icon and the upgrade button.
     */
    private void initView(View view) {
        message_vip_linear1 = view.findViewById(R.id.message_vip_linear1);
        message_vip_linear2 = view.findViewById(R.id.message_vip_linear2);
        message_vip_linear3 = view.findViewById(R.id.message_vip_linear3);
        dialog_message_exit = view.findViewById(R.id.dialog_message_exit);
        message_vip_linear1.setOnClickListener(this);
        message_vip_linear2.setOnClickListener(this);
        message_vip_linear3.setOnClickListener(this);
        dialog_message_exit.setOnClickListener(this);

        message_first_vip = view.findViewById(R.id.message_first_vip);
        message_second_vip = view.findViewById(R.id.message_second_vip);
        message_third_vip = view.findViewById(R.id.message_third_vip);
        message_first_month = view.findViewById(R.id.message_first_month);
        message_second_month = view.findViewById(R.id.message_second_month);
        message_third_month = view.findViewById(R.id.message_third_month);
        message_first_single = view.findViewById(R.id.message_first_single);
        message_second_single = view.findViewById(R.id.message_second_single);
        message_third_single = view.findViewById(R.id.message_third_single);
        message_first_price = view.findViewById(R.id.message_first_price);
        message_second_price = view.findViewById(R.id.message_second_price);
        message_third_price = view.findViewById(R.id.message_third_price);

        message_big_first_vip = view.findViewById(R.id.message_big_first_vip);
        message_small_second_vip = view.findViewById(R.id.message_small_second_vip);
        message_big_third_vip = view.findViewById(R.id.message_big_third_vip);
        message_big_first_month = view.findViewById(R.id.message_big_first_month);
        message_small_second_month = view.findViewById(R.id.message_small_second_month);
        message_big_third_month = view.findViewById(R.id.message_big_third_month);
        message_big_first_single = view.findViewById(R.id.message_big_first_single);
        message_small_second_single = view.findViewById(R.id.message_small_second_single);
        message_big_third_single = view.findViewById(R.id.message_big_third_single);
        message_big_first_price = view.findViewById(R.id.message_big_first_price);
        message_small_second_price = view.findViewById(R.id.message_small_second_price);
        message_big_third_price = view.findViewById(R.id.message_big_third_price);

        dialog_message_upgradle = view.findViewById(R.id.dialog_message_upgradle);
        dialog_message_upgradle.setOnClickListener(this);
        dialog_message_icon = view.findViewById(R.id.dialog_message_icon);
        // The stored avatar is drawn as a circle, with conversation_icon as the placeholder when
        // it is empty or fails to load.
        String avatar = (String) SPUtils.get(Constant.u_avatar, "");
        ImgLoader.displayCircle(avatar, dialog_message_icon, R.mipmap.conversation_icon);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each container highlights its slot and stores the index of the entry that initData
            // put there.
            case R.id.message_vip_linear1:
                chageFirstVip();
                vipPosition = 1;
                break;
            case R.id.message_vip_linear2:
                chageSecondVip();
                vipPosition = 2;
                break;
            case R.id.message_vip_linear3:
                chageThirdVip();
                // The third slot holds entry 0, so it maps back to index 0 rather than 3.
                vipPosition = 0;
                break;
            case R.id.dialog_message_exit:
                if (dialog != null) {
                    // Closes the dialog directly, which onDestroy still follows with the billing
                    // teardown.
                    dialog.dismiss();
                }
                break;
            case R.id.dialog_message_upgradle://查看消息支付
                // Reports the click and pays for the chosen entry; the raw config price and plan
                // name go to goPay.
                if (mList != null) {
                    UmHelper.reportVisitorsClickUnlock(mList.get(vipPosition).getPayid(), mList.get(vipPosition).getPricename(), mList.get(vipPosition).getPrice(), mList.get(vipPosition).getPriceskuid());
                    goPay(mList.get(vipPosition).getPayid(), mList.get(vipPosition).getPricename(), mList.get(vipPosition).getPrice(), mList.get(vipPosition).getPriceskuid());
                }
                break;
        }
    }

    private void chageFirstVip() {
        message_first_vip.setVisibility(View.GONE);
        message_big_first_vip.setVisibility(View.VISIBLE);
        message_small_second_vip.setVisibility(View.GONE);
        message_second_vip.setVisibility(View.VISIBLE);
        message_third_vip.setVisibility(View.VISIBLE);
        message_big_third_vip.setVisibility(View.GONE);
    }

    private void chageSecondVip() {
        message_first_vip.setVisibility(View.VISIBLE);
        message_big_first_vip.setVisibility(View.GONE);
        message_second_vip.setVisibility(View.GONE);
        message_small_second_vip.setVisibility(View.VISIBLE);
        message_third_vip.setVisibility(View.VISIBLE);
        message_big_third_vip.setVisibility(View.GONE);
    }

    private void chageThirdVip() {
        message_first_vip.setVisibility(View.VISIBLE);
        message_big_first_vip.setVisibility(View.GONE);
        message_small_second_vip.setVisibility(View.GONE);
        message_second_vip.setVisibility(View.VISIBLE);
        message_third_vip.setVisibility(View.GONE);
        message_big_third_vip.setVisibility(View.VISIBLE);
    }

    /**
     * Same branch as the unlock dialog: the payment list decides between a chooser and a direct
     * "subs" order. Here no from-uid or from-type goes into the bundle, and the direct order uses
     * "7".
     */
    private void goPay(String payid, String pricename, String price, String priceskuid) {
        UmHelper.reportVIPSelGoodsPay(pricename, price);
        if (ConditionUtil.getPayList() != null) {
            SelPayDialg selPayDialg = new SelPayDialg();
            Bundle bundle = new Bundle();
            bundle.putInt("good_type", 0);
            bundle.putString("payid", payid);
            bundle.putString("good_name", pricename);
            bundle.putString("good_price", price);
            bundle.putString("priceskuid", priceskuid);
            bundle.putString("SkuType", "subs");
            selPayDialg.setArguments(bundle);
            // Shown in the child fragment manager, so the chooser is tied to this dialog and goes
            // away when it is destroyed.
            selPayDialg.show(getChildFragmentManager(), "SelPayDialg");
        } else {
            BillingUtil.getInstance().getOrder(sdkId, payid, priceskuid, pricename, price, "subs", "", "7", "");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The BillingUtil singleton is destroyed whenever this dialog is destroyed, whether or not
        // anything was bought.
        BillingUtil.getInstance().destroy();
    }
}
