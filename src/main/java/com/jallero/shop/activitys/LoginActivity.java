/*
 * Logs a user in with phone number and password against the gateway, then chains follow-up
 * requests. On create, when no sessionId is stored, it reads the site's PHPSESSID cookie from the
 * WebView cookie store, saves it and sends it with customer.login.syncapp. A login press posts
 * customer.login.userLogin with that session. On code 200 the user, mall and mall-area ids are
 * saved, a cookie naming the user is set, the session is sent again with the user id, and the
 * chosen store is requested. Both of those replies can lead to returnToCaller, which opens the
 * next screen at most once.
 */
package com.jallero.shop.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.jallero.conf.Log;
import com.jallero.core.ServiceRequest;
import com.jallero.core.StoreHelper;
import com.jallero.jinnong.R;
import com.jallero.shop.activitys.util.MyProgressDialog;
import com.jallero.shop.activitys.util.Utils;
import com.jallero.shop.http.HttpUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.jallero.trade.User;
import com.jallero.util.DeviceInfo;
import com.jallero.util.SaveUserInfo;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private Button login;
	private EditText login_name, login_password;
	/**
	 * Copied from the input fields when login is pressed and read by login.
	 */
	String loginname, loginpassword;
	StoreHelper storeHelper;
	private HttpUtils httpUtils;
	private WebView myWebView;
	/**
	 * Set from the cookie in webinit and reloaded from storage after login; uploadSession and
	 * send_session send it.
	 */
	public String sessionID;
	public String userName;
	/**
	 * Set from the login reply and sent by send_session, so send_session must follow a successful
	 * login.
	 */
	public int userId;
	/**
	 * Lets the next screen open only once, even though both the session reply and the store reply
	 * call returnToCaller.
	 */
	private boolean returned;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_firstlogin);
		storeHelper = new StoreHelper(LoginActivity.this);
		initview();
		// The cookie is read and synced only when no session is stored; a stored session is reused
		// as it is.
		if (TextUtils.isEmpty(storeHelper.getString("sessionId"))) {
			webinit();
		}
	}

	/**
	 * 初始化加载WebView
	 */
	private void webinit() {
		// Finds the site's PHPSESSID cookie in the WebView cookie store and stores it as
		// sessionId. It then loads the site root in the page's WebView and, when a session was
		// found, sends it to the server.
		Log.i("sessionid22222222222------------------------->"
				+ storeHelper.getString("sessionId"));
		myWebView = (WebView) findViewById(R.id.web_welcome);
		myWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
		});
		// syncCookie writes the user identifier cookie first, so the getCookie below returns that
		// cookie together with any PHPSESSID.
		syncCookie(LoginActivity.this, "http://shop.example/");
		String CookieStr = CookieManager.getInstance().getCookie(
				"http://shop.example/");
		Log.i("===welcome====CookieStr=" + CookieStr);
		if (!TextUtils.isEmpty(CookieStr)) {
			Log.i("6666666666666666");
			// Example: "PHPSESSID=abc; other=1" splits into "PHPSESSID=abc" and " other=1". Spaces
			// are stripped from each name before comparing, and the first PHPSESSID wins with
			// value "abc".
			if (CookieStr.contains(";")) {
				String split[] = CookieStr.split(";");
				for (int i = 0; i < split.length; i++) {
					if (split[i].contains("=")) {
						String sub_split[] = split[i].split("=");
						if (sub_split[0].replace(" ", "").equals("PHPSESSID")) {
							sessionID = sub_split[1];
							storeHelper.setString("sessionId", sessionID);
							Log.i("sessionId333333----------------->"
									+ storeHelper.getString("sessionId"));
							break;
						}
					}
				}
			} else if (CookieStr.contains("=")) {
				String[] split = CookieStr.split("=");
				sessionID = split[0];
				if (split[0].replace(" ", "").equals("PHPSESSID")) {
					sessionID = split[1];
					storeHelper.setString("sessionId", sessionID);
					Log.i("sessionId----------------->"
							+ storeHelper.getString("sessionId"));
					if (!TextUtils.isEmpty(storeHelper.getString("sessionId"))) {

					}
				}
			}
		}
		Log.i("===welcome====sessionID=" + sessionID);
		// The page loads after the cookie lookup, so only a later webinit call can read a session
		// that this load creates.
		myWebView.loadUrl("http://shop.example/");
		// The session is uploaded only when a PHPSESSID was found.
		if (!TextUtils.isEmpty(sessionID)) {
			uploadSession();
		}
	}

	/**
	 * 上传本地保存的session与服务器端同步
	 */
	private void uploadSession() {
		// Sends the cookie session as a GET with pcustID "0", before anyone is logged in; the
		// reply is only logged.
		try {
			ServiceRequest sr = new ServiceRequest(this);
			sr.setScope("customer.login.syncapp");
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("session_id", sessionID);
			map.put("pcustID", "0");
			sr.setParam(map);
			httpUtils = new HttpUtils(this);
			httpUtils.setHttpRequestURL();
			httpUtils.setHttpRequestParams(sr);
			httpUtils.get(new UploadSessionHandler());
			Log.i("=欢迎页sessionID请求参数：" + httpUtils.getHttpRequestParams());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	class UploadSessionHandler extends JsonHttpResponseHandler {
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			Log.i("=绑定session response=" + response);
			try {
				// Only code 200 counts as success; either way nothing else changes.
				if (response.getInt("code") == 200) {
					Log.i("上传session成功");

				} else {
					Log.i("上传session失败");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
		}
	}

	public void initview() {
		Log.i("sessionid1111111111111------------------------->"
				+ storeHelper.getString("sessionId"));
		// Wires login, fast registration and password recovery to onClick.
		login = (Button) findViewById(R.id.login);
		login_name = (EditText) findViewById(R.id.login_name);
		login_password = (EditText) findViewById(R.id.login_password);
		login.setOnClickListener(this);
		findViewById(R.id.fast_register).setOnClickListener(this);
		findViewById(R.id.find_password).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login:
			// Both fields must be non-empty; otherwise a toast names the first empty one, phone
			// number before password.
			if (!TextUtils.isEmpty(login_name.getText().toString())
					&& !TextUtils.isEmpty(login_password.getText().toString())) {
				try {
					loginname = login_name.getText().toString();
					loginpassword = login_password.getText().toString();
					Log.i("1111111111111111111111");
					// A session missing at this point is looked up first, so login sends the
					// cookie session when one exists.
					if (TextUtils.isEmpty(storeHelper.getString("sessionId"))) {
						webinit();
					}
					// Exceptions from webinit and login are dropped here, so such a failure shows
					// nothing to the user.
					login();
				} catch (Exception e) {
				}
			} else if (TextUtils.isEmpty(login_name.getText().toString())) {
				Toast.makeText(LoginActivity.this, "手机号不能为空", Toast.LENGTH_SHORT)
						.show();
			} else if (TextUtils
					.isEmpty(login_password.getText().toString())) {
				Toast.makeText(LoginActivity.this, "密码不能为空", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		case R.id.fast_register:
			startActivity(new Intent(this, RegistrationActivity.class));
			break;
		case R.id.find_password:
			startActivity(new Intent(this, AlterPassActivity.class));
			break;
		default:
			break;
		}
	}

	/**
	 * 登录
	 */
	public void login() {
		// Posts the name, password, device id as token, stored sessionId and way 1 under scope
		// customer.login.userLogin with version 2.0; LoginJsonHttpResponseHandler handles the
		// reply.
		try {
			ServiceRequest sr = new ServiceRequest(this);
			sr.setScope("customer.login.userLogin");
			sr.putParams("version", "2.0");
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("userName", loginname);
			map.put("userPassword", loginpassword);
			map.put("token", DeviceInfo.getDeviceID(LoginActivity.this));

			Log.i("222222222222222");
			Log.i("sessionId---------------->"
					+ storeHelper.getString("sessionId"));
			// An empty string goes out when no session was stored.
			map.put("session_id", storeHelper.getString("sessionId"));
			Log.i("33333333333333");
			map.put("way", 1);
			sr.setParam(map);

			httpUtils = new HttpUtils(LoginActivity.this);
			httpUtils.setHttpRequestURL();
			httpUtils.setHttpRequestParams(sr);
			httpUtils.post(new LoginJsonHttpResponseHandler());

			Log.i("=============手机普通 登录  请求参数=========");
		} catch (Exception e) {

		}
	}

	class LoginJsonHttpResponseHandler extends JsonHttpResponseHandler {
		private MyProgressDialog myProgressDialog;

		@Override
		public void onStart() {
			super.onStart();
			// The dialog shown in onStart and dismissed in onFinish brackets the request, whether
			// it succeeds or fails.
			myProgressDialog = new MyProgressDialog(LoginActivity.this,
					"正在登录...");
			myProgressDialog.show();
		}

		@Override
		public void onFinish() {
			super.onFinish();
			myProgressDialog.dismiss();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			Log.i("=============手机快捷 登录 or 普通登录  请求成功响应========="
					+ response);
			try {
				// On code 200, data must hold userName, userId, mallID and mallareaID. A missing
				// one throws JSONException, caught below, after the values before it were already
				// saved.
				if (response.getInt("code") == 200) {
					Log.i("code--------->200");

					JSONObject data = response.getJSONObject("data");
					userName = data.getString("userName");
					userId = data.getInt("userId");
					User user = new User();
					user.setUserId(userId);
					user.setUserName(userName);
					// The user is written both to the default preferences, which LoginPage reads,
					// and to SaveUserInfo, which syncCookie and requestClickStore read.
					storeHelper.setInteger("userId", userId);
					storeHelper.setString("userName", userName);
					// 保存当前登录用户信息
					SaveUserInfo.getInstance().setUser(user,
							LoginActivity.this);
					storeHelper.setInteger("mallID", data.getInt("mallID"));
					storeHelper.setInteger("mallareaID",
							data.getInt("mallareaID"));
					Log.i("mallID------------------>"
							+ storeHelper.getInteger("mallID"));
					Log.i("mallareaID------------------>"
							+ storeHelper.getInteger("mallareaID"));
					// Reloaded from storage so send_session sends the stored session even when
					// webinit did not run in this instance.
					sessionID = storeHelper.getString("sessionId");
					Log.i("sessionID-------------->" + sessionID);

					// This must run after SaveUserInfo holds the user, because syncCookie builds
					// the cookie from that user's name.
					syncCookie(LoginActivity.this,
							"http://shop.example/api/wdh/gateway.php");
					// send_session and requestClickStore go out together, so their replies can
					// arrive in either order; that is why returnToCaller guards itself.
					send_session();

					requestClickStore();
					// The login screen closes at once; the handlers of the pending requests run
					// later.
					finish();

				} else {
					// A reply other than 200 shows the server's message text.
					Toast.makeText(LoginActivity.this,
							response.getString("message"), Toast.LENGTH_SHORT)
							.show();
					if (TextUtils.isEmpty(response.getString("message"))) {
						Toast.makeText(LoginActivity.this,
								response.getString("message"),
								Toast.LENGTH_SHORT).show();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			Log.i("=============手机快捷 登录 or 普通登录  请求失败响应========="
					+ errorResponse);
			// Any transport failure gets the same fixed network toast.
			Toast.makeText(LoginActivity.this, "登录失败请检查网络！",
					Toast.LENGTH_SHORT).show();
		}

	}

	/***
	 * 请求所点击的店
	 */
	private void requestClickStore() {
		// Asks mall.lbs.choose, as a GET, for the store chosen for this user with config_id 1 and
		// the stored session; ClickStoreJson handles the reply.
		try {
			User user = SaveUserInfo.getInstance().getUser(
					LoginActivity.this);
			ServiceRequest sr = new ServiceRequest(this);

			sr.setScope("mall.lbs.choose");
			Map<String, Object> map = new HashMap<String, Object>();
			// The user comes from SaveUserInfo, so this request must follow setUser in the login
			// reply.
			map.put("pcustID", user.getUserId());
			map.put("config_id", 1);
			map.put("session_id", storeHelper.getString("sessionId"));
			sr.setParam(map);
			httpUtils = new HttpUtils(LoginActivity.this);
			httpUtils.setHttpRequestURL();
			httpUtils.setHttpRequestParams(sr);
			httpUtils.get(new ClickStoreJson());

			Log.i("所点击门店的请求参数====parmas====" + httpUtils.getHttpRequestParams());

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 请求所点击的门店的json解析
	 */
	class ClickStoreJson extends JsonHttpResponseHandler {
		private MyProgressDialog myProgressDialog;

		@Override
		public void onStart() {
			super.onStart();
			myProgressDialog = new MyProgressDialog(LoginActivity.this,
					"正在加载...");
			myProgressDialog.show();
		}

		@Override
		public void onFinish() {
			super.onFinish();
			myProgressDialog.cancel();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			Log.i("所点击的门店=========response==========" + response);
			try {
				if (response.getInt("code") == 200) {
					JSONObject data = response.getJSONObject("data");
					Log.i("storeHelper.getString(ClickMallName):::"
							+ storeHelper.getString("ClickMallName"));
					Log.i("data.getString(mallName):::"
							+ data.getString("mallName"));
					// The cart count is reset to "0" only when a store name was saved before and
					// differs from the returned mallName; the first choice keeps the count.
					if (!TextUtils.isEmpty(storeHelper
							.getString("ClickMallName"))
							&& !storeHelper.getString("ClickMallName").equals(
									data.getString("mallName"))) {
						storeHelper.setString("CartGoodsNumber", "0");
					}
					storeHelper.setString("ClickMallName",
							data.getString("mallName"));
					storeHelper
							.setInteger("mallareaID", data.getInt("mallareaID"));
					// The broadcast goes out after the new name and area are saved, so receivers
					// that read preferences see the new store.
					sendBroadcast(new Intent("shopIsChange"));
					storeHelper.setInteger("checkBtn", 1);
					returnToCaller();
					finish();
				} else {
					Utils.show(LoginActivity.this,
							response.getString("message"), Toast.LENGTH_SHORT);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * After login, once: "unLogin" just goes back; "forward" (a class) or "activity" (a screen's
	 * name, given its extras such as "productID") opens that screen; otherwise HomeActivity.
	 */
	private void returnToCaller() {
		Intent in = getIntent();
		// The "unLogin" extra and a second call both end here without opening anything.
		if (returned || in.hasExtra("unLogin")) {
			return;
		}
		returned = true;
		// A Class object can travel as a Serializable extra, so it is read back and cast.
		Class<?> target = (Class<?>) in.getSerializableExtra("forward");
		try {
			if (target == null && in.hasExtra("activity")) {
				// A name that is no class in this package throws ClassNotFoundException, which is
				// swallowed, so target stays null and HomeActivity opens.
				target = Class.forName("com.jallero.shop.activitys." + in.getStringExtra("activity"));
			}
		} catch (ClassNotFoundException e) {
		}
		// putExtras copies every extra of the login intent, including forward or activity, onto
		// the next screen.
		Intent next = new Intent(this, target == null ? HomeActivity.class : target).putExtras(in);
		if (target == CheckOrderActivity.class) {
			next.putExtra("CartActivity", "1");// what the cart hands it
		}
		startActivity(next);
	}

	/**
	 * 向WebView中填充cookie
	 * 
	 * @param context
	 * @param url
	 */
	private void syncCookie(Context context, String url) {

		// Writes a cookie holding the user name for url, scoped to the shop host and path "/", and
		// flushes it. It then loads the gateway in a hidden WebView that is never added to a
		// layout.
		try {
			// A null user makes getUserName throw below; the catch swallows it and no cookie is
			// written.
			User user = SaveUserInfo.getInstance().getUser(context);
			// createInstance must come before CookieSyncManager.getInstance(), which otherwise
			// throws IllegalStateException.
			CookieSyncManager.createInstance(context);
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);
			String oldCookie = cookieManager.getCookie(url);
			Log.i("=====oldCookie=====" + oldCookie);
			StringBuilder sbCookie = new StringBuilder();
			String value = null;

			value = String.format("WANSONSHOP_IDENTIFIER=%s",
					user.getUserName());

			String domain = String.format(";domain=%s", "shop.example");
			sbCookie.append(domain);
			String path = String.format(";path=%s", "/");
			sbCookie.append(path);
			String cookieValue = "";
			// Example: user name "u1" gives the identifier pair with value "u1", followed by
			// ";domain=" with the site host and then ";path=/".
			cookieValue = value + sbCookie.toString();

			cookieManager.setCookie(url, cookieValue);
			CookieSyncManager.getInstance().sync();
			String newCookie = cookieManager.getCookie(url);
			Log.i("=====newCookie=====" + newCookie);

			WebView webView = new WebView(this);
			webView.setVisibility(View.GONE);
			webView.loadUrl("http://shop.example/api/wdh/gateway.php");
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Every redirect or link stays inside this hidden WebView instead of going to
					// another app.
					view.loadUrl(url);
					return true;
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void send_session() {
		// Sends the stored session with the logged-in userId through customer.login.syncapp as a
		// GET; unlike uploadSession, whose pcustID is "0", this ties the session to the user.
		try {
			ServiceRequest sr = new ServiceRequest(LoginActivity.this);

			sr.setScope("customer.login.syncapp");
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("session_id", sessionID);
			map.put("pcustID", userId);
			sr.setParam(map);

			httpUtils = new HttpUtils(LoginActivity.this);
			httpUtils.setHttpRequestURL();
			httpUtils.setHttpRequestParams(sr);
			httpUtils.get(new send_session_HttpResponseHandler());
			Log.i("==========身份标识请求参数=" + httpUtils.getHttpRequestParams());

		} catch (Exception e) {
		}
	}

	class send_session_HttpResponseHandler extends JsonHttpResponseHandler {
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			Log.i("====session=response==========" + response);
			try {
				// Only a 200 reply goes on to the next screen; any other code gets the same
				// network toast as a failed login.
				if (response.getInt("code") == 200) {
					Log.i("上传session成功");
					returnToCaller();
				} else {
					Toast.makeText(LoginActivity.this, "登录失败请检查网络！",
							Toast.LENGTH_SHORT).show();
					Log.i("上传session失败");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			super.onFailure(statusCode, headers, responseString, throwable);
		}
	}

}
