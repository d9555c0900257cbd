/*
 * Splash screen that prepares app state and then routes the user to the login or home screen.
 * onCreate seeds StoreHelper values, requests the system settings, starts one push listener per
 * process and syncs WebView cookies, then queues message 257 on mHandler for three seconds later.
 * When message 257 runs, it opens LoginActivity if LoginPage.getUserid is 0 and HomeActivity
 * otherwise. The settings response can fire that message early and also stores the cart image
 * URLs. Cookie handling reads the PHPSESSID session id from the WebView cookie store and uploads
 * it to the server.
 */
package com.jallero.jinnong;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import cn.jpush.android.api.InstrumentedActivity;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.jallero.conf.Log;
import com.jallero.core.ServiceRequest;
import com.jallero.core.PushSocket;
import com.jallero.core.StoreHelper;
import com.jallero.extern.CheckLoginAsync;
import com.jallero.pages.LoginPage;
import com.jallero.shop.activitys.LoginActivity;
import com.jallero.shop.activitys.HomeActivity;
import com.jallero.shop.application.ShopApplication;
import com.jallero.shop.http.HttpUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.jallero.trade.User;
import com.jallero.util.SaveUserInfo;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Welcome extends InstrumentedActivity{

	/**
	 * Static handle to the most recent Welcome instance, assigned in onCreate.
	 */
	public static Welcome activityThis = null;

	private LocationClient locationClient;
	private MyLocationListener locationListener;
	
	private StoreHelper storeHelper;
	private HttpUtils httpUtils;
	
	/**
	 * When false, onCreate opens LoginActivity with isSingleStore set to "yes" and finishes this
	 * screen.
	 */
	private boolean single_store = true;
	/**
	 * Static so that it outlives this activity: it is created only when null, so at most one
	 * listener thread exists per process however many times the splash is shown.
	 */
	private static Thread pushListener;
	private ImageView welcome;
	private ImageView textView;
	
	private WebView myWebView;
	/**
	 * Stays empty unless webinit finds a PHPSESSID cookie; uploadSession sends this value.
	 */
	private String sessionID = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.welcome);
		//初始化activity挂载
		ShopApplication.getApplicationInstance().addActivity(this);
		//初始化数据存储
		storeHelper = new StoreHelper(this);
		//存储门店地址库id
		storeHelper.setInteger("mallareaID", 4);
		// storeHelper must already exist at this point, because the settings response handler and
		// the location listener both write through it.
		activityThis = this;
		//nav点击标记
		storeHelper.setInteger("checkBtn", 1);

		//请求系统设置，判断是否按门店选择商品
		JudgeIsChooseStoreMall();
		
		if (!single_store) {//如果不是单店铺则跳转到登录页面
			Intent intent = new Intent(Welcome.this,LoginActivity.class);
			intent.putExtra("isSingleStore", "yes");
			startActivity(intent);
			finish();
			Log.i("------------------------1111>");
		}
		
		//推送
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.enable();		
		// PushSocket is one per process, so it gets one listener thread
		if (pushListener == null) {
			// listen runs on this background thread rather than on the UI thread; each message it
			// delivers is shown as a long Toast.
			pushListener = new Thread() {
				public void run() {
					PushSocket.getPS(getApplicationContext()).listen(new PushSocket.HandlerPushMessage() {
						public void handlerMessage(final String message) {
							// Toasts must be shown from the UI thread, so the message is posted
							// there through the activity that created the thread.
							runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
								}
							});
						}
					});
				}
			};
			pushListener.start();
		}
		//友盟
		MobclickAgent.setDebugMode(true);
		
		// Runs after the push setup and before the delayed transition is queued; it reads the
		// session cookie and may start an upload request.
		webinit();
		//启动一个handler 延迟3秒执行
		mHandler.sendEmptyMessageDelayed(257, 3000);
		
	}

	// 创建handler处理页面的跳转
	private Handler mHandler = new Handler() {

		// Message 257 is the login-or-home decision, sent with a 3000 ms delay from onCreate or
		// sent immediately by JudgeIsChooseStoreMallHttp. Message 258 opens HomeActivity without
		// checking the user id.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 257:
				//未登录时进入登录页，否则进入首页
				if (LoginPage.getUserid(Welcome.this) == 0) {
					Log.i("------------------>login");
					waitThreeSecond();

					Intent intent = new Intent(Welcome.this,LoginActivity.class);
					startActivity(intent);
				}else {
					Log.i("------------------>home");
					Intent intent = new Intent(Welcome.this, HomeActivity.class);
					startActivity(intent);
					// The home screen opens at once, and the saved user is checked in the
					// background by CheckLoginAsync.
					new CheckLoginAsync(getApplicationContext()).execute(SaveUserInfo.getInstance().getUser(Welcome.this));
				}
				// Both branches close the splash, so back navigation from the next screen never
				// returns here.
				finish();
				
				break;
				
			case 258:

				startActivity(new Intent(Welcome.this, HomeActivity.class));
				finish();
				break;
			
			}
		}
	};
	
	/**
	 * Starts a separate thread that sleeps 3000 ms; the caller returns at once and does not wait
	 * for it.
	 */
	public void waitThreeSecond()
	{
		
		new Thread()
		{
			public void run()
			{
				try {
					sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
			}
		}.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		finish();
	}
	
	/**
	 * Only logs whether the sync response carried code 200. A malformed body is caught and
	 * printed, and no state changes.
	 */
	class UploadSessionHandler extends JsonHttpResponseHandler{
		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			Log.i("=绑定session response="+response);
			
			try {
				if (response.getInt("code") == 200) {
					Log.i("上传session成功");
				}else {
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
	/**
	 * Sends the user id, the stored mallID, config_id 1, is_send and the stored sessionId to scope
	 * mall.lbs.choose. Whatever the outcome, its handler then opens HomeActivity.
	 */
	private void whether_Selected_Store(){
		try {
			User u = SaveUserInfo.getInstance().getUser(Welcome.this);
			ServiceRequest req = new ServiceRequest(Welcome.this);
			req.setScope("mall.lbs.choose");
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("pcustID",u.getUserId());
			params.put("mallID", storeHelper.getInteger("mallID"));
			params.put("config_id", 1);
			Log.i("welcome欢迎页判断是否选过门店的sessionId===========================");
			params.put("is_send", storeHelper.getString("is_send"));
			params.put("session_id", storeHelper.getString("sessionId"));
			req.setParam(params);
			httpUtils = new HttpUtils(Welcome.this);
			httpUtils.setHttpRequestURL();
			httpUtils.setHttpRequestParams(req);
			httpUtils.get(new whether_Selected_Store_HttpJson());
			Log.i("welcome====welcome==欢迎页判断是否选过门店====parmas====");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	class whether_Selected_Store_HttpJson extends JsonHttpResponseHandler {
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			Log.i("welcome===welcome===一进入欢迎页判断是否选过门店接口============response========="+response);
			// The response body is only logged; the user is sent to home whether or not a store
			// was chosen.
			startActivity(new Intent(Welcome.this, HomeActivity.class));
		}
		
		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			startActivity(new Intent(Welcome.this, HomeActivity.class));
		}
		
	}
	
	/**
	 * Sends an empty parameter map to scope common.system.setting. httpUtils is a shared field, so
	 * each request method replaces the instance the previous one used.
	 */
	private void JudgeIsChooseStoreMall(){
		try {
			Map<String, Object> params = new HashMap<String, Object>();
			ServiceRequest res = new ServiceRequest(this);
			res.setScope("common.system.setting");
			res.setParam(params);
			httpUtils = new HttpUtils(this);
			httpUtils.setHttpRequestURL();
			httpUtils.setHttpRequestParams(res);
			httpUtils.get(new JudgeIsChooseStoreMallHttp());
			Log.i("判断是否选择门店的请求参数===========params=========="+httpUtils.getHttpRequestParams());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * On code 200, reads data.is_choose_goods_by_mall and the three cart image URLs under
	 * data.cart. Any other code finishes the splash and toasts the server message. A missing key
	 * throws JSONException partway through, and the remaining keys are skipped.
	 */
	class JudgeIsChooseStoreMallHttp extends JsonHttpResponseHandler{
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			Log.i("判断是否选择门店的返回参数=======response========"+response);
			Log.i("欢迎页得到的mallID======================"+storeHelper.getInteger("mallID"));

			try {
				if (response.getInt("code") == 200) {
					
					JSONObject dataObj = response.getJSONObject("data");
					String is_choose_goods_by_mall = dataObj.getString("is_choose_goods_by_mall");
					// With "0", the pending 257 message is replaced by an immediate one. Because
					// hasMessages is checked first, a transition that has already run is not
					// repeated. With "1", nothing changes.
					if (is_choose_goods_by_mall.equals("0")) {
						// 不按门店选择商品：3秒的跳转还没发生时，立即按登录状态跳转，只跳转一次
						if (mHandler.hasMessages(257)) {
							mHandler.removeMessages(257);
							mHandler.sendEmptyMessage(257);
						}
					}else if (is_choose_goods_by_mall.equals("1")) {
							storeHelper.getInteger("mallID");
					}
					// These URLs are stored for other screens to read later under the same keys.
					JSONObject cartObj = dataObj.getJSONObject("cart");
					String category_cart_img = cartObj.getString("category_cart_img");	
					storeHelper.setString("category_cart_img", category_cart_img);
					Log.i("欢迎页加入购物车图片="+storeHelper.getString("category_cart_img"));
					
					String search_cart_img = cartObj.getString("search_cart_img");
					storeHelper.setString("search_cart_img", search_cart_img);
					String list_cart_img = cartObj.getString("list_cart_img");
					storeHelper.setString("list_cart_img", list_cart_img);
					
				} else {
					finish();
					Toast.makeText(Welcome.this, response.getString("message"), Toast.LENGTH_SHORT).show();
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		
		/**
		 * This overload takes a JSONArray error body and only delegates to the superclass, so
		 * failures of the settings request leave the 3-second transition to run as queued.
		 */
		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONArray errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
		}
		
	}
	
	// 禁用返回键
	@Override
	public void onBackPressed() {
	};
	
	// 获得位置信息
		private void getLocationState() {

			// 以下是获取定位
			locationClient = new LocationClient(this);
			locationListener = new MyLocationListener();
			locationClient.registerLocationListener(locationListener);
			
			LocationClientOption option = new LocationClientOption();
			// 设置定位模式为高精度
			option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);

			option.setCoorType("bd09ll");
			// 设置返回的定位结果坐标系

			int span = 1000;

			// Requests a fix every 1000 ms. The listener stops the client after the first non-null
			// result, so in practice it records one fix.
			option.setScanSpan(span);
			// 设置发起定位请求的间隔

			option.setIsNeedAddress(true);
			// 设置需要地址信息

			option.setOpenGps(true);
			// 设置使用gps

			option.setLocationNotify(true);
			// 设置当gps有效时输出GPS结果

			option.setIsNeedLocationPoiList(true);
			// 设置需要POI结果，可以在BDLocation.getPoiList里得到

			option.setIgnoreKillProcess(false);
			// 设置在stop的时候杀死定位进程

			option.SetIgnoreCacheException(false);
			// 设置收集CRASH信息

			option.setEnableSimulateGps(false);
			// 设置过滤gps仿真结果

			locationClient.setLocOption(option);

			locationClient.start();
		}
		
		// 定义一个类实现定位
		class MyLocationListener implements BDLocationListener {

			@Override
			public void onReceiveLocation(BDLocation location) {

				// A null location is ignored and the client keeps running until a non-null fix
				// arrives.
				if (location != null) {
					storeHelper.setString("WcityName", location.getCity());// 获取城市
					storeHelper.setString("WBDlocation", location.getAddrStr());// 获取地址信息
					// Longitude and latitude are stored as strings built by concatenation, for
					// example 116.4 becomes "116.4".
					storeHelper.setString("longitude", location.getLongitude() + "");// 获取经度
					storeHelper.setString("latitude", location.getLatitude() + "");// 获取纬度
					locationClient.stop();

				}
			}
		}
		
		/**
		 * syncCookie runs before the cookie string is read, so the user and mall cookies written
		 * there are visible to getCookie. uploadSession is only called if a PHPSESSID value was
		 * found.
		 */
		private void webinit() {
			myWebView = (WebView) findViewById(R.id.web_welcome);
			myWebView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
				}
			});

			// 同步cookie
			syncCookie(this, "http://shop.example/");
			//应用可以通过  cookieManager.getCookie(url) 获得这个url下cookie拼成的“key=value”字符串
			String CookieStr = CookieManager.getInstance().getCookie("http://shop.example/");
			
			Log.i("===welcome====CookieStr=");
			
			if (!TextUtils.isEmpty(CookieStr)) {
				Log.i("6666666666666666");
				// Example: "a=1; PHPSESSID=abc" splits into "a=1" and " PHPSESSID=abc". The second
				// name trims to PHPSESSID, so sessionID becomes "abc" and the loop stops.
				if (CookieStr.contains(";")) {
					String[] succookiestr = CookieStr.split(";");
					for (int i = 0; i < succookiestr.length; i++) {
						if (succookiestr[i].contains("=")) {
							String[] split = succookiestr[i].split("=");
							// 分号后的cookie名带有前导空格
							if (split[0].trim().equals("PHPSESSID")) {
								sessionID = split[1];
								storeHelper.setString("sessionId", sessionID);
								Log.i("sessionId----------------->");
								break;
							}
						}
					}
				}else if (CookieStr.contains("=")) {
					// A single cookie such as "PHPSESSID=abc" has no semicolon, so it is split
					// directly. Spaces are removed from the name before comparing.
					String[] split = CookieStr.split("=");
					if (split[0].replace(" ", "").equals("PHPSESSID")) {
						sessionID = split[1];
						storeHelper.setString("sessionId", sessionID);
						Log.i("sessionId----------------->");
						if (TextUtils.isEmpty(storeHelper.getString("sessionId"))) {
						}
					}
				}
			 }

			Log.i("===welcome====sessionID=");

			myWebView.loadUrl("http://shop.example/");

			if (!TextUtils.isEmpty(sessionID)) {//如果有sessionID就上传sessionID
				uploadSession();
			}
		}
		
		//上传session，用于绑定用户
		private void uploadSession() {
			try {
				ServiceRequest req = new ServiceRequest(this);
				req.setScope("customer.login.syncapp");
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("session_id", sessionID);
				params.put("pcustID", "0");
				req.setParam(params);
				httpUtils = new HttpUtils(this);
				httpUtils.setHttpRequestURL();
				httpUtils.setHttpRequestParams(req);
				httpUtils.get(new UploadSessionHandler());
				Log.i("=欢迎页sessionID请求参数：");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		//设置用户标识和门店名称cookie
		private void syncCookie(Context context, String url) {
			// Everything is inside one try block. If getUser yields a user whose getUserName call
			// throws, no cookie is written and the exception is only printed.
			try {
				User u = SaveUserInfo.getInstance().getUser(context);
			
			CookieSyncManager.createInstance(context);// 创建一个singleton实例
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);
			String oldCookie = cookieManager.getCookie(url);
			Log.i("=====oldCookie=====");
				
			String cookieString = "";
			// With user name "bob", this produces
			// "WANSONSHOP_IDENTIFIER=bob;domain=shop.example;path=" with an empty path value.
			cookieString =  
							String.format("WANSONSHOP_IDENTIFIER=%s", u.getUserName())
						   +String.format(";domain=%s", "shop.example") + String.format(";path=%s", "");
			cookieManager.setCookie(url, cookieString);
			// setCookie 一次只存一个cookie，门店名单独设置，带相同的domain和path
			cookieManager.setCookie(url, String.format("JALLERO_MALL_NAME=%s", storeHelper.getString("ClickMallName"))
					+ String.format(";domain=%s", "shop.example") + String.format(";path=%s", ""));
			CookieSyncManager.getInstance().sync(); // 同步到 webview 的 cookie 存储
			// 使当前 Cookie 生效

			WebView webView = new WebView(this);
			webView.setVisibility(View.GONE);
			webView.loadUrl("http://shop.example/");
			// Returning true after loading the URL in the same view keeps redirects inside this
			// hidden WebView rather than handing them to another app.
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view,
						String url) {
					view.loadUrl(url);
					return true;
				}
			});
			
			String newCookie = cookieManager.getCookie(url);
			Log.i("=====newCookie=====");
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	
		/**
		 * One AlphaAnimation object is shared by both image views. It fades from 0.1 to 0.7 over
		 * 600 ms and then reverses, repeating indefinitely.
		 */
		private void setAnimation(){
			welcome = (ImageView) findViewById(R.id.welcome);
			textView = (ImageView) findViewById(R.id.textView);
			
			AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f, 0.7f);
			alphaAnimation.setDuration(600);
			alphaAnimation.setRepeatCount(ValueAnimator.INFINITE);//设置重复次数
			alphaAnimation.setRepeatMode(ValueAnimator.REVERSE);//重复模式
			
			welcome.setAnimation(alphaAnimation);
			alphaAnimation.start();
			
			textView.setAnimation(alphaAnimation);
			alphaAnimation.start();
			
		}
}
