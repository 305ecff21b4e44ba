/*
 * Shows the confirmation screen after a random match and drives what happens next. The screen
 * blurs the other user's avatar behind both round avatars and slides the two avatars toward each
 * other. In mode "1" it rings and offers accept or refuse; in any other mode it offers a video
 * invite, a text chat or continuing to match. Server calls use DES-encrypted query strings through
 * HttpUtil, and every subscription is collected in compositeDisposable. Signalling with the peer
 * goes through a Tencent IM C2C conversation, and a message listener reacts to the
 * matching_success, refuse_invite and accept_video custom messages. A sent video invite starts a
 * repeating 15-second batch-invite timer, which a cancel stops.
 */
package com.fenlatro.hochat.ui;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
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
import com.fenlatro.hochat.dialog.PayDiamondDialog;
import com.fenlatro.hochat.dialog.PayVipDialog;
import com.fenlatro.hochat.dialog.RecommendDialog;
import com.fenlatro.hochat.model.BaseBean;
import com.fenlatro.hochat.model.CommBean;
import com.fenlatro.hochat.model.RecommendBean;
import com.fenlatro.hochat.net.BaseObserver;
import com.fenlatro.hochat.net.HttpUtil;
import com.fenlatro.hochat.ui.base.BaseActivity;
import com.fenlatro.hochat.util.AppManager;
import com.fenlatro.hochat.util.ConditionUtil;
import com.fenlatro.hochat.util.Constant;
import com.fenlatro.hochat.util.DESUtrl;
import com.fenlatro.hochat.util.ResUtils;
import com.fenlatro.hochat.util.SPUtils;
import com.fenlatro.hochat.util.ToastUtil;
import com.fenlatro.hochat.util.UmHelper;
import com.fenlatro.hochat.util.img.ImgLoader;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONException;
import org.json.JSONObject;

public class MateConfirmActivity extends BaseActivity implements View.OnClickListener, RecommendDialog.onCloseListener {

