// Part of the stand-in for the app's backend (see StubServer): the app's endpoints, computed from the
// in-memory state and the request. Runs under the server's lock, one request at a time.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class Api {
    static class Req {
        String path;
        final Map<String, String> p = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        final Map<String, String> fileNames = new HashMap<>();
        boolean bad;
        Map<String, String> me;

        String s(String k) {
            String v = p.get(k);
            return v == null ? "" : v.trim();
        }

        int i(String k) {
            return num(s(k));
        }

        String id() {
            return me.get("userid");
        }
    }

    interface H {
        Object run(Req r) throws Exception;
    }

    private static final String[] UNLOCK_TYPES = {"photo", "video", "social", "chat", "mic"};
    private static final String[] PAY_LISTS = {"vippricelist", "popvippricelist", "diamondpricelist", "vacallpricelist", "quitboxpricelist"};
    private final StubServer s;
    private final Map<String, H> table = new HashMap<>();
    private final Set<String> open = new HashSet<>();

    Api(StubServer s) {
        this.s = s;
        account();
        social();
        media();
        money();
        calls();
        misc();
    }

    private void on(String path, H h) {
        table.put(path, h);
    }

    private void onOpen(String path, H h) {
        table.put(path, h);
        open.add(path);
    }

    Object call(Req r) throws Exception {
        H h = table.get(r.path);
        if (h == null) {
            return null;
        }
        if (r.bad) {
            return err("0", "Bad request parameters");
        }
        Map<String, String> u = s.users.get(r.s("userid"));
        boolean pwdOk = u != null && u.get("userpwd").equals(r.s("userpwd"));
        if (!open.contains(r.path)) {
            if (r.s("userid").isEmpty()) {
                return err("0", "Please log in first");
            } else if (u == null) {
                return err("0", "Account not found");
            } else if (!pwdOk) {
                return err("0", "Wrong password, please log in again");
            }
        }
        r.me = pwdOk ? u : null;
        return h.run(r);
    }

    // ---- small helpers ----

    static Map<String, Object> o(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            Object v = kv[i + 1];
            m.put((String) kv[i], v instanceof Number || v instanceof Boolean ? String.valueOf(v) : v);
        }
        return m;
    }

    static Map<String, String> map(String... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        return m;
    }

    static Map<String, Object> res(String code, String msg, Object result) {
        return o("code", code, "msg", msg, "result", result == null ? new LinkedHashMap<>() : result);
    }

    static Map<String, Object> ok(Object result) {
        return res("1", "Success", result);
    }

    static Map<String, Object> err(String code, String msg) {
        return res(code, msg, null);
    }

    static int num(String v) {
        try {
            return v == null ? 0 : (int) Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static long lng(String v) {
        try {
            return v == null ? 0 : Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private String cs(String key) {
        JsonElement e = s.conf.get(key);
        return e == null || !e.isJsonPrimitive() ? "" : e.getAsString();
    }

    private static String str(JsonObject o, String k) {
        return o.has(k) && o.get(k).isJsonPrimitive() ? o.get(k).getAsString() : "";
    }

    private String token(int n) {
        StringBuilder b = new StringBuilder();
        while (b.length() < n) {
            b.append(Integer.toHexString(s.rnd.nextInt(16)));
        }
        return b.toString();
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    private static <T> List<T> page(List<T> all, int pageindex, int size) {
        int from = Math.max(0, (Math.max(1, pageindex) - 1) * size);
        return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    private static void add(Map<String, String> u, String key, int delta) {
        u.put(key, String.valueOf(num(u.get(key)) + delta));
    }

    // ---- users and their views ----

    Map<String, String> defaults(Map<String, String> u) {
        String[] d = {"userpwd", "", "nickname", "", "gender", "1", "age", "18", "birthday", "", "psersonalsign", "",
                "avatar", "", "country", "", "nationalflag", "", "coins", "0", "cash", "0", "vipend", "0", "ishost", "0",
                "isguest", "0", "ispay", "0", "paycount", "0", "authstate", "0", "videoauthstate", "0", "nohistate", "0",
                "online", "0", "mobile", "", "height", "", "bodyweight", "", "fbaccount", "", "googleaccount", "",
                "videoprice", cs("newuservideoprice"), "audioprice", cs("newuseraudioprice"), "chatunlockdiamond", "0",
                "micunlockdiamond", "0", "socialunlockdiamond", "0", "viewvideourl", "", "lang", "", "imsi", "", "system", "0"};
        for (int i = 0; i < d.length; i += 2) {
            u.putIfAbsent(d[i], d[i + 1]);
        }
        return u;
    }

    Map<String, String> createUser(String nickname, String gender) {
        String id = String.valueOf(s.nextUserId++);
        gender = "2".equals(gender) ? "2" : "1";
        Map<String, String> u = map("userid", id, "userpwd", token(8), "nickname", nickname.isEmpty() ? "User" + id : nickname,
                "gender", gender, "coins", cs("newusercoins"), "online", "1",
                "avatar", s.base + "/files/avatar_default_" + gender + ".png");
        s.users.put(id, defaults(u));
        s.photos.put(id, new ArrayList<>());
        s.videos.put(id, new ArrayList<>());
        return u;
    }

    private Map<String, String> user(String id) {
        return id == null ? null : s.users.get(id.trim());
    }

    static boolean vip(Map<String, String> u) {
        return lng(u.get("vipend")) > now();
    }

    private static boolean host(Map<String, String> u) {
        return "1".equals(u.get("ishost"));
    }

    private boolean busy(String uid) {
        for (Map<String, String> c : s.calls.values()) {
            if ("on".equals(c.get("state")) && (uid.equals(c.get("caller")) || uid.equals(c.get("callee")))) {
                return true;
            }
        }
        return false;
    }

    private String onlineState(Map<String, String> u) {
        return busy(u.get("userid")) ? "2" : "1".equals(u.get("online")) ? "1" : "0";
    }

    private boolean blocked(String a, String b) {
        return s.blocks.contains(a + ">" + b) || s.blocks.contains(b + ">" + a);
    }

    private String isFollow(Map<String, String> me, String to) {
        return me != null && s.follows.contains(me.get("userid") + ">" + to) ? "1" : "0";
    }

    private int count(Set<String> set, String prefix, String suffix) {
        int n = 0;
        for (String k : set) {
            if ((prefix == null || k.startsWith(prefix)) && (suffix == null || k.endsWith(suffix))) {
                n++;
            }
        }
        return n;
    }

    private Map<String, Object> brief(Map<String, String> u) {
        return o("userid", u.get("userid"), "uid", u.get("userid"), "nickname", u.get("nickname"), "avatar", u.get("avatar"),
                "age", u.get("age"), "gender", u.get("gender"), "nationalflag", u.get("nationalflag"));
    }

    private Map<String, Object> selfInfo(Map<String, String> u) {
        Map<String, Object> v = brief(u);
        String id = u.get("userid");
        for (String k : new String[]{"userpwd", "birthday", "psersonalsign", "country", "coins", "cash", "isguest", "ispay",
                "authstate", "videoauthstate", "nohistate", "mobile", "height", "bodyweight", "fbaccount", "googleaccount",
                "videoprice", "audioprice", "ishost"}) {
            v.put(k, u.get(k));
        }
        v.put("personalsign", u.get("psersonalsign"));
        v.put("isvip", vip(u) ? "1" : "0");
        v.put("fanscount", String.valueOf(count(s.follows, null, ">" + id)));
        v.put("followcount", String.valueOf(count(s.follows, id + ">", null)));
        return v;
    }

    private Map<String, Object> homeRow(Map<String, String> u, Map<String, String> me) {
        Map<String, Object> v = brief(u);
        v.put("isfollow", isFollow(me, u.get("userid")));
        v.put("onlinestate", onlineState(u));
        v.put("personalsign", u.get("psersonalsign"));
        v.put("videoprice", u.get("videoprice"));
        v.put("viewvideourl", u.get("viewvideourl"));
        v.put("bannerlist", new ArrayList<>());
        return v;
    }

    private Map<String, Object> visitorRow(Map<String, String> u) {
        Map<String, Object> v = brief(u);
        String st = onlineState(u);
        v.put("personalsign", u.get("psersonalsign"));
        v.put("videoprice", u.get("videoprice"));
        v.put("onlinestatetxt", "2".equals(st) ? "Busy" : "1".equals(st) ? "Online" : "Offline");
        v.put("onlinestatecolor", "2".equals(st) ? "#FF9800" : "1".equals(st) ? "#4CAF50" : "#9E9E9E");
        return v;
    }

    /** Hosts that the caller may see, online ones first. */
    private List<Map<String, String>> hosts(Map<String, String> me) {
        List<Map<String, String>> on = new ArrayList<>();
        List<Map<String, String>> off = new ArrayList<>();
        for (Map<String, String> u : s.users.values()) {
            String id = u.get("userid");
            if (host(u) && !"1".equals(u.get("system")) && (me == null || !id.equals(me.get("userid")) && !blocked(me.get("userid"), id))) {
                ("1".equals(u.get("online")) ? on : off).add(u);
            }
        }
        on.addAll(off);
        return on;
    }

    private boolean available(Map<String, String> h) {
        return h != null && "1".equals(h.get("online")) && !"1".equals(h.get("nohistate")) && !busy(h.get("userid"));
    }

    private Map<String, Object> loginResult(Map<String, String> u, Req r) {
        u.put("online", "1");
        if (!r.s("imsi").isEmpty()) {
            u.put("imsi", r.s("imsi"));
        }
        if (!r.s("lang").isEmpty()) {
            u.put("lang", r.s("lang"));
        }
        u.put("imsign", "sig_" + u.get("userid") + "_" + token(16));
        return ok(o("isshver", cs("isshver"), "iminfo", o("imid", u.get("userid"), "imsign", u.get("imsign")),
                "userinfo", selfInfo(u)));
    }

    private boolean codeOk(String mobile, String code) {
        return !mobile.isEmpty() && !code.isEmpty() && code.equals(s.smsCodes.get(mobile));
    }

    // ---- A. account ----

    private void account() {
        onOpen("/api/loginByGuest.ashx", r -> {
            Map<String, String> u = null;
            for (Map<String, String> x : s.users.values()) {
                if ("1".equals(x.get("isguest")) && !r.s("imsi").isEmpty() && r.s("imsi").equals(x.get("imsi"))) {
                    u = x;
                }
            }
            if (u == null) {
                u = createUser("", r.s("gender"));
                u.put("nickname", "Guest" + u.get("userid"));
                u.put("isguest", "1");
            }
            return loginResult(u, r);
        });
        onOpen("/api/loginByID.ashx", r -> {
            Map<String, String> u = user(r.s("userid"));
            if (r.s("userid").isEmpty()) {
                return err("0", "Please enter your ID");
            } else if (u == null) {
                return err("0", "Account not found");
            } else if (!u.get("userpwd").equals(r.s("userpwd"))) {
                return err("0", "Wrong ID or password");
            }
            return loginResult(u, r);
        });
        onOpen("/api/sendSMS.ashx", r -> {
            String mobile = r.s("mobile");
            if (!mobile.matches("\\+?[0-9 -]{5,20}")) {
                return err("0", "Please enter a valid phone number");
            }
            String code = String.valueOf(100000 + s.rnd.nextInt(900000));
            s.smsCodes.put(mobile, code);
            s.smsSent.put(mobile, code);
            // The code is only stored and printed to the console; no text message is sent, though
            // the reply says it was.
            System.out.println("[stand-in server] SMS code for " + mobile + " (type " + r.s("type") + "): " + code);
            return res("1", "The code has been sent", null);
        });
        onOpen("/api/loginByMobile.ashx", r -> {
            String mobile = r.s("mobile");
            if (!codeOk(mobile, r.s("verifycode"))) {
                return err("0", "Wrong verification code");
            }
            s.smsCodes.remove(mobile);
            Map<String, String> u = null;
            for (Map<String, String> x : s.users.values()) {
                if (mobile.equals(x.get("mobile"))) {
                    u = x;
                }
            }
            if (u == null) {
                u = createUser("", r.s("gender"));
                u.put("mobile", mobile);
            }
            return loginResult(u, r);
        });
        onOpen("/api/loginByOtherSite.ashx", r -> {
            String openid = r.s("openid");
            String key = "openid_" + r.s("logintype");
            if (openid.isEmpty()) {
                return err("0", "Authorization failed");
            }
            Map<String, String> u = null;
            for (Map<String, String> x : s.users.values()) {
                if (openid.equals(x.get(key))) {
                    u = x;
                }
            }
            if (u == null) {
                Map<String, String> guest = user(r.s("guestid"));
                u = guest != null && "1".equals(guest.get("isguest")) ? guest : createUser(r.s("nickname"), r.s("gender"));
                u.put("isguest", "0");
                u.put(key, openid);
                if (!r.s("nickname").isEmpty()) {
                    u.put("nickname", r.s("nickname"));
                }
                if (!r.s("avatarurl").isEmpty()) {
                    u.put("avatar", r.s("avatarurl"));
                }
                u.put("email", r.s("email"));
                u.put("2".equals(r.s("logintype")) ? "fbaccount" : "googleaccount", r.s("email").isEmpty() ? r.s("nickname") : r.s("email"));
            }
            return loginResult(u, r);
        });
        on("/api/getOtherSiteLoginState.ashx", r -> ok(o("facebook", r.me.containsKey("openid_2") ? "1" : "0",
                "google", r.me.containsKey("openid_1") ? "1" : "0")));
        on("/api/getMyInfo.ashx", r -> ok(o("userinfo", selfInfo(r.me))));
        on("/api/modifyUserData.ashx", r -> {
            int changed = 0;
            for (String k : new String[]{"nickname", "personalsign", "gender", "birthday", "height", "bodyweight", "fbaccount",
                    "googleaccount", "country"}) {
                if (!r.p.containsKey(k)) {
                    continue;
                }
                String v = r.s(k);
                if (k.equals("nickname") && v.isEmpty()) {
                    return err("0", "The nickname cannot be empty");
                } else if (k.equals("gender") && !v.matches("[12]")) {
                    return err("0", "Unknown gender");
                } else if (k.equals("birthday")) {
                    try {
                        LocalDate b = LocalDate.parse(v);
                        r.me.put("age", String.valueOf(java.time.Period.between(b, LocalDate.now()).getYears()));
                    } catch (Exception e) {
                        return err("0", "Wrong date, use yyyy-MM-dd");
                    }
                }
                r.me.put(k.equals("personalsign") ? "psersonalsign" : k, v);
                changed++;
            }
            return changed == 0 ? err("0", "Nothing to change") : res("1", "Saved", null);
        });
        on("/api/modifyPassword.ashx", r -> {
            if (r.s("newpwd").length() < 6) {
                return err("0", "The password needs at least 6 characters");
            }
            r.me.put("userpwd", r.s("newpwd"));
            return res("1", "Password changed", null);
        });
        on("/api/bindMobile.ashx", r -> {
            String mobile = r.s("mobile");
            if (!codeOk(mobile, r.s("verifycode"))) {
                return err("0", "Wrong verification code");
            }
            for (Map<String, String> x : s.users.values()) {
                if (mobile.equals(x.get("mobile")) && x != r.me) {
                    return err("0", "This number is bound to another account");
                }
            }
            s.smsCodes.remove(mobile);
            r.me.put("mobile", mobile);
            return res("1", "Phone bound", null);
        });
        on("/api/delBindMobile.ashx", r -> {
            String mobile = r.s("mobile");
            if (!mobile.replace("+", "").equals(r.me.get("mobile").replace("+", "")) || !codeOk(mobile, r.s("verifycode"))) {
                return err("0", "Wrong phone number or verification code");
            }
            s.smsCodes.remove(mobile);
            r.me.put("mobile", "");
            return res("1", "Phone unbound", null);
        });
        onOpen("/api/getConf.ashx", r -> {
            JsonObject c = s.conf.deepCopy();
            c.addProperty("vipendtime", String.valueOf(s.startedAt + num(cs("vipofferhours")) * 3600000L));
            c.addProperty("videoprice", r.me == null ? cs("newuservideoprice") : r.me.get("videoprice"));
            c.addProperty("voiceprice", r.me == null ? cs("newuseraudioprice") : r.me.get("audioprice"));
            return ok(c);
        });
        on("/api/getCoins.ashx", r -> ok(o("coins", r.me.get("coins"))));
        on("/api/getUserVipState.ashx", r -> ok(o("isvip", vip(r.me) ? "1" : "0")));
        on("/api/setNoHiState.ashx", r -> {
            if (!r.s("type").matches("[01]")) {
                return err("0", "Unknown state");
            }
            r.me.put("nohistate", "0".equals(r.s("type")) ? "1" : "0");  // type 0 turns do-not-disturb on
            return res("1", "Saved", null);
        });
    }

    // ---- B. discovery and social ----

    private void social() {
        on("/api/getIndexList.ashx", r -> {
            List<Object> rows = new ArrayList<>();
            for (Map<String, String> h : hosts(r.me)) {
                if (r.s("tabval").isEmpty() || r.s("tabval").equals(h.get("lang"))) {
                    rows.add(homeRow(h, r.me));
                }
            }
            return ok(o("list", page(rows, r.i("pageindex"), 10)));
        });
        on("/api/getIndexTopTabList.ashx", r -> ok(o("toptablist", s.conf.get("toptablist"))));
        on("/api/getOtherDetails.ashx", r -> {
            Map<String, String> t = user(r.s("touserid"));
            if (t == null) {
                return err("0", "This user does not exist");
            }
            String me = r.id();
            String to = t.get("userid");
            if (!to.equals(me)) {
                LinkedHashMap<String, Long> v = s.visits.computeIfAbsent(to, k -> new LinkedHashMap<>());
                v.remove(me);
                v.put(me, now());
            }
            Map<String, Object> info = homeRow(t, r.me);
            for (String k : new String[]{"psersonalsign", "country", "authstate", "fbaccount", "googleaccount", "audioprice",
                    "chatunlockdiamond", "micunlockdiamond", "socialunlockdiamond"}) {
                info.put(k, t.get(k));
            }
            info.put("showvideourl", t.get("viewvideourl"));
            for (int i = 0; i < UNLOCK_TYPES.length; i++) {
                info.put("isunlock" + UNLOCK_TYPES[i], s.unlocks.contains(me + ">" + to + ">" + i) || vip(r.me) ? "1" : "0");
            }
            info.put("freeunlockcount", String.valueOf(freeUnlocks(r.me)));
            return ok(o("userinfo", info));
        });
        // touserid may list several users, comma-separated (follow all recommended users)
        on("/api/follow.ashx", r -> {
            List<String> keys = new ArrayList<>();
            for (String id : r.s("touserid").split(",")) {
                Map<String, String> t = user(id);
                if (t == null || t == r.me) {
                    return err("0", "You cannot follow this user");
                }
                keys.add(r.id() + ">" + t.get("userid"));
            }
            if ("0".equals(r.s("type"))) {
                s.follows.removeAll(keys);
                return res("1", "Unfollowed", null);
            }
            s.follows.addAll(keys);
            return res("1", "Followed", null);
        });
        on("/api/getMyFollowList.ashx", r -> followList(r, true));
        on("/api/getMyFansList.ashx", r -> followList(r, false));
        on("/api/getVisitorList.ashx", r -> {
            List<String> ids = new ArrayList<>(s.visits.getOrDefault(r.id(), new LinkedHashMap<>()).keySet());
            Collections.reverse(ids);
            List<Object> rows = new ArrayList<>();
            for (String id : ids) {
                if (!blocked(r.id(), id)) {
                    rows.add(visitorRow(user(id)));
                }
            }
            return ok(o("list", page(rows, r.i("pageindex"), 20)));
        });
        on("/api/vipUnlockOtherDatails.ashx", r -> {
            Map<String, String> t = user(r.s("touserid"));
            int type = unlockType(r);
            if (t == null || type < 0) {
                return err("0", "Unknown user or unlock type");
            } else if (!vip(r.me)) {
                return err("-2", "VIP members can unlock this");
            } else if (freeUnlocks(r.me) <= 0) {
                return res("-1", "No free unlocks left today, unlock with diamonds", o("price", unlockPrice(t, type)));
            }
            String day = LocalDate.now().toString();
            r.me.put("unlockused", String.valueOf(day.equals(r.me.get("unlockday")) ? num(r.me.get("unlockused")) + 1 : 1));
            r.me.put("unlockday", day);
            s.unlocks.add(r.id() + ">" + t.get("userid") + ">" + type);
            return res("1", "Unlocked", o("freeunlockcount", freeUnlocks(r.me)));
        });
        on("/api/diamondUnlockOtherDatails.ashx", r -> {
            Map<String, String> t = user(r.s("touserid"));
            int type = unlockType(r);
            if (t == null || type < 0) {
                return err("0", "Unknown user or unlock type");
            }
            int price = unlockPrice(t, type);
            if (num(r.me.get("coins")) < price) {
                return res("-1", "Not enough diamonds", o("price", price));
            }
            add(r.me, "coins", -price);
            add(t, "cash", price);
            s.unlocks.add(r.id() + ">" + t.get("userid") + ">" + type);
            return res("1", "Unlocked", o("coins", r.me.get("coins"), "price", price));
        });
        on("/api/setblank.ashx", r -> {
            Map<String, String> t = user(r.s("touid"));
            if (t == null || t == r.me) {
                return err("0", "You cannot block this user");
            }
            String k = r.id() + ">" + t.get("userid");
            if ("0".equals(r.s("type"))) {
                s.blocks.remove(k);
                return res("1", "Removed from the blacklist", null);
            }
            s.blocks.add(k);
            s.follows.remove(k);
            return res("1", "Added to the blacklist", null);
        });
        on("/api/getUserBlankList.ashx", r -> {
            List<Object> rows = new ArrayList<>();
            for (String k : s.blocks) {
                if (k.startsWith(r.id() + ">")) {
                    rows.add(brief(user(k.substring(k.indexOf('>') + 1))));
                }
            }
            return ok(o("list", rows));
        });
        on("/api/getRank.ashx", r -> {
            long week = LocalDate.now().with(DayOfWeek.MONDAY).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
            return ok(o("thisweekrecvlist", rank(week, Long.MAX_VALUE), "lastweekrecvlist", rank(week - 7 * 86400000L, week)));
        });
        on("/dynamic/getIndexList.ashx", r -> {
            List<Object> rows = new ArrayList<>();
            for (int i = s.posts.size() - 1; i >= 0; i--) {
                JsonObject p = s.posts.get(i);
                String id = str(p, "id");
                Map<String, String> a = user(str(p, "uid"));
                if (a == null || s.hiddenPosts.contains(r.id() + ">" + id) || blocked(r.id(), a.get("userid"))) {
                    continue;
                }
                Map<String, Object> v = brief(a);
                for (String k : new String[]{"id", "type", "title", "videourl", "videoimg", "inserttime"}) {
                    v.put(k, str(p, k));
                }
                v.put("imglist", p.has("imglist") ? p.get("imglist") : new JsonArray());
                v.put("likecount", String.valueOf(num(str(p, "likecount")) + count(s.likes, null, ">" + id)));
                v.put("islike", s.likes.contains(r.id() + ">" + id) ? "1" : "0");
                v.put("ishello", s.hellos.contains(r.id() + ">" + id) ? "1" : "0");
                v.put("isfollow", isFollow(r.me, a.get("userid")));
                rows.add(v);
            }
            return ok(o("list", page(rows, r.i("pageindex"), 10)));
        });
        // type "0" likes (what DynamicAdapter sends for an unliked post), "1" takes the like back
        on("/dynamic/likeDynamic.ashx", r -> {
            if (post(r.s("id")) == null) {
                return err("0", "This post no longer exists");
            }
            String k = r.id() + ">" + r.s("id");
            if ("1".equals(r.s("type"))) {
                s.likes.remove(k);
            } else {
                s.likes.add(k);
            }
            return res("1", "Success", null);
        });
        on("/dynamic/sayHello.ashx", r -> {
            JsonObject p = post(r.s("id"));
            Map<String, String> t = user(r.s("touid"));
            if (p == null || t == null || t == r.me) {
                return err("0", "This post no longer exists");
            } else if (!s.hellos.add(r.id() + ">" + r.s("id"))) {
                return err("0", "You have already said hello");
            }
            s.postIm(r.id(), t.get("userid"), StubServer.textElems(cs("hellotext")), false);
            return res("1", "Hello sent", null);
        });
        on("/dynamic/blockDynamic.ashx", r -> {
            if (post(r.s("id")) == null) {
                return err("0", "This post no longer exists");
            }
            s.hiddenPosts.add(r.id() + ">" + r.s("id"));
            return res("1", "You will not see this post again", null);
        });
        on("/api/sayHello.ashx", r -> {
            Map<String, String> t = user(r.s("touserid").isEmpty() ? r.s("touid") : r.s("touserid"));
            Map<String, Object> gate = chatGate(r.me, t);
            if (gate != null) {
                return gate;
            }
            s.postIm(r.id(), t.get("userid"), StubServer.textElems(r.s("content").isEmpty() ? cs("hellotext") : r.s("content")), false);
            return res("1", "Hello sent", null);
        });
        on("/api/sendMsg.ashx", r -> {
            Map<String, Object> gate = chatGate(r.me, user(r.s("touserid").isEmpty() ? r.s("touid") : r.s("touserid")));
            return gate != null ? gate : res("1", "Success", null);
        });
        on("/api/jubao.ashx", r -> {
            if (user(r.s("touid")) == null || r.s("summary").isEmpty()) {
                return err("0", "Please choose a reason");
            }
            Map<String, String> rec = record("report", r);
            if (r.files.containsKey("pic")) {
                rec.put("picurl", s.store(r.files.get("pic"), r.fileNames.get("pic")));
            }
            return res("1", "Report submitted, thank you", null);
        });
    }

    private Map<String, Object> followList(Req r, boolean following) {
        List<Object> rows = new ArrayList<>();
        List<String> keys = new ArrayList<>(s.follows);
        Collections.reverse(keys);
        for (String k : keys) {
            String[] ab = k.split(">");
            if (following ? ab[0].equals(r.id()) : ab[1].equals(r.id())) {
                rows.add(brief(user(following ? ab[1] : ab[0])));
            }
        }
        List<Object> rec = new ArrayList<>();
        if (rows.isEmpty()) {
            for (Map<String, String> h : hosts(r.me)) {
                if (rec.size() < 6 && !s.follows.contains(r.id() + ">" + h.get("userid"))) {
                    rec.add(brief(h));
                }
            }
        }
        return ok(o("list", page(rows, r.i("pageindex"), 20), "recommendlist", rec));
    }

    private int unlockType(Req r) {
        String t = r.s("type").isEmpty() ? r.s("unlocktype") : r.s("type");
        return t.matches("[0-4]") ? num(t) : -1;
    }

    private int unlockPrice(Map<String, String> t, int type) {
        return type < 2 ? num(cs("mediaunlockdiamond")) : num(t.get(UNLOCK_TYPES[type] + "unlockdiamond"));
    }

    private int freeUnlocks(Map<String, String> u) {
        if (!vip(u)) {
            return 0;
        }
        int used = LocalDate.now().toString().equals(u.get("unlockday")) ? num(u.get("unlockused")) : 0;
        return Math.max(0, num(cs("vipfreeunlock")) - used);
    }

    /** Chat rule: free for VIPs, between non-hosts, from hosts and once unlocked; else "-3" with the unlock price. */
    private Map<String, Object> chatGate(Map<String, String> me, Map<String, String> to) {
        if (to == null || to == me) {
            return err("0", "This user does not exist");
        } else if (s.blocks.contains(to.get("userid") + ">" + me.get("userid"))) {
            return err("0", "You cannot send messages to this user");
        } else if (vip(me) || !host(to) || host(me) || s.unlocks.contains(me.get("userid") + ">" + to.get("userid") + ">3")
                || num(to.get("chatunlockdiamond")) == 0) {
            return null;
        }
        return res("-3", "Unlock the chat with " + to.get("nickname") + " to send messages", o("price", to.get("chatunlockdiamond")));
    }

    private JsonObject post(String id) {
        for (JsonObject p : s.posts) {
            if (str(p, "id").equals(id)) {
                return p;
            }
        }
        return null;
    }

    private List<Object> rank(long from, long to) {
        Map<String, Integer> sum = new HashMap<>();
        for (Map<String, String> g : s.giftLog) {
            long t = lng(g.get("time"));
            if (t >= from && t < to) {
                sum.merge(g.get("to"), num(g.get("value")), Integer::sum);
            }
        }
        List<Map.Entry<String, Integer>> es = new ArrayList<>(sum.entrySet());
        es.sort((a, b) -> b.getValue() - a.getValue());
        List<Object> rows = new ArrayList<>();
        for (Map.Entry<String, Integer> e : es) {
            Map<String, String> u = user(e.getKey());
            if (u != null && rows.size() < 30) {
                Map<String, Object> v = brief(u);
                v.put("star", String.valueOf(e.getValue()));
                rows.add(v);
            }
        }
        return rows;
    }

    private Map<String, String> record(String kind, Req r) {
        Map<String, String> rec = new LinkedHashMap<>(r.p);
        rec.remove("userpwd");
        rec.put("kind", kind);
        rec.put("time", String.valueOf(now()));
        s.records.add(rec);
        return rec;
    }

    // ---- F. own media ----

    private void media() {
        on("/api/uploadAvatar.ashx", r -> {
            if (!r.files.containsKey("avatar")) {
                return err("0", "Please choose a picture");
            }
            r.me.put("avatar", s.store(r.files.get("avatar"), r.fileNames.get("avatar")));
            return res("1", "Avatar saved", o("avatar", r.me.get("avatar")));
        });
        on("/api/uploadPhoto.ashx", r -> {
            if (!r.files.containsKey("photo")) {
                return err("0", "Please choose a picture");
            }
            String url = s.store(r.files.get("photo"), r.fileNames.get("photo"));
            s.photos.computeIfAbsent(r.id(), k -> new ArrayList<>()).add(map("photoid", String.valueOf(s.counter++), "photourl", url));
            return res("1", "Photo uploaded", null);
        });
        on("/api/delPhoto.ashx", r -> s.photos.getOrDefault(r.id(), new ArrayList<>()).removeIf(p -> p.get("photoid").equals(r.s("photoid")))
                ? res("1", "Deleted", null) : err("0", "No such photo"));
        on("/api/getUserPhotolist.ashx", r -> {
            String id = r.s("touserid").isEmpty() ? r.id() : r.s("touserid");
            List<Map<String, String>> all = new ArrayList<>(s.photos.getOrDefault(id, new ArrayList<>()));
            return user(id) == null ? err("0", "This user does not exist") : ok(o("list", page(all, r.i("pageindex"), 20)));
        });
        on("/api/addPrivateVideo.ashx", r -> {
            if (!r.files.containsKey("video")) {
                return err("0", "Please choose a video");
            }
            String url = s.store(r.files.get("video"), r.fileNames.get("video"));
            String img = r.files.containsKey("img") ? s.store(r.files.get("img"), r.fileNames.get("img")) : s.base + "/files/video_cover.png";
            List<Map<String, String>> vs = s.videos.computeIfAbsent(r.id(), k -> new ArrayList<>());
            vs.add(map("vid", String.valueOf(s.counter++), "title", r.s("title"), "imgurl", img, "videourl", url, "ishome", vs.isEmpty() ? "1" : "0"));
            if (r.me.get("viewvideourl").isEmpty()) {
                r.me.put("viewvideourl", url);
            }
            return res("1", "Video uploaded", null);
        });
        on("/api/delPrivateVideo.ashx", r -> {
            List<Map<String, String>> vs = s.videos.getOrDefault(r.id(), new ArrayList<>());
            Map<String, String> v = find(vs, "vid", r.s("vid"));
            if (v == null) {
                return err("0", "No such video");
            }
            vs.remove(v);
            if (v.get("videourl").equals(r.me.get("viewvideourl"))) {
                r.me.put("viewvideourl", vs.isEmpty() ? "" : vs.get(0).get("videourl"));
            }
            return res("1", "Deleted", null);
        });
        on("/api/setPrivateVideoHomeShow.ashx", r -> {
            List<Map<String, String>> vs = s.videos.getOrDefault(r.id(), new ArrayList<>());
            Map<String, String> v = find(vs, "vid", r.s("vid"));
            if (v == null) {
                return err("0", "No such video");
            }
            for (Map<String, String> x : vs) {
                x.put("ishome", x == v ? "1" : "0");
            }
            r.me.put("viewvideourl", v.get("videourl"));
            return res("1", "Shown on your home page", null);
        });
        on("/api/getUserPrivateVideoList.ashx", r -> {
            String id = r.s("touserid").isEmpty() ? r.id() : r.s("touserid");
            return user(id) == null ? err("0", "This user does not exist")
                    : ok(o("videolist", page(new ArrayList<>(s.videos.getOrDefault(id, new ArrayList<>())), r.i("pageindex"), 20)));
        });
        on("/api/getMyPrivateVideoList.ashx", r ->
                ok(o("videolist", page(new ArrayList<>(s.videos.getOrDefault(r.id(), new ArrayList<>())), r.i("pageindex"), 20))));
        // auto messages: type "0" greetings, "1" replies; contenttype "0" text, "1" voice
        on("/api/getAutoMsgList.ashx", r -> {
            List<Object> hello = new ArrayList<>();
            List<Object> reply = new ArrayList<>();
            for (Map<String, String> m : s.autoMsgs) {
                if (m.get("uid").equals(r.id())) {
                    ("1".equals(m.get("type")) ? reply : hello).add(o("msgid", m.get("msgid"), "content", m.get("content"),
                            "contenttype", m.get("contenttype"), "state", m.get("state")));
                }
            }
            return ok(o("autohello", hello, "autoreply", reply));
        });
        on("/api/saveAutoMsg.ashx", r -> {
            String content = r.files.containsKey("content") ? s.store(r.files.get("content"), r.fileNames.get("content")) : r.s("content");
            if (content.isEmpty() || !r.s("type").matches("[01]")) {
                return err("0", "Please enter the message");
            }
            s.autoMsgs.add(map("msgid", String.valueOf(s.counter++), "uid", r.id(), "type", r.s("type"),
                    "contenttype", r.files.containsKey("content") ? "1" : "0", "content", content, "state", "1"));
            return res("1", "Saved", null);
        });
        on("/api/delAutoMsg.ashx", r -> s.autoMsgs.removeIf(m -> m.get("uid").equals(r.id()) && m.get("msgid").equals(r.s("msgid")))
                ? res("1", "Deleted", null) : err("0", "No such message"));
        on("/api/feedback.ashx", r -> {
            if (r.s("content").isEmpty()) {
                return err("0", "Please write your feedback");
            }
            Map<String, String> rec = record("feedback", r);
            if (r.files.containsKey("img")) {
                rec.put("imgurl", s.store(r.files.get("img"), r.fileNames.get("img")));
            }
            return res("1", "Thank you for your feedback", null);
        });
        on("/api/videoAuth.ashx", r -> {
            byte[] video = r.files.isEmpty() ? null : r.files.values().iterator().next();
            if (video == null) {
                return err("0", "Please record a video");
            }
            record("auth", r).put("videourl", s.store(video, r.fileNames.values().iterator().next()));
            r.me.put("videoauthstate", "2");
            return res("1", "Submitted for review", null);
        });
        on("/api/userAuth.ashx", r -> {
            record("auth", r);
            r.me.put("authstate", "2");
            return res("1", "Submitted for review", null);
        });
    }

    private static Map<String, String> find(List<Map<String, String>> list, String key, String value) {
        for (Map<String, String> m : list) {
            if (m.get(key).equals(value)) {
                return m;
            }
        }
        return null;
    }

    // ---- E. gifts, pay, turntable ----

    JsonObject gift(String id) {
        for (JsonElement g : s.gifts) {
            if (str(g.getAsJsonObject(), "giftid").equals(id)) {
                return g.getAsJsonObject();
            }
        }
        return null;
    }

    private Map<String, Object> giftRow(JsonObject g, int n) {
        return o("giftid", str(g, "giftid"), "giftname", str(g, "giftname"), "giftimg", str(g, "giftimg"),
                "giftprice", str(g, "giftprice"), "svgaurl", str(g, "svgaurl"), "giftnum", String.valueOf(n));
    }

    private JsonObject payItem(String payid) {
        for (String list : PAY_LISTS) {
            for (JsonElement e : s.conf.getAsJsonArray(list)) {
                if (str(e.getAsJsonObject(), "payid").equals(payid)) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** Grants what a paid order bought (its diamonds plus bonus, and its VIP days); answers the gpnotify payload. */
    Map<String, Object> grant(Map<String, String> order) {
        Map<String, String> u = user(order.get("uid"));
        if (u == null) {
            return null;
        }
        if (!"paid".equals(order.get("state"))) {
            add(u, "coins", num(order.get("diamond")));
            int days = num(order.get("vipdays"));
            if (days > 0) {
                u.put("vipend", String.valueOf(Math.max(now(), lng(u.get("vipend"))) + days * 86400000L));
            }
            add(u, "paycount", 1);
            u.put("ispay", "1");
            order.put("isfirst", "1".equals(u.get("paycount")) ? "1" : "0");
            order.put("state", "paid");
        }
        return o("paymoney", order.get("price"), "isfirst", order.get("isfirst"), "orderno", order.get("orderno"));
    }

    private void money() {
        on("/api/getGiftList.ashx", r -> {
            List<Object> rows = new ArrayList<>();
            for (JsonElement g : s.gifts) {
                rows.add(giftRow(g.getAsJsonObject(), 0));
            }
            return ok(o("coins", r.me.get("coins"), "list", rows));
        });
        on("/game/getBagGiftList.ashx", r -> {
            List<Object> rows = new ArrayList<>();
            for (Map.Entry<String, Integer> e : s.bags.getOrDefault(r.id(), new LinkedHashMap<>()).entrySet()) {
                if (e.getValue() > 0 && gift(e.getKey()) != null) {
                    rows.add(giftRow(gift(e.getKey()), e.getValue()));
                }
            }
            return ok(o("coins", r.me.get("coins"), "list", rows));
        });
        on("/api/sendGift.ashx", r -> {
            Map<String, String> t = user(r.s("touid"));
            JsonObject g = gift(r.s("giftid"));
            int n = r.i("giftnum");
            if (t == null || t == r.me || g == null || n < 1) {
                return err("0", "Cannot send this gift");
            }
            int value = num(str(g, "giftprice")) * n;
            if ("1".equals(r.s("isbag"))) {
                Map<String, Integer> bag = s.bags.computeIfAbsent(r.id(), k -> new LinkedHashMap<>());
                if (bag.getOrDefault(r.s("giftid"), 0) < n) {
                    return err("0", "Not enough of this gift in your bag");
                }
                bag.merge(r.s("giftid"), -n, Integer::sum);
            } else if (num(r.me.get("coins")) < value) {
                return res("-1", "Not enough diamonds", o("coins", r.me.get("coins"), "price", value));
            } else {
                add(r.me, "coins", -value);
            }
            add(t, "cash", value);
            s.giftLog.add(map("from", r.id(), "to", t.get("userid"), "giftid", r.s("giftid"), "value", String.valueOf(value),
                    "time", String.valueOf(now()), "channel", r.s("channel")));
            return res("1", "Gift sent", o("coins", r.me.get("coins")));
        });
        on("/api/getwantgiftidlist.ashx", r -> {
            List<String> ids = new ArrayList<>();
            for (int i = s.giftLog.size() - 1; i >= 0; i--) {
                Map<String, String> g = s.giftLog.get(i);
                if (g.get("to").equals(r.id()) && !ids.contains(g.get("from"))) {
                    ids.add(g.get("from"));
                }
            }
            return ok(o("list", briefs(ids)));
        });
        on("/pay/pay.ashx", r -> {
            JsonObject item = payItem(r.s("payid"));
            boolean sdk = false;
            for (JsonElement e : s.conf.getAsJsonArray("paysdklist")) {
                sdk |= str(e.getAsJsonObject(), "sdkid").equals(r.s("sdkid"));
            }
            if (item == null || !sdk) {
                return err("0", "This product cannot be bought");
            }
            String no = "HC" + now() + (s.counter++);
            int diamond = num(str(item, "diamond")) + num(str(item, "extraGiveDiamond"));
            s.orders.put(no, map("orderno", no, "uid", r.id(), "payid", r.s("payid"), "sdkid", r.s("sdkid"),
                    "sku", str(item, "priceskuid"), "price", str(item, "price"), "diamond", String.valueOf(diamond),
                    "vipdays", str(item, "vipdays"), "name", str(item, "pricename").isEmpty() ? diamond + " diamonds" : str(item, "pricename"),
                    "fromuid", r.s("fromuid"), "fromtype", r.s("fromtype"), "diamondsource", r.s("diamondsource"), "state", "new"));
            return ok(o("orderno", no, "payurl", "0".equals(r.s("sdkid")) ? s.base + "/pay/paypage.ashx?orderno=" + no : "",
                    "sysbrowser", "0", "price", str(item, "price"), "paymoney", str(item, "price"), "payname", str(item, "pricename")));
        });
        onOpen("/pay/gpnotify.ashx", r -> {
            Map<String, String> order = s.orders.get(r.s("OrderNo"));
            if (order == null) {
                return err("0", "Order not found");
            } else if (!"1".equals(r.s("PurchaseState")) || r.s("PurchaseToken").isEmpty()) {
                return err("0", "The purchase is not complete");
            } else if (!order.get("sku").equals(r.s("Sku"))) {
                return err("0", "The product does not match the order");
            }
            order.put("gporderid", r.s("OrderId"));
            Map<String, Object> result = grant(order);
            return result == null ? err("0", "Order not found") : ok(result);
        });
        on("/pay/errorPayReport.ashx", r -> {
            record("payerror", r);
            Map<String, String> order = s.orders.get(r.s("orderid"));
            if (order != null && order.get("uid").equals(r.id()) && !"paid".equals(order.get("state"))) {
                order.put("state", "failed");
            }
            return res("1", "Reported", null);
        });
        on("/game/getTurntableConfig.ashx", r -> ok(s.turntable));
        on("/game/startTurntable.ashx", r -> {
            String id = r.s("turntableid");
            JsonArray slots = "0".equals(id) ? s.turntable.getAsJsonArray("diamondlist") : "1".equals(id) ? s.turntable.getAsJsonArray("giftlist") : null;
            int bet = r.i("bettype");
            if (slots == null || bet != 1 && bet != 10 && bet != 100) {
                return err("0", "Unknown turntable or bet");
            }
            int cost = num(str(s.turntable, "0".equals(id) ? "diamondbetcost" : "giftbetcost")) * bet;
            if (num(r.me.get("coins")) < cost) {
                return res("-1", "Not enough diamonds", o("diamond", r.me.get("coins"), "stopid", "", "awardlist", new ArrayList<>()));
            }
            add(r.me, "coins", -cost);
            int total = 0;
            for (JsonElement e : slots) {
                total += num(str(e.getAsJsonObject(), "weight"));
            }
            Map<JsonObject, Integer> won = new LinkedHashMap<>();
            JsonObject stop = null;
            for (int i = 0; i < bet; i++) {
                int x = s.rnd.nextInt(Math.max(1, total));
                for (JsonElement e : slots) {
                    stop = e.getAsJsonObject();
                    x -= num(str(stop, "weight"));
                    if (x < 0) {
                        break;
                    }
                }
                won.merge(stop, num(str(stop, "num")), Integer::sum);
            }
            List<Object> awards = new ArrayList<>();
            for (Map.Entry<JsonObject, Integer> w : won.entrySet()) {
                if ("0".equals(id)) {
                    add(r.me, "coins", w.getValue());
                } else {
                    s.bags.computeIfAbsent(r.id(), k -> new LinkedHashMap<>()).merge(str(w.getKey(), "giftid"), w.getValue(), Integer::sum);
                }
                awards.add(o("imgurl", str(w.getKey(), "imgurl"), "num", w.getValue(), "price", str(w.getKey(), "price")));
            }
            return ok(o("diamond", r.me.get("coins"), "stopid", str(stop, "id"), "awardlist", awards));
        });
    }

    private List<Object> briefs(List<String> ids) {
        List<Object> rows = new ArrayList<>();
        for (String id : ids) {
            if (user(id) != null) {
                rows.add(brief(user(id)));
            }
        }
        return rows;
    }

    // ---- D. calls and matching ----

    /** Who pays whom in a call: the non-host side pays the host side's price; between equals the caller pays. */
    private Map<String, String> newCall(Map<String, String> caller, Map<String, String> callee, String type) {
        boolean reverse = host(caller) && !host(callee);
        Map<String, String> payer = reverse ? callee : caller;
        Map<String, String> earner = reverse ? caller : callee;
        String vid = String.valueOf(s.counter++);
        return map("vid", vid, "caller", caller.get("userid"), "callee", callee.get("userid"), "type", type,
                "payer", payer.get("userid"), "earner", earner.get("userid"),
                "price", earner.get("1".equals(type) ? "audioprice" : "videoprice"), "start", String.valueOf(now()),
                "state", "new", "minutes", "0", "freetime", "0", "channel", caller.get("userid"));
    }

    private Map<String, String> findCall(String key, String value, String uid) {
        for (Map<String, String> c : s.calls.values()) {
            if (c.get(key).equals(value) && "on".equals(c.get("state")) && (uid.equals(c.get("caller")) || uid.equals(c.get("callee")))) {
                return c;
            }
        }
        return null;
    }

    private void endCall(Map<String, String> c) {
        c.put("state", "end");
        c.put("end", String.valueOf(now()));
        if ("1".equals(c.get("match"))) {
            s.rtc.getOrDefault(c.get("channel"), new HashSet<>()).remove(c.get("callee"));
        }
    }

    /** Charges the call's payer one minute, whichever side of the call sends it: "-1" ends the call when the payer is short. */
    private Map<String, Object> charge(Map<String, String> c, Req r) {
        Map<String, String> payer = user(c.get("payer"));
        int price = num(c.get("price"));
        if (num(payer.get("coins")) < price) {
            endCall(c);
            return res("-1", "Not enough diamonds, the call has ended", o("prepaypop", "0", "price", price, "diamond", payer.get("coins")));
        }
        add(payer, "coins", -price);
        add(user(c.get("earner")), "cash", price);
        add(c, "minutes", 1);
        String pop = payer == r.me && num(payer.get("coins")) < 2 * price ? "1" : "0";
        return ok(o("prepaypop", pop, "price", price, "diamond", payer.get("coins"), "coins", payer.get("coins")));
    }

    private Map<String, Object> recommend(Req r) {
        List<Map<String, String>> hs = new ArrayList<>();
        for (Map<String, String> h : hosts(r.me)) {
            if (available(h)) {
                hs.add(h);
            }
        }
        Collections.shuffle(hs, s.rnd);
        List<Object> rows = new ArrayList<>();
        for (Map<String, String> h : page(hs, 1, 6)) {
            rows.add(brief(h));
        }
        return ok(o("recommendlist", rows));
    }

    private Map<String, Object> matchWait(Req r, Map<String, String> state) {
        List<String> seen = new ArrayList<>(java.util.Arrays.asList(state.getOrDefault("seen", "").split(",")));
        List<Map<String, String>> cands = new ArrayList<>();
        for (int pass = 0; pass < 2 && cands.isEmpty(); pass++) {
            for (Map<String, String> h : hosts(r.me)) {
                if (available(h) && (pass == 1 || !seen.contains(h.get("userid")))) {
                    cands.add(h);
                }
            }
            if (pass == 0 && cands.isEmpty()) {
                seen.clear();
            }
        }
        if (cands.isEmpty()) {
            return err("0", "Nobody is available right now, please try again later");
        }
        Map<String, String> h = cands.get(s.rnd.nextInt(cands.size()));
        seen.add(h.get("userid"));
        state.put("seen", String.join(",", seen));
        state.put("host", h.get("userid"));
        s.postIm(h.get("userid"), r.id(), StubServer.customElems("matching_wait", StubServer.GSON.toJson(o("waittime", cs("matchwaittime"),
                "touid", h.get("userid"), "tonick", h.get("nickname"), "toavatar", h.get("avatar"), "toage", h.get("age"),
                "tonationalflag", h.get("nationalflag"), "tohearttime", cs("matchhearttime"), "tosmallvideourl", h.get("viewvideourl"),
                "tosign", h.get("psersonalsign")))), false);
        return res("1", "Matching", null);
    }

    /** Starts a matched call with host h: the host joins the RTC channel and "matching_success" goes to the user. */
    private void matchCall(Req r, Map<String, String> h, String freetime) {
        Map<String, String> c = newCall(r.me, h, "0");
        c.put("state", "on");
        c.put("match", "1");
        c.put("freetime", freetime);
        c.put("channel", "match_" + c.get("vid"));
        s.calls.put(c.get("vid"), c);
        s.rtc.computeIfAbsent(c.get("channel"), k -> new java.util.LinkedHashSet<>()).add(h.get("userid"));
        s.postIm(h.get("userid"), r.id(), StubServer.customElems("matching_success", StubServer.GSON.toJson(o(
                "agorachannelid", c.get("channel"), "freetime", freetime, "fromuid", r.id(), "fromnick", r.me.get("nickname"),
                "fromavatar", r.me.get("avatar"), "touid", h.get("userid"), "tonick", h.get("nickname"), "toavatar", h.get("avatar"),
                "videoprice", c.get("price"), "videoincome", c.get("price"), "toage", h.get("age"),
                "tonationalflag", h.get("nationalflag"), "tovideourl", h.get("viewvideourl")))), false);
    }

    private void calls() {
        on("/1v1/getUser1V1Price.ashx", r -> {
            Map<String, String> t = r.s("touserid").isEmpty() ? r.me : user(r.s("touserid"));
            return t == null ? err("0", "This user does not exist") : ok(o("videoprice", t.get("videoprice"), "audioprice", t.get("audioprice")));
        });
        on("/1v1/set1V1Price.ashx", r -> {
            String v = r.s("videoprice");
            String a = r.s("audioprice").isEmpty() ? r.s("voiceprice") : r.s("audioprice");
            if (!host(r.me) || !v.matches("\\d{1,5}") && !a.matches("\\d{1,5}")) {
                return err("0", "Only verified hosts can set a price");
            }
            if (v.matches("\\d{1,5}")) {
                r.me.put("videoprice", v);
            }
            if (a.matches("\\d{1,5}")) {
                r.me.put("audioprice", a);
            }
            return res("1", "Price saved", null);
        });
        on("/1v1/getRecommend.ashx", this::recommend);
        on("/1v1/preVa.ashx", r -> {
            Map<String, String> t = user(r.s("touserid"));
            if (t == null || t == r.me) {
                return err("0", "This user cannot be called");
            } else if (s.blocks.contains(t.get("userid") + ">" + r.id())) {
                return err("0", "This user does not accept your calls");
            } else if (!available(t)) {
                return err("-6", t.get("nickname") + " is busy now, try someone else");
            }
            Map<String, String> c = newCall(r.me, t, r.s("type"));
            if (c.get("payer").equals(r.id()) && num(r.me.get("coins")) < num(c.get("price"))) {
                return res("-1", "Not enough diamonds for this call", o("price", c.get("price")));
            }
            s.invites.put(r.id(), t.get("userid"));
            return res("1", "Success", o("price", c.get("price")));
        });
        on("/1v1/recVa.ashx", r -> {
            Map<String, String> from = user(r.s("fromuid"));
            if (from == null) {
                return err("0", "The call has ended");
            } else if ("0".equals(r.s("action"))) {
                s.invites.remove(from.get("userid"));
                return res("1", "Refused", null);
            } else if (busy(from.get("userid"))) {
                return err("-6", from.get("nickname") + " is in another call");
            }
            Map<String, String> c = newCall(from, r.me, r.s("type"));
            if (c.get("payer").equals(r.id()) && num(r.me.get("coins")) < num(c.get("price"))) {
                return res("-1", "Not enough diamonds to answer", o("price", c.get("price")));
            }
            return res("1", "Success", o("price", c.get("price")));
        });
        on("/1v1/startVa.ashx", r -> {
            Map<String, String> t = user(r.s("touserid"));
            if (t == null || t == r.me) {
                return err("0", "This user cannot be called");
            }
            Map<String, String> old = findCall("caller", r.id(), r.id());
            if (old != null) {
                endCall(old);
            }
            Map<String, String> c = newCall(r.me, t, r.s("type"));
            c.put("state", "on");
            s.calls.put(c.get("vid"), c);
            s.invites.remove(r.id());
            s.invites.remove(t.get("userid"));
            return ok(o("vid", c.get("vid")));
        });
        on("/1v1/videoChatCost.ashx", r -> {
            Map<String, String> c = findCall("vid", r.s("vid"), r.id());
            return c == null ? err("0", "The call has ended") : charge(c, r);
        });
        on("/1v1/endVa.ashx", r -> {
            Map<String, String> c = findCall("vid", r.s("vid"), r.id());
            if (c == null && !r.s("touserid").isEmpty()) {
                c = findCall("caller", r.id(), r.id());
                c = c != null ? c : findCall("callee", r.id(), r.id());
            }
            s.invites.remove(r.id());
            if (c != null) {
                endCall(c);
            }
            return res("1", "Call ended", null);
        });
        on("/1v1/VideoCallWatchSuccess.ashx", r -> {
            Map<String, String> c = findCall("vid", r.s("vid"), r.id());
            if (c != null) {
                c.put("watched", "1");
            }
            return res("1", "Success", null);
        });
        on("/api/anchorLiveNetQualityReport.ashx", r -> {
            record("quality", r);
            return res("1", "Success", null);
        });
        on("/1v1/getGroupInviteVaidlist.ashx", r -> {
            List<String> ids = new ArrayList<>();
            List<Map<String, String>> cs = new ArrayList<>(s.calls.values());
            Collections.reverse(cs);
            for (Map<String, String> c : cs) {
                String other = r.id().equals(c.get("caller")) ? c.get("callee") : r.id().equals(c.get("callee")) ? c.get("caller") : null;
                if (other != null && !ids.contains(other)) {
                    ids.add(other);
                }
            }
            return ok(o("list", briefs(ids)));
        });
        on("/1v1/startMatching.ashx", r -> {
            if ("1".equals(cs("matchvip")) && !vip(r.me)) {
                return err("-2", "Matching is for VIP members");
            } else if (!vip(r.me) && num(r.me.get("coins")) < num(cs("matchprice"))) {
                return res("-1", "You need at least " + cs("matchprice") + " diamonds to match", o("price", cs("matchprice")));
            }
            return matchWait(r, s.matching.computeIfAbsent(r.id(), k -> new HashMap<>()));
        });
        on("/1v1/GoNextMatchWait.ashx", r -> {
            Map<String, String> st = s.matching.get(r.id());
            return st == null ? err("0", "Matching has ended") : matchWait(r, st);
        });
        on("/1v1/endMatching.ashx", r -> {
            s.matching.remove(r.id());
            return res("1", "Matching ended", null);
        });
        on("/1v1/matchSuccessToCall.ashx", r -> {
            Map<String, String> h = user(r.s("touid"));
            if (h == null || !host(h)) {
                return err("0", "This match has expired");
            }
            s.matching.computeIfAbsent(r.id(), k -> new HashMap<>()).put("liked", h.get("userid"));
            return ok(o("mode", available(h) ? "1" : "2", "paymode", "0", "price", h.get("videoprice")));
        });
        on("/1v1/AnswerMatch.ashx", r -> {
            Map<String, String> h = user(r.s("touid"));
            if (h == null || !available(h)) {
                return ok(o("mode", "2"));
            }
            s.matching.remove(r.id());
            matchCall(r, h, cs("matchfreetime"));
            return ok(o("mode", "1"));
        });
        on("/1v1/batchSendVaInvite.ashx", r -> {
            Map<String, String> t = user(r.s("touid"));
            if (t == null) {
                return err("0", "This user does not exist");
            }
            s.invites.put(r.id(), t.get("userid"));
            return res("1", "Invited", null);
        });
        on("/1v1/cancelBatchSendVaInvite.ashx", r -> {
            s.invites.remove(r.id());
            return res("1", "Invite cancelled", null);
        });
        on("/1v1/startMatchingVideo.ashx", r -> {
            Map<String, String> h = user(r.s("touid"));
            if (h == null || !available(h)) {
                return err("-6", "This user is busy now");
            } else if (num(r.me.get("coins")) < num(h.get("videoprice")) && !host(r.me)) {
                return res("-1", "Not enough diamonds to continue", o("price", h.get("videoprice")));
            }
            matchCall(r, h, "0");
            return res("1", "Connecting", null);
        });
        on("/1v1/matchingVideoCost.ashx", r -> {
            Map<String, String> c = findCall("channel", r.s("agorachannelid"), r.id());
            if (c == null) {
                return err("0", "The call has ended");
            } else if (now() - lng(c.get("start")) < (num(c.get("freetime")) - 3) * 1000L) {
                return ok(o("prepaypop", "0", "price", c.get("price"), "diamond", r.me.get("coins")));
            }
            return charge(c, r);
        });
        on("/1v1/endMatchingVideo.ashx", r -> {
            Map<String, String> c = findCall("channel", r.s("agorachannelid"), r.id());
            if (c != null) {
                endCall(c);
            }
            return res("1", "Call ended", null);
        });
    }

    // ---- G. misc ----

    private void misc() {
        on("/api/afReport.ashx", r -> {
            record("afreport", r);
            return res("1", "Success", o("userid", r.id()));
        });
        onOpen("/api/logReport.ashx", r -> {
            record("log", r);
            return res("1", "Success", null);
        });
        on("/api/SetUserFCMToken.ashx", r -> {
            String t = r.s("token").isEmpty() ? r.s("fcmtoken") : r.s("token");
            if (t.isEmpty()) {
                return err("0", "No token");
            }
            r.me.put("fcmtoken", t);
            return res("1", "Success", null);
        });
        on("/api/getCash.ashx", r -> {
            List<Object> list = new ArrayList<>();
            for (Map<String, String> rec : s.records) {
                if ("cashout".equals(rec.get("kind")) && r.id().equals(rec.get("userid"))) {
                    list.add(o("amount", rec.get("amount"), "time", rec.get("time"), "state", "0"));
                }
            }
            return ok(o("cash", r.me.get("cash"), "coins", r.me.get("coins"), "list", list));
        });
        on("/api/outCash.ashx", r -> {
            String a = r.s("amount").isEmpty() ? r.s("money").isEmpty() ? r.s("cash") : r.s("money") : r.s("amount");
            int amount = num(a);
            if (amount <= 0 || amount > num(r.me.get("cash"))) {
                return err("0", "The amount is more than your balance");
            }
            add(r.me, "cash", -amount);
            record("cashout", r).put("amount", String.valueOf(amount));
            return res("1", "Withdrawal requested", o("cash", r.me.get("cash")));
        });
        on("/api/groupSendMsg.ashx", r -> {
            String text = r.s("content").isEmpty() ? r.s("msg") : r.s("content");
            if (text.isEmpty()) {
                return err("0", "Please enter the message");
            }
            int n = 0;
            for (String k : s.follows) {
                if (k.endsWith(">" + r.id())) {
                    s.postIm(r.id(), k.substring(0, k.indexOf('>')), StubServer.textElems(text), false);
                    n++;
                }
            }
            return n == 0 ? err("0", "You have no fans yet") : res("1", "Sent to " + n + " fans", null);
        });
    }
}
