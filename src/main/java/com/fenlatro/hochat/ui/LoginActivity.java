/*
 * Runs the login screen, which has four ways in: a phone or user-ID dialog, Facebook, and Google
 * sign-in, plus a link that opens the privacy policy in WebActivity. Every login first goes
 * through requestPermissions, which fills imsi with the SIM IMSI or falls back to the device utid.
 * Next the request parameters are joined into a key=value string, DES-encrypted and posted through
 * HttpUtil. A response code of "1" copies the returned profile into SPUtils. The app then logs out
 * of the IM SDK and logs back in with the returned imid/imsign, and a successful IM login opens
 * MainActivity. A shared loading dialog is shown when a login starts and dismissed on each success
 * or failure path.
 */
package com.fenlatro.hochat.ui;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.gyf.immersionbar.ImmersionBar;
import com.ta.utdid2.device.UTDevice;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMManager;
import com.umeng.analytics.MobclickAgent;
import com.fenlatro.hochat.R;
import com.fenlatro.hochat.dialog.LoginDialog;
import com.fenlatro.hochat.model.LoginBean;
import com.fenlatro.hochat.net.BaseObserver;
import com.fenlatro.hochat.net.HttpUtil;
import com.fenlatro.hochat.ui.base.BaseActivity;
import com.fenlatro.hochat.util.AppManager;
import com.fenlatro.hochat.util.Constant;
import com.fenlatro.hochat.util.DESUtrl;
import com.fenlatro.hochat.util.ExternalloginUtil;
import com.fenlatro.hochat.util.ResUtils;
import com.fenlatro.hochat.util.SPUtils;
import com.fenlatro.hochat.util.SystemUtil;
import com.fenlatro.hochat.util.ToastUtil;
import com.fenlatro.hochat.util.UmHelper;
import com.fenlatro.hochat.util.UrlUtil;
import com.fenlatro.hochat.widget.LoadingView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener, LoginDialog.LoginCallBack, ExternalloginUtil.WarrantCallBack {

    /**
     * Used only to log request and result codes in onActivityResult.
     */
    private String TAG = LoginActivity.class.getName();
    /**
     * Request code for CountryActivity. onActivityResult tells it apart from 1001, which it treats
     * as the Google sign-in result.
     */
    public static final int CountryCode = 103;//选择国家

    private LinearLayout login_facebook;//Facebook登录
    private LinearLayout login_google;//Google登录
    private ImageView login_user;//用户ID
    private ImageView login_phone;//手机号登录
    private TextView use_server_tv;//使用条款
    private LoginButton fb_login_btn;//fb按钮
    /**
     * Created in createFbLoginManager. onActivityResult forwards every result to it, so initView
     * must have run before any activity result arrives.
     */
    private CallbackManager callbackManager;
    /**
     * Created lazily by showDialog and shared by every login path. Each terminal outcome dismisses
     * it, and onDestroy clears it.
     */
    private LoadingView loadingDialog;

    //外部登录
    private ExternalloginUtil externalloginUtil;

    /**
     * A single instance is reused for both phone mode (type 0) and user-ID mode (type 1). The
     * country picker result is pushed into it.
     */
    private LoginDialog loginDialog;//手机号登录弹框

    /**
     * Set by LoginByID before requestPermissions(1, ""), so that requestLoginById can read them
     * when it builds its parameters.
     */
    private String id;
    private String pwd;
    private String utid;

    /**
     * Stays empty until requestPermissions runs. After that it holds the IMSI, or utid when the
     * IMSI is empty or the permission is refused.
     */
    private String imsi = "";//Sim IMSI码
    /**
     * Filled with the device model at the start of requestPermissions and sent with both kinds of
     * login request.
     */
    private String phoneType = "";//手机型号


    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected boolean isImmerse() {
        return false;
    }

    @Override
    protected void main(Bundle savedInstanceState) {
        // Read first because requestPermissions uses utid as the imsi fallback.
        utid = UTDevice.getUtdid(getApplicationContext());
        Log.d("UTID", utid + "");
        // Must come before initView, which registers this activity as the helper's
        // WarrantCallBack.
        externalloginUtil = new ExternalloginUtil(new WeakReference<>(this));
        iniImmersionBar();
        initView();
    }

    private void iniImmersionBar() {
        ImmersionBar.with(this).init();
    }

    private void initView() {
        login_facebook = findViewById(R.id.login_facebook);
        login_google = findViewById(R.id.login_google);
        fb_login_btn = findViewById(R.id.fb_login_btn);
        login_user = findViewById(R.id.login_user);
        login_phone = findViewById(R.id.login_phone);
        use_server_tv = findViewById(R.id.use_server_tv);
        // Underlines the privacy-policy text so that it reads as a link.
        use_server_tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        login_facebook.setOnClickListener(this);
        login_google.setOnClickListener(this);
        login_user.setOnClickListener(this);
        login_phone.setOnClickListener(this);
        use_server_tv.setOnClickListener(this);

        externalloginUtil.setWarrantCallBack(this);

        createFbLoginManager();
    }

    private void createFbLoginManager() {
        // The callbacks below fire only when onActivityResult passes results to this manager.
        callbackManager = CallbackManager.Factory.create();
        fb_login_btn.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // After Facebook authorises, the profile is fetched with a Graph "me" request.
                // onCompleted runs when the response arrives.
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        String fb_id = "";
                        String fb_name = "";
                        String fb_icon = "";
                        String fb_gender = "";
                        String fb_email = "";
                        // Fields are read in order. The first one that is missing throws
                        // JSONException and skips the rest, so those stay as set before the throw
                        // and the login below still runs.
                        try {
                            fb_id = object.getString("id");
                            fb_name = object.getString("name");
                            // The avatar URL is built from the Facebook id. new URL only checks
                            // the syntax.
                            fb_icon = new URL("http://graph.facebook.com/" + fb_id + "/picture?type=large").toString();
                            fb_gender = object.getString("gender");
                            fb_email = object.getString("email");

                            // Converts the gender to the server's codes. A value of "m" or "f" in
                            // any letter case becomes "1" or "2", and anything else, for example
                            // "male", becomes "".
                            if ("m".equalsIgnoreCase(fb_gender)) {
                                fb_gender = "1";
                            } else if ("f".equalsIgnoreCase(fb_gender)) {
                                fb_gender = "2";
                            } else {
                                fb_gender = "";
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        }

                        Log.e("FacebookCallback", "fb_id=" + fb_id + "\nfb_name=" + fb_name + "\nfb_icon=" + fb_icon + "\nfb_gender=" + fb_gender + "\nfb_email=" + fb_email);
                        ToastUtil.show(R.string.authorized_success);
                        // Called whether or not every field was read, so missing values go to the
                        // server as empty strings.
                        requestLoginByOtherSite(fb_id, fb_icon, fb_name, fb_gender, "Facebook", fb_email);
                    }
                });
                Bundle parameters = new Bundle();
                // Asks Graph for these fields. birthday is requested but never read above.
                parameters.putString("fields", "id,name,email,gender,birthday");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                // Moves to the UI thread before showing the toast and touching the dialog.
                LoginActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.show(R.string.authorized_cancel);
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                    }
                });
            }

            @Override
            public void onError(FacebookException error) {
                LoginActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UmHelper.reportAuthorizationError();
                        ToastUtil.show(R.string.authorized_failed);
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The phone and user-ID buttons only open the dialog. The social buttons use code 2, so
        // imsi is resolved before login_sharesdk starts the provider flow.
        switch (v.getId()) {
            case R.id.login_phone:
                showLoginDialog(0);
                break;
            case R.id.login_user:
                showLoginDialog(1);
                break;
            case R.id.login_facebook:
                requestPermissions(2, "Facebook");
                break;
            case R.id.login_google:
                requestPermissions(2, "Google");
                break;
            case R.id.use_server_tv:
                Intent intent = new Intent();
                intent.setClass(LoginActivity.this, WebActivity.class);
                intent.putExtra("url", "https://policy.example/privacy");
                intent.putExtra("sysbrowser", "0");
                intent.putExtra("Title", ResUtils.getString(R.string.privacy_policy));
                startActivity(intent);
                break;
        }
    }

    /**
     * type selects the dialog mode: 0 is phone and 1 is user ID, matching onClick. A new argument
     * Bundle is set before each show, and any exception from showing is printed and otherwise
     * ignored.
     */
    private void showLoginDialog(int type) {
        try {
            if (loginDialog == null) {
                loginDialog = new LoginDialog();
            }

            Bundle args = new Bundle();
            args.putInt("type", type);
            if (loginDialog != null) {
                loginDialog.setArguments(args);
                loginDialog.show(getSupportFragmentManager(), "LoginDialog");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e(TAG, "requestCode=" + requestCode + "resultCode=" + resultCode);
        callbackManager.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            if (externalloginUtil != null) {
                externalloginUtil.handleSignInResult(task);
            }
        } else if (requestCode == CountryCode && resultCode == RESULT_OK) {
            // The chosen dialling code comes back in the "countryNumber" extra and is handed to
            // the open login dialog.
            String country_code = data.getStringExtra("countryNumber");
            if (loginDialog != null) {
                loginDialog.setPhone_ads_num(country_code);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void updateUI(GoogleSignInAccount account) {
        if (account != null) {
            String account_name = "" + account.getDisplayName();
            String account_email = "" + account.getEmail();
            String account_id = "" + account.getId();
            Uri account_icon = account.getPhotoUrl();
            String sucAccountPhotoUrl = "";
            if (account_icon != null) {
                sucAccountPhotoUrl = account_icon.toString();
            }
            // Copied into an effectively final local so that the Runnable can capture it.
            String finalSucAccountPhotoUrl = sucAccountPhotoUrl;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Gender is always empty for Google, because the account object does not
                    // provide one here.
                    requestLoginByOtherSite(account_id, finalSucAccountPhotoUrl, account_name, "", "Google", account_email);
                }
            });

        } else {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            ToastUtil.show(R.string.authorized_failed);
        }
    }


    /**
     * Shows the loading dialog before the provider UI opens. Any type other than "Google" takes
     * the Facebook route.
     */
    public void login_sharesdk(String type) {
        showDialog();
        if (type.equals("Google")) {
            if (externalloginUtil != null) {
                externalloginUtil.signIn();
            }
        } else {
            // Uses the Facebook app when it is installed, and otherwise falls back to the web
            // login dialog.
            LoginManager.getInstance().setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);
            LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
        }
    }

    /**
     * code 1 leads to requestLoginById and code 2 to login_sharesdk with type; any other code only
     * fills imsi and phoneType. From API 23 the permission result arrives asynchronously, so the
     * login starts inside the subscriber.
     */
    protected void requestPermissions(int code, String type) {
        phoneType = SystemUtil.getSystemModel();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            mRxPermissions.request("android.permission.READ_PHONE_STATE")

                    .subscribe(granted -> {
                        // Granted reads the IMSI and falls back to utid when it is empty. Refused
                        // skips the read and uses utid directly.
                        if (granted) {
                            //获取 IMSI码
                            imsi = SystemUtil.getIMSI();
                            if (imsi.isEmpty()) {
                                imsi = utid;
                            }
                            if (code == 1) {
                                requestLoginById();
                            } else if (code == 2) {
                                login_sharesdk(type);
                            }
                        } else {
                            imsi = utid;
                            if (code == 1) {
                                requestLoginById();
                            } else if (code == 2) {
                                login_sharesdk(type);
                            }
                        }
                    });
        } else {
            // Pre-Marshmallow
            imsi = SystemUtil.getIMSI();
            if (imsi.isEmpty()) {
                imsi = utid;
            }
            if (code == 1) {
                requestLoginById();
            } else if (code == 2) {
                login_sharesdk(type);
            }
        }
    }

    /**
     * 用户登录（）
     */
    private void requestLoginById() {

        showDialog();
        String s = "";
        try {
            String params = "imsi=" + imsi + "&phonetype=" + phoneType + "&userid=" + id + "&userpwd=" + pwd;
            s = DESUtrl.encryptDESWithId(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpUtil.getInstance()
                .loginByID(s)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(loginBean -> {
                    // "1" is the only code treated as success. Every other code shows the server's
                    // msg.
                    if (loginBean.getCode().equals("1")) {

                        LoginBean.ResultBean.IminfoBean iminfoBean = loginBean.getResult().getIminfo();
                        SPUtils.put(Constant.imid, iminfoBean.getImid());
                        SPUtils.put(Constant.imsign, iminfoBean.getImsign());

                        LoginBean.ResultBean.UserinfoBean userinfoBean = loginBean.getResult().getUserinfo();
                        SPUtils.put(Constant.is_pay, userinfoBean.getIspay());
                        SPUtils.put(Constant.u_id, userinfoBean.getUserid());
                        SPUtils.put(Constant.u_pwd, userinfoBean.getUserpwd());
                        SPUtils.put(Constant.u_avatar, userinfoBean.getAvatar());
                        SPUtils.put(Constant.u_gender, userinfoBean.getGender());
                        SPUtils.put(Constant.isguest, userinfoBean.getIsguest());
                        SPUtils.put(Constant.age, userinfoBean.getAge());
                        SPUtils.put(Constant.birthday, userinfoBean.getBirthday());
                        SPUtils.put(Constant.psersonalsign, userinfoBean.getPsersonalsign());
                        SPUtils.put(Constant.followcount, userinfoBean.getFollowcount());
                        SPUtils.put(Constant.fanscount, userinfoBean.getFanscount());
                        SPUtils.put(Constant.isvip, userinfoBean.getIsvip());
                        SPUtils.put(Constant.coins, userinfoBean.getCoins());
                        SPUtils.put(Constant.cash, userinfoBean.getCash());
                        SPUtils.put(Constant.authstate, userinfoBean.getAuthstate());

                        // Marks the session as logged in and stores the credentials twice: under
                        // LoginId/LoginPwd, and as a key equal to the user id mapped to the
                        // password.
                        SPUtils.put(Constant.isLogin, "1");//登录成功
                        SPUtils.put(Constant.LoginId, userinfoBean.getUserid());
                        SPUtils.put(Constant.LoginPwd, userinfoBean.getUserpwd());
                        SPUtils.put(userinfoBean.getUserid(), userinfoBean.getUserpwd());
                        // Prefixed with "" so that the value is stored as a string whatever type
                        // getIsshver returns.
                        SPUtils.put(Constant.isshver, "" + loginBean.getResult().getIsshver());

                        // An empty loginType makes loginIm use the single-argument analytics
                        // sign-in.
                        logOut(iminfoBean.getImid(), iminfoBean.getImsign(), "");

                        // The dialog closes once the server accepts the login. The IM re-login
                        // then runs without it.
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }

                    } else {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        ToastUtil.show(loginBean.getMsg());
                    }
                }, throwable -> {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    ToastUtil.showCenter(R.string.login_error);
                });
    }


    /**
     * 第三方登录
     */
    private void requestLoginByOtherSite(String openid, String photo, String username, String gander, String loginType, String email) {

        String type_id = "";
        if (loginType.equals("Google")) {
            type_id = "1";
        } else if (loginType.equals("Facebook")) {
            type_id = "2";
        }
        String avatarUrl = UrlUtil.getURLEncoderString(photo);

        String refStr = "";

        try {

            String params = "imsi=" + imsi + "&phonetype=" + phoneType + "&openid=" + openid + "&gender=" + gander
                    + "&logintype=" + type_id + "&avatarurl=" + avatarUrl + "&nickname=" + username + "&email=" + email
                    + "&guestid=" + SPUtils.get(Constant.LoginId, "");

            // Uses defEncryptDES, whereas the ID login uses encryptDESWithId. If encryption
            // throws, an empty string is posted.
            refStr = DESUtrl.defEncryptDES(params);

        } catch (Exception e) {
            e.printStackTrace();
        }

        HttpUtil.getInstance()
                .loginByOtherSite(refStr)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<LoginBean>() {
                    @Override
                    public void onNext(LoginBean loginBean) {
                        // Calls BaseObserver's handling first, then checks the code.
                        super.onNext(loginBean);

                        String code = loginBean.getCode();
                        if ("1".equals(code)) {
                            //获取用户信息
                            LoginBean.ResultBean.IminfoBean iminfoBean = loginBean.getResult().getIminfo();
                            SPUtils.put(Constant.imid, iminfoBean.getImid());
                            SPUtils.put(Constant.imsign, iminfoBean.getImsign());

                            LoginBean.ResultBean.UserinfoBean userinfoBean = loginBean.getResult().getUserinfo();
                            SPUtils.put(Constant.is_pay, userinfoBean.getIspay());
                            SPUtils.put(Constant.u_id, userinfoBean.getUserid());
                            SPUtils.put(Constant.u_pwd, userinfoBean.getUserpwd());
                            SPUtils.put(Constant.u_avatar, userinfoBean.getAvatar());
                            SPUtils.put(Constant.u_gender, userinfoBean.getGender());
                            SPUtils.put(Constant.isguest, userinfoBean.getIsguest());
                            SPUtils.put(Constant.age, userinfoBean.getAge());
                            SPUtils.put(Constant.birthday, userinfoBean.getBirthday());
                            SPUtils.put(Constant.psersonalsign, userinfoBean.getPsersonalsign());
                            SPUtils.put(Constant.followcount, userinfoBean.getFollowcount());
                            SPUtils.put(Constant.fanscount, userinfoBean.getFanscount());
                            SPUtils.put(Constant.isvip, userinfoBean.getIsvip());
                            SPUtils.put(Constant.coins, userinfoBean.getCoins());
                            SPUtils.put(Constant.cash, userinfoBean.getCash());
                            SPUtils.put(Constant.authstate, userinfoBean.getAuthstate());

                            SPUtils.put(Constant.isLogin, "1");//登录成功
                            SPUtils.put(Constant.LoginId, userinfoBean.getUserid());
                            SPUtils.put(Constant.LoginPwd, userinfoBean.getUserpwd());
                            SPUtils.put(userinfoBean.getUserid(), userinfoBean.getUserpwd());
                            SPUtils.put(Constant.isshver, "" + loginBean.getResult().getIsshver());

                            // The provider name is passed on, so the analytics sign-in in loginIm
                            // is tagged with it.
                            logOut(iminfoBean.getImid(), iminfoBean.getImsign(), loginType);
                        } else {
                            // A rejected social login is reported to analytics before the server
                            // message is shown.
                            UmHelper.reportAuthorizationLoginError();
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                            ToastUtil.show(loginBean.getMsg());
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Transport errors are reported the same way as rejected logins, but they
                        // show the generic centred error.
                        super.onError(e);
                        UmHelper.reportAuthorizationLoginError();
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        ToastUtil.showCenter(R.string.login_error);
                    }
                });
    }

    /**
     * Posted to the UI thread so it can be called from permission or SDK callbacks. The dialog is
     * created once and cannot be cancelled, and the isShowing check stops a second show when a
     * flow calls this again.
     */
    private void showDialog() {
        runOnUiThread(() -> {
            if (loadingDialog == null) {
                loadingDialog = new LoadingView(LoginActivity.this, R.style.CustomDialog);
                loadingDialog.setCancelable(false);
                loadingDialog.setCanceledOnTouchOutside(false);
            }
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        });
    }

    /**
     * 退出登录
     */
    private void logOut(String imid, String imsign, String loginType) {
        TIMManager.getInstance().logout(new TIMCallBack() {
            @Override
            public void onError(int i, String s) {
                MobclickAgent.onProfileSignOff();
                loginIm(imid, imsign, loginType);
            }

            @Override
            public void onSuccess() {
                MobclickAgent.onProfileSignOff();
                loginIm(imid, imsign, loginType);
            }
        });
    }

    /**
     * IM即可通
     */
    private void loginIm(String userName, String userPw, String loginType) {
        TIMManager.getInstance().login(userName, userPw, new TIMCallBack() {
            @Override
            public void onError(int i, String s) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                ToastUtil.show(s);
            }

            @Override
            public void onSuccess() {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }

                // An empty loginType means the ID/phone path, so the analytics sign-in has no
                // provider.
                if (loginType.equals("")) {
                    MobclickAgent.onProfileSignIn(userName);
                } else {
                    MobclickAgent.onProfileSignIn(loginType, userName);
                }

                ToastUtil.show(R.string.login_success);

                AppManager.getInstance().finishAllActivity(LoginActivity.class);
                // After the app manager call, MainActivity is opened and this activity finishes,
                // so Back does not return to login.
                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });

    }

    @Override
    protected void onDestroy() {
        // Dismisses and clears the dialog, then releases the Google helper. Later callbacks
        // null-check both.
        super.onDestroy();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }

        if (externalloginUtil != null) {
            externalloginUtil.onDestroy();
            externalloginUtil = null;
        }
    }

    @Override
    public void getCountryCode() {
        Intent intent = new Intent(LoginActivity.this, CountryActivity.class);
        startActivityForResult(intent, CountryCode);
    }

    @Override
    public void LoginByID(String id, String pwd) {
        this.id = id;
        this.pwd = pwd;
        requestPermissions(1, "");
    }
}
