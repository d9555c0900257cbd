/*
 * Keeps a log of products viewed under the current device session in the t_browse table, going
 * through DBHelper. Each method builds its own DBHelper from the stored Context. Rows are keyed by
 * session ID and product ID, so adding a product that is already logged raises its view count and
 * refreshes its time rather than adding a second row. Reading turns each row back into a Product
 * that carries only its ID, name and one image.
 */
package com.jallero.trade;

import android.content.Context;

import com.jallero.core.DBHelper;
import com.jallero.core.Entity;

/**
 * 浏览历史记录<br/>
 * 对浏览过的商品记录进行添加、清除及查看。
 * 
 */
public class BrowserHistory {

	private Context context;

	/**
	 * 构造函数，需要上下文来执行读写操作
	 * 
	 * @param ctx
	 */
	public BrowserHistory(Context ctx) {
		this.context = ctx;
	}

	/**
	 * 添加一个商品浏览记录<br/>
	 * 
	 * 如果记录中有该商品的记录，则修改修改时间并增加浏览次数，如果没有则生成新纪录。
	 * 
	 * @param product
	 *            需要添加的商品，商品对象中应包含商品实体ID，商品名称和商品图片
	 */
	public void addBrowerHistory(Product product) {
		// The lookup entity holds only sessionId and productId, so fetch matches on that pair.
		DBHelper DB = new DBHelper(context);
		Entity browser = new Entity("t_browse");
		browser.setFieldValue("sessionId", DB.getDeviceSession());
		browser.setFieldValue("productId", product.getProductId());
		try {
			// A null from fetch means this session has no row for the product yet, so a full row
			// is inserted.
			if (DB.fetch(browser) == null) {
				browser.setFieldValue("productName", product.getProductName());
				// Only the first album image is stored. With an empty album, productImg is left
				// unset.
				if (product.getDisplayAlbum().length > 0) {
					browser.setFieldValue("productImg",
							product.getDisplayAlbum()[0]);
				}
				browser.setFieldValue("views", 1);
				// Both times are stored as millisecond strings. On insert they are taken from two
				// separate clock reads.
				browser.setFieldValue("createTime",
						Long.toString(System.currentTimeMillis()));
				browser.setFieldValue("lastModified",
						Long.toString(System.currentTimeMillis()));
				DB.insert(browser);
			} else {
				// The views counter is incremented in SQL, so the current count never has to be
				// read first.
				DB.execute(
						"UPDATE t_browse SET lastModified = ?,views=views+1 WHERE productId = ? AND sessionId = ? ",
						new String[] { Long.toString(System.currentTimeMillis()), Integer.toString(product.getProductId()),
								DB.getDeviceSession() });
			}
		} catch (Exception e) {
			// Failures are only printed, and the caller cannot tell whether the record was
			// written.
			e.printStackTrace();
		}
	}

	/**
	 * 清除所有浏览记录
	 */
	public void clearBrowserHistory() {
		DBHelper DB = new DBHelper(context);
		String clearSQL = "DELETE FROM t_browse WHERE sessionId = ?";
		String[] args = { DB.getDeviceSession() };
		DB.execute(clearSQL, args);
	}

	/**
	 * 展示当前设备会话的所有浏览历史记录
	 * 
	 * @return 浏览过的商品，没有记录时为null
	 */
	public Product[] getBrowserProducts() {
		Product[] products;
		DBHelper DB = new DBHelper(context);
		// The query has no ORDER BY, so the row order is whatever the database returns.
		String sql = "SELECT * FROM t_browse WHERE sessionId = ?";
		String[] args = { DB.getDeviceSession() };
		Entity[] browsers = DB.query(sql, args);
		// When query gives null, the method returns null rather than an empty array.
		if (browsers == null) {
			products = null;
		} else {
			products = new Product[browsers.length];
			for (int i = 0; i < browsers.length; i++) {
				products[i] = new Product();
				// productId comes back as text and is parsed. A non-numeric value throws
				// NumberFormatException to the caller.
				products[i].setProductId(Integer
						.parseInt((String) browsers[i].getFieldValue("productId")));
				products[i].setProductName((String) browsers[i].getFieldValue("productName"));
				// The album is rebuilt as a one-element array from the stored first image.
				products[i].setDisplayAlbum(new String[] { (String) browsers[i]
						.getFieldValue("productImg") });
			}
		}
		return products;
	}
}
