/*
 * Runs the launch screen and decides where the app goes next. While building the layout it applies
 * any saved language, hides the system bars and records the screen size. It then picks a device
 * identifier: the IMSI when it can be read and is non-empty, otherwise the UTDID. It plays a
 * one-shot Lottie animation, and when that ends MyHandler chooses among three routes: an account
 * login, a guest login, or the login screen. A successful server login stores the profile in
 * SPUtils, then signs in to Tencent IM, which leads to MainActivity on success and LoginActivity
 * on any failure.
 */
package com.fenlatro.hochat.ui;

import android.Manifest;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.ta.utdid2.device.UTDevice;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMManager;
import com.fenlatro.hochat.R;
import com.fenlatro.hochat.dialog.PermissionsDialog;
import com.fenlatro.hochat.model.LoginBean;
import com.fenlatro.hochat.net.BaseObserver;
import com.fenlatro.hochat.net.HttpUtil;
import com.fenlatro.hochat.ui.base.BaseActivity;
import com.fenlatro.hochat.util.ConditionUtil;
import com.fenlatro.hochat.util.Constant;
import com.fenlatro.hochat.util.DESUtrl;
import com.fenlatro.hochat.util.SPUtils;
import com.fenlatro.hochat.util.SystemUtil;
import com.fenlatro.hochat.util.ToastUtil;
import com.fenlatro.hochat.util.UmHelper;
import com.fenlatro.hochat.util.pay.BillingUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * 进入应用界面
 *
 */

public class StartActivity extends BaseActivity implements PermissionsDialog.PermissionsBack {


    /**
     * Static so that MyHandler's login requests can read it. It keeps "" until showDialog or
     * requestPermission assigns either the IMSI or the UTDID fallback.
     */
    private static String imsi = "";
    /**
     * Set in showDialog from the system model and sent as the phonetype field of both login
     * requests.
     */
    private static String phoneType;
    /**
     * This and configuration are only assigned when a language has been saved; otherwise they stay
     * null.
     */
    private DisplayMetrics displayMetrics;
    private Configuration configuration;

    @Override
    protected boolean isImmerse() {
        return false;
    }

    /**
     * Besides returning the layout, this method performs startup side effects. It stores the
     * screen size in Constant, resets the stored pay flag to "0" until a login response overwrites
     * it, and assigns utid, which the IMSI fallback in showDialog and requestPermission relies on.
     */
    @Override
    protected int getLayoutId() {

        setLanguage();

        hideBottomUIMenu();

        //获取宽高
        WindowManager wm = getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        int width = outMetrics.widthPixels;
        int height = outMetrics.heightPixels;

        Constant.Display_Width = width;
        Constant.Display_Height = height;

        Log.d("Constant_Display_Width", Constant.Display_Width + "&" + Constant.Display_Height);

        SPUtils.put(Constant.is_pay, "0");

        ConditionUtil.setMateState(false);

        utid = UTDevice.getUtdid(getApplicationContext());

        UmHelper.reportOpenStartActivity();

        return R.layout.activity_start;
    }

    /**
     * 设置语言
     */

    private void setLanguage() {
        // An empty or missing value leaves the system locale untouched.
        String language = (String)SPUtils.get(Constant.Language,"");
        if (!TextUtils.isEmpty(language)){
            displayMetrics =
                    getResources().getDisplayMetrics();
            configuration = getResources().getConfiguration();
            // The country is left empty, so a saved "ar" becomes the Arabic locale without a
            // region.
            configuration.locale = new Locale(language,"");
            // Sets the layout direction from the locale, so a right-to-left language such as
            // Arabic mirrors the layouts.
            configuration.setLayoutDirection(configuration.locale);
            getResources().updateConfiguration(configuration, displayMetrics);
        }
    }

    @Override
    protected void main(Bundle savedInstanceState) {
        // Opens the billing client here; onDestroy calls destroy on the same singleton to close
        // it.
        BillingUtil.getInstance().clientConnection(this,null);

        showDialog();
    }

    /**
     * Assigned in getLayoutId from UTDevice and used wherever no IMSI is available.
     */
    private String utid;


