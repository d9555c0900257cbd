/*
 * Drives the checkout screen: one load request fills the address, time slots, coupons, payment
 * methods, product thumbnails and price rows, and later replies and broadcasts redraw parts of
 * that state. The address and coupon screens answer through broadcasts whose handler reads their
 * static fields to repaint prices and to switch between the delivery and pickup blocks, tracked by
 * show_ziti_layout. Choosing a payment method posts it and repaints the totals from the reply.
 * Submitting sends the remark, the contact, the stored coordinates and the confirmed time, then
 * opens the success screen. The time popup and the submit check rely on slot lists built by a
 * finished load.
 */
package com.jallero.shop.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.jallero.conf.Log;
import com.jallero.core.ServiceRequest;
import com.jallero.core.StoreHelper;
import com.jallero.entity.OrderCouponEntity;
import com.jallero.jinnong.R;
import com.jallero.shop.activitys.layout.NoTouchClickGridView;
import com.jallero.shop.activitys.util.MyProgressDialog;
import com.jallero.shop.application.ShopApplication;
import com.jallero.shop.http.HttpUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.jallero.trade.JSCommenEntity;
import com.jallero.trade.JSPromotionInfoEntity;
import com.jallero.trade.JSSuitEntity;
import com.jallero.trade.LastOrderInfo;
import com.jallero.trade.PromotionInfoDetail;
import com.jallero.trade.SuitGoodsInfoEntity;
import com.android.volley.RequestQueue;
import com.jallero.volley.toolbox.BitmapCache;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交订单，结算中心
 * 
 */
public class CheckOrderActivity extends Activity implements View.OnClickListener {

	// 当前实例的静态引用
	public static CheckOrderActivity activityThis = null;
	/**
	 * Flat list of every delivery slot from the last successful load, one map per slot with
	 * two_data, send_start_time, send_end_time and send_time_str. It is null until a load succeeds
	 * and is replaced by each load. Being static, it is shared by every instance of this screen,
	 * not owned by one.
	 */
	public static List<Map<String, Object>> send_time_List;//配送时间列表

	/**
	 * Chosen in onCreate from the CartActivity extra and sent with every request and to the
	 * address and coupon screens. It stays null when the extra is absent or is neither "1" nor
	 * "2".
	 */
	private String act;//购物车 shop_cart  立即购买 now_buy
	private HttpUtils httpUtils;
	private LinearLayout comm_back;
	private TextView comm_title;
	private LinearLayout delivery_linearLayout, check_normal_change,
			check_normal_deliver_layout, check_normal_choose_time_layout, zi_ti_linear,
			tihuo_linearLayout, check_self_layout, check_self_change,
			check_self_choose_time_layout, check_product_layout,
			deliver_time_linearLayout, check_payment_layout,
			check_invoice_layout, check_card_coupon_layout, check_balance_latyout,
			check_point_latyout;
	/**
	 * Labels written by the load reply, the payment reply and the broadcast receiver. The time
	 * labels double as state: submit reads them to decide whether a time was chosen.
	 */
	private TextView check_normal_consignee, check_normal_phone,
			check_normal_address, check_normal_choose_time, check_self_storename,
			check_self_opentime, check_self_storeadd, check_self_consignee,
			check_self_phone, check_self_choose_time, check_product_amount,
			check_payment, check_invoice, check_card_coupon, check_point_txt,
			check_point_desc,check_price_product, check_price_total, check_submit,
			check_price_promo, check_price_freight,
			jifen_di_money_tv, yu_e_di_money_tv, youhuijuan_money_tv,
			select_coupName_Or_coupCode_tv;
	/**
	 * Its text becomes the order remark on submit, and is sent only when not empty.
	 */
	private EditText check_note_msg;
	private ImageView check_balance_img, check_point_img;
	
	/**
	 * Each price row comes with a divider line; the two are always shown or hidden together,
	 * driven by whether the matching amount string is empty.
	 */
	private TableRow coupon_di_monety_tab,jifen_di_monety_row,yu_e_di_monety_row,youhuijuan_money_row;
	private View coupon_di_money_fengeline,jifen_di_money_fengeline,yu_e_di_money_fengeline,youhuijuan_money_fengeline;
	
	private NoTouchClickGridView check_product_grid;
	/**
	 * Flipped by each tap on the balance row, together with its check image. It starts unselected.
	 */
	private boolean balanceFlag = false;
	/**
	 * Flipped by each tap on the points row, together with its check image, in the same way as
	 * balanceFlag.
	 */
	private boolean pointFlag = false;
	/**
	 * Filled during the load with suit goods first and general goods after. It is then cut to its
	 * first three entries before it backs the product grid.
	 */
	private List<Map<String, Object>> threePhotoList; // 用于展示三张商品图片
	private ProductAdapter productAdapter;
	/**
	 * Shared with ProductAdapter, which passes it to every NetworkImageView cell. It is built on
	 * mQueue with a BitmapCache.
	 */
	private ImageLoader imageLoader;
	private RequestQueue mQueue;
	/**
	 * Each field keeps the most recent dialog of its kind so that the shared onClick can cancel it
	 * from a button inside it. chooseDialog is the payment picker.
	 */
	private AlertDialog back_dialog,chooseDialog,order_submit_dialgo;
	private ChooseTimeAdapter chooseTimeAdapter;
	/**
	 * Rebuilt on every tap of a time row. ChooseTimePopClick dismisses it and sets it to null when
	 * it is closed by its own confirm, cancel or background view.
	 */
	private PopupWindow chooseTime_popWindow;
	/**
	 * Index of the tapped row in the popup's list, read when the popup is confirmed.
	 */
	private int positionIndex;
	/**
	 * Set by each load from whether ziti_time had any entries. The address broadcast reads it to
	 * show or hide the pickup-time row.
	 */
	private boolean show_ziti_Time_Layout;//是否显示自提时间
	
	private List<JSCommenEntity> JSCommenList;
	private List<JSSuitEntity> JSSuitList;
	private List<JSPromotionInfoEntity> PromotionList;
	private List<OrderCouponEntity> couponList;
	/**
	 * Flat list of every pickup slot across all dates, built like send_time_List. The popup and
	 * its confirm step read it while the pickup block is shown.
	 */
	private List<Map<String,Object>> ziti_time_List;
	/**
	 * Date-level entries, pickup dates first and then delivery dates, each holding a date and a
	 * deliveryTimeList. Every deliveryTimeList of one kind refers to the whole flat slot list of
	 * that kind.
	 */
	private List<Map<String,Object>> select_ziti_time_List;
	/**
	 * Taken from the last slot tapped in the popup. The start and end times come from splitting
	 * that slot's send_time_str at the comma.
	 */
	private String click_date, click_send_start_time, click_send_end_time;
	/**
	 * Copied from the tapped slot when the popup is confirmed, and sent with the order whichever
	 * block is shown. An empty string goes out when no time was ever confirmed.
	 */
	private String pickup_start_time, pickup__end_time;
	private String click_ziti_pay_type_name;
	private String moren_pay_style;//默认支付方式
	/**
	 * Reset to false by every load and set by the address broadcast. It picks the time list, the
	 * time label and the contact labels used on submit.
	 */
	private Boolean show_ziti_layout = false;//是否显示自提布局
	
