/*
 * Shows a centered three-column grid of general diamond packages from the cached config JSON,
 * together with the user's current coin balance. onCreateDialog builds the window and calls
 * initData, which validates the config and calls initView; only after that are the arguments read
 * for the source, diamond source and target user. Each onResume requests the balance, and the
 * resulting subscriptions are collected in a CompositeDisposable that onDestroy clears, along with
 * tearing down the billing singleton. A chosen package goes either to the payment-method chooser
 * or straight into a billing order.
 */
package com.fenlatro.hochat.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.fenlatro.hochat.R;
import com.fenlatro.hochat.adapter.DialogPayDiamondAdapter;
import com.fenlatro.hochat.model.CommBean;
import com.fenlatro.hochat.model.ConfBean;
import com.fenlatro.hochat.net.BaseObserver;
import com.fenlatro.hochat.net.HttpUtil;
import com.fenlatro.hochat.util.ConditionUtil;
import com.fenlatro.hochat.util.Constant;
import com.fenlatro.hochat.util.DESUtrl;
import com.fenlatro.hochat.util.ResUtils;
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

public class PayDiamondDialog extends DialogFragment {
    private TextView coins_tv, close;
    private RecyclerView pay_dialomd_gvview;
    private DialogPayDiamondAdapter adapter;
    private Dialog dialog;
    private ArrayList<ConfBean.ResultBean.DiamondpricelistBean> diamondList;
    private CompositeDisposable compositeDisposable;
    /**
     * Target user sent with each order. It is set from the arguments after initView runs, which
     * still works because the click handler reads the field at click time.
     */
    private String touserid;

    public void setCloseCallBack(PayVipDialog.CloseCallBack closeCallBack) {
        this.closeCallBack = closeCallBack;
    }

