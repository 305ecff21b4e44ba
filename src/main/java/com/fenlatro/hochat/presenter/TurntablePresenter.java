/*
 * Places a turntable bet and loads the user's diamond count for a TurntableView. attach creates
 * the CompositeDisposable, and detach clears and nulls it, so addDisposable tracks only
 * subscriptions made between the two calls. Requests made while detached still run, but their
 * results are dropped because view is null. Each request encrypts its parameters, runs on an io
 * thread with callbacks on the main thread, and uses BaseObserver, whose onSubscribe and onError
 * run through super before the local handling.
 */
package com.fenlatro.hochat.presenter;

import com.fenlatro.hochat.model.CommBean;
import com.fenlatro.hochat.model.StartTurntableBean;
import com.fenlatro.hochat.net.BaseObserver;
import com.fenlatro.hochat.net.HttpUtil;
import com.fenlatro.hochat.ui.base.BasePresenter;
import com.fenlatro.hochat.ui.base.BaseView;
import com.fenlatro.hochat.util.DESUtrl;
import com.fenlatro.hochat.view.TurntableView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class TurntablePresenter implements BasePresenter {



    private CompositeDisposable compositeDisposable;


    private TurntableView view;

    @Override
    public void start() {

    }

    @Override
    public void attach(BaseView view) {
        this.view= (TurntableView) view;
        // The container is created here rather than on demand, so addDisposable ignores
        // subscriptions made before attach.
        this.compositeDisposable = new CompositeDisposable();
    }

    @Override
    public void detach() {
        unDisposable();
        this.view = null;
    }

    @Override
    public void addDisposable(Disposable subscription) {
        if (compositeDisposable!=null)
            this.compositeDisposable.add(subscription);
    }

    @Override
    public void unDisposable() {
        if (compositeDisposable!=null){
            // clear cancels the current subscriptions, and nulling the container makes later ones
            // untracked until the next attach.
            this.compositeDisposable.clear();
            this.compositeDisposable = null;
        }

    }

    public void startTurntable(String id,String betType) {
        try {
            // Builds "turntableid=...&bettype=..." without escaping. The surrounding try also
            // catches exceptions thrown while building the chain, and those only print a stack
            // trace.
            String params = DESUtrl.encryptDES("turntableid=" + id + "&bettype=" + betType);
            HttpUtil.getInstance().startTurntable(params).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseObserver<StartTurntableBean>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            super.onSubscribe(d);
                            addDisposable(d);
                        }

                        @Override
                        public void onNext(StartTurntableBean bean) {
                            // Code "1" passes the result to the view, "-1" shows the pay-diamond
                            // dialog, and any other code, including null, shows a network error.
                            if ("1".equals(bean.getCode())){
                                StartTurntableBean.ResultBean result = bean.getResult();
                                if (view!=null)
                                    view.onStart_Success(result);
                            }else if ("-1".equals(bean.getCode())){
                                if (view!=null)
                                    view.showPayDiamondDialog();
                            }
                            else {
                                if (view!=null)
                                    view.showNetError();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // BaseObserver handles the error first, and only then is the view
                            // told.
                            super.onError(e);
                            if (view!=null)
                                view.showNetError();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void requestDiamonds(){
        try {
            String params = DESUtrl.encryptDES("");
            HttpUtil.getInstance().getCoins(params).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseObserver<CommBean>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            super.onSubscribe(d);
                            addDisposable(d);
                        }

                        @Override
                        public void onNext(CommBean bean) {
                            // Only code "1" updates the count; other codes are ignored. Errors go
                            // to BaseObserver because onError is not overridden here.
                            if ("1".equals(bean.getCode())){

                            if (view!=null){
                                // The coin count arrives as a string and is parsed to int before
                                // it reaches the view.
                                view.upadteDiamondsNum(Integer.parseInt(bean.getResult().getCoins()));
                            }


                            }

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
