/*
 * Shows a bottom sheet for buying one item described by the arguments and lets the user pick a
 * payment method before calling BillingUtil.getOrder. The first entry of
 * ConditionUtil.getPayList() is the default method, and a tapped row replaces PaySDKID with the id
 * that PaySelAdapter.setRadio returns. The dialog closes when BillingUtil's connection callback
 * reports success or when a PaySuccessEvent arrives over EventBus. onCreateDialog registers with
 * EventBus and connects billing; onDismiss unregisters and destroys the billing instance, so those
 * two steps stay paired.
 */
package com.fenlatro.hochat.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlatro.hochat.R;
import com.fenlatro.hochat.adapter.PaySelAdapter;
import com.fenlatro.hochat.model.ConfBean;
import com.fenlatro.hochat.model.PaySuccessEvent;
import com.fenlatro.hochat.util.ConditionUtil;
import com.fenlatro.hochat.util.TextRender;
import com.fenlatro.hochat.util.pay.BillingUtil;
import com.fenlatro.hochat.widget.GridItemDecoration;
import com.fenlatro.hochat.widget.RecyclerViewClickListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SelPayDialg extends DialogFragment {
    private Dialog dialog;
    private int good_type;
    private String good_name;
    private String good_price;
    private String priceskuid;
    /**
     * The "inapp" default is overwritten in onCreateDialog by the "SkuType" argument, which is
     * null if the caller did not put one.
     */
    private  String  SkuType="inapp";
    private RecyclerView pay_nowr_rv;
    private PaySelAdapter adapter;
    private TextView pay_now;
    private String payid;//火币套餐id
    private String PaySDKID;//支付方式id
    private TextView goodname_tv;
    private TextView price;
    private String fromuid;
    private String fromtype;
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle bundle=getArguments();
         // Needs an arguments Bundle; a null bundle throws on this first read.
         good_type =bundle.getInt("good_type");
         payid = bundle.getString("payid");
         good_name = bundle.getString("good_name");
         good_price = bundle.getString("good_price");
         priceskuid = bundle.getString("priceskuid");
         fromuid = bundle.getString("fromuid");
         fromtype = bundle.getString("fromtype");
        SkuType=bundle.getString("SkuType");
        // Expects the pay list to have at least one entry that is a PaysdklistBean. Its sdkid is
        // the payment method until the user taps another row.
        PaySDKID= ((ConfBean.ResultBean.PaysdklistBean) ConditionUtil.getPayList().get(0)).getSdkid();
        dialog = new Dialog(getActivity(), R.style.dialog_gift2);
        dialog.setContentView(R.layout.layout_selpay);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.DialogAnimation);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        // Matched by the unregister call in onDismiss.
        EventBus.getDefault().register(this);

        // Connects billing for as long as the dialog lives; a success reported through this
        // callback closes the dialog.
        BillingUtil.getInstance().clientConnection(getActivity(), new BillingUtil.GooglePayCallBack() {
            @Override
            public void paySuccess() {
                dismissAllowingStateLoss();
            }
        });
        initView();
        return dialog;
    }
    /**
     * A second way to close the dialog besides the billing callback: any part of the app posting a
     * PaySuccessEvent does it.
     */
    @Subscribe
    public void onEventMainThread(PaySuccessEvent paySuccessEvent) {
        dismissAllowingStateLoss();
    }
    private void initView() {
        goodname_tv = dialog.findViewById(R.id.good_name);
        price = dialog.findViewById(R.id.price);
        // good_type 0 shows the coin icon; every other value shows the VIP icon.
        if (good_type==0){
            goodname_tv.setText(TextRender.create_diamonstr("", R.mipmap.icon_coins,good_name));
        }else {
            goodname_tv.setText(TextRender.create_diamonstr("",R.mipmap.personnel_vip,good_name));
        }
        // Adds a fixed dollar prefix, so a price of "9.99" shows as "$ 9.99".
        price.setText("$ "+good_price);
        pay_nowr_rv = dialog.findViewById(R.id.pay_nowr_rv);

        pay_nowr_rv.setLayoutManager(new LinearLayoutManager(getContext()));  //设置布局管理器

        adapter = new PaySelAdapter();

        pay_nowr_rv.setAdapter(adapter);   //为RecyclerView设置适配器
        int color = getResources().getColor(R.color.line2);
        pay_nowr_rv.addItemDecoration(new GridItemDecoration(getContext(), 1, color) {
            @Override
            public boolean[] getItemSidesIsHaveOffsets(int position) {
                return new boolean[]{false, false, false, true};//四周是否偏移
            }
        });
        pay_now = dialog.findViewById(R.id.pay_now);
        pay_now.setOnClickListener(view ->{
            // Sends the PaySDKID chosen at tap time with the purchase fields; the last argument is
            // always an empty string.
            BillingUtil.getInstance().getOrder(PaySDKID, payid, priceskuid, good_name, good_price, SkuType,fromuid,fromtype,"");
        } );
        pay_nowr_rv.addOnItemTouchListener(new RecyclerViewClickListener(getContext(), pay_nowr_rv, new RecyclerViewClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (adapter != null) {
                 // setRadio both marks the tapped row and returns its sdk id, which the next pay
                 // tap will use.
                 PaySDKID=  adapter.setRadio(position);
                }
            }
            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));
    }
    @Override
    public void show(FragmentManager manager, String tag) {
        // commitAllowingStateLoss lets show run after the host has saved its state without
        // throwing, though the dialog may then not be restored.
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Undoes the EventBus registration and the billing connection made in onCreateDialog.
        EventBus.getDefault().unregister(this);
        BillingUtil.getInstance().destroy();
    }

}
