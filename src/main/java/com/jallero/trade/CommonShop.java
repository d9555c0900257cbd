/*
 * Records the shops used under the current device session in the common_shop table, through
 * DBHelper, one row per storeId. Adding a shop that already has a row only refreshes its
 * createTime. Reading orders rows by createTime descending, so the shop touched most recently
 * comes first. Each call opens its own DBHelper from the stored Context.
 */
package com.jallero.trade;

import android.content.Context;

import com.jallero.core.DBHelper;
import com.jallero.core.Entity;
import com.jallero.http.entity.mime.StoreFront;

import java.util.ArrayList;
import java.util.List;

/**
 * 常购商店记录<br/>
 * 对常购商店记录的添加、清除及查看操作。
 * <p>
 * 根据铺排实体ID排除重复，重复的记录将被重写刷新记录时间，新记录时间排序靠前。
 * 
 */
public class CommonShop {

	private Context context;

	/**
	 * 构造函数，需要上下文来执行读写操作
	 * 
	 * @param ctx
	 */
	public CommonShop(Context ctx) {
		this.context = ctx;
	}

	/**
	 * 添加一条常购商店记录<br/>
	 * 
	 * 如果记录中有该商店的记录，则修改记录时间，如果没有则生成新纪录。
	 * 
	 * @param store
	 *            需要添加的铺排，铺排对象中应包含铺排实体ID及铺排信息
	 */
	public void addCommonShop(StoreFront store) {
		DBHelper DB = new DBHelper(context);
		Entity browser = new Entity("common_shop");
		browser.setFieldValue("sessionId", DB.getDeviceSession());
		// sessionId plus storeId form the lookup key used by fetch below.
		browser.setFieldValue("storeId", store.getStoreId());
		try {
			// A null from fetch means no row exists, so the full shop details are inserted.
			if (DB.fetch(browser) == null) {
				browser.setFieldValue("storeName", store.getStoreName());
				browser.setFieldValue("distance", store.getDistance());
			    browser.setFieldValue("address", store.getStoreAddress());
				browser.setFieldValue("storePhone", store.getStorePhone());
				browser.setFieldValue("distribution", store.getDistribution());
				browser.setFieldValue("createTime",
						Long.toString(System.currentTimeMillis()));
				DB.insert(browser);
			} else {
				// Only createTime is refreshed. Name, distance, address, phone and distribution
				// keep the values from the first insert.
				DB.execute(
						"UPDATE common_shop SET createTime = ? WHERE storeId = ? AND sessionId = ? ",
						new String[] {
								Long.toString(System.currentTimeMillis()),
								Integer.toString(store.getStoreId()),
								DB.getDeviceSession() });
			}
		} catch (Exception e) {
			// Failures are only printed, and the caller is not told that the record was not saved.
			e.printStackTrace();
		}
	}

	/**
	 * 清除所有常购商店记录
	 */
	public void clearCommonShop() {
		DBHelper DB = new DBHelper(context);
		String clearSQL = "DELETE FROM common_shop WHERE sessionId = ?";
		String[] args = { DB.getDeviceSession() };
		DB.execute(clearSQL, args);
	}

	/**
	 * 展示所有常购商店记录
	 * 
	 * @return 按记录时间倒序排列的商店，没有记录时为null
	 */
	public List<StoreFront> getCommonShop() {
		List<StoreFront> storeFrontList = new ArrayList<StoreFront>();
		DBHelper DB = new DBHelper(context);
		// Because re-adding a shop rewrites createTime, that shop moves to the front of this list.
		String sql = "SELECT * FROM common_shop WHERE sessionId = ? ORDER BY createTime DESC";
		String[] args = { DB.getDeviceSession() };
		Entity[] browsers = DB.query(sql, args);
		if (browsers == null) {
			// A null query result gives a null list rather than an empty one, so callers must
			// check for null.
			storeFrontList = null;
		} else {
			for (int i = 0; i < browsers.length; i++) {
				StoreFront storeFront = new StoreFront();
				// storeId and distribution are read back as text and parsed. A non-numeric value
				// throws NumberFormatException out of this method.
				storeFront.setStoreId(Integer.parseInt((String) browsers[i]
						.getFieldValue("storeId")));
				storeFront.setStoreName((String) browsers[i]
						.getFieldValue("storeName"));
				storeFront.setDistance((String) browsers[i]
						.getFieldValue("distance"));
				storeFront.setDistribution(Integer.parseInt((String) browsers[i]
						.getFieldValue("distribution")));
				storeFront.setStoreAddress((String) browsers[i]
						.getFieldValue("address"));
				storeFront.setStorePhone((String) browsers[i]
						.getFieldValue("storePhone"));
				storeFrontList.add(storeFront);
			}
		}
		return storeFrontList;
	}
}
