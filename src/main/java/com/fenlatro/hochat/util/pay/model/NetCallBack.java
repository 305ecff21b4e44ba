/*
 * Receives the stages of one request: the subscription handle, the unwrapped result, or an error
 * with a code and message.
 */
package com.fenlatro.hochat.util.pay.model;

import io.reactivex.disposables.Disposable;

public interface NetCallBack<T> {

    void onSubscribe(Disposable d);

    void onSuccess(T t);

    void onError(Throwable e, String errorCode, String errorMsg);
}
