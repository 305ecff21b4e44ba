package com.fenlatro.hochat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.fenlatro.hochat.adapter.DynamicAdapter;
import com.fenlatro.hochat.adapter.DynamicMultipleItem;
import com.fenlatro.hochat.model.DynamicBean;
import com.fenlatro.hochat.model.VisitorBean;
import com.fenlatro.hochat.ui.BlacklistActivity;
import com.fenlatro.hochat.ui.ChatActivity;
import com.fenlatro.hochat.ui.MainActivity;
import com.fenlatro.hochat.ui.MyAttentionActivity;
import com.fenlatro.hochat.ui.RankingActivity;
import com.fenlatro.hochat.ui.SettingActivity;
import com.fenlatro.hochat.ui.VisitorsActivity;
import com.fenlatro.hochat.ui.fragment.CurrentWeekRankFragment;
import com.fenlatro.hochat.ui.fragment.FollowedFragment;
import com.fenlatro.hochat.ui.fragment.FollowersFragment;
import com.fenlatro.hochat.ui.fragment.LastWeekRankFragment;
import com.fenlatro.hochat.ui.fragment.LookFragment;
import com.fenlatro.hochat.ui.fragment.RankingFragment;
import com.fenlatro.hochat.ui.fragment.VisitorsFragment;
import com.fenlatro.hochat.util.DESUtrl;
import com.tencent.imsdk.TIMConversationType;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class SocialJobsTest extends AppTest {

    /** A request of user uid to the server, as that user's own app would send it; returns the answer. */
    private static String peer(String path, String uid, String kv) throws Exception {
        String plain = kv + (kv.isEmpty() ? "" : "&") + "userid=" + uid + "&userpwd=" + server.user(uid).get("userpwd");
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("param=" + URLEncoder.encode(DESUtrl.encryptDESWithId(plain), "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static void tab(MainActivity main, int index) {
        ((ViewGroup) main.findViewById(R.id.main_tabs)).getChildAt(index).performClick();
        settle(1);
    }

    private static <T extends Fragment> T fragment(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Waits until the list shows at least n rows, then returns the view of row i. */
    private static View row(RecyclerView rv, int n, int i) {
        waitFor(n + " rows", () -> {
            rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            rv.layout(0, 0, 1080, 4000);
            return rv.getAdapter().getItemCount() >= n && rv.findViewHolderForAdapterPosition(i) != null;
        }, 10);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void pauseForFastClick() throws InterruptedException {
        Thread.sleep(1100);
    }

    @Test
    public void momentsLikeHelloFollowAndBlock() throws Exception {
        String me = savedLogin("Moments");
        MainActivity main = launchToMain();
        tab(main, 1);
        RecyclerView rv = main.findViewById(R.id.dynamic_rvview);
        DynamicAdapter adapter = (DynamicAdapter) rv.getAdapter();
        View row = row(rv, 3, 0);
        List<Integer> types = new ArrayList<>();
        for (DynamicMultipleItem item : adapter.getData()) types.add(item.getItemType());
        assertTrue(types.toString(), types.contains(DynamicMultipleItem.IMAGE_ITEM_3) && types.contains(DynamicMultipleItem.VIDEO_ITEM_V));
        DynamicBean.ListEntity post = adapter.getData().get(0).getBean();
        int likes = Integer.parseInt(text(row, R.id.item_zan_num));

        click(row, R.id.item_zan);
        waitFor("like", () -> text(row(rv, 1, 0), R.id.item_zan_num).equals(String.valueOf(likes + 1)), 5);
        click(row(rv, 1, 0), R.id.item_hi);
        waitFor("hello", () -> server.pollIm(post.getUid(), 0).contains("\"from\":\"" + me + "\""), 5);
        click(row(rv, 1, 0), R.id.item_follow);
        waitFor("follow", () -> row(rv, 1, 0).findViewById(R.id.item_follow).getVisibility() == View.INVISIBLE, 5);
        assertTrue(peer("api/getMyFollowList.ashx", me, "pageindex=1").contains("\"userid\":\"" + post.getUid() + "\""));

        pauseForFastClick();
        click(row(rv, 1, 0), R.id.item_more);
        DialogFragment more = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("DynamicMoreDialog");
        assertNotNull(more);
        more.getDialog().findViewById(R.id.block_img).performClick();
        waitFor("post hidden", () -> !adapter.getData().get(0).getBean().getId().equals(post.getId()), 5);
        assertFalse(peer("dynamic/getIndexList.ashx", me, "pageindex=1").contains("\"id\":\"" + post.getId() + "\""));
    }

    @Test
    public void visitorsListWhoOpenedMyProfile() throws Exception {
        String me = savedLogin("Seen");
        String visitor = server.newUser("Visitor", false);
        peer("api/getOtherDetails.ashx", visitor, "touserid=" + me);
        MainActivity main = launchToMain();
        tab(main, 3);
        VisitorsFragment visitors = fragment(fragment(main.getSupportFragmentManager(), LookFragment.class)
                .getChildFragmentManager(), VisitorsFragment.class);
        RecyclerView rv = visitors.getView().findViewById(R.id.visitor_rv);
        View row = row(rv, 2, 1);
        assertEquals("Visitor", ((VisitorBean.ResultBean.ListBean) ((BaseQuickAdapter) rv.getAdapter()).getData().get(0)).getNickname());
        row.performClick();
        settle(0.5);
        assertNotNull("non-VIPs are offered VIP", visitors.getChildFragmentManager().findFragmentByTag("VisitorVipDialog"));

        tab(main, 5);
        click(main.findViewById(R.id.main_container), R.id.mine_visitors_relative);
        VisitorsActivity list = follow(main, VisitorsActivity.class);
        assertEquals("Visitor", text(row(list.findViewById(R.id.visitors_rv), 1, 0), R.id.nick));
    }

    @Test
    public void followRecommendedThenUnfollowAndSeeFans() throws Exception {
        String me = savedLogin("Follower");
        String fan = server.newUser("Fan", false);
        peer("api/follow.ashx", fan, "touserid=" + me + "&type=1");
        MainActivity main = launchToMain();
        tab(main, 5);
        click(main.findViewById(R.id.main_container), R.id.mine_follow_relative);
        MyAttentionActivity attention = follow(main, MyAttentionActivity.class);
        settle(1);
        RecyclerView recommended = attention.findViewById(R.id.recommend_rv);
        row(recommended, 1, 0);
        click(attention.findViewById(R.id.viewpager), R.id.recommend);
        waitFor("followed", () -> {
            try {
                return peer("api/getMyFollowList.ashx", me, "pageindex=1").contains("\"userid\"");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }, 5);

        tab(main, 3);
        LookFragment look = fragment(main.getSupportFragmentManager(), LookFragment.class);
        click(look.getView(), R.id.look_followed_layout);
        RecyclerView followed = fragment(look.getChildFragmentManager(), FollowedFragment.class).getView().findViewById(R.id.recyclerview);
        View first = row(followed, 1, 0);
        String name = text(first, R.id.nick);
        click(first, R.id.tv_delete);
        assertFalse(peer("api/getMyFollowList.ashx", me, "pageindex=1").contains("\"nickname\":\"" + name + "\""));

        click(look.getView(), R.id.look_followers_layout);
        RecyclerView fans = fragment(look.getChildFragmentManager(), FollowersFragment.class).getView().findViewById(R.id.follower_rv);
        assertEquals("Fan", text(row(fans, 1, 0), R.id.nick));
    }

    @Test
    public void rankingShowsThisAndLastWeek() throws Exception {
        String gifter = server.newUser("Gifter", false);
        server.setCoins(gifter, 100000);
        peer("api/sendGift.ashx", gifter, "touid=" + server.newUser("Star", true) + "&giftid=8&giftnum=10");
        peer("api/sendGift.ashx", gifter, "touid=" + server.newUser("Second", true) + "&giftid=8&giftnum=5");
        savedLogin("Ranker");
        MainActivity main = launchToMain();
        tab(main, 5);
        click(main.findViewById(R.id.main_container), R.id.mine_ranking_relative);
        RankingActivity ranking = follow(main, RankingActivity.class);
        settle(1);
        RecyclerView current = fragment(fragment(ranking.getSupportFragmentManager(), RankingFragment.class)
                .getChildFragmentManager(), CurrentWeekRankFragment.class).getView().findViewById(R.id.recycler);
        // the podium's left slot holds the second; this week's first place has an empty slot (CurrentRankingAdapter)
        assertEquals("Second", text(row(current, 3, 0), R.id.nick));

        ViewPager pager = ranking.findViewById(R.id.ranking_pager);
        pager.setCurrentItem(1);
        settle(1);
        RecyclerView last = fragment(fragment(ranking.getSupportFragmentManager(), RankingFragment.class)
                .getChildFragmentManager(), LastWeekRankFragment.class).getView().findViewById(R.id.recycler);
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
        assertNotNull(share);
        share.getDialog().findViewById(R.id.whats).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        while (chooser != null && !Intent.ACTION_CHOOSER.equals(chooser.getAction())) chooser = shadowOf(main).getNextStartedActivity();
        assertNotNull("share sheet", chooser);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT), send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Meet people from all over the world"));
    }

    @Test
    public void blockFromChatThenRemoveInSettings() throws Exception {
        String me = savedLogin("Blocker");
        String pest = server.newUser("Pest", false);
        MainActivity main = launchToMain();
        ChatActivity chat = start(ChatActivity.class, new Intent(main, ChatActivity.class)
                .putExtra("identify", pest).putExtra("type", TIMConversationType.C2C));
        click(chat.findViewById(R.id.chat_title), R.id.img_more);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.addblack).performClick();
        settle(0.5);
        shownDialog().findViewById(R.id.no_button).performClick();
        waitFor("blocked", () -> blacklist(me).contains("\"userid\":\"" + pest + "\""), 5);

        tab(main, 5);
        click(main.findViewById(R.id.main_container), R.id.mine_set_relative);
        SettingActivity settings = follow(main, SettingActivity.class);
        click(settings.getWindow().getDecorView(), R.id.black_list);
        BlacklistActivity black = follow(settings, BlacklistActivity.class);
        View row = row(black.findViewById(R.id.black_rvview), 1, 0);
        assertEquals("Pest", text(row, R.id.black_nick));
        click(row, R.id.black_remove);
        waitFor("removed", () -> !blacklist(me).contains("\"userid\":\"" + pest + "\""), 5);
        assertEquals(View.VISIBLE, black.findViewById(R.id.empty).getVisibility());
    }

    private static String blacklist(String uid) {
        try {
            return peer("api/getUserBlankList.ashx", uid, "");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
