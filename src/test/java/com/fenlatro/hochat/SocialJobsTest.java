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

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.fenlatro.hochat.adapter.DynamicAdapter;
import com.fenlatro.hochat.adapter.DynamicMultipleItem;
import com.fenlatro.hochat.model.DynamicBean;
import com.fenlatro.hochat.ui.BlacklistActivity;
import com.fenlatro.hochat.ui.ChatActivity;
import com.fenlatro.hochat.ui.MainActivity;
import com.fenlatro.hochat.ui.MyAttentionActivity;
import com.fenlatro.hochat.ui.RankingActivity;
import com.fenlatro.hochat.ui.SettingActivity;
import com.fenlatro.hochat.ui.VisitorsActivity;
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
}
