/*
 * Fragment for account-and-password login. When its view is created, it reads the saved account
 * and password from SPUtils and fills both fields if an account is stored. The host calls
 * setLoginCallback and later getAccountData. getAccountData reads the two fields and passes them
 * to the callback only when both are non-empty; otherwise it shows a toast asking for complete
 * information. The callback is cleared in onDestroy, so later calls reach nobody.
 */
package com.fenlatro.hochat.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.fenlatro.hochat.R;
import com.fenlatro.hochat.util.Constant;
import com.fenlatro.hochat.util.SPUtils;
import com.fenlatro.hochat.util.ToastUtil;

public class AccountLoginFragment extends Fragment {
    private LoginCallBack callBack;
    private String uid;
    private EditText uid_edit;
    private String upwd;
    private EditText upwd_edit;

    public interface LoginCallBack {
        void LoginByID(String str, String str2);
    }

    public void setLoginCallback(LoginCallBack loginCallback) {
        this.callBack = loginCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_accountlogin, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The stored values are read before initView, because initData compares uid with "".
        this.uid = (String) SPUtils.get(Constant.u_id, "");
        this.upwd = (String) SPUtils.get(Constant.u_pwd, "");
        initView(view);
    }

    private void initView(View view) {
        this.uid_edit = view.findViewById(R.id.uid_edit);
        this.upwd_edit = view.findViewById(R.id.upwd_edit);
        initData();
    }

    private void initData() {
        // The password is filled only when an account is stored, even if a password is saved.
        if (!this.uid.equals("")) {
            this.uid_edit.setText(this.uid);
            this.upwd_edit.setText(this.upwd);
        }
    }

    /**
     * Must run after onViewCreated, since it reads the EditText fields that initView assigns.
     */
    public void getAccountData() {
        String accountname = this.uid_edit.getText().toString();
        String upwd = this.upwd_edit.getText().toString();
        // If either field is empty the toast is shown. With both filled and no callback set,
        // nothing happens.
        if (!accountname.equals("") && !upwd.equals("")) {
            LoginCallBack loginCallBack = this.callBack;
            if (loginCallBack != null) {
                loginCallBack.LoginByID(accountname, upwd);
                return;
            }
            return;
        }
        ToastUtil.show(getResources().getString(R.string.complete_info));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.callBack = null;
    }
}
