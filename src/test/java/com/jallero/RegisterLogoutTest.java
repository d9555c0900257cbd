/*
 * Robolectric tests cover registration from the login screen, the user agreement, password
 * recovery by SMS code and logout, all against a fresh fake server set up per test. Helpers open
 * the registration screen, fill its four fields and log out through the "my" tab's confirm dialog.
 * Tests read the code the server issued through smsCode() and check both toasts and the server's
 * last request per method, so refused input can be shown to have sent nothing.
 */
package com.jallero;

import static com.jallero.AppDriver.click;
import static com.jallero.AppDriver.follow;
import static com.jallero.AppDriver.server;
import static com.jallero.AppDriver.start;
import static com.jallero.AppDriver.toast;
import static com.jallero.AppDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.jallero.core.StoreHelper;
import com.jallero.jinnong.R;
import com.jallero.jinnong.Welcome;
import com.jallero.shop.activitys.AlterPassActivity;
import com.jallero.shop.activitys.CartActivity;
import com.jallero.shop.activitys.FindPasswordAvitity;
import com.jallero.shop.activitys.HomeActivity;
import com.jallero.shop.activitys.LoginActivity;
import com.jallero.shop.activitys.RegistrationActivity;
import com.jallero.shop.activitys.UserRegistProtocolActivity;
import com.jallero.util.SaveUserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Step 04: register from the login screen, the agreement, find-password, logout. */
@RunWith(RobolectricTestRunner.class)
public class RegisterLogoutTest {
	/**
	 * An unregistered number: the fresh server holds only two users, and this one is not among
	 * them.
	 */
	private static final String PHONE = "13900000009";

	@Before
	public void setUp() {
		AppDriver.freshServer();
	}

	private static RegistrationActivity registration() {
		LoginActivity login = start(LoginActivity.class);
		// Registration is reached only through the login screen's link, so follow() returns the
		// screen it started.
		click(login, R.id.fast_register);
		return (RegistrationActivity) follow();
	}

	/**
	 * Types phone, SMS code, password and repeated password in that order into the registration
	 * form.
	 */
	private static void fill(Activity a, String phone, String code, String pwd, String again) {
		type(a, R.id.Mobile_number, phone);
		type(a, R.id.regis_edit_security, code);
		type(a, R.id.regis_edit_passwd, pwd);
		type(a, R.id.regis_edit_passwd_again, again);
	}

	@Test
	public void registerShowsTheNewUserThenAnotherAccountLogsIn() {
		RegistrationActivity reg = registration();
		type(reg, R.id.Mobile_number, PHONE);
		click(reg, R.id.get_Authcode);
		// After a code is requested, the button turns into a 60-second resend countdown.
		assertEquals("重新发送(60)", ((TextView) reg.findViewById(R.id.get_Authcode)).getText().toString());
		// The code is read back from the fake server rather than fixed, so the test always enters
		// the one actually issued.
		String code = server().smsCode(PHONE);
		fill(reg, PHONE, code, "pass123", "pass123");
		click(reg, R.id.register_btn);
		assertEquals("注册成功", toast());
		HomeActivity home = (HomeActivity) follow();
		// Registration leads straight to home with no further screen queued.
		assertNull(follow());
		assertEquals(PHONE, ((TextView) home.findViewById(R.id.mobile_number_tv)).getText().toString());
		int id = SaveUserInfo.getInstance().getUser(reg).getUserId();
		assertEquals(PHONE, server().data.users.get(id).name());
		assertEquals("POST", server().method.get("customer.login.userRegister"));
		// Registration also logs the new user in, sending their new id as pcustID in the sync
		// request.
		assertEquals(id, server().last.get("customer.login.syncapp").optInt("pcustID"));
		logout(home);
		AppDriver.login("13800000001", "123456");
		// After logout and a login as the other account, the stored userId is 1001 and not the
		// registered user's id.
		assertEquals(1001, new StoreHelper(reg).getInteger("userId"));
	}

	@Test
	public void agreementOpensFromTheRegistrationScreen() {
		RegistrationActivity reg = registration();
		click(reg, R.id.user_protocol);
		assertTrue(AppDriver.texts(follow().getWindow().getDecorView()).contains("用户协议"));
	}

