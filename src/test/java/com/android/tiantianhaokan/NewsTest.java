/*
 * Robolectric tests that drive the app from login through news mode: channel tabs and their lists,
 * the daily claim, paying to unlock articles and videos, comments, collections, search, the
 * curated tab and the collections screen. Each test first calls hotSpot, which creates a fresh
 * user in the shared stub back end and logs in, leaving the main screen in news and the user's row
 * in user. Tests then act through views and dialogs and check results both on screen and in the
 * back end's Store tables, which they also edit directly to set up cases. A back-end path is
 * rerouted only inside try/finally, and articles or channels a test adds are removed there,
 * because the Store and its handlers outlive each test.
 */
package com.android.tiantianhaokan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.android.tiantianhaokan.bean.CommentDetailBean;
import com.android.tiantianhaokan.bean.HotspotListBean;
import com.android.tiantianhaokan.bean.ReplyDetailBean;
import com.android.tiantianhaokan.customview.MyJzvdStd;
import com.android.tiantianhaokan.customview.RoundProgressDialog;
import com.android.tiantianhaokan.fragment.HotSpotFragment;
import com.android.tiantianhaokan.fragment.OfChoiceFragment;
import com.android.tiantianhaokan.ui.SearchListActivity;
import com.android.tiantianhaokan.ui.VideoDetailsActivity;
import com.android.tiantianhaokan.ui.WebViewActivity;
import com.google.android.material.tabs.TabLayout;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Handler;
import stubserver.Reply;
import stubserver.Store;

