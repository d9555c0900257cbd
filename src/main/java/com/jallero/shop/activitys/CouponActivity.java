/*
 * Lets the user pick a coupon from a list passed in the launching intent, or type a coupon code,
 * and sends the choice to the checkout service. On an accepted reply it stores the recalculated
 * checkout totals in a static field, broadcasts the chosen name or code, and closes. onCreate
 * finds the views first and then splits the intent's coupons into usable and unusable lists of
 * maps. The radio group swaps the list adapter between those two lists and sets a flag that the
 * adapter reads to disable rows. Both a tapped row and the use button go through requestCouponHttp
 * with different scopes, and ClickCoupon_or_UseCouponCode handles the reply behind a progress
 * dialog.
 */
package com.jallero.shop.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.jallero.core.ServiceRequest;
import com.jallero.core.StoreHelper;
import com.jallero.entity.CheckOutDataEntity;
import com.jallero.entity.OrderCouponEntity;
import com.jallero.jinnong.R;
import com.jallero.shop.activitys.layout.FlagTextView;
import com.jallero.shop.activitys.util.MyProgressDialog;
import com.jallero.shop.application.ShopApplication;
import com.jallero.shop.http.HttpUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.jallero.conf.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponActivity extends BaseActivity implements View.OnClickListener {
	private TextView explain_tv, use_coupon, have_canuse_or_have_nocanuse;
	private String act;
	private EditText coupon_number;
	private List<OrderCouponEntity> couponInfoList;
	private List<Map<String, Object>> canUse_Coupon_List; // 可用优惠券
	private List<Map<String, Object>> no_canUse_Coupon_List; // 不可用优惠券
	private ListView coupon_info_list;
	private LinearLayout coupon_null_layout;
	private Button coupon_null_btn;
	private HttpUtils httpUtils;
	private String click_Coupon_Code; // 点击的优惠券/优惠码码
	private CouponInfoAdapter couponInfoAdapter;
	private RadioGroup radioGroup;
	private RadioButton usable, not_usable;
	/**
	 * True while the unusable tab is shown; every adapter's isEnabled reads it, so unusable rows
	 * cannot be tapped.
	 */
	private boolean not_use_Flag = false;
	/**
	 * Filled in onSuccess just before the broadcast and finish; being static and public, it holds
	 * the latest accepted totals after this activity has closed.
	 */
	public static CheckOutDataEntity checkOutDataEntity;
	private StoreHelper storeHelper;
	/**
	 * Label sent back in the broadcast: the tapped coupon's title, or the typed code as entered.
	 */
	private String select_coupName_Or_coupCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon);
		ShopApplication.getApplicationInstance().addActivity(this);
		setTitleContent("优惠券/优惠码");
		storeHelper = new StoreHelper(this);
		// Must run before getJiSuanCouponData, which uses usable, not_usable and
		// coupon_null_layout found here.
		initview();
		getJiSuanCouponData();
		initData();

	}

	@SuppressWarnings("unchecked")
	private void getJiSuanCouponData() {
		usable.getPaint().setFakeBoldText(true);
		not_usable.getPaint().setFakeBoldText(false);
		coupon_info_list = (ListView) findViewById(R.id.coupon_info_list);

		couponInfoList = (List<OrderCouponEntity>) getIntent().getSerializableExtra("couponInfo");
		canUse_Coupon_List = new ArrayList<Map<String, Object>>();
		no_canUse_Coupon_List = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < couponInfoList.size(); i++) {
			if (couponInfoList.get(i).getCan_use() == 1) { // 表示可用优惠券
				Map<String, Object> canUseMap = new HashMap<String, Object>();
				canUseMap.put("code", couponInfoList.get(i).getCode());
				canUseMap.put("couponId", couponInfoList.get(i).getCouponId());
				canUseMap.put("border_name", couponInfoList.get(i).getBorder_name());
				canUseMap.put("title", couponInfoList.get(i).getTitle());
				canUseMap.put("remark", couponInfoList.get(i).getRemark());
				canUseMap.put("date_time", couponInfoList.get(i).getDate_time());
				canUseMap.put("border_color", couponInfoList.get(i).getBorder_color());
				canUseMap.put("font_color", couponInfoList.get(i).getFont_color());
				canUse_Coupon_List.add(canUseMap);
			} else { // 不可用优惠券
				Map<String, Object> no_canUseMap = new HashMap<String, Object>();
				no_canUseMap.put("code", couponInfoList.get(i).getCode());
				no_canUseMap.put("border_name", couponInfoList.get(i).getBorder_name());
				no_canUseMap.put("title", couponInfoList.get(i).getTitle());
				no_canUseMap.put("remark", couponInfoList.get(i).getRemark());
				no_canUseMap.put("date_time", couponInfoList.get(i).getDate_time());
				no_canUseMap.put("couponId", couponInfoList.get(i).getCouponId());
				no_canUseMap.put("border_color", couponInfoList.get(i).getBorder_color());
				no_canUseMap.put("font_color", couponInfoList.get(i).getFont_color());
				no_canUse_Coupon_List.add(no_canUseMap);
			}
		}
		usable.setText("可用(" + canUse_Coupon_List.size() + ")");
		not_usable.setText("不可用(" + no_canUse_Coupon_List.size() + ")");
		// With no usable coupons the empty layout is shown, keeping the message text it has in the
		// layout; only the tab listener sets that text.
		if (canUse_Coupon_List.size() > 0) {
			couponInfoAdapter = new CouponInfoAdapter(this, canUse_Coupon_List, 1);
			coupon_info_list.setAdapter(couponInfoAdapter);
			coupon_info_list.setVisibility(View.VISIBLE);
			coupon_null_layout.setVisibility(View.GONE);
		} else {
			coupon_info_list.setVisibility(View.GONE);
			coupon_null_layout.setVisibility(View.VISIBLE);
		}
		// Set once on the ListView, so it keeps working after the tab listener swaps adapters. A
		// tap highlights the row and at once sends its code with the couponUse scope.
		coupon_info_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Map<String, Object> clickMap = (Map<String, Object>) parent.getItemAtPosition(position);
				click_Coupon_Code = clickMap.get("code").toString();
				select_coupName_Or_coupCode = clickMap.get("title").toString();
				// The position indexes the current adapter's list; a tab switch builds a new
				// adapter starting at -1, which clears the highlight.
				couponInfoAdapter.setSelectPosition(position);
				couponInfoAdapter.notifyDataSetChanged();
				requestCouponHttp(click_Coupon_Code, "bill.checkout.couponUse");
			}
		});
	}

	private void initview() {
		explain_tv = (TextView) findViewById(R.id.explain_tv);
		coupon_number = (EditText) findViewById(R.id.coupon_number);
		use_coupon = (TextView) findViewById(R.id.use_coupon);

		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		usable = (RadioButton) findViewById(R.id.usable);
		not_usable = (RadioButton) findViewById(R.id.not_usable);

		coupon_null_layout = (LinearLayout) findViewById(R.id.coupon_null_layout);
		coupon_null_btn = (Button) findViewById(R.id.coupon_null_btn);

		have_canuse_or_have_nocanuse = (TextView) findViewById(R.id.have_canuse_or_have_nocanuse);

		Intent intent = getIntent();
		// act stays null when the extra is absent or empty, and is still put into the request
		// params as null.
		if (!TextUtils.isEmpty(intent.getStringExtra("act"))) {
			act = intent.getStringExtra("act");
		}

		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each case builds a new adapter from the stored list and bolds the checked tab's
				// label.
				switch (checkedId) {
				case R.id.usable:
					usable.getPaint().setFakeBoldText(true);
					not_usable.getPaint().setFakeBoldText(false);
					not_use_Flag = false;
					if (canUse_Coupon_List.size() > 0) {
						couponInfoAdapter = new CouponInfoAdapter(CouponActivity.this, canUse_Coupon_List, 1);
						coupon_info_list.setAdapter(couponInfoAdapter);
						coupon_info_list.setVisibility(View.VISIBLE);
						coupon_null_layout.setVisibility(View.GONE);
					} else {
						coupon_info_list.setVisibility(View.GONE);
						coupon_null_layout.setVisibility(View.VISIBLE);
						have_canuse_or_have_nocanuse.setText("您暂时没有可用优惠券~");
					}
					break;
				case R.id.not_usable:
					usable.getPaint().setFakeBoldText(false);
					not_usable.getPaint().setFakeBoldText(true);
					// Set before the new adapter is attached, so isEnabled returns false as the
					// unusable rows are laid out.
					not_use_Flag = true;
					if (no_canUse_Coupon_List.size() > 0) {
						couponInfoAdapter = new CouponInfoAdapter(CouponActivity.this, no_canUse_Coupon_List, 2);
						coupon_info_list.setAdapter(couponInfoAdapter);
						coupon_info_list.setVisibility(View.VISIBLE);
						coupon_null_layout.setVisibility(View.GONE);
					} else {
						coupon_info_list.setVisibility(View.GONE);
						coupon_null_layout.setVisibility(View.VISIBLE);
						have_canuse_or_have_nocanuse.setText("您暂时没有不可用优惠券~");
					}
					break;

				default:
					break;
				}
			}
		});

		coupon_null_btn.setOnClickListener(this);
		use_coupon.setOnClickListener(this);

	}

	private void initData() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.use_coupon:
			// The typed text is sent as entered, even when empty, with the couponAct scope, and
			// also becomes the broadcast label.
			String put_couponCode = coupon_number.getText().toString();
			select_coupName_Or_coupCode = put_couponCode;
			requestCouponHttp(put_couponCode, "bill.checkout.couponAct");
			break;
		case R.id.coupon_null_btn:
			Toast.makeText(CouponActivity.this, "还没有使用优惠券", Toast.LENGTH_SHORT).show();
			break;
		}
	}

	// 优惠券列表适配器
	class CouponInfoAdapter extends BaseAdapter {
		private Context context;
		private List<Map<String, Object>> dataList;
		/**
		 * -1 means no row is highlighted, since list positions start at 0.
		 */
		private int selectPosition = -1;
		private int type; // 1 代表可用优惠券 2代表不可用优惠券

		public CouponInfoAdapter(Context context, List<Map<String, Object>> dataList, int type) {
			super();
			this.context = context;
			this.dataList = dataList;
			this.type = type;
		}

		public int getSelectPosition() {
			return selectPosition;
		}

		public void setSelectPosition(int selectPosition) {
			this.selectPosition = selectPosition;
		}

		@Override
		public boolean isEnabled(int position) {
			if (not_use_Flag) { // 不能使用
				return false;
			} else { // 可以使用
				return true;
			}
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
			viewHolder holder = null;
			if (convertView == null) {
				holder = new viewHolder();
				convertView = LayoutInflater.from(CouponActivity.this).inflate(R.layout.coupon_info_item, null);
				holder.couponType = (FlagTextView) convertView.findViewById(R.id.coupon_one);
				holder.couponName = (TextView) convertView.findViewById(R.id.coupon_two);
				holder.couponLimit = (TextView) convertView.findViewById(R.id.coupon_three);
				holder.couponDate = (TextView) convertView.findViewById(R.id.coupon_four);
				holder.couponEnable = (ImageView) convertView.findViewById(R.id.coupon_check);
				convertView.setTag(holder);
			} else {
				holder = (viewHolder) convertView.getTag();
			}
			if (type == 1) { // yes
				holder.couponEnable.setVisibility(View.VISIBLE);
			} else { // no
				holder.couponEnable.setVisibility(View.GONE);
			}

			// Draws the coupon badge from border_name, with font colour, border colour and a fixed
			// white as the further arguments.
			holder.couponType.setFlag(dataList.get(position).get("border_name").toString(), dataList.get(position).get("font_color").toString(), dataList.get(position).get("border_color").toString(), "#ffffff");
			holder.couponName.setText(dataList.get(position).get("title").toString());
			holder.couponLimit.setText(dataList.get(position).get("remark").toString());
			holder.couponDate.setText(dataList.get(position).get("date_time").toString());
			if (position == selectPosition) {
				holder.couponEnable.setBackground(getResources().getDrawable(R.drawable.zd_shopcar_yes));
			} else {
				holder.couponEnable.setBackground(getResources().getDrawable(R.drawable.zd_shopcar_no));
			}
			return convertView;
		}

		class viewHolder {
			FlagTextView couponType;
			TextView couponName;
			TextView couponLimit;
			TextView couponDate;
			ImageView couponEnable;
		}
	}

	// 请求网络
	private void requestCouponHttp(final String code, final String requestCode) {
		try {
			Map<String, Object> params = new HashMap<String, Object>();
			ServiceRequest request = new ServiceRequest(CouponActivity.this);
			request.setScope(requestCode); // 获取优惠券/优惠码 bill.checkout.couponAct
			// 点击优惠券/优惠码 bill.checkout.couponUse
			Log.i("优惠券/优惠码act============================" + act);
			Log.i("点击的优惠码======================" + click_Coupon_Code);
			Log.i("传过来的输入的优惠码======================" + code);
			params.put("code", code); // 优惠券/优惠码CODE //输入的优惠码 code
			params.put("act", act);
			params.put("mallareaID", storeHelper.getInteger("mallareaID"));
			request.setParam(params);
			httpUtils = new HttpUtils(CouponActivity.this);
			httpUtils.setHttpRequestURL();
			httpUtils.setHttpRequestParams(request);
			httpUtils.get(new ClickCoupon_or_UseCouponCode());
			// Runs after get() has been called and logs the params set just before it.
			Log.i("点击优惠券/优惠码请求参数=====params====" + httpUtils.getHttpRequestParams());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 点击优惠券返回响应数据
	class ClickCoupon_or_UseCouponCode extends JsonHttpResponseHandler {
		/**
		 * Created in onStart and cancelled in onFinish, so it relies on onStart running first for
		 * the same request.
		 */
		private MyProgressDialog myProgressDialog;

		@Override
		public void onStart() {
			super.onStart();
			myProgressDialog = new MyProgressDialog(CouponActivity.this);
			myProgressDialog.show();
		}

		@Override
		public void onFinish() {
			super.onFinish();
			myProgressDialog.cancel();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			Log.i("点击优惠券/优惠码返回数据=====response====" + response);
			try {
				if (response.getInt("code") == 200) {
					JSONObject data = response.getJSONObject("data");
					if (data.has("checkoutData")) {
						JSONObject checkoutData_Obj = data.getJSONObject("checkoutData");
						checkOutDataEntity = new CheckOutDataEntity();
						checkOutDataEntity.setBill_payable(checkoutData_Obj.getString("bill_payable"));
						checkOutDataEntity.setBill_totalPaid(checkoutData_Obj.getString("bill_totalPaid")); // 实际付款总额
						// Read as an int, while the other totals are kept as strings.
						checkOutDataEntity.setBill_total_amount(checkoutData_Obj.getInt("bill_total_amount"));
						checkOutDataEntity.setBill_points_money(checkoutData_Obj.getString("bill_points_money"));
						checkOutDataEntity.setBill_balance_money(checkoutData_Obj.getString("bill_balance_money"));
						checkOutDataEntity.setBill_coupon_money(checkoutData_Obj.getString("bill_coupon_money"));
						checkOutDataEntity.setBill_subtract_money(checkoutData_Obj.getString("bill_subtract_money"));
						checkOutDataEntity.setDeliver_feePaid(checkoutData_Obj.getString("deliver_feePaid"));
						Intent intent = new Intent();
						intent.putExtra("select_coupName_Or_coupCode", select_coupName_Or_coupCode); // 优惠券或者优惠码
						// Receivers must register for this action string; the intent carries only
						// the label, and the totals travel through the static checkOutDataEntity.
						intent.setAction("com.jallero.shop.activitys.CouponActivity");
						sendBroadcast(intent);
						CouponActivity.this.finish();
					}
				} else {
					Toast.makeText(CouponActivity.this, response.getString("message"), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

}
