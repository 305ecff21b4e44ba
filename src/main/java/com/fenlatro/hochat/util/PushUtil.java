/*
 * Turns incoming chat messages into system notifications while the app is in the background. The
 * eagerly created instance subscribes itself to MessageEvent in its constructor, so update
 * receives each TIMMessage. PushNotify filters the message, fetches the sender's profile
 * asynchronously, then posts a notification titled with the nickname, using a channel on Android O
 * and later. Every notification shares one ID, so a new one replaces the previous one and reset
 * removes it.
 */
package com.fenlatro.hochat.util;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMGroupReceiveMessageOpt;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.TIMValueCallBack;
import com.fenlatro.hochat.MyApplication;
import com.fenlatro.hochat.R;
import com.fenlatro.hochat.tim.event.MessageEvent;
import com.fenlatro.hochat.tim.model.CustomMessage;
import com.fenlatro.hochat.tim.model.Message;
import com.fenlatro.hochat.tim.model.MessageFactory;
import com.fenlatro.hochat.ui.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class PushUtil implements Observer {
    private static final String TAG = PushUtil.class.getSimpleName();
    private final int pushId = 1;
    /**
     * Built during class initialisation, which also registers it as a MessageEvent observer, so no
     * notifications arrive until this class has been loaded.
     */
    private static PushUtil instance = new PushUtil();
    private String name;
    private String contentStr;
    private static int pushNum = 0;
    /**
     * Request list reused for each profile lookup. It is cleared first, so it holds only the
     * current sender.
     */
    private static List<String> users = new ArrayList<>();

    public static PushUtil getInstance() {
        return instance;
    }

    private PushUtil() {
        MessageEvent.getInstance().addObserver(this);
    }


    private void PushNotify(TIMMessage message) {
            if (message == null) {
                return;
            }
            // Skipped while Foreground reports an activity on screen, so notifications appear only
            // in the background.
            if (Foreground.get().isForeground()){
                return;
            }
            if (message.getConversation().getType() != TIMConversationType.C2C){
                return;
            }
            if (message.isSelf()) {
                return;
            }
            if (message.getRecvFlag() == TIMGroupReceiveMessageOpt.ReceiveNotNotify){
                return;
            }
            // Custom messages are dropped. The message is converted here and again for msg below.
            if(MessageFactory.getMessage(message) instanceof CustomMessage) {
                return;
            }
            Message msg = MessageFactory.getMessage(message);
            if (msg == null) {
                return;
            }
            String sender = msg.getSender();
            contentStr = msg.getSummary();
            // Copied into a final local because the callback below runs later, by which time a
            // newer message may have overwritten contentStr.
            final String content = contentStr;

            users.clear();
            users.add(sender);
            TIMFriendshipManager.getInstance().getUsersProfile(users, true, new TIMValueCallBack<List<TIMUserProfile>>(){
                @Override
                public void onError(int code, String desc){
                    Log.e("TIM", "获取用户资料失败: " + code + " desc:" +desc);
                }
                @Override
                public void onSuccess(List<TIMUserProfile> result){
                    for (TIMUserProfile userProfile : result){
                        // Concatenating with an empty string turns a null nickname into the text
                        // "null" instead of failing.
                        name = "" + userProfile.getNickName();
                        if (Build.VERSION.SDK_INT >= 26){
                            // Each returned profile posts under the same pushId, so only the last
                            // one stays visible.
                            showNotification_O(name, content);
                        }else {
                            showNotification(name, content);
                        }

                    }
                    // Exceptions from waking the device are caught and printed, so the
                    // notification already posted is not affected.
                    try {
                        wakeUpAndUnlock(MyApplication.getContext());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
    }

    /**
     * Disables the keyguard, turns the screen on with a wake lock whose ACQUIRE_CAUSES_WAKEUP flag
     * forces wakeup, then at once releases the lock and re-enables the keyguard.
     */
    public void wakeUpAndUnlock(Context context) {
        //屏锁管理器
        KeyguardManager km = (KeyguardManager) context
                .getSystemService(Context.KEYGUARD_SERVICE);
        KeyguardManager.KeyguardLock kl = km.newKeyguardLock("unLock");
        //解锁
        kl.disableKeyguard();
        //获取电源管理器对象
        PowerManager pm = (PowerManager) context
                .getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP
                | PowerManager.SCREEN_DIM_WAKE_LOCK, "bright");
        //点亮屏幕
        wl.acquire();
        // 熄灭屏幕
        wl.release();
        kl.reenableKeyguard();

    }

    public static void resetPushNum(){
        pushNum = 0;
    }

    /**
     * Cancels the single notification posted under pushId.
     */
    public void reset(){
        ((NotificationManager)MyApplication.getContext().getSystemService(MyApplication.getContext().NOTIFICATION_SERVICE)).cancel(pushId);
    }

    /**
     * Ignores other observables and any argument that is not a TIMMessage; a null argument fails
     * the instanceof check.
     */
    @Override
    public void update(Observable o, Object arg) {
        if (o instanceof MessageEvent){
            if (arg instanceof TIMMessage){
                TIMMessage message = (TIMMessage) arg;
                if (message != null) {
                    PushNotify(message);
                }
            }
        }
    }

    //兼容Android O
    public void showNotification_O(String title, String message){
        String id = "chat";
        String name = "ChatMessage";
        // Calling this for an existing "chat" channel creates no second channel, so it is safe to
        // run for every notification.
        NotificationChannel channel = new NotificationChannel(id,name, NotificationManager.IMPORTANCE_HIGH);
        NotificationManager notificationManager = (NotificationManager) MyApplication.getContext().getSystemService(MyApplication.getContext().NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(channel);
        Notification.Builder builder = new Notification.Builder(MyApplication.getContext(), id);
        Intent intent = new Intent(MyApplication.getContext(), MainActivity.class);
        // CLEAR_TOP together with SINGLE_TOP brings an existing MainActivity forward instead of
        // stacking a new one.
        intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 and no flags give the same PendingIntent for every notification.
        PendingIntent mPendingIntent = PendingIntent.getActivity(MyApplication.getContext(), 0, intent, 0);

        builder.setContentTitle(title)
                .setContentText(message)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setContentIntent(mPendingIntent)
                .setOngoing(true)
                .setTicker(title + ":" + message)
                .setWhen(System.currentTimeMillis() )
                .setDefaults((Notification.DEFAULT_ALL))
                .setSmallIcon(R.mipmap.ic_notif);
        Notification notification = builder.build();
        // Auto-cancel is set after build, so tapping the notification dismisses it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(pushId, notification);
    }

    public void showNotification(String title, String message) {

        NotificationManager notificationManager = (NotificationManager) MyApplication.getContext().getSystemService(MyApplication.getContext().NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(MyApplication.getContext());
        Intent intent = new Intent(MyApplication.getContext(), MainActivity.class);
        intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent mPendingIntent = PendingIntent.getActivity(MyApplication.getContext(), 0, intent, 0);

        builder.setContentTitle(title)
                .setContentText(message)
                .setContentIntent(mPendingIntent)
                .setOngoing(true)
                .setTicker(title + ":" + message)
                .setWhen(System.currentTimeMillis() )
                .setDefaults((Notification.DEFAULT_ALL))
                .setSmallIcon(R.mipmap.ic_notif);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            builder.setVisibility(Notification.VISIBILITY_PUBLIC);
        }

        // Posts only on Jelly Bean and later; on older versions this method shows nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Notification notification = builder.build();
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            notificationManager.notify(pushId, notification);
        }



    }

}
