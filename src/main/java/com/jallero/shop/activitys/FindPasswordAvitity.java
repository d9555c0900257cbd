/*
 * Shows the password-recovery success screen, registers it in the application's activity list and
 * titles it; its one button opens the login screen.
 */
package com.jallero.shop.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jallero.jinnong.R;
import com.jallero.shop.application.ShopApplication;

public class FindPasswordAvitity extends BaseActivity implements View.OnClickListener{
	 private Button fanhuishouye;
	 private TextView chenggongTv;

	    @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.zhaohuimima_chenggong);
	        ShopApplication.getApplicationInstance().addActivity(this);
	        setTitleContent("找回密码");
	        initView();
	    }

	    private void initView() {
	        fanhuishouye = (Button) findViewById(R.id.fanhuishouyeID);
	        chenggongTv = (TextView) findViewById(R.id.chonggongTV);
	        fanhuishouye.setOnClickListener(this);
	    }

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.fanhuishouyeID:
				// Starts LoginActivity with a plain intent; this activity is not finished here.
				FindPasswordAvitity.this.startActivity(new Intent(FindPasswordAvitity.this,LoginActivity.class));
				break;

			default:
				break;
			}
		}
}
