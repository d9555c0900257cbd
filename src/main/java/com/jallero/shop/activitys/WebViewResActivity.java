/*
 * Shows a web page in a WebView whose address comes from the "URL" intent extra, tagging the user
 * agent with the app version, writing login and mall cookies before the load, and turning script
 * alerts into toasts. MyWebViewClient catches navigation so that category, goods, 404 and
 * profile-edit links open native screens or the error text instead of loading in place, and reads
 * PHPSESSID from cookies after each page. The error text and the WebView swap visibility: a load
 * error or a 404 link hides the page and shows the text, and tapping the text reloads the page and
 * swaps them back. With no URL, the error text shows at once and nothing loads.
 */
package com.jallero.shop.activitys;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomButtonsController;

import com.jallero.conf.Log;
import com.jallero.core.StoreHelper;
import com.jallero.core.ToolsHelper;
import com.jallero.jinnong.R;
import com.jallero.shop.application.ShopApplication;
import com.jallero.trade.User;
import com.jallero.util.SaveUserInfo;

import java.lang.reflect.Method;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class WebViewResActivity extends BaseActivity {
	private ImageView category_search;
	private TextView erro_txt;
    private WebView webView;
    private StoreHelper storeHelper;//获取保存的静态存储值
    /**
     * Set to the newest created activity in onCreate so other code can reach it; nothing here
     * clears it.
     */
    public static WebViewResActivity instance = null;
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view_res);
		Log.i("url------------->"+getIntent().getStringExtra("URL"));
		ShopApplication.getApplicationInstance().addActivity(this);
		instance = this;
		storeHelper=new StoreHelper(this);
        setTitleContent("loading...");
		webView=(WebView) findViewById(R.id.res_webview);
		category_search=(ImageView) findViewById(R.id.category_search);
		// The search icon is only shown for list pages, for example a URL containing "/wap/list";
		// it stays in its layout state otherwise.
		if(!TextUtils.isEmpty(getIntent().getStringExtra("URL")) && getIntent().getStringExtra("URL").contains("/wap/list")){
			category_search.setVisibility(View.VISIBLE);
		}
		erro_txt=(TextView) findViewById(R.id.erro_txt);
		// Retry handler: reload re-requests the current page and restores the WebView over the
		// error text.
		erro_txt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				webView.reload();
				webView.setVisibility(View.VISIBLE);
				erro_txt.setVisibility(View.GONE);
			}
		});
		if (!TextUtils.isEmpty(getIntent().getStringExtra("URL"))) {
			WebSettings settings = webView.getSettings();
			//设置UA
			String user_agent = settings.getUserAgentString();
			// The client tag is appended only when it is absent, so the user agent is never tagged
			// twice; for versionName v the suffix is " JalleroClient/v", and a null versionName
			// gives a bare " JalleroClient/".
			int indexOf = user_agent.indexOf( "JalleroClient" );
			if (indexOf < 0) {
				try {
					PackageManager packageManager = getPackageManager();
					PackageInfo pi = packageManager.getPackageInfo( getPackageName(), 0 );
					String version = pi.versionName;
					if (version != null) user_agent += " JalleroClient/" + version;
					else user_agent += " JalleroClient/";
					settings.setUserAgentString( user_agent );
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}
			// 设置引用JS功能生效，如果不设置WebView无法显示alert
			settings.setJavaScriptCanOpenWindowsAutomatically( true );
			settings.setJavaScriptEnabled( true );
			settings.setLoadWithOverviewMode( true );//设置布局自适应
			settings.setAllowFileAccess( true ); // 设置可以访问文件
			settings.setAppCacheEnabled( true );
			settings.setLoadsImagesAutomatically( true );//加载图片
			settings.setLayoutAlgorithm( WebSettings.LayoutAlgorithm.NARROW_COLUMNS );
			settings.setDefaultTextEncodingName("UTF-8");
			settings.setDatabaseEnabled( true );//设置开启 database storage API功能
			//设置缓存路径
	        String dir =  this.getApplicationContext().getDir("database",Context.MODE_PRIVATE).getPath();
	        settings.setGeolocationEnabled( true );//设置定位的数据库路径
	        settings.setGeolocationDatabasePath( dir );
			settings.setDomStorageEnabled(true);// 打开 Web Storage 的支持；HTML5允许JavaScript把各种数据存储在名为Web Storage的键值对中
			webView.setVerticalScrollbarOverlay( true );
			webView.setScrollBarStyle( View.SCROLLBARS_INSIDE_OVERLAY );
			webView.setWebViewClient( new MyWebViewClient() );
			webView.setWebChromeClient(new WebChromeClient() {
				@Override
				public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
					// Null messages show nothing; cancelling the result and returning true marks
					// the alert as handled, so no system dialog appears and the script continues.
					if (message != null) {
						Toast.makeText(WebViewResActivity.this, message, Toast.LENGTH_SHORT).show();
					}
					result.cancel();
					return true;
				}

				@Override
				public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
					// Returning true consumes every console message.
					return true;
				}

				@Override
				public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
					// The prompt is handed to ToolsHelper along with the callback before the
					// default handling runs.
					ToolsHelper.askLocation(WebViewResActivity.this, origin, callback);
					super.onGeolocationPermissionsShowPrompt( origin, callback );
				}

				@Override
				public void onReceivedTitle(WebView view, String title) {
					super.onReceivedTitle( view, title );
					if(!TextUtils.isEmpty(title))
					setTitleContent(title);
				}

			} );
			// 如果 Java 要发送 cookie 给服务器，需要同步 cookie 到 CookieManager，这个时候 CookieSyncManager 就尤为重要
			syncCookie(this, "http://shop.example/");
			String CookieStr = CookieManager.getInstance().getCookie(  "http://shop.example/" );
			// Only whether a cookie string exists is logged, not its content.
			Log.i( "=======CookieStr=" + (CookieStr != null) );
			webView.loadUrl( getIntent().getStringExtra("URL") );
		} else {
			webView.setVisibility( View.GONE );
			erro_txt.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Writes two cookies for url, the saved user's name and the stored "ClickMallName", each with
	 * its own setCookie call, then flushes them; any exception is printed and loading goes on
	 * without the new cookies.
	 */
	private void syncCookie(Context context, String url) {
        try {
        	User loginUser = SaveUserInfo.getInstance().getUser( context );
            // createInstance must run before CookieSyncManager.getInstance().sync() further down.
            CookieSyncManager.createInstance(context);
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie( true );//打开cookie的功能，必须它是控制是否有cookie之间传输的开关
			String oldCookie = cookieManager.getCookie(url);//先取旧的cookie对象
			Log.i("=====oldCookie====="+(oldCookie != null));
			//设置cookie对象，可以设置多个cookie，但必须分别独立执行cookieManager.setCookie(url, cookie)方法
			String attributes = String.format(";domain=%s", "shop.example")
					+ String.format(";path=%s", "");
			// With the shared attributes the cookie reads like
			// "WANSONSHOP_IDENTIFIER=name;domain=shop.example;path=".
			cookieManager.setCookie(url, String.format("WANSONSHOP_IDENTIFIER=%s", loginUser.getUserName()) + attributes);
			cookieManager.setCookie(url, String.format("JALLERO_MALL_NAME=%s", storeHelper.getString("ClickMallName")) + attributes);
			CookieSyncManager.getInstance().sync();
			String aftercookie = cookieManager.getCookie(url);
			Log.i("=====newCookie====="+(aftercookie != null));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * Routes links to native screens and records the session id after pages finish.
	 */
	class MyWebViewClient extends WebViewClient {
		private  String sessionID;//SessionID的值
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.i("------抢购页-WebViewResActivity shouldOverrideUrlLoading url----:"+url);
			Intent intent=new Intent();
			if(url.contains("http://shop.example/wap/category")){
				//在分类下找产品
				intent.setClass(WebViewResActivity.this, HomeActivity.class);
				// Stores 2 under "checkBtn" before opening HomeActivity, and this screen then
				// closes.
				storeHelper.setInteger( "checkBtn", 2 );
				startActivity(intent);
				finish();
			}else if(url.contains("http://shop.example/wap/goods-")){
				int product_start=url.indexOf("-");
				int product_end=url.indexOf(".html");
				String productID =url.substring(product_start+1,product_end);
				intent.setClass(WebViewResActivity.this, Product_detailsActivity.class);
				intent.putExtra("productID",productID);
				Log.i("webviewresactivity得到的  id"+productID);
				startActivity(intent);
			}else if(url.contains("http://shop.example/wap/404.html")){
				// The 404 page itself is never loaded; the error text replaces the WebView.
				webView.setVisibility( View.GONE );
				erro_txt.setVisibility(View.VISIBLE);
			}else if(url.equals("http://shop.example/wap/member/editUser.html")){//修改用户信息
				startActivity(new Intent(WebViewResActivity.this,PersonalDataActivity.class));
			}else {
				view.loadUrl(url);
			}
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Any load error hides the page behind the retry text.
			erro_txt.setVisibility(View.VISIBLE);
			webView.setVisibility( View.GONE );
		}
		/**
		 *页面加载完成后从cookie中读取PHPSESSID
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			CookieManager cookieManager = CookieManager.getInstance();
			String CookieStr = cookieManager.getCookie(  url );
			// Splits the cookie string on ";" and then each entry on "=", and takes the value of
			// the first entry whose name is exactly "PHPSESSID"; for example "PHPSESSID=ab12;x=1"
			// gives "ab12".
			if (!TextUtils.isEmpty(CookieStr)) {
				if (CookieStr.contains(";")) {
					String[] split = CookieStr.split(";");
					for(int i=0;i<split.length;i++){
						if(split[i].contains("=")){
							String[] sub_split = split[i].split("=");
							if(sub_split[0].equals("PHPSESSID")){
								sessionID=sub_split[1];
								 Log.i("333333333333----PHPSESSID found\n");
								break;
							}
						}
					}
				} else {
					// A single cookie without ";" is split once on "=", and its value is kept only
					// when its name is PHPSESSID.
					if (CookieStr.contains("=")) {
						String[] split = CookieStr.split("=");
						sessionID=split[0];
						if(split[0].equals("PHPSESSID")){
							sessionID=split[1];
							Log.i("333333333333----PHPSESSID found\n");
						}
					}
				}
			}
			super.onPageFinished(view, url);
		}
	}
	public void setZoomControlHide(View webView) {
		try {
            // Looks up getZoomButtonsController by reflection; any failure, such as the method not
            // being found, is caught and printed.
            Class<?> webviewclass = Class.forName("android.webkit.WebView");
            Method method = webviewclass.getMethod("getZoomButtonsController");
            ZoomButtonsController mZoomButtonsController = (ZoomButtonsController) method.invoke(this);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
