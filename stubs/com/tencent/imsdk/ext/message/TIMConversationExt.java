package com.tencent.imsdk.ext.message;

import android.os.Handler;
import android.os.Looper;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMValueCallBack;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the Tencent IM 4.x conversation extension: unread count, read marks and history. */
public class TIMConversationExt {
    private final TIMConversation conversation;

    public TIMConversationExt(TIMConversation conversation) {
        this.conversation = conversation;
    }

    public TIMMessage getLastMsg() {
        List<TIMMessage> all = conversation.storedMessages();
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    public long getUnreadMessageNum() {
        long n = 0;
        for (TIMMessage m : conversation.storedMessages()) {
            if (!m.isSelf() && !m.isRead()) {
                n++;
            }
        }
        return n;
    }

    public void setReadMessage(TIMMessage lastRead, final TIMCallBack cb) {
        // Ignores lastRead and marks every stored message read; the SDK marks only up to lastRead.
        conversation.markAllRead();
        if (cb != null) {
            new Handler(Looper.getMainLooper()).post(cb::onSuccess);
        }
    }

    /** History newest first: count messages older than last (or the newest ones when last is null). */
    public void getMessage(int count, TIMMessage last, final TIMValueCallBack<List<TIMMessage>> cb) {
        List<TIMMessage> all = conversation.storedMessages();
        int end = last == null ? all.size() : all.indexOf(last);
        if (end < 0) {
            end = all.size();
        }
        final List<TIMMessage> page = new ArrayList<>();
        for (int i = end - 1; i >= 0 && page.size() < count; i--) {
            page.add(all.get(i));
        }
        // Never calls onError and reads only stored messages, unlike the SDK, which pulls cloud
        // history.
        new Handler(Looper.getMainLooper()).post(() -> cb.onSuccess(page));
    }

    public void getLocalMessage(int count, TIMMessage last, TIMValueCallBack<List<TIMMessage>> cb) {
        getMessage(count, last, cb);
    }
}