    /**
     * Identity of the matched user, read from the launching intent in initData and used by every
     * request and IM message.
     */
    private String touid, tonick, toavatar;
    private ConstraintLayout mode_1_layout;
    private LinearLayout mode_2_layout;
    private View top_view;
    private ImageView avatar_img, head_me, head_other, refuse_img, cancel_invite;
    private TextView invite_tips, continue_tv, title_tips;
    private RelativeLayout oto_btn, oto_chat_btn;
    /**
     * mode picks the layout; the other fields are the local user's id, nick, avatar and prices,
     * read from SPUtils with defaults of "" and "18" or "10".
     */
    private String mode, mUserId, mNick, mAvarar, mVideo_price, mVoice_price;
    /**
     * C2C conversation with touid, created in initData; sendVideoInvite and sendCancelInvite
     * return without sending if it is null.
     */
    private TIMConversation conversation;
    private LottieAnimationView acctpt_img, videochat_connect;
    /**
     * Every request adds its Disposable here in onSubscribe; onDestroy clears it and sets it to
     * null, and each onSubscribe checks for null before adding.
     */
    private CompositeDisposable compositeDisposable;
    /**
     * Ringtone player; it is non-null only while ringing, because openRawMusic creates it once and
     * close_Audio releases it and sets it to null.
     */
    private MediaPlayer mMediaPlayer;
    /**
     * Becomes true once the server accepts a batch invite; the cancel button then cancels through
     * the server before telling the peer.
     */
    private boolean isbatchSendVaInvite = false;
    private ObjectAnimator translationX_left, translationX_right;
    /**
     * Intent extra; "0" selects PayCallDiamondDialog in showPayDiamondDialog, and any other value
     * selects PayDiamondDialog.
     */
    private String paymode;
    /**
     * Message 0 re-posts itself 15 s ahead before calling batchSendVaInvite, so the loop runs
     * every 15 s until message 0 is removed; sendVideoInvite posts the first one.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {//定时批量发起通话邀请
                handler.sendEmptyMessageDelayed(0, 15000);
                batchSendVaInvite();
            }
        }
    };

    @Override
    protected int getLayoutId() {
        // FLAG_SECURE keeps the window out of screenshots and screen recordings; it is added here,
        // before the layout id is handed back.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        return R.layout.activity_mate_confirm;
    }

    @Override
    protected void main(Bundle savedInstanceState) {
        // Created before initView so that the disposable set exists before any request can
        // subscribe.
        compositeDisposable = new CompositeDisposable();
        initView();
        // The listener is a field set at construction, so it is ready here; onDestroy removes it
        // again.
        TIMManager.getInstance().addMessageListener(listener);
    }

    private void initData() {
        Intent intent = this.getIntent();
        touid = intent.getStringExtra("touid");
        tonick = intent.getStringExtra("tonick");
        toavatar = intent.getStringExtra("toavatar");
        mode = intent.getStringExtra("mode");
        paymode = intent.getStringExtra("paymode");
        mUserId = (String) SPUtils.get(Constant.u_id, "");
        mAvarar = (String) SPUtils.get(Constant.u_avatar, "");
        mNick = (String) SPUtils.get(Constant.u_nick, "");
        // The prices fall back to "18" and "10" when nothing is stored.
        mVideo_price = (String) SPUtils.get(Constant.video_price, "18");
        mVoice_price = (String) SPUtils.get(Constant.voice_price, "10");

        title_tips.setText(String.format(getString(R.string.mate_confirm_title), tonick));
        // Only the local conversation object is set up here; nothing is sent until an invite or a
        // cancel.
        conversation = TIMManager.getInstance().getConversation(TIMConversationType.C2C, touid);
        ImgLoader.displayBlur(toavatar, avatar_img);
        ImgLoader.displayCircleWhiteBorder(mAvarar, head_me, R.mipmap.default_avatar_man);
        ImgLoader.displayCircleWhiteBorder(toavatar, head_other, R.mipmap.default_avatar_woman);
        // Mode "1" shows the ringing accept/refuse layout and starts the ringtone; any other value
        // shows the invite, chat and continue layout without sound.
        if (mode.equals("1")) {
            mode_1_layout.setVisibility(View.VISIBLE);
            mode_2_layout.setVisibility(View.GONE);
            openRawMusic();//播放音乐
        } else {
            mode_1_layout.setVisibility(View.GONE);
            mode_2_layout.setVisibility(View.VISIBLE);
        }
        // The tip reads the other user's nick followed by the localized invite text.
        invite_tips.setText(tonick + " " + ResUtils.getString(R.string.mate_end_invite_tips));


        String mlang = (String) SPUtils.get(Constant.Language, "");
        // An empty stored language falls back to the app's last language code.
        if ("".equals(mlang)) mlang = MyApplication.getLastLanguageCode();

        // For Arabic the start offsets are mirrored to fit a right-to-left layout. Example: with
        // Display_Width 1080 the offset is 756, so head_me starts 756 px to the right and slides
        // to 0 over 2000 ms; otherwise it starts at -756.
        if ("ar".equals(mlang)) {
            translationX_left = ObjectAnimator.ofFloat(head_me, "translationX", (int) (Constant.Display_Width * 0.7), 0).setDuration(2000);
            translationX_right = ObjectAnimator.ofFloat(head_other, "translationX", -(int) (Constant.Display_Width * 0.7), 0).setDuration(2000);
        } else {
            translationX_left = ObjectAnimator.ofFloat(head_me, "translationX", -(int) (Constant.Display_Width * 0.7), 0).setDuration(2000);
            translationX_right = ObjectAnimator.ofFloat(head_other, "translationX", (int) (Constant.Display_Width * 0.7), 0).setDuration(2000);
        }

        // Both animators start together, so the avatars meet at the same moment.
        translationX_left.start();
        translationX_right.start();
    }

    private void initView() {
        mode_1_layout = findViewById(R.id.mode_1_layout);
        mode_2_layout = findViewById(R.id.mode_2_layout);
        top_view = findViewById(R.id.top_view);
        avatar_img = findViewById(R.id.avatar_img);
        head_me = findViewById(R.id.head_me);
        head_other = findViewById(R.id.head_other);
        invite_tips = findViewById(R.id.invite_tips);
        refuse_img = findViewById(R.id.refuse_img);
        acctpt_img = findViewById(R.id.acctpt_img);
        cancel_invite = findViewById(R.id.cancel_invite);
        videochat_connect = findViewById(R.id.videochat_connect);
        oto_btn = findViewById(R.id.oto_btn);
        oto_chat_btn = findViewById(R.id.oto_chat_btn);
        continue_tv = findViewById(R.id.continue_tv);
        title_tips = findViewById(R.id.title_tips);

        // Every clickable view goes to onClick below.
        refuse_img.setOnClickListener(this);
        continue_tv.setOnClickListener(this);
        acctpt_img.setOnClickListener(this);
        oto_btn.setOnClickListener(this);
        oto_chat_btn.setOnClickListener(this);
        cancel_invite.setOnClickListener(this);

        // initData runs after every findViewById because it writes into those views.
        initImmersionBar();
        initData();
    }

    public void initImmersionBar() {
        // titleBarMarginTop gives top_view a top margin equal to the status bar height, so the
        // content starts below the status bar.
        ImmersionBar.with(this)
                .titleBarMarginTop(top_view)
                .init();
    }

    @Override
    public void onClick(View v) {
        // Each branch except refuse is guarded by ConditionUtil.isFastClick, so a rapid second tap
        // is dropped.
        switch (v.getId()) {
            case R.id.acctpt_img://接受视频聊天
                // The accept report is sent even when the fast-click guard drops the tap.
                UmHelper.reportMateAccept();
                if (!ConditionUtil.isFastClick()) {
                    answerMatch();
                }
                break;
            case R.id.cancel_invite://取消邀请
                if (!ConditionUtil.isFastClick()) {
                    // The batch timer is stopped first so that no further batch invite goes out
                    // after the user cancels.
                    handler.removeMessages(0);
                    // If a batch invite is active, cancelBatchSendVaInvite tells the server and
                    // then does the peer notice and the rematch itself; otherwise both happen at
                    // once.
                    if (isbatchSendVaInvite)
                        cancelBatchSendVaInvite();
                    else {
                        sendCancelInvite();
                        startMatching();
                    }
                }
                break;
            case R.id.continue_tv:
                if (!ConditionUtil.isFastClick()) {
                    UmHelper.reportMateContinue();
                    startMatching();
                }
                break;
            case R.id.oto_btn:
                if (!ConditionUtil.isFastClick()) {
                    UmHelper.reportMateSendVideoInvite();
                    getPreVa();
                }
                break;
            case R.id.oto_chat_btn:
                if (!ConditionUtil.isFastClick()) {
                    UmHelper.reportMateSendMsg();
                    // This local conversation hides the field; it sends a plain "Hello!" text and
                    // opens ChatActivity only on success, and on error the user stays here.
                    TIMConversation conversation = TIMManager.getInstance().getConversation(TIMConversationType.C2C, touid);
                    TIMMessage msg = new TIMMessage();
                    //添加文本内容
                    TIMTextElem elem = new TIMTextElem();
                    elem.setText("Hello!");
                    //将elem添加到消息
                    if (msg.addElement(elem) != 0) {
                        return;
                    }

                    conversation.sendMessage(msg, new TIMValueCallBack<TIMMessage>() {
                        @Override
                        public void onError(int i, String s) {

                        }

                        @Override
                        public void onSuccess(TIMMessage timMessage) {
                            ChatActivity.navToChat(MateConfirmActivity.this, touid, TIMConversationType.C2C);
                        }
                    });
                }
                break;
            case R.id.refuse_img:
                // Refuse has no fast-click guard and goes straight back to matching.
                UmHelper.reportMateRefuse();
                startMatching();
                break;
        }
    }

    /**
     * 取消批量发起通话邀请
     */
    private void cancelBatchSendVaInvite() {
        // If encryption throws, the exception is printed and the request still goes out with data
        // left empty.
        String data = "";
        try {
            data = DESUtrl.encryptDES("touid=" + touid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpUtil.getInstance().cancelBatchSendVaInvite(data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<CommBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        if (compositeDisposable != null) {
                            compositeDisposable.add(d);
                        }
                    }

                    @Override
                    public void onNext(CommBean bean) {
                        // Success and error both notify the peer and restart matching, so the user
                        // returns to matching whatever the server replies.
                        sendCancelInvite();
                        startMatching();
                    }

                    @Override
                    public void onError(Throwable e) {
                        sendCancelInvite();
                        startMatching();
                    }
                });
    }

