/*
 * Builds the account tab: it shows the user's number, rank, coupon count, balance and points, and
 * opens the account screens from its rows. The view is inflated once in onCreate. Each onResume
 * sends three requests: user center, balance and points. Their handlers fill the text views and
 * also store custID, balance and points, which onClick later passes to the detail screens. Tapping
 * the avatar opens a popup to take a photo or pick one; the image is saved, cropped, compressed,
 * saved again under the same name, and then a timed progress dialog is shown. Logging out posts to
 * the server and, on code 200, clears the stored user state, sets a cookie and returns to the
 * login screen.
 */
package com.jallero.jinnong.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.jallero.conf.Log;
import com.jallero.core.ServiceRequest;
import com.jallero.core.StoreHelper;
import com.jallero.extern.CheckUpdateAsync;
import com.jallero.jinnong.R;
import com.jallero.pages.LoginPage;
import com.jallero.shop.activitys.CollectionActivity;
import com.jallero.shop.activitys.CommentActivity;
import com.jallero.shop.activitys.LoginActivity;
import com.jallero.shop.activitys.HomeActivity;
import com.jallero.shop.activitys.IndentCancelActivity;
import com.jallero.shop.activitys.IndentTuoTouActivity;
import com.jallero.shop.activitys.MyAddressAdminActivity;
import com.jallero.shop.activitys.MyOrderActivity;
import com.jallero.shop.activitys.OpenCardActivity;
import com.jallero.shop.activitys.PersonalDataActivity;
import com.jallero.shop.activitys.PointDetailActivity;
import com.jallero.shop.activitys.RecentlyViewedActivity;
import com.jallero.shop.activitys.SafeSetActivity;
import com.jallero.shop.activitys.WebViewResActivity;
import com.jallero.shop.activitys.layout.RoundImageView;
import com.jallero.shop.activitys.util.MyProgressDialog;
import com.jallero.shop.activitys.util.QualityCompressBitmap;
import com.jallero.shop.activitys.util.SdCardUtils;
import com.jallero.shop.activitys.util.UploadProgressDialog;
import com.jallero.shop.http.HttpUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.jallero.trade.User;
import com.jallero.util.FloatUtils;
import com.jallero.util.SaveUserInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the single click listener for every row in the layout. onClick dispatches by view id, so
 * each row needs a listener set in intiview before it reacts.
 */
public class MyFragment extends Fragment implements View.OnClickListener {

	/**
	 * Key-value store that onClick reads for "merchant", "pwd" and "sessionId", and that logout
	 * clears.
	 */
	private StoreHelper storeHelper;
	private LinearLayout harvest_address, title_footer_layout, My_indent,
			indent_cancel, My_clubcard, My_collect, My_comment,
			personage_data, safety_setting, balance_layout, integral_layout,
			cardVoucher_layout;
	/**
	 * Dialog created by requestUploadHead and cancelled by ProgressRunable once the counter
	 * reaches mTotalProgress.
	 */
	protected AlertDialog alert_dialog;

	/**
	 * Request codes that onActivityResult uses to tell which started activity has returned. The
	 * camera and gallery results both lead to a crop request.
	 */
	private static int CAMERA_REQUEST_CODE = 1;
	private static int GALLERY_REQUEST_CODE = 2;
	private static int CROP_REQUEST_CODE = 3;
	private PopupWindow uploadPopWindow;

	private ImageLoader imageloader;
	private RoundImageView consumer_icon;
	private TextView mobile_number_tv, Card_stock_number_tv, balance_number_tv,
			integral_tv, huiyuan;
	/**
	 * Filled by the response handlers. They stay null until those responses arrive, so a tap that
	 * comes earlier passes null extras to the detail screen.
	 */
	public String custID, balance, points;
	private Button exit_login;
	/**
	 * The pattern yields 14-digit names such as yyyyMMddHHmmss.jpg. Two saves in the same second
	 * get the same name, and the second overwrites the first.
	 */
	private SimpleDateFormat dateFormat;
	private Intent intent;
	/**
	 * Last file written by savequalitycard.
	 */
	private File myCaptureFile;
	/**
	 * File written by the most recent savetocard call; the crop branch reuses its name.
	 */
	private File fbm;
	/**
	 * Reassigned by every request method, so it only ever refers to the latest request.
	 */
	protected HttpUtils httpUtils;

