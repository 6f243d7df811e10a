// Back-end stand-in (a small working replacement of the app's server, for tests and the start):
// core - one request: normalised path, query + urlencoded form + multipart (part "file") values, token.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;

public final class Req {
    public final String path;
    private final Map<String, String> params = new LinkedHashMap<>();
    private final String token;
    private final Backend backend;
    private byte[] fileBytes;
    private String fileName;

    Req(Backend backend, HttpExchange ex) throws Exception {
        this.backend = backend;
        String raw = ex.getRequestURI().toString(); // as sent: URI parsing would take "//x/y" for a host
        int q = raw.indexOf('?');
        path = URLDecoder.decode(q < 0 ? raw : raw.substring(0, q), StandardCharsets.UTF_8).replaceAll("/{2,}", "/");
        form(q < 0 ? null : raw.substring(q + 1));
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/form-data")) multipart(body, type.replaceFirst(".*boundary=\"?([^\";]+).*", "$1"));
        else if (type.startsWith("application/x-www-form-urlencoded")) form(new String(body, StandardCharsets.UTF_8));
        token = ex.getRequestHeaders().getFirst("token");
    }

    private void form(String s) {
        if (s == null) return;
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8);
            params.put(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    // bytes are mapped 1:1 to chars (ISO-8859-1) to split, then back
    private void multipart(byte[] body, String boundary) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int end = part.indexOf("\r\n\r\n");
            if (end < 0) continue;
            String head = part.substring(0, end), data = part.substring(end + 4);
            if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
            String name = head.replaceFirst("(?s).*?\\bname=\"([^\"]*)\".*", "$1");
            byte[] bytes = data.getBytes(StandardCharsets.ISO_8859_1);
            if (head.contains("filename=\"")) {
                if (name.equals("file")) {
                    fileBytes = bytes;
                    fileName = new String(head.replaceFirst("(?s).*filename=\"([^\"]*)\".*", "$1").getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                }
            } else params.put(name, new String(bytes, StandardCharsets.UTF_8));
        }
    }

    /** Query or form value; null when absent or empty. */
    public String param(String name) {
        String v = params.get(name);
        return v == null || v.isEmpty() ? null : v;
    }

    public int intParam(String name, int def) {
        try { return Integer.parseInt(param(name).trim()); } catch (Exception e) { return def; }
    }

    public Map<String, String> params() { return params; }

    public String token() { return token != null && !token.isEmpty() ? token : param("token"); }

    public Map<String, Object> user() { return backend.store.userByToken(token()); }

    public byte[] fileBytes() { return fileBytes; }

    public String fileName() { return fileName; }

    public Backend backend() { return backend; }

    /** The rows of the requested 0-based page ("page", "pagesize", default size 10). */
    public <T> List<T> page(List<T> rows) {
        int size = Math.max(1, intParam("pagesize", 10)), from = Math.max(0, intParam("page", 0)) * size;
        return from >= rows.size() ? new ArrayList<T>() : new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + size)));
    }
}
