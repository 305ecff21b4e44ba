/*
 * Runs a one-to-one voice call screen: it joins an RtcEngine channel named by the intent's room id
 * as a broadcaster and talks to the other user over a TIM C2C conversation for gifts, gift
 * requests and call control. When the iscoming extra is "1", this side also opens a server session
 * (requestStartVa), is billed once a minute through the Handler loop, and closes the session in
 * endVi. The TIM listener reacts to finish_game, pop_recharge, sent-gift and asked-gift messages.
 * Incoming gift requests queue into a panel that slides in and out. Ending runs endVi, then
 * leaveChannel, then finish, and the finish waits while the pay dialog is open.
 */
package com.fenlatro.hochat.ui;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.opensource.svgaplayer.SVGAImageView;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMElemType;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageListener;
import com.tencent.imsdk.TIMMessageOfflinePushSettings;
import com.tencent.imsdk.TIMTextElem;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.TIMValueCallBack;
import com.fenlatro.hochat.MyApplication;
import com.fenlatro.hochat.R;
import com.fenlatro.hochat.dialog.AskGiftDidlogFragment;
import com.fenlatro.hochat.dialog.PayCallDiamondDialog;
import com.fenlatro.hochat.dialog.PayDiamondDialog;
import com.fenlatro.hochat.model.BaseBean;
import com.fenlatro.hochat.model.DanmuBean;
import com.fenlatro.hochat.model.NoreadaskgiftEvent;
import com.fenlatro.hochat.model.ReceiveGiftBean;
import com.fenlatro.hochat.model.SendGiftBean;
import com.fenlatro.hochat.model.StartVaBean;
import com.fenlatro.hochat.model.VideoChatCostBean;
import com.fenlatro.hochat.net.BaseObserver;
import com.fenlatro.hochat.net.HttpUtil;
import com.fenlatro.hochat.presenter.AnimPensenter;
import com.fenlatro.hochat.presenter.DanmuPresenter;
import com.fenlatro.hochat.ui.base.BaseActivity;
import com.fenlatro.hochat.ui.fragment.AskGiftFragment;
import com.fenlatro.hochat.ui.fragment.GiftFragment;
import com.fenlatro.hochat.util.ConfigUtils;
import com.fenlatro.hochat.util.Constant;
import com.fenlatro.hochat.util.DESUtrl;
import com.fenlatro.hochat.util.SPUtils;
import com.fenlatro.hochat.util.ToastUtil;
import com.fenlatro.hochat.util.UmHelper;
import com.fenlatro.hochat.util.img.ImgLoader;
import com.fenlatro.hochat.widget.AnimEndListener;
import com.fenlatro.hochat.widget.CommonDialog;

import io.agora.rtc.Constants;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the callbacks of GiftFragment, AskGiftFragment and AskGiftDidlogFragment, so gift
 * choices made in those dialogs come back here to be charged, sent as TIM messages or animated.
 */
public class VoiceChatActivity extends BaseActivity implements GiftFragment.GiftCallBack, AskGiftFragment.GiftCallBack, AskGiftDidlogFragment.AskSendGiftCallBack{
    private String LOG_TAG = VoiceChatActivity.class.getSimpleName();
    /**
     * The own-user fields are read from SPUtils in initData. other_id, other_nick, roomid and
     * iscoming come from the launching intent. vid stays null until requestStartVa succeeds, and
     * it is then appended to every cost and end request.
     */
    private String roomid, iscoming, other_id, userid, other_avatar, other_nick, userpwd, gender, nickname, avatar, vid;
    private IRtcEngineEventHandler iRtcEngineEventHandler;
    private TextView nickname_tv, piao_ask_gift_send, piao_ask_num;
    private RtcEngine mRtcEngine;
    private ImageView avatar_img, piao_ask_gift_img;
    private TextView send_or_ask_gift;
    /**
     * Created on the first end-call tap and reused afterwards; its title, message and both buttons
     * are set again on each tap.
     */
    private CommonDialog dialog;

    private SVGAImageView svga_img;
    private DanmuPresenter mDanmuPresenter;
    private AnimPensenter animPensenter;

    private FrameLayout danmu_layout;
    private LinearLayout piao_ask_gift_layout, turntable_layout, voice_gift_layout;
    private RelativeLayout gift_layout;

