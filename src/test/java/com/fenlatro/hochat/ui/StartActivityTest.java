/*
 * Starts the start screen the way the home-screen launcher would, with a login id already saved
 * through SPUtils. It then checks that a dialog has appeared, closes it and hands the activity and
 * LoginActivity to follow from the test base.
 */
package com.fenlatro.hochat.ui;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.fenlatro.hochat.AppTest;
import com.fenlatro.hochat.R;
import com.fenlatro.hochat.util.Constant;
import com.fenlatro.hochat.util.SPUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;


public class StartActivityTest extends AppTest {

    @Test
    public void launcherShowsPermissionDialogThenLogin() {
        SPUtils.put(Constant.LoginId, server.newUser("Back", false));
        StartActivity start = Robolectric.buildActivity(StartActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // Runs the work StartActivity queued on the main looper during setup, so a dialog shown
        // from a posted task exists before getLatestDialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("permission dialog", dialog);
        dialog.findViewById(R.id.close).performClick();
        follow(start, LoginActivity.class);
    }
}
