// Back-end stand-in (a small working replacement of the app's server, for tests and the start):
// core - one route of the API or of the plain pages.
package stubserver;

import java.util.Map;

public interface Handler {
    Reply handle(Req req) throws Exception;

    /** A route that needs the logged-in user. */
    interface User { Reply handle(Req req, Map<String, Object> user) throws Exception; }

    /** Wraps a User route: answers "请先登录" when the token names no user. */
    static Handler auth(User h) {
        return r -> r.user() == null ? Reply.needLogin() : h.handle(r, r.user());
    }
}
