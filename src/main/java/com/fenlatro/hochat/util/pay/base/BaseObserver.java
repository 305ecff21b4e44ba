/*
 * RxJava observer that passes each stream event both to an optional NetCallBack and to hook
 * methods a subclass can override, so a caller can use either one. Before errors reach either
 * receiver, they are turned into a code and a message.
 */
package com.fenlatro.hochat.util.pay.base;

import com.fenlatro.hochat.util.pay.model.NetCallBack;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public abstract class BaseObserver<T> implements Observer<T> {
    protected NetCallBack<T> netCallBack;

    public BaseObserver(NetCallBack<T> netCallBack) {
        this.netCallBack = netCallBack;
    }
    public BaseObserver() {
    }
    @Override
    public void onSubscribe(Disposable d) {
        if (netCallBack != null) {
            netCallBack.onSubscribe(d);}
        _onSubscribe(d);
    }

    @Override
    public void onNext(T t) {
        if (netCallBack != null) {
            netCallBack.onSuccess(t);
        }
        // The subclass hook runs after the callback for every item.
        onSussess(t);
    }

    @Override
    public void onError(Throwable e) {
        // A ResultException, such as one thrown by BaseMapFunction for a code other than "1",
        // keeps the server's code and message; any other throwable is reported with code "-1" and
        // its own message.
        if (e instanceof ResultException) {
            ResultException mE = (ResultException) e;
            onError(e, mE.getCode(), mE.getMsg());
            if (netCallBack != null) {
                netCallBack.onError(e, mE.getCode(), mE.getMsg());
            }
        } else {
            onError(e, "-1", e.getMessage());
            if (netCallBack != null) {
                netCallBack.onError(e, "-1", e.getMessage());
            }
        }
    }

    /**
     * Completion is not passed to the callback or to any hook.
     */
    @Override
    public void onComplete() {

    }

    protected void _onSubscribe(Disposable d) {
    }

    protected void onSussess(T t) {
    }

    protected void onError(Throwable e, String errorCode, String errorMsg) {
    }

}
