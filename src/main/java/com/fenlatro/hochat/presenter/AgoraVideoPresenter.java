/*
 * Runs one video call: a beauty-filter renderer is wired into a camera capture pipeline, the
 * processed frames are pushed into the RTC engine as a custom video source, and the remote user's
 * frames are drawn into a texture view. Callers set room data with setRoomData, build the
 * renderer, local GL preview and encoder settings with initFuRenderer, then call startCall to
 * start capture, join or switch the channel and bind the remote renderer. Engine callbacks pass
 * join and offline events to an AgoraListener, report the first decoded remote frame to the
 * server, and collect network quality samples and call duration. reportAnchorLiveNetQuality later
 * uploads and clears those samples, and dismiss stops capture and frees GL resources on the render
 * thread.
 */
package com.fenlatro.hochat.presenter;

import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.faceunity.nama.FURenderer;
import com.faceunity.nama.module.IMakeupModule;
import com.faceunity.nama.ui.FaceUnityView;
import com.faceunity.nama.utils.CameraUtils;
import com.fenlatro.hochat.R;
import com.fenlatro.hochat.agora.activitys.RTCBaseActivity;
import com.fenlatro.hochat.agora.processor.media.data.VideoCaptureConfigInfo;
import com.fenlatro.hochat.agora.processor.media.manager.VideoManager;
import com.fenlatro.hochat.agora.rtcwithfu.RtcEngineEventHandler;
import com.fenlatro.hochat.agora.sources.AgoraVideoSource;
import com.fenlatro.hochat.agora.sources.EffectHandler;
import com.fenlatro.hochat.model.BaseBean;
import com.fenlatro.hochat.net.BaseObserver;
import com.fenlatro.hochat.net.HttpUtil;
import com.fenlatro.hochat.util.Constant;
import com.fenlatro.hochat.util.DESUtrl;
import com.fenlatro.hochat.util.ResUtils;
import com.fenlatro.hochat.util.SPUtils;
import com.fenlatro.hochat.util.ToastUtil;

import io.agora.rtc.Constants;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.mediaio.AgoraTextureView;
import io.agora.rtc.mediaio.MediaIO;
import io.agora.rtc.video.VideoEncoderConfiguration;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;

/**
 * Registers itself with the activity's event handler in initFuRenderer, so engine callbacks reach
 * this class only after that call.
 */
public class AgoraVideoPresenter implements RtcEngineEventHandler {
    private final String TAG = AgoraVideoPresenter.class.getName();

    /**
     * Taken once from the weak reference in the constructor and kept as a strong field; it
     * supplies the worker, the RTC engine and the event handler.
     */
    private RTCBaseActivity mActivity;

    private AgoraListener listener = null;

    private FrameLayout mLocalViewContainer;

    private AgoraTextureView mRemoteContainer;

    /**
     * Set by the first joinChannel so later calls switch channel instead of joining again;
     * leaveChannel clears it.
     */
    private boolean mJoined = false;

    private boolean isCaller = false;
    private String otherid;
    private String userid;
    private String roomid;
    private boolean isMute = false;
    /**
     * When false, joinChannel and setupRemoteVideo return at once, leaving only the local preview
     * and capture setup.
     */
    private boolean mIfJoinChannel = true;
    /**
     * Numeric form of the other user's id, matched against the uid in onNetworkQuality; a
     * non-numeric id falls back to 1.
     */
    private int int_other_id = 1;
    /**
     * Overwritten by each stats callback, so the last reported duration is what the quality report
     * sends as livelength.
     */
    private int totalDuration = 0;

    //////////美颜//////////
    private VideoManager mVideoManager;
    private FURenderer mFURenderer;
    private GLSurfaceView mGLSurfaceViewLocal;

    /**
     * Written on the render thread; it keeps onSurfaceCreated from running again when the preview
     * is reattached, and dismiss resets it.
     */
    private volatile boolean mFUInit;

    private VideoCaptureConfigInfo mVideoCaptureConfigInfo;

