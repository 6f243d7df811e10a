// Back-end stand-in (a small working replacement of the app's server, for tests and the start):
// core - a reply: the JSON envelope {code,msg,time,data} of the API, or a plain page / bytes.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Reply {
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    int status = 200;
    final String contentType;
    final byte[] body;

    private Reply(String contentType, byte[] body) { this.contentType = contentType; this.body = body; }

    public static Reply ok(String msg, Object data) { return json(1, msg, data); }

    public static Reply fail(String msg) { return json(0, msg, null); }

    public static Reply needLogin() { return fail("请先登录"); }

    public static Reply html(String html) { return new Reply("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8)); }

    public static Reply bytes(String contentType, byte[] body) { return new Reply(contentType, body); }

    static Reply notFound() { return html("<html><body>404 Not Found</body></html>").status(404); }

    public Reply status(int status) { this.status = status; return this; }

    private static Reply json(int code, String msg, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("msg", msg == null ? "" : msg);
        m.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        m.put("data", data);
        return new Reply("application/json; charset=utf-8", GSON.toJson(m).getBytes(StandardCharsets.UTF_8));
    }
}
