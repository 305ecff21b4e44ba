/*
 * Fetches another user's details and passes them to FriendVideoView.initView. It sends an
 * encrypted touserid query, runs the HttpUtil call on the io scheduler and delivers the reply on
 * the main thread. attach sets the view and creates the subscription composite; detach clears and
 * drops both.
 */
package com.fenlatro.hochat.presenter;

import com.fenlatro.hochat.model.OtherDetailsBean;
import com.fenlatro.hochat.net.HttpUtil;
import com.fenlatro.hochat.ui.base.BasePresenter;
import com.fenlatro.hochat.ui.base.BaseView;
import com.fenlatro.hochat.util.DESUtrl;
import com.fenlatro.hochat.util.ToastUtil;
import com.fenlatro.hochat.view.FriendVideoView;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class FriendVideoPresenter implements BasePresenter {
    private CompositeDisposable compositeDisposable;
    private FriendVideoView view;

    @Override
    public void start() {
    }

    @Override
    public void attach(BaseView view) {
        // The cast throws ClassCastException unless the view implements FriendVideoView.
        this.view = (FriendVideoView) view;
        compositeDisposable = new CompositeDisposable();
    }

    public void requestUserData(String userid) {
        String md5d = "";
        try {
            md5d = DESUtrl.encryptDES("touserid=" + userid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpUtil.getInstance().getOtherDetails(md5d)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<OtherDetailsBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(OtherDetailsBean bean) {
                        // Code "1" hands the result to initView; any other code shows the server's
                        // message, and a failure shows a fixed one.
                        if (bean.getCode().equals("1")) {
                            view.initView(bean.getResult());
                        } else {
                            ToastUtil.show(bean.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.show("Network Error");
                    }

                    @Override
                    public void onComplete() {

                    }
                });


    }

    @Override
    public void detach() {
        // Pending requests are cancelled before the view is dropped, so no reply reaches a null
        // view.
        unDisposable();
        view = null;
    }

    @Override
    public void addDisposable(Disposable disposable) {
        // There is no null check, so calling this before attach or after detach throws
        // NullPointerException.
        compositeDisposable.add(disposable);
    }

    @Override
    public void unDisposable() {
        // This also throws if detach runs twice or before attach, since the composite is then
        // null.
        compositeDisposable.clear();
        compositeDisposable = null;
    }
}