	/**
	 * Assigned 1 or 2 inside the intent extra when the delivery or pickup address screen is
	 * opened, so it also records which kind was opened last.
	 */
	private int checkAddress_SendTypeID;
	/**
	 * Delivery address id from the load reply, passed on to the address screen.
	 */
	private int cust_deliver_id;
	private String  ziti_or_delivery_name,ziti_or_delivery_mobile;//当前显示的收货人姓名和手机
	private ChoosePaymentAdapter choosePaymentAdapter;//选择支付方式的适配器
	/**
	 * Payment methods as maps with pay_type_name, payTypeID and selected. The load builds it, and
	 * the address broadcast replaces it with CheckAddressActivity.payList.
	 */
	private List<Map<String,Object>> payStyleList;
	private String order_pay_style;
	private RefreshBottomMoney refreshBottomMoney;
	private String click_payStyle;//选择的支付方式
	/**
	 * Index in payStyleList whose name matches the payment label. It starts at -1, which
	 * highlights no cell, and keeps its last value when no name matches.
	 */
	private int payStylePositiotn = -1;
	/**
	 * True only between a slot tap and the popup's confirm, cancel or background tap. Confirming
	 * without a tap therefore leaves the time label untouched.
	 */
	private Boolean click_choose_time_item = false;
	private LinearLayout ramark_linear,tihuoren_naem_linear,tihuoren_phone_linear,jifen_linear;//订单留言，提货人姓名，提货人手机，积分
	private View fapiao_xinxi_up_fenge_line,tihuoshiji_up_fenge_line,peisong_up_fengeline;//发票信息、提货时间、配送时间上方的分割线
	private LinearLayout peision_linearLayout;//配送时间区域整体linear
	/**
	 * Flag from the load reply, forwarded unchanged to the address screen.
	 */
	private int is_send;
	/**
	 * Flags from the load reply, where 0 hides the pickup name or phone row. They are applied only
	 * when the address broadcast arrives, not by the load itself.
	 */
	private int zt_cust_name,zt_mobile;
	private View jifen_down_fenge_line,yu_e_linear_down_fengeline;
	/**
	 * Key-value store read on submit for the saved delivery coordinates.
	 */
	private StoreHelper storeHelper;

	
	/**
	 * Order matters here: initView must bind the views before the load starts, because the load
	 * reply writes straight into them. The receiver registered at the end is unregistered in
	 * onDestroy, so the two calls must stay paired.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.check_order2);
		ShopApplication.getApplicationInstance().addActivity(this);
		storeHelper = new StoreHelper(this);
		
		// Static handle to the newest instance; each creation overwrites it.
		activityThis = this;
		// LastOrderInfo requests the last order's settings in its constructor, so it runs off the main thread.
		new Thread() {
			public void run() {
				new LastOrderInfo(CheckOrderActivity.this);
			}
		}.start();

		// The queue and bitmap cache serve the product thumbnails through ProductAdapter. The
		// queue is stopped in onDestroy.
		mQueue = Volley.newRequestQueue(this);
		imageLoader = new ImageLoader(mQueue, new BitmapCache());
		// Example: extra "1" gives shop_cart and "2" gives now_buy. An empty or missing extra
		// skips both checks, and act stays null.
		if(!TextUtils.isEmpty(getIntent().getStringExtra("CartActivity"))){
			if(getIntent().getStringExtra("CartActivity").equals("1")){
				act = "shop_cart";
			}else if(getIntent().getStringExtra("CartActivity").equals("2")){
				act = "now_buy";
			}
		}
		
		initView();
		
		// The balance and points rows start hidden, along with their divider lines.
		check_balance_latyout.setVisibility(View.GONE);
		yu_e_linear_down_fengeline.setVisibility(View.GONE);
		jifen_linear.setVisibility(View.GONE);
		jifen_down_fenge_line.setVisibility(View.GONE);
		// The call is asynchronous; the views fill in only when getCheckOrder receives the reply.
		requestOneComeinNetwork();//结算中心入口
		
		//优惠券中心当前选择的优惠券状况，需要动态的返回数据给底部价格显示区域和右边的显示区域
		refreshBottomMoney = new RefreshBottomMoney();
		// Both actions reach RefreshBottomMoney, which tells them apart by action string. The
		// strings must match exactly what the coupon and address screens broadcast.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.jallero.shop.activitys.CouponActivity");
		intentFilter.addAction("com.jallero.shop.activitys.CheckAddressActivity");
		registerReceiver(refreshBottomMoney, intentFilter);
	}
	/**
	 * 结算中心入口
	 */
	private void requestOneComeinNetwork() {
		// Sends scope bill.checkout.load with act as its only parameter, and getCheckOrder parses
		// the reply. A JSONException while building the request is only printed, and the screen
		// then stays unfilled.
		try {
			String scopes = "bill.checkout.load";
			Map<String, Object> params = new HashMap<String, Object>();
			ServiceRequest service = new ServiceRequest(this);
			service.setScope(scopes);
			
			Log.i("结算中心act============================"+act);
			params.put("act", act);
			
			service.setParam(params);
			// A fresh HttpUtils is made for each request, so the field always holds the one for
			// the latest call.
			httpUtils = new HttpUtils(this);
			httpUtils.setHttpRequestURL();
			httpUtils.setHttpRequestParams(service);
			httpUtils.get(new getCheckOrder());
			Log.i("获取结算中心的请求参数=====params===="+httpUtils.getHttpRequestParams());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	

	@Override
	protected void onDestroy() {
		// Unregistering is required because registerReceiver ran in onCreate. Stopping the queue
		// ends any pending thumbnail loads.
		super.onDestroy();
		unregisterReceiver(refreshBottomMoney);
		mQueue.stop();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		// Binds every view field the handlers use and makes this activity the click listener. All
		// later methods assume these fields are non-null, so this must run before any request or
		// broadcast.
		comm_title = (TextView) findViewById(R.id.comm_title);
		comm_title.setText("结算中心");

		comm_back = (LinearLayout) findViewById(R.id.comm_back);
		comm_back.setOnClickListener(this);

		delivery_linearLayout = (LinearLayout) findViewById(R.id.delivery_linearLayout);
		delivery_linearLayout.setOnClickListener(this);
		check_normal_deliver_layout = (LinearLayout) findViewById(R.id.check_normal_deliver_layout);
		check_normal_consignee = (TextView) findViewById(R.id.check_normal_consignee);
		check_normal_phone = (TextView) findViewById(R.id.check_normal_phone);
		check_normal_address = (TextView) findViewById(R.id.check_normal_address);
		check_normal_change = (LinearLayout) findViewById(R.id.check_normal_change);
		check_normal_choose_time_layout = (LinearLayout) findViewById(R.id.check_normal_choose_time_layout);
		check_normal_choose_time = (TextView) findViewById(R.id.check_normal_choose_time);

		zi_ti_linear = (LinearLayout) findViewById(R.id.zi_ti_linear);
		zi_ti_linear.setOnClickListener(this);
		tihuo_linearLayout = (LinearLayout) findViewById(R.id.tihuo_linearLayout);
		tihuo_linearLayout.setOnClickListener(this);
		check_self_layout = (LinearLayout) findViewById(R.id.check_self_layout);
		check_self_layout.setOnClickListener(this);
		check_self_choose_time_layout = (LinearLayout) findViewById(R.id.check_self_choose_time_layout);
		check_self_storename = (TextView) findViewById(R.id.check_self_storename);
		check_self_opentime = (TextView) findViewById(R.id.check_self_opentime);
		check_self_storeadd = (TextView) findViewById(R.id.check_self_storeadd);
		check_self_change = (LinearLayout) findViewById(R.id.check_self_change);
		check_self_consignee = (TextView) findViewById(R.id.check_self_consignee);
		check_self_phone = (TextView) findViewById(R.id.check_self_phone);
		check_self_choose_time = (TextView) findViewById(R.id.check_self_choose_time);

		deliver_time_linearLayout = (LinearLayout) findViewById(R.id.deliver_time_linearLayout);
		deliver_time_linearLayout.setOnClickListener(this);
		check_product_layout = (LinearLayout) findViewById(R.id.check_product_layout);
		check_product_grid = (NoTouchClickGridView) findViewById(R.id.check_product_grid);
		check_product_amount = (TextView) findViewById(R.id.check_product_amount);
		check_payment_layout = (LinearLayout) findViewById(R.id.check_payment_layout);
		check_payment = (TextView) findViewById(R.id.check_payment);
		check_invoice_layout = (LinearLayout) findViewById(R.id.check_invoice_layout);
		check_invoice = (TextView) findViewById(R.id.check_invoice);
		check_card_coupon_layout = (LinearLayout) findViewById(R.id.check_card_coupon_layout);
		check_card_coupon = (TextView) findViewById(R.id.check_card_coupon);
		check_balance_latyout = (LinearLayout) findViewById(R.id.check_balance_latyout);
		check_balance_img = (ImageView) findViewById(R.id.check_balance_img);
		yu_e_linear_down_fengeline = findViewById(R.id.yu_e_linear_down_fengeline);
		check_point_latyout = (LinearLayout) findViewById(R.id.check_point_latyout);
		check_point_txt = (TextView) findViewById(R.id.check_point_txt);
		check_point_img = (ImageView) findViewById(R.id.check_point_img);
		check_point_desc = (TextView) findViewById(R.id.check_point_desc);
		check_note_msg = (EditText) findViewById(R.id.check_note_msg);
		check_price_product = (TextView) findViewById(R.id.check_price_product);
		check_price_total = (TextView) findViewById(R.id.check_price_total);
		check_submit = (TextView) findViewById(R.id.check_submit);
		coupon_di_monety_tab = (TableRow)findViewById(R.id.coupon_di_monety_tab);
		check_price_promo = (TextView) findViewById(R.id.check_price_promo);//优惠抵用
		coupon_di_money_fengeline = findViewById(R.id.coupon_di_money_fengeline);
		check_price_freight = (TextView) findViewById(R.id.check_price_freight);
		jifen_di_monety_row = (TableRow)findViewById(R.id.jifen_di_monety_row);
		jifen_di_money_tv = (TextView)findViewById(R.id.jifen_di_money_tv);//J积分
		jifen_di_money_fengeline = findViewById(R.id.jifen_di_money_fengeline);
		yu_e_di_monety_row = (TableRow)findViewById(R.id.yu_e_di_monety_row);
		yu_e_di_money_tv = (TextView)findViewById(R.id.yu_e_di_money_tv);
		yu_e_di_money_fengeline = findViewById(R.id.yu_e_di_money_fengeline);
		youhuijuan_money_row = (TableRow)findViewById(R.id.youhuijuan_money_row);
		youhuijuan_money_tv = (TextView)findViewById(R.id.youhuijuan_money_tv);
		youhuijuan_money_fengeline = findViewById(R.id.youhuijuan_money_fengeline);
		select_coupName_Or_coupCode_tv = (TextView)findViewById(R.id.select_coupName_Or_coupCode_tv);
		ramark_linear = (LinearLayout)findViewById(R.id.ramark_linear);
		tihuoren_naem_linear = (LinearLayout)findViewById(R.id.tihuoren_naem_linear);//提货人姓名
		tihuoren_phone_linear = (LinearLayout)findViewById(R.id.tihuoren_phone_linear);//提货人手机
		tihuoshiji_up_fenge_line = findViewById(R.id.tihuoshiji_up_fenge_line);
		jifen_linear = (LinearLayout)findViewById(R.id.jifen_linear);//积分
		fapiao_xinxi_up_fenge_line = findViewById(R.id.fapiao_xinxi_up_fenge_line);
		
		jifen_down_fenge_line = findViewById(R.id.jifen_down_fenge_line);
		peisong_up_fengeline = findViewById(R.id.peisong_up_fengeline);
		peision_linearLayout = (LinearLayout)findViewById(R.id.peision_linearLayout);//配送时间区域整体
		
		// All of these listeners land in the single onClick switch below.
		check_normal_change.setOnClickListener(this);
		check_normal_choose_time_layout.setOnClickListener(this);
		check_self_change.setOnClickListener(this);
		check_self_choose_time_layout.setOnClickListener(this);

		check_product_layout.setOnClickListener(this);
		check_payment_layout.setOnClickListener(this);
		check_invoice_layout.setOnClickListener(this);
		check_card_coupon_layout.setOnClickListener(this);
		check_balance_latyout.setOnClickListener(this);
		check_point_latyout.setOnClickListener(this);
		check_submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int[] location = new int[2];
		// One intent serves whichever branch starts another screen.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.comm_back:
			finish();// 提交订单返回
			break;
		// Delivery address branch: act, the address id, the type flag and is_send tell the address
		// screen what to list. Its result comes back through the CheckAddressActivity broadcast.
		case R.id.delivery_linearLayout://收货地址linear
		case R.id.check_normal_change://更换收货地址
			intent.setClass(this, CheckAddressActivity.class);
			intent.putExtra("act", act);//购物车、立即购买地址选择和删除必备
			intent.putExtra("checkAddress_SendTypeID", checkAddress_SendTypeID = 1);
			intent.putExtra("cust_deliver_id", cust_deliver_id);//用于判断是否选择了地址
			intent.putExtra("ziti_or_peisong", "peisong");
			intent.putExtra("is_send",is_send);//用于判断是否需要展示普通配送的地址
			startActivity(intent);
			break;
		// The popup is rebuilt on each tap, so it reads the slot list of the block shown at that
		// moment.
		case R.id.deliver_time_linearLayout://送货时间linear
		case R.id.check_normal_choose_time_layout://选择配送时间
			
			showDelivery_Or_ziti_Time_PopupWindow();
			//显示PopupWindow
			v.getLocationOnScreen(location);
			chooseTime_popWindow.showAtLocation(v, Gravity.NO_GRAVITY, 0, 0);
			break;
			
		// Pickup address branch: the same extras as the delivery branch, with type 2 and "ziti"
		// instead.
		case R.id.zi_ti_linear://自提地址linear
		case R.id.check_self_change://更换自提地址
			
			intent.setClass(this, CheckAddressActivity.class);
			intent.putExtra("act", act);//购物车、立即购买地址选择和删除必备
			intent.putExtra("checkAddress_SendTypeID", checkAddress_SendTypeID = 2);
			intent.putExtra("cust_deliver_id", cust_deliver_id);//用于判断是否选择了地址
			intent.putExtra("ziti_or_peisong", "ziti");
			intent.putExtra("is_send",is_send);//用于判断是否需要展示普通配送的地址
			startActivity(intent);
			
			break;
			
		case R.id.tihuo_linearLayout://提货时间linear
		case R.id.check_self_choose_time_layout://选择提货时间
			
			showDelivery_Or_ziti_Time_PopupWindow();
			//显示PopupWindow
			v.getLocationOnScreen(location);
			chooseTime_popWindow.showAtLocation(v, Gravity.NO_GRAVITY, 0, 0);
			break;
		// The lists are cast to Serializable for the extras. Any of them may be null when the load
		// reply had no promotions, suits or general goods.
		case R.id.check_product_layout:// 产品列表
			intent.setClass(this, SettlementCenterGoodsListActivity.class);
			intent.putExtra("PromotionList", (Serializable)PromotionList);
			intent.putExtra("JSSuitList",(Serializable) JSSuitList);//js中的套装
			intent.putExtra("JSCommenList", (Serializable)JSCommenList);//js中的普通
			startActivity(intent);
			break;
		case R.id.check_payment_layout:// 支付方式
			changePayTypeAlter();
			break;
		case R.id.check_invoice_layout:// 开具发票
			startActivity(new Intent(this, InvoiceActivity.class));
			break;
		// couponList holds every coupon parsed at load, usable or not; CouponActivity receives all
		// of them.
		case R.id.check_card_coupon_layout://优惠券
			intent.setClass(this, CouponActivity.class);
			intent.putExtra("act", act);//优惠券必备参数,使用act的区分购购物车物券和立即购买优惠券
			intent.putExtra("couponInfo", (Serializable)couponList);
			startActivity(intent);
			break;
		case R.id.check_balance_latyout://余额支付
			// Only the flag and the icon change; no request is sent.
			if (balanceFlag) {
				balanceFlag = false;
				check_balance_img.setImageResource(R.drawable.check_selected_no);
			} else {
				balanceFlag = true;
				check_balance_img.setImageResource(R.drawable.check_selected);
			}
			break;
		case R.id.check_point_latyout://J积分支付
			if (pointFlag) {
				pointFlag = false;
				check_point_img.setImageResource(R.drawable.check_selected_no);
			} else {
				pointFlag = true;
				check_point_img.setImageResource(R.drawable.check_selected);
			}
			break;
		case R.id.check_submit:// 提交订单
			
			String remark = check_note_msg.getText().toString();//订单留言
			
			// The time label checked is the one in whichever block is shown.
			String songhuo_time = (show_ziti_layout ? check_self_choose_time : check_normal_choose_time).getText().toString();
			// Submission is blocked while the shown block's time row is shown and its text still
			// reads its placeholder. The text changes only when a tapped time is confirmed in the
			// popup, so the strings must stay identical to the layout's. With no slots the row is
			// hidden and no time is needed.
			if((show_ziti_layout ? tihuo_linearLayout : peision_linearLayout).getVisibility() == View.VISIBLE && (songhuo_time.equals("请选择送货时间") || songhuo_time.equals("请选择提货时间"))){
				// AlertDialog builds its own layout when it is shown, so the custom layout is set
				// after show(), and its views are looked up on the dialog itself.
				order_submit_dialgo = new AlertDialog.Builder(this).create();
				order_submit_dialgo.setCanceledOnTouchOutside(false);
				// The window type is set before show(), because a window's type must be fixed
				// before the window is added.
				order_submit_dialgo.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
				order_submit_dialgo.show();
				order_submit_dialgo.setContentView(R.layout.order_sumit_dialog);
				TextView mobile_or_songhuotime = (TextView)order_submit_dialgo.findViewById(R.id.mobile_or_songhuotime);
				mobile_or_songhuotime.setText("请选择送货时间!");
				TextView sure = (TextView)order_submit_dialgo.findViewById(R.id.sure);
				// Its OK button comes back to this onClick under R.id.sure, which cancels the
				// dialog.
				sure.setOnClickListener(this);
			}else{
				Log.i("提交订单---------------------------------》");
				request_submitOrderHttp(remark);
			}
			break;
			
		// From back_dialog: leaves checkout and closes the dialog.
		case R.id.cancel_order://取消订单返回
			finish();
			if(back_dialog != null){
				back_dialog.cancel();
			}
			break;
		case R.id.sure://确定---请选择送货时间
			if(order_submit_dialgo  != null){
				order_submit_dialgo.cancel();
			}
			break;
		case R.id.lock_again://再想想
			
			if(back_dialog != null){
				back_dialog.cancel();
			}
			break;
		case R.id.choose_payment_cancel://取消或者关闭选择支付方式
			
			if(chooseDialog != null){
				chooseDialog.cancel();
			}
			
			break;
		// Closes the picker first. The server call runs only when a cell was tapped since the last
		// payment reply; otherwise confirm just closes the picker.
		case R.id.choose_payment_confirm://确定选择支付方式
			if(chooseDialog != null){
				chooseDialog.cancel();
			}
			
			//点击过支付方式item后，提交数据给服务器，更新支付方式
			if(click_pay_item){
				selectPayStyle_HttpJson();
			}
			
			break;
		// These cases only cancel chooseDialog. The time popup's own buttons use
		// ChooseTimePopClick instead of this switch.
		case R.id.choose_time_confirm://送货时间点击确定
			if(chooseDialog != null){
				chooseDialog.cancel();
			}
			
			break;
		case R.id.choose_time_cancel://送货时间点击取消
			if(chooseDialog != null){
				chooseDialog.cancel();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 展示下单之后，选择时间的dialog
	 */
	public void showChooseTimeDialog(){
		
		// Keeps the dialog in order_submit_dialgo so the sure case in onClick can cancel it. The
		// dialog cannot be closed by touching outside it.
		Log.i("请选择送货时间---------------------------------》");
		
		AlertDialog.Builder builder = new AlertDialog.Builder(CheckOrderActivity.this);
		order_submit_dialgo = builder.create();
		order_submit_dialgo.setCanceledOnTouchOutside(false);
		order_submit_dialgo.getWindow();
		
		View view = View.inflate(this, R.layout.order_sumit_dialog, null);
		TextView mobile_or_songhuotime = (TextView)view.findViewById(R.id.mobile_or_songhuotime);
		mobile_or_songhuotime.setText("请选择送货时间!");
		TextView sure = (TextView)view.findViewById(R.id.sure);
		sure.setOnClickListener(this);
		order_submit_dialgo.show();
	}
	
	/**
	 * 用户返回，或者刷卡刷取消
	 */
	private void back_showDialog(){
		// Confirm-leave dialog. Its two buttons land in onClick: lock_again only closes the
		// dialog, while cancel_order also finishes the activity.
		back_dialog = new AlertDialog.Builder(this).create();
		back_dialog.setCanceledOnTouchOutside(false);
		back_dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		back_dialog.show();
		back_dialog.setContentView(R.layout.put_mobile_dialog);
		TextView lock_again = (TextView)back_dialog.findViewById(R.id.lock_again);//再想想
		lock_again.setOnClickListener(this);
		TextView cancel_order = (TextView)back_dialog.findViewById(R.id.cancel_order);
		cancel_order.setOnClickListener(this);
	}
	
	
	/**
	 * Handler for the checkout load. A progress dialog is shown for the whole request, and
	 * onFinish closes it after success or failure. On code 200 onSuccess rebuilds all the lists
	 * and repaints the screen; any other code leaves the screen unchanged.
	 */
	class getCheckOrder extends JsonHttpResponseHandler{
		private MyProgressDialog myProgressDialog ;
		@Override
		public void onStart() {
			super.onStart();
			myProgressDialog = new MyProgressDialog(CheckOrderActivity.this);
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
			Log.i("获取结算中心返回数据=====response======="+response);
			
			try {
				// getInt and getString throw when a key is missing. The catch below then skips
				// every remaining step, and views already set keep their new values.
				int code = response.getInt("code");
				if(code == 200){
					
					JSONObject data = response.getJSONObject("data");
					
					/****判断发票  优惠券是否显示*****/
					is_send = data.getInt("is_send");
					cust_deliver_id = data.getInt("cust_deliver_id");//配送地址id
					int is_show_invoice = data.getInt("is_show_invoice");
					int is_show_coupon = data.getInt("is_show_coupon");
					if(is_show_invoice == 0){//不显示发票

						check_invoice_layout.setVisibility(View.GONE);
						fapiao_xinxi_up_fenge_line.setVisibility(View.GONE);
						
					}else{
						
						check_invoice_layout.setVisibility(View.VISIBLE);
						fapiao_xinxi_up_fenge_line.setVisibility(View.VISIBLE);
					}
					
					if(is_show_coupon == 0){//不显示优惠券
						check_card_coupon_layout.setVisibility(View.GONE);
					}else{
						check_card_coupon_layout.setVisibility(View.VISIBLE);
					}
					
					/**************商品活动promotion*****************/
					
					if(data.has("bill_promotion")){
						if(data.getJSONArray("bill_promotion").length()>0){//存在促销信息
							
							PromotionList = new ArrayList<JSPromotionInfoEntity>();
							JSONArray bill_promotionArray = data.getJSONArray("bill_promotion");
							for(int i=0;i<bill_promotionArray.length();i++){
								JSONObject bill_promotionObject = bill_promotionArray.getJSONObject(i);
								JSPromotionInfoEntity entity = new JSPromotionInfoEntity();
								entity.setRemark(bill_promotionObject.getString("remark"));
								entity.setType_name(bill_promotionObject.getString("type_name"));
								// A promotion without a color gets the fixed default color.
								if(bill_promotionObject.has("color")){
									entity.setColor(bill_promotionObject.getString("color"));
								}else{
									entity.setColor("#ff5416");
								}
								// The coupon key must be present, or getJSONArray throws. Details
								// are attached only when the array has entries.
								if(bill_promotionObject.getJSONArray("coupon").length()>0){//优惠券
									JSONArray couponArray = bill_promotionObject.getJSONArray("coupon");
									PromotionInfoDetail[] tempList = new PromotionInfoDetail[couponArray.length()];
									for(int j=0;j<couponArray.length();j++){
										JSONObject couponObject = couponArray.getJSONObject(j);
										PromotionInfoDetail promotionInfoDetail = new PromotionInfoDetail();
										promotionInfoDetail.setType_name(couponObject.getString("type_name"));
										promotionInfoDetail.setRemark(couponObject.getString("remark"));
										tempList[j] = promotionInfoDetail;
									}
									entity.setPromotionInfoDetails(tempList);
								}
								PromotionList.add(entity);
							}
							Log.i("促销信息促销信息促销信息促销信息促销信息促销信息PromotionList"+PromotionList.size());
							Log.i("促销信息促销信息促销信息促销信息促销信息促销信息PromotionList"+PromotionList.toString());
						}
					}
			
					/************* 提货人姓名提货人手机 *******************************************/
					
					zt_cust_name = data.getInt("zt_cust_name");
					zt_mobile = data.getInt("zt_mobile");
			
			
					/*******获取自提时间******配送时间******************/
					data.getJSONArray("send");
				
					// New lists replace the old ones on each load, so an adapter built before the
					// reload still points at the previous lists.
					select_ziti_time_List = new ArrayList<Map<String,Object>>();
					ziti_time_List = new ArrayList<Map<String,Object>>();
					send_time_List = new ArrayList<Map<String,Object>>();
					
					/*********展示门店地址*********/
					if(data.has("deliver")){
						JSONObject deliver_Obj = data.getJSONObject("deliver");
						String mallName = deliver_Obj.getString("mallName");
						check_self_storename.setText(mallName);
						
						String provinceName = deliver_Obj.getString("provinceName");
						String cityName = deliver_Obj.getString("cityName");
						String countyName = deliver_Obj.getString("countyName");
						String address = deliver_Obj.getString("address");
						check_self_storeadd.setText(provinceName+"-"+cityName+"-"+countyName+"-"+address);
					}
					
					
					/**************发货地址(配送地址)，可以点击更换地址进行更换****************/
					show_ziti_layout = false;
					check_normal_deliver_layout.setVisibility(View.VISIBLE);
					check_self_layout.setVisibility(View.GONE);
					if(data.has("deliver")){
						JSONObject deliver_Obj = data.getJSONObject("deliver");
						String custName = deliver_Obj.getString("custName");
						ziti_or_delivery_name =  deliver_Obj.getString("custName");
						check_normal_consignee.setText(custName);
						String mobile = deliver_Obj.getString("mobile");
						check_normal_phone.setText(mobile);
						ziti_or_delivery_mobile =  deliver_Obj.getString("mobile");
						
						String provinceName = deliver_Obj.getString("provinceName");
						String cityName = deliver_Obj.getString("cityName");
						String countyName = deliver_Obj.getString("countyName");
						String address = deliver_Obj.getString("address");
						check_normal_address.setText(provinceName+"-"+cityName+"-"+countyName+"-"+address);
					}
					
					/***************自提时间*******************/
					
					JSONArray ziti_send_time_Array = data.getJSONArray("ziti_time");
					// Example: one date D with times 9:00-10:00 and 14:00-15:00 gives two flat
					// entries, both with two_data D, and send_time_str "9:00,10:00" and
					// "14:00,15:00".
					if(ziti_send_time_Array.length()>0){
						
						show_ziti_Time_Layout = true;
						tihuoshiji_up_fenge_line.setVisibility(View.VISIBLE);
						tihuo_linearLayout.setVisibility(View.VISIBLE);
						
						for(int z =0 ; z < ziti_send_time_Array.length(); z++){
							JSONObject send_time_Obj =ziti_send_time_Array.getJSONObject(z);
							Map<String,Object> date_Map = new HashMap<String, Object>();
							date_Map.put("date", send_time_Obj.getString("date"));
							
							JSONArray time_Ary = send_time_Obj.getJSONArray("time");
							for(int n = 0; n < time_Ary.length(); n++){
								JSONObject time_Obj = time_Ary.getJSONObject(n);
								Map<String,Object> detail_Time_Map = new HashMap<String, Object>();
								detail_Time_Map.put("two_data", send_time_Obj.getString("date"));
								String send_start_time = time_Obj.getString("send_start_time");
								String send_end_time = time_Obj.getString("send_end_time");
								detail_Time_Map.put("send_start_time", send_start_time);
								detail_Time_Map.put("send_end_time", send_end_time);
								// Joined with a comma so that the popup's split gets the start and
								// end back.
								detail_Time_Map.put("send_time_str", send_start_time + "," + send_end_time);
								//放多个field_Time_Map到一个集合里面
								ziti_time_List.add(detail_Time_Map);
							}
							// Every date map gets the same growing list, so after the loop each
							// one holds the slots of all dates.
							date_Map.put("deliveryTimeList", ziti_time_List);
							//把封装的field_map放入到最外层集合里
							select_ziti_time_List.add(date_Map);
						}
					}else{
						show_ziti_Time_Layout = false;
						tihuoshiji_up_fenge_line.setVisibility(View.GONE);
						tihuo_linearLayout.setVisibility(View.GONE);
					}
					
					/*********配送时间*********/
					JSONArray peisong_send_time_Array = data.getJSONArray("send_time");
					if(peisong_send_time_Array.length()>0){
						peision_linearLayout.setVisibility(View.VISIBLE);
						peisong_up_fengeline.setVisibility(View.VISIBLE);
						for(int p =0 ; p < peisong_send_time_Array.length(); p++){
							JSONObject send_time_Obj =peisong_send_time_Array.getJSONObject(p);
							Map<String,Object> date_Map = new HashMap<String, Object>();
							date_Map.put("date", send_time_Obj.getString("date"));
							
							JSONArray time_Ary = send_time_Obj.getJSONArray("time");
							for(int n = 0; n < time_Ary.length(); n++){
								JSONObject time_Obj = time_Ary.getJSONObject(n);
								Map<String,Object> detail_Time_Map = new HashMap<String, Object>();
								detail_Time_Map.put("two_data", send_time_Obj.getString("date"));
								String send_start_time = time_Obj.getString("send_start_time");
								String send_end_time = time_Obj.getString("send_end_time");
								String send_time_str = time_Obj.getString("time_str");
								detail_Time_Map.put("send_start_time", send_start_time);
								detail_Time_Map.put("send_end_time", send_end_time);
								detail_Time_Map.put("send_end_time", send_end_time);
								detail_Time_Map.put("send_time_str", send_time_str);
								//放多个field_Time_Map到一个集合里面
								send_time_List.add(detail_Time_Map);
							}
							date_Map.put("deliveryTimeList", send_time_List);
							//把封装的field_map放入到最外层集合里
							select_ziti_time_List.add(date_Map);
						}
					}else{
						peision_linearLayout.setVisibility(View.GONE);
						peisong_up_fengeline.setVisibility(View.GONE);
					}
					
					
					/***********优惠券*****************/
					couponList = new ArrayList<OrderCouponEntity>();
					if(data.has("coupon")){//优惠券
						
						JSONArray coupon_Ary = data.getJSONArray("coupon");
						for(int s =0;s<coupon_Ary.length();s++){
							JSONObject coupon_Obj = coupon_Ary.getJSONObject(s);
							
							OrderCouponEntity orderCouponEntity = new OrderCouponEntity();
							orderCouponEntity.setCode(coupon_Obj.getString("code"));
							orderCouponEntity.setType(coupon_Obj.getInt("type"));
							orderCouponEntity.setTitle(coupon_Obj.getString("title"));
							orderCouponEntity.setCouponId(coupon_Obj.getInt("couponId"));
							orderCouponEntity.setBorder_name(coupon_Obj.getString("border_name"));
							orderCouponEntity.setRemark(coupon_Obj.getString("remark"));
							orderCouponEntity.setDate_time(coupon_Obj.getString("date_time"));
							orderCouponEntity.setCan_use(coupon_Obj.getInt("can_use"));
							
							JSONObject border_style_Obj = coupon_Obj.getJSONObject("border_style");
							orderCouponEntity.setBorder_color(border_style_Obj.getString("border_color"));
							orderCouponEntity.setFont_color(border_style_Obj.getString("font_color"));
							couponList.add(orderCouponEntity);
						}
					}
						// Counts coupons whose can_use is 1. Example: can_use values 1, 0, 1 give
						// "2张可用".
						int can_useCoupon = 0;
						for(int p=0 ;p<couponList.size();p++){
							
							if(couponList.get(p).getCan_use() == 1){
								can_useCoupon = can_useCoupon+1;
							}
						}
						check_card_coupon.setText(can_useCoupon+"张可用");
					
					
					/******是不是否有订单留言***********/
					int is_show_remark = data.getInt("is_show_remark");
					if(is_show_remark == 1){//有留言区域显示
						ramark_linear.setVisibility(View.VISIBLE);
					}else{
						ramark_linear.setVisibility(View.GONE);
					}
					/**********获取应付金额等价格  TextView  check_price_promo   check_price_freight*******/
					JSONObject checkoutData_Obj = data.getJSONObject("checkoutData");
					String bill_totalPaid = checkoutData_Obj.getString("bill_totalPaid");
					Log.i("商品金额=============================="+bill_totalPaid);
					check_price_product.setText("¥"+bill_totalPaid);
					String bill_payable = checkoutData_Obj.getString("bill_payable");//应付总金额
					Log.i("应付金额========================"+bill_payable);
					check_price_total.setText("¥"+bill_payable);
					String deliver_feePaid = checkoutData_Obj.getString("deliver_feePaid");//运费，为空显示0.00
					if(deliver_feePaid.equals("")){
						check_price_freight.setText("+¥0.00");
					}else{
						check_price_freight.setText("+¥"+deliver_feePaid);//运费的处理
					}
					
					
					String bill_coupon_money = checkoutData_Obj.getString("bill_coupon_money");
					
					if(bill_coupon_money.equals("")){
						
						coupon_di_monety_tab.setVisibility(View.GONE);//优惠券抵用楼层
						coupon_di_money_fengeline.setVisibility(View.GONE);
						
					}else{
						
						coupon_di_monety_tab.setVisibility(View.VISIBLE);
						coupon_di_money_fengeline.setVisibility(View.VISIBLE);
						check_price_promo.setText("-¥"+bill_coupon_money);
					}
					
					
					/**************积分抵用*****************/
					
					String bill_points_money = checkoutData_Obj.getString("bill_points_money");
					
					if(bill_points_money.equals("")){
						
						jifen_di_monety_row.setVisibility(View.GONE);//积分抵用楼层
						jifen_di_money_fengeline.setVisibility(View.GONE);
						
					}else{
						
						jifen_di_monety_row.setVisibility(View.VISIBLE);
						jifen_di_money_fengeline.setVisibility(View.VISIBLE);
						jifen_di_money_tv.setText("-¥"+bill_points_money);
					}
					
					/**************余额抵用*****************/
					
					String bill_balance_money = checkoutData_Obj.getString("bill_balance_money");
					
					if(bill_balance_money.equals("")){
						
						yu_e_di_monety_row.setVisibility(View.GONE);//余额抵用楼层
						yu_e_di_money_fengeline.setVisibility(View.GONE);
						
					}else{
						
						yu_e_di_monety_row.setVisibility(View.VISIBLE);
						yu_e_di_money_fengeline.setVisibility(View.VISIBLE);
						yu_e_di_money_tv.setText("-¥"+bill_balance_money);
					}
					
					/**************优惠卷抵用*****************/
					
					String bill_subtract_money = checkoutData_Obj.getString("bill_subtract_money");
					
					if(bill_subtract_money.equals("")){
						
						youhuijuan_money_row.setVisibility(View.GONE);//优惠卷抵用楼层
						youhuijuan_money_fengeline.setVisibility(View.GONE);
						
					}else{
						
						youhuijuan_money_row.setVisibility(View.VISIBLE);
						youhuijuan_money_fengeline.setVisibility(View.VISIBLE);
						youhuijuan_money_tv.setText("-¥"+bill_subtract_money);
					}
					
					/**************商品数量*****************/
					int bill_total_amount = checkoutData_Obj.getInt("bill_total_amount");
					check_product_amount.setText("共计"+bill_total_amount+"件");
					
					
					/**************支付方式****************/
					//获取默认选择的支付方式
					JSONArray pay_Ary = data.getJSONArray("pay");
					payStyleList = new ArrayList<Map<String,Object>>();
					
					for(int t=0; t<pay_Ary.length();t++){
						
						JSONObject send_Obj = pay_Ary.getJSONObject(t);
						Map<String ,Object> paySytleMap = new HashMap<String, Object>();
						paySytleMap.put("pay_type_name", send_Obj.getString("pay_type_name"));
						paySytleMap.put("payTypeID", send_Obj.getInt("payTypeID"));
						paySytleMap.put("selected", send_Obj.getInt("selected"));
						
						if(send_Obj.getInt("selected") == 1){//默认支付方式
							
							moren_pay_style = send_Obj.getString("pay_type_name");
							check_payment.setText(moren_pay_style);
							click_payTypeID = send_Obj.getInt("payTypeID");
							Log.i("结算中心默认的========payTypeID============="+click_payTypeID);
						}
						
						payStyleList.add(paySytleMap);
					}
					
					
					/***************获取商品模块 套装与普通商品*******************/
					JSONObject goods_Obj = data.getJSONObject("goods");
					
					/*********套装group列表*********/
					
					//在进入结算中心主界面的时候，获取商品列表，弄出3张图片
					threePhotoList = new ArrayList<Map<String, Object>>();
					
					if(goods_Obj.has("group")){//套装
						
						if(goods_Obj.getJSONArray("group").length()>0){
							JSSuitList = new ArrayList<JSSuitEntity>();
							JSONArray group_Ary = goods_Obj.getJSONArray("group");
							for(int a=0;a<group_Ary.length();a++){
								JSONObject group_Obj = group_Ary.getJSONObject(a);
								JSSuitEntity suitEntity = new JSSuitEntity();
								suitEntity.setGroup_name(group_Obj.getString("group_name"));
								suitEntity.setGroup_price(group_Obj.getString("group_price"));
								suitEntity.setGroup_amount(group_Obj.getInt("group_amount"));
								
								// tempList is sized from the goods array, and setGoodsList
								// receives that same array on every pass. After the loop the suit
								// therefore holds all its goods.
								SuitGoodsInfoEntity[] tempList = new SuitGoodsInfoEntity[group_Obj.getJSONArray("goods").length()];
								JSONArray tao_goods_Ary = group_Obj.getJSONArray("goods");
								for(int b=0;b<tao_goods_Ary.length();b++){
									JSONObject tao_goods_Obj = tao_goods_Ary.getJSONObject(b);
									Map<String,Object> map = new HashMap<String, Object>();
									map.put("img_link", tao_goods_Obj.getString("img_link"));
									// The amount is stored as a string here but as an int for
									// general goods. ProductAdapter calls toString, so both
									// display the same way.
									map.put("goods_amount", tao_goods_Obj.getString("goods_amount"));
									
									SuitGoodsInfoEntity suitGoodsInfoEntity  = new SuitGoodsInfoEntity();
									suitGoodsInfoEntity.setPostID(tao_goods_Obj.getInt("postID"));
									suitGoodsInfoEntity.setGoodsName(tao_goods_Obj.getString("goodsName"));
									suitGoodsInfoEntity.setImg_link(tao_goods_Obj.getString("img_link"));
									suitGoodsInfoEntity.setGoods_amount(tao_goods_Obj.getInt("goods_amount"));
									suitGoodsInfoEntity.setPrice(tao_goods_Obj.getString("price"));
									
									
									tempList[b] = suitGoodsInfoEntity; 
									suitEntity.setGoodsList(tempList);
									
									threePhotoList.add(map);
								}
								
								JSSuitList.add(suitEntity);
							}
							Log.i("套装套装套装套装套装套装套装套装套装套装JSSuitList"+JSSuitList.size());
							Log.i("套装套装套装套装套装套装套装套装套装套装JSSuitList"+JSSuitList.toString());
						}
					}
					/*********普通商品列表*********/
					if(goods_Obj.has("general")){
					
						if(goods_Obj.getJSONArray("general").length()>0){
						JSCommenList = new ArrayList<JSCommenEntity>();
						JSONArray general_Ary = goods_Obj.getJSONArray("general");
						
						for(int c=0;c<general_Ary.length();c++){
							JSONObject general_Obj = general_Ary.getJSONObject(c);
							JSCommenEntity commenEntity = new JSCommenEntity();
							
							Map<String,Object> map = new HashMap<String, Object>();
							
							map.put("img_link", general_Obj.getString("img_link"));
							map.put("goods_amount", general_Obj.getInt("goods_amount"));
							
							commenEntity.setPostID(general_Obj.getInt("postID"));
							commenEntity.setGoodsName(general_Obj.getString("goodsName"));
							commenEntity.setImg_link(general_Obj.getString("img_link"));
							commenEntity.setGoods_amount(general_Obj.getInt("goods_amount"));
							commenEntity.setPrice(general_Obj.getString("price"));
							
							threePhotoList.add(map);
							JSCommenList.add(commenEntity);
						}
						Log.i("普通普通普通普通普通普通普通普通普通JSCommenList："+JSCommenList.size());
						Log.i("普通普通普通普通普通普通普通普通普通JSCommenList："+JSCommenList.toString());
					}
					
						
					}
					
					//最多只展示前3张图片
					if(threePhotoList.size()>3){
						// Copies the first three entries into a new list. With three or fewer, the
						// original list is used as it is.
						ArrayList<Map<String,Object>> TempList = new ArrayList<Map<String,Object>>();
						for(int k =0 ; k < 3 ; k++){
							TempList.add(threePhotoList.get(k));
						}
						threePhotoList = TempList;
					}
					
					// The adapter is rebuilt on each load with the current thumbnails.
					productAdapter = new ProductAdapter(CheckOrderActivity.this, threePhotoList);
					check_product_grid.setAdapter(productAdapter);
				}
				
			} catch (JSONException e) {
				// Nothing is rolled back on a parse error; fields and views already updated keep
				// their new values.
				e.printStackTrace();
				Log.i("================JSONException e:"+e);
			}
			
		}

		
	}
	
	
	/**
	 * 显示配送、自提选择时间的弹出框
	 */
	private void showDelivery_Or_ziti_Time_PopupWindow() {
		// Builds a fresh popup on each call, and the caller shows it. The focusable popup with a
		// transparent background lets touches outside close it. The background view, confirm and
		// cancel each get their own ChooseTimePopClick.
		View convertView = LayoutInflater.from(this).inflate(R.layout.ziti_popview,null);
		chooseTime_popWindow = new PopupWindow(convertView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		chooseTime_popWindow.setBackgroundDrawable(new ColorDrawable(0));
		chooseTime_popWindow.setAnimationStyle(R.style.popupAnimation); // 设置动画

		chooseTime_popWindow.setOutsideTouchable(true);

		View share_bg = convertView.findViewById(R.id.share_bg1);
		share_bg.setOnClickListener(new ChooseTimePopClick());
		TextView choose_time_confirm = (TextView) convertView.findViewById(R.id.choose_time_confirm);
		choose_time_confirm.setOnClickListener(new ChooseTimePopClick());
		TextView choose_time_cancel = (TextView) convertView.findViewById(R.id.choose_time_cancel);
		choose_time_cancel.setOnClickListener(new ChooseTimePopClick());
		ListView choose_time_listview = (ListView) convertView.findViewById(R.id.choose_time_listview);
		// Needs a completed load, because send_time_List is null before the first successful
		// response. The pickup block lists the pickup slots, the delivery block the delivery ones.
		Log.i("送货时间集合send_time_List=============================="+send_time_List.toString());
		// Row 0 is highlighted from the start, but that is only visual: confirm writes a time only
		// after a row has been tapped.
		chooseTimeAdapter = new ChooseTimeAdapter(this,show_ziti_layout ? ziti_time_List : send_time_List);
		chooseTimeAdapter.setSelectPosition(0);
		choose_time_listview.setAdapter(chooseTimeAdapter);
		
		
		choose_time_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				
				// Records the tap: the flag that confirm checks, the index that confirm reads, the
				// slot's date, and the start and end split from send_time_str.
				click_choose_time_item = true;
				positionIndex = position;
				Map<String,String> clickTimeMap = (Map<String, String>) parent.getItemAtPosition(position);
				String send_time_str = clickTimeMap.get("send_time_str");
				
				//time_str的格式为"开始时间,结束时间"
				String[] temp = send_time_str.split(",");
				// Example: "9:00,10:00" gives start 9:00 and end 10:00. Text with no comma makes
				// temp[1] throw.
				String   startTime   =   temp[0];
				String   endTime   =   temp[1]; 
				Log.i("startTime-----------------------"+startTime);
				Log.i("endTime-----------------------"+endTime);
				
				click_date = clickTimeMap.get("two_data").toString();
				click_send_start_time = startTime;
				click_send_end_time = endTime;
				chooseTimeAdapter.setSelectPosition(position);
				chooseTimeAdapter.notifyDataSetChanged();
			}
		});
		
	}
	//自提时间和配送时间的弹出框点击
	class ChooseTimePopClick implements View.OnClickListener {

		/**
		 * All three buttons close the popup, set the field to null and clear the tap flag. Only
		 * confirm copies the tapped slot to the label and to the times sent with the order.
		 */
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.choose_time_confirm:
				if(chooseTime_popWindow != null){
					chooseTime_popWindow.dismiss();
					chooseTime_popWindow = null;
				}
				
				//点击确定的时候，展示选择的时间，并记录提交订单用的时间
				if(click_choose_time_item){
					
					
					// The label and list follow show_ziti_layout, so they match the list the popup
					// was built from as long as the block does not switch while it is open.
					TextView choose_time = show_ziti_layout ? check_self_choose_time : check_normal_choose_time;
					List<Map<String,Object>> times = show_ziti_layout ? ziti_time_List : send_time_List;
					// Red text marks a chosen time. The text reads as the date, two spaces, then
					// start-end.
					choose_time.setTextColor(getResources().getColor(R.color.detail_price_red));
					// positionIndex indexes the list the popup adapter was built on. A reload that
					// replaces the list between tap and confirm would change which entry this reads.
					choose_time.setText(times.get(positionIndex).get("two_data").toString()+"  "+times.get(positionIndex).get("send_start_time").toString()+"-"+times.get(positionIndex).get("send_end_time").toString());//展示数据给自提或者配送时间
					// These fields, not the label, are what the submit request sends.
					pickup_start_time = click_send_start_time;
					pickup__end_time = click_send_end_time;
					
				}
				
				click_choose_time_item = false;
				
				break;
			case R.id.choose_time_cancel:
				if (chooseTime_popWindow != null) {
					chooseTime_popWindow.dismiss();
					chooseTime_popWindow = null;
				}

				click_choose_time_item = false;
				
				break;
			case R.id.share_bg1:
				if (chooseTime_popWindow != null) {
					chooseTime_popWindow.dismiss();
					chooseTime_popWindow = null;
				}
				
				click_choose_time_item = false;
				break;
			}
		}
	}
	

