/*
 * Fetches last week's star ranking for a LastRankView. getRankData encrypts its request parameters
 * with DESUtrl, calls HttpUtil on the io scheduler and handles the result on the main thread. The
 * response is stored in the bean field in onNext and read in onComplete, which either reports a
 * network error or passes the last-week list to the view. Subscriptions are collected in a
 * CompositeDisposable, so detach both drops the view and disposes any pending request.
 */
package com.fenlatro.hochat.presenter;

import com.fenlatro.hochat.model.LiveWeekStarRankBean;
import com.fenlatro.hochat.net.HttpUtil;
import com.fenlatro.hochat.ui.base.BasePresenter;
import com.fenlatro.hochat.ui.base.BaseView;
import com.fenlatro.hochat.util.DESUtrl;
import com.fenlatro.hochat.view.LastRankView;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class LastRankPresenter implements BasePresenter {
    private LastRankView view;
    /**
     * Created lazily in addDisposable and recreated once disposed, so requests made after
     * unDisposable are still tracked.
     */
    private CompositeDisposable mCompositeDisposable;
    /**
     * Response kept between onNext and onComplete, because the view is only updated when the
     * stream completes.
     */
    private LiveWeekStarRankBean bean;

    @Override
    public void attach(BaseView view) {
        this.view = (LastRankView) view;
    }

    @Override
    public void detach() {
        if (view != null) {
            view = null;
        }
        unDisposable();
    }

    @Override
    public void addDisposable(Disposable d) {
        if (mCompositeDisposable == null || mCompositeDisposable.isDisposed()) {
            mCompositeDisposable = new CompositeDisposable();
        }
        mCompositeDisposable.add(d);
    }

    @Override
    public void unDisposable() {

        if (mCompositeDisposable != null) {
            mCompositeDisposable.dispose();
        }
    }

    @Override
    public void start() {

    }

    public void getRankData() {

        // If encryption throws, params is set to null and the request is still sent with that null
        // value.
        String params = "";
        try {
            params = DESUtrl.encryptDES(params);
        } catch (Exception e) {
            e.printStackTrace();
            params = null;
        }
        HttpUtil.getInstance().getRankData(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<LiveWeekStarRankBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(LiveWeekStarRankBean bean) {
                        // Only stored here; the view is not touched until onComplete runs.
                        LastRankPresenter.this.bean = bean;
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.showNetError();
                    }

                    @Override
                    public void onComplete() {
                        // Code "0" is treated as failure and shown as a network error; any other
                        // code hands the result's last-week received list to the view.
                        if (bean.getCode().equals("0")) {
                            view.showNetError();
                        } else {
                            view.addRankData(bean.getResult().getLastweekrecvlist());
                        }
                    }
                });
    }
}
