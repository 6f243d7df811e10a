// Back-end stand-in (a small working replacement of the app's server, for tests and the start):
// account part - config, SMS codes, register/login/logout/password/profile/mobile, uploads, banks,
// version check + APK download, notices, banners, feedback, wallet (ledger, transfers), payment
// password and accounts, invited friends, member levels; pages /article/<n>, /share/<id>, /download/.
package stubserver;

import static stubserver.Handler.auth;
import static stubserver.Store.*;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;

final class AccountRoutes {
    static final String USERS = "users", SMS = "sms", LOG = "ttx_log", ACCOUNTS = "pay_accounts", LEVELS = "levels";
    static final Random RND = new SecureRandom();

    static void register(Backend b) {
        final Store st = b.store;
        b.api("common/app_config", r -> Reply.ok("", st.config()));
        b.api("sms/send", r -> {
            String mobile = r.param("mobile"), event = r.param("event");
            if (mobile == null || !mobile.matches("1\\d{10}")) return Reply.fail("手机号格式不正确");
            if (event == null) return Reply.fail("缺少事件类型");
            boolean known = st.find(USERS, "mobile", mobile) != null;
            if ((event.equals("register") || event.equals("changemobile")) && known) return Reply.fail("该手机号已注册");
            if (event.equals("resetpwd") && !known) return Reply.fail("该手机号未注册");
            String code = code("0123456789", 6);
            st.table(SMS).add(map("mobile", mobile, "event", event, "code", code, "createtime", now()));
            System.out.println("[stub sms] " + mobile + " " + event + " " + code); // no SMS gateway: the code goes to the log
            return Reply.ok("验证码已发送", null);
        });
        b.api("user/register", r -> {
            String mobile = r.param("mobile"), pcode = r.param("pcode");
            if (mobile == null || r.param("password") == null) return Reply.fail("手机号和密码不能为空");
            if (st.find(USERS, "mobile", mobile) != null) return Reply.fail("该手机号已注册");
            Map<String, Object> parent = pcode == null ? null : st.find(USERS, "invite_code", pcode);
            if (pcode != null && parent == null) return Reply.fail("邀请码不存在");
            if (!checkSms(st, mobile, "register", r.param("code"))) return Reply.fail("验证码不正确");
            long id = st.nextId(USERS);
            String invite;
            do invite = code("ABCDEFGHJKLMNPQRSTUVWXYZ23456789", 6); while (st.find(USERS, "invite_code", invite) != null);
            st.table(USERS).add(map("id", id, "uuid", String.valueOf(100000 + id), "mobile", mobile, "password", r.param("password"),
                    "nickname", mobile.substring(0, 3) + "****" + mobile.substring(7), "username", mobile, "avatar", "", "bio", "",
                    "ttx_coin", "0.00", "dj_ttx_coin", "0.00", "pay_password", "", "pay_mobile", "", "level", 1L,
                    "computing_power", "1", "user_power", "0", "invite_code", invite, "parent_id", parent == null ? 0L : parent.get("id"),
                    "money_host", "TTX" + UUID.randomUUID().toString().replace("-", "").toUpperCase(), "token", "", "macid", "", "createtime", now()));
            return Reply.ok("注册成功", null);
        });
        b.api("user/login", r -> {
            Map<String, Object> u = st.find(USERS, "mobile", r.param("account"));
            if (u == null) return Reply.fail("账号不存在");
            if (!s(u.get("password")).equals(r.param("password"))) return Reply.fail("密码错误");
            u.put("token", UUID.randomUUID().toString().replace("-", ""));
            u.put("macid", s(r.param("macid")));
            return Reply.ok("登录成功", map("userinfo", userinfo(u)));
        });
        b.api("user/logout", auth((r, u) -> {
            u.put("token", "");
            return Reply.ok("退出成功", null);
        }));
        b.api("user/updatepwd", auth((r, u) -> {
            if (!s(u.get("password")).equals(r.param("oldpassword"))) return Reply.fail("原密码错误");
            if (r.param("newpassword") == null || !r.param("newpassword").equals(r.param("newpassword2"))) return Reply.fail("两次输入的新密码不一致");
            u.put("password", r.param("newpassword"));
            u.put("token", "");
            return Reply.ok("密码修改成功，请重新登录", null);
        }));
        b.api("user/resetpwd", r -> {
            Map<String, Object> u = st.find(USERS, "mobile", r.param("mobile"));
            if (u == null) return Reply.fail("该手机号未注册");
            if (r.param("newpassword") == null || !r.param("newpassword").equals(r.param("newpassword2"))) return Reply.fail("两次输入的新密码不一致");
            if (!checkSms(st, r.param("mobile"), "resetpwd", r.param("captcha"))) return Reply.fail("验证码不正确");
            u.put("password", r.param("newpassword"));
            u.put("token", "");
            return Reply.ok("密码重置成功", null);
        });
        b.api("user/profile", auth((r, u) -> {
            for (String k : new String[]{"avatar", "username", "nickname", "bio"}) if (r.param(k) != null) u.put(k, r.param(k));
            return Reply.ok("修改成功", map("userinfo", userinfo(u)));
        }));
        b.api("user/changemobile", auth((r, u) -> {
            String mobile = r.param("mobile");
            if (mobile == null || !mobile.matches("1\\d{10}")) return Reply.fail("手机号格式不正确");
            if (st.find(USERS, "mobile", mobile) != null) return Reply.fail("该手机号已注册");
            if (!checkSms(st, mobile, "changemobile", r.param("captcha"))) return Reply.fail("验证码不正确");
            u.put("mobile", mobile);
            return Reply.ok("手机号修改成功", map("userinfo", userinfo(u)));
        }));
        b.api("user/index", auth((r, u) -> Reply.ok("", map("userinfo", userinfo(u)))));
        b.api("common/upload", auth((r, u) -> {
            if (r.fileBytes() == null) return Reply.fail("没有上传文件");
            return Reply.ok("上传成功", map("url", st.saveUpload(r.fileName(), r.fileBytes())));
        }));
        b.api("common/get_bank", r -> {
            List<String> names = new ArrayList<>();
            for (Map<String, Object> bank : st.table("banks")) names.add(s(bank.get("name")));
            return Reply.ok("", names);
        });
        b.api("version/version", r -> {
            int mine = r.intParam("version", 0);
            String type = r.param("app_type") == null ? "1" : r.param("app_type");
            Map<String, Object> best = null;
            for (Map<String, Object> v : st.table("versions"))
                if (s(v.get("app_type")).equals(type) && bal(v, "version_code").intValue() > mine
                        && (best == null || bal(v, "version_code").compareTo(bal(best, "version_code")) > 0)) best = v;
            if (best == null) return Reply.ok("当前已是最新版本", map("app_url_text", "", "content", "", "version_code", String.valueOf(mine)));
            return Reply.ok("发现新版本", map("app_url_text", s(best.get("app_url")), "content", s(best.get("content")), "version_code", s(best.get("version_code"))));
        });
        b.api("index/notice", r -> {
            String cate = r.param("cate_id") == null ? "3" : r.param("cate_id");
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> a : r.page(newest(rows(st, "articles", "cate_id", cate))))
                out.add(map("id", s(a.get("id")), "title", s(a.get("title")), "createtime_text", timeText(a.get("createtime"))));
            return Reply.ok("", out);
        });
        b.api("index/banner", r -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> a : rows(st, "banners", "cate_id", r.param("cate_id") == null ? "1" : r.param("cate_id")))
                out.add(map("id", s(a.get("id")), "title", s(a.get("title")), "file_text", s(a.get("file_text"))));
            return Reply.ok("", out);
        });
        b.api("index/feedback", auth((r, u) -> {
            if (r.param("content") == null) return Reply.fail("请输入反馈内容");
            st.table("feedback").add(map("id", st.nextId("feedback"), "user_id", u.get("id"), "content", r.param("content"),
                    "images", s(r.param("images")), "createtime", now()));
            return Reply.ok("反馈成功，感谢您的支持", null);
        }));

        // ---- wallet ----
        b.api("assets/user_ttx_config", auth((r, u) -> {
            BigDecimal day = BigDecimal.ZERO, sum = BigDecimal.ZERO;
            String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            for (Map<String, Object> l : rows(st, LOG, "user_id", u.get("id")))
                if ("收入".equals(l.get("otype_text"))) {
                    sum = sum.add(bal(l, "ttx_coin"));
                    if (timeText(l.get("createtime")).startsWith(today)) day = day.add(bal(l, "ttx_coin"));
                }
            Map<String, Object> lvl = st.find(LEVELS, "level", bal(u, "level").longValue());
            return Reply.ok("", map("ttx_coin", money(bal(u, "ttx_coin")), "dj_ttx_coin", money(bal(u, "dj_ttx_coin")),
                    "amount", money(bal(u, "ttx_coin").add(bal(u, "dj_ttx_coin")).multiply(TtxRoutes.price(st))),
                    "day_ttx_coin", money(day), "day_sum_ttx_coin", money(sum), "money_host", s(u.get("money_host")),
                    "computing_power", s(u.get("computing_power")), "bei_power", s(st.config().get("bei_power")),
                    "user_power", s(u.get("user_power")), "user_level", lvl == null ? "" : s(lvl.get("name"))));
        }));
        b.api("assets/ttx_coin", auth((r, u) -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> l : r.page(newest(rows(st, LOG, "user_id", u.get("id"))))) {
                Map<String, Object> m = new LinkedHashMap<>();
                for (String k : new String[]{"ltype_text", "order_sn", "otype_text", "status", "status_text", "ttx_coin", "amount"}) m.put(k, s(l.get(k)));
                m.put("createtime_text", timeText(l.get("createtime")));
                out.add(m);
            }
            return Reply.ok("", out);
        }));
        b.api("seepay/ttx_inter", auth((r, u) -> {
            BigDecimal n = num(r.param("ttx_num"));
            Map<String, Object> to = st.find(USERS, "money_host", r.param("money_host"));
            if (n == null || n.signum() <= 0) return Reply.fail("请输入正确的转账数量");
            if (to == null) return Reply.fail("钱包地址不存在");
            if (to == u) return Reply.fail("不能转账给自己");
            String e = payError(u, r.param("pay_password"));
            if (e != null) return Reply.fail(e);
            if (bal(u, "ttx_coin").compareTo(n) < 0) return Reply.fail("天天币余额不足");
            String sn = "Z" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + st.nextId(LOG);
            coin(st, u, n.negate(), "转出", sn);
            coin(st, to, n, "转入", sn);
            return Reply.ok("转账成功", null);
        }));
        b.api("seepay/exists_pay_password", auth((r, u) -> Reply.ok("", !s(u.get("pay_password")).isEmpty())));
        b.api("seepay/pay_password", auth((r, u) -> {
            String pw = r.param("new_pay_password");
            if (pw == null || !pw.matches("\\d{6}")) return Reply.fail("支付密码必须是6位数字");
            if (!pw.equals(r.param("old_pay_password"))) return Reply.fail("两次密码输入不同");
            if (!s(u.get("pay_password")).isEmpty()) {
                if (!s(u.get("mobile")).equals(r.param("mobile"))) return Reply.fail("手机号与账号不符");
                if (!checkSms(st, r.param("mobile"), "paypwd", r.param("captcha"))) return Reply.fail("验证码不正确");
            }
            u.put("pay_password", pw);
            return Reply.ok("支付密码设置成功", null);
        }));
        b.api("seepay/pay_mobile", auth((r, u) -> {
            String mobile = r.param("pay_mobile");
            if (mobile == null || !mobile.matches("1\\d{10}")) return Reply.fail("手机号格式不正确");
            if (!checkSms(st, mobile, "paymobile", r.param("captcha"))) return Reply.fail("验证码不正确");
            u.put("pay_mobile", mobile);
            return Reply.ok("提醒手机设置成功", null);
        }));
        b.api("seepay/get_bank", auth((r, u) -> {
            Map<String, Object> a = account(st, u.get("id"), r.param("type") == null ? "2" : r.param("type"));
            return a == null ? Reply.fail("未绑定") : Reply.ok("", accountInfo(a));
        }));
        b.api("seepay/bank", auth((r, u) -> {
            Map<String, Object> a = account(st, r.param("deal_user_id"), "2");
            if (a == null) a = account(st, r.param("deal_user_id"), "1");
            return a == null ? Reply.fail("对方未绑定收款账户") : Reply.ok("", accountInfo(a));
        }));
        b.api("seepay/set_bank", auth((r, u) -> bind(st, r, u, "2")));
        b.api("seepay/set_alipay", auth((r, u) -> bind(st, r, u, "1")));

        // ---- friends and levels ----
        b.api("share/share_list", auth((r, u) -> {
            List<Map<String, Object>> direct = rows(st, USERS, "parent_id", u.get("id")), list = direct;
            if (!"1".equals(r.param("share_type"))) {
                list = new ArrayList<>();
                for (Map<String, Object> f : direct) list.addAll(rows(st, USERS, "parent_id", f.get("id")));
            }
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> f : r.page(newest(list)))
                out.add(map("username", s(f.get("nickname")), "mobile", s(f.get("mobile")).replaceFirst("(\\d{3})\\d{4}", "$1****"),
                        "parent_power", s(st.config().get("p_share_power")), "parent_j_power", s(st.config().get("j_share_power")),
                        "p_time_text", timeText(f.get("createtime"))));
            return Reply.ok("", out);
        }));
        b.api("share/share_base", auth((r, u) -> {
            int two = 0;
            for (Map<String, Object> f : rows(st, USERS, "parent_id", u.get("id"))) two += rows(st, USERS, "parent_id", f.get("id")).size();
            return Reply.ok("", map("invite_code", s(u.get("invite_code")), "share_url", "http://app.example/share/" + s(u.get("id")),
                    "one_num", String.valueOf(rows(st, USERS, "parent_id", u.get("id")).size()), "two_num", String.valueOf(two),
                    "p_share_power", s(st.config().get("p_share_power")), "j_share_power", s(st.config().get("j_share_power"))));
        }));
        b.api("level/exists_level", auth((r, u) -> {
            for (Map<String, Object> l : st.table(LEVELS))
                if (bal(l, "level").compareTo(bal(u, "level")) > 0 && bal(l, "ttx_coin").compareTo(bal(u, "ttx_coin")) <= 0) return Reply.ok("", true);
            return Reply.ok("", false);
        }));
        b.api("level/level_list", auth((r, u) -> {
            List<Map<String, Object>> all = new ArrayList<>(st.table(LEVELS));
            all.sort(Comparator.comparing(l -> bal(l, "level")));
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> l : r.page(all))
                out.add(map("id", s(l.get("id")), "name", s(l.get("name")), "level", s(l.get("level")), "ttx_coin", money(bal(l, "ttx_coin")),
                        "power", s(l.get("power")), "desc", s(l.get("desc")), "is_now", bal(l, "level").equals(bal(u, "level")) ? "1" : "0"));
            return Reply.ok("", out);
        }));
        b.api("level/level_up", auth((r, u) -> {
            Map<String, Object> l = st.find(LEVELS, "id", r.param("level_id"));
            if (l == null) return Reply.fail("等级不存在");
            if (bal(l, "level").compareTo(bal(u, "level")) <= 0) return Reply.fail("只能升级到更高的等级");
            if (bal(u, "ttx_coin").compareTo(bal(l, "ttx_coin")) < 0) return Reply.fail("天天币余额不足");
            if (bal(l, "ttx_coin").signum() > 0) coin(st, u, bal(l, "ttx_coin").negate(), "会员升级", "L" + s(l.get("id")));
            u.put("level", bal(l, "level").longValue());
            u.put("computing_power", s(l.get("power")));
            return Reply.ok("升级成功", null);
        }));

        // ---- pages ----
        b.page("/article/", r -> {
            Map<String, Object> a = st.find("articles", "id", r.path.substring("/article/".length()));
            return a == null ? null : Reply.html(html(s(a.get("title")), "<h3>" + esc(s(a.get("title"))) + "</h3><p style='color:#888'>"
                    + timeText(a.get("createtime")) + "</p>" + s(a.get("content"))));
        });
        b.page("/share/", r -> {
            Map<String, Object> u = st.find(USERS, "id", r.path.substring("/share/".length()));
            return u == null ? null : Reply.html(html("邀请好友", "<h3>" + esc(s(u.get("nickname"))) + " 邀请您注册</h3><p>邀请码：<b>"
                    + esc(s(u.get("invite_code"))) + "</b></p><p>注册时填写邀请码，即可成为好友。</p>"));
        });
        b.page("/download/", r -> {
            for (Map<String, Object> v : st.table("versions"))
                if (s(v.get("app_url")).endsWith(r.path))
                    return Reply.bytes("application/vnd.android.package-archive", ("APK placeholder, version " + s(v.get("version_code")) + "\n").getBytes(StandardCharsets.UTF_8));
            return null;
        });
    }

    static String code(String chars, int n) {
        StringBuilder sb = new StringBuilder();
        while (sb.length() < n) sb.append(chars.charAt(RND.nextInt(chars.length())));
        return sb.toString();
    }

    /** The user fields the app reads (login, profile, changemobile, index). */
    static Map<String, Object> userinfo(Map<String, Object> u) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String k : new String[]{"id", "uuid", "username", "nickname", "mobile", "avatar", "bio", "pay_mobile", "invite_code", "money_host", "level", "token"})
            m.put(k, s(u.get(k)));
        m.put("ttx_coin", money(bal(u, "ttx_coin")));
        m.put("dj_ttx_coin", money(bal(u, "dj_ttx_coin")));
        return m;
    }

    /** True when code is the latest unexpired code sent to mobile for event; it is used up then. */
    static boolean checkSms(Store st, String mobile, String event, String code) {
        List<Map<String, Object>> sms = st.table(SMS);
        for (int i = sms.size() - 1; i >= 0; i--) {
            Map<String, Object> row = sms.get(i);
            if (!s(row.get("mobile")).equals(mobile) || !s(row.get("event")).equals(event)) continue;
            if (now() - bal(row, "createtime").longValue() > 600 || !s(row.get("code")).equals(code)) return false;
            sms.remove(i);
            return true;
        }
        return false;
    }

    /** Why the payment password does not pass, or null. */
    static String payError(Map<String, Object> u, String pw) {
        if (s(u.get("pay_password")).isEmpty()) return "请先设置支付密码";
        return s(u.get("pay_password")).equals(pw) ? null : "支付密码错误";
    }

    /** Moves delta on the user's available TTX and writes the ledger row (returned). */
    static Map<String, Object> coin(Store st, Map<String, Object> u, BigDecimal delta, String what, String sn) {
        u.put("ttx_coin", money(bal(u, "ttx_coin").add(delta)));
        Map<String, Object> row = map("id", st.nextId(LOG), "user_id", u.get("id"), "ltype_text", what, "order_sn", sn,
                "otype_text", delta.signum() < 0 ? "支出" : "收入", "status", "1", "status_text", "已完成",
                "ttx_coin", (delta.signum() < 0 ? "-" : "+") + money(delta.abs()), "amount", s(u.get("ttx_coin")), "createtime", now());
        st.table(LOG).add(row);
        return row;
    }

    static List<Map<String, Object>> rows(Store st, String table, String key, Object value) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> row : st.table(table)) if (s(row.get(key)).equals(s(value))) out.add(row);
        return out;
    }

    static Map<String, Object> account(Store st, Object userId, String type) {
        for (Map<String, Object> a : rows(st, ACCOUNTS, "user_id", userId)) if (s(a.get("type")).equals(type)) return a;
        return null;
    }

    static Map<String, Object> accountInfo(Map<String, Object> a) {
        return map("id", s(a.get("id")), "type", s(a.get("type")), "pay_name", s(a.get("pay_name")), "pay_account", s(a.get("pay_account")), "pay_bank", s(a.get("pay_bank")));
    }

    /** Binds or changes the user's account of the type (1 Alipay, 2 bank card). */
    static Reply bind(Store st, Req r, Map<String, Object> u, String type) {
        String name = r.param("pay_username"), acc = r.param("pay_account"), bank = type.equals("2") ? r.param("pay_bank") : "支付宝";
        if (name == null || acc == null || bank == null) return Reply.fail("请填写完整的账户信息");
        Map<String, Object> a = account(st, u.get("id"), type);
        if (r.param("bank_id") != null && (a == null || !s(a.get("id")).equals(r.param("bank_id")))) return Reply.fail("账户不存在");
        if (a == null) st.table(ACCOUNTS).add(a = map("id", st.nextId(ACCOUNTS), "user_id", u.get("id"), "type", type));
        a.put("pay_name", name);
        a.put("pay_account", acc);
        a.put("pay_bank", bank);
        return Reply.ok(type.equals("2") ? "银行卡绑定成功" : "支付宝绑定成功", null);
    }

    static String esc(String t) { return t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }

    static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset='utf-8'><meta name='viewport' content='width=device-width,initial-scale=1'><title>"
                + esc(title) + "</title></head><body style='font-family:sans-serif;padding:12px;color:#222'>" + body + "</body></html>";
    }
}
