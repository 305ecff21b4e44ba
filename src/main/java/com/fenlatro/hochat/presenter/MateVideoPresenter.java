/*
 * Runs one matched video call between the local user and one other party. setData reads the local
 * identity from SPUtils and the call details from a Bundle, decides which side is the other party
 * and whether this user is the caller, opens a C2C conversation with that party and registers for
 * incoming IM messages. For the caller, start sends a first charge request and begins a one-second
 * Handler tick that charges again every 60 ticks. Server requests go through HttpUtil with
 * DES-encrypted parameters, and IM messages carry hang-up, gift and gift-request signals in both
 * directions. detach stops the ticks, disposes tracked requests and unregisters the listener.
 */
package com.fenlatro.hochat.presenter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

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
import com.fenlatro.hochat.model.CommBean;
import com.fenlatro.hochat.model.MatchingVideoCostBean;
import com.fenlatro.hochat.model.SendGiftBean;
import com.fenlatro.hochat.net.HttpUtil;
import com.fenlatro.hochat.ui.base.BasePresenter;
import com.fenlatro.hochat.ui.base.BaseView;
import com.fenlatro.hochat.util.ConditionUtil;
import com.fenlatro.hochat.util.Constant;
import com.fenlatro.hochat.util.DESUtrl;
import com.fenlatro.hochat.util.ResUtils;
import com.fenlatro.hochat.util.SPUtils;
import com.fenlatro.hochat.util.ToastUtil;
import com.fenlatro.hochat.util.UmHelper;
import com.fenlatro.hochat.view.MateVideoView;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MateVideoPresenter implements BasePresenter, TIMMessageListener {

    private String nick, avatar, gender, userid, roomid;
    private String tonick, toavatar, touid, videoprice, videoincome, toage, tonationalflag;
    private String fromuid, fromnick, fromavatar;
    /**
     * Values for the other party, chosen in setData by comparing the local user's values with the
     * from-side values.
     */
    private String other_nick, other_avatar, other_id;
    private final String TAG = MateVideoPresenter.class.getName();
    private MateVideoView view;
    private CompositeDisposable mCompositeDisposable;
    /**
     * True only when the local user id equals fromuid; only the caller runs the charging timer in
     * start.
     */
    private boolean isCaller = false;
    /**
     * C2C conversation with other_id, used by every send method; it stays null until setData runs.
     */
    private TIMConversation conversation;
    private boolean canAcceptInvite = true;
    /**
     * Seconds counted toward the next charge, seeded from the Bundle's "costTime" (0 if absent)
     * and reset to 0 each time it reaches 60.
     */
    public int costTime = 0;

    public MateVideoPresenter() {

    }

    /**
     * Must run before start, the send methods and requestSendGift, because it fills roomid,
     * other_id and conversation, which they read. The SPUtils values default to "", so the equals
     * calls below run on non-null receivers.
     */
    public void setData(Bundle bundle) {
        userid = (String) SPUtils.get(Constant.u_id, "");
        nick = (String) SPUtils.get(Constant.u_nick, "");
        avatar = (String) SPUtils.get(Constant.u_avatar, "");
        gender = (String) SPUtils.get(Constant.u_gender, "");

        roomid = bundle.getString("agorachannelid");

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
        costTime = bundle.getInt("costTime", 0);

        // Each field is compared on its own. Example: local userid "A", fromuid "A", touid "B"
        // gives other_id "B"; with fromuid "B" the result is again "B", taken from fromuid.
        other_id = userid.equals(fromuid) ? touid : fromuid;
        other_nick = nick.equals(fromnick) ? tonick : fromnick;
        other_avatar = avatar.equals(fromavatar) ? toavatar : fromavatar;
        // 是拨出方
        isCaller = userid.equals(fromuid);

        conversation = TIMManager.getInstance().getConversation(TIMConversationType.C2C, other_id);

        // Makes onNewMessages receive incoming messages; removeMessageListener, called from
        // detach, undoes this.
        TIMManager.getInstance().addMessageListener(this);
    }

    @Override
    public void start() {
        Log.e(TAG, "启动匹配扣费");
        // Only the caller is charged: the first charge is sent at once, then what-0 ticks start
        // one second later.
        if (isCaller) {
            matchingVideoCost(true);
            handler.sendEmptyMessageDelayed(0, 1000);
        }
    }


    @Override
    public void attach(BaseView view) {
        this.view = (MateVideoView) view;
    }

    @Override
    public void addDisposable(Disposable d) {
        // A disposed CompositeDisposable cannot accept new items, so a fresh one is created after
        // unDisposable.
        if (mCompositeDisposable == null || mCompositeDisposable.isDisposed()) {
            mCompositeDisposable = new CompositeDisposable();
        }
        mCompositeDisposable.add(d);
    }

    /**
     * 匹配视频扣费
     */
    public void matchingVideoCost(boolean is_first) {

        // Sends one charge request for the current channel. Code "1" may schedule the low-balance
        // prompt, "0" ends the call and closes the activity, "-1" shows the end layout, and a
        // request error also ends the call.
        Log.e("MateCost", "扣费");
        String params = null;
        try {
            params = DESUtrl.encryptDES("agorachannelid=" + roomid);
        } catch (Exception e) {
            e.printStackTrace();
        }

        HttpUtil.getInstance().matchingVideoCost(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<MatchingVideoCostBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(MatchingVideoCostBean costBean) {
                        if ("1".equals(costBean.getCode())) {
                            // prepaypop is taken as seconds. Example: "30" posts what 1 after
                            // 30000 ms, which shows the pay-diamond dialog with type "3"; a value
                            // of 0 or below schedules nothing.
                            int aheadTime = Integer.parseInt(costBean.getResult().getPrepaypop());
                            if (aheadTime > 0)
                                handler.sendEmptyMessageDelayed(1, aheadTime * 1000);
                        } else if ("0".equals(costBean.getCode())) {
                            Log.e(TAG, "扣费异常code=0");
                            ToastUtil.show(costBean.getMsg());
                            // Stops the per-second tick first so no further charges fire, then
                            // ends the call on the server, tells the other party through IM, and
                            // closes the screen.
                            handler.removeMessages(0);
                            requestEndVideo();
                            sendHangupMsg();
                            view.closeActivity();
                        } else if ("-1".equals(costBean.getCode())) {
                            UmHelper.reportCallingNoDiamond();
                            Log.e(TAG, "钻石不足");
                            // Unlike code "0", the activity stays open here and the view shows its
                            // end-of-video layout instead.
                            handler.removeMessages(0);
                            if (view != null)
                                view.showEndVideoLayout();
                            requestEndVideo();
                            sendHangupMsg();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "扣费异常onError");
                        // A failed charge request also ends the call on the server and sends the
                        // hang-up message to the other party.
                        view.showNetError();

                        requestEndVideo();
                        sendHangupMsg();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * What 0 is the one-second billing tick, which reposts itself; what 1 is the low-balance
     * prompt. detach removes every pending message and sets this field to null.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Example: counting from 0, the 60th tick resets the count and charges again,
                    // so after the first charge in start, charges repeat about every 60 seconds. A
                    // Bundle value of 30 brings the first repeat after 30 ticks.
                    costTime++;
                    if (costTime == 60) {
                        costTime = 0;
                        matchingVideoCost(false);
                    }
                    // Reposted on every tick, so the count keeps running until removeMessages(0)
                    // or detach clears it.
                    handler.sendEmptyMessageDelayed(0, 1000);
                    break;
                case 1:
                    if (view != null)
                        view.showPayCallDiamondDialog("", "3");
                    break;
            }
        }
    };

    /**
     * 结束视频通话
     */
    public void requestEndVideo() {
        // The server result is ignored and a failure is only logged. This subscription is not
        // added to the CompositeDisposable, so detach does not cancel it.
        Log.e(TAG, "结束匹配视频通话");
        String params = null;
        try {
            params = DESUtrl.encryptDES(("agorachannelid=" + roomid));
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpUtil.getInstance().endMatchingVideo(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(endVideoBean -> {
                }, e -> Log.e(TAG, "end matching video request failed"));
    }

    /**
     * 关闭匹配状态
     */
    public void endMatching() {
        // The activity is closed both when the request succeeds and when it fails, as long as a
        // view is still attached.
        String params = "";
        try {
            params = DESUtrl.encryptDES("");
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpUtil.getInstance().endMatching(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(commBean -> {
                    if (view != null)
                        view.closeActivity();
                }, e -> {
                    if (view != null)
                        view.closeActivity();
                });
    }

    /**
     * 请求，发送礼物
     */
    public void requestSendGift(final String giftname, final String gifturl, final String giftid, final String giftnum, final String svgaurl
            , final boolean isShowFly, final String giftprice) {

        // The server charges for the gift first; the IM gift message goes out only on code "1".
        // Code "-1" opens the diamond dialog, and any other code shows the server's message.
        String params = "";
        try {
            // The recipient is other_id rather than touid, so the gift reaches the other party
            // whichever side started the call.
            params = DESUtrl.encryptDES("touid=" + other_id + "&giftid=" + giftid + "&giftnum=" + giftnum);
        } catch (Exception e) {
            e.printStackTrace();
        }

        HttpUtil.getInstance().sendGift(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SendGiftBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(SendGiftBean commBean) {
                        if (commBean.getCode().equals("1")) {
                            sendGiftMsg(giftname, gifturl, giftid, giftnum, svgaurl, giftprice);
                        } else if ("-1".equals(commBean.getCode())) {
                            view.showAskGiftDiamondDialog();
                        } else {
                            ToastUtil.show(commBean.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "送礼物网络异常");
                        view.showNetError();
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    @Override
    public void unDisposable() {
        if (mCompositeDisposable != null) {
            mCompositeDisposable.dispose();
        }
    }

    @Override
    public void detach() {
        // Order of teardown: dispose tracked requests, clear the handler so no tick or prompt
        // fires without a view, drop the conversation, unregister the IM listener, then drop the
        // view.
        Log.e("receive_tim", TAG + "  detach");
        unDisposable();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        if (conversation != null) {
            conversation = null;
        }

        removeMessageListener();

        view = null;
    }

    public void removeMessageListener() {
        TIMManager.getInstance().removeMessageListener(this);
    }

    /**
     * Sends a custom element with desc "matching_call_end" and JSON holding from_userid and
     * channelId. The receiving onNewMessages checks both values against its own other_id and
     * roomid. The message goes through sendOnlineMessage with offline push disabled, and both send
     * callbacks do nothing.
     */
    public void sendHangupMsg() {
        try {
            TIMMessage Msg = new TIMMessage();
            TIMCustomElem elem = new TIMCustomElem();
            elem.setDesc("matching_call_end");
            JSONObject json = new JSONObject();
            json.put("from_userid", userid);
            json.put("channelId", roomid);
            elem.setData(json.toString().getBytes());


            TIMMessageOfflinePushSettings pushSettings
                    = new TIMMessageOfflinePushSettings();
            pushSettings.setEnabled(false);
            Msg.setOfflinePushSettings(pushSettings);

            // A non-zero result means the element was not added, and the message is then not sent.
            if (Msg.addElement(elem) != 0) {
                return;
            }

            conversation.sendOnlineMessage(Msg, new TIMValueCallBack<TIMMessage>() {//发送消息回调
                @Override
                public void onError(int code, String desc) {//发送消息失败
                    //错误码code和错误描述desc，可用于定位请求失败原因
                }

                @Override
                public void onSuccess(TIMMessage msg) {//发送消息成功
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 提醒送礼物
     *
     * @param giftname
     * @param gifturl
     * @param giftid
     * @param giftnum
     * @param svgaurl
     */
    public void sendAskGiftMsg(String giftname, String gifturl, String giftid, String giftnum, String value, String svgaurl) {
        // Builds two text elements: the marker "cusmsg_askgift" first and the JSON payload second.
        // onNewMessages on the receiving side reads element 0 as the marker and element 1 as the
        // JSON, so this order is required. Offline push is enabled with the local nick as title,
        // and the same JSON is attached as its ext in UTF-8.
        try {
            TIMMessage Msg = new TIMMessage();


            TIMTextElem elem = new TIMTextElem();
            elem.setText("cusmsg_askgift");

            JSONObject json = new JSONObject();
            json.put("giftid", giftid);
            json.put("giftname", giftname);
            json.put("gifturl", gifturl);
            json.put("giftnum", giftnum);
            json.put("giftcost", value);
            // The current time in milliseconds, sent as a string.
            json.put("timer", System.currentTimeMillis() + "");
            json.put("pushtype", "cusmsg_askgift");
            json.put("svgaurl", svgaurl);

            String pushInfoStr = json.toString();


            TIMTextElem extTxtElem = new TIMTextElem();
            extTxtElem.setText(pushInfoStr);

            TIMMessageOfflinePushSettings pushSettings
                    = new TIMMessageOfflinePushSettings();
            pushSettings.setEnabled(true);
            pushSettings.setTitle(nick);
            pushSettings.setDescr(ResUtils.getString(R.string.type_msg_gift));
            // This getBytes("utf-8") call is the only source of the UnsupportedEncodingException
            // caught below.
            pushSettings.setExt(json.toString().getBytes("utf-8"));

            Msg.setOfflinePushSettings(pushSettings);

            if (Msg.addElement(elem) != 0) {
                return;
            }
            if (Msg.addElement(extTxtElem) != 0) {
                return;
            }
            conversation.sendMessage(Msg, new TIMValueCallBack<TIMMessage>() {//发送消息回调
                @Override
                public void onError(int code, String desc) {//发送消息失败
                    //错误码code和错误描述desc，可用于定位请求失败原因
                }

                @Override
                public void onSuccess(TIMMessage msg) {//发送消息成功

                }

            });
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same marker-then-JSON layout with "cusmsg_sendgift", but the push carries no ext.
     * On success the sender's own view plays the gift with true as the first argument, while the
     * receiver's onNewMessages passes false.
     */
    public void sendGiftMsg(final String giftname, final String gifturl, final String giftid, final String giftnum, final String svgaurl, final String giftprice) {
        try {
            TIMMessage Msg = new TIMMessage();


            TIMTextElem elem = new TIMTextElem();
            elem.setText("cusmsg_sendgift");

            JSONObject json = new JSONObject();
            json.put("giftid", giftid);
            json.put("giftname", giftname);
            json.put("gifturl", gifturl);
            json.put("giftnum", giftnum);
            json.put("svgaurl", svgaurl);
            json.put("giftprice", giftprice);

            String pushInfoStr = json.toString();


            TIMTextElem extTxtElem = new TIMTextElem();
            extTxtElem.setText(pushInfoStr);

            TIMMessageOfflinePushSettings pushSettings
                    = new TIMMessageOfflinePushSettings();
            pushSettings.setEnabled(true);
            pushSettings.setTitle(nick);
            pushSettings.setDescr(ResUtils.getString(R.string.type_msg_gift));

            Msg.setOfflinePushSettings(pushSettings);

            if (Msg.addElement(elem) != 0) {
                return;
            }
            if (Msg.addElement(extTxtElem) != 0) {
                return;
            }
            conversation.sendMessage(Msg, new TIMValueCallBack<TIMMessage>() {//发送消息回调
                @Override
                public void onError(int code, String desc) {//发送消息失败
                    //错误码code和错误描述desc，可用于定位请求失败原因
                }

                @Override
                public void onSuccess(TIMMessage msg) {//发送消息成功
                    if (view != null)
                        view.showGiftFlyMsg(true, giftid, giftname, gifturl, giftnum, svgaurl, giftprice);
                }

            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 新消息回调
     *
     * @param msgs
     */
    @Override
    public boolean onNewMessages(List<TIMMessage> msgs) {
        // Element 0 of each message decides how it is handled. The text markers "cusmsg_sendgift"
        // and "cusmsg_askgift", and the custom "matching_call_end", are acted on only when the
        // sender equals other_id. "matching_addincome" is accepted from any sender.
        for (TIMMessage timMessage : msgs) {
            TIMElem elem = timMessage.getElement(0);
            String sender = "";
            if (elem.getType() == TIMElemType.Text) {
                TIMTextElem e = (TIMTextElem) elem;
                if (e.getText().equals("cusmsg_sendgift")) {
                    sender = timMessage.getSender();
                    if (!sender.equals(other_id))
                        continue;

                    // Element 1 is cast to a text element and read as the JSON payload that
                    // sendGiftMsg placed after the marker.
                    TIMElem tep = timMessage.getElement(1);
                    TIMTextElem tet = (TIMTextElem) tep;

                    String txt = tet.getText();
                    try {
                        JSONObject object = new JSONObject(txt);
                        String giftId = object.getString("giftid");
                        String giftName = object.getString("giftname");
                        String giftUrl = object.getString("gifturl");
                        String giftNum = object.getString("giftnum");
                        String svgaUrl = object.getString("svgaurl");
                        // giftprice is optional: getString throws when the key is absent, and the
                        // inner catch keeps "0". The other keys are required, and a missing one
                        // skips the message.
                        String giftPrice = "0";
                        try {
                            giftPrice = object.getString("giftprice");
                        } catch (Exception e1) {
                        }

                        if (view != null) {
                            view.showGiftFlyMsg(false, giftId, giftName, giftUrl, giftNum, svgaUrl, giftPrice);
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                } else if (e.getText().equals("cusmsg_askgift")) {
                    sender = timMessage.getSender();
                    if (!sender.equals(other_id))
                        continue;
                    TIMElem tep = timMessage.getElement(1);
                    TIMTextElem tet = (TIMTextElem) tep;

                    String txt = tet.getText();
                    try {
                        JSONObject object = new JSONObject(txt);
                        String giftId = object.getString("giftid");
                        String giftName = object.getString("giftname");
                        String giftUrl = object.getString("gifturl");
                        String giftNum = object.getString("giftnum");
                        String giftCost = object.getString("giftcost");
                        String svgaUrl = object.getString("svgaurl");


                        if (view != null)
                            view.showAskGiftDialog(giftId, giftName, giftUrl, giftNum, giftCost, svgaUrl,
                                    timMessage.getMsgUniqueId() + "", timMessage.getSender());

                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            } else if (elem.getType() == TIMElemType.Custom) {
                TIMCustomElem customElem = (TIMCustomElem) elem;
                String desc = customElem.getDesc();

                if (desc.equals("matching_call_end")) {
                    sender = timMessage.getSender();
                    if (!sender.equals(other_id))
                        continue;

                    String data = new String(customElem.getData());
                    JSONObject json = null;
                    try {
                        json = new JSONObject(data);
                        String senderId = json.getString("from_userid");
                        String channelId = json.getString("channelId");

                        // Both values must match, so a hang-up from the same party for another
                        // channel is ignored. Example: roomid "r2" with channelId "r1" does
                        // nothing.
                        if (senderId.equals(other_id)
                                && channelId.equals(roomid)) {
                            if (view != null)
                                view.matchingCallEnd();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else if (desc.equals("matching_addincome")) {
                    String data = new String(customElem.getData());
                    JSONObject json = null;
                    try {
                        json = new JSONObject(data);
                        // Both "income" and "msg" are required; if either is missing, the
                        // JSONException is caught and the view is not updated.
                        String income = json.getString("income");
                        String income_msg = json.getString("msg");
                        if (view != null)
                            view.matching_addincome(income, income_msg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    continue;
                }
            }

        }
        return false;
    }

    /**
     * 向指定ID发起匹配视频
     */
    public void startMatchingVideo() {
        // Requests a matched video with touid. Code "-6" falls back to recommendations and carries
        // the server message along, "-1" opens the pay dialog with type "1", "1" sets the match
        // state, and other codes show the message. This subscription is not tracked, so detach
        // does not cancel it.
        String params = "";
        try {
            params = DESUtrl.encryptDES("touid=" + touid);
        } catch (Exception e) {
            e.printStackTrace();
        }

        HttpUtil.getInstance().startMatchingVideo(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CommBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(CommBean bean) {
                        Log.e(TAG, "指定ID开始匹配  code=" + bean.getCode());
                        if (bean.getCode().equals("-6")) {
                            // 默认推荐
                            getRecommend(bean.getMsg());
                        } else if (bean.getCode().equals("-1")) {
                            if (view != null) {
                                // 余额不足
                                view.showPayCallDiamondDialog(bean.getMsg(), "1");
                            }
                        } else if (bean.getCode().equals("1")) {
                            ConditionUtil.setMateState(true);
                        } else {
                            ToastUtil.show(bean.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.show("Matching exception");
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    /**
     * 推荐
     *
     * @param msg
     */
    private void getRecommend(String msg) {
        // Code "0" shows the message passed in from startMatchingVideo, unless it is empty. Code
        // "1" with a non-empty list puts the whole response (as a Parcelable) and its message into
        // a Bundle for the recommend dialog. An empty list, other codes and errors do nothing.
        String params = "";
        try {
            params = DESUtrl.encryptDES("fromtype=1");
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpUtil.getInstance().getRecommend(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(recommendBean -> {
                    if (null == recommendBean) {
                        return;
                    }
                    String code = recommendBean.getCode();
                    Log.e(TAG, "获取推荐  code=" + recommendBean.getCode());
                    if (code.equals("0")) {
                        // 请求失败
                        if (!msg.equals("")) {
                            ToastUtil.show(msg);
                        }
                    } else if (code.equals("1")) {
                        if (recommendBean.getResult().getRecommendlist().size() > 0) {
                            Log.e(TAG, "获取推荐  size=" + recommendBean.getResult().getRecommendlist().size());
                            // 有推荐
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("recommend", recommendBean);
                            bundle.putString("title_msg", recommendBean.getMsg());
                            if (view != null) {
                                view.showRecommendDialog(bundle);
                            }
                        }
                    }
                }, e -> {
                    // 获取推荐失败
                });
    }

    /**
     * 开始匹配
     */
    public void startMatching() {
        // Any response, whatever its code, sets the match state and closes the activity; a request
        // error only shows a toast.
        String params = "";
        try {
            params = DESUtrl.encryptDES("matchtype=0&autostate=0");
        } catch (Exception e) {
            e.printStackTrace();
        }

        HttpUtil.getInstance().startMatching(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CommBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(CommBean bean) {
                        // When the view is already detached, the method returns here and the match
                        // state is left unchanged.
                        if (null == view) {
                            return;
                        }
                        ConditionUtil.setMateState(true);

                        view.closeActivity();
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.show("Matching exception");
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

}
