// Back-end stand-in (a small working replacement of the app's server, for tests and the start):
// core - the HTTP server on 127.0.0.1, answering every host name alike (routing on the path only).
// API routes live under /api/, plain pages under their prefix, uploads under /uploads/.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Backend {
    public final Store store;
    private final HttpServer server;
    private final Map<String, Handler> apis = new LinkedHashMap<>();
    private final Map<String, Handler> pages = new LinkedHashMap<>();
    /** the access log: each request line as received (method and URI with its query) */
    public final List<String> accessLog = Collections.synchronizedList(new ArrayList<>());

    private Backend(int port) throws Exception {
        store = new Store(new File(System.getProperty("stub.data", "stubs/server/data")));
        AccountRoutes.register(this);
        TtxRoutes.register(this);
        ContentRoutes.register(this);
        ShopRoutes.register(this);
        StudyRoutes.register(this);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    public static Backend start(int port) {
        try {
            return new Backend(port);
        } catch (Exception e) {
            throw new IllegalStateException("back-end stand-in failed to start on port " + port, e);
        }
    }

    public void stop() { server.stop(0); }

    /** path after "/api/", e.g. "user/login"; returns the handler it replaces */
    public Handler api(String path, Handler h) { return apis.put(path, h); }

    /** any non-/api/ path starting with prefix, e.g. "/share/" */
    public void page(String prefix, Handler h) { pages.put(prefix, h); }

    private void serve(HttpExchange ex) {
        accessLog.add(ex.getRequestMethod() + " " + ex.getRequestURI());
        try {
            Reply reply;
            synchronized (this) {
                reply = route(new Req(this, ex));
            }
            if (reply == null) return; // a handler's null: the connection drops unanswered, as on a network failure
            ex.getResponseHeaders().set("Content-Type", reply.contentType);
            // one request per connection: a pooled connection that this server has closed as idle
            // would fail the client's next POST, which it does not retry
            ex.getResponseHeaders().set("Connection", "close");
            ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply.body);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    private Reply route(Req req) {
        String p = req.path.length() > 1 && req.path.endsWith("/") ? req.path.substring(0, req.path.length() - 1) : req.path;
        try {
            if (p.startsWith("/api/")) {
                Handler h = apis.get(p.substring(5));
                return h == null ? Reply.notFound() : h.handle(req);
            }
            byte[] file = store.uploads.get(p);
            if (file != null) {
                String type = URLConnection.guessContentTypeFromName(p);
                return Reply.bytes(type == null ? "application/octet-stream" : type, file);
            }
            String best = null;
            for (String prefix : pages.keySet())
                if (req.path.startsWith(prefix) && (best == null || prefix.length() > best.length())) best = prefix;
            Reply r = best == null ? null : pages.get(best).handle(req);
            return r == null ? Reply.notFound() : r;
        } catch (Exception e) {
            e.printStackTrace();
            return p.startsWith("/api/") ? Reply.fail("服务器错误：" + e) : Reply.html("500 " + e).status(500);
        }
    }

    /** Runs the stand-in alone: java stubserver.Backend [port] (default 80). */
    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        start(port);
        System.out.println("back-end stand-in listening on 127.0.0.1:" + port);
    }
}
