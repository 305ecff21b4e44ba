/*
 * Shows a centered offer that unlocks a profile with one VIP subscription plan, taken from the
 * configuration JSON cached in SPUtils, above a banner pager that turns by itself. onCreateDialog
 * builds the window, then initData parses the config, picks the plan at the server-given index,
 * connects billing, and calls initView and initBannerData to fill the views and start the banner
 * timer. On a FriendDetailView host the pay button asks the server to unlock; on any other host it
 * starts a purchase through SelPayDialg or BillingUtil.getOrder. A successful payment posts
 * PayBean on EventBus and closes the dialog. The handler reschedules itself every 3 seconds until
 * onDestroy removes its messages.
 */
package com.fenlatro.hochat.dialog;

import android.app.Dialog;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.fenlatro.hochat.R;
import com.fenlatro.hochat.adapter.VipPayPagerAdapter;
import com.fenlatro.hochat.model.ConfBean;
import com.fenlatro.hochat.model.PayBean;
import com.fenlatro.hochat.model.VipBannerBean;
import com.fenlatro.hochat.presenter.FriendDetailPresenter;
import com.fenlatro.hochat.util.ConditionUtil;
import com.fenlatro.hochat.util.Constant;
import com.fenlatro.hochat.util.SPUtils;
import com.fenlatro.hochat.util.ToastUtil;
import com.fenlatro.hochat.util.UmHelper;
import com.fenlatro.hochat.util.pay.BillingUtil;
import com.fenlatro.hochat.view.FriendDetailView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class UnlockDialog extends DialogFragment {

    /**
     * Pay SDK id read from SPUtils, defaulting to "1", and passed to BillingUtil.getOrder when no
     * pay-method list exists.
     */
    private String sdkId;
    private Dialog dialog;
    private TextView original_price;      // old price
    private TextView price_tv;      // current price
    private TextView nothanks_tv;      // cancellation pay
    private TextView discount_tv;   // discount
    private TextView buy_layout_tv; // price name
    private TextView pay_tv;        // go immediately recharge
    private ViewPager vip_tips;

    private List<VipBannerBean> bannerlist;
    private VipPayPagerAdapter mVipPagerAdapter;

    private int pageindex;
    /**
     * Each message first queues the next one 3000 ms later and then moves the pager one page on,
     * so the loop continues until onDestroy removes the messages.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            handler.sendEmptyMessageDelayed(0, 3000);
            if (mVipPagerAdapter == null) return;
            if (mVipPagerAdapter == null) return;
            int count = mVipPagerAdapter.getCount();
            if (count > 1) {
                pageindex = vip_tips.getCurrentItem();
                // Wraps to the first page, e.g. with 4 pages and current item 3, (3 + 1) % 4 = 0.
                pageindex = ((pageindex + 1) % count);
                vip_tips.setCurrentItem(pageindex, true);
            }
        }
    };

    /**
     * fromuid and fromtype come from the arguments and are forwarded to both the unlock request
     * and the order; show_type is the analytics label and is set to "" when absent.
     */
    private String fromuid = "";
    private String fromtype;
    private String show_type = "";
    private ArrayList<ConfBean.ResultBean.VippricelistBean> vipList;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        dialog = new Dialog(getActivity(), R.style.dialog_gift2);
        dialog.setContentView(R.layout.unlock_dialog);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        // Reports the close only on ACTION_DOWN, so one back press is counted once; returning
        // false lets the dialog still handle back and cancel, since it is cancelable.
        dialog.setOnKeyListener((dialogInterface, i, keyEvent) -> {
            if (i == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                UmHelper.reportCloseUnlockDialog(show_type);
            }
            return false;
        });
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.DialogAnimation);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);

        // Runs after setContentView so the findViewById calls in initView can find the layout's
        // views.
        initData();
        return dialog;
    }

    private void initData() {
        String conf_json = (String) SPUtils.get(Constant.conf_json, "");
        if (!"".equals(conf_json)) {
            ConfBean confBean = new Gson().fromJson(conf_json, ConfBean.class);

            if (confBean != null && confBean.getResult() != null) {
                vipList = (ArrayList<ConfBean.ResultBean.VippricelistBean>) confBean.getResult().getVippricelist();
            }

            // An empty index string keeps the default plan index 0.
            String vipunlockpopindex = confBean.getResult().getVipunlockpopindex();    // Get server unlock cost index
            int index = 0;
            if (!vipunlockpopindex.isEmpty()) {
                index = Integer.parseInt(vipunlockpopindex);
            }

            // Needs at least two plans and an index inside the list, e.g. size 3 with index 3
            // fails; on failure it shows a toast and closes without building the views.
            if (vipList == null || vipList.size() <= 1 || vipList.size() <= index) {
                ToastUtil.show(R.string.product_data_failed);
                dismissAllowingStateLoss();
                return;
            }

            // The billing callback fires on a completed purchase; posting PayBean lets other
            // EventBus subscribers react before this dialog closes.
            BillingUtil.getInstance().clientConnection(getActivity(), new BillingUtil.GooglePayCallBack() {
                @Override
                public void paySuccess() {
                    EventBus.getDefault().post(new PayBean());
                    dismissAllowingStateLoss();
                }
            });

            sdkId = (String) SPUtils.get(Constant.PaySdkId, "1");
            initView(index);
            initBannerData();
            // Arguments are read after initView, but the click listeners read fromuid and fromtype
            // only when tapped, so they still get these values.
            Bundle arguments = getArguments();
            if (arguments != null) {
                fromuid = arguments.getString("fromuid", "");
                fromtype = arguments.getString("fromtype", "");
                show_type = arguments.getString("show_type");
                // The show event is reported only for a non-empty show_type; a null one becomes ""
                // so later close reports get a string.
                if (!"".equals(show_type) && show_type != null) {
                    UmHelper.reportShowUnlockFriendDataUi(show_type);
                } else {
                    show_type = "";
                }
            }
        }else {
            ToastUtil.show(R.string.configuration_error);
            dismissAllowingStateLoss();
        }
    }


    /**
     * Jump directly to the recharge interface
     */
    private void goPay(String payid, String good_name, String good_price, String priceskuid) {
        // With a pay-method list the user chooses a method in SelPayDialg, which gets the plan as
        // a subscription ("subs", good_type 0); without one the order goes straight to BillingUtil
        // with sdkId.
        UmHelper.reportUnlockVipGoPay();
        if (ConditionUtil.getPayList() != null) {
            SelPayDialg payDialg = new SelPayDialg();
            Bundle bundle = new Bundle();
            bundle.putInt("good_type", 0);
            bundle.putString("payid", payid);
            bundle.putString("good_name", good_name);
            bundle.putString("good_price", good_price);
            bundle.putString("priceskuid", priceskuid);
            bundle.putString("SkuType", "subs");
            bundle.putString("fromuid", fromuid);
            bundle.putString("fromtype", fromtype);
            payDialg.setArguments(bundle);
            payDialg.show(getActivity().getSupportFragmentManager(), "SelPayDialg");
        } else {
            BillingUtil.getInstance().getOrder(sdkId, payid, priceskuid, good_name, good_price, "subs", fromuid, String.valueOf(fromtype), "");
        }
    }

    private void initView(int index) {
        nothanks_tv = dialog.findViewById(R.id.nothanks_tv);
        vip_tips = dialog.findViewById(R.id.vip_tips);
        discount_tv = dialog.findViewById(R.id.discount_tv);
        // Keeps only the number from the discount text, e.g. "30%OFF" becomes "30".
        discount_tv.setText(vipList.get(index).getExtraGiveTxt().replace("%", "").replace("OFF", ""));
        original_price = dialog.findViewById(R.id.original_price);
        original_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // Set price strikethrough
        // m is the plan's discount factor from getExtraGiveDiamond; it falls back to 0.5 when that
        // value does not parse.
        float m = 0.5f;
        try {
            m = Float.parseFloat(vipList.get(index).getExtraGiveDiamond());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Commas are stripped so the price parses as a float, e.g. "1,299.00" becomes "1299.00".
        String s1 = BillingUtil.getOnlyPrice(vipList.get(index).getPriceskuid(), vipList.get(index).getPrice()).replace(",", "");
        // The struck-through price is the current price divided by the factor, e.g. 9.99 / 0.5 =
        // 19.98, printed with two decimals after the currency.
        Float p = Float.parseFloat(s1) / m;
        original_price.setText(BillingUtil.getCurrency(vipList.get(index).getPriceskuid(), vipList.get(index).getPrice()) + " " + String.format("%.2f", p));
        buy_layout_tv = dialog.findViewById(R.id.buy_layout_tv);
        buy_layout_tv.setText(vipList.get(index).getPricename());
        price_tv = dialog.findViewById(R.id.price_tv);
        price_tv.setText(BillingUtil.getLocalPrice(vipList.get(index).getPriceskuid(), "$ " + vipList.get(index).getPrice()));
        pay_tv = dialog.findViewById(R.id.pay_tv);
        // On a profile host unlock(true) sends the VIP unlock request and returns true, which
        // skips the payment; otherwise the plan is bought, with its diamond field passed as the
        // goods name.
        pay_tv.setOnClickListener((v) -> {
            if (unlock(true)) return;
            goPay(vipList.get(index).getPayid(), vipList.get(index).getDiamond(), BillingUtil.getOnlyPrice(vipList.get(index).getPriceskuid(), vipList.get(index).getPrice()), vipList.get(index).getPriceskuid());
        });
        // The diamond unlock option is shown only on a FriendDetailView host; on any other host
        // its click reaches unlock(false), which returns at once.
        dialog.findViewById(R.id.unlock_diamond_tv).setVisibility(getActivity() instanceof FriendDetailView ? View.VISIBLE : View.GONE);
        dialog.findViewById(R.id.unlock_diamond_tv).setOnClickListener(v -> unlock(false));
        nothanks_tv.setOnClickListener((v) -> {
            UmHelper.reportCloseUnlockDialog(show_type);
            dismissAllowingStateLoss();
        });
    }

    /**
     * On a profile the choice unlocks through the server, with VIP or with diamonds.
     */
    private boolean unlock(boolean vip) {
        // Builds a new presenter for each call and attaches it to the host activity, sends the
        // request, then closes the dialog; returning true tells the caller the click is handled.
        if (!(getActivity() instanceof FriendDetailView)) return false;
        FriendDetailPresenter presenter = new FriendDetailPresenter();
        presenter.attach((FriendDetailView) getActivity());
        presenter.requestUnlock(fromuid, fromtype, vip);
        dismissAllowingStateLoss();
        return true;
    }

    /**
     * Four fixed pages from local resources; the first automatic page turn comes 3 seconds after
     * the adapter is set.
     */
    private void initBannerData() {
        bannerlist = new ArrayList<>();
        //Add page data
        bannerlist.add(new VipBannerBean(R.mipmap.unlock_vip_banner1, getResources().getString(R.string.open_vip_title1), getResources().getString(R.string.open_vip_tips1)));
        bannerlist.add(new VipBannerBean(R.mipmap.unlock_vip_banner2, getResources().getString(R.string.open_vip_title2), getResources().getString(R.string.open_vip_tips2)));
        bannerlist.add(new VipBannerBean(R.mipmap.unlock_vip_banner3, getResources().getString(R.string.open_vip_title3), getResources().getString(R.string.open_vip_tips3)));
        bannerlist.add(new VipBannerBean(R.mipmap.unlock_vip_banner4, getResources().getString(R.string.open_vip_title4), getResources().getString(R.string.open_vip_tips4)));
        mVipPagerAdapter = new VipPayPagerAdapter(bannerlist, R.layout.unlock_vip_banner);
        vip_tips.setAdapter(mVipPagerAdapter);
        handler.sendEmptyMessageDelayed(0, 3000);

    }

    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        // Reports the show, then commits with state loss allowed so showing after the host saved
        // its state does not throw.
        UmHelper.reportShowUnlockDialog();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(this, tag);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bannerlist != null) {
            bannerlist.clear();
            bannerlist = null;
        }
        // Releases the billing connection made in initData; removing all handler messages stops
        // the banner loop.
        BillingUtil.getInstance().destroy();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }
}
