/*
 * Fetches personnel data from the server and passes it to an attached PersonnelView. attach must
 * run before requestData so that a view is set. The request runs on an io thread and its callbacks
 * on the main thread, and its subscription is kept in a CompositeDisposable so that detach can
 * cancel it. onNext only stores the response in bean; onComplete then acts on it, showing the
 * server message when the code is "0" and passing the bean to the view for any other code.
 */
package com.fenlatro.hochat.presenter;

import com.fenlatro.hochat.R;
import com.fenlatro.hochat.model.PersonnelBean;
import com.fenlatro.hochat.net.HttpUtil;
import com.fenlatro.hochat.ui.base.BasePresenter;
import com.fenlatro.hochat.ui.base.BaseView;
import com.fenlatro.hochat.util.DESUtrl;
import com.fenlatro.hochat.util.ToastUtil;
import com.fenlatro.hochat.view.PersonnelView;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class PersonnelPresenter implements BasePresenter {
    private PersonnelView view;
    /**
     * Created again by addDisposable whenever it is null or already disposed, so requests made
     * after unDisposable are still tracked.
     */
    private CompositeDisposable mCompositeDisposable;
    /**
     * Holds the last response between onNext and onComplete and is shared by every request made
     * through this presenter.
     */
    private PersonnelBean bean;
    @Override
    public void start() {

    }

    @Override
    public void attach(BaseView view) {
        // The cast throws ClassCastException if a view of another type is attached.
        this.view= (PersonnelView) view;
    }

    @Override
    public void detach() {
        if (view!=null)
            view=null;
        // Disposing cancels requests still in flight, so their callbacks do not run after the view
        // is cleared.
        unDisposable();
    }

    @Override
    public void addDisposable(Disposable subscription) {
        // A disposed CompositeDisposable disposes anything added to it at once, so a fresh
        // instance is needed for the new subscription to stay live.
        if(mCompositeDisposable == null || mCompositeDisposable.isDisposed()){
            mCompositeDisposable = new CompositeDisposable();
        }
        mCompositeDisposable.add(subscription);
    }

    @Override
    public void unDisposable() {
        if(mCompositeDisposable != null){
            mCompositeDisposable.dispose();
        }
    }

    public void requestData() {
        String params="";
        try {
             // If encryption throws, the stack trace is printed and the request is still sent with
             // params as it was initialised.
             params= DESUtrl.encryptDES("");
        } catch (Exception e) {
            e.printStackTrace();
        }

        HttpUtil.getInstance().getPersonnel(params) .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<PersonnelBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Registering the subscription here is what lets detach cancel this call.
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(PersonnelBean localendarbean) {
                        bean = localendarbean;
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        ToastUtil.show(R.string.net_error);
                    }

                    @Override
                    public void onComplete() {
                        // A code of "0" shows only the server message, and every other code is
                        // handed to the view as data.
                        if (bean.getCode().equals("0")) {
                            ToastUtil.show(bean.getMsg());
                        } else {
                            view.addPersonnelData(bean);
                        }
                    }
                });


    }
}
