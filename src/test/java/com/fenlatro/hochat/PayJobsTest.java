/*
 * Drives payment, VIP and turntable flows against the test server: a VIP purchase that ends unpaid
 * or paid through the billing client, the diamond balance with the retention offer on back, a web
 * payment finished by the page's link, turntable spins, the review-build switch and the rules of
 * the retention offer. BillingClient.setPaidForTests and the server's "isshver" setting change how
 * purchases and the Me tab behave, and both would carry into the next test, so the @After method
 * resets them. Failed payments are checked through the server's "payerror" records, which report
 * reads. The helpers wait for dialog fragments, tap list items by touch and read text from dialogs
 * and screens.
 */
package com.fenlatro.hochat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.umeng.analytics.MobclickAgent;
import com.fenlatro.hochat.model.StartTurntableBean;
import com.fenlatro.hochat.ui.FriendDetailsActivity;
import com.fenlatro.hochat.ui.LoginActivity;
import com.fenlatro.hochat.ui.MainActivity;
import com.fenlatro.hochat.ui.PayVipActivity;
import com.fenlatro.hochat.ui.PayVipBayActivity;
import com.fenlatro.hochat.ui.TurntableActivity;
import com.fenlatro.hochat.util.ConditionUtil;
import com.fenlatro.hochat.util.ConfigUtils;
import com.fenlatro.hochat.util.Constant;
import com.fenlatro.hochat.util.SPUtils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PayJobsTest extends AppTest {

    /**
     * Runs after every test, so the next test starts with billing unpaid and isshver "0", whatever
     * this test set.
     */
    @After
    public void unpaid() {
        BillingClient.setPaidForTests(false);
        server.setConf("isshver", "0");
    }

    @Test
    public void vipPurchaseEndsUnpaidAndIsReported() {
        String id = savedLogin("VipUnpaid");
        // This test never sets billing to paid, so the purchase must end in a pay-error report.
        buyFirstVipPlan(launchToMain());
        waitFor("the unpaid end reported", () -> report(id) != null, 15);
        // The report must name the user's latest order with error code "1". The order must end
        // "failed", with vipend and ispay left at "0".
        assertEquals(server.lastOrderNo(id), report(id).get("orderid"));
        assertEquals("1", report(id).get("errorcode"));
        assertEquals("failed", server.order(server.lastOrderNo(id)).get("state"));
        assertEquals("0", server.user(id).get("vipend"));
        assertEquals("0", server.user(id).get("ispay"));
    }

    @Test
    public void vipOfferPaidGrantsVip() {
        String id = savedLogin("VipPaid");
        BillingClient.setPaidForTests(true);
        MainActivity main = launchToMain();
        // The profile of user "10001" is opened directly, and it must show the VIP offer pendant.
        Intent details = new Intent(main, FriendDetailsActivity.class).putExtra("touserid", "10001");
        FriendDetailsActivity friend = start(FriendDetailsActivity.class, details);
        settle(1);
        View pendant = friend.findViewById(R.id.payvip_pendant_layout);
        assertEquals("the VIP offer pendant", View.VISIBLE, pendant.getVisibility());
        pendant.performClick();
        PayVipBayActivity offer = follow(friend, PayVipBayActivity.class);
        // Plan 0 is tapped, then pay_now in the pay dialog, with billing set to paid.
        tapItem(offer.findViewById(R.id.vip_listview), 0);
        tap(fragment(offer, "SelPayDialg"), R.id.pay_now);
        waitFor("VIP granted", () -> "1".equals(server.user(id).get("ispay")), 15);
        settle(1);
        // 29 * 86400000L is 2,505,600,000 ms, which is 29 days, and the VIP end must lie beyond
        // that from now. The L matters: as an int the product passes 2,147,483,647 and overflows.
        assertTrue(Long.parseLong(server.user(id).get("vipend")) > System.currentTimeMillis() + 29 * 86400000L);
        Map<String, String> order = server.order(server.lastOrderNo(id));
        // The order must record payid "111" and state "paid", the local is_pay flag must become
        // "1", and the pay dialog must close.
        assertEquals("111 paid", order.get("payid") + " " + order.get("state"));
        assertEquals("1", SPUtils.get(Constant.is_pay, ""));
        assertNull("the pay dialog closes", offer.getSupportFragmentManager().findFragmentByTag("SelPayDialg"));
        // After recreate, the isvip preference must become "1", and no pay error may be reported.
        offer.recreate();
        waitFor("VIP read back", () -> "1".equals(SPUtils.get(Constant.isvip, "")), 10);
        assertNull(report(id));
    }

    @Test
    public void diamondBalanceAndRetentionOffer() {
        String id = savedLogin("Diamonds");
        server.setCoins(id, 450);
        MainActivity main = launchToMain();
        tab(main, 5);
        main.findViewById(R.id.mine_diamond_relative).performClick();
        // Clicking the diamond row opens the balance dialog, and its coins text must end with the
        // 450 set on the server.
        DialogFragment diamonds = fragment(main, "PayDiamondDialog");
        waitFor("balance", () -> text(diamonds, R.id.coins_tv).endsWith("450"), 10);
        // The balance dialog is dismissed and settled first, so no dialog is left over the main
        // screen when back is pressed.
        diamonds.dismiss();
        settle(0.5);
        main.onBackPressed();
        settle(1);
        DialogFragment offer = fragment(main, "QuitPayboxDialog");
        // Back must log the ShowBackDialog event and show the offer priced "$ 1.99".
        assertTrue(MobclickAgent.getRecordedEvents().contains("ShowBackDialog"));
        assertEquals("$ 1.99", text(offer, R.id.pay));
        tap(offer, R.id.pay);
        // With billing unpaid, buying the offer ends in a pay-error report. Its order must have
        // payid "401" and state "failed", and the 450 coins must be untouched.
        tap(fragment(main, "SelPayDialg"), R.id.pay_now);
        waitFor("the unpaid end reported", () -> report(id) != null, 15);
        Map<String, String> order = server.order(report(id).get("orderid"));
        assertEquals("401 failed", order.get("payid") + " " + order.get("state"));
        assertEquals("450", server.user(id).get("coins"));
    }

    @Test
    public void webPayCatchesPayOk() throws Exception {
        String id = savedLogin("WebPay");
        PayVipActivity vip = openVip(launchToMain());
        tapItem(vip.findViewById(R.id.vip_listview), 0);
        DialogFragment sel = fragment(vip, "SelPayDialg");
        // Pay method 1 is picked in the pay dialog, after which pay_now opens WebViewDialog.
        tapItem(sel.getDialog().findViewById(R.id.pay_nowr_rv), 1);
        tap(sel, R.id.pay_now);
        DialogFragment web = fragment(vip, "WebViewDialog");
        WebView view = web.getDialog().findViewById(R.id.webview);
        // The URL loaded in the web view must contain the order number.
        String url = shadowOf(view).getLastLoadedUrl();
        assertTrue(url, url.contains(server.lastOrderNo(id)));
        // The order is completed on the server before the page's link reaches the web view client,
        // so the app reacts to that link with the order already paid. The client must take over
        // the link by returning true, then both dialogs close and ispay becomes "1".
        assertTrue(server.completeOrder(server.lastOrderNo(id)));
        String link = firstLink(url);
        assertTrue(link, shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, link));
        settle(1);
        assertNull("the pay dialogs close", vip.getSupportFragmentManager().findFragmentByTag("SelPayDialg"));
        assertNull(vip.getSupportFragmentManager().findFragmentByTag("WebViewDialog"));
        assertEquals("1", server.user(id).get("ispay"));
    }

    @Test
    public void spinLandsOnTheServersSlot() {
        // The user is made on the server and logged in through LoginActivity with its id and
        // password, with no saved login.
        String id = server.newUser("Spinner", false);
        server.setCoins(id, 1000);
        MainActivity main = loginToMain(id);
        TurntableActivity turntable = openTurntable(main);
        waitFor("balance", () -> "1000".equals(text(turntable, R.id.mydiamonds_tv)), 10);
        ViewGroup wheel = turntable.findViewById(R.id.wheelSurfView);
        wheel.getChildAt(1).performClick();
        // The result dialog receives the award as the parcelable argument "result", and its stopid
        // must match the slot that ends at the top.
        StartTurntableBean.ResultBean award = fragment(turntable, "TurntableResultDialog").getArguments().getParcelable("result");
        int n = ConfigUtils.getInstance().getDiamondlist().size();
        // The wheel's first child carries the turn, and each of the n slots spans 360/n degrees,
        // so the turn modulo 360 is rounded to whole slots and counted back from n. Example with n
        // = 8 and a rotation of 765: 765 % 360 = 45, 45 / 45 = 1, and (8 - 1) % 8 = 7. With no
        // turn the outer % n maps 8 back to 0.
        int top = (n - Math.round(wheel.getChildAt(0).getRotation() % 360f / (360f / n))) % n;
        assertEquals(award.getStopid(), ConfigUtils.getInstance().getDiamondlist().get(top).getId());
        int won = Integer.parseInt(award.getAwardlist().get(0).getNum());
        // The expected balance is the start, minus 20, plus the first award's number. With 1000
        // and a win of 50, both the server and the screen must read 1030.
        assertEquals(String.valueOf(1000 - 20 + won), server.user(id).get("coins"));
        assertEquals(String.valueOf(1000 - 20 + won), text(turntable, R.id.mydiamonds_tv));
    }

    @Test
    public void spinWithTooFewDiamondsOffersDiamonds() {
        String id = server.newUser("Short", false);
        server.setCoins(id, 25);
        TurntableActivity turntable = openTurntable(loginToMain(id));
        waitFor("balance", () -> "25".equals(text(turntable, R.id.mydiamonds_tv)), 10);
        // The server balance drops to 5 after the screen shows 25, so the tap happens while the
        // screen still shows 25. The diamond offer must open anyway, and no coins may be taken.
        server.setCoins(id, 5);
        ((ViewGroup) turntable.findViewById(R.id.wheelSurfView)).getChildAt(1).performClick();
        fragment(turntable, "PayDiamondDialog");
        assertEquals("5", server.user(id).get("coins"));
    }

    @Test
    public void turntableHiddenForReviewBuild() {
        // With isshver "1" the turntable entry on the Me tab must be GONE; @After sets it back to
        // "0".
        server.setConf("isshver", "1");
        MainActivity main = loginToMain(server.newUser("Review", false));
        tab(main, 5);
        assertEquals(View.GONE, main.findViewById(R.id.persen_turntable).getVisibility());
    }

    @Test
    public void retentionOfferFollowsItsMode() {
        // Mode "2" lets the offer show three times in a row and then refuses it. Mode "0" allows
        // it again, and with is_pay "1" it is refused even in mode "0".
        SPUtils.put(Constant.quitpayboxmode, "2");
        assertTrue(ConditionUtil.ifShowBackPayDialog());
        assertTrue(ConditionUtil.ifShowBackPayDialog());
        assertTrue(ConditionUtil.ifShowBackPayDialog());
        assertFalse("three times at most", ConditionUtil.ifShowBackPayDialog());
        SPUtils.put(Constant.quitpayboxmode, "0");
        assertTrue(ConditionUtil.ifShowBackPayDialog());
        SPUtils.put(Constant.is_pay, "1");
        assertFalse("never to a paying user", ConditionUtil.ifShowBackPayDialog());
    }

    // ---- helpers ----

    private static Map<String, String> report(String id) {
        // Walks every "payerror" record and keeps the last one for id, so a later report wins over
        // an earlier one; the result is null when the user has none.
        Map<String, String> last = null;
        for (Map<String, String> r : server.records("payerror")) {
            if (id.equals(r.get("userid"))) last = r;
        }
        return last;
    }

    private static MainActivity loginToMain(String id) {
        // READ_PHONE_STATE is granted before LoginActivity starts, and the password comes from the
        // user's server record.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        LoginActivity login = start(LoginActivity.class, new Intent());
        login.LoginByID(id, server.user(id).get("userpwd"));
        MainActivity main = follow(login, MainActivity.class);
        settle(1);
        return main;
    }

    private static PayVipActivity openVip(MainActivity main) {
        tab(main, 5);
        main.findViewById(R.id.mine_vip_relative).performClick();
        return follow(main, PayVipActivity.class);
    }

    private static void buyFirstVipPlan(MainActivity main) {
        PayVipActivity vip = openVip(main);
        tapItem(vip.findViewById(R.id.vip_listview), 0);
        tap(fragment(vip, "SelPayDialg"), R.id.pay_now);
    }

    private static TurntableActivity openTurntable(MainActivity main) {
        tab(main, 5);
        // The entry's visibility is checked only once the turntable config has loaded, with a
        // limit of 10.
        waitFor("turntable config", () -> ConfigUtils.getInstance().isTurntableInited(), 10);
        View entry = main.findViewById(R.id.persen_turntable);
        assertEquals(View.VISIBLE, entry.getVisibility());
        entry.performClick();
        TurntableActivity t = follow(main, TurntableActivity.class);
        settle(1);
        return t;
    }

    private static DialogFragment fragment(FragmentActivity a, String tag) {
        // A one-slot array lets the lambda hand back the fragment. The wait also needs the dialog,
        // because getDialog stays null until the fragment has created it.
        DialogFragment[] f = new DialogFragment[1];
        waitFor(tag, () -> (f[0] = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag)) != null
                && f[0].getDialog() != null, 10);
        return f[0];
    }

    private static void tap(DialogFragment f, int id) {
        // Searches by id inside the dialog's own window, which is separate from the activity's
        // view tree.
        click(f.getDialog().getWindow().getDecorView(), id);
    }

    private static String text(DialogFragment f, int id) {
        return ((TextView) f.getDialog().findViewById(id)).getText().toString();
    }

    private static String text(FragmentActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps item position of a list as a finger would (the lists listen to touches). */
    private static void tapItem(RecyclerView list, int position) {
        // Settles first so the list is laid out; findViewByPosition returns null for a position
        // that is not laid out, and the assert turns that into a failure.
        settle(0.5);
        View item = list.getLayoutManager().findViewByPosition(position);
        assertNotNull("item " + position, item);
        // getLeft and getTop are relative to the list, so the touch lands at the item's center in
        // list coordinates. Example: an item at left 0 and top 100, width 300 and height 80, is
        // touched at (150, 140).
        float x = item.getLeft() + item.getWidth() / 2f;
        float y = item.getTop() + item.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The release comes 50 ms after the press at the same point, so it reads as a tap.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle(1);
    }

    /** The first link of the page at url, as the web view would show it. */
    private static String firstLink(String url) throws Exception {
        // The \A delimiter makes next() return the whole page as one token, and the regex takes
        // the first double-quoted href value.
        try (Scanner s = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A")) {
            Matcher m = Pattern.compile("href=\"([^\"]+)\"").matcher(s.next());
            assertTrue("a link on " + url, m.find());
            return m.group(1);
        }
    }
}
