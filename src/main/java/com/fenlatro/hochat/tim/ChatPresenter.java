/*
 * Drives one chat screen for a single peer and conversation type. It pages history 20 messages at
 * a time, receives live messages through MessageEvent, and sends through the IM conversation; a
 * text send first passes a server check whose code picks a dialog, a toast or the actual send.
 * Server calls go through request(), which runs them on the io scheduler, delivers on the main
 * thread and tracks them in one CompositeDisposable. Call start() before use and stop() when the
 * screen goes away, because every callback checks stopped before touching the view.
 */
package com.fenlatro.hochat.tim;

import android.util.Log;

import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageOfflinePushSettings;
import com.tencent.imsdk.TIMTextElem;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.message.TIMConversationExt;
import com.fenlatro.hochat.R;
import com.fenlatro.hochat.net.BaseObserver;
import com.fenlatro.hochat.net.HttpUtil;
import com.fenlatro.hochat.tim.event.MessageEvent;
import com.fenlatro.hochat.tim.model.MessageFactory;
import com.fenlatro.hochat.util.Constant;
import com.fenlatro.hochat.util.DESUtrl;
import com.fenlatro.hochat.util.ResUtils;
import com.fenlatro.hochat.util.SPUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * 聊天界面逻辑：收发 IM 消息、分页历史、已读，以及发消息前的服务器扣费/权限检查
 */
public class ChatPresenter implements Observer {

    private static final String TAG = "ChatPresenter";
    /**
     * Upper bound on messages requested per history page.
     */
    private static final int PAGE_SIZE = 20;

    private final ChatView view;
    private final String identify;
    /**
     * Looked up once by type and peer; update() checks incoming messages against this type and
     * identify.
     */
    private final TIMConversation conversation;
    /**
     * Holds every server subscription made through request(); stop() clears it, which disposes
     * each one so a late reply never runs its handler.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * True while a history page loads; getMessage returns at once while it is set, so an
     * overlapping call is dropped, not queued.
     */
    private boolean gettingMessage;
    /**
     * Set by stop() and never cleared in this class. IM callbacks are not tied to the disposables,
     * so they test this flag before touching the view.
     */
    private boolean stopped;

    public ChatPresenter(ChatView view, String identify, TIMConversationType type) {
        this.view = view;
        this.identify = identify;
        this.conversation = TIMManager.getInstance().getConversation(type, identify);
    }

    /**
     * Registers for live messages before loading, so a message that arrives during the first load
     * is still shown. The null argument marks this as the first page, which also marks the
     * conversation read on success.
     */
    public void start() {
        MessageEvent.getInstance().addObserver(this);
        getMessage(null);
    }

    /**
     * stopped is set first, so a callback running during teardown already skips the view; clear()
     * disposes every request but leaves the container usable.
     */
    public void stop() {
        stopped = true;
        MessageEvent.getInstance().deleteObserver(this);
        disposables.clear();
    }

    /** New messages of this conversation are shown, then marked read. */
    @Override
    public void update(Observable observable, Object data) {
        if (stopped || !(data instanceof TIMMessage)) {
            return;
        }
        TIMMessage msg = (TIMMessage) data;
        TIMConversation c = msg.getConversation();
        // A message whose peer matches but whose conversation type differs is skipped, and so is
        // one with no conversation.
        if (c != null && identify.equals(c.getPeer()) && c.getType() == conversation.getType()) {
            view.showMessage(msg);
            // Marks the whole conversation read each time a message is shown, not just this one.
            readMessages();
        }
    }

