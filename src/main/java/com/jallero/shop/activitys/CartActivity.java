/*
 * Shows the shopping cart, sends each cart change to the server and redraws the screen from the
 * server's reply. Every request (load, select, change amount, delete, exchange) goes through
 * GetCartDataJson, which treats any reply as the whole cart. It rebuilds the plain goods list, the
 * combo list and the whole-cart promotion list, and recounts the selection counters. Row listeners
 * change a counter or a label locally, then send one request whose reply repaints everything. A
 * broadcast with action "sumit_order" triggers a reload. The exchange popup reads huangouList and
 * promotionID, which the promotion rows set just before opening it.
 */
package com.jallero.shop.activitys;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jallero.conf.Log;
import com.jallero.core.ServiceRequest;
import com.jallero.core.StoreHelper;
import com.jallero.jinnong.R;
import com.jallero.pages.LoginPage;
import com.jallero.shop.activitys.layout.FlagTextView;
import com.jallero.shop.activitys.layout.MyGridView;
import com.jallero.shop.activitys.layout.MyListView;
import com.jallero.shop.activitys.util.MyProgressDialog;
import com.jallero.shop.application.ShopApplication;
import com.jallero.shop.http.HttpUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.jallero.trade.CartProduct;
import com.jallero.trade.CartPromo;
import com.android.volley.RequestQueue;
import com.jallero.volley.toolbox.BitmapCache;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds cart state in fields shared by the activity, its adapters and its listeners. All are
 * touched on the main thread: from view callbacks and from the HTTP handler's callbacks.
 */
@SuppressLint({ "InflateParams", "ViewHolder" })
public class CartActivity extends BaseActivity implements OnClickListener {
	// Volley queue behind imageLoader1, which loads the network images of the cart, combo, suit
	// and exchange rows; onDestroy stops it.
	private RequestQueue mQueue;
	// Registered in onCreate and unregistered in onDestroy, so both calls must stay paired or the
	// unregister fails.
	private Receiver receiver;
	// Set to the number of "general" entries plus "group" entries in the last reply; zero switches
	// the screen to the empty-cart layout.
	private int AllProductNumber = 0;// 购物车所有商品数量
	// Counts entries that are in stock: it starts at the entry count and drops by one for each
	// hasStock of 0. The all-select icon shows as selected only when ChangedProductNumber equals
	// this.
	private int CheckedProductNumber = 0;// 购物车选中商品数量
	// Counts entries whose is_buy is 1 in the last reply, then moves up or down by one as rows are
	// toggled; checkout is refused while it is zero.
	private int ChangedProductNumber = 0;// 可修改被选改的数量
	// Supplies mallID and mallareaID to every request, and receives checkBtn and CartGoodsNumber
	// for other screens.
	private StoreHelper storeHelper;
	public RadioButton tab_1,tab_3;
	private RadioButton tab_2;
	private RadioButton tab_4;
	private RadioGroup tab_group;

	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	// volley框架加载图片
	private com.android.volley.toolbox.ImageLoader imageLoader1;

	// After each successful reply exactly one of cart_null and cart_content is visible, chosen by
	// AllProductNumber or by a non-200 code.
	private LinearLayout cart_null, cart_content;
	private Button cart_stroll;
	// Filled by CartAdapter, ComboGoodsAdapter and WholeCartPromotionAdapter in turn. Each is
	// hidden when its part of the reply is empty.
	private MyListView cart_listview, cart_combo_list, whole_promotion_listview;
	private LinearLayout cart_all_select;
	private ImageView shop_allcheck;
	// Filled from the reply's money strings; an empty string shows "¥0.00".
	private TextView cart_total_price, cart_sale_price, cart_discount;
	private TextView cart_gocheck;
	// Rebuilt from the "general" array on every reply with code 200. CartAdapter reads it by
	// position, so it must not change between a redraw and a tap.
	public ArrayList<CartProduct> CartGoodsList;
	// huangouList holds the goods of one exchange promotion; exchangeShop, HuangouAdapter and
	// HuangouClickListen all read whichever list it points to at the time. combo_list is rebuilt
	// from the "group" array.
	public ArrayList<Map<String, Object>> huangouList, combo_list;
	// One map per whole-cart promotion, with remark, type_name, color, haveGoods and goods.
	private ArrayList<Map<String, Object>> WholeCartPromotion_list;
	private HuangouAdapter huangouAdapter;
	// A fresh adapter is built on each reply instead of notifying the old one.
	public CartAdapter cartAdapter;
	public ComboGoodsAdapter comboGoodsAdapter;

	LinearLayout home_bottom;
	// 数据加载
	private MyProgressDialog myProgressDialog;

	// The promotion of the row whose exchange popup is open, sent with cart.cart.exchange.
	protected int promotionID;
	// Kept in a field so a reply with code 200 and the popup's close areas can dismiss it.
	public PopupWindow popupWindow;

