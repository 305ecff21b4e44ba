/*
 * Drives the messaging features end to end against the test server: the conversation list with its
 * unread badge, swipe delete and danmu overlay, sending in a one-to-one chat, the unlock, gift and
 * report dialogs, a complaint from a profile, the auto reply editor and the background
 * notification. Each test logs in a user, most also make a peer on the server, and the test then
 * acts on real activities under Robolectric. It checks either the views or what the server
 * recorded. The small static helpers wrap the common steps of opening a chat, clicking by id and
 * finding a dialog fragment by tag.
 */
package com.fenlatro.hochat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlatro.hochat.model.DanmuBean;
import com.fenlatro.hochat.ui.ChatActivity;
import com.fenlatro.hochat.ui.ComplaintActivity;
import com.fenlatro.hochat.ui.FriendDetailsActivity;
import com.fenlatro.hochat.ui.MainActivity;
import com.fenlatro.hochat.ui.SettingActivity;
import com.fenlatro.hochat.ui.StartActivity;
import com.fenlatro.hochat.util.Foreground;
import com.tencent.imsdk.TIMConversationType;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class MessagingJobsTest extends AppTest {

    /**
     * Wraps s as a one-element JSON array with a single text part, the message body the tests hand
     * to server.postIm; s goes in unescaped, so it must hold no quote or backslash. Example:
     * text("hi") gives [{"type":"text","text":"hi"}].
     */
    static String text(String s) {
        return "[{\"type\":\"text\",\"text\":\"" + s + "\"}]";
    }

    /**
     * Finds the view with this id anywhere in the activity's window by searching from its decor
     * view, then clicks it.
     */
    static void click(Activity a, int id) {
        click(a.getWindow().getDecorView(), id);
    }

    /**
     * Opens the chat the way the app does, from the main screen, and returns the ChatActivity that
     * the main screen started, settled once so it is ready to use.
     */
    static ChatActivity openChat(String peer) {
        MainActivity main = launchToMain();
        ChatActivity.navToChat(main, peer, TIMConversationType.C2C);
        ChatActivity chat = follow(main, ChatActivity.class);
        settle(1);
        return chat;
    }

    /**
     * Settles half a unit first, because a dialog fragment is added by a fragment transaction that
     * may not have run right after the click; a missing tag fails with the tag as the message.
     */
    static Dialog dialogOf(ChatActivity a, String tag) {
        settle(0.5);
        DialogFragment f = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, f);
        return f.getDialog();
    }

    /** Badge and row of a peer's message under the customer-service row; swipe deletes; danmu shows. */
    @Test
    public void conversationListShowsUnreadAndSwipeDeletes() throws Exception {
        String me = savedLogin("Reader");
        String peer = server.newUser("Lina", true);
        MainActivity main = launchToMain();
        server.postIm(peer, me, text("hi there"));
        // The fifth tab, at index 4, carries the unread badge, and it must read "1" for the one
        // posted message.
        TextView badge = ((ViewGroup) main.findViewById(R.id.main_tabs)).getChildAt(4).findViewById(R.id.main_tab_unread);
        waitFor("badge", () -> badge.getVisibility() == View.VISIBLE && "1".contentEquals(badge.getText()), 10);
        tab(main, 4);
        RecyclerView list = main.findViewById(R.id.conversation_list);
        // Two rows are expected, and position 1 holds the peer's conversation.
        waitFor("row", () -> list.getChildCount() == 2
                && "Lina".contentEquals(((TextView) list.getChildAt(1).findViewById(R.id.nick)).getText()), 10);
        View row = list.getChildAt(1);
        assertEquals("hi there", ((TextView) row.findViewById(R.id.msg)).getText().toString());
        assertEquals("1", ((TextView) row.findViewById(R.id.unread_num)).getText().toString());
        // ItemTouchHelper keeps its callback in a private field and registers itself on the list
        // as an item decoration. So decoration 0 is read back and its callback gets onSwiped with
        // START directly, the same call a finished swipe makes.
        Field f = ItemTouchHelper.class.getDeclaredField("mCallback");
        f.setAccessible(true);
        ((ItemTouchHelper.Callback) f.get(list.getItemDecorationAt(0))).onSwiped(list.getChildViewHolder(row), ItemTouchHelper.START);
        settle(1);
        // After the swipe only one row is left.
        assertEquals(1, list.getChildCount());
        // The DanmuBean goes out on the default EventBus, and the danmu layout must then hold
        // exactly one child.
        EventBus.getDefault().post(new DanmuBean(peer, "Lina", "", "", "10", "2"));
        assertEquals(1, ((ViewGroup) main.findViewById(R.id.danmu_layout)).getChildCount());
        ((View) main.findViewById(R.id.kefu_img).getParent()).performClick();
        assertEquals("100", follow(main, ChatActivity.class).getIntent().getStringExtra("identify"));
    }

    /** Text, typing, emoticon and voice reach the peer; a peer's image is locked for non-VIPs. */
    @Test
    public void chatSendsTextAndLocksPeerImage() throws Exception {
        String me = savedLogin("Writer");
        String peer = server.newUser("Mia", true);
        ChatActivity chat = openChat(peer);
        ((EditText) chat.findViewById(R.id.input)).setText("hello Mia");
        // The text must reach the peer's queue on the server, and the same poll must also show the
        // typing state as "online":true.
        click(chat, R.id.btn_send);
        waitFor("sent", () -> server.pollIm(peer, 0).contains("hello Mia"), 10);
        assertTrue("typing state", server.pollIm(peer, 0).contains("\"online\":true"));
        click(chat, R.id.btnEmoticon);
        GridView faces = chat.findViewById(R.id.gvview);
        // The first emoticon of the grid is clicked through performItemClick, and it must arrive
        // at the peer as the [/Hi] code.
        faces.performItemClick(faces.getAdapter().getView(0, null, faces), 0, 0);
        waitFor("emoticon", () -> server.pollIm(peer, 0).contains("[/Hi]"), 10);
        // RECORD_AUDIO is granted before the voice button is pressed, so the voice panel may
        // record.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        click(chat, R.id.btn_voice);
        View talk = chat.findViewById(R.id.voice_panel);
        // A press and a release on the voice panel, at the same fixed point, record one clip.
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        Thread.sleep(1500); // held for more than a second (the recorder times in real time)
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        waitFor("voice", () -> server.pollIm(peer, 0).contains("\"type\":\"sound\""), 10);
        // The peer's message is an image part whose path points at a file on the test server.
        server.postIm(peer, me, "[{\"type\":\"image\",\"path\":\"" + server.baseUrl() + "files/pic.png\"}]");
        ListView list = chat.findViewById(R.id.list);
        // Once the image arrives the list holds five rows, and the image is the last one, at
        // position 4.
        waitFor("rows", () -> list.getAdapter().getCount() == 5, 10);
        // dialogOf asserts that tapping that image opened PayVipDialog.
        list.getAdapter().getView(4, null, list).findViewById(R.id.cusimg).performClick();
        dialogOf(chat, "PayVipDialog");
    }

    /** "-3" (host with a chat price, non-VIP) opens the unlock dialog; nothing is sent. */
    @Test
    public void lockedChatOpensUnlockDialog() {
        savedLogin("Shy");
        String peer = server.newUser("Zoe", true);
        // The chat price is stored on the peer's server record before the chat opens, so the chat
        // sees it from the start.
        server.user(peer).put("chatunlockdiamond", "20");
        ChatActivity chat = openChat(peer);
        ((EditText) chat.findViewById(R.id.input)).setText("hi Zoe");
        click(chat, R.id.btn_send);
        // Only the presence of the UnlockDialog fragment is awaited; its dialog is not checked.
        waitFor("unlock dialog", () -> chat.getSupportFragmentManager().findFragmentByTag("UnlockDialog") != null, 10);
        // The blocked text must not have reached the peer.
        assertFalse(server.pollIm(peer, 0).contains("hi Zoe"));
    }

    /** "-1" offers a top-up; then the gift is paid, credited and told in chat; the bag is empty. */
    @Test
    public void giftFromChatTakesDiamondsAndCreditsPeer() {
        String me = savedLogin("Giver");
        String peer = server.newUser("Ava", true);
        // With zero coins the first send must not pay, and the dialog shows the top-up list
        // instead.
        server.setCoins(me, 0);
        ChatActivity chat = openChat(peer);
        click(chat, R.id.btn_gift);
        Dialog d = dialogOf(chat, "GiftFragment");
        waitFor("gifts", () -> d.findViewById(R.id.gv_gift_list) != null, 10);
        GridView grid = d.findViewById(R.id.gv_gift_list);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        d.findViewById(R.id.gift_sendbtn).performClick();
        // payd_rvview is the top-up list inside the gift dialog, and the balance is raised only
        // after that list shows.
        waitFor("top-up", () -> d.findViewById(R.id.payd_rvview).getVisibility() == View.VISIBLE, 10);
        server.setCoins(me, 100);
        d.findViewById(R.id.gift_sendbtn).performClick();
        // Worked example: 100 coins less a gift of 10 leaves "90", and the peer's cash rises by
        // the same 10.
        waitFor("paid", () -> "90".equals(server.user(me).get("coins")), 10);
        assertEquals("10", server.user(peer).get("cash"));
        waitFor("gift message", () -> server.pollIm(peer, 0).contains("cusmsg_sendgift"), 10);
        // The bag icon switches the dialog to the bag, which must show its empty view.
        d.findViewById(R.id.package_icon).performClick();
        waitFor("empty bag", () -> d.findViewById(R.id.gift_empty_linear).getVisibility() == View.VISIBLE, 10);
    }

    /** The report dialog of the chat needs a reason, then stores the report. */
    @Test
    public void reportFromChatIsStored() {
        String me = savedLogin("Judge");
        String peer = server.newUser("Spammy", true);
        ChatActivity chat = openChat(peer);
        click(chat, R.id.chat_report);
        Dialog d = dialogOf(chat, "ReportDialog");
        ((EditText) d.findViewById(R.id.report_et)).setText("sends links");
        // This first post has text but no reason picked, so after a settle no report may be
        // stored.
        d.findViewById(R.id.report_post).performClick();
        settle(1);
        assertTrue(reports(peer).isEmpty());
        ListView reasons = d.findViewById(R.id.report_lv);
        // Reason row 1 is picked through performItemClick, and the report is then posted again.
        reasons.performItemClick(reasons.getAdapter().getView(1, null, reasons), 1, 1);
        d.findViewById(R.id.report_post).performClick();
        waitFor("report", () -> reports(peer).size() == 1, 10);
        // The stored record must hold the reporter's id and the typed text.
        assertEquals(me + " sends links", reports(peer).get(0).get("userid") + " " + reports(peer).get(0).get("details"));
    }

    /** From the profile: reason, text and an album picture go up as multipart. */
    @Test
    public void complaintFromProfileUploadsPicture() throws Exception {
        String me = savedLogin("Witness");
        String peer = server.newUser("Rude", true);
        ChatActivity chat = openChat(peer);
        // The avatar in the chat header leads to the peer's profile, and the profile's report
        // entry opens the complaint screen.
        click(chat, R.id.head_avatar);
        FriendDetailsActivity details = follow(chat, FriendDetailsActivity.class);
        settle(1);
        click(details, R.id.friend_jubao);
        ComplaintActivity c = follow(details, ComplaintActivity.class);
        ListView reasons = c.findViewById(R.id.report_lv);
        // Reason row 2 is picked before the text is typed.
        reasons.performItemClick(reasons.getAdapter().getView(2, null, reasons), 2, 2);
        ((EditText) c.findViewById(R.id.report_etview)).setText("rude words");
        click(c, R.id.add_photo);
        // The add-photo click starts a picker for a result; its request intent is read back so
        // that the answer can be sent to it.
        Intent pick = shadowOf(c).getNextStartedActivityForResult().intent;
        // A four-byte temp .png file is sent back as the picked picture with RESULT_OK.
        File pic = File.createTempFile("shot", ".png");
        Files.write(pic.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        shadowOf(c).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pic)));
        settle(0.5);
        click(c, R.id.commit);
        waitFor("report", () -> reports(peer).size() == 1, 10);
        Map<String, String> r = reports(peer).get(0);
        assertEquals(me + " rude words", r.get("userid") + " " + r.get("details"));
        // The picture's url stored with the report must lie under /files/.
        assertTrue(r.get("picurl").contains("/files/"));
    }

    /**
     * Keeps the server's "report" records whose touid equals touid, in the server's order; an
     * empty list means nothing has been reported against that user.
     */
    static List<Map<String, String>> reports(String touid) {
        return server.records("report").stream().filter(r -> touid.equals(r.get("touid"))).collect(Collectors.toList());
    }

    /** Settings opens the auto reply editor; empty text is refused, a text is saved. */
    @Test
    public void autoReplyFromSettingsIsSaved() {
        String me = savedLogin("Hostess");
        MainActivity main = launchToMain();
        tab(main, 5);
        // Tab 5 holds mine_set_relative, and that entry opens the settings screen.
        click(main, R.id.mine_set_relative);
        SettingActivity set = follow(main, SettingActivity.class);
        click(set, R.id.auto_reply);
        // The dialog is looked up with no wait, so it must already be attached when the click
        // returns; if it is missing, the cast call throws a NullPointerException.
        Dialog d = ((DialogFragment) set.getSupportFragmentManager().findFragmentByTag("AddMoreReplyFragment")).getDialog();
        // Posting with the text box left empty must store nothing.
        d.findViewById(R.id.reply_post).performClick();
        settle(1);
        assertTrue(server.autoMsgs(me).isEmpty());
        ((EditText) d.findViewById(R.id.et_sendmessage)).setText("Busy now, back soon");
        d.findViewById(R.id.reply_post).performClick();
        waitFor("saved", () -> server.autoMsgs(me).size() == 1, 10);
        // The saved reply must have type "1" and the typed text.
        assertEquals("1 Busy now, back soon", server.autoMsgs(me).get(0).get("type") + " " + server.autoMsgs(me).get(0).get("content"));
    }

    /** A message in the background shows a notification that opens the main screen. */
    @Test
    public void backgroundMessageNotifiesAndOpensMain() throws Exception {
        String me = savedLogin("Away");
        String peer = server.newUser("Noa", true);
        // Foreground counts screens process-wide; the earlier tests never stop theirs.
        Field count = Foreground.class.getDeclaredField("appCount");
        count.setAccessible(true);
        // Once appCount is 0, stopping the two screens below leaves Foreground with no visible
        // screen.
        count.setLong(Foreground.get(), 0);
        // READ_PHONE_STATE is granted before StartActivity is set up.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ActivityController<StartActivity> start = Robolectric.buildActivity(StartActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        Intent[] toMain = new Intent[1];
        // A lambda cannot assign a local, so the next started intent goes into a one-slot array;
        // the wait, with a limit of 15, ends once StartActivity has started something.
        waitFor("main", () -> (toMain[0] = next(start.get())) != null, 15);
        // MainActivity is built from the very intent that StartActivity started, so it gets the
        // same extras.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, toMain[0]).setup();
        settle(1);
        // Both screens are paused and stopped, so Foreground reports no screen in front before the
        // message is posted.
        start.pause().stop();
        main.pause().stop();
        assertFalse(Foreground.get().isForeground());
        server.postIm(peer, me, text("are you there?"));
        NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // Exactly one notification is expected. It must be titled with the peer's nickname, carry
        // the message text, and have a content intent aimed at MainActivity.
        waitFor("notification", () -> shadowOf(nm).size() == 1, 10);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Noa", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("are you there?", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
