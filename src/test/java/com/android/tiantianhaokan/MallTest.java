/*
 * Drives the app end to end under Robolectric against the stub back end. Each test creates a fresh
 * user, walks from the Me tab into addresses, the mall, the cart, checkout and orders, and checks
 * both the screens and the rows the back end's store holds. The helpers at the bottom do the
 * shared work: me and tap open screens in order, pull fakes drag gestures, all and find search the
 * visible view tree, and rows, addr and api read or seed the store directly or call the API as the
 * user. Every route override is undone in a finally block, so later steps and tests get the normal
 * replies again.
 */
package com.android.tiantianhaokan;

import static com.android.tiantianhaokan.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.test.platform.app.InstrumentationRegistry;

import com.android.tiantianhaokan.fragment.HomeFragment;
import com.android.tiantianhaokan.ui.TtxMallActivity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Reply;

/** Jobs 56-69: addresses, the TTX mall, cart, checkout and mall orders, from the app's start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MallTest {

    // J56: add (picker), add another as default, edit, delete; the form's and the server's checks
    @Test
    public void addresses() {
        Map<String, Object> u = newUser("13900000801", "0", "");
        Activity list = tap(me("13900000801", R.id.settings), R.id.receiving_address);
        Activity add = tap(list, R.id.add_adress_text);
        // Saving the empty form is refused on the client with a toast before any picker or request
        // is involved.
        add.findViewById(R.id.save_adress_text).performClick();
        assertEquals("请填写完整的收货信息", ShadowToast.getTextOfLatestToast());
        // form ends by tapping the location field, which opens the region picker fetched on the
        // next line.
        form(add, "张三", "13912345678", "人民路1号");
        Dialog picker = ShadowDialog.getLatestDialog();
        // A blank area is refused, so the picker stays usable for the full three-level retry that
        // follows.
        region(picker, "浙江省", "杭州市", "");
        assertEquals("请填写省、市、区", ShadowToast.getTextOfLatestToast());
        region(picker, "浙江省", "杭州市", "西湖区");
        assertEquals("浙江省-杭州市-西湖区", text(add, R.id.location_et));
        save(add);
        add = tap(list, R.id.add_adress_text);
        // A seven-digit phone is accepted by the form but refused after the save tap, and the
        // screen must stay open.
        form(add, "李四", "1391234", "科技园1号");
        region(ShadowDialog.getLatestDialog(), "广东省", "深圳市", "南山区");
        add.findViewById(R.id.def_switch).performClick();
        add.findViewById(R.id.save_adress_text).performClick();
        run(1500);
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        ((EditText) add.findViewById(R.id.user_phone_et)).setText("13912340000");
        save(add);
        List<Map<String, Object>> rows = addrs(u);
        assertEquals("[张三, 李四]", names(rows));
        // is_yes is 1 only for the address saved with the default switch on, so 张三 keeps 0 and 李四
        // gets 1.
        assertEquals(0L, rows.get(0).get("is_yes"));
        assertEquals(1L, rows.get(1).get("is_yes"));
        // Resuming the list by hand makes it reload, so the edit icons below match the rows now in
        // the store.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(list); // back on the list
        run(1500);
        // Index 1 is the second visible edit icon, which is 李四's row in the order the store holds
        // them.
        all(list.getWindow().getDecorView(), R.id.edit_img).get(1).performClick();
        Activity edit = next(5000);
        assertEquals("广东省-深圳市-南山区", text(edit, R.id.location_et));
        ((EditText) edit.findViewById(R.id.user_name_et)).setText("李四四");
        save(edit);
        assertEquals("李四四", addrs(u).get(1).get("rec_name"));
        // After the edit, index 0 is 张三's row, which this step deletes through the confirm dialog.
        all(list.getWindow().getDecorView(), R.id.edit_img).get(0).performClick();
        edit = next(5000);
        edit.findViewById(R.id.del_layout).performClick();
        confirm();
        until(edit::isFinishing, 5000);
        assertEquals("[李四四]", names(addrs(u)));
        // an address saved without an area shows "北京市-北京市-": saving it sends nothing
        Map<String, Object> bj = backend().store.find("goods_address", "id", addr(u, 0L, "周九", "北京市"));
        bj.put("city", "北京市");
        bj.put("area", "");
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(list);
        run(1500);
        // The list now holds 李四四 and 周九, so index 1 opens the row that has just lost its area.
        all(list.getWindow().getDecorView(), R.id.edit_img).get(1).performClick();
        edit = next(5000);
        assertEquals("北京市-北京市-", text(edit, R.id.location_et));
        ((EditText) edit.findViewById(R.id.user_name_et)).setText("周十");
        edit.findViewById(R.id.save_adress_text).performClick();
        run(1500);
        // The screen stays open and the stored name is still 周九, which shows the save with an
        // empty area never reached the store.
        assertFalse(edit.isFinishing());
        assertEquals("周九", bj.get("rec_name"));
    }

    // J57, J58: the banner and goods list with load more and refresh; search and its checks
    @Test
    public void browseAndSearch() {
        newUser("13900000802", "0", "");
        Activity mall = tap(me("13900000802", 0), R.id.ttx_mall_layout);
        run(1500);
        ListView lv = mall.findViewById(R.id.list_view);
        // Position 0 of the adapter is not a good (position 1 is the first one), so the goods
        // count is the adapter count minus 1: 11 entries mean 10 goods.
        assertEquals(10, lv.getAdapter().getCount() - 1);
        assertEquals("智能手环", ((TextView) lv.getAdapter().getView(1, null, lv).findViewById(R.id.commodity_description)).getText().toString());
        // Scrolling to the end first lets the upward pull count as a load-more; it adds two goods,
        // giving 12.
        lv.setSelection(10);
        run(300);
        pull(mall.findViewById(R.id.swipeLayout), -400);
        run(1500);
        assertEquals(12, lv.getAdapter().getCount() - 1);
        // Back at the top, a downward pull refreshes and replaces the list with the first page
        // again, so the count returns to 10.
        lv.setSelection(0);
        run(300);
        pull(mall.findViewById(R.id.swipeLayout), 400);
        run(1500);
        assertEquals(10, lv.getAdapter().getCount() - 1);
        Activity search = tap(mall, R.id.search_button);
        // Searching with an empty field is refused with a toast, before any request is sent.
        search.findViewById(R.id.te_sou).performClick();
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
        ((EditText) search.findViewById(R.id.ed_text)).setText("不存在的东西");
        search.findViewById(R.id.te_sou).performClick();
        run(1500);
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_nothing).getVisibility());
        ((EditText) search.findViewById(R.id.ed_text)).setText("纯棉");
        search.findViewById(R.id.te_sou).performClick();
        run(1500);
        ListView sl = search.findViewById(R.id.list_view);
        assertEquals(2, sl.getAdapter().getCount());
        // a failed load-more ends the footer, and the next one asks for the same page
        View more = search.findViewById(R.id.swipeLayout);
        // route returns the handler it replaces, so the finally block can put the normal goods
        // list back even if the pull throws.
        stubserver.Handler goods = route("goods/goods_list", r -> Reply.html("x").status(500));
        try {
            pull(more, -400);
            run(1500);
        } finally {
            route("goods/goods_list", goods);
        }
        assertEquals("加载完成", text(search, R.id.classics_footer));
        pull(more, -400);
        run(1500);
        // The retried request must carry page=1, the same page the failed one asked for; the full
        // line is the failure message.
        assertTrue(lastLogged("goods/goods_list"), lastLogged("goods/goods_list").matches(".*[?&]page=1(&.*)?"));
        assertEquals(2, sl.getAdapter().getCount());
        // Item position 1 is the second result, whose intent carries the good's id "3".
        sl.performItemClick(null, 1, 1);
        assertEquals("3", next(5000).getIntent().getStringExtra("id"));
        // a good the server sends without a picture is listed with the placeholder
        Map<String, Object> bare = new LinkedHashMap<>();
        bare.put("id", "99");
        bare.put("goods_name", "无图商品");
        bare.put("base_price", "1.00");
        bare.put("ttx_coin", "1.00");
        goods = route("goods/goods_list", r -> Reply.ok("", Collections.singletonList(bare)));
        try {
            ((EditText) search.findViewById(R.id.ed_text)).setText("无图");
            search.findViewById(R.id.te_sou).performClick();
            run(1500);
        } finally {
            route("goods/goods_list", goods);
        }
        // The list is read by child view rather than the adapter, so the row must actually be
        // drawn without a picture.
        assertEquals("无图商品", ((TextView) sl.getChildAt(0).findViewById(R.id.commodity_description)).getText().toString());
    }

    // J59-J62, J64: package and quantity, cart (change, delete, select), checkout with another
    // address, a wrong payment password refused, then paid: the balance falls, the orders tab opens
    @Test
    public void cartCheckout() {
        // The user starts with 100 TTX and pay password 803803; the total of 15.00 later brings
        // the balance to 85.
        Map<String, Object> u = newUser("13900000803", "100", "803803");
        Activity mall = tap(me("13900000803", 0), R.id.ttx_mall_layout);
        mall.findViewById(R.id.shopping_cart_btn).performClick();
        run(1500);
        // With an empty cart, ordering is refused with a toast before any screen opens.
        mall.findViewById(R.id.btn_order).performClick();
        assertEquals("购物车中无数据，请前往首页购买", ShadowToast.getTextOfLatestToast());
        mall.findViewById(R.id.home_btn).performClick();
        run(1500);
        ListView lv = mall.findViewById(R.id.list_view);
        // Position 2 is the second good, because the adapter's position 0 is not a good.
        lv.performItemClick(null, 2, 2); // 纯棉短袖T恤
        Activity det = next(5000);
        run(1500);
        View sheet = sheet(det, R.id.add_shopping_cart, "套餐二:L码");
        // The add button raises the quantity from 1 to 2 on this sheet.
        sheet.findViewById(R.id.iv_edit_add).performClick();
        assertEquals("2", ((TextView) sheet.findViewById(R.id.tv_edit_buy_number)).getText().toString());
        sheet.findViewById(R.id.sure_btn).performClick();
        run(1500);
        assertEquals("已加入购物车", ShadowToast.getTextOfLatestToast());
        sheet(det, R.id.add_shopping_cart, "套餐一:M码").findViewById(R.id.sure_btn).performClick();
        run(1500);
        // Opening the sheet again starts back at 1, so the second cart row holds 1, not the 2
        // chosen earlier.
        assertEquals(1L, cartRows(u).get(1).get("goods_num")); // the new sheet showed 1
        Activity cart = tap(det, R.id.shopping_cart);
        run(1500);
        View root = cart.getWindow().getDecorView();
        // One more of the first row takes its quantity from 2 to 3, and the store follows without
        // a save step.
        all(root, R.id.iv_edit_add).get(0).performClick();
        run(1000);
        assertEquals(3L, cartRows(u).get(0).get("goods_num"));
        all(root, R.id.delect).get(1).performClick();
        confirm();
        run(1500);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, cartRows(u).size());
        // Nothing is selected after the delete, so ordering is refused with a toast.
        root.findViewById(R.id.btn_order).performClick();
        assertEquals("请选择付款的商品", ShadowToast.getTextOfLatestToast());
        all(root, R.id.iv_select).get(1).performClick();
        run(300);
        // Selecting the remaining row totals 15.00 for its three items, 5.00 each.
        assertEquals("15.00", text(cart, R.id.all_price));
        root.findViewById(R.id.btn_order).performClick();
        Activity order = next(5000);
        run(1500);
        assertEquals("未添加收货地址，请点击设置", text(order, R.id.rec_address_txt));
        order.findViewById(R.id.submit_order).performClick();
        assertEquals("请添加收货地址", ShadowToast.getTextOfLatestToast());
        // Addresses seeded while the order screen is open; only the address screen opened next
        // reads them, while the order screen still shows none.
        addr(u, 1L, "王五", "北京市");
        addr(u, 0L, "赵六", "上海市");
        order.findViewById(R.id.shipping_address).performClick();
        Activity addresses = next(5000);
        run(1500);
        ((ListView) addresses.findViewById(R.id.address_list)).performItemClick(null, 1, 1);
        ShadowActivity sa = shadowOf(addresses);
        // Robolectric does not hand results back on its own, so the address screen's result is
        // passed to the order screen by hand.
        shadowOf(order).receiveResult(shadowOf(order).getNextStartedActivityForResult().intent, sa.getResultCode(), sa.getResultIntent());
        assertEquals("上海市", text(order, R.id.province_txt));
        // The seeded mobile 13812340000 shows with its middle four digits masked.
        assertEquals("138****0000", text(order, R.id.rec_mobile_txt));
        order.findViewById(R.id.submit_order).performClick();
        run(1500);
        Dialog pass = ShadowDialog.getLatestDialog();
        // Submitting created the order before the password was asked for, so the wrong password
        // leaves an unpaid order in status 1 and an empty cart.
        pay(pass, "803111");
        assertEquals("支付密码错误", ShadowToast.getTextOfLatestToast());
        Map<String, Object> o = orders(u).get(0);
        assertEquals(1L, o.get("status"));
        assertEquals("赵六", ((Map<?, ?>) o.get("goods_address")).get("rec_name"));
        assertEquals(0, cartRows(u).size());
        pay(pass, "803803");
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        // Neither password may appear in any logged request line, so it must not be sent in the
        // URL.
        assertNotLogged("pay_password=803111");
        assertNotLogged("pay_password=803803");
        assertEquals(2L, o.get("status"));
        // 100 minus the 15.00 total leaves 85.
        assertEquals(85.0, Double.parseDouble(String.valueOf(u.get("ttx_coin"))), 0.001);
        Activity orderTab = next(5000);
        // After paying, the orders screen opens on tab type 3.
        assertEquals(3, orderTab.getIntent().getIntExtra("type", 0));
    }

    // J63, J65, J66: buy now refused for too little TTX, the order waits in 待付款, paid from the list
    @Test
    public void buyNowThenPayFromList() {
        // A balance of 3 is below the 5.00 price of the package bought below, so the first payment
        // is refused.
        Map<String, Object> u = newUser("13900000804", "3", "123456");
        addr(u, 1L, "钱七", "江苏省");
        Activity mall = tap(me("13900000804", 0), R.id.ttx_mall_layout);
        run(1500);
        ((ListView) mall.findViewById(R.id.list_view)).performItemClick(null, 2, 2);
        Activity det = next(5000);
        run(1500);
        // Buy now skips the cart and goes straight to the order screen, which picks up the single
        // default address.
        sheet(det, R.id.buy_btn, "套餐一:M码").findViewById(R.id.sure_btn).performClick();
        Activity order = next(5000);
        run(1500);
        assertEquals("江苏省", text(order, R.id.province_txt));
        order.findViewById(R.id.submit_order).performClick();
        run(1500);
        Dialog pass = ShadowDialog.getLatestDialog();
        pay(pass, "123456");
        assertEquals("天天币余额不足", ShadowToast.getTextOfLatestToast());
        // Closing the password dialog leaves the unpaid order and opens the orders screen.
        find(pass.getWindow().getDecorView(), "关闭").performClick();
        Activity orders = next(5000);
        run(1500);
        List<Map<String, Object>> mine = orders(u);
        assertEquals(1L, mine.get(0).get("status"));
        assertEquals("5.00", mine.get(0).get("total_ttx"));
        // Tab 2 holds only paid orders, so no action buttons show while the order is unpaid.
        tab(orders, 2); // 待发货: nothing yet
        assertEquals(0, all(orders.getWindow().getDecorView(), R.id.bottom_btn_status).size());
        tab(orders, 1);
        View btn = all(orders.getWindow().getDecorView(), R.id.bottom_btn_status).get(0);
        assertEquals("支付", ((TextView) btn).getText().toString());
        // Raising the balance in the store directly: the paying request reads the new value, 20
        // minus 5.00 leaves 15.
        u.put("ttx_coin", "20.00"); // topped up meanwhile
        btn.performClick();
        pay(ShadowDialog.getLatestDialog(), "123456");
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertEquals(2L, mine.get(0).get("status"));
        assertEquals(15.0, Double.parseDouble(String.valueOf(u.get("ttx_coin"))), 0.001);
        // The paid order leaves the unpaid tab, so no button remains.
        assertEquals(0, all(orders.getWindow().getDecorView(), R.id.bottom_btn_status).size());
    }

    // J67-J69: details with logistics once shipped, complete a shipped order, cancel a paid one (refund)
    @Test
    public void orderDetailsCompleteCancel() throws Exception {
        // Orders are made and paid through api rather than the screens, so only the list, details,
        // complete and cancel go through the UI.
        Map<String, Object> u = newUser("13900000805", "100", "123456");
        long a = addr(u, 1L, "孙八", "四川省");
        Activity news = login("13900000805", "test123");
        String shipped = api(u, "goods/goods_order_attr_add?goods_num=2&attr_id=5&address=" + a);
        String paid = api(u, "goods/goods_order_attr_add?goods_num=1&attr_id=9&address=" + a);
        api(u, "goods/goods_order_pay?pay_password=123456&order_ids=" + shipped + "," + paid);
        // 100 minus 42 means the two orders cost 58 together; the refund below brings 42 up to 50,
        // so the paid order cost 8 and the shipped one 50.
        assertEquals(42.0, Double.parseDouble(String.valueOf(u.get("ttx_coin"))), 0.001);
        // Moving paytime an hour back makes the first order count as shipped, so its details show
        // logistics.
        orders(u).get(0).put("paytime", System.currentTimeMillis() / 1000 - 3600); // shipped by now
        news.findViewById(R.id.rd_me).performClick();
        run(500);
        Activity mall = tap(news, R.id.ttx_mall_layout);
        mall.findViewById(R.id.order_btn).performClick();
        run(1500);
        View root = mall.getWindow().getDecorView();
        List<View> rows = all(root, R.id.shop_content_layout);
        assertEquals(2, rows.size());
        // List row 1 is the order that shows logistics, the one whose paytime was moved back.
        rows.get(1).performClick();
        Activity det = next(5000);
        run(1500);
        assertEquals("中通快递", text(det, R.id.logistics_company));
        assertTrue(text(det, R.id.logistics_num).startsWith("ZT"));
        assertEquals("孙八", text(det, R.id.rec_name_txt));
        // Button index 1 completes store order 0, the shipped one, taking it to status 4.
        all(root, R.id.bottom_btn_status).get(1).performClick();
        confirm();
        run(1500);
        assertEquals("订单已完成", ShadowToast.getTextOfLatestToast());
        assertEquals(4L, orders(u).get(0).get("status"));
        // Cancelling the only-paid order sets status 0 and returns its 8 TTX.
        all(root, R.id.bottom_cancel).get(0).performClick();
        confirm();
        run(1500);
        assertEquals("订单已取消，天天币已退回", ShadowToast.getTextOfLatestToast());
        assertEquals(0L, orders(u).get(1).get("status"));
        assertEquals(50.0, Double.parseDouble(String.valueOf(u.get("ttx_coin"))), 0.001);
        // the mall entry on Me again: the single-task mall gets the intent and keeps its home tab
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
        news.findViewById(R.id.ttx_mall_layout).performClick();
        Intent again = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TtxMallActivity.class.getName(), again.getComponent().getClassName());
        // The new intent is delivered to the existing mall screen, which must not add a second
        // home fragment.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(mall, again);
        run(1500);
        int homes = 0;
        for (Fragment f : ((FragmentActivity) mall).getSupportFragmentManager().getFragments())
            if (HomeFragment.class.getName().equals(f.getTag())) homes++;
        assertEquals(1, homes);
    }

    // J66, J67: the orders list ends its pull on a refused or unreadable reply and asks a failed
    // page again; an order's details refused by the server leave the screen empty
    @Test
    public void ordersAndDetailsOnBadReplies() throws Exception {
        Map<String, Object> u = newUser("13900000861", "0", "");
        long a = addr(u, 1L, "周九", "湖北省");
        Activity news = login("13900000861", "test123");
        api(u, "goods/goods_order_attr_add?goods_num=1&attr_id=9&address=" + a);
        news.findViewById(R.id.rd_me).performClick();
        run(500);
        Activity mall = tap(news, R.id.ttx_mall_layout);
        mall.findViewById(R.id.order_btn).performClick();
        run(1500);
        // The orders list's pull layout is the first visible swipeLayout; its header and footer
        // texts show how each pull ended.
        View root = mall.getWindow().getDecorView(), swipe = all(root, R.id.swipeLayout).get(0);
        TextView header = swipe.findViewById(R.id.classics_headerc), footer = swipe.findViewById(R.id.classics_footer);
        // A refused reply to the refresh must still end the pull, shown as 刷新完成 in the header.
        stubserver.Handler list = route("goods/goods_order_list", r -> Reply.fail("请先登录"));
        try {
            pull(swipe, 400);
            run(1500);
            assertEquals("刷新完成", header.getText().toString());
            // A reply that is not JSON, then a 500 status, must each still end the load-more with
            // 加载完成.
            route("goods/goods_order_list", r -> Reply.html("x"));
            pull(swipe, -400);
            run(1500);
            assertEquals("加载完成", footer.getText().toString());
            route("goods/goods_order_list", r -> Reply.html("x").status(500));
            pull(swipe, -400);
            run(1500);
            assertEquals("加载完成", footer.getText().toString());
        } finally {
            route("goods/goods_order_list", list);
        }
        // With the normal handler back, the load-more asks page=1 again, and the single order
        // stays the only row.
        pull(swipe, -400);
        run(1500);
        String line = lastLogged("goods/goods_order_list");
        assertTrue(line, line.matches(".*[?&]page=1(&.*)?"));
        assertEquals(1, all(root, R.id.shop_content_layout).size());
        stubserver.Handler detail = route("goods/goods_order_detail", r -> Reply.fail("订单不存在"));
        try {
            all(root, R.id.shop_content_layout).get(0).performClick();
            Activity det = next(5000);
            run(1500);
            // Refused details leave the receiver's name empty rather than closing the screen or
            // keeping earlier data.
            assertEquals("", text(det, R.id.rec_name_txt));
        } finally {
            route("goods/goods_order_detail", detail);
        }
    }

    // ---- helpers

    static Activity me(String mobile, int id) {
        Activity news = login(mobile, "test123");
        news.findViewById(R.id.rd_me).performClick();
        run(500);
        // An id of 0 means the caller wants the Me screen itself; otherwise that entry is tapped
        // and the screen it starts is returned.
        return id == 0 ? news : tap(news, id);
    }

    static Activity tap(Activity a, int id) {
        a.findViewById(id).performClick();
        // Waits up to 10 s for the activity the click starts.
        return next(10000);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void form(Activity add, String name, String phone, String detail) {
        ((EditText) add.findViewById(R.id.user_name_et)).setText(name);
        ((EditText) add.findViewById(R.id.user_phone_et)).setText(phone);
        ((EditText) add.findViewById(R.id.detailed_address_et)).setText(detail);
        // Tapping the location field opens the region picker, so callers read it with
        // getLatestDialog right after.
        add.findViewById(R.id.location_et).performClick();
    }

    static void region(Dialog d, String p, String c, String a) {
        ((EditText) d.findViewById(R.id.picker_province)).setText(p);
        ((EditText) d.findViewById(R.id.picker_city)).setText(c);
        ((EditText) d.findViewById(R.id.picker_area)).setText(a);
        // An empty area makes the sure button show a toast instead of filling the field.
        d.findViewById(R.id.picker_sure).performClick();
    }

    static void save(Activity add) {
        add.findViewById(R.id.save_adress_text).performClick();
        // Succeeds only if the screen finishes within 5 s, then checks the success toast.
        until(add::isFinishing, 5000);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
    }

    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Opens the package sheet with button id and picks the package labelled pick. */
    static View sheet(Activity det, int id, String pick) {
        det.findViewById(id).performClick();
        run(300);
        // The whole dialog window is returned so callers can reach its quantity and sure controls.
        View v = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        find(v, pick).performClick();
        return v;
    }

    static void pay(Dialog d, String pw) {
        run(300);
        // Each digit is tapped on the dialog's keypad by its label; the short wait before lets the
        // dialog lay out, since all skips views not on screen.
        for (char c : pw.toCharArray()) find(d.getWindow().getDecorView(), String.valueOf(c)).performClick();
        run(1500);
    }

    static void tab(Activity a, int i) {
        ((androidx.viewpager.widget.ViewPager) a.findViewById(R.id.viewpager)).setCurrentItem(i, false);
        run(1500);
    }

    static void pull(View l, float dy) {
        // All events share one timestamp; only positions change.
        long t = SystemClock.uptimeMillis();
        float x = l.getWidth() / 2f, y = l.getHeight() / 2f;
        l.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves of dy/10 each: dy = -400 moves up in 40 px steps to y - 400 (a load-more), dy
        // = 400 moves down (a refresh).
        for (int i = 1; i <= 10; i++) l.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
        l.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    static View find(View v, String t) {
        // NO_ID - 1 makes all return every visible view; the first TextView in pre-order whose
        // text equals t wins, and none fails the test.
        for (View f : all(v, View.NO_ID - 1))
            if (f instanceof TextView && ((TextView) f).getText().toString().equals(t)) return f;
        throw new AssertionError("no " + t);
    }

    /** The views on screen with that id (any id for NO_ID - 1). */
    static List<View> all(View v, int id) {
        List<View> out = new ArrayList<>();
        // Views hidden or off screen are skipped with their whole subtree, so rows scrolled away
        // are not counted.
        if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) return out;
        // Pre-order: a parent comes before its children, so index 0 is the topmost match in tree
        // order.
        if (v.getId() == id || id == View.NO_ID - 1) out.add(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(all(((ViewGroup) v).getChildAt(i), id));
        return out;
    }

    /** The last request line the back end logged for an API path. */
    static String lastLogged(String path) {
        // Scans newest first while holding the log's lock, so the line returned is the latest
        // request to that path.
        synchronized (backend().accessLog) {
            for (int i = backend().accessLog.size() - 1; i >= 0; i--)
                if (backend().accessLog.get(i).contains(path)) return backend().accessLog.get(i);
        }
        throw new AssertionError("no request to " + path);
    }

    static List<Map<String, Object>> rows(String table, Map<String, Object> u) {
        List<Map<String, Object>> out = new ArrayList<>();
        // Matches with equals, so the user's id and the row's user_id must be the same boxed type.
        for (Map<String, Object> r : backend().store.table(table)) if (u.get("id").equals(r.get("user_id"))) out.add(r);
        return out;
    }

    static List<Map<String, Object>> addrs(Map<String, Object> u) {
        return rows("goods_address", u);
    }

    static List<Map<String, Object>> cartRows(Map<String, Object> u) {
        return rows("goods_cart", u);
    }

    static List<Map<String, Object>> orders(Map<String, Object> u) {
        return rows("goods_order", u);
    }

    static String names(List<Map<String, Object>> rows) {
        List<Object> n = new ArrayList<>();
        for (Map<String, Object> r : rows) n.add(r.get("rec_name"));
        return n.toString();
    }

    /** An address the user saved earlier (mobile 138xxxx0000); returns its id. */
    static long addr(Map<String, Object> u, long isYes, String name, String province) {
        // Writes straight into the store, bypassing the app; is_yes 1 marks the default address.
        long id = backend().store.nextId("goods_address");
        Map<String, Object> a = new LinkedHashMap<>();
        a.put("id", id);
        a.put("user_id", u.get("id"));
        a.put("is_yes", isYes);
        a.put("rec_name", name);
        a.put("rec_mobile", "13812340000");
        a.put("province", province);
        a.put("city", "某市");
        a.put("area", "某区");
        a.put("rec_address", "一号");
        backend().store.table("goods_address").add(a);
        return id;
    }

    /** A request of the user's own to the back end; returns the first id its reply carries. */
    static String api(Map<String, Object> u, String path) throws Exception {
        // Calls the stub server as the user with the token header, skipping the app's screens.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:80/api/" + path).openConnection();
        c.setRequestProperty("token", String.valueOf(u.get("token")));
        String body = new String(c.getInputStream().readAllBytes(), "UTF-8");
        assertTrue(body, body.contains("\"code\":1"));
        // Takes the first quoted number in the data array; if the body has none, replaceFirst
        // leaves it whole.
        return body.replaceFirst("(?s).*\"data\":\\[\"(\\d+)\".*", "$1");
    }
}
