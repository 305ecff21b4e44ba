/*
 * Shows a full-width bottom dialog where the user picks a gift and a quantity and sends it to
 * another user, either paid with diamonds or taken from a gift bag, with a diamond top-up grid on
 * the same sheet. On creation it reads its arguments, builds the views, requests the gift list
 * over the network and loads top-up price tiers from a stored config. The gift and bag tabs switch
 * the mode flag and reload a list through the same paging routine. Selection state (selected item,
 * quantity, unit and total price, mode) is shared between click handlers and network callbacks,
 * all on the main thread. A successful send updates the coin display, adjusts bag stock and
 * notifies the host activity, which must implement the callback interface.
 */
package com.fenlatro.hochat.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.booking.rtlviewpager.RtlViewPager;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.fenlatro.hochat.R;
import com.fenlatro.hochat.adapter.DialogPayDiamondAdapter2;
import com.fenlatro.hochat.adapter.GiftAdapter;
import com.fenlatro.hochat.adapter.GiftNumAdapter;
import com.fenlatro.hochat.adapter.ViewPageGridViewAdapter;
import com.fenlatro.hochat.dialog.PayVipDialog;
import com.fenlatro.hochat.dialog.SelPayDialg;
import com.fenlatro.hochat.model.ConfBean;
import com.fenlatro.hochat.model.GiftList;
import com.fenlatro.hochat.model.GiftNum;
import com.fenlatro.hochat.model.SendGiftBean;
import com.fenlatro.hochat.net.BaseObserver;
import com.fenlatro.hochat.net.HttpUtil;
import com.fenlatro.hochat.util.ConditionUtil;
import com.fenlatro.hochat.util.Constant;
import com.fenlatro.hochat.util.DESUtrl;
import com.fenlatro.hochat.util.SPUtils;
import com.fenlatro.hochat.util.ToastUtil;
import com.fenlatro.hochat.util.UmHelper;
import com.fenlatro.hochat.util.pay.BillingUtil;
import com.fenlatro.hochat.widget.GridItemDecoration;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class GiftFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Built in onCreateDialog; every view lookup in this class goes through it rather than through
     * a fragment view.
     */
    private Dialog dialog;
    private ImageView gift_icon;
    private ImageView package_icon;
    private LinearLayout gift_linear;
    private LinearLayout gift_empty_linear;
    private TextView mDiamondNum;
    private TextView mGift_sendbtn;
    private TextView mGift_gopay;
    private ImageView mGift_showpad_icon;
    private RecyclerView pay_dialomd_gvview;
    private RtlViewPager mGift_page;
    private LinearLayout mGift_point;
    private ViewPageGridViewAdapter giftPageAdapter;
    /**
     * One GridView per page of eight gifts, in page order, so index i shows mlist items i*8 to
     * i*8+7; rebuilt on each fillGift call.
     */
    private List<GridView> mGiftViews = new ArrayList<>();
    private List<TextView> mPointList;
    /**
     * Full list for the current mode; the page grids hold slices of it, and bag stock changes are
     * applied here first and then re-sliced into the grids.
     */
    private List<GiftList.ResultBean.ListBean> mlist = new ArrayList<>();
    private GiftList.ResultBean.ListBean mSelectedGiftItem; // 选中的礼物
    private String touserid;
    /**
     * Price tiers from the stored config; initPay dismisses the dialog unless at least two are
     * present.
     */
    private ArrayList<ConfBean.ResultBean.DiamondpricelistBean> diamondList;
    private DialogPayDiamondAdapter2 payDiamondAdapter;
    private PopupWindow popupWindow;

    private int selnum = 1;//礼物数量默认为1
    /**
     * Unit price of the selected gift, set only in diamond mode when a gift is selected, and kept
     * after deselection.
     */
    private int price = 0;
    /**
     * price times selectNumber, recomputed on selection and on each quantity change;
     * showPayDiamondDialog compares tier prices against it. Example: price 20 with quantity 9
     * gives 180.
     */
    private int sum_price = 0;;
    private String show_type = "";//视频聊天显示礼物的页面

    private int type = 0; // 0 是钻石送礼物。 1 是背包送礼物
    /**
     * Total stock over all bag items, summed in fillGift and reset to zero on each tab switch so a
     * reload does not add onto the old sum.
     */
    private int bagNum;
    /**
     * Host activity, cast in onAttach and cleared in onDestroy so a late response cannot call into
     * it.
     */
    private GiftCallBack callBackValue; // 回调
    private String sdkId;
    private String channel;
    /**
     * The null checks in each onSubscribe skip adding once onDestroy has nulled this container.
     */
    private CompositeDisposable compositeDisposable;

    private LinearLayout gift_layout;
    private RelativeLayout gift_bottom_relative;

    @Override
    public void onAttach(Context context) {
        // The cast throws ClassCastException when the host activity does not implement
        // GiftCallBack, so every host must implement it.
        super.onAttach(context);
        // 需要提前获取到activity
        callBackValue = (GiftCallBack)getActivity();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Arguments are required: without them getString is called on null and fails. show_type
        // falls back to an empty string, touserid and channel to null.
        Bundle bundle = getArguments();
        touserid = bundle.getString("touserid");
        channel = bundle.getString("channel");
        show_type = bundle.getString("show_type","");

        dialog = new Dialog(getActivity(), R.style.dialog_gift);
        // 这行一定要写在前面
        dialog.setContentView(R.layout.layout_gift);// 自定义布局应该在这里添加，要在dialog.show()的前面

        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM); // 对话框显示在底部
        window.setWindowAnimations(R.style.DialogAnimation); // 添加动画
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        // Full width with bottom gravity gives a bottom sheet; the edited attributes take effect
        // only once written back with setAttributes.
        WindowManager.LayoutParams lp = window.getAttributes(); // 获取对话框当前的参数值
        lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度全屏
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        // Order matters: the container must exist before initView, whose list request adds its
        // Disposable here, and initPay may dismiss the dialog when the config is missing.
        compositeDisposable = new CompositeDisposable();
        initView();
        initPay();
        UmHelper.reportShowGiftList(show_type);//上报统计
        return dialog;


    }

    private void initPay() {
        // 获取配置信息
        String conf = (String) SPUtils.get(Constant.conf_json, "");
        // Without the cached config the top-up grid cannot be priced, so the dialog closes;
        // dismissAllowingStateLoss avoids an exception if state was already saved.
        if (conf.equals("")) {
            ToastUtil.show(R.string.configuration_error);
            dismissAllowingStateLoss();
            return;
        }
        Gson gson = new Gson();
        ConfBean confBean = gson.fromJson(conf, ConfBean.class);
        diamondList = (ArrayList<ConfBean.ResultBean.DiamondpricelistBean>) confBean.getResult().getDiamondpricelist();
        // Zero or one tier is treated as failed product data; otherwise the payment SDK id is
        // read, falling back to "1" when none is stored.
        if (diamondList.size() <= 1) {
            ToastUtil.show(R.string.product_data_failed);
            dismissAllowingStateLoss();
            return;
        }
        sdkId = (String) SPUtils.get(Constant.PaySdkId, "1");
        initPayView();
    }

    private void initPayView() {
        // 连接支付服务
        BillingUtil.getInstance().clientConnection(getActivity(), null);
        // 钻石价格列表
        pay_dialomd_gvview = dialog.findViewById(R.id.payd_rvview);
        payDiamondAdapter = new DialogPayDiamondAdapter2(getContext(), diamondList);
        int spaceColor = getResources().getColor(R.color.translucent);
        // Three-column grid whose cells get a 5-unit translucent spacing on all four sides.
        pay_dialomd_gvview.addItemDecoration(new GridItemDecoration(getContext(), 5, spaceColor) {
            @Override
            public boolean[] getItemSidesIsHaveOffsets(int itemPosition) {
                // 四个边都需要边距
                return new boolean[]{true, true, true, true};
            }
        });
        pay_dialomd_gvview.setLayoutManager(new GridLayoutManager(getContext(), 3));
        pay_dialomd_gvview.setAdapter(payDiamondAdapter);

        payDiamondAdapter.setClickListener((data, position) -> {
            ConfBean.ResultBean.DiamondpricelistBean bean = (ConfBean.ResultBean.DiamondpricelistBean) data;
            UmHelper.reportAllDiamondSelClick(bean.getDiamond());
            // When a pay-method list exists the user picks a method in SelPayDialg, which receives
            // the tier's pay id, diamond amount, price and SKU with good_type 0 and SKU type
            // "inapp"; otherwise the order goes straight to BillingUtil for the recipient.
            if (ConditionUtil.getPayList() != null){
                SelPayDialg dialg = new SelPayDialg();
                Bundle bundle = new Bundle();
                bundle.putInt("good_type", 0);
                bundle.putString("payid", bean.getPayid());
                bundle.putString("good_name", bean.getDiamond());
                bundle.putString("good_price", bean.getPrice());
                bundle.putString("priceskuid", bean.getPriceskuid());
                bundle.putString("SkuType", "inapp");
                dialg.setArguments(bundle);
                dialg.show(getActivity().getSupportFragmentManager(),"SelPayDialg");
            }else {
                BillingUtil.getInstance().getOrder(sdkId, bean.getPayid(), bean.getPriceskuid(), bean.getDiamond(), bean.getPrice(), "inapp", touserid, "", "4");
            }
        });
    }


    /**
     * Must run after setContentView, because every lookup goes through the dialog; it ends by
     * starting the diamond gift list request.
     */
    private void initView() {
        gift_layout = dialog.findViewById(R.id.gift_layout);

        mGift_showpad_icon = dialog.findViewById(R.id.gift_showpad_icon);
        mDiamondNum = dialog.findViewById(R.id.mDiamondNum);
        mGift_gopay = dialog.findViewById(R.id.gift_gopay);
        mGift_page = dialog.findViewById(R.id.gift_page);
        mGift_point = dialog.findViewById(R.id.gift_point);
        mGift_sendbtn = dialog.findViewById(R.id.gift_sendbtn);

        gift_icon = dialog.findViewById(R.id.gift_icon);
//        包裹图标
        package_icon= dialog.findViewById(R.id.package_icon);

        gift_linear= dialog.findViewById(R.id.gift_linear);
        gift_empty_linear= dialog.findViewById(R.id.gift_empty_linear);

        gift_bottom_relative= dialog.findViewById(R.id.gift_bottom_relative);

        gift_icon.setOnClickListener(this);
        package_icon.setOnClickListener(this);
        mGift_gopay.setOnClickListener(this);
        mGift_sendbtn.setOnClickListener(this);
        mGift_showpad_icon.setOnClickListener(this);

        //五个礼物数量按钮及点击事件
        number1 = dialog.findViewById(R.id.number1);
        number2 = dialog.findViewById(R.id.number2);
        number3 = dialog.findViewById(R.id.number3);
        number4 = dialog.findViewById(R.id.number4);
        number5 = dialog.findViewById(R.id.number5);

        number1.setOnClickListener(this);
        number2.setOnClickListener(this);
        number3.setOnClickListener(this);
        number4.setOnClickListener(this);
        number5.setOnClickListener(this);



        requestData(); // 获取礼物列表
    }

    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause so analytics time the page only while it is visible.
        MobclickAgent.onPageStart("GiftFragment"); //统计页面
    }
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("GiftFragment");
    }

    /**
     * Adds the fragment with commitAllowingStateLoss, so showing it after the host saved its state
     * does not throw, though the addition may be lost on restore.
     */
    public void show(FragmentManager manager, String tag) {
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    /**
     * Opens the top-up panel in place of the gift layout and preselects a tier. Prices are scanned
     * only when the list has at most six tiers: each price string loses "$" and spaces, is parsed,
     * and the first index whose value is at least sum_price wins; otherwise tier 0 is used.
     * Example: "$0.99", "$4.99", "$9.99" with sum_price 5 preselects index 2.
     */
    private void showPayDiamondDialog(String type) {

        int lastPrice = -1;
        // 在前六个档位中预选价格不低于礼物总价的档位
        for (int i = 0; i < 6 && i < diamondList.size(); i++) {
            if (diamondList.size() <= 6) {
                float price = Float.valueOf(diamondList.get(i).getPrice().replace("$", "").replace(" ", ""));
                if (price >= sum_price && lastPrice == -1) {
                    lastPrice = i;
                }
            }
        }
        if (lastPrice < 0)lastPrice = 0;
        payDiamondAdapter.setSelNum(lastPrice);
        mGift_showpad_icon.setVisibility(View.VISIBLE);
        pay_dialomd_gvview.setVisibility(View.VISIBLE);
        mGift_gopay.setVisibility( View.INVISIBLE);
        gift_layout.setVisibility( View.INVISIBLE);
    }

    /**
     * Opens the VIP purchase dialog with the recipient as fromuid; reached when the server answers
     * "-2".
     */
    public void showVipDialog() {
        // 直接购买vip
        PayVipDialog dialog = new PayVipDialog();
        Bundle bundle = new Bundle();
        bundle.putString("fromuid",touserid);
        bundle.putString("fromtype","");
        dialog.setArguments(bundle);
        dialog.show(getActivity().getSupportFragmentManager(),"PayVipDialog");
    }

    // 获取礼物列表
    public void requestData() {
        // If encryption throws, the stack trace is printed and the request goes out with the empty
        // body.
        String body = "";
        try {
            body = DESUtrl.encryptDES("");
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpUtil.getInstance().getGiftList(body).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        .subscribe(new BaseObserver<GiftList>() {
            //网络请求后的分线程现在订阅
            @Override
            public void onSubscribe(Disposable d) {
                if (compositeDisposable != null){
                    compositeDisposable.add(d);
                }
            }

            @Override
            public void onNext(GiftList giftList) {
                // "1" updates the coin count and rebuilds the pages, "0" shows the server message,
                // and any other code is ignored.
                String code = giftList.getCode();
                if ("0".equals(code)) {
                    ToastUtil.show(giftList.getMsg());
                } else if ("1".equals(code)) {
                    mDiamondNum.setText(giftList.getResult().getCoins());// 设置最新 钻石数量
                    fillGift(giftList.getResult().getList());
                }

            }
        });

    }

    // 发送礼物
    public void requestSendGift(String giftname, String giftimg, String giftid, String giftnum, String price, String svgaurl) {
        // The analytics label follows the mode: diamond send for 0, bag send for 1.
        if (type == 0){
            UmHelper.reportClickSendGift("钻石送礼物");
        }else {
            UmHelper.reportClickSendGift("背包送礼物");
        }
        String body = "";
        try {
            // Parameters are joined as a query string and encrypted, with isbag carrying the mode
            // 0 or 1; if encryption throws, no request is sent and nothing is shown.
            body = DESUtrl.encryptDES("touid=" + touserid + "&giftid=" + giftid + "&giftnum=" + giftnum + "&isbag=" + type+"&channel="+channel);
            HttpUtil.getInstance().sendGift(body).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<SendGiftBean>() {
                    //网络请求后的分线程现在订阅
                    @Override
                    public void onSubscribe(Disposable d) {
                        if (compositeDisposable != null){
                            compositeDisposable.add(d);
                        }
                    }
                    @Override
                    public void onNext(SendGiftBean result) {
                        String code = result.getCode();

                        // Only "1" counts as success, and only that branch reaches the host
                        // callback.
                        if ("1".equals(code)) {
                            UmHelper.reportSendGiftSuccess();
                            mDiamondNum.setText(result.getResult().getCoins());


                            // Bag stock is reduced locally by selectNumber, not by the count sent.
                            // Example: stock 3 with quantity 5 sends 3 (see onClick), then 3 - 5 =
                            // -2, so the item is removed.
                            if (type==1){
                                int newnum=Integer.parseInt(mSelectedGiftItem.getGiftnum())- selectNumber;
                                String giftNum=newnum+"";
                                if (Integer.valueOf(giftNum)<=0){
                                    mlist.remove(mSelectedGiftItem);
                                }else {
                                    mSelectedGiftItem.setGiftnum(giftNum);
                                }
                                // The page count stays fixed; each grid gets a fresh slice of
                                // mlist clamped with Math.min, so items shift forward after a
                                // removal and a trailing page can end up empty. Example: 9 items,
                                // one removed, page 1 gets subList(8, 8).
                                for (int i = 0; i < mGiftViews.size(); i++) {
                                    GiftAdapter adapter = (GiftAdapter)mGiftViews.get(i).getAdapter();
                                    adapter.setGiftList(new ArrayList<>(mlist.subList(Math.min(i * 8, mlist.size()), Math.min((i + 1) * 8, mlist.size()))));
                                }
                            }



                            if (callBackValue != null){
                                callBackValue.SendGift(giftname,giftimg,giftid,giftnum,price,svgaurl);
                            }

                        }
                        else if ("-1".equals(code)) {// 弹充值框
                            // "-1" opens the top-up panel and "-2" the VIP dialog; the "4"
                            // argument is passed through unchanged.
                            showPayDiamondDialog("4");
                        } else if ("-2".equals(code)) {
                            showVipDialog();
                        }else{
                            ToastUtil.show(result.getMsg());
                        }

                    }
                });
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    // 点击一个礼物加边框 以及取消加边框 selectPosition 选中的item位置 ，viwepager当前滑动的位置
    private int selectPosition,viewpagerPosition;
    /**
     * Selection is by object identity: tapping a different item selects it and moves the
     * highlight, tapping the selected item again clears the selection and disables sending.
     */
    private void giftItemClick(AdapterView<?> parent, View view, int position) {
        selectPosition=position;

        Log.e("gift:","selectposition:"+selectPosition+"---------adapterviewSize:"+mGiftViews.size());

//         清空上次的所有选中
        if (parent.getItemAtPosition(position) != mSelectedGiftItem) {
            mSelectedGiftItem = (GiftList.ResultBean.ListBean) parent.getItemAtPosition(position);
            changeSendGiftBtnStatue(true);
            // 选中更改边框颜色
            for (int i = 0; i < mGiftViews.size(); i++) {
                for (int i1 = 0; i1 < mGiftViews.get(i).getChildCount(); i1++) {
                    mGiftViews.get(i).getChildAt(i1).findViewById(R.id.item_showgift_layout).setBackgroundResource(0);
                    mGiftViews.get(i).getChildAt(i1).findViewById(R.id.item_price_layout).setBackgroundColor(0);
                }
            }
            view.findViewById(R.id.item_showgift_layout).setBackgroundResource(R.drawable.gift_select_shape);
            // Translucent pink band (alpha 50) under the price of the chosen cell.
            view.findViewById(R.id.item_price_layout).setBackgroundColor(Color.argb(50, 255, 55, 172));
        }
        else {// 再次点击已选中的礼物，取消选中
            view.findViewById(R.id.item_showgift_layout).setBackgroundResource(0);
            view.findViewById(R.id.item_price_layout).setBackgroundColor(0);
            mSelectedGiftItem = null;
            changeSendGiftBtnStatue(false);
        }
    }

    // 发送按钮状态更改
    private void changeSendGiftBtnStatue(boolean isOpen) {
        // Only diamond mode touches the button and prices, so in bag mode price and sum_price keep
        // earlier values. With isOpen true, mSelectedGiftItem must be set and its giftprice must
        // parse as an integer.
        if (type == 0){
            if (isOpen) {
                price = Integer.parseInt(mSelectedGiftItem.getGiftprice());
                sum_price = price * selectNumber;
                mGift_sendbtn.setEnabled(true);
            } else {
                mGift_sendbtn.setEnabled(false);
            }
        }
    }

    // 填充礼物
    private void fillGift(List<GiftList.ResultBean.ListBean> giftlist) {

        // Rebuilds pages and dots from scratch for the new list; the pager adapter is replaced at
        // the end.
        if (mGift_point != null){
            mGift_point.removeAllViews();
        }
        if (mGiftViews != null) mGiftViews.clear();
        if (mPointList == null) {
            mPointList = new ArrayList<>();
        }
        mPointList.clear();
        mlist.clear();
        mlist.addAll(giftlist);
        // Bag mode sums stock counts into bagNum; an empty bag hides the bottom bar and shows the
        // empty view, which checkGift later reverses.
        if (type == 1){//背包列表
            if (mlist!=null&&mlist.size()>0){
                for (int i = 0; i < mlist.size(); i++) {
                    bagNum = bagNum+Integer.valueOf(mlist.get(i).getGiftnum()).intValue();
                }
            }else {
                gift_bottom_relative.setVisibility( View.INVISIBLE);
                gift_empty_linear.setVisibility( View.VISIBLE);
            }
        }

        List<View> giftviewpagelist = new ArrayList<>();
        int perpage = 8;
        int pagesize;

        // Ceiling division. Example: 17 gifts give 3 pages of 8, 8 and 1; 16 give 2; none give 0,
        // leaving the pager with no pages.
        if (mlist.size()%perpage==0){
            pagesize =mlist.size()/perpage;
        }else {
            pagesize =(mlist.size()/perpage)+1;
        }


        int x = 0;

        for (int i = 0; i < pagesize; i++) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.view_show_gifts_gv, null);

            List<GiftList.ResultBean.ListBean> tep = new ArrayList<>();

            // x walks mlist across all pages, so each page takes the next eight items in order.
            for(int j=0;j<perpage;j++){
                if (x<mlist.size()) {
                    tep.add(mlist.get(x));
                    x++;
                }
            }

            // 底部点
            TextView textView = new TextView(getActivity());
            // Each page gets a 20 by 5 px dot with a 30 px left margin; white marks an inactive
            // page.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(20, 5);
            params.setMargins(30, 0, 0, 0);
            textView.setLayoutParams(params);
            textView.setBackgroundResource(R.color.white);
            mPointList.add(textView);
            mGift_point.addView(textView);
            mGiftViews.add((GridView) view.findViewById(R.id.gv_gift_list));
            mGiftViews.get(i).setAdapter(new GiftAdapter(tep,getActivity(),type));
            // Every grid shares giftItemClick, so one selection spans all pages.
            mGiftViews.get(i).setOnItemClickListener((AdapterView<?> parent, View view1, int position, long id) ->{
                        giftItemClick(parent, view1, position);
            });
            giftviewpagelist.add(view);
        }


        giftPageAdapter = new ViewPageGridViewAdapter(giftviewpagelist);
        mGift_page.setAdapter(giftPageAdapter);
        // The first dot is highlighted because the pager starts on page 0.
        if (!mPointList.isEmpty()) {
            mPointList.get(0).setBackgroundResource(R.color.personnel_text2);
        }

        mGift_page.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }
            @Override
            public void onPageSelected(int position) {
                clearPoint();
                mPointList.get(position).setBackgroundResource(R.color.personnel_text2);
                viewpagerPosition=position;
            }
            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    /**
     * Returns at once if no dots were ever created.
     */
    private void clearPoint() {
        if (mPointList == null) return;
        for (TextView t : mPointList){
            t.setBackgroundResource(R.color.white);
        }
    }


    @Override
    public void onClick(View view) {

        // Clicks from all bound views are routed here by view id.
        switch (view.getId()) {
            case R.id.gift_icon:
                checkGift(); // 送礼物
                break;
            case R.id.gift_gopay:
                showPayDiamondDialog("4");
                break;
            case R.id.gift_showpad_icon:
                // Closes the top-up panel and restores the gift layout, undoing
                // showPayDiamondDialog.
                mGift_gopay.setVisibility( View.VISIBLE);
                gift_layout.setVisibility( View.VISIBLE);
                mGift_showpad_icon.setVisibility( View.INVISIBLE);
                pay_dialomd_gvview.setVisibility( View.INVISIBLE);
                break;
            case R.id.gift_sendbtn: // 发送礼物
                // Does nothing unless a gift is selected. In bag mode an item with stock "0" is
                // not sent, and when stock is below the chosen quantity the whole stock is sent
                // instead; bag sends pass an empty gift name. Example: stock 3 with quantity 9
                // sends 3.
                if (mSelectedGiftItem != null) {
                    if (type == 1){//背包

                        if (!mSelectedGiftItem.getGiftnum().equals("0")) {//礼物数量不为0
                            if (Integer.valueOf(mSelectedGiftItem.getGiftnum()).intValue()<selectNumber){
                                requestSendGift("",mSelectedGiftItem.getGiftimg(), mSelectedGiftItem.getGiftid(),mSelectedGiftItem.getGiftnum()+"", mSelectedGiftItem.getGiftprice(),mSelectedGiftItem.getSvgaurl());

                            }else {
                                requestSendGift("",mSelectedGiftItem.getGiftimg(), mSelectedGiftItem.getGiftid(),selectNumber+"", mSelectedGiftItem.getGiftprice(),mSelectedGiftItem.getSvgaurl());
                            }
                        }
                    }else {
                        requestSendGift(mSelectedGiftItem.getGiftname(),mSelectedGiftItem.getGiftimg(), mSelectedGiftItem.getGiftid(), selectNumber + "", mSelectedGiftItem.getGiftprice(),mSelectedGiftItem.getSvgaurl());
                    }
                }
                break;
            case R.id.package_icon:
                UmHelper.reportClickGiftBag();
                checkBag();
                // 继续执行，数量重置为1
            case R.id.number1:
                changeStated(1);
                break;
            case R.id.number2:
                changeStated(2);
                break;
            case R.id.number3:
                changeStated(3);
                break;
            case R.id.number4:
                changeStated(4);
                break;
            case R.id.number5:
                changeStated(5);
                break;
        }
    }

    /**
     * Switches to diamond mode: clears the pager, shows the bottom bar and gift section again,
     * resets selection, bag total and quantity to 1, then reloads the diamond gift list.
     */
    public void checkGift() {

        mGift_page.setAdapter(null);
        gift_bottom_relative.setVisibility(View.VISIBLE);
        gift_empty_linear.setVisibility(View.GONE);
        gift_linear.setVisibility(View.VISIBLE);

        gift_icon.setImageResource(R.mipmap.gifts_icon_isselect);
        package_icon.setImageResource(R.mipmap.package_icon_noselect);
        type = 0;
        mSelectedGiftItem = null;
        bagNum=0;
        changeStated(1);
        requestData();
    }

    /**
     * Switches to bag mode: hides the gift section, resets selection, bag total and quantity, then
     * loads bag contents; the bottom bar stays as it was until fillGift finds an empty bag.
     */
    public void checkBag() {

        mGift_page.setAdapter(null);

        gift_linear.setVisibility(View.GONE);

        gift_icon.setImageResource(R.mipmap.gifts_icon_noselect);
        package_icon.setImageResource(R.mipmap.package_icon_isselect);
        type = 1;
        mSelectedGiftItem = null;
        bagNum=0;
        changeStated(1);
        requsetPackageData();
    }
    /**
     * Same encrypted body as requestData but for the bag list; besides "0" and "1" it also handles
     * "-1" and "-2" by opening the top-up panel or the VIP dialog.
     */
    private void requsetPackageData(){
        String body = "";
        try {
            body = DESUtrl.encryptDES("");
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpUtil.getInstance().getBagGiftList(body).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<GiftList>() {
                    //网络请求后的分线程现在订阅
                    @Override
                    public void onSubscribe(Disposable d) {
                        if (compositeDisposable != null){
                            compositeDisposable.add(d);
                        }
                    }


                    @Override
                    public void onNext(GiftList giftList) {
                        String code = giftList.getCode();
                        if ("0".equals(code)) {
                            ToastUtil.show(giftList.getMsg());
                        } else if ("1".equals(code)) {
                            mDiamondNum.setText(giftList.getResult().getCoins());// 设置最新 钻石数量
                            fillGift(giftList.getResult().getList());
                        }else if ("-1".equals(code)) {// 弹充值框
                            showPayDiamondDialog("4");
                        } else if ("-2".equals(code)) {
                            showVipDialog();
                        }

                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Tears down billing; clearing the disposables cancels pending requests so their callbacks
        // no longer touch views, and nulling the container makes late onSubscribe calls skip
        // adding.
        BillingUtil.getInstance().destroy();
        if (compositeDisposable != null){
            compositeDisposable.clear();
            compositeDisposable = null;
        }
        if (mGiftNumList != null){
            mGiftNumList.clear();
            mGiftNumList = null;
        }
        callBackValue = null;
    }

    // 礼物发送成功的回调
    public interface GiftCallBack{
        /**
         * Called after a successful send, on the main thread, with the values passed to
         * requestSendGift; the third argument receives the gift id, and in bag mode the first is
         * an empty string.
         */
        public void SendGift(String foreName, String foreImg,String foreUrl, String giftNum, String giftPrice,String svgaurl);
    }

    private GiftNumAdapter mGiftNumAdapter;
    private ListView mGiftNumListView;
    private ArrayList<GiftNum> mGiftNumList;

    private TextView number1, number2,number3,number4,number5;
    /**
     * Holds 1, 5, 9, 66 or 99, set through changeStated; starts at 1.
     */
    private int selectNumber=1;//选择的数量
    /**
     * Highlights the tapped quantity button and resets the other four, maps the button to its
     * quantity and recomputes sum_price; button 1 gets a left-rounded drawable, the others a plain
     * white background. Any other position changes nothing but the sum. Example: price 10 and
     * button 4 give selectNumber 66 and sum_price 660.
     */
    public void changeStated(int position){
        if (position == 1){
            number1.setBackgroundResource(R.drawable.gift_num_left_bg);
            number1.setTextColor(Color.parseColor("#333333"));
            number2.setBackground(null);
            number2.setTextColor(Color.parseColor("#FFFFFF"));
            number3.setBackground(null);
            number3.setTextColor(Color.parseColor("#FFFFFF"));
            number4.setBackground(null);
            number4.setTextColor(Color.parseColor("#FFFFFF"));
            number5.setBackground(null);
            number5.setTextColor(Color.parseColor("#FFFFFF"));
            selectNumber=1;
        }else if (position == 2){
            number1.setBackground(null);
            number1.setTextColor(Color.parseColor("#FFFFFF"));
            number2.setBackgroundColor(Color.parseColor("#FFFFFF"));
            number2.setTextColor(Color.parseColor("#333333"));
            number3.setBackground(null);
            number3.setTextColor(Color.parseColor("#FFFFFF"));
            number4.setBackground(null);
            number4.setTextColor(Color.parseColor("#FFFFFF"));
            number5.setBackground(null);
            number5.setTextColor(Color.parseColor("#FFFFFF"));
            selectNumber=5;
        }else if (position == 3){
            number1.setBackground(null);
            number1.setTextColor(Color.parseColor("#FFFFFF"));
            number3.setBackgroundColor(Color.parseColor("#FFFFFF"));
            number3.setTextColor(Color.parseColor("#333333"));
            number2.setBackground(null);
            number2.setTextColor(Color.parseColor("#FFFFFF"));
            number4.setBackground(null);
            number4.setTextColor(Color.parseColor("#FFFFFF"));
            number5.setBackground(null);
            number5.setTextColor(Color.parseColor("#FFFFFF"));
            selectNumber=9;

        }else if (position == 4){
            number1.setBackground(null);
            number1.setTextColor(Color.parseColor("#FFFFFF"));
            number4.setBackgroundColor(Color.parseColor("#FFFFFF"));
            number4.setTextColor(Color.parseColor("#333333"));
            number2.setBackground(null);
            number2.setTextColor(Color.parseColor("#FFFFFF"));
            number3.setBackground(null);
            number3.setTextColor(Color.parseColor("#FFFFFF"));
            number5.setBackground(null);
            number5.setTextColor(Color.parseColor("#FFFFFF"));
            selectNumber=66;

        }else if (position == 5){
            number1.setBackground(null);
            number1.setTextColor(Color.parseColor("#FFFFFF"));
            number5.setBackgroundColor(Color.parseColor("#FFFFFF"));
            number5.setTextColor(Color.parseColor("#333333"));
            number2.setBackground(null);
            number2.setTextColor(Color.parseColor("#FFFFFF"));
            number3.setBackground(null);
            number3.setTextColor(Color.parseColor("#FFFFFF"));
            number4.setBackground(null);
            number4.setTextColor(Color.parseColor("#FFFFFF"));
            selectNumber=99;

        }
        sum_price = price * selectNumber;
    }


}
