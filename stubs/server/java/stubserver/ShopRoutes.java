// Back-end stand-in (a small working replacement of the app's server, for tests and the start):
// shop part - goods/* : goods list and detail, cart per user, addresses with one default,
// orders from cart rows or bought now, payment in TTX checked against pay_password and balance,
// cancel/finish, order list by status and order detail with logistics.
package stubserver;

import static stubserver.ContentRoutes.*;
import static stubserver.Handler.auth;
import static stubserver.Store.*;

import java.util.*;

final class ShopRoutes {
    static final String GOODS = "goods", ATTRS = "goods_attr", CATES = "goods_cate", SHOPS = "goods_shop", CART = "goods_cart",
            ADDRS = "goods_address", ORDERS = "goods_order";
    static final String[] STATUS = {"已取消", "待付款", "待发货", "待收货", "已完成"};

    static void register(Backend b) {
        final Store st = b.store;
        b.api("goods/goods_list", r -> {
            String kw = r.param("keyword");
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> g : st.table(GOODS))
                if (eq(g, "cate_id", r.param("cate_id")) && (kw == null || s(g.get("goods_name")).contains(kw) || cateName(st, g).contains(kw)))
                    rows.add(g);
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> g : r.page(newest(rows))) out.add(goods(st, g));
            return Reply.ok("", out);
        });
        b.api("goods/goods_detail", r -> {
            Map<String, Object> g = st.find(GOODS, "id", r.param("goods_id"));
            return g == null ? Reply.fail("商品不存在") : Reply.ok("", goods(st, g));
        });
        b.api("goods/goods_add_cart", auth((r, u) -> {
            Map<String, Object> at = st.find(ATTRS, "id", r.param("attr_id"));
            if (at == null || st.find(GOODS, "id", at.get("goods_id")) == null) return Reply.fail("请选择商品规格");
            int n = r.intParam("goods_num", 1);
            if (n < 1) return Reply.fail("购买数量有误");
            Map<String, Object> c = cartRow(st, u, at.get("id"));
            if (c != null) c.put("goods_num", (long) d(c.get("goods_num")) + n);
            else st.table(CART).add(map("id", st.nextId(CART), "user_id", u.get("id"), "goods_id", at.get("goods_id"), "attr_id", at.get("id"), "goods_num", (long) n));
            return Reply.ok("已加入购物车", null);
        }));
        b.api("goods/goods_cart_list", auth((r, u) -> {
            Map<String, List<Object>> groups = new LinkedHashMap<>();
            for (Map<String, Object> c : st.table(CART)) {
                Map<String, Object> at = st.find(ATTRS, "id", c.get("attr_id")), g = st.find(GOODS, "id", c.get("goods_id"));
                if (!mine(c, u) || at == null || g == null) continue;
                String shop = s(g.get("editor_id"));
                if (!groups.containsKey(shop)) groups.put(shop, new ArrayList<Object>());
                groups.get(shop).add(map("id", s(c.get("id")), "goods_id", s(g.get("id")), "attr_id", s(at.get("id")),
                        "goods_name", s(g.get("goods_name")), "attr_name", s(at.get("attr_name")), "attr_img", s(at.get("attr_img")),
                        "goods_price", money(d(at.get("goods_price"))), "goods_num", s(c.get("goods_num")), "one_ttx_coin", d(at.get("ttx_coin")),
                        "editor_id", shop, "cate_id", s(g.get("cate_id"))));
            }
            List<Object> out = new ArrayList<>();
            for (String shop : groups.keySet()) out.add(map("nickname", shopName(st, shop), "cart", groups.get(shop)));
            return Reply.ok("", out);
        }));
        b.api("goods/goods_cart_1_2_3", auth((r, u) -> {
            Map<String, Object> c = cartRow(st, u, r.param("attr_id"));
            if (c == null) return Reply.fail("购物车中没有该商品");
            long n = (long) d(c.get("goods_num")), want = r.intParam("goods_num", (int) n);
            n = "1".equals(r.param("type")) ? n + 1 : "2".equals(r.param("type")) ? n - 1 : want;
            if (n < 1) return Reply.fail("数量不能小于1");
            c.put("goods_num", n);
            return Reply.ok("修改成功", map("goods_num", String.valueOf(n)));
        }));
        b.api("goods/goods_cart_cancel", auth((r, u) -> {
            int removed = 0;
            for (String id : strs(r.param("cart_id"))) {
                Map<String, Object> c = st.find(CART, "id", id);
                if (c != null && mine(c, u) && st.table(CART).remove(c)) removed++;
            }
            return removed == 0 ? Reply.fail("购物车中没有该商品") : Reply.ok("删除成功", null);
        }));
        b.api("goods/goods_user_address", auth((r, u) -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> a : st.table(ADDRS)) if (mine(a, u)) out.add(addr(a));
            return Reply.ok("", out);
        }));
        b.api("goods/goods_add_address", auth((r, u) -> {
            for (String k : new String[]{"rec_name", "rec_mobile", "province", "city", "area", "rec_address"})
                if (r.param(k) == null) return Reply.fail("请填写完整的收货信息");
            if (!r.param("rec_mobile").matches("1\\d{10}")) return Reply.fail("请输入正确的手机号");
            Map<String, Object> a = r.param("address_id") == null ? null : st.find(ADDRS, "id", r.param("address_id"));
            if (r.param("address_id") != null && (a == null || !mine(a, u))) return Reply.fail("地址不存在");
            boolean first = defaultAddr(st, u) == null;
            if (a == null) st.table(ADDRS).add(a = map("id", st.nextId(ADDRS), "user_id", u.get("id"), "is_yes", 0L));
            for (String k : new String[]{"rec_name", "rec_mobile", "province", "city", "area", "rec_address"}) a.put(k, r.param(k));
            if ("1".equals(r.param("is_yes")) || first) {
                for (Map<String, Object> o : st.table(ADDRS)) if (mine(o, u)) o.put("is_yes", 0L);
                a.put("is_yes", 1L);
            } else if ("0".equals(r.param("is_yes")) && d(a.get("is_yes")) == 1) {
                a.put("is_yes", 0L);
                pickDefault(st, u, a);
            }
            return Reply.ok("保存成功", addr(a));
        }));
        b.api("goods/goods_delete_address", auth((r, u) -> {
            Map<String, Object> a = st.find(ADDRS, "id", r.param("address_id"));
            if (a == null || !mine(a, u)) return Reply.fail("地址不存在");
            st.table(ADDRS).remove(a);
            if (d(a.get("is_yes")) == 1) pickDefault(st, u, null);
            return Reply.ok("删除成功", null);
        }));
        b.api("goods/goods_address_default", auth((r, u) -> {
            Map<String, Object> a = defaultAddr(st, u);
            return a == null ? Reply.fail("请先添加收货地址") : Reply.ok("", addr(a));
        }));
        b.api("goods/goods_order_add", auth((r, u) -> {
            Map<String, Object> a = st.find(ADDRS, "id", r.param("address"));
            if (a == null || !mine(a, u)) return Reply.fail("请选择收货地址");
            List<Map<String, Object>> rows = new ArrayList<>();
            for (String id : strs(r.param("cart_ids"))) {
                Map<String, Object> c = st.find(CART, "id", id.trim());
                if (c == null || !mine(c, u) || st.find(ATTRS, "id", c.get("attr_id")) == null) return Reply.fail("购物车商品已失效，请刷新");
                rows.add(c);
            }
            if (rows.isEmpty()) return Reply.fail("请选择商品");
            Map<String, List<Map<String, Object>>> byShop = new LinkedHashMap<>();
            for (Map<String, Object> c : rows) {
                String shop = s(st.find(GOODS, "id", c.get("goods_id")).get("editor_id"));
                if (!byShop.containsKey(shop)) byShop.put(shop, new ArrayList<Map<String, Object>>());
                byShop.get(shop).add(map("attr_id", c.get("attr_id"), "goods_num", c.get("goods_num")));
            }
            List<String> ids = new ArrayList<>();
            for (List<Map<String, Object>> lines : byShop.values()) ids.add(order(st, u, a, lines));
            st.table(CART).removeAll(rows);
            return Reply.ok("下单成功", ids);
        }));
        b.api("goods/goods_order_attr_add", auth((r, u) -> {
            Map<String, Object> a = st.find(ADDRS, "id", r.param("address")), at = st.find(ATTRS, "id", r.param("attr_id"));
            if (a == null || !mine(a, u)) return Reply.fail("请选择收货地址");
            if (at == null || st.find(GOODS, "id", at.get("goods_id")) == null) return Reply.fail("商品不存在");
            if (r.intParam("goods_num", 1) < 1) return Reply.fail("购买数量有误");
            return Reply.ok("下单成功", Collections.singletonList(order(st, u, a,
                    Collections.singletonList(map("attr_id", at.get("id"), "goods_num", (long) r.intParam("goods_num", 1))))));
        }));
        b.api("goods/goods_order_pay", auth((r, u) -> {
            String e = AccountRoutes.payError(u, r.param("pay_password"));
            if (e != null) return Reply.fail(e);
            List<Map<String, Object>> orders = new ArrayList<>();
            double sum = 0;
            for (String id : strs(r.param("order_ids"))) {
                Map<String, Object> o = st.find(ORDERS, "id", id.trim());
                if (o == null || !mine(o, u)) return Reply.fail("订单不存在");
                if (d(o.get("status")) != 1) return Reply.fail("订单" + s(o.get("g_order_sn")) + "不是待付款状态");
                orders.add(o);
                sum += d(o.get("total_ttx"));
            }
            if (orders.isEmpty()) return Reply.fail("订单不存在");
            if (d(u.get("ttx_coin")) < sum) return Reply.fail("天天币余额不足");
            for (Map<String, Object> o : orders) {
                coin(st, u, -d(o.get("total_ttx")), "商城购物", s(o.get("g_order_sn")));
                o.put("status", 2L);
                o.put("paytime", now());
            }
            return Reply.ok("支付成功", null);
        }));
        b.api("goods/goods_order_list", auth((r, u) -> {
            String status = r.param("status") == null || "999".equals(r.param("status")) ? null : r.param("status");
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> o : st.table(ORDERS)) if (mine(o, u) && eq(ship(st, o), "status", status)) rows.add(o);
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> o : r.page(newest(rows))) {
                Map<String, Object> m = orderHead(o);
                m.put("status_text", STATUS[(int) d(o.get("status"))]);
                m.put("goods_total_num", s(o.get("goods_total_num")));
                out.add(m);
            }
            return Reply.ok("", out);
        }));
        b.api("goods/goods_order_detail", auth((r, u) -> {
            Map<String, Object> o = st.find(ORDERS, "id", r.param("g_order_id"));
            if (o == null || !mine(o, u)) return Reply.fail("订单不存在");
            Map<String, Object> m = orderHead(ship(st, o));
            m.put("g_order_sn", s(o.get("g_order_sn")));
            m.put("logistics_company", s(o.get("logistics_company")));
            m.put("logistics_number", s(o.get("logistics_number")));
            m.put("goods_address", o.get("goods_address"));
            return Reply.ok("", m);
        }));
        b.api("goods/goods_order_cancel", auth((r, u) -> {
            Map<String, Object> o = st.find(ORDERS, "id", r.param("g_order_id"));
            if (o == null || !mine(o, u)) return Reply.fail("订单不存在");
            int status = (int) d(ship(st, o).get("status"));
            if (status != 1 && status != 2) return Reply.fail("当前订单不能取消");
            if (status == 2) coin(st, u, d(o.get("total_ttx")), "商城退款", s(o.get("g_order_sn")));
            o.put("status", 0L);
            return Reply.ok(status == 2 ? "订单已取消，天天币已退回" : "订单已取消", null);
        }));
        b.api("goods/goods_order_finish", auth((r, u) -> {
            Map<String, Object> o = st.find(ORDERS, "id", r.param("g_order_id"));
            if (o == null || !mine(o, u)) return Reply.fail("订单不存在");
            int status = (int) d(ship(st, o).get("status"));
            if (status != 2 && status != 3) return Reply.fail("当前订单不能确认完成");
            o.put("status", 4L);
            return Reply.ok("订单已完成", null);
        }));
    }

    static Map<String, Object> goods(Store st, Map<String, Object> g) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String k : new String[]{"id", "goods_name", "cate_id", "big_img", "small_img", "content", "editor_id"}) m.put(k, s(g.get(k)));
        m.put("cate_name", cateName(st, g));
        m.put("nickname", shopName(st, g.get("editor_id")));
        m.put("base_price", money(d(g.get("base_price"))));
        m.put("ttx_coin", money(d(g.get("ttx_coin"))));
        List<Object> attrs = new ArrayList<>();
        for (Map<String, Object> a : st.table(ATTRS))
            if (s(a.get("goods_id")).equals(s(g.get("id"))))
                attrs.add(map("id", s(a.get("id")), "goods_id", s(a.get("goods_id")), "attr_name", s(a.get("attr_name")), "attr_img", s(a.get("attr_img")),
                        "goods_price", money(d(a.get("goods_price"))), "ttx_coin", money(d(a.get("ttx_coin")))));
        m.put("attr", attrs);
        return m;
    }

    static String cateName(Store st, Map<String, Object> g) {
        Map<String, Object> c = st.find(CATES, "id", g.get("cate_id"));
        return c == null ? "" : s(c.get("name"));
    }

    static String shopName(Store st, Object editorId) {
        Map<String, Object> sh = st.find(SHOPS, "id", editorId);
        return sh == null ? "" : s(sh.get("nickname"));
    }

    static Map<String, Object> cartRow(Store st, Map<String, Object> u, Object attrId) {
        for (Map<String, Object> c : st.table(CART)) if (mine(c, u) && s(c.get("attr_id")).equals(s(attrId))) return c;
        return null;
    }

    static Map<String, Object> addr(Map<String, Object> a) {
        return map("id", s(a.get("id")), "province", s(a.get("province")), "city", s(a.get("city")), "area", s(a.get("area")),
                "rec_address", s(a.get("rec_address")), "rec_name", s(a.get("rec_name")), "rec_mobile", s(a.get("rec_mobile")), "is_yes", (long) d(a.get("is_yes")));
    }

    static Map<String, Object> defaultAddr(Store st, Map<String, Object> u) {
        Map<String, Object> first = null;
        for (Map<String, Object> a : st.table(ADDRS)) {
            if (!mine(a, u)) continue;
            if (d(a.get("is_yes")) == 1) return a;
            if (first == null) first = a;
        }
        return first;
    }

    /** Makes the user's first address other than skip (else skip itself) the default one. */
    static void pickDefault(Store st, Map<String, Object> u, Map<String, Object> skip) {
        Map<String, Object> pick = skip;
        for (Map<String, Object> a : st.table(ADDRS)) if (mine(a, u) && a != skip) { pick = a; break; }
        if (pick != null) pick.put("is_yes", 1L);
    }

    /** One order (status 1, to pay) of one shop from lines {attr_id, goods_num}; returns its id. */
    static String order(Store st, Map<String, Object> u, Map<String, Object> addr, List<Map<String, Object>> lines) {
        long id = st.nextId(ORDERS), num = 0;
        double amount = 0, ttx = 0;
        List<Object> goods = new ArrayList<>();
        Map<String, Object> g = null;
        for (Map<String, Object> l : lines) {
            Map<String, Object> at = st.find(ATTRS, "id", l.get("attr_id"));
            g = st.find(GOODS, "id", at.get("goods_id"));
            long n = (long) d(l.get("goods_num"));
            double price = d(at.get("goods_price")), coin = d(at.get("ttx_coin"));
            goods.add(map("g_order_id", String.valueOf(id), "goods_id", s(g.get("id")), "goods_name", s(g.get("goods_name")), "attr_name", s(at.get("attr_name")),
                    "attr_img", rel(at.get("attr_img")), "goods_price", money(price), "goods_num", String.valueOf(n),
                    "goods_amount", money(price * n), "goods_total_ttx", money(coin * n)));
            num += n;
            amount += price * n;
            ttx += coin * n;
        }
        Map<String, Object> a = addr(addr);
        a.remove("id");
        st.table(ORDERS).add(map("id", id, "g_order_sn", "G" + date(now(), "yyyyMMddHHmmss") + id, "user_id", u.get("id"),
                "editor_id", g.get("editor_id"), "nickname", shopName(st, g.get("editor_id")), "status", 1L, "amount", money(amount), "total_ttx", money(ttx),
                "goods_total_num", num, "goods_address", a, "order_goods", goods, "logistics_company", "", "logistics_number", "", "createtime", now()));
        return String.valueOf(id);
    }

    /** A paid order is shipped by its shop goods_ship_seconds after payment (status 2 -> 3, with logistics). */
    static Map<String, Object> ship(Store st, Map<String, Object> o) {
        if (d(o.get("status")) == 2 && now() - d(o.get("paytime")) >= d(st.config().get("goods_ship_seconds"))) {
            Map<String, Object> sh = st.find(SHOPS, "id", o.get("editor_id"));
            o.put("status", 3L);
            o.put("logistics_company", sh == null ? "" : s(sh.get("express")));
            o.put("logistics_number", (sh == null ? "" : s(sh.get("express_code"))) + s(o.get("g_order_sn")).substring(1));
        }
        return o;
    }

    static Map<String, Object> orderHead(Map<String, Object> o) {
        return map("id", s(o.get("id")), "nickname", s(o.get("nickname")), "createtime_text", date(o.get("createtime"), "yyyy-MM-dd HH:mm"),
                "status", (long) d(o.get("status")), "amount", s(o.get("amount")), "total_ttx", s(o.get("total_ttx")), "order_goods", o.get("order_goods"));
    }
}