    private EffectHandler mEffectHandler;
    private AgoraVideoSource mVideoSource;

    //网络质量
    private StringBuilder musb;
    private StringBuilder mdsb;
    private StringBuilder tusb;
    private StringBuilder tdsb;
    /**
     * Sample counts for the local user (mtxQualityNum) and the remote user (mrxQualityNum); each
     * caps its pair of strings at 100 samples.
     */
    private int mrxQualityNum = 0;
    private int mtxQualityNum = 0;
    /**
     * Copies of the room and peer ids kept apart from roomid and otherid, because leaveChannel
     * blanks those while the quality report still needs them afterwards.
     */
    private String uploadroomid = "";
    private String uploadtouid = "";

    public AgoraVideoPresenter(WeakReference<RTCBaseActivity> mActivity) {
        this.mActivity = mActivity.get();
        createNetSb();
    }

    private void createNetSb() {
        musb = new StringBuilder();//自己发到对方
        mdsb = new StringBuilder();//自己接收对方
        // Transmit and receive quality that the engine reports for the remote user's uid.
        tusb = new StringBuilder();
        tdsb = new StringBuilder();
    }


    /**
     * Must run before joinChannel, which returns early while otherid or roomid is empty. The local
     * user id comes from shared preferences. Example: uid "10023" gives int_other_id 10023, while
     * "abc" throws in Integer.valueOf and gives 1.
     */
    public void setRoomData(String roomid, String uid, boolean isCaller) {
        this.roomid = roomid;
        this.otherid = uid;
        this.isCaller = isCaller;
        this.uploadroomid = roomid;
        this.uploadtouid = uid;
        userid = (String) SPUtils.get(Constant.u_id, "");
        try {
            int_other_id = Integer.valueOf(uid);
        } catch (Exception e) {
            //防止str为非数字字符串
            int_other_id = 1;
        }

    }


