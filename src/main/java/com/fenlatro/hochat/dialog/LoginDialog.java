/*
 * Shows a bottom-sheet login form in one of two modes chosen by the "type" argument: 0 for a phone
 * number plus SMS code, any other value for a user id plus password. Phone mode goes through a
 * PhoneLoginPresenter, which calls the PhoneLoginView methods here to report that the SMS was
 * sent, to show and hide loading and to report login success. Id login and country-code selection
 * are handed to the host activity through LoginCallBack. A Handler drives the 60-second resend
 * countdown on the send-code button, and onDestroy stops it and detaches the presenter.
 */
package com.fenlatro.hochat.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;

import com.fenlatro.hochat.R;
import com.fenlatro.hochat.presenter.PhoneLoginPresenter;
import com.fenlatro.hochat.ui.MainActivity;
import com.fenlatro.hochat.ui.fragment.AccountLoginFragment;
import com.fenlatro.hochat.ui.fragment.PhoneLoginFragment;
import com.fenlatro.hochat.util.Constant;
import com.fenlatro.hochat.util.ResUtils;
import com.fenlatro.hochat.util.SPUtils;
import com.fenlatro.hochat.util.SystemUtil;
import com.fenlatro.hochat.util.ToastUtil;
import com.fenlatro.hochat.view.PhoneLoginView;
import com.fenlatro.hochat.widget.LoadingView;

public class LoginDialog extends DialogFragment implements View.OnClickListener, PhoneLoginView {

    private Dialog dialog;
    private ImageView close;
    private TextView login_title;
    private Button mSend_vcode;
    private View account_login_layout;
    private View phone_login_layout;
    private TextView login_button;
    private EditText uid_edit;
    private EditText upwd_edit;

    private EditText mPhone_edit;
    private EditText mVcode_edit;

    /**
     * 0 selects phone login and any other value selects id login; it is set once from the
     * arguments.
     */
    private int loginType = 0;
    private String phone_ads_num;
    private String uid;
    private String upwd;
    /**
     * Seconds left in the resend countdown; reset to 60 when the countdown finishes.
     */
    private int Snum = 60;

    private String phone_num;
    private LoginCallBack callBackValue;
    private PhoneLoginFragment phoneLoginFragment;
    private AccountLoginFragment accountLoginFragment;

    private NestedScrollView scroll;

    private PhoneLoginPresenter mPresenter;
    private LoadingView loadingDialog;

    private TextView mPhone_ads;

