/*
 * Provides the login screen for manual order cancellation. The user enters a numeric merchant
 * number and a password, which are sent as a "bill.verify.login" request. A response code of 200
 * stores the merchant number, password and returned employee_number, then opens
 * IndentTuoTouActivity and closes this screen. Any other code shows the server's message, and a
 * failed request shows a generic failure toast.
 */
package com.jallero.shop.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.jallero.conf.Log;
import com.jallero.core.ServiceRequest;
import com.jallero.core.StoreHelper;
import com.jallero.jinnong.R;
import com.jallero.shop.http.HttpUtils;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//人工退订界面
public class IndentCancelActivity extends BaseActivity implements View.OnClickListener {
    StoreHelper storeHelper;
    private Button login;// 登录
    private EditText login_name;// 账号
    private EditText login_password;// 密码
    private ImageButton indent_cancel_back;// 退出按钮
    String pwd;
    /**
     * Set from the account field in onClick before getLogin runs. The success handler later stores
     * it as "merchant".
     */
    int external_no;
    /**
     * Holds the single map built from the response's "data" object.
     */
    List<Map<String, Object>> LoginList;// 登录成功的数组

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_indentcancel);
        storeHelper = new StoreHelper(this);
        initview();//初始化布局

    }

    /**
     * 初始化布局
     */
    public void initview() {

        login = (Button) findViewById(R.id.login);//登录
        login_name = (EditText) findViewById(R.id.login_name);//账号
        login_password = (EditText) findViewById(R.id.login_password);//密码
        login.setOnClickListener(this);


        indent_cancel_back = (ImageButton) findViewById(R.id.indent_cancel_back);
        indent_cancel_back.setOnClickListener(this);
    }

    /**
     * 如果账号密码错误会获取到错误信息//如果正确就是获取的正确信息
     * 获取登陆请求
     */
    private void getLogin() {
        try {
            Map<String, Object> map = new HashMap<>();// map这里装的是提交时需要的账号密码
            ServiceRequest serviceRequest = new ServiceRequest(this);
            map.put("external_no", external_no);//第三方商家账号
            map.put("pwd", pwd);//密码
            serviceRequest.setParam(map);
            serviceRequest.setScope("bill.verify.login");
            HttpUtils utils = new HttpUtils(this);
            utils.setDemoHttpRequestUrL();
            utils.setHttpRequestParams(serviceRequest);
            utils.get2(new getLogin());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 登录请求的响应处理
     */
    private class getLogin extends JsonHttpResponseHandler {
        @Override
        public void onStart() {
            super.onStart();

        }

        @Override
        public void onFinish() {
            super.onFinish();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            super.onSuccess(statusCode, headers, response);
            Log.i("=======获取登陆请求成功=====response==" + response);
            try {
                // A missing "code" key throws JSONException, which is caught below, so nothing is
                // stored and no screen opens.
                int code = response.getInt("code");// 返回200则成功，否则显示错误信息
                if (code == 200) {
                    // Credentials are saved only after the server accepts them, never on a failed
                    // attempt.
                    storeHelper.setInteger("merchant", external_no);
                    storeHelper.setString("pwd", pwd);
                    JSONObject jsonObject = response.getJSONObject("data");
                    LoginList = new ArrayList<Map<String, Object>>();
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("external_no", jsonObject.getString("external_no"));
                    map.put("mallID", jsonObject.getInt("mallID"));
                    map.put("employee_number", jsonObject.getString("employee_number"));
                    LoginList.add(map);
                    // This check is always true, because exactly one map was added just above.
                    if (LoginList.size() > 0) {
                        Intent intent = new Intent(IndentCancelActivity.this, IndentTuoTouActivity.class);
                        String employee_number = LoginList.get(0).get("employee_number").toString();
                        storeHelper.setString("employee_number", employee_number);
                        startActivity(intent);
                        finish();
                    }
                } else {
                    // A missing "message" key throws here. A present but empty one shows no toast.
                    String errorMsg = response.getString("message");
                    if (!TextUtils.isEmpty(errorMsg)) {
                        Toast.makeText(IndentCancelActivity.this,
                                response.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
            super.onFailure(statusCode, headers, throwable, errorResponse);
            Log.i("=======获取登陆请求失败响应=====errorResponse==" + errorResponse);
            Toast.makeText(IndentCancelActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login://登录
                // Both fields must be non-empty before a request is made.
                if (!TextUtils.isEmpty(login_name.getText().toString()) && !TextUtils.isEmpty(login_password.getText().toString())) {
                    try {
                        //商号
                        external_no = Integer.parseInt(login_name.getText().toString());
                        pwd = login_password.getText().toString();
                        getLogin();

                    } catch (Exception e) {
                        Toast.makeText(this, "商号必须为数字", Toast.LENGTH_SHORT).show();
                    }
                } else if (TextUtils.isEmpty(login_name.getText().toString())) {
                    Toast.makeText(this, "商号不能为空", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(login_password.getText().toString())) {
                    Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.indent_cancel_back:
                this.finish();
                break;
        }
    }
}
