/*
 * Robolectric tests cover app start, login, the home screen's tabs, web page handling and the "my"
 * centre header, each on a fresh fake server. The start screen reads settings and cart images,
 * sets the store cookie and after a three-second delay opens login or home depending on the saved
 * user. Login stores the user and store fields through StoreHelper and syncs with the server. Home
 * tests drive the home fragment's WebView by calling its WebViewClient and WebChromeClient
 * directly, and use the fragment, text and link helpers below.
 */
package com.jallero;

import static com.jallero.AppDriver.click;
import static com.jallero.AppDriver.follow;
import static com.jallero.AppDriver.server;
import static com.jallero.AppDriver.start;
import static com.jallero.AppDriver.toast;
import static com.jallero.AppDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.jallero.core.StoreHelper;
import com.jallero.jinnong.R;
import com.jallero.jinnong.Welcome;
import com.jallero.jinnong.fragment.CategoryFragment;
import com.jallero.jinnong.fragment.HomeFragment;
import com.jallero.jinnong.fragment.MyFragment;
import com.jallero.shop.activitys.CartActivity;
import com.jallero.shop.activitys.HomeActivity;
import com.jallero.shop.activitys.LoginActivity;
import com.jallero.shop.activitys.Product_detailsActivity;
import com.jallero.shop.activitys.WebViewResActivity;
import com.jallero.util.SaveUserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

/** Step 03: the start, login, the home screen's tabs and the "my" centre header. */
@RunWith(RobolectricTestRunner.class)
public class StartLoginHomeTest {
	/**
	 * Made fresh in setUp over the application context, so it reads the same values the screens
	 * store.
	 */
	private StoreHelper store;

	@Before
	public void setUp() {
		AppDriver.freshServer();
		store = new StoreHelper(RuntimeEnvironment.getApplication());
	}

	@Test
	public void startOpensLoginWhenNoUserIsSaved() {
		Welcome welcome = start(Welcome.class);
		// The start screen copies the server's two cart image settings into local storage.
		assertEquals(server().img("cart_category"), store.getString("category_cart_img"));
		assertEquals(server().img("cart_list"), store.getString("list_cart_img"));
		// Nothing opens at once; the next screen appears only after the three-second delay.
		assertNull(follow());
		AppDriver.wait(3000);
		assertTrue(follow() instanceof LoginActivity);
		assertTrue(welcome.isFinishing());
	}

	@Test
	public void startOpensHomeWhenAUserIsSaved() {
		AppDriver.login();
		start(Welcome.class);
		AppDriver.wait(3000);
		assertTrue(follow() instanceof HomeActivity);
	}

	@Test
	public void startWithoutStoreChoiceOpensOneScreen() throws Exception {
		// With this setting at "0", login opens at once and nothing further follows after the
		// delay, so only one screen opens.
		server().data.settings.put("is_choose_goods_by_mall", "0");
		start(Welcome.class);
		assertTrue(follow() instanceof LoginActivity);
		AppDriver.wait(3000);
		assertNull(follow());
	}

	@Test
	public void startSetsTheStoreCookie() {
		AppDriver.login();
		start(Welcome.class);
		String cookies = CookieManager.getInstance().getCookie("http://shop.example/");
		assertTrue(cookies, cookies.contains("JALLERO_MALL_NAME=朝阳店"));
	}

	@Test
	public void startBindsNoSessionTheSiteNeverGave() {
		// An identifier cookie set here, not issued by the site, must not lead to a session sync
		// request.
		CookieManager.getInstance().setCookie("http://shop.example/", "WANSONSHOP_IDENTIFIER=13800000001");
		start(Welcome.class);
		assertNull(server().last.get("customer.login.syncapp"));
	}

	@Test
	public void startShowsTheSettingErrorAndCloses() {
		// Removing the "cart" setting makes the start screen show an error toast and close.
		server().data.settings.remove("cart");
		Welcome welcome = start(Welcome.class);
		assertTrue(toast(), toast().startsWith("参数错误"));
		assertTrue(welcome.isFinishing());
	}

