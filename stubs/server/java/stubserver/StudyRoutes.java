// Back-end stand-in (a small working replacement of the app's server, for tests and the start):
// study part - demo/* : study channels and questions, grade channels and refined questions, and
// the answer page /answer (questions as a form; the sent choices are checked against the key).
package stubserver;

import static stubserver.ContentRoutes.*;
import static stubserver.Store.*;

import java.util.*;

final class StudyRoutes {
    static final String CATES = "demo_cate", QUESTIONS = "demo_question", GRADES = "refined_cate", REFINED = "refined_question";

    static void register(Backend b) {
        final Store st = b.store;
        b.api("demo/see_cate", r -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> c : st.table(CATES)) out.add(map("type", s(c.get("type")), "name", s(c.get("name"))));
            return Reply.ok("", out);
        });
        b.api("demo/see_list", r -> Reply.ok("", r.page(questions(st, QUESTIONS, r.param("type"), null))));
        b.api("demo/refined_cate", r -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> c : st.table(GRADES)) out.add(map("type", s(c.get("type")), "name", s(c.get("name")), "img", rel(c.get("img"))));
            return Reply.ok("", out);
        });
        b.api("demo/refined_list", r -> Reply.ok("", r.page(questions(st, REFINED, r.param("type"), r.param("is_recommend")))));
        b.page("/answer", r -> {
            StringBuilder body = new StringBuilder("<form method='get' action='/answer'>");
            int right = 0, sent = 0, n = 0;
            for (String table : new String[]{QUESTIONS, REFINED})
                for (Map<String, Object> q : st.table(table)) {
                    String name = table.charAt(0) + s(q.get("id")), pick = r.param(name), key = s(q.get("right"));
                    body.append("<div style='margin:12px 0'><b>").append(++n).append(". ").append(esc(s(q.get("title")))).append("</b> <small>难度：")
                            .append(esc(s(q.get("difficult")))).append("</small>");
                    List<String> answers = strs(q.get("answer"));
                    for (int i = 0; i < answers.size(); i++) {
                        String letter = String.valueOf((char) ('A' + i));
                        body.append("<br><label><input type='radio' name='").append(name).append("' value='").append(letter).append("'")
                                .append(letter.equals(pick) ? " checked" : "").append("> ").append(esc(answers.get(i))).append("</label>");
                    }
                    if (pick != null) {
                        sent++;
                        if (pick.equals(key)) right++;
                        q.put("read_num", (long) d(q.get("read_num")) + 1);
                        body.append("<p style='color:").append(pick.equals(key) ? "#1a7f37'>回答正确" : "#b42318'>回答错误，正确答案：" + esc(key))
                                .append("<br>解析：").append(esc(s(q.get("analysis")))).append("</p>");
                    }
                    body.append("</div>");
                }
            body.append("<button type='submit' style='padding:8px 24px'>提交答案</button></form>");
            String head = sent == 0 ? "<p>选择答案后点击提交，查看解析。</p>" : "<p><b>本次答对 " + right + " / " + sent + " 题</b></p>";
            return Reply.html(html("答题解析", head + body));
        });
    }

    static List<Object> questions(Store st, String table, String type, String recommend) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> q : st.table(table))
            if (eq(q, "type", type) && eq(q, "is_recommend", recommend))
                out.add(map("id", s(q.get("id")), "type", s(q.get("type")), "title", s(q.get("title")), "read_num", s(q.get("read_num")),
                        "difficult", s(q.get("difficult")), "answer", strs(q.get("answer")), "file", s(q.get("file"))));
        return out;
    }
}
