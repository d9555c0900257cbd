/*
 * Fetches the delivery, shipping, payment and invoice details of the user's last order and caches
 * them in a private preference store named LastOrderRel. The HTTP POST runs synchronously inside
 * the constructor, on the calling thread. Reply values are flattened into keys of the form
 * group.field, and both the instance getter and the static getter read those keys back from the
 * cache. The exist flag records whether usable cached data is known to be present after the
 * request.
 */
package com.jallero.trade;

import android.content.Context;
import android.content.Intent;

import com.jallero.core.HttpClientHelper;
import com.jallero.core.HttpRequestInstance;
import com.jallero.core.ServiceRequest;
import com.jallero.core.StoreHelper;
import com.jallero.pages.LoginPage;
import com.jallero.shop.activitys.CheckOrderActivity;
import com.jallero.shop.activitys.LoginActivity;
import com.jallero.util.DeviceInfo;
import com.jallero.util.JsonUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.json.JSONException;
import org.json.JSONObject;

public class LastOrderInfo {
	private Context context;
	private StoreHelper store;
	/**
	 * Set to true after a 304 or a fully handled 200, and to false after a 404 or any thrown
	 * error. Other status codes leave it false from construction.
	 */
	private boolean exist = false;
	
	/**
	 * The instance store and the static reader both open this same preference file.
	 */
	private static final String SHARE_REFS_NAME = "LastOrderRel";
	
	public LastOrderInfo(Context context) {
		this.context = context;
		store = new StoreHelper(context,SHARE_REFS_NAME,Context.MODE_PRIVATE);
		// Construction does network I/O, so every new LastOrderInfo makes a fresh request.
		this.requestLastOrderRel();
	}
	
	// 请求上次订单的配送、支付、发票等信息并缓存到本地
	private void requestLastOrderRel() {
		ServiceRequest srq = new ServiceRequest();
		srq.setScope("getLastOrderInfo");
		srq.setCachable(false);
		srq.putParams("api","YOUR_API_ID");
		srq.putParams("ver","2.0");
		DeviceInfo deviceInfo = new DeviceInfo(context);
		String devInfo = deviceInfo.getBaseStr();
		String userId = String.valueOf(LoginPage.getUserid(context));
		srq.putParams("req","YOUR_REQ_KEY");
		HashMap<String, Object> requestParams = new HashMap<String, Object>();
		requestParams.put("userId",LoginPage.getUserid(context));
		requestParams.put("userName",LoginPage.getUsername(context));
		requestParams.put("token", LoginPage.getUserToken(context));
		// The cached orderTime is sent along, and a 304 reply is taken to mean the cache is still
		// current.
		requestParams.put("orderTime", store.getInteger("orderTime"));
		try {
			srq.putParams("param", JsonUtil.MapToJSON(requestParams));
			HttpRequestInstance request = new HttpRequestInstance();
			request.setHttpRequestURL(srq.getScope());
			request.setHttpRequestMethod(HttpPost.METHOD_NAME);
			request.setHttpRequestParams(srq.getParam());
			request.setHttpResponse(HttpClientHelper.getHttpClient().execute(request.getHttpRequestInstance()));
			int retCode = request.getHttpResponseStatusCode();
			if(retCode == 304) {
				exist = true;
			} else if(retCode == 404) {
				exist = false;
			} else if(retCode == 200) {
				String retJSON = request.getHttpResponseString();
				JSONObject obj = new JSONObject(retJSON);
				JSONObject data = obj.getJSONObject("data");
				// orderTime is saved before the groups are read, so a later parse failure can
				// leave it updated while some groups stay stale.
				store.setInteger("orderTime", data.getInt("orderTime"));
				String[] fields = {"delivery","shipping","payment","invoice"};
				for(String jsonKey : fields) {
					// If any of the four groups is missing, getJSONObject throws, and the catch
					// below sets exist to false.
					JSONObject jsonObject = data.getJSONObject(jsonKey);
					Iterator<?> it = jsonObject.keys();
					String fieldKey;
					while(it.hasNext()) {
						String strFieldKey = (String) it.next();
						// For example, key type inside payment is stored as payment.type.
						fieldKey = jsonKey + "." + strFieldKey;
						Object fieldValue = jsonObject.get(strFieldKey);
						// Only String, Integer and decimal (Double, stored as float) values are
						// stored. Other types are skipped, and keys absent from the reply keep
						// their old cached values.
						if(fieldValue instanceof String) store.setString(fieldKey, (String) fieldValue);
						else if(fieldValue instanceof Integer) store.setInteger(fieldKey, (Integer) fieldValue);
						else if(fieldValue instanceof Double) store.setFloat(fieldKey, ((Double) fieldValue).floatValue());
					}
				}
				exist = true;
			} else {
				// Any other status is expected to carry data.errorCode in its JSON body. exist is
				// not changed here.
				String retJSON = request.getHttpResponseString();
				JSONObject obj = new JSONObject(retJSON);
				JSONObject data = obj.getJSONObject("data");
				int errorCode = data.getInt("errorCode");
				// 登录失效，跳转到登录页面
				if(errorCode == 2000020005)
				{
						Intent intent = new Intent();
						intent.putExtra("unLogin", 1);
						intent.setClass(context, LoginActivity.class);
						context.startActivity(intent);
						// Also closes the checkout screen through its static activityThis
						// reference after starting the login screen.
						CheckOrderActivity.activityThis.finish();
				}
				
			}
		} catch(JSONException e) {
			exist = false;
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			exist = false;
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			exist = false;
			e.printStackTrace();
		} catch (IOException e) {
			exist = false;
			e.printStackTrace();
		} catch (Throwable e) {
			exist = false;
			e.printStackTrace();
		}
	}
	
	/**
	 * Keys use the flattened form written above, for example payment.type.
	 */
	public Object getLastRelByKey(String key) {
		return store.getValueByKey(key);
	}
	
	public boolean ifExist() {
		return exist;
	}
	
	/**
	 * Reads the same cache without creating an instance, so no network request is made.
	 */
	public static Object getLastRelByKey(String key,Context context) {
		StoreHelper store = new StoreHelper(context,SHARE_REFS_NAME,Context.MODE_PRIVATE);
		return store.getValueByKey(key);
	}
}