    /**
     * The back key does not close the screen directly. It opens the same confirmation dialog as
     * the hang-up button, so the call is always torn down through onEncCallClicked.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            onEncCallClicked(null);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The C2C conversation with other_id, used to send gift, gift-request and finish_game
     * messages. Only sendFinishGame checks it for null.
     */
    private TIMConversation conversation;
    /**
     * Drives the timed billing work. what 0 runs the next cost request, and what 1 opens the
     * recharge dialog. onDestroy clears its queue and sets it to null, which is why the cost
     * callback checks it for null.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Posted 60000 ms after each successful charge, so every charge schedules the next
                // one. The loop stops at the first failed charge or when the activity is
                // destroyed.
                case 0:
                    requestVideoChatCost();
                    break;
                // Posted either from a successful charge's prepaypop value or from a pop_recharge
                // message; the dialog opens with empty text.
                case 1:
                    showPayCallDiamondDialog("");
                    break;
            }
        }
    };
    /**
     * Handles incoming TIM messages. Gift and gift-request messages carry a marker text in element
     * 0 and a JSON payload text in element 1. Control messages are custom elements identified by
     * their description.
     */
    TIMMessageListener listener = new TIMMessageListener() {
        @Override
        public boolean onNewMessages(List<TIMMessage> list) {
            for (final TIMMessage message : list) {
                final TIMElem elem0 = message.getElement(0);
                if (elem0.getType() == TIMElemType.Text) {
                    // A gift sent by the other party. The JSON keys read here match the ones
                    // sendGiftMsg writes, and the result plays as a gift animation for the sender.
                    if (message.getSender().equals(other_id) && ((TIMTextElem) elem0).getText().equals("cusmsg_sendgift")) {
                        String giftinfo = ((TIMTextElem) message.getElement(1)).getText();
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(giftinfo);
                            String giftid = jsonObject.getString("giftid");
                            String giftname = jsonObject.getString("giftname");
                            String gifturl = jsonObject.getString("gifturl");
                            String giftnum = jsonObject.getString("giftnum");
                            String svgaurl = jsonObject.getString("svgaurl");
                            // giftprice is optional in the payload: older or shorter messages fall
                            // back to "0" instead of being dropped, while any other missing key
                            // drops the whole message through the outer catch.
                            String giftprice = "0";
                            try {
                                giftprice = jsonObject.getString("giftprice");
                            } catch (Exception e) {
                            }
                            showGiftFlyMsg(false, giftid, giftname, gifturl, giftnum, svgaurl, giftprice);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else if (message.getSender().equals(other_id) && ((TIMTextElem) elem0).getText().equals("cusmsg_askgift")) {
                        String giftinfo = ((TIMTextElem) message.getElement(1)).getText();
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(giftinfo);
                            String giftid = jsonObject.getString("giftid");
                            String giftname = jsonObject.getString("giftname");
                            String gifturl = jsonObject.getString("gifturl");
                            String giftnum = jsonObject.getString("giftnum");
                            String giftcost = jsonObject.getString("giftcost");
                            String giftsvga = jsonObject.getString("svgaurl");
                            // The message's unique id becomes the queue key, so addPiaoEvent can
                            // ignore the same request if it is delivered twice.
                            addPiaoEvent(new NoreadaskgiftEvent(String.valueOf(message.getMsgUniqueId()), message.getSender(), giftid, giftname, gifturl, giftnum, giftcost, giftsvga));

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (elem0.getType() == TIMElemType.Custom) {
                    TIMCustomElem elem = (TIMCustomElem) elem0;
                    String desc = elem.getDesc();

                    // The other party has hung up. Only the side whose iscoming is "1" closes the
                    // server session here. Messages from anyone other than other_id are ignored.
                    if (desc.equals("finish_game")) {
                        if (message.getSender().equals(other_id)) {
                            if (iscoming.equals("1")) {
                                endVi();
                            }
                        }

                    } else if (desc.equals("pop_recharge")) {
                        String pushInfoStr = new String(elem.getData());
                        if (!"1".equals(iscoming) && "1".equals(gender)) {
                            String pushInfoStr2;
                            try {
                                JSONObject pushInfoObj = new JSONObject(pushInfoStr);
                                pushInfoStr2 = pushInfoObj.getString("prepaypop");
                                if (!pushInfoStr2.equals("")) {
                                    int prepaypop = Integer.parseInt(pushInfoStr2);
                                    handler.sendEmptyMessageDelayed(1, prepaypop * 1000);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }
                }
            }
            return false;
        }
    };

    /**
     * Adds window flags so the call screen can show over the lock screen and wake the display,
     * then returns the voice-call layout.
     */
    @Override
    protected int getLayoutId() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        return R.layout.activity_voice_chat;
    }

    protected boolean isImmerse() {
        return false;
    }

    /**
     * The order matters: initData sets other_id and registers the message listener, initView and
     * setOtherData then use other_id, and the engine is created only after the audio permission is
     * granted.
     */
    @Override
    protected void main(Bundle savedInstanceState) {
        mDanmuPresenter = new DanmuPresenter(new WeakReference<>(this));

        initData();
        initView();
        checkSelfPermission();
        setOtherData();
        // Only the side whose iscoming is "1" opens a server session. This starts the billing
        // chain: requestStartVa, then requestVideoChatCost, then a Handler message every 60
        // seconds.
        if (iscoming.equals("1")) {
            requestStartVa();
        }
        setImmerse();
        UmHelper.reportIntoAvActivity("voice");
    }

    private void setImmerse() {
        ImmersionBar.with(this).statusBarDarkFont(true).titleBar(R.id.top_view).init();
    }

    /**
     * Fetches the other user's profile to replace other_nick and fill other_avatar. These are the
     * values showGiftFlyMsg shows for gifts received from them. On error, the intent's nickname is
     * kept and the avatar stays null.
     */
    private void setOtherData() {
        List<String> ids = new ArrayList<>();
        ids.clear();
        ids.add(other_id);
        TIMFriendshipManager.getInstance().getUsersProfile(ids, true, new TIMValueCallBack<List<TIMUserProfile>>() {
            @Override
            public void onError(int code, String msg) {
            }

            @Override
            public void onSuccess(List<TIMUserProfile> result) {
                // Only other_id is requested, so at most one profile is expected; if several came
                // back, the last would win.
                for (TIMUserProfile res : result) {
                    other_nick = res.getNickName();
                    other_avatar = res.getFaceUrl();
                }
            }

        });
    }

    /**
     * 开启通话
     */
    private void requestStartVa() {
        // If encryption throws, params stays empty and the request is still sent with it.
        String params = "";
        try {
            String paramsStr = "touserid=" + other_id + "&type=1";
            params = DESUtrl.encryptDES(paramsStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpUtil.getInstance().startVa(params).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<StartVaBean>() {
                    @Override
                    public void onNext(StartVaBean startVaBean) {
                        super.onNext(startVaBean);
                        // A "1" code stores the session id and charges the first minute right
                        // away. Any other code only shows the server message, so no billing starts
                        // and no session id is set.
                        if ("1".equals(startVaBean.getCode())) {
                            vid = startVaBean.getResult().getVid();
                            requestVideoChatCost();
                        } else {
                            ToastUtil.show(startVaBean.getMsg());
                        }
                    }
                });
    }

    /**
     * 扣费
     */
    private void requestVideoChatCost() {
        // Charges one minute of the session identified by vid. On success it schedules the next
        // charge and possibly an early recharge prompt. On a failure code or a network error it
        // tells the peer, closes the session and leaves the screen.
        String params = "";
        try {
            String paramsStr = "touserid=" + other_id + "&type=1&vid=" + vid;
            params = DESUtrl.encryptDES(paramsStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpUtil.getInstance().videoChatCost(params).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<VideoChatCostBean>() {
                    @Override
                    public void onNext(VideoChatCostBean videoChatCostBean) {
                        super.onNext(videoChatCostBean);
                        if ("1".equals(videoChatCostBean.getCode())) {
                            if (handler != null) {
                                // The next charge is 60000 ms away. This value is also the ceiling
                                // for the prompt delay checked below.
                                handler.sendEmptyMessageDelayed(0, 60000);
                                try {
                                    String prepaypop = videoChatCostBean.getResult().getPrepaypop();
                                    if (!prepaypop.equals("")) {
                                        int popTime = Integer.parseInt(prepaypop);
                                        // Only delays from 1 to 59 seconds are used, so the prompt
                                        // falls inside the current paid minute. For example, "50"
                                        // posts at 50000 ms, ten seconds before the next charge.
                                        // "0" or "60" post nothing, and a non-numeric value is
                                        // caught below.
                                        if (popTime > 0 && popTime <= 59) {
                                            handler.sendEmptyMessageDelayed(1, popTime * 1000);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            ToastUtil.show(videoChatCostBean.getMsg());
                            sendFinishGame();
                            endVi();
                        }
                    }

                    // A network failure is handled like a refused charge, so a call is never left
                    // running without a successful charge.
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        sendFinishGame();
                        endVi();
                        ToastUtil.show(R.string.net_error);
                    }
                });
    }

    /**
     * isShowPayCallDiamondDialog holds back the finish calls in endVi and onLeaveChannel while the
     * recharge dialog is open. isVideoEnd records that the call has ended, so the dialog callbacks
     * close the screen themselves.
     */
    private boolean isShowPayCallDiamondDialog = false;
    private boolean isVideoEnd = false;

    /**
     * Shows the recharge dialog for a call-type purchase aimed at other_id. While it is open,
     * ending the call does not close the screen; closing the dialog or paying does, but only once
     * isVideoEnd is set.
     */
    public void showPayCallDiamondDialog(String erroInfo) {
        // Set before show so that an end arriving while the dialog is opening still waits for it.
        isShowPayCallDiamondDialog = true;
        PayCallDiamondDialog payDiamondDialog = new PayCallDiamondDialog();
        Bundle bundle = new Bundle();
        bundle.putString("touid", other_id);
        bundle.putInt("call_type", 0);
        bundle.putString("content_tv", erroInfo);
        bundle.putString("diamondsource", "8");
        payDiamondDialog.setArguments(bundle);
        payDiamondDialog.setPayCallBack(new PayCallDiamondDialog.PayCallBack() {
            @Override
            public void paySuccess() {
                // A successful payment closes the screen only if the call has already ended.
                // Otherwise the call continues and the dialog's dismiss callback clears the flag.
                if (isVideoEnd)
                    finish();
            }

            @Override
            public void dismiss() {
                isShowPayCallDiamondDialog = false;
                if (isVideoEnd)
                    finish();
            }
        });
        payDiamondDialog.show(getSupportFragmentManager(), "PayCallDiamondDialog");
    }


    /**
     * Marks the call ended, tells the server to close session vid, then leaves the channel and
     * finishes whether the request succeeds or fails. The finish is skipped while the recharge
     * dialog is open, and the dialog finishes the screen instead.
     */
    private void endVi() {
        isVideoEnd = true;
        String params = "";
        try {
            String paramsStr = "touserid=" + other_id + "&type=1&vid=" + vid;
            params = DESUtrl.encryptDES(paramsStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpUtil.getInstance().endVa(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<BaseBean>() {
                    @Override
                    public void onNext(BaseBean baseBean) {
                        super.onNext(baseBean);
                        // leaveChannel also triggers onLeaveChannel, which applies the same dialog
                        // check before finishing.
                        if (mRtcEngine != null) {
                            mRtcEngine.leaveChannel();
                        }
                        if (!isShowPayCallDiamondDialog)
                            finish();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (mRtcEngine != null) {
                            mRtcEngine.leaveChannel();
                        }
                        if (!isShowPayCallDiamondDialog)
                            finish();
                    }
                });
    }

    /**
     * Own gender defaults to "1" when not stored, which also meets the gender check used for
     * pop_recharge prompts.
     */
    private void initData() {
        userid = (String) SPUtils.get(Constant.u_id, "");
        userpwd = (String) SPUtils.get(Constant.u_pwd, "");
        gender = (String) SPUtils.get(Constant.u_gender, "1");
        nickname = (String) SPUtils.get(Constant.u_nick, "");
        avatar = (String) SPUtils.get(Constant.u_avatar, "");

        Intent i = getIntent();
        iscoming = i.getStringExtra("iscoming");
        roomid = i.getStringExtra("room_id");
        other_id = i.getStringExtra("from_userid");
        other_nick = i.getStringExtra("from_username");

        // The listener is registered before any view exists and is removed only in onDestroy.
        conversation = TIMManager.getInstance().getConversation(TIMConversationType.C2C, other_id);
        TIMManager.getInstance().addMessageListener(listener);
    }

    /**
     * Binds the views, wires the gift, turntable and request-panel buttons, and captures the
     * panel's hidden offset before building its animators.
     */
    private void initView() {
        danmu_layout = findViewById(R.id.danmu_layout);
        mDanmuPresenter.setDanmuLayout(danmu_layout);
        turntable_layout = findViewById(R.id.turntable_layout);
        piao_ask_gift_layout = findViewById(R.id.ask_gift_layout);
        piao_ask_gift_img = findViewById(R.id.piao_ask_gift_img);
        piao_ask_num = findViewById(R.id.piao_ask_num);
        piao_ask_gift_send = findViewById(R.id.piao_ask_gift_send);
        // For Arabic, the hidden offset is mirrored to a positive value so the panel hides on the
        // other side. For example, -300 becomes 300, and the slide-in then runs from 300 to 0.
        String slEx = (String) SPUtils.get(Constant.Language, "");
        if ("ar".equals(slEx)) {
            piao_ask_gift_layout.setTranslationX(Math.abs(piao_ask_gift_layout.getTranslationX()));
        }

        gift_layout = findViewById(R.id.gift_layout);
        svga_img = findViewById(R.id.svga_img);
        animPensenter = new AnimPensenter(this);
        animPensenter.setAnimContainer(gift_layout, svga_img);

        avatar_img = findViewById(R.id.avatar_img);
        nickname_tv = findViewById(R.id.nickname_tv);
        send_or_ask_gift = findViewById(R.id.send_or_ask_gift);
        send_or_ask_gift.setText(R.string.send_gift);

        voice_gift_layout = findViewById(R.id.voice_gift_layout);
        // Opens the turntable screen only once ConfigUtils reports it ready; otherwise the tap
        // does nothing.
        turntable_layout.setOnClickListener(v -> {
            if (ConfigUtils.getInstance().isTurntableInited()) {
                UmHelper.reportIntoTurntable("1v1语音");
                Intent intentt=new Intent(VoiceChatActivity.this, TurntableActivity.class);
                startActivity(intentt);
            }
        });
        // Opens the gift picker for other_id with channel "1" and show_type "voice". A chosen gift
        // comes back through the GiftCallBack methods.
        voice_gift_layout.setOnClickListener(v -> {
            GiftFragment giftFragment = new GiftFragment();
            Bundle bundle = new Bundle();
            bundle.putString("touserid", other_id);
            bundle.putString("channel", "1");
            bundle.putString("show_type", "voice");
            giftFragment.setArguments(bundle);
            giftFragment.show(getSupportFragmentManager(),"GiftFragment");
        });

        // Shows the intent's nickname; the later profile fetch in setOtherData does not update
        // this view.
        nickname_tv.setText(other_nick);
        getUdata();

        // Read after the Arabic adjustment and before setPiaoAskAnim, because both animators move
        // between this offset and 0.
        mPiao_fromX = piao_ask_gift_layout.getTranslationX();
        piao_ask_gift_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the request currently shown in the panel, which is the most recently
                // received or dequeued one.
                sendPiaoAskGift(mNowNoreadaskgiftEvent);
            }
        });
        setPiaoAskAnim();
    }

    /**
     * Receives danmu items through EventBus and hands them to the presenter for display in
     * danmu_layout.
     */
    @Subscribe
    public void onEventMainThread(DanmuBean danmuBean) {
        if (danmuBean != null && mDanmuPresenter != null) {
            mDanmuPresenter.addBackDriDanmu(danmuBean);
        }
    }

    /**
     * Shows the turntable entry unless the isshver flag is "1"; an unset flag counts as "1".
     * INVISIBLE hides the entry but keeps its space in the layout.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (turntable_layout != null) {
            String isshver = (String) SPUtils.get(Constant.isshver, "1");
            if ("1".equals(isshver)) {
                turntable_layout.setVisibility(View.INVISIBLE);
            } else {
                turntable_layout.setVisibility(View.VISIBLE);
            }
        }
    }

    private ObjectAnimator piao_into_anim;
    private ObjectAnimator piao_out_anim;
    private float mPiao_fromX;
    /**
     * mNoReadAskMsgs is the queue of pending gift requests. mNoReadAskMsgIDs keeps every id ever
     * queued, including sent ones, so a repeated delivery is never shown twice.
     */
    private List<NoreadaskgiftEvent> mNoReadAskMsgs = new ArrayList<>();
    private Set<String> mNoReadAskMsgIDs = new HashSet<>();
    /**
     * True from the start of the slide-in until a slide-out finds the queue empty. It decides
     * whether a new request animates the panel in or only updates it in place.
     */
    private boolean isShowAskLayout = false;
    private NoreadaskgiftEvent mNowNoreadaskgiftEvent;

    /**
     * Queues a gift request from other_id and makes it the one shown. If the panel is hidden it
     * slides in; if it is already showing, only its image and count change.
     */
    private void addPiaoEvent(final NoreadaskgiftEvent noreadaskgiftEvent) {
        if (noreadaskgiftEvent != null && noreadaskgiftEvent.getSender().equals(other_id) && !mNoReadAskMsgIDs.contains(noreadaskgiftEvent.getMsgid())) {
            Log.e("NoreadaskgiftEvent", noreadaskgiftEvent.toString());
            mNoReadAskMsgIDs.add(noreadaskgiftEvent.getMsgid());
            mNoReadAskMsgs.add(noreadaskgiftEvent);
            mNowNoreadaskgiftEvent = noreadaskgiftEvent;
            if (!isShowAskLayout) {
                // A slide-out still running is stopped and the panel snapped back to the hidden
                // offset, so the slide-in starts from a known position.
                if (piao_out_anim.isRunning() || piao_out_anim.isStarted()) {
                    piao_out_anim.cancel();
                    piao_ask_gift_layout.setTranslationX(mPiao_fromX);
                }
                ImgLoader.display(noreadaskgiftEvent.getGiftimg(), piao_ask_gift_img);
                piao_ask_num.setText("x " + noreadaskgiftEvent.getGiftnum());
                if (piao_into_anim != null) {
                    piao_into_anim.start();
                }

            } else {
                ImgLoader.display(noreadaskgiftEvent.getGiftimg(), piao_ask_gift_img);
                piao_ask_num.setText("x " + noreadaskgiftEvent.getGiftnum());
            }
        }
    }

    /**
     * Charges and sends the shown request, removes mNowNoreadaskgiftEvent from the queue, and
     * slides the panel out. The slide-out's end then decides whether another request appears.
     */
    public void sendPiaoAskGift(NoreadaskgiftEvent billNoreadaskgiftEvent) {
        requestSendGift(billNoreadaskgiftEvent.getGiftname(), billNoreadaskgiftEvent.getGiftimg(), billNoreadaskgiftEvent.getGiftid(),
                billNoreadaskgiftEvent.getGiftnum(), billNoreadaskgiftEvent.getGiftsvga(), true, billNoreadaskgiftEvent.getGiftcost());
        Log.e("NoreadaskgiftEvent", "NoreadaskgiftEvent 1 end size=" + mNoReadAskMsgs.size());
        mNoReadAskMsgs.remove(mNowNoreadaskgiftEvent);
        Log.e("NoreadaskgiftEvent", "NoreadaskgiftEvent 2 end size=" + mNoReadAskMsgs.size());
        if (piao_out_anim != null)
            piao_out_anim.start();
    }

    /**
     * Builds the two 2000 ms slides between the hidden offset and 0. Their listeners link them, so
     * a finished slide-out either brings in the next request or marks the panel hidden.
     */
    private void setPiaoAskAnim() {
        piao_into_anim = ObjectAnimator.ofFloat(piao_ask_gift_layout, "translationX", new float[]{mPiao_fromX, 0});
        piao_into_anim.setDuration(2000);
        piao_out_anim = ObjectAnimator.ofFloat(piao_ask_gift_layout, "translationX", new float[]{0, mPiao_fromX});
        piao_out_anim.setDuration(2000);
        piao_into_anim.addListener(new AnimEndListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                isShowAskLayout = true;
            }
        });
        piao_out_anim.addListener(new AnimEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The newest remaining request is shown next. For example, with requests A, B and
                // C queued and C sent, B slides in next.
                if (mNoReadAskMsgs.size() >= 1) {
                    mNowNoreadaskgiftEvent = mNoReadAskMsgs.get(mNoReadAskMsgs.size() - 1);
                    ImgLoader.display(mNowNoreadaskgiftEvent.getGiftimg(), piao_ask_gift_img);
                    piao_ask_num.setText("x " + mNowNoreadaskgiftEvent.getGiftnum());
                    if (piao_into_anim != null)
                        piao_into_anim.start();
                } else {
                    isShowAskLayout = false;
                }
            }
        });
    }


    /**
     * Loads the other user's avatar into avatar_img, with a placeholder chosen by their profile
     * gender: 1 gives the male placeholder and any other value the female one.
     */
    private void getUdata() {
        List<String> id = new ArrayList<>();
        id.clear();
        id.add(other_id);
        TIMFriendshipManager.getInstance().getUsersProfile(id, true, new TIMValueCallBack<List<TIMUserProfile>>() {
            @Override
            public void onError(int code, String msg) {
            }

            @Override
            public void onSuccess(List<TIMUserProfile> result) {
                for (TIMUserProfile res : result) {
                    int gender = res.getGender();
                    ImgLoader.displayCircle(res.getFaceUrl(), avatar_img, gender == 1 ? R.mipmap.default_avatar_man : R.mipmap.default_avatar_woman);
                }
            }
        });
    }

    /**
     * On API 23 and later, the engine is created only if the runtime permissions are granted. A
     * refusal shows a toast and leaves mRtcEngine null, so the mute and speaker buttons then do
     * nothing.
     */
    private void checkSelfPermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            mRxPermissions.request(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe(aBoolean -> {
                        if (aBoolean) {
                            initializeAgoraEngine();
                        } else {
                            ToastUtil.show(R.string.lack_permissions_tip);
                        }
                    });
        } else {
            initializeAgoraEngine();
        }
    }

    /**
     * Creates the engine with the app id from SPUtils and this screen's event handler. Failure is
     * rethrown as a RuntimeException, so the screen never runs without an engine once permission
     * is given.
     */
    private void initializeAgoraEngine() {
        try {
            String AppId = (String) SPUtils.get(Constant.Agora_Appid, "");
            mRtcEngine = RtcEngine.create(MyApplication.getContext(), AppId, initIRtcEngineEventHandler());
        } catch (Exception e) {
            Log.e(LOG_TAG, Log.getStackTraceString(e));
            throw new RuntimeException("NEED TO check rtc sdk init fatal error" + Log.getStackTraceString(e));
        }
        // Uses the live-broadcasting profile, in which joinChannel makes this side a broadcaster
        // so its audio is sent.
        mRtcEngine.setChannelProfile(Constants.CHANNEL_PROFILE_LIVE_BROADCASTING);
        joinChannel();
    }

    /**
     * Builds the engine callbacks. Most only log, and two end the screen. Both of those move to
     * the UI thread with runOnUiThread before touching UI or finishing.
     */
    private IRtcEngineEventHandler initIRtcEngineEventHandler() {
        iRtcEngineEventHandler = new IRtcEngineEventHandler() {
            @Override
            public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
                super.onJoinChannelSuccess(channel, uid, elapsed);
                Log.e(LOG_TAG, "加入频道回调:channel=" + channel + "&uid=" + uid);
            }

            @Override
            public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
                super.onRejoinChannelSuccess(channel, uid, elapsed);
                Log.e(LOG_TAG, "重新加入频道回调:channel=" + channel + "&uid=" + uid);
            }

            // Every leaveChannel call ends here, so this is the common place the screen closes,
            // unless the recharge dialog is open.
            @Override
            public void onLeaveChannel(RtcStats stats) {
                super.onLeaveChannel(stats);
                Log.e(LOG_TAG, "离开频道回调");
                runOnUiThread(() -> {
                    if (!isShowPayCallDiamondDialog)
                        finish();
                });
            }

            @Override
            public void onClientRoleChanged(int oldRole, int newRole) {
                super.onClientRoleChanged(oldRole, newRole);
                Log.e(LOG_TAG, "用户角色已切换回调");
            }

            @Override
            public void onUserJoined(int uid, int elapsed) {
                super.onUserJoined(uid, elapsed);
                Log.e(LOG_TAG, "远端用户加入当前频道回调:uid=" + uid);
            }

            // The other user dropped out of the channel: a toast is shown, the iscoming "1" side
            // closes the server session, and leaving the channel then closes the screen through
            // onLeaveChannel.
            @Override
            public void onUserOffline(int uid, int reason) {
                super.onUserOffline(uid, reason);
                Log.e(LOG_TAG, "远端用户离开当前频道回调:uid=" + uid);
                runOnUiThread(() -> {
                    ToastUtil.show("The other party has hung up");
                    if (iscoming.equals("1")) {
                        endVi();
                    }
                    if (mRtcEngine != null) {
                        mRtcEngine.leaveChannel();
                    }
                });
            }

            @Override
            public void onConnectionLost() {
                super.onConnectionLost();
                Log.e(LOG_TAG, "网络连接中断，且 SDK 无法在 10 秒内连接服务器回调");
            }

            @Override
            public void onFirstLocalVideoFrame(int width, int height, int elapsed) {
                super.onFirstLocalVideoFrame(width, height, elapsed);
                Log.e(LOG_TAG, "已发送本地视频首帧回调。");
            }
        };
        return iRtcEngineEventHandler;
    }

    /**
     * Joins channel roomid with a null token and the numeric own user id as uid. userid must be a
     * decimal integer string, or parseInt throws.
     */
    private void joinChannel() {
        Log.e(VideoChatActivity.class.getName(), "roomid=" + roomid);
        /*设置客户端角色为主播*/
        mRtcEngine.setClientRole(Constants.CLIENT_ROLE_BROADCASTER);
        mRtcEngine.joinChannel(null, roomid, "Extra Optional Data", Integer.parseInt(userid));
    }

    /**
     * The button's selected state mirrors the mute state: selected means muted and is tinted with
     * the accent color.
     */
    public void onLocalAudioMuteClicked(View view) {
        if (mRtcEngine == null)
            return;
        ImageView iv = (ImageView) view;
        if (iv.isSelected()) {
            iv.setSelected(false);
            iv.clearColorFilter();
        } else {
            iv.setSelected(true);
            iv.setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.MULTIPLY);
        }
        mRtcEngine.muteLocalAudioStream(iv.isSelected());
    }

    /**
     * Flips the speakerphone based on the engine's current state instead of the button's, keeping
     * the tint in step with the real audio route.
     */
    public void onChangeMT(View view) {
        if (mRtcEngine == null)
            return;
        ImageView iv = (ImageView) view;
        if (mRtcEngine.isSpeakerphoneEnabled()) {
            iv.setSelected(false);
            iv.clearColorFilter();
            mRtcEngine.setEnableSpeakerphone(false);
            Log.e(LOG_TAG, "关闭扬声器");
        } else {
            iv.setSelected(true);
            iv.setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.MULTIPLY);
            mRtcEngine.setEnableSpeakerphone(true);
            Log.e(LOG_TAG, "开启扬声器");
        }
    }

