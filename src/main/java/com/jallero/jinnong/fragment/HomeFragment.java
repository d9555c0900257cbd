/*
 * Runs the shop's home tab by showing the mall's mobile site in a WebView and turning taps on its
 * links into native screens. onCreate builds the whole view once, writes the user name and the
 * chosen store name into the site's cookies, and reads back the PHPSESSID session id. It stores
 * that id and sends it with the user id to the "customer.login.syncapp" service, then loads the
 * home page. A "shopIsChange" broadcast repeats the cookie step and reloads. A load error swaps
 * the page for an error text, and the static tag flag makes onResume retry; onResume also
 * refreshes the title and cart badge from shared state.
 */
package com.jallero.jinnong.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomButtonsController;

import com.jallero.conf.Log;
import com.jallero.core.ServiceRequest;
import com.jallero.core.StoreHelper;
import com.jallero.core.ToolsHelper;
import com.jallero.jinnong.R;
import com.jallero.pages.LoginPage;
import com.jallero.shop.activitys.CartActivity;
import com.jallero.shop.activitys.LoginActivity;
import com.jallero.shop.activitys.HomeActivity;
import com.jallero.shop.activitys.MipcaActivityCapture;
import com.jallero.shop.activitys.ObtainNearAndOftenStoreActivity;
import com.jallero.shop.activitys.Product_detailsActivity;
import com.jallero.shop.activitys.SearchGoodsActivity;
import com.jallero.shop.activitys.SearchGoodsShowActivity;
import com.jallero.shop.activitys.WebViewResActivity;
import com.jallero.shop.activitys.layout.ObservableWebView;
import com.jallero.shop.http.HttpUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.jallero.trade.User;
import com.jallero.util.SaveUserInfo;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Suppresses the lint warning about inflating with a null root, which onCreate does because the
 * view is built before any container exists.
 */
