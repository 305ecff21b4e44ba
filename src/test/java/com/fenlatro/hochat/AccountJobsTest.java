/*
 * Robolectric tests that drive the account screens end to end against a test server object. They
 * cover saved, guest, ID-and-password, phone-and-SMS, Facebook and Google logins, plus logout,
 * forced offline, password changes, phone binding, account info and language. Each test starts
 * activities, types into fields and clicks, then follows the chain of started activities and
 * checks the stored preferences or the server's user record. Error paths wait for the latest toast
 * to carry the server's message before retrying with the right input.
 */
package com.fenlatro.hochat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.fenlatro.hochat.ui.BindPhoneActivity;
import com.fenlatro.hochat.ui.ChangePassWordActivity;
import com.fenlatro.hochat.ui.CountryActivity;
import com.fenlatro.hochat.ui.LanguageActivity;
import com.fenlatro.hochat.ui.LoginActivity;
import com.fenlatro.hochat.ui.MainActivity;
import com.fenlatro.hochat.ui.SettingActivity;
import com.fenlatro.hochat.ui.StartActivity;
import com.fenlatro.hochat.ui.WebActivity;
import com.fenlatro.hochat.util.Constant;
import com.fenlatro.hochat.util.SPUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


public class AccountJobsTest extends AppTest {

    @Test
    public void autoLoginOpensMain() {
        // The returned id must end up in both u_id and imid after the automatic login.
        String id = savedLogin("Auto");
        MainActivity main = launchToMain();
        assertEquals(id, SPUtils.get(Constant.u_id, ""));
        assertEquals(id, SPUtils.get(Constant.imid, ""));
        main.findViewById(R.id.main_tabs);
    }

    @Test
    public void firstLaunchLogsInAsGuest() {
        // With no saved login, launching must create a guest account on the server and store its
        // user id as LoginId.
        launchToMain();
        assertEquals("1", me().get("isguest"));
        assertEquals(me().get("userid"), SPUtils.get(Constant.LoginId, ""));
    }

    @Test
    public void idAndPasswordLoginShowsServerMessageThenOpensMain() {
        String id = server.newUser("Ida", false);
        LoginActivity login = loginScreen();
        View d = loginDialog(login, R.id.login_user);
        type(d, R.id.uid_edit, id);
        type(d, R.id.upwd_edit, "wrong");
        click(d, R.id.sign_in_btn);
        // The wrong password is rejected first and its server message must reach a toast; the
        // later correct login shows the dialog can be retried in place.
        waitFor("error toast", () -> "Wrong ID or password".equals(ShadowToast.getTextOfLatestToast()), 10);
        type(d, R.id.upwd_edit, server.user(id).get("userpwd"));
        click(d, R.id.sign_in_btn);
        follow(login, MainActivity.class);
        assertEquals(id, SPUtils.get(Constant.u_id, ""));
    }

    @Test
    public void phoneAndSmsCodeLogin() {
        LoginActivity login = loginScreen();
        View d = loginDialog(login, R.id.login_phone);
        click(d, R.id.phone_ads);
        Intent pick = next(login);
        CountryActivity country = start(CountryActivity.class, pick);
        // Filtering by name leaves France as row 0, which is clicked and handed back to the login
        // screen as the picker's result.
        type(content(country), R.id.search_edit, "France");
        ((ListView) country.findViewById(R.id.country_lv_list)).performItemClick(null, 0, 0);
        shadowOf(login).receiveResult(pick, shadowOf(country).getResultCode(), shadowOf(country).getResultIntent());
        // The expected number is the country code the picker filled in, followed by the typed
        // digits.
        String mobile = "+335550101";
        type(d, R.id.phone_edit, "5550101");
        click(d, R.id.send_vcode);
        waitFor("sms code", () -> server.lastSmsCode(mobile) != null, 10);
        // Types a code certain to differ from the one sent: 111111 if the server sent 000000,
        // otherwise 000000.
        type(d, R.id.vcode_edit, "000000".equals(server.lastSmsCode(mobile)) ? "111111" : "000000");
        click(d, R.id.sign_in_btn);
        waitFor("error toast", () -> "Wrong verification code".equals(ShadowToast.getTextOfLatestToast()), 10);
        type(d, R.id.vcode_edit, server.lastSmsCode(mobile));
        click(d, R.id.sign_in_btn);
        follow(login, MainActivity.class);
        assertEquals(mobile, me().get("mobile"));
    }

