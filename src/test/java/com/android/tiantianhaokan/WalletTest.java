/*
 * Drives the wallet tab of NewsActivity against the stub backend using the statically imported
 * TtxSteps helpers. user seeds an account and its ttx_coin balance, tab and news log in and open
 * the screen, and bal reads a balance back from the store. Each test seeds store tables, acts
 * through the UI, then checks both the screen and the stored rows, so server state and display
 * must agree. When a test swaps a server handler with AppDriver.route, the handler it returned is
 * put back in a finally block, so later tests see normal replies.
 */
package com.android.tiantianhaokan;

import static com.android.tiantianhaokan.TtxSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import com.android.tiantianhaokan.fragment.TransferAccountsDialogFragment;
import com.android.tiantianhaokan.ui.MemberActivity;
import com.android.tiantianhaokan.ui.NewsActivity;
import com.android.tiantianhaokan.ui.WebViewActivity;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Reply;

/** Jobs 38-41: the wallet, transfers, inviting friends and the member level. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WalletTest {

    @Test
    public void walletShowsBalancesMinersAndPagedRecordsAndCopiesTheCode() {
        Map<String, Object> u = user("13900060101", "12.00");
        // At 10 per miner, 25 gives 3 miner rows. The third holds 5 of 10 and shows progress 500,
        // so each bar spans 0 to 1000.
        u.put("computing_power", "25"); // 10 a miner: 3 miners, the last half full
        // 25 log rows: a first page of 20, then 5 more that the second successful pull-up loads.
        for (int i = 0; i < 25; i++) {
            Map<String, Object> l = new LinkedHashMap<>();
            l.put("id", store().nextId("ttx_log"));
            l.put("user_id", u.get("id"));
            l.put("ltype_text", "转入");
            l.put("order_sn", "Z6" + i);
            l.put("otype_text", "收入");
            l.put("status", "1");
            l.put("status_text", "已完成");
            l.put("ttx_coin", "+1.00");
            l.put("amount", "1.00");
            // createtime rises with i, so Z624 is the newest row and is expected at the top.
            l.put("createtime", 1735700000L + i);
            store().table("ttx_log").add(l);
        }
        Activity news = tab("13900060101", R.id.rd_wallet);
        assertEquals("12.00", text(news, R.id.ky_ttx_num));
        // The wallet code is TTX followed by the account's phone number.
        assertEquals("TTX13900060101", text(news, R.id.wallet_code));
        ViewGroup miners = news.findViewById(R.id.kuangji_progress_layout);
        assertEquals(3, miners.getChildCount());
        assertEquals(500, ((ProgressBar) miners.getChildAt(2).findViewById(R.id.kuangji_progress)).getProgress());
        ListView records = news.findViewById(R.id.property_list);
        // Only the first page of 20 rows is shown on entry.
        assertEquals(20, records.getAdapter().getCount());
        assertNotNull(find(records, "转入:Z624")); // newest first
        stubserver.Handler log = AppDriver.route("assets/ttx_coin", r -> Reply.fail("系统繁忙"));
        try { // a load-more the server refused: the next one asks for the same page again
            pull(frag(news, "mWalletFragment"), true);
        } finally {
            AppDriver.route("assets/ttx_coin", log);
        }
        // Still 20 after the refused load-more. The next pull then adds the remaining 5, giving
        // 25.
        assertEquals(20, ((ListView) news.findViewById(R.id.property_list)).getAdapter().getCount());
        pull(frag(news, "mWalletFragment"), true);
        assertEquals(25, ((ListView) news.findViewById(R.id.property_list)).getAdapter().getCount());

        // Copy puts the wallet code on the system clipboard and shows a toast.
        click(news.findViewById(R.id.copy));
        toast("复制成功");
        ClipboardManager cm = (ClipboardManager) news.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("TTX13900060101", cm.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /**
     * Opens the transfer dialog from the wallet and fills the address, amount and pay password.
     * Empty strings leave fields blank, which the validation test relies on.
     */
    private static View transferDialog(Activity news, String to, String num, String pw) {
        click(news.findViewById(R.id.transfer_accounts_layout));
        View d = dialog();
        ((EditText) d.findViewById(R.id.finance_address_edit)).setText(to);
        ((EditText) d.findViewById(R.id.transfer_accounts_ttx_edit)).setText(num);
        ((EditText) d.findViewById(R.id.transaction_password_edt)).setText(pw);
        return d;
    }

    @Test
    public void transferMovesCoinsToTheOtherWallet() {
        Map<String, Object> from = user("13900060102", "100.00"), to = user("13900060103", "0");
        Activity news = tab("13900060102", R.id.rd_wallet);
        View d = transferDialog(news, "TTX13900060103", "30", "123456");
        // The dialog shows the available balance it fetched when it opened.
        assertEquals("可用TTX:100.00", text(d, R.id.ttx_num));
        click(d.findViewById(R.id.confirm));
        toast("转账成功");
        // The sender has 100.00 − 30 = 70.00 and the receiver 30.00. The wallet header must
        // refresh to the new balance too.
        assertEquals("70.00", bal(from, "ttx_coin"));
        assertEquals("30.00", bal(to, "ttx_coin"));
        assertEquals("70.00", text(news, R.id.ky_ttx_num));
        AppDriver.assertNotLogged("pay_password=123456"); // the pay password goes in the body, not the URL
    }

    /** Transfer: closing the dialog before its balance came crashed; recreated by the system it crashed after a transfer that went through. */
    @Test
    public void transferDialogClosedAtOnceOrRecreatedStillWorks() {
        Map<String, Object> from = user("13900060111", "100.00"), to = user("13900060112", "0");
        ActivityController<NewsActivity> c = news("13900060111");
        click(c.get().findViewById(R.id.rd_wallet));
        // The returned view is the dialog that outlived being closed and recreated. Filling it in
        // and confirming must still complete the transfer against the store.
        View d = closedAtOnceThenRecreated(c, R.id.transfer_accounts_layout, "mWalletFragment", TransferAccountsDialogFragment.getInstance(), "TransferAccountsDialogFragment");
        ((EditText) d.findViewById(R.id.finance_address_edit)).setText("TTX13900060112");
        ((EditText) d.findViewById(R.id.transfer_accounts_ttx_edit)).setText("30");
        ((EditText) d.findViewById(R.id.transaction_password_edt)).setText("123456");
        click(d.findViewById(R.id.confirm));
        toast("转账成功");
        assertEquals("70.00", bal(from, "ttx_coin"));
        assertEquals("30.00", bal(to, "ttx_coin"));
    }

    /** Wallet: the balance and upgrade-prompt replies that came after the wallet had gone crashed the app. */
    @Test
    public void walletRepliesAfterTheWalletWentAreDropped() {
        user("13900060113", "600.00"); // enough for a higher level: the prompt is asked for
        NewsActivity news = news("13900060113").get();
        news.findViewById(R.id.rd_wallet).performClick();
        FragmentManager fm = news.getSupportFragmentManager();
        fm.executePendingTransactions(); // the wallet is shown and asks for its balance and the prompt
        // commitNow removes the wallet synchronously, before the looper delivers the balance and
        // prompt replies.
        fm.beginTransaction().remove(fm.findFragmentByTag("mWalletFragment")).commitNow(); // and goes before they come
        AppDriver.run(1000);
        // No shown dialog may contain the prompt's sure button, so a reply that arrives after the
        // fragment has gone must not open the prompt.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertNull(d.findViewById(R.id.sure));
        }
    }

    @Test
    public void transferStopsAtEmptyFieldsAnUnknownWalletAndAWrongPayPassword() {
        Map<String, Object> from = user("13900060104", "100.00");
        Activity news = tab("13900060104", R.id.rd_wallet);
        // All fields start empty, and each confirm below fills one more. The order of toasts shows
        // the checks run address, amount, pay password, then the server's wallet lookup, then the
        // pay password match.
        View d = transferDialog(news, "", "", "");
        click(d.findViewById(R.id.confirm));
        toast("请输入钱包地址");
        ((EditText) d.findViewById(R.id.finance_address_edit)).setText("TTX-nobody");
        click(d.findViewById(R.id.confirm));
        toast("请输入ttx数量");
        ((EditText) d.findViewById(R.id.transfer_accounts_ttx_edit)).setText("10");
        click(d.findViewById(R.id.confirm));
        toast("请输入支付密码");
        ((EditText) d.findViewById(R.id.transaction_password_edt)).setText("123456");
        click(d.findViewById(R.id.confirm));
        // A non-empty address passes the local check, and the server then reports it as unknown.
        toast("钱包地址不存在");
        ((EditText) d.findViewById(R.id.finance_address_edit)).setText("TTX000000000000000000000000A11CE003");
        ((EditText) d.findViewById(R.id.transaction_password_edt)).setText("000000");
        click(d.findViewById(R.id.confirm));
        toast("支付密码错误");
        // No failed attempt moved any coins.
        assertEquals("100.00", bal(from, "ttx_coin"));
        TransferAccountsDialogFragment.getInstance().dismiss(); // one instance for the whole app
        AppDriver.run(300);
    }

    @Test
    public void inviteFriendsOpensMySharePage() throws Exception {
        Map<String, Object> u = user("13900060105", "0");
        Activity news = tab("13900060105", R.id.rd_wallet);
        // The share page URL ends with the user's id.
        String url = "http://app.example/share/" + u.get("id");
        click(news.findViewById(R.id.invite_friends));
        Activity web = AppDriver.next(3000);
        assertEquals(WebViewActivity.class, web.getClass());
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.webview_content)).getLastLoadedUrl());
        // The stub server serves that page, and it must contain the user's invite code.
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains(String.valueOf(u.get("invite_code"))));
        }
        web.finish();
        click(news.findViewById(R.id.rd_me));
        click(news.findViewById(R.id.share_layout));
        // The share row on the me tab starts an activity with the same URL in its "url" extra.
        assertEquals(url, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("url"));
    }

    /**
     * Taps the level at the given position in the member list, gives the click 300 ms of looper
     * time, then confirms the latest dialog with its positive button.
     */
    private static void pickLevel(Activity member, int position) {
        ListView list = member.findViewById(R.id.member_list);
        // getView builds a row for the click, since performItemClick takes a view. The position is
        // passed as both position and id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        AppDriver.run(300);
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE));
    }

    @Test
    public void upgradePromptLeadsToMemberLevelsAndUpgrades() {
        Map<String, Object> u = user("13900060106", "600.00");
        Activity news = tab("13900060106", R.id.rd_wallet);
        View prompt = dialog();
        // 600 is enough for a higher level, so the wallet shows the upgrade prompt on entry.
        assertTrue(text(prompt, R.id.text_view).startsWith("您的天天币已足够升级会员等级"));
        click(prompt.findViewById(R.id.sure));
        Activity member = AppDriver.next(3000);
        AppDriver.run(1000);
        assertEquals(MemberActivity.class, member.getClass());
        pickLevel(member, 2); // 黄金会员, 500
        toast("升级成功");
        // Level 3 is stored and 600 − 500 = 100.00 remains.
        assertEquals(3L, ((Number) u.get("level")).longValue());
        assertEquals("100.00", bal(u, "ttx_coin"));
        click(news.findViewById(R.id.rd_me));
        click(news.findViewById(R.id.member_relative));
        // The member row on the me tab leads to the same MemberActivity.
        assertEquals(MemberActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noPromptWithoutCoinsForALevelAndTooDearALevelRefused() {
        Map<String, Object> u = user("13900060107", "50.00");
        Activity news = tab("13900060107", R.id.rd_wallet);
        // With 50.00 no upgrade prompt is asked for, so no shown dialog has its sure button.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertNull(d.findViewById(R.id.sure));
        }
        click(news.findViewById(R.id.rd_me));
        click(news.findViewById(R.id.member_relative));
        Activity member = AppDriver.next(3000);
        AppDriver.run(1000);
        pickLevel(member, 3); // 钻石会员, 2000
        // 2000 is more than the 50.00 held, so the server refuses. The balance stays as it was and
        // the member screen stays open.
        toast("天天币余额不足");
        assertEquals("50.00", bal(u, "ttx_coin"));
        assertFalse(member.isFinishing());
    }
}
