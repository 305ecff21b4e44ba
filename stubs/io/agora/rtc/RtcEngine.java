// Stand-in for the Agora RTC SDK 3.x (io.agora.rtc.RtcEngine); not the real library. Sends and draws no media.
// Channel membership goes through the stand-in server ({hochat.baseUrl}rtc/join, rtc/leave, rtc/members):
// while joined the members are polled every second and new / gone uids are reported as onUserJoined
// (+ onFirstRemoteVideoDecoded when video is on) / onUserOffline. All callbacks run on the main thread.
// If the server cannot be reached there are simply no peers.
package io.agora.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import io.agora.rtc.mediaio.IVideoFrameConsumer;
import io.agora.rtc.mediaio.IVideoSink;
import io.agora.rtc.mediaio.IVideoSource;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class RtcEngine {
    private static final int ERR_JOIN_CHANNEL_REJECTED = -17;
    private static RtcEngine instance;

    private final Handler main = new Handler(Looper.getMainLooper());
    private IRtcEngineEventHandler handler;
    private Session session;
    private boolean videoEnabled;
    private boolean speakerphone = true;
    private IVideoSource videoSource;

    // frames pushed by an external video source are dropped
    private final IVideoFrameConsumer consumer = new IVideoFrameConsumer() {
        @Override
        public void consumeByteBufferFrame(ByteBuffer buffer, int format, int width, int height, int rotation, long ts) {
        }

        @Override
        public void consumeByteArrayFrame(byte[] data, int format, int width, int height, int rotation, long ts) {
        }

        @Override
        public void consumeTextureFrame(int textureId, int format, int width, int height, int rotation, long ts,
                                        float[] matrix) {
        }
    };

    private static final class Session {
        final String channel;
        final int uid;
        final long joinTime = System.currentTimeMillis();
        final Set<Integer> peers = new HashSet<>();
        final ScheduledExecutorService exec = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "RtcEngine-poll");
            t.setDaemon(true);
            return t;
        });
        int ticks;

        Session(String channel, int uid) {
            this.channel = channel;
            this.uid = uid;
        }
    }

    private RtcEngine() {
    }

    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler)
            throws Exception {
        if (instance == null) {
            instance = new RtcEngine();
        }
        instance.handler = handler;
        return instance;
    }

    public static synchronized void destroy() {
        if (instance != null) {
            Session s = instance.session;
            instance.session = null;
            if (s != null) {
                instance.endSession(s);
            }
            instance.setVideoSource(null);
            instance.handler = null;
            instance = null;
        }
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    public int setChannelProfile(int profile) {
        return 0;
    }

    public int setClientRole(int role) {
        // Role is not kept and onClientRoleChanged never fires, unlike Agora after a role switch
        // in a channel.
        return 0;
    }

    /**
     * The token is ignored; Agora checks it and reports an invalid or expired one.
     */
    public int joinChannel(String token, String channelName, String optionalInfo, int uid) {
        if (session != null) {
            return ERR_JOIN_CHANNEL_REJECTED;
        }
        int myUid = uid != 0 ? uid : 1 + new Random().nextInt(Integer.MAX_VALUE - 1);
        Session s = new Session(channelName, myUid);
        session = s;
        main.post(() -> {
            if (session == s && handler != null) {
                // elapsed is always 0, unlike Agora, which reports the time since joinChannel was
                // called.
                handler.onJoinChannelSuccess(channelName, myUid, 0);
            }
        });
        s.exec.execute(() -> request("rtc/join", s.channel, s.uid));
        s.exec.scheduleWithFixedDelay(() -> poll(s), 1, 1, TimeUnit.SECONDS);
        return 0;
    }

    public int leaveChannel() {
        Session s = session;
        if (s == null) {
            return 0;
        }
        session = null;
        endSession(s);
        IRtcEngineEventHandler.RtcStats stats = new IRtcEngineEventHandler.RtcStats();
        stats.totalDuration = (int) ((System.currentTimeMillis() - s.joinTime) / 1000);
        IRtcEngineEventHandler h = handler;
        main.post(() -> {
            if (h != null) {
                h.onLeaveChannel(stats);
            }
        });
        return 0;
    }

    public int enableVideo() {
        videoEnabled = true;
        return 0;
    }

    public int disableVideo() {
        videoEnabled = false;
        return 0;
    }

    public int setVideoEncoderConfiguration(VideoEncoderConfiguration config) {
        return 0;
    }

    public int setupLocalVideo(VideoCanvas local) {
        return 0;
    }

    public int setupRemoteVideo(VideoCanvas remote) {
        return 0;
    }

    public int setRemoteVideoRenderer(int uid, IVideoSink render) {
        return 0;
    }

    public boolean setVideoSource(IVideoSource source) {
        if (videoSource != null && videoSource != source) {
            videoSource.onStop();
            videoSource.onDispose();
        }
        videoSource = source;
        if (source != null && source.onInitialize(consumer)) {
            source.onStart();
        }
        return true;
    }

    public int stopPreview() {
        return 0;
    }

    public int switchCamera() {
        // Does nothing; Agora switches between front and rear cameras.
        return 0;
    }

    /**
     * Does nothing; Agora stops or resumes sending local audio.
     */
    public int muteLocalAudioStream(boolean muted) {
        return 0;
    }

    public boolean isSpeakerphoneEnabled() {
        return speakerphone;
    }

    public int setEnableSpeakerphone(boolean enabled) {
        // Only the flag changes; Agora routes audio to the speakerphone or earpiece.
        speakerphone = enabled;
        return 0;
    }

    private void endSession(Session s) {
        s.exec.execute(() -> request("rtc/leave", s.channel, s.uid));
        s.exec.shutdown();
    }

    // background thread
    private void poll(Session s) {
        String body = request("rtc/members", s.channel, null);
        if (body == null) {
            // Failures are skipped silently; unlike Agora, onConnectionLost and onNetworkQuality
            // are never called.
            return;
        }
        List<Integer> uids = new ArrayList<>();
        try {
            JSONArray arr = new JSONObject(body).getJSONArray("uids");
            for (int i = 0; i < arr.length(); i++) {
                uids.add(arr.getInt(i));
            }
        } catch (Exception e) {
            return;
        }
        main.post(() -> update(s, uids));
    }

    // main thread; a callback may leave the channel, so the session is checked before each one
    private void update(Session s, List<Integer> uids) {
        Set<Integer> now = new HashSet<>(uids);
        now.remove(s.uid);
        for (Integer gone : new ArrayList<>(s.peers)) {
            if (!now.contains(gone) && session == s) {
                s.peers.remove(gone);
                if (handler != null) {
                    // reason is always 0 (quit); Agora also reports dropped users and those who
                    // became audience.
                    handler.onUserOffline(gone, 0);
                }
            }
        }
        for (Integer uid : now) {
            if (!s.peers.contains(uid) && session == s) {
                s.peers.add(uid);
                if (handler != null) {
                    handler.onUserJoined(uid, 0);
                }
                if (videoEnabled && session == s && handler != null) {
                    // Size is fixed at 640x360 with elapsed 0; Agora reports the decoded stream's
                    // size and delay.
                    handler.onFirstRemoteVideoDecoded(uid, 640, 360, 0);
                }
            }
        }
        if (++s.ticks % 2 == 0 && session == s && handler != null) {
            IRtcEngineEventHandler.RtcStats stats = new IRtcEngineEventHandler.RtcStats();
            stats.totalDuration = (int) ((System.currentTimeMillis() - s.joinTime) / 1000);
            handler.onRtcStats(stats);
        }
    }

    // returns the response body, or null when the server cannot be reached
    private static String request(String path, String channel, Integer uid) {
        HttpURLConnection conn = null;
        try {
            String base = System.getProperty("hochat.baseUrl", "http://127.0.0.1:8086/");
            String url = base + path + "?channel=" + URLEncoder.encode(channel, "UTF-8") + (uid != null ? "&uid=" + uid : "");
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(3000);
            if (conn.getResponseCode() != 200) {
                return null;
            }
            try (InputStream is = conn.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = is.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
                return out.toString("UTF-8");
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