	private String message = "";

	/**
	 * The progress thread counts from mCurrentProgress up to this value; requestUploadHead resets
	 * the start to 1.
	 */
	public int mTotalProgress = 100;
	public int mCurrentProgress = 1;

	/**
	 * Progress view found in the dialog layout, which ProgressRunable advances.
	 */
	private UploadProgressDialog mTasksView;
	protected UploadProgressDialog uploadprogressDialog;

	/**
	 * Inflated once in onCreate with no parent. Because of that, intiview can look up children
	 * before onCreateView runs.
	 */
	private View view;

	@SuppressLint("SimpleDateFormat")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflation must come before intiview, since intiview finds every child view in this
		// layout.
		view = LayoutInflater.from(getActivity()).inflate(R.layout.tab_4, null);
		dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		intiview();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Sent on every resume, so the values refresh after returning from other screens. The
		// three responses may arrive in any order, and each handler only touches its own views.
		RequestUserInfo();
		requestBalanceHttp();
		requestIntegralHttp();
	}

	/**
	 * 获取用户积分
	 */
	private void requestIntegralHttp() {
		// The user id comes from the login state kept by LoginPage, not from custID.
		int userId = LoginPage.getUserid(getActivity());
		Log.i("用户积分userId===========" + userId);
		try {
			ServiceRequest request = new ServiceRequest(getActivity());
			request.setScope("customer.account.get");
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("userId", userId);
			// Both account requests share the scope "customer.account.get" and differ only in
			// type: 2 here goes to the points handler, 1 in requestBalanceHttp goes to the balance
			// handler.
			params.put("type", 2);
			request.setParam(params);
			httpUtils = new HttpUtils(getActivity());
			httpUtils.setHttpRequestURL();
			httpUtils.setHttpRequestParams(request);
			// Sent as a GET; getIntegralJson receives the response.
			httpUtils.get(new getIntegralJson());
			Log.i("积分请求参数================" + request.getParam());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取用户余额
	 */
	private void requestBalanceHttp() {
		int userId = LoginPage.getUserid(getActivity());
		Log.i("用户余额userId===========" + userId);
		try {
			ServiceRequest request = new ServiceRequest(getActivity());
			request.setScope("customer.account.get");
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("userId", userId);
			params.put("type", 1);
			request.setParam(params);
			httpUtils = new HttpUtils(getActivity());
			httpUtils.setHttpRequestURL();
			httpUtils.setHttpRequestParams(request);
			// Sent as a GET; getBalanceJson writes the formatted balance.
			httpUtils.get(new getBalanceJson());
			Log.i("余额请求参数================" + request.getParam());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Returns the same instance created in onCreate, so views and their listeners survive view
		// re-creation.
		return view;
	}

	private void intiview() {
		storeHelper = new StoreHelper(getActivity());

		mobile_number_tv = (TextView) view.findViewById(R.id.mobile_number_tv);
		balance_number_tv = (TextView) view
				.findViewById(R.id.balance_number_tv);
		integral_tv = (TextView) view.findViewById(R.id.integral_tv);
		Card_stock_number_tv = (TextView) view
				.findViewById(R.id.Card_stock_number_tv);
		cardVoucher_layout = (LinearLayout) view
				.findViewById(R.id.cardVoucher_layout);
		cardVoucher_layout.setOnClickListener(this);
		balance_layout = (LinearLayout) view.findViewById(R.id.balance_layout);
		balance_layout.setOnClickListener(this);
		integral_layout = (LinearLayout) view
				.findViewById(R.id.integral_layout);
		integral_layout.setOnClickListener(this);
		imageloader = ImageLoader.getInstance();
		consumer_icon = (RoundImageView) view.findViewById(R.id.consumer_icon);
		consumer_icon.setOnClickListener(this);
		My_indent = (LinearLayout) view.findViewById(R.id.My_indent);
		My_indent.setOnClickListener(this);
		indent_cancel = (LinearLayout) view.findViewById(R.id.indent_cancel);
		indent_cancel.setOnClickListener(this);
		My_clubcard = (LinearLayout) view.findViewById(R.id.My_clubcard);
		My_clubcard.setOnClickListener(this);
		My_collect = (LinearLayout) view.findViewById(R.id.My_collect);
		My_collect.setOnClickListener(this);
		My_comment = (LinearLayout) view.findViewById(R.id.My_comment);
		My_comment.setOnClickListener(this);
		view.findViewById(R.id.browse_histroy).setOnClickListener(this);
		harvest_address = (LinearLayout) view
				.findViewById(R.id.harvest_address);
		harvest_address.setOnClickListener(this);
		personage_data = (LinearLayout) view.findViewById(R.id.personage_data);
		personage_data.setOnClickListener(this);
		safety_setting = (LinearLayout) view.findViewById(R.id.safety_setting);
		safety_setting.setOnClickListener(this);
		view.findViewById(R.id.about_version_code).setOnClickListener(this);
		title_footer_layout = (LinearLayout) view
				.findViewById(R.id.title_footer_layout);
		// Alpha uses the 0–255 scale, so 100 leaves the footer background about 39% opaque.
		title_footer_layout.getBackground().setAlpha(100);
		exit_login = (Button) view.findViewById(R.id.exit_login);
		exit_login.setOnClickListener(this);
		// No listener is set here; the user center handler attaches one only when the user has no
		// card.
		huiyuan = (TextView) view.findViewById(R.id.huiyuan);
	}

	/**
	 * 上传图片对话框
	 */
	private void showUploadPopWindow() {
		View uploadPopView = LayoutInflater.from(getActivity()).inflate(
				R.layout.uploadpicture_dialog, null);
		// The popup fills the whole screen and is focusable, so it takes touches and the back key
		// while open.
		uploadPopWindow = new PopupWindow(uploadPopView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		// Color 0 gives a fully transparent background behind the popup content.
		uploadPopWindow.setBackgroundDrawable(new ColorDrawable(0));
		uploadPopWindow.setAnimationStyle(R.style.popupAnimation);
		uploadPopWindow.setOutsideTouchable(true);

		View share_bg = uploadPopView.findViewById(R.id.share_bg1);
		// Each view gets its own PopupClick, which dispatches on view id. The background and
		// cancel views both close the popup.
		share_bg.setOnClickListener(new PopupClick());
		TextView takePhoto = (TextView) uploadPopView
				.findViewById(R.id.takePhoto1);
		takePhoto.setOnClickListener(new PopupClick());
		TextView fromAlbum = (TextView) uploadPopView
				.findViewById(R.id.fromAlbum1);
		fromAlbum.setOnClickListener(new PopupClick());
		TextView cancle = (TextView) uploadPopView.findViewById(R.id.cancle1);
		cancle.setOnClickListener(new PopupClick());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == CAMERA_REQUEST_CODE) {
			if (data != null) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					// Without an output location, the camera returns a small bitmap in the "data"
					// extra. It is saved to a file so the crop activity receives a file URI.
					Bitmap bitmap = extras.getParcelable("data");
					Uri uri = savetocard(bitmap);
					startPhotoZoom(uri);
				}
			}
		} else if (requestCode == GALLERY_REQUEST_CODE) {
			if (data != null) {
				// The picked content is decoded and saved again as a JPEG file, so crop always
				// gets a file URI and fbm names that file.
				Uri uri = converturi(data.getData());
				startPhotoZoom(uri);
			}
		} else if (requestCode == CROP_REQUEST_CODE) {
			if (data != null) {
				// A cancelled crop skips everything below, leaving the current avatar and the
				// saved uncropped file in place.
				if (resultCode != Activity.RESULT_CANCELED) {
					Bitmap bm = data.getExtras().getParcelable("data");
					Bitmap qualityBitmap = QualityCompressBitmap
							.compressBitmap(bm, 500.0F);
					consumer_icon.setImageBitmap(qualityBitmap);// 设置用户头像
					// fbm is the file written by the last savetocard call, so the camera or
					// gallery step must have run before this crop result. savequalitycard takes
					// a name within the picture directory.
					savequalitycard(qualityBitmap, fbm.getName());
					requestUploadHead();
				}
			}
		}
	}

	/**
	 * 上传图片
	 */
	private void requestUploadHead() {

		// UploadProgressDialog 设置进度条图片
		mCurrentProgress = 1;
		// The dialog is shown first, and then its window content is replaced with the progress
		// layout.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		alert_dialog = builder.create();
		alert_dialog.show();
		Window alert_window = alert_dialog.getWindow();
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.uploadprogressdialog, null);
		alert_window.setContentView(view);

		mTasksView = (UploadProgressDialog) view.findViewById(R.id.tasks_view);
		// The thread steps 1 to 100 every 200 ms, which is 99 steps or about 19.8 seconds, and
		// then cancels the dialog.
		new Thread(new ProgressRunable()).start();
	}

	private void startPhotoZoom(Uri uri) {
		// Sends the image to any activity that answers the crop action. The result comes back in
		// onActivityResult under CROP_REQUEST_CODE.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 下面这个crop=true是设置在开启的Intent中设置显示的VIEW可裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		// With return-data set, the 300×300 square result comes back as a bitmap in the "data"
		// extra, which the crop branch reads.
		intent.putExtra("return-data", true);
		intent.putExtra("noFaceDetection", true); // no face detection
		startActivityForResult(intent, CROP_REQUEST_CODE);
	}

	/**
	 * Returns null when the content cannot be opened or read; that null is still handed to
	 * startPhotoZoom.
	 */
	private Uri converturi(Uri uri) {
		InputStream is;
		Uri uri1 = null;
		try {
			is = getActivity().getContentResolver().openInputStream(uri);
			Bitmap bm = BitmapFactory.decodeStream(is);
			is.close();
			uri1 = savetocard(bm);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return uri1;
	}

	/**
	 * Creates the picture directory if needed and names the file from the current time. fbm is set
	 * before writing, so it changes even when the write fails. Returns the file URI, or null if
	 * the write fails.
	 */
	private Uri savetocard(Bitmap bitmap) {
		Uri uri = null;
		File fDir = new File(SdCardUtils.getPicturePath());
		if (!fDir.exists()) {
			fDir.mkdirs();
		}
		String fName = fDir.getAbsolutePath() + "/"
				+ dateFormat.format(new Date()) + ".jpg";
		fbm = new File(fName);
		FileOutputStream fos;
		try {
			fos = new FileOutputStream(fbm);
			// Quality 100 keeps the JPEG at the highest quality setting.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();
			uri = Uri.fromFile(fbm);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return uri;
	}

	/**
	 * Writes into the same picture directory as savetocard. Called with fbm's name, it overwrites
	 * the uncropped JPEG with the cropped and compressed image.
	 */
	private void savequalitycard(Bitmap bm, String fileName) {
		File qDir = new File(SdCardUtils.getPicturePath());
		if (!qDir.exists()) {
			qDir.mkdirs();
		}
		myCaptureFile = new File(SdCardUtils.getPicturePath(), fileName);
		FileOutputStream fos;

		try {
			fos = new FileOutputStream(myCaptureFile);
			bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// Some cases reuse this shared intent; others build a fresh one, which has the same
		// effect.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.balance_layout:// 余额
			intent = new Intent();
			intent.setClass(getActivity(), PointDetailActivity.class);
			// "what" tells PointDetailActivity which detail to show. balance carries the
			// "¥"-prefixed text built by getBalanceJson.
			intent.putExtra("what", "balance");
			intent.putExtra("custID", custID);
			intent.putExtra("balance", balance);
			startActivity(intent);
			break;
		case R.id.integral_layout:// 积分
			intent = new Intent();
			intent.setClass(getActivity(), PointDetailActivity.class);
			intent.putExtra("what", "integral");
			intent.putExtra("custID", custID);
			intent.putExtra("points", points);
			startActivity(intent);
			break;
		case R.id.cardVoucher_layout:// 卡券
			// Opens the card coupon web page in the in-app web view.
			intent.setClass(getActivity(), WebViewResActivity.class);
			intent.putExtra("URL",
					"http://shop.example/wap/member/card_coupon.php?subsite=wap");
			startActivity(intent);
			break;

		case R.id.consumer_icon:// 头像
			showUploadPopWindow();
			// The popup is rebuilt on every tap and then shown at 0,0 across the full screen.
			uploadPopWindow.showAtLocation(v, Gravity.NO_GRAVITY, 0, 0);
			break;
		case R.id.huiyuan:// 开卡
			intent.setClass(getActivity(), OpenCardActivity.class);
			startActivity(intent);
			break;
		case R.id.My_indent:// 我的订单
			intent = new Intent();
			intent.setClass(getActivity(), MyOrderActivity.class);
			startActivity(intent);
			break;
		case R.id.My_clubcard:// 我的俱乐部
			intent.setClass(getActivity(), WebViewResActivity.class);
			intent.putExtra("URL",
					"http://club.example/wap/act/3932b5a9c136f5a2ce63731d94598b78.html");
			startActivity(intent);
			break;
		case R.id.indent_cancel:// 我的退货单
			// Opens IndentCancelActivity when the stored merchant value is 0 or the stored pwd is
			// empty; otherwise it opens IndentTuoTouActivity. For example, merchant 1 with a
			// non-empty pwd opens IndentTuoTouActivity.
			if (storeHelper.getInteger("merchant") == 0 || "".equals(storeHelper.getString("pwd"))) {
				startActivity(new Intent(getActivity(), IndentCancelActivity.class));
			} else {
				startActivity(new Intent(getActivity(),IndentTuoTouActivity.class));
			}
			break;
		case R.id.My_collect:// 我的收藏
			Intent intent1 = new Intent();
			intent1.setClass(getActivity(), CollectionActivity.class);
			startActivity(intent1);
			break;
		case R.id.My_comment:// 我的评论
			Intent intent2 = new Intent();
			intent2.setClass(getActivity(), CommentActivity.class);
			startActivity(intent2);
			break;
		case R.id.browse_histroy:// 浏览历史
			startActivity(new Intent(getActivity(), RecentlyViewedActivity.class));
			break;
		case R.id.harvest_address:// 收货地址管理
			Intent intent3 = new Intent();
			intent3.setClass(getActivity(), MyAddressAdminActivity.class);
			startActivity(intent3);
			break;
		case R.id.personage_data:// 个人资料
			Intent intent4 = new Intent();
			intent4.setClass(getActivity(), PersonalDataActivity.class);
			startActivity(intent4);
			break;
		case R.id.safety_setting:// 安全设置
			Intent intent5 = new Intent();
			intent5.setClass(getActivity(), SafeSetActivity.class);
			startActivity(intent5);
			break;
		case R.id.about_version_code:// 检查新版本
			// Runs the update check asynchronously on the current activity.
			new CheckUpdateAsync(getActivity()).execute();
			break;
		case R.id.exit_login:// 退出登录

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			// The confirm label sits on the negative button and the cancel label on the positive
			// one. Only the negative button sends the logout request.
			builder.setTitle("提示");
			builder.setMessage("确定退出吗？");
			builder.setNegativeButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							try {
								User user = SaveUserInfo.getInstance().getUser(
										getActivity());
								Map<String, Object> params = new HashMap<String, Object>();
								ServiceRequest request = new ServiceRequest(
										getActivity());
								request.setScope("customer.login.logout");
								// The session id comes from the store and the customer id from the
								// saved user; the server receives both.
								params.put("session_id",
										storeHelper.getString("sessionId"));
								params.put("pcustID", user.getUserId());
								request.setParam(params);
								httpUtils = new HttpUtils(getActivity());
								httpUtils.setHttpRequestURL();
								httpUtils.setHttpRequestParams(request);
								// Sent as a POST; the handler shows a progress dialog until the
								// request finishes.
								httpUtils
										.post(new exit_loginJsonHttpRequestHandler());

							} catch (JSONException e) {

								e.printStackTrace();
							}
						}
					});
			builder.setPositiveButton("取消", null);
			builder.create().show();
			break;
		default:
			break;
		}
	}

	/**
	 * 我的账户
	 */
	private void RequestUserInfo() {

		try {

			Map<String, Object> params = new HashMap<String, Object>();
			ServiceRequest request = new ServiceRequest(getActivity());
			// The user center request carries an empty parameter map.
			request.setScope("customer.center.get");
			request.setParam(params);
			Log.i("我的账户请求参数：" + request.getParam());
			httpUtils = new HttpUtils(getActivity());
			httpUtils.setHttpRequestURL();
			httpUtils.setHttpRequestParams(request);
			httpUtils.post(new GetRequestInfoJsonHttpRequestHandler());

		} catch (JSONException e) {

			e.printStackTrace();
		}

	}

	/**
	 * 我的用户中心
	 */
	private class GetRequestInfoJsonHttpRequestHandler extends
			JsonHttpResponseHandler {

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			Log.i("=======我的用户中心===response====" + response);
			try {
				// Only code 200 is processed. Each field is guarded by has(), so a missing key
				// leaves its view unchanged.
				if (response.getInt("code") == 200) {

					JSONObject data = response.getJSONObject("data");
					if (data.has("custID")) {
						custID = data.getString("custID");
						mobile_number_tv.setText(custID);
					}
					if (data.has("cardNo")) {
						// No card yet (cardNo ""): the rank line offers to open one.
						boolean noCard = "".equals(data.getString("cardNo"));
						// The listener is attached only when there is no card and is removed
						// otherwise, so the rank line opens OpenCardActivity only for users
						// without a card.
						huiyuan.setOnClickListener(noCard ? MyFragment.this : null);
						if (noCard)
							huiyuan.setText("开卡");
					}
					// Applied after the card check, so a rankName replaces the "开卡" text. With
					// cardNo "" and a rankName present, the line shows the rank but still opens
					// the card screen.
					if (data.has("rankName")) {
						huiyuan.setText(data.getString("rankName"));
					}
					if (data.has("card_coupon_num")) {
						Card_stock_number_tv.setText(data.getInt("card_coupon_num") + "");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			Log.i("=======我的用户中心失败响应===errorResponse====" + errorResponse);
		}

	}

	/**
	 * 上传图片点击事件
	 */
	class PopupClick implements View.OnClickListener {
		Intent intent = new Intent();

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.share_bg1:
				// Background and cancel also clear the field. The camera and album cases only
				// dismiss it, and the next avatar tap builds a new popup either way.
				if (uploadPopWindow != null) {
					uploadPopWindow.dismiss();
					uploadPopWindow = null;
				}
				break;
			case R.id.takePhoto1:
				// The result arrives in onActivityResult under CAMERA_REQUEST_CODE.
				Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
				startActivityForResult(intent, CAMERA_REQUEST_CODE);

				uploadPopWindow.dismiss();
				break;
			case R.id.fromAlbum1:
				Intent intent2 = new Intent(Intent.ACTION_GET_CONTENT);
				intent2.setType("image/*");
				startActivityForResult(intent2, GALLERY_REQUEST_CODE);
				uploadPopWindow.dismiss();
				break;
			case R.id.cancle1:
				if (uploadPopWindow != null) {
					uploadPopWindow.dismiss();
					uploadPopWindow = null;
				}
				break;
			default:
				break;
			}
		}
	}

	class ProgressRunable implements Runnable {
		@Override
		public void run() {
			// Runs on a background thread, raising the counter by 1 every 200 ms until it equals
			// mTotalProgress.
			while (mCurrentProgress < mTotalProgress) {
				mCurrentProgress++;
				mTasksView.setProgress(mCurrentProgress);
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// Closes the dialog once the counter has reached 100.
			alert_dialog.cancel();

		}
	}

	/**
	 * 退出登录返回响应
	 */
	private class exit_loginJsonHttpRequestHandler extends
			JsonHttpResponseHandler {

		/**
		 * Created in onStart and cancelled in onFinish, so it covers the whole request.
		 */
		private MyProgressDialog myProgressDialog;

		@Override
		public void onStart() {
			super.onStart();
			myProgressDialog = new MyProgressDialog(getActivity(), "正在退出...");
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

			Log.i("=======退出响应码===response====" + response);

			try {
				// Local state is cleared only when the server returns code 200. Any other code
				// shows the server's message, unless it is empty. finish() takes this screen off
				// the back stack once LoginActivity starts.
				if (response.getInt("code") == 200) {

					// The cart count is reset both in the static field and in the store.
					HomeActivity.CartGoodsNumber = 0;
					storeHelper.remove("CartGoodsNumber");
					storeHelper.clearUserInfo();
					SaveUserInfo.getInstance().clearUser(getActivity());
					// Writes an identifier cookie carrying the user name into the web view cookie
					// store.
					syncCookie(getActivity(), "http://shop.example/");
					// checkBtn is set to 1 as part of the logged-out state.
					storeHelper.setInteger("checkBtn", 1);
					startActivity(new Intent(getActivity(),
							LoginActivity.class));
					getActivity().finish();

				} else if (!"".equals(response.getString("message"))) {
					Toast.makeText(getActivity(),
							response.getString("message"), Toast.LENGTH_SHORT)
							.show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			Log.i("=============退出  请求失败响应=========" + errorResponse);
			// Shown only when the request itself fails; server error codes go through onSuccess
			// instead.
			Toast.makeText(getActivity(), "退出失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 同步cookie
	 */
	@SuppressWarnings("deprecation")
	private void syncCookie(Context context, String url) {

		try {
			User user = SaveUserInfo.getInstance().getUser(context);
			CookieSyncManager.createInstance(context);
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);

			// For a user named "alice", the value is the identifier cookie set to alice, followed
			// by the domain, and an empty path.
			String cookieValue = String.format("WANSONSHOP_IDENTIFIER=%s", user.getUserName()) + String.format(";domain=%s", "shop.example")
					+ String.format(";path=%s", "");
			cookieManager.setCookie(url, cookieValue);
			// Flushes the cookie so web views opened afterwards see it. Any exception here is
			// caught and printed, and logout continues.
			CookieSyncManager.getInstance().sync();

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	class getIntegralJson extends JsonHttpResponseHandler {
		// 积分

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {

			super.onSuccess(statusCode, headers, response);
			try {

				if (response.getInt("code") == 200) {
					JSONObject data = response.getJSONObject("data");
					// The integer points are stored as text, and onClick passes that text to
					// PointDetailActivity.
					points = data.getInt("points") + "";
					integral_tv.setText(points);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			Log.i("积分返回数据======response=======" + response);
		}
	}

	class getBalanceJson extends JsonHttpResponseHandler {
		// 余额

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			try {
				if (response.getInt("code") == 200) {
					JSONObject data = response.getJSONObject("data");
					// The formatted balance gets a "¥" prefix, and the same string is passed on
					// when the balance row is tapped.
					balance = "¥"+FloatUtils.format(data.getString("balance"));
					balance_number_tv.setText(balance);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Log.i("余额返回数据======response=======" + response);
		}
	}
}
