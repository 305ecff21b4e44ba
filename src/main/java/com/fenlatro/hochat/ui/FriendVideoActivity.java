/*
 * Shows one other user's profile card with their showcase video looping behind it, and launches
 * chat, call invitations and the details screen from it. main registers for network changes and
 * asks FriendVideoPresenter for the user's data by the touserid extra. The presenter then calls
 * initView, which fills the fields and views, starts playback and opens the one-to-one
 * conversation, so every click target except close is wired only after that callback. The player
 * is paused and resumed with the activity lifecycle and by network type, and it is released in
 * onDestroy. Pay screens started from the prompts return to onActivityResult, which may offer a
 * retention dialog.
 */
package com.fenlatro.hochat.ui;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.gankers.netstatelibrary.NetworkManager;
import com.gankers.netstatelibrary.listener.NetChangeObserver;
import com.gankers.netstatelibrary.type.NetType;
import com.gyf.immersionbar.ImmersionBar;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageOfflinePushSettings;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.rtmp.ITXVodPlayListener;
import com.tencent.rtmp.TXVodPlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.fenlatro.hochat.R;
import com.fenlatro.hochat.dialog.QuitPayboxDialog;
import com.fenlatro.hochat.dialog.UnlockDialog;
import com.fenlatro.hochat.model.OtherDetailsBean;
import com.fenlatro.hochat.net.HttpUtil;
import com.fenlatro.hochat.presenter.FriendVideoPresenter;
import com.fenlatro.hochat.ui.base.BaseActivity;
import com.fenlatro.hochat.util.ConditionUtil;
import com.fenlatro.hochat.util.Constant;
import com.fenlatro.hochat.util.DESUtrl;
import com.fenlatro.hochat.util.ResUtils;
import com.fenlatro.hochat.util.SPUtils;
import com.fenlatro.hochat.util.ToastUtil;
import com.fenlatro.hochat.util.img.ImgLoader;
import com.fenlatro.hochat.view.FriendVideoView;
import com.fenlatro.hochat.widget.CommonDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the presenter's view, as its own click handler for every button, and as the network
 * observer that toggles the mobile-data banner.
 */
public class FriendVideoActivity extends BaseActivity implements FriendVideoView, View.OnClickListener, NetChangeObserver {

    private ImageView mFriend_video_close;
    /**
     * Id of the profile being viewed, read from the launching intent; it is also the conversation
     * peer and the id passed to the invite, details and VIP screens.
     */
    private String touserid = "";
    private ImageView avatarIv;
    private ImageView mFriend_video_sex;
    private String touseravatar = "";
    private String tousernick = "";
    /**
     * userid, avatar and nickname describe the signed-in user, read from SPUtils with "1" as the
     * fallback; they fill the sender fields of the invite payload.
     */
    private String userid;
    private String avatar;
    private String nickname;
    private String gender;
    private ImageView video_img;
    private String video_url;
    private TextView see_more;
    private TXCloudVideoView mView;
    private TXVodPlayer mVodPlayer;
    private OtherDetailsBean.ResultBean.UserinfoBean userinfo;
    private String touser_gender;
    private String touser_age;
    private String personalsign;
    private FriendVideoPresenter presenter;
    private TextView mNickname;
    private TextView mFriend_video_age;
    private TextView mFriend_video_city;
    private TextView mFriend_video_id;
    private LinearLayout mobileNet;
    private TextView goOn;
    private String payType;
    private RelativeLayout mFriend_chat;
    private RelativeLayout mFriend_video;
    /**
     * One-to-one conversation with touserid, created at the end of initView; sendVideoInvite sends
     * through it, so it stays null until the presenter has delivered the profile.
     */
    private TIMConversation conversation;
    private String isvip;
    /**
     * Kept as a field so showPostCallDialog reuses one dialog instance and only refreshes its text
     * and buttons.
     */
    private CommonDialog dialog;