	// Sets up image loading and the broadcast receiver, then binds views. initView must run before
	// GetCartDataHttp, because the reply handler's onStart shows myProgressDialog, which initView
	// creates.
	@SuppressWarnings("static-access")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zd_shoppingcar_fragment);
		ShopApplication.getApplicationInstance().addActivity(this);
		storeHelper = new StoreHelper(this);
		setTitleContent("购物车");

		// The Volley queue and its BitmapCache-backed loader serve every NetworkImageView on this
		// screen.
		mQueue = Volley.newRequestQueue(this);
		imageLoader1 = new com.android.volley.toolbox.ImageLoader(mQueue,
				new BitmapCache());

		// 图片加载框架
		imageLoader = imageLoader.getInstance();
		// Configures the shared Universal Image Loader instance with default settings for this
		// context before any display call.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));

		// 设置图片下载选项
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.pic_empty)// 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.pic_empty)// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.pic_empty) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		// Listens for the "sumit_order" action so another screen can ask this one to reload,
		// passing an "act" extra.
		receiver = new Receiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("sumit_order");
		this.registerReceiver(receiver, filter);
		initView();
		GetCartDataHttp();
	}

	// 获取购物车数据
	private void GetCartDataHttp() {
		// Asks scope cart.cart.get with only mallID. The reply is handled by GetCartDataJson like
		// every other request here. A JSONException while building the request is only printed,
		// and the screen keeps what it showed.
		try {
			ServiceRequest request = new ServiceRequest(this);
			request.setScope("cart.cart.get");
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("mallID", storeHelper.getInteger("mallID"));
			request.setParam(map);
			HttpUtils httpUtils = new HttpUtils(this);
			httpUtils.setHttpRequestURL();
			httpUtils.setHttpRequestParams(request);
			httpUtils.get(new GetCartDataJson());
			Log.i("=======获取 购物车信息请求参数===========" + httpUtils.getHttpRequestParams());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	// Reloads the cart like GetCartDataHttp, but also sends mallareaID, the logged-in user id as
	// both userId and pcustID, and the act value taken from the broadcast.
	private  void refresh_CartActivity(String act){
		try {
			ServiceRequest request = new ServiceRequest(this);
			request.setScope("cart.cart.get");
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("mallID", storeHelper.getInteger("mallID"));
			map.put("mallareaID", storeHelper.getInteger("mallareaID"));
			map.put("userId", LoginPage.getUserid(this));
			map.put("pcustID", LoginPage.getUserid(this));
			map.put("act", act);
			request.setParam(map);
			HttpUtils httpUtils = new HttpUtils(this);
			httpUtils.setHttpRequestURL();
			httpUtils.setHttpRequestParams(request);
			httpUtils.get(new GetCartDataJson());
			Log.i("=====刷新==购物车信息请求参数===========" + httpUtils.getHttpRequestParams());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	// Binds views and click listeners; the progress dialog built here is shown and hidden by every
	// request's handler.
	private void initView() {
		myProgressDialog = new MyProgressDialog(this);
		cart_null = (LinearLayout) findViewById(R.id.cart_null);
		cart_stroll = (Button) findViewById(R.id.cart_stroll);
		cart_stroll.setOnClickListener(this);

		cart_content = (LinearLayout) findViewById(R.id.cart_content);
		cart_listview = (MyListView) findViewById(R.id.cart_list);
		cart_combo_list = (MyListView) findViewById(R.id.cart_combo_list);
		whole_promotion_listview = (MyListView) findViewById(R.id.whole_promotion_listview);

		home_bottom = (LinearLayout) findViewById(R.id.home_bottom);

		cart_all_select = (LinearLayout) findViewById(R.id.cart_all_select);
		shop_allcheck = (ImageView) findViewById(R.id.shop_allcheck);
		cart_total_price = (TextView) findViewById(R.id.cart_total_price);
		cart_sale_price = (TextView) findViewById(R.id.cart_sale_price);
		cart_discount = (TextView) findViewById(R.id.cart_discount);
		cart_gocheck = (TextView) findViewById(R.id.cart_gocheck);
		cart_all_select.setOnClickListener(this);
		cart_gocheck.setOnClickListener(this);
		tab_group=(RadioGroup)findViewById(R.id.tab_group);
		// The tab listener is set before the tab buttons are looked up; only checkedId is used, so
		// the order does not matter.
		tab_group.setOnCheckedChangeListener(new MyCheckedChangeListener());
		tab_1=(RadioButton)findViewById(R.id.tab_1);
		tab_2=(RadioButton)findViewById(R.id.tab_2);
		tab_3=(RadioButton)findViewById(R.id.tab_3);
		tab_4=(RadioButton)findViewById(R.id.tab_4);
	}

	// Unregisters the receiver registered in onCreate and stops the Volley queue, so no image
	// request outlives the activity.
	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.unregisterReceiver(receiver);
		mQueue.stop();
	}

	// Handles three buttons: browse more, select all, and checkout.
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Saves checkBtn 1 for the home screen, closes the product detail and web screens through
		// their static instances, then closes this one.
		case R.id.cart_stroll:
			// 逛逛按钮
			storeHelper.setInteger("checkBtn", 1);
			if(WebViewResActivity.instance!=null){
				WebViewResActivity.instance.finish();
			}
			if(Product_detailsActivity.instance!=null){
				Product_detailsActivity.instance.finish();
			}
			this.finish();
			
			break;
		// The icon itself is the state: zd_circle2 means all selected, zd_circle1 means not.
		// Tapping flips the icon first and then asks the server to set is_buy for every item,
		// using goodsType 0 and productId "0".
		case R.id.cart_all_select:
			// 全选
			if (shop_allcheck.getDrawable().getConstantState() == getResources()
					.getDrawable(R.drawable.zd_circle2).getConstantState()) {

				// 改变全选图标的状态
				shop_allcheck.setImageDrawable(getResources().getDrawable(
						R.drawable.zd_circle1));
				// Example: the icon shows zd_circle2, so after the tap it shows zd_circle1 and
				// is_buy 0 is sent; the reply then repaints every row as unselected.
				productIsButHttp(0, "0", 0);
			} else {
				// 改变商品选中图标的状态
				shop_allcheck.setImageDrawable(getResources().getDrawable(
						R.drawable.zd_circle2));
				productIsButHttp(0, "0", 1);
			}
			break;
		// Checkout needs at least one selected entry, as counted by ChangedProductNumber.
		case R.id.cart_gocheck:
			// 去结算
			if (ChangedProductNumber == 0) {

				Toast.makeText(CartActivity.this, "选中商品不能为空", Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent();
				// A user id of 0 is treated as not logged in. The login screen gets
				// "CheckOrderActivity" as its next target, and this screen closes.
				if (LoginPage.getUserid(this) == 0) {
					intent.putExtra("activity", "CheckOrderActivity");
					intent.setClass(CartActivity.this, LoginActivity.class);
					CartActivity.this.startActivity(intent);
					CartActivity.this.finish();
				} else {
					// A logged-in user goes straight to order checking, with the extra
					// "CartActivity" set to "1".
					intent.putExtra("CartActivity", "1");
					intent.setClass(CartActivity.this, CheckOrderActivity.class);
					CartActivity.this.startActivity(intent);
				}
			}
			break;
		default:
			break;
		}
	}

	// 购物车商品 是否选中
	private void productIsButHttp(int type, String productId, int isBuy) {
		// Sends cart.cart.isBuy to set the selection of one entry. goodsType is 0 for all items
		// (productId "0"), 1 for a plain product (its postID) and 2 for a combo (its groupID). The
		// reply redraws the cart.
		try {
			ServiceRequest request = new ServiceRequest(this);
			request.setScope("cart.cart.isBuy");
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("is_buy", isBuy);
			map.put("mallareaID", storeHelper.getInteger("mallareaID"));
			map.put("mallID", storeHelper.getInteger("mallID"));
			map.put("productId", productId);
			map.put("goodsType", type);
			request.setParam(map);
			HttpUtils httpUtils = new HttpUtils(CartActivity.this);
			httpUtils.setHttpRequestURL();
			httpUtils.setHttpRequestParams(request);
			httpUtils.get(new GetCartDataJson());
			Log.i("=======购物车商品选中状态数据请求参数==========" + httpUtils.getHttpRequestParams());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 更新购物车商品数量
	private void UpdataProductNumberHttp(int type, int number, String productID) {
		// Sends cart.cart.update with the new amount for a product (goodsType 1) or a combo
		// (goodsType 2). The row has already shown the new number before the reply redraws it.
		try {
			ServiceRequest request = new ServiceRequest(this);
			request.setScope("cart.cart.update");
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("amount", number);
			map.put("mallareaID", storeHelper.getInteger("mallareaID"));
			map.put("mallID", storeHelper.getInteger("mallID"));
			map.put("productId", productID);
			map.put("goodsType", type);
			request.setParam(map);
			HttpUtils httpUtils = new HttpUtils(CartActivity.this);
			httpUtils.setHttpRequestURL();
			httpUtils.setHttpRequestParams(request);
			httpUtils.get(new GetCartDataJson());
			Log.i("=======更新购物车数据请求参数==========" + httpUtils.getHttpRequestParams());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 删除购物车商品
	private void DeteleCartProductHttp(int type, String productID) {
		// Sends cart.cart.delete for a product (goodsType 1) or combo (goodsType 2). It is only
		// called after the confirm dialog's positive button.
		try {
			ServiceRequest request = new ServiceRequest(this);
			request.setScope("cart.cart.delete");
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("mallareaID", storeHelper.getInteger("mallareaID"));
			map.put("mallID", storeHelper.getInteger("mallID"));
			map.put("productId", productID);
			map.put("goodsType", type);
			request.setParam(map);
			HttpUtils httpUtils = new HttpUtils(CartActivity.this);
			httpUtils.setHttpRequestURL();
			httpUtils.setHttpRequestParams(request);
			httpUtils.get(new GetCartDataJson());
			Log.i("=======删除购物车数据请求参数==========" + httpUtils.getHttpRequestParams());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 换购
	@SuppressWarnings("deprecation")
	private void exchangeShop() {

		// Builds the exchange popup from huangouList and promotionID, which the caller sets first.
		// No popup is shown when the list is null or empty.
		View popupView = LayoutInflater.from(this).inflate(
				R.layout.cart_exchange_popup, null);
		// 弹出换购界面
		View cart_exchange_null = popupView
				.findViewById(R.id.cart_exchange_null);
		LinearLayout cart_exchange_close = (LinearLayout) popupView
				.findViewById(R.id.cart_exchange_close);
		TextView cart_exchange_sure = (TextView) popupView
				.findViewById(R.id.cart_exchange_sure);
		MyGridView cart_exchange_gridview = (MyGridView) popupView
				.findViewById(R.id.cart_exchange_gridview);
		// 设置监听事件
		cart_exchange_null.setOnClickListener(new HuangouClickListen());
		cart_exchange_close.setOnClickListener(new HuangouClickListen());
		cart_exchange_sure.setOnClickListener(new HuangouClickListen());

		// 适配器
		if (huangouList != null && huangouList.size() > 0) {
			// The grid has one column per exchange item, laid out as a single row wider than the
			// screen.
			int size = huangouList.size();

			// 获取手机屏幕的宽度的
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int width = dm.widthPixels;
			// Each column is half the screen width. Example: width 1080 px and 3 items give
			// columns of 540 px and a grid 1620 px wide.
			int gridviewWidth = size * (width / 2);
			int itemWidth = width / 2;
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					gridviewWidth, ViewGroup.LayoutParams.FILL_PARENT);
			cart_exchange_gridview.setLayoutParams(params);
			cart_exchange_gridview.setColumnWidth(itemWidth); // 设置列表项宽
			cart_exchange_gridview.setHorizontalSpacing(5); // 设置列表项水平间距
			cart_exchange_gridview
					.setStretchMode(GridView.NO_STRETCH);
			// NO_STRETCH together with a column count equal to the item count keeps the columns at
			// exactly itemWidth.
			cart_exchange_gridview.setNumColumns(size); // 设置列数量=列表集合数

			huangouAdapter = new HuangouAdapter();
			cart_exchange_gridview.setAdapter(huangouAdapter);
			cart_exchange_gridview
					.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// Tapping an item records its promotionID and flips its "selected"
							// value between 0 and 1.
							Map<String, Object> item = huangouList
									.get(position);
							promotionID = Integer.parseInt(item
									.get("promotionID").toString());
							if (Integer.parseInt(item.get("selected")
									.toString()) == 0) {
								item.put("selected", 1);
							} else {
								item.put("selected", 0);
							}

							// 其余商品取消选中，只保留一个
							for (int i = 0; i < huangouList.size(); i++) {
								// Clearing every other item keeps at most one selection, so
								// HuangouClickListen finds one chosen product.
								if (position != i) {
									huangouList.get(i).put("selected", 0);
								}

							}

							// 刷新所有的
							huangouAdapter.notifyDataSetChanged();
						}
					});
			// 显示PopupWindow
			popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT, true);
			// The popup is created focusable and fills the window; the translucent background lets
			// outside touches close it.
			popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			// A translucent dark overlay is drawn behind the popup's content.
			popupWindow.setBackgroundDrawable(new ColorDrawable(0x4d000000));
			popupWindow.setOutsideTouchable(true);
			popupWindow.setAnimationStyle(R.style.popupAnimation);
			// Anchored to the bottom of the cart's root layout, using the popup animation style
			// set just above.
			popupWindow.showAtLocation((View) findViewById(R.id.cart_layout),
					Gravity.BOTTOM, 0, 0);
		}
	}

	// Reloads the cart with the broadcast's "act" extra whenever "sumit_order" arrives while this
	// activity is alive.
	class Receiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("sumit_order")) {
				String act=intent.getStringExtra("act");
				Log.i("发广播传过来的act================"+act);
				refresh_CartActivity(act);
			}
		}
	}

	/**
	 * 商品数据适配器
	 * 
	 */
	private class CartAdapter extends BaseAdapter {
		/**
		 * Backs cart_listview with CartGoodsList; positions match the order of the "general"
		 * array.
		 */
		@Override
		public int getCount() {
			return CartGoodsList.size();
		}

		@Override
		public Object getItem(int position) {
			return CartGoodsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A new row is inflated for every call and convertView is never reused, so each row's
			// listeners capture that row's position.
			View view = LayoutInflater.from(CartActivity.this).inflate(
					R.layout.cart_list_child_item, null);
			LinearLayout commonGoods_click = (LinearLayout) view
					.findViewById(R.id.commonGoods_click);
			LinearLayout cart_nothasStock_layout = (LinearLayout) view
					.findViewById(R.id.cart_nothasStock_layout);
			LinearLayout cart_product_check_layout = (LinearLayout) view
					.findViewById(R.id.cart_product_check_layout);
			final ImageView cart_product_check_img = (ImageView) view
					.findViewById(R.id.cart_product_check_img);
			NetworkImageView cart_product_img = (NetworkImageView) view
					.findViewById(R.id.cart_product_img);
			TextView cart_product_name = (TextView) view
					.findViewById(R.id.cart_product_name);
			TextView cart_product_cost_price = (TextView) view
					.findViewById(R.id.cart_product_cost_price);
			TextView cart_product_price = (TextView) view
					.findViewById(R.id.cart_product_price);

			LinearLayout add_and_sub_layout = (LinearLayout) view
					.findViewById(R.id.add_and_sub_layout);
			ImageView cart_product_sub = (ImageView) view
					.findViewById(R.id.cart_product_sub);
			final TextView cart_product_num = (TextView) view
					.findViewById(R.id.cart_product_num);
			ImageView cart_product_add = (ImageView) view
					.findViewById(R.id.cart_product_add);

			LinearLayout cart_product_msg_layout = (LinearLayout) view
					.findViewById(R.id.cart_product_msg_layout);
			TextView cart_product_msg = (TextView) view
					.findViewById(R.id.cart_product_msg);
			MyListView cart_goods_list = (MyListView) view
					.findViewById(R.id.cart_goods_list);
			LinearLayout cart_product_delete = (LinearLayout) view
					.findViewById(R.id.cart_product_delete);
			View cart_bottom_line = view
					.findViewById(R.id.cart_bottom_line);
			View cart_product_null = view
					.findViewById(R.id.cart_product_null);

			// 点击普通商品listitem 进入该商品的具体页
			commonGoods_click.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// 当前点击listitem商品的id
					String productID = CartGoodsList.get(position).getPostID()
							+ "";
					Intent intent = new Intent(CartActivity.this,
							Product_detailsActivity.class);
					intent.putExtra("productID", productID);
					Log.i("g购物车点击item获得的 id普通商品listitem" + productID);
					startActivity(intent);
				}
			});
			// The product id as a string, captured by the selection, amount and delete listeners
			// for requests with goodsType 1.
			final String postid = CartGoodsList.get(position).getPostID() + "";

			// In-stock rows show the selection circle, zd_circle2 for is_buy 1 and zd_circle1
			// otherwise. Out-of-stock rows hide the +/- buttons and the circle, and grey the text.
			if (CartGoodsList.get(position).getHasStock() > 0) {
				// 有货的
				cart_nothasStock_layout.setVisibility(View.GONE); // 缺货
				cart_product_check_layout.setVisibility(View.VISIBLE); // 有货选中状态

				if (CartGoodsList.get(position).getIs_buy() == 1) {
					// 选中状态
					cart_product_check_img.setImageDrawable(getResources()
							.getDrawable(R.drawable.zd_circle2));
				} else {
					// 不选中状态
					cart_product_check_img.setImageDrawable(getResources()
							.getDrawable(R.drawable.zd_circle1));
				}
			} else {
				// 缺货的
				add_and_sub_layout.setVisibility(View.GONE); // +- 按钮隐藏
				cart_product_name.setTextColor(getResources().getColor(
						R.color.no_selected_color));
				cart_product_price.setTextColor(getResources().getColor(
						R.color.no_selected_color)); // 字体颜色改变
				cart_nothasStock_layout.setVisibility(View.VISIBLE); // 缺货
				cart_product_check_layout.setVisibility(View.GONE); // 有货选中状态
			}
			// 商品 是否选中
			cart_product_check_layout
					.setOnClickListener(new OnClickListener() {
						// Only moves ChangedProductNumber and the all-select icon locally; this
						// row's own circle keeps its image until the server reply rebuilds the
						// list.
						@Override
						public void onClick(View v) {
							// 判断 是否选中
							if (cart_product_check_img
									.getDrawable()
									.getConstantState() == getResources()
									.getDrawable(R.drawable.zd_circle2)
									.getConstantState()) {
								// 选中状态
								ChangedProductNumber = ChangedProductNumber - 1;
								// Example: 3 in-stock rows, all selected, so Checked 3 and Changed
								// 3. Unselecting one gives Changed 2, which differs from 3, so the
								// all-select icon becomes zd_circle1.
								if (ChangedProductNumber == CheckedProductNumber) {
									// 全选
									shop_allcheck
											.setImageDrawable(getResources()
													.getDrawable(
															R.drawable.zd_circle2));
								} else {
									// 非全选
									shop_allcheck
											.setImageDrawable(getResources()
													.getDrawable(
															R.drawable.zd_circle1));
								}
								// Unselects on the server with goodsType 1. The reply's is_buy
								// values then replace the local counts.
								productIsButHttp(1, postid, 0);
							} else {
								ChangedProductNumber = ChangedProductNumber + 1;
								if (ChangedProductNumber == CheckedProductNumber) {
									// 全选
									shop_allcheck
											.setImageDrawable(getResources()
													.getDrawable(
															R.drawable.zd_circle2));
								} else {
									// 非全选
									shop_allcheck
											.setImageDrawable(getResources()
													.getDrawable(
															R.drawable.zd_circle1));
								}
								// Selects on the server with goodsType 1.
								productIsButHttp(1, postid, 1);
							}
						}
					});
			// 赋值 显示
			cart_product_img.setImageUrl(CartGoodsList.get(position)
					.getImage(), imageLoader1);
			// Both name and amount come from the parsed CartProduct; the +/- listeners later read
			// the amount back from this TextView.
			cart_product_num.setText(CartGoodsList.get(position)
					.getGoods_amount() + "");
			cart_product_name.setText(CartGoodsList.get(position)
					.getGoodsName());
			// Both price strings are parsed as floats. Example: salePrice "59.00" and price
			// "39.90" show "¥59.00" struck through above "¥39.90"; when salePrice is not greater,
			// that line is hidden.
			if (Float.parseFloat(CartGoodsList.get(position).getSalePrice()
					.toString()) > Float.parseFloat(CartGoodsList.get(position)
					.getPrice().toString())) {
				cart_product_cost_price.setVisibility(View.VISIBLE);
				cart_product_cost_price.setText("¥"
						+ CartGoodsList.get(position).getSalePrice());
				cart_product_cost_price.getPaint().setFlags(
						Paint.STRIKE_THRU_TEXT_FLAG);
			} else {
				cart_product_cost_price.setVisibility(View.GONE);
			}
			cart_product_price.setText("¥"
					+ CartGoodsList.get(position).getPrice());
			// +- 按钮 商品数量
			cart_product_sub.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// 当前商品数量
					if (Integer.parseInt(cart_product_num.getText().toString()) > 1) {
						// The amount never drops below 1 from this button. Example: "2" becomes
						// "1" and sends 1; at "1" nothing happens.
						int num = Integer.parseInt(cart_product_num.getText()
								.toString());
						--num;
						// 更新按钮所需的数据
						cart_product_num.setText(num + "");
						// 更新购物车数据
						UpdataProductNumberHttp(1, num, postid);

					}
				}
			});
			// The amount grows by one with no local upper limit. The server's reply decides what
			// is finally shown.
			cart_product_add.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int num = Integer.parseInt(cart_product_num.getText()
							.toString());
					++num;

					cart_product_num.setText(num + "");
					// 更新购物车数据
					UpdataProductNumberHttp(1, num, postid);

				}
			});
			// 商品信息
			if (CartGoodsList.get(position).getPromotionmap() != null) {
				// Shows the promotion that the parser marked as selected for this product, as
				// type_name followed by remark.
				cart_product_msg_layout.setVisibility(View.VISIBLE);
				Map<String, Object> tempMap = CartGoodsList.get(position)
						.getPromotionmap();
				cart_product_msg.setText(tempMap.get("type_name")
						+ tempMap.get("remark").toString());
			} else {
				cart_product_msg_layout.setVisibility(View.GONE);
			}

			// 删除
			cart_product_delete.setOnClickListener(new OnClickListener() {
				// Asks for confirmation; only the positive button sends the delete request.
				@Override
				public void onClick(View v) {
					// 删除提示对话框
					new AlertDialog.Builder(CartActivity.this)
							.setTitle("提示")
							.setMessage("确定删除")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											DeteleCartProductHttp(1, postid);
										}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									}).create().show();

				}
			});
			return view;
		}
	}

	/**
	 * 套餐商品数据适配器
	 * 
	 */
	private class ComboGoodsAdapter extends BaseAdapter {
		/**
		 * Backs cart_combo_list with combo_list. It reuses the product row layout with the image
		 * and flag areas hidden.
		 */
		@Override
		public int getCount() {
			return combo_list.size();
		}

		@Override
		public Object getItem(int position) {
			return combo_list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Builds a new combo row per call, with a nested SuitAdapter for its goods.
		 */
		@SuppressWarnings("unchecked")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view = LayoutInflater.from(CartActivity.this).inflate(
					R.layout.cart_list_child_item, null);
			LinearLayout cart_nothasStock_layout = (LinearLayout) view
					.findViewById(R.id.cart_nothasStock_layout);
			LinearLayout cart_product_check_layout = (LinearLayout) view
					.findViewById(R.id.cart_product_check_layout);
			final ImageView cart_product_check_img = (ImageView) view
					.findViewById(R.id.cart_product_check_img);
			RelativeLayout img_layout = (RelativeLayout) view
					.findViewById(R.id.img_layout);
			// Combo rows show no single product image or flag, only name, price, amount and the
			// goods list below.
			img_layout.setVisibility(View.GONE);
			LinearLayout Flag_layout = (LinearLayout) view
					.findViewById(R.id.Flag_layout);
			Flag_layout.setVisibility(View.GONE);
			NetworkImageView cart_product_img = (NetworkImageView) view
					.findViewById(R.id.cart_product_img);
			TextView cart_product_name = (TextView) view
					.findViewById(R.id.cart_product_name);
			TextView cart_product_cost_price = (TextView) view
					.findViewById(R.id.cart_product_cost_price);
			TextView cart_product_price = (TextView) view
					.findViewById(R.id.cart_product_price);

			LinearLayout add_and_sub_layout = (LinearLayout) view
					.findViewById(R.id.add_and_sub_layout);
			ImageView cart_product_sub = (ImageView) view
					.findViewById(R.id.cart_product_sub);
			final TextView cart_product_num = (TextView) view
					.findViewById(R.id.cart_product_num);
			ImageView cart_product_add = (ImageView) view
					.findViewById(R.id.cart_product_add);

			LinearLayout cart_product_msg_layout = (LinearLayout) view
					.findViewById(R.id.cart_product_msg_layout);
			TextView cart_product_msg = (TextView) view
					.findViewById(R.id.cart_product_msg);
			MyListView cart_goods_list = (MyListView) view
					.findViewById(R.id.cart_goods_list);
			LinearLayout cart_product_delete = (LinearLayout) view
					.findViewById(R.id.cart_product_delete);
			View cart_bottom_line = view
					.findViewById(R.id.cart_bottom_line);
			View cart_product_null = view
					.findViewById(R.id.cart_product_null);
			// The combo id as a string, captured by the listeners for requests with goodsType 2.
			final String groupID = combo_list.get(position)
					.get("groupID").toString();

			// The same stock and selection rules as product rows, read from the map's "hasStock"
			// and "is_buy".
			if (Integer.parseInt(combo_list.get(position).get("hasStock")
					.toString()) > 0) {
				// 有货的
				cart_nothasStock_layout.setVisibility(View.GONE); // 缺货
				cart_product_check_layout.setVisibility(View.VISIBLE); // 有货选中状态

				if (Integer.parseInt(combo_list.get(position).get("is_buy")
						.toString()) == 1) {
					// 选中状态
					cart_product_check_img.setImageDrawable(getResources()
							.getDrawable(R.drawable.zd_circle2));
				} else {
					// 不选中状态
					cart_product_check_img.setImageDrawable(getResources()
							.getDrawable(R.drawable.zd_circle1));
				}
			} else {
				// 缺货的
				add_and_sub_layout.setVisibility(View.GONE); // +- 按钮隐藏
				cart_product_name.setTextColor(getResources().getColor(
						R.color.no_selected_color));
				cart_product_price.setTextColor(getResources().getColor(
						R.color.no_selected_color)); // 字体颜色改变
				cart_nothasStock_layout.setVisibility(View.VISIBLE); // 缺货
				cart_product_check_layout.setVisibility(View.GONE); // 有货选中状态
			}
			// 商品 是否选中
			cart_product_check_layout
					.setOnClickListener(new OnClickListener() {
						// Unlike product rows, this flips the row's circle at once. On selecting
						// it also writes is_buy 1 into the map, and then updates
						// ChangedProductNumber and the all-select icon.
						@Override
						public void onClick(View v) {
							// 判断 是否选中
							if (cart_product_check_img
									.getDrawable()
									.getConstantState() == getResources()
									.getDrawable(R.drawable.zd_circle2)
									.getConstantState()) {
								// 选中状态
								cart_product_check_img
										.setImageDrawable(getResources()
												.getDrawable(
														R.drawable.zd_circle1));
								// Unselecting lowers ChangedProductNumber. The all-select icon
								// follows the same equality test as product rows.
								ChangedProductNumber = ChangedProductNumber - 1;
								if (ChangedProductNumber == CheckedProductNumber) {
									// 全选
									shop_allcheck
											.setImageDrawable(getResources()
													.getDrawable(
															R.drawable.zd_circle2));
								} else {
									// 非全选
									shop_allcheck
											.setImageDrawable(getResources()
													.getDrawable(
															R.drawable.zd_circle1));
								}
								productIsButHttp(2, groupID, 0);
							} else {
								// 不选中
								cart_product_check_img
										.setImageDrawable(getResources()
												.getDrawable(
														R.drawable.zd_circle2));
								// Only the select path writes is_buy back into the map; the
								// unselect path leaves the stored value as it was.
								combo_list.get(position).put("is_buy", 1);
								ChangedProductNumber = ChangedProductNumber + 1;
								if (ChangedProductNumber == CheckedProductNumber) {
									// 全选
									shop_allcheck
											.setImageDrawable(getResources()
													.getDrawable(
															R.drawable.zd_circle2));
								} else {
									// 非全选
									shop_allcheck
											.setImageDrawable(getResources()
													.getDrawable(
															R.drawable.zd_circle1));
								}
								productIsButHttp(2, groupID, 1);
							}
						}
					});

			// 赋值 显示
			cart_product_num.setText(combo_list.get(position)
					.get("group_amount").toString());
			cart_product_name.setText(combo_list.get(position)
					.get("groupName").toString());
			cart_product_price.setText("¥"
					+ combo_list.get(position).get("groupPrice"));

			// The "goods" list the parser stored for this combo, with one map per product inside
			// it.
			List<Map<String, Object>> suitList = (List<Map<String, Object>>) combo_list
					.get(position).get("goods");
			// An empty goods list leaves the nested list without an adapter.
			if (suitList.size() > 0) {
				SuitAdapter suitAdapter = new SuitAdapter(CartActivity.this,
						suitList);
				cart_goods_list.setAdapter(suitAdapter);
			}
			// +- 按钮 商品数量
			cart_product_sub.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// 当前商品数量
					if (Integer.parseInt(cart_product_num.getText().toString()) > 1) {
						// Same minimum of 1 as product rows, but sent with goodsType 2 and the
						// groupID.
						int num = Integer.parseInt(cart_product_num.getText()
								.toString());
						--num;
						// 更新按钮所需的数据
						cart_product_num.setText(num + "");
						// 更新购物车数据
						UpdataProductNumberHttp(2, num, groupID);
					}
				}
			});

			// Raises the combo amount by one and sends it with goodsType 2.
			cart_product_add.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int num = Integer.parseInt(cart_product_num.getText()
							.toString());
					++num;

					cart_product_num.setText(num + "");
					// 更新购物车数据
					UpdataProductNumberHttp(2, num, groupID);

				}
			});
			// 删除
			cart_product_delete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// 删除提示对话框
					new AlertDialog.Builder(CartActivity.this)
							.setTitle("提示")
							.setMessage("确定删除")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											DeteleCartProductHttp(2, groupID);
										}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									}).create().show();

				}
			});
			return view;
		}
	}

	/**
	 * 购物车套餐商品列表数据适配器
	 * 
	 */
	private class SuitAdapter extends BaseAdapter {
		/**
		 * The goods maps of one combo, shown as lines under the combo row.
		 */
		List<Map<String, Object>> suitList;
		private Context context;

		/**
		 * Keeps the context used to inflate rows and the list shown by this adapter.
		 */
		public SuitAdapter(Context context,
				List<Map<String, Object>> suitList) {
			super();
			this.context = context;
			this.suitList = suitList;
		}

		@Override
		public int getCount() {
			return suitList.size();
		}

		@Override
		public Object getItem(int position) {
			return suitList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Each row shows image, name and "x" plus goods_amount. Tapping it opens the product
			// detail page with that product's postID.
			View view = LayoutInflater.from(context).inflate(
					R.layout.cart_list_suit_item, null);
			NetworkImageView cart_suit_img = (NetworkImageView) view
					.findViewById(R.id.cart_suit_img);
			FlagTextView cart_suit_flag = (FlagTextView) view
					.findViewById(R.id.cart_suit_flag);
			TextView cart_suit_name = (TextView) view
					.findViewById(R.id.cart_suit_name);
			TextView cart_suit_num = (TextView) view
					.findViewById(R.id.cart_suit_num);
			LinearLayout combo_de_goodslayout = (LinearLayout) view
					.findViewById(R.id.combo_de_goodslayout);
			// 赋值显示
			cart_suit_img.setImageUrl(suitList.get(position).get("image")
					.toString(), imageLoader1);
			cart_suit_name
					.setText(suitList.get(position).get("goodsName").toString());
			cart_suit_num
					.setText("x" + suitList.get(position).get("goods_amount"));

			// postID is stored as a string by the parser, so it goes into the intent as text.
			combo_de_goodslayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// 当前点击listitem商品的id
					String productID = suitList.get(position).get("postID")
							+ "";
					Intent intent = new Intent(CartActivity.this,
							Product_detailsActivity.class);
					intent.putExtra("productID", productID);
					Log.i("购物车点击item获得的 id套餐商品的id" + productID);
					startActivity(intent);

				}
			});
			return view;
		}
	}

	// The one reply handler for every cart request. It shows the progress dialog for the request's
	// lifetime and rebuilds all cart state from the reply.
	private class GetCartDataJson extends JsonHttpResponseHandler {
		@Override
		public void onStart() {
			super.onStart();
			// 显示进度的
			myProgressDialog.show();
		}

		/**
		 * Runs after success or failure, so the dialog closes on both paths.
		 */
		@Override
		public void onFinish() {
			super.onFinish();
			// 关闭进度条的
			myProgressDialog.dismiss();
		}

		/**
		 * Clears and recounts everything on each reply. A JSONException stops parsing where it
		 * happened, and the views keep whatever had been set up to that point.
		 */
		@SuppressWarnings("unchecked")
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			super.onSuccess(statusCode, headers, response);

			Log.i("=======获取 购物车信息请求===response========" + response);
			// The old lists are cleared even when the code is not 200, so the adapters still
			// attached to them see empty data.
			if (CartGoodsList != null) {
				CartGoodsList.clear();
			}
			if (combo_list != null) {
				combo_list.clear();
			}

			if (WholeCartPromotion_list != null) {
				WholeCartPromotion_list.clear();
			}

			// The counters are reset before parsing so a reply never adds to counts from an
			// earlier one.
			AllProductNumber = 0;
			CheckedProductNumber = 0;
			ChangedProductNumber = 0;
			try {
				// Only code 200 fills the cart; any other code shows the empty-cart layout and
				// sets the home screen's count to 0.
				int code = response.getInt("code");
				if (code == 200) {
					// A successful reply (for example after an exchange) closes an open exchange
					// popup.
					if (popupWindow != null) {
						popupWindow.dismiss();
					}
					JSONObject data = response.getJSONObject("data");
					// An empty money string shows "¥0.00"; a non-empty one is shown as sent, after
					// "¥".
					if (data.getString("is_buy_total_money").length() > 0) {
						cart_total_price.setText("¥"
								+ data.getString("is_buy_total_money"));
					} else {
						cart_total_price.setText("¥0.00");
					}
					if (data.getString("is_buy_total_sale_money").length() > 0) {
						cart_sale_price.setText("¥"
								+ data.getString("is_buy_total_sale_money"));
					} else {
						cart_sale_price.setText("¥0.00");
					}
					if (data.getString("promotion_money").length() > 0) {
						cart_discount.setText("¥"
								+ data.getString("promotion_money"));
					} else {
						cart_discount.setText("¥0.00");
					}
					// The checkout button and the home screen's cart count both use
					// is_buy_total_amount, which is stored in storeHelper and in HomeActivity's
					// static field.
					cart_gocheck.setText("去结算("
							+ data.getInt("is_buy_total_amount") + ")");
					// 向首页发送购物车商品的数量
					storeHelper
							.setString(
									"CartGoodsNumber",
									data.getInt("is_buy_total_amount") + "");
					// 给首页购物车商品数量复制
					HomeActivity.CartGoodsNumber = data
							.getInt("is_buy_total_amount");

					// A new list is made here, so the adapter built below never shares a list with
					// an earlier adapter.
					CartGoodsList = new ArrayList<CartProduct>();
					JSONArray generalArray = data.getJSONArray("general");
					// Example: 4 general entries, one with hasStock 0 and two with is_buy 1, give
					// All 4, Checked 3 and Changed 2.
					AllProductNumber += generalArray.length();
					// 购物车中选中的数量默认已选中所以先加上去
					// 后面如果有没货或者没选中的再减
					CheckedProductNumber += generalArray.length();
					for (int i = 0; i < generalArray.length(); i++) {
						CartProduct cartProduct = new CartProduct();
						JSONObject generalObject = generalArray
								.getJSONObject(i);
						// The int is turned into a string and parsed back, which gives the same
						// value.
						cartProduct.setPostID(Integer
								.parseInt(generalObject.getInt("postID") + ""));
						cartProduct.setImage(generalObject.getString("image"));
						cartProduct.setGoodsName(generalObject
								.getString("goodsName"));
						cartProduct.setSalePrice(generalObject
								.getString("salePrice"));
						cartProduct.setPrice(generalObject.getString("price"));
						cartProduct.setSpec(generalObject.getString("spec"));
						cartProduct.setGoods_amount(Integer
								.parseInt(generalObject.getInt("goods_amount")
										+ ""));
						cartProduct.setHasStock(Integer
								.parseInt(generalObject.getInt("hasStock")
										+ ""));
						
						// Every entry with is_buy 1 counts toward ChangedProductNumber, whatever
						// its stock.
						if (Integer.parseInt(generalObject.getInt("is_buy")
								+ "") == 1) {
							ChangedProductNumber += 1;
						}
						// The guard keeps CheckedProductNumber from going below zero.
						if (generalObject.getInt("hasStock") == 0
								&& CheckedProductNumber > 0) {
							CheckedProductNumber -= 1;
						}
						cartProduct.setIs_buy(Integer
								.parseInt(generalObject.getInt("is_buy") + ""));

						// Only promotions with selected 1 are kept. If several are selected, each
						// replaces the last, so the final one in the array is shown.
						if (generalObject.getJSONArray("promotion").length() > 0) {// 商品活动数据
							Map<String, Object> map = null;
							JSONArray promotionArryay = generalObject
									.getJSONArray("promotion");
							for (int j = 0; j < promotionArryay.length(); j++) {
								map = new HashMap<String, Object>();
								JSONObject promotionObject = promotionArryay
										.getJSONObject(j);
								if (promotionObject.getInt("selected") == 1) {
									map.put("type",
											promotionObject.getInt("type"));
									map.put("type_name", promotionObject
											.getString("type_name"));
									map.put("remark",
											promotionObject.getString("remark"));
									map.put("special_money",
											promotionObject
													.getString("special_money"));
									map.put("selected",
											promotionObject.getInt("selected"));
									cartProduct.setPromotionmap(map);
								}

							}
						}
						CartGoodsList.add(cartProduct);
					}
					// The list is hidden when there are no general entries, and a fresh adapter is
					// bound otherwise.
					if (CartGoodsList.size() > 0) {
						cart_listview.setVisibility(View.VISIBLE);
						cartAdapter = new CartAdapter();
						cart_listview.setAdapter(cartAdapter);
					} else {
						cart_listview.setVisibility(View.GONE);
					}

					// Combo entries join the same counters as plain products, so the all-select
					// test covers both lists.
					AllProductNumber += data.getJSONArray("group").length();
					// 购物车中选中的数量默认已选中所以先加上去
					CheckedProductNumber += data.getJSONArray("group").length();
					// Each combo map holds its name, id, price, selection, stock, amount and
					// goods, read later by ComboGoodsAdapter and SuitAdapter.
					if (data.getJSONArray("group").length() > 0) {// 套餐数据
						cart_combo_list.setVisibility(View.VISIBLE);
						JSONArray groupArray = data.getJSONArray("group");
						combo_list = new ArrayList<Map<String, Object>>();
						for (int i = 0; i < groupArray.length(); i++) {
							Map<String, Object> map = new HashMap<String, Object>();
							JSONObject groupObject = groupArray
									.getJSONObject(i);
							map.put("groupName",
									groupObject.getString("groupName"));
							map.put("groupID",
									groupObject.getString("groupID"));
							map.put("groupPrice",
									groupObject.getString("groupPrice"));
							// A combo counts toward ChangedProductNumber when its is_buy is 1.
							map.put("is_buy", groupObject.getInt("is_buy"));
							if (Integer
									.parseInt(groupObject.getInt("is_buy") + "") == 1) {
								ChangedProductNumber += 1;
							}
							// Out-of-stock combos lower CheckedProductNumber, with the same guard
							// as plain products.
							if (groupObject.getInt("hasStock") == 0
									&& CheckedProductNumber > 0) {
								CheckedProductNumber -= 1;
							}
							map.put("hasStock", groupObject.getInt("hasStock"));
							map.put("group_amount",
									groupObject.getInt("group_amount"));
							JSONArray goodsArray = groupObject
									.getJSONArray("goods");
							List<Map<String, Object>> temp_goods_list = new ArrayList<Map<String, Object>>();
							// Each combo's goods become their own list of maps, so every combo row
							// gets its own SuitAdapter data.
							for (int j = 0; j < goodsArray.length(); j++) {
								Map<String, Object> tempmap = new HashMap<String, Object>();
								JSONObject goodsObject = goodsArray
										.getJSONObject(j);

								tempmap.put("postID",
										goodsObject.getString("postID"));
								tempmap.put("image",
										goodsObject.getString("image"));
								tempmap.put("goodsName",
										goodsObject.getString("goodsName"));
								tempmap.put("salePrice",
										goodsObject.getString("salePrice"));
								tempmap.put("price",
										goodsObject.getString("price"));
								tempmap.put("spec",
										goodsObject.getString("spec"));
								tempmap.put("goods_amount",
										goodsObject.getInt("goods_amount"));
								tempmap.put("hasStock",
										goodsObject.getInt("hasStock"));
								temp_goods_list.add(tempmap);
							}
							map.put("goods", temp_goods_list);
							combo_list.add(map);
						}

						comboGoodsAdapter = new ComboGoodsAdapter();
						cart_combo_list.setAdapter(comboGoodsAdapter);
					} else {
						cart_combo_list.setVisibility(View.GONE);
					}
					Log.i("ChangedProductNumber:" + ChangedProductNumber);
					Log.i("CheckedProductNumber:" + CheckedProductNumber);
					// Example: Checked 3 and Changed 3 show zd_circle2; Checked 3 and Changed 2
					// show zd_circle1. No in-stock entries and no selections (0 and 0) also show
					// zd_circle2.
					if (ChangedProductNumber == CheckedProductNumber) {
						// 全选
						shop_allcheck
								.setImageDrawable(getResources().getDrawable(
										R.drawable.zd_circle2));
					} else {
						// 非全选
						shop_allcheck
								.setImageDrawable(getResources().getDrawable(
										R.drawable.zd_circle1));
					}

					// 整体购物车活动
					if (data.getJSONArray("promotion").length() > 0) {
						// One map per whole-cart promotion. It is rebuilt only when the array is
						// not empty; otherwise the list is left cleared and hidden.
						WholeCartPromotion_list = new ArrayList<Map<String, Object>>();
						JSONArray promotionArray = data
								.getJSONArray("promotion");

						whole_promotion_listview.setVisibility(View.VISIBLE);

						for (int i = 0; i < promotionArray.length(); i++) {
							Map<String, Object> map = new HashMap<String, Object>();
							JSONObject promotionObject = promotionArray
									.getJSONObject(i);
							map.put("remark",
									promotionObject.getString("remark"));
							map.put("type_name",
									promotionObject.getString("type_name"));
							map.put("color", promotionObject.getString("color"));
							// Promotions with a "goods" array can be exchanged. Each gets a fresh
							// huangouList, so after the loop the field points at the last such
							// list.
							if (promotionObject.has("goods")) {
								map.put("haveGoods", true);
								// A new list for each promotion with goods, kept in its row under "goods".
								huangouList = new ArrayList<Map<String, Object>>();
								JSONArray goodsArray = promotionObject
										.getJSONArray("goods");
								for (int j = 0; j < goodsArray.length(); j++) {
									JSONObject goodsObject = goodsArray
											.getJSONObject(j);
									Map<String, Object> map1 = new HashMap<String, Object>();
									map1.put("postID",
											goodsObject.getInt("postID"));
									map1.put("goodsName",
											goodsObject.getString("goodsName"));
									map1.put("goods_amount",
											goodsObject.getInt("goods_amount"));
									map1.put("promotionID",
											goodsObject.getInt("promotionID"));
									map1.put("price",
											goodsObject.getString("price"));
									map1.put("image",
											goodsObject.getString("image"));
									map1.put("selected",
											goodsObject.getInt("selected"));
									huangouList.add(map1);
								}
							} else {
								map.put("haveGoods", false);
							}

							// Rows without goods store the current huangouList too, but
							// WholeCartPromotionAdapter reads "goods" only when haveGoods is true.
							map.put("goods", huangouList);
							WholeCartPromotion_list.add(map);

						}
						WholeCartPromotionAdapter wholeCartPromotionAdapter = new WholeCartPromotionAdapter();
						whole_promotion_listview
								.setAdapter(wholeCartPromotionAdapter);

					} else {
						whole_promotion_listview.setVisibility(View.GONE);
					}

					// A cart with no plain or combo entries shows the empty layout and sets the
					// home screen's count to 0, even when promotions were parsed.
					if (AllProductNumber == 0) {
						HomeActivity.CartGoodsNumber = 0;
						cart_content.setVisibility(View.GONE);
						cart_null.setVisibility(View.VISIBLE);
					} else {
						cart_content.setVisibility(View.VISIBLE);
						cart_null.setVisibility(View.GONE);
					}
				} else {
					// Any code other than 200 hides the cart content without touching the totals
					// or lists built by earlier replies.
					HomeActivity.CartGoodsNumber = 0;
					cart_content.setVisibility(View.GONE);
					cart_null.setVisibility(View.VISIBLE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Logs the error body and shows a short toast; the screen keeps its last state, and
		 * onFinish still closes the dialog.
		 */
		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			Log.i("=======获取 购物车信息请求===errorResponse========"
					+ errorResponse);
			Toast.makeText(CartActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
		}
	}

	// 换购\ 选择商品适配器
	class HuangouAdapter extends BaseAdapter {

		/**
		 * Backs the exchange grid with huangouList, in the list's order.
		 */
		@Override
		public int getCount() {
			return huangouList.size();
		}

		@Override
		public Object getItem(int position) {
			return huangouList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Fills an exchange grid cell with image, name, price, amount and a selection circle.
		 */
		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Unlike the cart adapters, this reuses convertView through a ViewHolder, so every
			// field below must be set on every call.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(CartActivity.this).inflate(
						R.layout.zd_product_grid, null);
				holder.priductImage = (NetworkImageView) convertView
						.findViewById(R.id.productImage);
				holder.add_shopping_cart = (LinearLayout) convertView
						.findViewById(R.id.add_shopping_cart);
				holder.check_img = (ImageView) convertView
						.findViewById(R.id.check_img);
				holder.priductImage = (NetworkImageView) convertView
						.findViewById(R.id.productImage);
				holder.priductName = (TextView) convertView
						.findViewById(R.id.productName);
				holder.salespromotion = (TextView) convertView
						.findViewById(R.id.favorable_tv);
				holder.originalprice = (TextView) convertView
						.findViewById(R.id.original_cost);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// 隐藏+号
			holder.check_img.setVisibility(View.VISIBLE);
			// The selection circle replaces the add-to-cart button in exchange cells.
			holder.add_shopping_cart.setVisibility(View.GONE);
			// 赋值显示
			holder.priductImage.setImageUrl(huangouList.get(position)
					.get("image").toString(), imageLoader1);
			holder.priductName.setText(huangouList.get(position)
					.get("goodsName").toString());

			holder.salespromotion
					.setText("¥"
							+ huangouList.get(position).get("price").toString());
			holder.originalprice.setText("x"
					+ huangouList.get(position).get("goods_amount").toString());

			// 初始化选中状态
			if (Integer.parseInt(huangouList.get(position).get("selected")
					.toString()) == 0) {
				// "selected" 0 shows zd_circle1 and any other value shows zd_circle2, the same
				// meaning as in the cart rows.
				holder.check_img.setImageDrawable(getResources().getDrawable(
						R.drawable.zd_circle1));
			} else {
				holder.check_img.setImageDrawable(getResources().getDrawable(
						R.drawable.zd_circle2));
			}

			return convertView;
		}
	}

	// Caches the views of one exchange cell in its tag, so a reused cell skips the findViewById
	// lookups.
	private class ViewHolder {
		NetworkImageView priductImage;
		TextView priductName;
		TextView salespromotion;
		TextView originalprice;
		LinearLayout add_shopping_cart;
		ImageView check_img;
	}

	// Handles the popup's background, close and confirm taps. Only confirm sends a request; its
	// reply dismisses the popup through the handler.
	class HuangouClickListen implements OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 弹窗popupWindow点击背景事件
			case R.id.cart_exchange_null:
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				break;
			// 弹窗popupWindow关闭按钮事件
			case R.id.cart_exchange_close:
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				break;
			// 购物车商品价格换购
			case R.id.cart_exchange_sure:
				// 被选中的id
				int huangouProductId = 0;
				// Takes the postID of the last item whose "selected" is 1, or 0 when none is
				// selected. The grid's single-select rule means there is at most one.
				for (int i = 0; i < huangouList.size(); i++) {
					if (Integer.parseInt(huangouList.get(i).get("selected")
							.toString()) == 1) {
						huangouProductId = Integer.parseInt(huangouList.get(i)
								.get("postID").toString());
					}
				}
				try {
					ServiceRequest request = new ServiceRequest(CartActivity.this);
					request.setScope("cart.cart.exchange");
					Map<String, Object> map = new HashMap<String, Object>();
					// Sends the chosen product together with promotionID, which was set when the
					// popup was opened or when a grid item was tapped.
					map.put("productId", huangouProductId);
					map.put("mallID", storeHelper.getInteger("mallID"));
					map.put("promotionID", promotionID);
					request.setParam(map);
					HttpUtils httpUtils = new HttpUtils(CartActivity.this);
					httpUtils.setHttpRequestURL();
					httpUtils.setHttpRequestParams(request);
					httpUtils.get(new GetCartDataJson());
					Log.i("=======换购商品  选择 请求参数===========" + httpUtils.getHttpRequestParams());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 整单购物车活动 适配器
	 * 
	 */
	private class WholeCartPromotionAdapter extends BaseAdapter {

		/**
		 * Whether the row being built has a selected exchange item; getView sets it anew for each
		 * row.
		 */
		boolean HaveSelectIsTrue = false;

		/**
		 * Backs whole_promotion_listview with WholeCartPromotion_list, one row per promotion in
		 * reply order.
		 */
		@Override
		public int getCount() {
			return WholeCartPromotion_list.size();
		}

		@Override
		public Object getItem(int position) {
			return WholeCartPromotion_list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Shows the promotion's flag in its server color, and an exchange button for promotions
		 * that carry goods.
		 */
		@SuppressWarnings("unchecked")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(CartActivity.this).inflate(
					R.layout.wholecart_promotion_item, null);
			FlagTextView promotion_flag = (FlagTextView) view
					.findViewById(R.id.promotion_flag);
			FlagTextView guangou_ftv = (FlagTextView) view
					.findViewById(R.id.guangou_ftv);
			TextView promotion_content = (TextView) view
					.findViewById(R.id.promotion_content);
			final String type_name = WholeCartPromotion_list.get(position)
					.get("type_name").toString();
			String remark = WholeCartPromotion_list.get(position)
					.get("remark").toString();
			String color = WholeCartPromotion_list.get(position).get("color")
					.toString();
			// The flag uses the server's color string as given.
			promotion_flag.setFlag(type_name, "#ffffff", "#00000000", color);

			promotion_content.setText(remark);

			// Only promotions parsed with goods get the exchange button; the others hide it.
			if ((Boolean) WholeCartPromotion_list.get(position)
					.get("haveGoods")) {
				final List<Map<String, Object>> WholeCartPromotiongoods = (List<Map<String, Object>>) WholeCartPromotion_list
						.get(position).get("goods");
				// Reset for every row, so one row's selection does not carry into the next.
				HaveSelectIsTrue = false;
				for (int i = 0; i < WholeCartPromotiongoods.size(); i++) {
					if (Integer.parseInt(WholeCartPromotiongoods.get(i)
							.get("selected").toString()) == 1) {
						HaveSelectIsTrue = true;
					}
				}
				guangou_ftv.setVisibility(View.VISIBLE);
				// A row with a selected item reads as already exchanged; otherwise the label is
				// "去" plus type_name.
				if (HaveSelectIsTrue) {
					guangou_ftv.setFlag("已换购，查看换购商品" + type_name, "#ffffff",
							"#00000000", color);
				} else {
					guangou_ftv.setFlag("去" + type_name, "#ffffff", "#00000000",
							color);
				}

				// Points huangouList at this row's goods before exchangeShop builds the popup, so
				// the grid and the confirm button act on this promotion's items.
				guangou_ftv.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						huangouList = (ArrayList<Map<String, Object>>) WholeCartPromotiongoods;
						// Every item of one promotion is parsed with its promotionID, so the first
						// item's value stands for the whole row.
						promotionID = Integer.parseInt(huangouList.get(0).get("promotionID").toString());
						exchangeShop();
					}
				});

			} else {
				guangou_ftv.setVisibility(View.GONE);
			}
			return view;
		}
	}

	// Orders CartPromo objects by promotionID, largest first. Example: lhs 5 and rhs 3 give
	// 3.compareTo(5) = -1, so 5 sorts first.
	class SortComparator implements Comparator<CartPromo> {

		@Override
		public int compare(CartPromo lhs, CartPromo rhs) {
			Integer data1 = lhs.getPromotionID();
			Integer data2 = rhs.getPromotionID();
			return data2.compareTo(data1);
		}

	}
	// Switches bottom tabs by saving the chosen tab number as checkBtn and opening HomeActivity.
	private class MyCheckedChangeListener implements OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {

			// Tabs 1, 2 and 4 store 1, 2 and 4; any other id, including tab_3, does nothing.
			switch (checkedId) {
			case R.id.tab_1:
				storeHelper.setInteger("checkBtn", 1);
				Intent intent1=new Intent(CartActivity.this,HomeActivity.class);
				startActivity(intent1);
				break;
			case R.id.tab_2:
				storeHelper.setInteger("checkBtn", 2);
				Intent intent2=new Intent(CartActivity.this,HomeActivity.class);
				startActivity(intent2);
				break;
			
			case R.id.tab_4:
				storeHelper.setInteger("checkBtn", 4);
				Intent intent3=new Intent(CartActivity.this,HomeActivity.class);
				startActivity(intent3);
				break;

			default:
				break;
			}
		}
	}
}
