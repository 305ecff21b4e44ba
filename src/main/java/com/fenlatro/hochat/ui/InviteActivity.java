/*
 * Runs the outgoing call waiting screen in one of two modes, chosen by the "invite_type" extra. In
 * 1v1 mode (type 0) it runs a server pre-check through getPreVa, sends a video_game or voice_game
 * custom IM message to other_id, and counts down 15 seconds on the handler. In 1vn mode (any other
 * type) it sends nothing and waits up to 30 seconds for an incoming video_game invite, which it
 * accepts automatically. The TIM listener registered in main reacts to refuse and accept replies
 * by stopping the looping ringtone and either closing the screen or opening the video or voice
 * chat screen. The flags isSendInvite and isCancelSent decide whether leaving the screen sends
 * cancel_invite and call_finsh_state messages.
 */
package com.fenlatro.hochat.ui;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.gyf.immersionbar.ImmersionBar;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMElemType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageListener;
import com.tencent.imsdk.TIMMessageOfflinePushSettings;
import com.tencent.imsdk.TIMTextElem;
import com.tencent.imsdk.TIMValueCallBack;
import com.fenlatro.hochat.R;
import com.fenlatro.hochat.dialog.PayCallDiamondDialog;
import com.fenlatro.hochat.dialog.RecommendDialog;
import com.fenlatro.hochat.model.BaseBean;
import com.fenlatro.hochat.model.CallEvent;
import com.fenlatro.hochat.model.RecommendBean;
import com.fenlatro.hochat.net.BaseObserver;
import com.fenlatro.hochat.net.HttpUtil;
import com.fenlatro.hochat.ui.base.BaseActivity;
import com.fenlatro.hochat.util.Constant;
import com.fenlatro.hochat.util.DESUtrl;
import com.fenlatro.hochat.util.ResUtils;
import com.fenlatro.hochat.util.SPUtils;
import com.fenlatro.hochat.util.ToastUtil;
import com.fenlatro.hochat.util.UmHelper;
import com.fenlatro.hochat.util.img.ImgLoader;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 呼叫等待界面
 *
 */
public class InviteActivity extends BaseActivity implements RecommendDialog.onCloseListener {


    /**
     * invite_type  区分是1v1 通话请求界面还是1vm界面
     * time  等待接听的倒计时（秒）
     */
    private int invite_type, time = 15;
    /**
     * other_id, other_nick and other_avatar come from intent extras, and only in 1v1 mode;
     * nickname, avatar and userid are the local user's own values from SPUtils, and userid also
     * becomes the room_id when the other side accepts.
     */
    private String other_id, other_nick, other_avatar, nickname, avatar, userid;
    /**
     * Local price settings, read in main with the defaults "30" and "10"; they are only forwarded
     * in the call_finsh_state JSON.
     */
    private String mVideo_price, mVoice_price;
    /**
     * initView makes exactly one of these visible: oto for invite_type 0, otg for any other type.
     */
    private RelativeLayout oto_invite_layout, otg_invite_layout;
    private LinearLayout price_layout; // 显示视频聊天每分钟价格
    private TextView video_min_price;
    private TextView nick;
    /**
     * Bound only in 1v1 mode; handler case 0 writes to it, and case 0 is only posted after a 1v1
     * invite send succeeds.
     */
    private TextView time_tv;
    private ImageView avatarImg;
    /**
     * C2C conversation with other_id, created in main only for invite_type 0; it is null in 1vn
     * mode and after onDestroy, and each send method that uses it returns early when it is null.
     */
    private TIMConversation conversation;
    private ImageView cancel;
    //给对方发送视频或语音响铃
    private MediaPlayer mMediaPlayer;
    //通话模式，性别
    private String callMode, gender;
    /**
     * 0 makes getPreVa send a video invite and any other value a voice invite; it is also passed
     * to the recharge dialog as call_type.
     */
    private int callType = 0;
    private ImageView background_img;
    /**
     * Set to true once the pre-check passes and the invite send starts, and set back to false when
     * an accept arrives, so onDestroy does not cancel an accepted call; sendCancelInvite and
     * sendCallState both check it.
     */
    private boolean isSendInvite = false;
    /**
     * Keeps cancel_invite to a single send, even though the cancel button, the pay dialog
     * dismissal and onDestroy can each call sendCancelInvite.
     */
    private boolean isCancelSent = false;
    /**
     * One failure counter shared by both invite senders; it is reset to 0 on the third failure,
     * when the screen closes.
     */
    private int errorNumb = 0;

