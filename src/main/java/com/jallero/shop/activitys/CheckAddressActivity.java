/*
 * Lets the user choose how a checkout order is fulfilled, either delivery to a saved address or
 * pickup at a nearby store, and hands the server's answer back through public static fields. The
 * delivery tab loads addresses from customer.deliver.deliverList. Tapping one geocodes it and
 * sends the coordinates to bill.checkout.loadAddress. The pickup tab takes a location fix, saves
 * it in storeHelper, then pages through bill.checkout.getNearMallZt, and tapping a store calls
 * bill.checkout.toAddressAndChoose. Either choose handler fills the statics, broadcasts this
 * class's action and finishes, while a receiver kept from initView to onDestroy reloads addresses
 * or stores when other screens announce changes.
 */
package com.jallero.shop.activitys;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.jallero.conf.Log;
import com.jallero.core.ServiceRequest;
import com.jallero.core.StoreHelper;
import com.jallero.entity.CheckOutDataEntity;
import com.jallero.jinnong.R;
import com.jallero.pages.LoginPage;
import com.jallero.shop.activitys.util.MyProgressDialog;
import com.jallero.shop.application.ShopApplication;
import com.jallero.shop.http.HttpUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.jallero.trade.Zd_AddressInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 结算选择地址
 */
public class CheckAddressActivity extends BaseActivity implements View.OnClickListener{

	private ImageButton comm_back;
	private TextView check_address_home_delivery,check_address_store_mention;//选择配送，选择自提
	private LinearLayout null_page_layout;//空页面布局
	private LinearLayout again_Location;//返回重新定位
	
	private LinearLayout home_delivery_layout;//配送根布局
	private LinearLayout home_delivery_null_layout;//配送空布局
	private LinearLayout home_delivery_listview_layout;//配送listview布局
	private ListView home_delivery_listview;//配送的listview
	private Button home_delivery_newadd;//新增地址
	
	private LinearLayout store_mention_layout;//自提根布局
	private LinearLayout store_mention_null_layout;//自提空布局
	private LinearLayout store_mention_fresh_location, store_mention_my_address;//自提重新定位，自提我的地址
	private LinearLayout store_mention_content;//自提内容布局
	private LinearLayout store_mention_location_layout;//自提定位地点布局
	private TextView store_mention_location_txt;//自提定位地点
	private RadioGroup store_mention_radioGroup;//自提RadioButton组
	private RadioButton store_mention_near, store_mention_often;//自提附近，自提常用
	private LinearLayout store_mention_store_null_layout;//自提附近门点
	private LinearLayout store_mention_store_listview_layout;//自提附近门点布局
	private ListView store_mention_store_listview;//自提附近门点
	/**
	 * The starting value of 1 matters: when the intent does not ask for delivery, initView calls
	 * onClick on the pickup tab, and that branch only acts while selectFlag differs from 2.
	 */
	private int selectFlag = 1;//1=配送，2=自提
	private boolean[] checkArr = {false, true, false, false, false};//常用地址选中数组
	
	/**
	 * One footer view, inflated once in onCreate, that both address_list and the store list add
	 * and remove; getMoreStoreJson shows it while a page is loading and hides it when the request
	 * ends.
	 */
	private View loadMoreView;//加载更多视图
	private int pageSize = 10;//每页加载数量
	/**
	 * Kept between 1 and pageCount for the store list: the idle-scroll check only asks for another
	 * page while pageIndex is below pageCount, and requestObtainNearStore puts it back to 1.
	 */
	private int pageIndex = 1;//当前开始加载的页数
	/**
	 * Ceiling of totalCount / pageSize, computed by both store handlers; 23 stores at 10 per page
	 * give 3 pages.
	 */
	private int pageCount;//总共的页数
	private int pageSizeadd = 10;//每页加载数量
	private int pageIndexadd = 1;//当前开始加载的页数
	/**
	 * Store count from mall_count. The scroll listener compares it with the index of the last
	 * visible row to tell when the end of the list is on screen.
	 */
	private int totalCount = 0;//总条数
	/**
	 * Once set by onScroll, the idle-scroll check stops calling getSeconData.
	 */
	private Boolean overFlag = false;//是否是最后一页的标记
	private int lastItem = 0;//ListView显示的最后一条数据的索引
	
	/**
	 * Rows shown by storeAdapter. ObtainNearStoreJson replaces it with each first page,
	 * getMoreStoreJson appends later pages to it, and Click_NearStoreItem reads mallID from the
	 * row at index check.
	 */
	private ArrayList<Map<String,Object>> nearList;
	private StoreAdapter storeAdapter;
	/**
	 * Dialog shared by the store-list and choose handlers: ObtainNearStoreJson and
	 * click_SongHuoShangmen_HttpJson create a new one in onStart, while click_Store_ziti_HttpJson
	 * shows whichever was created last.
	 */
	private MyProgressDialog myProgressDialog;
	/**
	 * Copied from storeHelper in requestObtainNearStore, so that getSeconData asks for later pages
	 * around the same point as page one even if the stored location is rewritten meanwhile.
	 */
	private String longitude, latitude;//经纬度
	private HttpUtils httpUtils;
	/**
	 * Key-value store shared with other screens; this class reads mallID, mallareaID, sessionId
	 * and userId from it and writes the located city, address and coordinates plus the geocoded
	 * delivery coordinates.
	 */
	StoreHelper storeHelper;
	
	private String click_detailAddress;//点击的详细地址
	private String click_provinceName;//点击的地址的省的名字
	/**
	 * Created and registered in initView, unregistered in onDestroy.
	 */
	private Receiver receiver;//接收者对象
	String WBDlocation;//重新定位的地址
	
	/**
	 * Replaced by each getLocationState call; the previous client is stopped first.
	 */
	private LocationClient locationClient;//百度定位最高级类
	private MyLocationListener locationListener;//百度定位监听器
	
	private ListView address_list;
	/**
	 * Addresses from the latest deliverList response. Null until that first response, rebuilt on
	 * each later one, shortened by a successful delete and emptied before each forced reload.
	 */
	private List<Zd_AddressInfo> list;
	public AddressListAdapter adapter;
	private AddressAdapter addressAdapter;
	/**
	 * Result of the last successful choose request, written by click_SongHuoShangmen_HttpJson or
	 * click_Store_ziti_HttpJson right before they broadcast and finish. Being static, they remain
	 * readable after this activity is gone.
	 */
	public static String mobile,custName ,address, mallName, zt_name;
	public static int zt_id, mallID;
	/**
	 * Position in list, as a string, of the address the last response flagged as default, or null
	 * when none was flagged. onResume uses it to post setDeliverStatus again for that row.
	 */
	private static String oldDefaultIndex;//原来默认的索引的下标
	/**
	 * deliverID of the address row last tapped for delivery, sent by
	 * request_clickDeliceryAddress_HttpRequest once geocoding succeeds.
	 */
	private int click_songhuo_deliverID;//点击送货上门时的地址的deliverID
	
	/**
	 * From the launching intent, 0 when absent; onClick only lets the user switch to the delivery
	 * tab when it is 1.
	 */
	private int is_send;//1为允许配送，其它不允许
	public static List<Map<String, Object>> payList;//支付方式数据集
	public static CheckOutDataEntity checkOutDataEntity;//结算数据
	/**
	 * Index into nearList of the tapped store. StoreAdapter ticks the row whose position equals
	 * it, so with 100 rows or fewer no row is ticked until the first tap.
	 */
	int check = 100;//门店所选择的索引
	
