/*
 * Loads this week's star ranking for a view: the request runs on an io thread, results come back
 * on the main thread, and the last bean from onNext is judged in onComplete. A code of "0" is
 * shown as a network error; any other code hands the result's this-week received list to the view.
 * Subscriptions are collected so that detach can dispose them after dropping the view.
 */
package com.fenlatro.hochat.presenter;

import com.fenlatro.hochat.model.LiveWeekStarRankBean;
import com.fenlatro.hochat.net.HttpUtil;
import com.fenlatro.hochat.ui.base.BasePresenter;
import com.fenlatro.hochat.ui.base.BaseView;
import com.fenlatro.hochat.util.DESUtrl;
import com.fenlatro.hochat.view.CurrentRankView;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class CurrentRankPresenter implements BasePresenter{

    private CurrentRankView view;
    private LiveWeekStarRankBean bean;
    private CompositeDisposable mCompositeDisposable;

    @Override
    public void attach(BaseView view) {
        this.view = (CurrentRankView) view;
    }

    @Override
    public void start() {

    }

    @Override
    public void detach() {
        if (view != null)
            view = null;
        unDisposable();
    }

    @Override
    public void addDisposable(Disposable disposable) {
        // A disposed composite cannot take new items, so a fresh one is made; requests started
        // after detach are still tracked.
        if (mCompositeDisposable == null || mCompositeDisposable.isDisposed()) {
            mCompositeDisposable = new CompositeDisposable();
        }
        mCompositeDisposable.add(disposable);
    }

    @Override
    public void unDisposable() {
        if (mCompositeDisposable != null) {
            mCompositeDisposable.dispose();
        }
    }

    public void getRankData(){
        String data = null;
        try {
            // If encryption throws, data stays null and the request is still sent with it.
            data = DESUtrl.encryptDES("");
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpUtil.getInstance().getRankData(data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<LiveWeekStarRankBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(LiveWeekStarRankBean starRankBean) {
                        // Only stored here; the code is checked once the stream completes.
                        bean = starRankBean;
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.showNetError();
                    }

                    @Override
                    public void onComplete() {
                        // "0" is treated as failure for this call, so it maps to the same view
                        // call as a network error.
                        if (bean.getCode().equals("0")) {
                            view.showNetError();
                        }
                        else {
                            view.addRankData(bean.getResult().getThisweekrecvlist());
                        }
                    }
                });
    }
}