    @Override
    protected void main(Bundle savedInstanceState) {
        // Registered first, so onConnect may fire before initView; it returns at once while
        // mobileNet is still null.
        NetworkManager.getDefault().setListener(this);
        touserid = getIntent().getStringExtra("touserid");
        mFriend_video_close = findViewById(R.id.friend_video_close);
        mFriend_video_close.setOnClickListener(this);
        presenter = new FriendVideoPresenter();
        presenter.attach(this);
        // The reply arrives through initView; until then only the close button responds.
        presenter.requestUserData(touserid);
        setImmerse();
    }

    private void setImmerse() {
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .titleBar(R.id.top_view)
                .init();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_friend_video;
    }

    @Override
    public void initView(OtherDetailsBean.ResultBean resultBean) {
        // The profile values are copied into fields because goInvite, sendVideoInvite and the
        // click handlers read them later.
        userinfo = resultBean.getUserinfo();
        touseravatar = userinfo.getAvatar();
        tousernick = userinfo.getNickname();
        video_url = userinfo.getShowvideourl();
        touser_gender = userinfo.getGender();
        touser_age = userinfo.getAge();
        personalsign = userinfo.getPsersonalsign();
        userid = (String) SPUtils.get(Constant.u_id, "1");
        avatar = (String) SPUtils.get(Constant.u_avatar, "1");
        nickname = (String) SPUtils.get(Constant.u_nick, "1");
        gender = (String) SPUtils.get(Constant.u_gender, "1");
        isvip = (String) SPUtils.get(Constant.isvip, "0");
        avatarIv = findViewById(R.id.avatar);
        // The placeholder is chosen by the signed-in user's stored gender, not the viewed user's:
        // "1" gives the woman default, and anything else gives the man default.
        ImgLoader.displayCircle(touseravatar, avatarIv, "1".equals(SPUtils.get(Constant.u_gender, "1")) ? R.mipmap.default_avatar_woman : R.mipmap.default_avatar_man);
        video_img = findViewById(R.id.video_img);
        // A blurred copy of the avatar covers the video area until the player reports its start
        // event below.
        ImgLoader.displayBlur(touseravatar, this.video_img);
        see_more = findViewById(R.id.see_more);
        see_more.setOnClickListener(this);

        mView = findViewById(R.id.video_view);
        mVodPlayer = new TXVodPlayer(this);
        mVodPlayer.setPlayerView(mView);
        // Looping keeps the showcase video running for as long as the screen is open.
        mVodPlayer.setLoop(true);
        mVodPlayer.setRenderMode(0);
        mVodPlayer.startPlay(video_url);
        // 监听播放事件
        mVodPlayer.setVodListener(new ITXVodPlayListener() {
            @Override
            public void onPlayEvent(TXVodPlayer txVodPlayer, int event, Bundle bundle) {
                // 2004: playback has begun, hide the blurred placeholder
                if (event == 2004) {
                    video_img.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNetStatus(TXVodPlayer txVodPlayer, Bundle bundle) {
            }
        });

        mNickname = findViewById(R.id.nickname);
        mFriend_video_sex = findViewById(R.id.friend_video_sex);
        mFriend_video_age = findViewById(R.id.friend_video_age);
        mFriend_video_city = findViewById(R.id.friend_video_city);
        mFriend_video_id = findViewById(R.id.friend_video_id);
        mobileNet = findViewById(R.id.net_mobile);
        goOn = findViewById(R.id.go_on);
        goOn.setOnClickListener(this);
        mFriend_chat = findViewById(R.id.friend_chat);
        mFriend_video = findViewById(R.id.friend_video);
        mNickname.setText(tousernick);
        // Gender "2" shows the woman icon; any other value, including "1", shows the man icon.
        if (touser_gender.equals("2")) {
            mFriend_video_sex.setImageResource(R.mipmap.friend_video_woman);
        } else {
            mFriend_video_sex.setImageResource(R.mipmap.friend_video_man);
        }
        mFriend_video_age.setText(touser_age);
        // The city text view is filled with the personal signature string.
        mFriend_video_city.setText(personalsign);
        mFriend_video_id.setText("ID:" + touserid);
        mFriend_chat.setOnClickListener(this);
        mFriend_video.setOnClickListener(this);
        avatarIv.setOnClickListener(this);
        conversation = TIMManager.getInstance().getConversation(TIMConversationType.C2C, touserid);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.friend_chat:
                ChatActivity.navToChat(this, touserid, TIMConversationType.C2C);
                break;
            case R.id.friend_video:
                // Call type 0 means a video call, which passes through checkPermission and then
                // goInvite.
                checkPermission(0);
                break;
            case R.id.friend_video_close:
                finish();
                break;
            case R.id.go_on:
                // go_on is the continue button on the mobile-data banner: it resumes the player
                // that onConnect paused and hides the banner.
                if (mVodPlayer != null) {
                    mVodPlayer.resume();
                }
                mobileNet.setVisibility(View.GONE);
                break;
            case R.id.see_more:
                Intent intent = new Intent(this, FriendDetailsActivity.class);
                intent.putExtra("touserid", touserid);
                startActivity(intent);
                break;
        }
    }

    /**
     * On Android 6.0 and later, all five permissions are requested at runtime, and the single
     * emitted flag is true only when every one of them was granted. Older versions grant them at
     * install, so the invite goes straight out.
     */
    private void checkPermission(int callType) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mRxPermissions
                    .request(Manifest.permission.RECORD_AUDIO,
                            Manifest.permission.MODIFY_AUDIO_SETTINGS,
                            Manifest.permission.CAMERA,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe(granted -> {
                        if (granted) {
                            goInvite(callType);
                        } else {
                            ToastUtil.show("Lack of permissions to use this feature");
                        }
                    });
        } else {
            goInvite(callType);
        }
    }

