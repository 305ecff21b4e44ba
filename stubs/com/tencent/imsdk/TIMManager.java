package com.tencent.imsdk;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Tencent IM 4.x manager. Login polls the stand-in server's IM relay
 * (GET im/poll) every second; the sync cursor is kept in shared preferences per user.
 */
public class TIMManager {
    private static final TIMManager INSTANCE = new TIMManager();

    private final List<TIMMessageListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<String, TIMConversation> conversations = new LinkedHashMap<>();
    private Context context;
    private TIMSdkConfig sdkConfig;
    private TIMUserConfig userConfig = new TIMUserConfig();
    private TIMOfflinePushSettings pushSettings;
    private volatile String user;
    private long since;
    private int session;

    public static TIMManager getInstance() {
        return INSTANCE;
    }

    public boolean init(Context context, TIMSdkConfig config) {
        this.context = context == null ? null : context.getApplicationContext();
        sdkConfig = config;
        return true;
    }

    public void setUserConfig(TIMUserConfig config) {
        userConfig = config;
    }

    public TIMUserConfig getUserConfig() {
        return userConfig;
    }

    public void addMessageListener(TIMMessageListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeMessageListener(TIMMessageListener listener) {
        listeners.remove(listener);
    }

    public TIMConversation getConversation(TIMConversationType type, String peer) {
        synchronized (conversations) {
            TIMConversation c = conversations.get(type + "/" + peer);
            if (c == null) {
                c = new TIMConversation(type, peer);
                conversations.put(type + "/" + peer, c);
            }
            return c;
        }
    }

    /**
     * The userSig is ignored and the login succeeds for any signature, whereas the SDK checks the
     * signature with its server; instead, this stub starts polling the relay once a second until
     * logout, a kick or a newer login changes the session counter.
     */
    public void login(String identifier, String userSig, final TIMCallBack cb) {
        if (!identifier.equals(user)) {
            clearConversations();
        }
        user = identifier;
        SharedPreferences prefs = prefs();
        since = prefs == null ? 0 : prefs.getLong("since_" + identifier, 0);
        final int s = ++session;
        Relay.main().post(() -> {
            if (cb != null) {
                cb.onSuccess();
            }
            poll(s);
        });
    }

    public void logout(final TIMCallBack cb) {
        session++;
        user = null;
        clearConversations();
        Relay.main().post(() -> {
            if (cb != null) {
                cb.onSuccess();
            }
        });
    }

    public String getLoginUser() {
        return user;
    }

    public void setOfflinePushSettings(TIMOfflinePushSettings settings) {
        pushSettings = settings;
    }

    /**
     * The token is ignored and success is reported, whereas the SDK registers the token with its
     * server for offline push.
     */
    public void setOfflinePushToken(TIMOfflinePushToken token, final TIMCallBack cb) {
        Relay.main().post(() -> {
            if (cb != null) {
                cb.onSuccess();
            }
        });
    }

    /** Stand-in plumbing for TIMManagerExt: conversations that hold messages. */
    public List<TIMConversation> storedConversations() {
        List<TIMConversation> list = new ArrayList<>();
        synchronized (conversations) {
            for (TIMConversation c : conversations.values()) {
                if (!c.storedMessages().isEmpty()) {
                    list.add(c);
                }
            }
        }
        return list;
    }

    /** Stand-in plumbing for TIMManagerExt.deleteConversation. */
    public boolean removeConversation(TIMConversationType type, String peer) {
        synchronized (conversations) {
            return conversations.remove(type + "/" + peer) != null;
        }
    }

    private void clearConversations() {
        synchronized (conversations) {
            conversations.clear();
        }
    }

    private SharedPreferences prefs() {
        return context == null ? null : context.getSharedPreferences("tim_standin", Context.MODE_PRIVATE);
    }

    private void poll(final int s) {
        if (s != session) {
            return;
        }
        final String u = user;
        final long from = since;
        Relay.IO.execute(() -> {
            JSONObject answer = null;
            try {
                answer = new JSONObject(Relay.http("GET", "im/poll?user=" + URLEncoder.encode(u, "UTF-8") + "&since=" + from, null));
            } catch (Exception ignored) {
                // server unreachable: retry on the next tick
            }
            final JSONObject res = answer;
            Relay.main().post(() -> {
                if (s != session) {
                    return;
                }
                if (res != null && res.optBoolean("kicked")) {
                    session++;
                    TIMUserStatusListener l = userConfig == null ? null : userConfig.getUserStatusListener();
                    if (l != null) {
                        l.onForceOffline();
                    }
                    return;
                }
                if (res != null) {
                    deliver(res.optJSONArray("messages"));
                }
                Relay.main().postDelayed(() -> poll(s), 1000);
            });
        });
    }

    private void deliver(JSONArray arr) {
        List<TIMMessage> got = new ArrayList<>();
        Set<TIMConversation> changed = new LinkedHashSet<>();
        for (int i = 0; arr != null && i < arr.length(); i++) {
            JSONObject o = arr.optJSONObject(i);
            if (o == null || o.optLong("seq") <= since) {
                continue;
            }
            since = o.optLong("seq");
            TIMMessage msg = Relay.fromJson(o, user);
            TIMConversation c = getConversation(TIMConversationType.C2C, msg.self ? o.optString("to") : msg.sender);
            msg.conversation = c;
            got.add(msg);
            if (!o.optBoolean("online")) {
                c.addMessage(msg);
                changed.add(c);
            }
        }
        if (got.isEmpty()) {
            return;
        }
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().putLong("since_" + user, since).apply();
        }
        for (TIMMessageListener l : listeners) {
            if (l.onNewMessages(got)) {
                break;
            }
        }
        if (!changed.isEmpty()) {
            notifyRefresh(new ArrayList<>(changed));
        }
    }

    void notifyRefresh(List<TIMConversation> changed) {
        TIMRefreshListener l = userConfig == null ? null : userConfig.getRefreshListener();
        if (l != null) {
            l.onRefreshConversation(changed);
            l.onRefresh();
        }
    }
}
