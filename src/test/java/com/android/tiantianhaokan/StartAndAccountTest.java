/*
 * Runs the app's start, login, registration and exit flows against the back end that AppDriver
 * holds. Each check looks at the screens, toasts, shared preferences and back-end tables. Every
 * test starts from freshPrefs and moves between activities with AppDriver.launch, login and next.
 * Small helpers read the results: pref for stored values, toast to wait for a message,
 * assertNothingStarted to show a screen stays put, and assertNewsHome for the normal main screen.
 * Tests that change back-end config or routes put them back in finally blocks, so later tests see
 * the default values.
 */
package com.android.tiantianhaokan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.tiantianhaokan.fragment.HotSpotFragment;
import com.android.tiantianhaokan.fragment.MeFragment;
import com.android.tiantianhaokan.two.StudyFragment;
import com.android.tiantianhaokan.ui.NewsActivity;
import com.android.tiantianhaokan.ui.PassWordLoginActivity;
import com.android.tiantianhaokan.ui.RegisiterActivity;
import com.android.tiantianhaokan.util.ConfigUtils;
import com.android.tiantianhaokan.util.SharedPMananger;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Reply;

/** Jobs 1, 2, 3 and 9: the start, login, register and exit, from the app's own start. */
@RunWith(RobolectricTestRunner.class)
public class StartAndAccountTest {

    @Before
    public void freshPrefs() {
        SharedPMananger.sharedp = null; // the app's static holder would keep the previous test's prefs
    }

