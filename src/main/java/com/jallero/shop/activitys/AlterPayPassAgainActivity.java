/*
 * Collects a new payment password twice, checks it on the device, and sends it to the server scope
 * "customer.customer.appChangePayPwd" through HttpUtils. onCreate loads the layout and calls
 * initView, which binds the fields and the submit listener; onClick validates the input and starts
 * the request. The nested response handler shows a progress dialog while the request runs. On code
 * 200 it shows a toast and closes both this screen and the SetPayPassActivity instance.
 */
package com.jallero.shop.activitys;

import android.os.Bundle;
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
 * <p>
 * <b>Description:</b>
 * </p>
 * 修改支付密码界面
 */
public class AlterPayPassAgainActivity extends BaseActivity implements
    View.OnClickListener {
    /**
     * New password entry; it must be non-empty, at least 6 characters, and equal to putpass_again
     * before anything is sent.
     */
    private EditText putpass;
    private EditText putpass_again;
    private TextView submitbtn;
    private HttpUtils httpUtils;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initView runs, or findViewById finds nothing to bind.
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.zd_alter_paypas_again);
        ShopApplication.getApplicationInstance().addActivity(this);
        this.setTitleContent("支付密码重置");
        initView();
    }
    
    /**
     * 初始化view
     */
    private void initView() {
        putpass = (EditText) findViewById(R.id.putpass);
        putpass_again = (EditText) findViewById(R.id.putpass_again);
        submitbtn = (TextView) findViewById(R.id.submitbtn);
        submitbtn.setOnClickListener(this);
    }
    
    /**
     * The checks run in a fixed order and the first one that fails shows its toast and stops, so
     * "12345" reports the short first password before the repeat field is looked at; the request
     * is built only when both fields pass and match exactly.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submitbtn:
                if (TextUtils.isEmpty(putpass.getText().toString())) {
                    Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
                    
                } else if (putpass.getText().toString().length() < 6) {
                    Toast.makeText(this, "密码长度小于6位", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(putpass_again.getText().toString())) {
                    Toast.makeText(this, "重复密码不能为空", Toast.LENGTH_SHORT).show();
                } else if (putpass_again.getText().toString().length() < 6) {
                    Toast.makeText(this, "重复密码长度小于6位", Toast.LENGTH_SHORT).show();
                } else if (!putpass.getText().toString()
                    .equals(putpass_again.getText().toString())) {
                    Toast.makeText(this, "两次密码输入不一致", Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        Map<String, Object> params = new HashMap<String, Object>();
                        // Both entries are sent, so the server receives the repeat as well as the
                        // new password.
                        params.put("newPayPwd", putpass.getText().toString());
                        params.put("reNewPayPwd", putpass_again.getText()
                            .toString());
                        ServiceRequest request = new ServiceRequest(this);
                        request.setScope("customer.customer.appChangePayPwd");
                        request.setParam(params);
                        // Each submit builds a fresh HttpUtils, and the URL and params are set on
                        // it before get starts the request with the handler.
                        httpUtils = new HttpUtils(this);
                        httpUtils.setHttpRequestURL();
                        httpUtils.setHttpRequestParams(request);
                        httpUtils.get(new changePayPedResponseHandler());
                        
                    } catch (JSONException e) {
                        // If building the request throws, nothing is sent and no toast appears;
                        // the trace is only printed.
                        e.printStackTrace();
                    }
                }
                break;
        }
    }
    
    /*
     * 发送修改密码请求实现方法
     */
    private class changePayPedResponseHandler extends JsonHttpResponseHandler {
        //显示正在加载的进度条
		private MyProgressDialog myProgressDialog;
		
        /**
         * The dialog is created here rather than up front, so onFinish can cancel it only after
         * onStart has run for the same request.
         */
        @Override
        public void onStart() {
            super.onStart();
            myProgressDialog =new MyProgressDialog(AlterPayPassAgainActivity.this, "提交中...");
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
            Log.i("发送修改支付密码请求响应=response=" + response);
            try {
                // A code other than 200 shows a failure toast and leaves the screen open; a
                // response without "code" throws and lands in the catch below.
                if (response.getInt("code") == 200) {
                    // A present, non-empty server message takes priority over the default success
                    // text.
                    if (response.has("message")&&!"".equals(response.getString("message"))) {
                        Toast.makeText(AlterPayPassAgainActivity.this,
                            response.getString("message"), Toast.LENGTH_LONG)
                            .show();
                    } else {
                        Toast.makeText(AlterPayPassAgainActivity.this, "修改成功",
                            Toast.LENGTH_LONG)
                            .show();
                    }
                    AlterPayPassAgainActivity.this.finish();
                    // Closing the SetPayPassActivity instance through its static field lets the
                    // user return past both password screens at once.
                    SetPayPassActivity.instance.finish();
                } else {
                    Toast.makeText(AlterPayPassAgainActivity.this, "修改失败",
                        Toast.LENGTH_LONG)
                        .show();
                }
                
            } catch (JSONException e) {
                e.printStackTrace();
            }
            
        }
        
        /**
         * Network or HTTP errors only show a toast, so the screen stays open for another try.
         */
        @Override
        public void onFailure(int statusCode, Header[] headers,
            Throwable throwable, JSONObject errorResponse) {
            super.onFailure(statusCode, headers, throwable, errorResponse);
            Log.i("发送修改支付密码请求响应=errorResponse=" + errorResponse);
            Toast
                .makeText(AlterPayPassAgainActivity.this, "修改失败", Toast.LENGTH_SHORT)
                .show();
        }
    }
}
