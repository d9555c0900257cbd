/*
 * Displays the user registration agreement: a fixed layout under the title "用户协议", with no further
 * logic.
 */
package com.jallero.shop.activitys;

import android.os.Bundle;

import com.jallero.jinnong.R;

/**
 * 注册协议界面
 * 
 */
public class UserRegistProtocolActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_regist_protocol);
		setTitleContent("用户协议");
	}
}
