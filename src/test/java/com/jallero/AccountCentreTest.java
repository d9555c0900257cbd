/*
 * Drives the account centre screens against a fresh test server per test. Each test checks what
 * the screens show or toast and also what the server ended up storing. Most tests log in through
 * the login screen, open the home screen's fourth tab, and follow the intents each tap starts.
 * Orders are prepared by posting gateway requests directly rather than through the shop screens.
 * Paging is triggered by firing the list's idle scroll state at its end.
 */
package com.jallero;

import static com.jallero.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.WebView;

import com.jallero.jinnong.R;
import com.jallero.shop.activitys.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AccountCentreTest {
	@Before
	public void setUp() {
		// A new server per test, so passwords, profiles and cards changed by one test do not carry
		// into the next.
		freshServer();
	}

	/** Logs in and opens the "my" tab of the home screen. */
	static HomeActivity my(String phone, String pw) {
		login(phone, pw);
		HomeActivity home = start(HomeActivity.class);
		// Callers then tap entries of this tab, such as safety_setting, balance_layout or huiyuan,
		// on the returned home screen.
		click(home, R.id.tab_4);
		return home;
	}

	/** Passes the SMS step of a password chain opened by the given row of SafeSetActivity. */
	static Activity verified(int row, int next) {
		// Precondition: the caller has just tapped safety_setting, so SafeSetActivity is among the
		// recorded starts; followTo consumes any screens started before it.
		Activity safe = followTo(SafeSetActivity.class);
		click(safe, row);
		Activity step = follow();
		type(step, R.id.putphone, "13800000001");
		// The code must be requested before it is read: smsCode returns what the server sent to
		// that phone on this tap.
		click(step, R.id.get_Authcode);
		type(step, R.id.putmessage, server().smsCode("13800000001"));
		click(step, next);
		// Returns the screen started by the step's next button, or null when the code was refused
		// and nothing started.
		return follow();
	}

	static boolean logsIn(String pw) {
		LoginActivity a = start(LoginActivity.class);
		enter(a, "13800000001", pw);
		// A successful login finishes the login screen, so isFinishing stands for success; a
		// refused one stays open with an error toast.
		return a.isFinishing();
	}

	@Test
	public void avatarTapOffersTheUploadChoices() {
		HomeActivity home = my("13800000001", "123456");
		click(home, R.id.consumer_icon);
		// The avatar tap shows a popup with the take-photo, choose-from-album and cancel choices.
		assertTrue(texts(popup()).containsAll(java.util.List.of("拍照", "从相册选择", "取消")));
	}

	@Test
	public void changeLoginPassword() {
		click(my("13800000001", "123456"), R.id.safety_setting);
		Activity again = verified(R.id.alterlog_layout, R.id.alter_next);
		assertTrue(again instanceof AgainAlterPassActivity);
		// Alpha 255 means the title bar's parent background is fully opaque on this screen.
		assertEquals(255, ((View) again.findViewById(R.id.comm_title).getParent()).getBackground().getAlpha());
		type(again, R.id.putpass, "654321");
		type(again, R.id.putpass_again, "654321");
		click(again, R.id.submitbtn);
		assertEquals("密码修改成功", toast());
		// Success closes both screens of the chain: the new-password screen, and the code screen
		// reached through its static instance.
		assertTrue(again.isFinishing() && AlterPassActivity.instance.isFinishing());
		// Afterwards the old password is refused and the new one accepted.
		assertFalse(logsIn("123456"));
		assertEquals("用户名或密码错误", toast());
		assertTrue(logsIn("654321"));
	}

	@Test
	public void passwordRules() {
		login();
		AlterPassActivity alter = start(AlterPassActivity.class);
		type(alter, R.id.putphone, "13800000001");
		// A code the server never sent is refused with a toast, and no next screen is started.
		type(alter, R.id.putmessage, "000000");
		click(alter, R.id.alter_next);
		assertEquals("验证码错误", toast());
		assertNull(follow());
		// Opened directly, without a verified code, the second screen checks its input in this
		// order: empty, shorter than 6 characters ("12345" has 5), then mismatch.
		AgainAlterPassActivity again = start(AgainAlterPassActivity.class);
		click(again, R.id.submitbtn);
		assertEquals("密码不能为空", toast());
		type(again, R.id.putpass, "12345");
		click(again, R.id.submitbtn);
		assertEquals("密码长度小于6位", toast());
		type(again, R.id.putpass, "123456");
		type(again, R.id.putpass_again, "123457");
		click(again, R.id.submitbtn);
		assertEquals("两次密码输入不一致", toast());
		type(again, R.id.putpass_again, "123456");
		click(again, R.id.submitbtn);
		// Valid matching input reaches the server, whose reply is a failure; the stored password
		// stays the seed one.
		assertEquals("修改失败", toast());
		assertEquals("123456", server().data.users.get(1001).info.optString("password"));
	}

	@Test
	public void setPayPasswordAndPayByCard() throws Exception {
		click(my("13800000001", "123456"), R.id.safety_setting);
		// The same SMS chain as for the login password, entered through the pay-password row.
		Activity again = verified(R.id.setpaypas_layout, R.id.setpay_next);
		type(again, R.id.putpass, "112233");
		type(again, R.id.putpass_again, "112233");
		click(again, R.id.submitbtn);
		assertEquals("支付密码设置成功", toast());
		// Builds an immediate-buy order of one product 101 with three gateway calls in this order:
		// add to now-buy, load checkout, submit bill. The bill number from the last reply ties the
		// payment screen to that order.
		call("cart.cart.nowBuy", "{productId:101,amount:1}");
		call("bill.checkout.load", "{act:'now_buy'}");
		String bill = call("bill.billSubmit.add", "{act:'now_buy'}").getJSONObject("data").getString("bill_no");
		// The extras are what the success screen reads for a freshly submitted order; 17.80 is the
		// same order total that the balance history shows as -17.8.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), OrderSubmitSuccessActivity.class).setAction("sumit_order").putExtra("act", "now_buy")
				.putExtra("bill_no", bill).putExtra("bill_payable", "¥17.80").putExtra("order_pay_style", "在线支付");
		OrderSubmitSuccessActivity pay = start(OrderSubmitSuccessActivity.class, i);
		ListView pays = pay.findViewById(R.id.pay_listview);
		// Selects the payment row at position 2 before paying through the online pay button.
		pays.performItemClick(null, 2, 2);
		// A wrong pay password is refused, then the right one pays, both through the same dialog
		// flow.
		assertEquals("支付密码错误", payByCard(pay, "666666"));
		assertEquals("支付成功", payByCard(pay, "112233"));
		assertTrue(texts(pay.findViewById(android.R.id.content)).contains("恭喜您，订单支付成功!"));
		// On the server, the order's payStatus is 2 and user 1001's balance is 182.2, compared
		// within 0.001 because it is a double.
		assertEquals(2, server().data.orders.get(bill).payStatus);
		assertEquals(182.2, server().data.users.get(1001).balance, 0.001);
	}

	/**
	 * Taps the online pay button, fills card 8800000001 and the given password into the latest
	 * alert dialog, and confirms. It returns the toast the reply produced, which depends on settle
	 * having waited for that reply.
	 */
	static String payByCard(Activity pay, String pw) {
		click(pay, R.id.pay_online_btn);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((TextView) d.findViewById(R.id.put_cartnumber)).setText("8800000001");
		((TextView) d.findViewById(R.id.put_pasword)).setText(pw);
		d.findViewById(R.id.sure_tv).performClick();
		settle();
		return toast();
	}

	@Test
	public void profileSavedAndReadBack() {
		click(my("13800000001", "123456"), R.id.personage_data);
		PersonalDataActivity data = followTo(PersonalDataActivity.class);
		assertTrue(((RadioButton) data.findViewById(R.id.man_radiobutton)).isChecked());
		type(data, R.id.nickname_edit, "张小三");
		((RadioButton) data.findViewById(R.id.woman_radiobutton)).setChecked(true);
		click(data, R.id.save_btn);
		assertEquals("保存成功", toast());
		assertTrue(data.isFinishing());
		// The save must go out as POST, which the server records per scope.
		assertEquals("POST", server().method.get("customer.center.userInformation"));
		// A newly started screen reads the profile back from the server, not from the edited
		// screen.
		data = start(PersonalDataActivity.class);
		assertTrue(texts(data.findViewById(android.R.id.content)).contains("张小三"));
		assertTrue(((RadioButton) data.findViewById(R.id.woman_radiobutton)).isChecked());
		// Female is stored as sex 2.
		assertEquals(2, server().data.users.get(1001).info.optInt("sex"));
	}

	@Test
	public void refusedProfileStaysOpenWithTheEdits() {
		login();
		PersonalDataActivity data = start(PersonalDataActivity.class);
		type(data, R.id.nickname_edit, "张小三");
		// "zhang" is not an email address, so saving stops at the format check.
		type(data, R.id.e_mail_edit, "zhang");
		click(data, R.id.save_btn);
		assertEquals("邮箱格式不正确", toast());
		// A refusal keeps the screen open with the typed nickname, and the server keeps the seed
		// nickname.
		assertFalse(data.isFinishing());
		assertEquals("张小三", ((TextView) data.findViewById(R.id.nickname_edit)).getText().toString());
		assertEquals("小张", server().data.users.get(1001).info.optString("nickName"));
	}

	@Test
	public void balanceHistoryPagesWithDecimals() throws Exception {
		login();
		// Ten card payments of one product 101 each. With them the balance history holds 11 rows:
		// ten payments and, after them, one recharge row.
		for (int n = 0; n < 10; n++) {
			call("cart.cart.nowBuy", "{productId:101,amount:1}");
			call("bill.checkout.load", "{act:'now_buy'}");
			String bill = call("bill.billSubmit.add", "{act:'now_buy'}").getJSONObject("data").getString("bill_no");
			call("common.paytype.zdpay", "{cardNo:'8800000001',payPwd:'666666',bill_no:'" + bill + "'}");
		}
		HomeActivity home = my("13800000001", "123456");
		click(home, R.id.balance_layout);
		PointDetailActivity log = followTo(PointDetailActivity.class);
		ListView rows = log.findViewById(R.id.integral_data_listview);
		// The footer is the load-more row, so subtracting footers counts data rows; the first page
		// holds 10.
		assertEquals(10, rows.getAdapter().getCount() - rows.getFooterViewsCount());
		// Each payment row shows the order total as -17.8.
		assertTrue(texts(rows.getAdapter().getView(0, null, rows)).contains("-17.8"));
		// Selects the last loaded row, then tells the list's scroll listener the scroll stopped,
		// which makes it load the next page.
		rows.setSelection(10);
		settle();
		shadowOf(rows).getOnScrollListener().onScrollStateChanged(rows, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		settle();
		assertEquals(11, rows.getAdapter().getCount() - rows.getFooterViewsCount());
		// The 11th row (index 10) is the recharge entry.
		assertTrue(texts(rows.getAdapter().getView(10, null, rows)).contains("账户充值"));
		// The same screen class, opened from the points entry, lists points; its first row carries
		// 17.
		click(home, R.id.integral_layout);
		log = followTo(PointDetailActivity.class);
		rows = log.findViewById(R.id.integral_data_listview);
		assertTrue(texts(rows.getAdapter().getView(0, null, rows)).contains("17"));
	}

	@Test
	public void balancePageThatFailedLoadsOnTheNextScroll() throws Exception {
		for (int n = 1; n <= 20; n++) {
			// Logs 20 entries of -1 to -20. The list shows newest first, so row 0 is entry 20 and
			// row 10 is entry 10.
			server().data.log(server().data.users.get(1001), 1, -n, "订单支付 " + n);
		}
		HomeActivity home = my("13800000001", "123456");
		click(home, R.id.balance_layout);
		ListView rows = followTo(PointDetailActivity.class).findViewById(R.id.integral_data_listview);
		assertEquals(10, rows.getAdapter().getCount() - rows.getFooterViewsCount());
		// Points the gateway at a port that was just freed by closing its socket, so the page-two
		// request is refused. The finally block restores the setting so the retry and later calls
		// reach the server again.
		String gateway = System.getProperty("shop.gateway");
		java.net.ServerSocket closed = new java.net.ServerSocket(0);
		closed.close();
		System.setProperty("shop.gateway", "http://127.0.0.1:" + closed.getLocalPort() + "/api/wdh/gateway.php");
		try {
			scrollToEnd(rows);
		} finally {
			System.setProperty("shop.gateway", gateway);
		}
		// The failed page toasts and adds no rows.
		assertEquals("加载失败", toast());
		assertEquals(10, rows.getAdapter().getCount() - rows.getFooterViewsCount());
		// A second scroll must retry page two rather than treat it as loaded, giving 20 rows.
		scrollToEnd(rows);
		assertEquals(20, rows.getAdapter().getCount() - rows.getFooterViewsCount());
		assertTrue(texts(row(rows, 10)).contains("订单支付 10"));
		// Appending rows does not jump the list back to the top.
		assertTrue(rows.getFirstVisiblePosition() > 0);
	}

	@Test
	public void openMemberCard() {
		HomeActivity home = my("13800000002", "abcdef");
		// User 1002 has no member card yet, so the entry carries the open-card label.
		assertEquals("开卡", ((TextView) home.findViewById(R.id.huiyuan)).getText().toString());
		click(home, R.id.huiyuan);
		OpenCardActivity open = followTo(OpenCardActivity.class);
		type(open, R.id.open_edit_mobile, "13800000002");
		click(open, R.id.open_btn_open);
		// A missing name is refused before anything is sent.
		assertEquals("请输入姓名", toast());
		type(open, R.id.open_edit_name, "李四");
		type(open, R.id.open_edit_passwd, "778899");
		click(open, R.id.open_btn_open);
		assertEquals("开卡成功", toast());
		assertTrue(open.isFinishing());
		assertEquals("POST", server().method.get("customer.appcard.open"));
		// The card password must not appear in any log line.
		for (ShadowLog.LogItem item : ShadowLog.getLogs())
			assertFalse(item.msg, item.msg.contains("778899"));
		// Card 8800000002 is now linked to user 1002 on the server.
		assertEquals(1002, server().data.cards.get("8800000002").optInt("user"));
		open = start(OpenCardActivity.class);
		type(open, R.id.open_edit_mobile, "13800000002");
		type(open, R.id.open_edit_name, "李四");
		type(open, R.id.open_edit_passwd, "778899");
		click(open, R.id.open_btn_open);
		// A second card for the same user is refused with the already-opened toast.
		assertEquals("您已开通会员卡", toast());
	}

	@Test
	public void browserRoutesProductLink() {
		click(my("13800000001", "123456"), R.id.cardVoucher_layout);
		WebViewResActivity web = followTo(WebViewResActivity.class);
		WebView view = web.findViewById(R.id.res_webview);
		// The card-and-coupon entry loads the shop's wap page for that subsite.
		assertEquals("http://shop.example/wap/member/card_coupon.php?subsite=wap", shadowOf(view).getLastLoadedUrl());
		String cookies = CookieManager.getInstance().getCookie("http://shop.example/");
		// The login cookies are set for the shop domain: the phone as identifier, and the mall
		// name.
		assertTrue(cookies, cookies.contains("WANSONSHOP_IDENTIFIER=13800000001") && cookies.contains("JALLERO_MALL_NAME=朝阳店"));
		// A goods-101.html link is not loaded in the web view; it starts the product screen with
		// productID "101" taken from the path.
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://shop.example/wap/goods-101.html");
		Intent next = shadowOf(web).getNextStartedActivity();
		assertEquals(Product_detailsActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("101", next.getStringExtra("productID"));
	}

	@Test
	public void pageAsksBeforeItGetsTheLocation() {
		login();
		WebViewResActivity web = start(WebViewResActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), WebViewResActivity.class).putExtra("URL", "http://shop.example/wap/article-1.html"));
		WebView view = web.findViewById(R.id.res_webview);
		List<String> answers = new ArrayList<>();
		// Records each answer as "origin allow", so both the values and their order can be
		// checked.
		GeolocationPermissions.Callback callback = (origin, allow, retain) -> answers.add(origin + " " + allow);
		shadowOf(view).getWebChromeClient().onGeolocationPermissionsShowPrompt("http://maps.test/", callback);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// No answer is given until the user picks one, and the dialog names the asking origin.
		assertTrue(answers.isEmpty());
		assertTrue(shadowOf(ask).getMessage().toString().contains("http://maps.test/"));
		// Refusing answers false for that origin; a second prompt, accepted, answers true.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		settle();
		assertEquals(Arrays.asList("http://maps.test/ false"), answers);
		shadowOf(view).getWebChromeClient().onGeolocationPermissionsShowPrompt("http://shop.example/", callback);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals("http://shop.example/ true", answers.get(1));
	}

	@Test
	public void browserWithoutAnAddressShowsTheErrorText() {
		WebViewResActivity web = start(WebViewResActivity.class);
		// Without a URL extra, the error text shows and the web view is gone.
		assertEquals(View.VISIBLE, web.findViewById(R.id.erro_txt).getVisibility());
		assertEquals(View.GONE, web.findViewById(R.id.res_webview).getVisibility());
	}
}
