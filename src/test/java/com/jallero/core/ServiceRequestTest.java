/*
 * Robolectric tests of ServiceRequest: the JSON param that setParam builds from the stored
 * session, mall and user; the transReq key; and the per-key checksum cache in table t_checksum.
 * sent() builds a goods.list request with page 1 through the Context constructor and parses the
 * "param" entry it produced.
 */
package com.jallero.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.jallero.trade.User;
import com.jallero.util.SaveUserInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class ServiceRequestTest {
	private final Context ctx = RuntimeEnvironment.getApplication();

	private JSONObject sent() throws Exception {
		// The Context constructor is used so that setParam can add the stored sessionId, mallID
		// and saved user.
		ServiceRequest req = new ServiceRequest(ctx);
		req.setScope("goods.list");
		HashMap<String, Object> values = new HashMap<String, Object>();
		values.put("page", 1);
		req.setParam(values);
		return new JSONObject(req.getParam().get("param"));
	}

	private static User user(int id, String name) {
		User user = new User();
		user.setUserId(id);
		user.setUserName(name);
		return user;
	}

	@Test
	public void setParamAddsUserOnlyForSavedNonZeroUserAndAlwaysSessionAndStore() throws Exception {
		StoreHelper store = new StoreHelper(ctx);
		store.setString("sessionId", "sess1");
		store.setInteger("mallID", 3);

		JSONObject p = sent();
		// With no saved user there are no user fields at all, while token and session_id both
		// carry sessionId, and an unset mallareaID reads as 0.
		assertFalse(p.has("userId") || p.has("userName") || p.has("pcustID") || p.has("custID"));
		assertEquals(1, p.getInt("page"));
		assertEquals("sess1", p.getString("token"));
		assertEquals("sess1", p.getString("session_id"));
		assertEquals(3, p.getInt("mallID"));
		assertEquals(0, p.getInt("mallareaID"));

		// A saved user with id 0 counts as no user.
		SaveUserInfo.getInstance().setUser(user(0, "nobody"), ctx);
		assertFalse(sent().has("userId"));

		SaveUserInfo.getInstance().setUser(user(7, "ann"), ctx);
		p = sent();
		assertEquals(7, p.getInt("userId"));
		assertEquals(7, p.getInt("pcustID"));
		assertEquals("ann", p.getString("userName"));
		assertEquals("ann", p.getString("custID"));
		assertEquals("sess1", p.getString("session_id"));
	}

	@Test
	public void transReqLeavesOutReqAndLt() {
		ServiceRequest a = new ServiceRequest();
		a.setScope("goods.list");
		a.putParams("param", "{}");
		a.putParams("req", "r1");
		a.putParams("lt", "1");
		ServiceRequest b = new ServiceRequest();
		b.setScope("goods.list");
		b.putParams("param", "{}");
		b.putParams("req", "r2");
		// req and lt are left out of the 16-hex-digit key, so the two requests share it; a
		// different param changes it.
		assertEquals(a.getTransReq(), b.getTransReq());
		assertTrue(a.getTransReq().matches("[0-9a-f]{16}"));
		b.putParams("param", "{\"page\":2}");
		assertNotEquals(a.getTransReq(), b.getTransReq());
	}

	@Test
	public void writeCacheKeepsOneRowPerKeyAndUpdatesIt() {
		ServiceRequest req = new ServiceRequest();
		req.setScope("goods.list");
		req.putParams("param", "{}");
		// There is no row for this key yet, so the result is null.
		assertNull(req.getCheckSum(ctx));

		req.writeCache(ctx, "c1");
		assertEquals("c1", req.getCheckSum(ctx));
		req.writeCache(ctx, "c2");
		assertEquals("c2", req.getCheckSum(ctx));

		Entity[] rows = new DBHelper(ctx).query("SELECT * FROM t_checksum WHERE transReq = ?", new String[] { req.getTransReq() });
		// The second write updated the key's row instead of adding one, and the tag column holds
		// the scope.
		assertEquals(1, rows.length);
		assertEquals("goods.list", rows[0].getFieldValue("tag"));
	}
}
