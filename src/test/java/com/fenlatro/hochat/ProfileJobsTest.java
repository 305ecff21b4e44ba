/*
 * Drives profile jobs through the Me tab: the profile summary and its entries, editing nickname,
 * gender, birthday and avatar, the photo wall, private videos, do-not-disturb and feedback.
 * Pickers, crop and camera are answered by hand: answer finds the started request by its action
 * and returns a file built by media. Screens the test started itself hand their results back
 * through receiveResult. choose and dialogView act on whichever dialog is shown at the time. The
 * tests check the screens and, where data is saved, the test server's records.
 */
package com.fenlatro.hochat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.SystemClock;
import android.view.*;
import android.widget.*;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlatro.hochat.ui.*;
import com.fenlatro.hochat.ui.fragment.MineFragment;
import com.fenlatro.hochat.ui.fragment.PersonnelFragment;
import com.fenlatro.hochat.ui.fragment.SettingDialogFragment;
import com.fenlatro.hochat.util.AppManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;

public class ProfileJobsTest extends AppTest {

    /**
     * Selects tab 5 first so that the fragment exists, then returns the first MineFragment among
     * the main screen's fragments, or fails.
     */
    private static MineFragment mine(MainActivity main) {
        tab(main, 5);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MineFragment) return (MineFragment) f;
        }
        throw new AssertionError("no Me tab");
    }

    private static void tap(Activity a, int id) {
        click(a.getWindow().getDecorView(), id);
    }

    private static View dialogView() {
        return shownDialog().getWindow().getDecorView();
    }

    /** Taps the item of the shown dialog whose text is t. */
    private static void choose(String t) {
        // With FIND_VIEWS_WITH_TEXT, a view matches when its text contains t, ignoring case, and
        // the first match is clicked; with no match, get(0) throws.
        ArrayList<View> found = new ArrayList<>();
        dialogView().findViewsWithText(found, t, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        settle(0.5);
    }

    /** A picture or video file as the camera or gallery leaves it, with a first frame for video thumbnails. */
    private static Uri media(File f) throws Exception {
        // The file gets a few bytes naming it, and the media retriever shadow gets an 8x8 frame at
        // time 1 for its path.
        Files.write(f.toPath(), ("media " + f.getName()).getBytes());
        ShadowMediaMetadataRetriever.addFrame(f.getPath(), 1, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        return Uri.fromFile(f);
    }

    /** Answers the picker (or crop) screen that a started with action, as the system would. */
    private static void answer(Activity a, String action, Uri data) {
        Intent req;
        // Started requests are taken in order, and any without this action are dropped, so earlier
        // starts do not get in the way; the assert fails if none matches.
        do {
            req = shadowOf(a).getNextStartedActivity();
        } while (req != null && !action.equals(req.getAction()));
        assertNotNull(action, req);
        // The answer is RESULT_OK with data as the intent's data, followed by a settle of one.
        shadowOf(a).receiveResult(req, Activity.RESULT_OK, new Intent().setData(data));
        settle(1);
    }

    private static void tapItem(RecyclerView rv, int pos) {
        // There is no settle before the lookup, so the list must already be laid out; a missing
        // item throws a NullPointerException.
        View child = rv.getLayoutManager().findViewByPosition(pos);
        float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The release comes 30 ms after the press at the item's center, which reads as a tap.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, y, 0));
        settle(0.5);
    }

    private static void toast(Activity a, int res) {
        // Compares the latest toast with the string resource res.
        assertEquals(a.getString(res), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mineTabShowsProfileAndOpensItsEntries() {
        String id = savedLogin("Mina");
        server.setCoins(id, 77);
        server.setVip(id, 3);
        MainActivity main = launchToMain();
        View v = mine(main).requireView();
        // Coins 77 and VIP level 3 are set on the server before launch. The diamonds text must end
        // with 77, the id must read "ID:" plus the id, and the VIP icon must show.
        waitFor("profile", () -> text(v, R.id.mine_diamonds_num).endsWith("77"), 10);
        assertEquals("Mina", text(v, R.id.mine_name));
        assertEquals("ID:" + id, text(v, R.id.mine_id));
        assertEquals(View.VISIBLE, v.findViewById(R.id.vip_icon).getVisibility());
        click(v, R.id.mine_vip_relative);
        // The VIP row is only checked to start PayVipActivity; next reads that start without
        // following it.
        assertEquals(PayVipActivity.class.getName(), next(main).getComponent().getClassName());
        click(v, R.id.mine_diamond_relative);
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("PayDiamondDialog"));
        click(v, R.id.mine_set_relative);
        follow(main, SettingActivity.class);

        // commitNow adds a second PersonnelFragment at once, so its view exists when the call
        // returns. It must show the same 77 as wealth and open the fans list.
        PersonnelFragment twin = new PersonnelFragment();
        main.getSupportFragmentManager().beginTransaction().add(R.id.main_container, twin).commitNow();
        waitFor("twin", () -> "77".equals(text(twin.requireView(), R.id.wealth_num)), 10);
        click(twin.requireView(), R.id.fans);
        follow(main, FansActivity.class);
    }

    @Test
    public void editProfileIsSavedAndReadBack() throws Exception {
        String id = savedLogin("Edd");
        server.user(id).put("gender", "0");
        MainActivity main = launchToMain();
        MineFragment mine = mine(main);
        click(mine.requireView(), R.id.avatar_layout);
        // PersonCenterActivity is built through a controller rather than followed, so the test can
        // pause and resume it around the avatar pickers.
        ActivityController<PersonCenterActivity> c = Robolectric.buildActivity(PersonCenterActivity.class, next(main)).setup();
        PersonCenterActivity pc = c.get();

        tap(pc, R.id.nick_tv);
        ((EditText) dialogView().findViewById(R.id.number_input)).setText("");
        click(dialogView(), R.id.rightBtn);
        toast(pc, R.string.enter_text);
        ((EditText) dialogView().findViewById(R.id.number_input)).setText("Eddie");
        click(dialogView(), R.id.rightBtn);
        waitFor("nickname", () -> "Eddie".equals(text(pc.getWindow().getDecorView(), R.id.nick_tv)), 10);

        tap(pc, R.id.gender_tv);
        click(dialogView(), R.id.woman);
        // Picking woman must change the server's gender from "0" to "2".
        click(dialogView(), R.id.submitBtn);
        waitFor("gender", () -> "2".equals(server.user(id).get("gender")), 10);

        tap(pc, R.id.birthday_tv);
        DatePickerDialog date = (DatePickerDialog) shownDialog();
        // DatePicker months count from 0, so (2000, 4, 6) is 6 May 2000, and the server must store
        // "2000-05-06".
        date.getDatePicker().updateDate(2000, 4, 6);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("birthday", () -> "2000-05-06".equals(server.user(id).get("birthday")), 10);

        tap(pc, R.id.avatar);
        choose(pc.getString(R.string.album));
        // The screen is paused while the album picker and the crop are answered, then resumed; the
        // same file answers both.
        c.pause();
        Uri pic = media(new File(pc.getFilesDir(), "me.png"));
        answer(pc, Intent.ACTION_PICK, pic);
        answer(pc, "com.android.camera.action.CROP", pic);
        c.resume();
        waitFor("avatar", () -> server.user(id).get("avatar").contains("/files/up"), 10);

        // requestData reloads the Me tab, which must show the new nickname and the server's age.
        mine.requestData();
        waitFor("read back", () -> "Eddie".equals(text(mine.requireView(), R.id.mine_name)), 10);
        assertEquals(server.user(id).get("age"), text(mine.requireView(), R.id.mine_age_tv));
    }

    private static PersonCenterActivity profile() {
        MainActivity main = launchToMain();
        click(mine(main).requireView(), R.id.avatar_layout);
        return follow(main, PersonCenterActivity.class);
    }

    @Test
    public void photoWallAddsAndDeletesPhotos() throws Exception {
        savedLogin("Pia");
        PersonCenterActivity pc = profile();
        tap(pc, R.id.photos_tv);
        UploadActivity up = follow(pc, UploadActivity.class);
        RecyclerView rv = up.findViewById(R.id.recycler);
        // The grid starts with one item and must hold two after the upload.
        waitFor("grid", () -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 1, 10);
        tap(up, R.id.img_more);
        choose(up.getString(R.string.album));
        answer(up, Intent.ACTION_PICK, media(new File(up.getFilesDir(), "wall.png")));
        waitFor("uploaded", () -> rv.getAdapter().getItemCount() == 2, 10);

        tapItem(rv, 0);
        // The tap's intent is used to start ShowPhotoActivity by hand. After delete finishes it,
        // its result code and intent are given back to the upload screen, which must drop to one
        // item.
        Intent show = next(up);
        ShowPhotoActivity sp = start(ShowPhotoActivity.class, show);
        tap(sp, R.id.delete);
        waitFor("deleted", sp::isFinishing, 10);
        shadowOf(up).receiveResult(show, shadowOf(sp).getResultCode(), shadowOf(sp).getResultIntent());
        waitFor("refreshed", () -> rv.getAdapter().getItemCount() == 1, 10);
    }

    @Test
    public void privateVideosAreRecordedPostedShownAndDeleted() throws Exception {
        // READ_EXTERNAL_STORAGE is granted before any video screen opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        String id = savedLogin("Vic");
        PersonCenterActivity pc = profile();

        tap(pc, R.id.record_tv);
        Intent recIntent = next(pc);
        RecordingActivity rec = start(RecordingActivity.class, recIntent);
        // surfaceCreated is called directly with the preview's holder, so that recording can
        // start.
        rec.surfaceCreated(((SurfaceView) rec.findViewById(R.id.surfaceview)).getHolder());
        tap(rec, R.id.btnStartStop);
        // The private mRecorder is read by reflection. A media file is written at its output path,
        // then a max-duration info event ends the recording.
        MediaRecorder recorder = ReflectionHelpers.getField(rec, "mRecorder");
        media(new File(shadowOf(recorder).getOutputPath()));
        shadowOf(recorder).getInfoListener().onInfo(recorder, MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
        // The recording screen's result goes back to the profile screen, which then opens
        // PostVideoActivity.
        shadowOf(pc).receiveResult(recIntent, shadowOf(rec).getResultCode(), shadowOf(rec).getResultIntent());
        PostVideoActivity post = follow(pc, PostVideoActivity.class);
        ((EditText) post.findViewById(R.id.video_content)).setText("Hello");
        tap(post, R.id.postvideo_send);
        waitFor("posted", post::isFinishing, 10);

        tap(pc, R.id.videos_tv);
        UploadVideoActivity uv = follow(pc, UploadVideoActivity.class);
        RecyclerView rv = uv.findViewById(R.id.recycler);
        // The video list must hold two items after the first post and three after the picked video
        // is posted.
        waitFor("list", () -> rv.getAdapter().getItemCount() == 2, 10);
        tap(uv, R.id.img_more);
        answer(uv, Intent.ACTION_PICK, media(new File(uv.getFilesDir(), "picked.mp4")));
        post = follow(uv, PostVideoActivity.class);
        ((EditText) post.findViewById(R.id.video_content)).setText("Second");
        tap(post, R.id.postvideo_send);
        waitFor("second", () -> rv.getAdapter().getItemCount() == 3, 10);

        // Item 1 opens the player. show_home must set the user's viewvideourl to the played url,
        // and delete must finish the player and bring the list back to two.
        tapItem(rv, 1);
        VideoPlayActivity play = follow(uv, VideoPlayActivity.class);
        tap(play, R.id.more);
        choose(play.getString(R.string.show_home));
        String url = play.getIntent().getStringExtra("VideoUrl");
        waitFor("home", () -> url.equals(server.user(id).get("viewvideourl")), 10);
        tap(play, R.id.more);
        choose(play.getString(R.string.delete));
        waitFor("deleted", () -> rv.getAdapter().getItemCount() == 2 && play.isFinishing(), 10);
    }

    @Test
    public void doNotDisturbIsSwitchedOnAndOff() {
        String id = savedLogin("Quiet");
        MainActivity main = launchToMain();
        click(mine(main).requireView(), R.id.mine_set_relative);
        SettingActivity set = follow(main, SettingActivity.class);
        Switch bother = set.findViewById(R.id.bother);
        // The switch icon opens a confirm dialog, and ok must turn the switch on and store
        // nohistate "1".
        tap(set, R.id.bother_iv);
        click(dialogView(), R.id.ok_button);
        waitFor("on", bother::isChecked, 10);
        assertEquals("1", server.user(id).get("nohistate"));

        new SettingDialogFragment("1").show(set.getSupportFragmentManager(), "SettingDialogFragment");
        settle(0.5);
        set.recreate(); // the system brings the dialog back after a restart
        settle(0.5);
        // recreate makes a new SettingActivity, so the switch is looked up on AppManager's top
        // activity instead of on set.
        Switch again = AppManager.getInstance().getTopActivity().findViewById(R.id.bother);
        synchronized (server) { // the answer comes after the user has closed the dialog
            dialogView().findViewById(R.id.common_commit).performClick();
            click(dialogView(), R.id.common_close);
        }
        // The switch must turn off, and nohistate "0" must be stored.
        waitFor("off", () -> !again.isChecked(), 10);
        assertEquals("0", server.user(id).get("nohistate"));
    }

    @Test
    public void feedbackNeedsTextAndIsStoredWithItsImage() throws Exception {
        String id = savedLogin("Fred");
        MainActivity main = launchToMain();
        click(mine(main).requireView(), R.id.mine_set_relative);
        SettingActivity set = follow(main, SettingActivity.class);
        tap(set, R.id.about);
        // The about screen must show "1.0.5" as its version text.
        assertEquals("1.0.5", text(follow(set, AboutActivity.class).getWindow().getDecorView(), R.id.verson_tv));
        tap(set, R.id.feedback);
        FeedBackActivity fb = follow(set, FeedBackActivity.class);
        // Completing with nothing typed asks for the message, and completing with only a message
        // asks for the contact. Feedback is stored only once both are filled and an image has been
        // picked.
        tap(fb, R.id.complete);
        toast(fb, R.string.feedback_message_empty);
        ((EditText) fb.findViewById(R.id.message)).setText("Calls drop");
        tap(fb, R.id.complete);
        toast(fb, R.string.feedback_contact_empty);
        ((EditText) fb.findViewById(R.id.constact)).setText("fred@example.org");
        tap(fb, R.id.add);
        choose(fb.getString(R.string.album));
        answer(fb, Intent.ACTION_PICK, media(new File(fb.getFilesDir(), "bug.png")));
        tap(fb, R.id.complete);
        waitFor("stored", () -> server.records("feedback").size() == 1, 10);
        toast(fb, R.string.success);
        Map<String, String> r = server.records("feedback").get(0);
        // The record must hold the user id, the message and the contact, and its image url must
        // lie under /files/up.
        assertEquals(id + " Calls drop fred@example.org", r.get("userid") + " " + r.get("content") + " " + r.get("contact"));
        assertTrue(r.get("imgurl").contains("/files/up"));
    }
}
