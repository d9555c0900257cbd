/*
 * Lists a customer's orders five at a time, filtered by the tab chosen in a radio group.
 * GetOrderInfoHttp fetches page one through GetOrderInfoHandler, which replaces Orderlist, works
 * out pageCount, attaches a footer row when more pages remain and sets a new IndentGoodsAdapter.
 * Scrolling to the bottom calls getMoreData, whose GetMoreOrderJson handler appends to the same
 * list and notifies that adapter. pageIndex, pageCount, totalCount and overFlag are shared by
 * these steps; tab changes reset pageIndex and overFlag, and the UpdateOrderData broadcast resets
 * pageIndex. Each row can open order details, payment or a goods view, or send a buy-again request
 * for its items.
 */
package com.jallero.shop.activitys;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jallero.conf.Log;
import com.jallero.core.ServiceRequest;
import com.jallero.core.StoreHelper;
import com.jallero.jinnong.R;
import com.jallero.shop.activitys.util.MyProgressDialog;
import com.jallero.shop.application.ShopApplication;
import com.jallero.shop.http.HttpUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.jallero.trade.Order_prodict_info_entity;
import com.jallero.util.DeviceInfo;
import com.android.volley.RequestQueue;
import com.jallero.volley.toolbox.BitmapCache;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 历史订单
 */

@SuppressLint({ "HandlerLeak", "InflateParams" })
public class MyOrderActivity extends BaseActivity {
	// Registered for the UpdateOrderData action in onCreate and unregistered in onDestroy, so it
	// refreshes the list only while this activity exists.
	private MyBroadcastReceiver broadcastReceiver;
	// Its checked-change listener switches showOrderType and reloads page one.
	private RadioGroup radioGroup;
	// The selected tab is drawn with fake bold text and the other four without it.
	private RadioButton radioButton0;
	private RadioButton radioButton1;
	private RadioButton radioButton2;
	private RadioButton radioButton3;
	private RadioButton radioButton4;

	// Rows come from IndentGoodsAdapter; when the loading footer is attached it is the last row.
	private ListView indent_goods_list; // 订单商品列表
	// Each map holds one order under the keys billNo, creatTime, payStatus, totalMoney,
	// billPayable, state and productNum, plus goods. Both lists start empty, so a refresh before
	// the first successful response has something to clear.
	private ArrayList<Map<String, Object>> Orderlist = new ArrayList<Map<String, Object>>();
	// Reassigned for each parsed order and stored in that order's map under goods, so after a
	// response it refers to the last parsed order's goods only; rows read their goods from the
	// maps.
	private ArrayList<Order_prodict_info_entity> OrderProductList = new ArrayList<Order_prodict_info_entity>();

	private String click_billNo; // 点击指定商品的订单号
	private String click_billPayable; // 点击指定商品的订单金额

	// Empty-state panel; every place that shows it hides the list view, and every place that hides
	// it shows the list.
	private LinearLayout order_null_layout;

	// Backed by mQueue and a BitmapCache; each row's NetworkImageView loads product images through
	// it.
	private ImageLoader imageLoader;
	// Volley queue used by the image loader; stopped in onDestroy.
	private RequestQueue mQueue;

	// Created by GetOrderInfoHandler; GetMoreOrderJson only calls notifyDataSetChanged on it, so
	// page one must have set it before a later page arrives.
	public IndentGoodsAdapter adapter;
	// Replaced by each page-one or buy-again request; getMoreData uses a local instance instead.
	private HttpUtils httpUtils;
	// A new dialog is made in each page-one request's onStart and dismissed in its onFinish.
	private MyProgressDialog myProgressDialog;
	// Inflated once in intiview; only GetOrderInfoHandler attaches it, when more pages remain, and
	// it stays hidden until a next-page request starts.
	private View loadMoreView;
	// Empty-state text; each tab other than all rewrites it with that tab's label.
	private TextView null_UI_tv;
	// Source of mallID and loginname for buy-again requests.
	StoreHelper storeHelper;

	/** 滚动的最后一条 */
	private int lastItem = 0;

	/** 每页显示的行数 */
	private int pageSize = 5;
	/** 总页数 */
	private int pageCount;

	/** 总条数 */
	private int totalCount;

	/** 当前在第几页 */
	private int pageIndex = 1;

	/** 是否已经没有新数据了 */
	private Boolean overFlag = false;

