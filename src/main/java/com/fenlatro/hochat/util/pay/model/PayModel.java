/*
 * Starts a pay request for one order as soon as it is built and reports the outcome to the given
 * callback. The request runs on the IO scheduler, and results arrive on the Android main thread.
 * The response is unwrapped by BaseMapFunction and then reaches a plain BaseObserver that forwards
 * it to the callback.
 */
package com.fenlatro.hochat.util.pay.model;

import com.fenlatro.hochat.model.PayBean;
import com.fenlatro.hochat.net.HttpUtil;
import com.fenlatro.hochat.util.pay.base.BaseMapFunction;
import com.fenlatro.hochat.util.pay.base.BaseModel;
import com.fenlatro.hochat.util.pay.base.BaseObserver;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class PayModel extends BaseModel<PayBean> {

    public PayModel(NetCallBack<PayBean> callBack, String orderSn) {
        // The super call stores callBack before getData passes it to the observer.
        super(callBack);
        getData(orderSn);
    }

    private void getData(String ordersn) {
        HttpUtil.getInstance().pay(ordersn)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new BaseMapFunction<PayBean>())
                .subscribe(new BaseObserver<PayBean>(callBack) {

                });
    }
}