    @Test
    public void facebookLogin() {
        LoginActivity login = loginScreen();
        click(content(login), R.id.login_facebook);
        follow(login, MainActivity.class);
        // The account created through the Facebook button must be linked to the returned identity,
        // checked through openid_2.
        assertEquals("fb-1001", me().get("openid_2"));
    }

    @Test
    public void googleLogin() {
        LoginActivity login = loginScreen();
        click(content(login), R.id.login_google);
        // Answers the activity the Google button started with RESULT_OK and an empty intent, as a
        // successful account pick would.
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        follow(login, MainActivity.class);
        assertEquals("user@example.com", me().get("googleaccount"));
    }

    @Test
    public void privacyPageFromLogin() {
        LoginActivity login = loginScreen();
        click(content(login), R.id.use_server_tv);
        WebActivity web = follow(login, WebActivity.class);
        // The privacy link must open a WebActivity whose WebView loaded the configured privacy
        // address.
        assertEquals("https://policy.example/privacy", shadowOf((android.webkit.WebView) web.findViewById(R.id.web)).getLastLoadedUrl());
    }

    @Test
    public void forcedOfflineRestartsAtStart() {
        String id = savedLogin("Kicked");
        MainActivity main = launchToMain();
        // Kicking the account on the server must bring up the offline dialog within the wait; its
        // ok button logs the user out.
        server.kick(id);
        waitFor("offline dialog", () -> ShadowDialog.getLatestDialog() != null && shownDialog().findViewById(R.id.ok) != null, 10);
        click(shownDialog().findViewById(R.id.ok), R.id.ok);
        assertEquals("0", SPUtils.get(Constant.isLogin, ""));
        // Accepting leads to StartActivity, which, with isLogin now "0", moves on to
        // LoginActivity.
        follow(follow(main, StartActivity.class), LoginActivity.class);
    }

    @Test
    public void logOutFromSettings() {
        savedLogin("Leaver");
        SettingActivity settings = settings(launchToMain());
        click(content(settings), R.id.exit);
        follow(settings, LoginActivity.class);
        assertEquals("0", SPUtils.get(Constant.isLogin, ""));
    }

    @Test
    public void changePasswordIsStored() {
        String id = savedLogin("Changer");
        SettingActivity settings = settings(launchToMain());
        click(content(settings), R.id.change);
        ChangePassWordActivity change = follow(settings, ChangePassWordActivity.class);
        type(content(change), R.id.new_et, "secret77");
        type(content(change), R.id.confirm_et, "secret77");
        click(content(change), R.id.submit);
        // The change is checked on the server record first, then in the saved login password.
        waitFor("stored password", () -> "secret77".equals(server.user(id).get("userpwd")), 10);
        assertEquals("secret77", SPUtils.get(Constant.LoginPwd, ""));
    }

    @Test
    public void bindAndUnbindPhone() {
        String id = savedLogin("Binder");
        MainActivity main = launchToMain();
        click(mine(main), R.id.mine_phone_relative);
        BindPhoneActivity bind = follow(main, BindPhoneActivity.class);
        View root = content(bind);
        // Builds the expected number from the country prefix the screen shows plus the typed
        // digits.
        String mobile = ((TextView) root.findViewById(R.id.bing_phone_ads)).getText().toString().trim() + "5550202";
        type(root, R.id.bing_phone_edit, "5550202");
        click(root, R.id.bind_vcode_send);
        waitFor("sms", () -> server.lastSmsCode(mobile) != null, 10);
        type(root, R.id.bind_vcode_edit, server.lastSmsCode(mobile));
        click(root, R.id.bind_bindnow);
        waitFor("bound", () -> mobile.equals(server.user(id).get("mobile")), 10);
        click(root, R.id.bind_have_phonenum);
        // Dismisses the dialog opened by bind_have_phonenum with its no_button before the unbind
        // code is requested.
        click(shownDialog().findViewById(R.id.no_button), R.id.no_button);
        click(root, R.id.unbind_vcode_send);
        // The unbind code is looked up under the number without its plus sign.
        String shown = mobile.replace("+", "");
        waitFor("sms", () -> server.lastSmsCode(shown) != null, 10);
        type(root, R.id.unbind_vcode_edit, server.lastSmsCode(shown));
        click(root, R.id.unbind_tv_submit);
        // Unbinding must leave an empty mobile on the server record.
        waitFor("unbound", () -> "".equals(server.user(id).get("mobile")), 10);
    }

