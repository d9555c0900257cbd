/*
 * Robolectric tests that log in against a fresh test server and then check background work: the
 * update offer and its download, a stored login the server has dropped, the last-order cache and
 * push messages. Every test starts from setUp's reset and login. checkForUpdate is the shared
 * path: it opens the fourth home tab, taps the version row and waits until the server has recorded
 * an apkcheck request. The tests then check the UI (dialogs, toasts, started intents) and the
 * server's record of the last request under each call name.
 */
package com.jallero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.jallero.jinnong.R;
import com.jallero.jinnong.Welcome;
import com.jallero.pages.LoginPage;
import com.jallero.server.ShopData;
import com.jallero.shop.activitys.HomeActivity;
import com.jallero.shop.activitys.LoginActivity;
import com.jallero.trade.LastOrderInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.zip.ZipFile;

/** Step 18: update check and download, stored-login check, last-order cache, push socket. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {
	/**
	 * The application context is used to look up started activities through its shadow, and is
	 * passed to the LoginPage and LastOrderInfo readers.
	 */
	Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// The server is reset before the login so that the login runs against fresh server data,
		// not against what an earlier test left.
		AppDriver.freshServer();
		AppDriver.login();
	}

	/** The My tab's "检查新版本" row, as the user taps it. */
	void checkForUpdate() {
		HomeActivity home = AppDriver.start(HomeActivity.class);
		AppDriver.click(home, R.id.tab_4);
		AppDriver.click(home, R.id.about_version_code);
		// The wait is on the server having received the apkcheck request, and the settle
		// afterwards lets the reply's dialog appear, or not appear, before callers read
		// ShadowAlertDialog.
		AppDriver.until(() -> AppDriver.server().last.containsKey("apkcheck"));
		AppDriver.settle();
	}

	@Test
	public void newerVersionIsOfferedAndDownloaded() throws Exception {
		checkForUpdate();
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("软件版本更新", ((TextView) offer.findViewById(R.id.dialog_title)).getText().toString());
		offer.findViewById(R.id.dialog_ok).performClick();
		Intent[] install = new Intent[1];
		// The install intent starts only after the download finishes, so the lambda stores the
		// first non-null started activity in the one-element array for the checks below.
		AppDriver.until(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertTrue(install[0].getData().getPath().endsWith("/apk_1.1.apk"));
		// The downloaded file must be a zip whose version.txt entry reads "2 1.1", which ties the
		// saved file to the offered version.
		try (ZipFile apk = new ZipFile(install[0].getData().getPath())) {
			assertEquals("2 1.1", new String(apk.getInputStream(apk.getEntry("version.txt")).readAllBytes(), "UTF-8"));
		}
	}

	@Test
	public void unreachableDownloadIsToldToTheUser() {
		checkForUpdate();
		// The server is stopped after the offer is shown but before OK is tapped, so only the
		// download fails: the test expects the connection-failure toast and no install intent.
		AppDriver.server().stop();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_ok).performClick();
		AppDriver.until(() -> ShadowToast.showedToast("连接服务器失败，请稍后重试。"));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void noOfferWhenTheAppIsCurrent() throws Exception {
		// The offered versionCode is set to 1, the same value the app is shown to send in its
		// check, so no dialog may appear.
		AppDriver.server().data.settings.getJSONObject("apk").put("versionCode", 1);
		checkForUpdate();
		assertEquals(1, AppDriver.server().last.get("apkcheck").getInt("versionCode"));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void refusedStoredLoginReturnsToLogin() {
		// Removing user 1001 leaves the stored login pointing at an unknown user. After the
		// welcome wait, the app must land on login with the stored id cleared to 0 and the name
		// cleared to empty.
		AppDriver.server().data.users.remove(1001);
		AppDriver.start(Welcome.class);
		AppDriver.wait(3000);
		AppDriver.followTo(LoginActivity.class);
		assertEquals(0, LoginPage.getUserid(app));
		assertEquals("", LoginPage.getUsername(app));
		// A later cart add must carry no userId, which shows the dropped identity is not sent
		// again.
		AppDriver.addToCart(101);
		assertFalse(AppDriver.server().last.get("cart.cart.add").has("userId"));
	}

	@Test
	public void checkoutFillsTheLastOrderCacheAndKeepsItOn304() throws Exception {
		// The order object is kept so that its payType can be changed between the two checkouts.
		ShopData.Order order = OrderPayTest.order(1, false);
		CheckoutTest.checkout();
		AppDriver.until(() -> LastOrderInfo.getLastRelByKey("payment.payTypeID", app) != null);
		assertEquals(1, LastOrderInfo.getLastRelByKey("payment.payTypeID", app));
		assertEquals("朝阳店", LastOrderInfo.getLastRelByKey("shipping.mallName", app));
		assertEquals(39.9087f, LastOrderInfo.getLastRelByKey("shipping.lat", app));
		order.payType = 2;
		// Clearing the recorded getLastOrderInfo request lets the wait below notice the second
		// request. After it, payTypeID must still read 1 although the order now has payType 2, so
		// the second reply left the cache as it was.
		AppDriver.server().last.remove("getLastOrderInfo");
		CheckoutTest.checkout();
		AppDriver.until(() -> AppDriver.server().last.containsKey("getLastOrderInfo"));
		assertEquals(1, LastOrderInfo.getLastRelByKey("payment.payTypeID", app));
	}

	@Test
	public void pushMessageReachesTheHandler() {
		AppDriver.start(Welcome.class);
		AppDriver.push().send(1234, "您的订单已发货");
		AppDriver.until(() -> ShadowToast.showedToast("您的订单已发货"));
		// 684 bytes, read as one body though the server sends it in two segments
		String shortNotice = "春节期间配送时间调整，请留意门店公告。".repeat(12);
		AppDriver.push().send(1234, shortNotice);
		AppDriver.until(() -> ShadowToast.showedToast(shortNotice));
		// Each repetition is 19 characters of 3 UTF-8 bytes, or 57 bytes. Twelve repetitions give
		// the 684-byte body, and 27 give 1539 bytes, which must also arrive as one toast.
		String notice = "春节期间配送时间调整，请留意门店公告。".repeat(27);
		AppDriver.push().send(1234, notice);
		AppDriver.until(() -> ShadowToast.showedToast(notice));
	}
}
