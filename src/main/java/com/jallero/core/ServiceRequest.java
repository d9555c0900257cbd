/*
 * Holds one request's scope, its string parameters and any files to upload, and derives a cache
 * key from them. setParam adds user, token and mall fields to the caller's map and stores the
 * whole map as JSON under "param". getTransReq hashes the scope together with the parameters into
 * a 16-character key, which getCheckSum and writeCache use to read or upsert a row in t_checksum.
 */
package com.jallero.core;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.jallero.trade.User;
import com.jallero.util.DeviceInfo;
import com.jallero.util.JsonUtil;
import com.jallero.util.SaveUserInfo;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class ServiceRequest implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Set only by the one-argument constructor; setParam passes it to the stored-data helpers it
	 * uses.
	 */
	protected Context context;
	private String scope;
	private Map<String, String> param;
	private Map<String, File> upfiles;
	private boolean cachable = true;
	private boolean isNewWay;

	public ServiceRequest() {
		param = new HashMap<String, String>();
	}

	public ServiceRequest(Context context) {
		super();
		this.context = context;
		param = new HashMap<String, String>();
	}

	/**
	 * 是否需要缓存
	 */
	public boolean isCachable() {
		return cachable;
	}

	public void setCachable(boolean cachable) {
		this.cachable = cachable;
	}

	/**
	 * 附件上传时使用
	 * 
	 * @param upFiels
	 */
	public void setUpFiles(Map<String, File> upFiels) {
		this.upfiles = upFiels;
	}

	public String getScope() {
		return scope;
	}

	public Map<String, File> getUpFiles() {
		return this.upfiles;
	}

	public void setScope(String name) {
		this.scope = name;
	}

	public Map<String, String> getParam() {
		return this.param;
	}

	/**
	 * The caller's map is changed in place; the user fields are added only for a user whose id is
	 * not 0, and userId and pcustID both get that id.
	 */
	public void setParam(Map<String, Object> values) throws JSONException {
		User user = SaveUserInfo.getInstance().getUser(context);
		if (user == null || user.getUserId() == 0) {
		} else {
			values.put("userId", user.getUserId());
			values.put("userName", user.getUserName());
			values.put("pcustID", user.getUserId());
			values.put("custID", user.getUserName());
		}
		DeviceInfo di = new DeviceInfo(context);
		StoreHelper helper = new StoreHelper(context);
		// The token falls back to the IMEI when there is no session id, while session_id is always
		// put with the stored value as it is.
		String sessionID = helper.getString("sessionId");
		if (!TextUtils.isEmpty(sessionID)) {
			values.put("token", sessionID);
		} else {
			values.put("token", di.getIMEI());
		}
		values.put("session_id", sessionID);
		// An int joined with "" is never empty, so mallID and mallareaID are both added every
		// time.
		if (!TextUtils.isEmpty(helper.getInteger("mallID") + ""))
			values.put("mallID", helper.getInteger("mallID"));
		if (!TextUtils.isEmpty(helper.getInteger("mallareaID") + ""))
			values.put("mallareaID", helper.getInteger("mallareaID"));
		// Replaces any earlier "param" entry.
		param.put("param", JsonUtil.MapToJSON(values));
	}

	public void putParams(String key, String value) {
		this.param.put(key, value);
	}

	/**
	 * MD5 32位，截取@8-@24<br>
	 * 地址+参数(key-value)拼接字符串
	 */
	public String getTransReq() {
		// Keys follow HashMap iteration order, each key followed by its value with no separator;
		// scope "a" with {"x":"1"} gives "ax1".
		StringBuffer adUrl = new StringBuffer(scope);
		if (param != null) {
			for (String key : param.keySet()) {
				if (key.equals("req") || key.equals("lt")) {

				} else {

					adUrl.append(key);
					adUrl.append(param.get(key));
				}
			}
		}
		// Characters 8 to 23 of the 32-character hex hash, 16 characters in all.
		return ToolsHelper.md5(adUrl.toString()).substring(8, 24);
	}

	/**
	 * 校验校验码<br>
	 * 
	 * 返回@null表示未抓取, 不返回 @null表示命中校验码
	 * 
	 * @param context
	 */
	public String getCheckSum(Context context) {
		String checkSum = null;
		Entity checkSumEntity = new Entity("t_checksum");
		checkSumEntity.setFieldValue("transReq", getTransReq());

		DBHelper dbHelper = new DBHelper(context);
		try {
			if (dbHelper.fetch(checkSumEntity) != null) {
				// The checksum is read from the same entity that was passed to fetch; a lookup
				// error leaves it null.
				checkSum = (String) checkSumEntity.getFieldValue("checkSum");
			}
		} catch (Exception e) {
		}

		return checkSum;
	}

	/**
	 * 写入校验码数据库
	 * 
	 * @param context
	 * @param checkSum
	 */
	public void writeCache(Context context, String checkSum) {
		Entity entity = new Entity("t_checksum");
		entity.setFieldValue("transReq", getTransReq());

		DBHelper dbHelper = new DBHelper(context);
		try {
			if (dbHelper.fetch(entity) != null) {
				// An existing row gets the new checksum and modified time; a new row also records
				// its creation time and the scope as its tag.
				dbHelper.execute("UPDATE t_checksum SET checkSum = ? , lastModifiedTime = ?  WHERE transReq = ? ", new String[] { checkSum, Long.toString(System.currentTimeMillis()), getTransReq() });
			} else {
				entity.setFieldValue("createTime", Long.toString(System.currentTimeMillis()));
				entity.setFieldValue("checkSum", checkSum);
				entity.setFieldValue("lastModifiedTime", Long.toString(System.currentTimeMillis()));
				entity.setFieldValue("tag", scope);
				dbHelper.insert(entity);
			}
		} catch (Exception e) {
			Log.i("CheckSum", "scope " + scope + " exception " + e.getMessage());
		}
	}

	/**
	 * 获得缓存的根目录
	 */
	public String getCacheDir(Context context) {
		String cacheDir;

		// External storage is used when an SD card is present, and the app's private files
		// directory otherwise.
		if (DeviceInfo.hasSDCard()) {
			cacheDir = Environment.getExternalStorageDirectory().toString() + "/gap/cache/images/";
		} else {
			cacheDir = context.getFilesDir().getAbsolutePath() + "/gap/";
		}

		return cacheDir;
	}

	/**
	 * @param isNewWay
	 *            the isNewWay to set
	 */
	public void setNewWay(boolean isNewWay) {
		this.isNewWay = isNewWay;
	}

	/**
	 * @return the isNewWay
	 */
	public boolean isNewWay() {
		return isNewWay;
	}

}