    private void goInvite(int callType) {
        // Drops repeated taps so that a double press does not open two invite screens.
        if (ConditionUtil.isFastClick()) return;
        Intent intent = new Intent(this, InviteActivity.class);
        intent.putExtra("other_id", touserid);
        intent.putExtra("other_nick", tousernick);
        intent.putExtra("other_avatar", touseravatar);
        // Example: checkPermission(0) from the video button gives callMode "video_call", and any
        // nonzero type gives "voice_call". The raw callType and invite_type 0 are passed as well.
        if (callType == 0) {
            intent.putExtra("callMode", "video_call");
        } else {
            intent.putExtra("callMode", "voice_call");
        }
        intent.putExtra("callType", callType);
        intent.putExtra("invite_type", 0);
        startActivity(intent);
    }

    /**
     * Asks the server whether a call of calltype to userid may start, sending the query
     * DES-encrypted by DESUtrl. The result code picks the next step: "1" shows the invitation
     * dialog with the server message, "-1" the diamond prompt, "-2" the VIP prompt and "-3" the
     * unlock dialog with fromtype "4". The server message is toasted after every code, listed or
     * not.
     */
    public void getPreVa(String userid, int calltype) {
        String baseurl = "";
        try {
            baseurl = DESUtrl.encryptDES("touserid=" + userid + "&type=" + calltype);
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpUtil.getInstance().preVa(baseurl)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(busBean -> {
                    if (busBean.getCode().equals("1")) {
                        showPostCallDialog(busBean.getMsg());
                    } else if (busBean.getCode().equals("-1")) {
                        showDiamondDialog();
                    } else if (busBean.getCode().equals("-2")) {
                        showVipDialog();
                    } else if (busBean.getCode().equals("-3")) {
                        //未开锁
                        showUnlockChatDialog(userid, "4");
                    }
                    ToastUtil.show(busBean.getMsg());
                }, throwable -> {
                    // Request or parse errors on the stream show the generic network error
                    // instead.
                    ToastUtil.show(R.string.net_error);
                });
    }

    private void showUnlockChatDialog(String uid, String fromtype) {
        // VIP users ("1") skip the unlock dialog entirely; a missing flag defaults to "", so the
        // dialog is shown.
        String  vip = (String) SPUtils.get(Constant.isvip, "");
        if (vip.equals("1")) {
            return;
        }
        UnlockDialog unlockDialog = new UnlockDialog();
        Bundle args = new Bundle();
        args.putString("fromuid", uid);
        args.putString("fromtype", fromtype);
        unlockDialog.setArguments(args);
        FragmentManager fragmentManager = getSupportFragmentManager();
        unlockDialog.show(fragmentManager, "UnlockDialog");
    }

    /**
     * The left button confirms and the right one cancels. Confirming opens the VIP payment screen
     * for a result under Constant.BackPayCode, so its return reaches onActivityResult.
     */
    private void showVipDialog() {
        CommonDialog commonDialog = new CommonDialog(this);
        commonDialog.setTitle(R.string.jump_to_vip);
        commonDialog.setRightButton(R.string.cancel, v -> commonDialog.dismiss());
        commonDialog.setMessage("");
        commonDialog.setLeftButton(R.string.sure, v -> {
            Intent intent = new Intent(FriendVideoActivity.this, PayVipActivity.class);
            intent.putExtra("fromuid", touserid);
            startActivityForResult(intent, Constant.BackPayCode);
            commonDialog.dismiss();
        });
        commonDialog.show();
    }

    /**
     * Same layout and result code as the VIP prompt, but it leads to diamond purchase, and that
     * screen gets no user id.
     */
    private void showDiamondDialog() {
        CommonDialog commonDialog = new CommonDialog(this);
        commonDialog.setTitle(R.string.jump_to_diamond);
        commonDialog.setRightButton(R.string.cancel, view -> {
            commonDialog.dismiss();
        });
        commonDialog.setMessage(R.string.insufficient_diamond);
        commonDialog.setLeftButton(R.string.sure, view -> {
            Intent intent = new Intent(FriendVideoActivity.this, PayDiamondActivity.class);
            startActivityForResult(intent, Constant.BackPayCode);
            commonDialog.dismiss();
        });
        commonDialog.show();
    }

    /**
     * Creates the dialog once and reuses it. Both buttons are reassigned on each call, so the
     * latest message is shown, and confirming sends the invite message before dismissing.
     */
    public void showPostCallDialog(String message) {
        if (dialog == null) {
            dialog = new CommonDialog(FriendVideoActivity.this);
        }
        dialog.setTitle(R.string.invitation);
        dialog.setMessage(message);
        dialog.setLeftButton(R.string.invitation, view -> {
            sendVideoInvite();
            dialog.dismiss();
        });
        dialog.setRightButton(R.string.cancel, view -> {
            dialog.dismiss();
        });
        dialog.show();
    }

    /**
     * Sends the callee a custom IM message announcing the video call, then opens the invite
     * screen. The message data is JSON with the caller's avatar, id and name, the send time in
     * whole seconds as a string (12345678 ms becomes "12345"), and pushtype "video_game", encoded
     * in the platform default charset.
     */
    private void sendVideoInvite() {
        if (ConditionUtil.isFastClick()) return;
        TIMMessage msg = new TIMMessage();
        TIMCustomElem elem = new TIMCustomElem();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("from_useravatar", avatar);
            jsonObject.put("from_userid", userid);
            jsonObject.put("from_username", nickname);
            long time = System.currentTimeMillis() / 1000;
            jsonObject.put("timer", time + "");
            jsonObject.put("pushtype", "video_game");
            byte[] bytes = jsonObject.toString().getBytes();
            elem.setData(bytes);
            // The element description carries the same "video_game" type as the payload.
            elem.setDesc("video_game");
            // 离线推送
            TIMMessageOfflinePushSettings sendSettings = new TIMMessageOfflinePushSettings();
            sendSettings.setEnabled(true);
            sendSettings.setTitle(nickname);
            sendSettings.setDescr(ResUtils.getString(R.string.msg_videoinvite));
            sendSettings.setExt(jsonObject.toString().getBytes("utf-8"));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // These are the settings later passed to setOfflinePushSettings: the nickname as title,
        // the invite string as description, and a separately built JSON with the same fields,
        // UTF-8 encoded, as extension data.
        TIMMessageOfflinePushSettings sendSettings = new TIMMessageOfflinePushSettings();
        sendSettings.setEnabled(true);
        sendSettings.setTitle(nickname);
        sendSettings.setDescr(ResUtils.getString(R.string.msg_videoinvite));
        JSONObject jobj = new JSONObject();
        try {
            jobj.put("from_useravatar", avatar);
            jobj.put("from_userid", userid);
            jobj.put("from_username", nickname);
            jobj.put("timer", System.currentTimeMillis() / 1000 + "");
            jobj.put("pushtype", "video_game");
            sendSettings.setExt(jobj.toString().getBytes("utf-8"));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        TIMMessageOfflinePushSettings.IOSSettings iosSettings = new TIMMessageOfflinePushSettings.IOSSettings();
        iosSettings.setSound("10.caf");
        sendSettings.setIosSettings(iosSettings);
        msg.setOfflinePushSettings(sendSettings);
        // A nonzero result means the element was not added; the method then returns without
        // sending and without opening the invite screen.
        if (msg.addElement(elem) != 0) {
            return;
        }
        // Both callbacks are empty, so the send result is ignored, and the invite screen below
        // opens without waiting for it.
        conversation.sendOnlineMessage(msg, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int code, String desc) {
            }

            @Override
            public void onSuccess(TIMMessage msg) {
            }
        });
        // Unlike goInvite, no callType extra is set here; callMode is fixed to video.
        Intent intent = new Intent(FriendVideoActivity.this, InviteActivity.class);
        intent.putExtra("other_id", touserid);
        intent.putExtra("other_nick", tousernick);
        intent.putExtra("other_avatar", touseravatar);
        intent.putExtra("callMode", "video_call");
        intent.putExtra("invite_type", 0);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The player is null until initView creates it, so an early resume is skipped.
        if (mVodPlayer != null) {
            mVodPlayer.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mVodPlayer != null) {
            mVodPlayer.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the listener set in main, then clears the placeholder, stops playback,
        // destroys the video view and detaches the presenter.
        NetworkManager.getDefault().unRegisterListener();
        if (video_img != null) {
            // Resource id 0 clears the blurred image from the view.
            video_img.setImageResource(0);
        }
        if (mVodPlayer != null) {
            mVodPlayer.stopPlay(true);
        }
        if (mView != null) {
            mView.onDestroy();
        }
        if (presenter != null) {
            presenter.detach();
            presenter = null;
        }
    }

    @Override
    protected boolean isImmerse() {
        return false;
    }

    /**
     * The presenter's loading and error callbacks do nothing on this screen.
     */
    @Override
    public void showLoadingDialog(String msg) {

    }

    @Override
    public void dissmissLoadingDialog() {

    }

    @Override
    public void showNetError() {

    }

    /**
     * NetType.CMWAP shows the mobile-data banner and pauses the player until the user taps go_on;
     * any other type hides the banner without resuming playback.
     */
    @Override
    public void onConnect(NetType type) {
        if (mobileNet == null) return;
        if (type.equals(NetType.CMWAP)) {
            mobileNet.setVisibility(View.VISIBLE);
            if (mVodPlayer != null) {
                mVodPlayer.pause();
            }
        } else {
            mobileNet.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDisConnect() {
        // Losing the connection only shows a toast; playback is left as it is.
        ToastUtil.show(R.string.net_error);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both pay prompts start their screens with BackPayCode. On return, ConditionUtil decides
        // whether the retention dialog appears, whatever the result code.
        if (requestCode == Constant.BackPayCode) {
            if (ConditionUtil.ifShowBackPayDialog()) {
                new QuitPayboxDialog().show(getSupportFragmentManager(), "QuitPayboxDialog");
            }
        }
    }

}
