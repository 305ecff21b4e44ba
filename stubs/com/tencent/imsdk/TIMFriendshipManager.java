package com.tencent.imsdk;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/** Stand-in for the Tencent IM 4.x friendship manager: profiles come from the stand-in server's users (GET im/profile). */
public class TIMFriendshipManager {
    private static final TIMFriendshipManager INSTANCE = new TIMFriendshipManager();

    public static TIMFriendshipManager getInstance() {
        return INSTANCE;
    }

    /**
     * forceUpdate is ignored and every call asks the relay server, whereas the SDK may answer from
     * its local profile cache when forceUpdate is false.
     */
    public void getUsersProfile(List<String> ids, boolean forceUpdate, final TIMValueCallBack<List<TIMUserProfile>> cb) {
        final String query = String.join(",", ids);
        Relay.IO.execute(() -> {
            final List<TIMUserProfile> list = new ArrayList<>();
            String error = null;
            try {
                JSONArray arr = new JSONObject(Relay.http("GET", "im/profile?ids=" + URLEncoder.encode(query, "UTF-8"), null)).getJSONArray("profiles");
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject o = arr.getJSONObject(i);
                    list.add(new TIMUserProfile(o.optString("id"), o.optString("nick"), o.optString("avatar"), o.optInt("gender")));
                }
            } catch (Exception e) {
                error = String.valueOf(e.getMessage());
            }
            final String err = error;
            Relay.main().post(() -> {
                if (err == null) {
                    cb.onSuccess(list);
                } else {
                    cb.onError(6012, err);
                }
            });
        });
    }
}
