/*
 * Shows a centered VIP offer with the user's own avatar, five avatars from a cached list of random
 * users, and one subscription plan that the server index picks from the cached config.
 * onCreateDialog inflates the layout, binds its views in initView and then fills them in initData,
 * which writes to those fields and so must run second. Tapping the plan row calls goPay, which
 * opens SelPayDialg as a child fragment or orders directly through BillingUtil. A purchase
 * completed through the billing connection closes the dialog and stores isvip as "1". onDestroy
 * clears the plan list and destroys the billing client.
 */
package com.fenlatro.hochat.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenlatro.hochat.R;
import com.fenlatro.hochat.model.ConfBean;
import com.fenlatro.hochat.model.HomeListBean;
import com.fenlatro.hochat.util.ConditionUtil;
import com.fenlatro.hochat.util.Constant;
import com.fenlatro.hochat.util.SPUtils;
import com.fenlatro.hochat.util.ToastUtil;
import com.fenlatro.hochat.util.UmHelper;
import com.fenlatro.hochat.util.img.ImgLoader;
import com.fenlatro.hochat.util.pay.BillingUtil;

import java.util.ArrayList;
import java.util.List;

public class VisitorVipDialog extends DialogFragment implements View.OnClickListener {

    private Dialog dialog;
    private ImageView vip_dialog_exit;
    private ImageView vip_mine_icon;    // mine icon
    private ImageView vip_random_img1;  // random information1
    private ImageView vip_random_img2;  // random information2
    private ImageView vip_random_img3;  // random information3
    private ImageView vip_random_img4;  // random information4
    private ImageView vip_random_img5;  // random information5
    private RelativeLayout vip_linear;  // Official price
    private TextView vip_item_name;  // Recharge package name
    private TextView vip_item_price;    // Recharge the amount of money
    private String sdkId;
    /**
     * Starts as an empty list, is replaced by the config list in initData and is set to null in
     * onDestroy; onClick checks it before reading a plan.
     */
    private List<ConfBean.ResultBean.VippricelistBean> mList = new ArrayList<>();
    /**
     * Plan index from the server config; stays 0 when the config gives an empty string.
     */
    private int vipindex = 0;
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = new Dialog(getActivity(), R.style.dialog_gift2);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.visitor_vip_layout, null);
        initView(view);
        // Runs before setContentView, which works because the views were found on the inflated
        // view, not through the dialog.
        initData();
        dialog.setContentView(view);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();

        // 更改样式
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.DialogBottonTranslationAnimation);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);

        return dialog;
    }

    private void initData() {
        String randomJson = (String) SPUtils.get("randomJson", "");
        if (!TextUtils.isEmpty(randomJson)) {
            // The cached list is expected to hold at least five users; entries 0 to 4 each fill
            // one of the five images.
            List<HomeListBean.ResultBean.ListBean> listBeans = new Gson().fromJson(randomJson, new TypeToken<List<HomeListBean.ResultBean.ListBean>>() {
            }.getType());
            if (listBeans != null) {
                ImgLoader.loadVisitorVipImg(listBeans.get(0).getAvatar(), vip_random_img1, R.mipmap.conversation_icon, getResources().getColor(R.color.white), 0);
                ImgLoader.loadVisitorVipImg(listBeans.get(1).getAvatar(), vip_random_img2, R.mipmap.conversation_icon, getResources().getColor(R.color.white), 0);
                ImgLoader.loadVisitorVipImg(listBeans.get(2).getAvatar(), vip_random_img3, R.mipmap.conversation_icon, getResources().getColor(R.color.white), 0);
                ImgLoader.loadVisitorVipImg(listBeans.get(3).getAvatar(), vip_random_img4, R.mipmap.conversation_icon, getResources().getColor(R.color.white), 0);
                ImgLoader.loadVisitorVipImg(listBeans.get(4).getAvatar(), vip_random_img5, R.mipmap.conversation_icon, getResources().getColor(R.color.white), 0);
            }
        }

        String avatar = (String) SPUtils.get(Constant.u_avatar, "");
        if (!TextUtils.isEmpty(avatar)) {
            // The user's own avatar is loaded with a circular border only when one is saved;
            // otherwise the layout's image stays.
            ImgLoader.displayCircleBorder(avatar, vip_mine_icon, R.mipmap.conversation_icon, getResources().getColor(R.color.white), 1);
        }
        String jsonString = (String) SPUtils.get(Constant.conf_json, "");   // Local recharge package data
        if (!jsonString.equals("")) {
            // Any parse or lookup error in this block is caught and printed, which leaves the
            // dialog open with the plan texts unset.
            try {
                ConfBean confBean = new Gson().fromJson(jsonString, ConfBean.class);
                String vipunlockpopindex = confBean.getResult().getVipunlockpopindex();    // Get server unlock cost index
                if (!vipunlockpopindex.isEmpty()) {
                    vipindex = Integer.parseInt(vipunlockpopindex);
                }
                mList = confBean.getResult().getVippricelist();
                if (mList.size() > 0) {
                    // Billing callback for a completed purchase: it closes the dialog and marks
                    // the user as VIP in SPUtils.
                    BillingUtil.getInstance().clientConnection(getActivity(), () -> {
                        dismissAllowingStateLoss();
                        SPUtils.put(Constant.isvip, "1");
                    });
                    sdkId = (String) SPUtils.get(Constant.PaySdkId, "1");
                    vip_item_name.setText(mList.get(vipindex).getPricename());
                    String currency = BillingUtil.getCurrency(mList.get(vipindex).getPriceskuid(), mList.get(vipindex).getPrice());
                    // The currency symbol is joined straight to the raw config price with no
                    // space, e.g. a currency "$" and price "9.99" give "$9.99".
                    vip_item_price.setText(currency + mList.get(vipindex).getPrice());
                } else {
                    ToastUtil.show(R.string.product_data_failed);
                    dismissAllowingStateLoss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void initView(View view) {
        vip_dialog_exit = view.findViewById(R.id.vip_dialog_exit);
        vip_dialog_exit.setOnClickListener(this);
        vip_mine_icon = view.findViewById(R.id.vip_mine_icon);
        vip_random_img1 = view.findViewById(R.id.vip_random_img1);
        vip_random_img2 = view.findViewById(R.id.vip_random_img2);
        vip_random_img3 = view.findViewById(R.id.vip_random_img3);
        vip_random_img4 = view.findViewById(R.id.vip_random_img4);
        vip_random_img5 = view.findViewById(R.id.vip_random_img5);
        vip_linear = view.findViewById(R.id.vip_linear);
        vip_linear.setOnClickListener(this);
        vip_item_price = view.findViewById(R.id.vip_item_price);
        vip_item_name = view.findViewById(R.id.vip_item_name);
    }

    /**
     * Jump directly to the recharge interface
     */
    private void goPay(String payid, String good_name, String good_price, String priceskuid) {
        // Reports the chosen plan name and price before either pay path starts.
        UmHelper.reportVIPSelGoodsPay(good_name, good_price);   // 	VIP bottom select rec pay


        if (ConditionUtil.getPayList() != null) {
            SelPayDialg selPayDialg = new SelPayDialg();
            Bundle bundle = new Bundle();
            bundle.putInt("good_type", 0);
            bundle.putString("payid", payid);
            bundle.putString("good_name", good_name);
            bundle.putString("good_price", good_price);
            bundle.putString("priceskuid", priceskuid);
            bundle.putString("SkuType", "subs");
            selPayDialg.setArguments(bundle);
            // Shown through the child fragment manager, so the pay-method dialog is nested in this
            // one's lifecycle.
            selPayDialg.show(getChildFragmentManager(), "SelPayDialg");
        } else {
            // Direct order with an empty fromuid and the fixed fromtype "7".
            BillingUtil.getInstance().getOrder(sdkId, payid, priceskuid, good_name, good_price, "subs", "", "7", "");
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.vip_dialog_exit: // 点击退出
                if (dialog != null) {
                    dialog.dismiss();
                }
                break;
            case R.id.vip_linear: // 点击按钮
                // Guards against an empty list, or one cleared in onDestroy, before the plan at
                // vipindex is read.
                if (mList != null && mList.size() > 0) {
                    goPay(mList.get(vipindex).getPayid(), mList.get(vipindex).getDiamond(), mList.get(vipindex).getPrice(), mList.get(vipindex).getPriceskuid());
                }
                break;
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mList != null) {
            mList.clear();
            mList = null;
        }
        BillingUtil.getInstance().destroy();
    }
}
