package com.fenlatro.hochat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.fenlatro.hochat.ui.InviteActivity;
import com.fenlatro.hochat.ui.MainActivity;
import com.fenlatro.hochat.ui.MateActivity;
import com.fenlatro.hochat.ui.MateConfirmActivity;
import com.fenlatro.hochat.ui.MateVideoActivity;
import com.fenlatro.hochat.ui.ReceiveInviteActivity;
import com.fenlatro.hochat.ui.StartActivity;
import com.fenlatro.hochat.ui.VideoChatActivity;
import com.fenlatro.hochat.ui.VoiceChatActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class CallJobsTest extends AppTest {

    private static final List<ActivityController<?>> LAUNCHED = new ArrayList<>();

    /** Robolectric's media player plays what it is told about (the ringtone lasts a second); animation frames
     *  (countdowns) run only as the test moves the clock, not all at once when a screen starts. */
    @Before
    public void ringtones() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowChoreographer.setPaused(true);
    }

    private static MainActivity mainWithAv(String me, int coins) {
        server.setCoins(me, coins);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        MainActivity main = open(launch(StartActivity.class, new Intent(Intent.ACTION_MAIN)), MainActivity.class);
        settle(1);
        return main;
    }

    /** Starts a screen and keeps it, so that closeScreens() destroys it: a screen of an earlier test
     *  would otherwise go on polling and calling the server as the next test's user. */
    private static <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        LAUNCHED.add(c);
        return c.get();
    }

    @After
    public void closeScreens() {
        for (int i = LAUNCHED.size() - 1; i >= 0; i--) {
            try {
                LAUNCHED.get(i).pause().stop().destroy();
            } catch (RuntimeException e) {
                // already stopped or destroyed by the app
            }
        }
        LAUNCHED.clear();
    }

    /** Like follow, but passes over screens that listeners of earlier tests' activities start. */
    private static <T extends Activity> T open(Activity a, Class<T> type) {
        Intent[] found = new Intent[1];
        waitFor(type.getSimpleName(), () -> {
            for (Intent i = next(a); i != null; i = next(a)) {
                if (i.getComponent().getClassName().equals(type.getName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        }, 15);
        return launch(type, found[0]);
    }

    private static boolean got(String user, String desc) {
        return server.pollIm(user, 0).contains("\"desc\":\"" + desc + "\"");
    }

    private static int coins(String id) {
        return Integer.parseInt(server.user(id).get("coins"));
    }

    /** The call screen has taken the server's answer for this minute and holds the next minute's request. */
    private static boolean nextMinuteDue(VideoChatActivity video) {
        return ReflectionHelpers.<Handler>getField(video, "handler").hasMessages(0);
    }

    /** Moves the clock second by second, so that timers that tick each second keep ticking. */
    private static void idle(int seconds) {
        for (int i = 0; i < seconds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        settle(1);
    }

    private static Intent call(String peer, String nick) {
        return new Intent().putExtra("other_id", peer).putExtra("other_nick", nick).putExtra("other_avatar", "")
                .putExtra("callMode", "video_call").putExtra("callType", 0).putExtra("invite_type", 0);
    }

    /** The peer answers the ringing invitation of the kind "video" or "voice"; returns the call screen. */
    private static <T extends Activity> T answered(InviteActivity invite, String me, String peer, String kind, Class<T> screen) {
        waitFor("invitation", () -> got(peer, kind + "_game"), 10);
        server.postCustom(peer, me, "accept_" + kind, "");
        return open(invite, screen);
    }

    /** Mutes, then hangs up with the End button and confirms; the peer is told. */
    private static void muteAndHangUp(Activity call, String peer) {
        View controls = call.getWindow().getDecorView();
        click(controls, R.id.call_mute);
        assertTrue(call.findViewById(R.id.call_mute).isSelected());
        click(controls, R.id.call_end);
        shownDialog().findViewById(R.id.ok_button).performClick();
        settle(2);
        assertTrue(got(peer, "finish_game"));
    }

    private static void assertFragment(FragmentActivity a, String tag) {
        waitFor(tag, () -> a.getSupportFragmentManager().findFragmentByTag(tag) != null, 10);
    }

    /** The video button on Home rings the top card; the peer accepts, the call opens; hang-up ends it. */
    @Test
    public void placeCallFromHome() {
        String me = savedLogin("Caller");
        MainActivity main = mainWithAv(me, 500);
        click(main.getWindow().getDecorView(), R.id.home_video);
        InviteActivity invite = open(main, InviteActivity.class);
        String peer = invite.getIntent().getStringExtra("other_id");
        VideoChatActivity video = answered(invite, me, peer, "video", VideoChatActivity.class);
        LAUNCHED.stream().filter(c -> c.get() == invite).findFirst().get().pause().stop().destroy();
        settle(1);
        assertFalse("the answered invitation is not cancelled", got(peer, "cancel_invite"));
        waitFor("first minute", () -> coins(me) < 500, 10);
        click(video.getWindow().getDecorView(), R.id.call_camera);
        muteAndHangUp(video, peer);
        assertTrue(video.isFinishing());
    }

    /** A peer's video_game opens the incoming screen; accepting answers accept_video and opens the call. */
    @Test
    public void receiveCall() {
        String me = savedLogin("Callee");
        String peer = server.newUser("Ringer", true);
        MainActivity main = mainWithAv(me, 500);
        server.postCustom(peer, me, "video_game",
                "{\"from_userid\":\"" + peer + "\",\"from_username\":\"Ringer\",\"from_useravatar\":\"\"}");
        ReceiveInviteActivity ring = open(main, ReceiveInviteActivity.class);
        click(ring.getWindow().getDecorView(), R.id.acctpt_img);
        VideoChatActivity video = open(ring, VideoChatActivity.class);
        assertEquals(peer, video.getIntent().getStringExtra("from_userid"));
        assertTrue(got(peer, "accept_video"));
    }

    /** Each minute of a call takes the peer's price; when the diamonds run out the call ends,
     *  and the screen closes with the recharge offer. */
    @Test
    public void callBilledEachMinute() {
        String me = savedLogin("Talker");
        String peer = server.newUser("Host", true);
        mainWithAv(me, 130);
        VideoChatActivity video = launch(VideoChatActivity.class, new Intent().putExtra("iscoming", "1")
                .putExtra("room_id", me).putExtra("from_userid", peer).putExtra("from_username", "Host"));
        waitFor("first minute", () -> coins(me) == 70 && nextMinuteDue(video), 10);
        idle(60);
        waitFor("second minute", () -> coins(me) == 10 && nextMinuteDue(video), 10);
        idle(60);
        waitFor("call ended", () -> got(peer, "finish_game"), 10);
        settle(2);
        assertFalse("the recharge offer keeps the screen", video.isFinishing());
        click(shownDialog().getWindow().getDecorView(), R.id.close);
        assertTrue(video.isFinishing());
        assertEquals(10, coins(me));

        // a host's call is billed to the one who accepts it
        server.user(me).put("ishost", "1");
        server.user(me).put("videoprice", "60");
        String fan = server.newUser("Fan", false);
        server.setCoins(fan, 500);
        launch(VideoChatActivity.class, new Intent().putExtra("iscoming", "1")
                .putExtra("room_id", me).putExtra("from_userid", fan).putExtra("from_username", "Fan"));
        waitFor("fan pays", () -> coins(fan) == 440, 10);
    }

    /** A voice call: speaker and mute toggle, the end button hangs up. */
    @Test
    public void voiceCallControls() {
        String me = savedLogin("Speaker");
        String host = server.newUser("Singer", true);
        mainWithAv(me, 500);
        InviteActivity invite = launch(InviteActivity.class, call(host, "Singer").putExtra("callType", 1));
        VoiceChatActivity voice = answered(invite, me, host, "voice", VoiceChatActivity.class);
        click(voice.getWindow().getDecorView(), R.id.call_speaker);
        click(voice.getWindow().getDecorView(), R.id.call_speaker);
        assertTrue(voice.findViewById(R.id.call_speaker).isSelected());
        muteAndHangUp(voice, host);
    }

    /** preVa: -1 offers diamonds, -6 (callee offline) recommends others. */
    @Test
    public void callRefusedByServer() {
        String me = savedLogin("Poor");
        String host = server.newUser("Busy", true);
        mainWithAv(me, 0);
        InviteActivity poor = launch(InviteActivity.class, call(host, "Busy"));
        idle(4);
        assertFragment(poor, "PayCallDiamondDialog");
        server.setCoins(me, 500);
        server.user(host).put("online", "0");
        InviteActivity busy = launch(InviteActivity.class, call(host, "Busy"));
        assertFragment(busy, "RecommendDialog");
    }

    /** Match tab -> candidate (matching_wait) -> both like -> confirm -> matched call, free then paid, top-up offered. */
    @Test
    public void randomMatch() {
        String me = savedLogin("Matcher");
        MainActivity main = mainWithAv(me, 100);
        server.setConf("matchfreetime", "3");
        try {
            tab(main, 2);
            click(main.getWindow().getDecorView(), R.id.mate_btn);
            MateActivity mate = open(main, MateActivity.class);
            settle(1);
            click(mate.getWindow().getDecorView(), R.id.left_xin);
            idle(8);
            MateConfirmActivity confirm = open(mate, MateConfirmActivity.class);
            click(confirm.getWindow().getDecorView(), R.id.acctpt_img);
            MateVideoActivity video = open(confirm, MateVideoActivity.class);
            int price = Integer.parseInt(server.user(video.getIntent().getStringExtra("touid")).get("videoprice"));
            server.setCoins(me, price * 3 / 2);
            settle(1);
            assertEquals(price * 3 / 2, coins(me));
            idle(4);
            waitFor("paid minute", () -> coins(me) == price / 2, 10);
            assertFragment(video, "PayCallDiamondDialog");
            click(video.getWindow().getDecorView(), R.id.call_camera);
            click(video.getWindow().getDecorView(), R.id.call_mute);
            ImageView mute = video.findViewById(R.id.call_mute);
            assertEquals(R.mipmap.video_mute_mic, shadowOf(mute.getDrawable()).getCreatedFromResId());
        } finally {
            server.setConf("matchfreetime", "20");
        }
    }

    /** startMatching: -1 offers diamonds, -2 offers VIP. */
    @Test
    public void matchNeedsDiamondsOrVip() {
        String me = savedLogin("Nomatch");
        MainActivity main = mainWithAv(me, 0);
        tab(main, 2);
        click(main.getWindow().getDecorView(), R.id.mate_btn);
        assertFragment(main, "PayCallDiamondDialog");
        assertEquals(View.VISIBLE, main.findViewById(R.id.mate_ready_layout).getVisibility());
        server.setConf("matchvip", "1");
        try {
            click(main.getWindow().getDecorView(), R.id.mate_btn);
            assertFragment(main, "PayVipDialog");
        } finally {
            server.setConf("matchvip", "0");
        }
    }
}
