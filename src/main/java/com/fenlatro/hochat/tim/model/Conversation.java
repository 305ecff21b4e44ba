/*
 * Base type for conversation list entries. Subclasses supply the summary, unread count, last time,
 * read marking and navigation, while this class fixes identity and sort order.
 */
package com.fenlatro.hochat.tim.model;

import android.content.Context;

import com.tencent.imsdk.TIMConversationType;

/**
 * 会话基类：按对方 id 和类型判等，按最后消息时间倒序排列
 */
public abstract class Conversation implements Comparable<Conversation> {

    protected String identify;
    protected TIMConversationType type;

    public String getIdentify() {
        return identify;
    }

    public TIMConversationType getType() {
        return type;
    }

    public abstract void navToDetail(Context context);

    public abstract String getLastMessageSummary();

    public abstract long getUnreadNum();

    public abstract void readAllMessage();

    public abstract long getLastMessageTime();

    @Override
    public int compareTo(Conversation another) {
        // Arguments are swapped so the newest sorts first. With last times 200 and 100, the entry
        // at 100 compares as 1 and goes after the other.
        return Long.compare(another.getLastMessageTime(), getLastMessageTime());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Conversation)) return false;
        Conversation that = (Conversation) o;
        // A null identify matches only the same instance. Subclasses of different kinds with equal
        // identify and type count as equal.
        return identify != null && identify.equals(that.identify) && type == that.type;
    }

    @Override
    public int hashCode() {
        // Combines the same two fields equals uses, with null taken as 0, so equal objects share a
        // hash.
        return 31 * (identify == null ? 0 : identify.hashCode()) + (type == null ? 0 : type.hashCode());
    }
}