    /**
     * Creates a new renderer and GL preview on every call but reuses the video manager, capture
     * config, effect handler and video source once they exist. It also enables video, registers
     * this handler and sets the broadcaster encoder profile.
     */
    public void initFuRenderer(FaceUnityView mFaceUnityView, FrameLayout localVideo,
                               AgoraTextureView remoteVideo, boolean ifJoinChannel) {
        mLocalViewContainer = localVideo;
        mRemoteContainer = remoteVideo;
        mIfJoinChannel = ifJoinChannel;
        //setting for beauty set
        mFURenderer = new FURenderer.Builder(mActivity)
                .setCameraType(Camera.CameraInfo.CAMERA_FACING_FRONT)
                .setInputImageOrientation(CameraUtils.getCameraOrientation(Camera.CameraInfo.CAMERA_FACING_FRONT))
                .setInputTextureType(1)
                .setOnTrackStatusChangedListener(new FURenderer.OnTrackStatusChangedListener() {
                    @Override
                    public void onTrackStatusChanged(int type, int status) {
                        Log.d(TAG, "onTrackStatusChanged() called with: type = [" + type + "], status = [" + status + "]");
                    }
                })
                .build();
        mFaceUnityView.setModuleManager(mFURenderer);
        mActivity.getWorker().getRtcEngine().enableVideo();
        mGLSurfaceViewLocal = new GLSurfaceView(mActivity);
        // The attach listener is added before the view goes into the container so the attach event
        // that starts the renderer is seen.
        bindSurfaceViewEvent();
        // Clearing the container first keeps repeated calls from stacking several previews.
        if (mLocalViewContainer.getChildCount() > 0) {
            mLocalViewContainer.removeAllViews();
        }
        mLocalViewContainer.addView(mGLSurfaceViewLocal, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        if (mVideoManager == null) {
            mVideoManager = com.fenlatro.hochat.agora.processor.media.manager.VideoManager.createInstance(mActivity);
        }
        if (mVideoCaptureConfigInfo == null) {
            mVideoCaptureConfigInfo = new VideoCaptureConfigInfo();
        }
        if (mEffectHandler == null) {
            mEffectHandler = new EffectHandler(mFURenderer);
        }


        // Capture runs at display size, 30 fps, front camera, with NV21 frames as byte arrays; the
        // fields are set before allocate so it reads this configuration.
        mVideoCaptureConfigInfo.setVideoCaptureWidth(Constant.Display_Width);
        mVideoCaptureConfigInfo.setVideoCaptureHeight(Constant.Display_Height);
        mVideoCaptureConfigInfo.setVideoCaptureFps(30);
        mVideoCaptureConfigInfo.setCameraFace(Camera.CameraInfo.CAMERA_FACING_FRONT);
        mVideoCaptureConfigInfo.setVideoCaptureFormat(VideoCaptureConfigInfo.CaptureFormat.NV21);
        mVideoCaptureConfigInfo.setVideoCaptureType(VideoCaptureConfigInfo.CaptureType.BYTE_ARRAY);
        mVideoManager.allocate(mVideoCaptureConfigInfo);
        mVideoManager.setRenderView(mGLSurfaceViewLocal);
        mVideoManager.connectEffectHandler(mEffectHandler);//将FURender设置到VideoManager

        // Built from the same capture config, so the source describes the frames the manager
        // produces.
        if (mVideoSource == null) {
            mVideoSource = new AgoraVideoSource(mVideoCaptureConfigInfo);
        }
        mActivity.getEventHandler().addEventHandler(this);
        // Encoder profile: 640x360 at 24 fps, 800 bitrate, locked to portrait, in the broadcaster
        // role.
        mActivity.getWorker().configEngine(Constants.CLIENT_ROLE_BROADCASTER, new VideoEncoderConfiguration(
                VideoEncoderConfiguration.VD_640x360, VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_24, 800,
                VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT));
    }

    /**
     * Turns on pushing, gives the source to the engine and attaches it to the render output before
     * capture starts, so the first captured frames already reach the engine. Runs on every
     * joinChannel.
     */
    private void setPushDataForAgora() {
        mVideoSource.enablePushDataForAgora(true);
        mActivity.getWorker().setVideoSource(mVideoSource);
        mVideoManager.attachConnectorToRender(mVideoSource);
        mVideoManager.startCapture();
    }

    private void bindSurfaceViewEvent() {
        mGLSurfaceViewLocal.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // onSurfaceCreated needs the GL context, so it is queued onto the render thread
                // rather than run on the UI thread.
                mVideoManager.runInRenderThread(new Runnable() {
                    @Override
                    public void run() {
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


    /**
     * The server report is posted to the UI thread, while the listener is called on the callback's
     * own thread. onUserJoined also fires the listener, so one peer can trigger onUserJoined
     * twice.
     */
    @Override
    public void onFirstRemoteVideoDecoded(final int uid, int width, int height, int elapsed) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                reprotVideoSuccess();
            }
        });

        if (listener != null) {
            listener.onUserJoined();
        }
    }

    /**
     * 成功加入频道
     */
    @Override
    public void onJoinChannelSuccess(String channel, final int uid, int elapsed) {
        Log.e(TAG, "channel:" + channel + "------uid:" + uid + "------elapsed:" + elapsed);
    }


    /**
     * 用户离线
     */
    @Override
    public void onUserOffline(int uid, int reason) {
        if (listener != null) {
            listener.onUserOffline();
        }
    }

    /**
     * 用户加入频道
     */
    @Override
    public void onUserJoined(final int uid, int elapsed) {
        if (listener != null) {
            listener.onUserJoined();
        }
    }

    @Override
    public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
        Log.e("onNetworkQuality", "uid:" + uid + "------txQuality:" + txQuality + "-----rxQuality:" + rxQuality);
        // uid 0 means the local user. Values 5 and 6 are the two worst levels on the engine's
        // quality scale, and either direction shows the low-network toast.
        if (uid == 0) {
            if (txQuality == 5 || txQuality == 6 || rxQuality == 5 || rxQuality == 6) {
                ToastUtil.show(ResUtils.getString(R.string.call_network_low));
            }
            // Each sample is appended with a dash, so samples 1 then 3 give "1-3-". The 100-sample
            // cap bounds the string until a successful report resets it.
            if (musb != null && mdsb != null && mtxQualityNum < 100) {
                musb = musb.append(txQuality).append("-");
                mdsb = mdsb.append(rxQuality).append("-");
                mtxQualityNum++;
            }

        } else if (int_other_id == uid) {
            if (txQuality == 5 || txQuality == 6) {
                ToastUtil.show(ResUtils.getString(R.string.call_network_otherlow));//对方网络不好
            }
            if (tusb != null && tdsb != null && mrxQualityNum < 100) {
                tusb = tusb.append(txQuality).append("-");
                tdsb = tdsb.append(rxQuality).append("-");
                mrxQualityNum++;
            }
        }
    }


