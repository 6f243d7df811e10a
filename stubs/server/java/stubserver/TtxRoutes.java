// Back-end stand-in (a small working replacement of the app's server, for tests and the start):
// TTX trading part - market summary and price chart, the hall of open orders, posting, taking,
// paying (voucher), releasing coins, cancelling and complaining about orders, my orders.
// Order status: 1 open > 3 taken, awaiting payment > 4 paid, awaiting release > 2 done; 0 cancelled.
package stubserver;

import static stubserver.Handler.auth;
import static stubserver.Store.*;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.*;

final class TtxRoutes {
    static final String ORDERS = "ttx_orders", PRICES = "ttx_prices", USERS = AccountRoutes.USERS;

    static void register(Backend b) {
        final Store st = b.store;
        b.api("ttxorder/ttx_config", auth((r, u) -> {
            List<Map<String, Object>> ps = prices(st);
            BigDecimal price = price(st), open = null, min = price, max = price;
            long last = ps.isEmpty() ? 0 : bal(ps.get(ps.size() - 1), "time").longValue();
            for (Map<String, Object> p : ps) {
                if (bal(p, "time").longValue() < last - 86400) continue;
                if (open == null) open = bal(p, "ttx_price");
                min = min.min(bal(p, "ttx_price"));
                max = max.max(bal(p, "ttx_price"));
            }
            BigDecimal held = BigDecimal.ZERO, all = bal(st.config(), "all_ttx_coin");
            for (Map<String, Object> x : st.table(USERS)) held = held.add(bal(x, "ttx_coin")).add(bal(x, "dj_ttx_coin"));
            if (open == null) open = price;
            BigDecimal rate = open.signum() == 0 ? BigDecimal.ZERO : price.subtract(open).multiply(BigDecimal.valueOf(100)).divide(open, 2, RoundingMode.HALF_UP);
            return Reply.ok("", map("list", map("ttx_price", money(price), "ttx_rate", (rate.signum() < 0 ? "" : "+") + money(rate) + "%",
                    "min_price", money(min), "max_price", money(max), "ttx_sum", money(all), "ttx_over", money(all.subtract(held)))));
        }));
        b.api("ttxorder/ttx_k", auth((r, u) -> {
            List<Map<String, Object>> ps = prices(st), pick = new ArrayList<>();
            if ("2".equals(r.param("type"))) { // week: the last price of each of the last 7 days with prices
                SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
                String seen = null;
                for (int i = ps.size() - 1; i >= 0 && pick.size() < 7; i--) {
                    String d = day.format(new Date(bal(ps.get(i), "time").longValue() * 1000));
                    if (!d.equals(seen)) pick.add(ps.get(i));
                    seen = d;
                }
            } else for (int i = ps.size() - 1; i >= 0 && pick.size() < 24; i--) pick.add(ps.get(i)); // day: the last 24 prices
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> p : pick) out.add(map("ttx_price", bal(p, "ttx_price").doubleValue(), "time", bal(p, "time").longValue()));
            return Reply.ok("", out);
        }));
        b.api("ttxorder/ttx_hall", auth((r, u) -> {
            String type = r.param("order_type") == null ? "1" : r.param("order_type");
            List<Map<String, Object>> open = new ArrayList<>();
            for (Map<String, Object> o : st.table(ORDERS))
                if ("1".equals(s(o.get("status"))) && type.equals(s(o.get("order_type"))) && !same(o.get("user_id"), u.get("id"))) open.add(o);
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> o : r.page(newest(open))) {
                Map<String, Object> poster = st.find(USERS, "id", o.get("user_id"));
                out.add(map("id", s(o.get("id")), "t_order_sn", s(o.get("t_order_sn")), "order_type", type,
                        "order_type_button_text", "1".equals(type) ? "买入" : "卖出", "uuid", poster == null ? "" : s(poster.get("uuid")),
                        "t_num", s(o.get("t_num")), "t_price", s(o.get("t_price")), "t_amount", s(o.get("t_amount")),
                        "createtime_text", timeText(o.get("createtime"))));
            }
            return Reply.ok("", out);
        }));
        b.api("ttxorder/mount_order", auth((r, u) -> {
            String type = r.param("order_type");
            BigDecimal n = num(r.param("t_num")), p = num(r.param("t_price"));
            if (!"1".equals(type) && !"2".equals(type)) return Reply.fail("请选择挂单类型");
            if (n == null || n.signum() <= 0) return Reply.fail("请输入正确的数量");
            if (p == null || p.signum() <= 0) return Reply.fail("请输入正确的价格");
            String e = AccountRoutes.payError(u, r.param("pay_password"));
            if (e != null) return Reply.fail(e);
            if (type.equals("1") && bal(u, "ttx_coin").compareTo(n) < 0) return Reply.fail("天天币余额不足");
            long id = st.nextId(ORDERS);
            String sn = "T" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + id;
            if (type.equals("1")) freeze(st, u, n, "挂单冻结", sn);
            st.table(ORDERS).add(map("id", id, "t_order_sn", sn, "order_type", type, "user_id", u.get("id"), "deal_user_id", 0L,
                    "t_num", money(n), "t_price", money(p), "t_amount", money(n.multiply(p)), "status", "1", "certificates", "",
                    "comp", new ArrayList<>(), "createtime", now()));
            return Reply.ok("挂单成功", null);
        }));
        b.api("ttxorder/ttx_order_in", auth((r, u) -> {
            Map<String, Object> o = st.find(ORDERS, "id", r.param("ttx_order_id"));
            if (o == null) return Reply.fail("订单不存在");
            if (!"1".equals(s(o.get("status")))) return Reply.fail("该订单已被接单或已取消");
            if (same(o.get("user_id"), u.get("id"))) return Reply.fail("不能接自己的订单");
            if ("2".equals(s(o.get("order_type")))) { // taking a buy order: I sell, my coins are frozen
                if (bal(u, "ttx_coin").compareTo(bal(o, "t_num")) < 0) return Reply.fail("天天币余额不足");
                freeze(st, u, bal(o, "t_num"), "接单冻结", s(o.get("t_order_sn")));
            }
            o.put("deal_user_id", u.get("id"));
            o.put("status", "3");
            o.put("deal_time", now());
            return Reply.ok("接单成功，请尽快完成交易", null);
        }));
        b.api("ttxorder/mount_pay", auth((r, u) -> {
            Map<String, Object> o = st.find(ORDERS, "id", r.param("ttx_order_id"));
            if (o == null) return Reply.fail("订单不存在");
            if (!"3".equals(s(o.get("status")))) return Reply.fail("当前订单状态不能付款");
            if (!same(buyer(o), u.get("id"))) return Reply.fail("只有买家可以提交支付凭证");
            if (r.param("certificates") == null) return Reply.fail("请上传支付凭证");
            o.put("certificates", r.param("certificates"));
            o.put("status", "4");
            o.put("pay_time", now());
            return Reply.ok("已提交支付凭证，等待卖家放币", null);
        }));
        b.api("ttxorder/mount_ttx", auth((r, u) -> {
            Map<String, Object> o = st.find(ORDERS, "id", r.param("ttx_order_id"));
            if (o == null) return Reply.fail("订单不存在");
            if (!"4".equals(s(o.get("status")))) return Reply.fail("买家尚未付款");
            if (!same(seller(o), u.get("id"))) return Reply.fail("只有卖家可以放币");
            String e = AccountRoutes.payError(u, r.param("pay_password"));
            if (e != null) return Reply.fail(e);
            String sn = s(o.get("t_order_sn"));
            unfreeze(st, u, o, "已卖出");
            AccountRoutes.coin(st, st.find(USERS, "id", buyer(o)), bal(o, "t_num"), "买入", sn);
            o.put("status", "2");
            o.put("finish_time", now());
            st.table(PRICES).add(map("id", st.nextId(PRICES), "ttx_price", s(o.get("t_price")), "time", now()));
            return Reply.ok("放币成功，交易完成", null);
        }));
        b.api("ttxorder/cancel_ttx_order", auth((r, u) -> {
            Map<String, Object> o = st.find(ORDERS, "id", r.param("ttx_order_id"));
            if (o == null) return Reply.fail("订单不存在");
            if (!same(o.get("user_id"), u.get("id"))) return Reply.fail("只能取消自己的挂单");
            if (!"1".equals(s(o.get("status")))) return Reply.fail("订单已被接单或已取消，不能取消");
            if ("1".equals(s(o.get("order_type")))) {
                unfreeze(st, u, o, "已解冻");
                AccountRoutes.coin(st, u, bal(o, "t_num"), "取消挂单解冻", s(o.get("t_order_sn"))).put("otype_text", "解冻");
            }
            o.put("status", "0");
            return Reply.ok("订单已取消", null);
        }));
        b.api("ttxorder/complaint_ttx_order", auth((r, u) -> {
            Map<String, Object> o = st.find(ORDERS, "id", r.param("ttx_order_id"));
            if (o == null) return Reply.fail("订单不存在");
            if (!same(o.get("user_id"), u.get("id")) && !same(o.get("deal_user_id"), u.get("id"))) return Reply.fail("无权投诉该订单");
            if (!"3".equals(s(o.get("status"))) && !"4".equals(s(o.get("status")))) return Reply.fail("当前订单状态不能投诉");
            if (r.param("content") == null) return Reply.fail("请输入投诉内容");
            if (complained(o, u.get("id"))) return Reply.fail("您已投诉过该订单");
            List<String> files = new ArrayList<>();
            for (String f : s(r.param("images")).split(",")) if (!f.trim().isEmpty()) files.add(f.trim());
            comp(o).add(map("user_id", s(u.get("id")), "content", r.param("content"), "file", files, "createtime", now()));
            return Reply.ok("投诉成功，请等待处理", null);
        }));
        b.api("ttxorder/out_in_order", auth((r, u) -> {
            String who = "2".equals(r.param("order_type")) ? "deal_user_id" : "user_id", status = r.param("status");
            List<Map<String, Object>> mine = new ArrayList<>();
            for (Map<String, Object> o : st.table(ORDERS)) {
                String os = s(o.get("status"));
                if (same(o.get(who), u.get("id")) && (status == null || os.equals(status) || ("1".equals(status) && (os.equals("3") || os.equals("4")))))
                    mine.add(o);
            }
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> o : r.page(newest(mine))) out.add(view(st, o, u));
            return Reply.ok("", out);
        }));
    }

    /** An order as its party u sees it. */
    static Map<String, Object> view(Store st, Map<String, Object> o, Map<String, Object> u) {
        String status = s(o.get("status"));
        boolean isSeller = same(seller(o), u.get("id")), isPoster = same(o.get("user_id"), u.get("id"));
        Map<String, Object> other = st.find(USERS, "id", isPoster ? o.get("deal_user_id") : o.get("user_id")), taker = st.find(USERS, "id", o.get("deal_user_id"));
        String text = status.equals("0") ? "已取消" : status.equals("1") ? "待接单" : status.equals("2") ? "已完成"
                : status.equals("3") ? (isSeller ? "待买家付款" : "确认付款") : (isSeller ? "确认放币" : "待卖家放币");
        Map<String, Object> m = new LinkedHashMap<>();
        for (String k : new String[]{"id", "t_order_sn", "order_type", "user_id", "deal_user_id", "t_num", "t_price", "t_amount", "status", "certificates"})
            m.put(k, s(o.get(k)));
        m.put("order_type_text", "1".equals(s(o.get("order_type"))) ? "卖出单" : "求购单");
        // the card labels this user by the order's type (a sell order's buyer, a buy order's seller): the taker
        m.put("username", taker == null ? "" : s(taker.get("nickname")));
        m.put("uuid", taker == null ? "" : s(taker.get("uuid")));
        m.put("mobile", other == null ? "" : s(other.get(s(other.get("pay_mobile")).isEmpty() ? "mobile" : "pay_mobile")));
        m.put("createtime_text", timeText(o.get("createtime")));
        m.put("certificates_text", s(o.get("certificates")));
        m.put("status_text", text);
        m.put("is_cancel", isPoster && status.equals("1") ? "1" : "0");
        m.put("is_complaint", status.equals("3") || status.equals("4") ? "1" : "0");
        m.put("user_complaint", complained(o, u.get("id")) ? "1" : "0");
        m.put("is_urge", (status.equals("3") && isSeller) || (status.equals("4") && !isSeller) ? "1" : "0");
        List<Object> comp = new ArrayList<>();
        for (Map<String, Object> c : comp(o)) comp.add(map("user_id", s(c.get("user_id")), "content", s(c.get("content")),
                "file", c.get("file") instanceof List ? c.get("file") : new ArrayList<>()));
        m.put("comp", comp);
        return m;
    }

    /** Current TTX price: the latest price point (1.00 when there is none). */
    static BigDecimal price(Store st) {
        List<Map<String, Object>> ps = prices(st);
        return ps.isEmpty() ? BigDecimal.ONE : bal(ps.get(ps.size() - 1), "ttx_price");
    }

    static List<Map<String, Object>> prices(Store st) {
        List<Map<String, Object>> ps = new ArrayList<>(st.table(PRICES));
        ps.sort(Comparator.comparing(p -> bal(p, "time")));
        return ps;
    }

    static void freeze(Store st, Map<String, Object> u, BigDecimal n, String what, String sn) {
        u.put("dj_ttx_coin", money(bal(u, "dj_ttx_coin").add(n)));
        Map<String, Object> l = AccountRoutes.coin(st, u, n.negate(), what, sn);
        l.put("status", "0");
        l.put("status_text", "冻结中");
    }

    /** Takes the order's coins off u's frozen balance and closes the freeze ledger row with the text. */
    static void unfreeze(Store st, Map<String, Object> u, Map<String, Object> o, String text) {
        u.put("dj_ttx_coin", money(bal(u, "dj_ttx_coin").subtract(bal(o, "t_num"))));
        for (Map<String, Object> l : AccountRoutes.rows(st, AccountRoutes.LOG, "order_sn", o.get("t_order_sn")))
            if (same(l.get("user_id"), u.get("id")) && "0".equals(s(l.get("status")))) { l.put("status", "1"); l.put("status_text", text); }
    }

    static Object buyer(Map<String, Object> o) { return "1".equals(s(o.get("order_type"))) ? o.get("deal_user_id") : o.get("user_id"); }

    static Object seller(Map<String, Object> o) { return "1".equals(s(o.get("order_type"))) ? o.get("user_id") : o.get("deal_user_id"); }

    static boolean same(Object a, Object b) { return s(a).equals(s(b)); }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> comp(Map<String, Object> o) {
        if (!(o.get("comp") instanceof List)) o.put("comp", new ArrayList<>());
        return (List<Map<String, Object>>) o.get("comp");
    }

    static boolean complained(Map<String, Object> o, Object userId) {
        for (Map<String, Object> c : comp(o)) if (same(c.get("user_id"), userId)) return true;
        return false;
    }
}
