/*
 * Builds and sends every HTTP request the app makes through the loopj async client, and returns
 * results only through the response handler each caller passes in. Each public method fills a
 * RequestParams with its fields, forms a URL from one of two base addresses, and hands both to a
 * private get or post helper. Calls against MY_HTTP_HOME start from getBaseParams and are routed
 * by controller and action parameters. Calls against MJ_HTTP_HOME append HOST_API plus a path and
 * mostly pass a token, which the token helpers set as a header on the static client shared by all
 * methods. Upload, feedback, complaint and config requests build their own client instead, so they
 * neither use nor change that shared header.
 */
package com.android.tiantianhaokan.Http;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.tiantianhaokan.NesApplication;
import com.android.tiantianhaokan.util.ScreenSizeUtil;
import com.android.tiantianhaokan.util.ToastUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no per-instance state: callers get the single instance from newInstance and make one
 * method call per request, and every call goes out asynchronously.
 */
public class HttpAPIControl {
	/**
	 * Single endpoint for the splash, news, article, picture, special and tongji calls, which
	 * never change the path and differ only in their controller and action values.
	 */
	public static final String MY_HTTP_HOME = "http://mapi.univs.cn/mobile/index.php";
	/**
	 * Base for every other call: the methods append HOST_API and a path such as index/banner, so a
	 * request lands on the base address followed by /api/index/banner.
	 */
	public static final String MJ_HTTP_HOME = "http://tthk.example";
	/**
	 * Path segment placed between MJ_HTTP_HOME and each endpoint path; both slashes are already in
	 * it, so endpoint paths start without one.
	 */
	public static final String HOST_API = "/api/";
	public static final String DETAULS_HOST_API = "/see/";
	/**
	 * Shared by every method that does not create its own client, so a header added to it stays on
	 * it and goes out with all later requests it sends.
	 */
	public static AsyncHttpClient client = new AsyncHttpClient();

	/**
	 * Supplies the application context passed to each loopj call; loopj groups the requests it
	 * sends under that context.
	 */
	private static final NesApplication getApplication() {
		return NesApplication.getInstance();
	}

	private static final String TAG = "HttpAPIControl";
	/**
	 * Created lazily on the first newInstance call and kept for the life of the process.
	 */
	private static HttpAPIControl mInstance;

	private HttpAPIControl() {

	}

	/**
	 * 单例获取实例
	 * 
	 * @return
	 */
	public static HttpAPIControl newInstance() {
		// The first call creates the instance, and every later call returns that same object.
		if (mInstance == null) {
			mInstance = new HttpAPIControl();
		}
		return mInstance;
	}

	private static BasicHeader[] getBaseHeader() {
		return new BasicHeader[1];

	}

	/**
	 * Every MY_HTTP_HOME request starts from these two fixed values, and callers then add
	 * controller, action and their own fields to the returned object.
	 */
	private static RequestParams getBaseParams() {
		RequestParams params = new RequestParams();
		params.put("app", "mobile");
		params.put("type", "mobile");
		return params;
	}

	/**
	 * Sends params as the query string without adding a header itself, but any token set earlier
	 * on the shared client still goes with the request.
	 */
	private void get(String url, RequestParams params, AsyncHttpResponseHandler res) {

		client.get(getApplication(), url, null, params, res);

	}

	/**
	 * Sends params as a form-encoded body and, like the token-less get, adds no header itself.
	 */
	private void post(String url, RequestParams params, AsyncHttpResponseHandler res) {
		client.post(getApplication(), url, null, params, "application/x-www-form-urlencoded", res);

	}

	private void put(String url, RequestParams params, AsyncHttpResponseHandler res) {
		client.put(getApplication(), url, null, null, "application/x-www-form-urlencoded", res);
	}

	private void delete(String url, RequestParams params, AsyncHttpResponseHandler res) {
		client.delete(getApplication(), url, getBaseHeader(), res);
	}

	/*
	 * app：mobile（固定） type：mobile（固定） system_name：android（操作系统名称） screen_width：720
	 * （屏幕分辨率的宽度） screen_height：1080（屏幕分辨率得高度）
	 */
	public void getSplashInfo(Context mcontext, AsyncHttpResponseHandler asyncHttpResponseHandler) {
		// Builds on the base params so that app and type are already set before the
		// splash-specific fields are added.
		RequestParams params = getBaseParams();
		params.put("system_name", "android");
		// Screen sizes go out as decimal strings built by concatenation, so a 720 by 1080 screen
		// sends "720" and "1080".
		params.put("screen_width", "" + ScreenSizeUtil.getScreenWidth(mcontext));
		params.put("screen_height", "" + ScreenSizeUtil.getScreenHeight(mcontext));
		// The controller and action pair is what selects the splash response on the server, since
		// the URL is the same for all MY_HTTP_HOME calls.
		params.put("controller", "index");
		params.put("action", "splash");
		get(MY_HTTP_HOME, params, asyncHttpResponseHandler);

	}

	public void getNewsCategory(AsyncHttpResponseHandler asyncHttpResponseHandler) {
		// Needs no fields beyond the base params and the content/category routing pair.
		RequestParams params = getBaseParams();
		params.put("controller", "content");
		params.put("action", "category");
		get(MY_HTTP_HOME, params, asyncHttpResponseHandler);

	}

	/*
	 * catid：2（栏目id） page：1 time：1234567890（栏目id对应客户端本地缓存文件的更新时间）
	 */
	public void getNewsList(String catid, int page, long time, AsyncHttpResponseHandler asyncHttpResponseHandler) {
		// Sends page and time as decimal strings, so page 1 with time 1234567890 goes out as "1"
		// and "1234567890".
		RequestParams params = getBaseParams();
		params.put("controller", "content");
		params.put("action", "index");
		params.put("catid", catid);
		params.put("page", "" + page);
		params.put("time", "" + time);

		get(MY_HTTP_HOME, params, asyncHttpResponseHandler);

	}

	public void getNewsListSlide(String catid, long time, AsyncHttpResponseHandler asyncHttpResponseHandler) {
		// Matches getNewsList except for the slide action and the absence of a page field.
		RequestParams params = getBaseParams();
		params.put("controller", "content");
		params.put("action", "slide");
		params.put("catid", catid);
		params.put("time", "" + time);
		get(MY_HTTP_HOME, params, asyncHttpResponseHandler);

	}

	/**
	 * 文章
	 * 
	 * @param contentid
	 *            2（新闻ID）
	 * @param asyncHttpResponseHandler
	 */
	public void getArticle(String contentid, AsyncHttpResponseHandler asyncHttpResponseHandler) {
		// Article, picture, special and tongji requests all use action content with a contentid
		// field, and only the controller value tells them apart.
		RequestParams params = getBaseParams();
		params.put("controller", "article");
		params.put("action", "content");
		params.put("contentid", contentid);
		get(MY_HTTP_HOME, params, asyncHttpResponseHandler);

	}

