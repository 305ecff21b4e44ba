/*
 * Shows a centered dialog where the user picks one gift and a quantity, and sends the choice back
 * to the host activity. On creation it fetches the gift list over the network and splits it into
 * pages of six. Each page is a GridView inside a ViewPager, with a row of dot views tracking the
 * current page. Selecting a gift or a quantity recomputes the total as price times count into the
 * shared price, selnum and sum_price fields. The ask button passes the selected gift's details,
 * count and total to GiftCallBack and then dismisses the dialog.
 */
package com.fenlatro.hochat.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.umeng.analytics.MobclickAgent;
import com.fenlatro.hochat.R;
import com.fenlatro.hochat.adapter.AskgiftAdapter;
import com.fenlatro.hochat.adapter.GiftNumAdapter;
import com.fenlatro.hochat.adapter.ViewPageGridViewAdapter;
import com.fenlatro.hochat.model.GiftList;
import com.fenlatro.hochat.model.GiftNum;
import com.fenlatro.hochat.net.BaseObserver;
import com.fenlatro.hochat.net.HttpUtil;
import com.fenlatro.hochat.util.DESUtrl;
import com.fenlatro.hochat.util.ResUtils;
import com.fenlatro.hochat.util.ToastUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog fragment for choosing a gift; the hosting activity must implement GiftCallBack.
 */
public class AskGiftFragment extends DialogFragment implements View.OnClickListener {

    private ViewPager mGift_page;
    private TextView mPrice_sum;
    private LinearLayout mGift_point;
    private LinearLayout mGift_num_layout;
    private TextView mGift_num;
    private TextView mGift_askbtn;

    //礼物的布局
    private List<GridView> mGiftViews = new ArrayList<>();
    private ViewPageGridViewAdapter giftPageAdapter;

    /**
     * Dot indicators, one per page and at the same index as mGiftViews, recreated on every
     * fillGift.
     */
    private List<TextView> mPointList;

    /**
     * Flat copy of the last fetched gift list, which fillGift slices into pages.
     */
    private List<GiftList.ResultBean.ListBean> mlist = new ArrayList<>();

    /**
     * The currently selected gift, or null when none is selected; it is matched by identity
     * against adapter items.
     */
    private GiftList.ResultBean.ListBean mSelectedGiftItem;
    private GiftNumAdapter mGiftNumAdapter;
    private ListView mGiftNumListView;
    private PopupWindow popupWindow;
    //点击礼物的个数
    private int selnum = 1;

    private ArrayList<GiftNum> mGiftNumList;

    private GiftCallBack callBackValue;

    private int price = 0;

    /**
     * Last computed total; changeSendGiftBtnStatue(false) resets the label to 0 but leaves this
     * value as it is.
     */
    private int sum_price = 0;


