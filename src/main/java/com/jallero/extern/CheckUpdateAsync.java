/*
 * Asks the server in the background whether a newer package exists. The installed versionCode and
 * versionName are posted to the "apkcheck" scope. A 200 reply is read into an ApkInfo (download
 * path, version code, version name) kept in a field. onPostExecute then shows a non-cancelable
 * dialog whose "下载" button broadcasts that ApkInfo for another component to download. Any other
 * status or an exception shows nothing.
 */
package com.jallero.extern;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jallero.core.HttpClientHelper;
import com.jallero.core.HttpRequestInstance;
import com.jallero.core.ServiceRequest;
import com.jallero.jinnong.R;
import com.jallero.pages.LoginPage;
import com.jallero.trade.ApkInfo;
import com.jallero.util.DeviceInfo;
import com.jallero.util.JsonUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检查软件更新
 * 
 */
public class CheckUpdateAsync extends AsyncTask<Integer, Integer, String> {

	/**
	 * Fixed message text put into the dialog body.
	 */
	private static final String NOTE = "亲，有最新的软件包，赶紧下载吧~";// 提示语
	private Context context;
	/**
	 * Kept as a field so both button listeners can dismiss the same dialog.
	 */
	private AlertDialog dialog;
	/**
	 * Written on the background thread in doInBackground and read on the UI thread by the download
	 * button; it is set only on the "new" path, which is the only path that shows the dialog.
	 */
	private ApkInfo apkInfo;

	public CheckUpdateAsync(Context ctx) {
		context = ctx;
	}

	@Override
	protected String doInBackground(Integer... arg0) {

		ServiceRequest srq = new ServiceRequest();
		srq.setScope("apkcheck");
		srq.putParams("api", "YOUR_API_KEY");
		srq.putParams("ver", "2.0");
		DeviceInfo deviceInfo = new DeviceInfo(context);// 得到设备信息
		String deviceStr = deviceInfo.getBaseStr();// 得到设备信息的字符串

		String userid = String.valueOf(LoginPage.getUserid(context));
		srq.putParams("req", "YOUR_REQ_TOKEN");

		Map<String, Object> versionInfo = new HashMap<String, Object>();
		// If the package lookup fails, these fall back to 0 and null, and those values are sent as
		// they are.
		versionInfo.put("versionCode", getCurrentVersionCode());// 应用版本号
		versionInfo.put("versionName", getCurrentVersionName());// 应用版本名

		try {
			srq.putParams("param", JsonUtil.MapToJSON(versionInfo));

			// 处理请求信息
			HttpRequestInstance request = new HttpRequestInstance();
			request.setHttpRequestURL(srq.getScope());
			request.setHttpRequestMethod("POST");
			request.setHttpRequestParams(srq.getParam());

			// 捕获返回请求
			request.setHttpResponse(HttpClientHelper.getHttpClient().execute(
					request.getHttpRequestInstance()));

			// The status code alone decides: any 200 means an update is offered and any other code
			// means "lastest". The client does not compare versionCode itself.
			if (request.getHttpResponseStatusCode() == 200) {

				String responseString = request.getHttpResponseString();
				// 格式化json字符串
				JSONObject jo = new JSONObject(responseString);
				jo = jo.getJSONObject("data");
				apkInfo = new ApkInfo();
				apkInfo.setApkPath(jo.getString("apkPath"));
				apkInfo.setVersionCode(jo.getInt("versionCode"));
				apkInfo.setVersionName(jo.getString("versionName"));
				return "new";
			} else {
				return "lastest";
			}

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		// A null result after an exception is handled by onPostExecute, because it calls equals on
		// the constant, not on the result.
		return null;

	}

	// 任务被取消时调用
	protected void onCancelled() {
		super.onCancelled();
	}

	// 任务执行后调用
	protected void onPostExecute(String result) {

		if ("new".equals(result)) {
			// 显示提示对话框
			showNoticeDialog();
		}
		super.onPostExecute(result);
	}

	/**
	 * 显示更新程序对话框
	 */
	private void showNoticeDialog() {
		// 创建提示对话框
		dialog = new AlertDialog.Builder(context).create();
		View view = LayoutInflater.from(context).inflate(
				R.layout.my_alert_dialog, null);
		// The dialog is shown before setContentView so that the custom layout replaces the
		// AlertDialog content. The findViewById calls below depend on that layout being set first.
		dialog.show();
		dialog.setCancelable(false);
		dialog.setContentView(view);

		TextView dialog_title = (TextView) dialog
				.findViewById(R.id.dialog_title);
		TextView dialog_message = (TextView) dialog
				.findViewById(R.id.dialog_message);
		Button dialog_ok = (Button) dialog.findViewById(R.id.dialog_ok);
		Button dialog_cancel = (Button) dialog.findViewById(R.id.dialog_cancel);

		dialog_title.setText("软件版本更新");
		dialog_message.setText(NOTE);

		dialog_ok.setText("下载");
		dialog_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Hands the chosen ApkInfo to whatever receiver is registered for this action and
				// the default category. This task does not download anything itself.
				intent.setAction("com.jallero.zhengda.action.UPDATE_ACTION_PROCESS");
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra("apkInfo", apkInfo);

				// The dialog is dismissed before broadcasting, so it is gone even if no receiver
				// matches.
				dialog.dismiss();
				context.sendBroadcast(intent);
			}
		});

		dialog_cancel.setText("以后再说");
		dialog_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Declining just closes the dialog; nothing is stored, so the next check offers
				// the same update again.
				dialog.dismiss();
			}
		});
	}

	/**
	 * 获取当前客户端版本信息
	 */
	private String getCurrentVersionName() {
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packInfo;
		// Stays null if the package manager cannot find this app's own package name.
		String versionName = null;
		try {
			packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			versionName = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * 获取当前客户端版本信息
	 */
	private int getCurrentVersionCode() {
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packInfo;
		// Stays 0 when the lookup fails, and 0 is then sent to the server as the current version.
		int versionCode = 0;
		try {
			packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			versionCode = packInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}
}
