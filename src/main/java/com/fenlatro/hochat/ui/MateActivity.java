/*
 * Runs one round of a timed match screen: the matched user's avatar, name, age, flag and an
 * optional muted clip are shown beside a local camera preview fed through the Agora engine and
 * VideoManager. Match data arrives as intent extras in initData, and loadView starts a countdown
 * bar plus a delayed message that lights the other side's heart after tohearttime seconds. When
 * the user's own heart tap and that message have both happened, a Lottie animation plays and its
 * end calls matchSuccessToCall, which opens MateConfirmActivity on success. If the bar stops
 * before both hearts are lit, goNextMatchWait asks the server for the next round and recoveryView
 * clears the screen for it.
 */
package com.fenlatro.hochat.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.gyf.immersionbar.ImmersionBar;
import com.tencent.rtmp.ITXVodPlayListener;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXVodPlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.fenlatro.hochat.MyApplication;
import com.fenlatro.hochat.R;
import com.fenlatro.hochat.agora.activitys.RTCBaseActivity;
import com.fenlatro.hochat.agora.processor.media.data.VideoCaptureConfigInfo;
import com.fenlatro.hochat.agora.processor.media.manager.VideoManager;
import com.fenlatro.hochat.agora.sources.AgoraVideoSource;
import com.fenlatro.hochat.dialog.MateUnlockVipDialog;
import com.fenlatro.hochat.dialog.ReportDialog;
import com.fenlatro.hochat.model.CommBean;
import com.fenlatro.hochat.net.BaseObserver;
import com.fenlatro.hochat.net.HttpUtil;
import com.fenlatro.hochat.util.ConditionUtil;
import com.fenlatro.hochat.util.Constant;
import com.fenlatro.hochat.util.DESUtrl;
import com.fenlatro.hochat.util.SPUtils;
import com.fenlatro.hochat.util.ToastUtil;
import com.fenlatro.hochat.util.UmHelper;
import com.fenlatro.hochat.util.img.ImgLoader;
import com.fenlatro.hochat.widget.TwowayProgress;

