/*
 * Unlike the SDK, which also keeps messages in a local database, sent messages live only in this
 * object's list, and each send is an HTTP POST run on Relay.IO with its outcome posted back
 * through Relay.main().
 */
package com.tencent.imsdk;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Stand-in for the Tencent IM 4.x conversation: sends through the stand-in server's IM relay (POST im/send). */
public class TIMConversation {
    private final TIMConversationType type;
    private final String peer;
    private final List<TIMMessage> messages = new ArrayList<>();

    TIMConversation(TIMConversationType type, String peer) {
        this.type = type;
        this.peer = peer;
    }

    public TIMConversationType getType() {
        return type;
    }

    public String getPeer() {
        return peer;
    }

    public void sendMessage(TIMMessage msg, TIMValueCallBack<TIMMessage> cb) {
        send(msg, false, cb);
    }

    public void sendOnlineMessage(TIMMessage msg, TIMValueCallBack<TIMMessage> cb) {
        send(msg, true, cb);
    }

    private void send(final TIMMessage msg, boolean online, final TIMValueCallBack<TIMMessage> cb) {
        final String from = TIMManager.getInstance().getLoginUser();
        msg.self = true;
        msg.read = true;
        msg.sender = from;
        msg.conversation = this;
        msg.status = TIMMessageStatus.Sending;
        if (!online) {
            addMessage(msg); // online messages are neither stored nor counted, as in the SDK
        }
        String body = null;
        try {
            body = Relay.toJson(msg, from, peer, online).toString();
        } catch (Exception ignored) {
        }
        final String json = body;
        Relay.IO.execute(() -> {
            JSONObject answer = null;
            String error = from == null ? "not logged in" : null;
            if (error == null) {
                try {
                    answer = new JSONObject(Relay.http("POST", "im/send", json));
                } catch (Exception e) {
                    error = String.valueOf(e.getMessage());
                }
            }
            final JSONObject res = answer;
            final String err = error;
            Relay.main().post(() -> {
                if (res == null) {
                    msg.status = TIMMessageStatus.SendFail;
                    if (cb != null) {
                        // Any relay failure, from the network or from parsing the answer, gives
                        // 6012 here, whatever code the SDK would report.
                        cb.onError(from == null ? 6014 : 6012, err);
                    }
                    return;
                }
                msg.status = TIMMessageStatus.SendSucc;
                msg.time = res.optLong("time", msg.time);
                if (!online) {
                    TIMManager.getInstance().notifyRefresh(Collections.singletonList(this));
                }
                if (cb != null) {
                    cb.onSuccess(msg);
                }
            });
        });
    }

    synchronized void addMessage(TIMMessage msg) {
        if (!messages.contains(msg)) {
            messages.add(msg);
        }
    }

    synchronized boolean removeMessage(TIMMessage msg) {
        return messages.remove(msg);
    }

    /** Stand-in plumbing for the ext.message stand-ins: the stored messages, oldest first. */
    public synchronized List<TIMMessage> storedMessages() {
        return new ArrayList<>(messages);
    }

    /** Stand-in plumbing for TIMConversationExt.setReadMessage. */
    public synchronized void markAllRead() {
        for (TIMMessage m : messages) {
            m.read = true;
        }
    }
}