@SuppressLint("InflateParams")
public class HomeFragment extends Fragment implements View.OnClickListener {

	
	private FragmentManager fragmentManager;
	public FragmentTransaction transaction;
	private View view;
	private MyFragment fragment4;
	/**
	 * Static, so the client, the receiver and every instance act on the web view of the most
	 * recently created HomeFragment.
	 */
	public static ObservableWebView webView;
	private HttpUtils httpUtils;
	/**
	 * Filled from the PHPSESSID cookie in onCreate; if that cookie is absent it stays null, and
	 * null is what the sync request then sends.
	 */
	private String sessionID=null;
	private ImageView personal_img,car_img,search ,scan,home_scan_navi;
	private View layoutHead;
	/**
	 * Scroll distance in pixels over which WebScrollListener fades the header from transparent to
	 * opaque.
	 */
	private int height = 400;
	private EditText search_edit;
	private ImageView search_btn;
	private LinearLayout search_layout,titlebg,first_page;
	private TextView cart_goods_num1,erro_txt,titletv;
	private MyBroadcastReceiver myBroadcastReceiver;
	private StoreHelper storeHelper;
	/**
	 * Static, so the value survives re-creation of the fragment; onReceivedError sets it and
	 * onResume clears it after a reload.
	 */
	private static int tag=0;//判断是否出错 如果为1 为出错
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		storeHelper=new StoreHelper(getActivity());
		view = LayoutInflater.from(getActivity()).inflate(R.layout.tab_1, null);
		layoutHead = view.findViewById(R.id.newhome_head);
		search_layout=(LinearLayout) view.findViewById(R.id.search_layout);
		search_edit=(EditText) view.findViewById(R.id.search_edit);
		search_btn=(ImageView) view.findViewById(R.id.search_btn);
		search_btn.setOnClickListener(this);
		car_img=(ImageView) view.findViewById(R.id.car_img);
		car_img.setOnClickListener(this);
		personal_img=(ImageView) view.findViewById(R.id.personal_img);
		personal_img.setOnClickListener(this);
		cart_goods_num1=(TextView) view.findViewById(R.id.cart_goods_num1);
		scan=(ImageView) view.findViewById(R.id.scan);
		scan.setOnClickListener(this);
		search=(ImageView) view.findViewById(R.id.search);
		home_scan_navi=(ImageView) view.findViewById(R.id.home_scan_navi);
		titletv=(TextView) view.findViewById(R.id.titletx);
		titlebg=(LinearLayout) view.findViewById(R.id.title_bg);
		titlebg.setOnClickListener(this);
		first_page=(LinearLayout) view.findViewById(R.id.first_page);
		// Reads extras from the hosting activity's launch intent through the static
		// HomeActivity.instance, which must already be set when this fragment is created.
		Intent ExtraIntent =HomeActivity.instance.getIntent();
		// When isSingleStore is "yes", the store-picking title bar is hidden and the first_page
		// bar is shown, with its background at alpha 100 of 255.
		if (!TextUtils.isEmpty(ExtraIntent.getStringExtra("isSingleStore"))&&ExtraIntent.getStringExtra("isSingleStore").equals("yes")) {
			titlebg.setVisibility(View.GONE);
			first_page.setVisibility(View.VISIBLE);
			first_page.getBackground().setAlpha(100);
		}
		search.setOnClickListener(this);
		// The header starts fully transparent (alpha 0); WebScrollListener recolours it from the
		// scroll offset.
		layoutHead.setBackgroundColor(Color.argb(0, 0, 255, 0));
		
		
		webView = (ObservableWebView) view.findViewById(R.id.web);
		erro_txt=(TextView) view.findViewById(R.id.erro_txt);
		erro_txt.setOnClickListener(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("shopIsChange");
		myBroadcastReceiver = new MyBroadcastReceiver();
		// Paired with the unregister call in onDestroy, so the receiver lives exactly as long as
		// the fragment.
		this.getActivity().registerReceiver(myBroadcastReceiver, filter);
		
		
		
		WebSettings webSetting = webView.getSettings();

		String userAgent = webSetting.getUserAgentString();
		// The marker and the app's version name are appended only when the marker is absent, so
		// the agent never carries it twice; if the version name is null, the marker ends with a
		// bare slash.
		if (userAgent.indexOf("JalleroClient") < 0) {
			try {
				PackageManager manager = getActivity()
						.getPackageManager();
				String version = manager.getPackageInfo(getActivity().getPackageName(), 0).versionName;
				if (version != null) {
					webSetting.setUserAgentString(userAgent + " JalleroClient/" + version);
				} else {
					webSetting.setUserAgentString(userAgent + " JalleroClient/");
				}
			} catch (PackageManager.NameNotFoundException e1) {
				e1.printStackTrace();
			}
		}
		webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
		webSetting.setJavaScriptEnabled(true);
		webSetting.setLoadWithOverviewMode(true);
		webSetting.setAllowFileAccess(true);
		webSetting.setAppCacheEnabled(true);
		webSetting.setLoadsImagesAutomatically(true);
		webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSetting.setDefaultTextEncodingName("UTF-8");
		webSetting.setDatabaseEnabled(true);
		// Private app directory, used below as the geolocation permission database path.
		String dir = this.getActivity().getApplicationContext()
				.getDir("database", Context.MODE_PRIVATE).getPath();
		// 启用地理定位
		webSetting.setGeolocationEnabled(true);
		// 设置定位的数据库路径
		webSetting.setGeolocationDatabasePath(dir);

		webSetting.setDomStorageEnabled(true);
		webView.setVerticalScrollbarOverlay(true);
		webView.setScrollBarStyle(webView.SCROLLBARS_INSIDE_OVERLAY);

		webView.setWebViewClient(new MyWebViewClient());
		
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {

				if (message != null) {
					Toast.makeText(
							HomeFragment.this.getActivity().getApplicationContext(), message,
							Toast.LENGTH_SHORT).show();
				}
				// Cancelling the JsResult and returning true marks the alert as handled, so the
				// page's alert becomes a short toast instead of a blocking dialog.
				result.cancel();
				return true;
			}

			@Override
			public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
				// Returning true swallows all console output from the page.
				return true;
			}

			@Override
			public void onGeolocationPermissionsShowPrompt(final String origin,
					final GeolocationPermissions.Callback callback) {
				// 由用户决定是否让该网页获取位置
				ToolsHelper.askLocation(getActivity(), origin, callback);
				super.onGeolocationPermissionsShowPrompt(origin, callback);
			}

