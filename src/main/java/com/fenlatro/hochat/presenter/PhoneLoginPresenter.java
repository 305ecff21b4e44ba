/*
 * Signs a user in by phone number in two server steps followed by an IM login. sendSMS asks the
 * server for a verification code, and loginByMobile submits that code. On success, the returned
 * user and IM fields are written to SPUtils, the current IM session is logged out, and a new one
 * is logged in with the returned id and signature. Network calls run on an io thread with results
 * on the main thread, and each subscription is added to a CompositeDisposable that detach disposes
 * and nulls. For login, the loading dialog stays up through the IM steps and is dismissed on a
 * server failure, a network error, or once IM login gives up.
 */
package com.fenlatro.hochat.presenter;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMManager;
import com.umeng.analytics.MobclickAgent;
import com.fenlatro.hochat.model.CommBean;
import com.fenlatro.hochat.model.LoginByMobleBean;
import com.fenlatro.hochat.net.HttpUtil;
import com.fenlatro.hochat.ui.base.BasePresenter;
import com.fenlatro.hochat.ui.base.BaseView;
import com.fenlatro.hochat.util.Constant;
import com.fenlatro.hochat.util.DESUtrl;
import com.fenlatro.hochat.util.SPUtils;
import com.fenlatro.hochat.util.ToastUtil;
import com.fenlatro.hochat.view.PhoneLoginView;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class PhoneLoginPresenter implements BasePresenter {
    private PhoneLoginView view;
    private CompositeDisposable mCompositeDisposable;
    /**
     * Retries left for IM login after a failed attempt. It is reset to 5 on each successful server
     * login, which allows one attempt plus up to five retries.
     */
    private int ReconnectCount=5;
    @Override
    public void start() {

    }

    @Override
    public void attach(BaseView view) {
        this.view=(PhoneLoginView) view;
    }

    @Override
    public void detach() {
        // Subscriptions are disposed before the view is cleared, so no pending callback finds a
        // null view mid-update.
        unDisposable();
        view=null;
    }

    @Override
    public void addDisposable(Disposable subscription) {
        if(mCompositeDisposable == null || mCompositeDisposable.isDisposed()){
            mCompositeDisposable = new CompositeDisposable();
        }
        mCompositeDisposable.add(subscription);
    }

    @Override
    public void unDisposable() {
        if(mCompositeDisposable != null){
            mCompositeDisposable.dispose();
            // Nulled so that the next addDisposable builds a new container instead of adding to a
            // disposed one.
            mCompositeDisposable=null;
        }
    }

    /**
     * 发送验证码
     *
     * @param mobile
     */
    public void sendSMS(final String mobile) {
        if (view!=null){
            view.showLoadingDialog("");
        }

        String params = "";
        try {
            // The query string is built by plain concatenation without escaping and encrypted with
            // encryptDES; login uses defEncryptDES instead.
            params = DESUtrl.encryptDES("mobile=" + mobile + "&type=2");
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpUtil.getInstance().sendSMS(params).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CommBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(CommBean bean) {
                        // When no view is attached, all UI work, including the toast, is skipped.
                        if (view!=null){
                            view.dissmissLoadingDialog();
                            // Code "1" means the code was sent; any other code shows the server's
                            // own message.
                            if (bean.getCode().equals("1")){
                                view.sendSMS_Success();
                            }else {
                                ToastUtil.show(bean.getMsg());
                            }
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (view!=null){
                            view.dissmissLoadingDialog();
                            // This is a fixed English text, whereas PersonnelPresenter uses a
                            // string resource for the same case.
                            ToastUtil.show("Network Error");
                        }

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * 手机登录
     * @param mobile
     */
    public void loginByMobile(final String mobile,final String verifyCode) {
        if (view!=null){
            view.showLoadingDialog("");
        }
        String params = "";
        try {
            // The form is "mobile=...&verifycode=...", encrypted with defEncryptDES rather than
            // the encryptDES used by sendSMS.
            params = DESUtrl.defEncryptDES("mobile=" + mobile + "&verifycode=" + verifyCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpUtil.getInstance().loginByMobile(params).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<LoginByMobleBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(LoginByMobleBean bean) {
                        if (view!=null){

                            // On code "1" the dialog is left showing while the session is stored
                            // and the IM login runs.
                            if (bean.getCode().equals("1")){
                                loginByMoble_Success(bean);
                            }else {
                                view.dissmissLoadingDialog();
                                ToastUtil.show(bean.getMsg());
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (view!=null){
                            view.dissmissLoadingDialog();
                            ToastUtil.show("Network Error");
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Expects a result with non-null iminfo and userinfo. Each field is stored under its Constant
     * key, isLogin is set to "1", the retry counter is reset, and the IM relogin begins.
     */
    private void loginByMoble_Success(LoginByMobleBean bean){
        LoginByMobleBean.ResultBean result = bean.getResult();
        LoginByMobleBean.ResultBean.IminfoBean iminfo = result.getIminfo();
        LoginByMobleBean.ResultBean.UserinfoBean userinfo = result.getUserinfo();

        SPUtils.put(Constant.imid , iminfo.getImid());
        SPUtils.put(Constant.imsign , iminfo.getImsign());

        SPUtils.put(Constant.is_pay , userinfo.getIspay());
        SPUtils.put(Constant.u_id , userinfo.getUserid());
        SPUtils.put(Constant.u_pwd , userinfo.getUserpwd());
        SPUtils.put(Constant.u_avatar , userinfo.getAvatar());
        SPUtils.put(Constant.u_gender , userinfo.getGender());
        SPUtils.put(Constant.isguest , userinfo.getIsguest());
        SPUtils.put(Constant.age , userinfo.getAge());
        SPUtils.put(Constant.birthday , userinfo.getBirthday());
        SPUtils.put(Constant.psersonalsign , userinfo.getPsersonalsign());	//个性签名
        SPUtils.put(Constant.followcount , userinfo.getFollowcount());
        SPUtils.put(Constant.fanscount , userinfo.getFanscount());
        SPUtils.put(Constant.isvip , userinfo.getIsvip());		//是否VIP
        SPUtils.put(Constant.coins , userinfo.getCoins());
        SPUtils.put(Constant.cash , userinfo.getCash());
        SPUtils.put(Constant.authstate , userinfo.getAuthstate());
        SPUtils.put(Constant.isLogin , "1");
        SPUtils.put(Constant.LoginId,userinfo.getUserid());
        SPUtils.put(Constant.LoginPwd,userinfo.getUserpwd());
        // The user id itself is the key and the password the value, giving one entry per user id
        // that has logged in.
        SPUtils.put(userinfo.getUserid(), userinfo.getUserpwd());
        // isshver is appended to an empty string so that it is stored as a string.
        SPUtils.put(Constant.isshver,bean.getResult().getIsshver()+"");  //是否提审版本
        ReconnectCount=5;
        logOut(iminfo.getImid(),iminfo.getImsign());
    }

    /**
     * Both callbacks record MobclickAgent.onProfileSignOff and continue to loginIm, so a failed
     * logout does not block the new sign-in.
     */
    private void logOut(final String imid,final String imsign){
        TIMManager.getInstance().logout(new TIMCallBack() {
            @Override
            public void onError(int i, String s) {
                MobclickAgent.onProfileSignOff();
                loginIm(imid,imsign);
            }

            @Override
            public void onSuccess() {
                MobclickAgent.onProfileSignOff();
                loginIm(imid,imsign);
            }
        });
    }

    /**
     * Retries recursively with the same credentials and decrements ReconnectCount each time. After
     * the count reaches 0, the dialog is closed and the SDK's error text is shown.
     */
    private void loginIm(final String imid,final String imsign){
        TIMManager.getInstance().login(imid, imsign, new TIMCallBack() {
            @Override
            public void onError(int i, String s) {
                // With no view attached, a failure neither retries nor shows anything.
                if (view!=null){
                    if (ReconnectCount>0){
                        ReconnectCount--;
                        loginIm(imid,imsign);
                    }else {
                        view.dissmissLoadingDialog();
                        ToastUtil.show(s);
                    }

                }
            }

            @Override
            public void onSuccess() {
                if (view!=null){
                    // Records the sign-in under the "moble" label with the IM id before notifying
                    // the view.
                    MobclickAgent.onProfileSignIn("moble",imid);
                    view.login_Success();
                }


            }
        });
    }
}