    @Test
    public void accountInfoCopiesId() {
        String id = savedLogin("Info");
        MainActivity main = launchToMain();
        click(mine(main), R.id.mine_account_relative);
        Dialog d = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("AccountInfoDialogFragment")).getDialog();
        // The account dialog must show the stored password, and id_copy must put the user id on
        // the clipboard.
        assertEquals(server.user(id).get("userpwd"), ((TextView) d.findViewById(R.id.pwd)).getText().toString());
        click(d.findViewById(R.id.id_copy), R.id.id_copy);
        ClipboardManager cb = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(id, cb.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void languageRestartsInChosenLocale() {
        savedLogin("Lang");
        SettingActivity settings = settings(launchToMain());
        click(content(settings), R.id.language);
        LanguageActivity lang = follow(settings, LanguageActivity.class);
        ListView list = lang.findViewById(R.id.language_list);
        // Clicks the third language row; the assertion below relies on that row being French.
        list.performItemClick(list.getChildAt(2), 2, 2);
        StartActivity start = follow(lang, StartActivity.class);
        assertEquals("fr", start.getResources().getConfiguration().locale.getLanguage());
    }

    @Test
    public void changePasswordRules() {
        String id = savedLogin("Rules");
        String old = server.user(id).get("userpwd");
        SettingActivity settings = settings(launchToMain());
        click(content(settings), R.id.change);
        ChangePassWordActivity change = follow(settings, ChangePassWordActivity.class);
        View root = content(change);
        type(root, R.id.new_et, "abc");
        type(root, R.id.confirm_et, "abd");
        click(root, R.id.submit);
        // A mismatched confirmation is rejected on the device with confirm_pwd_tips.
        assertEquals(change.getString(R.string.confirm_pwd_tips), ShadowToast.getTextOfLatestToast());
        type(root, R.id.confirm_et, "abc");
        click(root, R.id.submit);
        // A matching but too short password reaches the server, whose message is shown while the
        // old password stays in place.
        waitFor("server message", () -> "The password needs at least 6 characters".equals(ShadowToast.getTextOfLatestToast()), 10);
        assertEquals(old, server.user(id).get("userpwd"));
    }

    @Test
    public void staleSavedLoginAndEmptyFieldsStayOnLogin() {
        String id = savedLogin("Stale");
        grantPhoneState();
        // Changing the password on the server makes the stored credentials stale, so the automatic
        // login from StartActivity must fail and leave the user on LoginActivity.
        server.user(id).put("userpwd", "changed-elsewhere");
        LoginActivity login = follow(start(StartActivity.class, new Intent(Intent.ACTION_MAIN)), LoginActivity.class);
        assertEquals("Wrong ID or password", ShadowToast.getTextOfLatestToast());
        View d = loginDialog(login, R.id.login_user);
        // An empty password field must be caught with the complete_info message.
        type(d, R.id.upwd_edit, "");
        click(d, R.id.sign_in_btn);
        assertEquals(login.getString(R.string.complete_info), ShadowToast.getTextOfLatestToast());
    }

    /**
     * These tests grant READ_PHONE_STATE before they launch the start and login screens.
     */
    private static void grantPhoneState() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    private static LoginActivity loginScreen() {
        grantPhoneState();
        return start(LoginActivity.class, new Intent());
    }

    /**
     * Server record of whichever user is currently stored as u_id.
     */
    private static java.util.Map<String, String> me() {
        return server.user((String) SPUtils.get(Constant.u_id, ""));
    }

    private static View loginDialog(LoginActivity login, int button) {
        click(content(login), button);
        // The login dialog is found by its fragment tag, and its decor view is returned so that
        // fields inside it can be found by id.
        return ((DialogFragment) login.getSupportFragmentManager().findFragmentByTag("LoginDialog")).getDialog().getWindow().getDecorView();
    }

    private static View content(Activity a) {
        return a.getWindow().getDecorView();
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    private static View mine(MainActivity main) {
        // Switches to tab 5 and returns the container, where the tests find the mine_* rows.
        tab(main, 5);
        return main.findViewById(R.id.main_container);
    }

    private static SettingActivity settings(MainActivity main) {
        // Opens settings from the mine tab and returns the SettingActivity started by that click.
        click(mine(main), R.id.mine_set_relative);
        return follow(main, SettingActivity.class);
    }
}