			/**
			 * 当WebView中某个页面接收到网页的Title时回调这个方法
			 */
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				if (!TextUtils.isEmpty(title)) {
					Log.i("====HomeFragment==title=" + title);

				}
			}
		});
		 // Cookies must be written before getCookie below reads them and before the final loadUrl
		 // sends them.
		 syncCookie(getActivity(),"http://mall.example/");
	     CookieManager cookieManager = CookieManager.getInstance();
		 String CookieStr = cookieManager.getCookie("http://mall.example/");
		 Log.i("=======CookieStr="+!TextUtils.isEmpty(CookieStr));
		 // For example, "a=1; PHPSESSID=abc" splits on ";" into "a=1" and " PHPSESSID=abc"; the
		 // second trims to PHPSESSID, so sessionID becomes "abc", is saved under "sessionId", and
		 // the loop stops. A lone cookie without ";" is compared untrimmed.
		 if (!TextUtils.isEmpty(CookieStr)) {
			if (CookieStr.contains(";")) {
				String split[] = CookieStr.split(";");
				for (int i = 0; i < split.length; i++) {
					if (split[i].contains("=")) {
						String sub_split[] = split[i].split("=");
						// 分号后的cookie名带有前导空格
						if (sub_split[0].trim().equals("PHPSESSID")) {
							sessionID = sub_split[1];
							storeHelper.setString("sessionId", sessionID);
							break;
						}
					}

				}
			} else {
				if (CookieStr.contains("=")) {
					String[] split = CookieStr.split("=");
					if (split[0].equals("PHPSESSID")) {
						sessionID = split[1];
						storeHelper.setString("sessionId", sessionID);
					}
				}
			}

		}

		// Any exception while reading the user or building and sending the request is only
		// printed, and the page still loads below.
		try {
			User user = SaveUserInfo.getInstance().getUser(
					getActivity());
			ServiceRequest request = new ServiceRequest(getActivity());
			request.setScope("customer.login.syncapp");
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("session_id", sessionID);
			params.put("pcustID", user.getUserId());
			request.setParam(params);

			httpUtils = new HttpUtils(getActivity());
			httpUtils.setHttpRequestURL();
			httpUtils.setHttpRequestParams(request);
			// Asynchronous; the reply arrives later in MyJsonHttpResponseHandler.
			httpUtils.get(new MyJsonHttpResponseHandler());
			Log.i("===============\u951f\u8f83\u8fbe\u62f7sessionID\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\ufffd");
		} catch (Exception e) {
			e.printStackTrace();
		}

		webView.loadUrl("http://mall.example/");

	}
	@Override
	public void onDestroy() {
		this.getActivity().unregisterReceiver(myBroadcastReceiver);
		super.onDestroy();
	}
	

	@Override
	public void onResume() {
		super.onResume();
		// After a load error the next resume shows the web view and reloads it; clearing the flag
		// first makes this happen only once per error.
		if (tag==1) {
			tag=0;
			webView.setVisibility(View.VISIBLE);
			erro_txt.setVisibility(View.GONE);
			webView.reload();
		}
		
		// The title shows the last store name saved under ClickMallName; when none is saved, the
		// previous text stays.
		if (!TextUtils.isEmpty(storeHelper.getString("ClickMallName"))) {
			titletv.setText(storeHelper.getString("ClickMallName"));
		}
		// The badge mirrors HomeActivity.CartGoodsNumber, and a count of zero or below hides it.
		if (HomeActivity.CartGoodsNumber>0) {
			cart_goods_num1.setVisibility(View.VISIBLE);
			cart_goods_num1.setText(HomeActivity.CartGoodsNumber+"");
		}else {
			cart_goods_num1.setVisibility(View.GONE);
		}
		
	};

	/**
	 * Only logs whether the sync service answered with code 200; a reply without "code" throws
	 * inside the try and is printed.
	 */
	class MyJsonHttpResponseHandler extends JsonHttpResponseHandler {
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			Log.i("=====response==========" + response);
			try {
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

	

	class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Intent intent = new Intent();
			Log.i("==HomeFragment==url=="+url);
			if (url.equals("http://mall.example/")) {
				view.loadUrl(url);
			}else if (url.contains("http://mall.example/wap/position/index")) {
				view.loadUrl(url);
			}
			else {
				// Category links reopen HomeActivity with checkBtn set to 2, the same key onClick
				// sets to 1 and 4 for other buttons.
				if (url.contains("http://mall.example/category.html")) {
					storeHelper.setInteger("checkBtn",2);
					intent.setClass(HomeFragment.this.getActivity(),
							HomeActivity.class);
					startActivity(intent);
				}else if (url.contains("http://mall.example/wap/goods-")) {
					
					String productID=url.substring(url.indexOf("-")+1, url.indexOf(".html"));
					intent.setClass(HomeFragment.this.getActivity(),
							Product_detailsActivity.class);
					intent.putExtra("productID", productID);
					Log.i("点击web页 商品获得的id"+productID);
					startActivity(intent);
				}else {
					Intent intent1 = new Intent();
					intent1.setClass(HomeFragment.this.getActivity(),
							WebViewResActivity.class);
					intent1.putExtra("URL", url);
					startActivity(intent1);
				}
				
			}
			return true;

		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			 Log.i("onPageFinished  getTag" + view.getTag());
			 Log.i("onPageFinished  getTitle" + view.getTitle());
		}

		/**
		 * Hides the web view and shows the tappable error text; tag=1 makes the next onResume
		 * retry the load.
		 */
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			Log.i("===onReceivedError====failingUrl="+failingUrl);
			webView.setVisibility(View.GONE);
			tag=1;
			erro_txt.setVisibility(View.VISIBLE);
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			// Each request to the cart ajax endpoint counts as one more item. For example, a
			// stored "2" becomes "3", and both this badge and HomeActivity's badge show 3. Nothing
			// changes while no count is stored, and a non-numeric stored value makes parseInt
			// throw.
			if (url.contains("ajax-shop/default/cart")) {
			Log.i("onLoadResource ::::::::::::::url:::"+url);
			
				if (!TextUtils.isEmpty(storeHelper.getString("CartGoodsNumber"))) {
					int number=Integer.parseInt(storeHelper.getString("CartGoodsNumber"))+1;
					storeHelper.setString("CartGoodsNumber", (number)+"");
					if (number>0) {
						HomeActivity.cart_goods_num.setVisibility(View.VISIBLE);
						HomeActivity.cart_goods_num.setText(number+"");
						cart_goods_num1.setVisibility(View.VISIBLE);
						cart_goods_num1.setText(number+"");
					}else {
						cart_goods_num1.setVisibility(View.GONE);
					}
				}
				
			}
		}
		
		
		
	}

	/**
	 * Returns the one view built in onCreate, so the inflater and container are not used.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return view;
	}

	@Override
	public void onClick(View v) {
		Intent intent0;
		switch (v.getId()) {
		case R.id.search_btn:
			// An empty keyword only shows a toast; any other text opens the results screen with it
			// as "Keyword".
			if (TextUtils.isEmpty(search_edit.getText().toString())) {
				Toast.makeText(getActivity(), "请输入要搜索内容", Toast.LENGTH_SHORT).show();
			} else {
				Intent intent11=new Intent(getActivity(),SearchGoodsShowActivity.class);
				intent11.putExtra("Keyword", search_edit.getText().toString());
				startActivity(intent11);
			}
			break;
		case R.id.erro_txt:
			// With a network, the page is retried in place; without one, the system settings
			// screen opens instead.
			if (isNetWorkConnected()) {
				webView.setVisibility(View.VISIBLE);
				erro_txt.setVisibility(View.GONE);
				webView.reload();
			}else {
				Intent intent3 = new Intent("android.settings.SETTINGS");
				startActivity(intent3);
			}
			break;
		case R.id.scan:
			intent0 = new Intent(getActivity(), MipcaActivityCapture.class);
			intent0.putExtra("aa", 0);
			// Started from the activity, so the scan result is delivered to the activity's
			// onActivityResult, not to this fragment.
			getActivity().startActivityForResult(intent0, 0);
			break;
		case R.id.title_bg:
			storeHelper.setInteger("checkBtn",1);
			Intent intent2=new Intent();
			intent2.putExtra("homeCheckStore", "true");
			intent2.setClass(getActivity(), ObtainNearAndOftenStoreActivity.class);
			startActivity(intent2);
			break;
		case R.id.search:
			Intent intent1 = new Intent(getActivity(), SearchGoodsActivity.class);
			startActivity(intent1);
			break;
		case R.id.car_img:
			startActivity(new Intent(this.getActivity(), CartActivity.class));
			break;
		case R.id.personal_img:
			// A user id of 0 means no login: LoginActivity opens with "HomeActivity" as the
			// caller. Otherwise checkBtn is set to 4 and HomeActivity is reopened.
			int userids = LoginPage.getUserid(getActivity());
			if (userids == 0) {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				intent.putExtra("activity", "HomeActivity");
				startActivity(intent);
			} else {
				storeHelper.setInteger("checkBtn",4);
				intent0 = new Intent(getActivity(), HomeActivity.class);
				startActivity(intent0);
			}
			break;
		default:
			break;
		}
	}

	public boolean isNetWorkConnected() {
		// Returns false when there is no active network, and otherwise whether the active one is
		// available.
		boolean connected = false;
		ConnectivityManager conn = (ConnectivityManager) getActivity().getSystemService(
				Context.CONNECTIVITY_SERVICE);
		NetworkInfo internet = conn.getActiveNetworkInfo();
		if (internet != null) {
			connected = conn.getActiveNetworkInfo().isAvailable();
		}
		return connected;
	}

	class WebScrollListener implements ObservableWebView.OnScrollChangedCallback {

		@Override
		public void onScroll(int l, int t) {
               // With height 400 and t = 100: alpha is 0.25, so the header alpha is 63. Remaining
               // is 300, so alpha_text is 75; the search bar gets alpha 75 and the badge 125.
               // Since 100 < 200, the dark icons are used.
               float alpha=(float)t/height;
               float remaining=Math.abs(height-t);
               float alpha_bg=remaining/height;
               float alpha_text=alpha_bg*100;
               int halfHeight=Math.round(height/2);
			// Negative offsets from overscroll keep the header transparent, with fixed bar and
			// badge alphas.
			if (t < 0) {
				layoutHead.setBackgroundColor(Color.argb(0, 255, 80, 0));
				cart_goods_num1.getBackground().setAlpha(50);
				search_layout.getBackground().setAlpha(100);
			} else if (t >= 0 && t <= height) {
				layoutHead.setBackgroundColor(Color.argb((int) (1 * (alpha * 255)), 255, 80,
						0));
				search_layout.getBackground().setAlpha((int)alpha_text);
				cart_goods_num1.getBackground().setAlpha(200-(int)alpha_text);
				if (t<halfHeight) {
					car_img.setImageResource(R.drawable.newcar_b);
					personal_img.setImageResource(R.drawable.personalb_);
				}else {
					car_img.setImageResource(R.drawable.newcar_w);
					personal_img.setImageResource(R.drawable.personnalw);
				}
			} else {
				// Past height, the header is fully opaque and the search bar background fully
				// transparent.
				layoutHead.setBackgroundColor(Color.argb(255, 255, 80,0));
				search_layout.getBackground().setAlpha(0);
				cart_goods_num1.getBackground().setAlpha(1000);
			}
		}

	}

	/**
	 * Writes two cookies for the mall domain, the user's name under the identifier cookie and the
	 * stored ClickMallName, then flushes them with sync. If reading the user fails, no cookie is
	 * written, since the name is needed before the first setCookie.
	 */
	private void syncCookie(Context mContext, String url) {
		try {
			User user = SaveUserInfo.getInstance().getUser(
					mContext);

			// createInstance must come before the getInstance().sync() call below.
			CookieSyncManager.createInstance(mContext);
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);

			StringBuilder sbCookie = new StringBuilder();
			String oldCookie = cookieManager.getCookie(url);
			Log.i("=====oldCookie====="+ !TextUtils.isEmpty(oldCookie));
			sbCookie.append(String.format("WANSONSHOP_IDENTIFIER=%s",
					user.getUserName()));
			sbCookie.append(String.format(";domain=%s",
					"mall.example"));
			sbCookie.append(String.format(";path=%s", ""));
			String cookieValue = sbCookie.toString();
			// Each call stores one cookie with its own domain and path attributes.
			cookieManager.setCookie(url, cookieValue);
			// setCookie 一次只存一个cookie，门店名单独设置，带相同的domain和path
			cookieManager.setCookie(url, String.format("JALLERO_MALL_NAME=%s", storeHelper.getString("ClickMallName"))
					+ String.format(";domain=%s", "mall.example") + String.format(";path=%s", ""));
			CookieSyncManager.getInstance().sync();
			String newCookie = cookieManager.getCookie(url);
			Log.i("=====newCookie====="+!TextUtils.isEmpty(newCookie));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	private class MyBroadcastReceiver extends
	BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// On "shopIsChange", the cookies are rewritten so the store-name cookie carries the
			// current ClickMallName, and the home page is reloaded with them.
			syncCookie(getActivity(),"http://mall.example/");
			CookieManager cookieManager = CookieManager.getInstance();
			String CookieStr = cookieManager.getCookie("http://mall.example/");
			Log.i("=======刷新cookie="+!TextUtils.isEmpty(CookieStr));
			webView.loadUrl("http://mall.example/");
			

		}

	}
	 public void setZoomControlHide(View view) {
	         try {
	             Class<?> webview = Class.forName("android.webkit.WebView");
	             Method method = webview.getMethod("getZoomButtonsController");
	             ZoomButtonsController controller = (ZoomButtonsController) method.invoke(this, null);
	             
	         } catch (Exception e) {
	             e.printStackTrace();
	         }
	     }
}