	/**
	 * 图集
	 * 
	 * @param contentid
	 *            2（新闻ID）
	 * @param asyncHttpResponseHandler
	 */
	public void getPicture(String contentid, AsyncHttpResponseHandler asyncHttpResponseHandler) {
		// Same shape as getArticle; only the picture controller differs.
		RequestParams params = getBaseParams();
		params.put("controller", "picture");
		params.put("action", "content");
		params.put("contentid", contentid);
		get(MY_HTTP_HOME, params, asyncHttpResponseHandler);

	}

	/**
	 * 专题文件
	 * 
	 * @param contentid
	 *            2（新闻ID）
	 * @param asyncHttpResponseHandler
	 */
	public void getSpecial(String contentid, AsyncHttpResponseHandler asyncHttpResponseHandler) {
		// Same shape as getArticle; only the special controller differs.
		RequestParams params = getBaseParams();
		params.put("controller", "special");
		params.put("action", "content");
		params.put("contentid", contentid);
		get(MY_HTTP_HOME, params, asyncHttpResponseHandler);

	}

	/**
	 * 统计新闻的浏览量
	 * 
	 * @param contentid
	 *            2（新闻ID）
	 * @param asyncHttpResponseHandler
	 */
	public void getTongji(String contentid, AsyncHttpResponseHandler asyncHttpResponseHandler) {
		// Same shape as getArticle under the tongji controller; the caller's handler receives
		// whatever the server returns for this count request.
		RequestParams params = getBaseParams();
		params.put("controller", "tongji");
		params.put("action", "content");
		params.put("contentid", contentid);
		get(MY_HTTP_HOME, params, asyncHttpResponseHandler);

	}

	/**
	 * Token variant of get: it logs the URL, sets the token header on the shared client, then
	 * sends params as the query string.
	 */
	private void get(String url, RequestParams params, String token, AsyncHttpResponseHandler res) {

		// only the bare url is logged, the query may carry passwords
		Log.e(TAG, "url =" + url);
		// The header must be set before the call below so that this request carries it, and it
		// stays on the shared client afterwards, so later token-less calls and downloadApk send
		// the last token used.
		client.addHeader("token", token);
		client.get(getApplication(), url, null, params, res);

	}

	/**
	 * Token variant of post: it sets the header on the shared client in the same way, then sends
	 * params as a form-encoded body.
	 */
	private void post(String url, RequestParams params, String token, AsyncHttpResponseHandler res) {
		// only the bare url is logged, the body may carry passwords
		Log.e(TAG, "url =" + url);
		// As in the token get, the header is added before the request so that this post carries
		// it.
		client.addHeader("token", token);
		client.post(getApplication(), url, null, params, "application/x-www-form-urlencoded", res);

	}

	/****************** 程序入口接口 ******************/

	/**
	 * 获取短信验证码
	 * 
	 * @param url
	 * @param mobile
	 * @param event
	 * @param res
	 */
	public void getMMSCode(String url, String mobile, String event, AsyncHttpResponseHandler res) {
		// The caller passes the full URL; no base params and no token are added, so the request
		// carries only mobile and event.
		RequestParams params = new RequestParams();
		params.put("mobile", mobile);
		params.put("event", event);
		get(url, params, res);

	}

	/**
	 * 用户注册
	 * 
	 * @param url
	 * @param mobile
	 * @param password
	 * @param code
	 * @param pcode
	 * @param xy
	 * @param res
	 */
	public void RegisiterAccount(String url, String mobile, String password, String code, String pcode, String xy,
			AsyncHttpResponseHandler res) {
		// Registration goes through the token-less post, so every field, the password included,
		// travels in the form body and not in the URL.
		RequestParams params = new RequestParams();
		params.put("mobile", mobile);
		params.put("password", password);
		params.put("code", code);
		params.put("pcode", pcode);
		params.put("xy", xy);
		post(url, params, res);

	}

	/**
	 * 用户登录
	 * 
	 * @param url
	 * @param account
	 * @param password
	 * @param xy
	 * @param macid
	 * @param res
	 */
	public void LoginAccount(String url, String account, String password, String xy, String macid,
			AsyncHttpResponseHandler res) {
		// Login also uses the token-less post; xy and macid are sent exactly as the caller gives
		// them.
		RequestParams params = new RequestParams();
		params.put("account", account);
		params.put("password", password);
		params.put("xy", xy);
		params.put("macid", macid);
		post(url, params, res);

	}

	/****************** 首页接口 ******************/

	/**
	 * 获取热点类别
	 * 
	 * @param ctype
	 * @param token
	 * @param res
	 */
	public void getHotSpotCategory(String ctype, String token, AsyncHttpResponseHandler res) {
		// ctype is the only filter, and the token header marks the request as the current user's.
		RequestParams params = new RequestParams();
		params.put("ctype", ctype);
		String url = (MJ_HTTP_HOME + HOST_API + "index/see_category");
		get(url, params, token, res);
	}

	/**
	 * 根据类型，请求文章列表
	 * 
	 * @param cate_id
	 * @param ctype
	 * @param is_recommend
	 * @param is_hot
	 * @param page
	 * @param keywords
	 * @param token
	 * @param res
	 */
	public void getArticleList(String cate_id, String ctype, String is_recommend, String is_hot, String page,
			String keywords, String token, AsyncHttpResponseHandler res) {
		// All six filters are put as given, including page and keywords, so the caller decides
		// what values and empty strings go out.
		RequestParams params = new RequestParams();
		params.put("cate_id", cate_id);
		params.put("ctype", ctype);
		params.put("is_recommend", is_recommend);
		params.put("is_hot", is_hot);
		params.put("page", page);
		params.put("keywords", keywords);
		String url = (MJ_HTTP_HOME + HOST_API + "index/see_category_list");
		get(url, params, token, res);
	}

	/**
	 * 获取交易订单列表
	 * 
	 * @param type
	 *            "1" 交易大厅，"2" 自己的挂单
	 * @param order_type
	 * @param page
	 * @param pagesize
	 * @param status
	 * @param token
	 * @param res
	 */
	public void getOderList(String type, String order_type, String page, String pagesize, String status, String token,
			AsyncHttpResponseHandler res) {
		RequestParams params = new RequestParams();
		String url = null;
		// type "1" selects the hall list without a status, and type "2" selects the user's own
		// orders and adds status; any other type leaves url null, and the concatenation below then
		// appends the text null to the path.
		if ("1".equals(type)) {
			url = "ttxorder/ttx_hall";
		} else if ("2".equals(type)) {
			params.put("status", status);// 这里是获取交易挂单列表
			url = "ttxorder/out_in_order";
		}
		// The base is prefixed after the branch, so the branches only need to name their endpoint
		// path.
		url = MJ_HTTP_HOME + HOST_API + url;
		params.put("order_type", order_type);
		if (!TextUtils.isEmpty("page")) {
			params.put("page", page);
		}
		if (!TextUtils.isEmpty("pagesize")) {
			params.put("pagesize", pagesize);
		}
		get(url, params, token, res);
	}