    @Override
    public void onLeaveChannel(IRtcEngineEventHandler.RtcStats stats) {
        Log.e("AgoraListener", "onLeaveChannel");
        totalDuration = stats.totalDuration;
    }

    @Override
    public void onRtcStats(IRtcEngineEventHandler.RtcStats stats) {
        Log.e("AgoraListener", "onRtcStats");
        totalDuration = stats.totalDuration;
    }


    public void setAgoraListener(AgoraListener listener) {
        this.listener = listener;
    }

    /**
     * Joins first, which also starts capture, then binds the remote renderer; both steps do
     * nothing when mIfJoinChannel is false.
     */
    public void startCall(){
        joinChannel();
        initAgoraEngineAndJoinChannel();
    }

    /**
     * 设置远端视频
     */
    private void initAgoraEngineAndJoinChannel() {
        setupRemoteVideo(otherid);
    }


    /**
     * The remote view gets I420 byte-array frames. An empty uid skips the binding, and a
     * non-numeric uid is logged instead of thrown.
     */
    private void setupRemoteVideo(String uid) {
        if (!mIfJoinChannel) {
            return;
        }
        Log.e("setupRemoteVideo", "setupRemoteVideo");
        // Setup remote video to render
        if (!uid.equals("")) {//判断id是否有效
            mRemoteContainer.setBufferType(MediaIO.BufferType.BYTE_ARRAY);
            mRemoteContainer.setPixelFormat(MediaIO.PixelFormat.I420);
            Log.e(TAG, "setupRemoteVideo  UID=" + uid);
            try {
                mActivity.getWorker().getRtcEngine().setRemoteVideoRenderer(Integer.parseInt(uid), mRemoteContainer);
            } catch (NumberFormatException e) {
                Log.e(TAG, "setupRemoteVideo invalid UID=" + uid);
            }
        }
    }


    /**
     * Capture and push start before the join. The local user id from shared preferences is parsed
     * as the numeric uid. Only the first call while mJoined is false joins; later calls switch to
     * roomid.
     */
    public void joinChannel() {
        if (!mIfJoinChannel) {
            return;
        }
        if (otherid.equals("") || roomid.equals("")) {
            //判断id是否有效
            return;
        }
        setPushDataForAgora();
        if (mActivity.getWorker().getRtcEngine() != null) {
            if (!mJoined) {
                Log.e(TAG, " joinChannel:" + roomid);
                mActivity.getWorker().joinChannel(roomid, Integer.parseInt(userid));
                mJoined = true;
            } else {
                Log.e(TAG, "switchChannel");
                mActivity.getWorker().switchChannel(roomid, Integer.parseInt(userid));
            }
        }
    }


    /**
     * Blanking roomid and otherid makes later joinChannel calls return early until setRoomData
     * runs again; the upload ids and quality buffers are kept for the report.
     */
    public void leaveChannel() {
        if (mActivity.getRtcEngine() != null) {
            mJoined = false;
            otherid = "";
            roomid = "";
            mActivity.getRtcEngine().leaveChannel();
        }
    }


