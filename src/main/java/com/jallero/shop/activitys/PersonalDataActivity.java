/*
 * Loads, shows and saves the signed-in user's profile: name, phone, email, ID card number,
 * nickname, birthday, marital status and gender. onCreate binds the views, then requests the
 * current profile with the scope "customer.center.getUserInfo". HuoDeGeRenZiLiao fills the fields
 * when the reply's code is 200. The save button checks the name and phone, maps the radio choices
 * to numeric codes and sends everything with the scope "customer.center.userInformation";
 * SubmitPersonalDataJson closes the screen once the save succeeds. A date dialog writes the chosen
 * birthday into year_tv, and the save sends that text back.
 */
package com.jallero.shop.activitys;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalDataActivity extends BaseActivity implements android.view.View.OnClickListener{
	
	private Button save_btn;//提交按钮
	
	/**
	 * Hidden only after the profile loads with code 200.
	 */
	private LinearLayout bar_shoppingCart;
	
	//上面的文本输入框
	private EditText name_edit;
	private EditText modile_edit;
	private EditText e_mail_edit;
	private EditText ID_card_edit;
	private EditText nickname_edit;
	
	//生日选择
	private LinearLayout year_layout;
	/**
	 * Replaced each time the birthday dialog is built, and setDateTime reads it, so setDateTime
	 * must not run before a dialog exists.
	 */
	private DatePicker datePicker;
	/**
	 * Holds the birthday as loaded from the server or as built by setDateTime, and the save sends
	 * this text unchanged.
	 */
	private TextView year_tv;
	
	//婚姻状况
	private RadioGroup marriage_state_radio;
	private RadioButton secrecy_radio; //保密
	private RadioButton single_radio;  //单身
	private RadioButton married_radio;  //已婚
	
	//性别
	private RadioGroup gender_radiogroup;
	private RadioButton secrecy_radiobutton;  //保密
	private RadioButton man_radiobutton; //男
	private RadioButton woman_radiobutton;  //女
	
	
	/**
	 * Supplies the stored userId that both the load and the save send.
	 */
	private StoreHelper helper;
	//个人信息 json 数据请求
	private HttpUtils httpUtils;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gerenzhiliao);
		ShopApplication.getApplicationInstance().addActivity(this);
		setTitleContent("个人资料");
		
		// helper must exist before the load request below reads userId from it.
		helper=new StoreHelper(this);
		
		// The views are bound before the request starts, so the response handler always has fields
		// to fill.
		initview();
		
		//获得个人基本信息
		try {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("userId", helper.getInteger("userId"));
			ServiceRequest request=new ServiceRequest(PersonalDataActivity.this);
			request.setScope("customer.center.getUserInfo");
			request.setParam(params);
			httpUtils=new HttpUtils(PersonalDataActivity.this);
			httpUtils.setHttpRequestURL();
			httpUtils.setHttpRequestParams(request);
			// The get is asynchronous, so HuoDeGeRenZiLiao writes into the fields later, after
			// onCreate has returned.
			httpUtils.get(new HuoDeGeRenZiLiao());
			Log.i("获得个人资料信息请求参数===============:"+httpUtils.getHttpRequestParams());
			
			
		} catch (JSONException e) {
			// If building the request fails here, nothing is sent and the fields stay as the
			// layout defines them.
			e.printStackTrace();
		}

	}
	
	
	
	//初始化界面
	private void initview(){
		
		
		bar_shoppingCart=(LinearLayout)findViewById(R.id.bar_shoppingCart);
		
		//保存按钮  
		save_btn=(Button)findViewById(R.id.save_btn);
		save_btn.setOnClickListener(this);
		
		//上面输入框   姓名 ，   电话，邮箱 、身份证 ，  农场昵称
		name_edit=(EditText)findViewById(R.id.name_edit);
		modile_edit=(EditText)findViewById(R.id.modile_edit);
		e_mail_edit=(EditText)findViewById(R.id.e_mail_edit);
		ID_card_edit=(EditText)findViewById(R.id.ID_card_edit);
		nickname_edit=(EditText)findViewById(R.id.nickname_edit);
		
		//生日选择   年-月-日
		year_layout=(LinearLayout)findViewById(R.id.year_layout);
		year_layout.setOnClickListener(this);
		year_tv=(TextView)findViewById(R.id.year_tv);
		
		//婚姻状况
		marriage_state_radio=(RadioGroup)findViewById(R.id.marriage_state_radio);
		// One listener class serves both groups; it tells them apart by group id and only logs the
		// checked id.
		marriage_state_radio.setOnCheckedChangeListener(new MyCheckedChangeListener());
		secrecy_radio=(RadioButton)findViewById(R.id.secrecy_radio);
		single_radio=(RadioButton)findViewById(R.id.single_radio);
		married_radio=(RadioButton)findViewById(R.id.married_radio);
		
		//性别
		gender_radiogroup=(RadioGroup)findViewById(R.id.gender_radiogroup);
		gender_radiogroup.setOnCheckedChangeListener(new MyCheckedChangeListener());
		secrecy_radiobutton=(RadioButton)findViewById(R.id.secrecy_radiobutton);
		man_radiobutton=(RadioButton)findViewById(R.id.man_radiobutton);
		woman_radiobutton=(RadioButton)findViewById(R.id.woman_radiobutton);
		
		
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.save_btn:
			
			//输入框判断不能为空
			//姓名判断
			if (name_edit.getText().toString().length()==0) {
				// The checks run in order and only the first failure shows a toast, so a blank
				// name with a blank phone shows only "请输入姓名".
				Toast.makeText(PersonalDataActivity.this,"请输入姓名",Toast.LENGTH_SHORT).show();
			}else if (modile_edit.getText().toString().length()==0 ) {
				//电话判断
				Toast.makeText(PersonalDataActivity.this,"请输入电话",Toast.LENGTH_SHORT).show();
			}else if (modile_edit.getText().toString().length()<11) {
				//电话判断
				Toast.makeText(PersonalDataActivity.this,"电话格式不正确",Toast.LENGTH_SHORT).show();
			}else {
				
				//全部输入内容都填写
				//请求保存个人资料JSON数据
				try {
					// The phone text goes out twice, as phoneNum and as mobile. The length check
					// above counts any characters: "1380013800" (10) is refused and 11 or more
					// pass.
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("userId", helper.getInteger("userId"));
					params.put("name", name_edit.getText().toString());
					params.put("token", LoginPage.getUserToken(PersonalDataActivity.this));
					params.put("phoneNum", modile_edit.getText().toString());
					//性别判断
					
					//性别  1 是男  2 是女 3 是保密
					if (secrecy_radiobutton.isChecked()) {
						// When neither the secrecy nor the man button is checked, the else branch
						// sends 2, including when no gender is chosen at all.
						params.put("sex", 3);
					}else if(man_radiobutton.isChecked()){
						params.put("sex", 1);	
					}else{
						params.put("sex", 2);	
					}
					
					//婚姻状况  0 是保密 1 是单身  2 是已婚
					if (secrecy_radio.isChecked()) {
						// In the same way, maritalStatus falls back to 2 when neither secrecy nor
						// single is checked.
						params.put("maritalStatus", 0);
					}else if (single_radio.isChecked()) {
						params.put("maritalStatus", 1);
					}else {
						params.put("maritalStatus", 2);
					}
					
					
					params.put("nickName", nickname_edit.getText().toString());
					params.put("mobile", modile_edit.getText().toString());
					// Sent as displayed, for example "1990-5-7" from setDateTime, or the layout's
					// initial text if no date was ever set.
					params.put("birthday",year_tv.getText().toString());
					params.put("email", e_mail_edit.getText().toString());
					params.put("identityCard", ID_card_edit.getText().toString());
					
					
					ServiceRequest request=new ServiceRequest(PersonalDataActivity.this);
					request.setScope("customer.center.userInformation");
					request.setParam(params);
					// A new HttpUtils replaces the one from the load request, so the field always
					// refers to the latest request.
					httpUtils=new HttpUtils(PersonalDataActivity.this);
					httpUtils.setHttpRequestURL();
					httpUtils.setHttpRequestParams(request);
					// The save carries the token and ID card number, so it is sent with post.
					httpUtils.post(new SubmitPersonalDataJson());
					//请求参数中含有登录 token，不写入日志
					Log.i("======提交个人资料信息请求参数=======");
				} catch (JSONException e) {
					// If building the save request fails, nothing is sent and no toast appears;
					// the edits stay on screen.
					e.printStackTrace();
				}
				
			}
			
			break;
		case R.id.year_layout:
			LayoutInflater inflater = getLayoutInflater();
			// The layout is inflated again on every tap, so datePicker always points at the picker
			// in the newest dialog.
			LinearLayout dateTimeLayout=(LinearLayout) inflater.inflate(R.layout.gerenzhiliao_shengri,null);
			datePicker = (DatePicker) dateTimeLayout.findViewById(R.id.datepicker);
			AlertDialog.Builder builder = new AlertDialog.Builder(PersonalDataActivity.this);
			builder.setTitle("请选择生日");
			builder.setView(dateTimeLayout);
			
			// The button labeled "取消" only lets the dialog close.
			builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});
			builder.setNegativeButton("确定",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					//获得当前的年、月、日
					 Calendar d = Calendar.getInstance(Locale.CHINA);  
					 Date myDate = new Date();  
					 d.setTime(myDate);   
					 int year = d.get(Calendar.YEAR);   
					 int month = d.get(Calendar.MONTH);   
					 int day = d.get(Calendar.DAY_OF_MONTH);
					
					// onDateChanged ends in setDateTime, which reads the picker directly, so
					// year_tv receives the date chosen in the dialog.
					onDateChanged(datePicker, year, month, day);
				}
			});
			builder.create().show();

			break;

		default:
			break;
		}
		
	}
	
	/**
	 * 生日选择监听
	 */
	public void onDateChanged(DatePicker view, int year, int monthOfYear, 
            int dayOfMonth) {
		// setDateTime takes its values from the datePicker field, not from these arguments.
		setDateTime();
	}
	
	/**
	 * 日期改变的显示
	 */
	public void setDateTime() {
		//日期格式
		StringBuilder date = new StringBuilder();
		
        //把年月日拼凑起来
		date.append(datePicker.getYear())
			.append("-")
			.append((datePicker.getMonth() + 1)).append("-")
			.append(datePicker.getDayOfMonth());
       
		//拼凑后的日期设置到TextView中
        year_tv.setText(date);
    }
	
	/**
	 *  婚姻、性别点击监听状态
	 *
	 */
	private class MyCheckedChangeListener implements
	RadioGroup.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {

			// The switch keys on the group's id, not on checkedId.
			switch (group.getId()) {
			case R.id.marriage_state_radio:
				Log.i("CheckedRadioButtonId:"+ marriage_state_radio.getCheckedRadioButtonId());
				break;
			case R.id.gender_radiogroup:
				Log.i("CheckedRadioButtonId:"+ gender_radiogroup.getCheckedRadioButtonId());
				break;
			default:
				break;
			}
		}

	}
	
	
	
	
	/**
	 * 提交个人资料信息到服务器
	 *
	 */
	class SubmitPersonalDataJson extends JsonHttpResponseHandler{
		/**
		 * Created in onStart and cancelled in onFinish. The asynchronous client calls onStart
		 * before sending and onFinish after the reply, so the dialog spans the whole request.
		 */
		private MyProgressDialog myProgressDialog;

		@Override
		public void onStart() {
			super.onStart();
			myProgressDialog=new MyProgressDialog(PersonalDataActivity.this, "正在提交个人信息，请稍候.....");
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
			Log.i("2222222222222提交的个人信息返回数据===response:"+response);
			
			try {
				// This checks the code field in the body, not the HTTP status. The screen closes
				// only on success, so a refused save keeps the edits for another try.
				if (response.getInt("code")==200) {
					Toast.makeText(PersonalDataActivity.this,"保存成功",Toast.LENGTH_SHORT).show();
					finish();
				}else{
					
					// If the body has no message field, getString throws into the catch below and
					// no toast is shown.
					Toast.makeText(PersonalDataActivity.this,response.getString("message"),Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				// A body without a code field also ends here, with no toast and the screen left
				// open.
				e.printStackTrace();
			}
			
		}
		
		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			Log.i("2222222222222提交的个人信息返回数据===errorResponse:"+errorResponse);
			// finish is not called here, so the user's edits stay in the fields.
			Toast.makeText(PersonalDataActivity.this,"保存失败",Toast.LENGTH_SHORT).show();
		}
	}
	
	
	/**
	 * 获得个人资料信息
	 * 
	 */
	class HuoDeGeRenZiLiao extends JsonHttpResponseHandler{
		/**
		 * Each load has its own progress dialog, shown in onStart and cancelled in onFinish.
		 */
		private MyProgressDialog myProgressDialog;

		@Override
		public void onStart() {
			super.onStart();
			myProgressDialog=new MyProgressDialog(PersonalDataActivity.this, "正在获取个人信息，请稍候.....");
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
			Log.i("得到的个人信息返回数据======================="+response);
			try {
				// Any other code leaves the fields as they are and shows no message.
				if (response.getInt("code")==200) {

					
					// Marital status maps 0 to secrecy and 1 to single, and every other value,
					// such as 2 or 7, to married. Gender is read from "sexy", where 3 selects
					// secrecy, 1 selects man and any other value selects woman.
					JSONObject data = response.getJSONObject("data");
					//生日
					if (!"".equals(data.getString("birthday"))) {
						// An empty birthday keeps whatever text year_tv already has.
						year_tv.setText(data.getString("birthday"));
					}
					//姓名
					name_edit.setText(data.getString("name"));
					//电话号码
					modile_edit.setText(data.getString("mobile"));
					//邮箱
					e_mail_edit.setText(data.getString("email"));
					//婚姻状况
					if (data.getInt("maritalStatus")==0) {
						// 保密
						secrecy_radio.setChecked(true);
					}else if(data.getInt("maritalStatus")==1){
						// 单身
						single_radio.setChecked(true);
					}else{
						// 已婚
						married_radio.setChecked(true);
					}
					//身份证号
					ID_card_edit.setText(data.getString("identityCard"));
					//昵称
					nickname_edit.setText(data.getString("nickName"));
					//性别  sexy 1 是男  2是女 3是保密
					
					if (data.getInt("sexy")==3) {
						// 保密
						secrecy_radiobutton.setChecked(true);
					}else if(data.getInt("sexy")==1){
						// 男
						man_radiobutton.setChecked(true);
					}else{
						// 女
						woman_radiobutton.setChecked(true);
					}
					
					// Reached only when every read above succeeded.
					bar_shoppingCart.setVisibility(View.GONE);
					
				}
			} catch (JSONException e) {
				// The fields are filled in order, so a key missing partway leaves the earlier
				// fields filled and the later ones unchanged.
				e.printStackTrace();
			}
			
		}
		
		@Override
		public void onFailure(int statusCode, Header[] headers,Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			Log.i("==========获得个人资料网络 请求errorResponse:"+errorResponse);
			
			// The fields keep their layout content, so a save after this point sends whatever the
			// user types into them.
			Toast.makeText(PersonalDataActivity.this, "获取信息失败", Toast.LENGTH_SHORT).show();
			
			
		}
		
		
	}

}
