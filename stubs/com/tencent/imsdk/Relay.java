/*
 * Carries the IM classes' messages to and from an HTTP server. http sends a request to the base
 * URL from the system property hochat.baseUrl plus a path, and returns the body as UTF-8 text or
 * throws IOException on a non-2xx code. toJson and fromJson turn messages into JSON and back, with
 * byte data as Base64; element types they don't know are dropped both ways. fetch copies a file or
 * URL on a daemon pool and reports to the callback on the main thread.
 */
package com.tencent.imsdk;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Part of the Tencent IM stand-in: HTTP and JSON plumbing for the stand-in server's IM relay. */
final class Relay {
    static final Charset UTF8 = Charset.forName("UTF-8");
    static final ExecutorService IO = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "tim-relay");
        t.setDaemon(true);
        return t;
    });
    private Relay() {
    }

    static Handler main() {
        return new Handler(Looper.getMainLooper());
    }

    static String http(String method, String path, String body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("hochat.baseUrl", "http://127.0.0.1:8086/") + path).openConnection();
        c.setConnectTimeout(5000);
        c.setReadTimeout(10000);
        c.setRequestMethod(method);
        try {
            if (body != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body.getBytes(UTF8));
                }
            }
            if (c.getResponseCode() / 100 != 2) {
                throw new IOException("HTTP " + c.getResponseCode());
            }
            try (InputStream in = c.getInputStream()) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                copy(in, buf);
                return new String(buf.toByteArray(), UTF8);
            }
        } finally {
            c.disconnect();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] b = new byte[8192];
        int n;
        while ((n = in.read(b)) > 0) {
            out.write(b, 0, n);
        }
    }

    /** Copies a local file or downloads a URL to dst, then reports on the main thread. */
    static void fetch(final String src, final String dst, final TIMCallBack cb) {
        IO.execute(() -> {
            String error = null;
            try {
                if (src == null || src.isEmpty()) {
                    throw new IOException("no source");
                }
                if (!new File(src).getCanonicalPath().equals(new File(dst).getCanonicalPath())) {
                    boolean remote = src.startsWith("http://") || src.startsWith("https://");
                    try (InputStream in = remote ? new URL(src).openStream() : new FileInputStream(src);
                         OutputStream out = new FileOutputStream(dst)) {
                        copy(in, out);
                    }
                }
            } catch (IOException e) {
                error = String.valueOf(e.getMessage());
            }
            final String err = error;
            if (cb != null) {
                main().post(() -> {
                    if (err == null) {
                        cb.onSuccess();
                    } else {
                        cb.onError(6004, err);
                    }
                });
            }
        });
    }

    static String b64(byte[] b) {
        return b == null ? "" : Base64.encodeToString(b, Base64.NO_WRAP);
    }

    /** Relay data is Base64, but the server may also put plain text there. */
    static byte[] unb64(String s) {
        if (s == null) {
            return new byte[0];
        }
        try {
            return Base64.decode(s, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            return s.getBytes(UTF8);
        }
    }

    static JSONObject toJson(TIMMessage msg, String from, String to, boolean online) throws JSONException {
        JSONArray elems = new JSONArray();
        for (int i = 0; i < msg.getElementCount(); i++) {
            JSONObject e = elemToJson(msg.getElement(i));
            if (e != null) {
                elems.put(e);
            }
        }
        return new JSONObject().put("from", from).put("to", to).put("online", online).put("elems", elems);
    }

    private static JSONObject elemToJson(TIMElem elem) throws JSONException {
        JSONObject o = new JSONObject();
        if (elem instanceof TIMTextElem) {
            return o.put("type", "text").put("text", ((TIMTextElem) elem).getText());
        } else if (elem instanceof TIMCustomElem) {
            TIMCustomElem e = (TIMCustomElem) elem;
            return o.put("type", "custom").put("data", b64(e.getData())).put("desc", e.getDesc()).put("ext", b64(e.getExt()));
        } else if (elem instanceof TIMImageElem) {
            return o.put("type", "image").put("path", ((TIMImageElem) elem).getPath());
        } else if (elem instanceof TIMSoundElem) {
            TIMSoundElem e = (TIMSoundElem) elem;
            return o.put("type", "sound").put("path", e.getPath()).put("duration", e.getDuration());
        } else if (elem instanceof TIMVideoElem) {
            TIMVideoElem e = (TIMVideoElem) elem;
            return o.put("type", "video").put("path", e.getVideoPath()).put("snapshot", e.getSnapshotPath())
                    .put("duration", e.getVideoInfo().getDuaration());
        } else if (elem instanceof TIMFaceElem) {
            TIMFaceElem e = (TIMFaceElem) elem;
            return o.put("type", "face").put("index", e.getIndex()).put("data", b64(e.getData()));
        } else if (elem instanceof TIMFileElem) {
            TIMFileElem e = (TIMFileElem) elem;
            return o.put("type", "file").put("path", e.getPath()).put("name", e.getFileName());
        }
        return null;
    }

    static TIMMessage fromJson(JSONObject o, String self) {
        TIMMessage msg = new TIMMessage();
        msg.sender = o.optString("from");
        // A message counts as sent by self, and as read, when its from field equals self; time and
        // seq keep the new message's own values when absent.
        msg.self = msg.sender.equals(self);
        msg.read = msg.self;
        msg.time = o.optLong("time", msg.time);
        msg.id = o.optLong("seq", msg.id);
        msg.status = TIMMessageStatus.SendSucc;
        JSONArray elems = o.optJSONArray("elems");
        for (int i = 0; elems != null && i < elems.length(); i++) {
            TIMElem e = elemFromJson(elems.optJSONObject(i));
            if (e != null) {
                msg.addElement(e);
            }
        }
        return msg;
    }

    private static TIMElem elemFromJson(JSONObject o) {
        if (o == null) {
            return null;
        }
        switch (o.optString("type")) {
            case "text":
                TIMTextElem text = new TIMTextElem();
                text.setText(o.optString("text"));
                return text;
            case "custom":
                TIMCustomElem custom = new TIMCustomElem();
                custom.setData(unb64(o.optString("data")));
                custom.setDesc(o.optString("desc"));
                custom.setExt(unb64(o.optString("ext")));
                return custom;
            case "image":
                TIMImageElem image = new TIMImageElem();
                image.setPath(o.optString("path"));
                return image;
            case "sound":
                TIMSoundElem sound = new TIMSoundElem();
                sound.setPath(o.optString("path"));
                sound.setDuration(o.optLong("duration"));
                return sound;
            case "video":
                TIMVideoElem video = new TIMVideoElem();
                video.setVideoPath(o.optString("path"));
                video.setSnapshotPath(o.optString("snapshot"));
                TIMVideo info = new TIMVideo();
                info.setDuaration(o.optLong("duration"));
                video.setVideo(info);
                return video;
            case "face":
                TIMFaceElem face = new TIMFaceElem();
                face.setIndex(o.optInt("index"));
                face.setData(unb64(o.optString("data")));
                return face;
            case "file":
                TIMFileElem file = new TIMFileElem();
                file.setPath(o.optString("path"));
                file.setFileName(o.optString("name"));
                return file;
            default:
                return null;
        }
    }
}
