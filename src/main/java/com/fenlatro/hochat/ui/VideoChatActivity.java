/*
 * Runs one side of a paid one-to-one video call. It reads the local user from SPUtils and the peer
 * and room from the launching Intent, captures the front camera through VideoManager with
 * FURenderer beauty effects, and pushes those frames to the RtcEngine channel through
 * AgoraVideoSource; the peer is rendered into an AgoraTextureView once its first frame decodes. A
 * Tencent IM C2C conversation with the peer carries the call id (vid), gift and gift-request
 * notices, recharge prompts and the finish notice. When iscoming is "1" this side starts the call
 * on the server, sends the vid to the peer and bills the call through a cost request that the
 * main-thread handler repeats every 60 seconds. Ending the call goes through endVi, which tells
 * the server and finishes unless the top-up dialog is open; onDestroy releases capture, GL
 * effects, listeners and timers and reports the collected network quality.
 */
package com.fenlatro.hochat.ui;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.faceunity.nama.FURenderer;
import com.faceunity.nama.module.IMakeupModule;
import com.faceunity.nama.ui.FaceUnityView;
import com.faceunity.nama.utils.CameraUtils;
import com.gyf.immersionbar.ImmersionBar;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGADynamicEntity;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.tbruyelle.rxpermissions2.RxPermissions;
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
import com.fenlatro.hochat.agora.activitys.RTCBaseActivity;
import com.fenlatro.hochat.agora.processor.media.data.AudioCaptureConfigInfo;
import com.fenlatro.hochat.agora.processor.media.data.VideoCaptureConfigInfo;
import com.fenlatro.hochat.agora.processor.media.manager.AVRecordingManager;
import com.fenlatro.hochat.agora.processor.media.manager.AudioManager;
import com.fenlatro.hochat.agora.processor.media.manager.VideoManager;
import com.fenlatro.hochat.agora.rtcwithfu.RtcEngineEventHandler;
import com.fenlatro.hochat.agora.sources.AgoraAudioSource;
import com.fenlatro.hochat.agora.sources.AgoraVideoSource;
import com.fenlatro.hochat.agora.sources.EffectHandler;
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
import com.fenlatro.hochat.ui.fragment.AskGiftFragment;
import com.fenlatro.hochat.ui.fragment.GiftFragment;
import com.fenlatro.hochat.util.ConfigUtils;
import com.fenlatro.hochat.util.Constant;
import com.fenlatro.hochat.util.DESUtrl;
import com.fenlatro.hochat.util.ResUtils;
import com.fenlatro.hochat.util.SPUtils;
import com.fenlatro.hochat.util.ToastUtil;
import com.fenlatro.hochat.util.UmHelper;
import com.fenlatro.hochat.util.img.ImgLoader;
import com.fenlatro.hochat.widget.AnimEndListener;
import com.fenlatro.hochat.widget.CommonDialog;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.mediaio.AgoraTextureView;
import io.agora.rtc.mediaio.MediaIO;
import io.agora.rtc.video.VideoEncoderConfiguration;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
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
 * Acts as its own accelerometer listener, as the callback target of the gift, ask-gift and
 * ask-send dialogs, and as an RTC event handler registered with getEventHandler() in
 * initUIAndEvent and removed in deInitUIAndEvent.
 */
public class VideoChatActivity extends RTCBaseActivity implements SensorEventListener, GiftFragment.GiftCallBack, AskGiftFragment.GiftCallBack, AskGiftDidlogFragment.AskSendGiftCallBack, RtcEngineEventHandler {

    /*---------------房间信息-------------------*/
    private String userid, userpwd, nickname, avatar, gender;
    /**
     * other_id comes from the "from_userid" extra and is both the IM peer and the touserid of
     * every server request; other_nick and other_avatar are overwritten by the async profile
     * lookup; roomid is the RTC channel name joined in joinChannel and reported with quality
     * stats.
     */
    private String other_id, other_nick, other_avatar, roomid;

    /**
     * Built in code rather than from the layout, added to mLocalViewContainer, and handed to
     * VideoManager as its render view, so FURenderer GL work runs on this view's render thread.
     */
    private GLSurfaceView mGLSurfaceViewLocal;

    private AgoraTextureView mRemoteView;

    private ImageView remote_img;

    private FaceUnityView faceUnityView;

    private TextView send_or_ask_gift;

    private FrameLayout mLocalViewContainer;

    private RelativeLayout anim_layout, activity_video_chat_view;

    private SVGAImageView svga_img, gift_svga;


    private boolean enableCustomizedAudioRecording = false;
    private AudioCaptureConfigInfo mAudioCaptureConfigInfo;
    /**
     * AgoraVideoSource 是MediaIO 的外部视频采集类
     */
    private AgoraVideoSource mVideoSource;

    // Sensor related instance variables
    private SensorManager mSensorManager;
    private Sensor mSensor;

    // Customized audio related instance variables
    private AgoraAudioSource mAudioSource;
    // avdio manager
    private AudioManager mAudioManager;
    private AVRecordingManager mAVRecordingManager;
    // video manager
    private VideoManager mVideoManager;
    // video setting
    private VideoCaptureConfigInfo mVideoCaptureConfigInfo;
    // fu effect handler
    private EffectHandler mEffectHandler;
    private FURenderer mFURenderer;

    /**
     * Set true only after FURenderer.onSurfaceCreated has run on the render thread and back to
     * false by the render-thread task queued in onDestroy; volatile because it is written on the
     * render thread and read from other threads.
     */
    private volatile boolean mFUInit;

    private volatile boolean mJoined = false;

    /**
     * One third of the screen height and width, computed in initUIAndEvent together with the x/y
     * offsets below.
     */
    private int mSmallWidth, mSmallHeight;

    private float x_position, y_position;

    private RxPermissions mRxPermissions;

    //弹幕控制对象
    private DanmuPresenter mDanmuPresenter;
    //用户发来礼物接收动画
    private AnimPensenter animPensenter;
    //弹幕layout
    private FrameLayout danmu_layout;


    /**
     * Message ids of every gift request accepted so far; ids are kept after the request is
     * answered, so a message with an id already seen is ignored until onDestroy clears the set.
     */
    private Set<String> mNoReadAskMsgIDs = new HashSet<>();
    /**
     * Gift requests not yet answered, in arrival order; the panel shows the last entry, and
     * sendPiaoAskGift removes the one it answered.
     */
    private List<NoreadaskgiftEvent> mNoReadAskMsgs = new ArrayList<>();
    /**
     * True from the start of the slide-in animation until a slide-out ends with no pending
     * requests left; while true, new requests only update the visible panel instead of starting
     * another slide-in.
     */
    private boolean isShowAskLayout = false;
    /**
     * True while PayCallDiamondDialog is on screen; endVi and onLeaveChannel skip finish() while
     * it is set, and the dialog's dismiss callback finishes instead once the call has ended.
     */
    private boolean isShowPayCallDiamondDialog = false;
    private ObjectAnimator piao_into_anim, piao_out_anim;
    /**
     * Off-screen translationX of the gift-request panel, read after the "ar" sign flip in
     * initView; both slide animations run between this value and 0.
     */
    private float mPiao_fromX;
    private NoreadaskgiftEvent mNowNoreadaskgiftEvent;
    private LinearLayout turntable_layout;
    private LinearLayout video_my_layout, video_gift_layout;

    /**
     * musb and mdsb collect the local user's tx and rx quality values, tusb and tdsb the peer's,
     * each value followed by "-"; for example samples 1 then 3 give "1-3-".
     */
    private StringBuilder musb, mdsb, tusb, tdsb;

    private String gift_id, gift_name, gift_img, gift_num;

    private String svgaurl;

    private LinearLayout piao_ask_gift_layout;
    private ImageView piao_ask_gift_img;
    private TextView piao_ask_num, piao_ask_gift_send;

    private LottieAnimationView loadding_img;

