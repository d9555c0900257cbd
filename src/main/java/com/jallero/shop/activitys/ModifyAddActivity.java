/*
 * Shows an address form in one of two modes chosen by the int extra "storeID": 0 or missing means
 * a new address, with a "保存并使用" button, and any other value means editing, with a "删除当前地址" button
 * and a "保存" title menu. Clicks on the button and on the title menu both come to onClick.
 */
package com.jallero.shop.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.jallero.jinnong.R;
import com.jallero.shop.application.ShopApplication;

public class ModifyAddActivity extends BaseActivity implements View.OnClickListener {
    private EditText modify_name_edit,modify_phone_edit,modify_city_edit,modify_address_edit;
    private Button modify_btn;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_address);
        ShopApplication.getApplicationInstance().addActivity(this);
        // initView must run first, since both branches restyle modify_btn.
        initView();
        // getIntExtra returns 0 when the extra is absent, so a missing id is treated the same as
        // an explicit 0.
        if(getIntent().getIntExtra("storeID", 0)==0){
            setTitleContent("新增地址");
            modify_btn.setBackground(getResources().getDrawable(R.drawable.zd_confirm_style_select));
            modify_btn.setTextColor(getResources().getColor(R.color.detail_blue));
            modify_btn.setText("保存并使用");
        }else{
            setTitleContent("编辑地址");
            modify_btn.setBackground(getResources().getDrawable(R.drawable.zd_exit_select_style));
            modify_btn.setTextColor(getResources().getColor(R.color.zd_exit_text_select));
            modify_btn.setText("删除当前地址");
            setTitleMenu("保存", this);
        }
    }

    private void initView() {
        modify_name_edit = (EditText) findViewById(R.id.modify_name_edit);
        modify_phone_edit = (EditText) findViewById(R.id.modify_phone_edit);
        modify_city_edit = (EditText) findViewById(R.id.modify_city_edit);
        modify_address_edit = (EditText) findViewById(R.id.modify_address_edit);
        modify_btn = (Button) findViewById(R.id.modify_btn);
        modify_btn.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            default:
                break;
        }
        
    }

}
