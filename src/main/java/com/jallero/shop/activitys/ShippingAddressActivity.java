/*
 * Collects a shipping address (recipient name, mobile number, a province/city/district choice and
 * a detail line) and submits it to the customer.deliver.edit scope. Tapping the region row first
 * loads level-1 regions, and only a code-200 reply builds and shows a full-screen picker popup. In
 * the popup, a province pick requests level 2 and a city pick requests level 3, each with the
 * chosen id as parentID; a district pick closes the popup. The three checked*Id fields are the
 * state everything shares: the pickers set them, an edit launch preloads them from a parcelable,
 * and saving refuses while any of them is 0. Each request gets a fresh HttpUtils, and the nested
 * JSON handlers turn the replies into the map lists read by the three adapters.
 */
package com.jallero.shop.activitys;

import android.content.Intent;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.jallero.conf.Log;
import com.jallero.core.ServiceRequest;
import com.jallero.core.StoreHelper;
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
 * 收货地址信息填写界面
 */
public class ShippingAddressActivity extends BaseActivity implements
		View.OnClickListener {
	private EditText consignee_name_edit;
	private EditText modile_edit;
	private EditText indetail_address_edit;
	private Button save_btn;
	private TextView sheng_edit;
	private PopupWindow popupWindow;
	private StoreHelper helper;
	private View down_base_line;
	private TextView sheng_textview;
	private TextView city_textview;
	private TextView qu_textview;
	private ListView sheng_address_list;
	private ListView city_address_list;
	private ListView qu_address_list;
	private LinearLayout sheng_edit_layout;
	private LinearLayout sheng_layout;
	private LinearLayout city_layout;
	private LinearLayout qu_layout;
	private LinearLayout progress_view;
	private View sheng_view;
	private View city_view;
	private View qu_view;
	private Button cancle_btn;
	/**
	 * Stays 0 for a new address. An edit launch copies the existing record's id here, and the save
	 * request carries deliverID only when it is non-zero, so a new address is sent without that
	 * key.
	 */
	private int deliverID = 0;
	/** 省市区地址列表信息 **/
	private List<Map<String, Object>> shengInfoList = new ArrayList<Map<String, Object>>();
	/**
	 * Like shengInfoList above, each entry holds the region id under shengId, cityId or quId, the
	 * name under shengName, cityName or quName, and a Boolean under checked. The handlers clear
	 * and refill these same list objects, so adapters always read the current contents.
	 */
	private List<Map<String, Object>> cityInfoList = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> quInfoList = new ArrayList<Map<String, Object>>();
	/** 省市区地址信息Id **/
	public int checkedShengId = 0;
	/**
	 * As with checkedShengId above, 0 means that level has not been picked. The save branch
	 * rejects any 0, and a province pick resets all three to 0 before setting the province.
	 */
	public int checkedCityId = 0;
	public int checkedQuId = 0;
	/** 省市区地址信息名称 **/
	public String checkedShengName;
	/**
	 * Used only for the hyphen-joined text in sheng_edit and the popup tab labels; the save
	 * request sends the ids, not these names.
	 */
	public String checkedCityName;
	public String checkedQuName;
	/**
	 * Replaced by a new instance for every request; the field keeps only the latest one, which the
	 * save branch reads back for its log line.
	 */
	private HttpUtils httpUtils;
	/**
	 * cityAdapter and quAdapter stay null until the first code-200 city or district reply. Each
	 * later reply creates a new instance, and the item click handlers notify whichever one is
	 * current.
	 */
	public CityAddressAdapter cityAdapter;
	public QuAddressAdapter quAdapter;
	private ShengAddressAdapter shengAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shipping_address);
		ShopApplication.getApplicationInstance().addActivity(this);
		// A missing or empty title extra gives the default header; the add-address value sets its
		// own header.
		if (!TextUtils.isEmpty(getIntent().getStringExtra("title"))) {
			if (getIntent().getStringExtra("title").equals("新增地址")) {
				setTitleContent("新增地址");
			}
		} else {
			setTitleContent("收货地址");
		}
		initview();
		// An existing address is loaded only when the checkAddress extra is exactly "true". This
		// must run after initview, because it writes into the EditTexts that initview looks up.
		if (!TextUtils.isEmpty(getIntent().getStringExtra("checkAddress"))
				&& getIntent().getStringExtra("checkAddress").equals("true")) {
			AmendAddressInfo();
		}
	}

	/** 初始化 **/
	private void initview() {
		// Anchor view used later to show the region popup.
		down_base_line = findViewById(R.id.down_base_line);
		// Supplies the stored userId and userName that every request here sends.
		helper = new StoreHelper(this);

		sheng_edit_layout = (LinearLayout) findViewById(R.id.sheng_edit_layout);
		// The region row is not typed into; tapping it starts the province request.
		sheng_edit_layout.setOnClickListener(this);
		consignee_name_edit = (EditText) findViewById(R.id.consignee_name_edit);
		modile_edit = (EditText) findViewById(R.id.modile_edit);
		sheng_edit = (TextView) findViewById(R.id.sheng_edit);
		indetail_address_edit = (EditText) findViewById(R.id.indetail_address_edit);
		save_btn = (Button) findViewById(R.id.save_btn);
		save_btn.setOnClickListener(this);
		cancle_btn = (Button) findViewById(R.id.cancle_btn);
		cancle_btn.setOnClickListener(this);
	}

	/** 需要修改地址信息 需返回的跳转地址信息 **/
	private void AmendAddressInfo() {
		// Fills the form and the selected ids from the addInfo parcelable. Saving without
		// reopening the picker therefore resends the same region ids and deliverID.
		if (null != getIntent().getExtras()) {
			Zd_AddressInfo addInfo = (Zd_AddressInfo) getIntent().getExtras()
					.getParcelable("addInfo");
			Log.i("addInfo" + addInfo);
			consignee_name_edit.setText(addInfo.getCustName());
			modile_edit.setText(addInfo.getMobile());
			// Uses the same Province-City-District format that a district pick writes.
			sheng_edit.setText(addInfo.getProvinceName() + "-"
					+ addInfo.getCityName() + "-" + addInfo.getCountyName());
			indetail_address_edit.setText(addInfo.getAddress());

			checkedShengId = addInfo.getProvinceID();
			checkedShengName = addInfo.getProvinceName();
			checkedCityId = addInfo.getCityID();
			checkedCityName = addInfo.getCityName();
			checkedQuId = addInfo.getCountyID();
			checkedQuName = addInfo.getCountyName();
			deliverID = addInfo.getDeliverID();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.save_btn:// 保存地址信息
			// Checks run in order and stop at the first failure with one toast. The mobile check
			// only counts characters: any 11 characters pass, while a 10-digit entry gets the
			// wrong-number message.
			if (consignee_name_edit.getText().toString().length() == 0) {
				Toast.makeText(this, "请输入收货人信息", Toast.LENGTH_SHORT).show();
			} else if (modile_edit.getText().toString().length() == 0) {
				Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
			} else if (modile_edit.getText().toString().length() != 11) {
				Toast.makeText(this, "手机号码不正确", Toast.LENGTH_SHORT).show();
			} else if (checkedShengId == 0 || checkedCityId == 0
					|| checkedQuId == 0) {
				// A zero id means that level was never picked. For example, after a province pick
				// and a dismissed popup, checkedCityId is 0 and this branch blocks the save.
				Toast.makeText(this, "所在地区信息有误", Toast.LENGTH_SHORT).show();
			} else if (indetail_address_edit.getText().toString().length() == 0) {
				Toast.makeText(this, "请输入详细地址信息", Toast.LENGTH_SHORT).show();
			} else {
				try {
					Map<String, Object> params = new HashMap<String, Object>();
					// userId and userName come from stored login values; unlike the region
					// requests, no token is added here.
					params.put("userId", helper.getInteger("userId"));
					params.put("userName", helper.getString("userName"));
					params.put("custName", consignee_name_edit.getText()
							.toString());
					params.put("provinceid", checkedShengId);
					params.put("cityid", checkedCityId);
					params.put("countyid", checkedQuId);
					if (deliverID != 0) {
						params.put("deliverID", deliverID);
					}
					params.put("address", indetail_address_edit.getText()
							.toString());
					params.put("mobile", modile_edit.getText().toString());
					ServiceRequest request = new ServiceRequest(this);
					request.setScope("customer.deliver.edit");
					request.setParam(params);
					httpUtils = new HttpUtils(this);
					// Every request in this class uses the same call order: a new HttpUtils, then
					// the URL, then the params from the ServiceRequest, then get() with the reply
					// handler.
					httpUtils.setHttpRequestURL();
					httpUtils.setHttpRequestParams(request);
					httpUtils.get(new SaveAddressInfoJson());
					Log.i("======保存地址信息请求参数======="
							+ httpUtils.getHttpRequestParams());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		// Each tap fetches the provinces again and, on success, builds a new popup.
		case R.id.sheng_edit_layout:
			GetShengInfoHttp();
			break;

		case R.id.cancle_btn:
			finish();
			break;
		}

	}

	/** 获取省数据 */
	private void GetShengInfoHttp() {
		try {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("userId", helper.getInteger("userId"));
			// Level 1 with no parentID asks for the top level; the city and district requests
			// below add the chosen parent's id.
			params.put("regionLevel", 1);
			params.put("token", LoginPage.getUserToken(this));
			ServiceRequest request = new ServiceRequest(this);
			request.setScope("sys.regionlist.search");
			request.setParam(params);
			httpUtils = new HttpUtils(this);
			httpUtils.setHttpRequestURL();
			httpUtils.setHttpRequestParams(request);
			httpUtils.get(new GetShengDataJson());
			// 请求参数含登录令牌，不写入日志
			Log.i("======获取省信息请求参数=======");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** 弹出地址选择 */
	private void PopupWindowShowInfo() {
		// Inflated fresh on each show, so the list views and tab views from an earlier popup are
		// replaced. Only the province adapter is made here; the city and district lists get
		// adapters when their replies arrive.
		View popview = LayoutInflater.from(this).inflate(
				R.layout.zd_address_infolist, null);
		// The true flag makes the popup focusable. A non-null background together with
		// setOutsideTouchable lets a touch outside the content dismiss it.
		popupWindow = new PopupWindow(popview,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT, true);
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setOutsideTouchable(true);
		View Translucency_view = popview
				.findViewById(R.id.Translucency_view);
		// Alpha 100 out of 255 dims the area behind the picker; tapping that area dismisses the
		// popup.
		Translucency_view.getBackground().setAlpha(100);
		Translucency_view
				.setOnClickListener(new popupWindowOnclickListener());

		ImageView x = (ImageView) popview.findViewById(R.id.x);
		x.setOnClickListener(new popupWindowOnclickListener());
		sheng_layout = (LinearLayout) popview.findViewById(R.id.sheng_layout);
		sheng_layout.setOnClickListener(new popupWindowOnclickListener());
		sheng_textview = (TextView) popview.findViewById(R.id.sheng_textview);
		sheng_view = popview.findViewById(R.id.sheng_view);
		city_layout = (LinearLayout) popview.findViewById(R.id.city_layout);
		city_layout.setOnClickListener(new popupWindowOnclickListener());
		city_textview = (TextView) popview.findViewById(R.id.city_textview);
		city_view = popview.findViewById(R.id.city_view);
		qu_layout = (LinearLayout) popview.findViewById(R.id.qu_layout);
		qu_layout.setOnClickListener(new popupWindowOnclickListener());
		qu_textview = (TextView) popview.findViewById(R.id.qu_textview);
		qu_view = popview.findViewById(R.id.qu_view);
		progress_view = (LinearLayout) popview.findViewById(R.id.progress_view);

		sheng_address_list = (ListView) popview
				.findViewById(R.id.sheng_address_list);
		shengAdapter = new ShengAddressAdapter();
		sheng_address_list.setAdapter(shengAdapter);
		sheng_address_list
				.setOnItemClickListener(new shengpopupWindowOnItemClickListener());

		city_address_list = (ListView) popview
				.findViewById(R.id.city_address_list);
		city_address_list
				.setOnItemClickListener(new citypopupWindowOnItemClickListener());

		qu_address_list = (ListView) popview.findViewById(R.id.qu_address_list);
		qu_address_list
				.setOnItemClickListener(new qupopupWindowOnItemClickListener());

		// Opens on the province list. The city and district lists stay hidden until their requests
		// finish.
		sheng_address_list.setVisibility(View.VISIBLE);
		city_address_list.setVisibility(View.GONE);
		qu_address_list.setVisibility(View.GONE);
		progress_view.setVisibility(View.GONE);
		// With MATCH_PARENT height, getHeight() returns that constant, -1, so the y offset is 1 -
		// (-1) = 2 pixels.
		popupWindow.showAtLocation(down_base_line, Gravity.NO_GRAVITY, 0, 1
				- popupWindow.getHeight());
	}

	/** 获取城市数据 */
	private void GetCityInfoHttp() {

		// Resets the tabs for a new province: the city tab shows a placeholder, the district tab
		// is hidden, and the province tab shows the chosen name.
		sheng_edit.setText(checkedShengName);
		city_layout.setVisibility(View.VISIBLE);
		city_textview.setText("请选择");
		city_view.setVisibility(View.VISIBLE);
		qu_layout.setVisibility(View.GONE);
		qu_textview.setText("请选择");
		qu_view.setVisibility(View.VISIBLE);
		sheng_textview.setText(checkedShengName);
		sheng_view.setVisibility(View.GONE);
		try {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("userId", helper.getInteger("userId"));
			// Level 2 under checkedShengId, which the province click sets just before calling
			// here.
			params.put("regionLevel", 2);
			params.put("parentID", checkedShengId);
			params.put("token", LoginPage.getUserToken(this));
			ServiceRequest request = new ServiceRequest(this);
			request.setScope("sys.regionlist.search");
			request.setParam(params);
			httpUtils = new HttpUtils(this);
			httpUtils.setHttpRequestURL();
			httpUtils.setHttpRequestParams(request);
			httpUtils.get(new GetCityDataJson());
			// 请求参数含登录令牌，不写入日志
			Log.i("======获取城市信息请求参数=======");
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/** 获取地区数据 */
	private void GetQuInfoHttp() {
		// Opens the district tab with a placeholder and writes the chosen city into its tab; the
		// province tab text is left as it was set earlier.
		qu_layout.setVisibility(View.VISIBLE);
		qu_textview.setText("请选择");
		qu_view.setVisibility(View.VISIBLE);
		city_textview.setText(checkedCityName);
		city_view.setVisibility(View.GONE);
		try {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("userId", helper.getInteger("userId"));
			params.put("regionLevel", 3);
			// Level 3 under checkedCityId, set by the city click just before this call.
			params.put("parentID", checkedCityId);
			params.put("token", LoginPage.getUserToken(this));
			ServiceRequest request = new ServiceRequest(this);
			request.setScope("sys.regionlist.search");
			request.setParam(params);
			httpUtils = new HttpUtils(this);
			httpUtils.setHttpRequestURL();
			httpUtils.setHttpRequestParams(request);
			httpUtils.get(new GetQUDataJson());
			// 请求参数含登录令牌，不写入日志
			Log.i("======获取城市信息请求参数=======");
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Tab switch that shows only the district list and its marker view; ShengIsChecked and
	 * CityIsChecked below do the same for their levels. These only change visibility and request
	 * no data.
	 */
	private void QuIsChecked() {
		sheng_address_list.setVisibility(View.GONE);
		city_address_list.setVisibility(View.GONE);
		qu_address_list.setVisibility(View.VISIBLE);
		sheng_view.setVisibility(View.GONE);
		city_view.setVisibility(View.GONE);
		qu_view.setVisibility(View.VISIBLE);
	}

	private void ShengIsChecked() {
		sheng_address_list.setVisibility(View.VISIBLE);
		city_address_list.setVisibility(View.GONE);
		qu_address_list.setVisibility(View.GONE);
		sheng_view.setVisibility(View.VISIBLE);
		city_view.setVisibility(View.GONE);
		qu_view.setVisibility(View.GONE);
	}

	private void CityIsChecked() {
		sheng_address_list.setVisibility(View.GONE);
		city_address_list.setVisibility(View.VISIBLE);
		qu_address_list.setVisibility(View.GONE);
		sheng_view.setVisibility(View.GONE);
		city_view.setVisibility(View.VISIBLE);
		qu_view.setVisibility(View.GONE);
	}

	/** 弹出框点击监听 */
	private class popupWindowOnclickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The backdrop and the close icon both dismiss without touching the selected ids. A
			// partial pick, such as a province with no city, stays in the fields, and the save
			// check then catches the zero id.
			switch (v.getId()) {
			case R.id.Translucency_view:
				popupWindow.dismiss();
				break;
			case R.id.x:
				popupWindow.dismiss();
				break;
			case R.id.sheng_layout:
				ShengIsChecked();
				break;
			case R.id.city_layout:
				CityIsChecked();
				break;
			case R.id.qu_layout:
				QuIsChecked();
				break;
			}
		}
	}

	/** 地址信息点击监听 */
	private class qupopupWindowOnItemClickListener implements
			AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// getItemAtPosition returns the adapter's map, so the quId and quName keys are the
			// ones GetQUDataJson wrote.
			Map<String, Object> map = (Map<String, Object>) parent
					.getItemAtPosition(position);
			checkedQuId = (Integer) map.get("quId");
			checkedQuName = map.get("quName").toString();
			sheng_edit.setText(checkedShengName + "-" + checkedCityName + "-"
					+ checkedQuName);

			// Marks exactly one entry as checked; getView reads that flag to show the tick image.
			for (int i = 0; i < quInfoList.size(); i++) {
				if (i != position) {
					quInfoList.get(i).put("checked", false);
				} else {
					quInfoList.get(i).put("checked", true);
				}
			}
			quAdapter.notifyDataSetChanged();

			qu_textview.setText(checkedQuName);
			// A district pick completes the selection, so the popup closes here.
			popupWindow.dismiss();
		}

	}

	/** 地址信息点击监听 */
	private class citypopupWindowOnItemClickListener implements
			AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Both tabs stay unclickable while the district list loads. GetQUDataJson.onFinish
			// re-enables them.
			sheng_layout.setClickable(false);
			city_layout.setClickable(false);
			Map<String, Object> map = (Map<String, Object>) parent
					.getItemAtPosition(position);
			checkedCityId = (Integer) map.get("cityId");
			checkedCityName = map.get("cityName").toString();
			// Until a district is picked, the field shows Province-City.
			sheng_edit.setText(checkedShengName + "-" + checkedCityName);
			for (int i = 0; i < cityInfoList.size(); i++) {
				if (i != position) {
					cityInfoList.get(i).put("checked", false);
				} else {
					cityInfoList.get(i).put("checked", true);
				}
			}
			cityAdapter.notifyDataSetChanged();
			GetQuInfoHttp();
		}

	}

	/** 地址信息点击监听 */
	private class shengpopupWindowOnItemClickListener implements
			AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The province tab stays unclickable until GetCityDataJson.onFinish. Zeroing all three
			// ids means saving fails until a city and a district are picked again under the new
			// province.
			sheng_layout.setClickable(false);
			checkedShengId = 0;
			checkedCityId = 0;
			checkedQuId = 0;
			Map<String, Object> map = (Map<String, Object>) parent
					.getItemAtPosition(position);
			checkedShengId = (Integer) map.get("shengId");
			checkedShengName = map.get("shengName").toString();
			sheng_edit.setText(checkedShengName);
			for (int i = 0; i < shengInfoList.size(); i++) {
				if (i != position) {
					shengInfoList.get(i).put("checked", false);
				} else {
					shengInfoList.get(i).put("checked", true);
				}
			}
			shengAdapter.notifyDataSetChanged();
			GetCityInfoHttp();
		}

	}

	/** 私有适配器 **/
	private class ShengAddressAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return shengInfoList.size();
		}

		@Override
		public Object getItem(int position) {
			return shengInfoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new row for every position instead of reusing convertView. The tick image
			// shows only when the entry's checked flag is true.
			View view = LayoutInflater.from(ShippingAddressActivity.this)
					.inflate(R.layout.zd_address_infolist_item, null);
			TextView address_name_tv = (TextView) view
					.findViewById(R.id.address_name_tv);
			ImageView address_name_image = (ImageView) view
					.findViewById(R.id.address_name_image);
			address_name_tv.setText(shengInfoList.get(position)
					.get("shengName").toString());
			// The unboxing cast relies on every entry holding a checked Boolean, which each reply
			// handler puts when it builds the map.
			if ((Boolean) shengInfoList.get(position).get("checked")) {
				address_name_image.setVisibility(View.VISIBLE);
			} else {
				address_name_image.setVisibility(View.GONE);
			}
			return view;
		}

	}

	/** 私有适配器 **/
	private class CityAddressAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return cityInfoList.size();
		}

		@Override
		public Object getItem(int position) {
			return cityInfoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Same row layout as the province adapter, reading cityName.
			View view = LayoutInflater.from(ShippingAddressActivity.this)
					.inflate(R.layout.zd_address_infolist_item, null);
			TextView address_name_tv = (TextView) view
					.findViewById(R.id.address_name_tv);
			ImageView address_name_image = (ImageView) view
					.findViewById(R.id.address_name_image);
			address_name_tv.setText(cityInfoList.get(position).get("cityName")
					.toString());
			if ((Boolean) cityInfoList.get(position).get("checked")) {
				address_name_image.setVisibility(View.VISIBLE);
			} else {
				address_name_image.setVisibility(View.GONE);
			}
			return view;
		}
	}

	/** 私有适配器 **/
	private class QuAddressAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return quInfoList.size();
		}

		@Override
		public Object getItem(int position) {
			return quInfoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Same row layout as the province adapter, reading quName.
			View view = LayoutInflater.from(ShippingAddressActivity.this)
					.inflate(R.layout.zd_address_infolist_item, null);
			TextView address_name_tv = (TextView) view
					.findViewById(R.id.address_name_tv);
			ImageView address_name_image = (ImageView) view
					.findViewById(R.id.address_name_image);
			address_name_tv
					.setText(quInfoList.get(position).get("quName").toString());
			if ((Boolean) quInfoList.get(position).get("checked")) {
				address_name_image.setVisibility(View.VISIBLE);
			} else {
				address_name_image.setVisibility(View.GONE);
			}
			return view;
		}
	}

	/** 保存地址信息请求 */
	private class SaveAddressInfoJson extends JsonHttpResponseHandler {
		/**
		 * Created in onStart and cancelled in onFinish, so the dialog stays up for the whole save
		 * request.
		 */
		private MyProgressDialog myProgressDialog;

		@Override
		public void onStart() {
			super.onStart();
			myProgressDialog = new MyProgressDialog(ShippingAddressActivity.this,
					"正在保存,请稍等...");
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

			Log.i("========保存地址信息请求请求成功====response===" + response);
			try {
				// Only code 200 closes the screen; any other code leaves the form open. A launch
				// that carried a title extra also sends a broadcast whose action is this
				// activity's class name, so a receiver registered for that action can react to the
				// save.
				if (response.getInt("code") == 200) {
					if (!TextUtils.isEmpty(getIntent().getStringExtra("title"))) {
						Intent intent = new Intent();
						intent.setAction("com.jallero.shop.activitys.ShippingAddressActivity");
						sendBroadcast(intent);
					}
					Toast.makeText(ShippingAddressActivity.this, "保存成功",
							Toast.LENGTH_SHORT).show();
					finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);

			// Reached when the request or its JSON parsing fails; the toast reports it and the
			// form stays open for another try.
			Log.i("======保存地址信息请求失败====errorResponse===" + errorResponse);
			Toast.makeText(ShippingAddressActivity.this, "保存失败",
					Toast.LENGTH_SHORT).show();
		}

	}

	/** 获取城市信息请求 */
	private class GetCityDataJson extends JsonHttpResponseHandler {
		@Override
		public void onStart() {
			// No dialog here because the popup is already showing: all three lists are hidden and
			// the inline progress view is shown instead.
			super.onStart();
			sheng_address_list.setVisibility(View.GONE);
			city_address_list.setVisibility(View.GONE);
			qu_address_list.setVisibility(View.GONE);
			progress_view.setVisibility(View.VISIBLE);
		}

		@Override
		public void onFinish() {
			// The library calls onFinish after both success and failure. The city list is
			// therefore shown and the province tab re-enabled either way, even when the list came
			// back empty.
			sheng_layout.setClickable(true);
			city_address_list.setVisibility(View.VISIBLE);
			sheng_address_list.setVisibility(View.GONE);
			qu_address_list.setVisibility(View.GONE);
			progress_view.setVisibility(View.GONE);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			Log.i("=市市市市市市市市市市市市市市市市市市市=====获取城市信息请求成功====response==="
					+ response);
			// The list is cleared before the code check, so a reply with any code other than 200
			// leaves it empty. An adapter from an earlier city list is told of it.
			cityInfoList.clear();
			if (cityAdapter != null) {
				cityAdapter.notifyDataSetChanged();
			}
			try {
				if (response.getInt("code") == 200) {
					// Expects data.List to be an array of objects with id and name. A missing key
					// throws JSONException, which is caught below, and then no new adapter is set.
					JSONArray cityList = response.getJSONObject("data")
							.getJSONArray("List");
					for (int i = 0; i < cityList.length(); i++) {
						Map<String, Object> map = new HashMap<String, Object>();
						JSONObject jsonObject = cityList.getJSONObject(i);
						map.put("cityId", jsonObject.getInt("id"));
						map.put("cityName", jsonObject.getString("name"));
						map.put("checked", false);
						cityInfoList.add(map);
					}
					// A new adapter is set on every success because city_address_list belongs to
					// the current popup, which may have just been inflated.
					cityAdapter = new CityAddressAdapter();
					city_address_list.setAdapter(cityAdapter);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			Log.i("======获取城市信息请求失败====errorResponse===" + errorResponse);
			Toast.makeText(ShippingAddressActivity.this, "加载失败",
					Toast.LENGTH_SHORT).show();
		}

	}

	/** 获取区信息请求 */
	private class GetQUDataJson extends JsonHttpResponseHandler {
		@Override
		public void onStart() {
			super.onStart();
			// Same inline loading state as the city request: all lists are hidden and the progress
			// view is shown.
			sheng_address_list.setVisibility(View.GONE);
			city_address_list.setVisibility(View.GONE);
			qu_address_list.setVisibility(View.GONE);
			progress_view.setVisibility(View.VISIBLE);
		}

		@Override
		public void onFinish() {
			// Re-enables both tabs disabled by the city click and shows the district list, whether
			// or not the request succeeded.
			sheng_layout.setClickable(true);
			city_layout.setClickable(true);
			city_address_list.setVisibility(View.GONE);
			sheng_address_list.setVisibility(View.GONE);
			qu_address_list.setVisibility(View.VISIBLE);
			progress_view.setVisibility(View.GONE);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			Log.i("====区区区区区区区区区区区区区区区区区区区==获取区信息请求成功====response==="
					+ response);
			// Cleared before the code check, as for cities, so a non-200 reply leaves the district
			// list empty.
			quInfoList.clear();
			if (quAdapter != null) {
				quAdapter.notifyDataSetChanged();
			}
			try {
				if (response.getInt("code") == 200) {
					JSONArray quList = response.getJSONObject("data")
							.getJSONArray("List");
					for (int i = 0; i < quList.length(); i++) {
						Map<String, Object> map = new HashMap<String, Object>();
						JSONObject jsonObject = quList.getJSONObject(i);
						map.put("quId", jsonObject.getInt("id"));
						map.put("quName", jsonObject.getString("name"));
						map.put("checked", false);
						quInfoList.add(map);
					}
					// A new adapter is bound to the current popup's district list, as for cities.
					quAdapter = new QuAddressAdapter();
					qu_address_list.setAdapter(quAdapter);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			Log.i("=====获取区信息请求失败====errorResponse===" + errorResponse);
			Toast.makeText(ShippingAddressActivity.this, "加载失败",
					Toast.LENGTH_SHORT).show();
		}

	}

	/** 获取地区基础省数据请求 数据 */
	private class GetShengDataJson extends JsonHttpResponseHandler {
		private MyProgressDialog myProgressDialog;

		@Override
		public void onStart() {
			super.onStart();
			// Unlike the city and district handlers, this one uses a dialog, because the popup
			// does not exist until this reply arrives.
			myProgressDialog = new MyProgressDialog(
					ShippingAddressActivity.this, "正在获取地址信息，请稍候.....");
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
			Log.i("=省省省省省省省省省省省省省省省省省省省省省=====获取省信息请求成功====response==="
					+ response);
			// Cleared before the code check, so a non-200 code leaves the list empty and no popup
			// appears.
			shengInfoList.clear();
			try {
				if (response.getInt("code") == 200) {
					JSONArray shengList = response.getJSONObject("data")
							.getJSONArray("List");
					for (int i = 0; i < shengList.length(); i++) {
						Map<String, Object> map = new HashMap<String, Object>();
						JSONObject jsonObject = shengList.getJSONObject(i);
						map.put("shengId", jsonObject.getInt("id"));
						map.put("shengName", jsonObject.getString("name"));
						map.put("checked", false);
						shengInfoList.add(map);
					}
					// The popup is built only after the list is filled, so its new province
					// adapter reads the full list when it first lays out.
					PopupWindowShowInfo();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			// On failure no popup is built and the previously selected ids are left unchanged.
			Log.i("======获取省信息请求失败====errorResponse===" + errorResponse);
			Toast.makeText(ShippingAddressActivity.this, "加载失败",
					Toast.LENGTH_SHORT).show();
		}
	}
}
