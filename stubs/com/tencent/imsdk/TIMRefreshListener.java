package com.tencent.imsdk;

import java.util.List;

/** Stand-in for the Tencent IM 4.x refresh listener. */
public interface TIMRefreshListener {
    void onRefresh();

    void onRefreshConversation(List<TIMConversation> conversations);
}
