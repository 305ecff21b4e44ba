/*
 * Launches the app's launcher activity under Robolectric, lets it run, and prints its view tree.
 * It can optionally tap views named in -Drun.click, save a PNG per screen to -Drun.png, and follow
 * the activities it starts for up to -Drun.follow further screens. Each step builds the activity,
 * settles for run.seconds (default 3), taps, dumps, and screenshots. It then takes the next
 * started activity that has a component and runs that one as the following step.
 */
package com.fenlatro.hochat.dev;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

/** Not a *Test class, so surefire skips it; RunApp runs it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(ctx.getPackageName());
        List<ResolveInfo> ris = ctx.getPackageManager().queryIntentActivities(main, 0);
        if (ris.isEmpty()) throw new AssertionError("no launcher activity in the manifest");
        // When several activities match, only the first resolved one is used.
        String cls = ris.get(0).activityInfo.name;
        System.out.println("launcher activity: " + cls);

        long seconds = Long.getLong("run.seconds", 3);
        int follow = Integer.getInteger("run.follow", 0);
        Intent intent = main.setClassName(ctx, cls);
        // With run.follow at 0, the loop always stops after step 0.
        for (int step = 0; ; step++) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> ctl = Robolectric.buildActivity(c, intent).setup();
            settle(seconds);
            Activity a = ctl.get();
            clickAll(a, seconds);
            System.out.println("== " + c.getName() + " (after " + seconds + "s of main-looper time)");
            dump(a.getWindow().getDecorView(), "  ");
            String png = System.getProperty("run.png");
            // Names each step's image after run.png; for example out.png becomes out-0.png, then
            // out-1.png.
            if (png != null) screenshot(a, new File(png.replace(".png", "-" + step + ".png")));
            Intent next = shadowOf(a).getNextStartedActivity();
            while (next != null && next.getComponent() == null) next = shadowOf(a).getNextStartedActivity(); // system screens (permissions)
            // Stops at the follow limit or when nothing with a component was started. The intent
            // that was not followed is still printed.
            if (next == null || next.getComponent() == null || step >= follow) {
                if (next != null) System.out.println("next started activity: " + next);
                break;
            }
            System.out.println("-> follows " + next.getComponent().getClassName());
            intent = next;
        }
    }

    /** -Drun.click=id1,id2: taps those views, in a shown dialog or the screen, as a user would; then allows what it asks. */
    private static void clickAll(Activity a, long seconds) throws InterruptedException {
        for (String name : System.getProperty("run.click", "").split(",")) {
            if (name.isEmpty()) continue;
            // getIdentifier returns 0 for an unknown name, so lookups by 0 find no view and that
            // name is skipped.
            int id = a.getResources().getIdentifier(name, "id", a.getPackageName());
            android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            // A showing dialog is searched first, so an id that exists in both the dialog and the
            // activity taps the dialog's view.
            View v = d != null && d.isShowing() ? d.findViewById(id) : null;
            if (v == null) v = a.findViewById(id);
            if (v == null) continue;
            System.out.println("-> taps id/" + name);
            v.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            org.robolectric.shadows.ShadowActivity.PermissionsRequest req = shadowOf(a).getLastRequestedPermission();
            if (req != null) {
                System.out.println("-> allows " + String.join(",", req.requestedPermissions));
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(req.requestedPermissions);
                // A fresh int array is all zeros, and 0 is PackageManager.PERMISSION_GRANTED, so
                // every requested permission is reported to the activity as granted.
                int[] granted = new int[req.requestedPermissions.length];
                a.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, granted);
            }
            settle(seconds);
        }
    }

    /** Main-looper time and real time together, so that work on background threads (HTTP, Lottie) lands. */
    static void settle(long seconds) throws InterruptedException {
        // Each pass advances the main looper by 100 ms and sleeps 20 ms of real time. For example,
        // 3 seconds gives 30 passes: 3 s of looper time and about 0.6 s of wall time.
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    private static void dump(View v, String indent) {
        String id = "";
        if (v.getId() != View.NO_ID) {
            // Ids that are not resource entries make getResourceEntryName throw; those are shown
            // by their number instead.
            try { id = " id/" + v.getResources().getResourceEntryName(v.getId()); } catch (Exception e) { id = " #" + v.getId(); }
        }
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        System.out.println(indent + v.getClass().getSimpleName() + id + text
                + (v.getVisibility() == View.VISIBLE ? "" : " (not visible)"));
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
        }
    }

    private static void screenshot(Activity a, File out) throws Exception {
        View root = a.getWindow().getDecorView();
        // Bitmap.createBitmap rejects a zero width or height, so an unlaid-out window still gets a
        // 1×1 bitmap.
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        // Creates the image's directory first, so a run.png path into a new folder still works.
        out.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(out)) { bmp.compress(Bitmap.CompressFormat.PNG, 100, os); }
        System.out.println("screenshot: " + out);
    }
}
