/*
 * Drives the Me tab and the transaction settings under Robolectric against the stub back end,
 * checking the screens, the toasts and the store's rows. me logs a user in and waits for the
 * balances, settings and open step into the settings screens, and tap returns the toast a click
 * produces, whether it comes at once or after a reply. account and sms read the store to see what
 * was bound or which code was sent, so a form can be checked both for what it refuses and for what
 * it writes.
 */
package com.android.tiantianhaokan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.android.tiantianhaokan.ui.BroadcastNotificationActivity;
import com.android.tiantianhaokan.ui.FriendActivity;
import com.android.tiantianhaokan.ui.InformationActivity;
import com.android.tiantianhaokan.ui.MemberActivity;
import com.android.tiantianhaokan.ui.MyCollectListActivity;
import com.android.tiantianhaokan.ui.SettingsActivity;
import com.android.tiantianhaokan.ui.TransactionSettingActivity;
import com.android.tiantianhaokan.ui.TtxMallActivity;
import com.android.tiantianhaokan.ui.WebViewActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

/** Jobs 42, 43, 47, 52-55: the Me tab, friends and the transaction (payment) settings. */
@RunWith(RobolectricTestRunner.class)
public class MeAndPaySettingsTest {
    /**
     * One store shared by every test; the tests keep apart by using users with different mobiles.
     */
    private static final Store ST = AppDriver.backend().store;

    /** Logs the user in and opens the Me tab once its balances have arrived. */
    private static Activity me(Map<String, Object> user) {
        Activity news = AppDriver.login((String) user.get("mobile"), "test123");
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
        news.findViewById(R.id.rd_me).performClick();
        // The Me tab counts as loaded once the power line shows its 倍 figures and the notice text
        // has arrived.
        AppDriver.until(() -> news.findViewById(R.id.power) != null && text(news, R.id.power).contains("倍")
                && !text(news, R.id.broadcast_notification).isEmpty(), 5000);
        return news;
    }

    /** Logs the user in and opens Me > transaction settings. */
    private static Activity settings(Map<String, Object> user) {
        me(user).findViewById(R.id.transaction_setting).performClick();
        return AppDriver.next(5000);
    }

