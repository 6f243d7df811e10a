/*
 * Runs the app in study mode, which the server config turns on with see_off "1". The stub store's
 * shared config is set to "1" before each test and back to "0" after it. Each test logs in through
 * AppDriver, taps a bottom tab and lets the looper run, then checks the study screens: subject
 * tabs with question lists, answer pages in a WebView, grade channels and their drawer, the help
 * board, answer records and the me tab. The private helpers read question titles, account for
 * header rows and join tab labels. Lists page with pull-up, and an empty next page must leave
 * their rows as they were.
 */
package com.android.tiantianhaokan.two;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.android.tiantianhaokan.AppDriver;
import com.android.tiantianhaokan.R;
import com.android.tiantianhaokan.ui.InformationActivity;
import com.android.tiantianhaokan.ui.MyCollectListActivity;
import com.android.tiantianhaokan.ui.NewsActivity;
import com.android.tiantianhaokan.ui.SettingsActivity;
import com.android.tiantianhaokan.ui.WebViewActivity;
import com.github.mikephil.charting.charts.LineChart;
import com.google.android.material.tabs.TabLayout;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Reply;

/** Study mode (config see_off "1"), jobs 70-76, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class StudyModeTest {

    @Before
    public void studyMode() {
        AppDriver.backend().store.config().put("see_off", "1");
    }

    @After
    public void normalMode() {
        // The restore runs after every test, failed ones too, so study mode does not leak into
        // other test classes that share the store.
        AppDriver.backend().store.config().put("see_off", "0");
    }

    /**
     * Logs in with the seeded account, taps the given bottom tab and gives its first loads 1500 ms
     * of looper time.
     */
    private static Activity start(int tab) {
        Activity news = AppDriver.login("13800000001", "test123");
        news.findViewById(tab).performClick();
        AppDriver.run(1500);
        return news;
    }

    private static List<String> titles(ListView list) {
        List<String> out = new ArrayList<>();
        // The lists load asynchronously, so this waits until the adapter exists and holds a row
        // past its header views. Only GradeListBean.DataBean items are collected, which skips
        // headers and any other items.
        AppDriver.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount(), 5000);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof GradeListBean.DataBean) {
                out.add(((GradeListBean.DataBean) item).getTitle());
            }
        }
        return out;
    }

    private static ListView rows(View root, int id) {
        return ((PullToRefreshListView) root.findViewById(id)).getRefreshableView();
    }

    private static void tapRow(ListView list, int row) {
        // The pull-to-refresh list puts header views first, so a data row's adapter position is
        // shifted by their count. Row 0 is the first question.
        int pos = row + list.getHeaderViewsCount();
        // The child at pos must already be laid out, so only rows on screen can be tapped this
        // way.
        list.performItemClick(list.getChildAt(pos), pos, pos);
    }

    private static String tabs(TabLayout tabs) {
        // Joins the tab labels with single spaces and trims the end, so one string compare checks
        // every tab in order, e.g. "数学 语文 英语".
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            out.append(tabs.getTabAt(i).getText()).append(' ');
        }
        return out.toString().trim();
    }

    /** The rows of the list or grid with that id. */
    private static int count(View root, int id) {
        return ((AdapterView<?>) root.findViewById(id)).getAdapter().getCount();
    }

    private static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
            // The \A delimiter makes next() return the whole stream as one token.
            return s.useDelimiter("\\A").next();
        }
    }

    /** J70: subjects from demo/see_cate as tabs, each tab the questions of its type; the subjects are cached. */
    @Test
    public void studyQuestionsBySubject() {
        Activity news = start(R.id.rd_hotspot);
        TabLayout tabLayout = news.findViewById(R.id.category_tab);
        assertEquals("数学 语文 英语", tabs(tabLayout));
        ViewPager pager = news.findViewById(R.id.viewpager);
        // The adapter's items are one fragment per subject; item 0's view holds the math list.
        StudyFragmentPagerAdapter adapter = (StudyFragmentPagerAdapter) pager.getAdapter();
        ListView math = rows(adapter.getItem(0).getView(), R.id.mylistView);
        assertEquals(Arrays.asList("12 × 8 = ?", "一个长方形长6厘米、宽4厘米，面积是多少？"), titles(math));
        // The next page is empty, so the two math questions must not be added twice.
        AppDriver.pullUp(math); // the next page is empty: nothing is added twice
        assertEquals(Arrays.asList("12 × 8 = ?", "一个长方形长6厘米、宽4厘米，面积是多少？"), titles(math));
        // Selecting the third tab creates the English page, and 1500 ms lets its list arrive.
        tabLayout.getTabAt(2).select();
        AppDriver.run(1500);
        ListView english = rows(adapter.getItem(2).getView(), R.id.mylistView);
        assertEquals(2, titles(english).size());
        assertTrue(titles(english).get(0).startsWith("Choose the right word"));

        // the subjects come from the cache from now on: a changed server list is not asked for
        Map<String, Object> cate = AppDriver.backend().store.table("demo_cate").get(0);
        // The first subject is renamed on the server. A reopened NewsActivity that still shows 数学
        // proves the tabs come from the cache.
        cate.put("name", "奥数");
        try {
            Activity again = AppDriver.open(new Intent(RuntimeEnvironment.getApplication(), NewsActivity.class));
            AppDriver.run(1500);
            assertEquals("数学 语文 英语", tabs(again.findViewById(R.id.category_tab)));
        } finally {
            // The name is restored so later tests see the seeded subjects.
            cate.put("name", "数学");
        }
    }

    /** J71: a question row opens the answer analysis; its page is served and checks the answer sent from it. */
    @Test
    public void answerAnalysis() throws Exception {
        Activity news = start(R.id.rd_hotspot);
        // Tapping the first question row opens the answer page.
        tapRow(rows(news.getWindow().getDecorView(), R.id.mylistView), 0);
        Activity web = AppDriver.next(3000);
        assertEquals("答题解析", ((TextView) web.findViewById(R.id.tv_head_title)).getText().toString());
        WebView view = web.findViewById(R.id.webview_content);
        String url = shadowOf(view).getLastLoadedUrl();
        // The analysis page is a fixed URL on the study host, and the page served there contains
        // the question.
        assertEquals("http://study.example/answer", url);
        assertTrue(fetch(url).contains("12 × 8 = ?"));
        // an alert of the page's script is answered, so the script goes on
        boolean[] answered = {false};
        // The JsResult's callback records when the app confirms the alert.
        JsResult alert = new JsResult(r -> answered[0] = true);
        // onJsAlert returning true means the app took the alert, and it must also confirm the
        // result for the page script to continue.
        assertTrue(shadowOf(view).getWebChromeClient().onJsAlert(view, url, "提示", alert));
        assertTrue(answered[0]);

        // the page's form is an http link: it loads in place, and the reply judges the choice sent
        String sent = url + "?d1=B";
        // shouldOverrideUrlLoading returns true and loads the http URL itself in the same WebView.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, sent));
        assertEquals(sent, shadowOf(view).getLastLoadedUrl());
        // d1=B is the choice sent, and the served reply judges it correct.
        assertTrue(fetch(sent).contains("回答正确"));
        // any other scheme goes to another app
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "tel:10086");
        // A tel: link is not loaded in the WebView; an ACTION_VIEW intent is started for it
        // instead.
        assertEquals(Intent.ACTION_VIEW, shadowOf(web).getNextStartedActivity().getAction());
    }

    /** J72: recommended questions and channel grid; a channel, or one from the "more" drawer, opens its list. */
    @Test
    public void gradeChannelsAndLists() {
        Activity news = start(R.id.rd_ofchoice);
        ListView recommended = rows(news.getWindow().getDecorView(), R.id.ofchoice_list);
        assertEquals(Arrays.asList("5 + 7 = ?", "下列哪个数是偶数？", "0.25 化成分数是？"), titles(recommended));
        AppDriver.pullUp(recommended); // the next page is empty: nothing is added twice
        assertEquals(Arrays.asList("5 + 7 = ?", "下列哪个数是偶数？", "0.25 化成分数是？"), titles(recommended));
        GridView grid = news.findViewById(R.id.ofchoice_item_button);
        // The grid shows 5 cells: four channels and a last 更多 cell.
        assertEquals(5, grid.getChildCount());
        assertEquals("更多", ((TextView) grid.getChildAt(4).findViewById(R.id.ofchoice_item_txt)).getText().toString());

        // Cell 1 opens the channel list titled 二年级. It holds one question, and pull-up adds
        // nothing.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Activity list = AppDriver.next(3000);
        assertEquals("二年级", ((TextView) list.findViewById(R.id.tv_head_title)).getText().toString());
        ListView rows = rows(list.getWindow().getDecorView(), R.id.data_list);
        assertEquals(Arrays.asList("100厘米等于几米？"), titles(rows));
        AppDriver.pullUp(rows);
        assertEquals(Arrays.asList("100厘米等于几米？"), titles(rows));
        tapRow(rows, 0);
        // A row of the channel list opens StudyWebViewActivity.
        assertEquals(StudyWebViewActivity.class.getName(), AppDriver.next(3000).getComponentName().getClassName());

        // the last cell opens the drawer of all channels instead of a list
        DrawerLayout drawer = news.findViewById(R.id.drawer_layout_home);
        grid.performItemClick(grid.getChildAt(4), 4, 4);
        View decor = news.getWindow().getDecorView();
        // A canvas the size of the window, backed by a bitmap, so that drawing the decor view
        // advances the drawer's slide.
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        AppDriver.until(() -> {
            decor.draw(canvas); // the drawer slides as it is drawn
            return drawer.isDrawerOpen(news.findViewById(R.id.right_draw));
        }, 3000);
        // The 更多 cell opens the drawer and starts no activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        GridView all = news.findViewById(R.id.more_channer_item);
        // The drawer lists all 6 channels, and the last one opens the list titled 六年级.
        assertEquals(6, all.getChildCount());
        all.performItemClick(all.getChildAt(5), 5, 5);
        Activity six = AppDriver.next(3000);
        assertEquals("六年级", ((TextView) six.findViewById(R.id.tv_head_title)).getText().toString());
        assertEquals(Arrays.asList("圆的周长公式是？"), titles(rows(six.getWindow().getDecorView(), R.id.data_list)));
    }

    /** J73: the score chart shows the tapped subject; the ask and answer dialogs check their fields. */
    @Test
    public void helpBoard() {
        Activity news = start(R.id.rd_business);
        LineChart chart = news.findViewById(R.id.chart);
        // The chart is drawn once so its points are laid out before a touch can hit one.
        chart.draw(new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888)));
        long t = SystemClock.uptimeMillis();
        // A touch at the right edge near the top selects the last point. Its subject and score
        // then show below the chart: 地理 with 85.0.
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, chart.getWidth() - 1, 10, 0));
        assertEquals("地理", ((TextView) news.findViewById(R.id.subject_text)).getText().toString());
        assertEquals("85.0", ((TextView) news.findViewById(R.id.time_text)).getText().toString());

        news.findViewById(R.id.my_want_guadan).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.sure).performClick();
        // The ask dialog checks the subject first, then the content. It submits and closes only
        // once both are filled.
        assertEquals("请提问科目", ShadowToast.getTextOfLatestToast());
        ((EditText) ask.findViewById(R.id.buy_nub_edit)).setText("数学");
        ask.findViewById(R.id.sure).performClick();
        assertEquals("请提问内容", ShadowToast.getTextOfLatestToast());
        ((EditText) ask.findViewById(R.id.content)).setText("1+1=?");
        ask.findViewById(R.id.sure).performClick();
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertFalse(ask.isShowing());

        ListView posts = news.findViewById(R.id.list_view);
        // The board holds six posts.
        assertEquals(6, posts.getAdapter().getCount());
        // The answer action of the second post opens the answer dialog. An empty answer only shows
        // a toast and keeps the dialog open.
        posts.getChildAt(1).findViewById(R.id.text_view).performClick();
        Dialog answer = ShadowDialog.getLatestDialog();
        answer.findViewById(R.id.sure).performClick();
        assertEquals("请输入答案", ShadowToast.getTextOfLatestToast());
        assertTrue(answer.isShowing());
        ((EditText) answer.findViewById(R.id.ed_text)).setText("大食");
        answer.findViewById(R.id.sure).performClick();
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertFalse(answer.isShowing());
    }

    /** J74: my answers and my questions, each with its three tabs. */
    @Test
    public void myAnswersAndQuestions() {
        Activity news = start(R.id.rd_business);
        news.findViewById(R.id.my_guadan).performClick();
        Activity mine = AppDriver.next(3000);
        assertEquals("我的答题", ((TextView) mine.findViewById(R.id.title)).getText().toString());
        // 我的答题 has three tabs, and the my_jiedan row opens 我的问题.
        assertEquals("待完成 已完成 无效", tabs(mine.findViewById(R.id.tablayout)));
        news.findViewById(R.id.my_jiedan).performClick();
        assertEquals("我的问题", ((TextView) AppDriver.next(3000).findViewById(R.id.title)).getText().toString());
    }

    /** J75: the answer records. */
    @Test
    public void answerRecords() {
        Activity news = start(R.id.rd_wallet);
        ListView records = news.findViewById(R.id.liat_view);
        // There are 12 answer records. The first row shows the subject with its id and the
        // duration in minutes.
        assertEquals(12, records.getAdapter().getCount());
        View first = records.getChildAt(0);
        assertEquals("数学：U12598", ((TextView) first.findViewById(R.id.id)).getText().toString());
        assertEquals("时长：5分钟", ((TextView) first.findViewById(R.id.long_time)).getText().toString());
    }

    /** J76: study-mode me: the profile, and each row reaches its screen (customer service: the config's kefu page). */
    @Test
    public void studyModeMe() {
        Activity news = start(R.id.rd_me);
        // The profile shows the seeded account's name and ID.
        assertEquals("小明", ((TextView) news.findViewById(R.id.user_name)).getText().toString());
        assertEquals("ID:100001", ((TextView) news.findViewById(R.id.user_id)).getText().toString());
        // rows and screens are parallel arrays: clicking each row must start the screen at the
        // same index.
        int[] rows = {R.id.information_info, R.id.custom_service, R.id.my_collect_layout, R.id.settings};
        Class<?>[] screens = {InformationActivity.class, WebViewActivity.class, MyCollectListActivity.class, SettingsActivity.class};
        for (int i = 0; i < rows.length; i++) {
            news.findViewById(rows[i]).performClick();
            Activity screen = AppDriver.next(3000);
            assertEquals(screens[i], screen.getClass());
            if (screen instanceof WebViewActivity) {
                // Customer service opens WebViewActivity with the config's kefu URL as its url
                // extra.
                assertEquals(AppDriver.backend().store.config().get("kefu"), screen.getIntent().getStringExtra("url"));
            }
        }
    }

    /** J72: a channel list whose first rows failed and that is then recreated (state saved) loads its rows. */
    @Test
    public void gradeListRecreatedBeforeItsRows() {
        Activity news = start(R.id.rd_ofchoice);
        GridView grid = news.findViewById(R.id.ofchoice_item_button);
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        // The intent started by the grid click is captured, so the activity can be built by hand
        // while the failing route is in place.
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<GradeListActivity> list;
        // refined_list answers 500 during the first load, so the list shows no_data. The old
        // handler is restored before recreating.
        stubserver.Handler refined = AppDriver.route("demo/refined_list", r -> Reply.html("x").status(500));
        try {
            list = Robolectric.buildActivity(GradeListActivity.class, open).setup();
            AppDriver.run(1500);
        } finally {
            AppDriver.route("demo/refined_list", refined);
        }
        assertEquals(View.VISIBLE, list.get().findViewById(R.id.no_data).getVisibility());
        // recreate saves and restores the activity's state. The new instance must ask for its rows
        // again and show the one question.
        list.recreate();
        assertEquals(Arrays.asList("100厘米等于几米？"), titles(rows(list.get().getWindow().getDecorView(), R.id.data_list)));
    }

    /** J70, J72-J75: each study-mode tab whose view is rebuilt (detached and attached again) shows its lists once. */
    @Test
    public void tabsRebuiltShowTheirListsOnce() {
        FragmentActivity news = (FragmentActivity) start(R.id.rd_hotspot);
        // Each tab is opened once, so all four study fragments exist before their views are
        // rebuilt.
        for (int tab : new int[]{R.id.rd_ofchoice, R.id.rd_business, R.id.rd_wallet}) {
            news.findViewById(tab).performClick();
            AppDriver.run(1500);
        }
        FragmentManager fm = news.getSupportFragmentManager();
        for (String tag : new String[]{"mStudyFragment", "mGradeFragment", "mHelpFragment", "mThreeFragment"}) {
            Fragment f = fm.findFragmentByTag(tag);
            // Detach then attach destroys and rebuilds each fragment's view while keeping the
            // fragment itself.
            fm.beginTransaction().detach(f).commitNow();
            fm.beginTransaction().attach(f).commitNow();
        }
        AppDriver.run(1500);
        // After the rebuild each view holds its first counts: 3 subjects, 6 channels, 6 posts and
        // 12 records. So a load that runs again must not append a second copy.
        assertEquals("数学 语文 英语", tabs(fm.findFragmentByTag("mStudyFragment").getView().findViewById(R.id.category_tab)));
        assertEquals(6, count(fm.findFragmentByTag("mGradeFragment").getView(), R.id.more_channer_item));
        assertEquals(6, count(fm.findFragmentByTag("mHelpFragment").getView(), R.id.list_view));
        assertEquals(12, count(fm.findFragmentByTag("mThreeFragment").getView(), R.id.liat_view));
    }
}