    /**
     * Asks for confirmation before hanging up. The left button ends the call and the right button
     * only closes the dialog.
     */
    public void onEncCallClicked(View view) {
        if (dialog == null) {
            dialog = new CommonDialog(this);
        }
        dialog.setTitle(R.string.prompt);
        dialog.setMessage(R.string.confirm_to_exit);
        dialog.setLeftButton(R.string.Determine, v -> {
            UmHelper.reportEndCall();
            // The peer is told first through finish_game, then this side leaves the channel. Only
            // the iscoming "1" side also closes the server session.
            sendFinishGame();
            if (mRtcEngine != null) {
                mRtcEngine.leaveChannel();
            }
            if (iscoming.equals("1")) {
                endVi();
            }
            dialog.dismiss();
        });
        dialog.setRightButton(R.string.cancel, v -> {
            dialog.dismiss();
        });
        dialog.show();

    }

    /**
     * Sends a finish_game custom element to the peer as an online-only message with offline push
     * turned off. Failures, a rejected element or a null conversation are all silently ignored.
     */
    private void sendFinishGame() {
        TIMMessage message = new TIMMessage();
        TIMMessageOfflinePushSettings setting = new TIMMessageOfflinePushSettings();
        setting.setEnabled(false);
        message.setOfflinePushSettings(setting);
        TIMElem customEle = new TIMCustomElem();
        ((TIMCustomElem) customEle).setDesc("finish_game");
        if (message.addElement(customEle) != 0) {
            return;
        }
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
     * Unregisters the TIM listener, drops pending Handler messages so no charge or recharge dialog
     * fires after the screen is gone, stops both panel animators, clears the request queue, and
     * leaves the channel.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (listener != null) {
            TIMManager.getInstance().removeMessageListener(listener);
            listener = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (piao_into_anim != null) {
            piao_into_anim.cancel();
            piao_into_anim = null;
        }
        if (piao_out_anim != null) {
            piao_out_anim.cancel();
            piao_out_anim = null;
        }
        if (mNoReadAskMsgs != null) {
            mNoReadAskMsgs.clear();
            mNoReadAskMsgs = null;
        }
        if (mNoReadAskMsgIDs != null) {
            mNoReadAskMsgIDs.clear();
            mNoReadAskMsgIDs = null;
        }
        if (mRtcEngine != null) {
            mRtcEngine.leaveChannel();
            mRtcEngine = null;
        }
        if (mDanmuPresenter != null) {
            mDanmuPresenter.destroy();
            mDanmuPresenter = null;
        }
        iRtcEngineEventHandler = null;
    }

    /**
     * A gift chosen in GiftFragment is sent as a message directly, with no sendGift request from
     * this screen.
     */
    @Override
    public void SendGift(String giftname, String giftimg, String giftid, String giftnum, String giftsvga, String gift_price) {
        sendGiftMsg(giftname, giftimg, giftid, giftnum, giftsvga, gift_price);
    }

    /**
     * A gift sent from the gift-request dialog is charged through the server first and sent as a
     * message only if the charge succeeds.
     */
    @Override
    public void AskSendGift(String giftname, String giftimg, String giftid, String giftnum, String giftsvga, String gift_price) {
        requestSendGift(giftname, giftimg, giftid, giftnum, giftsvga, true, gift_price);
    }

    /**
     * Sends a gift request to the other user: a cusmsg_askgift marker element followed by a JSON
     * element whose keys match what the message listener reads. Offline push is on and carries the
     * same JSON.
     */
    @Override
    public void AskGift(String giftname, String giftimg, String giftid, String giftnum, String giftcost, String giftsvga) {
        TIMMessage message = new TIMMessage();
        TIMTextElem elem = new TIMTextElem();
        elem.setText("cusmsg_askgift");
        JSONObject msgjson = new JSONObject();
        try {
            msgjson.put("giftid", giftid);
            msgjson.put("giftname", giftname);
            msgjson.put("gifturl", giftimg);
            msgjson.put("giftnum", giftnum);
            msgjson.put("giftcost", giftcost);
            msgjson.put("svgaurl", giftsvga);
            // timer and pushtype are written only into the outgoing payload; the listener in this
            // class does not read them.
            msgjson.put("timer", System.currentTimeMillis() + "");
            msgjson.put("pushtype", "cusmsg_askgift");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String msgjstr = msgjson.toString();
        TIMTextElem elem1 = new TIMTextElem();
        elem1.setText(msgjstr);
        TIMMessageOfflinePushSettings setting = new TIMMessageOfflinePushSettings();
        setting.setEnabled(true);
        setting.setDescr(nickname + ":" + this.getResources().getString(R.string.type_msg_gift));
        try {
            // The push extension carries the same JSON as element 1, encoded as UTF-8 bytes.
            setting.setExt(msgjson.toString().getBytes("utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        message.setOfflinePushSettings(setting);
        if (message.addElement(elem) != 0) {
            return;
        }
        if (message.addElement(elem1) != 0) {
            return;
        }
        // The result is ignored; a failed send shows nothing to the user.
        conversation.sendMessage(message, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int i, String s) {

            }

            @Override
            public void onSuccess(TIMMessage timMessage) {

            }
        });
    }

    /**
     * Asks the server to charge giftnum of giftid for other_id. Code "1" goes on to send the gift
     * message, "-1" opens the diamond purchase dialog with source "5", and any other code shows
     * the server message.
     */
    public void requestSendGift(final String giftname, final String giftimg, final String giftid, final String giftnum, final String giftsvga, final boolean isAskGift, final String gift_price) {
        String params = "";
        try {
            String paramsStr = "touid=" + other_id + "&giftid=" + giftid + "&giftnum=" + giftnum;
            params = DESUtrl.encryptDES(paramsStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpUtil.getInstance().sendGift(params).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<SendGiftBean>() {
                    @Override
                    public void onNext(SendGiftBean sendGiftBean) {
                        super.onNext(sendGiftBean);
                        if ("1".equals(sendGiftBean.getCode())) {
                            sendGiftMsg(giftname, giftimg, giftid, giftnum, giftsvga, gift_price);
                        } else if ("-1".equals(sendGiftBean.getCode())) {
                            PayDiamondDialog payDiamondDialog = new PayDiamondDialog();
                            Bundle bundle = new Bundle();
                            bundle.putString("touserid", other_id);
                            bundle.putString("diamondsource", "5");
                            payDiamondDialog.setArguments(bundle);
                            payDiamondDialog.show(getSupportFragmentManager(), "PayDiamondDialog");
                        } else {
                            ToastUtil.show(sendGiftBean.getMsg());
                        }
                    }
                });
    }

    /**
     * Sends a cusmsg_sendgift marker plus a JSON payload to the other user, then plays the gift
     * animation locally once the send succeeds. A JSON failure or rejected element sends nothing.
     */
    private void sendGiftMsg(final String giftname, final String giftimg, final String giftid, final String giftnum, final String giftsvga, final String gift_price) {
        TIMMessage message = new TIMMessage();
        TIMTextElem elem = new TIMTextElem();
        elem.setText("cusmsg_sendgift");
        JSONObject msgjson = new JSONObject();
        try {
            msgjson.put("giftid", giftid);
            msgjson.put("giftname", giftname);
            msgjson.put("gifturl", giftimg);
            msgjson.put("giftnum", giftnum);
            msgjson.put("svgaurl", giftsvga);
            // giftprice is written here; the receiver treats it as optional and uses "0" when it
            // is missing.
            msgjson.put("giftprice", gift_price);
            String msgjstr = msgjson.toString();
            TIMTextElem elem1 = new TIMTextElem();
            elem1.setText(msgjstr);
            TIMMessageOfflinePushSettings setting = new TIMMessageOfflinePushSettings();
            setting.setEnabled(true);
            setting.setDescr(nickname + ":" + this.getResources().getString(R.string.type_msg_gift));
            message.setOfflinePushSettings(setting);
            if (message.addElement(elem) != 0) {
                return;
            }
            if (message.addElement(elem1) != 0) {
                return;
            }
            Log.e("cus_msg:", "message创建完成");
            conversation.sendMessage(message, new TIMValueCallBack<TIMMessage>() {
                @Override
                public void onError(int i, String s) {

                }

                @Override
                public void onSuccess(TIMMessage timMessage) {
                    // The local animation waits for a successful send, so a gift that fails to
                    // deliver is not shown as sent.
                    showGiftFlyMsg(true, giftid, giftname, giftimg, giftnum, giftsvga, gift_price);
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //飞满屏
    private void showGiftFlyMsg(boolean isme, String giftid, String giftname, String gifturl, String giftnum, String giftsvga, String giftprice) {
        if (isme) {
            try {
                ReceiveGiftBean bean = new ReceiveGiftBean(userid, giftid, giftnum, "", giftname, gifturl, 1, "", "", nickname, avatar, "", Integer.parseInt(giftnum), "", 0,
                        giftprice, giftsvga);
                animPensenter.playSVGA(bean);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                ReceiveGiftBean bean = new ReceiveGiftBean(other_id, giftid, giftnum, "", giftname, gifturl, 1, "", "", other_nick, other_avatar, "", Integer.parseInt(giftnum), "", 0
                        , giftprice, giftsvga);
                animPensenter.playSVGA(bean);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
