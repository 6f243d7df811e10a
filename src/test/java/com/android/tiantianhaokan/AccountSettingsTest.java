/*
 * Robolectric tests that drive the app's real screens against the backend that AppDriver exposes,
 * whose Store tables the assertions read and edit. Helpers create users, log in, open the Me tab
 * or settings, tap views and wait for the next screen. Other helpers set up the package manager's
 * view of downloaded APKs so the update flow reaches the installer. Tests that change config or
 * rows put them back in finally, because the store outlives each test, and every test uses its own
 * mobile number so users stay apart.
 */
package com.android.tiantianhaokan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;

import com.android.tiantianhaokan.fragment.GiftDialogFragment;
import com.android.tiantianhaokan.ui.BroadcastNotificationActivity;
import com.android.tiantianhaokan.ui.FeedbackActivity;
import com.android.tiantianhaokan.ui.ForgetPasswordActivity;
import com.android.tiantianhaokan.ui.InformationActivity;
import com.android.tiantianhaokan.ui.NewsActivity;
import com.android.tiantianhaokan.ui.PassWordLoginActivity;
import com.android.tiantianhaokan.ui.SettingsActivity;
import com.android.tiantianhaokan.ui.WebViewActivity;
import com.android.tiantianhaokan.util.FileUtils;
import com.android.tiantianhaokan.util.SharedPMananger;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

