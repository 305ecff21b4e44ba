/*
 * Shows a bottom-anchored sheet of call diamond packages read from the cached config JSON, and
 * lets the user buy one either through a payment-method chooser or directly through the billing
 * singleton. onCreateDialog builds the window, registers with EventBus, reads the arguments and
 * then calls initData, which connects billing and calls initView only when the package list is
 * non-empty. initView binds the list and fills in the per-minute price, taken from the arguments
 * or fetched from the server. A completed purchase, or any PaySuccessEvent, dismisses the dialog,
 * and onDismiss unregisters from EventBus and tears down the billing singleton.
 */
package com.fenlatro.hochat.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.fenlatro.hochat.R;
import com.fenlatro.hochat.adapter.PayCallDiamondAdapter;
import com.fenlatro.hochat.model.ConfBean;
import com.fenlatro.hochat.model.PaySuccessEvent;
import com.fenlatro.hochat.model.PriceBean;
import com.fenlatro.hochat.net.BaseObserver;
import com.fenlatro.hochat.net.HttpUtil;
import com.fenlatro.hochat.util.ConditionUtil;
import com.fenlatro.hochat.util.Constant;
import com.fenlatro.hochat.util.DESUtrl;
import com.fenlatro.hochat.util.SPUtils;
import com.fenlatro.hochat.util.TextRender;
import com.fenlatro.hochat.util.UmHelper;
import com.fenlatro.hochat.util.pay.BillingUtil;
import com.fenlatro.hochat.widget.GridItemDecoration;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 支付钻石
 */
public class PayCallDiamondDialog extends DialogFragment implements View.OnClickListener {
    private TextView minute_price,content;
    private RecyclerView payd_rvview;
    private ImageView close;
    private PayCallDiamondAdapter adapter;
    private Dialog dialog;
    private String sdkId;
    private List<ConfBean.ResultBean.VacallpricelistBean> list;
    /**
     * show_type is kept only when it is one of three known sources and otherwise becomes empty,
     * and it tags the analytics reports. An empty price makes initView fetch the price for touid
     * instead.
     */
    private String touid,show_type="",content_tv,diamondsource="-1",price;
    /**
     * Chooses which fetched price is shown: 0 picks the video price and any other value picks the
     * audio price.
     */
    private int call_type = 0;
    /**
     * Optional host listener; every path that uses it checks for null first, so the dialog works
     * without one.
     */
    private PayCallBack callBack;

    public void setPayCallBack(PayCallBack callBack){
        this.callBack = callBack;
    }

    /**
     * paySuccess is called after the billing client reports a completed purchase. dismiss is
     * called when the user closes the dialog with the back key or the close button.
     */
    public interface PayCallBack{
        void paySuccess();
        void dismiss();
    }