    /** Taps an entry of the transaction settings and returns its screen once its first replies are in. */
    private static Activity open(Activity ts, int entry) {
        ts.findViewById(entry).performClick();
        Activity two = AppDriver.next(5000);
        AppDriver.run(500);
        return two;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    /** Taps the view and returns the toast that follows (at once or after the server's reply). */
    private static String tap(Activity a, int id) {
        // Counting toasts before the click lets the wait tell a new toast from one already shown,
        // even if both say the same.
        int n = ShadowToast.shownToastCount();
        a.findViewById(id).performClick();
        AppDriver.until(() -> ShadowToast.shownToastCount() > n, 5000);
        return ShadowToast.getTextOfLatestToast();
    }

    private static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        // Every TextView's text is added with a '|' after it, hidden ones included, so rows can be
        // matched as name|phone|power.
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    /** The rows a friends list holds (headers and footers aside). */
    private static int count(ListView l) {
        return l.getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
    }

    /** The list of friends of one share type on the friends screen. */
    private static ListView friends(FragmentActivity a, String type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (type.equals(f.getArguments().getString("type")))
                return ((PullToRefreshListView) f.getView().findViewById(R.id.mylistView)).getRefreshableView();
        throw new AssertionError("no friends list of type " + type);
    }

    private static Map<String, Object> account(Map<String, Object> u, String type) {
        for (Map<String, Object> a : ST.table("pay_accounts"))
            if (a.get("user_id").equals(u.get("id")) && type.equals(a.get("type"))) return a;
        return null;
    }

    private static String sms(String mobile, String event) {
        List<Map<String, Object>> rows = ST.table("sms");
        Map<String, Object> last = rows.get(rows.size() - 1);
        // The newest sms row must be for this mobile and event, so a code sent for another purpose
        // cannot be picked up.
        assertEquals(mobile + event, last.get("mobile") + "" + last.get("event"));
        return (String) last.get("code");
    }

    @Test
    public void job42ProfileSummaryAndEveryEntry() {
        Map<String, Object> u = AppDriver.newUser("13907000001", "500.00", "");
        u.put("nickname", "阿七");
        u.put("dj_ttx_coin", "20.00");
        u.put("level", 3L);
        u.put("computing_power", "5");
        u.put("user_power", "1.5");
        Activity news = me(u);
        assertEquals("阿七", text(news, R.id.user_name));
        assertEquals("ID:" + u.get("uuid"), text(news, R.id.user_id));
        assertEquals("500.00", text(news, R.id.ttx_num));
        assertEquals("20.00", text(news, R.id.freeze_ttx_num));
        assertTrue(text(news, R.id.worth_ttx_num).startsWith("￥"));
        assertEquals("总算力:5倍 已激活:1.5倍", text(news, R.id.power));
        // Level 3 shows the 黄金会员 badge; an unknown level hides it, as the level 99 test shows.
        assertEquals("黄金会员", text(news, R.id.member));
        assertEquals("1、防诈骗提醒,2、商城上新,3、交易大厅开放公告", text(news, R.id.broadcast_notification));
        assertEquals("分享算力+" + ST.config().get("p_share_power"), text(news, R.id.shar_num));

        Object[][] entries = {{R.id.member, MemberActivity.class}, {R.id.member_relative, MemberActivity.class},
                {R.id.my_friend_layout, FriendActivity.class}, {R.id.my_collect_layout, MyCollectListActivity.class},
                {R.id.transaction_setting, TransactionSettingActivity.class}, {R.id.information_info, InformationActivity.class},
                {R.id.settings, SettingsActivity.class}, {R.id.broadcast_notification, BroadcastNotificationActivity.class},
                {R.id.ttx_mall_layout, TtxMallActivity.class}, {R.id.share_layout, WebViewActivity.class},
                {R.id.custom_service, WebViewActivity.class}};
        for (Object[] e : entries) {
            news.findViewById((Integer) e[0]).performClick();
            // Every click must start exactly the listed screen; the share and service entries also
            // carry their url.
            Intent i = started();
            assertEquals(((Class<?>) e[1]).getName(), i.getComponent().getClassName());
            if (e[0].equals(R.id.share_layout)) assertEquals("http://app.example/share/" + u.get("id"), i.getStringExtra("url"));
            if (e[0].equals(R.id.custom_service)) assertEquals(ST.config().get("kefu"), i.getStringExtra("url"));
        }
    }

    /** Job 42: back on Me the balances are asked again; the tab closed before they arrive: nothing breaks. */
    @Test
    public void job42BalancesArrivingAfterTheTabClosed() {
        Map<String, Object> u = AppDriver.newUser("13907000021", "0.00", "");
        FragmentActivity news = (FragmentActivity) me(u);
        news.findViewById(R.id.rd_hotspot).performClick();
        AppDriver.run(500);
        news.findViewById(R.id.rd_me).performClick();
        FragmentManager fm = news.getSupportFragmentManager();
        // Pending transactions run first so the Me fragment can be found by its tag and removed
        // before its balance replies arrive.
        fm.executePendingTransactions();
        Fragment me = fm.findFragmentByTag("mMeFragment");
        fm.beginTransaction().remove(me).commitNow();
        // The replies then arrive for a detached fragment; the test passes if the screen neither
        // crashes nor closes.
        AppDriver.run(1500);
        assertFalse(me.isAdded());
        assertFalse(news.isFinishing());
    }

    /** Job 47, plus the level badge hidden for a level the server does not name. */
    @Test
    public void job47LocalLifeAndSuperEarnOnlyTellAndBadgeHidesWithoutLevel() {
        Map<String, Object> u = AppDriver.newUser("13907000002", "0.00", "");
        u.put("level", 99L);
        Activity news = me(u);
        assertEquals(View.GONE, news.findViewById(R.id.member).getVisibility());
        assertEquals("功能开发中，敬请期待。。。", tap(news, R.id.local_life_layout));
        assertEquals("功能开发中，敬请期待。。。", tap(news, R.id.super_earn_layout));
        assertNull(started());
    }

    @Test
    public void job43FriendsByShareType() {
        Map<String, Object> a = AppDriver.newUser("13907000003", "0.00", "");
        Map<String, Object> b = AppDriver.newUser("13907000004", "0.00", "");
        Map<String, Object> c = AppDriver.newUser("13907000005", "0.00", "");
        b.put("nickname", "直推乙");
        b.put("parent_id", a.get("id"));
        c.put("nickname", "间推丙");
        c.put("parent_id", b.get("id"));
        me(a).findViewById(R.id.my_friend_layout).performClick();
        FragmentActivity friends = (FragmentActivity) AppDriver.next(5000);
        AppDriver.until(() -> texts(friends.getWindow().getDecorView()).contains("间推丙"), 5000);
        for (Fragment f : friends.getSupportFragmentManager().getFragments()) {
            String rows = texts(f.getView());
            if ("1".equals(f.getArguments().getString("type")))
                assertTrue(rows, rows.contains("直推乙|139****0004|算力:" + ST.config().get("p_share_power")) && !rows.contains("间推丙"));
            else
                assertTrue(rows, rows.contains("间推丙|139****0005|算力:" + ST.config().get("j_share_power")) && !rows.contains("直推乙"));
        }
    }

    /** Job 43: a second page of friends is added to the same list; back on the screen the first page shows. */
    @Test
    public void job43FriendsLoadMoreThenComeBack() {
        Map<String, Object> a = AppDriver.newUser("13907000030", "0.00", "");
        // Twelve friends, one page more than the 10 the first load shows.
        for (int i = 1; i <= 12; i++) AppDriver.newUser(String.valueOf(13907000030L + i), "0.00", "").put("parent_id", a.get("id"));
        me(a).findViewById(R.id.my_friend_layout).performClick();
        // The friends screen is built from the started intent through a controller, so it can be
        // paused and resumed below.
        ActivityController<FriendActivity> c = Robolectric.buildActivity(FriendActivity.class, started()).setup();
        ListView list = friends(c.get(), "1");
        AppDriver.until(() -> count(list) == 10, 5000);
        ListAdapter shown = list.getAdapter();
        AppDriver.pullUp(list);
        assertEquals(12, count(list));
        // Load-more appends to the same adapter rather than replacing it.
        assertSame(shown, list.getAdapter());
        // Resuming reloads the first page, so the list drops back from 12 to 10.
        c.pause().resume(); // another screen came over it and left
        AppDriver.run(1500);
        assertEquals(10, count(list));
    }

    @Test
    public void job52BindThenChangeBankCard() {
        Map<String, Object> u = AppDriver.newUser("13907000006", "0.00", "");
        Activity ts = settings(u), two = open(ts, R.id.bank_card_settings);
        assertEquals("绑定银行卡", text(two, R.id.secureb_binding_button));
        Spinner banks = two.findViewById(R.id.bank_list);
        assertEquals(ST.table("banks").size(), banks.getCount());
        // Choosing the third bank fills the bank field with that name.
        banks.setSelection(2);
        AppDriver.run(200);
        assertEquals(banks.getItemAtPosition(2), text(two, R.id.account_opening_bank_edit));
        type(two, R.id.user_text_edit, "阿七");
        type(two, R.id.account_edit, "6222020200112233445");
        // The number ending 445 is refused with 银行卡无效 and no account row is written; the one
        // ending 446 below is accepted.
        assertEquals("银行卡无效", tap(two, R.id.secureb_binding_button));
        assertNull(account(u, "2"));
        type(two, R.id.account_edit, "6222020200112233446");
        assertEquals("银行卡绑定成功", tap(two, R.id.secureb_binding_button));
        assertTrue(two.isFinishing());
        Map<String, Object> card = account(u, "2");
        assertEquals("阿七6222020200112233446" + banks.getItemAtPosition(2), "" + card.get("pay_name") + card.get("pay_account") + card.get("pay_bank"));

        two = open(ts, R.id.bank_card_settings);
        assertEquals("更改银行卡", text(two, R.id.secureb_binding_button));
        // Opening the screen again fills it from the bound card and relabels the button as a
        // change.
        assertEquals("6222020200112233446", text(two, R.id.account_edit));
        assertEquals(card.get("pay_bank"), text(two, R.id.account_opening_bank_edit));
        type(two, R.id.account_edit, "4111111111111111");
        assertEquals("银行卡绑定成功", tap(two, R.id.secureb_binding_button));
        assertEquals("4111111111111111", account(u, "2").get("pay_account"));
    }

    @Test
    public void job53BindThenChangeAlipay() {
        Map<String, Object> u = AppDriver.newUser("13907000007", "0.00", "");
        Activity ts = settings(u), two = open(ts, R.id.zhifubao_settings);
        assertEquals("绑定支付宝", text(two, R.id.secureb_binding_button));
        type(two, R.id.user_text_edit, "阿七");
        type(two, R.id.account_edit, "a7@example.com");
        assertEquals("支付宝绑定成功", tap(two, R.id.secureb_binding_button));
        assertTrue(two.isFinishing());
        two = open(ts, R.id.zhifubao_settings);
        assertEquals("更改支付宝", text(two, R.id.secureb_binding_button));
        assertEquals("阿七", text(two, R.id.user_text_edit));
        type(two, R.id.account_edit, "13907000007");
        assertEquals("支付宝绑定成功", tap(two, R.id.secureb_binding_button));
        assertEquals("13907000007", account(u, "1").get("pay_account"));
    }

    @Test
    public void job54SetThenChangePayPasswordWithSmsCode() {
        Map<String, Object> u = AppDriver.newUser("13907000008", "0.00", "");
        Activity ts = settings(u), two = open(ts, R.id.transaction_password_settings);
        assertEquals("绑定支付密码", text(two, R.id.secureb_binding_button));
        // A first pay password needs no SMS code; changing it later shows the code field.
        assertEquals(View.GONE, two.findViewById(R.id.verification_code).getVisibility());
        type(two, R.id.payment_password_edit, "654321");
        type(two, R.id.two_payment_password_edit, "654321");
        assertEquals("支付密码设置成功", tap(two, R.id.secureb_binding_button));
        assertEquals("654321", u.get("pay_password"));
        // The password must not appear in any logged request line.
        AppDriver.assertNotLogged("pay_password=654321");

        two = open(ts, R.id.transaction_password_settings);
        assertEquals("更改支付密码", text(two, R.id.secureb_binding_button));
        assertEquals(View.VISIBLE, two.findViewById(R.id.verification_code).getVisibility());
        type(two, R.id.password_phone_edit, "13907000008");
        assertEquals("验证码已发送", tap(two, R.id.get_verification_code));
        String code = sms("13907000008", "paypwd");
        type(two, R.id.payment_password_edit, "111222");
        type(two, R.id.two_payment_password_edit, "111222");
        // A code sure to differ from the sent one: 111111 if the real code is 000000, otherwise
        // 000000.
        type(two, R.id.password_verification_code_edit, code.equals("000000") ? "111111" : "000000");
        assertEquals("验证码不正确", tap(two, R.id.secureb_binding_button));
        // A wrong code keeps the screen open and the old password.
        assertFalse(two.isFinishing());
        type(two, R.id.password_verification_code_edit, code);
        assertEquals("支付密码设置成功", tap(two, R.id.secureb_binding_button));
        assertEquals("111222", u.get("pay_password"));
        AppDriver.assertNotLogged("pay_password=111222");
    }

    @Test
    public void job55ReminderPhoneWithSmsCodeShownOnReturn() {
        Map<String, Object> u = AppDriver.newUser("13907000009", "0.00", "");
        Activity ts = settings(u), r = open(ts, R.id.reminders_phone_settings);
        assertEquals("", text(r, R.id.text_edit));
        type(r, R.id.text_edit, "13907000010");
        assertEquals("验证码已发送", tap(r, R.id.get_verification_code));
        String code = sms("13907000010", "paymobile");
        type(r, R.id.verification_code_edit, code.equals("000000") ? "111111" : "000000");
        assertEquals("验证码不正确", tap(r, R.id.secureb_binding_button));
        type(r, R.id.verification_code_edit, code);
        assertEquals("提醒手机设置成功", tap(r, R.id.secureb_binding_button));
        assertTrue(r.isFinishing());
        assertEquals("13907000010", u.get("pay_mobile"));
        Activity again = open(ts, R.id.reminders_phone_settings);
        // The screen opened again must show the newly saved reminder phone once its reply arrives.
        AppDriver.until(() -> text(again, R.id.text_edit).equals("13907000010"), 5000);
    }

    /** The form checks that stop a request before it is sent. */
    @Test
    public void formChecksStopTheRequest() {
        Map<String, Object> u = AppDriver.newUser("13907000011", "0.00", "123456");
        Activity ts = settings(u), two = open(ts, R.id.bank_card_settings);
        // The bank form checks the name first, then the card number, then whether the card is
        // valid; each refusal leaves no account row.
        assertEquals("请输入信息", tap(two, R.id.secureb_binding_button));
        type(two, R.id.user_text_edit, "阿七");
        assertEquals("请输入卡号", tap(two, R.id.secureb_binding_button));
        type(two, R.id.account_edit, "6");
        assertEquals("银行卡无效", tap(two, R.id.secureb_binding_button));
        assertNull(account(u, "2"));

        two = open(ts, R.id.zhifubao_settings);
        type(two, R.id.user_text_edit, "阿七");
        assertEquals("请输入账号", tap(two, R.id.secureb_binding_button));
        assertNull(account(u, "1"));

        two = open(ts, R.id.transaction_password_settings);
        // The password form checks in order: password, repeat, phone, code, and only then whether
        // the two passwords match, so the existing 123456 stays.
        assertEquals("请输入支付密码", tap(two, R.id.secureb_binding_button));
        type(two, R.id.payment_password_edit, "222333");
        assertEquals("请再次输入支付密码", tap(two, R.id.secureb_binding_button));
        type(two, R.id.two_payment_password_edit, "222334");
        assertEquals("请输入手机号", tap(two, R.id.secureb_binding_button));
        assertEquals("请输入手机号", tap(two, R.id.get_verification_code));
        type(two, R.id.password_phone_edit, "13907000011");
        assertEquals("请输入验证码", tap(two, R.id.secureb_binding_button));
        type(two, R.id.password_verification_code_edit, "123456");
        assertEquals("两次密码输入不同", tap(two, R.id.secureb_binding_button));
        assertEquals("123456", u.get("pay_password"));

        Activity r = open(ts, R.id.reminders_phone_settings);
        // Both the code button and the save button need a phone first; nothing is saved and
        // pay_mobile stays empty.
        assertEquals("请输入手机号", tap(r, R.id.get_verification_code));
        assertEquals("请输入手机号", tap(r, R.id.secureb_binding_button));
        type(r, R.id.text_edit, "13907000012");
        assertEquals("请输入验证码", tap(r, R.id.secureb_binding_button));
        assertEquals("", u.get("pay_mobile"));
    }
}
