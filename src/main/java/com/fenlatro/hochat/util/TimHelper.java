/*
 * Sets up the instant-messaging SDK and its user-level listeners, logs out, and registers a push
 * token with offline push settings. init runs the SDK's own initialisation only in the main
 * process, but installs the user config and read receipts in every process. A forced offline
 * becomes an EventBus event named "ForceOffline" for the rest of the app, and the remaining
 * status, connection, group and refresh callbacks are empty.
 */
package com.fenlatro.hochat.util;

import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConnListener;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMGroupEventListener;
import com.tencent.imsdk.TIMGroupTipsElem;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageListener;
import com.tencent.imsdk.TIMOfflinePushSettings;
import com.tencent.imsdk.TIMRefreshListener;
import com.tencent.imsdk.TIMSdkConfig;
import com.tencent.imsdk.TIMUserConfig;
import com.tencent.imsdk.TIMUserStatusListener;
import com.tencent.imsdk.ext.message.TIMUserConfigMsgExt;
import com.tencent.imsdk.session.SessionWrapper;
import com.umeng.analytics.MobclickAgent;
import com.fenlatro.hochat.MyApplication;
import com.fenlatro.hochat.R;
import com.fenlatro.hochat.model.EventState;
import com.fenlatro.hochat.tim.ThirdPushTokenMgr;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class TimHelper {

    public static void init() {
        // The IM SDK is only initialised in the main process
        if (SessionWrapper.isMainProcess(MyApplication.mContext)) {
            // Console log printing is off, and log files go to a justfortest folder under external
            // storage at level 3.
            TIMSdkConfig config = new TIMSdkConfig(Constant.TimSDKID)
                    .enableLogPrint(false)
                    .setLogLevel(3)
                    .setLogPath(Environment.getExternalStorageDirectory().getPath() + "/justfortest/");
            TIMManager.getInstance().init(MyApplication.mContext, config);
        }


        // This part runs even in processes where the SDK init above was skipped.
        TIMUserConfig userConfig = new TIMUserConfig()
                .setUserStatusListener(new TIMUserStatusListener() {
                    @Override
                    public void onForceOffline() {
                        // Subscribers hear about a forced offline only through EventBus, as an
                        // event that carries just the string ForceOffline.
                        EventBus.getDefault().post(new EventState("ForceOffline"));
                    }

                    @Override
                    public void onUserSigExpired() {
                    }

                })
                .setConnectionListener(new TIMConnListener() {
                    @Override
                    public void onConnected() {

                    }

                    @Override
                    public void onDisconnected(int code, String desc) {

                    }

                    @Override
                    public void onWifiNeedAuth(String name) {

                    }
                })
                .setGroupEventListener(new TIMGroupEventListener() {
                    @Override
                    public void onGroupTipsEvent(TIMGroupTipsElem elem) {

                    }
                })
                .setRefreshListener(new TIMRefreshListener() {
                    @Override
                    public void onRefresh() {

                    }

                    @Override
                    public void onRefreshConversation(List<TIMConversation> conversations) {

                    }
                });

        // The extension wraps userConfig with read receipts turned on, and the combined config is
        // what the manager receives.
        TIMUserConfigMsgExt ext = new TIMUserConfigMsgExt(userConfig).enableReadReceipt(true);
        TIMManager.getInstance().setUserConfig(ext);
        TIMManager.getInstance().addMessageListener(new TIMMessageListener() {
            @Override
            public boolean onNewMessages(List<TIMMessage> list) {
                // Returns false for every batch, with no other handling.
                return false;
            }
        });

    }

    public static void loginOut() {
        TIMManager.getInstance().logout(new TIMCallBack() {
            @Override
            public void onError(int i, String s) {

            }

            @Override
            public void onSuccess() {
                // Only a successful logout signs the analytics profile off, because errors are
                // ignored.
                MobclickAgent.onProfileSignOff();
            }
        });

    }


    public static void setTimOfflinePush(String pushToken) {
        Log.d("FCM", "setTimOfflinePush  token=" + pushToken);
        // The token is stored in the manager before setPushTokenToTIM is called.
        ThirdPushTokenMgr.getInstance().setThirdPushToken(pushToken);
        ThirdPushTokenMgr.getInstance().setPushTokenToTIM();

        TIMOfflinePushSettings settings = new TIMOfflinePushSettings();
        settings.setEnabled(true);
        // The reminder sound for one-to-one messages is an android.resource URI built from the
        // package name and the raw resource id of mobileim.
        settings.setC2cMsgRemindSound(Uri.parse("android.resource://" + MyApplication.getContext().getPackageName() + "/" + R.raw.mobileim));
        TIMManager.getInstance().setOfflinePushSettings(settings);
    }

}
