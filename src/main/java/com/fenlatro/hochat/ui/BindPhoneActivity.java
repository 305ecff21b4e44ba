/*
 * Lets the user bind a phone number to the account, or unbind the stored one, with SMS
 * verification codes for both. The stored number is read at start without its "+", and whether it
 * is empty picks the layout: the bind form, or a lazily inflated stub that shows the bound number
 * and holds the unbind form. Requests go out as DES-encrypted query strings through HttpUtil, and
 * results arrive on the main thread. sendTime and the handler share a 60-second resend countdown,
 * and the message code taken from sms_type ("0" bind, "1" unbind) picks which send button shows
 * it. A country picker started for a result sets the dialing prefix used for binding.
 */
package com.fenlatro.hochat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlatro.hochat.R;
import com.fenlatro.hochat.model.CommBean;
import com.fenlatro.hochat.net.BaseObserver;
import com.fenlatro.hochat.net.HttpUtil;
import com.fenlatro.hochat.ui.base.BaseActivity;
import com.fenlatro.hochat.util.Constant;
import com.fenlatro.hochat.util.DESUtrl;
import com.fenlatro.hochat.util.ResUtils;
import com.fenlatro.hochat.util.SPUtils;
import com.fenlatro.hochat.util.SystemUtil;
import com.fenlatro.hochat.util.ToastUtil;
import com.fenlatro.hochat.widget.CommonDialog;
import com.fenlatro.hochat.widget.LoadingView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class BindPhoneActivity extends BaseActivity implements View.OnClickListener {
    /**
     * mobile holds the bound number without "+" and is empty when none is bound. sms_type is "0"
     * for a bind code and "1" for an unbind code, and also picks the countdown message.
     * phone_ads_num is the dialing prefix, such as "+1".
     */
    private String mobile="",sms_type="0",phone_num,phone_ads_num;
    /**
     * Request code that ties the CountryActivity result back to onActivityResult.
     */
    private final int CountryCode = 103;
    private LinearLayout bing_ll,bind_have_ll,unbind_ll;
    private TextView bing_phone_ads,bind_vcode_send,bind_bindnow, bind_have_phonenum,unbind_phone_num,unbind_vcode_send,
            unbind_tv_submit;
    private EditText bing_phone_edit,bind_vcode_edit,unbind_vcode_edit;
    private LoadingView loadingDialog;
    /**
     * Seconds left before another code may be requested; any value above zero makes both send
     * buttons ignore clicks.
     */
    private int sendTime=0;
    private ViewStub unbind_vs;
    /**
     * Stays null until the unbind layout is first shown, and the unbind-side views stay null until
     * then too.
     */
    private View unView;

    @Override
    protected void main(Bundle savedInstanceState) {
        // Strips "+" so a stored "+8613800000000" is shown and compared as "8613800000000";
        // bindPhone keeps the field in the same form.
        mobile=((String) SPUtils.get(Constant.mobile,"")).replace("+","");
        initView();
        initData();
    }

    private void initData() {
        if("".equals(mobile)){
            //没绑定手机
            showBindView();
        }else{
            //有绑定手机
            showUnBindView();
        }

        // An empty country code falls back to "+1"; the prefix is always shown padded with two
        // spaces on each side.
        phone_ads_num=SystemUtil.getCountryZipCode(this);
        if("".equals(phone_ads_num)){
            phone_ads_num="+1";
            bing_phone_ads.setText("  +1  ");
        }else {
            bing_phone_ads.setText("  "+phone_ads_num+"  ");
        }
    }

    //显示绑定布局
    private void showBindView() {
        bing_ll.setVisibility(View.VISIBLE);
    }

    //显示解绑定布局
    private void showUnBindView() {
        bing_ll.setVisibility(View.GONE);
        // A ViewStub can be inflated only once, so later calls just make the inflated view visible
        // again.
        if(unView==null){
            unView = unbind_vs.inflate();
            initUnBindView(unView);
        }else {
            unView.setVisibility(View.VISIBLE);
        }
        bind_have_phonenum.setText(mobile);
        // Resets the unbind code input so an earlier entry does not carry over.
        unbind_vcode_edit.setText("");
    }

    private void initUnBindView(View view) {
        bind_have_ll = view.findViewById(R.id.bind_have_ll);
        unbind_ll = view.findViewById(R.id.unbind_ll);
        bind_have_phonenum = view.findViewById(R.id.bind_have_phonenum);
        unbind_phone_num = view.findViewById(R.id.unbind_phone_num);
        unbind_vcode_send = view.findViewById(R.id.unbind_vcode_send);
        unbind_tv_submit = view.findViewById(R.id.unbind_tv_submit);
        unbind_vcode_edit = view.findViewById(R.id.unbind_vcode_edit);

        bind_have_phonenum.setOnClickListener(this);
        unbind_vcode_send.setOnClickListener(this);
        unbind_tv_submit.setOnClickListener(this);
    }

    private void initView() {
        bing_ll = findViewById(R.id.bing_ll);
        bing_phone_ads = findViewById(R.id.bing_phone_ads);
        bind_vcode_send = findViewById(R.id.bind_vcode_send);
        bind_bindnow = findViewById(R.id.bind_bindnow);
        bing_phone_edit = findViewById(R.id.bing_phone_edit);
        bind_vcode_edit = findViewById(R.id.bind_vcode_edit);
        unbind_vs = findViewById(R.id.unbind_vs);

        bing_phone_ads.setOnClickListener(this);
        bind_vcode_send.setOnClickListener(this);
        bind_bindnow.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bind_phone;
    }

    @Override
    protected boolean isImmerse() {
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bing_phone_ads:
                Intent intent = new Intent(this, CountryActivity.class);
                startActivityForResult(intent, CountryCode);
                break;
            case R.id.bind_vcode_send:
                // Ignored while a countdown is running. The full number is the prefix plus the
                // typed digits, so "+1" and "5550100" give "+15550100".
                if(sendTime>0)return;
                phone_num=bing_phone_edit.getText().toString().trim();
                if("".equals(phone_num)){
                    ToastUtil.show(R.string.enter_your_phone_number);
                    return;
                }
                sms_type="0";
                sendSMS(phone_ads_num+phone_num);
                break;
            case R.id.bind_bindnow:
                phone_num=bing_phone_edit.getText().toString().trim();
                if(TextUtils.isEmpty(phone_num)){
                    ToastUtil.show(R.string.enter_your_phone_number);
                    return;
                }
                String vcode=bind_vcode_edit.getText().toString().trim();
                // Only an exactly six-character code is submitted. A shorter or longer non-empty
                // entry asks for a correct code, and an empty one asks for a code.
                if(vcode.length()==6){
                    bindPhone(phone_ads_num+phone_num,vcode);
                }else if(vcode.length()>0){
                    ToastUtil.show(R.string.enter_correct_vcode);
                }else{
                    ToastUtil.show(R.string.enter_vcode);
                }
                break;
            case R.id.bind_have_phonenum:
                CommonDialog dialog=new CommonDialog(this);
                dialog.setTitle(R.string.unbind_tip);
                // Confirming swaps the bound-number display for the unbind form and fills in the
                // stored number.
                dialog.setLeftButton(R.string.no,view ->dialog.dismiss());
                dialog.setRightButton(R.string.yes,view -> {
                    bind_have_ll.setVisibility(View.GONE);
                    unbind_ll.setVisibility(View.VISIBLE);
                    unbind_phone_num.setText(mobile);
                    dialog.dismiss();
                });
                dialog.show();
                break;
            case R.id.unbind_vcode_send:
                if(sendTime>0)return;
                // Unbinding uses the stored number, which has no "+" and no separately chosen
                // prefix; phone_num keeps this value for the unbind submit.
                phone_num=mobile;
                if("".equals(phone_num)){
                    ToastUtil.show(R.string.enter_your_phone_number);
                    return;
                }
                sms_type="1";
                sendSMS(phone_num);
                break;
            case R.id.unbind_tv_submit:
                String code=unbind_vcode_edit.getText().toString().trim();
                if(code.length()==6){
                    // Submits phone_num, which the unbind send-code step set to the stored number.
                    unBindPhone(phone_num,code);
                }else if(code.length()>0){
                    ToastUtil.show(R.string.enter_correct_vcode);
                }else{
                    ToastUtil.show(R.string.enter_vcode);
                }
                break;
        }
    }

    /**
     * 发送短信验证码
     */
    public void sendSMS(String phone) {
        // Only the code request shows the loading dialog; bind and unbind requests run without it.
        showLoadingDialog();
        String content = "";
        // If encryption throws, content stays "" and the request is still sent with it.
        try {
            content=DESUtrl.encryptDES("mobile=" + phone+"&type="+sms_type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpUtil.getInstance().sendSMS(content)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<CommBean>() {
                    @Override
                    public void onNext(CommBean sendSuccessBean) {
                        dissmissLoadingDialog();
                        // Only a success code ("1") starts the countdown, and only while the
                        // handler exists, so a response that arrives after onDestroy starts
                        // nothing. The server message is shown either way.
                        if("1".equals(sendSuccessBean.getCode())&&handler!=null){
                            // Sixty one-second ticks; the message code matches sms_type so the
                            // right button counts down.
                            sendTime=60;
                            if("0".equals(sms_type)){
                                handler.sendEmptyMessageDelayed(0, 1000);
                            }else if("1".equals(sms_type)){
                                handler.sendEmptyMessageDelayed(1, 1000);
                            }
                        }
                        ToastUtil.show(sendSuccessBean.getMsg());
                    }

                    @Override
                    public void onError(Throwable e) {
                        dissmissLoadingDialog();
                        ToastUtil.show(R.string.net_error);
                    }
                });
    }

    //绑定手机号
    public void bindPhone(final String phone, String code) {
        String content = "";
        try {
            content=DESUtrl.encryptDES("mobile=" + phone+"&verifycode="+code);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        HttpUtil.getInstance().bindPhone(content)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<CommBean>() {
                    @Override
                    public void onNext(CommBean commBean) {
                        if("1".equals(commBean.getCode())){
                            // The preference keeps the number with its "+", while the field copy
                            // drops it, as main does on start.
                            SPUtils.put(Constant.mobile,phone);
                            if(!isFinishing()){
                                mobile=phone.replace("+","");
                                // Zeroing the counter ends any running countdown, and the next
                                // tick restores the button text.
                                sendTime=0;
                                showUnBindView();
                            }
                        }
                        ToastUtil.show(commBean.getMsg());
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.show(R.string.net_error);
                    }
                });
    }

    //解绑手机号
    public void unBindPhone(final String phone,String code){
        String content = "";
        try {
            content=DESUtrl.encryptDES("mobile=" + phone+"&verifycode="+code);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        HttpUtil.getInstance().unBindPhone(content)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<CommBean>() {
                    @Override
                    public void onNext(CommBean commBean) {
                        // On success the stored number is cleared and the bind form comes back
                        // with empty inputs, but all of this, message included, happens only if
                        // the activity is not finishing; a failure always shows the server
                        // message.
                        if("1".equals(commBean.getCode())){
                            if(!isFinishing()){
                                mobile="";
                                SPUtils.put(Constant.mobile,mobile);
                                ToastUtil.show(commBean.getMsg());
                                bind_have_ll.setVisibility(View.VISIBLE);
                                unView.setVisibility(View.GONE);
                                unbind_ll.setVisibility(View.GONE);
                                bing_ll.setVisibility(View.VISIBLE);
                                bing_phone_edit.setText("");
                                bind_vcode_edit.setText("");
                                sendTime=0;
                            }
                        }else{
                            ToastUtil.show(commBean.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.show(R.string.net_error);
                    }
                });
    }
    public void showLoadingDialog() {
        // Created once and not cancelable, so it cannot be dismissed while the code request runs;
        // it is shown only if it is not already showing.
        if (loadingDialog == null) {
            loadingDialog = new LoadingView(this, R.style.CustomDialog);
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void dissmissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picker returns the prefix in the "countryNumber" extra; a cancelled result leaves
        // the current prefix unchanged.
        if (requestCode == CountryCode && resultCode == RESULT_OK) {
            phone_ads_num=data.getStringExtra("countryNumber");
            bing_phone_ads.setText("  "+phone_ads_num+"  ");
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // While the unbind form is open, Back returns to the bound-number display instead of
        // closing the screen; unbind_ll is null until the stub is inflated.
        if(unbind_ll!=null&&unbind_ll.getVisibility()==View.VISIBLE){
            unbind_ll.setVisibility(View.GONE);
            bind_have_ll.setVisibility(View.VISIBLE);
        }else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dissmissLoadingDialog();
        loadingDialog=null;
        // Removing pending ticks stops the countdown, and nulling the handler lets sendSMS skip
        // starting a new one.
        if(handler!=null){
            handler.removeCallbacksAndMessages(null);
            handler=null;
        }
    }

    /**
     * Each tick reschedules itself one second later while sendTime is above zero, then decrements
     * the counter and shows the seconds left. Starting from 60, the button shows "59 S" down to "0
     * S", and the tick after that restores the send text. Resending is allowed again as soon as
     * sendTime reaches zero.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    if(sendTime>0){
                        handler.sendEmptyMessageDelayed(0, 1000);
                        sendTime--;
                        bind_vcode_send.setText(sendTime+" S");
                    }else {
                        bind_vcode_send.setText(ResUtils.getString(R.string.send));
                    }
                    break;
                case 1:
                    if(sendTime>0){
                        handler.sendEmptyMessageDelayed(1, 1000);
                        sendTime--;
                        unbind_vcode_send.setText(sendTime+" S");
                    }else {
                        unbind_vcode_send.setText(ResUtils.getString(R.string.send));
                    }
                    break;
            }
        }
    };
}