    /**
     * 权限设置提示框,判断手机机型
     */
    private void showDialog() {
        // The model is both persisted under Constant.PhoneType and kept in the static field for
        // the login requests.
        phoneType = SystemUtil.getSystemModel();
        SPUtils.put(Constant.PhoneType, phoneType);
        // Runtime permissions exist only from API 23. Below that, READ_PHONE_STATE is granted at
        // install, so the IMSI is read directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                showPermissionDialog();
            } else {
                imsi = SystemUtil.getIMSI();
                // An empty IMSI falls back to the UTDID, so the identifier sent to the server is
                // never empty as long as the UTDID is not.
                if (imsi.isEmpty()){
                    imsi = utid;
                }
                SPUtils.put(Constant.IMSI, imsi);
                createAct();
            }
        } else {
            imsi = SystemUtil.getIMSI();
            if (imsi.isEmpty()){
                imsi = utid;
            }
            SPUtils.put(Constant.IMSI, imsi);
            createAct();
        }

    }

    /**
     * 权限设置弹窗
     */
    private void showPermissionDialog() {
        // In this branch nothing leaves the start screen until the dialog calls back into this
        // activity through the registered PermissionsBack.
        PermissionsDialog permissionsDialog = new PermissionsDialog();
        permissionsDialog.show(getSupportFragmentManager(), "PermissionsDialog");
        permissionsDialog.setCallBackValue(this);
    }

    /**
     * 请求权限
     */
    @Override
    public void requestPermission() {
        // mRxPermissions emits one boolean for the request. Either way createAct runs, so the
        // launch flow continues with or without the permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mRxPermissions.request(Manifest.permission.READ_PHONE_STATE)
                    .subscribe(granted -> {
                        if (granted) {
                            imsi = SystemUtil.getIMSI();
                            if (imsi.isEmpty()){
                                imsi = utid;
                            }
                            SPUtils.put(Constant.IMSI, imsi);
                            createAct();
                        } else {
                            // On denial the UTDID is used for this session's requests, but unlike
                            // the other branches nothing is written under Constant.IMSI.
                            imsi = utid;
                            createAct();
                        }

                    });
        } else {
            imsi = SystemUtil.getIMSI();
            if (imsi.isEmpty()){
                imsi = utid;
            }
            SPUtils.put(Constant.IMSI, imsi);
            createAct();
        }
    }

    private MyHandler handler;

    /**
     * 跳转显示启动页面
     */
    @Override
    public void createAct() {
        // A fresh handler is created on each call; onDestroy clears it, which stops the animation
        // listener from posting anything.
        handler = new MyHandler(this);

        LottieAnimationView lottieAnimationView = findViewById(R.id.lottieAnim);

        lottieAnimationView.setVisibility(View.VISIBLE);

        lottieAnimationView.setAnimation("start_anim.json");

        // A repeat count of 0 plays the animation once, so onAnimationEnd fires a single time per
        // createAct.
        lottieAnimationView.setRepeatCount(0);

        lottieAnimationView.setRepeatMode(ValueAnimator.RESTART);

        lottieAnimationView.playAnimation();

        lottieAnimationView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (handler != null) {
                    // Message 0 is the only one MyHandler acts on. The 100 ms delay runs the
                    // routing shortly after the last frame.
                    handler.sendEmptyMessageDelayed(0, 100);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }


    class MyHandler extends Handler {
        /**
         * Holds the activity weakly. handleMessage re-reads it and skips routing if it has been
         * cleared.
         */
        private WeakReference<StartActivity> mActivity;

        /**
         * Cached in handleMessage before either request starts, and used later by the network and
         * IM callbacks to navigate and finish.
         */
        private StartActivity startActivity;

        public MyHandler(StartActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            startActivity = mActivity.get();
            if (startActivity != null && msg.what == 0) {

                // A stored isLogin of "1" is written only after a successful login, so it routes
                // to the account login. Otherwise, a stored LoginId that is empty leads to a guest
                // login, and any other stored LoginId goes to the login screen.
                String isLogin = (String) SPUtils.get(Constant.isLogin, "0");

                if (isLogin.equals("1")) {
                    requestLogin();
                } else if (TextUtils.isEmpty((String) SPUtils.get(Constant.LoginId, ""))) {
                    requestVisitorLogin();
                } else {
                    Intent intent = new Intent(startActivity, LoginActivity.class);
                    startActivity.startActivity(intent);
                    startActivity.finish();
                }
            }
        }

        /**
         * 获取用户登录信息
         *
         */

        private void requestLogin() {
            // If encryption throws, the request is still sent with an empty parameter.
            String result = "";
            try {
                // The plain text is a query-style string, for example "imsi=123&phonetype=ModelX".
                // The account login uses encryptDES_UData, while the guest login uses encryptDES.
                result = DESUtrl.encryptDES_UData("imsi=" + imsi + "&phonetype=" + phoneType);
            } catch (Exception e) {
                e.printStackTrace();
            }

            HttpUtil.getInstance().loginByID(result)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseObserver<LoginBean>() {
                        @Override
                        public void onNext(LoginBean loginBean) {
                            super.onNext(loginBean);
                            // Only code "1" counts as success; any other code shows the server
                            // message and falls back to LoginActivity.
                            if ("1".equals(loginBean.getCode())) {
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

                                // Writing isLogin, LoginId and LoginPwd makes the next launch take
                                // the requestLogin branch in handleMessage.
                                SPUtils.put(Constant.isLogin, "1");
                                SPUtils.put(Constant.LoginId, userinfoBean.getUserid());
                                SPUtils.put(Constant.LoginPwd, userinfoBean.getUserpwd());

                                // The profile is already stored before the IM login, so it stays
                                // saved even if the IM login fails.
                                loginIm(iminfoBean.getImid(), iminfoBean.getImsign());
                            } else {
                                ToastUtil.show(loginBean.getMsg());
                                Intent intent = new Intent(startActivity, LoginActivity.class);
                                startActivity.startActivity(intent);
                                startActivity.finish();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            // Network or parse failures end on the manual login screen, as does a
                            // non-success code.
                            ToastUtil.showCenter(R.string.login_error);
                            Intent intent = new Intent(startActivity, LoginActivity.class);
                            startActivity.startActivity(intent);
                            startActivity.finish();
                        }
                    });
        }

        /**
         * 游客登录
         *
         */

        private void requestVisitorLogin() {
            String result = "";
            try {
                // Uses encryptDES, unlike requestLogin, with the same "imsi=...&phonetype=..."
                // plain text.
                result = DESUtrl.encryptDES("imsi=" + imsi + "&phonetype=" + phoneType);
            } catch (Exception e) {
                e.printStackTrace();
            }

            HttpUtil.getInstance().loginByGuest(result)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseObserver<LoginBean>() {
                        @Override
                        public void onNext(LoginBean loginBean) {
                            super.onNext(loginBean);
                            if ("1".equals(loginBean.getCode())) {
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

                                SPUtils.put(Constant.isLogin, "1");
                                SPUtils.put(Constant.LoginId, userinfoBean.getUserid());
                                SPUtils.put(Constant.LoginPwd, userinfoBean.getUserpwd());

                                // Besides the fixed keys, the guest password is also stored under
                                // a key equal to the returned user id.
                                SPUtils.put(userinfoBean.getUserid(), userinfoBean.getUserpwd());

                                loginIm(iminfoBean.getImid(), iminfoBean.getImsign());
                            } else {
                                // Both failure paths of the guest login report the error to
                                // UmHelper before showing LoginActivity.
                                UmHelper.reportVisitorRegistError();
                                ToastUtil.show(loginBean.getMsg());
                                Intent intent = new Intent(startActivity, LoginActivity.class);
                                startActivity.startActivity(intent);
                                startActivity.finish();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            UmHelper.reportVisitorRegistError();
                            ToastUtil.showCenter(R.string.login_error);
                            Intent intent = new Intent(startActivity, LoginActivity.class);
                            startActivity.startActivity(intent);
                            startActivity.finish();
                        }

                    });
        }

        /**
         * imid  登录
         *
         */

        private void loginIm(String imid, String imsign) {
            // Signs in to Tencent IM with the id and signature just returned by the server. Only
            // onSuccess leads to MainActivity; any error code shows its description and goes to
            // LoginActivity.
            TIMManager.getInstance().login(imid, imsign, new TIMCallBack() {
                @Override
                public void onError(int i, String s) {
                    ToastUtil.show(s);
                    Intent intent = new Intent(startActivity, LoginActivity.class);
                    startActivity.startActivity(intent);
                    startActivity.finish();
                }

                @Override
                public void onSuccess() {
                    ToastUtil.show(R.string.login_success);
                    Intent intent = new Intent(startActivity, MainActivity.class);
                    startActivity.startActivity(intent);
                    startActivity.finish();
                }
            });
        }
    }

    /**
     * 隐藏系统虚拟键
     */
    protected void hideBottomUIMenu() {
        // API 12 to 18 can only hide the navigation bar. From API 19 the status bar is hidden too,
        // and the sticky immersive flag keeps both hidden, with a swipe showing them only briefly.
        // API 11 and lower are left unchanged.
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) {
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else if (Build.VERSION.SDK_INT >= 19) {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION  // hide nav bar
                    | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getWindow().setBackgroundDrawable(null);
        if (handler != null) {
            // Dropping any pending message 0 stops navigation after destruction. Nulling the field
            // makes onAnimationEnd skip posting.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        BillingUtil.getInstance().destroy();
    }
}
