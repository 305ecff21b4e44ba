/*
 * Runs the phone-number and SMS-code login form. The country prefix comes from the device through
 * SystemUtil or from the host through setPhone_ads_num, and is joined with the typed number before
 * PhoneLoginPresenter sends the SMS or logs in. A successful send starts a Handler countdown on
 * the send button, and a successful login opens MainActivity and finishes the host activity. The
 * host hears about taps on the prefix label through PhoneLoginListener, and must call the public
 * loginByMobile itself, since no click here calls it.
 */
package com.fenlatro.hochat.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenlatro.hochat.R;
import com.fenlatro.hochat.presenter.PhoneLoginPresenter;
import com.fenlatro.hochat.ui.MainActivity;
import com.fenlatro.hochat.util.ResUtils;
import com.fenlatro.hochat.util.SystemUtil;
import com.fenlatro.hochat.util.ToastUtil;
import com.fenlatro.hochat.view.PhoneLoginView;
import com.fenlatro.hochat.widget.LoadingView;

/**
 * 手机验证码登录Fragment
 */
public class PhoneLoginFragment extends Fragment implements View.OnClickListener, PhoneLoginView {
    private TextView mPhone_ads;
    private EditText mPhone_edit, mVcode_edit;
    private Button mSend_vcode;
    /**
     * Seconds left on the resend countdown; reset to 60 when it runs out.
     */
    private int Snum = 60;
    private LoadingView loadingDialog;
    private String phone_ads_num, phone_num;
    private PhoneLoginListener listener;
    /**
     * Drives the countdown: each message 0 lowers Snum and reposts itself one second later.
     * Starting from 60, the button shows "59 s" after the first second and "0 s" after the
     * sixtieth; the next tick resets Snum to 60, makes the button clickable and restores the send
     * text, about 61 seconds after the send succeeded.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                if (Snum > 0) {
                    Snum--;
                    mSend_vcode.setText(Snum + " s");
                    handler.sendEmptyMessageDelayed(0, 1000);
                } else {
                    Snum = 60;
                    mSend_vcode.setClickable(true);
                    mSend_vcode.setText(ResUtils.getString(R.string.send));
                }
            }
        }
    };
    private PhoneLoginPresenter mPresenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_phonelogin, container, false);
        return view;
    }

    public void setSendVcodeListener(PhoneLoginListener listener) {
        this.listener = listener;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    private void initView(View view) {
        mPresenter = new PhoneLoginPresenter();
        mPresenter.attach(this);
        mPhone_ads = view.findViewById(R.id.phone_ads);
        mPhone_edit = view.findViewById(R.id.phone_edit);
        mVcode_edit = view.findViewById(R.id.vcode_edit);
        mSend_vcode = view.findViewById(R.id.send_vcode);
        mPhone_ads.setOnClickListener(this);
        mSend_vcode.setOnClickListener(this);
        initData();
    }

    private void initData() {
        phone_ads_num = SystemUtil.getCountryZipCode(getContext());
        // The "+1" fallback changes only the label; phone_ads_num keeps the value returned here,
        // and that value is what gets joined to the number.
        if (phone_ads_num.equals("")) {
            mPhone_ads.setText("  +1  ");
        } else {
            mPhone_ads.setText("  " + phone_ads_num + "  ");
        }
    }

    public void setPhone_ads_num(String adsNum) {
        this.phone_ads_num = adsNum;
        // Writes to mPhone_ads directly, so it must only be called once the view has been created.
        mPhone_ads.setText(" " + phone_ads_num + " ");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.phone_ads:
                if (listener != null) {
                    listener.getCountryCode();
                }
                break;
            case R.id.send_vcode:
                sendVcode();
                break;
        }
    }

    public void sendVcode() {
        phone_num = mPhone_edit.getText().toString().trim();
        if (phone_num.equals("")) {
            //请输入手机号
            ToastUtil.show(R.string.enter_your_phone_number);

        } else {
            // Prefix and number are joined with no separator, so "+44" and "7700" become
            // "+447700"; the number stays in phone_num for loginByMobile.
            mPresenter.sendSMS(phone_ads_num + phone_num);
        }
    }

    /**
     * Uses the number captured by the last sendVcode, not the current field text, together with
     * the trimmed code.
     */
    public void loginByMobile() {

        String vcode_ = mVcode_edit.getText().toString().trim();
        if (vcode_.equals("")) {
            ToastUtil.show(R.string.enter_correct_vcode);
        } else {
            if (mPresenter != null)
                mPresenter.loginByMobile(phone_ads_num + phone_num, vcode_);
        }
    }

    @Override
    public void showNetError() {

    }

    @Override
    public void sendSMS_Success() {
        // The first tick comes one second later, and the button stays unclickable until the
        // countdown resets it.
        handler.sendEmptyMessageDelayed(0, 1000);
        mSend_vcode.setClickable(false);
        mVcode_edit.setFocusable(true);
    }

    @Override
    public void login_Success() {
        dissmissLoadingDialog();
        ToastUtil.show(R.string.login_success);
        startActivity(new Intent(getActivity(), MainActivity.class));
        getActivity().finish();
    }

    @Override
    public void showLoadingDialog(String msg) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingView(getActivity(), R.style.CustomDialog);
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        if (!loadingDialog.isShowing())
            loadingDialog.show();
    }

    @Override
    public void dissmissLoadingDialog() {
        // Besides hiding the dialog, this makes the send button clickable again, even while a
        // countdown is running.
        if (mSend_vcode != null)
            mSend_vcode.setClickable(true);
        if (loadingDialog != null)
            loadingDialog.dismiss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending ticks are cleared so handleMessage never updates the button after the fragment
        // is destroyed.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (mPresenter != null) {
            mPresenter.detach();
            mPresenter = null;
        }
    }

    public interface PhoneLoginListener {
        void getCountryCode();
    }
}
