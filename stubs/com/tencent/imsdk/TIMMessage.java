package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/** Stand-in for the Tencent IM 4.x message; carried over the stand-in server's IM relay. */
public class TIMMessage {
    private static final AtomicLong LOCAL_IDS = new AtomicLong(System.currentTimeMillis() * 1000);

    final List<TIMElem> elems = new ArrayList<>();
    String sender;
    boolean self = true;
    boolean read = true;
    long time = System.currentTimeMillis() / 1000;
    long id = LOCAL_IDS.incrementAndGet();
    TIMMessageStatus status = TIMMessageStatus.Sending;
    TIMConversation conversation;
    private TIMMessageOfflinePushSettings pushSettings;

    public TIMMessage() {
        sender = TIMManager.getInstance().getLoginUser();
    }

    public int addElement(TIMElem elem) {
        if (elem == null) {
            return 1;
        }
        elems.add(elem);
        return 0;
    }

    public TIMElem getElement(int i) {
        return i >= 0 && i < elems.size() ? elems.get(i) : null;
    }

    public long getElementCount() {
        return elems.size();
    }

    public String getSender() {
        return sender;
    }

    public boolean isSelf() {
        return self;
    }

    public boolean isRead() {
        return read;
    }

    public TIMMessageStatus status() {
        return status;
    }

    public long getMsgUniqueId() {
        return id;
    }

    public long timestamp() {
        return time;
    }

    public TIMConversation getConversation() {
        return conversation;
    }

    /**
     * This always gives ReceiveAndNotify, whereas the SDK reports the receive option actually set
     * for the message's group.
     */
    public TIMGroupReceiveMessageOpt getRecvFlag() {
        return TIMGroupReceiveMessageOpt.ReceiveAndNotify;
    }

    public void setOfflinePushSettings(TIMMessageOfflinePushSettings settings) {
        pushSettings = settings;
    }

    public boolean remove() {
        status = TIMMessageStatus.HasDeleted;
        return conversation != null && conversation.removeMessage(this);
    }
}
