/*
 * Runs the full-screen incoming video or voice call screen: it loops a ringtone, counts down 15
 * seconds and shows the caller's profile, avatar and per-minute price. It watches
 * instant-messaging custom messages from the caller to react to cancel, refuse and accept signals.
 * Accepting checks permissions and then reports the answer to the server through requestRecVa,
 * whose result code leads to the chat screen, a reverse outgoing invite, a payment or VIP dialog,
 * or a recommendation list. The fields time, isShowPayDialog and isClickAccept are shared between
 * the Handler countdown, the click handlers and the network callbacks. onDestroy undoes the
 * listener, Handler and audio set up in initData.
 */
package com.fenlatro.hochat.ui;

import android.Manifest;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.fenlatro.hochat.MyApplication;
import com.fenlatro.hochat.R;
import com.fenlatro.hochat.dialog.PayCallDiamondDialog;
import com.fenlatro.hochat.dialog.QuitPayboxDialog;
import com.fenlatro.hochat.dialog.RecommendDialog;
import com.fenlatro.hochat.model.BaseBean;
import com.fenlatro.hochat.model.OtherDetailsBean;
import com.fenlatro.hochat.model.PaySuccessEvent;
import com.fenlatro.hochat.model.PriceBean;
import com.fenlatro.hochat.model.RecommendBean;
import com.fenlatro.hochat.net.BaseObserver;
import com.fenlatro.hochat.net.HttpUtil;
import com.fenlatro.hochat.ui.base.BaseActivity;
import com.fenlatro.hochat.util.ConditionUtil;
import com.fenlatro.hochat.util.Constant;
import com.fenlatro.hochat.util.DESUtrl;
import com.fenlatro.hochat.util.ResUtils;
import com.fenlatro.hochat.util.SPUtils;
import com.fenlatro.hochat.util.ToastUtil;
import com.fenlatro.hochat.util.UmHelper;
import com.fenlatro.hochat.util.img.ImgLoader;
import com.fenlatro.hochat.widget.CommonDialog;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class ReceiveInviteActivity extends BaseActivity implements View.OnClickListener, RecommendDialog.onCloseListener {

    private String TAG = ReceiveInviteActivity.class.getName();
    private ImageView avatar_img, avatar1,avatar2,invite_refuse,invite_accept,invite_cancel,friend_country;
    private TextView context,video_min_price,other_nike,friend_age;
    /**
     * The own user's id, nick, avatar and gender come from SPUtils in initData; the other side's
     * values and isgroup come from the launching Intent; isgroup is only compared with "1".
     */
    private String avatar,nickname,userid,otheravatar, otherid , othernick, gender, isgroup;
    private MediaPlayer mMediaPlayer;
    /**
     * type 0 selects the video texts, the "accept_video" signal and VideoChatActivity, and any
     * other value selects voice; from_type 0 answers the caller directly, while any other value
     * turns an accepted call into an outgoing invite to the peer.
     */
    private int type = 0,from_type=0;
    /**
     * Seconds left in the countdown shown in the tips text; it is reset to 15 when a reverse
     * invite is set up or sent, and the ticking then resumes.
     */
    private int time = 15;
    private boolean isClickAccept=false;//已点击接听时，超时不再发送拒接请求
    /**
     * C2C conversation with otherid, created in initData before any button can be tapped, and used
     * by every send method; onDestroy sets it back to null.
     */
    private TIMConversation conversation;
    private LinearLayout age_linear,info_linear,price_layout;
    /**
     * While true, the countdown does not finish at 0 and a "cancel_invite" from the peer is
     * ignored, so a payment in progress is not cut off; only showDiamondDialog sets it.
     */
    private boolean isShowPayDialog=false;

    /**
     * Drives two timed actions on the main thread: what 0 is the one-second countdown tick and
     * what 1 is the delayed retry of accepting after a payment.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // One tick per second, from 15 down to 0. Each tick re-posts itself. At 0 it keeps
                // waiting while the payment dialog is open, so later resets of time count down.
                case 0: {
                    if(time>0){
                        time--;
                        if (type == 0) {
                            context.setText(ResUtils.getString(R.string.received_video_call)+"\n"+
                                    String.format(ResUtils.getString(R.string.seconds_end),time));
                        } else {
                            context.setText(ResUtils.getString(R.string.received_voice_call)+"\n"+
                                    String.format(ResUtils.getString(R.string.seconds_end),time));
                        }
                        handler.sendEmptyMessageDelayed(0,1000);
                    }else {
                        if(!isShowPayDialog){
                            if (!isClickAccept) {
                                // On timeout a decline (state 0) goes to the server only if the
                                // user never tapped accept.
                                requestRecVa(otherid, type,0);
                            }
                            finish();
                        }else{
                            handler.sendEmptyMessageDelayed(0,1000);
                        }
                    }
                    break;
                }
                // Posted 2 seconds after a payment succeeds, so the accept request (state 1) is
                // sent again and now passes the server's balance check.
                case 1: {
                    requestRecVa(otherid, type,1);
                    break;
                }
            }
        }
    };

    /**
     * 消息监听器
     */
    TIMMessageListener listener = new TIMMessageListener() {
        // Only messages whose sender equals otherid are handled, and only the first element of
        // each is looked at; its custom desc chooses the reaction.
        @Override
        public boolean onNewMessages(List<TIMMessage> msgs) {
            for (TIMMessage msg : msgs) {
                if (!TextUtils.equals(msg.getSender(), otherid)) {
                    continue;
                }
                TIMElem timElem = msg.getElement(0);
                //获取消息中的第一个元素
                if (timElem.getType() == TIMElemType.Custom) {
                    String desc=((TIMCustomElem)timElem).getDesc();
                    if(desc.equals("cancel_invite")){
                        // The peer's cancel is ignored while the payment dialog is open; that
                        // dialog's own dismiss path sends the cancel and finishes.
                        if(!isShowPayDialog){
                            ToastUtil.show(R.string.other_cancel);
                            finish();
                        }
                    }else if(desc.equals("refuse_invite")){
                        ToastUtil.show(R.string.other_rejected);
                        finish();
                    }else if(desc.equals("accept_video")){
                        // Reached after this screen has sent a reverse invite and the peer accepts
                        // it; room_id here is the local user's own id, whereas sendAcceptInvite
                        // uses otherid.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(ReceiveInviteActivity.this, VideoChatActivity.class);
                                intent.putExtra("iscoming", "1");
                                intent.putExtra("room_id", userid);
                                intent.putExtra("from_userid", otherid);
                                intent.putExtra("from_username", othernick);
                                startActivity(intent);
                                finish();
                            }
                        });
                    }
                }
            }
            return false;
        }
    };

    @Override
    protected boolean isImmerse() {
        return false;
    }

    @Override
    public void close() {
       finish();
    }

    @Override
    protected int getLayoutId() {
        // Window flags are set here so the incoming call can show above the lock screen and wake
        // the display.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        return R.layout.activity_receive_invite;
    }

    @Override
    protected void main(Bundle savedInstanceState) {
        UmHelper.reportReceiveVideoInvite();
        initData();
    }

    private void setImmerse(){
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .titleBar(R.id.top_view)
                .init();
    }

    /**
     * Order matters: identities are read first, then ringtone and countdown start, then the
     * conversation and listener are set up, then views and the profile request. The first tick
     * runs 1000 ms later, after initView in this same call has found the tips TextView it writes
     * to.
     */
    private void initData() {
        Intent intent = getIntent();
        userid = (String) SPUtils.get(Constant.u_id, "");
        nickname = (String) SPUtils.get(Constant.u_nick, "");
        avatar = (String) SPUtils.get(Constant.u_avatar, "");
        // Gender defaults to "0", which takes the non-"2" branch in initView.
        gender = (String) SPUtils.get(Constant.u_gender, "0");
        otherid = intent.getStringExtra("otherid");
        othernick = intent.getStringExtra("othernick");
        otheravatar = intent.getStringExtra("otheravatar");
        isgroup = intent.getStringExtra("isgroup");
        // A missing "type" extra defaults to 0, which means video.
        type = intent.getIntExtra("type",0);
        from_type = intent.getIntExtra("from_type",0);
        openRawMusic();
        handler.sendEmptyMessageDelayed(0,1000);

        //主动发起方ID
        conversation = TIMManager.getInstance().getConversation(
                TIMConversationType.C2C,    //会话类型：单聊
                otherid             //会话对方用户帐号
        );
        TIMManager.getInstance().addMessageListener(listener);
        initView();
        setImmerse();
        requestUserData(otherid);
    }

    private void initView() {
        avatar_img = findViewById(R.id.avatar_img);
        avatar1 = findViewById(R.id.head_me);
        avatar2 = findViewById(R.id.head_other);
        context = findViewById(R.id.invite_tips);
        invite_refuse=findViewById(R.id.refuse_img);
        invite_accept=findViewById(R.id.acctpt_img);
        invite_cancel=findViewById(R.id.cancel_invite);
        video_min_price = findViewById(R.id.video_min_price);
        price_layout = findViewById(R.id.price_layout);
        other_nike = findViewById(R.id.other_nike);
        friend_age = findViewById(R.id.friend_age);
        info_linear = findViewById(R.id.info_linear);
        age_linear = findViewById(R.id.age_linear);
        friend_country = findViewById(R.id.friend_country);
        invite_refuse.setOnClickListener(this);
        invite_accept.setOnClickListener(this);
        invite_cancel.setOnClickListener(this);

        // Gender "2" uses the woman placeholder for the own avatar and the man placeholder for the
        // caller; any other value swaps them and also fetches the caller's price.
        if("2".equals(gender)){
            ImgLoader.displayCircleWhiteBorder(avatar, avatar1, R.mipmap.default_avatar_woman);
            ImgLoader.displayCircleWhiteBorder(otheravatar, avatar2, R.mipmap.default_avatar_man);

        }else{
            ImgLoader.displayCircleWhiteBorder(avatar, avatar1, R.mipmap.default_avatar_man);
            ImgLoader.displayCircleWhiteBorder(otheravatar, avatar2, R.mipmap.default_avatar_woman);
            requestUser1V1Price(otherid);
        }
        other_nike.setText(othernick);
        ImgLoader.displayRound(otheravatar,avatar_img,R.mipmap.default_avatar_square_woman,15);
        setAvatarImage();
    }

    /**
     * Sends "touserid=<id>" DES-encrypted by DESUtrl; if encryption throws, an empty string is
     * posted. The price row stays hidden unless the server answers code "1"; a videoprice of "30"
     * is shown as "30/min".
     */
    public void requestUser1V1Price(String touserid) {
        String strEncrypt = "touserid="+touserid;
        String postDataS = "";
        try {
            postDataS = DESUtrl.encryptDES(strEncrypt);
        } catch (Exception e) {
            e.printStackTrace();
        }

        HttpUtil.getInstance().get1V1Price(postDataS).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<PriceBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(PriceBean priceBean) {
                        if(priceBean.getCode().equals("1")){
                            String videoprice=priceBean.getResult().getVideoprice();
                            video_min_price.setText(videoprice+"/min");
                            price_layout.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    /**
     * A stored language wins, and an empty one falls back to MyApplication's last language code.
     * For "ar" the two avatars tilt +20/-20 degrees, and for any other language -20/+20, so the
     * pair mirrors for right-to-left layouts.
     */
    private void setAvatarImage(){
        String language = (String) SPUtils.get(Constant.Language, "");
        if("".equals(language)){
            language = MyApplication.getLastLanguageCode();
        }
        if ("ar".equals(language)) {
            avatar1.setRotation(20f);
            avatar2.setRotation(-20f);
        }else{
            avatar1.setRotation(-20f);
            avatar2.setRotation(20f);
        }
    }

    /**
     * Fetches the caller's details with the same encrypted "touserid=<id>" body and fills in the
     * age and flag views; any code other than "1" shows the server message, and a transport error
     * shows "Network Error".
     */
    public void requestUserData(String touserid) {
        String strEncrypt = "touserid="+touserid;
        String postDataS = "";
        try {
            postDataS = DESUtrl.encryptDES(strEncrypt);
        } catch (Exception e) {
            e.printStackTrace();
        }

        HttpUtil.getInstance().getOtherDetails(postDataS).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<OtherDetailsBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(OtherDetailsBean otherDetailsBean) {
                        if(otherDetailsBean.getCode().equals("1")){
                            // The age row is hidden with GONE when the age is empty, so it takes
                            // no space.
                            if(!TextUtils.isEmpty(otherDetailsBean.getResult().getUserinfo().getAge())) {
                                age_linear.setVisibility(View.VISIBLE);
                                friend_age.setText(otherDetailsBean.getResult().getUserinfo().getAge());
                            }else{
                                age_linear.setVisibility(View.GONE);
                            }
                            if(otherDetailsBean.getResult().getUserinfo().getNationalflag().equals("")){
                                // An empty flag URL hides the flag with INVISIBLE, which keeps its
                                // space in the layout; otherwise it loads with a corner radius of
                                // 40.
                                friend_country.setVisibility(View.INVISIBLE);
                            }else{
                                ImgLoader.displayRound(otherDetailsBean.getResult().getUserinfo().getNationalflag(),friend_country,40);
                            }
                        }else{
                            ToastUtil.show(otherDetailsBean.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.show("Network Error");
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Refusing signals the peer first, then tells the server; ConditionUtil.isFastClick only
        // guards the server call, so the peer message goes out on every tap.
        switch (v.getId()) {
            case R.id.refuse_img:
                UmHelper.reportRefuseVideoInvite();
                // from_type 0 answers an incoming call with "refuse_invite"; otherwise this screen
                // ends with "cancel_invite".
                if (from_type == 0) {
                    sendRefuseInvite();
                } else {
                    sendCancelCallMsg();
                }
                if(!ConditionUtil.isFastClick()){
                    requestRecVa(otherid, type,0);
                }
                break;
            case R.id.acctpt_img:
                // Set before the fast-click check, so even a filtered second tap stops the timeout
                // from sending a decline.
                isClickAccept = true;
                UmHelper.reportAcceptVideoInvite();
                if(!ConditionUtil.isFastClick()){
                    checkPremis();
                }
                break;
            case R.id.cancel_invite:
                // The cancel button is shown only after a reverse invite is sent, so this
                // withdraws that invite.
                sendCancelCallMsg();
                break;
        }
    }

    /**
     * Leaves a plain text refusal in the one-to-one chat with offline push off; the screen
     * finishes whether the send works or fails, but it stays open if the element cannot be added
     * or the conversation is null.
     */
    private void sendRefuseTxtMsg() {
        TIMMessage timMessage = new TIMMessage();
        //添加文本内容
        TIMTextElem elem = new TIMTextElem();
        elem.setText(getResources().getString(R.string.refuse_video_msg));
        //是否推送信息
        TIMMessageOfflinePushSettings timMessageOfflinePushSettings = new TIMMessageOfflinePushSettings();
        timMessageOfflinePushSettings.setEnabled(false);
        timMessage.setOfflinePushSettings(timMessageOfflinePushSettings);
        //将elem添加到消息
        if (timMessage.addElement(elem) != 0) {
            return;
        }
        if(conversation == null){
            return;
        }
        conversation.sendMessage(timMessage, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int i, String s) {
                finish();
            }

            @Override
            public void onSuccess(TIMMessage timMessage) {
                finish();
            }
        });
    }

    /**
     * Sends an online-only custom message with desc "cancel_invite", with offline push off, and
     * finishes on either result; the peer's listener reacts to the same desc string.
     */
    private void sendCancelCallMsg(){
        TIMMessage msg = new TIMMessage();
        TIMCustomElem elem = new TIMCustomElem();
        final String desc = "cancel_invite";
        elem.setDesc(desc);
        if (msg.addElement(elem) != 0) {
            return;
        }

        TIMMessageOfflinePushSettings timMessageOfflinePushSettings = new TIMMessageOfflinePushSettings();
        timMessageOfflinePushSettings.setEnabled(false);
        msg.setOfflinePushSettings(timMessageOfflinePushSettings);
        conversation.sendOnlineMessage(msg, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int i, String s) {
                finish();
            }

            @Override
            public void onSuccess(TIMMessage timMessage) {
                finish();
            }
        });
    }

    private void checkPremis(){
        // From API 23 the five audio, camera and storage permissions are requested at run time,
        // and the accept request goes out only when the request reports them granted; older
        // versions grant them at install, so the request goes out at once.
        if (Build.VERSION.SDK_INT >= 23) {
            mRxPermissions
                    .request(Manifest.permission.RECORD_AUDIO,
                            Manifest.permission.MODIFY_AUDIO_SETTINGS,
                            Manifest.permission.CAMERA,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(granted -> {
                if (granted) {
                    requestRecVa(otherid, type,1);
                } else {
                    ToastUtil.show(R.string.lack_permissions_tip);
                }
            });
        } else {
            requestRecVa(otherid, type,1);
        }
    }

    //回应视频/语音邀请 state: 1 接听  0 不接听
    public void requestRecVa(String fromuid, int vatype, int state) {
        // The plain body looks like "fromuid=abc&type=0&action=1&fromtype=0&isgroup=1"; a null
        // isgroup is concatenated as the text "null". It is DES-encrypted, and an empty string is
        // posted if encryption throws.
        String strEncrypt = "fromuid=" + fromuid + "&type=" + vatype + "&action=" + state + "&fromtype=" + from_type + "&isgroup="+isgroup;
        String postDataS = "";
        try {
            postDataS = DESUtrl.encryptDES(strEncrypt);
        } catch (Exception e) {
            e.printStackTrace();
        }

        HttpUtil.getInstance().recVa(postDataS).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<BaseBean>() {
                    @Override
                    public void onNext(BaseBean baseBean) {
                        super.onNext(baseBean);
                        // Only accept responses (state 1) are acted on here; decline responses get
                        // nothing beyond BaseObserver's handling.
                        if (state == 1) {
                            if (baseBean.getCode().equals("1")) {
                                // Code "1" with from_type 0 answers the caller; otherwise the
                                // buttons swap to a single cancel button, the countdown restarts
                                // at 15 and a video invite goes back to the peer.
                                if (from_type == 0) {
                                    sendAcceptInvite();//点击接受视频
                                } else {
                                    // Cleared so the countdown can end the screen again if the
                                    // peer never answers the reverse invite.
                                    isShowPayDialog=false;
                                    time=15;
                                    invite_accept.setEnabled(false);
                                    invite_refuse.setVisibility(View.GONE);
                                    invite_accept.setVisibility(View.GONE);
                                    invite_cancel.setVisibility(View.VISIBLE);
                                    sendVideoInvite();
                                }

                            } else {
                                UmHelper.reportAcceptVideoAcceptVideoError(baseBean.getCode(),baseBean.getMsg());
                                // Code "0" and unknown codes show the server message and finish.
                                // "-1" opens the diamond payment dialog with the price from the
                                // result, "-2" the VIP prompt and "-6" a recommendation list. Only
                                // the payment dialog pauses the countdown, so the VIP and
                                // recommendation cases can still time out.
                                if(baseBean.getCode().equals("0")) {
                                    ToastUtil.show(""+baseBean.getMsg());
                                    finish();
                                }
                                else if (baseBean.getCode().equals("-1")) {

                                    showDiamondDialog(baseBean.getMsg(),baseBean.getResult().getPrice());

                                } else if (baseBean.getCode().equals("-2")) { // vip

                                    showVipDialog();

                                } else if (baseBean.getCode().equals("-6")) { //推荐列表

                                    getRecommend(baseBean.getMsg()); //推荐语音 或者 主播列表

                                } else {
                                    ToastUtil.show(baseBean.getMsg());
                                    finish();
                                }
                            }

                        }
                    }
                });

    }

    /**
     * Always asks for "fromtype=1" recommendations. Code "0" only shows title_msg when it is
     * non-empty, and code "1" with a non-empty list opens RecommendDialog titled with the server's
     * message rather than title_msg. Request errors are swallowed.
     */
    private void getRecommend(String title_msg) {
        String strEncrypt = "fromtype=1";
        String postDataS = "";
        try {
            postDataS = DESUtrl.encryptDES(strEncrypt);
        } catch (Exception e) {
            e.printStackTrace();
        }

        HttpUtil.getInstance().getRecommend(postDataS).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<RecommendBean>() {
                    @Override
                    public void accept(RecommendBean recommendBean) {
                        if (recommendBean != null) {
                            String code = recommendBean.getCode();
                            Log.d(TAG, "getRecommend : " + recommendBean.getCode());
                            if (code.equals("0")) {
                                if (!title_msg.equals("")) {
                                    ToastUtil.show(title_msg);
                                }
                            } else if (code.equals("1")) {
                                if (recommendBean.getResult().getRecommendlist().size() > 0) {
                                    RecommendDialog dialog = new RecommendDialog();
                                    Bundle bundle = new Bundle();
                                    bundle.putParcelable("recommend", recommendBean);
                                    bundle.putString("title_msg", recommendBean.getMsg());
                                    dialog.setArguments(bundle);
                                    dialog.show(getSupportFragmentManager(), "RecommendDialog");
                                }
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {

                    }
                });

    }

    /**
     * Builds a "video_game" custom message whose data is JSON of the own avatar, id and name, and
     * enables offline push with the own nickname as title, an invite text and an iOS sound. An
     * offline-push extension JSON carries the same fields plus pushtype and a timestamp.
     */
    private void sendVideoInvite() {
        TIMMessage msg = new TIMMessage();
        TIMCustomElem elem = new TIMCustomElem();
        final String desc = "video_game";
        JSONObject object = new JSONObject();
        try {
            object.put("from_useravatar", avatar);
            object.put("from_userid", userid);
            object.put("from_username", nickname);
            elem.setData(object.toString().getBytes());
            elem.setDesc(desc);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        TIMMessageOfflinePushSettings timMessageOfflinePushSettings = new TIMMessageOfflinePushSettings();//设置推送消息
        timMessageOfflinePushSettings.setEnabled(true);//是否推送消息
        timMessageOfflinePushSettings.setTitle(nickname);
        timMessageOfflinePushSettings.setDescr(ResUtils.getString(R.string.msg_videoinvite));
        JSONObject oo = new JSONObject();
        try {
            oo.put("from_useravatar", avatar);
            oo.put("from_userid", userid);
            oo.put("from_username", nickname);
            // Timestamp in whole seconds as a string: 1234567 ms gives "1234".
            oo.put("timer", ""+System.currentTimeMillis()/1000);
            oo.put("pushtype", desc);
            timMessageOfflinePushSettings.setExt(oo.toString().getBytes("utf-8"));//设置消息扩展
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        TIMMessageOfflinePushSettings.IOSSettings xinge_apns_ios = new TIMMessageOfflinePushSettings.IOSSettings();
        xinge_apns_ios.setSound("10.caf");
        timMessageOfflinePushSettings.setIosSettings(xinge_apns_ios);
        msg.setOfflinePushSettings(timMessageOfflinePushSettings);

        //将elem添加到消息
        if (msg.addElement(elem) != 0) {
            return;
        }

        // On success the countdown restarts at 15 for the peer to answer; on failure a toast is
        // shown and the screen finishes.
        conversation.sendOnlineMessage(msg, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int i, String s) {
                ToastUtil.show("Failed to establish connection.");
                finish();
            }

            @Override
            public void onSuccess(TIMMessage timMessage) {
                time=15;
            }
        });
    }

    /**
     * Sets isShowPayDialog before the dialog shows, so a timeout or a peer cancel cannot close the
     * screen during payment. paySuccess schedules the accept retry (what 1) after 2 seconds;
     * dismissing clears the flag and sends "cancel_invite", which finishes the screen.
     */
    public void showDiamondDialog(String content, String price) {
        isShowPayDialog = true;
        PayCallDiamondDialog dialog = new PayCallDiamondDialog();
        Bundle bundle = new Bundle();
        bundle.putString("touid",otherid);
        bundle.putInt("call_type",type);
        bundle.putString("content_tv",content);
        bundle.putString("show_type","ReceiveInvite");
        bundle.putString("diamondsource","2");
        bundle.putString("price",price);
        dialog.setArguments(bundle);
        dialog.setPayCallBack(new PayCallDiamondDialog.PayCallBack() {
            @Override
            public void paySuccess() {
                handler.sendEmptyMessageDelayed(1,2000);
            }

            @Override
            public void dismiss() {
                isShowPayDialog=false;
                sendCancelCallMsg();
            }

        });
        dialog.show(getSupportFragmentManager(), "PayCallDiamondDialog");
    }

    /**
     * An EventBus payment event schedules the same 2-second accept retry; the null check matters
     * because onDestroy sets handler to null.
     */
    @Subscribe
    public void onEventMainThread(PaySuccessEvent event) {
        if (handler != null) {
            handler.sendEmptyMessageDelayed(1,2000);
        }
    }

    /**
     * Cancel dismisses and finishes; confirm opens PayVipActivity for a result with
     * Constant.BackPayCode and keeps this screen open behind it.
     */
    public void showVipDialog() {
        CommonDialog dialog = new CommonDialog(this);
        dialog.setTitle(R.string.jump_to_vip);
        dialog.setRightButton(R.string.cancel, v -> {
            dialog.dismiss();
            finish();
        });
        dialog.setMessage("");
        dialog.setLeftButton(R.string.sure, v -> {
            startActivityForResult(new Intent(this, PayVipActivity.class),Constant.BackPayCode);
            dialog.dismiss();
        });
        dialog.show();
    }

    /**
     *接受邀请，用来区分视频和语音通话
    */
    private void sendAcceptInvite(){
        TIMMessage msg = new TIMMessage();
        // The peer tells video from voice by this desc, "accept_video" or "accept_voice".
        final String desc = (type == 0)?"accept_video":"accept_voice";
        TIMCustomElem elem = new TIMCustomElem();
        elem.setDesc(desc);
        //将elem添加到消息
        if(msg.addElement(elem) != 0) {
            return;
        }
        // On failure the user is only told to retry and the screen stays open, so accept can be
        // tapped again.
        conversation.sendOnlineMessage(msg, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int i, String s) {
                ToastUtil.show("Failed to establish connection，Please try again.");
                Log.d(ReceiveInviteActivity.class.getName(),"sendOnlineMessage:"+s);
            }

            @Override
            public void onSuccess(TIMMessage timMessage) {
                // The ringtone is stopped before the chat screen starts; both chat screens get
                // otherid as room_id with iscoming "0".
                close_Audio();
                Intent intent = new Intent();
                if(type==0){
                    intent.setClass(ReceiveInviteActivity.this,VideoChatActivity.class);
                    intent.putExtra("iscoming", "0");
                    intent.putExtra("room_id",otherid);
                    intent.putExtra("from_userid", otherid);
                    intent.putExtra("from_username", othernick);
                }else{
                    intent.setClass(ReceiveInviteActivity.this,VoiceChatActivity.class);
                    intent.putExtra("iscoming", "0");
                    intent.putExtra("room_id",otherid);
                    intent.putExtra("from_userid", otherid);
                    intent.putExtra("from_username", othernick);
                }
                // Called right after startActivity, so the transition that follows has no animation.
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });
    }

    /**
     * Sends "refuse_invite" online with offline push off. Whatever the send result, a one-to-one
     * call ("1" != isgroup) then also sends the text refusal, which finishes the screen, while a
     * group call finishes directly.
     */
    private void sendRefuseInvite(){
        TIMMessage msg = new TIMMessage();
        //是否推送信息
        TIMMessageOfflinePushSettings timMessageOfflinePushSettings = new TIMMessageOfflinePushSettings();
        timMessageOfflinePushSettings.setEnabled(false);
        msg.setOfflinePushSettings(timMessageOfflinePushSettings);

        TIMCustomElem elem = new TIMCustomElem();
        final String desc = "refuse_invite";
        elem.setDesc(desc);
        //将elem添加到消息
        if(msg.addElement(elem) != 0) {
            return;
        }
        conversation.sendOnlineMessage(msg, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int i, String s) {
                if(!"1".equals(isgroup)) {
                    sendRefuseTxtMsg();
                }
                else{
                    finish();
                }
            }

            @Override
            public void onSuccess(TIMMessage timMessage) {
                if(!"1".equals(isgroup)) {
                    sendRefuseTxtMsg();
                }
                else{
                    finish();
                }
            }
        });
    }

    /**
     * Back presses are consumed, so the screen ends only by a button, the timeout, a peer signal
     * or a dialog.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //按返回键
        if (keyCode== KeyEvent.KEYCODE_BACK && event.getAction()== KeyEvent.ACTION_DOWN) {
         return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On return from the VIP page, QuitPayboxDialog may be shown when ConditionUtil allows it;
        // the call screen itself stays open.
        if(requestCode== Constant.BackPayCode){
            if(ConditionUtil.ifShowBackPayDialog()){
                new QuitPayboxDialog().show(getSupportFragmentManager(),"QuitPayboxDialog");
            }
        }
    }

    /**
     * The ringtone loops until close_Audio stops it, on accepting or in onDestroy.
     */
    private void openRawMusic(){
        mMediaPlayer = MediaPlayer.create(this, R.raw.du_mp3);
        mMediaPlayer.setLooping(true);
        mMediaPlayer.start();
    }

    private void close_Audio(){
        // Setting the player to null makes a second call a no-op, since it runs both on accept
        // success and in onDestroy.
        if (null != mMediaPlayer) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the listener so peer signals no longer reach a finished screen, and clears
        // every pending tick and retry before setting handler to null, which the PaySuccessEvent
        // handler checks.
        TIMManager.getInstance().removeMessageListener(listener);
        if(handler!=null){
            handler.removeCallbacksAndMessages(null);
            handler=null;
        }
        close_Audio();
        conversation=null;
    }


}