    private LinearLayout loadding_layout;

    /**
     * Server id of this call; null until requestStartVa succeeds on the calling side or the peer's
     * "send_other_people_Vid" message arrives, and included in the cost and end requests.
     */
    private String vid;

    /**
     * "1" marks the side that starts the call on the server and pays for it; it also makes
     * pop_recharge messages be ignored. It must be present in the Intent, because initView calls
     * equals on it.
     */
    private String iscoming;
    private CommonDialog dialog;

    /**
     * Set by endVi (and the finish_game handler) so that a late requestStartVa response is ignored
     * and the pay dialog callbacks know to finish the activity.
     */
    private boolean isVideoEnd = false;

    /**
     * Throttle for low-network toasts: cleared after one toast and restored 20 seconds later,
     * shared by the local and the peer warning.
     */
    private boolean isShowNetWorkToast = true;

    @Override
    protected int getLayoutId() {
        // 锁屏时也显示界面并点亮屏幕
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        return R.layout.activity_video_chat;
    }

    @Override
    protected boolean isImmerse() {
        return false;
    }

    @Override
    protected void main(Bundle savedInstanceState) {
        // Order matters: getRoomData must fill iscoming, other_id and conversation before initView
        // uses them, and initView must find mLocalViewContainer before checkSelfPermission can run
        // initUIAndEvent.
        mDanmuPresenter = new DanmuPresenter(new WeakReference<>(this));
        getRoomData();
        initView();
        checkSelfPermission();
        setImmerse();
        createNetSb();
    }

