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
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.android.tiantianhaokan.fragment.AccountInfoDialogFragment;
import com.android.tiantianhaokan.fragment.BussinessDialogFragment;
import com.android.tiantianhaokan.ui.MyTTXActivity;
import com.android.tiantianhaokan.util.TimeUtils;
import com.google.android.material.tabs.TabLayout;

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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 25-37: the TTX market, the trading hall, posting and taking orders and carrying them through. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TtxTradingTest {

    private static String time(Map<String, Object> price) {
        return TimeUtils.dateToString(((Number) price.get("time")).longValue() * 1000L, "MM-dd HH:mm");
    }

    @Test
    public void marketShowsPriceAndTappedChartPointForDayAndWeek() {
        Activity news = tab("13800000003", R.id.rd_business);
        List<Map<String, Object>> prices = prices();
        Map<String, Object> last = prices.get(prices.size() - 1);
        assertEquals(String.valueOf(last.get("ttx_price")), text(news, R.id.rise_num));
        assertEquals("100000000.00", text(news, R.id.count_ttx_num));
        View chart = news.findViewById(R.id.chart);
        draw(news.getWindow().getDecorView());
        tapAt(chart, 0); // the day line holds the last 24 prices, oldest left
        assertEquals(time(prices.get(prices.size() - 24)), text(news, R.id.tv_date));
        tapAt(chart, chart.getWidth());
        assertEquals(time(last), text(news, R.id.tv_date));
        assertEquals(String.valueOf(last.get("ttx_price")), text(news, R.id.price));

        click(news.findViewById(R.id.data_week)); // the week line: the last price of each of 7 days
        List<String> days = new ArrayList<>();
        Map<String, Object> first = null;
        for (int i = prices.size() - 1; i >= 0 && days.size() < 7; i--) {
            String day = TimeUtils.dateToString(((Number) prices.get(i).get("time")).longValue() * 1000L, "yyyy-MM-dd");
            if (!days.contains(day)) {
                days.add(day);
                first = prices.get(i);
            }
        }
        String week = time(first);
        AppDriver.until(() -> {
            draw(news.getWindow().getDecorView());
            tapAt(chart, 0);
            return week.equals(text(news, R.id.tv_date));
        }, 5000);
    }

    @Test
    public void hallPagesRefreshAndLoadMore() {
        Map<String, Object> seller = user("13900060001", "0");
        for (int i = 0; i < 12; i++) {
            order(seller, null, "1", "1.00", "1");
        }
        View market = frag(tab("13800000003", R.id.rd_business), "mBusinessFragment");
        int open = 0;
        for (Map<String, Object> o : store().table("ttx_orders")) {
            open += "1".equals(o.get("status")) && "1".equals(o.get("order_type")) ? 1 : 0;
        }
        ListView sell = page(market).findViewById(R.id.buysell_list);
        assertEquals(10, sell.getAdapter().getCount());
        sell.setSelection(9); // the list scrolled to its end, then the page to its bottom
        pull(market, true);
        assertEquals(Math.min(open, 20), sell.getAdapter().getCount());

        Map<String, Object> bid = order(seller, null, "2", "3.00", "1"); // a new buy order, seen after a pull
        ((TabLayout) market.findViewById(R.id.tablayout)).getTabAt(1).view.performClick();
        AppDriver.run(1000);
        assertEquals(1, ((ViewPager) market.findViewById(R.id.viewpager)).getCurrentItem());
        pull(market, false);
        assertEquals("卖出", text(row(page(market), bid), R.id.text_buy_or_sell));
    }

    @Test
    public void takingAHallOrderMovesItToBothPartiesOrders() {
        Map<String, Object> seller = user("13900060002", "0"), buyer = user("13900060003", "0");
        Map<String, Object> o = order(seller, null, "1", "5.00", "1");
        View market = frag(tab("13900060003", R.id.rd_business), "mBusinessFragment");
        click(row(page(market), o).findViewById(R.id.text_buy_or_sell));
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE));
        toast("接单成功，请尽快完成交易");
        Activity mine = AppDriver.next(5000);
        AppDriver.run(1000);
        assertEquals("2", mine.getIntent().getStringExtra("type"));
        assertEquals("我的接单", text(mine, R.id.title));
        assertEquals("确认付款", text(row(page(mine), o), R.id.exchange_status));
        assertEquals("3", o.get("status"));
        assertEquals(buyer.get("id"), o.get("deal_user_id"));
        assertNull(row(page(market), o));
    }

    @Test
    public void takingABuyOrderWithoutCoinsIsRefused() {
        Map<String, Object> bidder = user("13900060004", "0");
        Map<String, Object> o = order(bidder, null, "2", "5.00", "1");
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
        Map<String, Object> u = user("13900060006", "100.00");
        Activity news = tab("13900060006", R.id.rd_business);
        click(news.findViewById(R.id.my_want_guadan));
        View d = dialog();
        assertEquals("可用TTX:100.00", text(d, R.id.ttx_num));
        assertEquals(text(news, R.id.rise_num), text(d, R.id.buy_price_edit));
        ((EditText) d.findViewById(R.id.buy_nub_edit)).setText("40");
        ((EditText) d.findViewById(R.id.bussnes_password)).setText("123456");
        click(d.findViewById(R.id.confirm));
        toast("挂单成功");
        Activity mine = AppDriver.next(5000);
        assertEquals(MyTTXActivity.class, mine.getClass());
        assertEquals("我的挂单", text(mine, R.id.title));
        assertEquals("60.00", bal(u, "ttx_coin"));
        assertEquals("40.00", bal(u, "dj_ttx_coin"));
    }

    @Test
    public void postingStopsAtAnEmptyFieldAndAWrongPayPassword() {
        Map<String, Object> u = user("13900060007", "100.00");
        Activity news = tab("13900060007", R.id.rd_business);
        click(news.findViewById(R.id.my_want_guadan));
        View d = dialog();
        int orders = store().table("ttx_orders").size();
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
        BussinessDialogFragment.getInstance().dismiss(); // one instance for the whole app
        AppDriver.run(300);
    }

    @Test
    public void myOrdersByStatus() {
        Map<String, Object> me = user("13900060008", "0"), other = user("13900060009", "0");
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
        click(row(page(mine), o).findViewById(R.id.exchange_status)); // no voucher yet
        toast("请上传支付凭证");
        assertEquals("3", o.get("status"));

        click(row(page(mine), o).findViewById(R.id.upload_account_img));
        File png = File.createTempFile("voucher", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        }
        Intent pick = shadowOf(mine).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(mine).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        AppDriver.run(1500);
        toast("上传成功");
        click(row(page(mine), o).findViewById(R.id.exchange_status));
        toast("已提交支付凭证，等待卖家放币");
        assertEquals("4", o.get("status"));
        assertEquals(AppDriver.backend().store.saveUpload("v.png", Files.readAllBytes(png.toPath())), o.get("certificates"));
        assertEquals("待卖家放币", text(row(page(mine), o), R.id.exchange_status));
    }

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
        pay("111111");
        toast("支付密码错误");
        assertEquals("4", o.get("status"));
        click(row(page(mine), o).findViewById(R.id.exchange_status));
        pay("123456");
        toast("放币成功，交易完成");
        assertEquals("2", o.get("status"));
        assertEquals("5.00", bal(buyer, "ttx_coin"));
        assertEquals("0.00", bal(seller, "dj_ttx_coin"));
    }

    @Test
    public void complaintWithAPictureIsReadByTheOtherParty() throws Exception {
        Map<String, Object> seller = user("13900060015", "0"), buyer = user("13900060016", "0");
        Map<String, Object> o = order(seller, buyer, "1", "5.00", "4");
        Activity mine = myOrders("13900060015", R.id.my_guadan);
        click(row(page(mine), o).findViewById(R.id.complaint_btn));
        Dialog c = ShadowDialog.getLatestDialog();
        click(c.findViewById(R.id.confirm));
        toast("请输入投诉原因");
        ((EditText) c.findViewById(R.id.content)).setText("没有收到付款");
        click(c.findViewById(R.id.pic_iv_01));
        File png = File.createTempFile("proof", ".png");
        Intent pick = shadowOf(mine).getNextStartedActivityForResult().intent;
        shadowOf(mine).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        AppDriver.run(1500);
        click(c.findViewById(R.id.pic_iv_02)); // the same picture again
        shadowOf(mine).receiveResult(shadowOf(mine).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        toast("选择的图片已存在，请重新选择");
        AppDriver.run(1500);
        click(c.findViewById(R.id.confirm));
        toast("投诉成功，请等待处理");
        assertEquals(1, ((List<?>) ((Map<?, ?>) ((List<?>) o.get("comp")).get(0)).get("file")).size()); // stored once
        assertFalse(shown(row(page(mine), o).findViewById(R.id.complaint_btn)));
        mine.finish();

        Activity other = myOrders("13900060016", R.id.my_jiedan);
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
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900060017", dial.getDataString());
    }

    @Test
    public void buyerSeesTheSellersPaymentAccount() {
        Map<String, Object> seller = user("13900060019", "0"), buyer = user("13900060020", "0"), bare = user("13900060021", "0");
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
        toast("对方未绑定收款账户");
        AccountInfoDialogFragment.getInstance().dismiss(); // one instance for the whole app
        AppDriver.run(300);
    }
}
