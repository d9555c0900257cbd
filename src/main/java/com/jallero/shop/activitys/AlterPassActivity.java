/*
 * First step of changing the password: the user asks for an SMS code for a phone number, then
 * submits the phone number and code for identity verification. A code-200 verification reply opens
 * AgainAlterPassActivity. Asking for a code starts a 60-second countdown on mHandler that keeps
 * the button disabled until it runs out, whether or not the request succeeds. Both requests are
 * built the same way: a ServiceRequest with a scope and parameters is handed to a fresh HttpUtils,
 * and its callback shows a progress dialog while it runs. The static instance lets the next screen
 * close this one once the password is changed.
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
import com.jallero.core.StoreHelper;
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

public class AlterPassActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Assigned in onCreate and never cleared in this class, so it refers to the most recently
	 * created instance.
	 */
	public static AlterPassActivity instance=null;
	private EditText putphone, putmessage;
	private TextView get_Authcode, alter_next;
	private Intent intent;
	/**
	 * Seconds left on the resend countdown; decremented once per tick and restored to 60 when it
	 * reaches zero.
	 */
	private int lastTime = 60;// 重新获取验证码的时间
	private StoreHelper storeHelper;
	private HttpUtils httpUtils;
	private int userId;
	private MyProgressDialog myProgressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zd_verify_identity_layout);
		ShopApplication.getApplicationInstance().addActivity(this);
		setTitleContent("修改密码");
		instance=this;
		storeHelper = new StoreHelper(this);
		userId =storeHelper.getInteger("userId");
		initView();
	}

	/**
	 * 初始化组件
	 */
	private void initView() {
		get_Authcode = (TextView) findViewById(R.id.get_Authcode);
		get_Authcode.setOnClickListener(this);
		alter_next = (TextView) findViewById(R.id.alter_next);
		alter_next.setOnClickListener(this);
		putphone = (EditText) findViewById(R.id.putphone);
		putmessage = (EditText) findViewById(R.id.putmessage);
		// One Intent is reused; custAuthenticationJson sets its target class before each start,
		// and it carries no extras.
		intent = new Intent();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.get_Authcode:
//			获取验证码
			if(putphone.getText().toString().length()>11){
				Toast.makeText(this, "手机号码有误", Toast.LENGTH_SHORT).show();
				break;
			}
			// The first tick runs at once, disabling the button before the code request is even
			// sent.
			mHandler.sendEmptyMessage(257);
//			发送验证码
			obtainMessage(putphone.getText().toString());

			break;
		case R.id.alter_next:
//			下一步
            if(TextUtils.isEmpty(putphone.getText().toString())){
				Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
				break;
			}
			if(TextUtils.isEmpty(putmessage.getText().toString())){
				Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
				break;
			}
			// Exactly six characters are required; their content is not checked.
			if(putmessage.getText().toString().length()!=6){
				Toast.makeText(this, "验证码要为6位为效数字", Toast.LENGTH_SHORT).show();
				break;
			}
			try {
				Map<String, Object>params=new HashMap<String, Object>();
				params.put("mobile", putphone.getText().toString());
				// The entered code travels under the dxyz key alongside the phone number.
				params.put("dxyz", putmessage.getText().toString());
				ServiceRequest request=new ServiceRequest(this);
				request.setScope("customer.customer.custAuthentication");
				request.setParam(params);
				httpUtils=new HttpUtils(this);
				httpUtils.setHttpRequestURL();
				httpUtils.setHttpRequestParams(request);
				httpUtils.get(new custAuthenticationJson());
				Log.i("发送会员身份验证请求参数=="+httpUtils.getHttpRequestParams());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * UI线程公用Handler
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// mHandler is created with the activity on the main thread, so these ticks may change
			// the views directly.
			switch (msg.what) {
			case 257:
				updataTime();
				// Each tick shows the current value and then decrements it. The first tick shows
				// 60 and leaves 59, and the tick that shows 1 drops it to 0, so the else branch
				// restores the button in that same tick. The visible counts therefore run from 60
				// down to 2 over about 59 seconds.
				if (lastTime > 0) {// lastTime大于0则反复连续调用获取验证码布局
					get_Authcode.setClickable(false);
					get_Authcode.setBackgroundDrawable(getResources().getDrawable(R.drawable.zd_authcode_style_false));
					get_Authcode.setTextColor(getResources().getColor(R.color.no_selected_color));
					mHandler.sendEmptyMessageDelayed(257, 1000);
				} else { // lastTime等于0则显示获取验证码布局
					get_Authcode.setText(R.string.getAuthcode);
					get_Authcode.setTextSize(14);
					get_Authcode.setBackgroundDrawable(getResources().getDrawable(R.drawable.zd_exit_select_false));
					get_Authcode.setTextColor(getResources().getColor(R.color.black));
					lastTime = 60;
					// Drops any still-queued tick before the button is made clickable again.
					mHandler.removeMessages(257);
					get_Authcode.setClickable(true);
				}
				break;
			default:
				break;
			}
		}

		// 更新获取时间
		private void updataTime() {
			get_Authcode.setText("重新发送(" + lastTime + ")");
			lastTime--;
		}
	};
	
	
	/**
	 * 发送短信验证码
	 */
	private void obtainMessage(String CellPhone){
		// Any exception while building or sending is caught without a log, and the countdown
		// already started keeps running.
		try {
			Map<String, Object>params=new HashMap<String, Object>();
			params.put("mobile", CellPhone);
			params.put("type", "login");
			ServiceRequest request=new ServiceRequest(this);
			request.setScope("customer.dxyz.getCode");
			request.setParam(params);
			httpUtils=new HttpUtils(this);
			httpUtils.setHttpRequestURL();
			httpUtils.setHttpRequestParams(request);
			httpUtils.get(new MessageResponseHandler());
			Log.i("验证身份获取验证码的请求参数===params=="+httpUtils.getHttpRequestParams());
		} catch (Exception e) {
		}
	}
	
	
	/**
	 * 发送短信验证码请求回调
	 */
	class MessageResponseHandler extends JsonHttpResponseHandler{
		private MyProgressDialog myProgressDialog;

		@Override
		public void onStart() {
			super.onStart();
			myProgressDialog=new MyProgressDialog(AlterPassActivity.this);
			myProgressDialog.show();
		}

		@Override
		public void onFinish() {
			super.onFinish();
			myProgressDialog.cancel();
		}
		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			Log.i("验证身份获取验证码的返回数据=========="+"response=========="+response);
			try {
				// On code 200 the toast text comes from data.message, and on any other code from
				// the top-level message; if that message is absent, nothing is shown.
				if (response.getInt("code")==200) {
//					提示验证码发送成功
					if (response.has("data")) {
						JSONObject dataobj = response.getJSONObject("data");
						if (dataobj.has("message")) {
							Toast.makeText(AlterPassActivity.this, dataobj.getString("message"), Toast.LENGTH_SHORT).show();
						}
					}
				}else{
//					提示错误
					if (response.has("message")) {
						Toast.makeText(AlterPassActivity.this, response.getString("message"), Toast.LENGTH_SHORT).show();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		
		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			// Transport or HTTP failures show the shared errorRequest string.
			Toast.makeText(AlterPassActivity.this, R.string.errorRequest, Toast.LENGTH_SHORT).show();
		}
	}
	
	private class custAuthenticationJson extends JsonHttpResponseHandler{
		private MyProgressDialog myProgressDialog;

		@Override
		public void onStart() {
			super.onStart();
			myProgressDialog=new MyProgressDialog(AlterPassActivity.this);
			myProgressDialog.show();
		}

		@Override
		public void onFinish() {
			super.onFinish();
			myProgressDialog.cancel();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			Log.i("发送会员身份验证请求响应=response="+response);
			try {
				// Only code 200 moves on to the second step; the phone number and code are not
				// passed along.
				if (response.getInt("code")==200) {
					intent.setClass(AlterPassActivity.this, AgainAlterPassActivity.class);
					startActivity(intent);
				}else{
					if (response.has("message")) {
						Toast.makeText(AlterPassActivity.this, response.getString("message"), Toast.LENGTH_SHORT).show();
					}else{
						// Without a server message, a generic failure text is shown instead.
						Toast.makeText(AlterPassActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			Log.i("发送会员身份验证请求响应=errorResponse="+errorResponse);
			Toast.makeText(AlterPassActivity.this, "验证失败", Toast.LENGTH_SHORT).show();
		}
		
	}

}
