/*
 * Robolectric tests for the order list, order details, cancelling, buying again and merchant
 * completion of orders. Orders come from OrderPayTest.order, which submits good 101 x2 through
 * server calls, and tests read the returned server Order, whose state changes as the screens act
 * on it. Merchant tests log in on the verification screen with a numeric merchant number, then
 * complete an order by typing its number or by scanning the barcode shown on a pickup order's
 * details screen. A system property points the camera at a PNG file.
 */
package com.jallero;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jallero.jinnong.R;
import com.jallero.server.ShopData;
import com.jallero.shop.activitys.HomeActivity;
import com.jallero.shop.activitys.IndentCancelActivity;
import com.jallero.shop.activitys.IndentTuoTouActivity;
import com.jallero.shop.activitys.MipcaActivityCapture;
import com.jallero.shop.activitys.MyOrderActivity;
import com.jallero.shop.activitys.OrderDetailsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** Step 12: my orders by state, details, cancel, buy again, merchant verification of pickup orders. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyOrderTest {
	@Before
	public void setUp() {
		AppDriver.freshServer();
		AppDriver.login();
	}

	static ListView list(MyOrderActivity a) {
		return a.findViewById(R.id.indent_goods_list);
	}

	/**
	 * Opens details straight from the billNo extra, without going through the list.
	 */
	static OrderDetailsActivity details(String no) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), OrderDetailsActivity.class).putExtra("billNo", no);
		return AppDriver.start(OrderDetailsActivity.class, i);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void ordersByTab() throws Exception {
		// An unpaid online order (pay type 2) and a cash-on-delivery order (pay type 1). The all
		// tab shows both, radioButton1 only the unpaid one, radioButton2 the cash one, and
		// radioButton4 nothing.
		ShopData.Order unpaid = OrderPayTest.order(2, false), cod = OrderPayTest.order(1, false);
		MyOrderActivity a = AppDriver.start(MyOrderActivity.class);
		assertEquals(2, list(a).getCount());
		((RadioButton) a.findViewById(R.id.radioButton1)).setChecked(true);
		AppDriver.settle();
		assertEquals(1, list(a).getCount());
		List<String> row = AppDriver.texts(list(a).getChildAt(0));
		// ¥30.60 is 2 × ¥12.80 = ¥25.60 plus the ¥5.00 delivery fee asserted on the details
		// screen.
		assertTrue(row.toString(), row.contains(unpaid.no) && row.contains("待支付") && row.contains("¥30.60"));
		((RadioButton) a.findViewById(R.id.radioButton2)).setChecked(true);
		AppDriver.settle();
		assertTrue(AppDriver.texts(list(a).getChildAt(0)).contains(cod.no));
		((RadioButton) a.findViewById(R.id.radioButton4)).setChecked(true);
		AppDriver.settle();
		assertEquals(View.VISIBLE, a.findViewById(R.id.order_null_layout).getVisibility());
		assertEquals(View.GONE, list(a).getVisibility());
	}

	@Test
	public void detailsWithMoneyRows() throws Exception {
		ShopData.Order o = OrderPayTest.order(2, false);
		MyOrderActivity a = AppDriver.start(MyOrderActivity.class);
		list(a).performItemClick(list(a).getChildAt(0), 0, 0);
		OrderDetailsActivity d = AppDriver.followTo(OrderDetailsActivity.class);
		assertArrayEquals(new String[] { "张三", "北京市北京市朝阳区建国路99号", "¥5.00", "¥30.60", "待支付", o.no },
				new String[] { text(d, R.id.claim_goods_ren), text(d, R.id.claim_goods_address), text(d, R.id.deliver_feePaid), text(d, R.id.totalPaid),
						text(d, R.id.state), text(d, R.id.indent_number) });
		assertTrue(AppDriver.texts(d.findViewById(R.id.indent_goods_list)).containsAll(List.of("红富士苹果", "x2", "¥12.80", "¥16.00")));
		// A delivered order has no pickup barcode; cameraOnBarcode reads this image only for
		// pickup orders.
		assertEquals(View.GONE, d.findViewById(R.id.tiaoma_layout).getVisibility());
	}

	@Test
	public void cancelUnpaidOrder() throws Exception {
		MyOrderActivity orders = AppDriver.start(MyOrderActivity.class);
		// The list is started while there are no orders, so the one row asserted at the end can
		// only come from a reload.
		assertEquals(View.VISIBLE, orders.findViewById(R.id.order_null_layout).getVisibility());
		ShopData.Order o = OrderPayTest.order(2, false);
		OrderDetailsActivity d = details(o.no);
		AppDriver.click(d, R.id.cancel_order);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否取消订单？", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
		// The dialog's confirm button reuses the id cancel_order of the screen's own button.
		dialog.findViewById(R.id.cancel_order).performClick();
		AppDriver.settle();
		assertEquals("订单取消成功", AppDriver.toast());
		assertEquals("cancelled", o.state);
		AppDriver.followTo(MyOrderActivity.class);
		assertEquals("the open order list reloads on the refresh broadcast", 1, list(orders).getCount());
	}

	@Test
	public void tapOnTheLoadingRowOpensNothingAndAFailedPageKeepsTheOrders() throws Exception {
		// Six orders fill a first page of five plus the loading row, so position 5 is the loading
		// row and tapping it must start nothing.
		for (int i = 0; i < 6; i++)
			OrderPayTest.order(1, false);
		MyOrderActivity a = AppDriver.start(MyOrderActivity.class);
		assertEquals("5 orders and the loading row", 6, list(a).getCount());
		list(a).performItemClick(null, 5, 5);
		assertNull(AppDriver.follow());
		AppDriver.offline(true);
		// Page two fails while offline; the orders already shown must stay, and the next scroll
		// asks for that page again, giving six orders.
		AppDriver.scrollToEnd(list(a));
		AppDriver.offline(false);
		assertEquals("加载失败", AppDriver.toast());
		assertEquals(View.VISIBLE, list(a).getVisibility());
		AppDriver.scrollToEnd(list(a));
		assertEquals("the failed page is asked for again", 6, list(a).getCount() - list(a).getFooterViewsCount());
	}

	/** Closes the screens as Android does when they are left, then waits until the Volley queues are back to the given count. */
	static void closeAndCheckQueues(int before, Activity... screens) {
		// Waits for an exact return to the count taken before the screens opened, stricter than
		// the at-most checks in the other test classes.
		for (Activity screen : screens)
			AppDriver.close(screen);
		AppDriver.until(() -> AppDriver.volleyQueues() == before);
	}

	@Test
	public void orderScreensStopTheirImageQueuesWhenClosed() throws Exception {
		OrderPayTest.order(1, false);
		// Counted before any order screen opens, so closeAndCheckQueues can wait for this exact
		// count.
		int before = AppDriver.volleyQueues();
		MyOrderActivity a = AppDriver.start(MyOrderActivity.class);
		list(a).performItemClick(list(a).getChildAt(0), 0, 0);
		OrderDetailsActivity d = AppDriver.followTo(OrderDetailsActivity.class);
		// The list screen is still alive under the details screen; its row's image strip opens the
		// goods screen, the third screen with image queues.
		list(a).getChildAt(0).findViewById(R.id.images_layout).performClick();
		Activity goods = AppDriver.followTo(com.jallero.shop.activitys.OrderProductCheckActivity.class);
		assertTrue(AppDriver.volleyQueues() > before);
		closeAndCheckQueues(before, goods, d, a);
	}

	@Test
	public void buyAgain() throws Exception {
		OrderPayTest.order(1, false);
		MyOrderActivity a = AppDriver.start(MyOrderActivity.class);
		list(a).getChildAt(0).findViewById(R.id.buy_again).performClick();
		AppDriver.settle();
		assertEquals("商品已加入购物车", AppDriver.toast());
		// Buying again puts the order's two units of good 101 back into the cart.
		assertEquals(2, AppDriver.server().data.cart("u1001").general.get(101)[0]);
	}

	static void merchantLogin(String no) {
		// Types the merchant number and the password 888888 into the verification login.
		AppDriver.enter(AppDriver.start(IndentCancelActivity.class), no, "888888");
	}

	@Test
	public void merchantFinishesTypedOrder() throws Exception {
		ShopData.Order o = OrderPayTest.order(1, false);
		merchantLogin("E9001");
		// A number with a letter is refused before any login, and no screen is started for it.
		assertEquals("商号必须为数字", AppDriver.toast());
		merchantLogin("9001");
		IndentTuoTouActivity t = AppDriver.followTo(IndentTuoTouActivity.class);
		AppDriver.type(t, R.id.indent_tt_number, o.no);
		AppDriver.click(t, R.id.indent_tt_button);
		assertEquals(View.VISIBLE, ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tt_success).getVisibility());
		assertEquals("done", o.state);
		// A second completion of the same order is refused because its state is already done.
		AppDriver.click(t, R.id.indent_tt_button);
		assertEquals("订单已完成，不能妥投", AppDriver.toast());
	}

	/** Points the scan screen's camera at the pickup barcode of the order's details screen. */
	static void cameraOnBarcode(String no) throws Exception {
		// The barcode bitmap is drawn over white on an ARGB_8888 bitmap, so transparent pixels
		// read as white, then written as a PNG temp file whose path the shop.camera property hands
		// to the scan screen.
		Bitmap code = ((BitmapDrawable) ((ImageView) details(no).findViewById(R.id.tiaoma_img)).getDrawable()).getBitmap();
		Bitmap shot = Bitmap.createBitmap(code.getWidth(), code.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas screen = new Canvas(shot);
		screen.drawColor(Color.WHITE);
		screen.drawBitmap(code, 0, 0, null);
		File frame = File.createTempFile("barcode", ".png");
		try (FileOutputStream out = new FileOutputStream(frame)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.setProperty("shop.camera", frame.getPath());
	}

	@Test
	public void merchantFinishesScannedPickupBarcode() throws Exception {
		ShopData.Order o = OrderPayTest.order(1, true);
		cameraOnBarcode(o.no);
		merchantLogin("9001");
		IndentTuoTouActivity t = AppDriver.followTo(IndentTuoTouActivity.class);
		AppDriver.click(t, R.id.indent_tt_scan);
		Activity scan = AppDriver.follow();
		// Robolectric does not return results on its own, so the scan screen's result code and
		// data are passed back to the completion screen as if it had finished.
		shadowOf(t).receiveResult(new Intent(t, MipcaActivityCapture.class), shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
		assertEquals(o.no, text(t, R.id.indent_tt_number));
		AppDriver.click(t, R.id.indent_tt_button);
		assertEquals("done", o.state);
		System.clearProperty("shop.camera");
	}

	@Test
	public void homeScanShowsTheScannedText() throws Exception {
		ShopData.Order o = OrderPayTest.order(1, true);
		cameraOnBarcode(o.no);
		HomeActivity home = AppDriver.start(HomeActivity.class);
		AppDriver.click(home, R.id.scan);
		Activity scan = AppDriver.follow();
		shadowOf(home).receiveResult(new Intent(home, MipcaActivityCapture.class), shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
		// The home scan shows the decoded text, here the order number, after the prefix 扫描结果:.
		assertEquals("扫描结果:" + o.no, AppDriver.toast());
		System.clearProperty("shop.camera");
	}
}
