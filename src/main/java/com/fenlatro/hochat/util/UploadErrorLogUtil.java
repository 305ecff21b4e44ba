/*
 * Sends a free-text error message to the server's log-report call: the text gets the prefix
 * "logmsg=", goes through DESUtrl.encryptDES, and HttpUtil posts it on an IO thread.
 */
package com.fenlatro.hochat.util;

import com.fenlatro.hochat.model.CommBean;
import com.fenlatro.hochat.net.HttpUtil;
import com.fenlatro.hochat.util.pay.base.BaseObserver;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class UploadErrorLogUtil {

    /**
     * 参数采用des加密后上传
     * 上传格式 logmsg=文字描述
     * @param message 日志文字描述
     */
    public static void uploadErrorLog(String message){
        try {
            // A null message becomes "logmsg=null" by string concatenation.
            String param = "logmsg="+message;
            String encrypListParam = DESUtrl.encryptDES(param);
            HttpUtil.getInstance().logReport(encrypListParam)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseObserver<CommBean>() {
                    });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