    /**
     * Created with the no-argument constructor, so its messages run on the Looper of the thread
     * that creates the fragment. Each message 0 counts one second: from 60 it shows "59 s", "58 s"
     * and so on down to "0 s". The next message resets the count to 60, restores the label and
     * makes the button clickable, about 61 seconds after sendSMS_Success.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                if (Snum > 0) {
                    Snum--;
                    mSend_vcode.setText(Snum + " s");
                    // Reposts itself, so one initial message keeps the countdown running until the
                    // else branch stops it.
                    handler.sendEmptyMessageDelayed(0, 1000);
                } else {
                    Snum = 60;
                    mSend_vcode.setClickable(true);
                    mSend_vcode.setText(ResUtils.getString(R.string.send));
                }
            }
        }
    };

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host context must implement LoginCallBack, or this cast throws ClassCastException on
        // attach.
        callBackValue = (LoginCallBack) getContext();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        dialog = new Dialog(getActivity(), R.style.dialog_gift2);
        dialog.setContentView(R.layout.layout_login_dialog);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.DialogBottonTranslationAnimation);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        Bundle bundle = getArguments();
        // Requires an arguments bundle; a missing "type" key reads as 0, which means phone login.
        loginType = bundle.getInt("type");
        initView();
        return dialog;
    }

    private void initView() {
        scroll = dialog.findViewById(R.id.scroll);
        scroll.scrollTo(0, 0);
        login_title = dialog.findViewById(R.id.login_title);
        account_login_layout = dialog.findViewById(R.id.account_login_layout);
        phone_login_layout = dialog.findViewById(R.id.phone_login_layout);

        close = dialog.findViewById(R.id.close);
        login_button = dialog.findViewById(R.id.sign_in_btn);

        close.setOnClickListener(this);
        login_button.setOnClickListener(this);

        // Only the chosen mode's views and listeners are set up, so the other mode's fields stay
        // null; onClick checks the same loginType to call only the matching path.
        if (loginType == 0) {
            initPhoneLogin();
            login_title.setText(ResUtils.getString(R.string.phone_login_title));
            phone_login_layout.setVisibility(View.VISIBLE);
            account_login_layout.setVisibility(View.INVISIBLE);
        } else {
            initAccountLogin();
            login_title.setText(ResUtils.getString(R.string.account_login_title));
            phone_login_layout.setVisibility(View.INVISIBLE);
            account_login_layout.setVisibility(View.VISIBLE);
        }
    }

    private void initAccountLogin() {
        uid = (String) SPUtils.get(Constant.u_id, "");
        upwd = (String) SPUtils.get(Constant.u_pwd, "");
        uid_edit = dialog.findViewById(R.id.uid_edit);
        upwd_edit = dialog.findViewById(R.id.upwd_edit);
        // Saved credentials prefill the form; the button looks active only when both the saved id
        // and the saved password are non-empty.
        if (!"".equals(uid)) {
            uid_edit.setText(uid);
            upwd_edit.setText(upwd);
            if (!"".equals(upwd)) {
                login_button.setBackgroundResource(R.mipmap.login_sel_bg);
            }
        }
        uid_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The background only signals readiness, and the button stays clickable either
                // way. This field's text is checked untrimmed and the other field's trimmed, so id
                // "a" with password "   " shows the inactive background.
                if (s.toString().length() > 0 && upwd_edit.getText().toString().trim().length() > 0) {
                    login_button.setBackgroundResource(R.mipmap.login_sel_bg);
                } else {
                    login_button.setBackgroundResource(R.mipmap.login_nor_bg);
                }
            }
        });

        upwd_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() > 0 && uid_edit.getText().toString().trim().length() > 0) {
                    login_button.setBackgroundResource(R.mipmap.login_sel_bg);
                } else {
                    login_button.setBackgroundResource(R.mipmap.login_nor_bg);
                }
            }
        });
    }

    private void initPhoneLogin() {
        mPresenter = new PhoneLoginPresenter();
        mPresenter.attach(this);
        mPhone_ads = dialog.findViewById(R.id.phone_ads);
        mPhone_edit = dialog.findViewById(R.id.phone_edit);
        mVcode_edit = dialog.findViewById(R.id.vcode_edit);
        mSend_vcode = dialog.findViewById(R.id.send_vcode);
        mPhone_ads.setOnClickListener(this);
        mSend_vcode.setOnClickListener(this);
        phone_ads_num = SystemUtil.getCountryZipCode(getContext());
        // The code is shown padded with spaces but stored bare, because it is put directly in
        // front of the phone number when sending: "+1" and "123456" give "+1123456".
        if (phone_ads_num.equals("")) {
            phone_ads_num = "+1";
            mPhone_ads.setText("  " + "+1" + "  ");
        } else {
            mPhone_ads.setText("  " + phone_ads_num + "  ");
        }
        mPhone_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() > 0 && mVcode_edit.getText().toString().trim().length() > 0) {
                    login_button.setBackgroundResource(R.mipmap.login_sel_bg);
                } else {
                    login_button.setBackgroundResource(R.mipmap.login_nor_bg);
                }
            }
        });
        mVcode_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() > 0 && mPhone_edit.getText().toString().trim().length() > 0) {
                    login_button.setBackgroundResource(R.mipmap.login_sel_bg);
                } else {
                    login_button.setBackgroundResource(R.mipmap.login_nor_bg);
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                dismissAllowingStateLoss();
                break;
            case R.id.send_vcode:
                sendVcode();
                break;
            case R.id.sign_in_btn:
                if (loginType == 0) {
                    loginByMobile();
                } else {
                    getAccountData();
                }
                break;
            case R.id.phone_ads:
                if (callBackValue != null) {
                    // Country selection is left to the host; setPhone_ads_num is the entry point
                    // for applying a chosen code.
                    callBackValue.getCountryCode();
                }
                break;
        }
    }

    public void getAccountData() {
        String uid = uid_edit.getText().toString();
        String upwd = upwd_edit.getText().toString();
        // Empty fields are rejected with a toast, and the values are passed on untrimmed.
        if (uid.equals("") || upwd.equals("")) {
            ToastUtil.show(getResources().getString(R.string.complete_info));
        } else {
            if (callBackValue != null) {
                callBackValue.LoginByID(uid, upwd);
            }
        }
    }

    /**
     * Valid only in phone mode after the dialog is created, since mPhone_ads is otherwise null. It
     * replaces the prefix used by later sendVcode and loginByMobile calls.
     */
    public void setPhone_ads_num(String ads_num) {
        phone_ads_num = ads_num;
        mPhone_ads.setText(" " + phone_ads_num + " ");
    }

