/*
 * Runs a card-opening form that collects mobile, name, password, nickname, sex, birthday, email,
 * ID number and referrer, and posts them to the server. Sex and birthday are picked from dialogs
 * that write their choice back into read-only TextViews. The open button checks the required
 * fields, and only then does openCardRequest build a ServiceRequest and post it through HttpUtils.
 * BindCardResponseHandler shows a progress dialog for the whole call and reports the outcome with
 * toasts. It closes the activity only when the JSON body carries code 200.
 */
package com.jallero.shop.activitys;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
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

public class OpenCardActivity extends BaseActivity implements View.OnClickListener {
	private EditText open_edit_mobile;  //手机号
	private EditText open_edit_name;    //姓名
	private EditText open_edit_passwd;  //密码
	private EditText open_edit_nick;    //昵称
	/**
	 * Sex and birthday are TextViews filled by the dialogs in onClick, not typed in; whatever text
	 * they hold, empty included, is sent as is.
	 */
	private TextView open_edit_sex;      //性别
	private TextView open_edit_birth;    //生日
	private EditText open_edit_email;    //邮箱
	private EditText open_edit_idcard;    //身份证
	private EditText open_edit_recommend;  //推荐人
	
	private Button  open_btn_open;      //开卡
	
	private HttpUtils httpUtils;
	/**
	 * Created in the handler's onStart and cancelled in its onFinish, so each request gets its own
	 * dialog.
	 */
	private MyProgressDialog myProgressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.activity_open_card);
		 ShopApplication.getApplicationInstance().addActivity(this);
		 setTitleContent("开卡");
		 ShopApplication.getApplicationInstance().addActivity(this);
		 // Must follow setContentView, because initView looks its views up in the inflated layout.
		 initView();
		 
	}
	 private void initView(){
		 open_edit_mobile=(EditText) findViewById(R.id.open_edit_mobile);
		 open_edit_name=(EditText) findViewById(R.id.open_edit_name);
		 open_edit_passwd=(EditText) findViewById(R.id.open_edit_passwd);
		 open_edit_nick=(EditText) findViewById(R.id.open_edit_nick);
		 open_edit_sex=(TextView) findViewById(R.id.open_edit_sex);
		 open_edit_birth=(TextView) findViewById(R.id.open_edit_birth);
		 open_edit_email=(EditText) findViewById(R.id.open_edit_email);
		 open_edit_idcard=(EditText) findViewById(R.id.open_edit_idcard);
		 open_edit_recommend=(EditText) findViewById(R.id.open_edit_recommend);
		 open_btn_open=(Button) findViewById(R.id.open_btn_open);
		 
		 open_edit_sex.setOnClickListener(this);
		 open_edit_birth.setOnClickListener(this);
		 open_btn_open.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// The three ids handled here are the only views given this listener in initView.
		switch (v.getId()) {
		case R.id.open_edit_sex:  //性别选择
			 // The dialog comes from create() and is held in a final local, so the radio listener
			 // below can cancel it after a choice.
			 final AlertDialog alertDialog=new AlertDialog.Builder(this).create();
			 LayoutInflater inflater=LayoutInflater.from(this);
			 View view=inflater.inflate(R.layout.sex_layout, null);
			 RadioGroup sex_group=(RadioGroup) view.findViewById(R.id.sex_group);
			 sex_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					// A checked id other than the two known ones leaves the text unchanged, but
					// the dialog still closes.
					switch (checkedId) {
					case R.id.sex_man:
						open_edit_sex.setText("男");
						break;
					case R.id.sex_women:
						open_edit_sex.setText("女");
						break;
					}
					 alertDialog.cancel();

				}
			});
			 alertDialog.setTitle("请选择性别");
			 alertDialog.setView(view);
			 alertDialog.show();
			break;
		 case R.id.open_edit_birth:  //生日
			 final AlertDialog birthDialog=new AlertDialog.Builder(this).create();
			 LayoutInflater birthLayout=LayoutInflater.from(this);
			 View birthView=birthLayout.inflate(R.layout.birth_layout, null);
			 final DatePicker date_picker=(DatePicker) birthView.findViewById(R.id.date_picker);
			 Button date_confirm=(Button) birthView.findViewById(R.id.date_confirm);
			 date_confirm.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int mYear=date_picker.getYear();
					// DatePicker months are zero-based, so 1 is added. Parts are not zero-padded:
					// March 5th gives month 3 and text ending in "-3-5".
					int mMonth=date_picker.getMonth()+1;
					int mDay=date_picker.getDayOfMonth();
					open_edit_birth.setText(new StringBuilder().append(mYear).append("-").append(mMonth).append("-").append(mDay).toString());
					birthDialog.cancel();
				}
			});
			 birthDialog.setTitle("请选择生日");
			 birthDialog.setView(birthView);
			 birthDialog.show();
			break;
		case R.id.open_btn_open:   //开卡
				// Only mobile, name and password are required, checked in that order; the first
				// empty one shows its toast and nothing is sent. Other fields may go out as empty
				// strings.
				if (TextUtils.isEmpty(open_edit_mobile.getText())) {
					Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
					return;
				}else if(TextUtils.isEmpty(open_edit_name.getText())){
					Toast.makeText(this, "请输入姓名", Toast.LENGTH_SHORT).show();
					return;
					
				}else if(TextUtils.isEmpty(open_edit_passwd.getText())){
					Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
					return;
				}else {
					openCardRequest();
				}
			break;

		}
		
	}
	private void  openCardRequest(){
		try {
			// The keys are the field names the server reads; "sexy" carries the chosen text, and
			// "birthday" carries the year-month-day string.
			Map<String,Object> params=new HashMap<String,Object>();
			params.put("mobile",open_edit_mobile.getText().toString());//手机号
			params.put("name", open_edit_name.getText().toString());
			params.put("pwd",open_edit_passwd.getText().toString());
			params.put("nickName",open_edit_nick.getText().toString());
			params.put("sexy",open_edit_sex.getText().toString());
			params.put("birthday",open_edit_birth.getText().toString());
			params.put("email",open_edit_email.getText().toString());
			params.put("IDcard",open_edit_idcard.getText().toString());
			params.put("recommender",open_edit_recommend.getText().toString());
			 
	    	 ServiceRequest request = new ServiceRequest(this);
	       	 // The scope selects the server operation for this request.
	       	 request.setScope("customer.appcard.open");
	       	 request.setParam(params);
	    
	    	 // A fresh HttpUtils is made per submission. The URL, then the params, must be set
	    	 // before post is called.
	    	 httpUtils = new HttpUtils(this);
	    	 httpUtils.setHttpRequestURL();
	    	 httpUtils.setHttpRequestParams(request);
	    	 httpUtils.post(new BindCardResponseHandler());
	    	 // 请求参数含密码和身份证号，不写入日志
	    	 Log.i("=======开卡请求已发送");
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
    /**
     * Non-static, so it can reach the activity's progress dialog, show toasts and finish the
     * screen.
     */
    class BindCardResponseHandler extends JsonHttpResponseHandler {
    	@Override
    	public void onStart() {
    		super.onStart();
    		 myProgressDialog=new MyProgressDialog(OpenCardActivity.this, "正在加载...");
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
        	Log.i("开卡返回==response="+response);
        	try {
				// Success is judged by "code" in the JSON body, not the HTTP status. If "code" is
				// missing, getInt throws, the catch below prints it, and no toast appears.
				if(response.getInt("code")==200){
					Toast.makeText(OpenCardActivity.this, "开卡成功", Toast.LENGTH_SHORT).show();
					OpenCardActivity.this.finish();
				}else{
					// A non-empty server "message" is shown; otherwise the generic failure text is
					// used.
					String message="";
					if (response.has("message")) {
						message=response.getString("message");
					}
					if (TextUtils.isEmpty(message)) {
						Toast.makeText(OpenCardActivity.this, "开卡失败", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(OpenCardActivity.this,message, Toast.LENGTH_SHORT).show();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
    	}
    	@Override
    	public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
    		super.onFailure(statusCode, headers, throwable, errorResponse);
        	Log.i("开卡返回==errorResponse="+errorResponse);
        	// Every transport or HTTP failure shows the same toast, whatever errorResponse holds.
        	Toast.makeText(OpenCardActivity.this, "开卡失败", Toast.LENGTH_SHORT).show();
    	
    	}
     }
	
	
	
}