    /**
     * Views that exist only in the 1vn layout.
     */
    private ImageView avatar_me, avatar_other, bixin;

    @Override
    protected boolean isImmerse() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_invite;
    }

    /**
     * Message codes: 0 is a countdown tick, 1 shows the recharge dialog (obj holds the server
     * text, arg1 the price), 2 reruns the pre-check, and 3 ends the 1vn wait.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Each tick decrements and reposts itself after 1 s. Starting from 15, the
                    // text shows 14 down to 0, and the timeout branch runs on the 16th tick, about
                    // 16 s after the send succeeded.
                    if (time > 0) {
                        time--;
                        time_tv.setText(String.format(ResUtils.getString(R.string.wait_accept), time));
                        handler.sendEmptyMessageDelayed(0, 1000);
                    } else {
                        ToastUtil.show(R.string.other_timeout);
                        // sendCallState finishes the activity; onDestroy then sends cancel_invite,
                        // because the invite went out and was not accepted.
                        sendCallState();
                    }
                    break;
                case 1:
                    //-1 余额不足
                    PayCallDiamondDialog dialog = new PayCallDiamondDialog();
                    Bundle dialogContainer = new Bundle();
                    dialogContainer.putString("touid", other_id);
                    dialogContainer.putInt("call_type", callType);
                    dialogContainer.putString("content_tv", (String) msg.obj);
                    dialogContainer.putString("show_type", "InviteAv");
                    dialogContainer.putString("diamondsource", "1");
                    //预值传金额
                    dialogContainer.putString("price", String.valueOf(msg.arg1));
                    dialog.setArguments(dialogContainer);
                    dialog.setPayCallBack(new PayCallDiamondDialog.PayCallBack() {
                        @Override
                        public void paySuccess() {
                            //充值成功后开始通话
                            handler.sendEmptyMessageDelayed(2, 2000);
                        }

                        @Override
                        public void dismiss() {
                            // Both calls check isSendInvite, so if no invite has gone out, closing
                            // the dialog only finishes the screen.
                            sendCancelInvite();
                            sendCallState();
                        }
                    });
                    dialog.show(getSupportFragmentManager(), "PayCallDiamondDialog");
                    break;
                case 2:
                    getPreVa(other_id, callType);
                    break;
                case 3:
                    //1vn 等待超时后关闭
                    finish();
                    break;
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In 1vn mode Back is consumed, so that wait can only end by timeout or an accepted
        // invite; in 1v1 mode it falls through to the default handling, and onDestroy then sends
        // any pending cancel.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // 返回键
            if (invite_type == 1) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Added in main and removed in onDestroy. It returns false, so the messages still reach any
     * other TIM listeners.
     */
    TIMMessageListener listener = new TIMMessageListener() {
        @Override
        public boolean onNewMessages(List<TIMMessage> list) {
            for (TIMMessage message : list) {
                // In 1v1 mode only replies from the called user count; in 1vn mode every sender is
                // checked, because the inviter is not known in advance.
                if (invite_type == 0 && !TextUtils.equals(message.getSender(), other_id)) {
                    continue;
                }
                // Only the first element is read, and commands are told apart by the custom
                // element's desc string.
                TIMElem elem = message.getElement(0);
                if (elem.getType() == TIMElemType.Custom) {
                    TIMCustomElem customElem = (TIMCustomElem) elem;
                    String desc = customElem.getDesc();
                    if (desc.equals("refuse_invite")) {
                        close_Audio();
                        ToastUtil.show(R.string.other_rejected);
                        finish();
                    } else if (desc.equals("accept_video")) {
                        //1v1 和1vn
                        close_Audio();
                        // Clearing this before finish keeps onDestroy from sending cancel_invite
                        // for a call that was accepted.
                        isSendInvite = false;
                        Intent i = new Intent();
                        i.setClass(InviteActivity.this, VideoChatActivity.class);
                        i.putExtra("iscoming", "1");
                        // On the caller side the room is the caller's own userid and iscoming is
                        // "1"; acceptCallInvite, the answering side, passes "0" and the inviter's
                        // id instead.
                        i.putExtra("room_id", userid);
                        i.putExtra("from_userid", other_id);
                        i.putExtra("from_username", other_nick);
                        startActivity(i);
                        finish();
                    } else if (desc.equals("accept_voice")) {
                        //1v1 和1vn
                        close_Audio();
                        isSendInvite = false;
                        Intent i = new Intent();
                        i.setClass(InviteActivity.this, VoiceChatActivity.class);
                        i.putExtra("iscoming", "1");
                        i.putExtra("room_id", userid);
                        i.putExtra("from_userid", other_id);
                        i.putExtra("from_username", other_nick);
                        startActivity(i);
                        finish();
                    } else if (desc.equals("video_game")) {
                        // In 1vn mode an incoming video invite carries a JSON payload with the
                        // keys that sendVideoInvite writes, and it is accepted without user
                        // action.
                        if (invite_type == 1) {
                            //1vn 被邀请接听视频
                            String string = new String(customElem.getData());
                            try {
                                JSONObject a = new JSONObject(string);
                                String from_useravatar = a.getString("from_useravatar");
                                String from_uid = a.getString("from_userid");
                                String from_nic = a.getString("from_username");
                                // acceptCallInvite is run on the main thread, and so is the screen
                                // change in its callback.
                                runOnUiThread(() -> acceptCallInvite(new CallEvent(from_uid, from_nic, from_useravatar, 0, 0, "1")));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
            return false;
        }
    };


    @Override
    protected void main(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // 0 means a 1v1 outgoing call and needs the other_* and call extras; any other value means
        // the 1vn wait mode.
        invite_type = intent.getIntExtra("invite_type", 0);
        if (invite_type == 0) {
            other_id = getIntent().getStringExtra("other_id");
            other_nick = getIntent().getStringExtra("other_nick");
            other_avatar = getIntent().getStringExtra("other_avatar");
            callMode = getIntent().getStringExtra("callMode");
            callType = getIntent().getIntExtra("callType", 0);
            conversation = TIMManager.getInstance().getConversation(TIMConversationType.C2C, other_id);
            // The pre-check starts before userid, nickname, avatar and gender are loaded below,
            // but its result is delivered through a post to the main thread, so it cannot run
            // until main has returned and those fields are set.
            getPreVa(other_id, callType);
        } else {
            handler.sendEmptyMessageDelayed(3, 30 * 1000);
        }
        // The ringtone plays in both modes until close_Audio is called.
        openRawMusic();
        userid = (String) SPUtils.get(Constant.u_id, "");
        nickname = (String) SPUtils.get(Constant.u_nick, "");
        avatar = (String) SPUtils.get(Constant.u_avatar, "");
        mVideo_price = (String) SPUtils.get(Constant.video_price, "30");
        mVoice_price = (String) SPUtils.get(Constant.voice_price, "10");
        // Registered before initView returns, so a reply that arrives soon after the invite is
        // still seen.
        TIMManager.getInstance().addMessageListener(listener);
        initView();
        setImmerse();
        UmHelper.reportIntoInviteActivity();
    }

    /**
     * 修改状态栏字体颜色
     */
    private void setImmerse() {
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .titleBar(R.id.top_view)
                .init();
    }

    // 通话前预检查
    public void getPreVa(String id, int calltype) {
        String parms = "";
        try {
            parms = DESUtrl.encryptDES("touserid=" + id + "&type=" + calltype);
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpUtil.getInstance().preVa(parms)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<BaseBean>() {
                    @Override
                    public void onNext(BaseBean value) {
                        super.onNext(value);
                        Log.e("bean", value.toString());
                        if ("1".equals(value.getCode())) {
                            // 检查通过
                            if (calltype == 0) {
                                sendVideoInvite();
                            } else {
                                sendVoiceInvite();
                            }
                            // Set as soon as the send is started rather than on its success, so a
                            // later cancel or call-state message follows even if the send is still
                            // in flight.
                            isSendInvite = true;
                            // The per-minute price is shown only when the stored gender is "1"; an
                            // empty price hides the row.
                            if ("1".equals(gender)) {
                                String price = value.getResult().getPrice();
                                if (TextUtils.isEmpty(price)) {
                                    price_layout.setVisibility(View.GONE);
                                } else {
                                    price_layout.setVisibility(View.VISIBLE);
                                    video_min_price.setText(price + "/min");
                                }
                            }
                        } else if ("-1".equals(value.getCode())) {
                            // 余额不足
                            Message msg = new Message();
                            msg.what = 1;
                            msg.obj = value.getMsg();
                            // The server price must be an integer string, for example "30", which
                            // becomes arg1 = 30 and is shown back as "30" in the dialog.
                            msg.arg1 = Integer.parseInt(value.getResult().getPrice());
                            // handler is null after onDestroy, so a response that arrives after
                            // the screen has closed posts nothing.
                            if (handler != null) {
                                handler.sendMessageDelayed(msg, 3000);
                            }
                        } else if ("-6".equals(value.getCode())) {
                            //推荐其他用户
                            getRecommend(value.getMsg());
                        } else if ("0".equals(value.getCode())) {
                            ToastUtil.show(value.getMsg());
                            finish();
                        }
                    }
                });
    }

    /**
     * Requests recommended users with "fromtype=1". Code "0" shows the pre-check message unless it
     * is empty; code "1" with a non-empty list opens RecommendDialog with the whole bean. This
     * activity is that dialog's onCloseListener, and close() finishes it.
     */
    private void getRecommend(String msg) {
        String body = "";
        try {
            body = DESUtrl.encryptDES("fromtype=1");
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpUtil.getInstance().getRecommend(body).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<RecommendBean>() {
                    @Override
                    public void onNext(RecommendBean value) {
                        super.onNext(value);
                        String code = value.getCode();
                        if ("0".equals(code)) {
                            // 推荐用户请求的错误提示
                            if (!msg.equals("")) {
                                ToastUtil.show(msg);
                            }
                        } else if ("1".equals(code)) {
                            // 推荐用户请求的成功
                            if (value.getResult().getRecommendlist().size() > 0) {
                                RecommendDialog dialog = new RecommendDialog();
                                Bundle bundle = new Bundle();
                                bundle.putParcelable("recommend", value);
                                bundle.putString("title_msg", value.getMsg());
                                dialog.setArguments(bundle);
                                dialog.show(getSupportFragmentManager(), "RecommendDialog");
                            }
                        }
                    }
                });
    }

    private void initView() {
        oto_invite_layout = findViewById(R.id.oto_invite_layout);
        otg_invite_layout = findViewById(R.id.otg_invite_layout);
        // Gender is read from SPUtils with the default "1" and is then used by the placeholder
        // choice here and by getPreVa's price display.
        if (invite_type == 0) {
            //1v1
            gender = (String) SPUtils.get(Constant.u_gender, "1");
            oto_invite_layout.setVisibility(View.VISIBLE);
            otg_invite_layout.setVisibility(View.GONE);
            price_layout = findViewById(R.id.price_layout);
            video_min_price = findViewById(R.id.video_min_price);
            nick = findViewById(R.id.nick);
            avatarImg = findViewById(R.id.avatar);
            background_img = findViewById(R.id.background_img);
            time_tv = findViewById(R.id.time_tv);
            cancel = findViewById(R.id.cancel);
            nick.setText(other_nick);
            // The placeholder follows the local gender: "1" shows the woman image for the other
            // user, and anything else shows the man image.
            ImgLoader.displayCircleWhiteBorder(other_avatar, avatarImg, "1".equals(gender) ? R.mipmap.default_avatar_woman : R.mipmap.default_avatar_man);
            ImgLoader.displayBlur(other_avatar, background_img, "1".equals(gender) ? R.mipmap.default_avatar_woman : R.mipmap.default_avatar_man);
            // Sends cancel_invite first, then sendCallState, which finishes the screen;
            // onDestroy's own cancel attempt is then skipped because isCancelSent is set.
            cancel.setOnClickListener(view -> {
                UmHelper.reportInviteCancel();
                sendCancelInvite();
                sendCallState();
            });
        } else {
            //1vn
            oto_invite_layout.setVisibility(View.GONE);
            otg_invite_layout.setVisibility(View.VISIBLE);
            avatar_me = findViewById(R.id.avatar_me);
            avatar_other = findViewById(R.id.avatar_other);
            bixin = findViewById(R.id.bixin);
            // Plays the R.mipmap.bixin image as an animated GIF between the two avatars.
            Glide.with(this).asGif().load(R.mipmap.bixin).into(bixin);
            // The local avatar's fallback and the other slot's fixed image both switch on the
            // stored gender, with the default "1".
            if ("1".equals(SPUtils.get(Constant.u_gender, "1"))) {
                ImgLoader.displayCircle(avatar, avatar_me, R.mipmap.default_avatar_man);
                ImgLoader.displayCircle(R.mipmap.default_avatar_woman, avatar_other);
            } else {
                ImgLoader.displayCircle(avatar, avatar_me, R.mipmap.default_avatar_woman);
                ImgLoader.displayCircle(R.mipmap.default_avatar_man, avatar_other);
            }
        }
    }


    /**
     * Builds a voice_game custom element with the local user's from_useravatar, from_userid and
     * from_username as JSON, and offline push settings whose ext JSON adds timer and pushtype. It
     * then sends the message online to the conversation.
     */
    private void sendVoiceInvite() {
        TIMMessage message = new TIMMessage();
        TIMCustomElem elem = new TIMCustomElem();
        JSONObject json = new JSONObject();
        try {
            json.put("from_useravatar", avatar);
            json.put("from_userid", userid);
            json.put("from_username", nickname);
            elem.setData(json.toString().getBytes());
            elem.setDesc("voice_game");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //离线时厂商推送配置
        TIMMessageOfflinePushSettings OfflinePushSettings = new TIMMessageOfflinePushSettings();
        //推送开关
        OfflinePushSettings.setEnabled(true);
        //设置离线消息推送 title
        OfflinePushSettings.setTitle(nickname);
        //设置离线推送内容
        OfflinePushSettings.setDescr(ResUtils.getString(R.string.msg_voiceinvite));
        JSONObject j = new JSONObject();
        try {
            j.put("from_useravatar", avatar);
            j.put("from_userid", userid);
            j.put("from_username", nickname);
            // Epoch seconds as a string: 12345678 ms divided by 1000 gives "12345".
            j.put("timer", System.currentTimeMillis() / 1000 + "");
            j.put("pushtype", "voice_game");
            //设置离线推送扩展字段
            OfflinePushSettings.setExt(j.toString().getBytes("utf-8"));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        //设置 Apple Push Notification Service 设置
        TIMMessageOfflinePushSettings.IOSSettings iosSettings = new TIMMessageOfflinePushSettings.IOSSettings();
        iosSettings.setSound("10.caf");
        OfflinePushSettings.setIosSettings(iosSettings);
        //发送离线推送通知
        message.setOfflinePushSettings(OfflinePushSettings);
        // addElement returns 0 on success; on any other result no invite goes out and no countdown
        // starts.
        int addElem = message.addElement(elem);
        if (addElem != 0) {
            return;
        }
        if (conversation == null) {
            return;
        }
        // Each failure increments errorNumb. Failures 1 and 2 resend with a fresh message; the
        // third resets the counter, shows the SDK error text and closes, so there are at most
        // three attempts.
        conversation.sendOnlineMessage(message, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int i, String s) {
                errorNumb++;
                if (errorNumb < 3) {
                    sendVoiceInvite();
                } else {
                    errorNumb = 0;
                    ToastUtil.show(s);
                    finish();
                }
            }

            @Override
            public void onSuccess(TIMMessage timMessage) {
                // The countdown starts only once the send has succeeded; the null check skips the
                // post if onDestroy has already run.
                if (handler != null)
                    handler.sendEmptyMessageDelayed(0, 1000);

            }
        });
    }

    /**
     * Same as sendVoiceInvite except for the desc "video_game", the push text and the pushtype; in
     * 1vn mode the listener parses this same payload shape.
     */
    private void sendVideoInvite() {
        TIMMessage message = new TIMMessage();
        TIMCustomElem elem = new TIMCustomElem();
        JSONObject json = new JSONObject();
        try {
            json.put("from_useravatar", avatar);
            json.put("from_userid", userid);
            json.put("from_username", nickname);
            elem.setData(json.toString().getBytes());
            elem.setDesc("video_game");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //离线时厂商推送配置
        TIMMessageOfflinePushSettings OfflinePushSettings = new TIMMessageOfflinePushSettings();
        //推送开关
        OfflinePushSettings.setEnabled(true);
        //设置离线消息推送 title
        OfflinePushSettings.setTitle(nickname);
        //设置离线推送内容
        OfflinePushSettings.setDescr(ResUtils.getString(R.string.msg_videoinvite));
        JSONObject j = new JSONObject();
        try {
            j.put("from_useravatar", avatar);
            j.put("from_userid", userid);
            j.put("from_username", nickname);
            j.put("timer", System.currentTimeMillis() / 1000 + "");
            j.put("pushtype", "video_game");
            //设置离线推送扩展字段
            OfflinePushSettings.setExt(j.toString().getBytes("utf-8"));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        //设置 Apple Push Notification Service 设置
        TIMMessageOfflinePushSettings.IOSSettings iosSettings = new TIMMessageOfflinePushSettings.IOSSettings();
        iosSettings.setSound("10.caf");
        OfflinePushSettings.setIosSettings(iosSettings);
        //发送离线推送通知
        message.setOfflinePushSettings(OfflinePushSettings);
        int addElem = message.addElement(elem);
        if (addElem != 0) {
            return;
        }
        if (conversation == null) {
            return;
        }
        conversation.sendOnlineMessage(message, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int i, String s) {
                errorNumb++;
                if (errorNumb < 3) {
                    sendVideoInvite();
                } else {
                    errorNumb = 0;
                    ToastUtil.show(s);
                    finish();
                }
            }

            @Override
            public void onSuccess(TIMMessage timMessage) {
                if (handler != null)
                    handler.sendEmptyMessageDelayed(0, 1000);

            }
        });
    }


    /**
     * Skips if no invite went out or a cancel was already attempted. isCancelSent is set before
     * the later checks, so a failed addElement or a null conversation still counts as the one
     * attempt. The send result is ignored.
     */
    private void sendCancelInvite() {
        if (isSendInvite == false || isCancelSent) {
            return;
        }
        isCancelSent = true;
        TIMMessage message = new TIMMessage();
        TIMCustomElem elem = new TIMCustomElem();
        elem.setDesc("cancel_invite");
        if (message.addElement(elem) != 0) {
            return;
        }
        //离线时厂商推送配置
        TIMMessageOfflinePushSettings OfflinePushSettings = new TIMMessageOfflinePushSettings();
        //推送开关
        OfflinePushSettings.setEnabled(false);
        message.setOfflinePushSettings(OfflinePushSettings);
        if (conversation == null) {
            return;
        }
        conversation.sendOnlineMessage(message, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int i, String s) {

            }

            @Override
            public void onSuccess(TIMMessage timMessage) {

            }
        });
    }

    /**
     * With no invite sent, it only finishes. Otherwise it sends the literal marker text followed
     * by a JSON text element with call_mode, call_state "0", otherId set to the local userid, and
     * both prices, using sendMessage rather than the online-only send used for invites.
     */
    private void sendCallState() {
        if (isSendInvite == false) {
            finish();
            return;
        }
        TIMMessage message2 = new TIMMessage();
        TIMTextElem elem = new TIMTextElem();
        String text = "call_finsh_state";
        elem.setText(text);

        //发送通话状态消息
        JSONObject json = new JSONObject();
        try {
            json.put("call_mode", callMode);
            json.put("call_state", "0");
            json.put("otherId", userid);
            json.put("video_price", mVideo_price);
            json.put("voice_price", mVoice_price);
            String callInfo = json.toString();
            TIMTextElem elem4 = new TIMTextElem();
            elem4.setText(callInfo);

            //离线时厂商推送配置
            TIMMessageOfflinePushSettings OfflinePushSettings = new TIMMessageOfflinePushSettings();
            //推送开关
            OfflinePushSettings.setEnabled(false);
            message2.setOfflinePushSettings(OfflinePushSettings);
            // If either element fails to add, the send is skipped, but the finally block still
            // finishes the screen.
            if ((message2.addElement(elem) != 0) || (message2.addElement(elem4) != 0)) {
                return;
            }
            if (conversation != null) {
                conversation.sendMessage(message2, new TIMValueCallBack<TIMMessage>() {
                    @Override
                    public void onError(int i, String s) {
                    }

                    @Override
                    public void onSuccess(TIMMessage timMessage) {
                    }
                });
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // Runs on every path after the isSendInvite check, including the early return and a
            // JSON failure.
            finish();
        }
    }


    /**
     * Replies accept_video online to the inviter named in the event. On success it stops the
     * ringtone and opens VideoChatActivity as the answering side, with the inviter's id as the
     * room; on error it only shows the error and keeps waiting.
     */
    private void acceptCallInvite(CallEvent event) {
        //接听被邀请人的视频通话
        TIMMessage message = new TIMMessage();
        TIMCustomElem elem = new TIMCustomElem();
        elem.setDesc("accept_video");
        if (message.addElement(elem) != 0) {
            return;
        }
        // The conversation field is null in 1vn mode, so a new C2C conversation with the inviter
        // is fetched here.
        TIMConversation timConversation = TIMManager.getInstance().getConversation(TIMConversationType.C2C, event.getOther_id());
        timConversation.sendOnlineMessage(message, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int i, String s) {
                ToastUtil.show(s);
            }

            @Override
            public void onSuccess(TIMMessage timMessage) {
                close_Audio();
                Intent i = new Intent();
                i.setClass(InviteActivity.this, VideoChatActivity.class);
                i.putExtra("iscoming", "0");
                i.putExtra("room_id", event.getOther_id());
                i.putExtra("from_userid", event.getOther_id());
                i.putExtra("from_username", event.getOther_nick());
                overridePendingTransition(0, 0);
                startActivity(i);
                finish();
            }
        });
    }

    /**
     * 播放视频聊天拨打语音
     */
    private void openRawMusic() {
        // Loops until close_Audio; it is started in both modes.
        mMediaPlayer = MediaPlayer.create(this, R.raw.du_mp3);
        mMediaPlayer.setLooping(true);
        mMediaPlayer.start();
    }

    /**
     * Nulls the field after release, so calls from the listener, from acceptCallInvite and from
     * onDestroy after the first one do nothing.
     */
    private void close_Audio() {
        //关闭播放视频聊天拨打语音声音
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing all messages stops the countdown, a pending recharge dialog and the 1vn
        // timeout; the null makes the null checks in the IM and network callbacks skip late posts.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        // This runs on every 1v1 exit, including after accept, refuse or timeout. A cancel is sent
        // if an invite went out, was not accepted and no cancel has been sent yet.
        if (invite_type == 0) {
            // In 1vn mode nothing is ever sent, so there is nothing to cancel.
            sendCancelInvite();
        }
        close_Audio();
        //移除消息监听
        TIMManager.getInstance().removeMessageListener(listener);
        // Nulling this makes any later send that checks the conversation return early.
        conversation = null;
    }

    @Override
    public void close() {
        finish();
    }
}
