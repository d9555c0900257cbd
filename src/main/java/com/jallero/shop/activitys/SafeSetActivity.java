/*
 * Security-settings menu: each of its two rows opens its own screen, one for changing the login
 * password (AlterPassActivity) and one for setting the payment password (SetPayPassActivity). The
 * screen registers itself with ShopApplication on creation.
 */
package com.jallero.shop.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.jallero.jinnong.R;
import com.jallero.shop.application.ShopApplication;

/**
 * 安全设置类
 */
public class SafeSetActivity extends BaseActivity implements View.OnClickListener{

	private LinearLayout alterlog_layout,setpaypas_layout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zd_safeset_layout);
		ShopApplication.getApplicationInstance().addActivity(this);
		this.setTitleContent("安全设置");
		initView();
	}
	/**
	 * 初始化控件
	 */
	private void initView() {
		alterlog_layout =(LinearLayout) findViewById(R.id.alterlog_layout);
		alterlog_layout.setOnClickListener(this);
		
		setpaypas_layout =(LinearLayout) findViewById(R.id.setpaypas_layout);
		setpaypas_layout.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// One Intent is reused; only its target class depends on which row was tapped, and other
		// view ids do nothing.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.alterlog_layout:
			intent.setClass(SafeSetActivity.this, AlterPassActivity.class);
			startActivity(intent);
			break;
		case R.id.setpaypas_layout:
			intent.setClass(SafeSetActivity.this, SetPayPassActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
