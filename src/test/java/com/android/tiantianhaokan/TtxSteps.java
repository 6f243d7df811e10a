/*
 * Supplies the steps of the TTX trading tests. It writes back-end data straight into the Store:
 * test users with wallet codes, orders and price points. It reaches screens by logging in through
 * the real login screen, then finds, taps, swipes and reads views. Data must be written before the
 * screen that loads it is opened. The screen helpers first clear SharedPMananger.sharedp and the
 * saved account, so an earlier session cannot log in by itself. Most steps end in AppDriver.run or
 * until, so replies and posted work finish before the next step reads views.
 */
package com.android.tiantianhaokan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.android.tiantianhaokan.bean.OderListBean;
import com.android.tiantianhaokan.ui.NewsActivity;
import com.android.tiantianhaokan.util.SharedPMananger;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

/** The taps of a user on the TTX screens, and orders and users of a test's own on the back end. */
final class TtxSteps {
    private TtxSteps() {
    }

    static Store store() {
        return AppDriver.backend().store;
    }

    /** A user of the test's own with its own wallet code, pay password 123456. */
    static Map<String, Object> user(String mobile, String ttx) {
        Map<String, Object> u = AppDriver.newUser(mobile, ttx, "123456");
        // The wallet code is "TTX" plus the mobile, e.g. TTX13900000300, so every test user's code
        // differs.
        u.put("money_host", "TTX" + mobile);
        return u;
    }

    /** An order the poster put up (type 1 sell, 2 buy) and the taker took (null: still open); the seller's coins frozen. */
    static Map<String, Object> order(Map<String, Object> poster, Map<String, Object> taker, String type, String num, String status) {
        // Ids come from the Store per table. The order number is "T6" plus the id, so id 12 gives
        // T612.
        long id = store().nextId("ttx_orders");
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("id", id);
        o.put("t_order_sn", "T6" + id);
        o.put("order_type", type);
        o.put("user_id", poster.get("id"));
        // An open order has deal_user_id 0L rather than null.
        o.put("deal_user_id", taker == null ? 0L : taker.get("id"));
        o.put("t_num", num);
        // prices() sorts oldest first, so its last entry is the newest price.
        o.put("t_price", prices().get(prices().size() - 1).get("ttx_price")); // a release makes it the market price
        o.put("t_amount", num);
        o.put("status", status);
        // Only status "4" orders carry an image path in certificates; all others carry an empty
        // string.
        o.put("certificates", "4".equals(status) ? "/uploads/v.png" : "");
        o.put("comp", new java.util.ArrayList<>());
        // createtime is in seconds.
        o.put("createtime", System.currentTimeMillis() / 1000);
        store().table("ttx_orders").add(o);
        // A type "1" order is sold by its poster; any other type is sold by its taker. An open
        // order that is not type "1" has no seller, so no coins are frozen. dj_ttx_coin is set to
        // num, not added to it.
        Map<String, Object> seller = "1".equals(type) ? poster : taker;
        if (seller != null) {
            seller.put("dj_ttx_coin", num);
        }
        return o;
    }

    /** The price points, oldest first. */
    static List<Map<String, Object>> prices() {
        // Sorts a copy, so the table's own order stays as it is; every point must have a numeric
        // time.
        List<Map<String, Object>> ps = new ArrayList<>(store().table("ttx_prices"));
        ps.sort((a, b) -> Long.compare(((Number) a.get("time")).longValue(), ((Number) b.get("time")).longValue()));
        return ps;
    }

    static Activity tab(String mobile, int tabId) {
        SharedPMananger.sharedp = null; // the app's static holder would keep the previous test's prefs
        SharedPMananger.remove("account"); // no auto-login as the user before
        Activity news = AppDriver.login(mobile, "test123");
        // Lets the main screen load before the tab is tapped.
        AppDriver.run(300);
        click(news.findViewById(tabId));
        return news;
    }

    /** Logs in as tab does, but builds the main screen here: the test drives its lifecycle (leave, return, recreate). */
    static ActivityController<NewsActivity> news(String mobile) {
        SharedPMananger.sharedp = null;
        SharedPMananger.remove("account");
        Activity login = AppDriver.launch();
        ((EditText) login.findViewById(R.id.password_login_et)).setText(mobile);
        ((EditText) login.findViewById(R.id.et_password_num)).setText("test123");
        login.findViewById(R.id.login_button).performClick();
        return screen(NewsActivity.class);
    }

    /** Waits for the screen the app starts next and builds it with a controller. */
    static <T extends Activity> ActivityController<T> screen(Class<T> type) {
        // A one-element array lets the lambda keep the intent. getNextStartedActivity takes each
        // entry off the queue, so entries without a component are dropped while polling for up to
        // 10000 ms.
        Intent[] started = new Intent[1];
        AppDriver.until(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && started[0].getComponent() != null, 10000);
        // The controller runs the new activity through setup, so the test can later drive its
        // lifecycle through c.
        ActivityController<T> c = Robolectric.buildActivity(type, started[0]).setup();
        AppDriver.run(1000);
        return c;
    }

    /** The fragment manager of the main screen's fragment with this tag (its dialogs live there). */
    static FragmentManager children(Activity news, String tag) {
        // A tag that matches no fragment makes this throw a NullPointerException.
        return ((FragmentActivity) news).getSupportFragmentManager().findFragmentByTag(tag).getChildFragmentManager();
    }

