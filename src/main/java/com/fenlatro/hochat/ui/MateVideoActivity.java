/*
 * Runs a matched one-to-one video chat. Room and party data come from the intent extras. A live
 * Agora call is started through AgoraVideoPresenter, or, when a clip URL is supplied, Tencent's
 * VOD player loops that clip during the free period. Billing, hang-up and gift messages go through
 * MateVideoPresenter, which reports back via the MateVideoView methods implemented here. One
 * Handler drives two one-second ticks: message 0 counts the free time down and message 1 counts
 * the call time up. When the peer leaves in live mode, the peer fields are cleared and the
 * activity waits for the next room through onNewIntent; otherwise it closes or moves on to
 * MatePayActivity.
 */
package com.fenlatro.hochat.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.faceunity.nama.ui.FaceUnityView;
import com.gyf.immersionbar.ImmersionBar;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGADynamicEntity;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.rtmp.ITXVodPlayListener;
import com.tencent.rtmp.TXVodPlayConfig;
import com.tencent.rtmp.TXVodPlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.fenlatro.hochat.R;
import com.fenlatro.hochat.agora.activitys.RTCBaseActivity;
import com.fenlatro.hochat.dialog.AskGiftDidlogFragment;
import com.fenlatro.hochat.dialog.PayCallDiamondDialog;
import com.fenlatro.hochat.dialog.PayDiamondDialog;
import com.fenlatro.hochat.dialog.RecommendDialog;
import com.fenlatro.hochat.model.DanmuBean;
import com.fenlatro.hochat.model.NoreadaskgiftEvent;
import com.fenlatro.hochat.model.ReceiveGiftBean;
import com.fenlatro.hochat.presenter.AgoraVideoPresenter;
import com.fenlatro.hochat.presenter.AnimPensenter;
import com.fenlatro.hochat.presenter.DanmuPresenter;
import com.fenlatro.hochat.presenter.MateVideoPresenter;
import com.fenlatro.hochat.ui.fragment.AskGiftFragment;
import com.fenlatro.hochat.ui.fragment.GiftFragment;
import com.fenlatro.hochat.util.ConditionUtil;
import com.fenlatro.hochat.util.ConfigUtils;
import com.fenlatro.hochat.util.Constant;
import com.fenlatro.hochat.util.ObjectAnimatorUtils;
import com.fenlatro.hochat.util.ResUtils;
import com.fenlatro.hochat.util.SPUtils;
import com.fenlatro.hochat.util.TextRender;
import com.fenlatro.hochat.util.TimeUtil;
import com.fenlatro.hochat.util.ToastUtil;
import com.fenlatro.hochat.util.UmHelper;
import com.fenlatro.hochat.util.img.ImgLoader;
import com.fenlatro.hochat.view.MateVideoView;
import com.fenlatro.hochat.widget.AnimEndListener;
import com.fenlatro.hochat.widget.CommonDialog;
import com.fenlatro.hochat.widget.TwowayProgress;

import io.agora.rtc.mediaio.AgoraTextureView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;

/**
 * Serves as the view for MateVideoPresenter and as the callback target for the ask-gift sheet, the
 * ask-send dialog, the gift sheet and the recommend dialog. Each callback either forwards to a
 * presenter or updates the views looked up in initView.
 */