    /**
     * The default is null, so assertNull(pref(key)) passes only when the key is absent.
     */
    private static String pref(String key) throws Exception {
        return SharedPMananger.getString(key, null);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Polls for up to 5000 ms until the latest toast equals text exactly; an earlier toast with
     * the same text would also satisfy it.
     */
    private static void toast(String text) {
        AppDriver.until(() -> text.equals(ShadowToast.getTextOfLatestToast()), 5000);
    }

    /**
     * Peeks without taking the entry, so a null here means no activity was queued after the last
     * one taken.
     */
    private static void assertNothingStarted() {
        AppDriver.run(300);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    /** NewsActivity in its normal mode: news_main_layout, first tab HotSpotFragment. */
    private static void assertNewsHome(Activity a) {
        assertTrue(a instanceof NewsActivity);
        // The tab label tells the normal layout from the one chosen when see_off is 1, where the
        // same tab reads differently.
        assertEquals("热点", ((TextView) a.findViewById(R.id.rd_hotspot)).getText().toString());
        assertTrue(((NewsActivity) a).getSupportFragmentManager().findFragmentById(R.id.fl) instanceof HotSpotFragment);
    }

    @Test
    public void startWithoutAccountStoresConfigAndShowsLoginAfterSplash() throws Exception {
        // Robolectric's uptime is the simulated clock, so the check below proves the splash held
        // for at least 3000 ms before the login screen came.
        long t0 = SystemClock.uptimeMillis();
        Activity login = AppDriver.launch();
        assertTrue(login instanceof PassWordLoginActivity);
        assertTrue(SystemClock.uptimeMillis() - t0 >= 3000);
        // The pcode_off that ConfigUtils parses from the stored MJKJ_CONFIG_LIST must equal the
        // back end's value, which shows the start stored the config reply.
        assertEquals(AppDriver.backend().store.config().get("pcode_off"),
                new ConfigUtils(pref("MJKJ_CONFIG_LIST")).getPcode_off());
    }

    @Test
    public void loginStoresTheUserAndSavedAccountLogsInOnNextStart() throws Exception {
        Map<String, Object> user = AppDriver.newUser("13900000201", "12.50", "");
        user.put("nickname", "新用户");
        user.put("avatar", "/images/avatar/9.png");
        assertNewsHome(AppDriver.login("13900000201", "test123"));
        // Each pair is a preference key, then the user field it must match. String.valueOf makes
        // numeric fields compare as text, so an id of 7 must be stored as "7".
        String[][] stored = {{"token", "token"}, {"accountid", "id"}, {"ttx", "ttx_coin"}, {"phone", "mobile"},
                {"nickname", "nickname"}, {"userPicture", "avatar"}, {"userId", "uuid"}};
        for (String[] kv : stored) {
            assertEquals(kv[0], String.valueOf(user.get(kv[1])), pref(kv[0]));
        }
        // The account is kept on the encrypted path, so it is read with readencryptData rather
        // than pref.
        assertEquals("13900000201", SharedPMananger.readencryptData("account", ""));

        // With the token gone but the saved account left, the next launch must log in again by
        // itself and store the same token.
        SharedPMananger.remove("token");
        assertNewsHome(AppDriver.launch());
        assertEquals(user.get("token"), pref("token"));

        // a reply that is no login answer: the start goes on to the login screen, not stuck on the splash
        stubserver.Handler login = AppDriver.route("user/login", r -> Reply.html("<html><body>502 Bad Gateway</body></html>"));
        try {
            assertTrue(AppDriver.launch() instanceof PassWordLoginActivity);
        } finally {
            AppDriver.route("user/login", login);
        }
    }

    @Test
    public void loginRefusedShowsServerMsgAndEmptyFieldSendsNothing() throws Exception {
        Activity login = AppDriver.launch();
        type(login, R.id.password_login_et, "13800000003");
        type(login, R.id.et_password_num, "wrong");
        login.findViewById(R.id.login_button).performClick();
        toast("密码错误");
        assertNothingStarted();
        assertNull(pref("token"));

        // Cleared so the count check below sees only toasts from the click with the empty
        // password, which must show no toast and start no screen.
        ShadowToast.reset();
        type(login, R.id.et_password_num, "");
        login.findViewById(R.id.login_button).performClick();
        assertNothingStarted();
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void registerWithSmsAndInviteCodeThenLogIn() throws Exception {
        AppDriver.launch().findViewById(R.id.register_account).performClick();
        Activity reg = AppDriver.next(5000);
        assertTrue(reg instanceof RegisiterActivity);
        // pcode_off is "1" by default, the value the next test puts back after changing it.
        assertEquals(View.VISIBLE, reg.findViewById(R.id.pcode_layout).getVisibility()); // pcode_off "1"
        type(reg, R.id.register_et_phone, "13900000202");
        reg.findViewById(R.id.get_register).performClick();
        toast("验证码已发送");
        // The newest row of the sms table holds the code just sent, read straight from the back
        // end.
        List<Map<String, Object>> sms = AppDriver.backend().store.table("sms");
        type(reg, R.id.et_password_num, "pass888");
        type(reg, R.id.et_account_register, String.valueOf(sms.get(sms.size() - 1).get("code")));
        type(reg, R.id.et_p_code, "AAA111");
        reg.findViewById(R.id.register_button).performClick();
        Activity login = AppDriver.next(5000);
        assertTrue(login instanceof PassWordLoginActivity);
        // The invite code AAA111 must link the new user to parent_id 1.
        assertEquals("1", String.valueOf(AppDriver.backend().store.find("users", "mobile", "13900000202").get("parent_id")));

        type(login, R.id.password_login_et, "13900000202");
        type(login, R.id.et_password_num, "pass888");
        login.findViewById(R.id.login_button).performClick();
        assertNewsHome(AppDriver.next(5000));
        AppDriver.assertNotLogged("password=pass888"); // register and login send it in the body, not the url
    }

    @Test
    public void registerRefusalsAndInviteRowHiddenWhenPcodeOff() throws Exception {
        Map<String, Object> config = AppDriver.backend().store.config();
        // The value changes only for the launch and is put back before the register screen is
        // built by next. That screen still hides the row, so it must take pcode_off from the
        // config stored at start.
        config.put("pcode_off", "0");
        try {
            AppDriver.launch().findViewById(R.id.register_account).performClick();
        } finally {
            config.put("pcode_off", "1");
        }
        Activity reg = AppDriver.next(5000);
        assertEquals(View.GONE, reg.findViewById(R.id.pcode_layout).getVisibility());

        reg.findViewById(R.id.get_register).performClick(); // no phone
        // No request is involved: the toast is compared at once, with no wait.
        assertEquals(reg.getString(R.string.def_account_text), ShadowToast.getTextOfLatestToast());
        type(reg, R.id.register_et_phone, "13900000203");
        // a code reply that is no JSON is let go, the screen stays
        stubserver.Handler sms = AppDriver.route("sms/send", r -> Reply.html("<html><body>busy</body></html>"));
        try {
            reg.findViewById(R.id.get_register).performClick();
            AppDriver.run(300);
        } finally {
            AppDriver.route("sms/send", sms);
        }
        // After an sms/send reply that is not JSON, the register screen must stay open.
        assertFalse(reg.isFinishing());
        reg.findViewById(R.id.register_button).performClick(); // no password, no code
        assertEquals(reg.getString(R.string.empty_hint), ShadowToast.getTextOfLatestToast());
        type(reg, R.id.et_password_num, "pass888");
        // The back end refuses a wrong code, so no screen starts and no user row for this phone
        // appears.
        type(reg, R.id.et_account_register, "000000");
        reg.findViewById(R.id.register_button).performClick();
        toast("验证码不正确");
        assertNothingStarted();
        assertNull(AppDriver.backend().store.find("users", "mobile", "13900000203"));
    }

    @Test
    public void seeOffOneOpensTheStudyLayout() throws Exception {
        AppDriver.newUser("13900000204", "0.00", "");
        Map<String, Object> config = AppDriver.backend().store.config();
        // see_off is "1" only while the login fetches config, and is put back to "0" afterwards.
        config.put("see_off", "1");
        Activity news;
        try {
            news = AppDriver.login("13900000204", "test123");
        } finally {
            config.put("see_off", "0");
        }
        assertEquals("学习", ((TextView) news.findViewById(R.id.rd_hotspot)).getText().toString());
        assertTrue(((NewsActivity) news).getSupportFragmentManager().findFragmentById(R.id.fl) instanceof StudyFragment);
    }

    /** The main screen recreated by the system (say after a configuration change) keeps its tabs and fragments. */
    @Test
    public void recreatedMainScreenKeepsItsTabsAndFragments() {
        AppDriver.newUser("13900000206", "1.00", "");
        Activity news = AppDriver.login("13900000206", "test123");
        // Builds a second NewsActivity from the same intent and recreates it. After a switch to
        // the Me tab, the HotSpotFragment found before must be hidden, which shows the restored
        // fragments are the ones the tabs manage.
        NewsActivity again = Robolectric.buildActivity(NewsActivity.class, news.getIntent()).setup().recreate().get();
        AppDriver.run(300);
        assertNewsHome(again);
        androidx.fragment.app.Fragment hot = again.getSupportFragmentManager().findFragmentById(R.id.fl);
        again.findViewById(R.id.rd_me).performClick();
        AppDriver.run(300);
        assertTrue(again.getSupportFragmentManager().findFragmentById(R.id.fl) instanceof MeFragment);
        assertTrue(hot.isHidden());
    }

    @Test
    public void doubleBackAndConfirmClearsSessionAndClosesAll() throws Exception {
        AppDriver.newUser("13900000205", "3.00", "");
        Activity news = AppDriver.login("13900000205", "test123");
        // Waits until the channel list is stored, so its absence after the exit shows the exit
        // cleared it rather than it never being written.
        AppDriver.until(() -> SharedPMananger.getInstance().getShp().contains("MJKJ_CHANNEL_LIST"), 5000);
        news.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(news.isFinishing());
        news.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确认退出?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work that the dialog's button posts to the main looper, so the finish and the
        // clearing have happened before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(news.isFinishing());
        for (String key : new String[] {"token", "ttx", "MJKJ_CHANNEL_LIST", "MJKJ_CONFIG_LIST", "MJKJ_OFCHOICE_CHANNEL_LIST"}) {
            assertNull(key, pref(key));
        }
        // The exit keeps the account and phone while it removes the token, ttx and the three MJKJ
        // lists.
        assertEquals("13900000205", SharedPMananger.readencryptData("account", ""));
        assertEquals("13900000205", pref("phone"));
    }
}
