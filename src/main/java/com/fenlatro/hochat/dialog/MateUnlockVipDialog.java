/*
 * Shows a centred unlock prompt and, when the user taps unlock, starts buying one subscription
 * plan read from the cached config JSON. The plan's position in the config price list comes from
 * the config's vipunlockpopindex value. A tap reads the config, picks that entry, connects billing
 * and hands the entry to goPay. goPay then either opens SelPayDialg so the user can choose a
 * payment method, or orders directly through BillingUtil. Config or product problems show a toast
 * and close the dialog, and onDestroy tears down the shared BillingUtil instance.
 */
package com.fenlatro.hochat.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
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
import com.fenlatro.hochat.util.ConditionUtil;
import com.fenlatro.hochat.util.Constant;
import com.fenlatro.hochat.util.SPUtils;
import com.fenlatro.hochat.util.ToastUtil;
import com.fenlatro.hochat.util.UmHelper;
import com.fenlatro.hochat.util.pay.BillingUtil;

import java.util.ArrayList;

//配对时通过弹框解锁vip
public class MateUnlockVipDialog extends DialogFragment {
    private Dialog dialog;
    private TextView unlock_tv, close_tv;
    /**
     * Read from preferences with default "1" just before goPay runs; only the direct getOrder path
     * uses it.
     */
    private String sdkId;
    /**
     * Filled only when unlock is tapped, from the config's price list.
     */
    private ArrayList<ConfBean.ResultBean.VippricelistBean> vipList;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = new Dialog(getActivity(), R.style.dialog_gift2);
        dialog.setContentView(R.layout.dialog_mateunlock_vip);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.DialogAnimation);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        // Must run after setContentView, because the dialog's findViewById searches the content
        // view set above.
        initView();
        UmHelper.reportShowMateUnlock();
        return dialog;
    }

    private void initView() {
        unlock_tv = dialog.findViewById(R.id.unlock_tv);
        close_tv = dialog.findViewById(R.id.close_tv);
        // The allowing-state-loss dismiss does not throw if the host has already saved its state.
        dialog.findViewById(R.id.close_img).setOnClickListener(v -> dismissAllowingStateLoss());
        close_tv.setOnClickListener(v -> dismissAllowingStateLoss());
        // The config is read only on this tap, not when the dialog is built, so each tap re-reads
        // the cached JSON.
        unlock_tv.setOnClickListener(v -> initData());
    }

    private void initData() {
        // An empty default means no config has been cached; that case goes to the
        // configuration_error toast below.
        String conf = (String) SPUtils.get(Constant.conf_json, "");
        if (!"".equals(conf)) {
            Gson gson = new Gson();
            ConfBean recBean = gson.fromJson(conf, ConfBean.class);
            if (recBean != null && recBean.getResult() != null)
                vipList = (ArrayList<ConfBean.ResultBean.VippricelistBean>) recBean.getResult().getVippricelist();
            // vipunlockpopindex selects the plan; for example "2" picks the third entry in the
            // list.
            String vipPopIndex = recBean.getResult().getVipunlockpopindex();
            int vipIndex = 0;
            // An empty index string keeps index 0; a non-numeric string makes parseInt throw.
            if (!vipPopIndex.isEmpty()) vipIndex = Integer.parseInt(vipPopIndex);
            // Needs at least two plans and an index inside the list; with 3 plans, index 2 passes
            // and index 3 goes to the product_data_failed branch.
            if (vipList != null && vipList.size() > 1 && vipList.size() > vipIndex) {
                // The callback given to the billing connection closes this dialog.
                BillingUtil.getInstance().clientConnection(getActivity(), () -> dismissAllowingStateLoss());
                sdkId = (String) SPUtils.get(Constant.PaySdkId, "1");
                // The plan's diamond value is passed as the goods name, and the price is the one
                // BillingUtil.getOnlyPrice resolves for the sku.
                goPay(vipList.get(vipIndex).getPayid(), vipList.get(vipIndex).getDiamond(), BillingUtil.getOnlyPrice(vipList.get(vipIndex).getPriceskuid(), vipList.get(vipIndex).getPrice()), vipList.get(vipIndex).getPriceskuid());
            } else {
                ToastUtil.show(R.string.product_data_failed);
                dismissAllowingStateLoss();
            }
        } else {
            ToastUtil.show(R.string.configuration_error);
            dismissAllowingStateLoss();
        }
    }

    private void goPay(String payId, String goodName, String goodPrice, String priceSkuId) {
        UmHelper.reportMateUnlockVideoPay();
        // A non-null payment list means a chooser is shown; otherwise the order goes straight to
        // BillingUtil with the stored sdkId.
        if (ConditionUtil.getPayList() != null) {
            SelPayDialg selPayDialg = new SelPayDialg();
            Bundle bundle = new Bundle();
            bundle.putInt("good_type", 0);
            bundle.putString("payid", payId);
            bundle.putString("good_name", goodName);
            bundle.putString("good_price", goodPrice);
            bundle.putString("priceskuid", priceSkuId);
            bundle.putString("SkuType", "subs");
            bundle.putString("fromuid", "");
            bundle.putString("fromtype", "10");
            selPayDialg.setArguments(bundle);
            // Shown in the activity's fragment manager, so the chooser does not depend on this
            // dialog's lifecycle.
            selPayDialg.show(getActivity().getSupportFragmentManager(), "SelPayDialg");
        } else {
            // Ordered as a "subs" sku with "10" as the from-type, the same value the chooser
            // receives in its bundle.
            BillingUtil.getInstance().getOrder(sdkId, payId, priceSkuId, goodName, goodPrice, "subs", "", "10", "");
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Commits with state loss so that showing after onSaveInstanceState does not throw
        // IllegalStateException.
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The BillingUtil singleton is destroyed whenever this dialog is destroyed, including
        // after a plain close.
        BillingUtil.getInstance().destroy();
    }
}
