/*
 * Sends GET requests through one shared OkHttpClient held by a lazily built singleton. Each public
 * method picks a path and name/value pairs. get joins the path to HttpAPIControl's base strings,
 * adds the non-null pairs as query parameters, sets the token header and enqueues the call. The
 * outcome goes straight to the caller's NetCall: success for any HTTP response whatever its
 * status, failed for an IOException.
 */
package com.android.tiantianhaokan.util;

import com.android.tiantianhaokan.Http.HttpAPIControl;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * OkHttp versions of some HttpAPIControl requests: the same urls and query parameters, sent as GET
 * with the "token" header. The callbacks run on OkHttp's background thread.
 */
public class OkHttpUtils {
    private static OkHttpUtils mInstance;
    /**
     * One client for every request, so connections and threads are shared.
     */
    private final OkHttpClient mClient = new OkHttpClient();

    public interface NetCall {
        void success(Call call, Response response) throws IOException;

        void failed(Call call, IOException e);
    }

    /**
     * synchronized so two threads cannot each build an instance.
     */
    public static synchronized OkHttpUtils getInstance() {
        if (mInstance == null) {
            mInstance = new OkHttpUtils();
        }
        return mInstance;
    }

    /**
     * params are name/value pairs; a null value is not sent, as with RequestParams.
     */
    private void get(String path, String token, final NetCall netCall, String... params) {
        HttpUrl.Builder builder = HttpUrl.get(HttpAPIControl.MJ_HTTP_HOME + HttpAPIControl.HOST_API + path).newBuilder();
        // Steps two at a time, so a trailing name without a value is dropped. E.g. ("page", "1",
        // "keywords", null) adds only page=1.
        for (int i = 0; i + 1 < params.length; i += 2) {
            if (params[i + 1] != null) {
                builder.addQueryParameter(params[i], params[i + 1]);
            }
        }
        // A null token is sent as an empty header value rather than leaving the header out.
        Request request = new Request.Builder().url(builder.build()).header("token", token == null ? "" : token).build();
        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                netCall.failed(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The Response is handed over unread; reading and closing its body is up to the
                // NetCall.
                netCall.success(call, response);
            }
        });
    }

    public void getHotSpotCategory(String ctype, String token, NetCall netCall) {
        get("index/see_category", token, netCall, "ctype", ctype);
    }

    public void getArticleList(String cate_id, String ctype, String is_recommend, String is_hot, String page,
                               String keywords, String token, NetCall netCall) {
        get("index/see_category_list", token, netCall, "cate_id", cate_id, "ctype", ctype, "is_recommend", is_recommend,
                "is_hot", is_hot, "page", page, "keywords", keywords);
    }

    /**
     * type "1" is the trading hall, "2" the user's own orders filtered by status.
     */
    public void getOderList(String type, String order_type, String page, String pagesize, String status, String token,
                            NetCall netCall) {
        // Any type other than "1" uses the own-orders path. status is sent only for type "2", so
        // e.g. type "3" calls out_in_order with no status.
        String path = "1".equals(type) ? "ttxorder/ttx_hall" : "ttxorder/out_in_order";
        get(path, token, netCall, "status", "2".equals(type) ? status : null, "order_type", order_type, "page", page,
                "pagesize", pagesize);
    }

    public void getCommodity(String page, String pagesize, String keyword, String token, NetCall netCall) {
        get("goods/goods_list", token, netCall, "page", page, "pagesize", pagesize, "keyword", keyword);
    }

    /**
     * Sends no query parameters, only the token header.
     */
    public void getEstimateTtx(String token, NetCall netCall) {
        get("index/user_day_ttx", token, netCall);
    }

    public void getclickAddTTX(String token, NetCall netCall) {
        get("index/see_user_click_ttx", token, netCall);
    }
}