    public interface LoginCallBack {
        void LoginByID(String uid, String password);

        void getCountryCode();
    }

    /**
     * 手机号+验证码的方式登录
     */
    public void loginByMobile() {
        String vcode = mVcode_edit.getText().toString().trim();
        // Only the code is checked here; an empty phone number still reaches the presenter as the
        // bare prefix.
        if (vcode.equals("")) {
            ToastUtil.show(R.string.enter_correct_vcode);
            return;
        }
        phone_num = mPhone_edit.getText().toString().trim();
        if (mPresenter != null)
            mPresenter.loginByMobile(phone_ads_num + phone_num, vcode);
    }

    public void sendVcode() {
        phone_num = mPhone_edit.getText().toString().trim();
        if (phone_num.equals("")) {
            ToastUtil.show(R.string.enter_your_phone_number);
            return;
        }
        // mPresenter exists whenever the send button is wired, because both are set up only in
        // phone mode.
        mPresenter.sendSMS(phone_ads_num + phone_num);
    }

    @Override
    public void sendSMS_Success() {
        // Starts the countdown after one second and locks the button until the countdown finishes.
        handler.sendEmptyMessageDelayed(0, 1000);
        mSend_vcode.setClickable(false);
        mVcode_edit.setFocusable(true);
    }

    @Override
    public void showNetError() {

    }

    @Override
    public void login_Success() {
        dissmissLoadingDialog();
        ToastUtil.show(R.string.login_success);
        // Opens MainActivity and finishes the host activity, which also destroys this dialog
        // fragment.
        startActivity(new Intent(getActivity(), MainActivity.class));
        getActivity().finish();
    }

    @Override
    public void showLoadingDialog(String message) {
        if (loadingDialog == null) {
            // Created on first use and then reused; the message argument is not used, and back or
            // outside taps cannot cancel the loading view.
            loadingDialog = new LoadingView(getActivity(), R.style.CustomDialog);
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    @Override
    public void dissmissLoadingDialog() {
        // Re-enables the send button only when no countdown tick is pending, so hiding the loader
        // during a countdown does not allow resending early.
        if (mSend_vcode != null && (handler == null || !handler.hasMessages(0))) {
            mSend_vcode.setClickable(true);
        }
        if (loadingDialog != null)
            loadingDialog.dismiss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Removing pending ticks stops the countdown from updating views after destruction;
            // the null handler then counts as "no tick pending" in dissmissLoadingDialog.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (mPresenter != null) {
            mPresenter.detach();
            mPresenter = null;
        }

        callBackValue = null;
    }
}
