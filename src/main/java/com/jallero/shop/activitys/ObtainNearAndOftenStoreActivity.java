/*
 * Lets the user pick a store, either from a paged list of nearby stores or from a list of common
 * stores, and then records that choice. On start it fetches a notice text and picks one of three
 * ways to load the first page: a fresh location fix, a saved address with its coordinates, or an
 * unfiltered list sent with empty coordinates. Every reply is parsed into maps held in the shared
 * nearList, which StoreAdapter reads on each call, and scrolling to the end asks for further pages
 * through pageIndex, pageCount and overFlag. Tapping a row saves the store id and delivery flag,
 * may read a session id from WebView cookies, and sends the choice; a reply with code 200 saves
 * the store name and area, then opens HomeActivity. A broadcast with action "api" resets paging
 * and reloads the nearby list from the saved location.
 */
package com.jallero.shop.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
import com.jallero.conf.Log;
import com.jallero.core.ServiceRequest;
import com.jallero.core.StoreHelper;
import com.jallero.jinnong.R;
import com.jallero.pages.LoginPage;
import com.jallero.shop.activitys.layout.FlagTextView;
import com.jallero.shop.activitys.util.MyProgressDialog;
import com.jallero.shop.application.ShopApplication;
import com.jallero.shop.http.HttpUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.jallero.trade.User;
import com.jallero.util.Network;
import com.jallero.util.SaveUserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 *
 * 选门店界面控件带购物车
 *
 */
public class ObtainNearAndOftenStoreActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Set in onScroll to the index of the last visible row, footer included, and compared with
	 * totalCount to detect the end of the data.
	 */
	private int lastItem = 0; // 记录滑动过的item的最后位置
	/**
	 * Sent as "rp" with each page request, and used as the divisor when pageCount is worked out
	 * from the reply's count.
	 */
	private int pageSize = 10; // 每页显示的条数
	/**
	 * A 1-based page number. It goes back to 1 on a nearRadio click, an ofenRadio click or the
	 * "api" broadcast, and getSeconData raises it before each further page.
	 */
	private int pageIndex = 1; // 页索引
	/**
	 * Worked out as count divided by pageSize, rounded up. Further pages are requested only while
	 * pageIndex is below it, and the ofenRadio click sets it to 0 so that scrolling the common
	 * list never loads pages.
	 */
	private int pageCount;
	private int totalCount = 0; // 总记录数，通过分页返回的数据中获得
	private boolean emptyJingwei; // 第一页来自经纬度为空的门店列表时为true，加载更多沿用该列表
	/**
	 * Once true, the scroll listener neither loads pages nor checks again for the end. Only a
	 * nearRadio click and the "api" broadcast set it back to false; it starts as false and so is
	 * never null when unboxed.
	 */
	private Boolean overFlag = false;
	/**
	 * Set to true when ofenRadio is clicked while the saved userId is 0. The nearRadio and
	 * location_address_ll handlers read it to decide whether the empty placeholder stays.
	 */
	private boolean clickOfenStore=false;     //当选中ofenRadio按钮时，点击进去选择门店
	/**
	 * Stays null until nearRadio is clicked, and after that it is always "true".
	 * ObtainNearStoreJson uses it to choose between a progress dialog and the overlay progress
	 * layout.
	 */
	private String clicknearRadio; //当点击nearRadio按钮时，进去给一个是否加载的标识



 	protected int click_mallID;  //点击的商店Id


	/**
	 * 初始化fields
	 */
	//    weclome界面
	private LinearLayout onecome_hide;	//开始的未获取到经纬度时隐藏的
	/**
	 * Replaced on each call to againObtainLocation. It is stopped after the first non-null fix and
	 * again in onDestroy.
	 */
	private LocationClient locationClient;
	private String WDBAddress;	//通过baidu获得到的地址
	/**
	 * Held as strings. A location fix, the saved-location branch of initView or the broadcast
	 * receiver fills them; requestOfenUserStore and getSeconData send them, while
	 * requestObtainNearStore reads storeHelper directly.
	 */
	private String longitude; 	//获取到的经度
	private String latitude;	//获取到的纬度
	private LinearLayout my_address;		//点击直接选择地址所在LL
	private LinearLayout location_address_ll;
	private TextView detailed_tv;		//挪动时显示的地址
	private LinearLayout fresh_location;		//点击刷新位置定位所在LL


	//获取门店ListView
	private ListView nearOrofen_listview;		//ListView主体


	/**
	 * Filled by webinit from the PHPSESSID cookie. While it stays empty, every row click runs
	 * webinit again.
	 */
	private String sessionID;  //获取到的sessionId
	/**
	 * Each request method replaces it with a new instance; afterwards it serves only to log the
	 * parameters of the last request.
	 */
	private HttpUtils httpUtils;	//httpClient相关
	protected String click_is_send;	//当点击listitem时，判断是否有配送
	private StoreHelper storeHelper;		//给StoreHelper声明一个实例
	/**
	 * Shared by the three list parsers and StoreAdapter. The first-page and common-store parsers
	 * replace it wholesale, and getMoreStoreJson appends to it.
	 */
	public ArrayList<Map<String, Object>> nearList; 
	/**
	 * Created only when a reply holds at least one row. Until then it stays null and no adapter is
	 * set.
	 */
	private StoreAdapter storeAdapter; 	//获得门店的时候使用
	private RadioGroup radioGroup;
	private RadioButton nearRadio;
	private RadioButton ofenRadio;
	private LinearLayout title_two;
	private LinearLayout delete_title;    //title中删除的按钮
	private WebView myWebView;
	/**
	 * The footer row, inflated once in initView. addFooterView and removeFooterView always take
	 * this same instance, and getMoreStoreJson toggles its visibility.
	 */
	private View loadMoreView;	//加载更多
	/**
	 * Registered at the end of onCreate and unregistered in onDestroy.
	 */
	private RreshNearStoreBroadCast reshNearStoreBroadCast;



	//控件相关
	private LinearLayout location_error_linear;		//第一回进入定位失败所在LL
	private LinearLayout location_success;		//第一回进入定位成功所在LL
	private LinearLayout comestore_progerssBar;		//加载时旋转所在
	//ofenRadio没有门店加载空空如也时
	private LinearLayout empt_often_store;
	private LinearLayout distance_linear;		//距离的线性布局
	private LinearLayout comm_back;				//分享所在线性布局

	/**
	 * Order matters here: storeHelper is built before initView and GetLbsSettingHttp, since both
	 * read saved values from it, and the receiver is registered last.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.obtain_nearstore_or_oftenstore);
		ShopApplication.getApplicationInstance().addActivity(this);
		storeHelper = new StoreHelper(this);
		setTitleContent("示例商城"); // 设置中间题目
		initView();
		GetLbsSettingHttp();
		IntentFilter filter = new IntentFilter();
		// The receiver reacts to any broadcast that carries this action string.
		filter.addAction("api");
		reshNearStoreBroadCast = new RreshNearStoreBroadCast(); // 初始化对象
		registerReceiver(reshNearStoreBroadCast, filter);
	}

	/**
	 * 	跑马灯说明
	 */
	private void GetLbsSettingHttp() {
		// Asks scope mall.lbs.setting for the notice text and passes only the saved session id. If
		// building the request throws a JSONException, the trace is printed and explain_tv keeps
		// its layout text.
		try {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("session_id", storeHelper.getString("sessionId"));
			ServiceRequest serviceRequest = new ServiceRequest(this);
			serviceRequest.setParam(params);
			serviceRequest.setScope("mall.lbs.setting");

			// A local instance, so the httpUtils field is not replaced by this request.
			HttpUtils httpUtils = new HttpUtils(this);
			httpUtils.setHttpRequestURL();
			httpUtils.setHttpRequestParams(serviceRequest);
			httpUtils.get(new GetLbsSettingjson());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Assigned in initView, which onCreate runs before GetLbsSettingHttp, so the field is set
	 * before any reply can reach GetLbsSettingjson.
	 */
	private TextView explain_tv;



	/**
	 *	初始化控件
	 */
	private void initView() {
		// initView binds the views and registers the click listeners, starts the first store load
		// in one of three ways, and attaches the scroll and item listeners.
		comm_back = (LinearLayout) findViewById(R.id.comm_back);
		comm_back.setVisibility(View.GONE);
		explain_tv = (TextView) findViewById(R.id.explain_tv);    //跑马灯说明
		empt_often_store = (LinearLayout) findViewById(R.id.empt_often_store);		//ofenRadio没有门店加载空空如也时
		//最开始进去没定位成功
		location_error_linear = (LinearLayout) findViewById(R.id.location_error_linear);
		fresh_location= (LinearLayout) findViewById(R.id.fresh_location);
		fresh_location.setOnClickListener(this);
		my_address= (LinearLayout) findViewById(R.id.my_address);
		my_address.setOnClickListener(this);
		location_success = (LinearLayout) findViewById(R.id.location_success);
		location_address_ll= (LinearLayout) findViewById(R.id.location_address_ll);
		location_address_ll.setOnClickListener(this);
		detailed_tv = (TextView) findViewById(R.id.detailed_tv);

		comestore_progerssBar = (LinearLayout) findViewById(R.id.comestore_progerssBar);
		/**实现背景透明*/
		comestore_progerssBar.getBackground().setAlpha(210);
		onecome_hide = (LinearLayout) findViewById(R.id.onecome_hide);

		radioGroup=(RadioGroup) findViewById(R.id.radioGroup);
		nearRadio = (RadioButton) findViewById(R.id.nearRadio);	
		// Fake bold marks the active tab. nearRadio starts as the active one, and onClick swaps
		// the bold between the two buttons.
		nearRadio.getPaint().setFakeBoldText(true);
		nearRadio.setOnClickListener(this);
		ofenRadio = (RadioButton) findViewById(R.id.ofenRadio);
		ofenRadio.getPaint().setFakeBoldText(false);
		ofenRadio.setOnClickListener(this);


		//初始化附近门店选店的ListView
		nearOrofen_listview=(ListView) findViewById(R.id.nearOrofen_listview);
		// Inflated with a null parent, so it can be attached later as the list footer.
		loadMoreView = LayoutInflater.from(this).inflate(
				R.layout.look_more_data, null);

		//	获取定位的经纬度
		if (!TextUtils.isEmpty(getIntent().getStringExtra("homeCheckStore"))) {   //当首页点击选择门店时
			// A non-empty homeCheckStore extra always asks for a new fix, even when an address is
			// saved, but only while the network is connected; otherwise only a toast is shown.
			if (Network.isContented(this)) {
				againObtainLocation();   
			} else {
				Toast.makeText(ObtainNearAndOftenStoreActivity.this, "网络连接异常，请检查网络设置", Toast.LENGTH_SHORT).show();
			}
		}else if (!TextUtils.isEmpty(storeHelper.getString(
				"WBDlocation"))) {   //已经获取百度定位啦
			// A saved address means an earlier fix succeeded. Its saved coordinates are reused,
			// and no new fix is requested.
			onecome_hide.setVisibility(View.VISIBLE);
			location_success.setVisibility(View.VISIBLE);
			onecome_hide.setVisibility(View.VISIBLE);
			WDBAddress = storeHelper.getString(
					"WBDlocation");
			detailed_tv.setText(WDBAddress);   //百度定位获取的地址
			longitude = storeHelper.getString(
					"longitude");  //location.getLongitude()
			latitude = storeHelper.getString(
				"latitude");  //location.getLatitude()
			// Sends the coordinates from storeHelper, the same values that were just copied into
			// the fields.
			requestObtainNearStore();        //附近门店
		}else {
			// With no saved address, the unfiltered list is requested with empty coordinates and
			// emptyJingwei is set to true.
			Log.i("如果有选店的时候获取到的经纬度为null===========================");
			rquestObtainNearStore_empty_jingwei();							//已选选点时获取到的经纬度为空时可以请求
		}


		/*
		 * 下面是滑动监听设置
		 */
		nearOrofen_listview.setOnScrollListener(new AbsListView.OnScrollListener() {

			// 滑动监听事件
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads only when scrolling has stopped, the last visible position is the last row
				// (the footer counts as a row), overFlag is false and pages remain. For example,
				// count 23 gives pageCount 3, so pages 2 and 3 are fetched and then pageIndex 3
				// stops further loads.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						if (!overFlag) {
							if(pageIndex<pageCount){
								getSeconData();
							}
						}
					}

				}
			}
			// 滑动监听事件
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The footer is counted here as well. With totalCount 23, rows 0 to 22 are stores
				// and the footer sits at index 23, so lastItem reaches 23 when the footer comes
				// into view.
				lastItem = (firstVisibleItem + visibleItemCount) - 1;
				// 这里直接设置一下，当listview滚动到倒数第二项是加载又被触发了，所以要设置遍标志为
				// Boolean值来区分
				if (!overFlag) {   //不忙
					// Equality holds only once every row up to totalCount has been loaded and the
					// footer, or a row at that index, is visible. After that overFlag blocks both
					// this check and further loads.
					if (totalCount == lastItem) {   //总共记录数 相当于当前是最后一页 设置忙
						overFlag = true;
						// The toast and the removal happen only while the footer is still
						// attached. A first page that already held every row never added a footer,
						// so no toast is shown.
						if(nearOrofen_listview.getFooterViewsCount()!=0){
							Toast.makeText(ObtainNearAndOftenStoreActivity.this, "亲~,这是最后一页了,下面没有了。",
									Toast.LENGTH_SHORT).show();
							nearOrofen_listview.removeFooterView(loadMoreView);    //加载更多区域去掉
						}
					}
				}
			}
		});

		//ListView 增加监听
		nearOrofen_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The footer was added as not selectable, so each click that reaches this listener
				// is on a store row whose map comes from nearList.
				Map<String, Object> map = (Map<String, Object>) parent
						.getItemAtPosition(position);
				click_is_send = map.get("is_send") // 当点击listitem时，判断是否有配送
						.toString();
				// mallID is stored in the map as an Integer and passes through its string form
				// here.
				click_mallID = Integer.parseInt(map.get("mallID").toString());  
				// Both values are saved before the choose request is sent, so they remain even
				// when its reply code is not 200.
				storeHelper.setString("is_send", click_is_send);
				storeHelper.setInteger("mallID", click_mallID);
				// webinit runs before the choose request is sent. Its syncCookie writes the store
				// name saved by the previous successful choice, because this choice's name is
				// saved only when its reply arrives.
				if (TextUtils.isEmpty(sessionID)) {
					webinit();
				}
				requestClickStore();				//请求点击的门店
			}
		});



		delete_title = (LinearLayout) findViewById(R.id.delete_title);
		delete_title.setOnClickListener(this);
		title_two = (LinearLayout) findViewById(R.id.title_two);   //点击加号时滚动出现的部分

	}


	//进入获取门店时点击的门店
	class ClickStoreJson extends JsonHttpResponseHandler {
		/**
		 * Created in onStart and cancelled in onFinish, so a dialog is shown for each request.
		 */
		private MyProgressDialog myProgressDialog;

		@Override
		public void onStart() {
			super.onStart();
			myProgressDialog = new MyProgressDialog(ObtainNearAndOftenStoreActivity.this, "正在加载...");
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
			Log.i("所点击的门店=========response==========" + response);
			try {
				// On code 200 the store name and mallareaID are saved, "shopIsChange" is broadcast
				// and checkBtn is set, and only then does the screen move to HomeActivity and
				// close. Any other code only shows the server message.
				if (response.getInt("code") == 200) {
					JSONObject data = response.getJSONObject("data");
					storeHelper.setString("ClickMallName", data.getString("mallName"));
					storeHelper.setInteger("mallareaID", data.getInt("mallareaID"));
					// Sent before this activity finishes. Any receiver registered for
					// "shopIsChange" sees the new values, which were saved just before.
					sendBroadcast(new Intent("shopIsChange"));
					// 选店成功后，就将checkBtn设置为1
					storeHelper.setInteger("checkBtn", 1);

					Intent intent = new Intent();
					intent.setClass(ObtainNearAndOftenStoreActivity.this,
							com.jallero.shop.activitys.HomeActivity.class);
					startActivity(intent);
					finish();
				} else {
					Toast.makeText(ObtainNearAndOftenStoreActivity.this,response.getString("message"), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}






	/**
	 * 	当选店的时候获取到的经纬度为空时可以请求此
	 */
	private void rquestObtainNearStore_empty_jingwei() {
		// Set before the request so that getSeconData keeps asking mall.mall.getList with empty
		// coordinates; requestObtainNearStore clears it again.
		emptyJingwei = true;
		try {
			ServiceRequest serviceRequest = new ServiceRequest(this);
			serviceRequest.setScope("mall.mall.getList");
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("config_id", 1);
			params.put("longitude","");
			params.put("latitude","");
			// Sends the current pageIndex, which has not been reset here.
			params.put("page", pageIndex);
			params.put("rp", pageSize);
			params.put("session_id", storeHelper.getString("sessionId"));
			serviceRequest.setParam(params);

			httpUtils = new HttpUtils(this);
			httpUtils.setHttpRequestURL();
			httpUtils.setHttpRequestParams(serviceRequest);
			// Shares the nearby handler, so this reply is parsed the same way, reading count and
			// list from data and replacing nearList.
			httpUtils.get(new ObtainNearStoreJson());
			Log.i("如果Welcome页获取的经纬度为null,请求参数===params=====" + httpUtils.getHttpRequestParams());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/***
	 * 	点击的门店选择的参数
	 */
	private void requestClickStore() {
		// Sends the click_mallID and click_is_send values set by the item click, together with the
		// user id from LoginPage. ClickStoreJson handles the reply.
		try {
			ServiceRequest serviceRequest = new ServiceRequest(this);
			serviceRequest.setScope("mall.lbs.choose");
			Map<String, Object> params = new HashMap<String, Object>();

			params.put("pcustID", LoginPage.getUserid(this));
			params.put("mallID", click_mallID);
			params.put("config_id", 1);
			params.put("is_send", click_is_send);
			params.put("session_id",  storeHelper.getString("sessionId"));
			serviceRequest.setParam(params);

			httpUtils = new HttpUtils(this);
			httpUtils.setHttpRequestURL();
			httpUtils.setHttpRequestParams(serviceRequest);
			httpUtils.get(new ClickStoreJson());
			Log.i("所点击门店的请求参数====parmas===="
					+ httpUtils.getHttpRequestParams());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering here pairs with the registration in onCreate. The location client exists
		// only after againObtainLocation, hence the null check.
		unregisterReceiver(reshNearStoreBroadCast);
		if (locationClient != null) {
			locationClient.stop();
		}
	}

	/**
	 * 获取常用门店接口
	 *  
	 */
	private void requestOfenUserStore() {  
		// Asks scope mall.lbs.used without page or rp, so the whole common list comes in one
		// reply. It sends the longitude and latitude fields, which stay null until a fix, the
		// saved-location branch or the receiver sets them.
		try {
			ServiceRequest serviceRequest = new ServiceRequest(this);
			serviceRequest.setScope("mall.lbs.used");
			Map<String, Object> params = new HashMap<String, Object>();
			Log.i("常用门店获得======userId==========="+LoginPage.getUserid(this));

			params.put("pcustID", LoginPage.getUserid(this));
			params.put("config_id", 1);
			params.put("longitude", longitude);    
			params.put("latitude", latitude);
			params.put("session_id", storeHelper.getString("sessionId"));
			serviceRequest.setParam(params);

			httpUtils = new HttpUtils(this);
			httpUtils.setHttpRequestURL();
			httpUtils.setHttpRequestParams(serviceRequest);
			httpUtils.get(new OfenUserStoreJson());

			Log.i("获取常用门店的请求参数=======================" + httpUtils.getHttpRequestParams());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/***
	 * ofenRadio请求相关数据成功之后的数据的解析的，获得到常用门店的请求
	 */
	class OfenUserStoreJson extends JsonHttpResponseHandler {
		/**
		 * Created in onStart and cancelled in onFinish.
		 */
		private MyProgressDialog myProgressDialog;

		@Override
		public void onStart() {
			super.onStart();
			myProgressDialog = new MyProgressDialog(ObtainNearAndOftenStoreActivity.this, "正在加载...");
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
			Log.i("获得常用门店=========response==============" + response);
			// The list is recreated before the code check, so a non-200 reply leaves nearList
			// empty while the old adapter stays attached; that adapter is told of it.
			nearList = new ArrayList<Map<String, Object>>(); // 新建一个list
			if (storeAdapter != null) {
				storeAdapter.notifyDataSetChanged();
			}
			try {
				// Each entry becomes a map with the same keys the nearby parsers use, so
				// StoreAdapter can bind both lists the same way.
				if (response.getInt("code") == 200) {
					JSONArray data = response.getJSONArray("data");
					for (int i = 0; i < data.length(); i++) {
						JSONObject listObj = data.getJSONObject(i);
						Map<String, Object> nearMap = new HashMap<String, Object>();
						int mallID = listObj.getInt("mallID");    //门店Id
						nearMap.put("mallID", mallID);
						String mallName = listObj.getString("mallName");  //门店名称
						nearMap.put("mallName", mallName);
						String mallCode = listObj.getString("mallCode"); //门店编号
						nearMap.put("mallCode", mallCode);
						String provinceName = listObj.getString("provinceName"); //省名
						nearMap.put("provinceName", provinceName);
						String cityName = listObj.getString("cityName");   //市名
						nearMap.put("cityName", cityName);
						String countyName = listObj.getString("countyName"); //区名
						nearMap.put("countyName", countyName);
						String address = listObj.getString("address");   //地址
						nearMap.put("address", address);
						String mention = listObj.getString("mention");  //是否有自提
						nearMap.put("mention", mention);
						String is_send = listObj.getString("is_send");  //是否有送货
						nearMap.put("is_send", is_send);
						String business_start_time = listObj.getString("business_start_time");   //营业开始时间
						nearMap.put("business_start_time", business_start_time);
						String business_end_time = listObj.getString("business_end_time");   //营业结束时间
						nearMap.put("business_end_time", business_end_time);
						String phone = listObj.getString("phone");   //联系电话
						nearMap.put("phone", phone);
						String send_distance = listObj.getString("send_distance");  //送货范围
						nearMap.put("send_distance", send_distance);
						nearMap.put("line_distance", "");
						String line = listObj.getString("line");				//线路
						nearMap.put("line", line); 
						// Each tag becomes a map of four strings: tag_name, bg_color, word_color
						// and border_color. The whole list is stored under "colorList" for
						// StoreAdapter.
						JSONArray mall_tags_ary = listObj.getJSONArray("mall_tags");		//不固定的门店显示的内容
						List<Map<String, Object>> colorList = new ArrayList<Map<String, Object>>();
						for (int j = 0; j < mall_tags_ary.length(); j++) {
							Map<String, Object> colorMap = new HashMap<String, Object>();					//解析颜色
							JSONObject mall_tags_obj = mall_tags_ary.getJSONObject(j);
							String tag_name = mall_tags_obj.getString("tag_name");
							colorMap.put("tag_name",tag_name);
							String bg_color = mall_tags_obj.getString("bg_color");
							Log.i("当滚动时背景颜色==============================="+bg_color);
							colorMap.put("bg_color",bg_color);
							String word_color = mall_tags_obj.getString("word_color");
							colorMap.put("word_color",word_color);
							String border_color = mall_tags_obj.getString("border_color");
							colorMap.put("border_color",border_color);
							colorList.add(colorMap);
						}
						nearMap.put("colorList", colorList);
						nearList.add(nearMap);
					}
					// With zero rows the new adapter is not created, so the empty nearList stays
					// on the adapter already set, and the empty placeholder is not shown here.
					if(nearList.size()>0){     		
						storeAdapter = new StoreAdapter();
						// Mode 2 hides the distance block on every row. Common-store replies carry
						// no line_distance, so the rows hold an empty one.
						storeAdapter.setNearOfofen(2);	//用来不显示距离
						nearOrofen_listview.setAdapter(storeAdapter);
					}	
				} else {
					Toast.makeText(ObtainNearAndOftenStoreActivity.this, response.getString("message"), Toast.LENGTH_SHORT).show();

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 周边门店接口
	 * 用于加载更多
	 */
	private void getSeconData() { 
		// Called only from the scroll listener, once the first page has set pageCount.
		try {
			// pageIndex is advanced before the request is sent and is stepped back if the request
			// fails.
			pageIndex++;
			ServiceRequest serviceRequest = new ServiceRequest(this);
			// emptyJingwei was set by whichever first-page request ran last, and it decides both
			// the scope and whether the coordinates are blanked.
			serviceRequest.setScope(emptyJingwei ? "mall.mall.getList" : "mall.lbs.nearby");
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("config_id", 1);
			params.put("longitude", emptyJingwei ? "" : longitude);    
			params.put("latitude", emptyJingwei ? "" : latitude);
			params.put("page", pageIndex);
			params.put("rp", pageSize);
			params.put("session_id", storeHelper.getString("sessionId"));
			serviceRequest.setParam(params);

			httpUtils = new HttpUtils(this);
			httpUtils.setHttpRequestURL();
			httpUtils.setHttpRequestParams(serviceRequest);
			// Later pages come from the same scope, with the same coordinates, as page 1.
			httpUtils.get(new getMoreStoreJson());

			Log.i("附近门店滚动加载请求参数=======================" + httpUtils.getHttpRequestParams());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the footer for the length of the request, and appends the rows of a further page to
	 * nearList.
	 */
	class getMoreStoreJson extends JsonHttpResponseHandler{
		@Override
		public void onStart() {
			super.onStart();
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
			Log.i("附近门店滚动加载===========response========="+response);

			try {
				// Rows are appended, never replaced, so the list grows by up to pageSize rows per
				// page.
				if (response.getInt("code") == 200) {
					JSONObject data = response.getJSONObject("data");
					JSONArray listAry = data.getJSONArray("list");
					for (int i = 0; i < listAry.length(); i++) {
						JSONObject listObj = listAry.getJSONObject(i);
						Map<String, Object> nearMap = new HashMap<String, Object>();
						int mallID = listObj.getInt("mallID");
						nearMap.put("mallID", mallID);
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
						String mention = listObj.getString("mention");
						nearMap.put("mention", mention);
						String is_send = listObj.getString("is_send");
						nearMap.put("is_send", is_send);
						String business_start_time = listObj.getString("business_start_time");
						nearMap.put("business_start_time", business_start_time);
						String business_end_time = listObj.getString("business_end_time");
						nearMap.put("business_end_time", business_end_time);
						String phone = listObj.getString("phone");
						nearMap.put("phone", phone);
						String line_distance = listObj.getString("line_distance");
						nearMap.put("line_distance", line_distance);
						String send_distance = listObj.getString("send_distance");
						nearMap.put("send_distance", send_distance);
						String line = listObj.getString("line");				//线路
						nearMap.put("line", line); 
						JSONArray mall_tags_ary = listObj.getJSONArray("mall_tags");		//不固定的门店显示的内容
						List<Map<String, Object>> colorList = new ArrayList<Map<String, Object>>();
						for (int j = 0; j < mall_tags_ary.length(); j++) {
							Map<String, Object> colorMap = new HashMap<String, Object>();					//解析颜色
							JSONObject mall_tags_obj = mall_tags_ary.getJSONObject(j);
							String tag_name = mall_tags_obj.getString("tag_name");
							colorMap.put("tag_name",tag_name);
							String bg_color = mall_tags_obj.getString("bg_color");
							colorMap.put("bg_color",bg_color);
							String word_color = mall_tags_obj.getString("word_color");
							colorMap.put("word_color",word_color);
							String border_color = mall_tags_obj.getString("border_color");
							colorMap.put("border_color",border_color);
							colorList.add(colorMap);
						}
						nearMap.put("colorList", colorList);
						nearList.add(nearMap);
					}
					// Refreshes the adapter set by the first page. That page had rows, since a
					// further page is requested only when pageCount is above 1.
					storeAdapter.notifyDataSetChanged();
				}else {
					// A non-200 code also steps the page back, so the next idle scroll at the
					// bottom asks for the same page again.
					pageIndex--;
					Toast.makeText(ObtainNearAndOftenStoreActivity.this,response.getString("message"), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			// A transport failure steps back in the same way.
			pageIndex--;
		}
	}

	/**
	 *	 周边门店接口
	 */
	private void requestObtainNearStore() {
		// Clears the flag so that further pages use mall.lbs.nearby. The coordinates are read from
		// storeHelper, not from the fields.
		emptyJingwei = false;
		try {
			ServiceRequest serviceRequest = new ServiceRequest(this);
			serviceRequest.setScope("mall.lbs.nearby");

			Map<String, Object> params = new HashMap<String, Object>();
			params.put("config_id", 1);
			params.put("longitude", storeHelper.getString(
					"longitude"));  //location.getLongitude()
			params.put("latitude", storeHelper.getString("latitude"));  //location.getLatitude()
			params.put("page", pageIndex);
			params.put("rp", pageSize);
			params.put("session_id", storeHelper.getString("sessionId"));
			serviceRequest.setParam(params);

			httpUtils = new HttpUtils(this);
			httpUtils.setHttpRequestURL();
			httpUtils.setHttpRequestParams(serviceRequest);
			httpUtils.get(new ObtainNearStoreJson());

			Log.i("获取附近门店的请求参数=======================" + httpUtils.getHttpRequestParams());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取附近门店请求成功的解析数据  
	 *
	 */
	@SuppressWarnings({ "deprecation" })
	class ObtainNearStoreJson extends JsonHttpResponseHandler {
		// Set only in the clicknearRadio branch of onStart, and cancelled in the matching branch
		// of onFinish.
		private MyProgressDialog myProgressDialog;

		@Override
		public void onStart() {
			super.onStart();
			//因为在oncreat（）方法中就请求啦门店的请求，所以用来判断，用来一开始就加载和失败还点的分别
			if (!TextUtils.isEmpty(clicknearRadio)) {   //当点击nearRadio按钮时，进去给一个是否加载的标识
				// clicknearRadio only ever holds "true" once it is set, so every request after a
				// nearRadio click shows the dialog.
				if (clicknearRadio.equals("true")) {
					myProgressDialog = new MyProgressDialog(ObtainNearAndOftenStoreActivity.this, "正在加载...");
					myProgressDialog.show();
				}
			} else {
				// The overlay covers the load started before any nearRadio click, and that
				// includes loads started by a location fix or by the broadcast.
				comestore_progerssBar.setVisibility(View.VISIBLE);
				nearOrofen_listview.setVisibility(View.VISIBLE);
			}
		}   
		@Override
		public void onFinish() {
			super.onFinish();
			if (!TextUtils.isEmpty(clicknearRadio)) {
				if (clicknearRadio.equals("true")) {
					myProgressDialog.cancel();
				}
			} else {
				comestore_progerssBar.setVisibility(View.GONE);
			}
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			Log.i("附近门店response==================" + response);

			try {
				// A non-200 code leaves nearList, the adapter and the footer as they were, and
				// only shows the message.
				if (response.getInt("code") == 200) {
					nearOrofen_listview.setVisibility(View.VISIBLE);
					JSONObject data = response.getJSONObject("data");
					// Example: count 23 gives 23 % 10 = 3, so pageCount = 2 + 1 = 3; count 20
					// gives 2; count 0 gives 0.
					totalCount = data.getInt("count");
					if(totalCount % pageSize == 0){
						pageCount = totalCount / pageSize ;
					}else {
						pageCount =  (totalCount / pageSize )+ 1;
					}

					// The footer is added only while pages remain and it is not already attached.
					// Otherwise an attached footer is removed, so a single-page result shows no
					// footer.
					if (pageIndex < pageCount && nearOrofen_listview.getFooterViewsCount() == 0) {
						nearOrofen_listview.addFooterView(loadMoreView, null, false);    //ListView底部加载更多
						loadMoreView.setVisibility(View.VISIBLE);
					}else if (nearOrofen_listview.getFooterViewsCount() > 0) {
						nearOrofen_listview.removeFooterView(loadMoreView);
					}
					JSONArray listAry = data.getJSONArray("list");
					// nearList is replaced on every first-page response. StoreAdapter reads the
					// outer field on each call, so replacing the field changes what an existing
					// adapter shows, and that adapter is told of it.
					nearList = new ArrayList<Map<String, Object>>();
					if (storeAdapter != null) {
						storeAdapter.notifyDataSetChanged();
					}
					for (int i = 0; i < listAry.length(); i++) {
						JSONObject listObj = listAry.getJSONObject(i);
						Map<String, Object> nearMap = new HashMap<String, Object>();
						int mallID = listObj.getInt("mallID");
						nearMap.put("mallID", mallID);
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
						String mention = listObj.getString("mention");        
						nearMap.put("mention", mention);
						//判断是否有送货
						String is_send = listObj.getString("is_send");
						nearMap.put("is_send", is_send);
						String business_start_time = listObj.getString("business_start_time");   //营业开始时间
						nearMap.put("business_start_time", business_start_time);
						String business_end_time = listObj.getString("business_end_time");        
						nearMap.put("business_end_time", business_end_time);
						String phone = listObj.getString("phone");        
						nearMap.put("phone", phone);
						String line_distance = listObj.getString("line_distance");        
						nearMap.put("line_distance", line_distance);
						String send_distance = listObj.getString("send_distance");        
						nearMap.put("send_distance", send_distance);
						String line = listObj.getString("line");				//线路
						nearMap.put("line", line); 
						JSONArray mall_tags_ary = listObj.getJSONArray("mall_tags");		//不固定的门店显示的内容
						List<Map<String, Object>> colorList = new ArrayList<Map<String, Object>>();
						for (int j = 0; j < mall_tags_ary.length(); j++) {
							Map<String, Object> colorMap = new HashMap<String, Object>();					//解析颜色
							JSONObject mall_tags_obj = mall_tags_ary.getJSONObject(j);
							String tag_name = mall_tags_obj.getString("tag_name");
							colorMap.put("tag_name",tag_name);
							String bg_color = mall_tags_obj.getString("bg_color");
							colorMap.put("bg_color",bg_color);
							String word_color = mall_tags_obj.getString("word_color");
							colorMap.put("word_color",word_color);
							String border_color = mall_tags_obj.getString("border_color");
							colorMap.put("border_color",border_color);
							colorList.add(colorMap);
						}
						nearMap.put("colorList", colorList);
						nearList.add(nearMap);
					}

					// The new adapter keeps its default mode of 1, so the distance block is shown.
					// An empty reply leaves the emptied list on the old adapter.
					if(nearList.size()>0){   		
						storeAdapter = new StoreAdapter();
						nearOrofen_listview.setAdapter(storeAdapter);
					}	
				} else {
					Toast.makeText(ObtainNearAndOftenStoreActivity.this,response.getString("message"), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONArray errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			Log.i("获取附近门店错误解析===========errorResponse======="
					+ errorResponse);
		}
	}

	//自定义Adapter
	class StoreAdapter extends BaseAdapter {
		/**
		 * Only 2 changes anything: with 2 the distance block is hidden, and any other value shows
		 * it.
		 */
		private int nearOfofen=1;      //1为附近门店，2为常用门店，1用来显示距离的，2来隐藏, 

		public void setNearOfofen(int nearOfofen) {
			this.nearOfofen = nearOfofen;
		}

		public int getNearOfofen() {
			return nearOfofen;
		}

		@Override
		public int getCount() {
			// Reads the outer nearList on every call, so whichever list the field holds now
			// decides the rows.
			return nearList.size();
		}

		@Override
		public Object getItem(int position) {
			return nearList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows keep their ViewHolder in the tag, so findViewById runs only once for
			// each inflated row.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(ObtainNearAndOftenStoreActivity.this).inflate(R.layout.obtain_store_listview_item, null);
				holder.storeName = (TextView) convertView.findViewById(R.id.storeName);
				holder.delivery= (FlagTextView) convertView.findViewById(R.id.delivery);
				holder.ziti= (FlagTextView) convertView.findViewById(R.id.ziti);
				holder.openTime = (TextView) convertView.findViewById(R.id.openTime);			//营业字样
				holder.detaile_time = (TextView) convertView.findViewById(R.id.detaile_time);			//具体时间
				holder.storeAddress = (TextView) convertView.findViewById(R.id.storeAddress);
				holder.distance_linear= (LinearLayout) convertView.findViewById(R.id.distance_linear);       //显示距离的LL
				holder.distance_image = (ImageView) convertView.findViewById(R.id.distance_image);
				holder.distance_tv = (TextView) convertView.findViewById(R.id.distance_tv);
				holder.cutOffline = convertView.findViewById(R.id.cutOffline);		//下面有划线的盒子
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Set on every bind, because a recycled row may come from a list shown in the other
			// mode.
			if (nearOfofen == 2) {
				holder.distance_linear.setVisibility(View.GONE);
			}else {
				holder.distance_linear.setVisibility(View.VISIBLE);			
			}
			// Each key read here is put in the map by every parser, with common-store rows holding
			// an empty line_distance, so toString is called on values the parsers always set.
			holder.storeName.setText(nearList.get(position).get("mallName")   //商店的名字
					.toString());
			holder.detaile_time.setText(nearList.get(position).get("business_start_time")		//营业时间
					.toString()+"-"+
					nearList.get(position).get("business_end_time")
					.toString());
			holder.storeAddress.setText(nearList.get(position).get("address")   //商店地址
					.toString());
			holder.distance_tv.setText(nearList.get(position).get("line_distance")  //线路距离
					.toString());
			List<Map<String, Object>> colorList;
			colorList = (List<Map<String, Object>>) nearList.get(position).get("colorList");
			// Only the first two tags are shown: tag 0 goes on the delivery flag and tag 1 on the
			// pickup flag. Any further tags are ignored, and a flag without a tag is hidden.
			holder.delivery.setVisibility(colorList.size() > 0 ? View.VISIBLE : View.GONE);
			holder.ziti.setVisibility(colorList.size() > 1 ? View.VISIBLE : View.GONE);
			// The loop runs over every tag, but only indices 0 and 1 touch a view.
			for(int i=0;i<colorList.size();i++){
				if (i==0) {
					holder.delivery.setFlag(colorList.get(i).get("tag_name")
							.toString(), colorList.get(i).get("word_color").toString(), colorList.get(i).get("border_color").toString(), colorList.get(i).get("bg_color")
							.toString());
				}else if (i==1) {
					holder.ziti.setFlag(colorList.get(i).get("tag_name")
							.toString(), colorList.get(i).get("word_color").toString(), colorList.get(i).get("border_color").toString(), colorList.get(i).get("bg_color")
							.toString());
				}
			}
			return convertView;
		}

		/**
		 * Holds the child views of one row so that getView can bind them without looking them up
		 * again.
		 */
		class ViewHolder {
			TextView storeName;         //商店名字
			FlagTextView delivery;		//配送FlagTextView
			FlagTextView ziti;			//自提FlagTextView
			TextView openTime;			//营业字样
			TextView detaile_time;		//具体营业时间
			TextView storeAddress;		//门店详细地址
			LinearLayout distance_linear;    //距离线性布局
			ImageView distance_image;		//距离图片
			TextView distance_tv;		//距离文字
			View cutOffline;			//划线
		}
	}

	//初始化好相关数据之后调用的OnClick方法
	@Override
	public void onClick(View v) {
		// Created on every click, but only the two address cases use it.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.nearRadio://附近门店
			nearRadio.getPaint().setFakeBoldText(true);
			ofenRadio.getPaint().setFakeBoldText(false);
			// Clears the end-of-data flag and restarts at page 1. The footer is removed here and
			// added back by the reply if more pages remain.
			overFlag = false;
			clicknearRadio = "true";		//点击nearRadio,加载进度显示
			pageIndex=1;
			nearOrofen_listview.removeFooterView(loadMoreView);
			if (!TextUtils.isEmpty(String.valueOf(clickOfenStore))) {
				if (clickOfenStore) {
					Log.i("如果获取的经纬度为空所走的方法===================================");
					empt_often_store.setVisibility(View.GONE);
				}
			}
			// Chooses the request by the saved latitude: an empty one leads to the unfiltered
			// list, and any other value to the nearby list.
			if (TextUtils.isEmpty(storeHelper.getString("latitude"))) {
				rquestObtainNearStore_empty_jingwei(); 			//当选店的时候获取到的经纬度为空是请求此方法 - 附近门店
			} else {
				requestObtainNearStore(); 						//附近门店
			}
			break;
		case R.id.ofenRadio://常用门店
			nearRadio.getPaint().setFakeBoldText(false);
			ofenRadio.getPaint().setFakeBoldText(true);
			// pageCount is set to 0, so pageIndex 1 < 0 is false and scrolling never loads pages
			// while the common list is shown.
			pageIndex = 1;
			pageCount = 0;
			nearOrofen_listview.removeFooterView(loadMoreView);   //当点击ofenRadio,不显示加载更多
			// A saved userId of 0 shows the empty placeholder and hides the list instead of
			// sending a request.
			if (storeHelper.getInteger("userId") != 0) {
				requestOfenUserStore(); 
			} else {
				empt_often_store.setVisibility(View.VISIBLE);
				nearOrofen_listview.setVisibility(View.GONE);
				clickOfenStore = true;
			}
			break;
		case R.id.delete_title:     //点击title中删除按钮，把title删掉
			title_two.setVisibility(View.GONE);
			break;

		case R.id.fresh_location://第一回进入判断没有定位刷新位置（再获取一次百度定位的经纬度）
			// The same network check as the homeCheckStore path in initView.
			if (Network.isContented(this)) {
				againObtainLocation();
			} else {
				Toast.makeText(ObtainNearAndOftenStoreActivity.this, "网络连接异常，请检查网络设置", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.my_address://第一回进入判断没有定位直接选择地址到选择地址界面
			// Both address cases pass "activity_name" = "Obtain" to the selection screen.
			intent.putExtra("activity_name", "Obtain");
			intent.setClass(this, LocationError_SelectionActivity.class);
			startActivity(intent);
			break;
		case R.id.location_address_ll://选择其他地址
			// Hides the footer view and sets the placeholder from clickOfenStore, which it then
			// clears, before opening the selection screen.
			loadMoreView.setVisibility(View.GONE);
			if (clickOfenStore) {
				empt_often_store.setVisibility(View.VISIBLE);
				clickOfenStore = false;
			}else {
				empt_often_store.setVisibility(View.GONE);
			}
			intent.putExtra("activity_name", "Obtain");
			intent.setClass(this, LocationError_SelectionActivity.class);
			startActivity(intent);
			break;																					
		}
	}

	//第一回进入刷新定位methed
	private void againObtainLocation() {
		// A new client and listener are created on every call. A client still waiting for a fix
		// is stopped first.
		if (locationClient != null) {
			// Stopping first keeps a client that is still waiting for a fix from reporting after
			// it has been replaced.
			locationClient.stop();
		}
		locationClient = new LocationClient(this);
		locationClient.registerLocationListener(new MyLocationListener());
		LocationClientOption option = new LocationClientOption();
		option.setIsNeedAddress(true);   
		option.setOpenGps(true);  
		// Asks for results in the bd09ll coordinate type, so the saved longitude and latitude use
		// that system.
		option.setCoorType("bd09ll");      //返回的定位结果是百度经纬度
		// Asks for a result every 1000 ms. The listener stops the client after the first non-null
		// fix, so a successful fix leads to one store request.
		option.setScanSpan(1000);  
		locationClient.setLocOption(option); 
		comestore_progerssBar.setVisibility(View.VISIBLE);//加载的时候转
		location_error_linear.setVisibility(View.GONE);	//当有加载的时候就隐藏定位失败模块
		location_success.setVisibility(View.VISIBLE);  //定位成功模块显示
		// Tapping the success block also goes through onClick, where its id matches none of the
		// cases.
		location_success.setOnClickListener(this);
		locationClient.start();
	}
	// 实现实位回调监听
	class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null result shows the error block and leaves the client running, so the periodic
			// requests carry on.
			if (location == null) {
				location_error_linear.setVisibility(View.VISIBLE);
				location_success.setVisibility(View.GONE);
			}else {
				// The city, the address and both coordinates are saved, so initView and the
				// receiver can reuse them later without a new fix.
				storeHelper.setString(
						"WcityName", location.getCity());  //百度定位的城市
				String detailAddress = location.getAddrStr();
				detailed_tv.setText(detailAddress);  //百度获取的动态 详细地址	
				storeHelper.setString(
						"WBDlocation", detailAddress);
				location_success.setVisibility(View.VISIBLE);
				location_error_linear.setVisibility(View.GONE);
				onecome_hide.setVisibility(View.VISIBLE);
				longitude = String.valueOf(location.getLongitude());  //百度获取的经度
				latitude = String.valueOf(location.getLatitude());
				storeHelper.setString(
						"longitude", longitude);  
				storeHelper.setString(
						"latitude", latitude);  
				// Stops further callbacks before the store request is sent.
				locationClient.stop();
				// An empty address string leads to the unfiltered list, even though coordinates
				// were just saved.
				if(TextUtils.isEmpty(detailAddress)){
					rquestObtainNearStore_empty_jingwei();   //第一次进入时刷新位置就走这个，动态定位
				}else {
					requestObtainNearStore();								//附近门店
				}	
			}
		}
	}

	/**
	 * Divides by the display density and rounds half up for positive values. For example, 45 px at
	 * density 2.0 gives 22.5 + 0.5 = 23.
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * Reacts to broadcasts with action "api" while this activity is alive.
	 */
	class RreshNearStoreBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// setChecked only checks the button and does not run onClick, so the bold text and
			// clicknearRadio stay as they were.
			nearRadio.setChecked(true);
			pageIndex = 1;   //当bus发生广播重新请求数据的时候，置对应的为初始值
			overFlag = false;
			// The list stays hidden until a nearby reply with code 200 makes it visible again.
			nearOrofen_listview.setVisibility(View.GONE);
			empt_often_store.setVisibility(View.GONE);    //当第一次进入没选店时，点击选择地址发生广播来刷新
			// Only a saved itemClick of "true" reloads anything; in every other case the list
			// stays hidden.
			if (!TextUtils.isEmpty(storeHelper.getString("itemClick"))) {
				if (storeHelper.getString("itemClick").equals("true")) {
					// Without a saved address the error block is shown and no request is sent.
					if (TextUtils.isEmpty( storeHelper.getString("WBDlocation"))) {
						comestore_progerssBar.setVisibility(View.GONE);
						location_error_linear.setVisibility(View.VISIBLE);
						location_success.setVisibility(View.GONE);
					} else {
						onecome_hide.setVisibility(View.VISIBLE);
						location_success.setVisibility(View.VISIBLE);
						onecome_hide.setVisibility(View.VISIBLE);
						WDBAddress = storeHelper.getString(
								"WBDlocation");
						detailed_tv.setText(WDBAddress);   //百度定位获取的地址
						longitude = storeHelper.getString(
								"longitude");  
						latitude = storeHelper.getString(
								"latitude");  
						// Reads the coordinates saved with the address.
						requestObtainNearStore();        //附近门店
					}
				}
			}
		}
	}

	/**
	 * Fills explain_tv only on code 200. Any other code, and a failure, change nothing on screen.
	 */
	private class GetLbsSettingjson extends com.loopj.android.http.JsonHttpResponseHandler {

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			super.onSuccess(statusCode, headers, response);

			Log.i("跑马灯 数据获取 成功=========response==========" + response);
			try {
				if (response.getInt("code") == 200) {
					JSONObject data = response.getJSONObject("data");			
					String mall_notice =data.getString("mall_notice");
					explain_tv.setText(mall_notice);				
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			Log.i("跑马灯 数据获取 失败=========errorResponse==========" + errorResponse);
		}

	}

	/**
	 * Sets up the web view, writes the cookies, reads PHPSESSID from the cookie string for this
	 * URL, loads the page and uploads the session if one was found.
	 */
	private void webinit() {
		myWebView = (WebView) findViewById(R.id.web_session);
		// Setting a WebViewClient keeps pages loading inside this WebView. The override adds
		// nothing beyond the default.
		myWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
		});
		// 同步cookie
		String url = "http://shop.example/api/wdh/gateway.php";
		// The cookies are written before they are read back, so the string read below includes
		// them along with any session cookie already stored.
		syncCookie(this, url);
		CookieManager cookieManager = CookieManager.getInstance();
		String CookieStr = cookieManager.getCookie(url);
		Log.i("===ObtainNearAndOftenStoreActivity====CookieStr=");
		if (!TextUtils.isEmpty(CookieStr)) {
			// Several cookies come as "name=value" pairs split on ";". For example, "a=1;
			// PHPSESSID=xyz" gives " PHPSESSID=xyz", whose trimmed name matches, so the value read
			// is "xyz".
			if (CookieStr.contains(";")) {
				String[] split = CookieStr.split(";");
				for (int i = 0; i < split.length; i++) {
					if (split[i].contains("=")) {
						String[] sub_split = split[i].split("=");
						// cookie 之间以 "; " 分隔，名称前可能带空格
						if (sub_split[0].trim().equals("PHPSESSID")) {
							sessionID = sub_split[1];
							Log.i("ObtainNearAndOftenStoreActivity======sessionID=====111111111111111111");
							storeHelper.setString("sessionId", sessionID);
							break;
						}
					}
				}
			} else {
				// A single cookie has no ";" and is compared without trimming.
				if (CookieStr.contains("=")) {
					String[] split = CookieStr.split("=");
					if (split[0].equals("PHPSESSID")) {
						sessionID = split[1];
						Log.i("ObtainNearAndOftenStoreActivity======sessionID=====2222222222222222222");
						storeHelper.setString("sessionId", sessionID);
					}

				}
			}
		}
		Log.i("===ObtainNearAndOftenStoreActivity====sessionID=");
		// The page is loaded after the cookie has been read, so a session cookie set by this load
		// is not picked up in this call.
		myWebView.loadUrl("http://shop.example/");
		// The session is uploaded only when PHPSESSID was found.
		if (!TextUtils.isEmpty(sessionID)) {
			uploadSession();
		}

	}

	/***
	 * session录入
	 */
	private void uploadSession() {
		// Sends the session id under scope customer.login.syncapp with pcustID "0". Any exception,
		// not only a JSONException, is printed and ignored.
		try {
			ServiceRequest serviceRequest = new ServiceRequest(this);
			serviceRequest.setScope("customer.login.syncapp");
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("session_id", sessionID);
			params.put("pcustID", "0");
			serviceRequest.setParam(params);

			httpUtils = new HttpUtils(this);
			httpUtils.setHttpRequestURL();
			httpUtils.setHttpRequestParams(serviceRequest);
			httpUtils.get(new UploadSessionHandler());
			Log.i("=ObtainNearAndOftenStoreActivity 请求参数：" + httpUtils.getHttpRequestParams());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * session同步
	 * 
	 * @param context
	 * @param url
	 */
	private void syncCookie(Context context, String url) {
		// Any exception is caught and printed, and that includes one raised while reading the
		// saved user, so webinit carries on without the cookies.
		try {
			User user = SaveUserInfo.getInstance().getUser(context);
			// createInstance has to run before CookieSyncManager.getInstance is called below.
			CookieSyncManager.createInstance(context);
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);
			// One setCookie call for the user name and one for the chosen store name, each with a
			// domain attribute and an empty path.
			String cookieAttributes = String.format(";domain=%s", "shop.example")
					+ String.format(";path=%s", "");
			cookieManager.setCookie(url, String.format("WANSONSHOP_IDENTIFIER=%s",
					user.getUserName()) + cookieAttributes);
			cookieManager.setCookie(url, String.format("JALLERO_MALL_NAME=%s",
					storeHelper.getString("ClickMallName")) + cookieAttributes);
			// Asks for the cookies written above to be synced to storage.
			CookieSyncManager.getInstance().sync();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The reply is only logged; neither the code nor a failure changes any state.
	 */
	class UploadSessionHandler extends JsonHttpResponseHandler {
		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			Log.i("=绑定session response=" + response);
			try {
				if (response.getInt("code") == 200) {
					Log.i("上传session成功");
				} else {
					Log.i("上传session失败");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
		}
	}
}