    /**
     * 静音
     */
    public void onLocalAudioMuteClicked(View view) {
        // The flag toggles, the icon follows it, and the engine is then told the new mute state.
        if (!isMute) {
            isMute = true;
            ((ImageView) view).setImageResource(R.mipmap.video_mute_mic);
        } else {
            isMute = false;
            ((ImageView) view).setImageResource(R.mipmap.video_switch_mic);
        }
        mActivity.getRtcEngine().muteLocalAudioStream(isMute);
    }

    /**
     * 释放美颜
     */
    public void dismiss() {
        Log.e(TAG, "dismiss()");
        mActivity.getWorker().getRtcEngine().disableVideo();
        if (mVideoManager != null) {
            Log.e(TAG, "dismiss()  stopCapture");
            mVideoManager.stopCapture();
            mVideoManager.runInRenderThread(new Runnable() {
                @Override
                public void run() {
                    Log.e(TAG, "dismiss()  runInRenderThread  run()");
                    if (mFURenderer != null) {
                        mFURenderer.onSurfaceDestroyed();
                        mFUInit = false;
                    }
                    // mEffectHandler is created in the same initFuRenderer call as the manager, so
                    // it exists whenever this branch runs.
                    mEffectHandler.deleteFBO();
                }
            });
            mVideoManager.deallocate();
        }
    }


    /**
     * 切换摄像头 同时设置美颜接口参数
     */
    public void onChangeCamera() {
        // The renderer is told the camera face and orientation read after the switch. Makeup
        // points are flipped (1) for the back camera and not (0) for the front.
        mVideoManager.switchCamera();
        if (mFURenderer != null) {
            mFURenderer.onCameraChanged(mVideoCaptureConfigInfo.getCameraFace(), mVideoManager.getCameraOrientation());
            IMakeupModule module = mFURenderer.getMakeupModule();
            if (module != null) {
                module.setIsMakeupFlipPoints(mVideoCaptureConfigInfo.getCameraFace() == Camera.CameraInfo.CAMERA_FACING_BACK ? 1 : 0);
            }
        }
    }


    /**
     * Callback for the call screen: onUserJoined when the peer joins or its first video frame
     * decodes, onUserOffline when the peer goes offline.
     */
    public interface AgoraListener {
        void onUserJoined();

        void onUserOffline();
    }

    /**
     * Encrypts "agorachannelid=<roomid>" and sends it on an io thread; the response code is logged
     * on the main thread. Network errors are ignored, and encryption failures are caught and
     * printed.
     */
    public void reprotVideoSuccess() {
        try {
            String s = DESUtrl.encryptDES("agorachannelid=" + roomid);
            Log.e("reprotVideoSuccess", s);
            HttpUtil.getInstance().vdeoCallWatchSuccess(s).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<BaseBean>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(BaseBean baseBean) {
                            Log.e("reprotVideoSuccess", baseBean.getCode());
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
     * Builds one encrypted query from the kept ids, the last duration and the four sample strings,
     * e.g. "…&livelength=120&selftxquality=1-2-&totxquality=…".
     */
    public void reportAnchorLiveNetQuality() {
        try {
            String s = DESUtrl.encryptDES("agorachannelid=" + uploadroomid + "&touserid=" + uploadtouid + "&livelength=" + totalDuration
                    + "&selftxquality=" + musb.toString() + "&totxquality=" + tusb.toString() + "&selfrxquality=" + mdsb.toString() + "&torxquality=" + tdsb.toString());
            HttpUtil.getInstance().reportAnchorLiveNetQuality(s).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseObserver<BaseBean>() {
                        @Override
                        public void onNext(BaseBean bean) {
                            super.onNext(bean);
                            // Buffers and counters are cleared only after a successful response,
                            // so a failed upload keeps its samples for the next attempt.
                            if (musb != null && tusb != null && mdsb != null && tdsb != null) {
                                musb.setLength(0);
                                tusb.setLength(0);
                                mdsb.setLength(0);
                                tdsb.setLength(0);
                                mrxQualityNum = 0;
                                mtxQualityNum = 0;
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
