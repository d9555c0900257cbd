/*
 * Checks the address book screens against a fresh test server, logged in as user 1001, whose seed
 * book holds one address: 张三's, the default. Tests tap rows made by the list adapter and pick
 * regions from the three-level popup. They read results both from the screen and from the server's
 * live record for the user. Returns from the form are replayed with resume, and paging, 10 per
 * page, with scrollToEnd.
 */
package com.jallero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import com.jallero.jinnong.R;
import com.jallero.server.ShopData;
import com.jallero.shop.activitys.MyAddressAdminActivity;
import com.jallero.shop.activitys.ShippingAddressActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AddressBookTest {
	/**
	 * The server's own record for 1001, so its addrs list shows a change as soon as the server
	 * makes it.
	 */
	ShopData.User user;

	@Before
	public void setUp() {
		user = AppDriver.freshServer().data.users.get(1001);
		AppDriver.login();
	}

	MyAddressAdminActivity admin() {
		return AppDriver.start(MyAddressAdminActivity.class);
	}

	static View row(MyAddressAdminActivity admin, int pos) {
		// Each call makes a fresh row view with its listeners; to see the state after a change,
		// call it again rather than reuse an earlier view.
		return AppDriver.row((ListView) admin.findViewById(R.id.address_list), pos);
	}

	/**
	 * Clicks row pos of the given list in the latest popup, then waits for the next level's
	 * regions to arrive.
	 */
	static void pick(int listId, int pos) {
		((ListView) AppDriver.popup().findViewById(listId)).performItemClick(null, pos, pos);
		AppDriver.settle();
	}

	@Test
	public void addThroughPickerAndFindItListed() {
		MyAddressAdminActivity admin = admin();
		AppDriver.click(admin, R.id.add_address_btn);
		ShippingAddressActivity form = AppDriver.followTo(ShippingAddressActivity.class);
		AppDriver.type(form, R.id.consignee_name_edit, "王五");
		AppDriver.type(form, R.id.modile_edit, "13900000003");
		AppDriver.type(form, R.id.indetail_address_edit, "科技园1号");
		AppDriver.click(form, R.id.sheng_edit_layout);
		// Province index 2, city 1 and district 0 make 广东省-深圳市-南山区 in the seed regions.
		pick(R.id.sheng_address_list, 2);
		pick(R.id.city_address_list, 1);
		pick(R.id.qu_address_list, 0);
		assertEquals("广东省-深圳市-南山区", AppDriver.texts(form.findViewById(R.id.sheng_edit)).get(0));
		AppDriver.click(form, R.id.save_btn);
		assertEquals("保存成功", AppDriver.toast());
		assertTrue(form.isFinishing());
		// Back on the list, the screen reloads, and the new address is the second row, after the
		// seed one.
		AppDriver.resume(admin);
		assertTrue(AppDriver.texts(row(admin, 1)).contains("广东省-深圳市-南山区-科技园1号"));
		assertEquals(2, user.addrs.size());
	}

	@Test
	public void editAnAddress() {
		MyAddressAdminActivity admin = admin();
		row(admin, 0).findViewById(R.id.edit_tv).performClick();
		ShippingAddressActivity form = AppDriver.followTo(ShippingAddressActivity.class);
		// The form opens prefilled with the row's region.
		assertEquals("北京市-北京市-朝阳区", AppDriver.texts(form.findViewById(R.id.sheng_edit)).get(0));
		AppDriver.type(form, R.id.indetail_address_edit, "建国路100号");
		AppDriver.click(form, R.id.save_btn);
		AppDriver.resume(admin);
		assertEquals("建国路100号", user.addrs.get(0).optString("address"));
		// Editing replaces the address in place, so the book still holds one.
		assertEquals(1, user.addrs.size());
		assertTrue(AppDriver.texts(row(admin, 0)).contains("北京市-北京市-朝阳区-建国路100号"));
	}

	@Test
	public void makeDefaultThenDeleteTheRowAboveIt() {
		// Now three addresses: the seed one at index 0, 李雷 at 1 and 韩梅 at 2.
		AppDriver.server().data.addAddress(user, "李雷", "13900000004", 2, 201, 20101, "世纪大道1号");
		AppDriver.server().data.addAddress(user, "韩梅", "13900000005", 2, 201, 20102, "衡山路2号");
		MyAddressAdminActivity admin = admin();
		row(admin, 1).findViewById(R.id.isDefault_Layout).performClick();
		AppDriver.settle();
		// Making row 1 the default clears the flag on the seed address.
		assertEquals(1, user.addrs.get(1).optInt("isDefault"));
		assertEquals(0, user.addrs.get(0).optInt("isDefault"));
		assertEquals(View.VISIBLE, row(admin, 1).findViewById(R.id.isDefault_textview).getVisibility());
		// Deleting row 0, confirmed in the dialog, removes the seed address; 李雷 moves to the top
		// and keeps the default.
		row(admin, 0).findViewById(R.id.delete_tv).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.settle();
		assertEquals("删除成功", AppDriver.toast());
		assertEquals(2, user.addrs.size());
		AppDriver.resume(admin);
		assertEquals("李雷", user.addrs.get(0).optString("custName"));
		assertEquals(1, user.addrs.get(0).optInt("isDefault"));
		assertEquals(0, user.addrs.get(1).optInt("isDefault"));
	}

	@Test
	public void emptyNameRefused() {
		ShippingAddressActivity form = AppDriver.start(ShippingAddressActivity.class);
		AppDriver.type(form, R.id.modile_edit, "13900000003");
		AppDriver.type(form, R.id.indetail_address_edit, "科技园1号");
		AppDriver.click(form, R.id.save_btn);
		// Without a consignee name the save is refused, the form stays open and nothing is added.
		assertEquals("请输入收货人信息", AppDriver.toast());
		assertFalse(form.isFinishing());
		assertEquals(1, user.addrs.size());
	}

	/** Ten more addresses, so the list has a second page (张三's stays the default). */
	void tenMore() {
		// i from 2 to 11 gives the phones 13900000012 to 13900000021, making eleven addresses in
		// all, one more than a page.
		for (int i = 2; i <= 11; i++)
			AppDriver.server().data.addAddress(user, "收货人" + i, "139000000" + (10 + i), 2, 201, 20101, "世纪大道" + i + "号");
	}

	static String firstText(MyAddressAdminActivity admin, int pos) {
		return AppDriver.texts(row(admin, pos)).get(0);
	}

	/** The number of address rows (the load-more footer left out). */
	static int count(MyAddressAdminActivity admin) {
		ListView list = (ListView) admin.findViewById(R.id.address_list);
		return list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	@Test
	public void makeDefaultOnPageTwoThenScrollAgain() throws Exception {
		tenMore();
		MyAddressAdminActivity admin = admin();
		ListView list = (ListView) admin.findViewById(R.id.address_list);
		// After two scrolls both pages are listed, 11 rows.
		AppDriver.scrollToEnd(list);
		AppDriver.scrollToEnd(list);
		assertEquals(11, count(admin));
		// Row 10 is the only address on page two.
		row(admin, 10).findViewById(R.id.isDefault_Layout).performClick();
		AppDriver.settle();
		assertEquals(1, user.addrs.get(10).optInt("isDefault"));
		// After the change, the list starts over from page one: 张三 is still first and only 10 rows
		// show.
		assertEquals("张三", firstText(admin, 0));
		assertEquals(10, count(admin));
		AppDriver.scrollToEnd(list);
		// Scrolling loads page two again, and row 10 now shows the default mark.
		assertEquals(11, count(admin));
		assertEquals(View.VISIBLE, row(admin, 10).findViewById(R.id.isDefault_textview).getVisibility());
	}

	@Test
	public void makeDefaultOnPageTwoThenComeBack() throws Exception {
		tenMore();
		MyAddressAdminActivity admin = admin();
		AppDriver.scrollToEnd((ListView) admin.findViewById(R.id.address_list));
		row(admin, 10).findViewById(R.id.isDefault_Layout).performClick();
		AppDriver.settle();
		// Returning to the screen keeps the change, and the old default is cleared.
		AppDriver.resume(admin);
		assertEquals(1, user.addrs.get(10).optInt("isDefault"));
		assertEquals(0, user.addrs.get(0).optInt("isDefault"));
	}

	@Test
	public void deleteThenScrollToAnEmptyLastPage() throws Exception {
		tenMore();
		MyAddressAdminActivity admin = admin();
		// Deleting one of eleven leaves 10 on the server and 9 rows on screen, so page two is then
		// empty.
		row(admin, 1).findViewById(R.id.delete_tv).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.settle();
		AppDriver.scrollToEnd((ListView) admin.findViewById(R.id.address_list));
		// The empty page keeps the list visible with its 9 rows.
		assertEquals(View.VISIBLE, admin.findViewById(R.id.address_list).getVisibility());
		assertEquals(9, count(admin));
	}

	@Test
	public void pageTwoAfterItFailedOnce() throws Exception {
		tenMore();
		MyAddressAdminActivity admin = admin();
		ListView list = (ListView) admin.findViewById(R.id.address_list);
		// Page two fails while offline and toasts; once back online, the same scroll loads it.
		AppDriver.offline(true);
		AppDriver.scrollToEnd(list);
		assertEquals("加载失败", AppDriver.toast());
		AppDriver.offline(false);
		AppDriver.scrollToEnd(list);
		assertEquals(11, count(admin));
	}

	@Test
	public void placesWithoutSubregionsAfterAnEarlierList() throws Exception {
		// Adds a city with no districts under region 3 and a province with no cities.
		AppDriver.server().data.regions.put(303, new JSONObject().put("id", 303).put("name", "佛山市").put("parent", 3).put("level", 2));
		AppDriver.server().data.regions.put(4, new JSONObject().put("id", 4).put("name", "海南省").put("parent", 0).put("level", 1));
		ShippingAddressActivity form = AppDriver.start(ShippingAddressActivity.class);
		AppDriver.click(form, R.id.sheng_edit_layout);
		// Picks province index 2, then its first city, which fills the district list, then 佛山市 at
		// index 2, which has no districts.
		pick(R.id.sheng_address_list, 2);
		pick(R.id.city_address_list, 0);
		pick(R.id.city_address_list, 2);
		// Gives late replies 100 ms of looper time. The district list must be empty, not left
		// holding the first city's districts.
		AppDriver.wait(100);
		assertEquals(List.of(), AppDriver.texts(AppDriver.popup().findViewById(R.id.qu_address_list)));
		// Province index 3 is the one added above, and its city list must be empty likewise.
		pick(R.id.sheng_address_list, 3);
		AppDriver.wait(100);
		assertEquals(List.of(), AppDriver.texts(AppDriver.popup().findViewById(R.id.city_address_list)));
	}
}