	// 订单类型
	private String showOrderType = "all"; // unpaid 待支付 unreceived 待收货 return
											// 退货
											// doneDeal
											// 成交
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must provide every view id that intiview looks up.
		setContentView(R.layout.my_order_isempty);
		ShopApplication.getApplicationInstance().addActivity(MyOrderActivity.this);
		setTitleContent("我的订单");
		storeHelper = new StoreHelper(MyOrderActivity.this);
		// 获取请求队列
		mQueue = Volley.newRequestQueue(MyOrderActivity.this);
		// The image loader must exist before any row is bound, since getView hands it to each
		// NetworkImageView.
		imageLoader = new ImageLoader(mQueue, new BitmapCache());
		// Views are looked up before the first request, because the response handlers show or hide
		// them and attach the footer.
		intiview();
		GetOrderInfoHttp();
		// The receiver is registered after the first request is sent; a later UpdateOrderData
		// broadcast clears the lists and loads page one again.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("UpdateOrderData");
		broadcastReceiver = new MyBroadcastReceiver();
		registerReceiver(broadcastReceiver, intentFilter);
	}
 
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate; a receiver still registered after destroy would
		// hold on to this activity.
		unregisterReceiver(broadcastReceiver);
		// Stops the image queue so pending image loads end with the activity.
		mQueue.stop();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 自定义广播接收器
	 */
	private class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the UpdateOrderData action, the one registered in onCreate, triggers a reload.
			if (intent.getAction().equals("UpdateOrderData")) {
				Orderlist.clear();
				OrderProductList.clear();
				// Back to the first page so the request asks for page one.
				pageIndex = 1;
				GetOrderInfoHttp();
			}
		}
	}

	/***
	 * 获取订单详情的网络请求
	 */
	private void GetOrderInfoHttp() {
		try {
			// 得到参数
			Map<String, Object> param = new HashMap<String, Object>();
			// The request carries the tab type, the 1-based page number and pageSize as rp; e.g.
			// the first unpaid page sends type unpaid, page 1, rp 5.
			param.put("type", showOrderType);
			param.put("page", pageIndex);
			param.put("rp", pageSize);
			ServiceRequest request = new ServiceRequest(MyOrderActivity.this);
			// Same scope as getMoreData; only the page number and the response handler differ.
			request.setScope("bill.customerBill.getList");
			request.setParam(param);
			httpUtils = new HttpUtils(MyOrderActivity.this);
			httpUtils.setHttpRequestURL();
			httpUtils.setHttpRequestParams(request);
			// The handler updates the views asynchronously; its onStart shows the progress dialog.
			httpUtils.get(new GetOrderInfoHandler());
			Log.i("获取订单详情请求参数==" + httpUtils.getHttpRequestParams());
		} catch (JSONException e) {
			// A JSONException while building the request is printed and the method returns without
			// retrying.
			e.printStackTrace();
		}
	}

	// Looks up the tab group and list views, starts with the all tab bold, wires the list's click
	// and scroll listeners and inflates the footer row without attaching it.
	private void intiview() {
		radioGroup = (RadioGroup) this.findViewById(R.id.radioGroup1);
		radioGroup.setOnCheckedChangeListener(new MyCheckedChangeListener());
		radioButton0 = (RadioButton) this.findViewById(R.id.radioButton0);
		radioButton0.getPaint().setFakeBoldText(true); // 设置为true 加粗，false为不加粗
		radioButton1 = (RadioButton) this.findViewById(R.id.radioButton1);
		radioButton1.getPaint().setFakeBoldText(false);
		radioButton2 = (RadioButton) this.findViewById(R.id.radioButton2);
		radioButton2.getPaint().setFakeBoldText(false);
		radioButton3 = (RadioButton) this.findViewById(R.id.radioButton3);
		radioButton3.getPaint().setFakeBoldText(false);
		radioButton4 = (RadioButton) this.findViewById(R.id.radioButton4);
		radioButton4.getPaint().setFakeBoldText(false);

		// 商品数据为空时提示文本框
		null_UI_tv = (TextView) findViewById(R.id.null_UI_tv);
		// Default text for the all tab; the other tabs replace it with their own label.
		null_UI_tv.setText("您还没有订单哦～");

		// 初始化listview
		indent_goods_list = (ListView) findViewById(R.id.indent_goods_list);
		// Clicks open order details; the scroll listener drives paging.
		indent_goods_list.setOnItemClickListener(new MyOnItemClickListener());
		indent_goods_list.setOnScrollListener(new myOnScrollListener());
		order_null_layout = (LinearLayout) findViewById(R.id.order_null_layout);

		// listview底显示的更多数据
		loadMoreView = getLayoutInflater().inflate(
				R.layout.look_more_data, null);

	}

    // Each case sets showOrderType to the server's type string, bolds only the chosen tab, clears
    // overFlag, returns to page one and reloads.
    private class MyCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.radioButton0:
                    showOrderType = "all";
                    radioButton0.getPaint().setFakeBoldText(true); // 设置为true
                    // 加粗，false为不加粗
                    radioButton1.getPaint().setFakeBoldText(false);
                    radioButton2.getPaint().setFakeBoldText(false);
                    radioButton3.getPaint().setFakeBoldText(false);
                    radioButton4.getPaint().setFakeBoldText(false);
                    // overFlag must be cleared here, since onScrollStateChanged returns early
                    // while it is true and a tab chosen after an earlier one hit its last page
                    // could otherwise never load a second page.
                    overFlag = false;
                    // Page one again; the page-one handler replaces Orderlist, so the old tab's
                    // rows need no clearing here.
                    pageIndex = 1;
                    GetOrderInfoHttp();
                    break;
                case R.id.radioButton1:
                    showOrderType = "unpaid";
                    // The empty-state text is built from the button's own label, so it follows
                    // whatever the layout shows.
                    null_UI_tv.setText("您还没有" + radioButton1.getText() + "订单哦～");
                    radioButton0.getPaint().setFakeBoldText(false); // 设置为true
                    // 加粗，false为不加粗
                    radioButton1.getPaint().setFakeBoldText(true);
                    radioButton2.getPaint().setFakeBoldText(false);
                    radioButton3.getPaint().setFakeBoldText(false);
                    radioButton4.getPaint().setFakeBoldText(false);
                    overFlag = false;
                    pageIndex = 1;
                    GetOrderInfoHttp();
                    break;
                case R.id.radioButton2:
                    showOrderType = "unreceived";
                    null_UI_tv.setText("您还没有" + radioButton2.getText() + "订单哦～");
                    radioButton0.getPaint().setFakeBoldText(false); // 设置为true
                    // 加粗，false为不加粗
                    radioButton1.getPaint().setFakeBoldText(false);
                    radioButton2.getPaint().setFakeBoldText(true);
                    radioButton3.getPaint().setFakeBoldText(false);
                    radioButton4.getPaint().setFakeBoldText(false);
                    overFlag = false;
                    pageIndex = 1;
                    GetOrderInfoHttp();
                    break;
                case R.id.radioButton3:
                    showOrderType = "return";
                    null_UI_tv.setText("您还没有" + radioButton3.getText() + "订单哦～");
                    radioButton0.getPaint().setFakeBoldText(false); // 设置为true
                    // 加粗，false为不加粗
                    radioButton1.getPaint().setFakeBoldText(false);
                    radioButton2.getPaint().setFakeBoldText(false);
                    radioButton3.getPaint().setFakeBoldText(true);
                    radioButton4.getPaint().setFakeBoldText(false);
                    overFlag = false;
                    pageIndex = 1;
                    GetOrderInfoHttp();
                    break;
                case R.id.radioButton4:
                    showOrderType = "doneDeal";
                    null_UI_tv.setText("您还没有" + radioButton4.getText() + "订单哦～");
                    radioButton0.getPaint().setFakeBoldText(false); // 设置为true
                    // 加粗，false为不加粗
                    radioButton1.getPaint().setFakeBoldText(false);
                    radioButton2.getPaint().setFakeBoldText(false);
                    radioButton3.getPaint().setFakeBoldText(false);
                    radioButton4.getPaint().setFakeBoldText(true);
                    overFlag = false;
                    pageIndex = 1;
                    GetOrderInfoHttp();
                    break;

                // Ids other than the five tabs change nothing.
                default:
                    break;
            }
        }

    }

	private class MyOnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// getItemAtPosition goes through the list's adapter, so the position counts the footer
			// row when one is attached.
			Map<String, Object> map = (Map<String, Object>) parent
					.getItemAtPosition(position);
			// The loading footer row holds no order.
			if (map == null)
				return;
			// Both values are read as strings from the order map; the amount goes out under
			// bill_payable with a ¥ prefix, e.g. 58.00 becomes ¥58.00.
			click_billNo = map.get("billNo").toString();
			click_billPayable = map.get("billPayable").toString();
			Intent intent_jump = new Intent(MyOrderActivity.this,
					OrderDetailsActivity.class);
			intent_jump.putExtra("billNo", click_billNo);
			intent_jump.putExtra("bill_payable", "¥" + click_billPayable);
			startActivity(intent_jump);
		}
	}

	// Handles the page-one response: a progress dialog while it runs, then Orderlist rebuilt from
	// the response and a switch between the list and the empty panel.
	private class GetOrderInfoHandler extends JsonHttpResponseHandler {
		@Override
		public void onStart() {
			super.onStart();
			// A new dialog per request; onFinish dismisses this one.
			myProgressDialog = new MyProgressDialog(MyOrderActivity.this);
			myProgressDialog.show();
		}

		@Override
		public void onFinish() {
			super.onFinish();
			// Runs after both success and failure, so the dialog from onStart is dismissed either
			// way.
			myProgressDialog.dismiss();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			Log.i("获取订单详情请求  响应  == response===== ：  " + response);
			try {
				// Any code other than 200 shows the empty panel instead of the list.
				if (response.getInt("code") == 200) {
					JSONObject Orderinfo = response.getJSONObject("data");
					totalCount = Orderinfo.getInt("count"); // 总条数
					// Ceiling division: count 12 with pageSize 5 gives 12 / 5 + 1 = 3 pages, while
					// count 10 gives exactly 2.
					if (totalCount % pageSize == 0) {
						pageCount = totalCount / pageSize;
					} else {
						pageCount = totalCount / pageSize + 1;
					}
					// The footer is added only when more pages remain and none is attached; in any
					// other case an attached footer is removed. An added footer stays hidden until
					// GetMoreOrderJson starts.
					if (pageIndex < pageCount
							&& indent_goods_list.getFooterViewsCount() == 0) {
						indent_goods_list.addFooterView(loadMoreView);
						loadMoreView.setVisibility(View.GONE);
					} else if (indent_goods_list.getFooterViewsCount() > 0) {
						indent_goods_list.removeFooterView(loadMoreView);
					}
					Log.i("有几页商品pageIndex" + pageIndex);
					Log.i("有几页商品pageCount" + pageCount);
					JSONArray billArray = Orderinfo.getJSONArray("billArray");
					// A fresh list replaces the old one, so page one is built from this response
					// alone rather than added to earlier rows.
					Orderlist = new ArrayList<Map<String, Object>>();
					for (int i = 0; i < billArray.length(); i++) {
						JSONObject jsobJect = billArray.getJSONObject(i);
						Map<String, Object> map = new HashMap<String, Object>();
						// payStatus is stored as an Integer; getView parses its string form and
						// shows the pay button only when it is 1.
						map.put("payStatus", jsobJect.getInt("payStatus"));
						map.put("billNo", jsobJect.getString("billNo"));
						map.put("creatTime", jsobJect.getString("creatTime"));
						map.put("payStatus", jsobJect.getInt("payStatus"));
						map.put("totalMoney", jsobJect.getString("totalMoney")); // 商品总金额
						map.put("billPayable",
								jsobJect.getString("billPayable")); // 商品实际金额
						map.put("state", jsobJect.getString("state")); // 订单状态
						map.put("productNum", jsobJect.getInt("productNum")); // 商品总数量
						// getJSONArray throws JSONException when productList is absent; the catch
						// below then stops the parse, keeping the orders already added.
						JSONArray goods = jsobJect.getJSONArray("productList"); // 商品具体信息
						OrderProductList = new ArrayList<Order_prodict_info_entity>();
						// The map holds the list before it is filled; it is the same object, so
						// the goods added below appear under goods.
						map.put("goods", OrderProductList);// 订单商品列表
						if (goods.length() > 0) { // 有多少种商品
							for (int j = 0; j < goods.length(); j++) {
								JSONObject goodsObject = goods.getJSONObject(j);
								Order_prodict_info_entity goodsinfo = new Order_prodict_info_entity();
								goodsinfo.setProductName(goodsObject
										.getString("goodsName"));
								// postID becomes the product id that buyAgain sends.
								goodsinfo.setProductId(goodsObject
										.getInt("postID"));
								goodsinfo.setTwoPostID(goodsObject
										.getInt("twoPostID"));
								goodsinfo.setBillNo(goodsObject
										.getString("bill_goods_no"));
								// amount is the quantity shown on the image badge and sent as the
								// amount part of a buy-again item.
								goodsinfo.setAmount(goodsObject.getInt("amount"));
								goodsinfo.setPrice(goodsObject
										.getString("salePrice")); // 商品单价
								goodsinfo.setSalePrice(goodsObject
										.getString("price")); // 商品实际金额
								goodsinfo.setSpec(goodsObject.getString("spec"));
								// img_link feeds the row's NetworkImageView; an empty link leaves
								// that image slot untouched.
								goodsinfo.setProductImage(goodsObject
										.getString("img_link"));
								OrderProductList.add(goodsinfo);

							}
						}
						Orderlist.add(map);
						// The adapter is rebuilt and reattached for every parsed order.
						if (Orderlist.size() > 0) {
							order_null_layout.setVisibility(View.GONE);
							indent_goods_list.setVisibility(View.VISIBLE);
							adapter = new IndentGoodsAdapter();
							indent_goods_list.setAdapter(adapter);
						}
					}
					// An empty billArray leaves Orderlist empty, so the empty panel is shown, e.g.
					// for a tab whose count is 0.
					if (Orderlist.size() == 0) {
						order_null_layout.setVisibility(View.VISIBLE);
						indent_goods_list.setVisibility(View.GONE);
					}
				} else {
					order_null_layout.setVisibility(View.VISIBLE);
					indent_goods_list.setVisibility(View.GONE);
				}
			} catch (JSONException e) {
				// A malformed response is printed and the views keep whatever state the parse had
				// reached.
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);

			Log.i("获取订单详情请求  响应  == errorResponse===== ：  " + errorResponse);
			// A network or HTTP failure shows a short toast and the empty panel, hiding any rows
			// loaded before.
			Toast.makeText(MyOrderActivity.this, "加载失败", Toast.LENGTH_SHORT)
					.show();
			order_null_layout.setVisibility(View.VISIBLE);
			indent_goods_list.setVisibility(View.GONE);
		}
	}

	// Reports the buy-again result: a toast on code 200, a log of the server message for other
	// codes, and an error toast when the request fails.
	class buyAgainHttpResponseHandler extends JsonHttpResponseHandler {
		@Override
		public void onStart() {
			super.onStart();
		}

		@Override
		public void onFinish() {
			super.onFinish();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			super.onSuccess(statusCode, headers, response);

			Log.i("=============订单复购请求成功响应=========" + response);
			try {
				if (response.getInt("code") == 200) {
					Toast.makeText(MyOrderActivity.this, "商品已加入购物车",
							Toast.LENGTH_SHORT).show();
				} else {
					Log.i("=============订单复购请求成功响应=========" + response.getString("message"));
				}
			} catch (Exception e) {
				// Any parse error, such as a missing message field, is only printed.
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			Log.i("=============订单复购  请求失败响应=========" + errorResponse);
			Toast.makeText(MyOrderActivity.this, R.string.errorRequest,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 复购
	 * 
	 * @param position
	 */
	public void buyAgain(int position) {
		try {
			ServiceRequest request = new ServiceRequest(MyOrderActivity.this);
			request.setScope("cart.cart.reBuy");
			Map<String, Object> param = new HashMap<String, Object>();
			// mallID is read from storeHelper as an integer.
			param.put("mallID", storeHelper.getInteger("mallID"));
			// TextUtils.isEmpty is true for both null and empty strings, so a user without a
			// stored loginname is identified by the device id instead.
			if (TextUtils.isEmpty(storeHelper.getString("loginname"))) {
				param.put("userId", DeviceInfo.getDeviceID(MyOrderActivity.this));
			} else {
				param.put("userId", storeHelper.getString("loginname"));
			}
			// position is the row index passed from getView, so it indexes Orderlist directly; the
			// goods list is the one parsed into that order's map.
			ArrayList<Order_prodict_info_entity> good = (ArrayList<Order_prodict_info_entity>) Orderlist
					.get(position).get("goods");

			StringBuffer buff = new StringBuffer();
			// 把集合转成一个string
			for (int j = 0; j < good.size(); j++) {
				if (j == 0) {
					buff.append(good.get(j).getProductId() + "-"
							+ good.get(j).getAmount());
				} else {
					buff.append("," + good.get(j).getProductId() + "-"
							+ good.get(j).getAmount());
				}
			}
			Log.i("buff------------------------" + buff.toString());
			param.put("productId", buff.toString());
			request.setParam(param);
			httpUtils = new HttpUtils(MyOrderActivity.this);
			httpUtils.setHttpRequestURL();
			httpUtils.setHttpRequestParams(request);
			httpUtils.get(new buyAgainHttpResponseHandler());
			Log.i("=============订单复购  请求参数========="
					+ httpUtils.getHttpRequestParams());
		} catch (Exception e) {

		}
	}

	// Binds one order map per row; positions match Orderlist indexes because the adapter reads
	// that list directly.
	private class IndentGoodsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Reads the Orderlist field on each call, so it sees the current list, including
			// orders GetMoreOrderJson appends.
			return Orderlist.size();
		}

		@Override
		public Object getItem(int position) {
			return Orderlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions; click handling reads the item map rather than the id.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A new row is inflated on every call and convertView is not reused, so image slots
			// start as the layout defines them and only slots with a product image are made
			// visible below.
			View currentItem = LayoutInflater.from(MyOrderActivity.this)
					.inflate(R.layout.indent_product_item, null);
			TextView indent_number = (TextView) currentItem
					.findViewById(R.id.indent_number); // 订单号
			TextView product_number = (TextView) currentItem
					.findViewById(R.id.product_number); // 商品件数
			TextView indent_money = (TextView) currentItem
					.findViewById(R.id.indent_money); // 订单金额
			TextView indent_time = (TextView) currentItem
					.findViewById(R.id.indent_time); // 下单时间
			TextView goods_amount = (TextView) currentItem
					.findViewById(R.id.goods_amount); // 商品数量
			TextView indent_state = (TextView) currentItem
					.findViewById(R.id.indent_state); // 订单状态
			Button buy_again = (Button) currentItem
					.findViewById(R.id.buy_again); // 再次购买
			buy_again.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// position is captured as final so the click re-buys this row's order.
					buyAgain(position);
				}
			});
			RelativeLayout img1_layout = (RelativeLayout) currentItem
					.findViewById(R.id.img1_layout); // 图片1的父容器
			RelativeLayout img2_layout = (RelativeLayout) currentItem
					.findViewById(R.id.img2_layout); // 图片2的父容器
			RelativeLayout img3_layout = (RelativeLayout) currentItem
					.findViewById(R.id.img3_layout); // 图片3的父容器
			LinearLayout images_layout = (LinearLayout) currentItem
					.findViewById(R.id.images_layout); // 图片View的父容器
			NetworkImageView img1 = (NetworkImageView) currentItem
					.findViewById(R.id.img1); // 图片1
			NetworkImageView img2 = (NetworkImageView) currentItem
					.findViewById(R.id.img2); // 图片2
			NetworkImageView img3 = (NetworkImageView) currentItem
					.findViewById(R.id.img3); // 图片3
			TextView img1_number = (TextView) currentItem
					.findViewById(R.id.img1_number); // 图片1商品数量
			TextView img2_number = (TextView) currentItem
					.findViewById(R.id.img2_number); // 图片2商品数量
			TextView img3_number = (TextView) currentItem
					.findViewById(R.id.img3_number); // 图片3商品数量
			Button Payment = (Button) currentItem.findViewById(R.id.Payment); // 付款
			// Opens OrderSubmitSuccessActivity with bill_no and the ¥-prefixed payable amount;
			// these keys differ from the ones sent to OrderDetailsActivity.
			Payment.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("bill_no",
							Orderlist.get(position).get("billNo").toString());
					intent.putExtra(
							"bill_payable",
							"¥"
									+ Orderlist.get(position)
											.get("billPayable").toString());// 写入订单总金额
					intent.setClass(MyOrderActivity.this,
							OrderSubmitSuccessActivity.class);
					startActivity(intent);
				}
			});
			// payStatus 1 is the only value that shows the pay button; e.g. 0 or 2 hides it.
			if (Integer.parseInt(Orderlist.get(position).get("payStatus")
					.toString()) == 1) {
				Payment.setVisibility(View.VISIBLE);
			} else {
				Payment.setVisibility(View.GONE);
			}

			indent_number.setText(Orderlist.get(position).get("billNo")
					.toString());
			// productNum fills both count fields, e.g. 3 gives 3件 here and 共3件 below.
			product_number.setText(Orderlist.get(position)
					.get("productNum").toString()
					+ "件");
			indent_money.setText("¥"
					+ Orderlist.get(position).get("billPayable").toString());
			indent_time.setText(Orderlist.get(position).get("creatTime")
					.toString());
			goods_amount.setText("共"
					+ Orderlist.get(position).get("productNum").toString()
					+ "件");

			indent_state.setText(Orderlist.get(position).get("state")
					.toString());
			final ArrayList<Order_prodict_info_entity> goods = (ArrayList<Order_prodict_info_entity>) Orderlist
					.get(position).get("goods");
			// Only the first three goods get an image slot, one each for index 0, 1 and 2; later
			// goods are not drawn, and a good with an empty image link leaves its slot as
			// inflated.
			for (int i = 0; i < goods.size(); i++) {
				if (i == 0) {
					if (!TextUtils.isEmpty(goods.get(i).getProductImage())) {
						img1_layout.setVisibility(View.VISIBLE);
						img1_number.setVisibility(View.VISIBLE);
						img1.setImageUrl(goods.get(i).getProductImage(),
								imageLoader);
						img1_number.setText(goods.get(i).getAmount() + "");
					}

				}
				if (i == 1) {
					if (!TextUtils.isEmpty(goods.get(i).getProductImage())) {
						img2_layout.setVisibility(View.VISIBLE);
						img2_number.setVisibility(View.VISIBLE);
						img2.setImageUrl(goods.get(i).getProductImage(),
								imageLoader);
						img2_number.setText(goods.get(i).getAmount() + "");
					}

				}
				if (i == 2) {
					if (!TextUtils.isEmpty(goods.get(i).getProductImage())) {
						img3_layout.setVisibility(View.VISIBLE);
						img3_number.setVisibility(View.VISIBLE);
						img3.setImageUrl(goods.get(i).getProductImage(),
								imageLoader);
						img3_number.setText(goods.get(i).getAmount() + "");
					}

				}
			}
			images_layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MyOrderActivity.this,
							OrderProductCheckActivity.class);
					// The list goes as a Serializable extra, and Java serialization needs each
					// element to be Serializable for the launch to work.
					intent.putExtra("goodsInfo", goods);
					startActivity(intent);
				}
			});

			return currentItem;
		}
	}

	// Drives paging: onScroll tracks the last visible row and marks the end, while
	// onScrollStateChanged asks for the next page when the list stops at its bottom.
	private class myOnScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// The last position counts the footer row when it is attached, so stopping on the
			// footer meets this test.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
					&& view.getLastVisiblePosition() == (view.getCount() - 1)) {
				// Once the end has been marked, no more pages are requested until a tab change
				// clears overFlag.
				if (overFlag)
					return;
				// E.g. with 3 pages, requests go out from page 1 and page 2; at pageIndex 3
				// nothing is sent.
				if (pageIndex < pageCount) {
					getMoreData();
				}
			}

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Index of the last visible row, e.g. first visible 8 with 5 visible gives 12.
			lastItem = firstVisibleItem + visibleItemCount - 1;

			// Rows 0 to totalCount - 1 are orders, so lastItem equals totalCount only when the row
			// after the last order, the footer, is visible; e.g. 12 orders with all three pages
			// loaded put the footer at index 12, which marks the end, drops the footer and shows
			// the last-page toast.
			if (!overFlag && totalCount == lastItem) {
				overFlag = true;
				if (indent_goods_list.getFooterViewsCount() != 0) {
					indent_goods_list.removeFooterView(loadMoreView);
					Toast.makeText(MyOrderActivity.this, "亲~,这是最后一页了,下面没有了。",
							Toast.LENGTH_SHORT).show();
				}
				return;
			}
		}
	}

	/**
	 * 加载更多商品
	 */
	private void getMoreData() {
		// The page number is advanced before the request is built, so the request asks for the
		// next page. GetMoreOrderJson moves it back when that page does not come.
		pageIndex++;
		// 得到参数
		try {
			// Same parameters as GetOrderInfoHttp but with the advanced page number, e.g. page 2
			// with rp 5.
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("type", showOrderType);
			param.put("page", pageIndex);
			param.put("rp", pageSize);
			ServiceRequest request = new ServiceRequest(this);
			request.setScope("bill.customerBill.getList");
			request.setParam(param);
			// A local HttpUtils is used, leaving the httpUtils field untouched.
			HttpUtils httpUtils = new HttpUtils(this);
			httpUtils.setHttpRequestURL();
			httpUtils.setHttpRequestParams(request);
			// This handler shows the footer while loading instead of the progress dialog.
			httpUtils.get(new GetMoreOrderJson());
			Log.i("获取更多订单详情请求参数==" + httpUtils.getHttpRequestParams());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 加载更多的商品
	 * 
	 */
	private class GetMoreOrderJson extends JsonHttpResponseHandler {
		@Override
		public void onStart() {
			super.onStart();
			// The footer shows progress only while this request runs; onFinish hides it again.
			loadMoreView.setVisibility(View.VISIBLE);
		}

		@Override
		public void onFinish() {
			super.onFinish();
			loadMoreView.setVisibility(View.GONE);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			Log.i("获取更多订单详情请求  响应  == response===== ：  " + response);
			try {
				// Orders are appended to the current Orderlist rather than replacing it.
				if (response.getInt("code") == 200) {
					JSONObject Orderinfo = response.getJSONObject("data");
					JSONArray billArray = Orderinfo.getJSONArray("billArray");
					for (int i = 0; i < billArray.length(); i++) {
						JSONObject jsobJect = billArray.getJSONObject(i);
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("payStatus", jsobJect.getInt("payStatus"));
						map.put("billNo", jsobJect.getString("billNo"));
						map.put("creatTime", jsobJect.getString("creatTime"));
						map.put("payStatus", jsobJect.getInt("payStatus"));
						map.put("totalMoney", jsobJect.getString("totalMoney"));
						map.put("billPayable",
								jsobJect.getString("billPayable"));
						map.put("state", jsobJect.getString("state"));
						map.put("productNum", jsobJect.getInt("productNum"));
						JSONArray goods = jsobJect.getJSONArray("productList"); // 商品具体信息
						OrderProductList = new ArrayList<Order_prodict_info_entity>();
						map.put("goods", OrderProductList);// 订单商品列表
						if (goods.length() > 0) { // 有多少种商品
							for (int j = 0; j < goods.length(); j++) {
								JSONObject goodsObject = goods.getJSONObject(j);
								Order_prodict_info_entity goodsinfo = new Order_prodict_info_entity();
								goodsinfo.setProductName(goodsObject
										.getString("goodsName"));
								goodsinfo.setProductId(goodsObject
										.getInt("postID"));
								goodsinfo.setTwoPostID(goodsObject
										.getInt("twoPostID"));
								goodsinfo.setBillNo(goodsObject
										.getString("bill_goods_no"));
								goodsinfo.setAmount(goodsObject.getInt("amount"));
								goodsinfo.setPrice(goodsObject
										.getString("salePrice")); // 商品单价
								goodsinfo.setSalePrice(goodsObject
										.getString("price")); // 商品实际金额
								goodsinfo.setSpec(goodsObject.getString("spec"));
								goodsinfo.setProductImage(goodsObject
										.getString("img_link"));
								OrderProductList.add(goodsinfo);

							}
						}
						Orderlist.add(map);
						if (Orderlist.size() > 0) {
							order_null_layout.setVisibility(View.GONE);
							indent_goods_list.setVisibility(View.VISIBLE);
							// notifyDataSetChanged needs the adapter set by the page-one handler;
							// it runs after each appended order.
							adapter.notifyDataSetChanged();
						}
					}
				} else {
					// The page did not come, so the next scroll asks for it again.
					pageIndex--;
				}
				// A 400 code, after the decrement above, also swaps the list for the empty panel,
				// hiding rows already loaded.
				if (response.getInt("code") == 400) {

					order_null_layout.setVisibility(View.VISIBLE);
					indent_goods_list.setVisibility(View.GONE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			Log.i("获取更多订单详情请求  响应  == errorResponse===== ：  " + errorResponse);
			Toast.makeText(MyOrderActivity.this, "加载失败", Toast.LENGTH_SHORT)
					.show();
			// The failed page is handed back so the next stop at the bottom asks for it again.
			pageIndex--;
			// The orders loaded before stay shown.
			order_null_layout.setVisibility(View.GONE);
			indent_goods_list.setVisibility(View.VISIBLE);
		}
	}

}
