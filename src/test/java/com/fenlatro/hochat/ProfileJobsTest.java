package com.fenlatro.hochat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.fenlatro.hochat.ui.AboutActivity;
import com.fenlatro.hochat.ui.FansActivity;
import com.fenlatro.hochat.ui.FeedBackActivity;
import com.fenlatro.hochat.ui.MainActivity;
import com.fenlatro.hochat.ui.PayVipActivity;
import com.fenlatro.hochat.ui.PersonCenterActivity;
import com.fenlatro.hochat.ui.SettingActivity;
import com.fenlatro.hochat.ui.fragment.MineFragment;
import com.fenlatro.hochat.ui.fragment.PersonnelFragment;
import com.fenlatro.hochat.ui.fragment.SettingDialogFragment;
import com.fenlatro.hochat.util.ToastUtil;

import android.media.MediaRecorder;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceView;
import androidx.recyclerview.widget.RecyclerView;
import com.fenlatro.hochat.ui.PostVideoActivity;
import com.fenlatro.hochat.ui.RecordingActivity;
import com.fenlatro.hochat.ui.ShowPhotoActivity;
import com.fenlatro.hochat.ui.UploadActivity;
import com.fenlatro.hochat.ui.UploadVideoActivity;
import com.fenlatro.hochat.ui.VideoPlayActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import java.nio.file.Files;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

public class ProfileJobsTest extends AppTest {

    /** Gives ToastUtil's toasts the view that Toast.makeText made before API 30, which ToastUtil styles. */
    @Before
    public void legacyToastView() throws Exception {
        int layout = Resources.getSystem().getIdentifier("transient_notification", "layout", "android");
        for (String name : new String[]{"sToast", "sCenterToast"}) {
            Field f = ToastUtil.class.getDeclaredField(name);
            f.setAccessible(true);
            ((Toast) f.get(null)).setView(LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(layout, null));
        }
    }

