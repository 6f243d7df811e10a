/*
 * Robolectric tests that drive the trading screens against a stub backend. Each test seeds users
 * and orders through the TtxSteps helpers and opens a screen. It acts through clicks, pulls and
 * dialogs, then checks both the text on screen and the backend's order and balance maps that the
 * helpers return. A test that needs a failing endpoint swaps its handler with AppDriver.route and
 * puts the old one back in a finally block, so later steps and later tests get normal replies
 * again. Toasts are checked right after the action that raises them, and AppDriver.run waits give
 * the asynchronous replies time to land.
 */
package com.android.tiantianhaokan;

import static com.android.tiantianhaokan.TtxSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.android.tiantianhaokan.fragment.AccountInfoDialogFragment;
import com.android.tiantianhaokan.fragment.BussinessDialogFragment;
import com.android.tiantianhaokan.ui.MyTTXActivity;
import com.android.tiantianhaokan.ui.NewsActivity;
import com.android.tiantianhaokan.util.TimeUtils;
import com.google.android.material.tabs.TabLayout;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Reply;

/** Jobs 25-37: the TTX market, the trading hall, posting and taking orders and carrying them through. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TtxTradingTest {

    /**
     * Price times are in seconds and are multiplied by 1000 into milliseconds before formatting.
     * The "MM-dd HH:mm" pattern is the one the chart's date label uses, so results compare
     * directly with tv_date.
     */
    private static String time(Map<String, Object> price) {
        return TimeUtils.dateToString(((Number) price.get("time")).longValue() * 1000L, "MM-dd HH:mm");
    }

    @Test
    public void marketShowsPriceAndTappedChartPointForDayAndWeek() {
        Activity news = tab("13800000003", R.id.rd_business);
        List<Map<String, Object>> prices = prices();
        // The list is oldest first, so the last entry is the newest price, which the header shows.
        Map<String, Object> last = prices.get(prices.size() - 1);
        assertEquals(String.valueOf(last.get("ttx_price")), text(news, R.id.rise_num));
        assertEquals("100000000.00", text(news, R.id.count_ttx_num));
        View chart = news.findViewById(R.id.chart);
        // The chart is drawn first so that it has a width, which the tap at its right edge below
        // relies on, and points to hit.
        draw(news.getWindow().getDecorView());
        tapAt(chart, 0); // the day line holds the last 24 prices, oldest left
        // With n prices the day line's leftmost point is index n-24. For example, 30 prices put
        // the left edge at index 6.
        assertEquals(time(prices.get(prices.size() - 24)), text(news, R.id.tv_date));
        tapAt(chart, chart.getWidth());
        assertEquals(time(last), text(news, R.id.tv_date));
        assertEquals(String.valueOf(last.get("ttx_price")), text(news, R.id.price));

        click(news.findViewById(R.id.data_week)); // the week line: the last price of each of 7 days
        List<String> days = new ArrayList<>();
        Map<String, Object> first = null;
        // This walks back from the newest price and records a price only on the first sighting of
        // each calendar day, which is that day's latest price. It stops after 7 distinct days, so
        // `first` ends as the latest price of the oldest of those days, the week line's leftmost
        // point.
        for (int i = prices.size() - 1; i >= 0 && days.size() < 7; i--) {
            String day = TimeUtils.dateToString(((Number) prices.get(i).get("time")).longValue() * 1000L, "yyyy-MM-dd");
            if (!days.contains(day)) {
                days.add(day);
                first = prices.get(i);
            }
        }
        String week = time(first);
        // The week data arrives asynchronously, so the chart is redrawn and tapped on each poll
        // until the label matches, for up to 5000 ms.
        AppDriver.until(() -> {
            draw(news.getWindow().getDecorView());
            tapAt(chart, 0);
            return week.equals(text(news, R.id.tv_date));
        }, 5000);
    }

    @Test
    public void hallPagesRefreshAndLoadMore() {
        // The fourth argument of order() is the coin amount, as the balance checks in the later
        // tests show. The last argument is the status, where "1" is open.
        Map<String, Object> seller = user("13900060001", "0");
        List<Map<String, Object>> mine = new ArrayList<>(); // the newest open sell orders, oldest first
        for (int i = 0; i < 25; i++) {
            mine.add(order(seller, null, "1", "1.00", "1"));
        }
        View market = frag(tab("13800000003", R.id.rd_business), "mBusinessFragment");
        // The count covers every open sell order in the table, including those seeded by other
        // tests. That is why the expectations below cap it with Math.min instead of using 25.
        int open = 0;
        for (Map<String, Object> o : store().table("ttx_orders")) {
            open += "1".equals(o.get("status")) && "1".equals(o.get("order_type")) ? 1 : 0;
        }
        ListView sell = page(market).findViewById(R.id.buysell_list);
        // A page holds 10 rows, so the first load shows 10 no matter how many orders are open.
        assertEquals(10, sell.getAdapter().getCount());
        // Selecting the last row puts the list at its end, which a load-more pull needs before it
        // fires.
        sell.setSelection(9); // the list scrolled to its end, then the page to its bottom
        AppDriver.run(300);
        ListAdapter rows = sell.getAdapter();
        // The adapter and first visible row are saved so the checks after the pull can prove that
        // the list was extended in place rather than rebuilt and scrolled back to the top.
        int top = sell.getFirstVisiblePosition();
        pull(market, true);
        assertEquals(Math.min(open, 20), sell.getAdapter().getCount());
        assertSame(rows, sell.getAdapter()); // a load-more keeps the list where the user scrolled it
        assertEquals(top, sell.getFirstVisiblePosition());

        // a load-more the server refused, then one it answers: that one brings the next page, none is skipped
        stubserver.Handler hall = AppDriver.route("ttxorder/ttx_hall", r -> Reply.fail("系统繁忙"));
        try {
            sell.setSelection(sell.getCount() - 1);
            pull(market, true);
        } finally {
            AppDriver.route("ttxorder/ttx_hall", hall);
        }
        // The refused load-more added nothing. The next successful one must then bring page 3,
        // reaching up to 30 rows, so the failed page must not have been counted.
        assertEquals(Math.min(open, 20), sell.getAdapter().getCount());
        sell.setSelection(sell.getCount() - 1);
        pull(market, true);
        assertEquals(Math.min(open, 30), sell.getAdapter().getCount());
        // The 25 seeded orders are the newest open ones, so the oldest of them sits at position 25
        // and needs all three pages.
        assertTrue(orderNumbers(sell).contains(mine.get(0).get("t_order_sn"))); // the 25th newest: on the third page

        // Order type "2" is a buy order, listed under tab 1. Its row offers the opposite side,
        // which is why the button reads "卖出".
        Map<String, Object> bid = order(seller, null, "2", "3.00", "1"); // a new buy order, seen after a pull
        ((TabLayout) market.findViewById(R.id.tablayout)).getTabAt(1).view.performClick();
        AppDriver.run(1000);
        assertEquals(1, ((ViewPager) market.findViewById(R.id.viewpager)).getCurrentItem());
        // The false argument here is the pull down that refreshes the page, so the new order
        // placed after the first load appears.
        pull(market, false);
        assertEquals("卖出", text(row(page(market), bid), R.id.text_buy_or_sell));
    }

    @Test
    public void takingAHallOrderMovesItToBothPartiesOrders() {
        // The buyer is the logged-in user who takes the seller's open sell order.
        Map<String, Object> seller = user("13900060002", "0"), buyer = user("13900060003", "0");
        Map<String, Object> o = order(seller, null, "1", "5.00", "1");
        View market = frag(tab("13900060003", R.id.rd_business), "mBusinessFragment");
        // a reply that is no answer of the API (a proxy's page) leaves the order as it was
        stubserver.Handler take = AppDriver.route("ttxorder/ttx_order_in", r -> Reply.html("<html>busy</html>"));
        try {
            click(row(page(market), o).findViewById(R.id.text_buy_or_sell));
            click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE));
        } finally {
            AppDriver.route("ttxorder/ttx_order_in", take);
        }
        assertEquals("1", o.get("status"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        click(row(page(market), o).findViewById(R.id.text_buy_or_sell));
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE));
        toast("接单成功，请尽快完成交易");
        // A successful take opens the taker's orders list. Type "2" selects the taken-orders mode,
        // titled "我的接单".
        Activity mine = AppDriver.next(5000);
        AppDriver.run(1000);
        assertEquals("2", mine.getIntent().getStringExtra("type"));
        assertEquals("我的接单", text(mine, R.id.title));
        assertEquals("确认付款", text(row(page(mine), o), R.id.exchange_status));
        // A taken order moves to status "3", awaiting payment, and records the taker as
        // deal_user_id. It also leaves the hall list.
        assertEquals("3", o.get("status"));
        assertEquals(buyer.get("id"), o.get("deal_user_id"));
        assertNull(row(page(market), o));
    }

    @Test
    public void takingABuyOrderWithoutCoinsIsRefused() {
        Map<String, Object> bidder = user("13900060004", "0");
        Map<String, Object> o = order(bidder, null, "2", "5.00", "1");
        // The taker holds 1.00 coin but the buy order asks for 5.00, so the take must be refused
        // with the balance toast and the order left open.
        user("13900060005", "1.00");
        View market = frag(tab("13900060005", R.id.rd_business), "mBusinessFragment");
        ((TabLayout) market.findViewById(R.id.tablayout)).getTabAt(1).view.performClick();
        AppDriver.run(1000);
        click(row(page(market), o).findViewById(R.id.text_buy_or_sell));
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE));
        toast("天天币余额不足");
        assertEquals("1", o.get("status"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void postingASellOrderFreezesCoins() {
        // Starting balance is 100.00. Posting 40 moves 40 into the frozen balance, leaving 60.00
        // available.
        Map<String, Object> u = user("13900060006", "100.00");
        Activity news = tab("13900060006", R.id.rd_business);
        click(news.findViewById(R.id.my_want_guadan));
        View d = dialog();
        assertEquals("可用TTX:100.00", text(d, R.id.ttx_num));
        // A sell order's price is prefilled with the current market price shown in the header.
        assertEquals(text(news, R.id.rise_num), text(d, R.id.buy_price_edit));
        ((EditText) d.findViewById(R.id.buy_nub_edit)).setText("40");
        ((EditText) d.findViewById(R.id.bussnes_password)).setText("123456");
        // The confirm posts the order and then opens "我的挂单" in MyTTXActivity.
        click(d.findViewById(R.id.confirm));
        toast("挂单成功");
        Activity mine = AppDriver.next(5000);
        assertEquals(MyTTXActivity.class, mine.getClass());
        assertEquals("我的挂单", text(mine, R.id.title));
        assertEquals("60.00", bal(u, "ttx_coin"));
        assertEquals("40.00", bal(u, "dj_ttx_coin"));
        // The pay password must travel in the request body. This passes only if no logged URL
        // contains it.
        AppDriver.assertNotLogged("pay_password=123456"); // the pay password goes in the body, not the URL
    }

    @Test
    public void postingStopsAtAnEmptyFieldAndAWrongPayPassword() {
        Map<String, Object> u = user("13900060007", "100.00");
        Activity news = tab("13900060007", R.id.rd_business);
        click(news.findViewById(R.id.my_want_guadan));
        View d = dialog();
        // The order count is taken before any confirm so the end of the test can prove that no
        // check let an order through.
        int orders = store().table("ttx_orders").size();
        // Checks run in a fixed order: quantity, then price, then pay password, then the
        // password's correctness. Each confirm stops at the first missing or wrong field.
        click(d.findViewById(R.id.confirm));
        toast("请输入数量");
        ((EditText) d.findViewById(R.id.buy_nub_edit)).setText("10");
        ((Spinner) d.findViewById(R.id.spinner)).setSelection(1); // a buy order: the price is typed
        AppDriver.run(300);
        click(d.findViewById(R.id.confirm));
        toast("请输入价格");
        ((EditText) d.findViewById(R.id.buy_price_edit)).setText("1.10");
        click(d.findViewById(R.id.confirm));
        toast("请输入支付密码");
        ((EditText) d.findViewById(R.id.bussnes_password)).setText("654321");
        click(d.findViewById(R.id.confirm));
        toast("支付密码错误");
        assertEquals(orders, store().table("ttx_orders").size());
        assertEquals("100.00", bal(u, "ttx_coin"));
        // The dialog fragment is a single instance shared across the app, so it is dismissed here
        // to keep it from leaking into the next test.
        BussinessDialogFragment.getInstance().dismiss(); // one instance for the whole app
        AppDriver.run(300);
    }

    @Test
    public void myOrdersByStatus() {
        Map<String, Object> me = user("13900060008", "0"), other = user("13900060009", "0");
        // The statuses cover open ("1"), completed ("2"), cancelled ("0") and taken by me from
        // another user ("3").
        Map<String, Object> open = order(me, null, "2", "1.00", "1"), done = order(me, other, "2", "2.00", "2"),
                gone = order(me, null, "2", "3.00", "0"), taken = order(other, me, "1", "4.00", "3");
        Activity mine = myOrders("13900060008", R.id.my_guadan);
        assertEquals("我的挂单", text(mine, R.id.title));
        assertNotNull(row(page(mine), open));
        assertNull(row(page(mine), taken));
        TabLayout tabs = mine.findViewById(R.id.tablayout);
        tabs.getTabAt(1).view.performClick();
        AppDriver.run(1000);
        assertNotNull(row(page(mine), done));
        assertNull(row(page(mine), open));
        tabs.getTabAt(2).view.performClick();
        AppDriver.run(1000);
        assertNotNull(row(page(mine), gone));
        mine.finish();
        Activity taker = myOrders("13900060008", R.id.my_jiedan);
        assertEquals("我的接单", text(taker, R.id.title));
        assertNotNull(row(page(taker), taken));
        assertNull(row(page(taker), open));
    }

    @Test
    public void cancellingMyOrderReturnsTheFrozenCoins() {
        Map<String, Object> me = user("13900060010", "80.00");
        // An open sell order of 20.00 placed against an available balance of 80.00. Cancelling
        // returns the frozen 20, giving 100.00 available and 0.00 frozen.
        Map<String, Object> o = order(me, null, "1", "20.00", "1");
        Activity mine = myOrders("13900060010", R.id.my_guadan);
        click(row(page(mine), o).findViewById(R.id.cacel));
        toast("订单已取消");
        assertEquals("0", o.get("status"));
        assertEquals("100.00", bal(me, "ttx_coin"));
        assertEquals("0.00", bal(me, "dj_ttx_coin"));
        assertNull(row(page(mine), o));
    }

    @Test
    public void buyerUploadsAVoucherAndConfirmsPaying() throws Exception {
        Map<String, Object> seller = user("13900060011", "0"), buyer = user("13900060012", "0");
        Map<String, Object> o = order(seller, buyer, "1", "5.00", "3");
        Activity mine = myOrders("13900060012", R.id.my_jiedan);
        // Confirming payment without a voucher is refused, and the order stays at "3".
        click(row(page(mine), o).findViewById(R.id.exchange_status)); // no voucher yet
        toast("请上传支付凭证");
        assertEquals("3", o.get("status"));

        click(row(page(mine), o).findViewById(R.id.upload_account_img));
        // The file holds only a few bytes. The test needs content to upload, not a viewable image.
        File png = File.createTempFile("voucher", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        }
        // Tapping the voucher image starts an ACTION_PICK for a result. Feeding back the file's
        // Uri stands in for the user picking it.
        Intent pick = shadowOf(mine).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(mine).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        AppDriver.run(1500);
        toast("上传成功");
        click(row(page(mine), o).findViewById(R.id.exchange_status));
        toast("已提交支付凭证，等待卖家放币");
        assertEquals("4", o.get("status"));
        // The stored certificate must equal what saveUpload gives for the same bytes, tying the
        // order to the file that was picked.
        assertEquals(AppDriver.backend().store.saveUpload("v.png", Files.readAllBytes(png.toPath())), o.get("certificates"));
        assertEquals("待卖家放币", text(row(page(mine), o), R.id.exchange_status));
    }

    /**
     * Each digit is entered by tapping the dialog key whose text is that digit. The wait
     * afterwards lets the request finish.
     */
    private static void pay(String digits) {
        for (char c : digits.toCharArray()) {
            find(dialog(), String.valueOf(c)).performClick();
        }
        AppDriver.run(1200);
    }

    @Test
    public void sellerReleasesCoinsWithThePayPassword() {
        Map<String, Object> seller = user("13900060013", "0"), buyer = user("13900060014", "0");
        Map<String, Object> o = order(seller, buyer, "1", "5.00", "4");
        Activity mine = myOrders("13900060013", R.id.my_guadan);
        click(row(page(mine), o).findViewById(R.id.exchange_status));
        // A wrong password leaves the order at "4", paid and awaiting release. The retry with the
        // right password completes it to "2".
        pay("111111");
        toast("支付密码错误");
        assertEquals("4", o.get("status"));
        click(row(page(mine), o).findViewById(R.id.exchange_status));
        pay("123456");
        toast("放币成功，交易完成");
        assertEquals("2", o.get("status"));
        // On release the buyer is credited the 5.00, and the seller's frozen coins for the order
        // are cleared.
        assertEquals("5.00", bal(buyer, "ttx_coin"));
        assertEquals("0.00", bal(seller, "dj_ttx_coin"));
        AppDriver.assertNotLogged("pay_password=123456"); // the pay password goes in the body, not the URL
    }

    @Test
    public void complaintWithAPictureIsReadByTheOtherParty() throws Exception {
        Map<String, Object> seller = user("13900060015", "0"), buyer = user("13900060016", "0");
        // o2 is created before o. o is used for the complaint with a picture, and o2 checks that
        // the next complaint starts empty.
        Map<String, Object> o2 = order(seller, buyer, "1", "6.00", "4"), o = order(seller, buyer, "1", "5.00", "4");
        Activity mine = myOrders("13900060015", R.id.my_guadan);
        click(row(page(mine), o).findViewById(R.id.complaint_btn));
        Dialog c = ShadowDialog.getLatestDialog();
        click(c.findViewById(R.id.confirm));
        // A complaint without a reason is refused before anything is sent.
        toast("请输入投诉原因");
        ((EditText) c.findViewById(R.id.content)).setText("没有收到付款");
        click(c.findViewById(R.id.pic_iv_01));
        File png = File.createTempFile("proof", ".png");
        Intent pick = shadowOf(mine).getNextStartedActivityForResult().intent;
        shadowOf(mine).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        AppDriver.run(1500);
        // Choosing the same file for the second slot is rejected with the duplicate toast, so the
        // complaint stores one file.
        click(c.findViewById(R.id.pic_iv_02)); // the same picture again
        shadowOf(mine).receiveResult(shadowOf(mine).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        toast("选择的图片已存在，请重新选择");
        AppDriver.run(1500);
        click(c.findViewById(R.id.confirm));
        toast("投诉成功，请等待处理");
        assertEquals(1, ((List<?>) ((Map<?, ?>) ((List<?>) o.get("comp")).get(0)).get("file")).size()); // stored once
        // After a complaint the button is hidden, so an order cannot be complained about twice
        // from its row.
        assertFalse(shown(row(page(mine), o).findViewById(R.id.complaint_btn)));
        click(row(page(mine), o2).findViewById(R.id.complaint_btn)); // another complaint, without a picture
        Dialog c2 = ShadowDialog.getLatestDialog();
        ((EditText) c2.findViewById(R.id.content)).setText("付款金额不对");
        click(c2.findViewById(R.id.confirm));
        assertEquals(1, ((List<?>) o2.get("comp")).size());
        // The second dialog must not carry over the first one's picture, so its file list is
        // empty.
        assertEquals(0, ((List<?>) ((Map<?, ?>) ((List<?>) o2.get("comp")).get(0)).get("file")).size()); // not the first one's
        mine.finish();

        Activity other = myOrders("13900060016", R.id.my_jiedan);
        // The other party sees a has-complaint button on the same order, and it opens the reason
        // and the picture.
        click(row(page(other), o).findViewById(R.id.has_complaint_btn));
        View shown = dialog();
        assertEquals("没有收到付款", text(shown, R.id.complaint_reasons));
        assertTrue(shown(shown.findViewById(R.id.pic_layout)));
    }

    @Test
    public void buyerUrgesTheSellerByPhone() {
        Map<String, Object> seller = user("13900060017", "0"), buyer = user("13900060018", "0");
        Map<String, Object> o = order(seller, buyer, "1", "5.00", "4");
        Activity mine = myOrders("13900060018", R.id.my_jiedan);
        click(row(page(mine), o).findViewById(R.id.urge_btn));
        // The urge button starts an ACTION_DIAL intent to the seller's phone number, taken from
        // the seller's user row.
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900060017", dial.getDataString());
    }

    @Test
    public void buyerSeesTheSellersPaymentAccount() {
        Map<String, Object> seller = user("13900060019", "0"), buyer = user("13900060020", "0"), bare = user("13900060021", "0");
        // A bank-type payment account ("2") is added straight to the store for the seller only.
        // The third user is left without one.
        Map<String, Object> acc = new java.util.LinkedHashMap<>();
        acc.put("id", store().nextId("pay_accounts"));
        acc.put("user_id", seller.get("id"));
        acc.put("type", "2");
        acc.put("pay_name", "卖家甲");
        acc.put("pay_account", "6222000011112222");
        acc.put("pay_bank", "中国银行");
        store().table("pay_accounts").add(acc);
        Map<String, Object> o = order(seller, buyer, "1", "5.00", "3"), o2 = order(bare, buyer, "1", "5.00", "3");
        Activity mine = myOrders("13900060020", R.id.my_jiedan);
        click(row(page(mine), o).findViewById(R.id.show_seller));
        View d = dialog();
        assertEquals("卖家甲", text(d, R.id.account_info_name));
        assertEquals("6222000011112222", text(d, R.id.account_info_account));
        assertEquals("中国银行", text(d, R.id.account_info_bank));
        click(d.findViewById(R.id.account_info_close));
        click(row(page(mine), o2).findViewById(R.id.show_seller));
        // A seller without an account gets a toast instead of the dialog. The shared dialog
        // instance is then dismissed so it cannot affect later tests.
        toast("对方未绑定收款账户");
        AccountInfoDialogFragment.getInstance().dismiss(); // one instance for the whole app
        AppDriver.run(300);
    }

    /** Scrolls my orders list to its end and pulls it up: the next page. */
    private static void pullUp(View page) {
        // The pull-to-refresh wrapper holds the real ListView that the scroll and count work on.
        PullToRefreshListView pull = page.findViewById(R.id.mylistView);
        ListView list = pull.getRefreshableView();
        // The footer is not an order row, so it is left out of the index of the last order.
        list.setSelection(list.getCount() - 1 - list.getFooterViewsCount()); // the last order: the footer is not selectable
        AppDriver.run(300);
        // A swipe with a negative distance from near the bottom pulls the list up to load the next
        // page.
        swipe(pull, pull.getWidth() / 2f, pull.getHeight() - 10, -800);
    }

    /** My orders: a pull-up that failed left its page counted, so the next pull-up skipped a page. */
    @Test
    public void myOrdersPullUpAfterAFailedOneBringsTheNextPage() {
        Map<String, Object> me = user("13900060031", "0"), other = user("13900060032", "0");
        // Eleven taken orders make a full page of 10 plus one on page 2. The oldest is the one
        // left for page 2.
        List<Map<String, Object>> orders = new ArrayList<>(); // oldest first: the first is alone on page 2
        for (int i = 0; i < 11; i++) {
            orders.add(order(me, other, "1", "1.00", "3"));
        }
        Activity mine = myOrders("13900060031", R.id.my_guadan);
        ListView list = ((PullToRefreshListView) page(mine).findViewById(R.id.mylistView)).getRefreshableView();
        assertEquals(10, orderNumbers(list).size());
        // A 500 reply with an HTML body makes the pull-up fail. The page count must stay at 1 so
        // the next pull-up asks for page 2 again.
        stubserver.Handler out = AppDriver.route("ttxorder/out_in_order", r -> Reply.html("<html>busy</html>").status(500));
        try {
            pullUp(page(mine));
        } finally {
            AppDriver.route("ttxorder/out_in_order", out);
        }
        assertEquals(10, orderNumbers(list).size());
        pullUp(page(mine));
        assertEquals(11, orderNumbers(list).size());
        assertTrue(orderNumbers(list).contains(orders.get(0).get("t_order_sn")));
    }

    private static long timerThreads() {
        // java.util.Timer names its threads "Timer-N" by default, so counting live threads with
        // that prefix counts running timers.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.isAlive() && t.getName().startsWith("Timer-")).count();
    }

    /** Trading screen: each return to it started another 30-minute timer, none stopped. */
    @Test
    public void leavingAndReturningToTheTradingScreenKeepsOneTimer() {
        user("13900060033", "0");
        ActivityController<NewsActivity> c = news("13900060033");
        click(c.get().findViewById(R.id.rd_business));
        // The baseline is taken after the trading tab first opens, so its own timer is already
        // counted.
        long timers = timerThreads();
        for (int i = 0; i < 3; i++) {
            click(c.get().findViewById(R.id.my_guadan));
            Activity mine = AppDriver.next(5000); // my orders over the trading screen, then back
            // This drives the trading screen through pause and stop, then restart and resume, as
            // happens when another screen covers it and closes.
            c.pause().stop();
            mine.finish();
            c.restart().resume();
            AppDriver.run(300);
        }
        // This polls for up to 20 rounds of 100 ms so threads of cancelled timers can finish
        // before the count is compared.
        for (int i = 0; i < 20 && timerThreads() > timers; i++) {
            AppDriver.run(100); // a cancelled timer's thread ends soon after
        }
        assertEquals(timers, timerThreads());
    }

    /** My orders: after the system recreated the screen, a tab tap reloaded a list never shown instead of the one on screen. */
    @Test
    public void myOrdersTabReloadsTheShownListAfterRecreation() {
        Map<String, Object> me = user("13900060034", "0"), other = user("13900060035", "0");
        Map<String, Object> first = order(me, other, "1", "1.00", "3");
        click(tab("13900060034", R.id.rd_business).findViewById(R.id.my_guadan));
        ActivityController<MyTTXActivity> c = screen(MyTTXActivity.class);
        assertNotNull(row(c.get().findViewById(R.id.viewpager), first));
        // Recreation rebuilds the activity and its pager pages, and the new order added after that
        // must show up on a tab tap.
        c.recreate();
        AppDriver.run(1000);
        Map<String, Object> later = order(me, other, "1", "2.00", "3"); // taken meanwhile
        ((TabLayout) c.get().findViewById(R.id.tablayout)).getTabAt(0).view.performClick();
        AppDriver.run(1000);
        assertNotNull(row(c.get().findViewById(R.id.viewpager), later));
    }

    private static boolean shows(ImageView v, int drawable) {
        // The image counts as the placeholder only when its drawable was created from exactly that
        // resource id.
        return v.getDrawable() != null && shadowOf(v.getDrawable()).getCreatedFromResId() == drawable;
    }

    /** My orders: a row whose voucher picture was still loading, reused at once for an order without one, later showed that picture. */
    @Test
    public void aRowReusedForAnOrderWithoutVoucherKeepsTheUploadButton() {
        Map<String, Object> seller = user("13900060036", "0"), buyer = user("13900060037", "0");
        Map<String, Object> paid = order(seller, buyer, "1", "5.00", "4"); // the oldest: far down the list, not shown yet
        // The stored voucher gets one byte more than the upload test's, so its content differs.
        paid.put("certificates", store().saveUpload("v.png", new byte[]{(byte) 0x89, 'P', 'N', 'G', 0x36}));
        for (int i = 0; i < 4; i++) {
            order(seller, buyer, "1", "1.00", "3");
        }
        Map<String, Object> unpaid = order(seller, buyer, "1", "6.00", "3"); // the newest: the first row
        Activity mine = myOrders("13900060036", R.id.my_guadan);
        View reused = row(page(mine), unpaid);
        ListView list = (ListView) reused.getParent();
        List<String> sns = orderNumbers(list);
        // Adapter positions count the header rows, so the header count is added to each order's
        // index in the list.
        int at = list.getHeaderViewsCount();
        // a fast scroll: the row is bound to the paid order, whose voucher starts loading, and at once to the unpaid one
        list.getAdapter().getView(at + sns.indexOf(paid.get("t_order_sn")), reused, list);
        list.getAdapter().getView(at + sns.indexOf(unpaid.get("t_order_sn")), reused, list);
        ImageView voucher = reused.findViewById(R.id.upload_account_img);
        // The loop waits up to 15 rounds of 200 ms while the placeholder remains, leaving early if
        // the late voucher load replaces it. The assertion then requires that the placeholder was
        // never replaced.
        for (int i = 0; i < 15 && shows(voucher, R.drawable.ic_upload_voucher); i++) {
            AppDriver.run(200); // the voucher's load ends
        }
        assertTrue(shows(voucher, R.drawable.ic_upload_voucher));
    }

    /** 我要挂单: closing the dialog before its balance came crashed; recreated by the system it lost the price and crashed on confirm. */
    @Test
    public void postingDialogClosedAtOnceOrRecreatedStillWorks() {
        Map<String, Object> u = user("13900060038", "100.00");
        ActivityController<NewsActivity> c = news("13900060038");
        click(c.get().findViewById(R.id.rd_business));
        // The market price is read before the dialog goes through closing and recreation, so the
        // test can check that it survives.
        String price = text(c.get(), R.id.rise_num);
        // The helper opens the dialog, closes it before its balance reply arrives, then reopens it
        // and lets the system recreate it. It returns the dialog's view, which must still carry
        // the price and post normally.
        View d = closedAtOnceThenRecreated(c, R.id.my_want_guadan, "mBusinessFragment", BussinessDialogFragment.getInstance(), "BussinessDialogFragment");
        assertEquals(price, text(d, R.id.buy_price_edit));
        click(d.findViewById(R.id.confirm));
        toast("请输入数量");
        ((EditText) d.findViewById(R.id.buy_nub_edit)).setText("40");
        ((EditText) d.findViewById(R.id.bussnes_password)).setText("123456");
        click(d.findViewById(R.id.confirm));
        toast("挂单成功");
        assertEquals(MyTTXActivity.class, AppDriver.next(5000).getClass());
        // As in the first posting test, 40 of the 100.00 moves to frozen, showing that the
        // recreated dialog posted with the right amount.
        assertEquals("60.00", bal(u, "ttx_coin"));
        assertEquals("40.00", bal(u, "dj_ttx_coin"));
    }
}