    private Dialog dialog;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host activity does not implement GiftCallBack.
        callBackValue = (GiftCallBack) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Builds the dialog directly instead of inflating a view in onCreateView.
        dialog = new Dialog(getActivity(), R.style.AlertDialog);
        dialog.setContentView(R.layout.layout_ask_gift);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);


        // WRAP_CONTENT on both sides lets the dialog size itself to the layout_ask_gift content at
        // the center of the screen.
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.DialogAnimation);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT; // 宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
        window.setAttributes(lp);

        // Must run after setContentView, because every view is looked up through
        // dialog.findViewById; it also starts the gift request.
        initView();


        return dialog;
    }

    private void initView() {

        mGift_page = dialog.findViewById(R.id.gift_page);
        mPrice_sum = dialog.findViewById(R.id.price_sum);
        mGift_point = dialog.findViewById(R.id.gift_point);
        mGift_num_layout = dialog.findViewById(R.id.gift_num_layout);
        mGift_num = dialog.findViewById(R.id.gift_num);
        mGift_askbtn = dialog.findViewById(R.id.gift_askbtn);

        mGift_num_layout.setOnClickListener(this);
        mGift_askbtn.setOnClickListener(this);

        requestData();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Pairs with onPageEnd in onPause so that Umeng analytics records the time spent on this
        // page under the same name.
        MobclickAgent.onPageStart("AskGiftFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("AskGiftFragment");
    }

    private void initGiftNum() {
        // The order of this list is the order of the popup rows, and numSelect maps each row
        // position to a quantity by that order; 0 → 1314 and 7 → 1, so the two must change
        // together.
        mGiftNumList = new ArrayList<>();
        mGiftNumList.add(new GiftNum(1314));
        mGiftNumList.add(new GiftNum(999));
        mGiftNumList.add(new GiftNum(520));
        mGiftNumList.add(new GiftNum(188));
        mGiftNumList.add(new GiftNum(66));
        mGiftNumList.add(new GiftNum(30));
        mGiftNumList.add(new GiftNum(10));
        mGiftNumList.add(new GiftNum(1));
        mGiftNumAdapter = new GiftNumAdapter(mGiftNumList, getActivity());

    }

    /**
     * Adds the fragment without a back-stack entry. commitAllowingStateLoss avoids
     * IllegalStateException when the activity's state is already saved, though the dialog may then
     * be lost on restore.
     */
    public void show(FragmentManager fm, String tag) {
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }


    public void requestData() {
        String sourceData = "";
        try {
            // The request payload goes through DES encryption first; if that throws, the trace is
            // printed and sourceData is sent as it stood.
            sourceData = DESUtrl.encryptDES(sourceData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpUtil.getInstance()
                .getGiftList(sourceData)
                .subscribeOn(Schedulers.io())//请求网络 在调度者的io线程
                .observeOn(AndroidSchedulers.mainThread()) // 指定主线程
                .subscribe(new BaseObserver<GiftList>() {
                    @Override
                    public void onNext(GiftList result) {
                        super.onNext(result);
                        // Only code "1" counts as success; any other code shows the server message
                        // as a toast and leaves the pages unchanged.
                        if ("1".equals(result.getCode())) {
                            fillGift(result.getResult().getList());
                        } else {
                            ToastUtil.show(result.getMsg());
                        }
                    }

                });
    }

    /**
     * Rebuilds all pages and dots from scratch, so it can be called again with a fresh list.
     */
    private void fillGift(List<GiftList.ResultBean.ListBean> mGiftList) {
        if (mGift_point != null) {
            mGift_point.removeAllViews();
        }
        if (mGiftViews != null) {
            mGiftViews.clear();
        }
        if (mPointList == null) {
            mPointList = new ArrayList<>();
        }
        mPointList.clear();
        mlist.clear();
        mlist.addAll(mGiftList);

        List<View> giftList = new ArrayList<>();
        // 每页 6 个礼物，计算页数
        int size = mlist.size() % 6 == 0 ? mlist.size() / 6 : mlist.size() / 6 + 1;
        // This check runs after the old data is cleared, so a detached fragment ends with empty
        // lists and no new pages.
        if (getContext() == null) {
            return;
        }
        int num = 0;
        for (int i = 0; i < size; i++) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.show_askgift_gv, null);
            List<GiftList.ResultBean.ListBean> list = new ArrayList<>();
            // j advances only when a gift is added, and the loop breaks once mlist is used up.
            // Thirteen gifts therefore fill pages with 6, 6 and 1 items.
            for (int j = 0; j < 6; ) {
                if (num < mlist.size()) {
                    list.add(mlist.get(num));
                    num++;
                    j++;
                } else {
                    break;
                }
            }
            //小圆点
            //放置小圆点
            TextView textView = new TextView(getActivity());
            // A 10 by 10 pixel dot with a 10 pixel left gap; white marks an unselected page.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(10, 10);
            params.setMargins(10, 0, 0, 0);
            textView.setLayoutParams(params);
            textView.setBackgroundResource(R.color.white);
            mPointList.add(textView);
            mGift_point.addView(textView);
            //适配数据
            mGiftViews.add((GridView) view.findViewById(R.id.gv_gift_list));
            mGiftViews.get(i).setAdapter(new AskgiftAdapter(list, getActivity()));
            // parent is this page's own GridView, so position indexes only this page's list.
            mGiftViews.get(i).setOnItemClickListener((parent, view1, position, id) ->
                    giftItemClick(parent, view1, position));
            giftList.add(view);
        }
        giftPageAdapter = new ViewPageGridViewAdapter(giftList);
        mGift_page.setAdapter(giftPageAdapter);
        mGift_page.setAdapter(giftPageAdapter);
        if (!mPointList.isEmpty()) {
            // The first page starts selected, so its dot is colored before any page change
            // happens.
            mPointList.get(0).setBackgroundResource(R.color.title);
        }
        mGift_page.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                clearPoint();
                // position is a page index, and it is valid in mPointList because there is one dot
                // per page.
                mPointList.get(position).setBackgroundResource(R.color.title);

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

        });
    }

    /**
     * Resets every dot to white; the caller then colors the current page's dot.
     */
    private void clearPoint() {
        if (mPointList == null) {
            return;
        }
        for (TextView textView : mPointList) {
            textView.setBackgroundResource(R.color.white);
        }
    }

    private void giftItemClick(AdapterView<?> parent, View view, int position) {
        //如果点击了旧的 礼物
        if (parent.getItemAtPosition(position) == mSelectedGiftItem) {
            //取消选中
            view.findViewById(R.id.item_showgift_layout)
                    .setBackgroundResource(R.drawable.ask_gift_nosel_shape);

            mSelectedGiftItem = null;
            // The price label drops to 0 and the ask button is disabled, while selnum stays as it
            // was.
            changeSendGiftBtnStatue(false);
        } else {
            mSelectedGiftItem = (GiftList.ResultBean.ListBean)
                    parent.getItemAtPosition(position);

            changeSendGiftBtnStatue(true);

            //不允许两个被同时选中
            for (int i = 0; i < mGiftViews.size(); i++) {
                for (int j = 0; j < mGiftViews.get(i).getChildCount(); j++) {
                    mGiftViews.get(i).getChildAt(j)
                            .findViewById(R.id.item_showgift_layout).setBackgroundResource(R.drawable.ask_gift_nosel_shape);
                }
            }
            view.findViewById(R.id.item_showgift_layout)
                    .setBackgroundResource(R.drawable.ask_gift_select_shape);
        }

    }

    /**
     * When true, mSelectedGiftItem must be non-null. Its price string is parsed as an int, which
     * throws NumberFormatException for non-integer text. For example, price "20" with selnum 30
     * gives a total of 600.
     */
    private void changeSendGiftBtnStatue(boolean bool) {
        if (bool) {
            price = Integer.parseInt(mSelectedGiftItem.getGiftprice());
            sum_price = price * selnum;
            mPrice_sum.setText(ResUtils.getString(R.string.sum_num) + sum_price);
            mGift_askbtn.setEnabled(true);
        } else {
            mPrice_sum.setText(ResUtils.getString(R.string.sum_num) + 0);
            mGift_askbtn.setEnabled(false);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.gift_num_layout) {
            numSelect(view);
        } else if (id == R.id.gift_askbtn) {
            // Without a selection the button does nothing, so sum_price is never sent stale.
            if (mSelectedGiftItem != null) {
                // The count and the total are sent as decimal strings, and the total is the one
                // from the last recompute.
                callBackValue.AskGift(mSelectedGiftItem.getGiftname(),
                        mSelectedGiftItem.getGiftimg(),
                        mSelectedGiftItem.getGiftid(),
                        selnum + "",
                        sum_price + "",
                        mSelectedGiftItem.getSvgaurl());
                AskGiftFragment.this.dismissAllowingStateLoss();
            }
        }

    }

    private void numSelect(View view) {
        // A new popup and a new quantity adapter are built on each tap, so nothing carries over
        // between openings.
        View popupView = LayoutInflater.from(getActivity()).inflate(R.layout.popupwindow_layout, null);
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        mGiftNumListView = popupView.findViewById(R.id.gift_numlv);
        initGiftNum();

        mGiftNumListView.setAdapter(mGiftNumAdapter);
        mGiftNumListView.setOnItemClickListener((parent, view1, position, id) -> {
            // Each row sets selnum, recomputes the total if a gift is selected, shows the count in
            // mGift_num and closes the popup. The cases differ only in the number, which must
            // match the order in initGiftNum.
            switch (position) {
                case 0:
                    selnum = 1314;
                    if (mSelectedGiftItem != null) {
                        price = Integer.parseInt(mSelectedGiftItem.getGiftprice());
                        sum_price = price * selnum;
                        mPrice_sum.setText(ResUtils.getString(R.string.sum_num) + sum_price);
                    }
                    mGift_num.setText(" 1314 ");
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                    break;
                case 1:
                    selnum = 999;
                    if (mSelectedGiftItem != null) {
                        price = Integer.parseInt(mSelectedGiftItem.getGiftprice());
                        sum_price = price * selnum;
                        mPrice_sum.setText(ResUtils.getString(R.string.sum_num) + sum_price);
                    }
                    mGift_num.setText(" 999 ");
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                    break;
                case 2:
                    selnum = 520;
                    if (mSelectedGiftItem != null) {
                        price = Integer.parseInt(mSelectedGiftItem.getGiftprice());
                        sum_price = price * selnum;
                        mPrice_sum.setText(ResUtils.getString(R.string.sum_num) + sum_price);
                    }
                    mGift_num.setText(" 520 ");
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                    selnum = 520;
                    break;
                case 3:
                    selnum = 188;
                    if (mSelectedGiftItem != null) {
                        price = Integer.parseInt(mSelectedGiftItem.getGiftprice());
                        sum_price = price * selnum;
                        mPrice_sum.setText(ResUtils.getString(R.string.sum_num) + sum_price);
                    }
                    mGift_num.setText(" 188 ");
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                    break;
                case 4:
                    selnum = 66;
                    if (mSelectedGiftItem != null) {
                        price = Integer.parseInt(mSelectedGiftItem.getGiftprice());
                        sum_price = price * selnum;
                        mPrice_sum.setText(ResUtils.getString(R.string.sum_num) + sum_price);
                    }
                    mGift_num.setText(" 66 ");
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                    break;
                case 5:
                    selnum = 30;
                    if (mSelectedGiftItem != null) {
                        price = Integer.parseInt(mSelectedGiftItem.getGiftprice());
                        sum_price = price * selnum;
                        mPrice_sum.setText(ResUtils.getString(R.string.sum_num) + sum_price);
                    }
                    mGift_num.setText(" 30 ");
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                    break;
                case 6:
                    selnum = 10;
                    if (mSelectedGiftItem != null) {
                        price = Integer.parseInt(mSelectedGiftItem.getGiftprice());
                        sum_price = price * selnum;
                        mPrice_sum.setText(ResUtils.getString(R.string.sum_num) + sum_price);
                    }
                    mGift_num.setText(" 10 ");
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                    break;
                case 7:
                    selnum = 1;
                    if (mSelectedGiftItem != null) {
                        price = Integer.parseInt(mSelectedGiftItem.getGiftprice());
                        sum_price = price * selnum;
                        mPrice_sum.setText(ResUtils.getString(R.string.sum_num) + sum_price);
                    }
                    mGift_num.setText(" 1 ");
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                    break;
            }

        });

        // The popup is not laid out yet, so it is measured unconstrained to learn its size for
        // positioning.
        popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int measuredWidth = popupView.getMeasuredWidth();
        int measuredHeight = popupView.getMeasuredHeight();
        int[] location = new int[2];


        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.bg_gift_anim));

        // The popup is focusable, so it takes input while open.
        popupWindow.setOutsideTouchable(false);
        // 控制位置：显示在按钮上方居中
        view.getLocationOnScreen(location);
        // This centers the popup horizontally over the tapped view, with its bottom edge on the
        // view's top. For example, a view at x=100 with width 200 and a popup 80 wide gives x =
        // 100 + 100 − 40 = 160, and y = view top − popup height.
        popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, location[0] + view.getWidth() / 2 - measuredWidth / 2, location[1] - measuredHeight);


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the activity reference taken in onAttach once the fragment detaches.
        callBackValue = null;
    }

    /**
     * Implemented by the hosting activity to receive the gift's name, image, id, svga URL, count
     * and total price when the user confirms.
     */
    public interface GiftCallBack {
        void AskGift(String giftName, String giftImgUrl, String giftId, String giftCount, String giftPrice, String svgaurl);
    }


}
