/*
 * Shows the payment step after an order is submitted, either a cash-on-delivery summary or an
 * online payment chooser with Alipay, WeChat Pay and a card option. onCreate reads the order
 * number and amount from the Intent, builds the views, then either shows the cash layout directly
 * or asks the server for the available pay types. oneComePayHttpJson fills payTypeList, sets the
 * three flags and wires the list clicks. The confirm button then starts the flow for the first set
 * flag. Every path that ends in a payment calls A_W_Z_paySuccess_callBack, whose response switches
 * the screen to the completed-order layout.
 */
package com.jallero.shop.activitys;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.jallero.conf.Log;
import com.jallero.core.ServiceRequest;
import com.jallero.core.StoreHelper;
import com.jallero.jinnong.R;
import com.jallero.pages.LoginPage;
import com.jallero.partner.alipay.PayResult;
import com.jallero.partner.alipay.SignUtils;
import com.jallero.shop.activitys.layout.MyListView;
import com.jallero.shop.activitys.util.MyProgressDialog;
import com.jallero.shop.activitys.util.Utils;
import com.jallero.shop.activitys.util.WeixinPayOnlineUtil;
import com.jallero.shop.application.ShopApplication;
import com.jallero.shop.http.HttpUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：订单支付功能-先请求支付方式接口，来判断后面展示货到付款信息还是在线支付信息。
 */