	@Test
	public void loginSavesTheUserAndOpensHome() {
		LoginActivity login = start(LoginActivity.class);
		AppDriver.enter(login, "13800000001", "123456");
		assertEquals(1001, SaveUserInfo.getInstance().getUser(login).getUserId());
		assertEquals(1001, store.getInteger("userId"));
		assertEquals("13800000001", store.getString("userName"));
		// Login stores the account's store choice as well: store id, area id and store name.
		assertEquals(1, store.getInteger("mallID"));
		assertEquals(4, store.getInteger("mallareaID"));
		assertEquals("朝阳店", store.getString("ClickMallName"));
		assertEquals(1001, server().last.get("customer.login.syncapp").optInt("pcustID"));
		assertEquals("POST", server().method.get("customer.login.userLogin"));
		assertTrue(login.isFinishing());
		HomeActivity home = (HomeActivity) follow();
		// Login opens exactly one screen, home, with the first tab checked and the home fragment
		// shown.
		assertNull(follow());
		assertTrue(HomeActivity.tab_1.isChecked());
		assertTrue(fragment(home, HomeFragment.class).isVisible());
	}

	@Test
	public void loginRefusesAnEmptyField() {
		LoginActivity login = start(LoginActivity.class);
		// Empty fields are refused locally in order: phone first, then password, and no login
		// request is sent.
		click(login, R.id.login);
		assertEquals("手机号不能为空", toast());
		type(login, R.id.login_name, "13800000001");
		click(login, R.id.login);
		assertEquals("密码不能为空", toast());
		assertNull(server().last.get("customer.login.userLogin"));
	}

	@Test
	public void wrongPasswordShowsTheServerMessage() {
		LoginActivity login = start(LoginActivity.class);
		AppDriver.enter(login, "13800000001", "654321");
		assertEquals("用户名或密码错误", toast());
		assertFalse(login.isFinishing());
		assertNull(follow());
		// A refused login leaves the screen open and saves no user id (0).
		assertEquals(0, store.getInteger("userId"));
	}

	@Test
	public void homeTabsSwitchAndOpenTheCart() {
		AppDriver.login();
		// The badge reads the stored CartGoodsNumber when home starts, so "3" here shows as 3.
		store.setString("CartGoodsNumber", "3");
		HomeActivity home = start(HomeActivity.class);
		assertEquals("3", HomeActivity.cart_goods_num.getText().toString());
		assertEquals("http://mall.example/", shadowOf(HomeFragment.webView).getLastLoadedUrl());
		click(home, R.id.tab_2);
		assertTrue(fragment(home, CategoryFragment.class).isVisible());
		assertFalse(fragment(home, HomeFragment.class).isVisible());
		click(home, R.id.tab_4);
		assertTrue(fragment(home, MyFragment.class).isVisible());
		click(home, R.id.tab_3);
		// The cart tab opens a separate screen instead of switching fragments.
		assertTrue(follow() instanceof CartActivity);
	}

	@Test
	public void homeSetsTheStoreCookie() {
		AppDriver.login();
		start(HomeActivity.class);
		String cookies = CookieManager.getInstance().getCookie("http://mall.example/");
		assertTrue(cookies, cookies.contains("JALLERO_MALL_NAME=朝阳店"));
	}

	@Test
	public void homeFindsTheSessionCookieBehindAnother() {
		// The session cookie is set after another cookie; the stored sessionId must still come
		// from it.
		CookieManager.getInstance().setCookie("http://mall.example/", "WANSONSHOP_IDENTIFIER=13800000001");
		CookieManager.getInstance().setCookie("http://mall.example/", "PHPSESSID=abc123");
		start(HomeActivity.class);
		assertEquals("abc123", store.getString("sessionId"));
	}

