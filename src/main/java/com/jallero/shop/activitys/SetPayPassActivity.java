/*
 * This screen is the first step of resetting the pay password: the user enters a phone number,
 * requests a verification code and then submits that code. Requesting a code starts a 60-second
 * countdown on the get_Authcode button and sends a "customer.dxyz.getCode" request whose handler
 * only shows the server's message. The countdown runs through mHandler, which posts message 257
 * again each second. Submitting sends the phone number and the 6-character code as
 * "customer.customer.custAuthentication". On code 200 the handler opens AlterPayPassAgainActivity
 * using the intent created in initView.
 */
package com.jallero.shop.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jallero.conf.Log;
import com.jallero.core.ServiceRequest;
import com.jallero.jinnong.R;
import com.jallero.shop.activitys.util.MyProgressDialog;
import com.jallero.shop.application.ShopApplication;
import com.jallero.shop.http.HttpUtils;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 重新设置支付密码
 */
public class SetPayPassActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Created empty in initView and reused by custAuthenticationJson to open the next screen.
	 */
	public Intent intent;
	private TextView setpay_next, get_Authcode;
	private EditText putmessage, putphone;
	private MyProgressDialog myProgressDialog;
	private HttpUtils httpUtils;

	/**
	 * Seconds left in the countdown; it is set back to 60 when it reaches zero.
	 */
	private int lastTime = 60;

	/**
	 * Each message 257 shows the current count and then lowers it by one. For example, from 60 the
	 * button shows 60, 59, … 2 once per second. At the tick that shows 1, lastTime drops to 0 and
	 * the else branch puts back the normal text at once.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 验证码倒计时
			case 257:
				updataTime();
				// The check runs after the decrement, so this branch sees the new value.
				if (lastTime > 0) {
					get_Authcode.setClickable(false);// 验证码按钮不可点击
					get_Authcode.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.zd_authcode_style_false));
					get_Authcode.setTextColor(getResources().getColor(
							R.color.no_selected_color));
					// Posting again with a 1000 ms delay is what drives the countdown.
					mHandler.sendEmptyMessageDelayed(257,
							1000);
				} else {
					get_Authcode.setText(R.string.getAuthcode);
					get_Authcode.setTextSize(14.0f);
					get_Authcode.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.zd_exit_select_false));
					get_Authcode.setTextColor(getResources().getColor(
							R.color.black));
					lastTime = 60;
					// Removes any pending countdown message so the countdown stops fully.
					mHandler.removeMessages(257);
					get_Authcode.setClickable(true);// 验证码按钮可点击
				}
				break;

			default:
				break;
			}
		}

		private void updataTime() {
			get_Authcode.setText("重新发送(" + lastTime + ")");
			lastTime--;
		}
	};
	/**
	 * Set to the newest instance in onCreate and never cleared in this class.
	 */
	public static SetPayPassActivity instance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zd_setpaypass_layout);
		ShopApplication.getApplicationInstance().addActivity(this);
		setTitleContent("支付密码重置");
		instance = this;
		initView();
	}

	/**
	 * 初始化控件
	 * 
	 */
	private void initView() {
		setpay_next = (TextView) findViewById(R.id.setpay_next);
		setpay_next.setOnClickListener(this);
		get_Authcode = (TextView) findViewById(R.id.get_Authcode);
		get_Authcode.setOnClickListener(this);
		putmessage = (EditText) findViewById(R.id.putmessage);
		putphone = (EditText) findViewById(R.id.putphone);
		intent = new Intent();
	}

	/**
	 * 设置view的点击事件
	 * 
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.get_Authcode:
			try {
				String phoneNumber = putphone.getText().toString();
				// The length is only limited from above: an empty field or an 11-digit number
				// passes, while a 12-digit entry shows the toast.
				if (phoneNumber.length() <= 11) {
					// The countdown starts before the request is sent, and it keeps running
					// whatever the response is.
					mHandler.sendEmptyMessage(257);
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("mobile", putphone.getText().toString());
					params.put("type", "login");
					// 获取请求参数
					final ServiceRequest sr = new ServiceRequest(this);
					sr.setScope("customer.dxyz.getCode");
					sr.setParam(params);
					httpUtils = new HttpUtils(this);
					// 设置请求地址
					httpUtils.setHttpRequestURL();
					// 设置公共头文件对象和APP端请求参数
					httpUtils.setHttpRequestParams(sr);

					httpUtils.get(new MessageResponseHandler());
					Log.i("验证身份获取验证码的请求参数===params=="
							+ httpUtils.getHttpRequestParams());
				} else {
					Toast.makeText(this, "手机号码有误", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
			}
			break;

		case R.id.setpay_next:

			// The checks run in this order: phone not empty, code not empty, then code length
			// exactly 6.
			if (TextUtils.isEmpty(putphone.getText().toString())) {
				Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(putmessage.getText().toString())) {
				Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
			} else {
				try {
					// Only the length is checked here, not whether each character is a digit.
					if (putmessage.getText().toString().length() == 6) {
						Map<String, Object> params = new HashMap<String, Object>();
						params.put("mobile", putphone.getText().toString());
						params.put("dxyz", putmessage.getText().toString());
						final ServiceRequest sr = new ServiceRequest(this);
						sr.setScope("customer.customer.custAuthentication");
						sr.setParam(params);

						httpUtils = new HttpUtils(this);
						// 设置请求地址
						httpUtils.setHttpRequestURL();
						// 设置公共头文件对象和APP端请求参数
						httpUtils.setHttpRequestParams(sr);

						httpUtils.get(new custAuthenticationJson());
						Log.i("发送会员身份验证请求参数=="
								+ httpUtils.getHttpRequestParams());
					} else {
						Toast.makeText(this, "验证码要为6位为效数字", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;

		}
	}

	/**
	 * 验证获取验证码的Json请求
	 */
	class MessageResponseHandler extends JsonHttpResponseHandler {
		/**
		 * Each handler instance owns its own dialog, shown in onStart and cancelled in onFinish.
		 */
		private MyProgressDialog myProgressDialog;

		@Override
		public void onStart() {
			super.onStart();
			myProgressDialog = new MyProgressDialog(SetPayPassActivity.this);
			myProgressDialog.show();
		}

		@Override
		public void onFinish() {
			super.onFinish();
			myProgressDialog.cancel();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			Log.i("验证身份获取验证码的返回数据==========response==========" + response);
			try {
				// On code 200 the text comes from data.message; on any other code it comes from
				// the top-level message. If the key is missing, no toast is shown.
				if (response.getInt("code") == 200) {
					if (response.has("data")) {
						JSONObject data = response.getJSONObject("data");
						if (data.has("message")) {
							Toast.makeText(SetPayPassActivity.this,
									data.getString("message"), Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					if (response.has("message")) {
						Toast.makeText(SetPayPassActivity.this,
								response.getString("message"), Toast.LENGTH_SHORT).show();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			// Runs for failures that return a JSON error body and shows the generic errorRequest
			// string.
			super.onFailure(statusCode, headers, throwable, errorResponse);
			Toast.makeText(SetPayPassActivity.this, R.string.errorRequest, Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * 发送会员身份验证情求的Json
	 */
	private class custAuthenticationJson extends JsonHttpResponseHandler {
		private MyProgressDialog myProgressDialog;

		@Override
		public void onStart() {
			super.onStart();
			myProgressDialog = new MyProgressDialog(SetPayPassActivity.this);
			myProgressDialog.show();
		}

		@Override
		public void onFinish() {
			super.onFinish();
			myProgressDialog.cancel();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			Log.i("发送会员身份验证请求响应=response=" + response);
			try {
				// On code 200 the next screen opens on top of this one, because this activity is
				// not finished.
				if (response.getInt("code") == 200) {
					intent.setClass(SetPayPassActivity.this,
							AlterPayPassAgainActivity.class);
					startActivity(intent);

				} else if (response.has("message")) {
					Toast.makeText(SetPayPassActivity.this,
							response.getString("message"), Toast.LENGTH_SHORT).show();
					return;
				} else {
					// Shown when the code is not 200 and the response carries no message.
					Toast.makeText(SetPayPassActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			Log.i("发送会员身份验证请求响应=errorResponse=" + errorResponse);
			// Any request failure that returns a JSON error body shows the same fixed toast,
			// whatever the status code.
			Toast.makeText(SetPayPassActivity.this, "验证失败", Toast.LENGTH_SHORT).show();

		}

	}

}
