/*
 * End-to-end tests of the social screens (moments, visitors, follows, ranking, sharing, blocking):
 * each test logs in a user, drives the UI through the helpers inherited from AppTest, then checks
 * the outcome both on screen and by asking the server directly. peer() is the second channel: it
 * posts an encrypted request as any user, so one test can set up visits, follows, gifts and blocks
 * from other accounts before the app starts, and read the server's lists afterwards. row() forces
 * a layout on a RecyclerView so view holders exist before rows are read or tapped.
 */
package com.fenlatro.hochat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.fenlatro.hochat.adapter.DynamicAdapter;
import com.fenlatro.hochat.adapter.DynamicMultipleItem;
import com.fenlatro.hochat.model.DynamicBean;
import com.fenlatro.hochat.ui.*;
import com.fenlatro.hochat.ui.fragment.*;
import com.fenlatro.hochat.util.AppManager;
import com.fenlatro.hochat.util.DESUtrl;
import com.tencent.imsdk.TIMConversationType;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.nio.charset.StandardCharsets;

public class SocialJobsTest extends AppTest {

    /** A request of user uid, as that user's own app sends it; returns the answer. */
    private static String peer(String path, String uid, String kv) {
        try {
            String plain = kv + (kv.isEmpty() ? "" : "&") + "userid=" + uid + "&userpwd=" + server.user(uid).get("userpwd");
            HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                // The whole query string travels as a single param field: it is encrypted with
                // DESUtrl.encryptDESWithId, then URL-encoded so the result survives form encoding.
                out.write(("param=" + URLEncoder.encode(DESUtrl.encryptDESWithId(plain), "UTF-8")).getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            // Any network or encryption failure is rethrown as an AssertionError, so it fails the
            // calling test instead of returning a partial answer.
            throw new AssertionError(e);
        }
    }

    /** From the Mine tab, taps the row and returns the screen it opens. */
    private static <T extends android.app.Activity> T mine(MainActivity main, int row, Class<T> type) {
        tab(main, 5);
        click(main.findViewById(R.id.main_container), row);
        return follow(main, type);
    }

    private static <T extends Fragment> T fragment(FragmentManager fm, Class<T> type) {
        // Returns the first fragment of the given class among those the manager currently holds,
        // and fails the test if there is none.
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static RecyclerView list(FragmentManager fm, Class<? extends Fragment> type, int id) {
        // Needs the fragment's view to exist already; getView() is only non-null once the fragment
        // has created its view.
        return fragment(fm, type).getView().findViewById(id);
    }

    private static VisitorsFragment visitors(MainActivity main) {
        tab(main, 3);
        // The visitors page is a child of LookFragment, so it is found through that fragment's
        // child manager rather than the activity's.
        return fragment(fragment(main.getSupportFragmentManager(), LookFragment.class).getChildFragmentManager(), VisitorsFragment.class);
    }

    /** Waits until the list shows at least n rows, then returns the view of row i. */
    private static View row(RecyclerView rv, int n, int i) {
        waitFor(n + " rows", () -> {
            // Lays the list out on a 4000×4000 area on every poll. Without a measure and layout
            // pass the RecyclerView binds no holders, and findViewHolderForAdapterPosition keeps
            // returning null even after the data has arrived.
            int size = View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY);
            rv.measure(size, size);
            rv.layout(0, 0, 4000, 4000);
            return rv.getAdapter().getItemCount() >= n && rv.findViewHolderForAdapterPosition(i) != null;
        }, 10);
        // Safe to dereference here because the wait above only ends once this holder exists.
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    @Test
    public void momentsLikeHelloFollowAndBlock() throws Exception {
        String me = savedLogin("Moments");
        MainActivity main = launchToMain();
        tab(main, 1);
        RecyclerView rv = main.findViewById(R.id.dynamic_rvview);
        DynamicAdapter adapter = (DynamicAdapter) rv.getAdapter();
        View row = row(rv, 3, 0);
        String types = "";
        // Joins the item types of all loaded posts into one string, so the check below holds only
        // if both type 3 and type 4 appear somewhere in the feed.
        for (DynamicMultipleItem item : adapter.getData()) types += item.getItemType();
        assertTrue("image grid and video posts: " + types, types.contains("3") && types.contains("4"));
        DynamicBean.ListEntity post = adapter.getData().get(0).getBean();
        // The count is read before the tap, so the wait below expects exactly this number plus
        // one.
        int likes = Integer.parseInt(text(row, R.id.item_zan_num));

        click(row, R.id.item_zan);
        // The row is looked up again on each poll instead of reusing row, because the adapter may
        // rebind position 0 to a different view after the change.
        waitFor("like", () -> text(row(rv, 1, 0), R.id.item_zan_num).equals(String.valueOf(likes + 1)), 5);
        click(row(rv, 1, 0), R.id.item_hi);
        // The hello counts as sent once the author's IM queue holds a message whose sender is this
        // user.
        waitFor("hello", () -> server.pollIm(post.getUid(), 0).contains("\"from\":\"" + me + "\""), 5);
        click(row(rv, 1, 0), R.id.item_follow);
        waitFor("follow", () -> row(rv, 1, 0).findViewById(R.id.item_follow).getVisibility() == View.INVISIBLE, 5);
        assertTrue(peer("api/getMyFollowList.ashx", me, "pageindex=1").contains("\"userid\":\"" + post.getUid() + "\""));

        Thread.sleep(1100); // ConditionUtil.isFastClick
        click(row(rv, 1, 0), R.id.item_more);
        DialogFragment more = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("DynamicMoreDialog");
        more.getDialog().findViewById(R.id.block_img).performClick();
        // Blocking removes the post locally, so position 0 must now hold a post with a different
        // id. The next check confirms that the server's index list also leaves it out.
        waitFor("post hidden", () -> !adapter.getData().get(0).getBean().getId().equals(post.getId()), 5);
        assertFalse(peer("dynamic/getIndexList.ashx", me, "pageindex=1").contains("\"id\":\"" + post.getId() + "\""));
    }

    @Test
    public void visitorsListWhoOpenedMyProfile() {
        // One other user opens this user's profile. A non-VIP who taps a visitor is offered VIP,
        // and the Mine tab offers no other way to reach VisitorsActivity.
        String me = savedLogin("Seen");
        peer("api/getOtherDetails.ashx", server.newUser("Visitor", false), "touserid=" + me);
        MainActivity main = launchToMain();
        VisitorsFragment visitors = visitors(main);
        RecyclerView rv = visitors.getView().findViewById(R.id.visitor_rv);
        row(rv, 2, 1).performClick();
        settle(0.5);
        assertNotNull("non-VIPs are offered VIP", visitors.getChildFragmentManager().findFragmentByTag("VisitorVipDialog"));

        // no row of the Mine tab opens the visitors past that offer
        tab(main, 5);
        // Breadth-first walk of the Mine tab. The list grows while it is walked, so children added
        // at the end are visited too, and every view with a click listener is clicked.
        List<View> views = new ArrayList<>(List.of(main.findViewById(R.id.main_container)));
        for (int i = 0; i < views.size(); i++) {
            View v = views.get(i);
            if (v instanceof ViewGroup) for (int j = 0; j < ((ViewGroup) v).getChildCount(); j++) views.add(((ViewGroup) v).getChildAt(j));
            if (v.hasOnClickListeners()) v.performClick();
        }
        // Drains every activity that the clicks started; none of them may be VisitorsActivity.
        for (Intent i = next(main); i != null; i = next(main)) assertNotEquals(VisitorsActivity.class.getName(), i.getComponent().getClassName());
    }

    @Test
    public void vipSeesVisitorsInFullAndPagesOn() {
        String me = savedLogin("Popular");
        server.setVip(me, 30);
        for (int i = 0; i < 25; i++) peer("api/getOtherDetails.ashx", server.newUser("V" + i, false), "touserid=" + me);
        MainActivity main = launchToMain();
        VisitorsFragment visitors = visitors(main);
        RecyclerView rv = visitors.getView().findViewById(R.id.visitor_rv);
        View newest = row(rv, 21, 1);
        // V24 is the last of the 25 visitors created, so it is the newest.
        assertEquals("V24", text(newest, R.id.visitor_item_name));
        newest.performClick();
        settle(0.5);
        assertNull(visitors.getChildFragmentManager().findFragmentByTag("VisitorVipDialog"));
        BaseQuickAdapter adapter = (BaseQuickAdapter) rv.getAdapter();
        waitFor("page 2", () -> {
            // Scrolling to the last item and binding it is what makes the list ask for the next
            // page; the wait repeats this until the adapter holds all 25 visitors.
            rv.scrollToPosition(adapter.getItemCount() - 1);
            row(rv, 1, adapter.getItemCount() - 1);
            return adapter.getData().size() == 25;
        }, 10);
    }

    @Test
    public void followRecommendedThenUnfollowAndSeeFans() {
        String me = savedLogin("Follower");
        peer("api/follow.ashx", server.newUser("Fan", false), "touserid=" + me + "&type=1");
        MainActivity main = launchToMain();
        // following nobody: each reload of the followed list shows the same recommendations once
        tab(main, 3);
        LookFragment look = fragment(main.getSupportFragmentManager(), LookFragment.class);
        click(look.getView(), R.id.look_followed_layout);
        RecyclerView recommended = fragment(look.getChildFragmentManager(), FollowedFragment.class).getView().findViewById(R.id.recommend_rv);
        row(recommended, 6, 5);
        click(look.getView(), R.id.look_followed_layout);
        settle(1);
        // Reloading the tab must still leave exactly six items, which the assertion below checks.
        row(recommended, 6, 5);
        assertEquals(6, recommended.getAdapter().getItemCount());

        MyAttentionActivity attention = mine(main, R.id.mine_follow_relative, MyAttentionActivity.class);
        waitFor("recommendations", () -> attention.findViewById(R.id.recommend_rv) != null, 10);
        row(attention.findViewById(R.id.recommend_rv), 1, 0);
        click(attention.findViewById(R.id.viewpager), R.id.recommend);
        waitFor("followed", () -> peer("api/getMyFollowList.ashx", me, "pageindex=1").contains("\"userid\""), 5);
        // the system brings the pages back after a restart; the first still lists the six follows
        attention.recreate();
        settle(0.5);
        MyAttentionActivity again = (MyAttentionActivity) AppManager.getInstance().getTopActivity();
        // After recreate() the activity instance is new, so the fragment is fetched from the top
        // activity's manager instead of from attention.
        row(list(again.getSupportFragmentManager(), AttentionFragment.class, R.id.recyclerview), 6, 0);

        tab(main, 3);
        click(look.getView(), R.id.look_followed_layout);
        View first = row(list(look.getChildFragmentManager(), FollowedFragment.class, R.id.recyclerview), 1, 0);
        String name = text(first, R.id.nick);
        click(first, R.id.tv_delete);
        // The unfollow is checked on the server by the nickname that the removed row showed.
        assertFalse(peer("api/getMyFollowList.ashx", me, "pageindex=1").contains("\"nickname\":\"" + name + "\""));

        click(look.getView(), R.id.look_followers_layout);
        assertEquals("Fan", text(row(list(look.getChildFragmentManager(), FollowersFragment.class, R.id.follower_rv), 1, 0), R.id.nick));
    }

    @Test
    public void rankingShowsThisAndLastWeek() {
        String gifter = server.newUser("Gifter", false);
        server.setCoins(gifter, 100000);
        peer("api/sendGift.ashx", gifter, "touid=" + server.newUser("Star", true) + "&giftid=8&giftnum=10");
        peer("api/sendGift.ashx", gifter, "touid=" + server.newUser("Second", true) + "&giftid=8&giftnum=5");
        savedLogin("Ranker");
        RankingActivity ranking = mine(launchToMain(), R.id.mine_ranking_relative, RankingActivity.class);
        settle(1);
        FragmentManager pages = fragment(ranking.getSupportFragmentManager(), RankingFragment.class).getChildFragmentManager();
        // podium: the second on the left, this week's leader in the centre
        RecyclerView current = list(pages, CurrentWeekRankFragment.class, R.id.recycler);
        assertEquals("Second", text(row(current, 3, 0), R.id.nick));
        assertEquals("Star", text(row(current, 3, 1), R.id.nick));

        ((ViewPager) ranking.findViewById(R.id.ranking_pager)).setCurrentItem(1);
        settle(1);
        RecyclerView last = list(pages, LastWeekRankFragment.class, R.id.recycler);
        // Last week's names are not created by this test; they come from data the server already
        // holds.
        assertEquals("Camila", text(row(last, 3, 1), R.id.nick));
        assertEquals("Yasmin", text(row(last, 3, 0), R.id.nick));
    }

    @Test
    public void shareHandsTheConfiguredTextToTheShareSheet() {
        savedLogin("Sharer");
        MainActivity main = launchToMain();
        tab(main, 5);
        click(main.findViewById(R.id.main_container), R.id.mine_share_relative);
        DialogFragment share = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("ShareDialogFragment");
        share.getDialog().findViewById(R.id.whats).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        while (chooser != null && !Intent.ACTION_CHOOSER.equals(chooser.getAction())) chooser = shadowOf(main).getNextStartedActivity();
        assertNotNull("share sheet", chooser);
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("Meet people from all over the world"));
    }

    @Test
    public void blockFromChatThenRemoveInSettings() {
        String me = savedLogin("Blocker");
        String pest = server.newUser("Pest", false);
        MainActivity main = launchToMain();
        ChatActivity chat = start(ChatActivity.class, new Intent(main, ChatActivity.class)
                .putExtra("identify", pest).putExtra("type", TIMConversationType.C2C));
        click(chat.findViewById(R.id.chat_title), R.id.img_more);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.addblack).performClick();
        settle(0.5);
        // The confirm dialog's no_button is the one that carries out the block here, as the server
        // check that follows shows.
        shownDialog().findViewById(R.id.no_button).performClick();
        String listed = "\"userid\":\"" + pest + "\"";
        waitFor("blocked", () -> peer("api/getUserBlankList.ashx", me, "").contains(listed), 5);

        SettingActivity settings = mine(main, R.id.mine_set_relative, SettingActivity.class);
        click(settings.getWindow().getDecorView(), R.id.black_list);
        BlacklistActivity black = follow(settings, BlacklistActivity.class);
        View row = row(black.findViewById(R.id.black_rvview), 1, 0);
        assertEquals("Pest", text(row, R.id.black_nick));
        click(row, R.id.black_remove);
        waitFor("removed", () -> !peer("api/getUserBlankList.ashx", me, "").contains(listed), 5);
        assertEquals(View.VISIBLE, black.findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void blockedUsersVanishFromMomentsAndVisitors() {
        String me = savedLogin("Choosy");
        peer("api/getOtherDetails.ashx", "10001", "touserid=" + me);
        peer("api/setblank.ashx", me, "touid=10001&type=1");
        MainActivity main = launchToMain();
        tab(main, 1);
        DynamicAdapter moments = (DynamicAdapter) ((RecyclerView) main.findViewById(R.id.dynamic_rvview)).getAdapter();
        waitFor("posts", () -> moments.getData().size() > 3, 10);
        for (DynamicMultipleItem item : moments.getData()) assertFalse("10001".equals(item.getBean().getUid()));
        assertFalse(peer("api/getVisitorList.ashx", me, "pageindex=1").contains("\"userid\":\"10001\""));
    }
}