	/**
	 * Send type passed by the caller; Click_NearStoreItem forwards it, whereas the delivery
	 * request always sends 1.
	 */
	private int checkAddress_SendTypeID;
	private String act;
	/**
	 * Caller's address id, sent as deliverID with every nearby-store page request.
	 */
	int cust_deliver_id;//用户地址ID
	int deliverID;
	int pcustID;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chech_address);
		ShopApplication.getApplicationInstance().addActivity(this);
		// The map SDK is initialised here, before any GeoCoder is created when an address row is
		// tapped.
		SDKInitializer.initialize(getApplicationContext());
		storeHelper = new StoreHelper(CheckAddressActivity.this);
		// Inflated with no parent so the same view can be attached as a footer to either list
		// later.
		loadMoreView = LayoutInflater.from(CheckAddressActivity.this).inflate(R.layout.look_more_data, null);
		pcustID  = LoginPage.getUserid(this);
		// initView registers the receiver and may already start a request, so every field it and
		// the handlers use is set before this call.
		initView();
	}

	/**请求点击取货上门时的收货地址信息*/
	private void request_clickDeliceryAddress_HttpRequest(String longitude, String latitude){
		
		// Called only from the geocode listener, with the coordinates of the tapped address; the
		// server answer completes the delivery choice.
		try {
			Map<String,Object> params = new HashMap<String, Object>();
			ServiceRequest request = new ServiceRequest(CheckAddressActivity.this);
			request.setScope("bill.checkout.loadAddress");
			params.put("act", act);
			// Delivery is always sent as type 1 here, unlike Click_NearStoreItem, which forwards
			// the type from the intent.
			params.put("sendTypeID", 1);
			params.put("pcustID", LoginPage.getUserid(CheckAddressActivity.this));
			params.put("deliverID", click_songhuo_deliverID);
			params.put("longitude", longitude);
			params.put("latitude", latitude);
			// Store and area ids come from storeHelper and are read with getInteger, so they must
			// have been saved as integers elsewhere.
			params.put("mallID", storeHelper.getInteger("mallID"));
			params.put("mallareaID", storeHelper.getInteger("mallareaID"));
			request.setParam(params);
			httpUtils = new HttpUtils(CheckAddressActivity.this);
			httpUtils.setHttpRequestURL();
			httpUtils.setHttpRequestParams(request);
			// click_SongHuoShangmen_HttpJson handles the answer: it fills the static result
			// fields, broadcasts and closes this screen.
			httpUtils.get(new click_SongHuoShangmen_HttpJson());
			Log.i("点击送货上门时的请求参数=====params====" + httpUtils.getHttpRequestParams());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onResume() {
		Log.i("olddefault22222-------------------------->" + oldDefaultIndex);
		// onResume also runs right after onCreate, while list is still null; then only the reload
		// happens. With no default remembered, rows on screen are cleared first so they do not
		// linger during the reload.
		if(TextUtils.isEmpty(oldDefaultIndex)){
			if(list != null){
				list.clear();
				adapter.notifyDataSetChanged();
			}
			GetAddressInfo();
		} else{
			// With a default remembered, the reload is sent and setDeliverStatus is posted again
			// for the address at that index in the list still held from the previous response; its
			// handler reloads the list once more.
			GetAddressInfo();
			Log.i("olddefault333-------------------------->" + oldDefaultIndex);
			if(list != null){
				try {
					Log.i("olddefault44444-------------------------->" + oldDefaultIndex);
					Map<String, Object> params = new HashMap<String,Object>();
					// The remembered index is parsed back to a number; for example "2" selects the
					// third address in list.
					params.put("deliverID",list.get(Integer.parseInt(oldDefaultIndex)).getDeliverID());
					ServiceRequest request = new ServiceRequest(CheckAddressActivity.this);
					request.setScope("customer.deliver.setDeliverStatus");//设置为默认地址的接口
					request.setParam(params);
					Log.i("设为默认地址请求参数："+ request.getParam());
					httpUtils = new HttpUtils(CheckAddressActivity.this);
					httpUtils.setHttpRequestURL();
					httpUtils.setHttpRequestParams(request);
					httpUtils.post(new setIsDefaultjSON());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		super.onResume();
	}

	//初始化控件
	private void initView() {
		
		comm_back = (ImageButton) findViewById(R.id.comm_back);
		check_address_home_delivery = (TextView) findViewById(R.id.check_address_home_delivery);
		check_address_store_mention = (TextView) findViewById(R.id.check_address_store_mention);
		null_page_layout = (LinearLayout) findViewById(R.id.null_page_layout);
		again_Location = (LinearLayout) findViewById(R.id.again_Location);
		again_Location.setOnClickListener(this);
		
		home_delivery_layout = (LinearLayout) findViewById(R.id.home_delivery_layout);
		home_delivery_null_layout = (LinearLayout) findViewById(R.id.home_delivery_null_layout);
		home_delivery_listview_layout = (LinearLayout) findViewById(R.id.home_delivery_listview_layout);
		home_delivery_listview = (ListView) findViewById(R.id.home_delivery_listview);
		home_delivery_newadd = (Button) findViewById(R.id.home_delivery_newadd);
		
		store_mention_layout = (LinearLayout) findViewById(R.id.store_mention_layout);
		store_mention_null_layout = (LinearLayout) findViewById(R.id.store_mention_null_layout);
		store_mention_fresh_location = (LinearLayout) findViewById(R.id.store_mention_fresh_location);
		store_mention_my_address = (LinearLayout) findViewById(R.id.store_mention_my_address);
		store_mention_content = (LinearLayout) findViewById(R.id.store_mention_content);
		store_mention_location_layout = (LinearLayout) findViewById(R.id.store_mention_location_layout);
		store_mention_location_txt = (TextView) findViewById(R.id.store_mention_location_txt);
		
		store_mention_radioGroup = (RadioGroup) findViewById(R.id.store_mention_radioGroup);
		store_mention_near = (RadioButton) findViewById(R.id.store_mention_near);
		store_mention_near.setOnClickListener(this);
		store_mention_often = (RadioButton) findViewById(R.id.store_mention_often);
		store_mention_often.setOnClickListener(this);
		store_mention_store_null_layout = (LinearLayout) findViewById(R.id.store_mention_store_null_layout);
		store_mention_store_listview_layout = (LinearLayout) findViewById(R.id.store_mention_store_listview_layout);
		store_mention_store_listview = (ListView) findViewById(R.id.store_mention_store_listview);

		// Two actions are handled: the one named after ShippingAddressActivity reloads addresses,
		// and check_again switches to pickup for a stored place. Registration lasts until
		// onDestroy.
		receiver = new Receiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.jallero.shop.activitys.ShippingAddressActivity");
		filter.addAction("check_again");
		registerReceiver(receiver, filter);
		
		address_list =(ListView) findViewById(R.id.address_list);
		address_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				
			}
		});
		
		// Missing extras fall back to 0 or null; is_send 0 in particular keeps the delivery tab
		// from being selected later.
		checkAddress_SendTypeID = getIntent().getIntExtra("checkAddress_SendTypeID", 0);
		act = getIntent().getStringExtra("act");
		cust_deliver_id = getIntent().getIntExtra("cust_deliver_id", 0);
		is_send = getIntent().getIntExtra("is_send", 0);
		// "peisong" opens the delivery tab and loads addresses, "ziti" the pickup tab. onResume
		// also reloads the address list on every resume, whatever the tab.
		if("peisong".equals(getIntent().getStringExtra("ziti_or_peisong"))){
			selectFlag = 1;//1配送
			check_address_home_delivery.setBackgroundColor(getResources().getColor(R.color.transparent));
			check_address_home_delivery.setTextColor(getResources().getColor(R.color.detail_blue));
			check_address_store_mention.setBackgroundColor(getResources().getColor(R.color.white));
			check_address_store_mention.setTextColor(getResources().getColor(R.color.black));
			home_delivery_layout.setVisibility(View.VISIBLE);
			store_mention_layout.setVisibility(View.GONE);
			
			requestHttp(selectFlag);
		}else{
			// Reuses the tab click handler. selectFlag is still 1 here, so it switches to pickup
			// and starts locating; this path runs for any value other than "peisong", including a
			// missing extra.
			onClick(check_address_store_mention);
		}
		
		comm_back.setOnClickListener(this);
		check_address_home_delivery.setOnClickListener(this);
		check_address_store_mention.setOnClickListener(this);
		home_delivery_newadd.setOnClickListener(this);
		
		store_mention_fresh_location.setOnClickListener(this);
		store_mention_my_address.setOnClickListener(this);
		store_mention_location_layout.setOnClickListener(this);
		
		// Both options do the same: with the pickup tab shown selectFlag is 2, so requestHttp
		// starts a fresh location fix that ends in a store reload. The buttons' own click
		// listeners fall into onClick's default branch and do nothing.
		store_mention_radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.store_mention_near:
					requestHttp(selectFlag);
					break;
				case R.id.store_mention_often:
					requestHttp(selectFlag);
					break;
				default:
					break;
				}
			}
		});
		
		home_delivery_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				
			}
		});
		
		// A store tap clears the delivery coordinates saved by the geocode listener, records the
		// row for the tick mark, redraws, then sends the choice for that row.
		store_mention_store_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				storeHelper.setString("click_songhuo_long", "");
				storeHelper.setString("click_songhuo_latitu", "");
				check = pos;
				storeAdapter.notifyDataSetChanged();
				Click_NearStoreItem();
			}
		});
		
		
		//滑动监听事件
		store_mention_store_listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			// ListView.getCount includes the footer, so this fires when the bottom row, footer or
			// store, is visible after scrolling stops.
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {//当不滚动时的回调
				if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == (view.getCount()-1)){
					if(!overFlag && pageIndex<pageCount){
						getSeconData();
					}
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,int totalItemCount) {//当滚动时调用
				// Example: first visible row 5 with 6 rows visible gives lastItem 10.
				lastItem = (firstVisibleItem + visibleItemCount - 1);//当前显示的最后一项的索引
				//如果最后的索引等于总条数，说明已到最后一页了
				if(!overFlag && totalCount == lastItem){
					overFlag = true;//设置已到最后一页的标记为true
					// With 23 stores all loaded and the footer attached, the footer sits at index
					// 23 and matches totalCount 23; the footer is removed only when attached, so
					// the toast shows at most once per footer.
					if(store_mention_store_listview.getFooterViewsCount() != 0){
						Toast.makeText(CheckAddressActivity.this, "亲~,这是最后一页了,下面没有了。", Toast.LENGTH_SHORT).show();
						store_mention_store_listview.removeFooterView(loadMoreView);
					}
				}
			}
		});
		
	}

	/**点击门店自提时的请求参数*/
	private void Click_NearStoreItem() {
		// Relies on check having been set by the item click just before, so nearList.get(check) is
		// the tapped store.
		try {
			Map<String,Object> params = new HashMap<String, Object>();
			ServiceRequest request = new ServiceRequest(CheckAddressActivity.this);
			request.setScope("bill.checkout.toAddressAndChoose");
			Log.i("店铺自提act============================" + act);
			params.put("act", act);
			// Sends act, the send type taken from the launching intent and the tapped store.
			params.put("sendTypeID",checkAddress_SendTypeID);
			// The store's mallID is what the server receives as zt_id.
			params.put("zt_id", nearList.get(check).get("mallID"));
			request.setParam(params);
			httpUtils = new HttpUtils(CheckAddressActivity.this);
			httpUtils.setHttpRequestURL();
			httpUtils.setHttpRequestParams(request);
			// click_Store_ziti_HttpJson shows the dialog already held in myProgressDialog instead
			// of creating one.
			httpUtils.get(new click_Store_ziti_HttpJson());
			Log.i("点击店铺自提时的请求参数=====params====" + httpUtils.getHttpRequestParams());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stopping the client ends the 1000 ms polling set up in getLocationState, so no fix
		// reaches the listener after the screen is gone.
		unregisterReceiver(receiver);
		if(locationClient != null){
			locationClient.stop();
		}
	}
	
	private void getLocationState() {
		// A client still waiting for a fix is stopped before a new one starts.
		if(locationClient != null){
			locationClient.stop();
		}
		// A fresh client and listener per call; fixes from it arrive in
		// MyLocationListener.onReceiveLocation.
		locationClient = new LocationClient(this);
		locationListener = new MyLocationListener();
		//注册监听
		locationClient.registerLocationListener(locationListener);
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式
		option.setCoorType("bd09ll");//返回的定位结果是百度经纬度
		// The client keeps reporting every 1000 ms until MyLocationListener gets a non-null
		// location and stops it, a new search replaces it or the screen closes.
		option.setScanSpan(1000);//设置发起定位请求的间隔时间，ms
		// Needed because the listener reads getCity and getAddrStr from each fix.
		option.setIsNeedAddress(true);//返回的定位结果包含地址信息
		option.setOpenGps(true);//打开GPS
		option.setLocationNotify(true);//设置当GPS有效时按照1S/1次频率输出GPS结果
		option.setIsNeedLocationPoiList(true);//可选，设置是否需要POI结果，可以在BDLocation中获取
		option.setIgnoreKillProcess(false);//可选，默认false,设置定位SDK是否当杀死APP中止定位
		option.SetIgnoreCacheException(false);//可选，默认false,设置是否收集CRASH信息
		option.setEnableSimulateGps(false);//可选，默认false,设置是否需要过滤gps仿真结果，默认需要
		locationClient.setLocOption(option);
		// Runs asynchronously; the store list is only loaded when the first usable fix arrives.
		locationClient.start();
	}

	
	//滚动加载下一页数据
	private void getSeconData(){
		// Same parameters as requestObtainNearStore except the page number and the coordinates,
		// which come from the fields cached on page one.
		try {
			// pageIndex is advanced before the request is built, so the request asks for the page
			// after the one last loaded. getMoreStoreJson steps it back if that page fails.
			pageIndex++;
			ServiceRequest request = new ServiceRequest(CheckAddressActivity.this);
			request.setScope("bill.checkout.getNearMallZt");
			Map<String,Object> params = new HashMap<String, Object>();
			params.put("deliverID", cust_deliver_id);
			params.put("longitude", longitude);
			params.put("latitude", latitude);
			params.put("page", pageIndex);
			params.put("rp", pageSize);
			params.put("session_id", storeHelper.getString("sessionId"));//登录用户的会话id
			params.put("mallareaID", storeHelper.getInteger("mallareaID"));// 区域ID
			params.put("mallID", storeHelper.getInteger("mallID"));// 门店ID
			request.setParam(params);
			httpUtils = new HttpUtils(CheckAddressActivity.this);
			httpUtils.setHttpRequestURL();
			httpUtils.setHttpRequestParams(request);
			httpUtils.get(new getMoreStoreJson());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.comm_back://返回
			finish();
			break;
		case R.id.check_address_home_delivery://选择配送
			// Tapping the tab already shown does nothing; delivery is offered only when is_send is
			// 1, otherwise a toast explains it.
			if(selectFlag != 1){
				if(is_send == 1){
					selectFlag = 1;
					check_address_home_delivery.setBackgroundColor(getResources().getColor(R.color.transparent));
					check_address_home_delivery.setTextColor(getResources().getColor(R.color.detail_blue));
					check_address_store_mention.setBackgroundColor(getResources().getColor(R.color.white));
					check_address_store_mention.setTextColor(getResources().getColor(R.color.black));
					home_delivery_layout.setVisibility(View.VISIBLE);
					store_mention_layout.setVisibility(View.GONE);
					requestHttp(selectFlag);
				} else{
					Toast.makeText(this, "该店铺不支持配送~", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.check_address_store_mention://选择自提
			// Pickup has no is_send check, so it can always be selected.
			if(selectFlag != 2){
				selectFlag = 2;
				check_address_store_mention.setBackgroundColor(getResources().getColor(R.color.transparent));
				check_address_store_mention.setTextColor(getResources().getColor(R.color.detail_blue));
				check_address_home_delivery.setBackgroundColor(getResources().getColor(R.color.white));
				check_address_home_delivery.setTextColor(getResources().getColor(R.color.black));
				store_mention_layout.setVisibility(View.VISIBLE);
				home_delivery_layout.setVisibility(View.GONE);
				requestHttp(selectFlag);
				
			}
			break;
		case R.id.home_delivery_newadd://新增地址
			
			// No result is awaited; returning here triggers onResume, which reloads the address
			// list.
			intent.setClass(CheckAddressActivity.this, ShippingAddressActivity.class);
			intent.putExtra("title", "新增地址");
			startActivity(intent);
			
			break;
		case R.id.store_mention_fresh_location:
			// Starts a new fix, which in turn reloads the nearby stores.
			getLocationState();
			break;
		case R.id.store_mention_my_address:
		case R.id.store_mention_location_layout:
		case R.id.again_Location://返回重新定位
			// All three views open the same picker screen, tagged with this screen's name as the
			// caller.
			intent.setClass(CheckAddressActivity.this, LocationError_SelectionActivity.class);
			intent.putExtra("activity_name", "CheckAddressActivity");
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	private void requestHttp(int type){
		//只有配送方式时才加载地址列表
		if (type == 1){
			// Delivery only needs the address list.
			GetAddressInfo();
		}else{
			// Pickup never loads stores directly: it locates first and MyLocationListener then
			// calls requestObtainNearStore.
			getLocationState();
		}
	}
	
	/**请求获取地址的参数*/
	private void GetAddressInfo(){
			// Always asks for page pageIndexadd of pageSizeadd rows. Each call creates a new
			// HttpUtils and keeps it in the shared httpUtils field, as every request method here
			// does.
			try {
				Map<String,Object> params = new HashMap<String, Object>();
				params.put("page", pageIndexadd);
				params.put("rp", pageSizeadd);
				ServiceRequest request = new ServiceRequest(CheckAddressActivity.this);
				request.setScope("customer.deliver.deliverList");//获取地址信息的接口
				request.setParam(params);
				httpUtils = new HttpUtils(CheckAddressActivity.this);
				httpUtils.setHttpRequestURL();
				httpUtils.setHttpRequestParams(request);
				// GetAddressDataJson rebuilds list and its adapter from the answer.
				httpUtils.get(new GetAddressDataJson());
				Log.i("======送货上门请求参数====params======"+httpUtils.getHttpRequestParams());
			} catch (JSONException e) {
				e.printStackTrace();
			}
	}
	
	/**请求获取门店自提请求参数*/
	private void requestObtainNearStore() {
		// Resetting to page 1 makes ObtainNearStoreJson replace the list rather than extend it.
		pageIndex = 1;
		// Cached for getSeconData so later pages use the point this first page was asked for.
		longitude = storeHelper.getString("longitude");
		latitude = storeHelper.getString("latitude");
		try {
			ServiceRequest request = new ServiceRequest(CheckAddressActivity.this);
			request.setScope("bill.checkout.getNearMallZt");
			Map<String,Object> params = new HashMap<String, Object>();
			params.put("deliverID", cust_deliver_id);
			params.put("longitude", storeHelper.getString("longitude"));
			params.put("latitude", storeHelper.getString("latitude"));
			params.put("page", pageIndex);
			params.put("rp", pageSize);
			params.put("session_id", storeHelper.getString("sessionId"));//登录用户的会话id
			params.put("mallareaID", storeHelper.getInteger("mallareaID"));// 区域ID
			params.put("mallID", storeHelper.getInteger("mallID"));// 门店ID
			request.setParam(params);
			httpUtils = new HttpUtils(CheckAddressActivity.this);
			httpUtils.setHttpRequestURL();
			httpUtils.setHttpRequestParams(request);
			httpUtils.get(new ObtainNearStoreJson());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**配送地址适配器*/
	class AddressAdapter extends BaseAdapter{
		
		private Context context;
		private List<Map<String, Object>> dataList;
		public AddressAdapter(Context context, List<Map<String, Object>> dataList){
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Inflates a new row each time, ignoring convertView.
			View view = LayoutInflater.from(context).inflate(R.layout.home_delivery_item, null);
			View divider = view.findViewById(R.id.home_delivery_divider);
			view.findViewById(R.id.home_delivery_check);
			TextView name = (TextView) view.findViewById(R.id.home_delivery_name);
			TextView phone = (TextView) view.findViewById(R.id.home_delivery_phone);
			TextView address = (TextView) view.findViewById(R.id.home_delivery_add);
			LinearLayout modify_img = (LinearLayout) view.findViewById(R.id.home_delivery_modify);
			Map<String, Object> map = dataList.get(position);
			name.setText(map.get("name").toString());
			phone.setText(map.get("phone").toString());
			address.setText(map.get("address").toString());
			modify_img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Toast.makeText(context, position + "", Toast.LENGTH_SHORT).show();
					startActivity(new Intent(context, ModifyAddActivity.class));
				}
			});
			
			//最后一项不显示分隔线
			if(position == dataList.size() - 1){
				// With 3 rows, rows 0 and 1 show the divider and row 2 hides it.
				divider.setVisibility(View.GONE);
			} else{
				divider.setVisibility(View.VISIBLE);
			}
			return view;
		}
		
	}
	
	//送货上门请求方法
	private class GetAddressDataJson extends JsonHttpResponseHandler {

		/**
		 * Each request gets its own dialog, shown in onStart and cancelled in onFinish, which runs
		 * after success and after failure.
		 */
		private MyProgressDialog myProgressDialog;
		@Override
		public void onStart() {
			super.onStart();
			myProgressDialog = new MyProgressDialog(CheckAddressActivity.this, "正在获取地址信息，请稍候.....");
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
			Log.i("======送货上门返回地址数据====response===" + response);
			
			try {
				// Only code 200 is handled; any other code leaves the screen as it was without a
				// message.
				if(response.getInt("code") == 200){
					JSONObject data = response.getJSONObject("data");
					// The address count and pages are kept apart from totalCount and pageCount,
					// which belong to the store list's paging.
					int totalCountadd = data.getInt("count");
					int pageCountadd;
					// Ceiling division: a count of 25 at 10 per page gives 25 / 10 = 2 plus 1 for
					// the remainder, so 3 pages.
					if(totalCountadd % pageSizeadd == 0)
						pageCountadd = totalCountadd / pageSizeadd;
					else
						pageCountadd = totalCountadd / pageSizeadd + 1;
					// The footer is attached but set to GONE when more address pages exist, and
					// removed when it is attached and no further page exists.
					if(pageIndexadd < pageCountadd && address_list.getFooterViewsCount() == 0){
						address_list.addFooterView(loadMoreView);
						loadMoreView.setVisibility(View.GONE);
					} else if(address_list.getFooterViewsCount()>0){
						address_list.removeFooterView(loadMoreView);
					}
					JSONArray deliverArray = data.getJSONArray("deliverArray");
					
					// An empty array shows the empty page; the previous list object is not touched
					// in that case.
					if(deliverArray.length() > 0){
						address_list.setVisibility(View.VISIBLE);
						null_page_layout.setVisibility(View.GONE);
						
						
						// A new list object every time; AddressListAdapter reads the field, so it
						// always shows the current list.
						list = new ArrayList<Zd_AddressInfo>();
						// Cleared before the scan so the remembered index always refers to this
						// response.
						oldDefaultIndex = null;
						for(int i=0; i< deliverArray.length(); i++){
							JSONObject object = deliverArray.getJSONObject(i);
							Zd_AddressInfo addressInfo = new Zd_AddressInfo();
							addressInfo.setCustName(object.getString("custName"));
							addressInfo.setMobile(object.getString("mobile"));
							addressInfo.setAddress(object.getString("address"));
							addressInfo.setProvinceName(object.getString("provinceName"));
							addressInfo.setCityName(object.getString("cityName"));
							addressInfo.setCountyName(object.getString("countyName"));
							addressInfo.setDeliverID(object.getInt("deliverID"));
							addressInfo.setProvinceID(object.getInt("provinceID"));
							addressInfo.setCityID(object.getInt("cityID"));
							addressInfo.setCountyID(object.getInt("countyID"));
							addressInfo.setIsDefault(object.getInt("isDefault"));
							// If several entries are flagged, the last one wins. If none is
							// flagged, oldDefaultIndex stays null.
							if(object.getInt("isDefault") == 1){
								oldDefaultIndex = i+"";
								Log.i("olddefault1111-------------------------->" + oldDefaultIndex);
							}
							
							list.add(addressInfo);
						}
						
						// A new adapter per response, bound to the list just built.
						adapter = new AddressListAdapter();
						address_list.setAdapter(adapter);
						address_list.setVisibility(View.VISIBLE);
						
					}else{
						// Shows the empty-page layout in place of the list.
						address_list.setVisibility(View.GONE);
						null_page_layout.setVisibility(View.VISIBLE);
						
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			Log.i("======送货上门请求失败====errorResponse===" + errorResponse);
			Toast.makeText(CheckAddressActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
		}

		

		
	}
	
	/**
	 * Reads the activity's list field directly for every call, so replacing or editing that list
	 * shows after notifyDataSetChanged or a new adapter.
	 */
	private class AddressListAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row is inflated for every call; all click listeners capture the row's
			// position.
			View view = LayoutInflater.from(CheckAddressActivity.this).inflate(R.layout.zd_addressinfo_show_item, null);
			TextView name = (TextView) view.findViewById(R.id.name);
			TextView mobile = (TextView) view.findViewById(R.id.mobile);
			TextView address = (TextView) view.findViewById(R.id.address);
			final TextView isDefault_textview = (TextView) view.findViewById(R.id.isDefault_textview);//设为默认信息
			final ImageView isDefault_image = (ImageView) view.findViewById(R.id.isDefault_image);
			
			LinearLayout shang_address = (LinearLayout) view.findViewById(R.id.shang_address);//点击收货上门
			// Tapping the row picks this address for delivery: it saves the province, the joined
			// city, county and street, and the deliverID, then geocodes. For province A, city B,
			// county C and street D the search is city "A" with address "BCD".
			shang_address.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					click_provinceName = list.get(position).getProvinceName();
					click_detailAddress = list.get(position).getCityName() + list.get(position).getCountyName() + list.get(position).getAddress();
					click_songhuo_deliverID = list.get(position).getDeliverID();
					
					Log.i("点击省的名字============================="+ click_provinceName);
					Log.i("点击的详细地址============================"+ click_detailAddress);
					
					// A new GeoCoder per tap, kept in mSearch; its answer goes to the listener
					// field, which sends the delivery request.
					mSearch = GeoCoder.newInstance();
					mSearch.setOnGetGeoCodeResultListener(listener);
					mSearch.geocode(new GeoCodeOption()
			           .city(click_provinceName)
			           .address(click_detailAddress));
					
				}
			});
			
			
			//设为默认信息
			LinearLayout isDefault_Layout = (LinearLayout) view.findViewById(R.id.isDefault_Layout);
			// Only an address not yet default reacts. The icon changes at once, before the server
			// answers; setIsDefaultjSON then reloads the whole list.
			isDefault_Layout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					if(list.get(position).getIsDefault() == 0){
						isDefault_image.setImageResource(R.drawable.zd_circle2);//设置为默认图片
						
						try {
							Map<String, Object> params = new HashMap<String,Object>();
							params.put("deliverID",list.get(position).getDeliverID());
							ServiceRequest request = new ServiceRequest(CheckAddressActivity.this);
							request.setScope("customer.deliver.setDeliverStatus");//设置为默认地址的接口
							request.setParam(params);
							Log.i("设为默认地址请求参数："+ request.getParam());
							httpUtils = new HttpUtils(CheckAddressActivity.this);
							httpUtils.setHttpRequestURL();
							httpUtils.setHttpRequestParams(request);
							// The post result only triggers a reload; the image set above stays
							// until that reload redraws the row.
							httpUtils.post(new setIsDefaultjSON());
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
				}
			});
			
			//编辑信息
			TextView edit_tv = (TextView) view.findViewById(R.id.edit_tv);
			// Opens the editor with the address as a Parcelable and a checkAddress flag; returning
			// triggers onResume, which reloads.
			edit_tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putParcelable("addInfo", list.get(position));
					Intent intent = new Intent(CheckAddressActivity.this,ShippingAddressActivity.class);
					intent.putExtra("checkAddress", "true");
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
			
			//删除地址信息
			TextView delete_tv = (TextView) view.findViewById(R.id.delete_tv);
			// Deletion waits for the confirm button; cancelling just closes the dialog.
			delete_tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new AlertDialog.Builder(CheckAddressActivity.this)
					.setTitle("提示")
					.setMessage("删除")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// If the deleted row is the remembered default or above it, the index is
							// cleared. Otherwise onResume would post setDeliverStatus for whatever
							// address now sits at that position.
							if(!TextUtils.isEmpty(oldDefaultIndex) && Integer.parseInt(oldDefaultIndex) >= position){
								oldDefaultIndex = null;
							}
							try {
								Map<String, Object> params = new HashMap<String,Object>();
								params.put("userId", storeHelper.getInteger("userId"));
								params.put("deliverID", list.get(position).getDeliverID());
								ServiceRequest request = new ServiceRequest(CheckAddressActivity.this);
								request.setScope("customer.deliver.deleDeliver");
								request.setParam(params);
								
								httpUtils = new HttpUtils(CheckAddressActivity.this);
								httpUtils.setHttpRequestURL();
								httpUtils.setHttpRequestParams(request);
								// The row position is passed on so that the success handler
								// removes the same index locally.
								httpUtils.get(new DeleteAddressDataJson(position));
								Log.i("======删除地址信息请求参数======="+ httpUtils.getHttpRequestParams());
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
					.create().show();
				}
			});

			// Text fields are filled last, after all listeners are attached.
			name.setText(list.get(position).getCustName());
			mobile.setText(list.get(position).getMobile());
			// Shown as province-city-county-street joined with "-".
			address.setText(list.get(position).getProvinceName()+"-"+list.get(position).getCityName()+"-"+list.get(position).getCountyName()+"-"+list.get(position).getAddress());
			
			// isDefault 0 hides the default label and shows the empty circle; any other value
			// shows both default markers.
			if(list.get(position).getIsDefault() == 0){
				isDefault_textview.setVisibility(View.GONE);
				isDefault_image.setImageResource(R.drawable.zd_circle1);//设置为未默认图片
				
			}else{
				isDefault_textview.setVisibility(View.VISIBLE);
				isDefault_image.setImageResource(R.drawable.zd_circle2);//设置为默认图片
			}
			
			return view ;
		}
		
	}

	/** 删除地址请求信息 */
	private class DeleteAddressDataJson extends JsonHttpResponseHandler {

		/**
		 * Created in onStart, cancelled in onFinish, so it closes after success and failure alike.
		 */
		private MyProgressDialog myProgressDialog;
		/**
		 * Index in list of the row being deleted, fixed when the delete was confirmed.
		 */
		private int pos;
		public DeleteAddressDataJson(int position) {
			pos = position;
		}
		@Override
		public void onStart() {
			super.onStart();
			myProgressDialog = new MyProgressDialog(CheckAddressActivity.this,"正在获取地址信息，请稍候.....");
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
			Log.i("======删除地址信息请求成功====response===" + response);
			try {
				// Only code 200 changes the list; the server's message is shown as a toast.
				if(response.getInt("code") == 200){
					JSONObject data = response.getJSONObject("data");
					Toast.makeText(CheckAddressActivity.this, data.getString("message"), Toast.LENGTH_SHORT).show();
					// Removes locally instead of reloading, so the rows keep their order.
					list.remove(pos);
					// When the last address goes, the list is hidden and the empty page shown
					// instead of redrawing an empty list.
					if(list.size() == 0){
						address_list.setVisibility(View.GONE);
						null_page_layout.setVisibility(View.VISIBLE);
						
					} else{
						adapter.notifyDataSetChanged();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			Log.i("======删除地址信息请求失败====errorResponse===" + errorResponse);
			Toast.makeText(CheckAddressActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**自提店铺点击适配器*/
	 class StoreAdapter extends BaseAdapter{
		
		/**
		 * Holds the caller's list, not a copy, so rows added to nearList show after
		 * notifyDataSetChanged.
		 */
		private Context context;
		private List<Map<String, Object>> dataList;
		public StoreAdapter(Context context, List<Map<String, Object>> dataList){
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
		public View getView(int pos, View convertView, ViewGroup parent) {
			// Inflates a new row each call, ignoring convertView.
			View view = LayoutInflater.from(context).inflate(R.layout.store_mention_item, null);
			ImageView check_img = (ImageView) view.findViewById(R.id.store_mention_check);
			TextView storeName = (TextView) view.findViewById(R.id.store_mention_name);
			TextView store_open = (TextView) view.findViewById(R.id.store_mention_open);
			TextView store_add = (TextView) view.findViewById(R.id.store_mention_add);
			Map<String, Object> map = dataList.get(pos);
			
			// Compares against the activity's check field, so a tap plus notifyDataSetChanged
			// moves the tick mark.
			if(check == pos){
				check_img.setImageResource(R.drawable.zd_shopcar_yes);//显示正确的对号图片
			} else{
				check_img.setImageResource(R.drawable.zd_shopcar_no);//显示不正确的对号图片
			}
			
			storeName.setText(map.get("mallName").toString());
			store_open.setText(map.get("business_time").toString());
			store_add.setText(map.get("address").toString());
			return view;
		}
		
	}
	

	/**
	 * 百度定位监听器
	 */
	class MyLocationListener implements BDLocationListener {

		/**
		 * Runs for every fix the client reports while it is started.
		 */
		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null fix is ignored and the client keeps polling. A fix is saved and the stores
			// near it are loaded.
			if (location != null){
				// The saved keys are what requestObtainNearStore and the check_again branch of
				// Receiver read back.
				storeHelper.setString("WcityName", location.getCity());// 当前城市
				storeHelper.setString("WBDlocation", location.getAddrStr());// 当前地址
				store_mention_location_txt.setText(location.getAddrStr());
				storeHelper.setString("longitude", location.getLongitude()+"");// 经度
				storeHelper.setString("latitude", location.getLatitude()+"");// 纬度
				// Stopped before the store request so the one-second polling does not start
				// another store load on each later fix.
				locationClient.stop();//成功停止定位
				// Reads the coordinates just saved, so this first page is for this fix.
				requestObtainNearStore();
			}
		}
	}
	
	/**获店铺自提*/
	class ObtainNearStoreJson extends JsonHttpResponseHandler{
		
		
		/**
		 * Creates a new dialog and stores it in the activity field; click_Store_ziti_HttpJson
		 * later shows that same dialog.
		 */
		@Override
		public void onStart() {
			super.onStart();
			myProgressDialog = new MyProgressDialog(CheckAddressActivity.this,"正在加载...");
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
			Log.i("店铺自提==============response---------->"+response);
			try {
				if(response.getInt("code") == 200){
					JSONObject data = response.getJSONObject("data");
					// Replaces the count and page total from any earlier load.
					totalCount = data.getInt("mall_count");
					// For example, a mall_count of 20 divides exactly and gives 2 pages, while 21
					// gives 3.
					if(totalCount % pageSize == 0)
						pageCount = totalCount / pageSize;
					else
						pageCount = totalCount / pageSize + 1;
					// The footer is added not selectable, so tapping it fires no item click; it is
					// removed again when no further page exists.
					if(pageIndex<pageCount && store_mention_store_listview.getFooterViewsCount()==0){
						store_mention_store_listview.addFooterView(loadMoreView, null, false);//添加底部视图
						loadMoreView.setVisibility(View.VISIBLE);
					} else if(store_mention_store_listview.getFooterViewsCount()>0){
						store_mention_store_listview.removeFooterView(loadMoreView);
					}
					// A missing list key throws JSONException and leaves the current rows
					// untouched.
					JSONArray listAry = data.getJSONArray("list");
					// The list an attached adapter shows is emptied, and the adapter told of it,
					// before nearList is replaced.
					if(storeAdapter != null){
						nearList.clear();
						storeAdapter.notifyDataSetChanged();
					}
					// A fresh list for page one; getMoreStoreJson appends to this same object.
					nearList = new ArrayList<Map<String,Object>>();
					for(int i = 0; i < listAry.length(); i++){
						JSONObject listObj = listAry.getJSONObject(i);
						Map<String, Object> nearMap = new HashMap<String,Object>();
						nearMap.put("mallID", listObj.getInt("mallID"));
						String mallName = listObj.getString("mallName");
						nearMap.put("mallName", mallName);
						String mallCode = listObj.getString("mallCode");
						nearMap.put("mallCode", mallCode);
						String provinceName = listObj.getString("provinceName");
						nearMap.put("provinceName", provinceName);
						String cityName = listObj.getString("cityName");
						nearMap.put("cityName", cityName);
						String countyName = listObj.getString("countyName");
						nearMap.put("countyName", countyName);
						String address = listObj.getString("address");
						nearMap.put("address", address);
						String business_time = listObj.getString("business_time");
						nearMap.put("business_time", business_time);
						String line = listObj.getString("line");
						nearMap.put("line", line);
						nearList.add(nearMap);
					}
					
					
					// With no stores, the previous adapter, now empty, and list layout are left in place.
					if(nearList.size()>0){
						// A new adapter wraps the new list, so later appends show through it.
						storeAdapter = new StoreAdapter(CheckAddressActivity.this, nearList);
						store_mention_store_listview.setAdapter(storeAdapter);
						store_mention_store_listview_layout.setVisibility(View.VISIBLE);
						
					}
				}else{
					// Any code other than 200 shows the server's message and keeps the previous
					// rows.
					Toast.makeText(CheckAddressActivity.this, response.getString("message"), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		@Override
		public void onFailure(int statusCode, Header[] headers,Throwable throwable, JSONArray errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			Log.i("获取附近门店错误解析===========errorResponse======="+ errorResponse);
		}
	}

	/**接受者广播*/
	class Receiver extends BroadcastReceiver{

		/**
		 * Runs on the main thread, so it can touch views directly.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only two actions are acted on; any other action is ignored.
			String action = intent.getAction();
			// Reloads the address list after another screen reports an address change.
			if(action.equals("com.jallero.shop.activitys.ShippingAddressActivity")){
				GetAddressInfo();
			} else if(action.equals("check_again")){
				// check_again switches to the pickup tab and loads the stores near the place stored
				// under WBDlocation, longitude and latitude.
				store_mention_location_txt.setText(storeHelper.getString("WBDlocation"));
				// Sets the tab state directly instead of calling onClick, so the store list
				// reloads even when pickup is already shown.
				selectFlag = 2;
				check_address_store_mention.setBackgroundColor(getResources().getColor(R.color.transparent));
				check_address_store_mention.setTextColor(getResources().getColor(R.color.detail_blue));
				check_address_home_delivery.setBackgroundColor(getResources().getColor(R.color.white));
				check_address_home_delivery.setTextColor(getResources().getColor(R.color.black));
				store_mention_layout.setVisibility(View.VISIBLE);
				home_delivery_layout.setVisibility(View.GONE);
				// Skips locating and reads the stored coordinates at once.
				requestObtainNearStore();
			}
		}
	}
	
	/**点击取货上门时返回的信息*/
	class click_SongHuoShangmen_HttpJson extends JsonHttpResponseHandler{

		
		/**
		 * Creates the dialog in the shared field, replacing any previous one.
		 */
		@Override
		public void onStart() {
			super.onStart();
			// Uses the dialog's constructor without a message.
			myProgressDialog = new MyProgressDialog(CheckAddressActivity.this);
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
			Log.i("点击送货上门时的返回数据==========response========" + response);
			try {
				// A non-200 answer shows the server's message and keeps the screen open.
				if(response.getInt("code") == 200){
					JSONObject data = response.getJSONObject("data");
					
					JSONObject deliver_Obj = data.getJSONObject("deliver");
					// The static result fields are set before the broadcast below, since the
					// broadcast carries no extras.
					zt_id = deliver_Obj.getInt("zt_id");
					mallID = deliver_Obj.getInt("mallID");
					mallName = deliver_Obj.getString("mallName");
					zt_name = deliver_Obj.getString("zt_name");
					custName = deliver_Obj.getString("custName");
					mobile = deliver_Obj.getString("mobile");
					// The delivery address is joined as province-city-county-street with "-".
					address = deliver_Obj.getString("provinceName") + "-" + deliver_Obj.getString("cityName") + "-" + deliver_Obj.getString("countyName") + "-" + deliver_Obj.getString("address");
					
					// 支付方式信息
					if(data.has("pay")){
						// payList is replaced only when the answer has pay; otherwise it keeps
						// whatever an earlier answer left in it.
						JSONArray pay_Ary = data.getJSONArray("pay");
						payList = new ArrayList<Map<String,Object>>();
						for(int i = 0; i < pay_Ary.length(); i++){
							JSONObject pay_Obj = pay_Ary.getJSONObject(i);
							Map<String, Object> payMap = new HashMap<String,Object>();
							payMap.put("pay_type_name", pay_Obj.getString("pay_type_name"));
							payMap.put("payTypeID", pay_Obj.getInt("payTypeID"));
							payMap.put("selected", pay_Obj.getInt("selected"));
							payList.add(payMap);
						}
					}
					
					
					// A missing checkoutData throws JSONException, in which case no broadcast is
					// sent and the screen stays.
					JSONObject checkoutData_Obj = data.getJSONObject("checkoutData");
					
					// A new entity each time, so readers never see fields left over from an
					// earlier choice.
					checkOutDataEntity = new CheckOutDataEntity();
					checkOutDataEntity.setBill_payable(checkoutData_Obj.getString("bill_payable"));
					checkOutDataEntity.setBill_totalPaid(checkoutData_Obj.getString("bill_totalPaid"));
					checkOutDataEntity.setBill_total_amount(checkoutData_Obj.getInt("bill_total_amount"));
					checkOutDataEntity.setBill_points_money(checkoutData_Obj.getString("bill_points_money"));
					checkOutDataEntity.setBill_balance_money(checkoutData_Obj.getString("bill_balance_money"));
					checkOutDataEntity.setBill_coupon_money(checkoutData_Obj.getString("bill_coupon_money"));
					checkOutDataEntity.setBill_subtract_money(checkoutData_Obj.getString("bill_subtract_money"));
					checkOutDataEntity.setDeliver_feePaid(checkoutData_Obj.getString("deliver_feePaid"));
					
					// The broadcast carries no extras; the result travels in the static fields set
					// above, so they must be filled before sendBroadcast.
					Intent intent = new Intent();
					intent.setAction("com.jallero.shop.activitys.CheckAddressActivity");
					sendBroadcast(intent);
					// Closing here ends the activity; onDestroy then unregisters the receiver and
					// stops any location client.
					finish();
					
				}else{
					Toast.makeText(CheckAddressActivity.this, response.getString("message"), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	/**点击店铺自提时返回的信息*/
	class click_Store_ziti_HttpJson extends JsonHttpResponseHandler{

		
		/**
		 * Shows the dialog already in the shared field instead of creating a new one.
		 */
		@Override
		public void onStart() {
			super.onStart();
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
			Log.i("点击店铺自提时返回数据==========response==========" + response);
			try {
				
				// A non-200 code is not reported here; the screen simply stays open.
				if(response.getInt("code") == 200){
					JSONObject data = response.getJSONObject("data");
					
					JSONObject deliver_Obj = data.getJSONObject("deliver");
					zt_id = deliver_Obj.getInt("zt_id");
					mallID = deliver_Obj.getInt("mallID");
					zt_name = deliver_Obj.getString("zt_name");
					mallName = deliver_Obj.getString("mallName");
					custName = deliver_Obj.getString("custName");
					mobile = deliver_Obj.getString("mobile");
					// The pickup address is taken as sent, not joined from its parts as in the
					// delivery handler.
					address = deliver_Obj.getString("address");
					
					// 支付方式信息
					if(data.has("pay")){
						JSONArray pay_Ary = data.getJSONArray("pay");
						payList = new ArrayList<Map<String,Object>>();
						for(int i = 0; i < pay_Ary.length(); i++){
							JSONObject pay_Obj = pay_Ary.getJSONObject(i);
							Map<String, Object> payMap = new HashMap<String,Object>();
							payMap.put("pay_type_name", pay_Obj.getString("pay_type_name"));
							payMap.put("payTypeID", pay_Obj.getInt("payTypeID"));
							payMap.put("selected", pay_Obj.getInt("selected"));
							payList.add(payMap);
						}
					}
					
					
					JSONObject checkoutData_Obj = data.getJSONObject("checkoutData");
					
					checkOutDataEntity = new CheckOutDataEntity();
					checkOutDataEntity.setBill_payable(checkoutData_Obj.getString("bill_payable"));
					checkOutDataEntity.setBill_totalPaid(checkoutData_Obj.getString("bill_totalPaid"));
					checkOutDataEntity.setBill_total_amount(checkoutData_Obj.getInt("bill_total_amount"));
					checkOutDataEntity.setBill_points_money(checkoutData_Obj.getString("bill_points_money"));
					checkOutDataEntity.setBill_balance_money(checkoutData_Obj.getString("bill_balance_money"));
					checkOutDataEntity.setBill_coupon_money(checkoutData_Obj.getString("bill_coupon_money"));
					checkOutDataEntity.setBill_subtract_money(checkoutData_Obj.getString("bill_subtract_money"));
					checkOutDataEntity.setDeliver_feePaid(checkoutData_Obj.getString("deliver_feePaid"));
					// Same hand-off as the delivery handler: statics first, then broadcast, then
					// finish.
					Intent intent = new Intent();
					intent.setAction("com.jallero.shop.activitys.CheckAddressActivity");
					sendBroadcast(intent);
					finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**滚动加载更多数据：请求数据并解析*/
	class getMoreStoreJson extends JsonHttpResponseHandler{
		
		/**
		 * Uses the footer as the loading indicator instead of a dialog.
		 */
		@Override
		public void onStart() {
			super.onStart();
			// Shown while the page loads and hidden in onFinish.
			loadMoreView.setVisibility(View.VISIBLE);
		}
		
		@Override
		public void onFinish() {
			super.onFinish();
			loadMoreView.setVisibility(View.GONE);
		}
		
		@Override
		public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			Log.i("附近门店滚动加载===========response========="+ response);
			try {
				if(response.getInt("code") == 200){
					JSONObject data = response.getJSONObject("data");
					// Recomputed from each page in case the server's count has changed.
					totalCount = data.getInt("mall_count");
					if(totalCount % pageSize == 0)
						pageCount = totalCount / pageSize;
					else
						pageCount = totalCount / pageSize + 1;
					if(pageIndex<pageCount && store_mention_store_listview.getFooterViewsCount()==0){
						store_mention_store_listview.addFooterView(loadMoreView, null, false);//添加底部视图
						loadMoreView.setVisibility(View.VISIBLE);
					} else if(store_mention_store_listview.getFooterViewsCount()>0){
						store_mention_store_listview.removeFooterView(loadMoreView);
					}
					JSONArray listAry = data.getJSONArray("list");
					// Each page is appended to the list the adapter holds.
					for(int i = 0; i < listAry.length(); i++){
						JSONObject listObj = listAry.getJSONObject(i);
						Map<String, Object> nearMap = new HashMap<String,Object>();
						nearMap.put("mallID", listObj.getInt("mallID"));
						String mallName = listObj.getString("mallName");
						nearMap.put("mallName", mallName);
						String mallCode = listObj.getString("mallCode");
						nearMap.put("mallCode", mallCode);
						String provinceName = listObj.getString("provinceName");
						nearMap.put("provinceName", provinceName);
						String cityName = listObj.getString("cityName");
						nearMap.put("cityName", cityName);
						String countyName = listObj.getString("countyName");
						nearMap.put("countyName", countyName);
						String address = listObj.getString("address");
						nearMap.put("address", address);
						String business_time = listObj.getString("business_time");
						nearMap.put("business_time", business_time);
						String line = listObj.getString("line");
						nearMap.put("line", line);
						// Appends to the list storeAdapter already holds.
						nearList.add(nearMap);
						Log.i("地址 ---------------------->" + nearList.get(i).get("mallName"));
						Log.i("地址 ---------------------->" + nearList.get(i).get("cityName"));
					}
					
					// One redraw after the whole page is appended.
					storeAdapter.notifyDataSetChanged();
				}else{
					// Steps back the page advanced in getSeconData, so the next idle scroll asks
					// for the same page again.
					pageIndex--;
					Toast.makeText(CheckAddressActivity.this, response.getString("message"), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public void onFailure(int statusCode, Header[] headers,Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			// A failed request also steps the page back, for the same retry.
			pageIndex--;
		}
	}

	/**设为默认地址*/
	private class setIsDefaultjSON extends JsonHttpResponseHandler {
		/**
		 * Any successful answer reloads, whatever its code.
		 */
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			Log.i("======设为默认地址请求成功====response===" + response);
			// Emptied and redrawn first so the old rows do not show while the reload runs; the
			// reload also recomputes oldDefaultIndex from the new flags.
			list.clear();
			adapter.notifyDataSetChanged();
			GetAddressInfo();
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			Log.i("======设为默认地址请求失败====errorResponse===" + errorResponse);
			Toast.makeText(CheckAddressActivity.this, "设置失败", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Receives the answer to the geocode started by an address tap; only forward geocoding is
	 * used.
	 */
	OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
	    public void onGetGeoCodeResult(GeoCodeResult result) {
	        // No usable result shows a toast and sends nothing, so the delivery choice is not
	        // made.
	        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {//没有找到检索结果
	        	Toast.makeText(CheckAddressActivity.this, "未找到结果", Toast.LENGTH_SHORT).show();

	        }else{//获取地理编码结果
	        	// Coordinates of the tapped address, in the map SDK's LatLng.
	        	LatLng addressTemp = result.getLocation();
	        	
				String delivery_address_longitude = addressTemp.longitude + "";
				String delivery_address_latitude = addressTemp.latitude + "";
				
				Log.i("点击送货上门时得到的经度====================="+ delivery_address_longitude);
				// Saved in storeHelper under the click_songhuo keys, which a store tap later
				// clears.
				storeHelper.setString("click_songhuo_long", delivery_address_longitude);
				storeHelper.setString("click_songhuo_latitu", delivery_address_latitude);
				
				Log.i("点击送货上门时得到的纬度======================"+ delivery_address_latitude);

				// Sends the delivery choice with these coordinates as strings.
				request_clickDeliceryAddress_HttpRequest(delivery_address_longitude, delivery_address_latitude);
	        } 
	    }
	    // Reverse geocoding is not requested here, so this does nothing.
	    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
	        
	    }
	};
	/**
	 * Set on each address tap to a new GeoCoder; null before the first tap.
	 */
	private GeoCoder mSearch = null;//地理编码搜索
}
