package com.tencent.imsdk;

import java.util.List;

/** Stand-in for the Tencent IM 4.x new-message listener; returning true stops the chain. */
public interface TIMMessageListener {
    boolean onNewMessages(List<TIMMessage> msgs);
}