	/**
	 * 自提或者配送时间的adapter
	 */
	class Choose_Delivery_Or_ziti_TimeAdapter extends BaseAdapter{
		
		/**
		 * Renders slots the same way as ChooseTimeAdapter but with a context passed in.
		 * selectPosition -1 means no row is highlighted.
		 */
		private Context context;
		private List<Map<String,Object>> mList;
		private int selectPosition;
		
		public Choose_Delivery_Or_ziti_TimeAdapter(Context context, List<Map<String, Object>> mList) {
			super();
			selectPosition = -1;
			this.context = context;
			this.mList = mList;
		}

		public int getSelectPosition() {
			return selectPosition;
		}


		public void setSelectPosition(int selectPosition) {
			this.selectPosition = selectPosition;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new row on every call without reusing convertView, so each row reflects
			// the current selectPosition.
			View view = LayoutInflater.from(context).inflate(
					R.layout.choose_time_item, null);
			View choose_item_top = view.findViewById(R.id.choose_item_top);
			View choose_item_bottom = view.findViewById(R.id.choose_item_bottom);
			TextView choose_item_date = (TextView) view.findViewById(R.id.choose_item_date);
			TextView choose_item_time = (TextView) view.findViewById(R.id.choose_item_time);
			choose_item_date.setText(mList.get(position).get("two_data").toString());
			String send_start_time = mList.get(position).get("send_start_time").toString();
			String send_end_time = mList.get(position).get("send_end_time").toString();
			choose_item_time.setText(send_start_time+"-"+send_end_time);
			// The selected row shows its top and bottom marks with black 16sp text. Other rows
			// hide the marks and use gray 14sp text.
			if (selectPosition == position) {
				choose_item_top.setVisibility(View.VISIBLE);
				choose_item_bottom.setVisibility(View.VISIBLE);
				choose_item_date.setTextColor(getResources().getColor(R.color.black));
				choose_item_date.setTextSize(16);
				
				choose_item_time.setTextColor(getResources().getColor(R.color.black));
				choose_item_time.setTextSize(16);
			} else {
				choose_item_top.setVisibility(View.GONE);
				choose_item_bottom.setVisibility(View.GONE);
				choose_item_date.setTextColor(getResources().getColor(R.color.no_selected_color));
				choose_item_date.setTextSize(14);
				
				choose_item_time.setTextColor(getResources().getColor(R.color.no_selected_color));
				choose_item_time.setTextSize(14);
			}

			return view;

		}
	}
	