    /**
     * Uses PayVipDialog's callback type; it is called on a back press and on the close button,
     * before dismissal.
     */
    private PayVipDialog.CloseCallBack closeCallBack;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        dialog = new Dialog(getActivity(), R.style.dialog_gift2);
        dialog.setContentView(R.layout.dialog_paydiamond);
        dialog.setCancelable(true);//用户可以点击后退键关闭Dialog
        dialog.setCanceledOnTouchOutside(false);//点击外部不关闭Dialog
        dialog.setOnKeyListener(((di, i, event) -> {
            if (i == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
                if(closeCallBack!=null) {
                    closeCallBack.close();
                }
                UmHelper.reportCloseAllDiamondDialog();
            }
            return false;
        }));
        Window win = dialog.getWindow();
        win.setGravity(Gravity.CENTER);
        win.setWindowAnimations(R.style.DialogBottonTranslationAnimation);
        WindowManager.LayoutParams params = win.getAttributes();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        win.setAttributes(params);
        // Created before initData and before the first onResume, so getDiamond has a container to
        // add to until onDestroy sets it to null.
        compositeDisposable = new CompositeDisposable();
        initData();
        // Read after initData, so the show_type set there is overwritten here with an empty
        // default and diamondsource is read again. The show report therefore gets "" rather than
        // null when the key is missing.
        Bundle bundle=getArguments();
        if(bundle!=null){
            show_type = bundle.getString("show_type",""); //"施法全局钻石弹窗的点击来源"
            diamondsource = bundle.getString("diamondsource","-1");
            touserid = bundle.getString("touserid","");
            UmHelper.reportShowAllDiamondPayDiamog(show_type);
        }
        return dialog;
    }
    /**
     * Replaced from SPUtils only when the package list passes the size check; otherwise the
     * default "1" stays.
     */
    private String sdkId = "1";
    private String show_type,diamondsource = "-1";

    /**
     * An empty stored config, or a list with one package or none, shows a toast and dismisses.
     * Only a list of at least two packages reaches initView.
     */
    private void initData() {
        String conf_str = (String) SPUtils.get(Constant.conf_json,"");
        if(conf_str.equals("")){
            ToastUtil.show(R.string.configuration_error);
            dismissAllowingStateLoss();
        }else {
            Gson gson = new Gson();
            ConfBean conf_bean = gson.fromJson(conf_str, ConfBean.class);
            diamondList = (ArrayList<ConfBean.ResultBean.DiamondpricelistBean>) conf_bean.getResult().getDiamondpricelist();
            if(diamondList.size()>1){
                sdkId = (String) SPUtils.get(Constant.PaySdkId,"1");
                Bundle bundle=getArguments();
                if(bundle!=null){
                    // There is no default here, so show_type may be null until onCreateDialog
                    // reads it again; hence the null checks.
                    show_type = bundle.getString("show_type");
                    diamondsource = bundle.getString("diamondsource","-1");
                    if(show_type!=null){
                        if("MateComfirm".equals(show_type)){
                            UmHelper.reportMateShowDiamondDialog();
                        }
                    }
                }
                initView();
            }else {
                ToastUtil.show(R.string.product_data_failed);
                dismissAllowingStateLoss();
            }
        }
    }

    /**
     * Refreshes the balance each time the fragment resumes, including on first display.
     */
    @Override
    public void onResume() {
        super.onResume();
        getDiamond();
    }

    private void initView() {
        // The purchase callback here only reports a match-confirm purchase. It neither dismisses
        // nor notifies the host, so the dialog stays open after a purchase.
        BillingUtil.getInstance().clientConnection(getActivity(), () -> {
            if(show_type!=null){
                if("MateComfirm".equals(show_type)){
                    UmHelper.reportMateDiamondPaySuccess();
                }
            }
        });
        coins_tv = dialog.findViewById(R.id.coins_tv);
        pay_dialomd_gvview = dialog.findViewById(R.id.pay_dialomd_gvview);
        adapter = new DialogPayDiamondAdapter(getContext(), diamondList);
        int color = getResources().getColor(R.color.translucent);
        pay_dialomd_gvview.addItemDecoration(new GridItemDecoration(getContext(), 5, color) {
            @Override
            public boolean[] getItemSidesIsHaveOffsets(int pos) {
                return new boolean[]{false, false, false, true};
            }
        });
        // Three columns; the decoration returns the same side flags for every position.
        pay_dialomd_gvview.setLayoutManager(new GridLayoutManager(getContext(), 3));
        pay_dialomd_gvview.setAdapter(adapter);
        adapter.setClickListener((o, position) -> {
            ConfBean.ResultBean.DiamondpricelistBean bean= (ConfBean.ResultBean.DiamondpricelistBean) o;
            UmHelper.reportAllDiamondSelClick(bean.getPricename());
            // With a pay list from ConditionUtil, the package goes to SelPayDialg. Otherwise an
            // in-app order is placed immediately with sdkId, touserid and diamondsource.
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
                BillingUtil.getInstance().getOrder(sdkId,
                        bean.getPayid(),
                        bean.getPriceskuid(),
                        bean.getDiamond(),
                        bean.getPrice(),"inapp",touserid,"",diamondsource);
            }
        });
        close = dialog.findViewById(R.id.close);
        close.setOnClickListener(v -> {
            if(closeCallBack!=null) {
                closeCallBack.close();
            }
            dismissAllowingStateLoss();
        });
    }

    /**
     * Requests the balance with a DES-encrypted empty string as the body, or null if encryption
     * throws. On code "1" the label shows the mycoins string, " : " and the count, and any other
     * code toasts the server message. coins_tv stays null when initView never ran, and the label
     * update is then skipped.
     */
    public void getDiamond() {
        String touid_req = null;
        try {
            touid_req = DESUtrl.encryptDES(("").trim());
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpUtil.getInstance().getCoins(touid_req)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<CommBean>(){
                    @Override
                    public void onSubscribe(Disposable d) {
                        if(compositeDisposable!=null) {
                            compositeDisposable.add(d);
                        }
                    }
                    @Override
                    public void onNext(CommBean info) {
                        if("1".equals(info.getCode())) {
                            if(coins_tv!=null) {
                                coins_tv.setText(ResUtils.getString(R.string.mycoins) + " : " + info.getResult().getCoins());
                            }
                        }else {
                            ToastUtil.show(info.getMsg());
                        }
                    }
                });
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

    /**
     * clear disposes of pending balance requests so their callbacks stop after destruction. The
     * billing singleton is torn down here, in onDestroy rather than in onDismiss.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(compositeDisposable!=null) {
            compositeDisposable.clear();
            compositeDisposable = null;
        }
        BillingUtil.getInstance().destroy();
    }
    public interface CloseCallBack {
        void close();
    }
}