public class OrderSubmitSuccessActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Holds one row per entry of payTypeList through PayAdapter; the adapter is attached only
	 * after the pay-type response arrives.
	 */
	private MyListView pay_listview;

	private TextView gongxi_callback; // 恭喜您，订单支付成功

	private TextView online_describe_tv;

	private TextView pay_onlint_orderid;
	private TextView pay_onlint_total;
	private TextView pay_online_paymoney;

	private LinearLayout order_pay_online_1;
	private LinearLayout order_pay_online_2;
	private LinearLayout order_pay_online_3;

	private Button pay_online_btn; // 确认支付

	/**
	 * Both come from the launching Intent and stay null when the extra is missing or empty.
	 * bill_payable is displayed exactly as received, with no parsing.
	 */
	private String bill_no;
	private String bill_payable;

	private StoreHelper storeHelper;
	private HttpUtils httpUtils;
	/**
	 * Stays -1 until the user taps a row. While it is -1, the WeChat request falls back to the
	 * payTypeID of the first list entry.
	 */
	private int click_payTypeID = -1;

	private LinearLayout order_pay_crash_layout; // 待支付界面

	// 以下为待支付界面
	private TextView pay_crash_orderid;
	private TextView pay_crash_total;
	private TextView pay_crash_payment;
	private Button pay_crash_selectorder;
	private Button pay_crash_gohome;
	private PayAdapter adapter;
	/**
	 * Built by oneComePayHttpJson. Each map holds an Integer under "payTypeID" and a String under
	 * "payTypeName"; code compares IDs through toString(), so 4 matches "4".
	 */
	private List<Map<String, Object>> payTypeList;

	/**
	 * After a row tap at most one of these three is true. onClick checks them in the order alipay,
	 * weixin, card and runs only the first that is set.
	 */
	private boolean alipayFlag = false; // 支付宝支付flag
	private boolean weixinFlag = false; // 微信支付flag
	private boolean zhengdaCart = false; // 正大优鲜卡支付flag

	private AlertDialog zhengdaCart_dialog;
	private EditText put_cartnumber;
	private EditText put_pasword;

	/**
	 * Filled from the card dialog's fields just before ZhandDaCardPay_HttpRequest reads them, so
	 * they always hold the most recently confirmed input.
	 */
	private String card_Number;
	private String passWord;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_submit_success);
		ShopApplication.getApplicationInstance().addActivity(this);
		setTitleContent("订单提交");

		storeHelper = new StoreHelper(this);

		// The extras must be read before initView, because initView copies bill_no and
		// bill_payable into the online-payment TextViews and the button label.
		if (!TextUtils.isEmpty(getIntent().getStringExtra("bill_no"))) {
			bill_no = getIntent().getStringExtra("bill_no");
			Log.i("从前面传过来的订单号=======bill_no============" + bill_no);
		}

		if (!TextUtils.isEmpty(getIntent().getStringExtra("bill_payable"))) {
			bill_payable = getIntent().getStringExtra("bill_payable");
		}

		initView();

		// Registered here and unregistered in onDestroy, so any broadcast with this action
		// triggers the paid-status query only while the activity exists.
		receiver = new Receiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.jallero.shop.activitys.OrderSubmitSuccessActivity.MyBroadcast");
		registerReceiver(receiver, filter);

		// 根据传过来的支付方式展示不同的页面
		if (!TextUtils.isEmpty(getIntent().getStringExtra("order_pay_style"))) {
			if (getIntent().getStringExtra("order_pay_style").equals("货到付款")) {
				order_pay_online_1.setVisibility(View.GONE);
				order_pay_online_2.setVisibility(View.GONE);
				order_pay_online_3.setVisibility(View.GONE);

				order_pay_crash_layout.setVisibility(View.VISIBLE);
				pay_crash_orderid.setText(bill_no);
				pay_crash_total.setText(bill_payable);
			} else {
				order_pay_online_1.setVisibility(View.VISIBLE);
				order_pay_online_2.setVisibility(View.VISIBLE);
				order_pay_online_3.setVisibility(View.VISIBLE);

				order_pay_crash_layout.setVisibility(View.GONE);

				oneComePayOrderHttp();
			}
		} else {
			order_pay_online_1.setVisibility(View.VISIBLE);
			order_pay_online_2.setVisibility(View.VISIBLE);
			order_pay_online_3.setVisibility(View.VISIBLE);

			order_pay_crash_layout.setVisibility(View.GONE);

			oneComePayOrderHttp();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	/**
	 * 判断是否支付成功回调接口
	 */
	private void A_W_Z_paySuccess_callBack() {

		try {
			Map<String, Object> params = new HashMap<String, Object>();

			ServiceRequest request = new ServiceRequest(this);
			// 将服务请求地址参数代入
			request.setScope("bill.billpay.isPay");

			params.put("bill_no", bill_no);
			request.setParam(params);

			// A new HttpUtils replaces the shared field on every request. The log line therefore
			// reads the parameters of the request just sent.
			httpUtils = new HttpUtils(this);
			httpUtils.setHttpRequestURL();
			httpUtils.setHttpRequestParams(request); // 参数设置
			httpUtils.get(new WeiXinPaySuccess());

			Log.i("微信支付成功回调接口===请求参数==params===="
					+ httpUtils.getHttpRequestParams());
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 点击提交订单完成后请求接口查看有几种支付方式-（传过来支付方式为货到付款就不走这里了）
	 */
	private void oneComePayOrderHttp() {

		try {
			Map<String, Object> params = new HashMap<String, Object>();

			ServiceRequest request = new ServiceRequest(this);
			// 将服务请求地址参数代入
			request.setScope("bill.billpay.orderPayType");

			params.put("bill_no", bill_no);
			request.setParam(params);

			// The response handler oneComePayHttpJson decides both the layout and the list
			// contents. Until it returns, the flags are false and the confirm button does nothing.
			httpUtils = new HttpUtils(this);
			httpUtils.setHttpRequestURL();
			httpUtils.setHttpRequestParams(request); // 参数设置
			httpUtils.get(new oneComePayHttpJson());

			Log.i("一进支付订单页面请求参数=====params====" + httpUtils.getHttpRequestParams());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		pay_listview = (MyListView) findViewById(R.id.pay_listview);
		gongxi_callback = (TextView) findViewById(R.id.gongxi_callback);

		order_pay_crash_layout = (LinearLayout) findViewById(R.id.order_pay_crash_layout);
		pay_crash_orderid = (TextView) findViewById(R.id.pay_crash_orderid);
		pay_crash_total = (TextView) findViewById(R.id.pay_crash_total);
		pay_crash_payment = (TextView) findViewById(R.id.pay_crash_payment);
		pay_crash_selectorder = (Button) findViewById(R.id.pay_crash_selectorder);
		pay_crash_gohome = (Button) findViewById(R.id.pay_crash_gohome);

		order_pay_online_1 = (LinearLayout) findViewById(R.id.order_pay_online_1);
		order_pay_online_2 = (LinearLayout) findViewById(R.id.order_pay_online_2);
		order_pay_online_3 = (LinearLayout) findViewById(R.id.order_pay_online_3);

		online_describe_tv = (TextView) findViewById(R.id.online_describe_tv);
		pay_onlint_orderid = (TextView) findViewById(R.id.pay_onlint_orderid);
		// bill_no and bill_payable are already set by onCreate at this point. With amount
		// "¥12.50", for example, the button reads "确认支付  ¥12.50".
		pay_onlint_orderid.setText(bill_no);
		pay_onlint_total = (TextView) findViewById(R.id.pay_onlint_total);
		pay_onlint_total.setText(bill_payable);
		pay_online_paymoney = (TextView) findViewById(R.id.pay_online_paymoney);
		pay_online_paymoney.setText(bill_payable);
		pay_online_btn = (Button) findViewById(R.id.pay_online_btn);

		pay_online_btn.setText("确认支付" + "  " + "" + bill_payable);

		// 为按钮添加点击监听事件
		pay_crash_selectorder.setOnClickListener(this);
		pay_crash_gohome.setOnClickListener(this);
		pay_online_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.pay_crash_selectorder: // 查看订单详情
			Intent intent = new Intent(OrderSubmitSuccessActivity.this,
					OrderDetailsActivity.class);
			// The order number comes from the cash-layout TextView. That view is filled with
			// bill_no every time the layout holding this button becomes visible.
			intent.putExtra("billNo", pay_crash_orderid.getText().toString());
			startActivity(intent);
			break;
		case R.id.pay_crash_gohome: // 返回首页
			// Stores 1 under "checkBtn" before HomeActivity starts. finish() then removes this
			// screen so Back does not return to it.
			storeHelper.setInteger("checkBtn", 1);
			startActivity(new Intent(OrderSubmitSuccessActivity.this,
					HomeActivity.class));
			finish();
			break;
		case R.id.pay_online_btn: // 确认支付
			// The flags are set either by the pay-type response (first entry) or by a row tap. If
			// payTypeList is empty, no flag is set and the click is ignored.
			if (alipayFlag) {
				AliPay_HttpRequest();
			} else if (weixinFlag) {
				WeiXinPay_HttpRequest();
			} else if (zhengdaCart) {
				showZhengDaCard_Dialog();
			}

			break;
		default:
			break;
		}

	}

	/**
	 * 显示正大优鲜卡弹框
	 */
	private void showZhengDaCard_Dialog() {
		// The dialog is shown first so its Window exists; its content is then replaced with the
		// inflated layout. Clearing FLAG_ALT_FOCUSABLE_IM and FLAG_NOT_FOCUSABLE lets the
		// EditTexts take focus and open the soft keyboard inside a custom AlertDialog view.
		AlertDialog.Builder builder = new AlertDialog.Builder(
				OrderSubmitSuccessActivity.this);
		zhengdaCart_dialog = builder.create();
		zhengdaCart_dialog.show();
		zhengdaCart_dialog.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		zhengdaCart_dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		// Outside touches are ignored, so the dialog closes only through the sure or cancel
		// handlers in DialogClick.
		zhengdaCart_dialog.setCanceledOnTouchOutside(false);
		Window window = zhengdaCart_dialog.getWindow();

		View view = View.inflate(OrderSubmitSuccessActivity.this,
				R.layout.zhengdacard_dialog, null);

		put_cartnumber = (EditText) view.findViewById(R.id.put_cartnumber);
		put_pasword = (EditText) view.findViewById(R.id.put_pasword);

		TextView sure_tv = (TextView) view.findViewById(R.id.sure_tv);
		sure_tv.setOnClickListener(new DialogClick());

		TextView cancel_tv = (TextView) view.findViewById(R.id.cancel_tv);
		cancel_tv.setOnClickListener(new DialogClick());

		window.setContentView(view);
	}

	/**
	 * 正大优鲜卡支付请求
	 */
	private void ZhandDaCardPay_HttpRequest() {
		try {
			Map<String, Object> params = new HashMap<String, Object>();

			ServiceRequest request = new ServiceRequest(this);
			// 将服务请求地址参数代入
			request.setScope("common.paytype.zdpay");

			params.put("bill_no", bill_no);
			params.put("cardNo", card_Number);
			params.put("payPwd", passWord);

			params.put("pcustID", LoginPage.getUserid(this));
			request.setParam(params);

			httpUtils = new HttpUtils(this);
			httpUtils.setHttpRequestURL();
			httpUtils.setHttpRequestParams(request); // 参数设置
			httpUtils.post(new ZhengDaCardPay_httpJson());

			// 参数中含卡密码，不写入日志
			Log.i("正大优鲜卡支付请求参数=====params====");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 微信支付请求
	 */
	private void WeiXinPay_HttpRequest() {
		// Sets the payment label shown in the cash layout, so after WeiXinPaySuccess reveals that
		// layout it reads WeChat Pay.
		pay_crash_payment.setText("微信支付");

		try {
			Map<String, Object> params = new HashMap<String, Object>();

			ServiceRequest request = new ServiceRequest(this);
			// 将服务请求地址参数代入
			request.setScope("common.paytype.weixin");

			params.put("bill_no", bill_no);
			// Example: with payTypeList [{5,…},{4,…}] and no tap, payTypeID 5 is sent. After
			// tapping row 1, click_payTypeID is 4 and 4 is sent.
			if (click_payTypeID == -1) {
				params.put("payTypeID", Integer.parseInt(payTypeList.get(0)
						.get("payTypeID").toString()));
			} else {
				params.put("payTypeID", click_payTypeID);
			}
			params.put("pcustID", LoginPage.getUserid(this));
			request.setParam(params);

			httpUtils = new HttpUtils(this);
			httpUtils.setHttpRequestURL();
			httpUtils.setHttpRequestParams(request); // 参数设置
			httpUtils.get(new WeiXin_httpJson());

			Log.i("微信支付请求参数=====params====" + httpUtils.getHttpRequestParams());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Filled by WeiXin_httpJson from the server's "data" object and read only by WeiXin_Founction,
	 * which that handler calls right after assigning them.
	 */
	private String WX_appid;
	private String WX_partnerid;
	private String WX_prepayid;
	private String WX_md5_key;

	/**
	 * 微信支付方法处理
	 */
	private void WeiXin_Founction() {
		// Builds a WeChat PayReq from the server-provided ids plus a local nonce and timestamp,
		// signs it with WX_md5_key, and hands it to the WeChat app. The result of that app comes
		// back outside this method.
		IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);

		msgApi.registerApp(WX_appid);

		PayReq req = new PayReq();
		req.appId = WX_appid;
		req.partnerId = WX_partnerid;
		req.prepayId = WX_prepayid;
		req.packageValue = "Sign=WXPay";
		req.nonceStr = WeixinPayOnlineUtil.genNonceStr();
		req.timeStamp = String.valueOf(WeixinPayOnlineUtil.genTimeStamp());

		// The signed pairs are added in ascending key order (appid, noncestr, package, partnerid,
		// prepayid, timestamp). They carry the same values set on req, so sign and request match.
		List<NameValuePair> signParams = new LinkedList<NameValuePair>();
		signParams.add(new BasicNameValuePair("appid", req.appId));
		signParams.add(new BasicNameValuePair("noncestr", req.nonceStr));
		signParams.add(new BasicNameValuePair("package", req.packageValue));
		signParams.add(new BasicNameValuePair("partnerid", req.partnerId));
		signParams.add(new BasicNameValuePair("prepayid", req.prepayId));
		signParams.add(new BasicNameValuePair("timestamp", req.timeStamp));

		req.sign = WeixinPayOnlineUtil.genAppSign(signParams, WX_md5_key);

		msgApi.sendReq(req);

	}

	/**
	 * 支付宝支付参数
	 */
	private String partner;
	private String seller;
	private String priKey;

	private String notify_url;
	private String productName = "商品名称"; // 交易名称

	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;

	/**
	 * Created with the no-argument Handler constructor while the activity is built on the main
	 * thread. The pay thread's messages are therefore handled on the UI thread, where Toasts and
	 * view changes are allowed.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				Log.i("支付宝------------------------------>9") ;
				// msg.obj is the raw String returned by PayTask.pay in Alipay_Fountion. PayResult
				// splits it into status and result.
				PayResult payResult = new PayResult((String) msg.obj);
				// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
				Log.i("支付宝------------------------------>10") ;
				String resultInfo = payResult.getResult();
				Log.i("支付宝------------------------------>11") ;
				String resultStatus = payResult.getResultStatus();
				Log.i("支付宝------------------------------>12") ;
				// 判断resultStatus 为“9000”则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					Utils.show(OrderSubmitSuccessActivity.this, "支付成功",
							Toast.LENGTH_SHORT);
					
					// Only the success status 9000 triggers the server paid-status check. 8000 and
					// all other statuses just show a Toast and leave the screen as it is.
					A_W_Z_paySuccess_callBack() ;
					
				} else {
					// 判断resultStatus 为非“9000”则代表可能支付失败
					// “8000”代表支付结果还在等待确认
					if (TextUtils.equals(resultStatus, "8000")) {
						Utils.show(OrderSubmitSuccessActivity.this, "支付结果确认中",
								Toast.LENGTH_SHORT);

					} else {
						// 其他值就判断为支付失败
						Utils.show(OrderSubmitSuccessActivity.this, "支付失败",
								Toast.LENGTH_SHORT);

					}
				}
				break;
			}
			case SDK_CHECK_FLAG: {
				Utils.show(OrderSubmitSuccessActivity.this,
						"检查结果为：" + msg.obj, Toast.LENGTH_SHORT);
				break;
			}
			default:
				break;
			}
		};
	};

	public String getSignType() {
		return "sign_type=\"RSA\"";
	}

	public String sign(String content) {
		return SignUtils.sign(content, priKey);
	}

	/**
	 * flag is the server-signed order string from Alipay_httpJson. PayTask.pay blocks until the
	 * Alipay flow ends, so it runs on a new Thread and posts its result to mHandler as
	 * SDK_PAY_FLAG.
	 */
	private void Alipay_Fountion(String flag) {

		final String payInfo = flag;

		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(OrderSubmitSuccessActivity.this);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(payInfo);

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};

		// 在子线程中调用支付接口
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * 拼接支付宝订单信息
	 */
	private String getOrderInfo() {
		String orderInfo = "partner=" + "\"" + partner + "\"";

		// 商户支付宝账号
		orderInfo += "&seller_id=" + "\"" + seller + "\"";

		// 商户网站唯一订单号
		orderInfo += "&out_trade_no=" + "\"" + bill_no + "\"";

		// 商品名称
		orderInfo += "&subject=" + "\"" + productName + "\"";

		// 商品详情
		orderInfo += "&body=" + "\"" + productName + "\"";

		// 商品金额
		String productMoney = bill_payable.substring(1,
				bill_payable.length()); // 去掉人民币符号
		orderInfo += "&total_fee=" + "\"" + productMoney + "\"";

		// 服务器异步通知页面路径
		orderInfo += "&notify_url=" + "\"" + notify_url + "\"";

		// 服务接口名称， 固定值
		orderInfo += "&service=\"mobile.securitypay.pay\"";

		// 支付类型， 固定值
		orderInfo += "&payment_type=\"1\"";

		// 参数编码， 固定值
		orderInfo += "&_input_charset=\"utf-8\"";

		// 未付款交易的超时时间：30分钟
		orderInfo += "&it_b_pay=\"30m\"";

		// 支付宝处理完请求后，当前页面跳转到商户指定页面的路径
		orderInfo += "&return_url=\"m.alipay.com\"";

		return orderInfo;
	}

	/**
	 * 正大优鲜卡弹框点击处理
	 */
	class DialogClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			// Both buttons share this listener and are told apart by view id.
			switch (v.getId()) {
			case R.id.sure_tv:

				card_Number = put_cartnumber.getText().toString();
				passWord = put_pasword.getText().toString();

				// An empty field shows a Toast and returns before cancel(), so the dialog stays
				// open for correction.
				if (TextUtils.isEmpty(card_Number)) {
					Utils.show(OrderSubmitSuccessActivity.this, "请输入卡号~",
							Toast.LENGTH_SHORT);
					return;
				}
				if (TextUtils.isEmpty(passWord)) {
					Utils.show(OrderSubmitSuccessActivity.this, "请输入密码~",
							Toast.LENGTH_SHORT);
					return;
				}
				// The dialog is closed before the request starts. That way the request's progress
				// dialog is not shown under it.
				if (zhengdaCart_dialog != null) {
					zhengdaCart_dialog.cancel();
				}

				ZhandDaCardPay_HttpRequest();
				break;
			case R.id.cancel_tv:
				if (zhengdaCart_dialog != null) {
					zhengdaCart_dialog.cancel();
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 广播
	 * 
	 */
	private Receiver receiver;

	/**
	 * 支付成功以后，处理数据
	 * 
	 */
	class WeiXinPaySuccess extends JsonHttpResponseHandler {

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			// Any successful HTTP response leads here. The code field of the body is not read
			// before the screen switches to the paid state.
			super.onSuccess(statusCode, headers, response);

			Log.i("微信支付成功返回数据========response==============" + response);

			setTitleContent("订单支付成功");
			gongxi_callback.setText("恭喜您，订单支付成功!");

			// Hides all online-payment blocks and the description. It then reuses the cash layout,
			// filled with order number and amount, as the completed-order view.
			order_pay_online_1.setVisibility(View.GONE);
			order_pay_online_2.setVisibility(View.GONE);
			order_pay_online_3.setVisibility(View.GONE);
			online_describe_tv.setVisibility(View.GONE);

			order_pay_crash_layout.setVisibility(View.VISIBLE);
			pay_crash_orderid.setText(bill_no);
			pay_crash_total.setText(bill_payable);

		}

	}

	/**
	 * 处理支付方式的适配器
	 * 
	 */
	class PayAdapter extends BaseAdapter {

		/**
		 * -1 means no row is checked. oneComePayHttpJson sets 0 when the list loads, and the row
		 * click listener moves it.
		 */
		private int selectPosition = -1;

		public void setSelectPosition(int selectPosition) {
			this.selectPosition = selectPosition;
		}

		public int getSelectPosition() {
			return selectPosition;
		}

		@Override
		public int getCount() {
			return payTypeList.size();
		}

		@Override
		public Object getItem(int position) {
			return payTypeList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A new row is inflated on every call and convertView is not reused.
			View view = LayoutInflater.from(OrderSubmitSuccessActivity.this)
					.inflate(R.layout.paystyle_item, null);

			ImageView payImage = (ImageView) view.findViewById(R.id.pay_image);
			TextView payTitle = (TextView) view.findViewById(R.id.pay_title);
			TextView pay_info = (TextView) view.findViewById(R.id.pay_info); // 支付说明

			ImageView pay_online_alipay_check = (ImageView) view
					.findViewById(R.id.pay_online_alipay_check);

			// The three ID checks are independent ifs. An ID other than 4, 5 or 10000 keeps the
			// layout's default image and info text but still gets its title.
			if (payTypeList.get(position).get("payTypeID").toString()
					.equals("4")) {
				payImage.setImageDrawable(getResources().getDrawable(
						R.drawable.pay_zhifubao));
				pay_info.setText("推荐有支付宝账号的用户使用");
			}
			if (payTypeList.get(position).get("payTypeID").toString()
					.equals("5")) {
				payImage.setImageDrawable(getResources().getDrawable(
						R.drawable.pay_weixin));
				pay_info.setText("推荐安装微信5.0及以上版本的使用");
			}
			if (payTypeList.get(position).get("payTypeID").toString()
					.equals("10000")) {
				payImage.setImageDrawable(getResources().getDrawable(
						R.drawable.pay_zhengda_card));
				pay_info.setText("正大优鲜卡支付");
			}
			// The selected row gets zd_circle2 and every other row gets zd_circle1. A call to
			// notifyDataSetChanged after setSelectPosition redraws the marks.
			if (position == selectPosition) {
				pay_online_alipay_check.setImageDrawable(getResources()
						.getDrawable(R.drawable.zd_circle2));
			} else {
				pay_online_alipay_check.setImageDrawable(getResources()
						.getDrawable(R.drawable.zd_circle1));
			}
			payTitle.setText(payTypeList.get(position).get("payTypeName")
					.toString());

			return view;
		}

	}

	/**
	 * 处理广播
	 * 
	 */
	class Receiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the registered action reaches this receiver, so the check passes for every
			// delivered broadcast. It starts the same paid-status query as the Alipay and card
			// paths.
			if (intent
					.getAction()
					.equals("com.jallero.shop.activitys.OrderSubmitSuccessActivity.MyBroadcast")) {
				A_W_Z_paySuccess_callBack() ;
			}

		}
	}

	/**
	 * 正大优鲜卡支付返回
	 */
	class ZhengDaCardPay_httpJson extends JsonHttpResponseHandler {
		/**
		 * The dialog opens in onStart and closes in onFinish, which runs after success or failure.
		 * Only onSuccess is overridden, so a failed request just closes the dialog.
		 */
		private MyProgressDialog myProgressDialgo;

		@Override
		public void onStart() {
			super.onStart();
			myProgressDialgo = new MyProgressDialog(
					OrderSubmitSuccessActivity.this);
			myProgressDialgo.show();
		}

		@Override
		public void onFinish() {
			super.onFinish();
			myProgressDialgo.cancel();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			super.onSuccess(statusCode, headers, response);

			Log.i("正大优卡支付返回数据=======response======" + response);

			try {
				// A body without "code" or "message" throws JSONException, which is only printed.
				// In that case no Toast appears and no status query runs.
				if (response.getInt("code") == 200) {
					Utils.show(OrderSubmitSuccessActivity.this,
							response.getString("message"), Toast.LENGTH_SHORT);
					A_W_Z_paySuccess_callBack() ;
				} else {
					Utils.show(OrderSubmitSuccessActivity.this,
							response.getString("message"), Toast.LENGTH_SHORT);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * 微信支付请求返回
	 */
	class WeiXin_httpJson extends JsonHttpResponseHandler {
		private MyProgressDialog myProgressDialog;

		@Override
		public void onStart() {
			super.onStart();
			myProgressDialog = new MyProgressDialog(
					OrderSubmitSuccessActivity.this);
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

			Log.i("微信支付返回数据=========response=======" + response);

			try {
				// On code 200 the four data fields are stored first, then WeiXin_Founction reads
				// them. Any other code shows the server message.
				if (response.getInt("code") == 200) {
					JSONObject data = response.getJSONObject("data");
					WX_appid = data.getString("appid");
					WX_partnerid = data.getString("partnerid");
					WX_prepayid = data.getString("prepayid");
					WX_md5_key = data.getString("md5_key");

					WeiXin_Founction();
				} else {
					Utils.show(OrderSubmitSuccessActivity.this,
							response.getString("message"), Toast.LENGTH_SHORT);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * 支付宝支付请求返回
	 */
	class Alipay_httpJson extends JsonHttpResponseHandler {
		private MyProgressDialog myProgressDialog;

		@Override
		public void onStart() {
			super.onStart();
			myProgressDialog = new MyProgressDialog(
					OrderSubmitSuccessActivity.this);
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

			Log.i("确认支付返回数据===========response======" + response);

			try {
				// The server returns the complete signed order string as data.signStr. It is
				// passed unchanged to PayTask in Alipay_Fountion.
				if (response.getInt("code") == 200) {
					String flag = response.getJSONObject("data").getString(
							"signStr");
					Alipay_Fountion(flag);
				} else {
					Utils.show(OrderSubmitSuccessActivity.this,
							response.getString("message"), Toast.LENGTH_SHORT);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * 点击提交订单完成后请求接口查看有几种支付方式-（传过来支付方式为货到付款就不走这里了）
	 */
	class oneComePayHttpJson extends JsonHttpResponseHandler {

		private MyProgressDialog myProgressDialog;

		@Override
		public void onStart() {
			super.onStart();
			myProgressDialog = new MyProgressDialog(
					OrderSubmitSuccessActivity.this);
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
			Log.i("一进支付页面返回数据==========response===========" + response);

			try {
				if (response.getInt("code") == 200) {

					JSONObject data = response.getJSONObject("data");
					// Any value other than 1 shows the cash layout instead of the online blocks.
					// The pay list below is still built in both cases.
					int onlinepay = data.getInt("onlinepay"); // 1:展示在线支付
					if (onlinepay == 1) {
						order_pay_online_1.setVisibility(View.VISIBLE);
						order_pay_online_2.setVisibility(View.VISIBLE);
						order_pay_online_3.setVisibility(View.VISIBLE);

						order_pay_crash_layout.setVisibility(View.GONE);
					} else {
						order_pay_online_1.setVisibility(View.GONE);
						order_pay_online_2.setVisibility(View.GONE);
						order_pay_online_3.setVisibility(View.GONE);

						order_pay_crash_layout.setVisibility(View.VISIBLE);
						pay_crash_orderid.setText(bill_no);
						pay_crash_total.setText(bill_payable);
					}

					String describe = data.getString("describe");
					online_describe_tv.setText(describe);

					// A new list replaces any earlier one, and the adapter created below reads
					// this field.
					payTypeList = new ArrayList<Map<String, Object>>();
					JSONArray payAry = data.getJSONArray("payArray");
					for (int i = 0; i < payAry.length(); i++) {
						JSONObject payObj = payAry.getJSONObject(i);
						Map<String, Object> payMap = new HashMap<String, Object>();
						payMap.put("payTypeID", payObj.getInt("payTypeID"));
						payMap.put("payTypeName",
								payObj.getString("payTypeName"));

						payTypeList.add(payMap);
					}

					// Only the first entry preselects a method, matching adapter position 0. The
					// flags are only set true here, never cleared. Example: a first ID of 10000
					// sets zhengdaCart, so confirm opens the card dialog.
					if (payTypeList.size() > 0) {
						if (payTypeList.get(0).get("payTypeID").toString()
								.equals("4")) {
							alipayFlag = true;
						}
						if (payTypeList.get(0).get("payTypeID").toString()
								.equals("5")) {
							weixinFlag = true;
						}
						if (payTypeList.get(0).get("payTypeID").toString()
								.equals("10000")) {
							zhengdaCart = true;
						}
					}

					// With an empty payArray no adapter is attached and no flag is set. The
					// confirm button then does nothing.
					if (payTypeList.size() > 0) {
						adapter = new PayAdapter();
						adapter.setSelectPosition(0);
						pay_listview.setAdapter(adapter);
					}

					pay_listview
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {

									// Each tap sets exactly one flag for IDs 4, 5 or 10000. Any
									// other ID leaves the previous flags unchanged but still
									// updates click_payTypeID and the check mark.
									if (payTypeList.get(position)
											.get("payTypeID").toString()
											.equals("4")) {
										alipayFlag = true;
										weixinFlag = false;
										zhengdaCart = false;
									}
									if (payTypeList.get(position)
											.get("payTypeID").toString()
											.equals("5")) {
										alipayFlag = false;
										weixinFlag = true;
										zhengdaCart = false;
									}
									if (payTypeList.get(position)
											.get("payTypeID").toString()
											.equals("10000")) {
										alipayFlag = false;
										weixinFlag = false;
										zhengdaCart = true;
									}

									// getItemAtPosition returns the adapter's map for this row,
									// the same object as payTypeList.get(position).
									Map<String, Object> clickMap = (Map<String, Object>) parent
											.getItemAtPosition(position);
									click_payTypeID = Integer.parseInt(clickMap
											.get("payTypeID").toString());

									adapter.setSelectPosition(position);
									adapter.notifyDataSetChanged();
								}
							});
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 组装确认支付请求参数（不发送请求）
	 */
	private void request_onLine_payHttp() {

		try {
			Map<String, Object> params = new HashMap<String, Object>();

			ServiceRequest request = new ServiceRequest(this);
			// 将服务请求地址参数代入
			if (alipayFlag) {
				request.setScope("common.paytype.alipay");
			}
			if (weixinFlag) {
				request.setScope("common.paytype.weixin");
			}

			params.put("bill_no", bill_no);
			if (click_payTypeID == -1) {
				params.put("payTypeID", Integer.parseInt(payTypeList.get(0)
						.get("payTypeID").toString()));
			} else {
				params.put("payTypeID", click_payTypeID);
			}
			params.put("pcustID", LoginPage.getUserid(this));

			request.setParam(params);

			httpUtils = new HttpUtils(this);
			httpUtils.setHttpRequestURL();
			httpUtils.setHttpRequestParams(request); // 参数设置

			Log.i("确认支付请求参数=====params====" + httpUtils.getHttpRequestParams());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 支付宝支付请求
	 */
	private void AliPay_HttpRequest() {
		try {
			Map<String, Object> params = new HashMap<String, Object>();

			ServiceRequest request = new ServiceRequest(this);
			// 将服务请求地址参数代入
			request.setScope("common.paytype.alipayPay");

			params.put("bill_no", bill_no);
			params.put("payTypeID", 4);
			params.put("pcustID", LoginPage.getUserid(this));

			request.setParam(params);

			httpUtils = new HttpUtils(this);
			httpUtils.setHttpRequestURL();
			httpUtils.setHttpRequestParams(request); // 参数设置
			httpUtils.get(new Alipay_httpJson());

			Log.i("支付宝支付请求参数=====params====" + httpUtils.getHttpRequestParams());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