	@Test
	public void homePageGetsTheLocationOnlyWhenTheUserAllows() {
		start(HomeActivity.class);
		List<Boolean> answers = new ArrayList<>();
		GeolocationPermissions.Callback callback = (origin, allow, retain) -> answers.add(allow);
		shadowOf(HomeFragment.webView).getWebChromeClient().onGeolocationPermissionsShowPrompt("http://mall.example", callback);
		// The callback isn't answered until the user replies to the dialog that names the asking
		// origin.
		assertTrue(answers.isEmpty());
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(ask).getMessage().toString().contains("http://mall.example"));
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		AppDriver.settle();
		// Declining in the dialog answers the page with allow = false.
		assertEquals(List.of(false), answers);
	}

	@Test
	public void homePageShowsAgainWhenItReloadsAfterAnError() {
		HomeActivity home = start(HomeActivity.class);
		WebViewClient client = shadowOf(HomeFragment.webView).getWebViewClient();
		// A load error hides the WebView; tapping the error text shows it again and hides the
		// error.
		client.onReceivedError(HomeFragment.webView, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", "http://mall.example/");
		assertEquals(View.GONE, HomeFragment.webView.getVisibility());
		click(home, R.id.erro_txt);
		assertEquals(View.VISIBLE, HomeFragment.webView.getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.erro_txt).getVisibility());
		client.onReceivedError(HomeFragment.webView, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", "http://mall.example/");
		// After a second error, resuming home also shows the WebView again.
		AppDriver.resume(home);
		assertEquals(View.VISIBLE, HomeFragment.webView.getVisibility());
	}

	@Test
	public void homePageLinksOpenTheirScreens() {
		AppDriver.login();
		start(HomeActivity.class);
		link("http://mall.example/wap/goods-101.html");
		Intent product = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Product_detailsActivity.class.getName(), product.getComponent().getClassName());
		assertEquals("101", product.getStringExtra("productID"));
		// A category link reopens home with checkBtn stored as 2, the category tab.
		link("http://mall.example/category.html");
		assertTrue(follow() instanceof HomeActivity);
		assertEquals(2, store.getInteger("checkBtn"));
		link("http://mall.example/wap/article-1.html");
		Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(WebViewResActivity.class.getName(), page.getComponent().getClassName());
		// Any other link opens the in-app web screen with the full link in the "URL" extra.
		assertEquals("http://mall.example/wap/article-1.html", page.getStringExtra("URL"));
	}

	@Test
	public void loggedOutMyTabOpensLogin() {
		HomeActivity home = start(HomeActivity.class);
		click(home, R.id.tab_4);
		Activity login = follow();
		assertTrue(login instanceof LoginActivity);
		// Logged out, the "my" tab opens login with "activity" set to "HomeActivity"; the avatar
		// does too, while the cart tab still opens the cart.
		assertEquals("HomeActivity", login.getIntent().getStringExtra("activity"));
		click(home, R.id.personal_img);
		assertTrue(follow() instanceof LoginActivity);
		click(home, R.id.tab_3);
		assertTrue(follow() instanceof CartActivity);
	}

	@Test
	public void secondBackWithinTwoSecondsExits() {
		HomeActivity home = start(HomeActivity.class);
		// The first back press only shows a toast; a second within two seconds exits.
		home.onBackPressed();
		assertEquals("再按一次退出程序", toast());
		assertFalse(home.isFinishing());
		// checkExit throws so that System.exit surfaces as an exception carrying its status
		// instead of stopping the JVM; checkPermission is left empty so every other check passes.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			home.onBackPressed();
			throw new AssertionError("no exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// The security manager is removed even if an assertion fails, so later tests run
			// without it.
			System.setSecurityManager(null);
		}
		assertTrue(home.isFinishing());
	}

	@Test
	public void myCentreShowsNameBalanceAndPoints() {
		AppDriver.login();
		HomeActivity home = start(HomeActivity.class);
		click(home, R.id.tab_4);
		assertEquals("13800000001", text(home, R.id.mobile_number_tv));
		assertEquals("金卡会员", text(home, R.id.huiyuan));
		assertEquals("¥200.00", text(home, R.id.balance_number_tv));
		assertEquals("500", text(home, R.id.integral_tv));
		// The header shows the user's name, member level, balance to two decimals, points and card
		// count from the fake server's account.
		assertEquals("2", text(home, R.id.Card_stock_number_tv));
	}

	/**
	 * Returns the first fragment of the given class held by home's support fragment manager, or
	 * fails the test if none is present.
	 */
	private static <T> T fragment(HomeActivity home, Class<T> cls) {
		for (Object f : home.getSupportFragmentManager().getFragments())
			if (cls.isInstance(f))
				return cls.cast(f);
		throw new AssertionError("no " + cls.getSimpleName());
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void link(String url) {
		// Calls the client's link handling directly as the page would, then settle() lets any
		// started screen or stored value take effect.
		shadowOf(HomeFragment.webView).getWebViewClient().shouldOverrideUrlLoading(HomeFragment.webView, url);
		AppDriver.settle();
	}
}
