/*
 * Fetches one page of the dynamic feed and relays the outcome to a NetCallBack. The page parameter
 * is built as a query string, DES-encrypted and sent through HttpUtil on an io thread, while the
 * observer callbacks run on the Android main thread. A response code of "1" counts as success;
 * other codes, transport errors and setup exceptions each take a separate path.
 */
package com.fenlatro.hochat.model;

import com.fenlatro.hochat.net.BaseObserver;
import com.fenlatro.hochat.net.HttpUtil;
import com.fenlatro.hochat.util.DESUtrl;
import com.fenlatro.hochat.util.pay.base.BaseModel;
import com.fenlatro.hochat.util.pay.model.NetCallBack;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class DynamicModel extends BaseModel {
    public DynamicModel(NetCallBack callback) {
        super(callback);
        // Stores the callback in callBack, which each observer method null-checks before use.
        this.callBack=callback;
    }

    /**
     * 获取动态列表
     */
    public void requestDyanmicData(int page){
        try {
            // Example: page 2 gives the plaintext pageindex=2, which is what gets encrypted and
            // sent.
            String  temp="pageindex="+page;
            String  param= DESUtrl.encryptDES(temp);
            HttpUtil.getInstance().getDynamicIndexList(param).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseObserver<BaseTBean<DynamicBean>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            if (callBack!=null){
                                callBack.onSubscribe(d);
                            }
                        }

                        @Override
                        public void onNext(BaseTBean<DynamicBean> dataBeanBaseTBean) {
                            if ("1".equals(dataBeanBaseTBean.getCode())){
                                if (callBack!=null){
                                    callBack.onSuccess(dataBeanBaseTBean.getResult());

                                }
                            }else {
                                if (callBack!=null){
                                    // On any code other than "1" the callback first receives
                                    // onSuccess with null, then onError with the server code and
                                    // message, so its onSuccess must accept null.
                                    callBack.onSuccess(null);
                                    callBack.onError(null,dataBeanBaseTBean.getCode(),dataBeanBaseTBean.getMsg());
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            if (callBack!=null){
                                // Transport failures pass the Throwable with empty code and
                                // message strings, which sets them apart from server-reported
                                // errors.
                                callBack.onError(e,"","");
                            }
                        }
                    });

        } catch (Exception e) {
            // A failure while encrypting or setting up the request is only printed; no callback
            // method is invoked in that case.
            e.printStackTrace();
        }
    }
}
