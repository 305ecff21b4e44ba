/*
 * Starts AppsFlyer attribution tracking and reports the first conversion data to the app's server.
 * initAppflyer registers a conversion listener, starts tracking and saves the AppsFlyer UID if
 * none is stored. When conversion data arrives, the listener flattens it into a JSON object of
 * strings, stores it under Constant.AppsFlyerData and calls uploadAfData. uploadAfData encrypts
 * "afdata=<json>" with DESUtrl and posts it through HttpUtil.afReport. It sets
 * Constant.IsUploadAfData only after a successful reply, which stops later uploads.
 */
package com.fenlatro.hochat.util;

import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.google.gson.JsonObject;
import com.fenlatro.hochat.MyApplication;
import com.fenlatro.hochat.model.CommBean;
import com.fenlatro.hochat.net.BaseObserver;
import com.fenlatro.hochat.net.HttpUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;

public class AppsFlyerHelper {



    public static void initAppflyer() {
        AppsFlyerConversionListener conversionDataListener = new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> map) {
                try {
                    JsonObject jsonObject = new JsonObject();
                    for (String key : map.keySet()) {
                        Object rawValue = map.get(key);
                        // Null values become empty strings so every key is kept, and other values
                        // are stored as their toString text. For example, {af_status: Organic,
                        // campaign: null} becomes {"af_status":"Organic","campaign":""}.
                        String value = rawValue == null ? null : rawValue.toString();
                        if (value == null){
                            value = "";
                        }
                        jsonObject.addProperty(key,value);
                    }
                    // The JSON must be stored before the call, because uploadAfData reads it back
                    // from storage rather than taking it as an argument.
                    SPUtils.put(Constant.AppsFlyerData, jsonObject.toString());
                    uploadAfData();
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }

            @Override
            public void onConversionDataFail(String s) {
                Log.d("AppsFlyer","onConversionDataFail:"+s);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> map) {
                // Deep-link attribution is only logged, not stored or uploaded.
                for (String key : map.keySet()) {
                    Log.d("AppsFlyer","onAppOpenAttribution:" + key + " = " + map.get(key));
                }
            }

            @Override
            public void onAttributionFailure(String s) {
                Log.d("AppsFlyer","onAttributionFailure:"+s);
            }
        };


        AppsFlyerLib.getInstance().init("YOUR_APPSFLYER_DEV_KEY", conversionDataListener, MyApplication.getContext());
        AppsFlyerLib.getInstance().startTracking(MyApplication.getContext());
        String getuid = (String) SPUtils.get(Constant.AppsFlyerUID, "");

        // The UID is fetched and saved only while the stored value is empty, so the first saved
        // UID is kept on later launches.
        if ("".equals(getuid)){
            String appsFlyerUID = AppsFlyerLib.getInstance().getAppsFlyerUID(MyApplication.getContext());
            SPUtils.put(Constant.AppsFlyerUID,appsFlyerUID);
        }

    }

    public static void uploadAfData(){
        // The upload is skipped when a previous upload already succeeded or when no conversion
        // data has been stored yet.
        boolean isUploaded = (boolean) SPUtils.get(Constant.IsUploadAfData, false);
        String afData = (String) SPUtils.get(Constant.AppsFlyerData, "");
        if (!isUploaded && !"".equals(afData)){
            String afdata = "";
            try {
                StringBuilder sb = new StringBuilder();
                sb.append("afdata=");
                sb.append(afData);
                afdata = DESUtrl.encryptDES(sb.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The request runs on an IO thread, and the reply is handled on the Android main
            // thread.
            HttpUtil.getInstance().afReport(afdata)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseObserver<CommBean>() {
                        @Override
                        public void onNext(CommBean commBean) {
                            super.onNext(commBean);
                            // The flag is set only for code "1" with a non-empty userid. Any other
                            // reply leaves it false, so the next call to uploadAfData sends the
                            // data again.
                            if ("1".equals(commBean.getCode())){
                                if (!"".equals(commBean.getResult().getUserid())){
                                    SPUtils.put(Constant.IsUploadAfData,true);

                                }
                            }
                        }

                    });
        }
    }

}
