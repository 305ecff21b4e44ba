/*
 * Shows a centered VIP purchase dialog. It is built from the plan price list stored as JSON in
 * preferences, with an auto-advancing banner pager above a vertical list of plans. onCreateDialog
 * reads the optional fromuid and fromtype arguments, then initData parses the config. It builds
 * the views only when at least two plans exist; otherwise it shows a toast and dismisses. Tapping
 * a plan either opens SelPayDialg with the plan's ids, name and price or orders directly through
 * BillingUtil, depending on ConditionUtil.getPayList(). A Handler re-posts itself every 3000 ms to
 * turn the banner, and onDestroy stops it and releases BillingUtil.
 */
package com.fenlatro.hochat.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.fenlatro.hochat.R;
import com.fenlatro.hochat.adapter.DialogPayVipAdapter;
import com.fenlatro.hochat.adapter.VipPagerAdapter;
import com.fenlatro.hochat.model.ConfBean;
import com.fenlatro.hochat.util.ConditionUtil;
import com.fenlatro.hochat.util.Constant;
import com.fenlatro.hochat.util.SPUtils;
import com.fenlatro.hochat.util.ToastUtil;
import com.fenlatro.hochat.util.pay.BillingUtil;
import com.fenlatro.hochat.widget.GridItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class PayVipDialog extends DialogFragment {
    private Dialog dialog;
    private ImageView close;
    private ViewPager vip_tips;
    private RecyclerView vip_listview;
    private String fromuid;
    private String fromtype;
    private VipPagerAdapter mVipPagerAdapter;
    /**
     * Index of the banner page most recently moved to; it is recomputed from the pager's current
     * item on every tick.
     */
    private int pageindex;
    private List<Integer> bannerlist;
    private LinearLayoutManager layoutManager;
    private DialogPayVipAdapter adapter;
    private ArrayList<ConfBean.ResultBean.VippricelistBean> vipList;
    /**
     * Defaults to "1" and is replaced in initData by the stored PaySdkId, which also defaults to
     * "1". It is only used on the direct getOrder path.
     */
    private String sdkId = "1";

    /**
     * Optional and may stay null; when set, it is notified before dismissal on back press and on
     * the close button.
     */
    private CloseCallBack callBack;

    public interface CloseCallBack {
        void close();
    }

    public void setCloseCallBack(CloseCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = new Dialog(getActivity(), R.style.dialog_gift2);
        dialog.setContentView(R.layout.dialog_payvip);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        // Acting only on ACTION_DOWN keeps the callback to one call per back press instead of two
        // (down and up). Returning false leaves the key to the Dialog's own back handling, which
        // can also cancel it since it is cancelable.
        dialog.setOnKeyListener((dialog, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                if (callBack != null) {
                    callBack.close();
                }
                dismissAllowingStateLoss();
            }
            return false;
        });

        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);  //此处可以设置dialog显示的位置为居中
        window.setWindowAnimations(R.style.DialogBottonTranslationAnimation);  //添加动画
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;

        window.setAttributes(wl);
        // Without arguments, fromuid and fromtype stay null and are passed as null to getOrder.
        Bundle bundle = getArguments();
        if (bundle != null) {
            fromuid = bundle.getString("fromuid", "");
            fromtype = bundle.getString("fromtype", "");
        }
        // Has to run after setContentView, because initView looks up its views in this dialog.
        initData();
        return dialog;
    }

    private void initData() {
        String jsonString = (String) SPUtils.get(Constant.conf_json, "");
        if (!jsonString.equals("")) {
            // Gson builds ConfBean; the list is cast to ArrayList and kept in vipList. That same
            // list object goes to the adapter and is cleared in onDestroy.
            ArrayList<ConfBean.ResultBean.VippricelistBean> list = (ArrayList<ConfBean.ResultBean.VippricelistBean>) new Gson().fromJson(jsonString, ConfBean.class).getResult().getVippricelist();
            vipList = list;
            //商品列表至少要有两个
            if (list.size() > 1) {
                sdkId = (String) SPUtils.get(Constant.PaySdkId, "1");
                initView();
                // Runs after initView because it sets the adapter on vip_tips, which initView
                // looks up.
                initBannerData();
            } else {
                ToastUtil.show(R.string.product_data_failed);
                dismissAllowingStateLoss();
            }
        } else {
            ToastUtil.show(R.string.configuration_error);
            dismissAllowingStateLoss();
        }
    }

    private void initBannerData() {
        bannerlist = new ArrayList<>();
        bannerlist.add(R.mipmap.vip_dialog_banner1);
        bannerlist.add(R.mipmap.vip_dialog_banner2);
        bannerlist.add(R.mipmap.vip_dialog_banner3);
        bannerlist.add(R.mipmap.vip_dialog_banner4);
        mVipPagerAdapter = new VipPagerAdapter(bannerlist);
        vip_tips.setAdapter(mVipPagerAdapter);
        // Starts the banner loop; handleMessage then re-posts every 3000 ms itself.
        handler.sendEmptyMessageDelayed(0, 3000);
    }

    private void initView() {
        //连接结算客户端
        BillingUtil.getInstance().clientConnection(getActivity(), null);

        vip_tips = dialog.findViewById(R.id.vip_tips);
        vip_listview = dialog.findViewById(R.id.vip_listview);
        adapter = new DialogPayVipAdapter(getContext(), vipList);
        // All four sides of each item get the decoration offset.
        vip_listview.addItemDecoration(new GridItemDecoration(getContext(), 5, getResources().getColor(R.color.translucent)) {
            @Override
            public boolean[] getItemSidesIsHaveOffsets(int pos) {
                return new boolean[]{true, true, true, true};
            }
        });
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        vip_listview.setLayoutManager(layoutManager);
        vip_listview.setAdapter(adapter);

        adapter.setClickListener(((item, position) -> {
            ConfBean.ResultBean.VippricelistBean goods = (ConfBean.ResultBean.VippricelistBean) item;
            if (ConditionUtil.getPayList() != null) {
                SelPayDialg selpaydialg = new SelPayDialg();
                Bundle bundle = new Bundle();
                // The plan's diamond value travels as good_name. The same "subs" SkuType is used
                // here and on the direct getOrder path.
                bundle.putInt("good_type", 0);
                bundle.putString("payid", goods.getPayid());
                bundle.putString("good_name", goods.getDiamond());
                bundle.putString("good_price", goods.getPrice());
                bundle.putString("priceskuid", goods.getPriceskuid());
                bundle.putString("SkuType", "subs");//关键
                selpaydialg.setArguments(bundle);
                selpaydialg.show(getActivity().getSupportFragmentManager(), "SelPayDialg");
            } else {
                // Passes sdkId, the plan's payid, sku id, diamond and price, the "subs" type, the
                // caller's fromuid and fromtype, and an empty last argument.
                BillingUtil.getInstance().getOrder(sdkId, goods.getPayid(), goods.getPriceskuid(), goods.getDiamond(), goods.getPrice(), "subs", fromuid, fromtype, "");
            }
        }));

        close = dialog.findViewById(R.id.close);
        close.setOnClickListener(v -> {
            if (callBack != null) {
                callBack.close();
            }
            dismissAllowingStateLoss();
        });
    }

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * creates the fragment.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // Rescheduling comes before the null check, so the loop keeps ticking even before the
            // banner adapter exists.
            handler.sendEmptyMessageDelayed(0, 3000);
            if (mVipPagerAdapter == null) {
                return;
            }
            if (mVipPagerAdapter != null) {
                int count = mVipPagerAdapter.getCount();
                if (count > 1) {
                    pageindex = vip_tips.getCurrentItem();
                    // Wraps around: with 4 banners and page 3 showing, (3 + 1) % 4 = 0 returns to
                    // the first. A single banner never moves.
                    pageindex = (pageindex + 1) % count;
                    vip_tips.setCurrentItem(pageindex, true);
                }
            }
        }
    };

    /**
     * Commits with state loss allowed, so showing after the host saved its state does not throw.
     * The add is committed asynchronously rather than executed at once.
     */
    public void show(FragmentManager manager, String tag) {
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // vipList is the same list object held by the adapter, so clearing it also empties the
        // adapter's data.
        if (vipList != null) {
            vipList.clear();
            vipList = null;
        }
        if (handler != null) {
            // Removes every pending banner tick so no message fires after the fragment is gone.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        BillingUtil.getInstance().destroy();//缓存释放
        adapter = null;
    }
}
