/*
 * Checks the app's utility classes under Robolectric: the encrypted preference store and its key
 * file, the config reader, the choice of cache directory, Chinese numeral conversion, the banner
 * image loader and the JSON parse helper. Tests that touch SharedPMananger first set its static
 * sharedp field to null, so the store starts from a fresh preferences handle. The banner test
 * clears Glide's singleton for the same reason. Checks that need the network go through
 * AppDriver's stub backend, whose store serves uploaded files.
 */
package com.android.tiantianhaokan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.tiantianhaokan.bean.ConfigBean;
import com.android.tiantianhaokan.bean.LoginBean;
import com.android.tiantianhaokan.util.ConfigUtils;
import com.android.tiantianhaokan.util.GlideImageLoader;
import com.android.tiantianhaokan.util.NumberUtill;
import com.android.tiantianhaokan.util.ParseUtils;
import com.android.tiantianhaokan.util.SharedPMananger;
import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** The stores and parsers the start and the account screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class UtilTest {
    /**
     * A server config reply with see_off "1", pcode_off "0" and app_upgrade "1", so each getter
     * checked below reads a value the others don't share. The nested groups in data have to
     * survive the bean round trip.
     */
    private static final String CONFIG = "{\"code\":1,\"msg\":\"\",\"time\":\"1\",\"data\":"
            + "{\"see_off\":\"1\",\"pcode_off\":\"0\",\"bill_off\":\"1\",\"app_upgrade\":\"1\",\"kefu\":\"http://portal.example/article/8\","
            + "\"languages\":{\"backend\":\"zh-cn\",\"frontend\":\"zh-cn\"},\"categorytype\":{\"default\":\"默认\"},"
            + "\"configgroup\":{\"basic\":\"基础配置\"},\"yunxun\":{\"accountsid\":\"\",\"token\":\"\"}}}";

    @Test
    public void encryptedAccountReadsBackOnlyWhileTheKeyFileStands() throws Exception {
        // Clearing the static handle makes the store look up preferences again against this test's
        // application rather than an earlier one.
        SharedPMananger.sharedp = null;
        SharedPMananger.encryptData("account", "13800000001");
        SharedPMananger.encryptData("password", "test123");
        // the key stays in the app's own files, not on shared storage where other apps read it
        assertFalse(new File(Environment.getExternalStorageDirectory(), "tthk/tthk").exists());
        // The key file is created under filesDir at tthk/tthk and is non-empty once a value has
        // been encrypted.
        assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "tthk/tthk").length() > 0);
        assertEquals("none", SharedPMananger.readencryptData("nickname", "none")); // never stored: the default
        // The raw preference holds ciphertext, so reading it without decryption must not give back
        // the phone number.
        assertNotEquals("13800000001", SharedPMananger.getString("account", ""));
        assertEquals("13800000001", SharedPMananger.readencryptData("account", ""));
        assertEquals("test123", SharedPMananger.readencryptData("password", ""));
        // getPath("tthk") names the same key file checked above. Without that file the stored
        // ciphertext can't be decrypted, and readencryptData falls back to its default "".
        new File(SharedPMananger.getPath("tthk")).delete(); // the key file lost: the saved account is unreadable
        assertEquals("", SharedPMananger.readencryptData("account", ""));
    }

    @Test
    public void configReadFromTheServerReplyAndFromItsReserializedBean() throws Exception {
        // ConfigUtils takes the raw reply string, and its getters read fields of data.
        ConfigUtils stored = new ConfigUtils(CONFIG);
        assertEquals("1", stored.getSee_off());
        assertEquals("0", stored.getPcode_off());
        assertEquals("1", stored.getApp_upgrade());
        assertEquals("http://portal.example/article/8", stored.getCustomerServiceUrl());
        // RegisiterActivity stores the bean written back to JSON
        Object bean = ParseUtils.Gson2Object(CONFIG, new TypeToken<ConfigBean>() {}.getType());
        // Round trip: the reply parsed into ConfigBean and written back with Object2Json must
        // still give pcode_off "0". This holds only if the bean keeps every field ConfigUtils
        // reads.
        assertEquals("0", new ConfigUtils(ParseUtils.Object2Json(bean)).getPcode_off());
        // With data null, the getters return "" instead of failing.
        assertEquals("", new ConfigUtils("{\"code\":0,\"msg\":\"x\",\"data\":null}").getSee_off());
        // the bean and its nested parts are Serializable as declared
        try (ObjectOutputStream out = new ObjectOutputStream(new ByteArrayOutputStream())) {
            // writeObject throws if any nested part is not Serializable, and that fails the test.
            out.writeObject(bean);
        }
    }

    /** The account store when the key file cannot be written: nothing is stored that could never be read back. */
    @Test
    public void encryptedValueIsNotStoredWhenItsKeyCannotBeSaved() {
        SharedPMananger.sharedp = null;
        File keyPath = new File(RuntimeEnvironment.getApplication().getFilesDir(), "tthk/tthk");
        // mkdirs turns tthk/tthk into a directory, so writing a key file there fails.
        assertTrue(keyPath.mkdirs()); // a directory stands where the key file goes
        try {
            assertFalse(SharedPMananger.encryptData("account", "13800000001"));
            assertFalse(SharedPMananger.getInstance().getShp().contains("account"));
        } finally {
            // Removing the directory lets later tests write the key file again.
            keyPath.delete();
        }
    }

    /** The cache dir with the card mounted but the app's folder on it impossible to make: the internal cache. */
    @Test
    public void cacheDirFallsBackToInternalWhenTheCardFolderCannotBeMade() throws Exception {
        NesApplication app = (NesApplication) RuntimeEnvironment.getApplication();
        File plain = new File(app.getFilesDir(), "not-a-dir");
        // A plain one-byte file. The external storage directory set below lies beneath it, so no
        // folder can be made there while the state still reads as mounted.
        Files.write(plain.toPath(), new byte[] {1});
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageDirectory(plain.toPath().resolve("sdcard"));
        assertEquals(app.getCacheDir(), app.getCachDateeDir());
    }

    /** Chinese numerals read back as the number written: digits after 亿 with no 万, and a section led by 十. */
    @Test
    public void chineseNumeralsReadBackAsTheirNumber() {
        // Each number is converted to Chinese and back and must come out unchanged; the Chinese
        // text serves as the failure message. 300005000 is 3亿 followed by 5000 with an empty 万
        // section, 15 is written starting with 十, and 100000 is 十万.
        for (int n : new int[] {300005000, 15, 100000}) {
            assertEquals(NumberUtill.numberToChinese(n), n, new NumberUtill().ChineseToNumber(NumberUtill.numberToChinese(n)));
        }
    }

    /**
     * The banner's image loader: a picture shown a second time (from Glide's memory cache, set at once)
     * stays shown, and a resource id is taken as well as a url.
     */
    @Test
    public void bannerLoaderShowsACachedPictureAgainAndTakesAResourceId() throws Exception {
        forgetGlide();
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable-xxhdpi/cover.png"));
        // The cover PNG is uploaded to the stub store, and the returned path on the stub host
        // gives a URL that Glide can really fetch.
        String url = "http://api.example" + AppDriver.backend().store.saveUpload("banner.png", png);
        Context c = RuntimeEnvironment.getApplication();
        GlideImageLoader loader = new GlideImageLoader();
        ImageView res = sized(c), first = sized(c), again = sized(c);
        // A drawable resource id is passed in place of a URL string.
        loader.displayImage(c, R.drawable.def_image, res);
        AppDriver.until(() -> res.getDrawable() != null, 5000);
        loader.displayImage(c, url, first);
        AppDriver.until(() -> first.getDrawable() != null, 5000);
        // The second display of the same URL is served from Glide's memory cache. After 200 ms of
        // looper time the drawable must still be set.
        loader.displayImage(c, url, again);
        AppDriver.run(200);
        assertNotNull(again.getDrawable());
    }

    private static ImageView sized(Context c) {
        ImageView v = new ImageView(c);
        // A fixed 120 by 90 size gives Glide a target size without a layout pass.
        v.setLayoutParams(new ViewGroup.LayoutParams(120, 90));
        return v;
    }

    /** Glide's singleton would keep an earlier test's application. */
    private static void forgetGlide() throws Exception {
        // Reflection sets the static glide field to null, so the next Glide use builds an instance
        // bound to this test's application.
        java.lang.reflect.Field glide = Glide.class.getDeclaredField("glide");
        glide.setAccessible(true);
        glide.set(null, null);
    }

    @Test
    public void parseGivesNullOnEmptyOrBadJsonAndTheMsgOfARefusal() {
        java.lang.reflect.Type type = new TypeToken<LoginBean>() {}.getType();
        // An empty string, an HTML error page and data given as an array instead of an object all
        // yield null rather than an exception.
        assertNull(ParseUtils.Gson2Object("", type));
        assertNull(ParseUtils.Gson2Object("<html><body>404 Not Found</body></html>", type));
        assertNull(ParseUtils.Gson2Object("{\"code\":1,\"data\":[]}", type));
        // A refusal with code 0 and data null still parses, so callers can show its msg.
        LoginBean refused = (LoginBean) ParseUtils.Gson2Object("{\"code\":0,\"msg\":\"密码错误\",\"time\":\"1\",\"data\":null}", type);
        assertEquals("0", refused.getCode());
        assertEquals("密码错误", refused.getMsg());
    }
}