	/**
	 * Adapter for the thumbnail grid over threePhotoList. Each cell loads img_link through the
	 * activity's imageLoader and shows the goods_amount text.
	 */
	class ProductAdapter extends BaseAdapter {

		private List<Map<String, Object>> dataList;
		private Context context;

		public ProductAdapter(Context context, List<Map<String, Object>> dataList) {
			super();
			this.context = context;
			this.dataList = dataList;
		}

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(context).inflate(
					R.layout.chech_product_item, null);
			NetworkImageView check_product_image = (NetworkImageView) view
					.findViewById(R.id.check_product_image);
			TextView check_product_amount = (TextView) view
					.findViewById(R.id.check_product_amount);
			Map<String, Object> map = dataList.get(position);
			String img_link = map.get("img_link").toString();
			// An empty link leaves the cell's NetworkImageView without a URL.
			if(!TextUtils.isEmpty(img_link)){
				check_product_image.setImageUrl(img_link, imageLoader);
			}
			
			// toString covers both the String and the int amounts stored at load.
			check_product_amount.setText(map.get("goods_amount").toString());
			return view;
		}
	}
	
/**
 * Receives results from the coupon and address screens. The coupon action repaints the price rows
 * from CouponActivity.checkOutDataEntity. The address action also switches between the delivery
 * and pickup blocks and replaces the payment list. Both read static fields of those activities,
 * which must be set before they broadcast.
 */