    /**
     * 批量发起通话邀请
     */
    private void batchSendVaInvite() {
        String data = "";
        try {
            data = DESUtrl.encryptDES("touid=" + touid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpUtil.getInstance().batchSendVaInvite(data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<CommBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        if (compositeDisposable != null) {
                            compositeDisposable.add(d);
                        }
                    }

                    @Override
                    public void onNext(CommBean bean) {
                        // Only a reply delivered to onNext sets the flag; this observer does not
                        // override onError.
                        isbatchSendVaInvite = true;
                    }
                });
    }

    public void startMatching() {
        // Disabled so that repeated taps cannot start parallel requests; it is enabled again for
        // any code other than "1" and on network error.
        continue_tv.setEnabled(false);
        String data = "";
        try {
            // The fixed payload is matchtype=0&autostate=0.
            data = DESUtrl.encryptDES("matchtype=" + "0" + "&autostate=" + "0");
        } catch (Exception e) {
            e.printStackTrace();
        }

        HttpUtil.getInstance().startMatching(data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<CommBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        if (compositeDisposable != null) {
                            compositeDisposable.add(d);
                        }
                    }

                    @Override
                    public void onNext(CommBean bean) {
                        if (bean == null) return;
                        // Code "1" replaces this screen with MateActivity without a transition
                        // animation.
                        if ("1".equals(bean.getCode())) {
                            Intent intent = new Intent(MateConfirmActivity.this, MateActivity.class);
                            MateConfirmActivity.this.startActivity(intent);
                            MateConfirmActivity.this.finish();
                            MateConfirmActivity.this.overridePendingTransition(0, 0);
                        } else {
                            // Code "-1" opens a diamond dialog with source "3" and the price from
                            // the result, and "-2" opens the VIP dialog; other codes only enable
                            // the button again.
                            if (bean.getCode().equals("-1"))
                                showPayDiamondDialog(bean.getMsg(), "3", bean.getResult().getPrice());
                            else if (bean.getCode().equals("-2"))
                                showPayVipDialog();
                            continue_tv.setEnabled(true);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        continue_tv.setEnabled(true);
                        ToastUtil.show(R.string.net_error);
                    }
                });
    }

    /**
     * Closing the VIP dialog retries startMatching unless it is a fast click.
     */
    private void showPayVipDialog() {
        PayVipDialog payVipDialog = new PayVipDialog();
        Bundle bundle = new Bundle();
        bundle.putString("fromuid", touid);
        bundle.putString("fromtype", "");
        payVipDialog.setArguments(bundle);
        payVipDialog.setCloseCallBack(() -> {
            if (!ConditionUtil.isFastClick()) {
                startMatching();
            }
        });
        payVipDialog.show(getSupportFragmentManager(), "PayVipDialog");
    }

    private void showPayDiamondDialog(String msg, String diamondsource, String price) {
        // In both branches, closing the dialog retries startMatching. paySuccess is empty, so the
        // retry happens only when the dialog is dismissed.
        if ("0".equals(paymode)) {
            PayCallDiamondDialog payDiamondDialog = new PayCallDiamondDialog();
            Bundle bundle = new Bundle();
            bundle.putString("touid", touid);
            // The call dialog also gets the message text, call_type 0 and the price;
            // PayDiamondDialog below gets neither the message nor the price.
            bundle.putInt("call_type", 0);
            bundle.putString("content_tv", msg);
            bundle.putString("show_type", "MateComfirm");
            bundle.putString("diamondsource", diamondsource);
            bundle.putString("price", price);
            payDiamondDialog.setArguments(bundle);
            payDiamondDialog.setPayCallBack(new PayCallDiamondDialog.PayCallBack() {
                @Override
                public void paySuccess() {

                }

                @Override
                public void dismiss() {
                    if (!ConditionUtil.isFastClick())
                        startMatching();
                }
            });
            payDiamondDialog.show(getSupportFragmentManager(), "PayCallDiamondDialog");
        } else {
            PayDiamondDialog payDiamondDialog = new PayDiamondDialog();
            Bundle bundle = new Bundle();
            bundle.putString("touserid", touid);
            bundle.putString("show_type", "MateComfirm");
            bundle.putString("diamondsource", diamondsource);
            payDiamondDialog.setArguments(bundle);
            payDiamondDialog.setCloseCallBack(() -> {
                if (!ConditionUtil.isFastClick())
                    startMatching();
            });
            payDiamondDialog.show(getSupportFragmentManager(), "PayDiamondDialog");
        }
    }

    /**
     * 通话接收方触发
     */
    public void answerMatch() {
        // The whole call sits inside the try, so if encryption fails no request is sent at all,
        // unlike the other requests here.
        String data = "";
        try {
            data = DESUtrl.encryptDES("touid=" + touid);
            HttpUtil.getInstance().answerMatch(data)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseObserver<CommBean>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            if (compositeDisposable != null) {
                                compositeDisposable.add(d);
                            }
                        }

                        @Override
                        public void onNext(CommBean bean) {
                            // Result mode "1" hides accept and refuse and shows the connecting
                            // animation, then waits for matching_success in the listener; any
                            // other mode falls back to getPreVa, which sends a video invite.
                            if ("1".equals(bean.getResult().getMode())) {
                                refuse_img.setVisibility(View.GONE);
                                acctpt_img.setVisibility(View.GONE);
                                videochat_connect.setVisibility(View.VISIBLE);
                            } else {
                                getPreVa();
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 语音视频聊天余额校验
     */
    public void getPreVa() {
        // type=0 is sent with the target user id; the reply code decides the branch below, and
        // codes not listed are ignored.
        String data = "";
        try {
            data = DESUtrl.encryptDES("touserid=" + touid + "&type=" + "0");
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpUtil.getInstance().preVa(data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<BaseBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        if (compositeDisposable != null) {
                            compositeDisposable.add(d);
                        }
                    }

                    @Override
                    public void onNext(BaseBean bean) {
                        if (bean == null) return;
                        // Code "1" turns the screen into the calling state: ringtone on, ringing
                        // layout with only the cancel button visible, then the invite.
                        if ("1".equals(bean.getCode())) {
                            openRawMusic();//播放音乐
                            invite_tips.setVisibility(View.GONE);
                            refuse_img.setVisibility(View.GONE);
                            acctpt_img.setVisibility(View.GONE);
                            videochat_connect.setVisibility(View.GONE);
                            mode_2_layout.setVisibility(View.GONE);
                            mode_1_layout.setVisibility(View.VISIBLE);
                            cancel_invite.setVisibility(View.VISIBLE);
                            sendVideoInvite();
                        } else if ("-1".equals(bean.getCode())) {
                            // Code "-1" opens a diamond dialog with source "1"; "-3" shows the
                            // server message; "-6" loads recommendations, passing the message on.
                            showPayDiamondDialog(bean.getMsg(), "1", bean.getResult().getPrice());
                        } else if ("-3".equals(bean.getCode())) {
                            ToastUtil.show(bean.getMsg());
                        } else if ("-6".equals(bean.getCode())) {//推荐逻辑
                            getRecommend(bean.getMsg());
                        }
                    }
                });
    }

    /**
     * Code "0" shows the message from getPreVa unless it is empty; code "1" shows RecommendDialog
     * only when the list has at least one entry.
     */
    private void getRecommend(String msg) {
        String data = "";
        try {
            data = DESUtrl.encryptDES("fromtype=" + "1");
        } catch (Exception e) {
            e.printStackTrace();
        }

        HttpUtil.getInstance().getRecommend(data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<RecommendBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        if (compositeDisposable != null) {
                            compositeDisposable.add(d);
                        }
                    }

                    @Override
                    public void onNext(RecommendBean bean) {
                        if (bean != null) {
                            String code = bean.getCode();
                            if ("0".equals(code)) {//没有推荐列表
                                if (msg.equals("")) return;
                                ToastUtil.show(msg);
                            } else if (code.equals("1")) {//有推荐列表
                                if (bean.getResult().getRecommendlist().size() > 0) {
                                    RecommendDialog recommendDialog = new RecommendDialog();
                                    Bundle bundle = new Bundle();
                                    // The whole reply travels to the dialog as a Parcelable, and
                                    // its msg becomes the dialog title.
                                    bundle.putParcelable("recommend", bean);
                                    bundle.putString("title_msg", bean.getMsg());
                                    recommendDialog.setArguments(bundle);
                                    recommendDialog.show(MateConfirmActivity.this.getSupportFragmentManager(), "RecommendDialog");
                                }
                            }
                        }
                    }
                });
    }


    /**
     * 跳转到视频通话页
     *
     * @param agorachannelid
     * @param freetime
     * @param fromuid
     * @param fromnick
     * @param fromavatar
     * @param touid
     * @param tonick
     * @param toavatar
     * @param videoprice
     * @param videoincome
     * @param toage
     * @param tonationalflag
     * @param tovideourl
     */
    private void matchingSuccess(String agorachannelid, String freetime, String fromuid, String fromnick, String fromavatar, String touid, String tonick, String toavatar, String videoprice, String videoincome, String toage, String tonationalflag, String tovideourl) {
        // Whether to navigate depends on the top activity. If it is none of the listed call,
        // login, start or recording screens, MateVideoActivity starts; if it is already
        // MateVideoActivity, another one starts with the new data. Example: with VideoChatActivity
        // on top, nothing happens and this screen stays.
        Activity mActivity = AppManager.getInstance().getTopActivity();
        if (!(mActivity instanceof ReceiveInviteActivity || mActivity instanceof VideoChatActivity
                || mActivity instanceof VoiceChatActivity || mActivity instanceof StartActivity || mActivity instanceof LoginActivity
                || mActivity instanceof RecordingActivity || mActivity instanceof InviteActivity || mActivity instanceof MateVideoActivity)) {
            // Both branches pass the same thirteen extras under the same keys as the JSON fields
            // read in the listener.
            Intent intent = new Intent(MateConfirmActivity.this, MateVideoActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("agorachannelid", agorachannelid);
            bundle.putString("freetime", freetime);
            bundle.putString("fromuid", fromuid);
            bundle.putString("fromnick", fromnick);
            bundle.putString("fromavatar", fromavatar);
            bundle.putString("touid", touid);
            bundle.putString("tonick", tonick);
            bundle.putString("toavatar", toavatar);
            bundle.putString("videoprice", videoprice);
            bundle.putString("videoincome", videoincome);
            bundle.putString("toage", toage);
            bundle.putString("tonationalflag", tonationalflag);
            bundle.putString("tovideourl", tovideourl);
            intent.putExtras(bundle);
            startActivity(intent);
            MateConfirmActivity.this.finish();
        } else if (mActivity instanceof MateVideoActivity) {
            Intent intent = new Intent(MateConfirmActivity.this, MateVideoActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("agorachannelid", agorachannelid);
            bundle.putString("freetime", freetime);
            bundle.putString("fromuid", fromuid);
            bundle.putString("fromnick", fromnick);
            bundle.putString("fromavatar", fromavatar);
            bundle.putString("touid", touid);
            bundle.putString("tonick", tonick);
            bundle.putString("toavatar", toavatar);
            bundle.putString("videoprice", videoprice);
            bundle.putString("videoincome", videoincome);
            bundle.putString("toage", toage);
            bundle.putString("tonationalflag", tonationalflag);
            bundle.putString("tovideourl", tovideourl);
            intent.putExtras(bundle);
            startActivity(intent);
            MateConfirmActivity.this.finish();
        }
    }

    /**
     * Required by RecommendDialog.onCloseListener; closing the dialog does nothing here.
     */
    @Override
    public void close() {

    }

    @Override
    protected boolean isImmerse() {
        // Returns false; the status bar spacing on this screen comes from initImmersionBar.
        return false;
    }

    private void sendVideoInvite() {
        try {
            // Clearing pending messages first keeps repeated invites from stacking several timer
            // loops; the first batch invite follows 15 s after this direct one.
            handler.removeCallbacksAndMessages(null);
            handler.sendEmptyMessageDelayed(0, 15000);
            TIMMessage msg = new TIMMessage();
            TIMCustomElem customElem = new TIMCustomElem();//自定义类型消息

            JSONObject obj = new JSONObject();
            //发视频请求
            obj.put("from_useravatar", mAvarar);//头像
            obj.put("from_userid", mUserId);//用户ID
            obj.put("from_username", mNick);//用户名
            // The payload is JSON with the sender's avatar, id and nick, encoded with the platform
            // default charset, and the desc "video_game" marks the kind of message.
            customElem.setData(obj.toString().getBytes());
            customElem.setDesc("video_game");

            // Offline push shows the sender's nick as the title and the localized invite text.
            TIMMessageOfflinePushSettings settings = new TIMMessageOfflinePushSettings();
            settings.setEnabled(true);
            settings.setTitle(mNick);
            settings.setDescr(ResUtils.getString(R.string.msg_videoinvite));

            JSONObject ext = new JSONObject();
            ext.put("from_useravatar", mAvarar);
            ext.put("from_userid", mUserId);
            ext.put("from_username", mNick);
            // timer is Unix seconds as a string; for example 123456789 ms becomes "123456".
            ext.put("timer", (System.currentTimeMillis() / 1000) + "");
            ext.put("pushtype", "video_game");
            // The push extension is encoded explicitly as UTF-8, unlike the element data above.
            byte[] ext_data = ext.toString().getBytes("utf-8");
            settings.setExt(ext_data);

            TIMMessageOfflinePushSettings.IOSSettings iosSettings = new TIMMessageOfflinePushSettings.IOSSettings();
            String r = "10.caf";
            iosSettings.setSound(r);
            settings.setIosSettings(iosSettings);
            msg.setOfflinePushSettings(settings);

            // The element is added only after the push settings are set; if adding fails, nothing
            // is sent.
            if (msg.addElement(customElem) != 0) {
                return;
            }

            if (conversation == null) {
                return;
            }
            // It is sent as an online message, and both callbacks ignore the result.
            conversation.sendOnlineMessage(msg, new TIMValueCallBack<TIMMessage>() {
                @Override
                public void onError(int code, String desc) {
                }

                @Override
                public void onSuccess(TIMMessage timMessage) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //点击取消，取消邀请
    private void sendCancelInvite() {
        // The cancel notice has only the desc "cancel_invite" and no data, with offline push
        // turned off.
        TIMMessage msg = new TIMMessage();
        TIMCustomElem customElem = new TIMCustomElem();//自定义类型消息
        customElem.setDesc("cancel_invite");

        if (msg.addElement(customElem) != 0) {
            return;
        }
        TIMMessageOfflinePushSettings settings = new TIMMessageOfflinePushSettings();
        settings.setEnabled(false);
        msg.setOfflinePushSettings(settings);

        if (conversation == null) {
            return;
        }
        conversation.sendOnlineMessage(msg, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int code, String desc) {
                // The ringtone stops only once the send finishes, whether it succeeds or fails.
                close_Audio();
            }

            @Override
            public void onSuccess(TIMMessage timMessage) {
                close_Audio();
            }
        });
    }

    /**
     * Only the first element of each message is read, and only custom elements are handled, keyed
     * by their desc.
     */
    TIMMessageListener listener = list -> {
        for (TIMMessage message : list) {
            TIMElem elem = message.getElement(0);
            if (elem.getType() == TIMElemType.Custom) {
                TIMCustomElem customElem = (TIMCustomElem) elem;
                String pushtype = customElem.getDesc();
                if (pushtype.equals("matching_success")) {
                    // The data needs all thirteen keys; a missing key throws JSONException, which
                    // is printed, and no navigation happens.
                    String data = new String(customElem.getData());
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        String agorachannelid = jsonObject.getString("agorachannelid");
                        String freetime = jsonObject.getString("freetime");
                        String fromuid = jsonObject.getString("fromuid");
                        String fromnick = jsonObject.getString("fromnick");
                        String fromavatar = jsonObject.getString("fromavatar");
                        String touid = jsonObject.getString("touid");
                        String tonick = jsonObject.getString("tonick");
                        String toavatar = jsonObject.getString("toavatar");
                        String videoprice = jsonObject.getString("videoprice");
                        String videoincome = jsonObject.getString("videoincome");
                        String toage = jsonObject.getString("toage");
                        String tonationalflag = jsonObject.getString("tonationalflag");
                        String tovideourl = jsonObject.getString("tovideourl");

                        // Navigation is posted to the UI thread.
                        runOnUiThread(() -> {
                            matchingSuccess(agorachannelid, freetime, fromuid, fromnick, fromavatar, touid, tonick, toavatar, videoprice, videoincome, toage, tonationalflag, tovideourl);
                        });

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Returning here skips any remaining messages in the same batch.
                    return false;
                } else if (pushtype.equals("refuse_invite")) {
                    // A refusal counts only when it comes from the user matched on this screen.
                    if (touid.equals(message.getSender())) {
                        ToastUtil.show(R.string.other_rejected);
                        MateConfirmActivity.this.finish();
                    }
                } else if (pushtype.equals("accept_video")) {
                    // For the accepted call, the local user id is used as the room id and the
                    // sender as the caller, before this screen finishes.
                    close_Audio();//停止铃声
                    Intent intent = new Intent(this, VideoChatActivity.class);
                    intent.putExtra("iscoming", "1");
                    intent.putExtra("room_id", mUserId);
                    intent.putExtra("from_userid", message.getSender());
                    intent.putExtra("from_username", "");
                    startActivity(intent);
                    MateConfirmActivity.this.finish();
                }
            }
        }

        return false;
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Animators are cancelled so that they stop updating views of a destroyed activity.
        if (translationX_right != null) {
            translationX_right.cancel();
        }
        if (translationX_left != null) {
            translationX_left.cancel();
        }
        if (handler != null) {
            // Pending timer messages are dropped so that no batch invite fires after destruction;
            // the handler field is then set to null.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        // After this, IM messages no longer reach the finished screen.
        TIMManager.getInstance().removeMessageListener(listener);
        if (compositeDisposable != null) {
            // clear disposes the requests still in flight, so their callbacks do not run.
            compositeDisposable.clear();
            compositeDisposable = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The ringtone stops whenever the screen leaves the foreground, and nothing restarts it on
        // return.
        close_Audio();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed, so the screen is left only through its own actions or incoming
        // messages.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 播放铃声
     */
    private synchronized void openRawMusic() {
        // The null check means only one player exists; a second call while ringing, such as mode
        // "1" followed by getPreVa, is a no-op. The player loops until close_Audio.
        if (mMediaPlayer == null) {
            mMediaPlayer = MediaPlayer.create(MateConfirmActivity.this, R.raw.du_mp3);
            mMediaPlayer.setLooping(true);
            mMediaPlayer.start();
        }
    }

    /**
     * 停止铃声
     */
    private void close_Audio() {
        if (mMediaPlayer != null) {
            // Stopped, released and set to null so that a later openRawMusic can create a fresh
            // player.
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

}