	/**
	 * 获取自己的订单详情
	 * 
	 * @param order_type
	 * @param token
	 * @param res
	 */
	public void getOderInformantion(String order_type, String token, AsyncHttpResponseHandler res) {
		// Uses the same ttx_order_in path as buyOrSellRequest but sends order_type instead of
		// ttx_order_id.
		RequestParams params = new RequestParams();
		params.put("order_type", order_type);
		String url = MJ_HTTP_HOME + HOST_API + "ttxorder/ttx_order_in";
		get(url, params, token, res);
	}

	/**
	 * 取消自己的挂单
	 * 
	 * @param ttx_order_id
	 *            交易订单的id
	 * @param token
	 * @param res
	 */
	public void cancelTtxOrder(String ttx_order_id, String token, AsyncHttpResponseHandler res) {
		RequestParams params = new RequestParams();
		// Only the id of the order to cancel is sent; the token header identifies whose order it
		// is.
		params.put("ttx_order_id", ttx_order_id);
		String url = MJ_HTTP_HOME + HOST_API + "ttxorder/cancel_ttx_order";
		get(url, params, token, res);
	}

	/**
	 * 挂单挂币时的挂币请求
	 * 
	 * @param ttx_order_id
	 * @param pay_password
	 * @param token
	 * @param res
	 */
	public void CurrencyRequest(String ttx_order_id, String pay_password, String token, AsyncHttpResponseHandler res) {
		// Posted as a form body, so pay_password is not part of the request URL.
		RequestParams params = new RequestParams();
		params.put("ttx_order_id", ttx_order_id);
		params.put("pay_password", pay_password);
		String url = MJ_HTTP_HOME + HOST_API + "ttxorder/mount_ttx";
		post(url, params, token, res);
	}

	/**
	 * 上传支付凭证请求
	 * 
	 * @param ttx_order_id
	 *            交易的id
	 * @param certificates
	 *            图片地址
	 * @param token
	 * @param res
	 */
	public void payRequest(String ttx_order_id, String certificates, String token, AsyncHttpResponseHandler res) {
		// Both fields go in the query string, and certificates holds an image address that the
		// caller already has.
		RequestParams params = new RequestParams();
		params.put("ttx_order_id", ttx_order_id);
		params.put("certificates", certificates);
		String url = MJ_HTTP_HOME + HOST_API + "ttxorder/mount_pay";
		get(url, params, token, res);
	}

