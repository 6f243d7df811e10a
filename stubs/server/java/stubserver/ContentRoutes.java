// Back-end stand-in (a small working replacement of the app's server, for tests and the start):
// content part - channels, article/video lists and search, paid reads, daily TTX and viewing
// rewards, comments, collects, the article page /see/<id> and generated placeholder media
// (/images/..., /videos/...). Also holds the small helpers ShopRoutes and StudyRoutes use.
package stubserver;

import static stubserver.Handler.auth;
import static stubserver.Store.*;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.*;
import javax.imageio.ImageIO;

final class ContentRoutes {
    static final String ARTICLES = "see", CATES = "see_category", READS = "see_read", COLLECTS = "see_collect",
            COMMENTS = "see_comment", SEARCHES = "see_search", REWARDS = "see_reward";

    static void register(Backend b) {
        final Store st = b.store;
        b.api("index/see_category", r -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> c : st.table(CATES))
                if (r.param("ctype") == null || s(c.get("ctype")).equals(r.param("ctype")))
                    out.add(map("id", s(c.get("id")), "type", s(c.get("type")), "cname", s(c.get("cname")), "cimg", s(c.get("cimg"))));
            return Reply.ok("", out);
        });
        b.api("index/see_category_list", r -> {
            String kw = r.param("keywords");
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> a : st.table(ARTICLES))
                if (eq(a, "cate_id", r.param("cate_id")) && eq(a, "ctype", r.param("ctype")) && eq(a, "is_recommend", r.param("is_recommend"))
                        && eq(a, "is_hot", r.param("is_hot")) && (kw == null || (s(a.get("title")) + s(a.get("desc")) + s(a.get("nickname"))).contains(kw)))
                    rows.add(a);
            Map<String, Object> u = r.user();
            if (kw != null && r.intParam("page", 0) == 0)
                st.table(SEARCHES).add(map("id", st.nextId(SEARCHES), "user_id", u == null ? 0 : u.get("id"), "keywords", kw, "createtime", now()));
            return Reply.ok("", arts(st, r.page(newest(rows)), u));
        });
        b.api("index/see_history", r -> {
            Map<String, Object> u = r.user();
            final Map<String, Integer> count = new HashMap<>();
            List<String> history = new ArrayList<>();
            for (Map<String, Object> q : newest(st.table(SEARCHES))) {
                String k = s(q.get("keywords"));
                count.put(k, count.containsKey(k) ? count.get(k) + 1 : 1);
                if (u != null && mine(q, u) && !history.contains(k) && history.size() < 10) history.add(k);
            }
            List<String> hot = new ArrayList<>(count.keySet());
            hot.sort((x, y) -> count.get(y) - count.get(x));
            return Reply.ok("", map("hot", hot.subList(0, Math.min(10, hot.size())), "history", history));
        });
        b.api("index/see_user_read_two", auth((r, u) -> {
            Map<String, Object> a = st.find(ARTICLES, "id", r.param("see_id"));
            if (a == null) return Reply.fail("内容不存在");
            if (userRow(st, READS, u, a) != null) return Reply.ok("已阅读", null);
            double price = d(a.get("ttx_coin"));
            if (price > 0 && d(u.get("ttx_coin")) < price) return Reply.fail("天天币余额不足");
            if (price > 0) coin(st, u, -price, "阅读付费", "see" + s(a.get("id")));
            st.table(READS).add(map("id", st.nextId(READS), "user_id", u.get("id"), "see_id", a.get("id"), "ttx", money(price), "createtime", now()));
            a.put("read_num", (long) d(a.get("read_num")) + 1);
            return Reply.ok(price > 0 ? "支付成功，消耗" + money(price) + "天天币" : "阅读成功", null);
        }));
        b.api("index/user_day_ttx", auth((r, u) -> {
            double got = 0;
            for (Map<String, Object> w : st.table(REWARDS)) if (mine(w, u) && today().equals(w.get("day"))) got += d(w.get("ttx"));
            return Reply.ok("", map("day_ttx", money(d(st.config().get("see_day_ttx"))), "user_read_ttx", money(got)));
        }));
        b.api("index/see_user_click_ttx", auth((r, u) -> {
            for (Map<String, Object> w : st.table(REWARDS))
                if (mine(w, u) && today().equals(w.get("day")) && "0".equals(s(w.get("see_id")))) return Reply.fail("今天已经领取过了，明天再来吧");
            double day = d(st.config().get("see_day_ttx"));
            reward(st, u, "0", day, "每日领取");
            return Reply.ok("领取成功", map("yes_ttx", money(day), "no_ttx", money(0)));
        }));
        b.api("index/see_category_detail", r -> {
            Map<String, Object> a = st.find(ARTICLES, "id", r.param("see_id")), u = r.user();
            if (a == null) return Reply.fail("内容不存在");
            return Reply.ok("", map("comment_num", s(a.get("comment_num")), "collect_num", s(a.get("collect_num")),
                    "is_collect", u != null && userRow(st, COLLECTS, u, a) != null ? "1" : "0"));
        });
        b.api("index/see_vedio_list", r -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> a : st.table(ARTICLES))
                if ("2".equals(s(a.get("type"))) && !s(a.get("id")).equals(r.param("see_id"))) rows.add(a);
            return Reply.ok("", arts(st, r.page(newest(rows)), r.user()));
        });
        b.api("index/see_user_read_one", auth((r, u) -> {
            Map<String, Object> a = st.find(ARTICLES, "id", r.param("see_id"));
            if (a == null) return Reply.fail("内容不存在");
            if (!"1".equals(s(a.get("ctype")))) return Reply.fail("该内容没有观看奖励");
            for (Map<String, Object> w : st.table(REWARDS))
                if (mine(w, u) && s(w.get("see_id")).equals(s(a.get("id")))) return Reply.fail("已领取过该内容的观看奖励");
            double v = d(st.config().get("see_read_ttx"));
            reward(st, u, s(a.get("id")), v, "观看奖励");
            return Reply.ok("观看奖励 +" + money(v) + " 天天币", null);
        }));
        b.api("comment/add_comment", auth((r, u) -> {
            Map<String, Object> a = st.find(ARTICLES, "id", r.param("see_id"));
            if (a == null) return Reply.fail("内容不存在");
            if (r.param("content") == null) return Reply.fail("请输入评论内容");
            String parent = r.param("parent_id") == null ? "0" : r.param("parent_id");
            Map<String, Object> p = st.find(COMMENTS, "id", parent);
            if (!"0".equals(parent) && (p == null || !s(p.get("see_id")).equals(s(a.get("id"))))) return Reply.fail("评论不存在");
            long id = st.nextId(COMMENTS);
            st.table(COMMENTS).add(map("id", id, "see_id", a.get("id"), "user_id", u.get("id"), "parent_id", parent,
                    "content", r.param("content"), "createtime", now()));
            a.put("comment_num", (long) d(a.get("comment_num")) + 1);
            return Reply.ok("评论成功", map("id", String.valueOf(id)));
        }));
        b.api("comment/list_comment", r -> {
            String see = r.param("see_id");
            List<Map<String, Object>> top = new ArrayList<>();
            for (Map<String, Object> c : st.table(COMMENTS))
                if (s(c.get("see_id")).equals(see) && "0".equals(s(c.get("parent_id")))) top.add(c);
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> c : r.page(newest(top))) {
                List<Object> child = new ArrayList<>();
                for (Map<String, Object> x : st.table(COMMENTS))
                    if (s(x.get("parent_id")).equals(s(c.get("id")))) child.add(map("nickname", author(st, x).get("nickname"), "content", s(x.get("content"))));
                Map<String, Object> m = author(st, c);
                m.put("id", s(c.get("id")));
                m.put("content", s(c.get("content")));
                m.put("createtime_text", date(c.get("createtime"), "yyyy-MM-dd HH:mm"));
                m.put("childlist", child);
                list.add(m);
            }
            return Reply.ok("", map("list", list));
        });
        b.api("collect/see_user_collect", auth((r, u) -> {
            Map<String, Object> a = st.find(ARTICLES, "id", r.param("see_id"));
            if (a == null) return Reply.fail("内容不存在");
            Map<String, Object> c = userRow(st, COLLECTS, u, a);
            long n = (long) d(a.get("collect_num"));
            if (c != null) st.table(COLLECTS).remove(c);
            else st.table(COLLECTS).add(map("id", st.nextId(COLLECTS), "user_id", u.get("id"), "see_id", a.get("id"), "createtime", now()));
            a.put("collect_num", c != null ? Math.max(0, n - 1) : n + 1);
            return Reply.ok(c != null ? "已取消收藏" : "收藏成功", map("is_collect", c != null ? "0" : "1", "collect_num", s(a.get("collect_num"))));
        }));
        b.api("collect/list_collect", auth((r, u) -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> c : newest(st.table(COLLECTS))) {
                Map<String, Object> a = st.find(ARTICLES, "id", c.get("see_id"));
                if (mine(c, u) && a != null) rows.add(a);
            }
            return Reply.ok("", arts(st, r.page(rows), u));
        }));
        b.page("/see/", r -> {
            Map<String, Object> a = st.find(ARTICLES, "id", r.path.substring(5).replaceAll("\\D.*", ""));
            if (a == null) return Reply.html(html("内容不存在", "<p>内容不存在或已删除</p>"));
            a.put("read_num", (long) d(a.get("read_num")) + 1);
            StringBuilder body = new StringBuilder("<h2>" + esc(s(a.get("title"))) + "</h2><p style='color:#888'>" + esc(s(a.get("nickname")))
                    + " · " + date(a.get("createtime"), "yyyy-MM-dd") + " · 阅读 " + s(a.get("read_num")) + "</p>");
            for (String f : strs(a.get("file")))
                body.append("2".equals(s(a.get("type"))) ? "<video controls width='100%' src='" + esc(f) + "'></video>" : "<img width='100%' src='" + esc(f) + "'>");
            body.append(s(a.get("content")));
            return Reply.html(html(s(a.get("title")), body.toString()));
        });
        b.page("/images/", r -> Reply.bytes("image/png", png(r.path)));
        b.page("/videos/", r -> Reply.bytes("video/mp4", VIDEO));
        // An absolute URL given a second host prefix by the app ("http://video.example/http://cdn.example/x")
        b.page("/http", r -> {
            String p = r.path.replaceFirst("^/https?:/+[^/]*", "");
            return p.startsWith("/images/") ? Reply.bytes("image/png", png(p)) : p.startsWith("/videos/") ? Reply.bytes("video/mp4", VIDEO) : null;
        });
    }

    // ---- article helpers ----
    static List<Object> arts(Store st, List<Map<String, Object>> rows, Map<String, Object> u) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> a : rows) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (String k : new String[]{"id", "type", "ctype", "cate_id", "title", "desc", "nickname", "username", "read_num",
                    "collect_num", "comment_num", "content"}) m.put(k, s(a.get(k)));
            m.put("avatar", rel(a.get("avatar")));
            List<String> file = new ArrayList<>();
            for (String f : strs(a.get("file"))) file.add(rel(f));
            m.put("file", file);
            m.put("ttx_coin", money(d(a.get("ttx_coin"))));
            m.put("time_text", date(a.get("createtime"), "yyyy-MM-dd"));
            m.put("is_read", u != null && userRow(st, READS, u, a) != null);
            m.put("is_collect", u != null && userRow(st, COLLECTS, u, a) != null ? "1" : "0");
            out.add(m);
        }
        return out;
    }

    static Map<String, Object> userRow(Store st, String table, Map<String, Object> u, Map<String, Object> a) {
        for (Map<String, Object> x : st.table(table)) if (mine(x, u) && s(x.get("see_id")).equals(s(a.get("id")))) return x;
        return null;
    }

    static Map<String, Object> author(Store st, Map<String, Object> c) {
        Map<String, Object> u = st.find("users", "id", c.get("user_id"));
        if (u == null) u = c;
        return map("nickname", s(u.get("nickname")).isEmpty() ? s(u.get("mobile")) : s(u.get("nickname")), "avatar", rel(u.get("avatar")));
    }

    static void reward(Store st, Map<String, Object> u, String seeId, double v, String what) {
        st.table(REWARDS).add(map("id", st.nextId(REWARDS), "user_id", u.get("id"), "see_id", seeId, "ttx", money(v), "day", today(), "createtime", now()));
        coin(st, u, v, what, "");
    }

    // ---- helpers shared with ShopRoutes / StudyRoutes ----
    /** Moves delta TTX on the user's balance, with its ledger row (the wallet's). */
    static void coin(Store st, Map<String, Object> u, double delta, String what, String sn) {
        AccountRoutes.coin(st, u, BigDecimal.valueOf(delta), what, sn);
    }

    static boolean eq(Map<String, Object> row, String key, String want) { return want == null || s(row.get(key)).equals(want); }

    static boolean mine(Map<String, Object> row, Map<String, Object> u) { return s(row.get("user_id")).equals(s(u.get("id"))); }

    static double d(Object o) {
        try { return o instanceof Number ? ((Number) o).doubleValue() : Double.parseDouble(s(o).trim()); } catch (Exception e) { return 0; }
    }

    static String money(double v) { return String.format(Locale.US, "%.2f", v); }

    static String today() { return date(now(), "yyyy-MM-dd"); }

    static String date(Object secs, String fmt) { return new SimpleDateFormat(fmt).format(new Date((long) d(secs) * 1000)); }

    static List<String> strs(Object o) {
        List<String> out = new ArrayList<>();
        if (o instanceof List) for (Object x : (List<?>) o) out.add(s(x));
        else if (!s(o).isEmpty()) out.addAll(Arrays.asList(s(o).split(",")));
        return out;
    }

    /** A stored path ("/images/x.png") as the app's readers that join host + "/" + path take it. */
    static String rel(Object path) { return s(path).replaceFirst("^/", ""); }

    static String esc(String t) { return t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;"); }

    static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset='utf-8'><meta name='viewport' content='width=device-width,initial-scale=1'><title>"
                + esc(title) + "</title></head><body style='font-family:sans-serif;padding:12px;color:#222'>" + body + "</body></html>";
    }

    // ---- placeholder media: one solid colour per path, a tiny MP4 header for videos ----
    static final byte[] VIDEO = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2', 0, 0, 0, 0, 'm', 'p', '4', '2', 'i', 's', 'o', 'm'};
    static final Map<String, byte[]> PNGS = new HashMap<>();

    static byte[] png(String path) throws Exception {
        if (!PNGS.containsKey(path)) {
            boolean square = path.contains("/avatar/") || path.contains("/icon/");
            BufferedImage im = new BufferedImage(square ? 120 : 320, square ? 120 : 200, BufferedImage.TYPE_INT_RGB);
            int rgb = Color.HSBtoRGB((path.hashCode() & 0xffff) / 65535f, 0.45f, 0.85f);
            for (int y = 0; y < im.getHeight(); y++) for (int x = 0; x < im.getWidth(); x++) im.setRGB(x, y, rgb);
            ByteArrayOutputStream o = new ByteArrayOutputStream();
            ImageIO.write(im, "png", o);
            PNGS.put(path, o.toByteArray());
        }
        return PNGS.get(path);
    }
}