	@Test
	public void screenRefusesAShortPhoneAndUnequalPasswords() {
		RegistrationActivity reg = registration();
		fill(reg, "1390000", "123456", "pass123", "pass123");
		// A seven-digit phone is refused locally by both the code button and the register button.
		click(reg, R.id.get_Authcode);
		assertEquals("手机号码不正确", toast());
		click(reg, R.id.register_btn);
		assertEquals("手机号码不正确", toast());
		fill(reg, PHONE, "123456", "pass123", "pass124");
		click(reg, R.id.register_btn);
		assertEquals("两次密码不一致", toast());
		// Neither refusal reached the server: no code request and no registration request were
		// recorded.
		assertNull(server().last.get("customer.dxyz.getCode"));
		assertNull(server().last.get("customer.login.userRegister"));
	}

	@Test
	public void serverRefusesAWrongCodeAndATakenPhone() {
		RegistrationActivity reg = registration();
		type(reg, R.id.Mobile_number, PHONE);
		click(reg, R.id.get_Authcode);
		// Picks a code certain to differ from the real one: "111111" if the server issued
		// "000000", otherwise "000000".
		String wrong = server().smsCode(PHONE).equals("000000") ? "111111" : "000000";
		fill(reg, PHONE, wrong, "pass123", "pass123");
		click(reg, R.id.register_btn);
		assertEquals("验证码错误", toast());
		assertNull(follow());
		// The failed registration added no user; the server still has its two starting accounts.
		assertEquals(2, server().data.users.size());
		type(reg, R.id.Mobile_number, "13800000001");
		// Waiting 61 seconds lets the 60-second resend countdown run out so the code button works
		// again.
		AppDriver.wait(61000);
		click(reg, R.id.get_Authcode);
		// A code request for an already registered number is refused by the server.
		assertEquals("该手机号已注册", toast());
	}

	@Test
	public void forgottenPasswordIsRecoveredByPhoneAndCode() {
		String phone = "13800000002";
		LoginActivity login = start(LoginActivity.class);
		click(login, R.id.find_password);
		Activity alter = follow();
		assertTrue(alter instanceof AlterPassActivity);
		type(alter, R.id.putphone, phone);
		click(alter, R.id.get_Authcode);
		String code = server().smsCode(phone);
		// Enters a code certain to be wrong, by the same rule as in the registration test, before
		// the right one.
		type(alter, R.id.putmessage, code.equals("000000") ? "111111" : "000000");
		click(alter, R.id.alter_next);
		assertEquals("验证码错误", toast());
		assertNull(follow());
		type(alter, R.id.putmessage, code);
		click(alter, R.id.alter_next);
		Activity again = follow();
		type(again, R.id.putpass, "newpass");
		type(again, R.id.putpass_again, "newpass");
		click(again, R.id.submitbtn);
		Activity found = follow();
		assertTrue(found instanceof FindPasswordAvitity);
		click(found, R.id.fanhuishouyeID);
		Activity back = follow();
		AppDriver.enter(back, phone, "abcdef");
		// The old password now fails, and the new one is accepted, closing the login screen.
		assertEquals("用户名或密码错误", toast());
		AppDriver.enter(back, phone, "newpass");
		assertTrue(back.isFinishing());
	}

	private static void logout(HomeActivity home) {
		click(home, R.id.tab_4);
		click(home, R.id.exit_login);
		// In this dialog the negative button confirms the logout, as the login screen that follows
		// shows.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppDriver.settle();
		assertTrue(follow() instanceof LoginActivity);
	}

	@Test
	public void logoutClearsTheUserAndTheCartCount() {
		AppDriver.login();
		AppDriver.addToCart(101);
		AppDriver.addToCart(201);
		start(CartActivity.class).finish();
		HomeActivity home = start(HomeActivity.class);
		// Two different goods in the cart show as a badge count of 2.
		assertEquals("2", HomeActivity.cart_goods_num.getText().toString());
		logout(home);
		assertTrue(home.isFinishing());
		assertNull(SaveUserInfo.getInstance().getUser(home));
		// Logout clears the saved user and resets the stored userId to 0, and the server records
		// the logout for user 1001.
		assertEquals(0, new StoreHelper(home).getInteger("userId"));
		assertEquals(1001, server().last.get("customer.login.logout").optInt("pcustID"));
		start(Welcome.class);
		// With no user saved, the start screen opens login after its three-second delay.
		AppDriver.wait(3000);
		assertTrue(follow() instanceof LoginActivity);
		server().data.users.get(1002).mall = 1;
		AppDriver.login("13800000002", "abcdef");
		start(HomeActivity.class);
		// After another account logs in, the badge is hidden, so the old account's count doesn't
		// carry over.
		assertEquals(View.GONE, HomeActivity.cart_goods_num.getVisibility());
	}
}
