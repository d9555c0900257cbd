/*
 * Lets a user submit an order number, typed or filled in from a scan, to close that order on the
 * server, then reports the outcome in a custom dialog. onClick copies the field into bill_no and
 * calls getIndentCancel(), which sends bill_no plus the employee number cached by initview() under
 * the "bill.verify.finish" scope. The inner handler class of the same name receives the JSON reply
 * and calls showDialog() with "success" or an error text. The scanner screen returns through
 * onActivityResult, which only fills the input field, so sending still waits for the button.
 */
package com.jallero.shop.activitys;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jallero.conf.Log;
import com.jallero.core.ServiceRequest;
import com.jallero.core.StoreHelper;
import com.jallero.jinnong.R;
import com.jallero.shop.http.HttpUtils;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IndentTuoTouActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Order number sent by getIndentCancel(); it is set only in onClick, right before that request
     * is made.
     */
    String bill_no;
    /**
     * Holds the most recent dialog built by showDialog(); the dialog's button listeners dismiss
     * whatever this field holds at click time.
     */
    AlertDialog dialog;
    private ImageView indent_tt_scan;
    private ImageView indent_back;
    private EditText indent_tt_number;
    private Button indent_tt_button;
    StoreHelper storeHelper;
    String employee_number;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_indenttuoto);
        // storeHelper must exist before initview() runs, because initview() reads the employee
        // number through it.
        storeHelper=new StoreHelper(this);
        initview();
    }
   public void initview(){
        indent_tt_button= findViewById(R.id.indent_tt_button);
        indent_tt_button.setOnClickListener(this);
        indent_tt_scan=findViewById(R.id.indent_tt_scan);
        indent_tt_scan.setOnClickListener(this);
       indent_back=findViewById(R.id.indent_back);
       indent_back.setOnClickListener(this);
       indent_tt_number=findViewById(R.id.indent_tt_number);
       employee_number=storeHelper.getString("employee_number");
    }
    /**
     * Builds a parameter map from bill_no and employee_number, wraps it in a ServiceRequest with
     * the "bill.verify.finish" scope, and issues a GET through HttpUtils. The reply goes to the
     * inner getIndentCancel handler, not back here. A JSONException while building the request is
     * only printed, so nothing is sent and no dialog appears.
     */
    private void getIndentCancel() {
        try{

            Map<String, Object> params = new HashMap<String, Object>();
            ServiceRequest request = new ServiceRequest(this);
            params.put("bill_no", bill_no);
            params.put("employee_number", employee_number);
            request.setParam(params);
            request.setScope("bill.verify.finish");
            HttpUtils httpUtils = new HttpUtils(this);
            httpUtils.setHttpRequestURL();
            httpUtils.setHttpRequestParams(request);
            httpUtils.get(new getIndentCancel());
            Log.i("=======获取核销请求参数=======" + httpUtils.getHttpRequestParams());
        }catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.indent_back:
                finish();
                break;
            case R.id.indent_tt_scan:  // 扫码
                Intent openCameraIntent = new Intent(this, MipcaActivityCapture.class);
                // Request code 200 is the value onActivityResult checks to recognise the scanner's
                // reply.
                startActivityForResult(openCameraIntent, 200);
                break;
            case R.id.indent_tt_button:
                // An empty field stops here with a toast; any non-empty text, including only
                // spaces, is sent as it is.
                if (TextUtils.isEmpty(indent_tt_number.getText())){
                    Toast.makeText(this,"请输入订单号",Toast.LENGTH_SHORT).show();
                }else{
                    bill_no=indent_tt_number.getText().toString();
                    getIndentCancel();
                }

                break;
            default:
                break;
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(" 扫描回到 HomeActivity =================== ");
        // 处理扫描结果（在界面上显示）
        if (resultCode == RESULT_OK && requestCode == 200) {
            Bundle bundle = data.getExtras();
            String scanResult = bundle.getString("result");
            Log.i(" HomeActivity _===== onActivityResult    拿到的扫描结果：" + scanResult);
            indent_tt_number.setText(scanResult);
            Toast.makeText(this, "扫描结果:" + scanResult, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A tag of "success" shows the success icon and text. Any other value shows the failure icon
     * and uses the tag itself as the failure text, so onFailure's "fail" is displayed literally.
     * Both buttons only show a toast and dismiss the dialog.
     */
    public void showDialog(String tag) {
        // The dialog is shown first, and its content is then replaced with the inflated layout
        // through setContentView further down.
        dialog = new AlertDialog.Builder(this).show();
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_tuotuo, null);

        ImageView tttrue = view.findViewById(R.id.tttrue);
        ImageView ttfalse = view.findViewById(R.id.ttfalse);
        TextView tt_success = view.findViewById(R.id.tt_success);
        TextView tt_fail = view.findViewById(R.id.tt_fail);
        TextView tt_cancel = view.findViewById(R.id.tt_cancel);
        TextView tt_continue = view.findViewById(R.id.tt_continue);
        if (tag.equals("success")) {
            tttrue.setVisibility(View.VISIBLE);
            ttfalse.setVisibility(View.GONE);
            tt_success.setVisibility(View.VISIBLE);
            tt_fail.setVisibility(View.GONE);
        } else {
            tttrue.setVisibility(View.GONE);
            ttfalse.setVisibility(View.VISIBLE);
            tt_success.setVisibility(View.GONE);
            tt_fail.setVisibility(View.VISIBLE);
            tt_fail.setText(tag);
        }
        tt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(IndentTuoTouActivity.this, "取消", Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        });
        tt_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(IndentTuoTouActivity.this, "继续妥投", Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay(); //获取屏幕解析度
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        // The window is 70% of the display width and pinned to the top, offset down by 20% of the
        // display height. On a 1080×1920 display that gives 756 px wide and 384 px down; the int
        // cast drops any fraction.
        p.width = (int) (d.getWidth() * 0.7); //宽度设置为屏幕的0.7
        dialogWindow.setAttributes(p);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.TOP);
        lp.y = (int) (d.getHeight() * 0.2);
        dialogWindow.setAttributes(lp);
    }
    /**
     * Response handler for the request built in getIndentCancel(). Its callbacks use the
     * activity's toasts and showDialog().
     */
    public class getIndentCancel extends JsonHttpResponseHandler {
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
            Log.i("=======获取核销请求响应=====response==" + response);
            try {
                // A code of 200 shows the success dialog. Otherwise a non-empty "message" is both
                // toasted and shown as the failure text, while an empty message shows nothing at
                // all. A missing "code" or "message" key throws JSONException, which is only
                // printed.
                if (response.getInt("code") == 200) {
                    Log.i("-------------->success");
                        showDialog("success");
                } else if (!response.getString("message").equals("")) {
                    Toast.makeText(IndentTuoTouActivity.this,response.getString("message"),Toast.LENGTH_SHORT).show();
                    showDialog(response.getString("message"));
                }
            } catch (JSONException e) { e.printStackTrace(); }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
            super.onFailure(statusCode, headers, throwable, errorResponse);
            Log.i("=======获取核销请求失败响应=====errorResponse==" + errorResponse);
            showDialog("fail");
            Toast.makeText(IndentTuoTouActivity.this,"加载失败",Toast.LENGTH_SHORT).show();

        }
    }
}