/** Jobs 11-23: reading and earning in news mode, from the login screen on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class NewsTest {
    /**
     * The back end's Store, shared by every test in the class; rows added here stay visible to
     * later tests unless removed, so each test uses its own phone number and its own user.
     */
    private static final Store ST = AppDriver.backend().store;
    /**
     * The logged-in main screen, set by hotSpot and replaced by the new instance after a
     * recreation.
     */
    private FragmentActivity news;
    /**
     * The user's row: the tests treat it as the back end's own, since a claim shows up in ttx()
     * and putting a ttx_coin value changes what the server checks.
     */
    private Map<String, Object> user;

    /**
     * Must run first in every test, as user and news are only set here.
     */
    private Fragment hotSpot(String mobile, String ttx) {
        user = AppDriver.newUser(mobile, ttx, "123456");
        news = (FragmentActivity) AppDriver.login(mobile, "test123");
        // Gives the app time to finish its first channel and list requests before the fragments
        // are searched.
        AppDriver.run(1500);
        // A null tag matches the first HotSpotFragment regardless of its arguments.
        return frag(news.getSupportFragmentManager().getFragments(), HotSpotFragment.class, null);
    }

    private static Fragment frag(List<Fragment> list, Class<?> type, String pageTag) {
        for (Fragment f : list) {
            // The first fragment of the given type wins; with a tag, it must also equal the
            // PAGE_TAG_ID argument, e.g. "recommend", "hot" or a channel id such as "4".
            if (type.isInstance(f) && (pageTag == null || pageTag.equals(f.getArguments().getString("PAGE_TAG_ID")))) return f;
        }
        // Failing loudly here keeps a missing page from passing as an empty list.
        throw new AssertionError("no " + type.getSimpleName() + " " + pageTag);
    }

    private static ListView page(Fragment hot, String tag) {
        // Channel pages are child fragments of the hot-spot fragment; Fragment.class lets any page
        // type match, so only the tag selects.
        return list(frag(hot.getChildFragmentManager().getFragments(), Fragment.class, tag).getView(), R.id.mylistView);
    }

    private static ListView list(Activity a, int id) {
        // Looks the id up in the whole window, for screens that are activities rather than
        // fragments.
        return list(a.getWindow().getDecorView(), id);
    }

    private static ListView list(View root, int id) {
        // The id names a PullToRefreshListView wrapper; the inner ListView holds the adapter and
        // takes clicks and selection.
        return ((PullToRefreshListView) root.findViewById(id)).getRefreshableView();
    }

    /**
     * Walks adapter positions in order, so the result follows the list as shown, e.g. recommend
     * gives 8, 6, 3, 2, 1.
     */
    private static List<String> ids(ListView l) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < l.getAdapter().getCount(); i++) {
            Object o = l.getAdapter().getItem(i);
            // Items that are not article beans, such as the header rows, are skipped, so ids holds
            // articles only.
            if (o instanceof HotspotListBean.DataBean) out.add(((HotspotListBean.DataBean) o).getId());
        }
        return out;
    }

    /** Taps the row of item id. */
    private static void tap(ListView l, String id) {
        // Adapter positions include the header rows, so i is the position performItemClick
        // expects.
        for (int i = 0; i < l.getAdapter().getCount(); i++) {
            Object o = l.getAdapter().getItem(i);
            if (o instanceof HotspotListBean.DataBean && id.equals(((HotspotListBean.DataBean) o).getId())) {
                // No row view is passed; the tests rely on the click listener needing only the
                // position.
                l.performItemClick(null, i, 0);
                // A short wait lets the click show the confirm dialog or start the next screen.
                AppDriver.run(300);
                return;
            }
        }
        // A missing id fails the test instead of tapping nothing.
        throw new AssertionError("no row " + id);
    }

    /** Taps the positive button of the dialog on top. */
    private static void yes() {
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Confirming sends a request, so this waits longer than a plain tap.
        AppDriver.run(1500);
    }

    /** Types into the comment dialog on top and sends. */
    private static Dialog send(String text) {
        // Assumes the comment dialog is the latest dialog; it is returned so a caller can check it
        // stayed open, as j17 does after an empty send.
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.key_map_edit)).setText(text);
        d.findViewById(R.id.key_map_send).performClick();
        // Sending goes to the back end, so the wait covers the reply and the list refresh.
        AppDriver.run(1500);
        return d;
    }

    private static String toast() {
        // Null when no toast was shown since the last ShadowToast reset.
        return ShadowToast.getTextOfLatestToast();
    }

    private static Intent started() {
        // Robolectric hands out each started intent once and then null, so assertNull(started())
        // means nothing was started since the last call.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private String ttx() {
        // Reads the live balance and formats it to two places, e.g. "2.5" or 2.5 becomes "2.50";
        // String.valueOf accepts either a number or a string in the row.
        return String.format("%.2f", Double.parseDouble(String.valueOf(user.get("ttx_coin"))));
    }

    private List<Map<String, Object>> mine(String table) {
        List<Map<String, Object>> out = new ArrayList<>();
        // Ids are compared as strings because the Store may hold a user_id as a number in one
        // table and as a string in another; table order is kept.
        for (Map<String, Object> r : ST.table(table)) if (String.valueOf(r.get("user_id")).equals(String.valueOf(user.get("id")))) out.add(r);
        return out;
    }

    /** A finger drags the list down from its top (refresh) or up at its end (more). */
    private static void pull(ListView l, boolean up) {
        // The count includes the header and footer rows: with one header, five articles and a
        // footer the count is 7, and position 5 is the last article; position 0 brings the header
        // to the top for a refresh.
        l.setSelection(up ? l.getCount() - 2 : 0); // the last row (after it: the footer)
        // Measures and lays the list out at its own size so the new selection is applied before
        // the drag starts from it.
        l.measure(View.MeasureSpec.makeMeasureSpec(l.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(l.getHeight(), View.MeasureSpec.EXACTLY));
        l.layout(l.getLeft(), l.getTop(), l.getRight(), l.getBottom());
        // The flag picks the drag direction: true loads more, false refreshes.
        AppDriver.drag(l, up);
    }

    /** Draws the screen for a while, as the display would: animations (drawer, pager) advance on draw. */
    private static void frames(Activity a) {
        // 720 by 1280 pixels is the configured 360 by 640 dp screen at xhdpi, two pixels per dp.
        android.graphics.Canvas c = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(720, 1280, android.graphics.Bitmap.Config.ARGB_8888));
        // Forty draws with 20 ms between them cover about 800 ms, enough for the drawer and pager
        // animations the tests wait on.
        for (int i = 0; i < 40; i++) {
            a.getWindow().getDecorView().draw(c);
            AppDriver.run(20);
        }
    }

    /** Runs action and waits for the toast it leads to. */
    private static String toastOf(Runnable action) {
        // Clearing first keeps a toast from an earlier step from being taken as the answer.
        ShadowToast.reset();
        action.run();
        // Polls for up to five seconds; if no toast comes the result is null and the caller's
        // assertion fails.
        AppDriver.until(() -> ShadowToast.getTextOfLatestToast() != null, 5000);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Back-end answers for a request: an HTTP error, and a page that is not the API's JSON. */
    private static final Handler FAILS = r -> Reply.html("x").status(500), GARBLED = r -> Reply.html("x");
    /**
     * The API path of the paying request; pay and the late-answer test reroute it.
     */
    private static final String READ = "index/see_user_read_two";

    /** The dialog of that type shown last. */
    private static <D extends Dialog> D last(Class<D> type) {
        // Shown dialogs are scanned in order and the last match kept, so a dialog of the same type
        // from an earlier payment is ignored.
        D out = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) if (type.isInstance(d)) out = type.cast(d);
        // Fails when no dialog of that type was ever shown, rather than returning null.
        if (out == null) throw new AssertionError("no " + type.getSimpleName() + " shown");
        return out;
    }

    /** Taps a paid row and confirms while the back end answers the read with reply; returns the payment dialog. */
    private static ProgressDialog pay(ListView l, String id, Handler reply) {
        // route returns the handler it replaces; restoring it in finally keeps a failed assertion
        // from leaving the stub in place for later tests.
        Handler real = AppDriver.route(READ, reply);
        try {
            tap(l, id);
            // The reply handler is only in place while the tap and confirmation run.
            yes();
        } finally {
            AppDriver.route(READ, real);
        }
        // The payment dialog is checked after the route is restored; the reply has already been
        // handled by then.
        return last(ProgressDialog.class);
    }

    /** Pays for item id refused by the server (too little balance), then failing: the payment dialog closes each time. */
    private void refusedThenFailedPaymentsCloseTheDialog(ListView l, String id) {
        // Only the back end's row changes; the app's own check still passes, and the request
        // reaches the server, which refuses with its message rather than the app's low-balance
        // toast.
        user.put("ttx_coin", "0.10");
        tap(l, id);
        yes();
        assertEquals("天天币余额不足", toast());
        // A refusal must close the payment spinner too, not only show the message.
        assertFalse(last(ProgressDialog.class).isShowing());
        // Back to enough balance so the next attempt reaches the failing handler instead of being
        // refused.
        user.put("ttx_coin", "3.00");
        // The same item is paid again, which works because the refused attempt unlocked nothing.
        assertFalse(pay(l, id, FAILS).isShowing());
    }

    /** The screen's controller, for what the system does to it: recreation, leaving it and coming back. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> ActivityController<T> controller(T a) {
        // The screens here are started by the app, so their ActivityController is read from the
        // shadow's private field to drive recreation and lifecycle steps.
        try {
            Field f = ShadowActivity.class.getDeclaredField("controller");
            f.setAccessible(true);
            return (ActivityController<T>) f.get(shadowOf(a));
        } catch (ReflectiveOperationException e) {
            // A reflection failure fails the test rather than leaving a null controller.
            throw new AssertionError(e);
        }
    }

    /** Position of item id's row in the list (after its header). */
    private static int row(ListView l, String id) {
        // Returns the adapter position, header rows included, which is what getView and
        // performItemClick expect.
        for (int i = 0; i < l.getAdapter().getCount(); i++) {
            Object o = l.getAdapter().getItem(i);
            // The first row with that id wins; ids are unique per list in these tests.
            if (o instanceof HotspotListBean.DataBean && id.equals(((HotspotListBean.DataBean) o).getId())) return i;
        }
        throw new AssertionError("no row " + id);
    }

    /** Whether the picture shows the app's empty-address image (or nothing), not a loaded picture. */
    private static boolean placeholder(ImageView v) {
        // A missing drawable counts as a placeholder too, so an empty third slot passes as well as
        // the default image.
        return v.getDrawable() == null || shadowOf(v.getDrawable()).getCreatedFromResId() == R.drawable.def_image;
    }

    /**
     * Binds item from's three-picture row and waits for its pictures, then binds the same row to item to,
     * as a scrolling list recycles it; returns the row's third picture.
     */
    private static ImageView thirdPictureRecycled(ListView l, String from, String to) {
        // A fresh row view, with no view to recycle, is created for item from, which must be a
        // three-picture article for the waits below to end.
        View view = l.getAdapter().getView(row(l, from), null, l);
        ImageView[] slots = {view.findViewById(R.id.ariticle_img_1), view.findViewById(R.id.ariticle_img_2), view.findViewById(R.id.ariticle_img_3)};
        // Waits up to ten seconds for all three pictures, so the third slot is known to hold a
        // loaded image before recycling.
        AppDriver.until(() -> !placeholder(slots[0]) && !placeholder(slots[1]) && !placeholder(slots[2]), 10000);
        // Passing the old view back as convertView must return that same view, proving the row was
        // recycled and not rebuilt.
        assertEquals(view, l.getAdapter().getView(row(l, to), view, l));
        // The new item's two pictures load first; the further second lets any late load into the
        // third slot arrive before the caller checks it.
        AppDriver.until(() -> !placeholder(slots[0]) && !placeholder(slots[1]), 10000);
        AppDriver.run(1000);
        return slots[2];
    }

    /** Adds to the back end an article of type 1 like item 1 with two pictures; the caller removes it. */
    private static Map<String, Object> twoPictures(String title, String recommend) {
        // Copied into a new map so article 1's row is left as it is.
        Map<String, Object> a = new LinkedHashMap<>(ST.find("see", "id", 1));
        // A fresh id from the Store keeps the copy from clashing with article 1.
        a.put("id", String.valueOf(ST.nextId("see")));
        a.put("title", title);
        a.put("is_recommend", recommend);
        // Exactly two file paths; the id in the name keeps the pictures apart from any other added
        // article.
        a.put("file", List.of("/images/see/two-" + a.get("id") + "a.png", "/images/see/two-" + a.get("id") + "b.png"));
        a.put("createtime", 1500000000L);
        // Added to the shared table; the caller must remove it in finally, or later lists would
        // show it.
        ST.table("see").add(a);
        return a;
    }

    /** Searches from the hot-spot screen's search box and returns the results screen. */
    private static SearchListActivity search(Fragment hot, String keyword) {
        // The search box opens a first screen; typing and tapping the search button opens the
        // results as a second one.
        hot.getView().findViewById(R.id.search_icon).performClick();
        Activity s = AppDriver.next(5000);
        AppDriver.run(1000);
        ((EditText) s.findViewById(R.id.ed_text)).setText(keyword);
        s.findViewById(R.id.te_sou).performClick();
        // The results screen is the next activity started, not the search screen itself.
        SearchListActivity results = (SearchListActivity) AppDriver.next(5000);
        AppDriver.run(1000);
        return results;
    }

    /** Opens the curated tab and returns its fragment. */
    private Fragment curated() {
        // Tapping the curated radio button switches tabs; the wait covers its grid and feed
        // requests.
        news.findViewById(R.id.rd_ofchoice).performClick();
        AppDriver.run(2000);
        return frag(news.getSupportFragmentManager().getFragments(), OfChoiceFragment.class, null);
    }

    /** The user's collections of these items, newest first, and the collections screen opened from Me. */
    private Activity collections(String... see) {
        for (String id : see) {
            // All rows share one createtime, and the tests expect the one added last listed first:
            // adding 21 then 3 gives 3, 21.
            ST.table("see_collect").add(new LinkedHashMap<>(Map.of("id", ST.nextId("see_collect"), "user_id", user.get("id"), "see_id", id, "createtime", 1800000000L)));
        }
        // Collections are reached from the Me tab, so that tab is opened first.
        news.findViewById(R.id.rd_me).performClick();
        AppDriver.run(1500);
        news.findViewById(R.id.my_collect_layout).performClick();
        // The collections screen is a new activity, returned after its first load.
        Activity mine = AppDriver.next(5000);
        AppDriver.run(1000);
        return mine;
    }

    /** The request lines the back end logged from index from on, for one API path. */
    private static List<String> requests(int from, String path) {
        List<String> out = new ArrayList<>();
        // The log is also written while the back end answers, so it is read under its lock.
        synchronized (AppDriver.backend().accessLog) {
            // Starting at from, an index taken before an action, limits the result to requests
            // that action caused.
            for (String line : AppDriver.backend().accessLog.subList(from, AppDriver.backend().accessLog.size())) {
                // Matching on "/api/" plus the path keeps other endpoints out.
                if (line.contains("/api/" + path)) out.add(line);
            }
        }
        return out;
    }

    private VideoDetailsActivity video(String mobile, String id) {
        // Starts with 3.00 so paid related videos can be bought; the tapped id must be a free
        // video, since no confirmation is answered here.
        tap(page(hotSpot(mobile, "3.00"), "recommend"), id);
        // The video screen is the next activity the tap started.
        return (VideoDetailsActivity) AppDriver.next(5000);
    }

    /**
     * Channels show as six tabs; the sixth is the channel with page tag "4". Eleven new articles,
     * copied from article 7 and not hot, get rising createtimes, so the newest is number 10; with
     * the two already listed that makes 13. A refresh shows 10 of them, the newest right after the
     * header at position 1, and a pull-up adds the remaining 3, ending with article 7.
     */
    @Test
    public void j11_channelsAsTabsEachAListThatRefreshesAndLoadsMore() {
        Fragment hot = hotSpot("13900051100", "0");
        TabLayout tabs = hot.getView().findViewById(R.id.category_tab);
        assertEquals(6, tabs.getTabCount());
        assertEquals("体育", tabs.getTabAt(5).getText().toString());
        assertEquals(List.of("8", "6", "3", "2", "1"), ids(page(hot, "recommend")));
        tabs.getTabAt(5).select();
        // The pager only settles on the selected tab once frames are drawn.
        frames(news);
        ListView sport = page(hot, "4");
        assertEquals(List.of("8", "7"), ids(sport));
        Map<String, Object> base = ST.find("see", "id", 7);
        for (int i = 0; i < 11; i++) {
            Map<String, Object> a = new LinkedHashMap<>(base);
            a.put("id", String.valueOf(ST.nextId("see")));
            a.put("title", "体育快讯 " + i);
            a.put("is_hot", "0");
            a.put("createtime", 1800000000L + i);
            ST.table("see").add(a);
        }
        pull(sport, false);
        assertEquals(10, ids(sport).size());
        assertEquals("体育快讯 10", ((HotspotListBean.DataBean) sport.getAdapter().getItem(1)).getTitle());
        pull(sport, true);
        assertEquals(13, ids(sport).size());
        assertEquals("7", ids(sport).get(12));
    }

    /** Channels: a failed first channel request shows the failure view; each reload shows the channels once. */
    @Test
    public void j11_failedChannelRequestShowsReloadAndReloadsShowEachChannelOnce() {
        // A handler answering null makes the first channel request fail; it is restored in finally
        // before the reload clicks.
        Handler real = AppDriver.route("index/see_category", r -> null);
        Fragment hot;
        try {
            hot = hotSpot("13900051101", "0");
            assertEquals(View.VISIBLE, hot.getView().findViewById(R.id.failure_view).getVisibility());
        } finally {
            AppDriver.route("index/see_category", real);
        }
        TabLayout tabs = hot.getView().findViewById(R.id.category_tab);
        // Two reloads in a row must still show six tabs, not twelve, so channels are never added
        // twice.
        for (int i = 0; i < 2; i++) {
            hot.getView().findViewById(R.id.reload).performClick();
            AppDriver.run(1500);
            assertEquals(View.GONE, hot.getView().findViewById(R.id.failure_view).getVisibility());
            assertEquals(6, tabs.getTabCount());
        }
    }

    /** Channels: a built-in channel of another type than recommend or hot gets a page of its own. */
    @Test
    public void j11_builtInChannelOfAnotherTypeHasItsOwnPage() {
        // A channel with id 0 and type "video" inserted at index 2, so it becomes the third tab;
        // removed in finally from the shared table.
        Map<String, Object> video = new LinkedHashMap<>(Map.of("id", 0, "ctype", 1, "type", "video", "cname", "视频", "cimg", ""));
        ST.table("see_category").add(2, video);
        try {
            Fragment hot = hotSpot("13900051102", "0");
            TabLayout tabs = hot.getView().findViewById(R.id.category_tab);
            assertEquals(7, tabs.getTabCount());
            tabs.getTabAt(2).select();
            frames(news);
            assertEquals("视频", tabs.getTabAt(2).getText().toString());
            assertEquals(2, ((ViewPager) hot.getView().findViewById(R.id.viewpager)).getCurrentItem());
            // The new channel's page must be a list of its own, not the hot page's list.
            assertTrue(page(hot, "0") != page(hot, "hot"));
        } finally {
            ST.table("see_category").remove(video);
        }
    }

    /** Channels: after the screen is recreated, each channel lists its own articles again. */
    @Test
    public void j11_recreatedScreenShowsEachChannelsOwnArticles() {
        // Item lists before recreation are recorded so the recreated pages can be compared with
        // them.
        Fragment hot = hotSpot("13900051103", "0");
        List<String> recommend = ids(page(hot, "recommend")), hotList = ids(page(hot, "hot"));
        assertEquals(List.of("8", "6", "3", "2", "1"), recommend);
        // Recreation builds a new activity, so news and the hot-spot fragment must both be looked
        // up again.
        news = controller(news).recreate().get();
        AppDriver.run(1500);
        hot = frag(news.getSupportFragmentManager().getFragments(), HotSpotFragment.class, null);
        assertEquals(recommend, ids(page(hot, "recommend")));
        assertEquals(hotList, ids(page(hot, "hot")));
    }

    /** Hot-spot list: a recycled three-picture row bound to an article with two pictures shows no third picture. */
    @Test
    public void j11_recycledThreePictureRowDropsTheThirdPicture() {
        // is_recommend "1" puts the two-picture article in the recommend list next to the
        // three-picture article 8.
        Map<String, Object> two = twoPictures("两张图的文章", "1");
        try {
            ListView rec = page(hotSpot("13900051104", "0"), "recommend");
            assertTrue(placeholder(thirdPictureRecycled(rec, "8", String.valueOf(two.get("id")))));
        } finally {
            ST.table("see").remove(two);
        }
    }

    @Test
    public void j12_drawerCellOpensItsChannel() {
        // The add button opens the right-hand drawer of channel cells; frames lets the drawer
        // slide in.
        Fragment hot = hotSpot("13900051200", "0");
        DrawerLayout drawer = hot.getView().findViewById(R.id.drawer_layout_home);
        hot.getView().findViewById(R.id.add_naviga_itme_bt).performClick();
        frames(news);
        assertTrue(drawer.isDrawerVisible(hot.getView().findViewById(R.id.right_draw)));
        GridView grid = hot.getView().findViewById(R.id.channer_item_button);
        assertEquals(6, grid.getCount());
        // Cell 3 must move the pager to page 3, whose page tag is "2".
        grid.performItemClick(null, 3, 0);
        AppDriver.run(1500);
        assertEquals(3, ((ViewPager) hot.getView().findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals(List.of("10", "4", "3"), ids(page(hot, "2")));
    }

    @Test
    public void j13_todaysEstimateAndOneClaimADay() {
        // Starts at 1.00 so the claim's effect is visible: 1.00 plus the 5.00 claimed gives 6.00.
        Fragment hot = hotSpot("13900051300", "1.00");
        assertEquals("今日预计可得5.00TTX", text(news, R.id.day_estimate));
        assertEquals("今日已获得0.00TTX", text(news, R.id.day_Controlled));
        hot.getView().findViewById(R.id.get_ttx).performClick();
        AppDriver.run(2000);
        assertEquals("恭喜获得5.00TTX", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_txt)).getText().toString());
        assertEquals("6.00", ttx());
        assertEquals("今日已获得5.00TTX", text(news, R.id.day_Controlled));
        ShadowDialog.getLatestDialog().dismiss();
        // A second claim on the same day is refused and the balance stays at 6.00.
        hot.getView().findViewById(R.id.get_ttx).performClick();
        AppDriver.run(2000);
        assertEquals("今天已经领取过了，明天再来吧", toast());
        assertEquals("6.00", ttx());
    }

    @Test
    public void j14_payingUnlocksOnceAndOpensTheItem() {
        // Paying for article 8 costs 0.50: 3.00 becomes 2.50, with one read row and a ttx_log row
        // of -0.50.
        ListView rec = page(hotSpot("13900051400", "3.00"), "recommend");
        tap(rec, "8");
        // Tapping a paid row only asks to confirm; nothing starts before yes().
        assertNull(started());
        yes();
        assertEquals("http://tthk.example/see/8", started().getStringExtra("url"));
        assertEquals("2.50", ttx());
        assertEquals(1, mine("see_read").size());
        assertEquals("-0.50", mine("ttx_log").get(0).get("ttx_coin"));
        // Once paid, the same row opens the web page straight away and charges nothing more.
        tap(rec, "8");
        assertEquals(WebViewActivity.class.getName(), started().getComponent().getClassName());
        assertEquals("2.50", ttx());
    }

    @Test
    public void j14_tooLittleStoredBalanceSendsNothing() {
        // 0.20 is below article 8's price, so the app refuses by itself and no read row reaches
        // the back end.
        ListView rec = page(hotSpot("13900051401", "0.20"), "recommend");
        tap(rec, "8");
        yes();
        assertEquals("TTX余额不足", toast());
        assertTrue(mine("see_read").isEmpty());
        assertNull(started());
    }

    @Test
    public void j14_serverRefusalShowsItsMsg() {
        // Starts at 3.00 so the app sends the request; lowering the back end's row to 0.10 makes
        // the server refuse.
        ListView rec = page(hotSpot("13900051402", "3.00"), "recommend");
        user.put("ttx_coin", "0.10");
        tap(rec, "6");
        yes();
        assertEquals("天天币余额不足", toast());
        assertFalse(last(ProgressDialog.class).isShowing());
        assertEquals("0.10", ttx());
        assertNull(started());
    }

    /** Paying: a failed or unreadable reply closes the payment dialog and opens nothing. */
    @Test
    public void j14_failedOrUnreadablePaymentReplyClosesTheDialog() {
        // Both attempts pay for the same item, which stays unpaid after a failed reply.
        ListView rec = page(hotSpot("13900051403", "3.00"), "recommend");
        assertFalse(pay(rec, "8", FAILS).isShowing());
        assertFalse(pay(rec, "8", GARBLED).isShowing());
        assertNull(started());
    }

    /** Paying: a payment answered after its channel page is gone closes the dialog and opens nothing, without a crash. */
    @Test
    public void j14_paymentAnsweredAfterItsPageIsGoneOpensNothing() {
        // The back end's answer is held until the page is removed, so the reply reaches a fragment
        // that is gone.
        Fragment hot = hotSpot("13900051404", "3.00");
        Fragment rec = frag(hot.getChildFragmentManager().getFragments(), Fragment.class, "recommend");
        CountDownLatch answer = new CountDownLatch(1);
        // An array so the lambda can call the real handler, which is only known once route
        // returns.
        Handler[] real = new Handler[1];
        real[0] = AppDriver.route(READ, r -> {
            answer.await(5, TimeUnit.SECONDS); // a slow back end: the reply comes once the page is gone
            // The real handler still records the read, so the payment itself succeeds.
            return real[0].handle(r);
        });
        try {
            tap(list(rec.getView(), R.id.mylistView), "8");
            ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
            // Runs the click's queued work so the request is sent before the page goes away.
            shadowOf(Looper.getMainLooper()).idle();
            // commitNow removes the recommend page at once, while the reply is still held.
            hot.getChildFragmentManager().beginTransaction().remove(rec).commitNow();
        } finally {
            // Released in finally so the held request never blocks past the test even if a step
            // fails.
            answer.countDown();
            AppDriver.route(READ, real[0]);
        }
        AppDriver.run(1500);
        // The read was recorded, yet nothing opens and the spinner is closed.
        assertEquals(1, mine("see_read").size());
        assertFalse(last(ProgressDialog.class).isShowing());
        assertNull(started());
    }

    @Test
    public void j15_articleOpensInWebViewWithCommentAndCollect() {
        // Article 1 opens without confirmation, so it is free.
        tap(page(hotSpot("13900051500", "0"), "recommend"), "1");
        WebViewActivity web = (WebViewActivity) AppDriver.next(5000);
        AppDriver.run(1000);
        assertEquals("http://tthk.example/see/1", shadowOf((android.webkit.WebView) web.findViewById(R.id.webview_content)).getLastLoadedUrl());
        // Before any comment the count shows this label instead of a number.
        assertEquals("沙发", text(web, R.id.comment_num));
        web.findViewById(R.id.comment_edit).performClick();
        AppDriver.run(300);
        assertEquals("评论成功", toastOf(() -> send("写得真好")));
        assertEquals("写得真好", mine("see_comment").get(0).get("content"));
        // After commenting the count shows the back end's comment_num for article 1.
        assertEquals(String.valueOf(ST.find("see", "id", 1).get("comment_num")), text(web, R.id.comment_num));
        web.findViewById(R.id.add_sc_img).performClick();
        AppDriver.run(1500);
        assertEquals("收藏成功", toast());
        assertEquals("1", String.valueOf(mine("see_collect").get(0).get("see_id")));
    }

    @Test
    public void j16_videoPlaysPaysViewingRewardAndOpensRelated() {
        // Article 3 is a free video; its related list excludes itself.
        VideoDetailsActivity v = video("13900051600", "3");
        assertEquals("三分钟看懂基金定投", text(v, R.id.video_title));
        assertEquals("http://video.example/videos/see3.mp4", ((MyJzvdStd) v.findViewById(R.id.jz_video)).jzDataSource.getCurrentUrl());
        ListView related = list(v, R.id.data_list);
        assertFalse(ids(related).contains("3"));
        assertTrue(ids(related).contains("9"));
        // Advances the main looper 31 seconds so the viewing reward is paid: 3.00 plus 0.50 gives
        // 3.50.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        AppDriver.run(1500);
        assertEquals("观看奖励 +0.50 天天币", toast());
        assertEquals("3.50", ttx());
        // Opening a related video finishes this screen rather than stacking a second one.
        tap(related, "9");
        assertTrue(v.isFinishing());
        assertEquals("一分钟了解智能手表的健康功能", text(AppDriver.next(5000), R.id.video_title));
    }

    /** Video: paying for a related video, refused or failed, leaves the viewing reward and the related list to the playing video. */
    @Test
    public void j16_payingForARelatedVideoKeepsThePlayingOne() {
        // After the failed payments for related item 6, the reward and the related list must still
        // belong to video 3.
        VideoDetailsActivity v = video("13900051601", "3");
        ListView related = list(v, R.id.data_list);
        refusedThenFailedPaymentsCloseTheDialog(related, "6");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        AppDriver.run(1500);
        assertEquals("3", String.valueOf(mine("see_reward").get(0).get("see_id")));
        // Log index before the refresh, so only the refresh's request is checked.
        int from = AppDriver.backend().accessLog.size();
        pull(related, false);
        assertTrue(requests(from, "index/see_vedio_list").get(0).contains("see_id=3"));
        assertFalse(ids(related).contains("3"));
        assertTrue(ids(related).contains("6"));
    }

    @Test
    public void j17_commentAndReplyOnAVideo() {
        // The group count and article 3's comment_num are read first, so growth by one can be
        // checked.
        VideoDetailsActivity v = video("13900051700", "3");
        ExpandableListView comments = v.findViewById(R.id.comment_list);
        int before = comments.getExpandableListAdapter().getGroupCount();
        long comments3 = Long.parseLong(String.valueOf(ST.find("see", "id", 3).get("comment_num")));
        v.findViewById(R.id.comment_edit).performClick();
        AppDriver.run(300);
        // An empty text sends nothing and leaves the dialog open.
        Dialog d = send("");
        assertTrue(d.isShowing());
        assertTrue(mine("see_comment").isEmpty());
        send("看完就去做");
        assertEquals("评论成功", toast());
        assertEquals(before + 1, comments.getExpandableListAdapter().getGroupCount());
        // A top-level comment has parent_id "0"; the reply below has the first comment's id.
        assertEquals("0", mine("see_comment").get(0).get("parent_id"));
        assertEquals(String.valueOf(comments3 + 1), String.valueOf(ST.find("see", "id", 3).get("comment_num")));
        CommentDetailBean first = (CommentDetailBean) comments.getExpandableListAdapter().getGroup(0);
        // Tapping the first group opens the dialog in reply mode, with a hint naming that
        // comment's author.
        comments.performItemClick(null, 0, 0);
        AppDriver.run(300);
        assertEquals("回复 " + first.getNickname() + " 的评论:", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.key_map_edit)).getHint().toString());
        send("同感");
        assertEquals(first.getId(), mine("see_comment").get(1).get("parent_id"));
        // The new reply is the last child of the first group.
        int n = comments.getExpandableListAdapter().getChildrenCount(0);
        assertEquals("同感", ((ReplyDetailBean) comments.getExpandableListAdapter().getChild(0, n - 1)).getContent());
    }

    @Test
    public void j18_likeOnlyTogglesTheIconColour() {
        // The test only checks the icon's colour after each click; no back-end result is waited
        // for.
        VideoDetailsActivity v = video("13900051800", "3");
        ExpandableListView comments = v.findViewById(R.id.comment_list);
        ImageView like = comments.getExpandableListAdapter().getGroupView(0, true, null, comments).findViewById(R.id.comment_item_like);
        like.performClick();
        assertEquals(new PorterDuffColorFilter(Color.parseColor("#FF5C5C"), PorterDuff.Mode.SRC_ATOP), like.getColorFilter());
        like.performClick();
        assertEquals(new PorterDuffColorFilter(Color.parseColor("#aaaaaa"), PorterDuff.Mode.SRC_ATOP), like.getColorFilter());
    }

    @Test
    public void j19_collectThenUncollectAVideo() {
        // The map is article 3's live row, so its collect_num is read after each click.
        VideoDetailsActivity v = video("13900051900", "3");
        Map<String, Object> a = ST.find("see", "id", 3);
        v.findViewById(R.id.add_sc_img).performClick();
        AppDriver.run(1500);
        assertEquals("收藏成功", toast());
        assertEquals(1, mine("see_collect").size());
        // The shown count matches the back end's after collecting, and again after uncollecting.
        assertEquals(String.valueOf(a.get("collect_num")), text(v, R.id.sc_num));
        v.findViewById(R.id.add_sc_img).performClick();
        AppDriver.run(1500);
        assertEquals("已取消收藏", toast());
        assertTrue(mine("see_collect").isEmpty());
        assertEquals(String.valueOf(a.get("collect_num")), text(v, R.id.sc_num));
    }

    @Test
    public void j20_searchByKeywordOrTagAndKeepHistory() {
        // The first hot tag and the history are checked before any search; history starts hidden.
        Fragment hot = hotSpot("13900052000", "0");
        hot.getView().findViewById(R.id.search_icon).performClick();
        Activity s = AppDriver.next(5000);
        AppDriver.run(1000);
        assertEquals("手机", ((TextView) ((ViewGroup) s.findViewById(R.id.hot_layout)).getChildAt(0)).getText().toString());
        assertEquals(View.GONE, s.findViewById(R.id.history_layout).getVisibility());
        // An empty search starts no results screen.
        s.findViewById(R.id.te_sou).performClick();
        assertNull(started());
        ((EditText) s.findViewById(R.id.ed_text)).setText("定投");
        s.findViewById(R.id.te_sou).performClick();
        SearchListActivity results = (SearchListActivity) AppDriver.next(5000);
        AppDriver.run(1000);
        assertEquals("定投", text(results, R.id.tv_head_title));
        assertEquals(List.of("3"), ids(list(results, R.id.data_list)));
        ((ViewGroup) s.findViewById(R.id.hot_layout)).getChildAt(0).performClick();
        assertEquals(List.of("1"), ids(list(AppDriver.next(5000), R.id.data_list)));
        hot.getView().findViewById(R.id.search_icon).performClick();
        Activity again = AppDriver.next(5000);
        AppDriver.run(1000);
        ViewGroup history = again.findViewById(R.id.history_layout);
        // History lists the later search first: the tag search, then the keyword.
        assertEquals("手机", ((TextView) history.getChildAt(0)).getText().toString());
        assertEquals("定投", ((TextView) history.getChildAt(1)).getText().toString());
    }

    /** Search results: paying refused, failed or unreadable closes the payment dialog. */
    @Test
    public void j20_refusedFailedOrUnreadablePaymentInResultsClosesTheDialog() {
        // The search for this keyword lists paid article 8.
        ListView l = list(search(hotSpot("13900052001", "3.00"), "误区"), R.id.data_list);
        refusedThenFailedPaymentsCloseTheDialog(l, "8");
        // An unreadable reply also closes the dialog; no read row is ever written.
        assertFalse(pay(l, "8", GARBLED).isShowing());
        assertTrue(mine("see_read").isEmpty());
    }

    /** Search results: a failed first load closes its spinner, and the recreated screen asks again. */
    @Test
    public void j20_failedFirstLoadClosesItsSpinnerAndRecreatedResultsLoad() {
        Fragment hot = hotSpot("13900052002", "0");
        // Only the results' first load fails; the route is restored before recreation.
        Handler real = AppDriver.route("index/see_category_list", FAILS);
        SearchListActivity results;
        try {
            results = search(hot, "路由器");
            assertFalse(last(RoundProgressDialog.class).isShowing());
        } finally {
            AppDriver.route("index/see_category_list", real);
        }
        // The recreated results screen must ask again and list article 2.
        results = controller(results).recreate().get();
        AppDriver.run(1500);
        assertEquals(List.of("2"), ids(list(results, R.id.data_list)));
    }

    /** Search results: a recycled three-picture row bound to an article with two pictures shows no third picture. */
    @Test
    public void j20_recycledThreePictureRowDropsTheThirdPicture() {
        // is_recommend "0" keeps the article out of recommend, but it still matches the search.
        Map<String, Object> two = twoPictures("跑步装备两张图", "0");
        try {
            ListView l = list(search(hotSpot("13900052003", "0"), "跑步"), R.id.data_list);
            assertTrue(placeholder(thirdPictureRecycled(l, "8", String.valueOf(two.get("id")))));
        } finally {
            ST.table("see").remove(two);
        }
    }

    @Test
    public void j21_curatedTabGridFeedAndPayingOnTheLiveBalance() {
        // Curated feed item 22 costs 1.00: 3.00 becomes 2.00 after paying.
        hotSpot("13900052100", "3.00");
        news.findViewById(R.id.rd_ofchoice).performClick();
        AppDriver.run(2000);
        Fragment of = frag(news.getSupportFragmentManager().getFragments(), OfChoiceFragment.class, null);
        GridView grid = of.getView().findViewById(R.id.ofchoice_item_button);
        assertEquals(5, grid.getCount());
        ListView feed = list(of.getView(), R.id.ofchoice_list);
        assertEquals(List.of("27", "26", "25", "24", "23", "22", "21"), ids(feed));
        // Lowering the back end's row to 0.20 triggers the app's own low-balance toast, so the app
        // checks the live balance here.
        user.put("ttx_coin", "0.20");
        tap(feed, "22");
        yes();
        assertEquals("TTX余额不足", toast());
        assertTrue(mine("see_read").isEmpty());
        user.put("ttx_coin", "3.00");
        tap(feed, "22");
        yes();
        assertEquals("手把手教你包饺子", text(AppDriver.next(5000), R.id.video_title));
        assertEquals("2.00", ttx());
    }

    /** Curated feed: a failed or unreadable payment reply closes the payment dialog. */
    @Test
    public void j21_failedOrUnreadablePaymentReplyClosesTheDialog() {
        // A balance still at 3.00 shows that neither failed reply charged anything.
        hotSpot("13900052101", "3.00");
        ListView feed = list(curated().getView(), R.id.ofchoice_list);
        assertFalse(pay(feed, "22", FAILS).isShowing());
        assertFalse(pay(feed, "22", GARBLED).isShowing());
        assertEquals("3.00", ttx());
    }

    @Test
    public void j22_curatedChannelListAndMoreCell() {
        // Cell 4 of the curated grid opens the drawer; cell 0 opens channel 22 and 21's list
        // screen.
        hotSpot("13900052200", "0");
        news.findViewById(R.id.rd_ofchoice).performClick();
        AppDriver.run(2000);
        Fragment of = frag(news.getSupportFragmentManager().getFragments(), OfChoiceFragment.class, null);
        GridView grid = of.getView().findViewById(R.id.ofchoice_item_button);
        grid.performItemClick(grid.getChildAt(4), 4, 0);
        frames(news);
        assertTrue(((DrawerLayout) of.getView().findViewById(R.id.drawer_layout_home)).isDrawerVisible(of.getView().findViewById(R.id.right_draw)));
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Activity all = AppDriver.next(5000);
        AppDriver.run(1000);
        assertEquals("美食", text(all, R.id.tv_head_title));
        assertEquals(List.of("22", "21"), ids(list(all, R.id.data_list)));
    }

    /** Curated channel list: paying refused or failed closes the payment dialog. */
    @Test
    public void j22_refusedOrFailedPaymentInAChannelListClosesTheDialog() {
        // Paying for item 22 from the channel list screen, reached through grid cell 0.
        hotSpot("13900052201", "3.00");
        GridView grid = curated().getView().findViewById(R.id.ofchoice_item_button);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Activity all = AppDriver.next(5000);
        AppDriver.run(1000);
        ListView l = list(all, R.id.data_list);
        refusedThenFailedPaymentsCloseTheDialog(l, "22");
        assertTrue(mine("see_read").isEmpty());
    }

    @Test
    public void j23_myCollections() {
        // Collections are listed newest first, and a collected video opens its video screen.
        hotSpot("13900052300", "0");
        Activity mine = collections("21", "3");
        ListView l = list(mine, R.id.data_list);
        assertEquals(List.of("3", "21"), ids(l));
        tap(l, "3");
        assertEquals("三分钟看懂基金定投", text(AppDriver.next(5000), R.id.video_title));
    }

    /** My collections: the first pull-up asks for page 1; paying refused or failed closes the payment dialog. */
    @Test
    public void j23_collectionsPageOnFromPageOneAndFailedPaymentClosesTheDialog() {
        // The first pull-up must ask for page 1, and only once.
        hotSpot("13900052301", "3.00");
        Activity mine = collections("21", "8");
        ListView l = list(mine, R.id.data_list);
        assertEquals(List.of("8", "21"), ids(l));
        int from = AppDriver.backend().accessLog.size();
        pull(l, true);
        List<String> asked = requests(from, "collect/list_collect");
        assertEquals(1, asked.size());
        assertTrue(asked.get(0), asked.get(0).contains("page=1"));
        refusedThenFailedPaymentsCloseTheDialog(l, "8");
        assertTrue(mine("see_read").isEmpty());
    }

    /** My collections: a failed first load closes its spinner; after an unreadable reply a later good one shows the list. */
    @Test
    public void j23_failedOrUnreadableLoadsGiveWayToTheList() {
        // A failed first load, then an unreadable refresh, leave the list hidden; routes restored
        // in finally.
        hotSpot("13900052302", "0");
        Handler real = AppDriver.route("collect/list_collect", FAILS);
        Activity mine;
        try {
            mine = collections("3");
            assertFalse(last(RoundProgressDialog.class).isShowing());
            AppDriver.route("collect/list_collect", GARBLED);
            pull(list(mine, R.id.data_list), false);
            assertEquals(View.GONE, mine.findViewById(R.id.data_list).getVisibility());
        } finally {
            AppDriver.route("collect/list_collect", real);
        }
        // The lifecycle pass must load again, now with the real handler, and show the list.
        controller(mine).pause().stop().restart().start().resume(); // the user leaves the app and comes back
        AppDriver.run(1500);
        assertEquals(View.VISIBLE, mine.findViewById(R.id.data_list).getVisibility());
        assertEquals(List.of("3"), ids(list(mine, R.id.data_list)));
    }
}