public class MateVideoActivity extends RTCBaseActivity implements View.OnClickListener, MateVideoView,
        AskGiftFragment.GiftCallBack, AskGiftDidlogFragment.AskSendGiftCallBack,
        GiftFragment.GiftCallBack, RecommendDialog.onCloseListener {
    private String TAG = MateVideoActivity.class.getName();
    private AnimPensenter mAnimPensenter;
    private MateVideoPresenter mPresenter;
    private AgoraVideoPresenter mVideopresenter;

    /**
     * The room fields are filled by initRoomData from the current bundle and are overwritten each
     * time onNewIntent accepts a new room. The from* and to* values describe the two sides as they
     * were sent.
     */
    private String roomid;
    private String fromuid;
    private String fromnick;
    private String fromavatar;
    private String touid;
    private String tonick;
    private String toavatar;
    private String videoprice;
    private String videoincome;
    private String toage;
    private String tonationalflag;
    private String userid, nick, avatar, gender;
    /**
     * Each other_* value is whichever of the from/to pair does not match the local user's own
     * value. All three are compared independently in initRoomData.
     */
    private String other_id, other_nick, other_avatar;
    /**
     * True when the local user id equals fromuid. It is passed to AgoraVideoPresenter.setRoomData
     * together with the room and peer ids.
     */
    private boolean isCaller = false;
    /**
     * Read once in main from the "islive" extra. When it is true, ending a call or losing the peer
     * keeps this activity open so it can take the next room.
     */
    private boolean islive = false;
    /**
     * Empty means a live Agora call from the start; a URL means the free period plays that clip
     * instead. While it is non-empty, onNewIntent ignores every new intent.
     */
    private String tovideourl = "";
    /**
     * Seconds of free time left; handler message 0 decrements it. videotime counts seconds of the
     * session up through message 1 and is later written into the bundle for MatePayActivity.
     */
    private int freetime = 0;
    private int videotime = 0;
    private int costTime = 0;
    /**
     * Extras of the current room. It is handed to MateVideoPresenter, rewritten in place by
     * setDontHaveUserRoomBundle, and forwarded to MatePayActivity with the final timings.
     */
    private Bundle bundle;


    private FaceUnityView mBeautyControlView;
    private FrameLayout mLocalContainer;
    private AgoraTextureView mRemoteContainer;

    private TextView time_tv, beauty_tv, ask_tv;
    private ImageView giftimg, beautyimg, bg_img, avatar_img, counnty_img;
    private LinearLayout message_layout;
    private TwowayProgress freetimes_progress;
    private SVGAImageView svga_img, gift_svga;
    private RelativeLayout anim_layout, mate_loadlayout, mate_content_layout, activity_video_chat_view;
    private ImageView mate_wait_iv;
    private View mate_wait_bg;
    private LinearLayout turntable_layout, narrow;
    /**
     * Spinner and pulse played while mate_loadlayout is visible. Both are created in initAnimator,
     * so the start/stop helpers do nothing before that.
     */
    private ObjectAnimator waitIvAnimator;
    private AnimatorSet waitBgAnimator;
    private TextView video_price_tip;
    private ViewStub end_vide_layout;
    private TextView tips, age_tv, nick_tv, price_tv, tv_time;
    private Button matching, call_video;
    private CommonDialog dialog;
    private TXVodPlayer mVodPlayer;
    private TXCloudVideoView mView;
    private PayCallDiamondDialog payCallDiamondDialog;
    /**
     * Set while the pay dialog from showPayCallDiamondDialog is open. showEndVideoLayout reads it
     * to choose between the in-place end screen and leaving for MatePayActivity.
     */
    private boolean isShowPayCallDiamondDialog = false;
    /**
     * Set only by showEndVideoLayout. The pay dialog callbacks leave the activity only after it is
     * true.
     */
    private boolean isEndLive = false;
    /**
     * Makes sure the free-time countdown starts a single time even though the looping clip keeps
     * raising player events.
     */
    private boolean isStartProgress = false;
    // danmu
    private DanmuPresenter mDanmuPresenter;
    private FrameLayout danmu_layout;
    //------ floating ask-gift prompt from the other user
    private ImageView piao_ask_gift_img;
    private TextView piao_ask_num, piao_ask_gift_send;
    private ObjectAnimator piao_into_anim, piao_out_anim;
    private LinearLayout piao_ask_gift_layout;
    /**
     * Message ids already queued, used to drop duplicates. Ids stay here after a request is sent,
     * so a repeat of the same id is never shown again.
     */
    private Set<String> mNoReadAskMsgIDs = new HashSet();
    /**
     * Pending ask-gift requests in arrival order. The prompt shows mNowNoreadaskgiftEvent, and the
     * slide-out listener picks the last entry as the next one to show.
     */
    private List<NoreadaskgiftEvent> mNoReadAskMsgs = new ArrayList<>();
    private NoreadaskgiftEvent mNowNoreadaskgiftEvent;
    /**
     * True from the start of a slide-in until a slide-out ends with an empty queue. While it is
     * true, addPiaoEvent only refreshes the prompt's content.
     */
    private boolean isShowAskLayout = false;
    /**
     * translationX of the prompt as laid out. It is the resting position the slide-in starts from
     * and the slide-out returns to.
     */
    private float mPiao_fromX;
    //------END


    private static final int AnimatorTIME = 1500;

    /**
     * Adds window flags so the screen can show over the lock screen and switch on, then returns
     * the layout resource.
     */
    protected int getLayoutId() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        return R.layout.activity_mate_video;
    }

    /**
     * Uses dark status bar icons and treats top_view as the title bar so it clears the status bar.
     */
    private void setImmerse() {
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .titleBar(R.id.top_view)
                .init();

    }

    protected void initUIAndEvent() {

    }

    /**
     * The order matters. mDanmuPresenter must exist before initView hands it the danmu layout.
     * initRoomData must run before initView reads gender. initPresenter must run before
     * startVideo, which may call mPresenter.start() at once. initAnimator runs last, so any
     * startAnimator call before it is a no-op.
     */
    protected void main(Bundle bundle) {
        // Marks the global matching state as active before any room data is read.
        ConditionUtil.setMateState(true);
        islive = getIntent().getBooleanExtra("islive", false);
        mDanmuPresenter = new DanmuPresenter(new WeakReference(this));
        initRoomData(getIntent().getExtras());
        initView();
        initPresenter();
        startVideo();
        setImmerse();
        initAnimator();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A session that plays a clip never takes a new room, so a later intent changes nothing.
        if (!tovideourl.equals("")) {
            return;
        }
        Log.e(TAG, "onNewIntent");
        // Only a live session without a current peer accepts the new room; with a peer present,
        // the intent is dropped. startVideo is not run again, so the handler ticks already
        // scheduled keep going.
        if (islive && other_id.equals("")) {
            // The new extras replace bundle and every room field, including freetime, isCaller and
            // other_id.
            bundle = intent.getExtras();
            initRoomData(bundle);
            if (mVideopresenter != null) {
                mVideopresenter.setRoomData(roomid, other_id, isCaller);
                // The listener behaves the same as the one set in initPresenter: the waiting
                // overlay and animation are shown on peer loss and hidden on join.
                mVideopresenter.setAgoraListener(new AgoraVideoPresenter.AgoraListener() {
                    @Override
                    public void onUserOffline() {
                        runOnUiThread(() -> {
                            Log.e("AgoraListener", "onNewIntent onUserOffline");
                            startAnimator();
                            mate_loadlayout.setVisibility(View.VISIBLE);
                        });

                    }

                    @Override
                    public void onUserJoined() {
                        runOnUiThread(() -> {
                            Log.e("AgoraListener", "onNewIntent onUserJoined");
                            stopAnimator();
                            mate_loadlayout.setVisibility(View.GONE);
                            // Only a local gender of "1" gets the gift hint animation when the
                            // peer joins.
                            if (gender.equals("1")) {
                                setGiftSvga();
                            }
                        });
                    }
                });
                mVideopresenter.startCall();
            }
            // A missing presenter is rebuilt, and its message listener is removed before it
            // receives the bundle and attaches. An existing presenter just receives the new
            // bundle.
            if (mPresenter == null) {
                mPresenter = new MateVideoPresenter();
                mPresenter.removeMessageListener();
                mPresenter.setData(bundle);
                mPresenter.attach(this);
            } else
                mPresenter.setData(bundle);
        }
    }

    /**
     * Decodes a hint animation from assets and replaces its "img_64" layer with the localized
     * give_her_giht text, drawn white at size 20. The animation is played on gift_svga. A tap
     * while it is idle hides it, and it is shown and replayed after 1000*60*2 = 120000 ms, i.e.
     * two minutes.
     */
    private void setGiftSvga() {
        SVGAParser parser = new SVGAParser(this);
        // A stored language of "ar" picks the left-facing asset; any other value, including the
        // empty default, picks the right-facing one.
        String lang = "ar".equals((String) SPUtils.get(Constant.Language, "")) ? "giftnotice_left.svga" : "giftnotice_right.svga";
        parser.decodeFromAssets(lang, new SVGAParser.ParseCompletion() {
            @Override
            public void onComplete(SVGAVideoEntity svga) {
                SVGADynamicEntity dynamicEntity = new SVGADynamicEntity();
                TextPaint textpaint = new TextPaint();
                textpaint.setColor(Color.WHITE);
                textpaint.setTextAlign(Paint.Align.LEFT);
                textpaint.setTextSize(20F);
                String text = getResources().getString(R.string.give_her_giht);
                // Lays the whole string out centred with a spacing multiplier of 1.0, no extra
                // spacing and no padding, for the dynamic text slot.
                StaticLayout staticlayout = new StaticLayout(text, 0, text.length(), textpaint, 0,
                        Layout.Alignment.ALIGN_CENTER, 1.0F, 1.0F, false);
                dynamicEntity.setDynamicText(staticlayout, "img_64");
                SVGADrawable drawable = new SVGADrawable(svga, dynamicEntity);
                gift_svga.setImageDrawable(drawable);
                gift_svga.startAnimation();
                gift_svga.setCallback(new SVGACallback() {
                    @Override
                    public void onPause() {
                        Log.e("gift_svga", "onPause");
                    }

                    @Override
                    public void onFinished() {
                        Log.e("gift_svga", "onFinished");
                    }

                    @Override
                    public void onRepeat() {
                        Log.e("gift_svga", "onRepeat");
                    }

                    @Override
                    public void onStep(int i, double v) {
                        Log.e("gift_svga", "onStep");
                    }
                });
            }

            // A parse failure is ignored, which leaves gift_svga with no drawable; the click
            // listener below is still set.
            @Override
            public void onError() {
            }
        });
        // Registered right away, independent of decoding. A tap during playback does nothing.
        gift_svga.setOnClickListener(view -> {
            if (!gift_svga.isAnimating()) {
                gift_svga.setVisibility(View.GONE);
                // Posted on the activity handler, so any of the removeCallbacksAndMessages(null)
                // calls discards the pending re-show.
                handler.postDelayed(() -> {
                    if (gift_svga != null) {
                        gift_svga.setVisibility(View.VISIBLE);
                        gift_svga.startAnimation();
                    }
                }, 1000 * 60 * 2);
            }
        });
    }

    /**
     * Wires the gift animation container, then builds AgoraVideoPresenter with the beauty panel
     * and video views. The peer listener swaps the waiting overlay on and off. Room data is set
     * before startCall joins. Last, MateVideoPresenter receives the bundle and attaches this view.
     */
    private void initPresenter() {
        mAnimPensenter = new AnimPensenter(this);
        mAnimPensenter.setAnimContainer(anim_layout, svga_img);
        mVideopresenter = new AgoraVideoPresenter(new WeakReference(this));
        // The final argument is true only when no clip URL was given, i.e. for a live call.
        mVideopresenter.initFuRenderer(mBeautyControlView, mLocalContainer,
                mRemoteContainer, tovideourl.equals("") ? true : false);
        mVideopresenter.setAgoraListener(new AgoraVideoPresenter.AgoraListener() {
            @Override
            public void onUserOffline() {
                // The presenter callbacks are posted with runOnUiThread before they touch views.
                runOnUiThread(() -> {
                    Log.e("AgoraListener", "initPresenter onUserOffline");
                    startAnimator();
                    mate_loadlayout.setVisibility(View.VISIBLE);
                });
            }

            @Override
            public void onUserJoined() {
                runOnUiThread(() -> {
                    Log.e("AgoraListener", "initPresenter onUserJoined");
                    stopAnimator();
                    mate_loadlayout.setVisibility(View.GONE);
                    if (gender.equals("1")) {
                        setGiftSvga();
                    }

                });
            }
        });
        mVideopresenter.setRoomData(roomid, other_id, isCaller);
        mVideopresenter.startCall();
        mPresenter = new MateVideoPresenter();
        mPresenter.setData(bundle);
        mPresenter.attach(this);
    }

    protected void deInitUIAndEvent() {
    }

    /**
     * Looks up the views, attaches the click handlers, shows the ask and beauty labels for gender
     * "2", and builds the prompt animators. It reads gender and so depends on initRoomData having
     * run.
     */
    public void initView() {
        danmu_layout = findViewById(R.id.danmu_layout);
        mDanmuPresenter.setDanmuLayout(danmu_layout);
        gift_svga = findViewById(R.id.gift_svga);
        tv_time = findViewById(R.id.tv_time);
        narrow = findViewById(R.id.narrow);
        beautyimg = findViewById(R.id.beauty);
        giftimg = findViewById(R.id.gift);
        svga_img = findViewById(R.id.svga_img);
        anim_layout = findViewById(R.id.anim_layout);
        mate_loadlayout = findViewById(R.id.mate_loadlayout);
        mate_content_layout = findViewById(R.id.content_layout);
        mate_wait_iv = findViewById(R.id.mate_wait_iv);
        mate_wait_bg = findViewById(R.id.mate_wait_bg);
        turntable_layout = findViewById(R.id.turntable_layout);
        mBeautyControlView = findViewById(R.id.faceunity_control);
        mLocalContainer = findViewById(R.id.local_video_view_container);
        mRemoteContainer = findViewById(R.id.remote_video_view_container);
        activity_video_chat_view = findViewById(R.id.activity_video_chat_view);
        video_price_tip = findViewById(R.id.video_price_tip);
        freetimes_progress = findViewById(R.id.freetimes_Progress);
        end_vide_layout = findViewById(R.id.end_vide_layout);
        ask_tv = findViewById(R.id.ask_tv);
        beauty_tv = findViewById(R.id.beauty_tv);

        piao_ask_gift_layout = findViewById(R.id.ask_gift_layout);
        piao_ask_gift_img = findViewById(R.id.piao_ask_gift_img);
        piao_ask_num = findViewById(R.id.piao_ask_num);
        piao_ask_gift_send = findViewById(R.id.piao_ask_gift_send);
        piao_ask_gift_send.setOnClickListener(this);
        // Must be captured before setPiaoAskAnim, which builds both prompt animators from this
        // value.
        mPiao_fromX = piao_ask_gift_layout.getTranslationX();

        narrow.setOnClickListener(this);
        activity_video_chat_view.setOnClickListener(this);
        beautyimg.setOnClickListener(this);
        giftimg.setOnClickListener(this);
        turntable_layout.setOnClickListener(this);
        if (gender.equals("2")) {
            ask_tv.setText(R.string.ask);
            ask_tv.setVisibility(View.VISIBLE);
            beauty_tv.setVisibility(View.VISIBLE);
        }
        setPiaoAskAnim();
    }

    /**
     * With no free time, the tip and progress are hidden and paid billing starts at once through
     * mPresenter.start(). Otherwise the progress bar is loaded with freetime; a call starts
     * counting now, while a clip waits in initVideoPlay for playback to begin. The progress bar's
     * stop listener then starts billing. Example: freetime 10 gives ticks showing 9 down to 0, and
     * the eleventh tick hides the tip.
     */
    private void startVideo() {
        if (freetime <= 0) {
            video_price_tip.setVisibility(View.INVISIBLE);
            freetimes_progress.setVisibility(View.INVISIBLE);
            mPresenter.start();
        } else {
            freetimes_progress.setRecordTime(freetime);
            //Phone call
            if (tovideourl.equals("")) {
                freetimes_progress.start();
                handler.sendEmptyMessageDelayed(0, 1000);
            } else {
                initVideoPlay(freetimes_progress);
            }
            freetimes_progress.addStopListener(() -> {
                video_price_tip.setVisibility(View.INVISIBLE);
                freetimes_progress.setVisibility(View.INVISIBLE);
                mPresenter.start();
            });
        }
        // The session timer starts in both branches, so videotime includes the free period.
        handler.sendEmptyMessageDelayed(1, 1000);
    }

    /**
     * Copies the room extras into fields and derives the peer and caller role from the locally
     * stored identity. freetime comes from a String extra through Integer.parseInt, so a missing
     * or non-numeric value throws NumberFormatException.
     */
    private void initRoomData(Bundle bundle) {
        this.bundle = bundle;
        roomid = bundle.getString("agorachannelid");
        freetime = Integer.parseInt(bundle.getString("freetime"));
        fromuid = bundle.getString("fromuid");
        fromnick = bundle.getString("fromnick");
        fromavatar = bundle.getString("fromavatar");
        touid = bundle.getString("touid");
        tonick = bundle.getString("tonick");
        toavatar = bundle.getString("toavatar");
        videoprice = bundle.getString("videoprice");
        videoincome = bundle.getString("videoincome");
        toage = bundle.getString("toage");
        tonationalflag = bundle.getString("tonationalflag");
        // Both are int extras with a default of 0. They are set when MatePayActivity is started
        // from here.
        videotime = bundle.getInt("videotime", 0);
        costTime = bundle.getInt("costTime", 0);
        tovideourl = bundle.getString("tovideourl");
        // The local identity is read from SPUtils, with "" when a value is absent.
        userid = (String) SPUtils.get(Constant.u_id, "");
        nick = (String) SPUtils.get(Constant.u_nick, "");
        avatar = (String) SPUtils.get(Constant.u_avatar, "");
        gender = (String) SPUtils.get(Constant.u_gender, "");
        // Example: userid "7", fromuid "7", touid "9" gives other_id "9" and isCaller true. With
        // fromuid "9" it gives other_id "9" and isCaller false.
        other_id = userid.equals(fromuid) ? touid : fromuid;
        other_nick = nick.equals(fromnick) ? tonick : fromnick;
        other_avatar = avatar.equals(fromavatar) ? toavatar : fromavatar;
        isCaller = userid.equals(fromuid);
    }


    /**
     * Hides the Agora remote view, shows the TXCloudVideoView, and loops tovideourl with a cache
     * of up to 10 items under txcache in external storage. The free-time countdown passed in is
     * started from the player listener instead of at once.
     */
    public void initVideoPlay(TwowayProgress freetimes_progress) {
        mRemoteContainer.setVisibility(View.GONE);
        mView = findViewById(R.id.video_view);
        mView.setVisibility(View.VISIBLE);

        mVodPlayer = new TXVodPlayer(this);
        TXVodPlayConfig mPlayConfig = new TXVodPlayConfig();
        mPlayConfig.setMaxCacheItems(10);
        mPlayConfig.setCacheFolderPath(Environment.getExternalStorageDirectory().getPath() + "/txcache");
        mVodPlayer.setConfig(mPlayConfig);
        mVodPlayer.setPlayerView(mView);
        mVodPlayer.setLoop(true);
        mVodPlayer.setRenderMode(0);
        mVodPlayer.startPlay(tovideourl);
        mVodPlayer.setVodListener(new ITXVodPlayListener() {
            @Override
            public void onPlayEvent(TXVodPlayer player, int event, Bundle param) {
                // start the free-time countdown once playback has begun
                if (event == 2004 && !isStartProgress) {
                    // Set first, so later events from the looping clip cannot restart the
                    // countdown or queue extra tick chains.
                    isStartProgress = true;
                    mate_loadlayout.setVisibility(View.GONE);
                    freetimes_progress.start();
                    handler.sendEmptyMessageDelayed(0, 1000);

                }
            }

            @Override
            public void onNetStatus(TXVodPlayer player, Bundle bundle) {

            }
        });
    }

    /**
     * The spinner turns 0 to 360 degrees every 1500 ms forever at a constant rate. The pulse
     * scales from 0.8 to 5.5 while fading from 0.8 to 0 alpha. The set's duration of 1500 + 300 =
     * 1800 ms replaces the 0 passed to each child, and a 500 ms start delay is added.
     */
    private void initAnimator() {
        waitIvAnimator = ObjectAnimatorUtils.getAnimator(mate_wait_iv, "rotation", AnimatorTIME,
                ValueAnimator.INFINITE, ValueAnimator.RESTART, 0, 360);
        waitIvAnimator.setInterpolator(new LinearInterpolator());

        ObjectAnimator scaleX = ObjectAnimatorUtils.getAnimator(mate_wait_bg, "scaleX", 0, ValueAnimator.INFINITE, ValueAnimator.RESTART, 0.8f, 5.5f);
        ObjectAnimator scaleY = ObjectAnimatorUtils.getAnimator(mate_wait_bg, "scaleY", 0, ValueAnimator.INFINITE, ValueAnimator.RESTART, 0.8f, 5.5f);
        ObjectAnimator alpha = ObjectAnimatorUtils.getAnimator(mate_wait_bg, "alpha", 0, ValueAnimator.INFINITE, ValueAnimator.RESTART, 0.8f, 0.0f);

        waitBgAnimator = new AnimatorSet();
        waitBgAnimator.setDuration(AnimatorTIME + 300);
        waitBgAnimator.setStartDelay(500);

        // All three pulse animators run together as one set.
        waitBgAnimator.play(scaleX).with(scaleY).with(alpha);
    }


    @Override
    protected void onResume() {
        // Shows the turntable entry only when the stored isshver value is not "1"; the default is
        // "1", so it stays hidden.
        super.onResume();
        if (turntable_layout != null) {
            String isshver = (String) SPUtils.get(Constant.isshver, "1");
            if ("1".equals(isshver)) {
                turntable_layout.setVisibility(View.GONE);
            } else {
                turntable_layout.setVisibility(View.VISIBLE);
            }
        }
        if (mVodPlayer != null)
            mVodPlayer.resume();
        // onPause cancels the waiting animation, so it is restarted here if the overlay is still
        // showing.
        if (mate_loadlayout.getVisibility() == View.VISIBLE)
            startAnimator();
    }

    /**
     * EventBus subscriber that hands each non-null danmu message to the danmu presenter, until
     * onDestroy nulls it.
     */
    @Subscribe
    public void onEventMainThread(DanmuBean danmuBean) {
        if (danmuBean != null && mDanmuPresenter != null) {
            Log.d("game_danmu", "EventBus \u6536\u5230\u5f39\u5e55\u6d88\u606f");
            mDanmuPresenter.addBackDriDanmu(danmuBean);
        }
    }


    @Override
    protected void onPause() {
        // Pauses the clip, if any, and stops the waiting animation while the activity is not in
        // front.
        super.onPause();
        if (mVodPlayer != null)
            mVodPlayer.pause();
        stopAnimator();
    }

    /**
     * Both animators are checked, so a call before initAnimator does nothing.
     */
    private void startAnimator() {
        if (waitIvAnimator != null && waitBgAnimator != null) {
            waitIvAnimator.start();
            waitBgAnimator.start();
        }
    }

    private void stopAnimator() {
        if (waitIvAnimator != null && waitBgAnimator != null) {
            waitIvAnimator.cancel();
            waitBgAnimator.cancel();
        }
    }


    /**
     * A tap on the video area hides the beauty panel, and the beauty button toggles it. The gift
     * button opens a sheet chosen by gender. The prompt's send button sends the current request.
     * The turntable opens only after ConfigUtils reports it initialised.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_video_chat_view:
                mBeautyControlView.setVisibility(View.GONE);
                break;
            case R.id.beauty:
                if (mBeautyControlView.getVisibility() == View.VISIBLE)
                    mBeautyControlView.setVisibility(View.GONE);
                else
                    mBeautyControlView.setVisibility(View.VISIBLE);

                break;
            case R.id.gift:
                // Gender "2" gets the ask-gift sheet. Everyone else gets the gift sheet aimed at
                // other_id, with channel "2" and show_type "mate".
                if (gender.equals("2")) {
                    AskGiftFragment edit = new AskGiftFragment();
                    edit.show(getSupportFragmentManager(), "AskGiftFragment");
                } else {
                    UmHelper.reportMateVideoClickGift();
                    GiftFragment edit = new GiftFragment();
                    Bundle eidtbundle = new Bundle();
                    eidtbundle.putString("touserid", other_id);
                    eidtbundle.putString("channel", "2");
                    eidtbundle.putString("show_type", "mate");
                    edit.setArguments(eidtbundle);
                    edit.show(getSupportFragmentManager(), "GiftFragment");
                }
                break;
            case R.id.piao_ask_gift_send:
                // mNowNoreadaskgiftEvent can be null when no request is current; sendPiaoAskGift
                // then does nothing.
                sendPiaoAskGift(mNowNoreadaskgiftEvent);
                break;
            case R.id.turntable_layout:
                if (ConfigUtils.getInstance().isTurntableInited()) {
                    UmHelper.reportIntoTurntable("\u5339\u914d\u89c6\u9891\u9875");
                    startActivity(new Intent(this, TurntableActivity.class));
                }
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After the overlay permission screen returns, a toast is shown on API 23 and above if
        // permission is still not granted. Older versions need no check.
        if (requestCode == Constant.SuspensionCode) {
            if (Build.VERSION.SDK_INT >= 23) {
                if (!Settings.canDrawOverlays(this)) {
                    ToastUtil.show("Authorization failures");
                }
            }
        }
    }

    /**
     * Forwards to the call presenter when one exists; the view is passed through.
     */
    public void onLocalAudioMuteClicked(View view) {
        if (mVideopresenter != null)
            mVideopresenter.onLocalAudioMuteClicked(view);
    }


    public void onChangeCamera(View view) {
        if (mVideopresenter != null)
            mVideopresenter.onChangeCamera();
    }

    /**
     * Back goes through the same confirmation dialog as the end-call button instead of closing at
     * once.
     */
    @Override
    public void onBackPressed() {
        onEncCallClicked(null);
    }

    /**
     * One CommonDialog is reused, and its message and confirm action follow three cases. Live with
     * a peer ends only the call and stays open to match again. Live without a peer asks the
     * presenter to stop matching, without closing here. Not live ends the call and closes the
     * activity.
     */
    public void onEncCallClicked(View view) {
        if (dialog == null)
            dialog = new CommonDialog(this);
        dialog.setTitle(R.string.prompt);
        if (islive && !other_id.equals(""))
            dialog.setMessage("Are you sure to end the call\uff1f");
        else if (islive && other_id.equals(""))
            dialog.setMessage("Are you sure to turn off the live broadcast\uff1f");
        else
            dialog.setMessage(R.string.confirm_to_exit);
        dialog.setLeftButton(R.string.Determine, v -> {
            // other_id is cleared after hang-up. A second press then takes the stop-matching
            // branch, and onNewIntent accepts the next room.
            if (islive && !other_id.equals("")) {   // end the current call, keep matching
                ConditionUtil.setMateState(true);
                setDontHaveUserRoomBundle();
                if (mVideopresenter != null) {
                    mPresenter.requestEndVideo();
                    mPresenter.sendHangupMsg();
                    mVideopresenter.leaveChannel();
                    mate_loadlayout.setVisibility(View.VISIBLE);
                }
                other_id = "";
            } else if (islive && other_id.equals("")) {     // stop matching
                ConditionUtil.setMateState(false);
                mPresenter.endMatching();
            } else {
                ConditionUtil.setMateState(false);
                if (mVideopresenter != null) {
                    mPresenter.requestEndVideo();
                    mPresenter.sendHangupMsg();
                    mVideopresenter.leaveChannel();
                }
                closeActivity();
            }
            dialog.dismiss();
        });
        dialog.setRightButton(R.string.cancel, v -> dialog.dismiss());
        dialog.show();
    }

    /**
     * Rewrites the shared bundle to describe a room with no peer: the channel is empty, freetime
     * is "0", and the caller fields are empty, with the to* values set to the local user. The room
     * fields themselves keep their old values until initRoomData runs again.
     */
    private void setDontHaveUserRoomBundle() {
        bundle.putString("agorachannelid", "");
        bundle.putString("freetime", "0");
        bundle.putString("fromuid", "");
        bundle.putString("fromnick", "");
        bundle.putString("fromavatar", "");
        bundle.putString("touid", userid);
        bundle.putString("tonick", nick);
        bundle.putString("toavatar", avatar);
        bundle.putString("videoprice", "");
        bundle.putString("videoincome", "");
        bundle.putString("toage", "");
        bundle.putString("tonationalflag", "");
    }

    @Override
    public void startPushLoaclVideoStream() {

    }

    /**
     * Two tick chains that reschedule themselves each second: message 0 for free time and message
     * 1 for the session timer. Both run until removeCallbacksAndMessages(null) clears them. The
     * no-argument constructor binds to the looper of the thread creating the activity.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:    //freetime
                    // The tip shows the remaining free seconds. Gender "1" also sees videoprice,
                    // formatted by TextRender with the coin icon and "/m".
                    if (freetime > 0) {
                        freetime--;
                        handler.sendEmptyMessageDelayed(0, 1000);
                        if (gender.equals("1")) {
                            video_price_tip.setText(TextRender.create_diamonstr("Call starting in " + freetime + "S.  Cost:" + videoprice, R.mipmap.icon_coins, "/m"));
                        } else {
                            video_price_tip.setText("Call starting in " + freetime + "s");
                        }
                    } else {
                        // Once freetime reaches zero, no new message 0 is sent, so the chain stops
                        // after hiding the tip.
                        freetime = 0;
                        video_price_tip.setVisibility(View.INVISIBLE);
                    }
                    break;
                case 1:  //videotime
                    // Example: at videotime 59 this tick makes it 60, and the label shows
                    // TimeUtil.SecondChangeMinute(60).
                    videotime++;
                    handler.sendEmptyMessageDelayed(1, 1000);
                    if (tv_time != null)
                        tv_time.setText(TimeUtil.SecondChangeMinute(videotime));
                    break;
            }
        }
    };

    /**
     * Opens the pay dialog for the call with touid, call_type 0, the price text and the diamond
     * source. Both paySuccess and dismiss leave for MatePayActivity only if the call has already
     * ended. Only dismiss clears isShowPayCallDiamondDialog.
     */
    @Override
    public void showPayCallDiamondDialog(String videoprice, String diamondsource) {
        isShowPayCallDiamondDialog = true;
        PayCallDiamondDialog Dialog = new PayCallDiamondDialog();
        Bundle bundle = new Bundle();
        bundle.putString("touid", touid);
        bundle.putInt("call_type", 0);
        bundle.putString("content_tv", videoprice);
        bundle.putString("diamondsource", diamondsource);
        Dialog.setArguments(bundle);
        Dialog.setPayCallBack(new PayCallDiamondDialog.PayCallBack() {
            @Override
            public void paySuccess() {
                if (isEndLive) {
                    mVideopresenter.leaveChannel();
                    mVideopresenter.dismiss();
                    if (handler != null)
                        handler.removeCallbacksAndMessages(null);
                    closeActivity();
                    Intent intent = new Intent(MateVideoActivity.this, MatePayActivity.class);
                    // The shared bundle gets the final elapsed seconds and the presenter's
                    // costTime before it is sent to MatePayActivity.
                    MateVideoActivity.this.bundle.putInt("videotime", videotime);
                    MateVideoActivity.this.bundle.putInt("costTime", mPresenter.costTime);
                    intent.putExtras(MateVideoActivity.this.bundle);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                }
            }

            @Override
            public void dismiss() {
                isShowPayCallDiamondDialog = false;
                if (isEndLive) {
                    mVideopresenter.leaveChannel();
                    mVideopresenter.dismiss();
                    if (handler != null)
                        handler.removeCallbacksAndMessages(null);
                    closeActivity();
                    Intent intent = new Intent(MateVideoActivity.this, MatePayActivity.class);
                    MateVideoActivity.this.bundle.putInt("videotime", videotime);
                    MateVideoActivity.this.bundle.putInt("costTime", mPresenter.costTime);
                    intent.putExtras(MateVideoActivity.this.bundle);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                }
            }
        });
        Dialog.show(getSupportFragmentManager(), "PayCallDiamondDialog");
    }

    @Override
    public void showAskGiftDiamondDialog() {
        PayDiamondDialog Dialog = new PayDiamondDialog();

        Bundle bundle = new Bundle();
        bundle.putString("touserid", other_id);
        bundle.putString("diamondsource", "5");
        Dialog.setArguments(bundle);
        Dialog.show(getSupportFragmentManager(), "PayDiamondDialog");
    }

    @Override
    public void showEndVideoLayout() {
        if (mVodPlayer != null)
            mVodPlayer.stopPlay(true);
        isEndLive = true;
        if (isShowPayCallDiamondDialog) {
            mVideopresenter.leaveChannel();
            mVideopresenter.dismiss();
            if (handler != null)
                handler.removeCallbacksAndMessages(null);
            mate_content_layout.setVisibility(View.GONE);
            // Making the ViewStub visible inflates it, so the end-screen views below can be found
            // only after this line.
            end_vide_layout.setVisibility(View.VISIBLE);
            bg_img = findViewById(R.id.bg_img);
            avatar_img = findViewById(R.id.avatar);
            nick_tv = findViewById(R.id.nick);
            tips = findViewById(R.id.tips);
            age_tv = findViewById(R.id.age);
            counnty_img = findViewById(R.id.counnty_img);
            time_tv = findViewById(R.id.time_tv);
            price_tv = findViewById(R.id.price);
            call_video = findViewById(R.id.call_video);
            matching = findViewById(R.id.matching);
            message_layout = findViewById(R.id.message_layout);

            ImgLoader.displayBlur(toavatar, bg_img, R.mipmap.matevidoe_bg);
            ImgLoader.displayCircle(toavatar, avatar_img);
            time_tv.setText("" + TimeUtil.SecondChangeMinute(videotime));
            nick_tv.setText(other_nick);
            tips.setText(other_nick + " " + ResUtils.getString(R.string.mate_end_invite_tips));
            // An empty age hides its label instead of showing a blank value.
            if (toage.equals(""))
                age_tv.setVisibility(View.GONE);
            else
                age_tv.setText(toage);
            ImgLoader.displayRound(tonationalflag, counnty_img, 18);
            price_tv.setText(TextRender.create_diamonstr("", R.mipmap.icon_coins, videoprice + "/min"));
            // The three buttons start a new video match, start plain matching, or open a
            // one-to-one chat with touid and close this screen.
            call_video.setOnClickListener(view -> {
                MateVideoPresenter presenter = mPresenter;
                if (presenter != null) {
                    presenter.startMatchingVideo();
                }
            });

            matching.setOnClickListener(view -> {
                MateVideoPresenter presenter = mPresenter;
                if (presenter != null) {
                    presenter.startMatching();
                }
            });

            message_layout.setOnClickListener(view -> {
                ChatActivity.navToChat(MateVideoActivity.this, touid, TIMConversationType.C2C);
                closeActivity();
            });
        } else {
            mVideopresenter.leaveChannel();
            mVideopresenter.dismiss();
            if (handler != null)
                handler.removeCallbacksAndMessages(null);
            closeActivity();
            Intent intent = new Intent(MateVideoActivity.this, MatePayActivity.class);
            bundle.putInt("videotime", videotime);
            bundle.putInt("costTime", mPresenter.costTime);
            intent.putExtras(bundle);
            startActivity(intent);
            overridePendingTransition(0, 0);
        }
        // Runs after either branch, so the channel is left and the ticks are cleared even when the
        // pay dialog remains.
        mVideopresenter.leaveChannel();
        mVideopresenter.dismiss();
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void matching_addincome(String income, String msg) {
        // Shows the server message as a custom toast on the UI thread.
        runOnUiThread(() -> {
            Log.e("addincome", "msg=" + msg);
            ToastUtil.showCustomToast(getApplicationContext(), msg);
        });
    }

    @Override
    public void showRecommendDialog(Bundle bundle) {
        RecommendDialog Dialog = new RecommendDialog();
        Dialog.setArguments(bundle);
        Dialog.show(getSupportFragmentManager(), "RecommendDialog");
    }

    @Override
    public void closeActivity() {
        if (mVideopresenter != null)
            mVideopresenter.leaveChannel();
        finish();
        overridePendingTransition(0, 0);
    }


    @Override
    public void showLoadingDialog(String message) {

    }

    @Override
    public void matchingCallEnd() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.show(R.string.other_end_call);
                setDontHaveUserRoomBundle();
                mVideopresenter.leaveChannel();
                if (islive) {
                    other_id = "";
                    ConditionUtil.setMateState(true);
                } else {
                    ConditionUtil.setMateState(false);
                    finish();
                    overridePendingTransition(0, 0);
                }
            }
        });
    }

    @Override
    public void showNetError() {

    }

    @Override
    public void dissmissLoadingDialog() {

    }

    @Override
    protected boolean isImmerse() {
        return false;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        if (mVodPlayer != null)
            mVodPlayer.stopPlay(true);
        if (mView != null)
            mView.onDestroy();
        if (mDanmuPresenter != null) {
            mDanmuPresenter.destroy();
            mDanmuPresenter = null;
        }
        // Cancelled before being dropped, so no animator listener runs after teardown.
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
        mVideopresenter.reportAnchorLiveNetQuality();
        if (mVideopresenter != null) {
            mVideopresenter.dismiss();
            mVideopresenter = null;
        }

        if (mPresenter != null) {
            mPresenter.detach();
            mPresenter = null;
        }

        mAnimPensenter = null;
    }

    @Override
    public void AskGift(String giftname, String giftimg, String giftid, String giftnum, String giftsvga, String costtype) {
        if (mPresenter != null) {
            mPresenter.sendAskGiftMsg(giftname, giftimg, giftid, giftnum, giftsvga, costtype);
        }
    }

    @Override
    public void SendGift(String giftname, String giftimg, String giftid, String giftnum, String price, String costtype
    ) {
        if (mPresenter != null) {
            mPresenter.sendGiftMsg(giftname, giftimg, giftid, giftnum, costtype, price);
        }
    }

    @Override
    public void AskSendGift(String giftname, String giftimg, String giftid, String giftnum, String giftsvga, String costtype) {
        if (mPresenter != null) {
            mPresenter.requestSendGift(giftname, giftimg, giftid, giftnum, giftsvga, true,costtype);
        }
    }

    @Override
    public void showAskGiftDialog(String giftname, String giftimg, String giftid, String giftnum, String giftsvga, String costtype, String msgid, String sender) {
        runOnUiThread(() -> {
            addPiaoEvent(new NoreadaskgiftEvent(msgid, sender, giftname, giftimg, giftid, giftnum, giftsvga,costtype));
        });

    }

    /**
     * Accepts only requests from the current peer that have an id not seen before. The request is
     * queued and made current. A hidden prompt has any slide-out cancelled, is snapped back to its
     * rest position, filled and slid in; a visible one just has its content replaced. Example: A
     * then B arrive, and the prompt shows B with queue [A, B].
     */
    private void addPiaoEvent(NoreadaskgiftEvent event) {
        if (event != null && event.getSender().equals(other_id) && !mNoReadAskMsgIDs.contains(event.getMsgid())) {
            Log.e("NoreadaskgiftEvent", event.toString());
            mNoReadAskMsgIDs.add(event.getMsgid());
            mNoReadAskMsgs.add(event);
            mNowNoreadaskgiftEvent = event;
            if (!isShowAskLayout) {
                // Cancelling mid-slide leaves a partial offset, so the translation is reset to
                // make the slide-in start from the rest position.
                if (piao_out_anim.isRunning() || piao_out_anim.isStarted()) {
                    piao_out_anim.cancel();
                    piao_ask_gift_layout.setTranslationX(mPiao_fromX);
                }
                ImgLoader.display(event.getGiftimg(), piao_ask_gift_img);
                piao_ask_num.setText("x " + event.getGiftnum());
                if (piao_into_anim != null)
                    piao_into_anim.start();
            } else {
                ImgLoader.display(event.getGiftimg(), piao_ask_gift_img);
                piao_ask_num.setText("x " + event.getGiftnum());
            }

        }
    }

    /**
     * Sends the gift the other user asked for and slides the prompt out.
     *
     * @param event
     */
    public void sendPiaoAskGift(NoreadaskgiftEvent event) {
        // Sends the gift, then removes the current request from the queue and clears it, whichever
        // event was passed. The slide-out then shows the next queued request or hides the prompt.
        // Example: with queue [A, B] and B shown, sending B leaves [A], and A slides in next.
        if (mPresenter != null && event != null) {
            mPresenter.requestSendGift(event.getGiftname(), event.getGiftimg(), event.getGiftid(), event.getGiftnum(),
                    event.getGiftsvga(), true,event.getGiftcost());
            Log.e("NoreadaskgiftEvent", "NoreadaskgiftEvent 1 end size=" + mNoReadAskMsgs.size());
            mNoReadAskMsgs.remove(mNowNoreadaskgiftEvent);
            mNowNoreadaskgiftEvent = null;
            Log.e("NoreadaskgiftEvent", "NoreadaskgiftEvent 2 end size=" + mNoReadAskMsgs.size());
            if (piao_out_anim != null)
                piao_out_anim.start();
        }
    }

    /**
     * Plays the gift animation for a sent or received gift.
     */
    @Override
    public void showGiftFlyMsg(boolean IsZjSend, String giftid, String giftname, String giftimg, String giftnum, String giftsvga,
                               String costtype) {
        // The sender shown in the animation is the local user when IsZjSend is true and the peer
        // otherwise. giftnum is parsed to an int inside the try, so a non-numeric count throws,
        // the exception is caught and printed, and no animation plays.
        runOnUiThread(() -> {
            if (IsZjSend) {
                try {
                    mAnimPensenter.playSVGA(new ReceiveGiftBean(userid, giftid, giftnum, "", giftname, giftimg, 1, "", "", nick, avatar,
                            "", Integer.parseInt(giftnum), "", 0, costtype
                            , giftsvga));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    mAnimPensenter.playSVGA(new ReceiveGiftBean(other_id, giftid, giftnum, "", giftname, giftimg, 1, "", "", other_nick,
                            other_avatar,
                            "", Integer.parseInt(giftnum), "", 0,costtype,giftsvga));

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Slide-in / slide-out animations for the ask-gift prompt.
     */
    private void setPiaoAskAnim() {
        // Slide-in and slide-out are mirror animations between mPiao_fromX and 0, each taking 2000
        // ms.
        piao_into_anim = ObjectAnimator.ofFloat(piao_ask_gift_layout, "translationX", new float[]{mPiao_fromX, 0F});
        piao_into_anim.setDuration(2000);
        piao_out_anim = ObjectAnimator.ofFloat(piao_ask_gift_layout, "translationX", new float[]{0F, mPiao_fromX});
        piao_out_anim.setDuration(2000);
        piao_into_anim.addListener(new AnimEndListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Set when the slide-in starts, so requests arriving during it only update the
                // content.
                isShowAskLayout = true;
            }
        });
        piao_out_anim.addListener(new AnimEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // show the most recently added pending request
                if (mNoReadAskMsgs.size() >= 1) {
                    // Sending, sliding out and sliding in repeat until the queue is empty. Only
                    // then is the flag cleared, so the next new request slides in again.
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

    @Override
    public void close() {

    }
}
