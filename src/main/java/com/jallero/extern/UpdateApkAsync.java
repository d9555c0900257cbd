/*
 * Downloads the APK named in the given ApkInfo into the update directory while a circular progress
 * dialog is shown. It then either launches the system installer or, if the user pressed the back
 * button during the download, posts a notification that opens the installer when tapped.
 * doInBackground returns "success", "netfail" or "fail", and onPostExecute branches on those
 * strings. The progress bar is fed through publishProgress, and the interceptFlag field is the
 * only link between the dialog button and the final action.
 */
package com.jallero.extern;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.jallero.jinnong.R;
import com.jallero.shop.activitys.layout.CircleProgressBar;
import com.jallero.shop.activitys.util.SdCardUtils;
import com.jallero.trade.ApkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * 更新软件包
 * 
 */
public class UpdateApkAsync extends AsyncTask<Integer, Integer, String> {

	private Context context;
	/* 下载包安装路径 */
	private static final String savePath = SdCardUtils.getUpdateApkPath();
	/**
	 * Set only by the dialog's back button. The download keeps running either way; the flag only
	 * switches the final step from installing at once to notifying.
	 */
	private boolean interceptFlag = false;
	/**
	 * Last progress value received on the UI thread; doInBackground uses its own local of the same
	 * name.
	 */
	private int count = 0;

	/**
	 * 进度dialog
	 */
	private AlertDialog downloadDialog;
	private ImageView circlePointImg;
	private CircleProgressBar mBar;
	private Button down_back_btn;
	private ApkInfo apkInfo;
	private boolean force_update = false;

	public UpdateApkAsync(Context ctx, ApkInfo apkInfo, boolean force_update) {
		this.context = ctx;
		this.apkInfo = apkInfo;
		this.force_update = force_update;
	}

	@Override
	protected String doInBackground(Integer... params) {

		// Stays "" only if the loop exits without an exception and without reaching end of stream,
		// which the loop below never does.
		String result = "";

		if (apkInfo == null) {
			result = "fail";
		} else {

			if (apkInfo != null) {
				FileOutputStream fos = null;
				InputStream is = null;
				File file = new File(savePath);
				if (!file.exists()) {
					file.mkdirs();
				}

				try {
					URL url = new URL(apkInfo.getApkPath());

					File updateDir = new File(savePath);
					if (!updateDir.exists()) {
						updateDir.mkdirs();
					}

					// 输出流
					String fileName = savePath + "/apk_"
							+ apkInfo.getVersionName() + ".apk";

					URLConnection urlConn = url.openConnection();
					is = urlConn.getInputStream();
					int length = urlConn.getContentLength();

					fos = new FileOutputStream(fileName);
					// Local running total of bytes, separate from the field of the same name.
					int count = 0;
					byte buf[] = new byte[1024];
					do {
						int numread = is.read(buf);
						if (numread == -1) {
							fos.flush();
							result = "success";
							break;
						}
						count += numread;
						// The float cast avoids integer division: with 512 of 1024 bytes read,
						// 512/1024 as ints is 0, while the float gives 0.5, then 50.
						int progress = (int) (((float) count / length) * 100);
						publishProgress(progress);
						fos.write(buf, 0, numread);
					} while (true);

				} catch (Exception e) {
					e.printStackTrace();
					result = "netfail";

				} finally {

					// 关闭文件流和网络数据流
					try {
						if (fos != null) {
							fos.close();
						}
						if (is != null) {
							is.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
						// A failure while closing the streams overrides an earlier "success", so
						// no install or notification follows.
						result = "fail";
					}
				}
			}
		}
		return result;
	}

	// 在doInBackground之前执行,做一些初始化操作
	protected void onPreExecute() {
		// Without apkInfo no dialog is built and mBar stays null; onProgressUpdate is safe only
		// because no progress is published in that case.
		if (apkInfo != null) {
			showDownloadDialog();
		}
		super.onPreExecute();
	}

	/**
	 * 显示软件下载对话框
	 */
	private void showDownloadDialog() {

		downloadDialog = new AlertDialog.Builder(context).create();
		downloadDialog.setCanceledOnTouchOutside(false);
		// The system-alert window type lets the dialog appear from a non-Activity context, and
		// Android requires the overlay permission for it.
		downloadDialog.getWindow().setType(
				WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		downloadDialog.show();
		downloadDialog.setContentView(R.layout.alert_down_layout);

		circlePointImg = (ImageView) downloadDialog
				.findViewById(R.id.circle_point_img);
		mBar = (CircleProgressBar) downloadDialog.findViewById(R.id.myProgress);
		mBar.setProgress(0, circlePointImg);

		down_back_btn = (Button) downloadDialog.findViewById(R.id.down_back_btn);
		down_back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancelling hides the dialog but does not stop the download.
				downloadDialog.cancel();
				// 设置后台下载标志
				interceptFlag = true;
			}
		});
	}

	// 任务执行后调用
	protected void onPostExecute(String result) {

		if (downloadDialog != null) {
			downloadDialog.dismiss();
		}

		// The "fail" result shows nothing to the user; only "netfail" produces a toast.
		if ("success".equals(result)) {
			// 后台下载
			if (!interceptFlag) {
				// 安装文件
				installApk();
			} else {
				addNotificaction();
			}
		} else if ("netfail".equals(result)) {
			Toast.makeText(context, "连接服务器失败，请稍后重试。",
					Toast.LENGTH_LONG).show();
		}

		super.onPostExecute(result);
	}

	// 每当调用publishProgress时调用
	protected void onProgressUpdate(Integer... progress) {
		count = progress[0];
		mBar.setProgressNotInUiThread(count, circlePointImg);
		super.onProgressUpdate(progress);
	}

	/**
	 * 实现安装功能
	 */
	private void installApk() {
		String fileName = savePath + "/apk_" + apkInfo.getVersionName() + ".apk";
		File apkfile = new File(fileName);
		// If the file was removed after downloading, the install is silently skipped.
		if (!apkfile.exists()) {
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.fromFile(apkfile),
				"application/vnd.android.package-archive");
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}

	/**
	 * 添加Noti的方法
	 */
	private void addNotificaction() {
		// 获得通知管理器
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Notification notification = new Notification();
		notification.icon = R.drawable.icon;
		notification.tickerText = "软件包已经下载完成，请点击更新";
		notification.defaults = Notification.DEFAULT_SOUND;
		notification.audioStreamType = Notification.STREAM_DEFAULT;

		String fileName = savePath + "/apk_" + apkInfo.getVersionName() + ".apk";
		File file = new File(fileName);
		if (file.exists()) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.parse("file://" + fileName),
					"application/vnd.android.package-archive");
			// FLAG_ONE_SHOT makes the notification's intent usable only once.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
					intent, PendingIntent.FLAG_ONE_SHOT);

			notification.setLatestEventInfo(context, "软件更新:",
					"软件包已经下载完成，请点击更新", pendingIntent);
			// Fixed id 1, so a later download notification replaces this one instead of adding a
			// second.
			notificationManager.notify(1, notification);
		}
	}

}