/** Jobs 4-8, 10, 24, 44-46, 48-51: account, settings, web pages, notices and updates. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AccountSettingsTest {
    /**
     * Package name used for the archive info, the FileProvider authority and the download file
     * name.
     */
    private static final String PKG = "com.android.tiantianhaokan";
    /**
     * Backend rows the tests read to check what the server received, and change to set up a case.
     */
    private final Store store = AppDriver.backend().store;

    // ---- helpers ----

    private static Map<String, Object> user(String mobile) {
        // Returns the user's row map. Later server changes show in it, so tests can read token,
        // mobile or nickname from it afterwards.
        return AppDriver.newUser(mobile, "100.00", "123456");
    }

    private static NewsActivity login(String mobile) {
        // Every user logs in with this one password; the password tests then change it for their
        // own user.
        return (NewsActivity) AppDriver.login(mobile, "test123");
    }

    /** The Me tab of the main screen. */
    private static NewsActivity me(NewsActivity news) {
        // The fixed 300 ms run lets the tab load before callers look at its views.
        news.findViewById(R.id.rd_me).performClick();
        AppDriver.run(300);
        return news;
    }

    private static <T extends Activity> T tap(Activity a, int id) {
        a.findViewById(id).performClick();
        // Unchecked cast to the type the caller expects, so a wrong screen fails with
        // ClassCastException at the call site.
        return (T) AppDriver.next(5000);
    }

    private static SettingsActivity settings(String mobile) {
        return tap(me(login(mobile)), R.id.settings);
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void awaitToast(String text) {
        // Polls the latest toast for up to 5 s, so toasts from async replies are caught.
        AppDriver.until(() -> text.equals(ShadowToast.getTextOfLatestToast()), 5000);
    }

    private String lastSms(String mobile) {
        List<Map<String, Object>> sms = store.table("sms");
        // The newest sms row must belong to this mobile; its code is the one the server sent.
        Map<String, Object> row = sms.get(sms.size() - 1);
        assertEquals(mobile, row.get("mobile"));
        return (String) row.get("code");
    }

    /** Asserts a WebViewActivity started for url and that the stand-in serves it with the text. */
    private static void assertPage(Activity from, String url, String text) throws Exception {
        WebViewActivity web = (WebViewActivity) AppDriver.next(5000);
        // First the WebView's last loaded url must match, then the same url is fetched here to
        // check the page text.
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.webview_content)).getLastLoadedUrl());
        try (InputStream in = new URL(url).openStream()) {
            String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(html, html.contains(text));
        }
    }

    private static void clickSpan(TextView view, String word) {
        Spanned s = (Spanned) view.getText();
        int at = s.toString().indexOf(word);
        // Takes the span covering the word's first character and clicks it as a tap would.
        s.getSpans(at, at + 1, ClickableSpan.class)[0].onClick(view);
    }

    /** A newer version row whose file is an upload of the stand-in; removed by the caller. */
    private Map<String, Object> newerVersion(byte[] apk) {
        // The upload path is put behind a host to form app_url. The row copies version 1 with id
        // and version_code set to 2, so the app sees a newer version; callers remove it in
        // finally.
        String url = store.saveUpload("app-2.apk", apk);
        Map<String, Object> v = store.find("versions", "id", 1);
        Map<String, Object> row = new java.util.LinkedHashMap<>(v);
        row.put("id", 2L);
        row.put("version_code", 2L);
        row.put("content", "2.0 新版本");
        row.put("app_url", "http://app.example" + url);
        store.table("versions").add(row);
        return row;
    }

    /** FileUtils.SDPATH is fixed by the JVM's first test: the card stays there, as on a device. */
    private static File apkFile() {
        new File(FileUtils.SDPATH).mkdirs();
        // Points external storage at SDPATH, so the app's download lands at
        // SDPATH/Download/<package>.apk.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(new File(FileUtils.SDPATH).toPath());
        return new File(FileUtils.SDPATH + "Download/" + PKG + ".apk");
    }

    /** The host's part: the downloaded file parses as this app, signed as the installed one. */
    private static void signedAsThisApp() {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // The same signature goes on the archive and on the installed package, so the two match.
        Signature[] sig = {new Signature("0102030405")};
        PackageInfo archive = new PackageInfo();
        archive.packageName = PKG;
        archive.signatures = sig;
        shadowOf(pm).setPackageArchiveInfo(apkFile().getAbsolutePath(), archive);
        shadowOf(pm).getInternalMutablePackageInfo(PKG).signatures = sig;
        shadowOf(pm).setCanRequestPackageInstalls(false); // not yet allowed: the app asks first
    }

    /** An APK an earlier update left at the download path: this app, signed as it, but version 1. */
    private static void olderApkOnDisk() throws Exception {
        PackageInfo archive = new PackageInfo();
        archive.packageName = PKG;
        archive.signatures = new Signature[] {new Signature("0102030405")};
        archive.versionCode = 1;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setPackageArchiveInfo(apkFile().getAbsolutePath(), archive);
        apkFile().getParentFile().mkdirs();
        // The file's text differs from every served build, so the later content check proves a
        // fresh download replaced it.
        java.nio.file.Files.write(apkFile().toPath(), "old build".getBytes(StandardCharsets.UTF_8));
    }

    /** After "更新": the unknown-sources screen, then the installer gets the file through the FileProvider. */
    private static void expectInstaller(Activity a, String served) throws Exception {
        ShadowActivity sa = shadowOf(a);
        // The first start-for-result with code 200 must open the unknown-sources settings screen.
        ShadowActivity.IntentForResult perm = started(sa, 200);
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, perm.intent.getAction());
        // By then the download file holds exactly the served bytes.
        assertEquals(served, new String(java.nio.file.Files.readAllBytes(apkFile().toPath()), StandardCharsets.UTF_8));
        PackageManager pm = a.getPackageManager();
        // Allowing installs and registering an installer activity lets the result below lead on to
        // the install intent.
        shadowOf(pm).setCanRequestPackageInstalls(true);
        Uri uri = FileProvider.getUriForFile(a, PKG + ".fileProvider", apkFile());
        Intent install = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/vnd.android.package-archive");
        ResolveInfo installer = new ResolveInfo();
        installer.activityInfo = new android.content.pm.ActivityInfo();
        installer.activityInfo.packageName = "com.android.packageinstaller";
        installer.activityInfo.name = "InstallStart";
        shadowOf(pm).addResolveInfoForIntent(install, installer);
        // Answers the permission screen with RESULT_OK, after which the app starts the installer,
        // again with code 200.
        sa.receiveResult(perm.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult started = started(sa, 200);
        assertEquals(Intent.ACTION_VIEW, started.intent.getAction());
        // The content uri maps the file to the provider's download path, and the installer must
        // get read permission on it.
        assertEquals("content://" + PKG + ".fileProvider/download/" + PKG + ".apk", started.intent.getData().toString());
        assertTrue((started.intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Removed so later tests start with no file at that path.
        apkFile().delete();
    }

    private static ShadowActivity.IntentForResult started(ShadowActivity sa, int code) {
        return started(sa, code, 600);
    }

    /** The next activity started for result with the code, skipping plain starts; null if none in tries x 50 ms. */
    private static ShadowActivity.IntentForResult started(ShadowActivity sa, int code, int tries) {
        // Each try drains every queued result, dropping those with other codes, then runs the
        // looper 50 ms. With tries 1 it checks once, runs 50 ms and gives null.
        for (int i = 0; i < tries; i++, AppDriver.run(50))
            for (ShadowActivity.IntentForResult r; (r = sa.getNextStartedActivityForResult()) != null; )
                if (r.requestCode == code) return r;
        return null;
    }

    // ---- job 4: agreement, privacy policy, about ----

    @Test
    public void agreementPrivacyAndAboutPagesOpenFromLoginAndSettings() throws Exception {
        // The login screen's policy text holds both links as clickable spans, and each link opens
        // its article in WebViewActivity.
        Activity login = AppDriver.launch();
        TextView policy = login.findViewById(R.id.policy_text);
        clickSpan(policy, login.getString(R.string.user_agreement));
        assertPage(login, "http://news.app.example/article/1", "用户协议");
        clickSpan(policy, login.getString(R.string.privacy_policy));
        assertPage(login, "http://news.app.example/article/2", "隐私政策");

        user("13900000401");
        // From settings the same agreement and policy articles, plus about, open under a different
        // host.
        SettingsActivity settings = settings("13900000401");
        settings.findViewById(R.id.user_agreement).performClick();
        assertPage(settings, "http://api.example/article/1", "用户协议");
        settings.findViewById(R.id.privacy_policy).performClick();
        assertPage(settings, "http://api.example/article/2", "隐私政策");
        settings.findViewById(R.id.about).performClick();
        assertPage(settings, "http://api.example/article/3", "关于我们");
    }

    // ---- job 5: forgotten password ----

    @Test
    public void forgottenPasswordIsResetWithSmsCode() {
        user("13900000501");
        Activity login = AppDriver.launch();
        ForgetPasswordActivity forget = tap(login, R.id.forget_password);
        View v = forget.getWindow().getDecorView();
        type(v, R.id.forget_phone, "13900000501");
        forget.findViewById(R.id.forget_get_code).performClick();
        // Waits until the sms row for this mobile exists, so lastSms can find it later.
        AppDriver.until(() -> store.table("sms").size() > 0 && "13900000501".equals(store.table("sms").get(store.table("sms").size() - 1).get("mobile")), 5000);
        awaitToast("验证码已发送"); // the reply is in: its toast comes no later than the ones checked below
        // The code button stays disabled once a code has been sent.
        assertFalse(forget.findViewById(R.id.forget_get_code).isEnabled());
        forget.findViewById(R.id.forget_confirm).performClick();
        // An empty code is refused before any request, so the toast is already there and no wait
        // is needed.
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        // A wrong code with matching new passwords goes to the server and is refused there.
        type(v, R.id.forget_code, "000000x");
        type(v, R.id.forget_new_password, "fresh456");
        type(v, R.id.forget_two_password, "fresh456");
        forget.findViewById(R.id.forget_confirm).performClick();
        awaitToast("验证码不正确");
        type(v, R.id.forget_code, lastSms("13900000501"));
        forget.findViewById(R.id.forget_confirm).performClick();
        awaitToast("密码重置成功");
        assertTrue(forget.isFinishing());

        // Back on the login screen the old password is refused and the new one logs in.
        type(login.getWindow().getDecorView(), R.id.password_login_et, "13900000501");
        type(login.getWindow().getDecorView(), R.id.et_password_num, "test123");
        login.findViewById(R.id.login_button).performClick();
        awaitToast("密码错误");
        type(login.getWindow().getDecorView(), R.id.et_password_num, "fresh456");
        login.findViewById(R.id.login_button).performClick();
        assertTrue(AppDriver.next(5000) instanceof NewsActivity);
        AppDriver.assertNotLogged("password=fresh456"); // sent in the body, not the url
    }

    // ---- job 6: update offered on start ----

    @Test
    public void forcedUpdateOnStartIsDownloadedAndHandedToTheInstaller() throws Exception {
        // app_upgrade "1" makes the offer forced, with no cancel button and a dialog that cannot
        // be cancelled; finally sets it back to "0".
        store.config().put("app_upgrade", "1");
        Map<String, Object> v = newerVersion("new build".getBytes(StandardCharsets.UTF_8));
        try {
            user("13900000601");
            NewsActivity news = login("13900000601");
            AppDriver.until(() -> ShadowDialog.getLatestDialog() != null, 5000);
            Dialog d = ShadowDialog.getLatestDialog();
            assertEquals("2.0 新版本", text(d.getWindow().getDecorView(), R.id.text_view));
            assertEquals(View.GONE, d.findViewById(R.id.cacel).getVisibility());
            assertFalse(shadowOf(d).isCancelable());
            // Archive info and an older file at the download path are in place before the tap, so
            // the app's checks see them.
            signedAsThisApp();
            olderApkOnDisk(); // not the version offered: downloaded over, not installed
            d.findViewById(R.id.sure).performClick();
            expectInstaller(news, "new build");
        } finally {
            store.config().put("app_upgrade", "0");
            store.table("versions").remove(v);
        }
    }

    @Test
    public void optionalUpdateIsCancelableAndAForeignFileIsNeverInstalled() throws Exception {
        // The served bytes are not a package the manager knows, so after the download no file may
        // stay at the apk path and no installer may start.
        Map<String, Object> v = newerVersion("not this app".getBytes(StandardCharsets.UTF_8));
        try {
            user("13900000602");
            NewsActivity news = login("13900000602");
            AppDriver.until(() -> ShadowDialog.getLatestDialog() != null, 5000);
            Dialog d = ShadowDialog.getLatestDialog();
            assertEquals(View.VISIBLE, d.findViewById(R.id.cacel).getVisibility());
            assertTrue(shadowOf(d).isCancelable());
            File dir = apkFile().getParentFile();
            // Removing the download directory lets its reappearance show that the download
            // finished.
            dir.delete();
            d.findViewById(R.id.sure).performClick();
            AppDriver.until(dir::exists, 5000); // the download came in
            AppDriver.run(300);
            assertFalse(apkFile().exists());
            // With tries 1, only results already queued and one 50 ms run are checked.
            assertNull(started(shadowOf(news), 200, 1));
        } finally {
            store.table("versions").remove(v);
        }
    }

    // ---- job 7: check for updates by hand ----

    @Test
    public void checkForUpdatesInSettings() throws Exception {
        user("13900000701");
        NewsActivity news = me(login("13900000701"));
        SettingsActivity settings = tap(news, R.id.settings);
        settings.findViewById(R.id.check_updata).performClick();
        // With only version 1 in the store, the check reports the app as current at once.
        assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());

        Map<String, Object> v = newerVersion("settings build".getBytes(StandardCharsets.UTF_8));
        try {
            // Settings is reopened so its start-up check sees the new row and shows the red dot.
            settings.finish();
            settings = tap(news, R.id.settings);
            SettingsActivity s = settings;
            AppDriver.until(() -> s.findViewById(R.id.red).getVisibility() == View.VISIBLE, 5000);
            // Reset so getLatestDialog returns the dialog this click opens.
            ShadowDialog.reset();
            s.findViewById(R.id.check_updata).performClick();
            androidx.appcompat.app.AlertDialog d = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("2.0 新版本", text(d.getWindow().getDecorView(), androidx.appcompat.R.id.alertTitle));
            signedAsThisApp();
            olderApkOnDisk(); // not the version offered: downloaded over, not installed
            d.getButton(Dialog.BUTTON_POSITIVE).performClick();
            expectInstaller(s, "settings build");
        } finally {
            store.table("versions").remove(v);
        }
    }

    // ---- job 8: gift pop-up ----

    @Test
    public void giftPopUpShowsWhenBillOffIsOneAndOpensItsLink() throws Exception {
        // bill_off "1" makes the gift pop-up show after login. The custom button text shows that
        // the pop-up reads it from config, and both values are reset in finally.
        store.config().put("bill_off", "1");
        store.config().put("bill_b_true_desc", "领取礼包"); // not the layout's own text
        try {
            user("13900000899");
            NewsActivity news = login("13900000899");
            DialogFragment gift = (DialogFragment) news.getSupportFragmentManager().findFragmentByTag("gift");
            assertNotNull(gift);
            View v = gift.getDialog().getWindow().getDecorView();
            assertEquals("领取礼包", text(v, R.id.jump_button));
            // the screen recreated by the system puts the pop-up back as it was
            NewsActivity again = Robolectric.buildActivity(NewsActivity.class, news.getIntent()).setup().recreate().get();
            AppDriver.run(300);
            // Recreation re-adds the fragment under its class, so it is looked up by type instead
            // of by tag.
            DialogFragment restored = (DialogFragment) again.getSupportFragmentManager().getFragments().stream()
                    .filter(f -> f instanceof GiftDialogFragment).findFirst().get();
            assertEquals("领取礼包", text(restored.getDialog().getWindow().getDecorView(), R.id.jump_button));
            // The button of the first dialog opens the guide article.
            v.findViewById(R.id.jump_button).performClick();
            assertPage(news, "http://portal.example/article/5", "使用手册");
        } finally {
            store.config().put("bill_off", "0");
            store.config().put("bill_b_true_desc", "立即查看");
        }
    }

    // ---- job 10: sign out ----

    @Test
    public void signOutEndsTheSessionOnTheServer() {
        Map<String, Object> u = user("13900001001");
        SettingsActivity settings = settings("13900001001");
        // The user has a token after login; sign-out must clear it in the store, open the login
        // screen and finish settings.
        assertFalse(((String) u.get("token")).isEmpty());
        settings.findViewById(R.id.sign_out).performClick();
        assertTrue(AppDriver.next(5000) instanceof PassWordLoginActivity);
        assertEquals("", u.get("token"));
        assertTrue(settings.isFinishing());
    }

    // ---- jobs 24, 44, 45: notices, customer service, information ----

    @Test
    public void noticesMarqueeListAndPage() throws Exception {
        user("13900002401");
        NewsActivity news = me(login("13900002401"));
        // The marquee shows the three notice titles, numbered and comma-joined.
        assertEquals("1、防诈骗提醒,2、商城上新,3、交易大厅开放公告", text(news.getWindow().getDecorView(), R.id.broadcast_notification));
        BroadcastNotificationActivity list = tap(news, R.id.broadcast_notification);
        ListView lv = ((PullToRefreshListView) list.findViewById(R.id.list_view)).getRefreshableView();
        // Waits for at least three rows before tapping a notice.
        AppDriver.until(() -> lv.getAdapter() != null && lv.getAdapter().getCount() >= 3, 5000);
        lv.performItemClick(null, 1, 0);
        assertPage(list, "http://tthk.example/article/11", "防诈骗提醒");
    }

    @Test
    public void customServiceAndInformationPages() throws Exception {
        user("13900004401");
        NewsActivity news = me(login("13900004401"));
        news.findViewById(R.id.custom_service).performClick();
        assertPage(news, "http://portal.example/article/8", "在线客服");

        InformationActivity info = tap(news, R.id.information_info);
        info.findViewById(R.id.manual_info).performClick();
        assertPage(info, "http://portal.example/article/5", "使用手册");
        info.findViewById(R.id.contact_us_info).performClick();
        assertPage(info, "http://portal.example/article/7", "联系我们");
        // The complaint entry opens the feedback screen rather than a web page.
        assertTrue(tap(info, R.id.complain_info) instanceof FeedbackActivity);
    }

    // ---- job 46: feedback ----

    @Test
    public void feedbackWithPictureReachesTheServer() throws Exception {
        Map<String, Object> u = user("13900004601");
        FeedbackActivity fb = tap(settings("13900004601"), R.id.feedback);
        // Counts rows first, so the new feedback row is found at index before.
        int before = store.table("feedback").size();
        // Empty content is refused before any request.
        fb.findViewById(R.id.feedback_submit).performClick();
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        pickImage(fb, R.id.feedback_image);
        AppDriver.until(() -> text(fb.getWindow().getDecorView(), R.id.feedback_image_num).equals("已添加1张图片"), 5000);
        type(fb.getWindow().getDecorView(), R.id.feedback_content, "页面打不开");
        fb.findViewById(R.id.feedback_submit).performClick();
        awaitToast("反馈成功，感谢您的支持");
        Map<String, Object> row = store.table("feedback").get(before);
        assertEquals(u.get("id"), row.get("user_id"));
        assertEquals("页面打不开", row.get("content"));
        // The image path must come from the upload store, which proves the picture was uploaded
        // with the feedback.
        assertTrue(String.valueOf(row.get("images")).startsWith("/uploads/"));
        assertTrue(fb.isFinishing());
    }

    /** Taps the view, answers the picker with a small picture file. */
    private static void pickImage(Activity a, int id) throws Exception {
        a.findViewById(id).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // A real 4x4 PNG, so the app can decode it as a bitmap.
        File f = File.createTempFile("pic", ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The picker's reply carries a file uri to the picture.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
    }

    // ---- jobs 48-51: avatar, nickname, phone, password ----

    @Test
    public void avatarIsUploadedStoredAndShownOnMe() throws Exception {
        Map<String, Object> u = user("13900004801");
        NewsActivity news = me(login("13900004801"));
        SettingsActivity settings = tap(news, R.id.settings);
        pickImage(settings, R.id.change_avatar);
        // Waits for the store's user row to get an uploaded avatar path.
        AppDriver.until(() -> String.valueOf(u.get("avatar")).startsWith("/uploads/"), 5000);
        settings.finish();
        // Settings is finished and Me resumed, so Me shows the new avatar as a bitmap.
        backTo(news);
        android.widget.ImageView pic = news.findViewById(R.id.user_head_pic);
        AppDriver.until(() -> pic.getDrawable() instanceof android.graphics.drawable.BitmapDrawable, 5000);
    }

    /** The screen comes to the front again (its fragments resume). */
    private static void backTo(Activity a) throws Exception {
        // performPause and performResume are not public, so reflection drives the lifecycle of an
        // activity Robolectric already built.
        Method pause = Activity.class.getDeclaredMethod("performPause"), resume = Activity.class.getDeclaredMethod("performResume", boolean.class, String.class);
        pause.setAccessible(true);
        resume.setAccessible(true);
        pause.invoke(a);
        resume.invoke(a, false, "back");
    }

    /** Settings shows the bound phone with its middle four digits masked, and opens when no phone is stored. */
    @Test
    public void settingsMasksThePhoneAndOpensWithoutOne() {
        user("13813812345");
        NewsActivity news = me(login("13813812345"));
        SettingsActivity settings = tap(news, R.id.settings);
        assertEquals("138****2345", text(settings.getWindow().getDecorView(), R.id.user_phone));
        settings.finish();
        SharedPMananger.remove("phone");
        settings = tap(news, R.id.settings);
        assertFalse(settings.isFinishing());
    }

    @Test
    public void nicknameIsChanged() {
        Map<String, Object> u = user("13900004901");
        SettingsActivity settings = settings("13900004901");
        settings.findViewById(R.id.change_name).performClick();
        AppDriver.run(200);
        // The 200 ms run lets the dialog fragment attach before it is looked up by its tag.
        Dialog d = ((DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("ChangeDialogFragment")).getDialog();
        d.findViewById(R.id.sure).performClick();
        // An empty name is refused before any request.
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
        type(d.getWindow().getDecorView(), R.id.change_content, "新名字");
        d.findViewById(R.id.sure).performClick();
        awaitToast("修改成功");
        assertEquals("新名字", u.get("nickname"));
        // The new name must be both in the store and on the settings screen.
        assertEquals("新名字", text(settings.getWindow().getDecorView(), R.id.user_name));
    }

    @Test
    public void boundPhoneIsChangedWithSmsCodeAndThenLogsIn() {
        Map<String, Object> u = user("13900005001");
        SettingsActivity settings = settings("13900005001");
        settings.findViewById(R.id.change_phone).performClick();
        AppDriver.run(200);
        Dialog d = ((DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("ChangeDialogFragment")).getDialog();
        View v = d.getWindow().getDecorView();
        type(v, R.id.change_content, "13900005002");
        d.findViewById(R.id.get_verification_code).performClick();
        awaitToast("验证码已发送");
        type(v, R.id.verification_code, "bad");
        d.findViewById(R.id.sure).performClick();
        // A wrong code keeps the old mobile in the store.
        awaitToast("验证码不正确");
        assertEquals("13900005001", u.get("mobile"));

        // The dialog is opened again for a second try, and a fresh code is requested for the new
        // number.
        settings.findViewById(R.id.change_phone).performClick();
        AppDriver.run(200);
        d = ((DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("ChangeDialogFragment")).getDialog();
        v = d.getWindow().getDecorView();
        type(v, R.id.change_content, "13900005002");
        d.findViewById(R.id.get_verification_code).performClick();
        awaitToast("验证码已发送");
        type(v, R.id.verification_code, lastSms("13900005002"));
        d.findViewById(R.id.sure).performClick();
        awaitToast("手机号修改成功");
        assertEquals("13900005002", u.get("mobile"));
        // The settings screen shows the new number masked in the same way.
        assertEquals("139****5002", text(settings.getWindow().getDecorView(), R.id.user_phone));
        // The new mobile with the unchanged password must log in.
        assertTrue(AppDriver.login("13900005002", "test123") instanceof NewsActivity);
    }

    @Test
    public void loginPasswordIsChangedAndTheOldOneRefused() {
        user("13900005101");
        Activity change = tap(settings("13900005101"), R.id.change_login_password);
        View v = change.getWindow().getDecorView();
        // An empty old password is refused before any request.
        change.findViewById(R.id.confirm_change).performClick();
        assertEquals("请输入旧密码", ShadowToast.getTextOfLatestToast());
        type(v, R.id.old_password, "test123");
        type(v, R.id.new_password, "new789");
        type(v, R.id.two_new_password, "new780");
        change.findViewById(R.id.confirm_change).performClick();
        // Mismatched new passwords are refused, and the user stays on the change screen.
        awaitToast("两次输入的新密码不一致");
        type(v, R.id.two_new_password, "new789");
        change.findViewById(R.id.confirm_change).performClick();
        // A successful change sends the user back to login and finishes the change screen.
        Activity login = AppDriver.next(5000);
        assertTrue(login instanceof PassWordLoginActivity);
        assertEquals("密码修改成功，请重新登录", ShadowToast.getTextOfLatestToast());
        assertTrue(change.isFinishing());
        View lv = login.getWindow().getDecorView();
        type(lv, R.id.password_login_et, "13900005101");
        type(lv, R.id.et_password_num, "test123");
        login.findViewById(R.id.login_button).performClick();
        awaitToast("密码错误");
        type(lv, R.id.et_password_num, "new789");
        login.findViewById(R.id.login_button).performClick();
        assertTrue(AppDriver.next(5000) instanceof NewsActivity);
        AppDriver.assertNotLogged("password=new789"); // sent in the body, not the url
    }
}