    @Override
    public @NonNull Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        dialog = new Dialog(getActivity(), R.style.dialog_gift2);
        dialog.setContentView(R.layout.layout_paydiamond);
        dialog.setCancelable(true);//用户可以点击后退键关闭Dialog
        dialog.setCanceledOnTouchOutside(false);//点击外部不关闭Dialog
        // A back press reports the close and notifies the host, then returns false so the default
        // handling still cancels the cancelable dialog. The ACTION_DOWN check keeps this to one
        // report per press.
        dialog.setOnKeyListener(((di, i, event) -> {
            if (i == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
                if(callBack!=null) {
                    callBack.dismiss();
                }
                UmHelper.reportClosePayDiamondDialog(show_type);
            }
            return false;
        }));
        Window win = dialog.getWindow();
        win.setGravity(Gravity.BOTTOM);
        win.setWindowAnimations(R.style.DialogAnimation);
        WindowManager.LayoutParams params = win.getAttributes();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        win.setAttributes(params);
        // Registered before initData so this instance receives PaySuccessEvent; onDismiss
        // unregisters it.
        EventBus.getDefault().register(this);
        sdkId = (String) SPUtils.get(Constant.PaySdkId,"0");
        // getArguments is used without a null check, so callers must always pass a bundle. Missing
        // keys give null strings and a call_type of 0.
        Bundle bundle = getArguments();
        touid = bundle.getString("touid");
        call_type = bundle.getInt("call_type");
        content_tv = bundle.getString("content_tv");
        show_type = bundle.getString("show_type");
        diamondsource = bundle.getString("diamondsource");
        price = bundle.getString("price");
        // Reports where the dialog was opened from. Any other value, null included, is reset to an
        // empty string; for example "Foo" becomes "" before it reaches the close and selection
        // reports.
        if ("MateComfirm".equals(show_type)) {
            UmHelper.reportMateShowDiamondDialog();
        } else if ("ReceiveInvite".equals(show_type)) {
            UmHelper.reportRecInviteShowDiamondDialog();
        } else if ("InviteAv".equals(show_type)) {
            UmHelper.reportInviteAvShowDiamondDialog();
        }else {
            show_type = "";
        }
        initData();
        return dialog;
    }

    /**
     * Closes this dialog whenever a PaySuccessEvent is posted, including the one this dialog posts
     * after its own purchase.
     */
    @Subscribe
    public void onEventMainThread(PaySuccessEvent event) {
        dismissAllowingStateLoss();
    }

    /**
     * Parses the config stored in SPUtils. An empty or malformed string, a missing result or an
     * empty price list all end in dismissal, so initView runs only with a non-empty list.
     */
    private void initData() {
        try {
            String conf_str = (String) SPUtils.get(Constant.conf_json,"");
            Gson gson = new Gson();
            ConfBean conf_bean = gson.fromJson(conf_str, ConfBean.class);
            list = conf_bean.getResult().getVacallpricelist();
            if(list.size()>0) {
                // This callback runs when the billing client reports a completed purchase. It
                // reports, notifies the host and broadcasts only when a listener is set, but it
                // always dismisses.
                BillingUtil.getInstance().clientConnection(getActivity(), () -> {
                    if (callBack != null) {
                        if(show_type!=null&&"MateComfirm".equals(show_type)){
                            UmHelper.reportMateDiamondPaySuccess();
                        }
                        callBack.paySuccess();
                        EventBus.getDefault().post(new PaySuccessEvent());
                    }
                    dismissAllowingStateLoss();
                });
                initView();
            }else {
                EventBus.getDefault().unregister(this);
                dismissAllowingStateLoss();
            }
        }catch (Exception e){
            EventBus.getDefault().unregister(this);
            dismissAllowingStateLoss();
            e.printStackTrace();
        }
    }

    private void initView() {
        minute_price = dialog.findViewById(R.id.minute_price);
        payd_rvview = dialog.findViewById(R.id.payd_rvview);
        content = dialog.findViewById(R.id.content);
        close = dialog.findViewById(R.id.close);
        payd_rvview.setLayoutManager(new LinearLayoutManager(getContext()));
        int color = getResources().getColor(R.color.translucent);
        // Returns the same four side flags for every position, so every row gets identical
        // spacing.
        payd_rvview.addItemDecoration(new GridItemDecoration(getContext(), 5, color) {
            @Override
            public boolean[] getItemSidesIsHaveOffsets(int pos) {
                return new boolean[]{true, false, true, true};
            }
        });
        adapter = new PayCallDiamondAdapter(new WeakReference<>(getActivity()), list);
        payd_rvview.setAdapter(adapter);
        // When ConditionUtil supplies a pay list, the package fields are handed to SelPayDialg.
        // Otherwise an in-app order is placed at once through BillingUtil with the stored sdkId,
        // touid and diamondsource.
        adapter.setClickListener((o,  position) -> {
            ConfBean.ResultBean.VacallpricelistBean bean = (ConfBean.ResultBean.VacallpricelistBean) o;
            if(ConditionUtil.getPayList()!=null){
                SelPayDialg dialg = new SelPayDialg();
                Bundle bundle1 = new Bundle();
                bundle1.putInt("good_type",0);
                bundle1.putString("payid", bean.getPayid());
                bundle1.putString("good_name", bean.getDiamond());
                bundle1.putString("good_price", bean.getPrice());
                bundle1.putString("priceskuid", bean.getPriceskuid());
                bundle1.putString("SkuType", "inapp");
                dialg.setArguments(bundle1);
                dialg.show(getActivity().getSupportFragmentManager(),"SelPayDialg");
            }else {
                UmHelper.reportPDiamondSelGood(show_type,bean.getDiamond());
                BillingUtil.getInstance().getOrder(sdkId,
                        bean.getPayid(),
                        bean.getPriceskuid(),
                        bean.getDiamond(),
                        bean.getPrice(), "inapp",touid,"",diamondsource);
            }
        });
        close.setOnClickListener(this);

        if(!TextUtils.isEmpty(content_tv)){
            content.setText(content_tv);
        }
        // A price passed in the arguments is shown as it is, with the coin icon and a "/min"
        // suffix; without one, the price is requested for touid.
        if(TextUtils.isEmpty(price)){
            requestUser1V1Price(touid);
        }else {
            Log.d("invietprice",price);
            minute_price.setText(TextRender.create_diamonstr(price+"  ", R.mipmap.icon_coins, "/min"));
        }
    }

    /**
     * Sends the DES-encrypted query "touserid=" plus the id; if encryption throws, the request
     * still goes out with an empty body. On code "1" it shows the video or audio price according
     * to call_type, and any other code or an error hides the price view while keeping its space.
     */
    public void requestUser1V1Price(String touserid){
        String req_body = "";
        try {
            req_body = DESUtrl.encryptDES("touserid=" + touserid);
        }catch (Exception e){
            e.printStackTrace();
        }
        HttpUtil.getInstance().get1V1Price(req_body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<PriceBean>(){

                    @Override
                    public void onNext(PriceBean bean) {
                        if (bean.getCode().equals("1")) {
                            String audioprice = bean.getResult().getAudioprice();
                            String videoprice = bean.getResult().getVideoprice();
                            if(call_type==0) {
                                minute_price.setText(TextRender.create_diamonstr(videoprice+"  ", R.mipmap.icon_coins, "/min"));
                            }else {
                                minute_price.setText(TextRender.create_diamonstr(audioprice+"  ", R.mipmap.icon_coins, "/min"));
                            }
                        }else {
                            minute_price.setVisibility(View.INVISIBLE);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        minute_price.setVisibility(View.INVISIBLE);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.close){
            UmHelper.reportClosePayDiamondDialog(show_type);
            if(callBack!=null) {
                callBack.dismiss();
            }
            dismissAllowingStateLoss();
        }
    }

    /**
     * Adds the fragment with commitAllowingStateLoss, so showing it after the host's state has
     * been saved does not throw.
     */
    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(this, tag);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        EventBus.getDefault().unregister(this);
        BillingUtil.getInstance().destroy();

    }
}
