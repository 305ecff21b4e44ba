package com.fenlatro.hochat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.imsdk.TIMManager;
import com.fenlatro.hochat.ui.MainActivity;
import com.fenlatro.hochat.ui.StartActivity;
import com.fenlatro.hochat.util.AppManager;
import com.fenlatro.hochat.util.Constant;
import com.fenlatro.hochat.util.SPUtils;
import com.fenlatro.hochat.util.ToastUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.StubServer;

/**
 * Runs the app against the stand-in server that TestMyApplication starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static StubServer server;

    @Before
    public void startServer() {
        server = TestMyApplication.server;
        SPUtils.clear();
        AppManager.getInstance().finishAllActivity();
        // Robolectric's text toasts have no view; ToastUtil styles the view of a device's toast
        int layout = Resources.getSystem().getIdentifier("transient_notification", "layout", "android");
        for (String name : new String[]{"sToast", "sCenterToast"}) {
            ((Toast) ReflectionHelpers.getStaticField(ToastUtil.class, name))
                    .setView(LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(layout, null));
        }
    }

    /** Stops the IM polling and lets answers still in flight land in this test, not in the next one's set-up. */
    @After
    public void quiesce() {
        TIMManager.getInstance().logout(null);
        settle(0.5);
    }

    /** Main-looper time and real time together, so that HTTP answers and other background work land. */
    protected static void settle(double seconds) {
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Settles until the condition holds; fails after the given seconds of main-looper time (each step also
     *  gives a slow HTTP answer 0.1 s of real time to land). */
    protected static void waitFor(String what, BooleanSupplier condition, double seconds) {
        for (int i = 0; i < seconds * 5; i++) {
            if (condition.getAsBoolean()) return;
            settle(0.2);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The next activity that a started; skips system screens such as the permission request. */
    protected static Intent next(Activity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        while (next != null && next.getComponent() == null) next = shadowOf(a).getNextStartedActivity();
        return next;
    }

    /** Waits until a starts an activity of the given type, then starts it as the system would. */
    protected static <T extends Activity> T follow(Activity a, Class<T> type) {
        Intent[] found = new Intent[1];
        waitFor(type.getSimpleName(), () -> (found[0] = next(a)) != null, 15);
        assertEquals(type.getName(), found[0].getComponent().getClassName());
        return start(type, found[0]);
    }

    /** A new user of the server, saved as the app saves a login, so that StartActivity logs in by itself. */
    protected static String savedLogin(String nickname) {
        String id = server.newUser(nickname, false);
        SPUtils.put(Constant.isLogin, "1");
        SPUtils.put(Constant.LoginId, id);
        SPUtils.put(Constant.LoginPwd, server.user(id).get("userpwd"));
        return id;
    }

    /** From the launcher to the main screen of a saved login. */
    protected static MainActivity launchToMain() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        StartActivity start = start(StartActivity.class, new Intent(Intent.ACTION_MAIN));
        MainActivity main = follow(start, MainActivity.class);
        settle(1);
        return main;
    }

    protected static Dialog shownDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull("a dialog", d);
        return d;
    }

    /** Taps the main screen's bottom tab at index (0 Home .. 5 Mine). */
    protected static void tab(MainActivity main, int index) {
        ((ViewGroup) main.findViewById(R.id.main_tabs)).getChildAt(index).performClick();
        settle(1);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static void click(View root, int id) {
        View v = root.findViewById(id);
        assertNotNull("view " + root.getResources().getResourceEntryName(id), v);
        v.performClick();
        settle(0.5);
    }
}
