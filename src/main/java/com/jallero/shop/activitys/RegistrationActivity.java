/*
 * Registration screen: the user enters a phone number, an SMS code and a password twice, the input
 * is checked locally, and requests go out through ServiceRequest and HttpUtils to fetch the code
 * ("customer.dxyz.getCode") and to register ("customer.login.userRegister"). A Handler runs a
 * 60-second resend countdown on the code button by re-posting message 1111 to itself once a
 * second. On a successful registration the user is saved through SaveUserInfo and the home screen
 * opens. Then the stored session id is uploaded ("customer.login.syncapp") and the user name is
 * written into a WebView cookie, using the userId and sessionID fields set just before.
 */
package com.jallero.shop.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jallero.conf.Log;
import com.jallero.core.ServiceRequest;
import com.jallero.core.StoreHelper;
import com.jallero.jinnong.R;
import com.jallero.pages.LoginPage;
import com.jallero.shop.activitys.util.MyProgressDialog;
import com.jallero.shop.application.ShopApplication;
import com.jallero.shop.http.HttpUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.jallero.trade.User;
import com.jallero.util.SaveUserInfo;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationActivity extends BaseActivity implements View.OnClickListener{

	private EditText Mobile_number,regis_edit_security,regis_edit_passwd,regis_edit_passwd_again;
	private Button register_btn;
	private TextView get_Authcode;
	/**
	 * Seconds left on the resend countdown; it is put back to 60 when it reaches zero, so the next
	 * request starts a full minute again.
	 */
	private  int sec=60;
	private HttpUtils httpUtils;
	private LinearLayout user_protocol;
	public int userId;
	public String sessionID;
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity. Example:
	 * from 60, the label shows 60, 59 … 1; the message after the one showing 1 finds sec at 0 and
	 * re-enables the button.
	 */
	private Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1111:
					if(sec>0){
						get_Authcode.setClickable(false);
						get_Authcode.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.zd_authcode_style_false));
						get_Authcode.setText("重新发送("+sec+")");
						sec--;
						handler.sendEmptyMessageDelayed(1111, 1000);
					}else{
						get_Authcode.setClickable(true);
						get_Authcode.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.zd_exit_select_false));
						get_Authcode.setText(R.string.getAuthcode);
						sec=60;
					}
				default:
					break;
				}
			}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registration);
		ShopApplication.getApplicationInstance().addActivity(this);
		this.setTitleContent("注册");
			
		initview();

	}
	/*
	 * 初始化控件
	 */
	private void initview(){
		get_Authcode = (TextView) findViewById(R.id.get_Authcode);
		get_Authcode.setOnClickListener(this);
		
		regis_edit_security = (EditText) findViewById(R.id.regis_edit_security);
		
		regis_edit_passwd = (EditText) findViewById(R.id.regis_edit_passwd);
		regis_edit_passwd_again = (EditText) findViewById(R.id.regis_edit_passwd_again);
		Mobile_number = (EditText) findViewById(R.id.Mobile_number);
		
		register_btn = (Button) findViewById(R.id.register_btn);
		register_btn.setOnClickListener(this);
		
		user_protocol = (LinearLayout) findViewById(R.id.user_protocol);
		user_protocol.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// Built for every click but used only by the user_protocol case.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.get_Authcode:
			// 获取验证码
			if(Mobile_number.getText().toString().length()<11){
				Toast.makeText(RegistrationActivity.this, "手机号码不正确", Toast.LENGTH_SHORT).show();
				return;
			}
			 
			// The countdown starts before the request is sent and does not depend on its result;
			// neither response handler stops it.
			handler.sendEmptyMessage(1111);
			try {
				Map<String,Object> params = new HashMap<String, Object>();
				params.put("mobile", Mobile_number.getText().toString());
				params.put("type", "register");
				ServiceRequest request = new ServiceRequest(this);
				request.setScope("customer.dxyz.getCode");
				request.setParam(params);
				Log.i("获取验证码请求参数=="+request.getParam());
				// Every request in this class repeats the same sequence: a fresh HttpUtils
				// replaces the field, then setHttpRequestURL, setHttpRequestParams, then get or
				// post with a response handler.
				httpUtils = new HttpUtils(this);
				httpUtils.setHttpRequestURL();
				httpUtils.setHttpRequestParams(request);
				httpUtils.get(new getAuthcodeResponseHandler());
				Log.i("发送短信验证码请求参数=="+httpUtils.getHttpRequestParams());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case R.id.register_btn:
			
			// The checks run in order and return at the first failure, so only one toast is shown
			// per tap.
			if(Mobile_number.getText().toString().length()<11){
				Toast.makeText(RegistrationActivity.this, "手机号码不正确", Toast.LENGTH_SHORT).show();
				return;
			}
			if(regis_edit_passwd.getText().toString().length()<6){
				Toast.makeText(RegistrationActivity.this, "密码长度不能少于6位", Toast.LENGTH_SHORT).show();
				return;
			}
			if(!regis_edit_passwd_again.getText().toString().equals(regis_edit_passwd.getText().toString())){
				Toast.makeText(RegistrationActivity.this, "两次密码不一致", Toast.LENGTH_SHORT).show();
				return;
			}
			// The SMS code must have at least 6 characters; its content is not checked here.
			if(regis_edit_security.getText().toString().length()<6){
				Toast.makeText(RegistrationActivity.this, "验证码有误", Toast.LENGTH_SHORT).show();
				return;
			}
			try {
			
				Log.i("========--====="+Mobile_number.getText().toString());
				Map<String,Object> params = new HashMap<String, Object>();
				
				params.put("userPassword", regis_edit_passwd.getText().toString());
				params.put("reUserPassword", regis_edit_passwd_again.getText().toString());
				params.put("mobile", Mobile_number.getText().toString());
				params.put("token", LoginPage.getUserToken(this));
				params.put("dxyz", regis_edit_security.getText().toString());
				ServiceRequest request = new ServiceRequest(this);
				request.setScope("customer.login.userRegister");
				request.setParam(params);
				httpUtils = new HttpUtils(this);
				httpUtils.setHttpRequestURL();
				httpUtils.setHttpRequestParams(request);
				// Registration is sent with post, while the code and session requests use get.
				httpUtils.post(new registerJsonHttpResponseHandler());
				// 请求参数含密码，不写入日志
				Log.i("====注册请求已发送");
			} catch (Exception e) {
			}
			break;
		case R.id.user_protocol:
			intent.setClass(this, UserRegistProtocolActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	 /*
	  * 发送短信验证码
	  */
	 private class getAuthcodeResponseHandler extends JsonHttpResponseHandler{
		/**
		 * With code 200 the message is read from inside "data", otherwise from the top level; if
		 * the message is absent or empty, no toast is shown.
		 */
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			Log.i("发送短信验证码=response="+response);
			
			try {
				if (response.getInt("code")==200) {
					// If "data" is missing, getJSONObject throws JSONException, which the catch
					// below only prints.
					JSONObject data = response.getJSONObject("data");
					if (data.has("message")) {
						Toast.makeText(RegistrationActivity.this, data.getString("message"), Toast.LENGTH_SHORT).show();
					}
				}else {
					String message = "";
					if (response.has("message")) {
						message = response.getString("message");
					}
					if (!TextUtils.isEmpty(message)) {
						Toast.makeText(RegistrationActivity.this, message, Toast.LENGTH_SHORT).show();
					}
						
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		 
		/**
		 * Any failed request shows a generic toast, while the countdown keeps running.
		 */
		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			Log.i("发送短信验证码=errorResponse="+errorResponse);
			Toast.makeText(RegistrationActivity.this, "获取验证码失败", Toast.LENGTH_SHORT).show();
			
		}
	}
	 
	 class registerJsonHttpResponseHandler extends JsonHttpResponseHandler{
		 /**
		  * Created in onStart and cancelled in onFinish, so onFinish relies on onStart having run
		  * first.
		  */
		 private MyProgressDialog myProgressDialog;
		 @Override
		public void onStart() {
			super.onStart();
			myProgressDialog = new MyProgressDialog(RegistrationActivity.this, "正在注册...");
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
			Log.i("========注册response="+response);
			
			try {
				// Success needs code 200 plus a "data" object; a 200 response without "data"
				// changes nothing on screen.
				if (response.getInt("code")==200) {
					if(response.has("data")){
						JSONObject data = response.getJSONObject("data");
						// Kept in the activity field so that send_session can send it as pcustID.
						userId = data.getInt("userId");
						String userName = data.getString("userName");
						User user = new User();
						user.setUserId(userId);
						user.setUserName(userName);
						// The user must be saved before syncCookie, because syncCookie reads it
						// back from SaveUserInfo.
						SaveUserInfo.getInstance().setUser(user, RegistrationActivity.this);
						String message = "注册成功";
						if (data.has("message")) {
							message = data.getString("message");
						}
						Toast.makeText(RegistrationActivity.this, message, Toast.LENGTH_SHORT).show();
						
						Intent intent = new Intent(RegistrationActivity.this, HomeActivity.class);
						// HomeActivity receives "tab_4" under the key "whereFragmenta".
						intent.putExtra("whereFragmenta", "tab_4");
						startActivity(intent);
						// finish() only schedules the close; the rest of this callback still runs,
						// so the session upload and cookie sync happen after the home screen is
						// launched.
						finish();
						StoreHelper store = new StoreHelper(RegistrationActivity.this);
						
						// Read from StoreHelper under the key "sessionId" and kept in a field for
						// send_session.
						sessionID = store.getString("sessionId");
						
						send_session();
						syncCookie(RegistrationActivity.this, "http://shop.example/");
					}
				}else{
					String message = "注册失败";
					if (response.has("message")) {
						message = response.getString("message");
					}
					Toast.makeText(RegistrationActivity.this, message, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
			}
		}
		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			Log.i("========注册errorResponse="+errorResponse);
			Toast.makeText(RegistrationActivity.this, "注册失败", Toast.LENGTH_SHORT).show();
			
		}
	}
	 /**
	  * Sends the session id and the user id set by the registration success handler; any exception
	  * is swallowed, and the result is only logged by the handler.
	  */
	 private void send_session(){
			try {
					ServiceRequest request = new ServiceRequest(this);
					request.setScope("customer.login.syncapp");
					Map<String,Object> params = new HashMap<String, Object>();
					params.put("session_id", sessionID);
					params.put("pcustID", userId);
					request.setParam(params);
					httpUtils = new HttpUtils(this);
					httpUtils.setHttpRequestURL();
					httpUtils.setHttpRequestParams(request);
					httpUtils.get(new send_session_HttpResponseHandler());
			} catch (Exception e) {
			}
	 }
	 /**
	  * Only logs whether the upload succeeded; nothing on screen changes.
	  */
	 class send_session_HttpResponseHandler extends JsonHttpResponseHandler{
		@Override
		public void onSuccess(int statusCode, Header[] headers,
			JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			Log.i("=====上传session====="+response);
			try {
				if (response.getInt("code")==200) {
					Log.i("上传session成功");
				}else {
					Log.i("上传session失败");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		
		@Override
		public void onFailure(int statusCode, Header[] headers,
			String responseString, Throwable throwable) {
			super.onFailure(statusCode, headers, responseString, throwable);
			Log.i("上传session失败");
		}
	}
	 /**
		 * 将当前用户名写入 WebView 的 cookie
		 */
		private void syncCookie(Context context, String url) {
			try {
				// If no user is stored, calling getUserName below fails, and the catch only prints
				// the stack trace.
				User user = SaveUserInfo.getInstance().getUser(context);
				// The sync manager is created before the cookie is set, and sync() at the end
				// pushes the cookie out to WebView storage.
				CookieSyncManager.createInstance(context);
				CookieManager cookieManager = CookieManager.getInstance();
				cookieManager.setAcceptCookie(true);
				String oldCookie = cookieManager.getCookie(url);
				Log.i("=====oldCookie====="+oldCookie);
				// Example: user name "abc" gives a cookie string of the name, "=abc", then
				// ";domain=" with the shop host, then ";path=" with an empty value.
				String newCookie = String.format("WANSONSHOP_IDENTIFIER=%s", user.getUserName());
				newCookie +=  String.format(";domain=%s", "shop.example");
				newCookie +=  String.format(";path=%s", "");

				cookieManager.setCookie(url, newCookie);
				CookieSyncManager.getInstance().sync();
				String setCookie = cookieManager.getCookie(url);
				Log.i("=====newCookie====="+setCookie);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
}