    /** The window of the dialog fragment with this tag in that fragment manager. */
    static View dialog(FragmentManager fm, String tag) {
        return ((DialogFragment) fm.findFragmentByTag(tag)).getDialog().getWindow().getDecorView();
    }

    /**
     * Opens the dialog behind opener and closes it before its balance reply comes, then opens it again and
     * recreates the screen with it shown (e.g. a rotation); returns the restored dialog's window.
     */
    static View closedAtOnceThenRecreated(ActivityController<NewsActivity> c, int opener, String host, DialogFragment shown, String tag) {
        // The first opening is dismissed at once, and the 1000 ms run lets the balance reply
        // arrive while no dialog is shown. Then the dialog opens again and the screen is recreated
        // with it showing.
        c.get().findViewById(opener).performClick();
        FragmentManager fm = children(c.get(), host);
        fm.executePendingTransactions();
        shown.dismiss();
        fm.executePendingTransactions();
        AppDriver.run(1000);

        click(c.get().findViewById(opener));
        c.recreate();
        AppDriver.run(1000);
        return dialog(children(c.get(), host), tag);
    }

    /** The order numbers a list holds, in its order. */
    static List<String> orderNumbers(ListView list) {
        List<String> sns = new ArrayList<>();
        ListAdapter a = list.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            // Only order items are counted; any other adapter items are skipped.
            if (a.getItem(i) instanceof OderListBean.DataBean) {
                sns.add(((OderListBean.DataBean) a.getItem(i)).getT_order_sn());
            }
        }
        return sns;
    }

    /** Logs in, opens the trading tab and taps my_guadan or my_jiedan. */
    static Activity myOrders(String mobile, int button) {
        click(tab(mobile, R.id.rd_business).findViewById(button));
        // The button starts a separate activity, which next waits for and returns.
        Activity my = AppDriver.next(5000);
        AppDriver.run(1000);
        return my;
    }

    static void click(View v) {
        v.performClick();
        AppDriver.run(1200);
    }

    /** Waits for the toast a reply brings. */
    static void toast(String text) {
        AppDriver.until(() -> text.equals(ShadowToast.getTextOfLatestToast()), 5000);
    }

    static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The visible view showing exactly this text, or null. */
    static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The whole text must match. The first match wins, searching depth-first and in child
        // order.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        // The instanceof test sits in the loop condition, so a view that is not a group ends the
        // loop at once.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View r = find(((ViewGroup) v).getChildAt(i), text);
            if (r != null) {
                return r;
            }
        }
        return null;
    }

    /** The list row that shows the order number of o, or null. */
    static View row(View root, Map<String, Object> o) {
        // Climbs from the label to the view whose parent is an AdapterView, which is the row. It
        // returns null when the label is missing or the climb reaches a parent that is not a View.
        View v = find(root, "订单号:" + o.get("t_order_sn"));
        while (v != null && !(v.getParent() instanceof AdapterView)) {
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        return v;
    }

    /** The view of the main screen's fragment with this tag (the tabs' views share ids). */
    static View frag(Activity news, String tag) {
        // Because the tabs share view ids, findViewById on the activity could return another tab's
        // view; this searches one fragment's view.
        return ((FragmentActivity) news).getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    /** The page of a ViewPager-held list the user is looking at. */
    static View page(Activity a) {
        return page(a.getWindow().getDecorView());
    }

    static View page(View root) {
        ViewPager vp = root.findViewById(R.id.viewpager);
        return ((FragmentPagerAdapter) vp.getAdapter()).getItem(vp.getCurrentItem()).getView();
    }

    static void draw(View v) {
        // Draws into a throwaway bitmap so the view's drawing code runs. The view must be laid
        // out, since a zero width or height makes createBitmap throw.
        v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** Scrolls to the bottom and pulls up past the end (load more), or to the top and pulls down (refresh). */
    static void pull(View root, boolean more) {
        NestedScrollView scroll = root.findViewById(R.id.nestedScrollView);
        // Scrolling to the content's height puts the view at its bottom, because NestedScrollView
        // clamps the position.
        scroll.scrollTo(0, more ? scroll.getChildAt(0).getHeight() : 0);
        AppDriver.run(500);
        View refresh = root.findViewById(R.id.refreshLayout);
        // The finger starts 10 px inside the bottom edge and moves 800 px up, or starts 10 px
        // inside the top edge and moves 800 px down.
        swipe(refresh, refresh.getWidth() / 2f, more ? refresh.getHeight() - 10 : 10, more ? -800 : 800);
    }

    /** A finger at (x, y) moved by dy and lifted. */
    static void swipe(View v, float x, float y, float dy) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves, 10 ms apart, each cover a tenth of dy. For dy -800, they reach y-80, y-160
        // and so on down to y-800, and the lift comes at 120 ms.
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + dy, 0));
        AppDriver.run(1500);
    }

    static void tapAt(View v, float x) {
        long t = SystemClock.uptimeMillis();
        // Taps at the view's vertical middle, with 50 ms between down and up.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, v.getHeight() / 2f, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, v.getHeight() / 2f, 0));
        AppDriver.run(300);
    }

    static String bal(Map<String, Object> u, String key) {
        // setScale(2) has no rounding mode, so "12.5" gives "12.50" but "1.234" throws an
        // ArithmeticException.
        return new java.math.BigDecimal(String.valueOf(u.get(key))).setScale(2).toPlainString();
    }

    static boolean shown(View v) {
        // Takes null, so it can check the results of find and row directly.
        return v != null && v.getVisibility() == View.VISIBLE;
    }
}
