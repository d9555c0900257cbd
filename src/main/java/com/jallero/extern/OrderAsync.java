/*
 * Submits an order in the background to the "postorder" scope. A progress dialog is shown before
 * the request and dismissed afterwards. On a 200 reply the order number, passcode and amount are
 * read from "data". onPostExecute opens the success screen, resets the stored "qty" to 0, finishes
 * CheckOrderActivity and clears the application's backend results. Otherwise the server's
 * "message" becomes the error text shown in a toast. The instance fields carry state from
 * doInBackground to onPostExecute, so one instance serves one execution.
 */
package com.jallero.extern;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.jallero.core.HttpClientHelper;
import com.jallero.core.HttpRequestInstance;
import com.jallero.core.ServiceRequest;
import com.jallero.core.StoreHelper;
import com.jallero.pages.LoginPage;
import com.jallero.shop.activitys.CheckOrderActivity;
import com.jallero.shop.activitys.LoginActivity;
import com.jallero.shop.activitys.OrderSubmitSuccessActivity;
import com.jallero.shop.activitys.util.MyProgressDialog;
import com.jallero.shop.application.ShopApplication;
import com.jallero.trade.Order;
import com.jallero.util.DeviceInfo;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderAsync extends AsyncTask<Order, Integer, String> {

	/**
	 * Non-null only after a successful 200 reply; onPostExecute uses this, not its result
	 * argument, to choose between the success and failure paths.
	 */
	private String orderId = null;
	private String passcode = null;
	private String orderAmount = null;

	private String responseString = null;

	private String errorInfo = null;
	private int CodeId = 0;
	private int errorCode = 0;
	private Context context;
	private MyProgressDialog dialog;

	public OrderAsync(Context ctx) {
		context = ctx;
	}

	@Override
	protected String doInBackground(Order... params) {

		ServiceRequest srq = new ServiceRequest();
		srq.setScope("postorder");
		srq.putParams("api", "YOUR_API_KEY");
		srq.putParams("ver", "2.0");
		DeviceInfo deviceInfo = new DeviceInfo(context);// 得到设备信息
		String deviceStr = deviceInfo.getBaseStr();// 得到设备信息的字符串

		String userid = String.valueOf(LoginPage.getUserid(context));
		StoreHelper storeHelper = new StoreHelper(context);

		srq.putParams("req", "YOUR_REQ_TOKEN");
		try {

			// Builds the body by string concatenation, e.g. {"order":<order
			// JSON>,"fingerPrint":"abc","quote_id":"q1","coupon":"C10"}. quote_id and couponCode
			// come from StoreHelper, so they must have been saved earlier in the checkout flow.
			srq.putParams(
					"param",
					"{\"order\":" + params[0].toJSONString()
							+ ",\"fingerPrint\":\""
							+ params[0].getFingerPrint() + "\""
							+ ",\"quote_id\":\""
							+ storeHelper.getString("quote_id") + "\""
							+ ",\"coupon\":\""
							+ storeHelper.getString("couponCode") + "\""
							+ "}");

			// 处理请求信息
			HttpRequestInstance request = new HttpRequestInstance();
			request.setHttpRequestURL(srq.getScope());
			request.setHttpRequestMethod("POST");
			request.setHttpRequestParams(srq.getParam());

			request.setHttpResponse(HttpClientHelper.getHttpClient().execute(
					request.getHttpRequestInstance()));

			responseString = request.getHttpResponseString();

			CodeId = request.getHttpResponseStatusCode();
			if (CodeId == 200) {
				// 创建订单成功

				JSONObject jo = new JSONObject(responseString);
				jo = jo.getJSONObject("data");
				orderId = jo.getString("orderNum");
				passcode = jo.getString("passcode");
				orderAmount = jo.getString("orderAmount");
				return orderId;
			} else {

				JSONObject jo = new JSONObject(responseString);
				jo = jo.getJSONObject("data");
				// Both keys are optional. Without "message", errorInfo stays null, and the toast
				// reads "提交订单失败：null".
				if (jo.has("message")) {
					errorInfo = jo.getString("message");
				}
				if (jo.has("errorCode")) {
					errorCode = jo.getInt("errorCode");
				}
				// 未登录，跳转到登录页面
				if (2000020005 == errorCode) {

					Intent intent = new Intent();
					intent.putExtra("unLogin", 1);
					intent.setClass(context, LoginActivity.class);
					context.startActivity(intent);

					// This runs on the background thread and assumes
					// CheckOrderActivity.activityThis is set; if it is null the exception is
					// caught below, after the login screen has already been started.
					CheckOrderActivity.activityThis.finish();

				}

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
		// Returns null on an exception, or when a non-200 reply has no message. This value is only
		// used as toast text, because success is judged by orderId.
		return errorInfo;

	}

	// 在doInBackground之前执行,做一些初始化操作
	protected void onPreExecute() {
		Loading();
	}

	// 启动“正在提交订单”提示框
	private void Loading() {

		dialog = new MyProgressDialog(context, "正在提交订单...");
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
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
		// The dialog is dismissed on both branches, so onPreExecute must have created it before
		// this runs.
		if (orderId == null) {
			dialog.dismiss();
			Toast.makeText(context, "提交订单失败：" + result, Toast.LENGTH_SHORT)
					.show();
		} else {
			Intent orderSubmitSuccessIntent = new Intent();
			orderSubmitSuccessIntent.putExtra("orderId", result);
			orderSubmitSuccessIntent.setClass(context,
					OrderSubmitSuccessActivity.class);
			context.startActivity(orderSubmitSuccessIntent);
			// 返回信息正确，代表提交成功，清空购物车数据。
			StoreHelper storeHelper = new StoreHelper(context);
			// Resets the stored cart quantity, so anything reading "qty" sees an empty cart after
			// a successful order.
			storeHelper.setInteger("qty", 0);
			// Checked here but not on the not-logged-in path above.
			if (CheckOrderActivity.activityThis != null) {
				CheckOrderActivity.activityThis.finish();
			}
			ShopApplication.getApplicationInstance().clearBackendReqResult();

			dialog.dismiss();
		}
	}

}
