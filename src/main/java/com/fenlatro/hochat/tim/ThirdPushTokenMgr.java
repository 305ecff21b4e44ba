/*
 * Holds the third-party push token and registers it with the TIM SDK as the offline push token.
 * Callers store the token with setThirdPushToken and then call setPushTokenToTIM, which reads it
 * back from the shared instance.
 */
package com.fenlatro.hochat.tim;

import android.text.TextUtils;
import android.util.Log;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMOfflinePushToken;

/**
 * 第三方 push 的 token 和 TIM SDK 绑定的辅助类
 */
public class ThirdPushTokenMgr {

    private static final String TAG = "FCM-ThirdPushTokenMgr";

    /**
     * Set to false when no token is available and to true only after the SDK reports success; a
     * registration error leaves it unchanged.
     */
    private boolean mIsTokenSet;

    private String mThirdPushToken;

    public static ThirdPushTokenMgr getInstance() {
        return ThirdPushTokenMgr.ThirdPushTokenHolder.instance;
    }

    /**
     * Holder-class idiom: the instance is created on the first getInstance call, and JVM class
     * initialization makes that happen once.
     */
    private static class ThirdPushTokenHolder {
        private static final ThirdPushTokenMgr instance = new ThirdPushTokenMgr();
    }

    /**
     * 获取第三方 token
     */
    public String getThirdPushToken() {

        return mThirdPushToken;
    }

    /**
     * 设置第三方 token
     */
    public void setThirdPushToken(String token) {
        Log.d("FCM","setThirdPushToken" );
        mThirdPushToken = token;
    }

    /**
     * 给 TIM 设置第三方 token
     */
    public void setPushTokenToTIM() {
        Log.d("FCM","setPushTokenToTIM" );

        String token = ThirdPushTokenMgr.getInstance().getThirdPushToken();
        if (TextUtils.isEmpty(token)) {
            Log.i(TAG, "setPushTokenToTIM third token is empty");
            mIsTokenSet = false;
            return;
        }

        // FCM  推送平台上的 business ID 为：13095

        TIMOfflinePushToken param = new TIMOfflinePushToken(13095, token);
        TIMManager.getInstance().setOfflinePushToken(param, new TIMCallBack() {
            @Override
            public void onError(int errCode, String errMsg) {
                Log.d(TAG, "setOfflinePushToken err code = " + errCode);
            }

            @Override
            public void onSuccess() {
                Log.d(TAG, "setOfflinePushToken success");
                mIsTokenSet = true;
            }
        });
    }

}
