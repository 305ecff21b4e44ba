/*
 * Keeps a one-second tick running during a matched video call and, on the caller's side, asks the
 * server to charge once every 60 ticks. start stores the room, the peer and the user's own id,
 * opens a C2C conversation with the peer and schedules the first tick; later calls to start are
 * ignored. A charge reply of code "0" or "-1", or a failed charge request, ends the call in two
 * ways. requestEndVideo tells the server, and sendHangupMsg sends the peer a custom message whose
 * successful send triggers listener.stopVideo. destroy stops the ticks and disposes the tracked
 * subscriptions.
 */
package com.fenlatro.hochat.presenter;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageOfflinePushSettings;
import com.tencent.imsdk.TIMValueCallBack;
import com.fenlatro.hochat.model.MatchingVideoCostBean;
import com.fenlatro.hochat.net.HttpUtil;
import com.fenlatro.hochat.util.Constant;
import com.fenlatro.hochat.util.DESUtrl;
import com.fenlatro.hochat.util.SPUtils;
import com.fenlatro.hochat.util.ToastUtil;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONException;
import org.json.JSONObject;

public class FloatingCostPresenter {
    private final String TAG = FloatingCostPresenter.class.getName();
    private CompositeDisposable mCompositeDisposable;
    private TIMConversation conversation;
    private CostListener listener;
    private String userid;
    private String roomid;
    private String other_id;
    /**
     * Both counters go up on every tick; videotime is only logged here, while costTime drives
     * charging and wraps back to 0 at 60.
     */
    public int videotime = 10, costTime = 0;
    /**
     * start sets this and nothing in this class clears it, so each instance drives a single call.
     */
    private boolean isStart = false;
    private boolean isCaller = false;

    public void start(boolean isCaller, int video, int costtime, String other, String room) {
        if (isStart) {
            return;
        } else {
            isStart = true;
        }
        costTime = costtime;
        videotime = video;
        roomid = room;
        other_id = other;
        this.isCaller = isCaller;
        // The user's own id from shared preferences, or an empty string if none is stored; it goes
        // into the hang-up message as from_userid.
        userid = (String) SPUtils.get(Constant.u_id, "");
        // sendHangupMsg sends through this conversation, so start must run before any hang-up is
        // sent.
        conversation = TIMManager.getInstance().getConversation(TIMConversationType.C2C, other);
        handler.sendEmptyMessageDelayed(0, 1000);
    }

    //匹配通话 扣费
    public void matchingVideoCost() {
        Log.e("MateCost","service 扣费");
        // If encryptDES throws, md5d stays null and is still passed to the request.
        String md5d = null;
        try {
            md5d = DESUtrl.encryptDES("agorachannelid=" + roomid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpUtil.getInstance().matchingVideoCost(md5d)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<MatchingVideoCostBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(MatchingVideoCostBean o) {
                        // Code "0" shows the server's message and ends the call, code "1" leaves
                        // the call running, "-1" asks the listener to offer a top-up and ends the
                        // call, and any other code does nothing.
                        if (o.getCode().equals("0")) {
                            ToastUtil.show(o.getMsg());
                            requestEndVideo();
                            sendHangupMsg();
                        } else if (o.getCode().equals("1")) {
                            MatchingVideoCostBean.ResultBean result = o.getResult();
                            int price = Integer.parseInt(result.getDiamond());
                            int cointime = Integer.parseInt(result.getPrice());
                        } else if (o.getCode().equals("-1")) {
                            //余额不足
                            if (listener != null) {
                                listener.showPayCallDiamondDialog();
                            }
                            requestEndVideo();
                            sendHangupMsg();
                        }

                    }

                    @Override
                    public void onError(Throwable e) {

                        // A failed charge request ends the call the same way a refused charge
                        // does.
                        Log.e(TAG, "扣费异常onError");
                        requestEndVideo();
                        sendHangupMsg();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    //停止通话
    public void sendHangupMsg() {
        try {
            TIMMessage msg = new TIMMessage();
            TIMCustomElem elem = new TIMCustomElem();
            // The peer recognises the hang-up by this description; the payload is a JSON object
            // with from_userid and channelId, turned into bytes with the platform charset, which
            // is UTF-8 on Android.
            elem.setDesc("matching_call_end");
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("from_userid", userid);
            jsonObject.put("channelId", roomid);
            elem.setData(jsonObject.toString().getBytes());
            TIMMessageOfflinePushSettings settings = new TIMMessageOfflinePushSettings();
            settings.setEnabled(false);
            msg.setOfflinePushSettings(settings);
            // A non-zero result from addElement means the element was not attached; the method
            // then returns without sending, so stopVideo is not called.
            if (msg.addElement(elem) != 0) {
                return;
            }
            conversation.sendOnlineMessage(msg, new TIMValueCallBack<TIMMessage>() {

                // Send failures are ignored, so listener.stopVideo runs only after a successful
                // send.
                @Override
                public void onError(int arg0, String arg1) {
                }

                @Override
                public void onSuccess(TIMMessage arg0) {
                    if (listener != null)
                        listener.stopVideo();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void requestEndVideo() {
        Log.e(TAG, "结束匹配视频通话");
        String md5d = null;
        try {
            md5d = DESUtrl.encryptDES("agorachannelid=" + roomid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The reply is ignored and errors are only logged; this subscription is not added to the
        // composite, so destroy does not cancel it.
        HttpUtil.getInstance().endMatchingVideo(md5d)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(commBean -> {
                    return;
                }, throwable -> Log.e(TAG, "结束匹配视频通话 onError", throwable));
    }

    public void addDisposable(Disposable disposable) {
        // unDisposable disposes the composite and nulls it, and a disposed CompositeDisposable at
        // once disposes anything added to it, so a fresh one is created here before adding.
        if (mCompositeDisposable == null || mCompositeDisposable.isDisposed()) {
            mCompositeDisposable = new CompositeDisposable();
        }
        mCompositeDisposable.add(disposable);
    }

    public void unDisposable() {
        if (mCompositeDisposable != null) {
            // Uses dispose rather than clear, so this composite cannot be reused; addDisposable
            // builds a new one on the next subscription.
            mCompositeDisposable.dispose();
            mCompositeDisposable = null;
        }
    }

    public void destroy() {
        if (handler != null) {
            // Dropping all pending messages stops the tick chain, because each tick is scheduled
            // by the one before it.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        unDisposable();
    }

    public void setListener(CostListener listener) {
        this.listener = listener;
    }

    public interface CostListener {
        void stopVideo();

        void showPayCallDiamondDialog();
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the presenter, so
     * construction must happen on a thread with a Looper, such as the main thread, where
     * handleMessage then runs.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                Log.e("MateCost","FloatingCostPresenter costTime="+costTime+"  videotime="+videotime);
                videotime++;
                costTime++;
                // costTime must reach exactly 60. With a starting costtime of 55, the first charge
                // comes after 5 ticks and then every 60 ticks after that.
                if (costTime == 60) {
                    costTime = 0;
                    // Only the caller pays; the callee keeps counting without charging.
                    if (isCaller) {
                        matchingVideoCost();
                    }
                }
                handler.sendEmptyMessageDelayed(0, 1000);
            }
        }
    };
}