	/**
	 * 上传文件
	 * 
	 * @param path
	 * @param token
	 * @param res
	 */
	public void loadFile(File path, String token, AsyncHttpResponseHandler res) {
		// A fresh client is used here, so the token header set below stays on this client and does
		// not change the shared one.
		AsyncHttpClient client2 = new AsyncHttpClient();
		RequestParams params2 = new RequestParams();
		try {
			// Putting a File makes loopj send a multipart body; a missing file throws here, the
			// stack trace is printed, and the request is still posted without a file part.
			params2.put("file", path);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		client2.addHeader("token", token);
		String url = MJ_HTTP_HOME + HOST_API + "common/upload";
		// Sent without the application context, so this request is not grouped with those made
		// through the shared client.
		client2.post(url, params2, res);
	}

	/**
	 * 买卖的请求
	 * 
	 * @param ttx_order_id
	 *            交易订单的id
	 * @param token
	 * @param res
	 */
	public void buyOrSellRequest(String ttx_order_id, String token, AsyncHttpResponseHandler res) {
		RequestParams params = new RequestParams();
		// Same endpoint as getOderInformantion, keyed by the order id, so the server's reply
		// depends on which field is present.
		params.put("ttx_order_id", ttx_order_id);
		String url = MJ_HTTP_HOME + HOST_API + "ttxorder/ttx_order_in";
		get(url, params, token, res);
	}

	/**
	 * 获取资产的列表
	 * 
	 * @param page
	 * @param pagesize
	 * @param token
	 * @param res
	 */
	public void getPropertyList(String page, String pagesize, String token, AsyncHttpResponseHandler res) {
		RequestParams params = new RequestParams();
		if (!TextUtils.isEmpty("page")) {
			params.put("page", page);
		}
		if (!TextUtils.isEmpty("pagesize")) {
			params.put("pagesize", pagesize);
		}
		// Returns the user's coin assets, paged by the page and pagesize values passed above.
		String url = MJ_HTTP_HOME + HOST_API + "assets/ttx_coin";
		get(url, params, token, res);
	}

	/****************** 搜索接口 ******************/

	/**
	 * 热门搜索或者最新搜索
	 * 
	 * @param htype
	 * @param token
	 * @param res
	 */
	public void getSearchRequest(String htype, String token, AsyncHttpResponseHandler res) {
		RequestParams params = new RequestParams();
		// htype is passed through unchanged, and the server uses it to choose between the hot list
		// and the latest list.
		params.put("htype", htype);
		String url = MJ_HTTP_HOME + HOST_API + "index/see_history";
		get(url, params, token, res);
	}

	/****************** 资产接口 ******************/

	/**
	 * 设置银行卡信息
	 * 
	 * @param pay_username
	 * @param pay_account
	 * @param pay_bank
	 * @param bank_id
	 * @param token
	 * @param res
	 */
	public void setBankCard(String pay_username, String pay_account, String pay_bank, String bank_id, String token,
			AsyncHttpResponseHandler res) {
		// All four bank fields are sent as query parameters through the token get.
		RequestParams params = new RequestParams();
		params.put("pay_username", pay_username);
		params.put("pay_account", pay_account);
		params.put("pay_bank", pay_bank);
		params.put("bank_id", bank_id);
		String url = MJ_HTTP_HOME + HOST_API + "seepay/set_bank";
		get(url, params, token, res);
	}

	/**
	 * 设置支付宝信息
	 * 
	 * @param pay_username
	 * @param pay_account
	 * @param bank_id
	 * @param token
	 * @param res
	 */
	public void setZhifubao(String pay_username, String pay_account, String bank_id, String token,
			AsyncHttpResponseHandler res) {
		// Same fields as setBankCard except pay_bank, sent to the alipay path.
		RequestParams params = new RequestParams();
		params.put("pay_username", pay_username);
		params.put("pay_account", pay_account);
		params.put("bank_id", bank_id);
		String url = MJ_HTTP_HOME + HOST_API + "seepay/set_alipay";
		get(url, params, token, res);
	}

	/**
	 * 设置支付密码
	 * 
	 * @param new_pay_password
	 * @param old_pay_password
	 * @param mobile
	 * @param captcha
	 * @param token
	 * @param res
	 */
	public void setPaymentPassword(String new_pay_password, String old_pay_password, String mobile, String captcha,
			String token, AsyncHttpResponseHandler res) {
		// Posted so that both passwords and the captcha travel in the form body; the mobile number
		// is sent alongside them.
		RequestParams params = new RequestParams();
		params.put("new_pay_password", new_pay_password);
		params.put("old_pay_password", old_pay_password);
		params.put("mobile", mobile);
		params.put("captcha", captcha);
		String url = MJ_HTTP_HOME + HOST_API + "seepay/pay_password";
		post(url, params, token, res);
	}

	/****************** 分享接口 ******************/

	/**
	 * 获取我的朋友列表
	 * 
	 * @param share_type
	 * @param page
	 * @param pagesize
	 * @param token
	 * @param res
	 */
	public void getFrienfList(String share_type, String page, String pagesize, String token,
			AsyncHttpResponseHandler res) {
		// share_type, page and pagesize are all sent as given, with no defaults filled in.
		RequestParams params = new RequestParams();
		params.put("share_type", share_type);
		params.put("page", page);
		params.put("pagesize", pagesize);
		String url = MJ_HTTP_HOME + HOST_API + "share/share_list";
		get(url, params, token, res);
	}

	/****************** 挂单界面 ******************/

	/**
	 * 设置挂单订单
	 * 
	 * @param order_type
	 *            交易类型
	 * @param t_num
	 *            交易数量
	 * @param t_price
	 *            交易单价
	 * @param pay_password
	 *            支付密码
	 * @param token
	 * @param res
	 */
	public void setPendingOrder(String order_type, String t_num, String t_price, String pay_password, String token,
			AsyncHttpResponseHandler res) {
		// Quantity and price are sent as the caller formats them, because they are strings, and
		// the pay password goes in the same posted body.
		RequestParams params = new RequestParams();
		params.put("order_type", order_type);
		params.put("t_num", t_num);
		params.put("t_price", t_price);
		params.put("pay_password", pay_password);
		String url = MJ_HTTP_HOME + HOST_API + "ttxorder/mount_order";
		post(url, params, token, res);
	}

	/****************** 登陆注册界面 ******************/

	/**
	 * 重置密码
	 * 
	 * @param mobile
	 * @param captcha
	 * @param newpassword
	 * @param newpassword2
	 * @param res
	 */
	public void resetPassword(String mobile, String captcha, String newpassword, String newpassword2,
			AsyncHttpResponseHandler res) {
		// No token is sent from this call, since a password reset is done without a login session;
		// both new-password fields go to the server unchanged.
		RequestParams params = new RequestParams();
		params.put("mobile", mobile);
		params.put("captcha", captcha);
		params.put("newpassword", newpassword);
		params.put("newpassword2", newpassword2);
		String url = MJ_HTTP_HOME + HOST_API + "user/resetpwd";
		post(url, params, res);

	}

	/**
	 * 更新/修改密码
	 * 
	 * @param oldpassword
	 * @param newpassword
	 * @param newpassword2
	 * @param token
	 * @param res
	 */
	public void updataPassword(String oldpassword, String newpassword, String newpassword2, String token,
			AsyncHttpResponseHandler res) {
		// Unlike resetPassword, this needs the session token and the old password instead of a
		// captcha.
		RequestParams params = new RequestParams();
		params.put("oldpassword", oldpassword);
		params.put("newpassword", newpassword);
		params.put("newpassword2", newpassword2);
		String url = MJ_HTTP_HOME + HOST_API + "user/updatepwd";
		post(url, params, token, res);

	}

	/**
	 * 退出登录
	 * 
	 * @param token
	 * @param res
	 */
	public void signOut(String token, AsyncHttpResponseHandler res) {
		// Passing null params sends the request with no query string at all.
		String url = MJ_HTTP_HOME + HOST_API + "user/logout";
		get(url, null, token, res);

	}

	/****************** Banner ******************/

	/**
	 * 请求Banner
	 * 
	 * @param cate_id
	 * @param token
	 * @param res
	 */
	public void getBannerRequest(String cate_id, String token, AsyncHttpResponseHandler res) {
		// cate_id selects which banner set the server returns.
		RequestParams params = new RequestParams();
		params.put("cate_id", cate_id);
		String url = MJ_HTTP_HOME + HOST_API + "index/banner";
		get(url, params, token, res);
	}

	/**
	 * 获取配置信息
	 * 
	 * @param res
	 */
	public void getConfigRequest(AsyncHttpResponseHandler res) {
		// The empty params produce a post with an empty form body.
		RequestParams params = new RequestParams();
		// This local client hides the static field, so the config request carries no token header,
		// even one set earlier on the shared client.
		AsyncHttpClient client = new AsyncHttpClient();
		String url = MJ_HTTP_HOME + HOST_API + "common/app_config";
		client.post(url, params, res);
	}

	/**
	 * 获取银行的
	 * 
	 * @param token
	 * @param res
	 */
	public void getBank(String token, AsyncHttpResponseHandler res) {
		// Needs only the token header; there are no parameters.
		String url = MJ_HTTP_HOME + HOST_API + "common/get_bank";
		get(url, null, token, res);
	}

	/**
	 * 获取平台币汇率
	 * 
	 * @param token
	 * @param res
	 */
	public void getUserTtxConfig(String token, AsyncHttpResponseHandler res) {
		// Needs only the token header; there are no parameters.
		String url = MJ_HTTP_HOME + HOST_API + "assets/user_ttx_config";
		get(url, null, token, res);
	}

	/**
	 * 获取交易大厅汇率
	 * 
	 * @param token
	 * @param res
	 */
	public void getTtxConfig(String token, AsyncHttpResponseHandler res) {
		// Needs only the token header; there are no parameters.
		String url = MJ_HTTP_HOME + HOST_API + "ttxorder/ttx_config";
		get(url, null, token, res);
	}

	/**
	 * 获取视图列表
	 * 
	 * @param see_id
	 * @param page
	 * @param token
	 * @param res
	 */
	public void getVideoList(String see_id, String page, String token, AsyncHttpResponseHandler res) {
		// see_id picks the item and page picks the slice of its video list.
		RequestParams params = new RequestParams();
		params.put("see_id", see_id);
		params.put("page", page);
		String url = MJ_HTTP_HOME + HOST_API + "index/see_vedio_list";
		get(url, params, token, res);
	}

	/**
	 * 设置转账
	 * 
	 * @param money_host
	 * @param ttx_num
	 * @param pay_password
	 * @param token
	 * @param res
	 */
	public void setTransferAccounts(String money_host, String ttx_num, String pay_password, String token,
			AsyncHttpResponseHandler res) {
		// Posted so that the pay password stays in the form body with the target and amount.
		RequestParams params = new RequestParams();
		params.put("money_host", money_host);
		params.put("ttx_num", ttx_num);
		params.put("pay_password", pay_password);
		String url = MJ_HTTP_HOME + HOST_API + "seepay/ttx_inter";
		post(url, params, token, res);
	}

	/**
	 * 修改个人信息 base64: 头像
	 * 
	 * @param base64
	 * @param username
	 * @param nickname
	 * @param bio
	 * @param token
	 * @param res
	 */
	public void changeUserInfo(String base64, String username, String nickname, String bio, String token,
			AsyncHttpResponseHandler res) {
		// Each field is added only when it is non-empty, so a call with just a nickname sends only
		// nickname and leaves the other fields out.
		RequestParams params = new RequestParams();
		if (!TextUtils.isEmpty(base64)) {
			// The avatar goes out as the caller's base64 text, placed in the query string by the
			// token get.
			params.put("avatar", base64);
		}
		if (!TextUtils.isEmpty(username)) {
			params.put("username", username);
		}
		if (!TextUtils.isEmpty(nickname)) {
			params.put("nickname", nickname);
		}
		if (!TextUtils.isEmpty(bio)) {
			params.put("bio", bio);
		}
		String url = MJ_HTTP_HOME + HOST_API + "user/profile";
		get(url, params, token, res);
	}

	/**
	 * 修改电话
	 * 
	 * @param mobile
	 * @param captcha
	 * @param token
	 * @param res
	 */
	public void changePhone(String mobile, String captcha, String token, AsyncHttpResponseHandler res) {
		// The new mobile number and its captcha are sent together in one request.
		RequestParams params = new RequestParams();
		params.put("mobile", mobile);
		params.put("captcha", captcha);
		String url = MJ_HTTP_HOME + HOST_API + "user/changemobile";
		get(url, params, token, res);
	}

	/**
	 * 获取短信验证码，成功后提示返回的信息
	 * 
	 * @param context
	 * @param mobile
	 * @param event
	 */
	public void getMMSCode(final Context context, String mobile, String event) {
		// Wraps the URL overload with the fixed sms/send path and a handler of its own, so callers
		// get only a toast and no callback.
		try {
			newInstance().getMMSCode(MJ_HTTP_HOME + HOST_API + "sms/send", mobile, event,
					new AsyncHttpResponseHandler() {
						// Failure and start are passed straight to the base handler, so a failed
						// request shows nothing to the user.
						@Override
						public void onFailure(Throwable error, String content) {
							super.onFailure(error, content);
						}

						@Override
						public void onStart() {
							super.onStart();
						}

						// On success the body is read as JSON and its msg text is toasted.
						@Override
						public void onSuccess(int statusCode, String response) {
							super.onSuccess(statusCode, response);

							// A body that is not JSON, or that has no msg key, throws
							// JSONException, which is printed and leaves no toast shown.
							try {
								JSONObject json = new JSONObject(response);
								String msg = json.getString("msg");
								ToastUtils.showToast(context, msg);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		} catch (Exception e) {
			// Catches only errors thrown while the request is being issued; errors from the
			// response are handled inside the callbacks.
			e.printStackTrace();
		}
	}

	/**
	 * 分享视图接口
	 * 
	 * @param token
	 * @param res
	 */
	public void getShareBase(String token, AsyncHttpResponseHandler res) {
		get(MJ_HTTP_HOME + HOST_API + "share/share_base", new RequestParams(), token, res);
	}

	/**
	 * 升级版本
	 * 
	 * @param version
	 * @param app_type
	 * @param token
	 * @param res
	 */
	public void updataVersion(String version, String app_type, String token, AsyncHttpResponseHandler res) {
		// Sends the current version and app type so the server can decide on an upgrade.
		RequestParams params = new RequestParams();
		params.put("version", version);
		params.put("app_type", app_type);
		String url = MJ_HTTP_HOME + HOST_API + "version/version";
		get(url, params, token, res);
	}

	/**
	 * 客户端下载
	 * 
	 * @param url
	 * @param res
	 */
	public void downloadApk(String url, BinaryHttpResponseHandler res) {
		// Goes through the shared client with an empty parameter set, so the last token header set
		// there is sent with the download as well.
		RequestParams params = new RequestParams();
		client.get(url, params, res);
	}

	/**
	 * 获取用户某个视图阅读天天币
	 * 
	 * @param see_id
	 * @param token
	 * @param res
	 */
	public void getUserReadTTX(String see_id, String token, AsyncHttpResponseHandler res) {
		// see_id is the only field sent.
		RequestParams params = new RequestParams();
		params.put("see_id", see_id);
		get(MJ_HTTP_HOME + HOST_API + "index/see_user_read_two", params, token, res);
	}

	/**
	 * 获取用户成就页面
	 * 
	 * @param see_id
	 * @param ctype
	 * @param token
	 * @param start_time
	 * @param end_time
	 * @param res
	 */
	public void getAchieveReadTTX(String see_id, String ctype, String token, String start_time, String end_time,
			AsyncHttpResponseHandler res) {
		// The time range is passed through unchanged, in whatever format the caller uses.
		RequestParams params = new RequestParams();
		params.put("see_id", see_id);
		params.put("ctype", ctype);
		params.put("start_time", start_time);
		params.put("end_time", end_time);
		get(MJ_HTTP_HOME + HOST_API + "index/see_user_read_one", params, token, res);
	}

	/**
	 * 用户点击天天熊猫
	 * 
	 * @param token
	 * @param res
	 */
	public void getclickAddTTX(String token, AsyncHttpResponseHandler res) {
		get(MJ_HTTP_HOME + HOST_API + "index/see_user_click_ttx", new RequestParams(), token, res);
	}

	/**
	 * 意见反馈
	 * 
	 * @param contents
	 * @param images
	 *            图片地址，以逗号拼接后提交
	 * @param token
	 * @param res
	 */
	public void feedBack(String contents, List<String> images, String token, AsyncHttpResponseHandler res) {
		// Uses its own client, so the token header stays off the shared one, and posts to the
		// feedback path.
		AsyncHttpClient client2 = new AsyncHttpClient();
		RequestParams params2 = new RequestParams();
		params2.put("content", contents);
		String imageurl = "";
		// Joins the image addresses with commas and no comma after the last, so ["a","b","c"]
		// becomes "a,b,c"; a null or empty list leaves the string empty, and images is still sent.
		if (images != null && images.size() > 0) {
			for (int i = 0; i < images.size(); i++) {
				if (i == images.size() - 1) {
					imageurl += images.get(i);
				} else {
					imageurl += images.get(i) + ",";
				}
			}
		}
		params2.put("images", imageurl);
		client2.addHeader("token", token);
		String url = MJ_HTTP_HOME + HOST_API + "index/feedback";
		client2.post(url, params2, res);
	}

	/**
	 * 获取用户的卖币账户信息支付宝或者银行卡
	 * 
	 * @param deal_user_id
	 * @param token
	 * @param res
	 */
	public void getAccountInfo(String deal_user_id, String token, AsyncHttpResponseHandler res) {
		// deal_user_id names the counterparty whose payout account is requested.
		RequestParams params = new RequestParams();
		params.put("deal_user_id", deal_user_id);
		get(MJ_HTTP_HOME + HOST_API + "seepay/bank", params, token, res);
	}

	/**
	 * 公告
	 * 
	 * @param page
	 * @param token
	 * @param res
	 */
	public void getNoticeList(String page, String token, AsyncHttpResponseHandler res) {
		// Only page varies; pagesize is always 20 and cate_id is always 3.
		RequestParams params = new RequestParams();
		params.put("page", page);
		params.put("pagesize", "20");
		params.put("cate_id", "3");
		get(MJ_HTTP_HOME + HOST_API + "index/notice", params, token, res);
	}

	/**
	 * 获取预估天天币
	 * 
	 * @param token
	 * @param res
	 */
	public void getEstimateTtx(String token, AsyncHttpResponseHandler res) {
		get(MJ_HTTP_HOME + HOST_API + "index/user_day_ttx", null, token, res);
	}

	/**
	 * 交易投诉
	 * 
	 * @param ttx_order_id
	 * @param deal_user_id
	 * @param content
	 * @param images
	 * @param token
	 * @param res
	 */
	public void complaintTtxOrder(String ttx_order_id, String deal_user_id, String content, List<String> images,
			String token, AsyncHttpResponseHandler res) {
		// Built like feedBack, with its own client and a comma-joined images field, plus the order
		// id and the counterparty id.
		AsyncHttpClient client2 = new AsyncHttpClient();
		RequestParams params2 = new RequestParams();
		params2.put("ttx_order_id", ttx_order_id);
		params2.put("deal_user_id", deal_user_id);
		params2.put("content", content);
		String imageurl = "";
		// One image gives that single address with no comma, and a null list sends an empty images
		// value.
		if (images != null && images.size() > 0) {
			for (int i = 0; i < images.size(); i++) {
				if (i == images.size() - 1) {
					imageurl += images.get(i);
				} else {
					imageurl += images.get(i) + ",";
				}
			}
		}
		params2.put("images", imageurl);
		client2.addHeader("token", token);
		String url = MJ_HTTP_HOME + HOST_API + "ttxorder/complaint_ttx_order";
		client2.post(url, params2, res);
	}

	/**
	 * 获取用户账户信息
	 * 
	 * @param type
	 * @param token
	 * @param res
	 */
	public void getCurrentAccountInfo(String type, String token, AsyncHttpResponseHandler res) {
		// type is passed unchanged to select which account record comes back.
		RequestParams params = new RequestParams();
		params.put("type", type);
		get(MJ_HTTP_HOME + HOST_API + "seepay/get_bank", params, token, res);
	}

	/**
	 * 查询用户是否设置了支付密码
	 * 
	 * @param token
	 * @param res
	 */
	public void requestIsSettingPassword(String token, AsyncHttpResponseHandler res) {
		get(MJ_HTTP_HOME + HOST_API + "seepay/exists_pay_password", null, token, res);
	}

	/**
	 * 添加评论
	 * 
	 * @param see_id
	 * @param ctype
	 * @param content
	 * @param parent_id
	 * @param token
	 * @param res
	 */
	public void addComment(String see_id, String ctype, String content, String parent_id, String token,
			AsyncHttpResponseHandler res) {
		// All four fields are sent as given, so parent_id comes from the caller even for a comment
		// that is not a reply.
		RequestParams params = new RequestParams();
		params.put("see_id", see_id);
		params.put("ctype", ctype);
		params.put("content", content);
		params.put("parent_id", parent_id);
		get(MJ_HTTP_HOME + HOST_API + "comment/add_comment", params, token, res);
	}

	/**
	 * 会员列表
	 * 
	 * @param page
	 * @param pagesize
	 * @param token
	 * @param res
	 */
	public void requestMemberList(String page, String pagesize, String token, AsyncHttpResponseHandler res) {
		// Page and pagesize are passed through without defaults.
		RequestParams params = new RequestParams();
		params.put("page", page);
		params.put("pagesize", pagesize);
		get(MJ_HTTP_HOME + HOST_API + "level/level_list", params, token, res);
	}

	/**
	 * 会员升级
	 * 
	 * @param levelid
	 * @param token
	 * @param res
	 */
	public void levelUp(String levelid, String token, AsyncHttpResponseHandler res) {
		// The argument is sent under the key level_id, not levelid.
		RequestParams params = new RequestParams();
		params.put("level_id", levelid);
		get(MJ_HTTP_HOME + HOST_API + "level/level_up", params, token, res);
	}

	/**
	 * 获取评论列表
	 * 
	 * @param see_id
	 * @param ctype
	 * @param page
	 * @param token
	 * @param res
	 */
	public void getComment(String see_id, String ctype, String page, String token, AsyncHttpResponseHandler res) {
		// see_id and ctype together identify the item, and page picks the comment slice.
		RequestParams params = new RequestParams();
		params.put("see_id", see_id);
		params.put("ctype", ctype);
		params.put("page", page);
		get(MJ_HTTP_HOME + HOST_API + "comment/list_comment", params, token, res);
	}

	/**
	 * 点击收藏
	 * 
	 * @param see_id
	 * @param ctype
	 * @param token
	 * @param res
	 */
	public void clickCollect(String see_id, String ctype, String token, AsyncHttpResponseHandler res) {
		// Uses the same see_id and ctype pair as getComment to identify the item.
		RequestParams params = new RequestParams();
		params.put("see_id", see_id);
		params.put("ctype", ctype);
		get(MJ_HTTP_HOME + HOST_API + "collect/see_user_collect", params, token, res);
	}

	/**
	 * 单独文章详情
	 * 
	 * @param see_id
	 * @param ctype
	 * @param token
	 * @param res
	 */
	public void getSingleArticleDetail(String see_id, String ctype, String token, AsyncHttpResponseHandler res) {
		// Same identifying pair as clickCollect, sent to the detail path.
		RequestParams params = new RequestParams();
		params.put("see_id", see_id);
		params.put("ctype", ctype);
		get(MJ_HTTP_HOME + HOST_API + "index/see_category_detail", params, token, res);
	}

	/**
	 * 收藏列表
	 * 
	 * @param page
	 * @param token
	 * @param res
	 */
	public void getCollectList(String page, String token, AsyncHttpResponseHandler res) {
		// Only page is sent; the user comes from the token header.
		RequestParams params = new RequestParams();
		params.put("page", page);
		get(MJ_HTTP_HOME + HOST_API + "collect/list_collect", params, token, res);
	}

	/****************** 商城 ******************/

	/**
	 * 获取商城商品列表
	 * 
	 * @param page
	 * @param pagesize
	 * @param keyword
	 * @param token
	 * @param res
	 */
	public void getCommodity(String page, String pagesize, String keyword, String token, AsyncHttpResponseHandler res) {
		// keyword is sent even when empty, so the caller controls whether the list is filtered.
		RequestParams params = new RequestParams();
		params.put("page", page);
		params.put("pagesize", pagesize);
		params.put("keyword", keyword);
		get(MJ_HTTP_HOME + HOST_API + "goods/goods_list", params, token, res);
	}

	/**
	 * 获取商品详情
	 * 
	 * @param goods_id
	 * @param token
	 * @param res
	 */
	public void getgGoodsDetail(String goods_id, String token, AsyncHttpResponseHandler res) {
		// goods_id is the only field sent.
		RequestParams params = new RequestParams();
		params.put("goods_id", goods_id);
		get(MJ_HTTP_HOME + HOST_API + "goods/goods_detail", params, token, res);
	}

	/**
	 * 加入商品到自己的购物车
	 * 
	 * @param goods_id
	 * @param attr_id
	 * @param goods_num
	 * @param editor_id
	 * @param cate_id
	 * @param token
	 * @param res
	 */
	public void addShoppingCart(String goods_id, String attr_id, String goods_num, String editor_id, String cate_id,
			String token, AsyncHttpResponseHandler res) {
		// Same five fields as changeGoodsNum minus type, sent to the add-to-cart path.
		RequestParams params = new RequestParams();
		params.put("goods_id", goods_id);
		params.put("attr_id", attr_id);
		params.put("goods_num", goods_num);
		params.put("editor_id", editor_id);
		params.put("cate_id", cate_id);
		get(MJ_HTTP_HOME + HOST_API + "goods/goods_add_cart", params, token, res);
	}

	/**
	 * 获取购物车列表
	 * 
	 * @param token
	 * @param res
	 */
	public void getGoodsCartList(String token, AsyncHttpResponseHandler res) {
		get(MJ_HTTP_HOME + HOST_API + "goods/goods_cart_list", null, token, res);
	}

	/**
	 * 获取地址的列表
	 * 
	 * @param token
	 * @param res
	 */
	public void getAddressList(String token, AsyncHttpResponseHandler res) {
		get(MJ_HTTP_HOME + HOST_API + "goods/goods_user_address", null, token, res);
	}

	/**
	 * 添加地址
	 * 
	 * @param address_id
	 * @param province
	 * @param city
	 * @param area
	 * @param rec_address
	 * @param rec_mobile
	 * @param rec_name
	 * @param is_yes
	 * @param token
	 * @param res
	 */
	public void addAddressList(String address_id, String province, String city, String area, String rec_address,
			String rec_mobile, String rec_name, String is_yes, String token, AsyncHttpResponseHandler res) {
		// address_id is sent too, with whatever value the caller passes, alongside the recipient
		// fields and the is_yes flag.
		RequestParams params = new RequestParams();
		params.put("province", province);
		params.put("city", city);
		params.put("area", area);
		params.put("rec_address", rec_address);
		params.put("rec_mobile", rec_mobile);
		params.put("rec_name", rec_name);
		params.put("is_yes", is_yes);
		params.put("address_id", address_id);
		get(MJ_HTTP_HOME + HOST_API + "goods/goods_add_address", params, token, res);
	}

	/**
	 * 删除地址
	 * 
	 * @param address_id
	 * @param token
	 * @param res
	 */
	public void delAddressList(String address_id, String token, AsyncHttpResponseHandler res) {
		// Only the address id is sent.
		RequestParams params = new RequestParams();
		params.put("address_id", address_id);
		get(MJ_HTTP_HOME + HOST_API + "goods/goods_delete_address", params, token, res);
	}

	/**
	 * 更改自己的商品列表
	 * 
	 * @param goods_id
	 * @param attr_id
	 * @param goods_num
	 * @param editor_id
	 * @param type
	 * @param cate_id
	 * @param token
	 * @param res
	 */
	public void changeGoodsNum(String goods_id, String attr_id, String goods_num, String editor_id, String type,
			String cate_id, String token, AsyncHttpResponseHandler res) {
		// Adds a type field to the add-to-cart fields and sends them to the goods_cart_1_2_3 path.
		RequestParams params = new RequestParams();
		params.put("goods_id", goods_id);
		params.put("attr_id", attr_id);
		params.put("goods_num", goods_num);
		params.put("editor_id", editor_id);
		params.put("type", type);
		params.put("cate_id", cate_id);
		get(MJ_HTTP_HOME + HOST_API + "goods/goods_cart_1_2_3", params, token, res);
	}

	/**
	 * 获取默认地址
	 * 
	 * @param token
	 * @param res
	 */
	public void getGoodsAddressDefault(String token, AsyncHttpResponseHandler res) {
		get(MJ_HTTP_HOME + HOST_API + "goods/goods_address_default", null, token, res);
	}

	/**
	 * 添加订单
	 * 
	 * @param cart_ids
	 * @param address
	 * @param token
	 * @param res
	 */
	public void addGoodsOrder(String cart_ids, String address, String token, AsyncHttpResponseHandler res) {
		// cart_ids and address are sent as single strings, in whatever format the caller joins
		// them.
		RequestParams params = new RequestParams();
		params.put("cart_ids", cart_ids);
		params.put("address", address);
		get(MJ_HTTP_HOME + HOST_API + "goods/goods_order_add", params, token, res);
	}

	/**
	 * 删除购物车中的商品
	 * 
	 * @param cart_id
	 * @param token
	 * @param res
	 */
	public void cacalGoodsCart(String cart_id, String token, AsyncHttpResponseHandler res) {
		// One cart entry id per request.
		RequestParams params = new RequestParams();
		params.put("cart_id", cart_id);
		get(MJ_HTTP_HOME + HOST_API + "goods/goods_cart_cancel", params, token, res);
	}

	/**
	 * 订单支付
	 * 
	 * @param order_id
	 * @param pay_password
	 * @param token
	 * @param res
	 */
	public void goodsOrderPay(String order_id, String pay_password, String token, AsyncHttpResponseHandler res) {
		// The single id argument is sent under the plural key order_ids and posted with the pay
		// password in the body.
		RequestParams params = new RequestParams();
		params.put("order_ids", order_id);
		params.put("pay_password", pay_password);
		post(MJ_HTTP_HOME + HOST_API + "goods/goods_order_pay", params, token, res);
	}

	/**
	 * 获取商城订单列表
	 * 
	 * @param status
	 * @param page
	 * @param token
	 * @param res
	 */
	public void getShopOderList(String status, String page, String token, AsyncHttpResponseHandler res) {
		// status filters the list and page picks the slice.
		RequestParams params = new RequestParams();
		params.put("status", status);
		params.put("page", page);
		get(MJ_HTTP_HOME + HOST_API + "goods/goods_order_list", params, token, res);
	}

	/**
	 * 商城订单详情
	 * 
	 * @param g_order_id
	 * @param token
	 * @param res
	 */
	public void getShopOderDetails(String g_order_id, String token, AsyncHttpResponseHandler res) {
		// The order id goes out under the key g_order_id.
		RequestParams params = new RequestParams();
		params.put("g_order_id", g_order_id);
		get(MJ_HTTP_HOME + HOST_API + "goods/goods_order_detail", params, token, res);
	}

	/**
	 * 单个商品下单
	 * 
	 * @param goods_id
	 * @param cate_id
	 * @param goods_num
	 * @param attr_id
	 * @param address
	 * @param token
	 * @param res
	 */
	public void addGoodsOrderAttr(String goods_id, String cate_id, String goods_num, String attr_id, String address,
			String token, AsyncHttpResponseHandler res) {
		// Orders one item directly, with its own goods, category, quantity, attribute and address
		// fields instead of cart ids.
		RequestParams params = new RequestParams();
		params.put("goods_id", goods_id);
		params.put("cate_id", cate_id);
		params.put("goods_num", goods_num);
		params.put("attr_id", attr_id);
		params.put("address", address);
		get(MJ_HTTP_HOME + HOST_API + "goods/goods_order_attr_add", params, token, res);
	}

	/**
	 * 取消订单
	 * 
	 * @param order_id
	 * @param token
	 * @param res
	 */
	public void cancelOder(String order_id, String token, AsyncHttpResponseHandler res) {
		// The argument is sent as g_order_id, the same key used by getShopOderDetails and
		// completeOder.
		RequestParams params = new RequestParams();
		params.put("g_order_id", order_id);
		get(MJ_HTTP_HOME + HOST_API + "goods/goods_order_cancel", params, token, res);
	}

	/**
	 * 订单完成
	 * 
	 * @param order_id
	 * @param token
	 * @param res
	 */
	public void completeOder(String order_id, String token, AsyncHttpResponseHandler res) {
		// Same single field as cancelOder, sent to the finish path.
		RequestParams params = new RequestParams();
		params.put("g_order_id", order_id);
		get(MJ_HTTP_HOME + HOST_API + "goods/goods_order_finish", params, token, res);
	}

	/**
	 * 获取天天K
	 * 
	 * @param type
	 * @param token
	 * @param res
	 */
	public void getTtxK(String type, String token, AsyncHttpResponseHandler res) {
		// type is passed unchanged to the ttx_k path.
		RequestParams params = new RequestParams();
		params.put("type", type);
		get(MJ_HTTP_HOME + HOST_API + "ttxorder/ttx_k", params, token, res);
	}

	/**
	 * 设置支付手机号码
	 * 
	 * @param pay_mobile
	 * @param captcha
	 * @param token
	 * @param res
	 */
	public void setPayMobile(String pay_mobile, String captcha, String token, AsyncHttpResponseHandler res) {
		// The pay phone number and its captcha are sent in the query string through the token get.
		RequestParams params = new RequestParams();
		params.put("pay_mobile", pay_mobile);
		params.put("captcha", captcha);
		get(MJ_HTTP_HOME + HOST_API + "seepay/pay_mobile", params, token, res);
	}

	/**
	 * 判断否需要升级
	 * 
	 * @param token
	 * @param res
	 */
	public void isNeedUpgrade(String token, AsyncHttpResponseHandler res) {
		get(MJ_HTTP_HOME + HOST_API + "level/exists_level", null, token, res);
	}

	/**
	 * 用户首页参数
	 * 
	 * @param token
	 * @param res
	 */
	public void getUserIndex(String token, AsyncHttpResponseHandler res) {
		get(MJ_HTTP_HOME + HOST_API + "user/index", null, token, res);
	}

	/**
	 * 学习栏目
	 * 
	 * @param token
	 * @param res
	 */
	public void getStudyChannel(String token, AsyncHttpResponseHandler res) {
		get(MJ_HTTP_HOME + HOST_API + "demo/see_cate", null, token, res);
	}

	/**
	 * 学习列表
	 * 
	 * @param type
	 * @param page
	 * @param token
	 * @param res
	 */
	public void getStudyList(String type, String page, String token, AsyncHttpResponseHandler res) {
		// type selects the study category and page selects the slice.
		RequestParams params = new RequestParams();
		params.put("type", type);
		params.put("page", page);
		get(MJ_HTTP_HOME + HOST_API + "demo/see_list", params, token, res);
	}

	/**
	 * 精品栏目
	 * 
	 * @param token
	 * @param res
	 */
	public void getGradeChannel(String token, AsyncHttpResponseHandler res) {
		get(MJ_HTTP_HOME + HOST_API + "demo/refined_cate", null, token, res);
	}

	/**
	 * 精品列表
	 * 
	 * @param type
	 * @param is_recommend
	 * @param page
	 * @param token
	 * @param res
	 */
	public void getGradeList(String type, String is_recommend, String page, String token, AsyncHttpResponseHandler res) {
		// Same as getStudyList with an extra is_recommend filter, sent to the refined list path.
		RequestParams params = new RequestParams();
		params.put("type", type);
		params.put("is_recommend", is_recommend);
		params.put("page", page);
		get(MJ_HTTP_HOME + HOST_API + "demo/refined_list", params, token, res);
	}

	/**
	 * 获取企业信息
	 * 
	 */
	public void getBusinessInformation() {
	}

}
