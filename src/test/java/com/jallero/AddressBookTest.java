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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AddressBookTest {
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
		return AppDriver.row((ListView) admin.findViewById(R.id.address_list), pos);
	}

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
		pick(R.id.sheng_address_list, 2);
		pick(R.id.city_address_list, 1);
		pick(R.id.qu_address_list, 0);
		assertEquals("广东省-深圳市-南山区", AppDriver.texts(form.findViewById(R.id.sheng_edit)).get(0));
		AppDriver.click(form, R.id.save_btn);
		assertEquals("保存成功", AppDriver.toast());
		assertTrue(form.isFinishing());
		AppDriver.resume(admin);
		assertTrue(AppDriver.texts(row(admin, 1)).contains("广东省-深圳市-南山区-科技园1号"));
		assertEquals(2, user.addrs.size());
	}

	@Test
	public void editAnAddress() {
		MyAddressAdminActivity admin = admin();
		row(admin, 0).findViewById(R.id.edit_tv).performClick();
		ShippingAddressActivity form = AppDriver.followTo(ShippingAddressActivity.class);
		assertEquals("北京市-北京市-朝阳区", AppDriver.texts(form.findViewById(R.id.sheng_edit)).get(0));
		AppDriver.type(form, R.id.indetail_address_edit, "建国路100号");
		AppDriver.click(form, R.id.save_btn);
		AppDriver.resume(admin);
		assertEquals("建国路100号", user.addrs.get(0).optString("address"));
		assertEquals(1, user.addrs.size());
		assertTrue(AppDriver.texts(row(admin, 0)).contains("北京市-北京市-朝阳区-建国路100号"));
	}

	@Test
	public void makeDefaultThenDeleteTheRowAboveIt() {
		AppDriver.server().data.addAddress(user, "李雷", "13900000004", 2, 201, 20101, "世纪大道1号");
		AppDriver.server().data.addAddress(user, "韩梅", "13900000005", 2, 201, 20102, "衡山路2号");
		MyAddressAdminActivity admin = admin();
		row(admin, 1).findViewById(R.id.isDefault_Layout).performClick();
		AppDriver.settle();
		assertEquals(1, user.addrs.get(1).optInt("isDefault"));
		assertEquals(0, user.addrs.get(0).optInt("isDefault"));
		assertEquals(View.VISIBLE, row(admin, 1).findViewById(R.id.isDefault_textview).getVisibility());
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
		assertEquals("请输入收货人信息", AppDriver.toast());
		assertFalse(form.isFinishing());
		assertEquals(1, user.addrs.size());
	}
}