import org.jetbrains.annotations.NotNull;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoEncoderConfiguration;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class MateActivity extends RTCBaseActivity implements View.OnClickListener {

    private SurfaceView mLocalView;
    private FrameLayout mLocalContainer;
    private RtcEngine mRtcEngine;
    private VideoManager mVideoManager;
    private VideoCaptureConfigInfo mVideoCaptureConfigInfo;
    private AgoraVideoSource mVideoSource;

    private View top_view;
    private TXVodPlayer mVodPlayer;
    private TXCloudVideoView mRemote_video_view;

    private AppCompatTextView skip_tv;
    private AppCompatImageView tou_avatar;
    private AppCompatImageView mate_back;
    private AppCompatTextView nick;
    private AppCompatTextView age;
    private AppCompatTextView mate_tips_tv;
    private AppCompatTextView autograph_tv;
    private AppCompatImageView clicklike_tipsimg;


    private TwowayProgress tooway_progress;
    private AppCompatImageView country_iv;
    private ImageView mate_jb;
    private AppCompatImageView video_connection_iv;
    private LottieAnimationView mate_success_anim;
    private ImageView left_xin;

    private ImageView right_xin;

    private String userid;
    private String touid;
    private String tonick;
    private String toavatar;
    private String toage;
    private String tosign;
    private String tonationalflag;
    /**
     * An empty string selects the unlock-image path in loadView and makes taps on
     * video_connection_iv open the unlock dialog instead of waiting for playback.
     */
    private String tosmallvideourl;

    /**
     * Passed to tooway_progress.setRecordTime as the countdown length for one round; parsed from a
     * string extra in initData.
     */
    private int waittime;

    /**
     * Seconds before handler message 0 lights the right heart; multiplied by 1000 for
     * sendEmptyMessageDelayed, so a value of 5 gives a 5000 ms delay.
     */
    private int tohearttime;

    /**
     * Set only by the user's tap on the left heart; sel_rightxin is set only by handler message 0,
     * because right_xin never gets a click listener. Both true means the match succeeded, and the
     * progress stop listener then stops requesting a new round.
     */
    private boolean sel_leftxin = false;
    private boolean sel_rightxin = false;

    /**
     * Keeps matchSuccessToCall from sending twice and makes goNextMatchWait return early while
     * that request is open; cleared on failure and in recoveryView.
     */
    private boolean requestMatchSuccessToCall = false;
    /**
     * Lets the playback-start branch launch the countdown and the heart timer only once per round,
     * even if PLAY_EVT_PLAY_BEGIN arrives again.
     */
    private boolean isStartProgress = false;

    @Override
    protected int getLayoutId() {
        // Runs while the layout id is being resolved, so UmHelper.reportIntoMateWite is called
        // every time the layout is requested.
        UmHelper.reportIntoMateWite();
        return R.layout.activity_mate;
    }

    @Override
    protected void initUIAndEvent() {

    }

    @Override
    protected void deInitUIAndEvent() {

    }

    @Override
    protected void main(Bundle savedInstanceState) {
        // userid falls back to "0" when nothing is stored. initView must run before initData
        // because loadView writes into the views that initView looks up.
        userid = (String) SPUtils.get(Constant.u_id, "0");
        initView();
        initData(this.getIntent());
    }

    @Override
    protected boolean isImmerse() {
        return false;
    }

    /**
     * Reads one round's match data from the extras and fills the screen through loadView. Both
     * counts arrive as strings; if either is missing or not a number, parseInt throws, the catch
     * only prints it and loadView is skipped, while fields read before the failure keep their new
     * values. A null bundle leaves every field as it was.
     */
    private void initData(Intent intent) {
        try {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                touid = bundle.getString("touid");
                tonick = bundle.getString("tonick");
                toavatar = bundle.getString("toavatar");
                toage = bundle.getString("toage");
                tosign = bundle.getString("tosign");
                tonationalflag = bundle.getString("tonationalflag");
                tosmallvideourl = bundle.getString("tosmallvideourl");
                waittime = Integer.parseInt(bundle.getString("waittime"));
                tohearttime = Integer.parseInt(bundle.getString("tohearttime"));
                loadView();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void initView() {
        top_view = findViewById(R.id.top_view);
        tou_avatar = findViewById(R.id.tou_avatar);
        mate_back = findViewById(R.id.mate_back);
        mRemote_video_view = findViewById(R.id.remote_video_view);
        mLocalContainer = findViewById(R.id.local_video_layout);

        video_connection_iv = findViewById(R.id.video_connection_iv);
        ImgLoader.display(R.mipmap.vide_connection, video_connection_iv);

        skip_tv = findViewById(R.id.skip_tv);
        autograph_tv = findViewById(R.id.autograph_tv);
        country_iv = findViewById(R.id.country_iv);
        nick = findViewById(R.id.nick);
        age = findViewById(R.id.age);
        mate_jb = findViewById(R.id.mate_jb);
        clicklike_tipsimg = findViewById(R.id.clicklike_tipsimg);

        setTipsImage();

        tooway_progress = findViewById(R.id.tooway_progress);
        // Whenever the bar reports a stop, the next round is requested unless both hearts are lit.
        // After a success, the stop() in matchSuccessToCall therefore does not reset the screen,
        // and goNextMatchWait also returns early while that request is pending.
        tooway_progress.addStopListener(() -> {
            if (!sel_leftxin || !sel_rightxin) {
                goNextMatchWait();
            }
        });

        mate_success_anim = findViewById(R.id.mate_success_anim);
        left_xin = findViewById(R.id.left_xin);
        right_xin = findViewById(R.id.right_xin);
        mate_tips_tv = findViewById(R.id.mate_tips_tv);

        mVodPlayer = new TXVodPlayer(this);
        mVodPlayer.setPlayerView(mRemote_video_view);
        mVodPlayer.setRenderMode(TXLiveConstants.RENDER_MODE_FULL_FILL_SCREEN);
        mVodPlayer.setMute(true);
        mVodPlayer.setVodListener(new ITXVodPlayListener() {
            @Override
            public void onPlayEvent(TXVodPlayer txVodPlayer, int i, Bundle bundle) {
                // Playback start hides the connecting placeholder. Only the first start in a round
                // launches the countdown and the delayed heart message; the empty-URL branch of
                // loadView starts both directly instead.
                if (i == TXLiveConstants.PLAY_EVT_PLAY_BEGIN) {
                    video_connection_iv.setVisibility(View.GONE);
                    if (!isStartProgress) {
                        isStartProgress = true;
                        tooway_progress.start();
                        handler.sendEmptyMessageDelayed(0, tohearttime * 1000);
                    }
                } else if (i == 2101 || i == TXLiveConstants.PLAY_ERR_NET_DISCONNECT) {
                    tooway_progress.stop();
                }
            }

            @Override
            public void onNetStatus(TXVodPlayer txVodPlayer, Bundle bundle) {

            }
        });

        // initAgora runs before loadView, so when the engine is missing it stops the bar and
        // finishes the activity before any countdown has started.
        initAgora();
        initImmersionBar();

        mate_back.setOnClickListener(this);
        skip_tv.setOnClickListener(this);
        left_xin.setOnClickListener(this);
        video_connection_iv.setOnClickListener(this);
        mate_jb.setOnClickListener(this);

        // Builds the heart pulse once here; loadView starts it through setAnim(true).
        setAnimation();
    }


    /**
     * Picks the localized tip image. A stored language wins; an empty stored value falls back to
     * MyApplication.getLastLanguageCode. "en" and any code not listed share the default image.
     */
    private void setTipsImage() {
        String sel_language = (String) SPUtils.get(Constant.Language, "");
        if ("".equals(sel_language)) {
            sel_language = MyApplication.getLastLanguageCode();
        }
        if ("zh".equals(sel_language)) {
            clicklike_tipsimg.setImageResource(R.mipmap.clicklike_tipsimg_zh);
        } else if ("en".equals(sel_language)) {
            clicklike_tipsimg.setImageResource(R.mipmap.clicklike_tipsimg);
        } else if ("fr".equals(sel_language)) {
            clicklike_tipsimg.setImageResource(R.mipmap.clicklike_tipsimg_fr);
        } else if ("hi".equals(sel_language)) {
            clicklike_tipsimg.setImageResource(R.mipmap.clicklike_tipsimg_hi);
        } else if ("ar".equals(sel_language)) {
            clicklike_tipsimg.setImageResource(R.mipmap.clicklike_tipsimg_ar);
        } else {
            clicklike_tipsimg.setImageResource(R.mipmap.clicklike_tipsimg);
        }
    }


    private AnimatorSet mAnimation;
    private ObjectAnimator mLeftAnimationX;
    private ObjectAnimator mLeftAnimationY;
    private ObjectAnimator mRightAnimationX;
    private ObjectAnimator mRightAnimationY;

    /**
     * Each heart scales from 1 to 1.2 over 500 ms and back again through REVERSE, so one full
     * pulse lasts 1000 ms and repeats until it is cancelled. All four animators run from one set,
     * which keeps both hearts pulsing in step.
     */
    public void setAnimation() {
        mAnimation = new AnimatorSet();
        mLeftAnimationX = ObjectAnimator.ofFloat(left_xin, "scaleX", 1, 1.2f).setDuration(500);
        mLeftAnimationX.setRepeatCount(Animation.INFINITE);
        mLeftAnimationX.setRepeatMode(ValueAnimator.REVERSE);

        mLeftAnimationY = ObjectAnimator.ofFloat(left_xin, "scaleY", 1, 1.2f).setDuration(500);
        mLeftAnimationY.setRepeatCount(Animation.INFINITE);
        mLeftAnimationY.setRepeatMode(ValueAnimator.REVERSE);

        mRightAnimationX = ObjectAnimator.ofFloat(right_xin, "scaleX", 1, 1.2f).setDuration(500);
        mRightAnimationX.setRepeatCount(Animation.INFINITE);
        mRightAnimationX.setRepeatMode(ValueAnimator.REVERSE);

        mRightAnimationY = ObjectAnimator.ofFloat(right_xin, "scaleY", 1, 1.2f).setDuration(500);
        mRightAnimationY.setRepeatCount(Animation.INFINITE);
        mRightAnimationY.setRepeatMode(ValueAnimator.REVERSE);

        mAnimation.playTogether(mLeftAnimationX, mLeftAnimationY, mRightAnimationX, mRightAnimationY);
    }


    /**
     * Starts or stops the heart pulse. Cancelling leaves the views at whatever scale the animators
     * had reached, say 1.13, so the scales are written back to 1 by hand.
     */
    public void setAnim(boolean isstart) {
        if (mAnimation != null) {
            if (isstart) {
                Log.d("setAnim", "添加动画");
                mAnimation.start();
            } else {
                Log.d("setAnim", "移除动画");
                mAnimation.cancel();
                left_xin.setScaleX(1f);
                left_xin.setScaleY(1f);
                right_xin.setScaleX(1f);
                right_xin.setScaleY(1f);
            }

        }
    }

    /**
     * Builds the local camera preview and feeds it into the engine. Capture runs at the display
     * size, 30 fps, camera face 1 and NV21 byte arrays, while the encoder sends 640x360 at 15 fps
     * in fixed portrait. The config is allocated before the render view is set, the source is
     * built from that same config object, and capture starts last, after the source is attached to
     * the worker and the render connector.
     */
    private void initAgora() {
        mRtcEngine = getWorker().getRtcEngine();
        if (mRtcEngine != null) {
            // Creates the local video
            mLocalView = RtcEngine.CreateRendererView(getBaseContext());
            // Puts the preview surface above the remote video surface so it is drawn over that
            // view on screen.
            mLocalView.setZOrderMediaOverlay(true);

            // Add to the local container
            mLocalContainer.addView(mLocalView);

            // These null checks let a repeat call reuse the existing manager, config and source
            // instead of creating new ones.
            if (mVideoManager == null) {
                mVideoManager = VideoManager.createInstance(this);
            }
            if (mVideoCaptureConfigInfo == null) {
                mVideoCaptureConfigInfo = new VideoCaptureConfigInfo();
            }

            mVideoCaptureConfigInfo.setVideoCaptureWidth(Constant.Display_Width);
            mVideoCaptureConfigInfo.setVideoCaptureHeight(Constant.Display_Height);
            mVideoCaptureConfigInfo.setVideoCaptureFps(30);
            mVideoCaptureConfigInfo.setCameraFace(1);
            mVideoCaptureConfigInfo.setVideoCaptureFormat(VideoCaptureConfigInfo.CaptureFormat.NV21);
            mVideoCaptureConfigInfo.setVideoCaptureType(VideoCaptureConfigInfo.CaptureType.BYTE_ARRAY);

            mVideoManager.allocate(mVideoCaptureConfigInfo);
            mVideoManager.setRenderView(mLocalView);

            if (mVideoSource == null) {
                mVideoSource = new AgoraVideoSource(mVideoCaptureConfigInfo);
            }

            mRtcEngine.enableVideo();

            mRtcEngine.setVideoEncoderConfiguration(new VideoEncoderConfiguration(
                    VideoEncoderConfiguration.VD_640x360,
                    VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15,
                    0, VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT));

            mVideoSource.enablePushDataForAgora(true);

            getWorker().setVideoSource(mVideoSource);

            mVideoManager.attachConnectorToRender(mVideoSource);
            mVideoManager.startCapture();
        } else {
            tooway_progress.stop();
            finish();
            ToastUtil.show("mRtcEngine = null");
        }

    }


    /**
     * Shows the new match and starts the round. With no clip URL, the countdown and heart timer
     * start at once, the placeholder turns into the unlock image, and the unlock dialog opens when
     * ConditionUtil.isTodayFirst returns true. With a URL, both timers wait for
     * PLAY_EVT_PLAY_BEGIN in the player listener.
     */
    private void loadView() {
        setAnim(true);
        UmHelper.reportMateWait();
        ImgLoader.display(toavatar, tou_avatar);
        ImgLoader.display(tonationalflag, country_iv);
        nick.setText(tonick);
        age.setText(toage);
        // Set before either branch starts the bar.
        tooway_progress.setRecordTime(waittime);

        if ("".equals(tosmallvideourl)) {
            handler.sendEmptyMessageDelayed(0, tohearttime * 1000);
            ImgLoader.display(R.mipmap.mate_unlock, video_connection_iv);
            tooway_progress.start();
            if(ConditionUtil.isTodayFirst()){
                showUnlockDialog();
            }
        } else {
            mVodPlayer.startPlay(tosmallvideourl);
        }
    }


    /**
     * Clears every per-round value so that the next initData and loadView start from a blank
     * screen. touid becomes empty, so the left heart and the report button ignore taps until new
     * data arrives. removeMessages(0) drops the pending heart message; without it, the previous
     * round's timer could light a heart in the next round.
     */
    private void recoveryView() {
        touid = "";
        sel_leftxin = false;
        sel_rightxin = false;
        isStartProgress = false;
        requestMatchSuccessToCall = false;
        right_xin.setEnabled(true);

        handler.removeMessages(0);

        tou_avatar.setImageResource(0);
        country_iv.setImageResource(0);
        if (mVodPlayer != null) {
            mVodPlayer.stopPlay(true);
        }
        nick.setText("");
        age.setText("");
        mate_tips_tv.setText("");

        video_connection_iv.setVisibility(View.VISIBLE);
        mate_success_anim.setVisibility(View.GONE);
        left_xin.setImageResource(R.mipmap.mate_xin_nol);
        left_xin.setVisibility(View.VISIBLE);
        // The right heart is hidden but already carries the selected image, so showRightXinAnim
        // only has to make it visible.
        right_xin.setVisibility(View.GONE);
        right_xin.setImageResource(R.mipmap.mate_xin_sel);
        clicklike_tipsimg.setVisibility(View.VISIBLE);
        ImgLoader.display(R.mipmap.vide_connection, video_connection_iv);
    }

    /**
     * Handles the user's own tap. It lights the left heart and hides the tap hint; if the timer
     * has already lit the right heart, both hearts are hidden, the pulse stops and the success
     * animation starts.
     */
    private void showLeftXinAnim() {
        UmHelper.reportMateClickOtherXin();
        mate_tips_tv.setText(String.format(getString(R.string.mate_liked_me), tonick));
        left_xin.setImageResource(R.mipmap.mate_xin_sel);
        left_xin.setVisibility(View.VISIBLE);
        clicklike_tipsimg.setVisibility(View.GONE);
        sel_leftxin = true;
        if (sel_rightxin) {
            left_xin.setVisibility(View.GONE);
            right_xin.setVisibility(View.GONE);
            setAnim(false);
            showMateSuccessAnim();
        }
    }

    /**
     * Fired by handler message 0. It mirrors showLeftXinAnim, so the success animation starts on
     * whichever of the two events comes second.
     */
    private void showRightXinAnim() {
        UmHelper.reportMateOtherClickXin();
        mate_tips_tv.setText(String.format(getString(R.string.mate_liked_other), tonick));
        right_xin.setVisibility(View.VISIBLE);
        sel_rightxin = true;
        if (sel_leftxin) {
            left_xin.setVisibility(View.GONE);
            right_xin.setVisibility(View.GONE);
            setAnim(false);
            showMateSuccessAnim();
        }
    }


    /**
     * Plays the success animation once from the mate_success.json asset. Listeners are removed
     * before one is added, so a repeat call does not stack callbacks. The end callback hands over
     * to matchSuccessToCall, whose flag ignores a second call while a request is open.
     */
    private void showMateSuccessAnim() {
        mate_success_anim.setVisibility(View.VISIBLE);
        mate_success_anim.setAnimation("mate_success.json");
        mate_success_anim.setRepeatCount(0);
        mate_success_anim.setRepeatMode(LottieDrawable.RESTART);
        mate_success_anim.playAnimation();
        mate_success_anim.removeAllAnimatorListeners();
        mate_success_anim.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                mate_tips_tv.setText(String.format(getString(R.string.mate_liked), tonick));
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                matchSuccessToCall();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    IRtcEngineEventHandler iRtcEngineEventHandler = new IRtcEngineEventHandler() {


    };

    /**
     * Created on the thread that constructs the activity, so its messages run on that thread. Only
     * what 0 is handled: the delayed step that lights the right heart.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                showRightXinAnim();
            }
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The on-screen back button and the hardware back key run the same steps; endMatching
            // follows from onStop once the activity stops.
            case R.id.mate_back:
                UmHelper.reportClickMateBack();
                leaveChannel();
                finish();
                break;
            case R.id.left_xin:
                // touid is empty between rounds after recoveryView, so taps in that gap are
                // ignored.
                if (!"".equals(touid)) {
                    showLeftXinAnim();
                }
                break;
            case R.id.skip_tv:
                // This only stops the bar; any request for the next round is left to the stop
                // listener registered in initView.
                tooway_progress.stop();
                UmHelper.reportClickMateNext();
                break;
            case R.id.video_connection_iv:
                // Without a clip, the placeholder acts as the unlock button.
                if ("".equals(tosmallvideourl)) {
                    showUnlockDialog();
                }
                break;
            case R.id.mate_jb:
                if (!"".equals(touid)) {
                    showReportDialog();
                }
                break;
        }
    }

    /**
     * Passes the current match id to the report dialog through its arguments.
     */
    private void showReportDialog() {
        ReportDialog reportDialog = new ReportDialog();
        Bundle bundle = new Bundle();
        bundle.putString("touid", touid);
        reportDialog.setArguments(bundle);
        reportDialog.show(getSupportFragmentManager(), "ReportDialog");
    }

    private void showUnlockDialog(){
        MateUnlockVipDialog mateUnlockVipDialog = new MateUnlockVipDialog();
        mateUnlockVipDialog.show(getSupportFragmentManager(),"MateUnlockVipDialog");
    }

    /**
     * Stops the preview, leaves the channel and releases the capture pipeline. It runs on back, on
     * a successful match and again in onDestroy, and each part is skipped when its object was
     * never created.
     */
    private void leaveChannel() {
        if (mRtcEngine != null) {
            mRtcEngine.stopPreview();
        }
        if (mRtcEngine != null) {
            mRtcEngine.leaveChannel();
        }
        if (mVideoManager != null) {
            mVideoManager.stopCapture();
            mVideoManager.deallocate();
        }
    }

    @Override
    protected void onNewIntent(Intent newintent) {
        super.onNewIntent(newintent);
        if (newintent != null) {
            initData(newintent);
        }
    }

    public void initImmersionBar() {
        ImmersionBar.with(this).titleBarMarginTop(top_view).init();
    }

    /**
     * Leaving the foreground ends matching on the server and closes the screen. This also runs
     * after a successful match has started MateConfirmActivity, so endMatching is sent in that
     * case as well.
     */
    @Override
    protected void onStop() {
        super.onStop();
        endMatching();
        finish();
    }

    /**
     * Asks the server to turn the match into a call. The flag turns repeat calls into no-ops and
     * is cleared on a code other than "1" or on an error, so the step can be tried again;
     * synchronized covers only the check-and-set, not the async request. The parameter is the
     * DESUtrl.encryptDES result for "touid=" plus the id, so touid 42 sends the cipher of
     * "touid=42".
     */
    public synchronized void matchSuccessToCall() {
        if (requestMatchSuccessToCall) {
            return;
        }
        requestMatchSuccessToCall = true;
        UmHelper.reportLightenupHeart();
        try {
            String params = DESUtrl.encryptDES("touid=" + touid);
            HttpUtil.getInstance()
                    .matchSuccessToCall(params)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseObserver<CommBean>() {
                        @Override
                        public void onNext(@NotNull CommBean commBean) {
                            if (commBean != null) {
                                if ("1".equals(commBean.getCode())) {
                                    // On code "1", the camera and channel are released before
                                    // MateConfirmActivity opens with the mode and paymode from the
                                    // reply. Then the bar is stopped, and with both hearts lit its
                                    // stop listener does not ask for a next round.
                                    leaveChannel();
                                    Intent intent = new Intent(MateActivity.this, MateConfirmActivity.class);
                                    intent.putExtra("touid", touid);
                                    intent.putExtra("tonick", tonick);
                                    intent.putExtra("toavatar", toavatar);
                                    intent.putExtra("mode", commBean.getResult().getMode());
                                    intent.putExtra("paymode", commBean.getResult().getPaymode());
                                    startActivity(intent);
                                    tooway_progress.stop();
                                    finish();
                                } else {
                                    requestMatchSuccessToCall = false;
                                    ToastUtil.show(commBean.getMsg());
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            requestMatchSuccessToCall = false;
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tells the server that matching has ended. The reply is not read, and an encryption error is
     * only printed.
     */
    public void endMatching() {
        try {
            String params = DESUtrl.encryptDES("");
            HttpUtil.getInstance()
                    .endMatching(params)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseObserver<CommBean>());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the next round unless a call request is pending. The screen is cleared only when
     * the reply carries code "1" and the activity is not finishing; any other reply leaves the old
     * match on screen.
     */
    public void goNextMatchWait() {
        if (requestMatchSuccessToCall) {
            return;
        }
        try {
            UmHelper.reportMateSkip();
            String params = DESUtrl.encryptDES("");
            HttpUtil.getInstance()
                    .goNextMatchWait(params)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseObserver<CommBean>() {
                        @Override
                        public void onNext(@NotNull CommBean commBean) {
                            if (!MateActivity.this.isFinishing()) {
                                if ("1".equals(commBean.getCode())) {
                                    recoveryView();
                                }
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.leaveChannel();
        iRtcEngineEventHandler = null;
        if (mAnimation != null) {
            mLeftAnimationX.cancel();
            mLeftAnimationY.cancel();
            mRightAnimationX.cancel();
            mRightAnimationY.cancel();
            mAnimation.cancel();
        }
        if (mVodPlayer != null) {
            mVodPlayer.stopPlay(true);
            mRemote_video_view.onDestroy();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            UmHelper.reportClickMateBack();
            leaveChannel();
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
