/*
 * Checks in the background whether the saved login is still accepted, by posting the given User as
 * JSON to the "checklogin" scope. A 200 reply refreshes the stored userName, userId and token from
 * its "data" object. Any other status clears those three keys and opens the login screen. A
 * network or parse exception leaves stored credentials untouched, because onPostExecute only
 * reacts to the exact result "Faild".
 */
package com.jallero.extern;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.jallero.core.HttpClientHelper;
import com.jallero.core.HttpRequestInstance;
import com.jallero.core.ServiceRequest;
import com.jallero.core.StoreHelper;
import com.jallero.pages.LoginPage;
import com.jallero.shop.activitys.LoginActivity;
import com.jallero.trade.User;
import com.jallero.util.DeviceInfo;
import com.jallero.util.JsonUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 验证登录。
 * 
 */
public class CheckLoginAsync extends AsyncTask<User, Integer, String> {

	/**
	 * Used both off the UI thread (StoreHelper, DeviceInfo) and on it (startActivity), so it must
	 * outlive the task.
	 */
	private Context context;

	public CheckLoginAsync(Context ctx) {
		context = ctx;
	}

	@Override
	protected String doInBackground(User... params) {
		ServiceRequest srq = new ServiceRequest();
		srq.setScope("checklogin");
		srq.putParams("api", "YOUR_API_KEY");
		srq.putParams("ver", "2.0");
		DeviceInfo deviceInfo = new DeviceInfo(context);// 得到设备信息
		String deviceStr = deviceInfo.getBaseStr();// 得到设备信息的字符串

		String userid = String.valueOf(LoginPage.getUserid(context));
		srq.putParams("req", "YOUR_REQ_TOKEN");
		try {

			// Only the first User is serialised; a call with no arguments throws here, which is
			// caught below and ends in the "doInBackground" result.
			srq.putParams("param", JsonUtil.BeanToJSON(params[0]));

			// 处理请求信息
			HttpRequestInstance request = new HttpRequestInstance();
			request.setHttpRequestURL(srq.getScope());
			request.setHttpRequestMethod("POST");
			request.setHttpRequestParams(srq.getParam());

			request.setHttpResponse(HttpClientHelper.getHttpClient().execute(
					request.getHttpRequestInstance()));

			String responseString = request.getHttpResponseString();
			// Only 200 counts as a valid login. A 200 reply whose body lacks "data" or any of the
			// three keys throws JSONException before "OK" is returned, so no partial update
			// reaches the store beyond keys already written.
			if (request.getHttpResponseStatusCode() == 200) {
				JSONObject jo = new JSONObject(responseString);
				jo = jo.getJSONObject("data");
				StoreHelper store = new StoreHelper(context);
				store.setString("userName", jo.getString("userName"));
				store.setInteger("userId", jo.getInt("userId"));
				store.setString("token", jo.getString("token"));
				return "OK";
			} else {
				// This exact spelling is what onPostExecute compares against; changing one side
				// without the other stops the logout path.
				return "Faild";
			}

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		// Reached only after an exception, so a network failure never logs the user out.
		return "doInBackground";

	}

	// 在doInBackground之前执行,做一些初始化操作

	protected void onPreExecute() {
	}

	// 每当调用publishProgress时调用
	protected void onProgressUpdate(Integer... progress) {

	}

	// 任务被取消时调用
	protected void onCancelled() {
		super.onCancelled();
	}

	// 任务执行后调用
	protected void onPostExecute(String result) {

		Intent intent = new Intent();

		// Results "OK" and "doInBackground" both fall through with no action.
		if (result.equals("Faild")) {
			StoreHelper store = new StoreHelper(context);
			store.remove("userName");
			store.remove("userId");
			store.remove("token");
			intent.setClass(context, LoginActivity.class);
			// Required because the context may not be an Activity, and Android refuses
			// startActivity from such a context without a new task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

}
