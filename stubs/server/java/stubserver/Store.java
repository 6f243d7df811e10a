// Back-end stand-in (a small working replacement of the app's server, for tests and the start):
// core - the in-memory state: config, tables of rows seeded from data/*.json, uploads.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.*;

public final class Store {
    // JSON numbers: whole numbers become Long, others Double
    private static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(in -> {
        BigDecimal d = new BigDecimal(in.nextString());
        try { return d.longValueExact(); } catch (ArithmeticException e) { return d.doubleValue(); }
    }).create();
    private final Map<String, Object> config = new LinkedHashMap<>();
    private final Map<String, List<Map<String, Object>>> tables = new LinkedHashMap<>();
    final Map<String, byte[]> uploads = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    Store(File dir) throws Exception {
        File[] files = dir.listFiles((d, n) -> n.endsWith(".json"));
        if (files == null) throw new IllegalStateException("no data directory " + dir.getAbsolutePath());
        Arrays.sort(files);
        for (File f : files) {
            JsonObject o = GSON.fromJson(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8), JsonObject.class);
            for (Map.Entry<String, JsonElement> e : o.entrySet()) {
                if (e.getKey().equals("config")) config.putAll(GSON.fromJson(e.getValue(), LinkedHashMap.class));
                else for (JsonElement row : e.getValue().getAsJsonArray()) table(e.getKey()).add(GSON.fromJson(row, LinkedHashMap.class));
            }
        }
    }

    public Map<String, Object> config() { return config; }

    public List<Map<String, Object>> table(String name) { return tables.computeIfAbsent(name, k -> new ArrayList<>()); }

    public Map<String, Object> find(String table, String key, Object value) {
        for (Map<String, Object> row : table(table)) if (String.valueOf(row.get(key)).equals(String.valueOf(value))) return row;
        return null;
    }

    public long nextId(String table) {
        long max = 0;
        for (Map<String, Object> row : table(table)) {
            BigDecimal id = num(row.get("id"));
            if (id != null) max = Math.max(max, id.longValue());
        }
        return max + 1;
    }

    public Map<String, Object> userByToken(String token) {
        return token == null || token.isEmpty() ? null : find("users", "token", token);
    }

    /** An upload is named by its content: the same bytes sent again get the same url. */
    public String saveUpload(String fileName, byte[] bytes) {
        String ext = fileName == null || fileName.lastIndexOf('.') < 0 ? "" : fileName.substring(fileName.lastIndexOf('.')).replaceAll("[^A-Za-z0-9.]", "");
        String url = "/uploads/" + UUID.nameUUIDFromBytes(bytes) + ext; // an MD5 of the bytes
        uploads.put(url, bytes);
        return url;
    }

    // ---- small helpers for the route files ----
    static String s(Object o) {
        if (o instanceof Double && (Double) o == Math.rint((Double) o)) return String.valueOf(((Double) o).longValue());
        return o == null ? "" : String.valueOf(o);
    }

    /** The number in o, or null when it is none. */
    static BigDecimal num(Object o) {
        try { return new BigDecimal(s(o).trim()); } catch (NumberFormatException e) { return null; }
    }

    /** A stored balance (missing counts as 0). */
    static BigDecimal bal(Map<String, Object> row, String key) {
        BigDecimal d = num(row.get(key));
        return d == null ? BigDecimal.ZERO : d;
    }

    static String money(BigDecimal d) { return d.setScale(2, RoundingMode.HALF_UP).toPlainString(); }

    static long now() { return System.currentTimeMillis() / 1000; }

    static String timeText(Object secs) {
        BigDecimal d = num(secs);
        return d == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(d.longValue() * 1000));
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** Rows sorted newest first (by createtime, then id). */
    static List<Map<String, Object>> newest(List<Map<String, Object>> rows) {
        List<Map<String, Object>> out = new ArrayList<>(rows);
        Comparator<Map<String, Object>> c = Comparator.comparing(r -> bal(r, "createtime"));
        out.sort(c.thenComparing(r -> bal(r, "id")).reversed());
        return out;
    }
}
