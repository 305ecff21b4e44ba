package com.fenlatro.hochat.net;

import android.util.Log;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/** Default observer for HttpUtil calls: subclasses override what they need; errors are logged. */
public class BaseObserver<T> implements Observer<T> {
    private static final String TAG = "BaseObserver";

    public BaseObserver() {
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
    }

    @Override
    public void onError(Throwable e) {
        Log.e(TAG, "request failed", e);
    }

    @Override
    public void onComplete() {
    }
}