class RefreshBottomMoney extends BroadcastReceiver{
		
		@Override
		public void onReceive(Context context, Intent intent) {
			
			String action = intent.getAction();
			if(action.equals("com.jallero.shop.activitys.CouponActivity")){
				
				
				String select_coupName_Or_coupCode = intent.getStringExtra("select_coupName_Or_coupCode");
				// Shows the chosen coupon's name or code exactly as it was sent.
				select_coupName_Or_coupCode_tv.setText(select_coupName_Or_coupCode);

				// Same rules as the load: empty freight shows +¥0.00, and an empty discount hides
				// its row and divider.
				String bill_totalPaid = CouponActivity.checkOutDataEntity.getBill_totalPaid();
				check_price_product.setText("¥"+bill_totalPaid);
				
				String bill_payable = CouponActivity.checkOutDataEntity.getBill_payable();
				check_price_total.setText("¥"+bill_payable);
				
				String deliver_feePaid = CouponActivity.checkOutDataEntity.getDeliver_feePaid();
				
				if(deliver_feePaid.equals("")){
					check_price_freight.setText("+¥0.00");
				}else{
					check_price_freight.setText("+¥"+deliver_feePaid);
				}
				
				/**************优惠券*****************/
				String bill_coupon_money = CouponActivity.checkOutDataEntity.getBill_coupon_money();
				
				if(bill_coupon_money.equals("")){
					
					coupon_di_monety_tab.setVisibility(View.GONE);//优惠券抵用楼层
					coupon_di_money_fengeline.setVisibility(View.GONE);
					
				}else{
					
					coupon_di_monety_tab.setVisibility(View.VISIBLE);
					coupon_di_money_fengeline.setVisibility(View.VISIBLE);
					check_price_promo.setText("-¥"+bill_coupon_money);
				}
				
				
				/**************积分抵用*****************/
				
				String bill_points_money = CouponActivity.checkOutDataEntity.getBill_points_money();
				
				if(bill_points_money.equals("")){
					
					jifen_di_monety_row.setVisibility(View.GONE);//积分抵用楼层
					jifen_di_money_fengeline.setVisibility(View.GONE);
					
				}else{
					
					jifen_di_monety_row.setVisibility(View.VISIBLE);
					jifen_di_money_fengeline.setVisibility(View.VISIBLE);
					jifen_di_money_tv.setText("-¥"+bill_points_money);
				}
				
				/**************余额抵用*****************/
				
				String bill_balance_money = CouponActivity.checkOutDataEntity.getBill_balance_money();
				
				if(bill_balance_money.equals("")){
					
					yu_e_di_monety_row.setVisibility(View.GONE);//余额抵用楼层
					yu_e_di_money_fengeline.setVisibility(View.GONE);
					
				}else{
					
					yu_e_di_monety_row.setVisibility(View.VISIBLE);
					yu_e_di_money_fengeline.setVisibility(View.VISIBLE);
					yu_e_di_money_tv.setText("-¥"+bill_balance_money);
				}
				
				/**************优惠卷抵用*****************/
				
				String bill_subtract_money = CouponActivity.checkOutDataEntity.getBill_subtract_money();
				if(bill_subtract_money.equals("")){
					
					youhuijuan_money_row.setVisibility(View.GONE);//优惠卷抵用楼层
					youhuijuan_money_fengeline.setVisibility(View.GONE);
					
				}else{
					
					youhuijuan_money_row.setVisibility(View.VISIBLE);
					youhuijuan_money_fengeline.setVisibility(View.VISIBLE);
					youhuijuan_money_tv.setText("-¥"+bill_subtract_money);
				}
			}else if(action.equals("com.jallero.shop.activitys.CheckAddressActivity")){
				//这里需要更新支付方式、自提时间还是配送事件、查看商品TextView显示的数据
				if(show_ziti_Time_Layout){
					
					tihuoshiji_up_fenge_line.setVisibility(View.VISIBLE);
					tihuo_linearLayout.setVisibility(View.VISIBLE);
				}else{
					
					tihuoshiji_up_fenge_line.setVisibility(View.GONE);
					tihuo_linearLayout.setVisibility(View.GONE);
				}
				if(zt_cust_name == 0){//门店的提货人姓名是否显示 0 不显示
					
					tihuoren_naem_linear.setVisibility(View.GONE);
				}else{
					tihuoren_naem_linear.setVisibility(View.VISIBLE);
				}
				
				if(zt_mobile == 0){//门店的提货人手机是否显示 0 不显示
					
					tihuoren_phone_linear.setVisibility(View.GONE);
				}else{
					tihuoren_phone_linear.setVisibility(View.VISIBLE);
				}
				
				// Both ids equal to 0 means a delivery address was picked. Otherwise the pickup
				// block is shown, with the store name from mallName when zt_id is 0 and from
				// zt_name when it is not.
				if(CheckAddressActivity.zt_id == 0 &&CheckAddressActivity.mallID == 0){//显示配送的布局
					show_ziti_layout = false;
					
					check_normal_deliver_layout.setVisibility(View.VISIBLE);
					check_self_layout.setVisibility(View.GONE);
					check_normal_address.setText(CheckAddressActivity.address);
					
					check_normal_consignee.setText(CheckAddressActivity.custName);
					check_normal_phone.setText(CheckAddressActivity.mobile);
					
					//记录当前的显示的收货人姓名，以及收货人手机
					ziti_or_delivery_name = check_normal_consignee.getText().toString();
					ziti_or_delivery_mobile =check_normal_phone.getText().toString();
					
				}else{//显示自提的布局
					show_ziti_layout = true;
					check_self_layout.setVisibility(View.VISIBLE);
					check_normal_deliver_layout.setVisibility(View.GONE);
					
				Log.i("广播接收自提id==========zt_id================="+CheckAddressActivity.zt_id);
					if(CheckAddressActivity.zt_id == 0){
						check_self_storename.setText(CheckAddressActivity.mallName);
						Log.i("CheckAddressActivity.mallName--------->"+CheckAddressActivity.mallName);
					}else{
						
						check_self_storename.setText(CheckAddressActivity.zt_name);
					}
					
					// The pickup block shows the address screen's address text directly.
					check_self_storeadd.setText(CheckAddressActivity.address);
				}
				
				String bill_totalPaid = CheckAddressActivity.checkOutDataEntity.getBill_totalPaid();
				check_price_product.setText("¥"+bill_totalPaid);
				
				String bill_payable = CheckAddressActivity.checkOutDataEntity.getBill_payable();
				check_price_total.setText("¥"+bill_payable);
				
				String deliver_feePaid = CheckAddressActivity.checkOutDataEntity.getDeliver_feePaid();
				if(deliver_feePaid.equals("")){
					check_price_freight.setText("+¥0.00");
				}else{
					check_price_freight.setText("+¥"+deliver_feePaid);
				}
				
				/**************优惠券*****************/
				String bill_coupon_money = CheckAddressActivity.checkOutDataEntity.getBill_coupon_money();
				
				if(bill_coupon_money.equals("")){
					
					coupon_di_monety_tab.setVisibility(View.GONE);//优惠券抵用楼层
					coupon_di_money_fengeline.setVisibility(View.GONE);
					
				}else{
					
					coupon_di_monety_tab.setVisibility(View.VISIBLE);
					coupon_di_money_fengeline.setVisibility(View.VISIBLE);
					check_price_promo.setText("-¥"+bill_coupon_money);
				}
				
				
				/**************积分抵用*****************/
				
				String bill_points_money = CheckAddressActivity.checkOutDataEntity.getBill_points_money();
				
				if(bill_points_money.equals("")){
					
					jifen_di_monety_row.setVisibility(View.GONE);//积分抵用楼层
					jifen_di_money_fengeline.setVisibility(View.GONE);
					
				}else{
					
					jifen_di_monety_row.setVisibility(View.VISIBLE);
					jifen_di_money_fengeline.setVisibility(View.VISIBLE);
					jifen_di_money_tv.setText("-¥"+bill_points_money);
				}
				
				/**************余额抵用*****************/
				
				String bill_balance_money = CheckAddressActivity.checkOutDataEntity.getBill_balance_money();
				
				if(bill_balance_money.equals("")){
					
					yu_e_di_monety_row.setVisibility(View.GONE);//余额抵用楼层
					yu_e_di_money_fengeline.setVisibility(View.GONE);
					
				}else{
					
					yu_e_di_monety_row.setVisibility(View.VISIBLE);
					yu_e_di_money_fengeline.setVisibility(View.VISIBLE);
					yu_e_di_money_tv.setText("-¥"+bill_balance_money);
				}
				
				/**************优惠卷抵用*****************/
				
				String bill_subtract_money = CheckAddressActivity.checkOutDataEntity.getBill_subtract_money();
				if(bill_subtract_money.equals("")){
					
					youhuijuan_money_row.setVisibility(View.GONE);//优惠卷抵用楼层
					youhuijuan_money_fengeline.setVisibility(View.GONE);
					
				}else{
					
					youhuijuan_money_row.setVisibility(View.VISIBLE);
					youhuijuan_money_fengeline.setVisibility(View.VISIBLE);
					youhuijuan_money_tv.setText("-¥"+bill_subtract_money);
				}
				
				//地址选择后，使用返回的支付方式列表
				payStyleList = CheckAddressActivity.payList;
				
				for(int o = 0;o<payStyleList.size();o++){
					//支付方式是否选择  0 ：未选择  1：选择
					if(Integer.parseInt(payStyleList.get(o).get("selected").toString())==1){
						click_ziti_pay_type_name = payStyleList.get(o).get("pay_type_name").toString();
						check_payment.setText(click_ziti_pay_type_name);
					}
				}
				
				
			}
		}
	}
	
	/**
	 * Sent with bill.checkout.loadPay. It is set from the selected method at load and from each
	 * tap in the payment picker.
	 */
	private int click_payTypeID;//支付方式的ID号
	
	/**
	 * Payment picker dialog. The highlighted cell comes from matching the current label against
	 * the names: label "B" over names A, B, C gives position 1. Taps only mark a choice; the
	 * confirm case in onClick sends it.
	 */
	private void changePayTypeAlter() {
		
		chooseDialog = new AlertDialog.Builder(this).create();
		chooseDialog.setCanceledOnTouchOutside(false);
		chooseDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		chooseDialog.show();
		chooseDialog.setContentView(R.layout.check_choose_payment_layout);
		TextView paytitle_or_selectTime = (TextView)chooseDialog.findViewById(R.id.paytitle_or_selectTime);
		paytitle_or_selectTime.setText("选择支付方式");
		GridView choose_payment_gridview = (GridView)chooseDialog.findViewById(R.id.choose_payment_gridview);
		TextView choose_payment_confirm = (TextView)chooseDialog.findViewById(R.id.choose_payment_confirm);//确定
		TextView choose_payment_cancel = (TextView)chooseDialog.findViewById(R.id.choose_payment_cancel);//取消
		
		//将textview      check_payment 转换为 position
		String showPaySytle = check_payment.getText().toString();
		// The loop has no break, so with repeated names the last match wins.
		for(int j =0 ;j < payStyleList .size(); j++){
			String pay_type_name = payStyleList.get(j).get("pay_type_name").toString();
			if(showPaySytle.equals(pay_type_name)){
				payStylePositiotn = j;
			}
		}
		
		
		// With an empty list no adapter is set, and the grid stays empty.
		if(payStyleList.size()>0){
			choosePaymentAdapter = new ChoosePaymentAdapter(this, payStyleList);
			choosePaymentAdapter.setSelectPosition(payStylePositiotn);
			choose_payment_gridview.setAdapter(choosePaymentAdapter);
		}
		//给确定取消gridview添加监听
		choose_payment_confirm.setOnClickListener(this);
		choose_payment_cancel.setOnClickListener(this);

		// Stores the tapped name and id and sets click_pay_item, which the confirm case checks
		// before sending.
		choose_payment_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				Map<String, Object> map = (Map<String, Object>) parent.getItemAtPosition(position);
				click_payStyle = map.get("pay_type_name").toString();
				click_payTypeID = Integer.parseInt(map.get("payTypeID").toString());
				
				click_pay_item = true;
				choosePaymentAdapter.setSelectPosition(position);
				choosePaymentAdapter.notifyDataSetChanged();
			}
		});
		
	}
	
	
	/**
	 * 选择支付方式的adapter
	 */
	class ChoosePaymentAdapter extends BaseAdapter{
		
		/**
		 * Grid adapter over payStyleList. selectPosition starts at 0, but changePayTypeAlter
		 * overwrites it, and -1 highlights no cell.
		 */
		private Context context;
		private List<Map<String,Object>> dataList;
		private int selectPosition;
		
		public ChoosePaymentAdapter(Context context, List<Map<String, Object>> dataList) {
			super();
			selectPosition = 0;
			this.context = context;
			this.dataList = dataList;
		}

		public int getSelectPosition() {
			return selectPosition;
		}


		public void setSelectPosition(int selectPosition) {
			this.selectPosition = selectPosition;
		}

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			View view = LayoutInflater.from(context).inflate(
					R.layout.choose_payment_item, null);
			TextView choose_item_payment = (TextView) view
					.findViewById(R.id.choose_item_payment);

			choose_item_payment.setText(dataList.get(position)
					.get("pay_type_name").toString());

			// 当前选择的项使用选中背景并加粗
			if (selectPosition == position) {
				// The selected cell gets the checked background and fake bold text. Other cells
				// are reset explicitly even though each is freshly inflated.
				choose_item_payment.setBackground(getResources().getDrawable(R.drawable.payment_check_bg));
				choose_item_payment.getPaint().setFakeBoldText(true);
			} else {
				choose_item_payment.setBackground(getResources().getDrawable(R.drawable.payment_no_check_bg));
				choose_item_payment.getPaint().setFakeBoldText(false);
			}

			return view;

		}
	}
	
	/**
	 * Popup list adapter over a flat slot list. The position passed to setSelectPosition is drawn
	 * highlighted; the default of -1 highlights nothing.
	 */
	class ChooseTimeAdapter extends BaseAdapter{
		
		private Context context;
		private List<Map<String,Object>> mList;
		private int selectPosition;
		
		public ChooseTimeAdapter(Context context, List<Map<String, Object>> mList) {
			super();
			selectPosition = -1;
			this.context = context;
			this.mList = mList;
		}

		public void setSelectPosition(int selectPosition) {
			this.selectPosition = selectPosition;
		}

		public int getSelectPosition() {
			return selectPosition;
		}


		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates with the activity as context and creates a new row on each call.
			View view = LayoutInflater.from(CheckOrderActivity.this).inflate(
					R.layout.choose_time_item, null);
			View choose_item_top = view.findViewById(R.id.choose_item_top);
			View choose_item_bottom = view.findViewById(R.id.choose_item_bottom);
			TextView choose_item_date = (TextView) view.findViewById(R.id.choose_item_date);
			TextView choose_item_time = (TextView) view.findViewById(R.id.choose_item_time);
			choose_item_date.setText(mList.get(position).get("two_data").toString());
			String send_start_time = mList.get(position).get("send_start_time").toString();
			String send_end_time = mList.get(position).get("send_end_time").toString();
			choose_item_time.setText(send_start_time+"-"+send_end_time);
			if (selectPosition == position) {
				
				
				choose_item_top.setVisibility(View.VISIBLE);
				choose_item_bottom.setVisibility(View.VISIBLE);
				choose_item_date.setTextColor(getResources().getColor(R.color.black));
				choose_item_date.setTextSize(16);
				
				choose_item_time.setTextColor(getResources().getColor(R.color.black));
				choose_item_time.setTextSize(16);
			} else {
				choose_item_top.setVisibility(View.GONE);
				choose_item_bottom.setVisibility(View.GONE);
				choose_item_date.setTextColor(getResources().getColor(R.color.no_selected_color));
				choose_item_date.setTextSize(14);
				
				choose_item_time.setTextColor(getResources().getColor(R.color.no_selected_color));
				choose_item_time.setTextSize(14);
			}

			return view;

		}
	}
	
	/**
	 * Set by a tap in the payment picker and cleared when a payment reply succeeds. While it is
	 * false, confirm only closes the picker.
	 */
	private boolean click_pay_item = false;//是否点击过支付方式item
	
	/**
	 * 选择支付方式接口,点击选择支付方式的确定按钮后，传返回的给相应textview，选择支付方式，
	 *             和当前需要更新的数据
	 */
	private void selectPayStyle_HttpJson(){
		// Sends scope bill.checkout.loadPay with act and click_payTypeID;
		// Select_PayStyle_ReponseJson handles the reply. A JSONException is only printed.
		try {
			String scopes = "bill.checkout.loadPay";
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("act", act);//购物车的标识,购物车 shop_cart  立即购买 now_buy
			params.put("payTypeID", click_payTypeID);//支付方式
			ServiceRequest service = new ServiceRequest(this);
			service.setScope(scopes);
			service.setParam(params);
			httpUtils = new HttpUtils(this);
			httpUtils.setHttpRequestURL();
			httpUtils.setHttpRequestParams(service);
			httpUtils.get(new Select_PayStyle_ReponseJson());
			Log.i("当选择支付方式====点确定后===请求参数====params=="+httpUtils.getHttpRequestParams());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Shows progress during the call. onSuccess clears click_pay_item for any reply, then on code
	 * 200 writes the returned method name and repaints the price rows with the same empty-hides
	 * rules as the load. The product count and the coupon count stay as they were.
	 */
	class Select_PayStyle_ReponseJson extends JsonHttpResponseHandler{
		
		private MyProgressDialog myProgressDialog ;
		@Override
		public void onStart() {
			super.onStart();
			myProgressDialog = new MyProgressDialog(CheckOrderActivity.this);
		    myProgressDialog.show();
		}
		@Override
		public void onFinish() {
			super.onFinish();
			myProgressDialog.cancel();
		}
		@Override
		public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			Log.i("选择支付方式,点确定后返回数据=========response=========="+response);
			
			// Cleared before parsing, so a later confirm without a new tap sends nothing.
			click_pay_item = false;
			
			try {
				
				int code = response.getInt("code");
				if(code == 200){
					
					JSONObject data = response.getJSONObject("data");
					
					/**************支付方式****************/
					JSONObject pay_Obj = data.getJSONObject("pay");
					String pay_type_name = pay_Obj.getString("pay_type_name");
					check_payment.setText(pay_type_name);
					
					/************更新结算中心的交易信息，在底部TextView中显示*******************/
					
					JSONObject checkoutData_Obj = data.getJSONObject("checkoutData");
					String bill_totalPaid = checkoutData_Obj.getString("bill_totalPaid");
					Log.i("当点击支付方式后，商品金额=============================="+bill_totalPaid);
					check_price_product.setText("¥"+bill_totalPaid);
					String bill_payable = checkoutData_Obj.getString("bill_payable");//应付总金额
					Log.i("当点击支付方式后，应付金额========================"+bill_payable);
					check_price_total.setText("¥"+bill_payable);
					String deliver_feePaid = checkoutData_Obj.getString("deliver_feePaid");//运费，为空显示0.00
					if(deliver_feePaid.equals("")){
						check_price_freight.setText("+¥0.00");
					}else{
						check_price_freight.setText("+¥"+deliver_feePaid);//运费的处理
					}
					
					
					String bill_coupon_money = checkoutData_Obj.getString("bill_coupon_money");
					
					if(bill_coupon_money.equals("")){
						
						coupon_di_monety_tab.setVisibility(View.GONE);//优惠券抵用楼层
						coupon_di_money_fengeline.setVisibility(View.GONE);
						
					}else{
						
						coupon_di_monety_tab.setVisibility(View.VISIBLE);
						coupon_di_money_fengeline.setVisibility(View.VISIBLE);
						check_price_promo.setText("-¥"+bill_coupon_money);
					}
					
					
					/**************积分抵用*****************/
					
					String bill_points_money = checkoutData_Obj.getString("bill_points_money");
					
					if(bill_points_money.equals("")){
						
						jifen_di_monety_row.setVisibility(View.GONE);//积分抵用楼层
						jifen_di_money_fengeline.setVisibility(View.GONE);
						
					}else{
						
						jifen_di_monety_row.setVisibility(View.VISIBLE);
						jifen_di_money_fengeline.setVisibility(View.VISIBLE);
						jifen_di_money_tv.setText("-¥"+bill_points_money);
					}
					
					/**************余额抵用*****************/
					
					String bill_balance_money = checkoutData_Obj.getString("bill_balance_money");
					
					if(bill_balance_money.equals("")){
						
						yu_e_di_monety_row.setVisibility(View.GONE);//余额抵用楼层
						yu_e_di_money_fengeline.setVisibility(View.GONE);
						
					}else{
						
						yu_e_di_monety_row.setVisibility(View.VISIBLE);
						yu_e_di_money_fengeline.setVisibility(View.VISIBLE);
						yu_e_di_money_tv.setText("-¥"+bill_balance_money);
					}
					
					/**************优惠卷抵用*****************/
					
					String bill_subtract_money = checkoutData_Obj.getString("bill_subtract_money");
					
					if(bill_subtract_money.equals("")){
						
						youhuijuan_money_row.setVisibility(View.GONE);//优惠卷抵用楼层
						youhuijuan_money_fengeline.setVisibility(View.GONE);
						
					}else{
						
						youhuijuan_money_row.setVisibility(View.VISIBLE);
						youhuijuan_money_fengeline.setVisibility(View.VISIBLE);
						youhuijuan_money_tv.setText("-¥"+bill_subtract_money);
					}
					
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		
		
		
	}
	
	
	/**
	 * Builds the bill.billSubmit.add request. Every key except remark is always sent, with empty
	 * strings where nothing is known, so the server always gets the same set of keys. remark is
	 * sent only when the user typed one.
	 */
	private void request_submitOrderHttp(String remark){
		try {
			String scopes = "bill.billSubmit.add";
			Map<String, Object> params = new HashMap<String, Object>();
			ServiceRequest service = new ServiceRequest(this);
			service.setScope(scopes);
			
			
			Log.i("提交订单act============================"+act);
			params.put("act", act);
			
			/**
			 * 订单留言
			 */
			if(!TextUtils.isEmpty(remark)){
				
				params.put("remark", remark);
			}
			 
			// The name and phone are read from the block on screen. For example, with the pickup
			// block shown, the pickup consignee and phone labels are sent.
			if(show_ziti_layout){//显示自提布局的数据 姓名手机等
				
				ziti_or_delivery_name =  check_self_consignee.getText().toString(); //提货人姓名
				ziti_or_delivery_mobile =  check_self_phone.getText().toString();//提货人手机
				
			}else{//没有的话不能给null就给空
				
				ziti_or_delivery_name =  check_normal_consignee.getText().toString();//收货人姓名
				ziti_or_delivery_mobile =  check_normal_phone.getText().toString();//收货人手机
			}
			
			if(!TextUtils.isEmpty(ziti_or_delivery_mobile)){//提货人手机
				params.put("mobile", ziti_or_delivery_mobile);
			}else{
				params.put("mobile", "");
			}
			if(!TextUtils.isEmpty(ziti_or_delivery_name)){//提货人姓名
				params.put("name", ziti_or_delivery_name);
			}else{
				params.put("name", "");
			}
			// The coordinates come from the stored keys click_songhuo_long and
			// click_songhuo_latitu.
			if(!TextUtils.isEmpty(storeHelper.getString("click_songhuo_long")) && !storeHelper.getString("click_songhuo_long").equals("")){//送货经纬度
				
				params.put("longitude", storeHelper.getString("click_songhuo_long"));
			}else{
				
				params.put("longitude", "");
			}
			if(!TextUtils.isEmpty(storeHelper.getString("click_songhuo_latitu")) && !storeHelper.getString("click_songhuo_latitu").equals("") ){//送货经纬度
				
				params.put("latitude", storeHelper.getString("click_songhuo_latitu"));
			}else{
				
				params.put("latitude", "");
			}
			// The keys are sent exactly as spelled, including pickup__end_time. Their values were
			// saved when the popup was confirmed.
			if(!TextUtils.isEmpty(pickup_start_time)){//自提时间
				
				params.put("pickup_start_time", pickup_start_time);
			}else{
				
				params.put("pickup_start_time", "");
			}
			
			if(!TextUtils.isEmpty(pickup__end_time)){//自提时间
				
				params.put("pickup__end_time", pickup__end_time);
			}else{
				
				params.put("pickup__end_time", "");
			}
			
			service.setParam(params);
			httpUtils = new HttpUtils(this);
			httpUtils.setHttpRequestURL();
			httpUtils.setHttpRequestParams(service);
			httpUtils.get(new submitOrderJson());
			Log.i("获取提交订单的请求参数=====params===="+httpUtils.getHttpRequestParams());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 提交订单的返回处理
	 */
	class submitOrderJson extends JsonHttpResponseHandler{
		
		/**
		 * On code 200 this broadcasts sumit_order with act, opens the success screen with the bill
		 * number, the payable label and the payment label, and closes checkout. Other codes show
		 * the server message in a toast. A network failure is only logged, and onFinish closes the
		 * progress dialog either way.
		 */
		private MyProgressDialog myProgressDialog ;
		@Override
		public void onStart() {
			super.onStart();
			myProgressDialog = new MyProgressDialog(CheckOrderActivity.this);
		    myProgressDialog.show();
		}
		@Override
		public void onFinish() {
			super.onFinish();
			myProgressDialog.cancel();
		}
		@Override
		public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			Log.i("提交订单返回数据======提交订单=========response========="+response);
			try {
				
				int code = response.getInt("code");
				if(code == 200){
					// The payment name is taken from the label as it reads when the reply arrives.
					order_pay_style = check_payment.getText().toString();
					JSONObject data = response.getJSONObject("data");
					String bill_no = data.getString("bill_no");
					data.getString("success_pay_jump_url");
					
					Intent intent = new Intent();
					// The same intent object is reused: after the broadcast, the extras and target
					// class for the success screen are added to it.
					intent.setAction("sumit_order");
					intent.putExtra("act", act);
					sendBroadcast(intent);
					
					intent.putExtra("bill_no", bill_no);
					// Passes the displayed text, including its ¥ prefix, rather than a number.
					intent.putExtra("bill_payable", check_price_total.getText().toString());
					intent.putExtra("order_pay_style", order_pay_style);
					intent.setClass(CheckOrderActivity.this, OrderSubmitSuccessActivity.class);
					startActivity(intent);
					finish();
				}else{
					
					Toast.makeText(CheckOrderActivity.this, response.getString("message"), Toast.LENGTH_SHORT).show();
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public void onFailure(int statusCode, Header[] headers,Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			Log.i("提交订单错误方法=======errorResponse=============="+errorResponse);
		}
	}
	
}
