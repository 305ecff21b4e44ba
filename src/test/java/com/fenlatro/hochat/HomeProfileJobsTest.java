/*
 * Robolectric tests for the Home card stack, following, the profile screen, unlocking photos and
 * videos, browsing them as a VIP, and the intro video, all run against the stub server. Each test
 * saves a login and reaches the main screen through the AppTest helpers, or opens a profile
 * through profile(). It then drives views with click, touch and tapItem and checks view text,
 * drawable resources, the next started screen, or the diamonds the server holds. Server answers
 * arrive asynchronously, so every check that depends on one goes through waitFor.
 */
package com.fenlatro.hochat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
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
import com.fenlatro.hochat.ui.fragment.FriendPhotoFragment;
import com.fenlatro.hochat.ui.fragment.FriendVideoFragment;
import com.fenlatro.hochat.ui.fragment.HomeFragment;
import com.fenlatro.hochat.util.Constant;
import com.fenlatro.hochat.util.SPUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class HomeProfileJobsTest extends AppTest {

    /**
     * Returns the first HomeFragment in the main screen's fragment manager that has a created
     * view; an instance without a view is passed over. Throws an AssertionError when there is
     * none.
     */
    private static HomeFragment home(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment && f.getView() != null) return (HomeFragment) f;
        }
        throw new AssertionError("no Home");
    }

    /**
     * Waits up to 15 s for the server's cards to fill the swipe stack, then returns its last
     * child, which is drawn over the others and so is the card a finger meets.
     */
    private static View card(MainActivity main) {
        ViewGroup stack = home(main).getView().findViewById(R.id.swipeStack);
        waitFor("cards", () -> stack.getChildCount() > 0, 15);
        return stack.getChildAt(stack.getChildCount() - 1);
    }

    private static View root(Activity a) {
        return a.findViewById(android.R.id.content);
    }

    /**
     * Reads, through Robolectric's shadow, the resource id that the ImageView's drawable was
     * created from, so tests can compare it with R.mipmap constants.
     */
    private static int image(View root, int id) {
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** A finger on the top card: a tap (dx 0) or a drag of dx pixels. */
    private static void touch(MainActivity main, float dx) {
        View card = card(main);
        // All three events share the down time t and come 0, 50 and 100 ms after it; both move and
        // up end at x = 10 + dx. So dx 2000 is a drag far past the card's width, and dx 0 is a tap
        // in place.
        long t = SystemClock.uptimeMillis();
        card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10 + dx, 10, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10 + dx, 10, 0));
        settle(1);
    }

    /**
     * Waits until the adapter holds more than position items, for example at least 5 items for
     * position 4. It then forces a measure and layout in a 4000 by 2000 area, because a
     * RecyclerView creates view holders only in a layout pass. Without it,
     * findViewHolderForAdapterPosition would return null.
     */
    private static void tapItem(View root, int rvId, int position) {
        RecyclerView rv = root.findViewById(rvId);
        waitFor("items", () -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > position, 10);
        rv.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 4000, 2000);
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
        settle(1);
    }

    private static void unlockChoice(FriendDetailsActivity p, int id) {
        // The unlock choice dialog is looked up by its tag; findViewById on its dialog returns the
        // button itself, which click then looks up again and taps.
        DialogFragment d = (DialogFragment) p.getSupportFragmentManager().findFragmentByTag("UnlockDialog");
        click(d.getDialog().findViewById(id), id);
    }

    /**
     * Returns the diamond balance as a string from the server's record for the user whose id
     * SPUtils holds under Constant.u_id; the lookup uses an empty id when none is stored.
     */
    private static String coins() {
        return server.user(SPUtils.get(Constant.u_id, "").toString()).get("coins");
    }

    /**
     * Returns only the class name of the next screen the activity asked for, without starting it,
     * so that tests can check a navigation target cheaply.
     */
    private static String started(Activity a) {
        Intent[] i = new Intent[1];
        waitFor("a screen", () -> (i[0] = next(a)) != null, 10);
        return i[0].getComponent().getClassName();
    }

    /** A saved login with diamonds and VIP days, on the main screen, then a profile. */
    private static FriendDetailsActivity profile(String touserid, int coins, int vipDays) {
        String id = savedLogin("Viewer");
        server.setCoins(id, coins);
        server.setVip(id, vipDays);
        launchToMain();
        FriendDetailsActivity p = start(FriendDetailsActivity.class, new Intent().putExtra("touserid", touserid));
        // The profile counts as loaded only once friend_id shows "ID:" followed by the requested
        // id, which means the server's answer has been bound.
        waitFor("profile", () -> text(root(p), R.id.friend_id).equals("ID:" + touserid), 10);
        return p;
    }

    @Test
    public void homeCardStack() {
        savedLogin("Home");
        // Granting the audio, camera and storage permissions up front lets the chat and video
        // buttons start their screens rather than a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = launchToMain();
        assertEquals("Lina", text(card(main), R.id.home_item_name));
        DialogFragment notice = (DialogFragment) home(main).getChildFragmentManager().findFragmentByTag("HomeNoticeDialog");
        click(notice.getDialog().findViewById(R.id.go_it), R.id.go_it);
        assertEquals(true, SPUtils.get("isnoticed", false));

        View h = home(main).getView();
        click(h, R.id.home_next);
        assertEquals("Sofia", text(card(main), R.id.home_item_name));
        touch(main, 2000);
        assertEquals("Aisha", text(card(main), R.id.home_item_name));
        click(h, R.id.home_chat);
        assertEquals(ChatActivity.class.getName(), started(main));
        click(h, R.id.home_video);
        assertEquals(InviteActivity.class.getName(), started(main));
        touch(main, 0);
        assertEquals("10003", follow(main, FriendDetailsActivity.class).getIntent().getStringExtra("touserid"));
    }

    @Test
    public void homeLanguageTabReloadsCardsAndEmptyStackStartsOver() {
        savedLogin("Tabs");
        MainActivity main = launchToMain();
        assertEquals("Lina", text(card(main), R.id.home_item_name));
        tapItem(root(main), R.id.home_tab_rv, 2);
        assertEquals("ar", SPUtils.get(Constant.Home_Tab, ""));
        assertEquals("Aisha", text(card(main), R.id.home_item_name));
        click(home(main).getView(), R.id.home_next);
        assertEquals("Yasmin", text(card(main), R.id.home_item_name));
        click(home(main).getView(), R.id.home_next);
        assertEquals("Aisha", text(card(main), R.id.home_item_name));
    }

    @Test
    public void followFromCardAndProfileIsStoredAndReadBack() {
        savedLogin("Fan");
        MainActivity main = launchToMain();
        click(home(main).getView(), R.id.home_like);
        assertEquals(R.mipmap.home_is_heart, image(home(main).getView(), R.id.home_heart));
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
        assertEquals("60/min", text(root(p), R.id.video_min_price));
        waitFor("photos and videos", () -> ((RecyclerView) p.findViewById(R.id.detail_photo_rv)).getAdapter().getItemCount() == 3
                && ((RecyclerView) p.findViewById(R.id.detail_video_rv)).getAdapter().getItemCount() == 1, 10);
        assertEquals(View.VISIBLE, p.findViewById(R.id.lock_fc).getVisibility());
    }

    @Test
    public void unlockPhotosWithDiamonds() {
        FriendDetailsActivity p = profile("10004", 30, 0);
        tapItem(root(p), R.id.detail_photo_rv, 1);
        unlockChoice(p, R.id.unlock_diamond_tv);
        waitFor("unlocked", () -> "0".equals(coins()), 10);
        settle(0.5);
        tapItem(root(p), R.id.detail_photo_rv, 1);
        assertEquals(ImgpagerActivity.class.getName(), started(p));
    }

    @Test
    public void unlockAnswersNotEnoughDiamondsAndVipNeeded() {
        FriendDetailsActivity p = profile("10004", 0, 0);
        tapItem(root(p), R.id.detail_video_rv, 0);
        unlockChoice(p, R.id.unlock_diamond_tv);
        assertEquals(PayDiamondActivity.class.getName(), started(p));
        tapItem(root(p), R.id.detail_video_rv, 0);
        unlockChoice(p, R.id.pay_tv);
        waitFor("-2", () -> p.getSupportFragmentManager().findFragmentByTag("PayVipDialog") != null, 10);
        assertEquals("0", coins());
    }

    @Test
    public void vipBrowsesAllPhotosAndVideos() {
        FriendDetailsActivity p = profile("10004", 0, 30);
        tapItem(root(p), R.id.detail_photo_rv, 3);
        FriendPhotoMoreActivity photos = follow(p, FriendPhotoMoreActivity.class);
        tapItem(root(photos), R.id.rv, 4);
        ViewPager vp = follow(photos, ImgpagerActivity.class).findViewById(R.id.pager);
        assertEquals(5, vp.getAdapter().getCount());
        assertEquals(4, vp.getCurrentItem());

        tapItem(root(p), R.id.detail_video_rv, 3);
        FriendVideoMoreActivity videos = follow(p, FriendVideoMoreActivity.class);
        tapItem(root(videos), R.id.rv, 2);
        SmallVideoActivity small = follow(videos, SmallVideoActivity.class);
        settle(1);
        assertEquals(2, ((ViewPager) small.findViewById(R.id.mVerticalViewPager)).getCurrentItem());
        boolean found = false;
        // Only fragments with a created view are checked; the one titled "Noodle class" must carry
        // the nick Mei.
        for (Fragment f : small.getSupportFragmentManager().getFragments()) {
            if (f.getView() != null && text(f.getView(), R.id.title).equals("Noodle class")) {
                assertEquals("Mei", text(f.getView(), R.id.nick));
                found = true;
            }
        }
        assertTrue(found);
        click(root(p), R.id.friend_chat);
        assertEquals(ChatActivity.class.getName(), started(p));
    }

    /** The grid fragments, hosted by no present screen, on the profile that implements their callbacks. */
    @Test
    public void photoAndVideoGridFragments() {
        FriendDetailsActivity p = profile("10004", 0, 0);
        Bundle args = new Bundle();
        args.putString("touid", "10004");
        args.putString("isunlockphoto", "0");
        args.putString("isunlockvideo", "1");
        Fragment photos = new FriendPhotoFragment();
        Fragment videos = new FriendVideoFragment();
        photos.setArguments(args);
        videos.setArguments(args);
        // commitNow attaches both fragments synchronously, so their views exist before tapItem
        // looks inside them. The profile screen receives their callbacks.
        p.getSupportFragmentManager().beginTransaction().add(android.R.id.content, photos).add(android.R.id.content, videos).commitNow();
        tapItem(videos.getView(), R.id.video_rv, 1);
        assertEquals(SmallVideoActivity.class.getName(), started(p));
        // The arguments mark photos as locked, so tapping photo 4 keeps the grid at 5 items and
        // shows the unlock dialog, which nothanks then dismisses.
        tapItem(photos.getView(), R.id.photo_rv, 4);
        assertEquals(5, ((RecyclerView) photos.getView().findViewById(R.id.photo_rv)).getAdapter().getItemCount());
        unlockChoice(p, R.id.nothanks_tv);
    }

    @Test
    public void introVideoFromProfile() {
        FriendDetailsActivity p = profile("10001", 30, 0);
        click(root(p), R.id.friend_avatar);
        FriendVideoActivity v = follow(p, FriendVideoActivity.class);
        waitFor("video", () -> text(root(v), R.id.nickname).equals("Lina"), 10);
        waitFor("playing", () -> v.findViewById(R.id.video_img).getVisibility() == View.GONE, 10);
        click(root(v), R.id.friend_chat);
        assertEquals(ChatActivity.class.getName(), started(v));
    }
}