    /** Sends without the server check; the message shows once the IM send is done (or failed). */
    public void sendMessage(final TIMMessage message) {
        // On failure the original message object is shown and then reported, so the view can flag
        // it as failed. On success only the message the SDK hands back is passed on.
        conversation.sendMessage(message, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int code, String desc) {
                Log.e(TAG, "send failed " + code + " " + desc);
                if (!stopped) {
                    view.showMessage(message);
                    view.onSendMessageFail(code, desc, message);
                }
            }

            @Override
            public void onSuccess(TIMMessage msg) {
                if (!stopped) {
                    view.onSendMessageSuccess(msg);
                }
            }
        });
    }

    /** Online messages (typing state, call invitations) are not kept and not shown. */
    public void sendOnlineMessage(TIMMessage message) {
        // Failures are only logged; the view gets no signal that the message did not go out.
        conversation.sendOnlineMessage(message, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int code, String desc) {
                Log.e(TAG, "online send failed " + code + " " + desc);
            }

            @Override
            public void onSuccess(TIMMessage msg) {
            }
        });
    }

    /** Asks the server (/api/sendMsg.ashx) whether this user may message touid, then sends. */
    public void sendTextMessage(final TIMMessage message, String touid) {
        // touserid is encrypted by param() before sending. A reply code of '1' sends the message,
        // '-1', '-2' and '-3' open the diamond, VIP and unlock dialogs, and any other code only
        // shows the server text.
        request(HttpUtil.getInstance().sendMsg(param("touserid=" + touid)), bean -> {
            // A missing result becomes an empty price, so the unlock dialog still receives a
            // string.
            String price = bean.getResult() == null ? "" : bean.getResult().getPrice();
            String code = String.valueOf(bean.getCode());
            if ("1".equals(code)) {
                sendMessage(message);
            } else if ("-1".equals(code)) {
                view.showDiamondDialog("-1");
            } else if ("-2".equals(code)) {
                view.showVipDialog();
            } else if ("-3".equals(code)) {
                view.showUnlockChatDialog(identify, bean.getMsg(), price);
            } else {
                view.showToast(bean.getMsg());
            }
        });
    }

    /**
     * last names the oldest message already shown, and null asks for the first page. The flag is
     * cleared in both callbacks before the stopped check, so a failed or late page never leaves
     * loading blocked.
     */
    public void getMessage(TIMMessage last) {
        if (gettingMessage) {
            return;
        }
        gettingMessage = true;
        final boolean first = last == null;
        new TIMConversationExt(conversation).getMessage(PAGE_SIZE, last, new TIMValueCallBack<List<TIMMessage>>() {
            @Override
            public void onError(int code, String desc) {
                gettingMessage = false;
                Log.e(TAG, "get message failed " + code + " " + desc);
            }

            @Override
            public void onSuccess(List<TIMMessage> list) {
                gettingMessage = false;
                if (stopped) {
                    return;
                }
                // Keeps only messages MessageFactory can wrap, since a null wrapper has no row to
                // render. For example, a page of 20 holding 2 unknown kinds passes 18 to the view.
                List<TIMMessage> shown = new ArrayList<>();
                for (TIMMessage m : list) {
                    if (MessageFactory.getMessage(m) != null) {
                        shown.add(m);
                    }
                }
                view.showMessage(shown);
                // Only the first page marks the conversation read; loading older pages does not.
                if (first) {
                    readMessages();
                }
            }
        });
    }

    public void readMessages() {
        // Passes no message and no callback, so the outcome of this call is never checked.
        new TIMConversationExt(conversation).setReadMessage(null, null);
    }

    /** /api/setblank.ashx with type 1 puts touid on the blacklist. */
    public void addBlackList(String touid) {
        // The server text is toasted whatever code comes back, success or not.
        request(HttpUtil.getInstance().setblank(param("touid=" + touid + "&type=1")), bean -> view.showToast(bean.getMsg()));
    }

    public void getUser1V1Price(String touid) {
        // Any reply other than '1' with a result is dropped silently and leaves the view
        // untouched.
        request(HttpUtil.getInstance().get1V1Price(param("touserid=" + touid)), bean -> {
            if ("1".equals(bean.getCode()) && bean.getResult() != null) {
                view.setOtherPrice(bean.getResult().getAudioprice(), bean.getResult().getVideoprice());
            }
        });
    }

    /** Fills the list header; a failed lookup (e.g. the assistant) passes null, which removes it. */
    public void getUserInfo(String touid) {
        request(HttpUtil.getInstance().getOtherDetails(param("touserid=" + touid)), bean -> {
            if ("1".equals(bean.getCode()) && bean.getResult() != null) {
                view.initHeadView(bean.getResult().getUserinfo());
            } else {
                view.initHeadView(null);
            }
        });
    }

    /**
     * Pays a gift through /api/sendGift.ashx (diamonds, not the bag) and, when sendMsg, tells the
     * peer with a gift message.
     */
    public void sendGift(String touid, final String giftname, final String gifturl, final String giftid,
                         final String giftnum, final boolean sendMsg, final String giftcost) {
        // Builds one query string and encrypts it whole; isbag and channel are fixed at 0 for
        // every gift sent through here.
        String p = param("touid=" + touid + "&giftid=" + giftid + "&giftnum=" + giftnum + "&isbag=0&channel=0");
        request(HttpUtil.getInstance().sendGift(p), bean -> {
            String code = String.valueOf(bean.getCode());
            // The gift notice goes out only after the server returns '1'. With sendMsg false, the
            // payment happens without any message to the peer.
            if ("1".equals(code)) {
                if (sendMsg) {
                    sendGiftMsg(giftname, gifturl, giftid, giftnum, giftcost);
                }
            } else if ("-1".equals(code)) {
                // The diamond dialog gets "4" here, but "-1" from sendTextMessage; each call site
                // passes its own value.
                view.showDiamondDialog("4");
            } else if ("-2".equals(code)) {
                view.showVipDialog();
            } else {
                view.showToast(bean.getMsg());
            }
        });
    }

    /** The IM gift notice TextMessage renders: "cusmsg_sendgift" followed by the gift JSON. */
    public void sendGiftMsg(String giftname, String gifturl, String giftid, String giftnum, String giftcost) {
        // Every value is put as a String, including the count, cost and timer, so receivers read
        // them as text.
        JSONObject json = new JSONObject();
        try {
            json.put("giftid", giftid);
            json.put("giftname", giftname);
            json.put("gifturl", gifturl);
            json.put("giftnum", giftnum);
            json.put("giftcost", giftcost);
            json.put("timer", System.currentTimeMillis() + "");
            json.put("pushtype", "cusmsg_sendgift");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        TIMMessage message = new TIMMessage();
        TIMTextElem marker = new TIMTextElem();
        marker.setText("cusmsg_sendgift");
        TIMTextElem body = new TIMTextElem();
        body.setText(json.toString());
        // Element order is the format: marker first, JSON second. Inserting another element ahead
        // of them would move the JSON out of element 1.
        message.addElement(marker);
        message.addElement(body);
        TIMMessageOfflinePushSettings push = new TIMMessageOfflinePushSettings();
        push.setEnabled(true);
        // The push title is the locally stored nickname, or empty when none is saved; the push
        // extension carries the same JSON as UTF-8 bytes.
        push.setTitle((String) SPUtils.get(Constant.u_nick, ""));
        push.setDescr(ResUtils.getString(R.string.type_msg_gift));
        push.setExt(json.toString().getBytes(Charset.forName("UTF-8")));
        message.setOfflinePushSettings(push);
        // Goes straight to sendMessage, so no second server check happens after sendGift has
        // charged.
        sendMessage(message);
    }

    /**
     * Encrypts the whole query string with DESUtrl.encryptDES. If that throws, the error is logged
     * and an empty string is returned, and the request is still made with it.
     */
    private static String param(String plain) {
        try {
            return DESUtrl.encryptDES(plain);
        } catch (Exception e) {
            Log.e(TAG, "encrypt failed", e);
            return "";
        }
    }

    /**
     * Subscribes on the io scheduler and observes on the main thread, so onResult may update the
     * view directly.
     */
    private <T> void request(io.reactivex.Observable<T> call, final Consumer<T> onResult) {
        call.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<T>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Adding each subscription here is what lets stop() cancel a request still
                        // in flight.
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(T t) {
                        if (stopped) {
                            return;
                        }
                        // Exceptions from onResult, such as a null field in the reply, are logged
                        // here instead of escaping onNext.
                        try {
                            onResult.accept(t);
                        } catch (Exception e) {
                            Log.e(TAG, "result handling failed", e);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Logs through BaseObserver, then shows the generic network-error toast
                        // unless stopped.
                        super.onError(e);
                        if (!stopped) {
                            view.showToast(ResUtils.getString(R.string.net_error));
                        }
                    }
                });
    }
}