    /**
     * Buffers for the per-call quality history; onNetworkQuality checks them for null because on
     * older SDKs initUIAndEvent joins the channel inside checkSelfPermission, before this runs.
     */
    private void createNetSb() {
        musb = new StringBuilder();
        mdsb = new StringBuilder();
        tusb = new StringBuilder();
        tdsb = new StringBuilder();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initView() {
        mDanmuPresenter = new DanmuPresenter(new WeakReference<>(this));

        loadding_img = findViewById(R.id.loadding_img);
        loadding_layout = findViewById(R.id.loadding_layout);

        mRemoteView = findViewById(R.id.remote_video_view);

        mLocalViewContainer = findViewById(R.id.local_video_view_container);

        remote_img = findViewById(R.id.remote_img);

        // other_avatar is only filled by the async profile lookup in setOtherData, whose callback
        // reloads remote_img once the profile arrives.
        ImgLoader.display(other_avatar, remote_img, R.mipmap.default_avatar_square_woman);

        send_or_ask_gift = findViewById(R.id.send_or_ask_gift);

        send_or_ask_gift.setText(R.string.send_gift);

        activity_video_chat_view = findViewById(R.id.activity_video_chat_view);

        video_my_layout = findViewById(R.id.video_my_layout);

        // Toggles the beauty control panel; a tap on the call background (the next listener) only
        // hides it.
        video_my_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (faceUnityView.getVisibility() == View.VISIBLE) {
                    faceUnityView.setVisibility(View.GONE);
                } else {
                    faceUnityView.setVisibility(View.VISIBLE);
                }
            }
        });

        activity_video_chat_view.setOnClickListener(v -> faceUnityView.setVisibility(View.GONE));

        anim_layout = findViewById(R.id.anim_layout);

        svga_img = findViewById(R.id.svga_img);

        gift_svga = findViewById(R.id.gift_svga);

        animPensenter = new AnimPensenter(VideoChatActivity.this);
        animPensenter.setAnimContainer(anim_layout, svga_img);

        danmu_layout = findViewById(R.id.danmu_layout);
        mDanmuPresenter.setDanmuLayout(danmu_layout);

        turntable_layout = findViewById(R.id.turntable_layout);

        piao_ask_gift_layout = findViewById(R.id.ask_gift_layout);
        piao_ask_gift_img = findViewById(R.id.piao_ask_gift_img);
        piao_ask_num = findViewById(R.id.piao_ask_num);
        piao_ask_gift_send = findViewById(R.id.piao_ask_gift_send);
        // For the "ar" language the panel's start offset is made positive, so it slides in from
        // the other side; mPiao_fromX is read below, after this flip.
        if ("ar".equals(((String) SPUtils.get(Constant.Language, "")))) {
            piao_ask_gift_layout.setTranslationX(Math.abs(piao_ask_gift_layout.getTranslationX()));
        }

        video_gift_layout = findViewById(R.id.video_gift_layout);

        // Opens the gift picker for the peer; it reports the chosen gift back through SendGift or
        // AskGift.
        video_gift_layout.setOnClickListener(v -> {
            GiftFragment fragment = new GiftFragment();
            Bundle bundle = new Bundle();
            bundle.putString("touserid", other_id);
            bundle.putString("channel", "1");
            bundle.putString("show_type", "video");
            fragment.setArguments(bundle);
            fragment.show(getSupportFragmentManager(), "GiftFragment");
        });

        // Opens the turntable screen only after ConfigUtils reports it initialized, and records
        // the entry first.
        turntable_layout.setOnClickListener(v -> {
            if (ConfigUtils.getInstance().isTurntableInited()) {
                UmHelper.reportIntoTurntable("1v1视频");
                startActivity(new Intent(VideoChatActivity.this, TurntableActivity.class));
            }
        });

        // Only the calling side asks the server to start the call; the other side learns the vid
        // from the peer's IM message.
        if (iscoming.equals("1")) {
            requestStartVa();
        }
        mPiao_fromX = piao_ask_gift_layout.getTranslationX();

        // Answers whichever request is currently shown, which addPiaoEvent and the slide-out end
        // listener keep up to date.
        piao_ask_gift_send.setOnClickListener(v -> sendPiaoAskGift(mNowNoreadaskgiftEvent));

        setPiaoAskAnim();
    }

    /**
     * Plays the "send her a gift" hint on gift_svga: decodes the asset chosen by language, draws
     * the localized text into the animation's "img_64" slot, and lets a tap on a stopped animation
     * hide it for two minutes.
     */
    private void setGiftSvga() {
        SVGAParser parser = new SVGAParser(VideoChatActivity.this);

        String anim_str;
        if ("ar".equals((String) SPUtils.get(Constant.Language, ""))) {
            anim_str = "giftnotice_left.svga";
        } else {
            anim_str = "giftnotice_right.svga";
        }
        parser.decodeFromAssets(anim_str, new SVGAParser.ParseCompletion() {
            @Override
            public void onComplete(SVGAVideoEntity videoItem) {
                SVGADynamicEntity dynamicEntity = new SVGADynamicEntity();
                // 设置动态文字
                TextPaint textPaint = new TextPaint();
                textPaint.setColor(Color.WHITE);
                textPaint.setTextAlign(Paint.Align.LEFT);
                // TextPaint sizes are in pixels, so this is 20 px regardless of screen density.
                textPaint.setTextSize(20);

                String gift_send = getResources().getString(R.string.give_her_giht);
                // Built with width 0 and centered alignment; the SVGA library places it in the
                // slot named below.
                StaticLayout staticLayout = new StaticLayout(gift_send, 0, gift_send.length(), textPaint, 0, Layout.Alignment.ALIGN_CENTER, 1.0f, 1.0f, false);
                dynamicEntity.setDynamicText(staticLayout, "img_64");

                SVGADrawable drawable = new SVGADrawable(videoItem, dynamicEntity);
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

            @Override
            public void onError() {

            }
        });

        // Tapping only acts once the animation has stopped; the view is then hidden and shown
        // again with a fresh run after 2 * 60 * 1000 = 120,000 ms, unless the handler has been
        // cleared by onDestroy.
        gift_svga.setOnClickListener(v -> {
            if (!gift_svga.isAnimating()) {
                gift_svga.setVisibility(View.GONE);
                handler.postDelayed(() -> {
                    if (gift_svga != null) {
                        gift_svga.setVisibility(View.VISIBLE);
                        gift_svga.startAnimation();
                    }
                }, 2 * 60 * 1000);
            }
        });
    }

    /**
     * Converts dp to whole pixels; for example 16 dp at density 3.0 gives 48 px, and fractional
     * results are truncated by the int cast.
     */
    private int convert(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * Sets up the capture and effect pipeline and joins the channel; it runs only after the
     * permission check grants access (or directly on pre-M devices), so it must not be called
     * earlier.
     */
    @Override
    protected void initUIAndEvent() {
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        int mHeight = outMetrics.heightPixels;
        int mWidth = outMetrics.widthPixels;

        faceUnityView = findViewById(R.id.faceunity_control);

        Log.d(getClass().getSimpleName(), "TJY width: " + mWidth + ", height: " + mHeight);

        // Example on a 1080 x 2340 screen at density 3.0: small size 360 x 780, x_position 1080 -
        // 360 - 48 = 672, y_position 210.
        mSmallHeight = mHeight / 3;
        mSmallWidth = mWidth / 3;
        x_position = mWidth - mSmallWidth - convert(16);
        y_position = convert(70);

        // Builds the renderer for the front camera with that camera's sensor orientation; later
        // orientation changes arrive from onSensorChanged and onChangeCamera.
        mFURenderer = new FURenderer.Builder(this).setCameraType(Camera.CameraInfo.CAMERA_FACING_FRONT) // 设置前置摄像头
                .setInputImageOrientation(CameraUtils.getCameraOrientation(Camera.CameraInfo.CAMERA_FACING_FRONT)) // 设置前置摄像头对应的输入方向
                .setInputTextureType(1) // 设置纹理输入
                .setOnTrackStatusChangedListener(new FURenderer.OnTrackStatusChangedListener() {
                    @Override
                    public void onTrackStatusChanged(int type, int status) {
                        Log.d(getClass().getSimpleName(), "onTrackStatusChanged() called with: type = [" + type + "], status = [" + status + "]");
                    }
                }).build();

        // Lets the beauty control panel drive the renderer's modules directly.
        faceUnityView.setModuleManager(mFURenderer);

        // The attach listener must be added before the view joins the window, otherwise
        // FURenderer.onSurfaceCreated would never be queued.
        mGLSurfaceViewLocal = new GLSurfaceView(this);
        bindSurfaceViewEvent();
        getWorker().getRtcEngine().enableVideo();
        // Clearing the container keeps a second call of this method from stacking another preview
        // view.
        if (mLocalViewContainer.getChildCount() > 0) {
            mLocalViewContainer.removeAllViews();
        }
        mLocalViewContainer.addView(mGLSurfaceViewLocal, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        /**
         * 创建视频管理类
         */
        if (mVideoManager == null) {
            // VideoManager, the capture config and EffectHandler are created only once, so a
            // repeated call reuses the same instances and only reapplies the settings below.
            mVideoManager = VideoManager.createInstance(this);
        }
        if (mVideoCaptureConfigInfo == null) {
            mVideoCaptureConfigInfo = new VideoCaptureConfigInfo();
        }
        if (mEffectHandler == null) {
            mEffectHandler = new EffectHandler(mFURenderer);
        }
        /**
         * 配置本地视频采集参数
         */
        mVideoCaptureConfigInfo.setVideoCaptureWidth(mWidth);
        mVideoCaptureConfigInfo.setVideoCaptureHeight(mHeight);
        mVideoCaptureConfigInfo.setVideoCaptureFps(30);
        mVideoCaptureConfigInfo.setCameraFace(Camera.CameraInfo.CAMERA_FACING_FRONT);
        mVideoCaptureConfigInfo.setVideoCaptureFormat(VideoCaptureConfigInfo.CaptureFormat.NV21);
        mVideoCaptureConfigInfo.setVideoCaptureType(VideoCaptureConfigInfo.CaptureType.BYTE_ARRAY);
        // The pipeline is wired in order: allocate with the config, set the preview, insert the FU
        // effect handler, register the video source with the worker, connect it to the renderer's
        // output, then start the camera.
        mVideoManager.allocate(mVideoCaptureConfigInfo);
        mVideoManager.setRenderView(mGLSurfaceViewLocal);
        mVideoManager.connectEffectHandler(mEffectHandler);
        if (mVideoSource == null) {
            mVideoSource = new AgoraVideoSource(mVideoCaptureConfigInfo);
        }
        getEventHandler().addEventHandler(this);
        mVideoSource.enablePushDataForAgora(true);
        getWorker().setVideoSource(mVideoSource);
        mVideoManager.attachConnectorToRender(mVideoSource);
        mVideoManager.startCapture();

        mRemoteView = findViewById(R.id.remote_video_view);
        // Joining comes last so that frames are already flowing into the video source when the
        // channel starts.
        joinChannel();
    }

    @Override
    protected void deInitUIAndEvent() {
        getEventHandler().removeEventHandler(this);
        getWorker().leaveChannel(getConfig().mChannel);
        if (mVideoSource != null) {
            mVideoSource.enablePushDataForAgora(false);
        }
    }

    /**
     * SurfaceView附加到窗口时，在渲染线程中初始化FURenderer
     */
    private void bindSurfaceViewEvent() {
        // FURenderer must create its GL resources on the render thread, so the work is queued
        // there once the view is attached to the window.
        mGLSurfaceViewLocal.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                mVideoManager.runInRenderThread(new Runnable() {
                    @Override
                    public void run() {
                        // mFUInit stops a repeated attach from initializing the renderer twice.
                        if (mFURenderer != null && !mFUInit) {
                            mFURenderer.onSurfaceCreated();
                            mFUInit = true;
                        }
                    }
                });
            }

            @Override
            public void onViewDetachedFromWindow(View v) {

            }
        });
    }

    /***
     * 设置屏幕亮度
     */
    private void initWindowParam() {
        // Keeps the screen on and sets this window's brightness to 70%, affecting only this
        // window's attributes.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.screenBrightness = 0.70f;
        getWindow().setAttributes(params);
    }

    private void setImmerse() {
        // Dark status bar icons, with R.id.top_view padded below the status bar.
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .titleBar(R.id.top_view)
                .init();
    }

    /**
     * 加入房间前，向server端发起请求，开始视频聊天
     */
    private void requestStartVa() {
        // If encryption throws, the request goes out with an empty payload and the server's reply
        // decides what happens.
        String encrypteddata = "";
        try {
            encrypteddata = DESUtrl.encryptDES("touserid=" + other_id + "&type=0");
        } catch (Exception e) {
            e.printStackTrace();
        }

        HttpUtil.getInstance().startVa(encrypteddata)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<StartVaBean>() {
                    @Override
                    public void onNext(StartVaBean baseBean) {
                        super.onNext(baseBean);
                        // Ignores the reply if the call has already ended or onDestroy has cleared
                        // conversation.
                        if (isVideoEnd || conversation == null) {
                            return;
                        }
                        // On success the vid is stored first, because the pending success report,
                        // the IM notice and the first cost request all read it.
                        if ("1".equals(baseBean.getCode())) {
                            vid = baseBean.getResult().getVid();
                            reportPendingVideoSuccess();
                            sendIMMessage();//视频聊天创建成功通知主播会话
                            requestVideoChatCost();
                        } else {
                            ToastUtil.show(baseBean.getMsg());
                            sendFinishGame("0");
                            finish();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        ToastUtil.show(ResUtils.getString(R.string.net_error));
                        sendFinishGame("0");
                        finish();
                    }
                });
    }

    /**
     * Sends the peer a custom IM element described as "send_other_people_Vid" whose data is
     * {"vid": vid}; the peer's listener reads it to learn the call id.
     */
    private void sendIMMessage() {
        // 构造一条消息
        TIMMessage msg = new TIMMessage();
        // 添加自定义消息
        TIMCustomElem elem = new TIMCustomElem();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("vid", vid);
            elem.setData(jsonObject.toString().getBytes());
            elem.setDesc("send_other_people_Vid");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // addElement returns non-zero when the element could not be added; nothing is sent then.
        if (msg.addElement(elem) != 0) {
            return;
        }
        conversation.sendMessage(msg, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int code, String desc) {
                Log.e("sendVid_onError", "code:" + code + "-----msg:" + desc);
            }

            @Override
            public void onSuccess(TIMMessage msg) {
                Log.e("sendVid_onSuccess", "onSuccess");
            }
        });
    }

    /**
     * Main-thread timer: what 0 runs the next cost request, what 1 opens the top-up dialog;
     * onDestroy removes all pending messages and sets the handler to null, which the null checks
     * elsewhere rely on.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    /**
                     * 定时请求扣除费用
                     */
                    requestVideoChatCost();
                    break;
                case 1:
                    /**
                     * 余额不足，弹出充值弹窗
                     */
                    showPayCallDiamondDialog("");
                    break;
            }
        }
    };

    /**
     * 向server端发起请求，扣除视频聊天费用，每分钟一次
     */
    private void requestVideoChatCost() {
        // Each request bills the current call, identified by peer and vid.
        String encrypteddata = "";
        try {
            encrypteddata = DESUtrl.encryptDES("touserid=" + other_id + "&type=0&vid=" + vid);
        } catch (Exception e) {
            e.printStackTrace();
        }

        HttpUtil.getInstance().videoChatCost(encrypteddata)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<VideoChatCostBean>() {

                    @Override
                    public void onNext(VideoChatCostBean baseBean) {
                        super.onNext(baseBean);
                        // Each successful charge schedules the next one 60 seconds later, so
                        // billing continues until a charge fails or the handler is cleared.
                        if ("1".equals(baseBean.getCode())) {
                            if (null != handler) {
                                handler.sendEmptyMessageDelayed(0, 60 * 1000);
                                /**
                                 * 查看是否需要弹出支付弹窗
                                 */
                                try {
                                    // A prepaypop of 1 to 59 opens the top-up dialog after that
                                    // many seconds; for example "45" posts what 1 after 45,000 ms.
                                    // "" is skipped, 0 or 60 and above are ignored, and a
                                    // non-number throws NumberFormatException, which is caught.
                                    String prepaypop = baseBean.getResult().getPrepaypop();
                                    if (!prepaypop.equals("")) {
                                        int it_prepaypop = Integer.parseInt(prepaypop);
                                        if (it_prepaypop > 0 && it_prepaypop <= 59) {
                                            handler.sendEmptyMessageDelayed(1, it_prepaypop * 1000);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            ToastUtil.show(baseBean.getMsg());
                            sendFinishGame("1");
                            endVi();//通知server端结束视频聊天
                        }
                    }

                    // A network error ends the call too, but sends "0", which the peer shows as a
                    // normal hang-up.
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        sendFinishGame("0");
                        endVi();//通知server端结束视频聊天
                        ToastUtil.show(R.string.net_error);
                    }
                });
    }

    /**
     * Opens the top-up dialog for this call; content fills its text (the handler passes ""). The
     * flag set here holds back finish() in endVi and onLeaveChannel until the dialog reports
     * dismiss.
     */
    public void showPayCallDiamondDialog(String content) {
        isShowPayCallDiamondDialog = true;
        PayCallDiamondDialog dialog = new PayCallDiamondDialog();
        Bundle bundle = new Bundle();
        bundle.putString("touid", other_id);
        bundle.putInt("call_type", 0);
        bundle.putString("content_tv", content);
        bundle.putString("diamondsource", "8");
        dialog.setArguments(bundle);
        dialog.setPayCallBack(new PayCallDiamondDialog.PayCallBack() {
            @Override
            public void paySuccess() {
                // A successful top-up closes the screen only if the call has already ended;
                // otherwise the call goes on.
                if (isVideoEnd) {
                    finish();
                }
            }

            @Override
            public void dismiss() {
                // Clearing the flag before checking isVideoEnd lets a call that ended while the
                // dialog was open finish now.
                isShowPayCallDiamondDialog = false;
                if (isVideoEnd) {
                    finish();
                }
            }
        });
        dialog.show(getSupportFragmentManager(), "PayCallDiamondDialog");
    }

    /**
     * Ends the call on the server; success and error take the same path: leave the RTC channel,
     * then finish without a transition unless the top-up dialog is showing.
     */
    private void endVi() {
        // Set before the request so that replies still in flight, such as requestStartVa, see the
        // call as ended.
        isVideoEnd = true;
        String encrypteddata = "";
        try {
            encrypteddata = DESUtrl.encryptDES("touserid=" + other_id + "&type=0&vid=" + vid);
        } catch (Exception e) {
            e.printStackTrace();
        }

        HttpUtil.getInstance().endVa(encrypteddata)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<BaseBean>() {
                    @Override
                    public void onNext(BaseBean baseBean) {
                        super.onNext(baseBean);
                        if (getRtcEngine() != null) {
                            getRtcEngine().leaveChannel();
                        }
                        if (!isShowPayCallDiamondDialog) {
                            finish();
                            overridePendingTransition(0, 0);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (getRtcEngine() != null) {
                            getRtcEngine().leaveChannel();
                        }
                        if (!isShowPayCallDiamondDialog) {
                            finish();
                            overridePendingTransition(0, 0);
                        }
                    }
                });
    }

    /**
     * On Android M and above, the capture pipeline and sensor are set up only after the user
     * grants every listed permission; any refusal shows a toast and closes the screen.
     */
    private void checkSelfPermission() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mRxPermissions = new RxPermissions(this);
            mRxPermissions.request(Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS,
                    Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(granted -> {
                        // The sensor manager is taken only here, which is why onResume registers
                        // the sensor only once permissions are granted.
                        if (granted) {
                            initUIAndEvent();
                            mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
                            mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                        } else {
                            ToastUtil.show(R.string.lack_permissions_tip);
                            finish();
                        }
                    });
        } else {
            initUIAndEvent();
            // 获取系统服务（SensorManager）对象
            mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

            // 通过SensorManager获取相应的Sensor
            mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }
    }

    private void joinChannel() {
        String channelId = roomid;
        // userid must be a numeric string; it is used as the RTC uid.
        int userId = Integer.parseInt(userid);
        // Encoder settings: 640x360 at 24 fps, 800 kbps, fixed portrait orientation.
        getWorker().configEngine(1, new VideoEncoderConfiguration(VideoEncoderConfiguration.VD_640x360, VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_24, 800, VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT));
        getWorker().joinChannel(channelId, userId);
    }

    private void getRoomData() {
        userid = (String) SPUtils.get(Constant.u_id, "");
        userpwd = (String) SPUtils.get(Constant.u_pwd, "");
        nickname = (String) SPUtils.get(Constant.u_nick, "");
        avatar = (String) SPUtils.get(Constant.u_avatar, "");
        // gender defaults to "1" when nothing is saved; "1" enables the gift hint animation and
        // pop_recharge handling.
        gender = (String) SPUtils.get(Constant.u_gender, "1");
        Intent intent = getIntent();

        iscoming = intent.getStringExtra("iscoming");
        roomid = intent.getStringExtra("room_id");
        other_id = intent.getStringExtra("from_userid");
        other_nick = intent.getStringExtra("from_username");

        try {
            // A missing or non-numeric peer id falls back to 1; int_other_id is only used to match
            // the peer's uid in onNetworkQuality.
            int_other_id = Integer.valueOf(other_id);
        } catch (Exception e) {
            int_other_id = 1;
        }


        // The C2C conversation with the peer carries every IM notice this screen sends; onDestroy
        // sets it to null and removes the listener added on the next line.
        conversation = TIMManager.getInstance().getConversation(TIMConversationType.C2C, other_id);

        TIMManager.getInstance().addMessageListener(listener);
        setOtherData();
    }

    private int int_other_id = 1;

    /**
     * Queues a gift request from the peer: null events, other senders and already seen message ids
     * are dropped. When the panel is hidden, a running slide-out is cancelled, the panel is reset
     * off-screen, filled and slid in; when it is visible, only its gift image and count are
     * replaced.
     */
    private void addPiaoEvent(NoreadaskgiftEvent event) {
        if (event == null) return;
        if (!event.getSender().equals(other_id)) return;
        if (!mNoReadAskMsgIDs.contains(event.getMsgid())) {
            Log.e("NoreadaskgiftEvent", event.toString());
            mNoReadAskMsgIDs.add(event.getMsgid());
            mNoReadAskMsgs.add(event);
            mNowNoreadaskgiftEvent = event;
            if (!isShowAskLayout) {
                // Cancelling alone would leave the panel partly on-screen, so its translation is
                // set back to the start value before slide-in.
                if (piao_out_anim.isRunning() || piao_out_anim.isStarted()) {
                    piao_out_anim.cancel();
                    piao_ask_gift_layout.setTranslationX(mPiao_fromX);
                }
                ImgLoader.display(event.getGiftimg(), piao_ask_gift_img);
                piao_ask_num.setText("x " + event.getGiftnum());
                if (piao_into_anim != null) {
                    piao_into_anim.start();
                }
            } else {
                ImgLoader.display(event.getGiftimg(), piao_ask_gift_img);
                piao_ask_num.setText("x " + event.getGiftnum());
            }
        }
    }

    /**
     * Charges and sends the shown requested gift, removes that request from the queue, and slides
     * the panel out; the slide-out end listener then shows the next pending request or hides the
     * panel.
     */
    public void sendPiaoAskGift(NoreadaskgiftEvent event) {
        requestSendGift(event.getGiftname(), event.getGiftimg(), event.getGiftid(), event.getGiftnum(), event.getGiftsvga(), true, event.getGiftcost());
        /*
         * 处理礼物请求
         * */
        Log.e("NoreadaskgiftEvent", "NoreadaskgiftEvent 1 end size=" + mNoReadAskMsgs.size());
        mNoReadAskMsgs.remove(mNowNoreadaskgiftEvent);
        Log.e("NoreadaskgiftEvent", "NoreadaskgiftEvent 2 end size=" + mNoReadAskMsgs.size());
        if (piao_out_anim != null) {
            piao_out_anim.start();
        }
    }

    private void setPiaoAskAnim() {
        // Both animations take 2 seconds and run between mPiao_fromX and 0.
        piao_into_anim = ObjectAnimator.ofFloat(piao_ask_gift_layout, "translationX", mPiao_fromX, 0);
        piao_into_anim.setDuration(2000);

        piao_out_anim = ObjectAnimator.ofFloat(piao_ask_gift_layout, "translationX", 0, mPiao_fromX);
        piao_out_anim.setDuration(2000);

        piao_into_anim.addListener(new AnimEndListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Marking the panel shown at the start, not the end, makes requests that arrive
                // during the slide-in update the panel instead of starting another slide-in.
                isShowAskLayout = true;
            }
        });
        piao_out_anim.addListener(new AnimEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // When requests are still pending, the newest one becomes current and slides back
                // in; for example after answering the second of three requests, the third is shown
                // next.
                if (mNoReadAskMsgs.size() < 1) {
                    isShowAskLayout = false;
                } else {
                    mNowNoreadaskgiftEvent = mNoReadAskMsgs.get(mNoReadAskMsgs.size() - 1);
                    ImgLoader.display(mNowNoreadaskgiftEvent.getGiftimg(), piao_ask_gift_img);
                    piao_ask_num.setText("x " + mNowNoreadaskgiftEvent.getGiftnum());
                    if (piao_into_anim != null) {
                        piao_into_anim.start();
                    }
                }
            }
        });
    }

    /**
     * Fetches the peer's IM profile (the true argument asks the server, not the cache) and
     * replaces other_nick and other_avatar; with one id requested, the loop sees at most one
     * profile.
     */
    private void setOtherData() {
        List<String> users = new ArrayList<String>();
        users.clear();
        users.add(other_id);

        TIMFriendshipManager.getInstance().getUsersProfile(users, true, new TIMValueCallBack<List<TIMUserProfile>>() {
            @Override
            public void onError(int i, String s) {

            }

            @Override
            public void onSuccess(List<TIMUserProfile> timUserProfiles) {
                for (TIMUserProfile userProfile : timUserProfiles) {
                    other_nick = userProfile.getNickName();
                    other_avatar = userProfile.getFaceUrl();
                    Log.e("other_avatar", other_avatar);
                }
                if (remote_img != null) {
                    // remote_img may already be null if the callback lands before initView; the
                    // check skips the redraw then.
                    ImgLoader.display(other_avatar, remote_img, R.mipmap.default_avatar_square_woman);
                }
            }
        });
    }

    /**
     * Plays the gift animation through AnimPensenter with the sender's id, nickname and avatar
     * chosen by isSelf; a non-numeric giftnum throws in Integer.parseInt and the animation is
     * skipped.
     */
    private void showGiftFlyMsg(boolean isSelf, String giftid, String giftname, String gifturl, String giftnum, String giftsvgaurl, String giftprice) {
        try {
            if (isSelf) {
                animPensenter.playSVGA(new ReceiveGiftBean(userid, giftid, giftnum, "", giftname, gifturl, 1, giftprice, "", nickname, avatar, "", Integer.parseInt(giftnum), "", 0, giftprice, giftsvgaurl));
            } else {
                animPensenter.playSVGA(new ReceiveGiftBean(other_id, giftid, giftnum, "", giftname, gifturl, 1, giftprice, "", other_nick, other_avatar, "", Integer.parseInt(giftnum), "", 0, giftprice, giftsvgaurl));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (turntable_layout != null) {
            // "1" for Constant.isshver makes the turntable entry INVISIBLE, keeping its space in
            // the layout.
            if ("1".equals((String) SPUtils.get(Constant.isshver, "1"))) {
                turntable_layout.setVisibility(View.INVISIBLE);
            } else {
                turntable_layout.setVisibility(View.VISIBLE);
            }
        }

        // 为获取到的传感器（Sensor）注册监听器，权限未授予前传感器尚未获取
        if (mSensorManager != null) {
            mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // 取消监听器
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
        }
    }

    /**
     * Hands every non-null DanmuBean to the presenter, which places it on danmu_layout.
     */
    @Subscribe
    public void onEventMainThread(DanmuBean danmuBean) {
        if (danmuBean == null) {
            return;
        }
        if (mDanmuPresenter != null) {
            mDanmuPresenter.addBackDriDanmu(danmuBean);
        }
    }


    /**
     * Toggles mute for the clicked button: selected means muted and tints the icon with
     * colorAccent; the new selected state is then passed to muteLocalAudioStream.
     */
    public void onLocalAudioMuteClicked(View view) {
        ImageView iv = (ImageView) view;
        if (iv.isSelected()) {
            iv.setSelected(false);
            iv.clearColorFilter();
        } else {
            iv.setSelected(true);
            iv.setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.MULTIPLY);
        }

        getWorker().getRtcEngine().muteLocalAudioStream(iv.isSelected());
    }

    private TIMConversation conversation;
    /**
     * Dispatches IM messages by their first element. Text messages from the peer carry a marker
     * ("cusmsg_sendgift" or "cusmsg_askgift") in element 0 and the gift JSON in element 1, the
     * layout sendGiftMsg and AskGift produce. Custom elements are dispatched by description:
     * finish_game, pop_recharge and send_other_people_Vid.
     */
    TIMMessageListener listener = new TIMMessageListener() {
        @Override
        public boolean onNewMessages(List<TIMMessage> msgs) {

            for (TIMMessage msg : msgs) {
                TIMElem elem = msg.getElement(0);
                if (elem.getType() == TIMElemType.Text) {
                    // Text from anyone other than the current peer is skipped, so other chats
                    // cannot trigger gift animations here.
                    if (!msg.getSender().equals(other_id))
                        continue;
                    //处理文本消息
                    TIMTextElem textElem = (TIMTextElem) elem;
                    if (textElem.getText().equals("cusmsg_sendgift")) {
                        // The gift JSON is expected in the second element; a missing key throws
                        // JSONException and the message is dropped.
                        String jsdata = ((TIMTextElem) msg.getElement(1)).getText();
                        try {
                            JSONObject object = new JSONObject(jsdata);
                            gift_id = object.getString("giftid");
                            gift_name = object.getString("giftname");
                            gift_img = object.getString("gifturl");
                            gift_num = object.getString("giftnum");
                            svgaurl = object.getString("svgaurl");
                            // giftprice is optional; older messages without it fall back to "0".
                            String giftprice = "0";
                            try {
                                giftprice = object.getString("giftprice");
                            } catch (Exception e) {

                            }
                            showGiftFlyMsg(false, gift_id, gift_name, gift_img, gift_num, svgaurl, giftprice);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (textElem.getText().equals("cusmsg_askgift")) {
                        String jsdata = ((TIMTextElem) msg.getElement(1)).getText();
                        String ask_giftid = "";
                        String ask_giftname = "";
                        String ask_gifturl = "";
                        String ask_giftnum = "";
                        String ask_giftcost = "";
                        String ask_svgaurl = "";
                        try {
                            JSONObject object = new JSONObject(jsdata);
                            ask_giftid = object.getString("giftid");
                            ask_giftname = object.getString("giftname");
                            ask_gifturl = object.getString("gifturl");
                            ask_giftnum = object.getString("giftnum");
                            ask_giftcost = object.getString("giftcost");
                            ask_svgaurl = object.getString("svgaurl");
                            // The IM unique message id becomes the request id, so addPiaoEvent
                            // drops a redelivered request.
                            addPiaoEvent(new NoreadaskgiftEvent("" + msg.getMsgUniqueId(), msg.getSender(), ask_giftid, ask_giftname, ask_gifturl, ask_giftnum, ask_giftcost, ask_svgaurl));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                } else if (elem.getType() == TIMElemType.Custom) {
                    TIMCustomElem customElem = (TIMCustomElem) elem;
                    String desc = customElem.getDesc();
                    if (desc.equals("finish_game")) {
                        if (!msg.getSender().equals(other_id)) continue;
                        String data = new String(customElem.getData());
                        // Defaults to "0" when data is empty or unparsable, so the toast then
                        // reads as a normal hang-up.
                        String isCostFiledFinish = "0";
                        Log.e("sendFinishGame", data);
                        if (!data.isEmpty()) {
                            try {
                                JSONObject jsonObject = new JSONObject(data);
                                isCostFiledFinish = jsonObject.getString("isCostFiledFinish");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (!msg.getSender().equals(other_id)) continue;
                        if ("1".equals(isCostFiledFinish)) {
                            ToastUtil.show(R.string.cost_filed_finish);
                        } else {
                            ToastUtil.show(R.string.other_end_call);
                        }
                        // The peer ended the call, so the server is told as well; endVi then
                        // leaves the channel and closes the screen unless the top-up dialog is
                        // open.
                        onRemoteUserLeft();
                        endVi();//对方结束通话，通知server端结束视频聊天
                        isVideoEnd = true;
                    } else if (desc.equals("pop_recharge")) {
                        String data = new String(customElem.getData());
                        // Recharge prompts are ignored on the side with iscoming "1", and
                        // otherwise acted on only when gender is "1"; the prepaypop range check
                        // matches the one in requestVideoChatCost.
                        if ("1".equals(iscoming))
                            continue;
                        if ("1".equals(gender)) {
                            try {
                                JSONObject jsonObject = new JSONObject(data);
                                String prepaypop = jsonObject.getString("prepaypop");
                                if (!prepaypop.equals("")) {
                                    int it_prepaypop = Integer.parseInt(prepaypop);
                                    if (it_prepaypop > 0 && it_prepaypop <= 59) {
                                        if (null != handler) {
                                            handler.sendEmptyMessageDelayed(1, it_prepaypop * 1000);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (desc.equals("send_other_people_Vid")) {
                        String data = new String(customElem.getData());
                        try {
                            JSONObject json = new JSONObject(data);
                            // The receiving side gets the vid here and flushes a success report
                            // that was held back while vid was null.
                            vid = json.getString("vid");
                            reportPendingVideoSuccess();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
            return false;
        }
    };


    /**
     * 通知对方结束视频聊天
     *
     * @param isCostFiledFinish "1"表示因扣费失败而结束
     */

    private void sendFinishGame(String isCostFiledFinish) {
        // 构造一条消息
        TIMMessage msg = new TIMMessage();
        // Offline push is turned off and the message is sent with sendOnlineMessage;
        // isCostFiledFinish "1" makes the peer show the cost-failed toast.
        TIMMessageOfflinePushSettings ex_msg = new TIMMessageOfflinePushSettings();
        ex_msg.setEnabled(false);
        msg.setOfflinePushSettings(ex_msg);
        // 添加自定义消息,finish_game为固定值
        TIMCustomElem elem = new TIMCustomElem();
        elem.setDesc("finish_game");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("isCostFiledFinish", isCostFiledFinish);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        elem.setData(jsonObject.toString().getBytes());
        if (msg.addElement(elem) != 0) {
            return;
        }
        // Once onDestroy has cleared conversation, no finish notice is sent.
        if (conversation == null) return;
        conversation.sendOnlineMessage(msg, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int code, String desc) {
            }

            @Override
            public void onSuccess(TIMMessage msg) {

            }
        });
    }

    /**
     * Switches cameras, then tells FURenderer the config's camera face and the manager's new
     * orientation so face tracking matches the new frames.
     */
    public void onChangeCamera(View view) {
        mVideoManager.switchCamera();
        if (mFURenderer != null) {
            mFURenderer.onCameraChanged(mVideoCaptureConfigInfo.getCameraFace(), mVideoManager.getCameraOrientation());
            IMakeupModule makeupModule = mFURenderer.getMakeupModule();
            if (makeupModule != null) {
                // Makeup flip points are 1 when the config's camera face is 0, which is
                // Camera.CameraInfo.CAMERA_FACING_BACK, and 0 otherwise.
                makeupModule.setIsMakeupFlipPoints(mVideoCaptureConfigInfo.getCameraFace() == 0 ? 1 : 0);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not close the screen directly; it goes through the same confirm dialog as the
        // hang-up button.
        onEncCallClicked(null);
    }

    public void onEncCallClicked(View view) {
        if (dialog == null) {
            dialog = new CommonDialog(this);
        }
        dialog.setTitle(getResources().getString(R.string.prompt));
        dialog.setMessage(getResources().getString(R.string.confirm_to_exit));
        // Confirming tells the peer the call ended normally, leaves the channel, ends the call on
        // the server (which finishes the activity) and closes the dialog.
        dialog.setLeftButton(R.string.determine, v -> {
            sendFinishGame("0");
            getWorker().leaveChannel(getConfig().mChannel);
            endVi();//手动关闭页面，通知server端结束视频聊天
            dialog.dismiss();
        });
        dialog.setRightButton(R.string.cancel, view1 -> dialog.dismiss());
        dialog.show();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mDanmuPresenter != null) {
            mDanmuPresenter.destroy();
            mDanmuPresenter = null;
        }

        // Removing the listener stops TIMManager from delivering messages to this destroyed
        // activity.
        if (listener != null) {
            TIMManager.getInstance().removeMessageListener(listener);
            listener = null;
        }

        if (handler != null) {
            /**
             * 在销毁时取消定时器
             */
            handler.removeCallbacksAndMessages(null);
            // Setting the handler to null lets the null checks in the billing, recharge and toast
            // code skip scheduling after destruction.
            handler = null;
        }
        conversation = null;
        if (mVideoManager != null) {
            mVideoManager.stopCapture();
            // FURenderer and the effect FBOs hold GL resources, so they are released on the render
            // thread, after capture has stopped and before the manager is deallocated.
            mVideoManager.runInRenderThread(new Runnable() {
                @Override
                public void run() {
                    if (mFURenderer != null) {
                        mFURenderer.onSurfaceDestroyed();
                        mFUInit = false;
                    }
                    mEffectHandler.deleteFBO();
                }
            });
            mVideoManager.deallocate();
        }

        // Sends the quality history and totalDuration last seen from RTC stats.
        reportAnchorLiveNetQuality();

        if (piao_into_anim != null) {
            piao_into_anim.cancel();
            piao_into_anim = null;
        }

        if (piao_out_anim != null) {
            piao_out_anim.cancel();
            piao_out_anim = null;
        }

        // Clearing the queues after cancelling the animations keeps a late slide-out end from
        // reading them.
        if (mNoReadAskMsgs != null) {
            mNoReadAskMsgs.clear();
            mNoReadAskMsgs = null;
        }

        if (mNoReadAskMsgIDs != null) {
            mNoReadAskMsgIDs.clear();
            mNoReadAskMsgIDs = null;
        }

        if (getRtcEngine() != null) {
            getRtcEngine().leaveChannel();
        }
    }


    /**
     * Asks the peer to give a gift: element 0 is the "cusmsg_askgift" marker and element 1 the
     * JSON with giftid, giftname, gifturl, giftnum, giftcost, timer, pushtype and svgaurl, the
     * keys the peer's listener reads.
     */
    @Override
    public void AskGift(String giftname, String gifturl, String giftid, String giftnum, String giftcost, String svgaurl) {

        // 构造一条消息
        TIMMessage msg = new TIMMessage();
        // 添加文本内容
        TIMTextElem elem = new TIMTextElem();
        elem.setText("cusmsg_askgift");

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("giftid", giftid);
            jsonObject.put("giftname", giftname);
            jsonObject.put("gifturl", gifturl);
            jsonObject.put("giftnum", giftnum);
            jsonObject.put("giftcost", giftcost);
            // timer is the send time in milliseconds, stored as a string.
            jsonObject.put("timer", System.currentTimeMillis() + "");
            jsonObject.put("pushtype", "cusmsg_askgift");
            jsonObject.put("svgaurl", svgaurl);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String giftMsg = jsonObject.toString();
        TIMTextElem jsonElem = new TIMTextElem();
        jsonElem.setText(giftMsg);

        // Offline push is on, titled with the local nickname, with the gift JSON as UTF-8
        // extension bytes.
        TIMMessageOfflinePushSettings ex_msg = new TIMMessageOfflinePushSettings();
        ex_msg.setEnabled(true);

        ex_msg.setTitle(nickname);
        ex_msg.setDescr(ResUtils.getString(R.string.type_msg_gift));
        try {
            ex_msg.setExt(jsonObject.toString().getBytes("utf-8"));
        } catch (UnsupportedEncodingException unsupportedEncodingException) {
            unsupportedEncodingException.printStackTrace();
        }

        msg.setOfflinePushSettings(ex_msg);

        // If either element cannot be added, the message is not sent.
        if (msg.addElement(elem) != 0) {
            return;
        }

        if (msg.addElement(jsonElem) != 0) {
            return;
        }

        conversation.sendMessage(msg, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int code, String desc) {

            }

            @Override
            public void onSuccess(TIMMessage msg) {

            }
        });
    }

    /**
     * Gifts picked in GiftFragment go straight to sendGiftMsg, without the server charge that
     * requestSendGift makes.
     */
    @Override
    public void SendGift(String giftname, String gifturl, String giftid, String giftnum, String giftPrice, String svgaurl) {
        sendGiftMsg(giftname, gifturl, giftid, giftnum, svgaurl, giftPrice);
    }

    /**
     * Gifts from the ask-send dialog are charged through the server before the IM notice.
     */
    @Override
    public void AskSendGift(String giftname, String gifturl, String giftid, String giftnum, String svgaurl, String giftprice) {
        requestSendGift(giftname, gifturl, giftid, giftnum, svgaurl, true, giftprice);
    }

    /**
     * 向server请求发送礼物
     */
    public void requestSendGift(String giftname, String gifturl, String giftid, String giftnum, String svgaurl, boolean sendAsk, String giftprice) {
        // Charges the gift on the server first. Code "1" sends the IM notice, which then plays the
        // local animation; "-1" opens PayDiamondDialog for a top-up; any other code shows the
        // server message. Network errors are left to BaseObserver.
        String encrypteddata = "";
        try {
            encrypteddata = DESUtrl.encryptDES("touid=" + other_id + "&giftid=" + giftid + "&giftnum=" + giftnum);
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpUtil.getInstance().sendGift(encrypteddata)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<SendGiftBean>() {
                    @Override
                    public void onNext(SendGiftBean baseBean) {
                        super.onNext(baseBean);
                        if ("1".equals(baseBean.getCode())) {
                            sendGiftMsg(giftname, gifturl, giftid, giftnum, svgaurl, giftprice);
                        } else if ("-1".equals(baseBean.getCode())) {
                            PayDiamondDialog dialog = new PayDiamondDialog();
                            Bundle bundle = new Bundle();
                            bundle.putString("touserid", other_id);
                            bundle.putString("diamondsource", "5");
                            dialog.setArguments(bundle);
                            dialog.show(getSupportFragmentManager(), "PayDiamondDialog");
                        } else {
                            ToastUtil.show(baseBean.getMsg());
                        }
                    }
                });
    }

    /**
     * Sends the peer a "cusmsg_sendgift" marker plus the gift JSON, with offline push titled by
     * the local nickname, and plays the local gift animation only after the IM send succeeds.
     */
    private void sendGiftMsg(String giftname, String gifturl, String giftid, String giftnum, String svgaurl, String giftprice) {
        try {
            // 构造一条消息
            TIMMessage msg = new TIMMessage();
            // 添加文本内容
            TIMTextElem elem = new TIMTextElem();
            elem.setText("cusmsg_sendgift");

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("giftid", giftid);
            jsonObject.put("giftname", giftname);
            jsonObject.put("gifturl", gifturl);
            jsonObject.put("giftnum", giftnum);
            jsonObject.put("svgaurl", svgaurl);
            jsonObject.put("giftprice", giftprice);
            String giftMsg = jsonObject.toString();
            TIMTextElem jsonElem = new TIMTextElem();
            jsonElem.setText(giftMsg);

            TIMMessageOfflinePushSettings ex_msg = new TIMMessageOfflinePushSettings();
            ex_msg.setEnabled(true);

            ex_msg.setTitle(nickname);
            ex_msg.setDescr(ResUtils.getString(R.string.type_msg_gift));

            msg.setOfflinePushSettings(ex_msg);

            if (msg.addElement(elem) != 0) {
                return;
            }

            if (msg.addElement(jsonElem) != 0) {
                return;
            }

            conversation.sendMessage(msg, new TIMValueCallBack<TIMMessage>() {
                @Override
                public void onError(int code, String desc) {

                }

                @Override
                public void onSuccess(TIMMessage msg) {
                    showGiftFlyMsg(true, giftid, giftname, gifturl, giftnum, svgaurl, giftprice);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * Called by the RTC engine off the main thread, so the view work is posted with runOnUiThread;
     * the success report is made right away.
     */
    @Override
    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
        Log.e("onUserOffOrJoined", "onFirstRemoteVideoDecoded");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The first decoded frame hides the loading animation and the avatar placeholder
                // and binds the peer's uid to mRemoteView.
                loadding_img.cancelAnimation();
                loadding_layout.setVisibility(View.GONE);
                remote_img.setVisibility(View.GONE);
                setupRemoteVideo(uid);
                /**
                 * gender为"1"时播放送礼提示动画svga
                 */
                if (gender.equals("1")) {
                    setGiftSvga();
                }
            }
        });
        // Reports the connected call; when vid is still unknown, the report is held back until vid
        // arrives.
        reprotVideoSuccess();
    }

    /**
     * Set when the first remote frame arrives before vid is known; volatile because it is set on
     * the RTC callback thread and read on the main thread.
     */
    private volatile boolean mVideoSuccessPending = false;

    /** Sends the success report that reprotVideoSuccess put off while vid was still unknown. */
    private void reportPendingVideoSuccess() {
        // Clears the flag before reporting, so the report is sent once even when both the start
        // reply and the peer's vid message arrive.
        if (mVideoSuccessPending) {
            mVideoSuccessPending = false;
            reprotVideoSuccess();
        }
    }

    private void reprotVideoSuccess() {
        // Without a vid the server cannot match the report, so it is held back through
        // mVideoSuccessPending.
        if (vid == null) {
            mVideoSuccessPending = true;
            return;
        }
        Log.e("reprotVideoSuccess", vid);
        try {
            String str = "agorachannelid=" + roomid + "&vid=" + vid;
            String encrypteddata = DESUtrl.encryptDES(str);

            HttpUtil.getInstance().vdeoCallWatchSuccess(encrypteddata)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<BaseBean>() {

                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(BaseBean baseBean) {
                            Log.e("reprotVideoSuccess", "" + baseBean.getCode());
                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * uid of the remote user bound in setupRemoteVideo; -1 until the first frame is decoded.
     */
    private int mRemoteUid = -1;

    private void setupRemoteVideo(int uid) {
        // The remote view receives I420 frames as byte arrays through MediaIO, taking the place of
        // a VideoCanvas.
        mRemoteView.setVisibility(View.VISIBLE);
        this.mRemoteUid = uid;

        /**
         * 外置渲染
         * MediaIO 支持以下格式
         */
        mRemoteView.setBufferType(MediaIO.BufferType.BYTE_ARRAY);
        mRemoteView.setPixelFormat(MediaIO.PixelFormat.I420);

        /**
         * 相当于setupRemoteVideo(VideoCanvas render)中的VideoCanvas render。
         */
        getRtcEngine().setRemoteVideoRenderer(uid, mRemoteView);
    }

    /**
     * Goes through the application's worker thread so the activity and the worker share one
     * engine.
     */
    @Override
    public RtcEngine getRtcEngine() {
        return ((MyApplication) getApplication()).getWorkerThread().getRtcEngine();
    }

    @Override
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onRemoteUserLeft();
            }
        });
    }

    private void onRemoteUserLeft() {

    }

    @Override
    public void onUserOffline(int uid, int reason) {
        Log.e("onUserOffOrJoined", "onUserOffline");
    }

    @Override
    public void onUserJoined(int uid, int elapsed) {
        Log.e("onUserOffOrJoined", "onUserJoined");
    }

    /**
     * mtxQualityNum counts local samples and mrxQualityNum counts the peer's, each capped at 100
     * so the report string stays bounded.
     */
    private int mrxQualityNum = 0;
    private int mtxQualityNum = 0;

    @Override
    public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
        Log.e("onNetworkQuality", "uid:" + uid + "------txQuality:" + txQuality + "-----rxQuality:" + rxQuality);
        // uid 0 is the local user. Quality 5 or 6 in either direction raises the own-network
        // toast, while for the peer only its tx value is checked.
        if (uid == 0) {
            if (txQuality == 5 || txQuality == 6 || rxQuality == 5 || rxQuality == 6) {
                if (isShowNetWorkToast) {
                    ToastUtil.show(ResUtils.getString(R.string.call_network_low));
                    isShowNetWorkToast = false;
                    if (handler != null) {
                        handler.postDelayed(() -> {
                            isShowNetWorkToast = true;
                        }, 20 * 1000);
                    }
                }
            }
            // The first 100 local samples are kept; for example tx 1 and rx 2 append "1-" to musb
            // and "2-" to mdsb.
            if (musb != null && mdsb != null && mtxQualityNum < 100) {
                musb.append(txQuality);
                musb.append("-");
                mdsb.append(rxQuality);
                mdsb.append("-");
                mtxQualityNum++;
            }
        } else if (int_other_id == (uid)) {
            if (txQuality == 5 || txQuality == 6) {
                if (isShowNetWorkToast) {
                    ToastUtil.show(ResUtils.getString(R.string.call_network_otherlow));
                    isShowNetWorkToast = false;
                    if (handler != null) {
                        handler.postDelayed(() -> {
                            isShowNetWorkToast = true;
                        }, 20 * 1000);
                    }
                }
            }
            if (tusb != null && tdsb != null && mrxQualityNum < 100) {
                tusb.append(txQuality);
                tusb.append("-");
                tdsb.append(rxQuality);
                tdsb.append("-");
                mrxQualityNum++;
            }
        }
    }

    /**
     * Call length in seconds as reported by RtcStats; updated during the call and on leave, then
     * sent in reportAnchorLiveNetQuality.
     */
    private int totalDuration = 0;

    @Override
    public void onLeaveChannel(IRtcEngineEventHandler.RtcStats stats) {
        // The channel was left, so the screen closes, unless the top-up dialog is open; its
        // dismiss callback then finishes once the call has ended.
        totalDuration = stats.totalDuration;
        runOnUiThread(() -> {
            if (!isShowPayCallDiamondDialog) {
                finish();
            }
        });
    }

    @Override
    public void onRtcStats(IRtcEngineEventHandler.RtcStats stats) {
        totalDuration = stats.totalDuration;
    }

    /**
     * Maps the accelerometer to a device orientation for FURenderer and AgoraVideoSource; readings
     * with both |x| and |y| at 3 or below (device lying flat) keep the previous orientation.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];
            if (Math.abs(x) > 3 || Math.abs(y) > 3) {
                // The larger of |x| and |y| picks the axis; for example x = 9.5, y = 1 passes 0 to
                // FURenderer and 1 to the video source, while x = -9.5 passes 180 and 2.
                if (Math.abs(x) > Math.abs(y)) {
                    if (x > 0) {
                        if (mFURenderer != null) {
                            mFURenderer.onDeviceOrientationChanged(0);
                        }
                        if (mVideoSource != null) {
                            mVideoSource.changeOrientation(1);
                        }
                    } else {
                        if (mFURenderer != null) {
                            mFURenderer.onDeviceOrientationChanged(180);
                        }
                        if (mVideoSource != null) {
                            mVideoSource.changeOrientation(2);
                        }
                    }
                } else {
                    // Along the y axis FURenderer gets 90 or 270 by the sign of y, while the video
                    // source gets 0 in both cases.
                    if (y > 0) {
                        if (mFURenderer != null) {
                            mFURenderer.onDeviceOrientationChanged(90);
                        }
                        if (mVideoSource != null) {
                            mVideoSource.changeOrientation(0);
                        }
                    } else {
                        if (mFURenderer != null) {
                            mFURenderer.onDeviceOrientationChanged(270);
                        }
                        if (mVideoSource != null) {
                            mVideoSource.changeOrientation(0);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Sends one encrypted report with channel, peer, call length and the four "-"-joined quality
     * histories; any exception while building or encrypting is caught and no report goes out.
     */
    private void reportAnchorLiveNetQuality() {
        try {
            String str = "agorachannelid=" + roomid + "&touserid=" + other_id + "&livelength=" + totalDuration + "&selftxquality=" + musb.toString() + "&totxquality=" + tusb.toString() + "&selfrxquality=" + mdsb.toString() + "&torxquality=" + tdsb.toString();
            String encrypteddata = DESUtrl.encryptDES(str);
            HttpUtil.getInstance().reportAnchorLiveNetQuality(encrypteddata)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseObserver<>());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
