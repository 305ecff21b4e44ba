package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Tencent IM 4.x friendship manager. The relay keeps no profiles, so each id
 * answers with itself as nickname; the app caches real profiles from its own server.
 */
public class TIMFriendshipManager {
    private static final TIMFriendshipManager INSTANCE = new TIMFriendshipManager();

    public static TIMFriendshipManager getInstance() {
        return INSTANCE;
    }

    public void getUsersProfile(List<String> ids, boolean forceUpdate, final TIMValueCallBack<List<TIMUserProfile>> cb) {
        final List<TIMUserProfile> list = new ArrayList<>();
        for (String id : ids) {
            list.add(new TIMUserProfile(id, id));
        }
        Relay.main().post(() -> cb.onSuccess(list));
    }
}