    private MineFragment mine(MainActivity main) {
        ((ViewGroup) main.findViewById(R.id.main_tabs)).getChildAt(5).performClick();
        settle(1);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MineFragment) return (MineFragment) f;
        }
        throw new AssertionError("no Me tab");
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Taps the view of a shown dialog (or of root when no dialog) whose text is t. */
    private static void clickText(View root, String t) {
        View v = find(root, t);
        assertNotNull("view with text " + t, v);
        v.performClick();
        settle(0.5);
    }

    private static View find(View v, String t) {
        if (v instanceof TextView && t.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), t);
                if (f != null) return f;
            }
        }
        return null;
    }

    private static View dialogView() {
        return shownDialog().getWindow().getDecorView();
    }

    /** A picture the user picks: a real PNG in the app's files. */
    private static Uri picture(String name) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(f);
    }

    /** Answers the picker (or camera, crop) screen that a started with action, as the system would. */
    private static void answer(Activity a, String action, Uri data) {
        Intent req;
        do {
            req = shadowOf(a).getNextStartedActivity();
        } while (req != null && !action.equals(req.getAction()));
        assertNotNull(action, req);
        shadowOf(a).receiveResult(req, Activity.RESULT_OK, new Intent().setData(data));
        settle(1);
    }

    private static void toast(String expected) {
        assertEquals(expected, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mineTabShowsProfileAndOpensItsEntries() {
        String id = savedLogin("Mina");
        server.setCoins(id, 77);
        server.setVip(id, 3);
        MainActivity main = launchToMain();
        View v = mine(main).requireView();
        waitFor("profile", () -> text(v, R.id.mine_diamonds_num).endsWith("77"), 10);
        assertEquals("Mina", text(v, R.id.mine_name));
        assertEquals("ID:" + id, text(v, R.id.mine_id));
        assertEquals(View.VISIBLE, v.findViewById(R.id.vip_icon).getVisibility());
        click(v, R.id.mine_vip_relative);
        assertEquals(PayVipActivity.class.getName(), next(main).getComponent().getClassName());
        click(v, R.id.mine_diamond_relative);
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("PayDiamondDialog"));
        click(v, R.id.mine_set_relative);
        assertEquals(SettingActivity.class.getName(), next(main).getComponent().getClassName());

        PersonnelFragment twin = new PersonnelFragment();
        main.getSupportFragmentManager().beginTransaction().add(R.id.main_container, twin).commitNow();
        waitFor("twin", () -> "77".equals(text(twin.requireView(), R.id.wealth_num)), 10);
        assertEquals("0", text(twin.requireView(), R.id.fans_num));
        click(twin.requireView(), R.id.fans);
        follow(main, FansActivity.class);
    }

    @Test
    public void editProfileIsSavedAndReadBack() throws Exception {
        String id = savedLogin("Edd");
        server.user(id).put("gender", "0");
        MainActivity main = launchToMain();
        MineFragment mine = mine(main);
        waitFor("profile", () -> "0".equals(com.fenlatro.hochat.util.SPUtils.get(com.fenlatro.hochat.util.Constant.u_gender, "")), 10);
        click(mine.requireView(), R.id.avatar_layout);
        ActivityController<PersonCenterActivity> c = Robolectric.buildActivity(PersonCenterActivity.class, next(main)).setup();
        PersonCenterActivity pc = c.get();

        click(pc.getWindow().getDecorView(), R.id.nick_tv);
        ((EditText) dialogView().findViewById(R.id.number_input)).setText("");
        click(dialogView(), R.id.rightBtn);
        toast(pc.getString(R.string.enter_text));
        ((EditText) dialogView().findViewById(R.id.number_input)).setText("Eddie");
        click(dialogView(), R.id.rightBtn);
        waitFor("nickname", () -> "Eddie".equals(text(pc.getWindow().getDecorView(), R.id.nick_tv)), 10);

        click(pc.getWindow().getDecorView(), R.id.gender_tv);
        click(dialogView(), R.id.woman);
        click(dialogView(), R.id.submitBtn);
        waitFor("gender", () -> "2".equals(server.user(id).get("gender")), 10);

        click(pc.getWindow().getDecorView(), R.id.birthday_tv);
        android.app.DatePickerDialog date = (android.app.DatePickerDialog) shownDialog();
        date.getDatePicker().updateDate(2000, 4, 6);
        date.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("birthday", () -> "2000-05-06".equals(server.user(id).get("birthday")), 10);

        click(pc.getWindow().getDecorView(), R.id.avatar);
        clickText(dialogView(), pc.getString(R.string.album));
        c.pause();
        Uri pic = picture("me.png");
        answer(pc, Intent.ACTION_PICK, pic);
        answer(pc, "com.android.camera.action.CROP", pic);
        c.resume();
        waitFor("avatar", () -> server.user(id).get("avatar").contains("/files/up"), 10);

        mine.requestData();
        waitFor("read back", () -> "Eddie".equals(text(mine.requireView(), R.id.mine_name)), 10);
        assertEquals(String.valueOf(java.time.Period.between(java.time.LocalDate.of(2000, 5, 6), java.time.LocalDate.now()).getYears()),
                text(mine.requireView(), R.id.mine_age_tv));
    }

    @Test
    public void doNotDisturbIsSwitchedOnAndOff() {
        String id = savedLogin("Quiet");
        MainActivity main = launchToMain();
        click(mine(main).requireView(), R.id.mine_set_relative);
        SettingActivity set = follow(main, SettingActivity.class);
        android.widget.Switch bother = set.findViewById(R.id.bother);
        assertTrue(!bother.isChecked());
        click(set.getWindow().getDecorView(), R.id.bother_iv);
        click(dialogView(), R.id.ok_button);
        waitFor("on", () -> bother.isChecked(), 10);
        assertEquals("1", server.user(id).get("nohistate"));

        new SettingDialogFragment("1").show(set.getSupportFragmentManager(), "SettingDialogFragment");
        settle(0.5);
        click(dialogView(), R.id.common_commit);
        waitFor("off", () -> !bother.isChecked(), 10);
        assertEquals("0", server.user(id).get("nohistate"));
    }

    @Test
    public void feedbackNeedsTextAndIsStoredWithItsImage() throws Exception {
        String id = savedLogin("Fred");
        MainActivity main = launchToMain();
        click(mine(main).requireView(), R.id.mine_set_relative);
        SettingActivity set = follow(main, SettingActivity.class);
        click(set.getWindow().getDecorView(), R.id.about);
        assertEquals("1.0.5", text(follow(set, AboutActivity.class).getWindow().getDecorView(), R.id.verson_tv));
        click(set.getWindow().getDecorView(), R.id.feedback);
        FeedBackActivity fb = follow(set, FeedBackActivity.class);
        View v = fb.getWindow().getDecorView();
        click(v, R.id.complete);
        toast(fb.getString(R.string.feedback_message_empty));
        ((EditText) v.findViewById(R.id.message)).setText("Calls drop");
        click(v, R.id.complete);
        toast(fb.getString(R.string.feedback_contact_empty));
        ((EditText) v.findViewById(R.id.constact)).setText("fred@example.org");
        click(v, R.id.add);
        clickText(dialogView(), fb.getString(R.string.album));
        answer(fb, Intent.ACTION_PICK, picture("bug.png"));
        click(v, R.id.complete);
        waitFor("stored", () -> server.records("feedback").size() == 1, 10);
        toast(fb.getString(R.string.success));
        assertEquals("Calls drop", server.records("feedback").get(0).get("content"));
        assertEquals(id, server.records("feedback").get(0).get("userid"));
        assertTrue(server.records("feedback").get(0).get("imgurl").contains("/files/up"));
    }

    private PersonCenterActivity profile(String id, ActivityController<PersonCenterActivity>[] out) {
        MainActivity main = launchToMain();
        click(mine(main).requireView(), R.id.avatar_layout);
        out[0] = Robolectric.buildActivity(PersonCenterActivity.class, next(main)).setup();
        return out[0].get();
    }

    private static void tapItem(RecyclerView rv, int pos) {
        View child = rv.getLayoutManager().findViewByPosition(pos);
        float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, y, 0));
        settle(0.5);
    }

    @Test
    public void photoWallAddsAndDeletesPhotos() throws Exception {
        String id = savedLogin("Pia");
        ActivityController<PersonCenterActivity>[] c = new ActivityController[1];
        PersonCenterActivity pc = profile(id, c);
        click(pc.getWindow().getDecorView(), R.id.photos_tv);
        UploadActivity up = follow(pc, UploadActivity.class);
        RecyclerView rv = up.findViewById(R.id.recycler);
        waitFor("grid", () -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 1, 10);
        click(up.getWindow().getDecorView(), R.id.img_more);
        clickText(dialogView(), up.getString(R.string.album));
        answer(up, Intent.ACTION_PICK, picture("wall.png"));
        waitFor("uploaded", () -> rv.getAdapter().getItemCount() == 2, 10);

        tapItem(rv, 0);
        Intent show = next(up);
        assertEquals(ShowPhotoActivity.class.getName(), show.getComponent().getClassName());
        ShowPhotoActivity sp = start(ShowPhotoActivity.class, show);
        click(sp.getWindow().getDecorView(), R.id.delete);
        waitFor("deleted", sp::isFinishing, 10);
        shadowOf(up).receiveResult(show, shadowOf(sp).getResultCode(), shadowOf(sp).getResultIntent());
        waitFor("refreshed", () -> rv.getAdapter().getItemCount() == 1, 10);
    }

    @Test
    public void privateVideosAreRecordedPostedShownAndDeleted() throws Exception {
        String id = savedLogin("Vic");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ActivityController<PersonCenterActivity>[] c = new ActivityController[1];
        PersonCenterActivity pc = profile(id, c);

        click(pc.getWindow().getDecorView(), R.id.record_tv);
        Intent recIntent = next(pc);
        RecordingActivity rec = start(RecordingActivity.class, recIntent);
        rec.surfaceCreated(((SurfaceView) rec.findViewById(R.id.surfaceview)).getHolder());
        click(rec.getWindow().getDecorView(), R.id.btnStartStop);
        Field f = RecordingActivity.class.getDeclaredField("mRecorder");
        f.setAccessible(true);
        MediaRecorder recorder = (MediaRecorder) f.get(rec);
        String path = shadowOf(recorder).getOutputPath();
        Files.write(new File(path).toPath(), "mp4".getBytes());
        ShadowMediaMetadataRetriever.addFrame(path, 1, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        shadowOf(recorder).getInfoListener().onInfo(recorder, MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
        assertTrue(rec.isFinishing());
        shadowOf(pc).receiveResult(recIntent, shadowOf(rec).getResultCode(), shadowOf(rec).getResultIntent());
        PostVideoActivity post = follow(pc, PostVideoActivity.class);
        click(post.getWindow().getDecorView(), R.id.postvideo_send);
        toast(post.getString(R.string.complete_info));
        ((EditText) post.findViewById(R.id.video_content)).setText("Hello");
        click(post.getWindow().getDecorView(), R.id.postvideo_send);
        waitFor("posted", post::isFinishing, 10);

        click(pc.getWindow().getDecorView(), R.id.videos_tv);
        UploadVideoActivity uv = follow(pc, UploadVideoActivity.class);
        RecyclerView rv = uv.findViewById(R.id.recycler);
        waitFor("list", () -> rv.getAdapter().getItemCount() == 2, 10);
        click(uv.getWindow().getDecorView(), R.id.img_more);
        File picked = new File(RuntimeEnvironment.getApplication().getFilesDir(), "picked.mp4");
        Files.write(picked.toPath(), "mp4".getBytes());
        ShadowMediaMetadataRetriever.addFrame(picked.getPath(), 1, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        answer(uv, Intent.ACTION_PICK, Uri.fromFile(picked));
        post = follow(uv, PostVideoActivity.class);
        ((EditText) post.findViewById(R.id.video_content)).setText("Second");
        click(post.getWindow().getDecorView(), R.id.postvideo_send);
        waitFor("second", () -> rv.getAdapter().getItemCount() == 3, 10);

        tapItem(rv, 1);
        VideoPlayActivity play = follow(uv, VideoPlayActivity.class);
        click(play.getWindow().getDecorView(), R.id.more);
        clickText(dialogView(), play.getString(R.string.show_home));
        String url = play.getIntent().getStringExtra("VideoUrl");
        waitFor("home", () -> url.equals(server.user(id).get("viewvideourl")), 10);
        click(play.getWindow().getDecorView(), R.id.more);
        clickText(dialogView(), play.getString(R.string.delete));
        waitFor("deleted", () -> rv.getAdapter().getItemCount() == 2, 10);
        assertTrue(play.isFinishing());
    }
}
