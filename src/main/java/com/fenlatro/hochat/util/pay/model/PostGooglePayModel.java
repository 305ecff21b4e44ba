package com.fenlatro.hochat.util.pay.model;

import com.fenlatro.hochat.model.AfPayBean;
import com.fenlatro.hochat.net.HttpUtil;
import com.fenlatro.hochat.util.pay.base.BaseMapFunction;
import com.fenlatro.hochat.util.pay.base.BaseModel;
import com.fenlatro.hochat.util.pay.base.BaseObserver;
import com.fenlatro.hochat.util.pay.base.BasePayBean;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Reports a Google purchase to /pay/gpnotify.ashx as soon as it is constructed. OrderNo is the
 * obfuscated profile id, which BillingUtil sets to the server order number; the user id is not sent.
 */
public class PostGooglePayModel extends BaseModel<BasePayBean<AfPayBean>> {

    public PostGooglePayModel(String developerPayload, String orderId, String originalJson, String packageName,
                              String purchaseState, String purchaseTime, String purchaseToken, String signature,
                              String sku, String orderNo, String userId, NetCallBack<BasePayBean<AfPayBean>> callBack) {
        super(callBack);
        HttpUtil.getInstance().postGooglePay(developerPayload, orderId, originalJson, packageName, purchaseState,
                        purchaseTime, purchaseToken, signature, sku, orderNo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                // a code other than "1" becomes a ResultException; the callback still gets the whole bean
                .doOnNext(bean -> new BaseMapFunction<AfPayBean>().apply(bean))
                .subscribe(new BaseObserver<BasePayBean<AfPayBean>>(callBack) {
                });
    }
}
