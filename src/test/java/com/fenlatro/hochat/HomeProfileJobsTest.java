package com.fenlatro.hochat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fenlatro.hochat.ui.ChatActivity;
import com.fenlatro.hochat.ui.FriendDetailsActivity;
import com.fenlatro.hochat.ui.FriendPhotoMoreActivity;
import com.fenlatro.hochat.ui.FriendVideoActivity;
import com.fenlatro.hochat.ui.FriendVideoMoreActivity;
import com.fenlatro.hochat.ui.ImgpagerActivity;
import com.fenlatro.hochat.ui.InviteActivity;
import com.fenlatro.hochat.ui.MainActivity;
import com.fenlatro.hochat.ui.PayDiamondActivity;
import com.fenlatro.hochat.ui.SmallVideoActivity;
import com.fenlatro.hochat.ui.fragment.HomeFragment;
import com.fenlatro.hochat.util.Constant;
import com.fenlatro.hochat.util.SPUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class HomeProfileJobsTest extends AppTest {

    private static View home(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment && f.getView() != null) return f.getView();
        }
        throw new AssertionError("no Home tab");
    }

    /** The name on the top card of the Home stack, once cards are there. */
    private static String topCard(MainActivity main) {
        ViewGroup stack = home(main).findViewById(R.id.swipeStack);
        waitFor("cards", () -> stack.getChildCount() > 0, 15);
        return text(stack.getChildAt(stack.getChildCount() - 1), R.id.home_item_name);
    }

    private static View root(Activity a) {
        return a.findViewById(android.R.id.content);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int image(View root, int id) {
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** A finger on the top card: a tap (dx 0) or a drag of dx pixels. */
    private static void touch(MainActivity main, float dx) {
        ViewGroup stack = home(main).findViewById(R.id.swipeStack);
        View card = stack.getChildAt(stack.getChildCount() - 1);
        long t = SystemClock.uptimeMillis();
        card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10 + dx, 10, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10 + dx, 10, 0));
        settle(1);
    }

    private static void tapItem(Activity a, int rvId, int position) {
        RecyclerView rv = a.findViewById(rvId);
        waitFor("items", () -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > position, 10);
        rv.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 4000, 2000);
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
        settle(1);
    }

    private static DialogFragment dialog(FragmentActivity a, String tag) {
        DialogFragment d = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, d);
        return d;
    }

    /** A saved login with diamonds and VIP days set on the server, on the main screen, then a profile. */
    private static FriendDetailsActivity profile(String touserid, int coins, int vipDays) {
        String id = savedLogin("Viewer");
        server.setCoins(id, coins);
        server.setVip(id, vipDays);
        launchToMain();
        FriendDetailsActivity p = start(FriendDetailsActivity.class,
                new Intent().putExtra("touserid", touserid));
        waitFor("profile", () -> text(root(p), R.id.friend_id).equals("ID:" + touserid), 10);
        return p;
    }

    private static HomeFragment homeFragment(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment && f.getView() != null) return (HomeFragment) f;
        }
        throw new AssertionError("no Home tab");
    }

    @Test
    public void homeCardStack() {
        savedLogin("Home");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = launchToMain();
        assertEquals("Lina", topCard(main));
        DialogFragment notice = (DialogFragment) homeFragment(main).getChildFragmentManager().findFragmentByTag("HomeNoticeDialog");
        click(notice.getDialog().findViewById(R.id.go_it), R.id.go_it);
        assertEquals(true, SPUtils.get("isnoticed", false));

        click(home(main), R.id.home_next);
        assertEquals("Sofia", topCard(main));
        touch(main, 2000);
        assertEquals("Aisha", topCard(main));
        click(home(main), R.id.home_chat);
        assertEquals(ChatActivity.class.getName(), next(main).getComponent().getClassName());
        click(home(main), R.id.home_video);
        Intent call = next(main);
        assertEquals(InviteActivity.class.getName(), call.getComponent().getClassName());
        assertEquals("10003", call.getStringExtra("other_id"));
        touch(main, 0);
        assertEquals("10003", follow(main, FriendDetailsActivity.class).getIntent().getStringExtra("touserid"));
    }

    @Test
    public void homeLanguageTabReloadsCards() {
        savedLogin("Tabs");
        MainActivity main = launchToMain();
        assertEquals("Lina", topCard(main));
        RecyclerView tabs = main.findViewById(R.id.home_tab_rv);
        waitFor("tabs", () -> tabs.getAdapter().getItemCount() == 4, 10);
        tapItem(main, R.id.home_tab_rv, 2);
        assertEquals("ar", SPUtils.get(Constant.Home_Tab, ""));
        assertEquals("Aisha", topCard(main));
        main.findViewById(R.id.main_tabs).findViewWithTag(1).performClick();
        settle(0.5);
        assertEquals(View.GONE, tabs.getVisibility());
    }

    @Test
    public void followFromCardAndProfileIsStoredAndReadBack() {
        savedLogin("Fan");
        MainActivity main = launchToMain();
        assertEquals("Lina", topCard(main));
        click(home(main), R.id.home_like);
        assertEquals(R.mipmap.home_is_heart, image(home(main), R.id.home_heart));
        touch(main, 0);
        FriendDetailsActivity lina = follow(main, FriendDetailsActivity.class);
        waitFor("profile", () -> text(root(lina), R.id.friend_id).equals("ID:10001"), 10);
        assertEquals(R.mipmap.detail_is_follow, image(root(lina), R.id.friend_follow));
        click(root(lina), R.id.friend_follow);
        assertEquals(R.mipmap.detail_no_follow, image(root(lina), R.id.friend_follow));
        FriendDetailsActivity again = start(FriendDetailsActivity.class, new Intent().putExtra("touserid", "10001"));
        waitFor("profile", () -> text(root(again), R.id.friend_id).equals("ID:10001"), 10);
        assertEquals(R.mipmap.detail_no_follow, image(root(again), R.id.friend_follow));
    }

    @Test
    public void profileShowsUserPhotosAndVideos() {
        FriendDetailsActivity p = profile("10001", 30, 0);
        assertEquals("Lina", text(root(p), R.id.friend_nick));
        assertEquals("Let's talk about travel and music.", text(root(p), R.id.sign));
        assertEquals("60/min", text(root(p), R.id.video_min_price));
        waitFor("photos and videos", () -> ((RecyclerView) p.findViewById(R.id.detail_photo_rv)).getAdapter().getItemCount() == 3
                && ((RecyclerView) p.findViewById(R.id.detail_video_rv)).getAdapter().getItemCount() == 1, 10);
        assertEquals(View.VISIBLE, p.findViewById(R.id.lock_fc).getVisibility());
    }

    @Test
    public void unlockPhotosWithDiamonds() {
        FriendDetailsActivity p = profile("10004", 30, 0);
        tapItem(p, R.id.detail_photo_rv, 1);
        click(dialog(p, "UnlockDialog").getDialog().findViewById(R.id.unlock_diamond_tv), R.id.unlock_diamond_tv);
        waitFor("unlocked", () -> "0".equals(server.user(SPUtils.get(Constant.u_id, "").toString()).get("coins")), 10);
        settle(0.5);
        tapItem(p, R.id.detail_photo_rv, 1);
        Intent pager = next(p);
        assertEquals(ImgpagerActivity.class.getName(), pager.getComponent().getClassName());
        assertEquals(4, pager.getStringArrayListExtra("photolist").size());
    }

    @Test
    public void unlockAnswersNotEnoughDiamondsAndVipNeeded() {
        FriendDetailsActivity p = profile("10004", 0, 0);
        tapItem(p, R.id.detail_video_rv, 0);
        click(dialog(p, "UnlockDialog").getDialog().findViewById(R.id.unlock_diamond_tv), R.id.unlock_diamond_tv);
        Intent[] pay = new Intent[1];
        waitFor("-1", () -> (pay[0] = next(p)) != null, 10);
        assertEquals(PayDiamondActivity.class.getName(), pay[0].getComponent().getClassName());
        tapItem(p, R.id.detail_video_rv, 0);
        click(dialog(p, "UnlockDialog").getDialog().findViewById(R.id.pay_tv), R.id.pay_tv);
        waitFor("-2", () -> p.getSupportFragmentManager().findFragmentByTag("PayVipDialog") != null, 10);
        assertEquals("0", server.user(SPUtils.get(Constant.u_id, "").toString()).get("coins"));
    }

    @Test
    public void vipBrowsesAllPhotosAndVideos() {
        FriendDetailsActivity p = profile("10004", 0, 30);
        tapItem(p, R.id.detail_photo_rv, 3);
        FriendPhotoMoreActivity photos = follow(p, FriendPhotoMoreActivity.class);
        tapItem(photos, R.id.rv, 4);
        ImgpagerActivity pager = follow(photos, ImgpagerActivity.class);
        ViewPager vp = pager.findViewById(R.id.pager);
        assertEquals(5, vp.getAdapter().getCount());
        assertEquals(4, vp.getCurrentItem());

        tapItem(p, R.id.detail_video_rv, 3);
        FriendVideoMoreActivity videos = follow(p, FriendVideoMoreActivity.class);
        tapItem(videos, R.id.rv, 2);
        SmallVideoActivity small = follow(videos, SmallVideoActivity.class);
        settle(1);
        ViewPager svp = small.findViewById(R.id.mVerticalViewPager);
        assertEquals(2, svp.getCurrentItem());
        boolean found = false;
        for (Fragment f : small.getSupportFragmentManager().getFragments()) {
            View v = f.getView();
            if (v != null && text(v, R.id.title).equals("Noodle class")) {
                assertEquals("Mei", text(v, R.id.nick));
                found = true;
            }
        }
        assertTrue(found);
    }

    @Test
    public void introVideoFromProfile() {
        FriendDetailsActivity p = profile("10001", 30, 0);
        click(root(p), R.id.friend_avatar);
        FriendVideoActivity v = follow(p, FriendVideoActivity.class);
        waitFor("video", () -> text(root(v), R.id.nickname).equals("Lina"), 10);
        waitFor("playing", () -> v.findViewById(R.id.video_img).getVisibility() == View.GONE, 10);
        click(root(v), R.id.friend_chat);
        assertEquals(ChatActivity.class.getName(), next(v).getComponent().getClassName());
    }
}
