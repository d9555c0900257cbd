/*
 * Second step of changing the password: it checks two entered passwords and sends them to the
 * "customer.customer.appCustChangePwd" service. The response handler shows a progress dialog while
 * the request runs and reports the result. On code 200 it closes both this screen and the
 * AlterPassActivity instance that started the flow.
 */
package com.jallero.shop.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jallero.conf.Log;
import com.jallero.core.ServiceRequest;
import com.jallero.jinnong.R;
import com.jallero.pages.LoginPage;
import com.jallero.shop.activitys.util.MyProgressDialog;
import com.jallero.shop.application.ShopApplication;
import com.jallero.shop.http.HttpUtils;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class AgainAlterPassActivity extends BaseActivity implements View.OnClickListener{

	private EditText  putpass,putpass_again;
	private TextView submitbtn;
	/**
	 * Created anew for each submit; it is given its URL, then the request's parameters, then sent
	 * with get.
	 */
	private HttpUtils httpUtils;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zd_alterpass_layout);
		ShopApplication.getApplicationInstance().addActivity(this);
		setTitleContent("修改密码");
		initView();
	}

	/**
	 * 初始化组件
	 */
	private void initView() {
		putpass=(EditText) findViewById(R.id.putpass);
		putpass_again=(EditText) findViewById(R.id.putpass_again);
		submitbtn=(TextView) findViewById(R.id.submitbtn);
		submitbtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
//		提交按钮
		case R.id.submitbtn:
			// Checks run in order, and the first failing one shows its toast and breaks, so no
			// request is sent; e.g. "abc123" and "abc124" pass all four emptiness and length
			// checks but stop at the equality test.
			if(TextUtils.isEmpty(putpass.getText().toString())){
				Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
				break;
			}
			if(putpass.getText().toString().length() < 6){
				Toast.makeText(this, "密码长度小于6位", Toast.LENGTH_SHORT).show();
				break;
			}
			if(TextUtils.isEmpty(putpass_again.getText().toString())){
				Toast.makeText(this, "重复密码不能为空", Toast.LENGTH_SHORT).show();
				break;
			}
			if(putpass_again.getText().toString().length() < 6){
				Toast.makeText(this, "重复密码长度小于6位", Toast.LENGTH_SHORT).show();
				break;
			}
			if(!putpass.getText().toString().equals(putpass_again.getText().toString())){
				Toast.makeText(this, "两次密码输入不一致", Toast.LENGTH_SHORT).show();
				break;
			}
			try {
				// Both fields go to the service, under newPassword and reNewPassword.
				Map<String, Object>params=new HashMap<String, Object>();
				params.put("newPassword", putpass.getText().toString());
				params.put("reNewPassword", putpass_again.getText().toString());
				ServiceRequest request=new ServiceRequest(this);
				request.setScope("customer.customer.appCustChangePwd");
				request.setParam(params);
				httpUtils=new HttpUtils(this);
				httpUtils.setHttpRequestURL();
				httpUtils.setHttpRequestParams(request);
				httpUtils.get(new changePasswordResponseHandler());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}
	}
	/**
	 * 修改密码的回调处理
	 */
	private class changePasswordResponseHandler extends  JsonHttpResponseHandler{
		/**
		 * Created in onStart and cancelled in onFinish, so the dialog spans the whole request
		 * whether it succeeds or fails.
		 */
		private MyProgressDialog myProgressDialog;

		@Override
		public void onStart() {
			super.onStart();
			myProgressDialog=new MyProgressDialog(AgainAlterPassActivity.this, "提交中...");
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
			Log.i("发送修改登录密码请求响应=response="+response);
			try {
				// Only code 200 counts as success; a non-empty server message replaces the default
				// success text.
				if (response.getInt("code")==200) {
					if (response.has("message")&&!"".equals(response.getString("message"))) {
						Toast.makeText(AgainAlterPassActivity.this, response.getString("message"), Toast.LENGTH_LONG).show();
					}else{
						Toast.makeText(AgainAlterPassActivity.this, "修改成功", Toast.LENGTH_LONG).show();
					}
					// With nobody logged in this was a recovery from the login screen: show its result.
					if (LoginPage.getUserid(AgainAlterPassActivity.this) == 0) {
						startActivity(new Intent(AgainAlterPassActivity.this, FindPasswordAvitity.class));
					}
					// AlterPassActivity.instance is set in that activity's onCreate; closing it
					// too ends both steps of the flow.
					finish();
					AlterPassActivity.instance.finish();
				}else{
					// Any other code shows a generic failure; a reply without a code field throws
					// and is only printed by the catch.
					Toast.makeText(AgainAlterPassActivity.this, "修改失败", Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			Log.i("发送修改登录密码请求响应=errorResponse="+errorResponse);
			// Network or HTTP errors show a short failure toast, and the screen stays open for
			// another attempt.
			Toast.makeText(AgainAlterPassActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
		}
	}
}
