/*
 * Shows the delivery addresses returned by the server as a paged list, and lets the user add, edit
 * or delete an address or mark one as the default. GetAddressInfo loads page 1 and replaces both
 * list and adapter. Scrolling to the bottom calls getMoreData, which appends later pages into the
 * same list. The handler classes receive each HTTP reply and share the activity's fields: list,
 * adapter, pageIndex, pageCount, totalCount and overFlag. The static oldDefaultIndex keeps the
 * default row's position across loads; onResume uses it to post a set-default request, and each
 * successful set-default reply clears the rows and reloads page 1.
 */
package com.jallero.shop.activitys;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
 * 功能：配送地址管理
 */
public class MyAddressAdminActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Replaced by a new instance on each first-page load that has rows; appended pages and
	 * deletions only notify it. It is still null until the first page with at least one address
	 * arrives.
	 */
	public AddressListAdapter adapter;

	private ListView address_list;
	private Button add_address_btn;
	/**
	 * Footer row inflated once in initview. It is attached only when more pages exist, and it is
	 * visible only while a next-page request is running.
	 */
	private View loadMoreView;
	/**
	 * Position of the last visible row, footer included, as of the latest scroll callback.
	 */
	private int lastItem = 0;
	/**
	 * Both are set only by a first-page reply: totalCount comes from data.count, and pageCount is
	 * totalCount divided by pageSize, rounded up.
	 */
	private int totalCount, pageCount;
	private int pageSize = 10; // 请求的每页的大小
	private int pageIndex = 1; // 请求的页号
	/**
	 * Set once the footer row scrolls into view, and cleared by GetAddressInfo; while it is true,
	 * no further page is requested.
	 */
	private Boolean overFlag = false;
	// 没有数据时显示
	private LinearLayout null_page_layout;
	/**
	 * Supplies the stored userId that is sent with delete requests.
	 */
	private StoreHelper helper;
	/**
	 * Both fields are static, so they are shared by every instance and outlive this activity.
	 * oldDefaultIndex holds, as a decimal string, the position of the default address in list, or
	 * null/empty when none is known. Each first-page load sets it afresh, to null when that page
	 * has no default.
	 */
	private static String oldDefaultIndex, newDefaultIndex;

	/**
	 * Null until the first non-empty page arrives. Each first-page load replaces it, later pages
	 * append to it, a confirmed delete removes from it, and a successful set-default clears it.
	 */
	private List<Zd_AddressInfo> list; // 地址列表实体

	/**
	 * Overwritten by every request; the handlers never read it.
	 */
	private HttpUtils httpUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_admin);
		ShopApplication.getApplicationInstance().addActivity(this);

		setTitleContent("地址管理");

		initview();
	}

	@Override
	protected void onResume() {
		Log.i("olddefault22222-------------------------->" + oldDefaultIndex);
		// With no known default, the rows on screen are cleared first, so stale rows are not shown
		// while the reload runs.
		if (TextUtils.isEmpty(oldDefaultIndex)) {
			if (list != null) {
				list.clear();
				adapter.notifyDataSetChanged();
			}
			GetAddressInfo();
		} else {
			// The reload is only queued here. Its reply arrives later, so the lookup below still
			// reads the rows already in list.
			GetAddressInfo();
			Log.i("olddefault333-------------------------->" + oldDefaultIndex);
			if (list != null) {
				try {
					Log.i("olddefault44444-------------------------->"
							+ oldDefaultIndex);
					Map<String, Object> params = new HashMap<String, Object>();
					// oldDefaultIndex is a position in list. For example, "3" sends the deliverID
					// of list.get(3), and that request's success handler clears the rows and
					// reloads once more.
					params.put("deliverID",
							list.get(Integer.parseInt(oldDefaultIndex))
									.getDeliverID());

					ServiceRequest request = new ServiceRequest(this);
					request.setScope("customer.deliver.setDeliverStatus");
					request.setParam(params);
					Log.i("设为默认地址请求参数：" + request.getParam());

					httpUtils = new HttpUtils(this);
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

	// 获取地址信息
	private void GetAddressInfo() {
		try {
			Map<String, Object> params = new HashMap<String, Object>();
			// Paging starts again at page 1, and later pages may load again. The response
			// replaces the whole list with that page.
			pageIndex = 1;
			overFlag = false;
			// Page numbers are 1-based, and rp carries the page size.
			params.put("page", pageIndex);
			params.put("rp", pageSize);

			ServiceRequest request = new ServiceRequest(this);
			request.setScope("customer.deliver.deliverList");
			request.setParam(params);

			httpUtils = new HttpUtils(this);
			httpUtils.setHttpRequestURL();
			httpUtils.setHttpRequestParams(request);
			httpUtils.get(new GetAddressDataJson());
			Log.i("======获取地址信息请求参数=======" + httpUtils.getHttpRequestParams());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Looks up the views and wires the listeners. It must run after setContentView, because
	 * findViewById searches that layout.
	 */
	private void initview() {
		helper = new StoreHelper(this);
		null_page_layout = (LinearLayout) findViewById(R.id.null_page_layout);

		address_list = (ListView) findViewById(R.id.address_list);
		address_list.setOnScrollListener(new myOnScrollListener());
		// Inflated without a parent; it becomes a list footer only when GetAddressDataJson adds
		// it.
		loadMoreView = this.getLayoutInflater().inflate(
				R.layout.look_more_data, null);

		add_address_btn = (Button) findViewById(R.id.add_address_btn);
		add_address_btn.setOnClickListener(this);
	}

	/**
	 * Requests the page after pageIndex; GetMoreAddressDataJson appends its rows to list.
	 */
	private void getMoreData() {
		// pageIndex is advanced before the request and stepped back if the request fails, so
		// that page is asked for again.
		pageIndex++;
		try {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("page", pageIndex);
			params.put("rp", pageSize);

			ServiceRequest request = new ServiceRequest(this);
			request.setScope("customer.deliver.deliverList");
			request.setParam(params);

			httpUtils = new HttpUtils(this);
			httpUtils.setHttpRequestURL();
			httpUtils.setHttpRequestParams(request);
			httpUtils.get(new GetMoreAddressDataJson());
			Log.i("======获取更多地址信息请求参数======="
					+ httpUtils.getHttpRequestParams());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// Only the add button is registered with this listener, and it opens the address screen
		// with no address extras.
		switch (v.getId()) {
		case R.id.add_address_btn:
			startActivity(new Intent(this, ShippingAddressActivity.class));
			break;
		default:
			break;
		}
	}

	private class myOnScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView listView, int scrollState) {
			// The next page loads only after scrolling stops on the last row. pageCount is 0 until
			// the first page's response arrives, which stops any load before then.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
					&& listView.getLastVisiblePosition() == listView.getCount() - 1) {
				// With pageCount 3, for example, more pages are requested only while pageIndex is
				// 1 or 2.
				if (!overFlag && pageIndex < pageCount) {
					getMoreData();
				}
			}
		}

		@Override
		public void onScroll(AbsListView listView, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Visible rows run from firstVisibleItem to firstVisibleItem + visibleItemCount - 1;
			// for example, 5 and 6 give 10.
			lastItem = firstVisibleItem + visibleItemCount - 1;
			// With the footer attached, position totalCount is the footer row just after the last
			// address. For example, 23 addresses put the footer at position 23. Once set, overFlag
			// blocks every later page load in onScrollStateChanged until GetAddressInfo loads the
			// first page again.
			if (!overFlag && totalCount == lastItem) {
				overFlag = true;
				if (address_list.getFooterViewsCount() != 0) {
					address_list.removeFooterView(loadMoreView);
					Toast.makeText(MyAddressAdminActivity.this,
							"亲~,这是最后一页了,下面没有了。", Toast.LENGTH_SHORT).show();
				}
			}
		}

	}

	/**
	 * Reads the activity's list field on every call, so it always shows whatever list currently
	 * refers to. Row ids are simply positions.
	 */
	private class AddressListAdapter extends BaseAdapter {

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
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// Each call inflates a new row. The click listeners below capture position, so they
			// act on whatever element sits at that index when they are clicked.
			final View view = LayoutInflater.from(MyAddressAdminActivity.this)
					.inflate(R.layout.zd_addressinfo_show_item, null);

			TextView name = (TextView) view.findViewById(R.id.name);
			TextView mobile = (TextView) view.findViewById(R.id.mobile);
			TextView address = (TextView) view.findViewById(R.id.address);
			final TextView isDefault_textview = (TextView) view
					.findViewById(R.id.isDefault_textview);
			final ImageView isDefault_image = (ImageView) view
					.findViewById(R.id.isDefault_image);
			final LinearLayout isDefault_Layout = (LinearLayout) view
					.findViewById(R.id.isDefault_Layout);

			isDefault_Layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clicking the current default does nothing.
					if (list.get(position).getIsDefault() == 0) { // 0表示非默认地址
						// The filled circle is shown before the server replies. After a successful
						// reply, the reload redraws every row from server data.
						isDefault_image.setImageDrawable(getResources()
								.getDrawable(R.drawable.zd_circle2)); // 设置为默认地址后，刷新界面

						try {
							Map<String, Object> params = new HashMap<String, Object>();
							params.put("deliverID",
									list.get(position).getDeliverID());

							ServiceRequest request = new ServiceRequest(
									MyAddressAdminActivity.this);
							request.setScope("customer.deliver.setDeliverStatus");
							request.setParam(params);
							Log.i("设为默认地址请求参数：" + request.getParam());

							httpUtils = new HttpUtils(MyAddressAdminActivity.this);
							httpUtils.setHttpRequestURL();
							httpUtils.setHttpRequestParams(request);
							httpUtils.post(new setIsDefaultjSON());

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			});

			TextView edit_tv = (TextView) view.findViewById(R.id.edit_tv);
			edit_tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					// "checkAddress" is passed as the string "true", not a boolean.
					bundle.putParcelable("addInfo", list.get(position));

					Intent intent = new Intent(MyAddressAdminActivity.this,
							ShippingAddressActivity.class);
					intent.putExtra("checkAddress", "true");
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});

			TextView delete_tv = (TextView) view.findViewById(R.id.delete_tv);
			delete_tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Nothing is sent until the user confirms in this dialog; the cancel button
					// only dismisses it.
					new AlertDialog.Builder(MyAddressAdminActivity.this)
							.setTitle("提示")
							.setMessage("确定删除地址!")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog, int which) {

											try {
												// Deleting the default row or one above it clears the
												// remembered index, so onResume does not post a
												// set-default for a position that is gone or moved.
												if (!TextUtils
														.isEmpty(oldDefaultIndex)
														&& Integer.parseInt(oldDefaultIndex) >= position) {
													oldDefaultIndex = null;
												}

												Map<String, Object> params = new HashMap<String, Object>();
												// A delete sends the stored userId together with the
												// row's deliverID.
												params.put(
														"userId",
														helper.getInteger("userId"));
												params.put("deliverID", list
														.get(position)
														.getDeliverID());

												ServiceRequest request = new ServiceRequest(
														MyAddressAdminActivity.this);
												request.setScope("customer.deliver.deleDeliver");
												request.setParam(params);

												httpUtils = new HttpUtils(
														MyAddressAdminActivity.this);
												httpUtils.setHttpRequestURL();
												httpUtils
														.setHttpRequestParams(request);
												// The position goes to the handler, which removes
												// that index from list only after the server
												// confirms.
												httpUtils
														.get(new DeleteAddressDataJson(
																position));
												Log.i("======删除地址信息请求参数======="
														+ httpUtils
																.getHttpRequestParams());

											} catch (JSONException e) {
												e.printStackTrace();
											}

										}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									}).create().show();

				}
			});

			name.setText(list.get(position).getCustName());
			mobile.setText(list.get(position).getMobile());
			// Joins province, city, county and street with hyphens, as in
			// province-city-county-street.
			address.setText(list.get(position).getProvinceName()
					+ "-" + list.get(position).getCityName() + "-"
					+ list.get(position).getCountyName() + "-"
					+ list.get(position).getAddress());

			// isDefault 0 shows the empty circle and hides the default label; any other value
			// shows both the label and the filled circle.
			if (list.get(position).getIsDefault() == 0) {
				isDefault_textview.setVisibility(View.GONE);
				isDefault_image.setImageDrawable(getResources().getDrawable(
						R.drawable.zd_circle1));
			} else {
				isDefault_textview.setVisibility(View.VISIBLE);
				isDefault_image.setImageDrawable(getResources().getDrawable(
						R.drawable.zd_circle2));
			}

			return view;
		}
	}

	/**
	 * Handles the first-page reply. It sets the paging counts, attaches or removes the footer, and
	 * rebuilds list and adapter.
	 */
	private class GetAddressDataJson extends JsonHttpResponseHandler {
		private MyProgressDialog myProgressDialog;

		@Override
		public void onStart() {
			super.onStart();
			// A progress dialog covers the request from start to finish; onFinish cancels it.
			myProgressDialog = new MyProgressDialog(
					MyAddressAdminActivity.this, "正在获取地址信息，请稍候.....");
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
			Log.i("======获取地址信息请求成功====response===" + response);

			try {
				// A reply whose code is not 200 is ignored, and list and the views stay as they
				// were.
				if (response.getInt("code") == 200) {
					JSONObject joData = response.getJSONObject("data");
					totalCount = joData.getInt("count");

					// Rounds up: a count of 23 gives 23 / 10 + 1 = 3 pages, and a count of 20
					// gives exactly 2.
					if (totalCount % pageSize == 0) { // 根据限制，计算总页码数
						pageCount = totalCount / pageSize;
					} else {
						pageCount = totalCount / pageSize + 1;
					}

					// pageIndex is 1 here. The footer is added, hidden, only when more pages exist
					// and no footer is attached; otherwise any attached footer is removed.
					if (pageIndex < pageCount
							&& address_list.getFooterViewsCount() == 0) {
						address_list.addFooterView(loadMoreView);
						loadMoreView.setVisibility(View.GONE);
					} else if (address_list.getFooterViewsCount() > 0) {
						address_list.removeFooterView(loadMoreView);
					}

					Log.i("地址页数pageIndex" + pageIndex);
					Log.i("地址总数pageCount" + pageCount);

					JSONArray ja = joData.getJSONArray("deliverArray");
					// An empty page shows the empty-state layout and leaves list, adapter and
					// oldDefaultIndex as they were.
					if (ja.length() > 0) {
						address_list.setVisibility(View.VISIBLE);
						null_page_layout.setVisibility(View.GONE);
						list = new ArrayList<Zd_AddressInfo>();
						// Reset before the loop, so a page without a default leaves it null. If
						// several rows have isDefault 1, the last one wins.
						oldDefaultIndex = null;
						for (int i = 0; i < ja.length(); i++) {
							JSONObject joChild = ja.getJSONObject(i);
							Zd_AddressInfo addressInfo = new Zd_AddressInfo();

							addressInfo.setCustName(joChild.getString(
									"custName").toString());
							addressInfo.setMobile(joChild.getString("mobile")
									.toString());
							addressInfo.setAddress(joChild.getString("address")
									.toString());
							addressInfo.setProvinceName(joChild.getString(
									"provinceName").toString());
							addressInfo.setCityName(joChild.getString(
									"cityName").toString());
							addressInfo.setCountyName(joChild.getString(
									"countyName").toString());
							addressInfo.setDeliverID(joChild
									.getInt("deliverID"));
							addressInfo.setProvinceID(joChild
									.getInt("provinceID"));
							addressInfo.setCityID(joChild.getInt("cityID"));
							addressInfo.setCountyID(joChild.getInt("countyID"));
							addressInfo.setIsDefault(joChild.getInt("isDefault"));

							list.add(addressInfo);

							if (joChild.getInt("isDefault") == 1) {
								// Stored as a decimal string; for example, row 2 gives "2".
								oldDefaultIndex = i + "";
								Log.i("olddefault1111-------------------------->"
										+ oldDefaultIndex);
							}
						}

						// The new adapter is bound to the freshly built list.
						adapter = new AddressListAdapter();
						address_list.setAdapter(adapter);
					} else {
						address_list.setVisibility(View.GONE);
						null_page_layout.setVisibility(View.VISIBLE);
					}

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			// List and views stay unchanged; only a toast reports the failure.
			super.onFailure(statusCode, headers, throwable, errorResponse);
			Log.i("======获取地址信息请求失败====errorResponse===" + errorResponse);
			Toast.makeText(MyAddressAdminActivity.this, "加载失败", Toast.LENGTH_SHORT)
					.show();
		}

	}

	/**
	 * Handles a next-page reply by appending its rows to list while keeping the same adapter.
	 */
	private class GetMoreAddressDataJson extends JsonHttpResponseHandler {
		@Override
		public void onStart() {
			super.onStart();
			// The footer shows only while the request is in flight; onFinish hides it again.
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
			Log.i("======获取地址信息请求成功====response===" + response);

			try {
				if (response.getInt("code") == 200) {

					JSONObject joData = response.getJSONObject("data");
					JSONArray ja = joData.getJSONArray("deliverArray");
					// An empty page adds nothing, and the empty-state layout shows only if list is
					// also empty.
					if (ja.length() > 0) {
						address_list.setVisibility(View.VISIBLE);
						null_page_layout.setVisibility(View.GONE);
						for (int i = 0; i < ja.length(); i++) {
							JSONObject joChild = ja.getJSONObject(i);
							Zd_AddressInfo addressInfo = new Zd_AddressInfo();

							addressInfo.setCustName(joChild.getString(
									"custName").toString());
							addressInfo.setMobile(joChild.getString("mobile")
									.toString());
							addressInfo.setAddress(joChild.getString("address")
									.toString());
							addressInfo.setProvinceName(joChild.getString(
									"provinceName").toString());
							addressInfo.setCityName(joChild.getString(
									"cityName").toString());
							addressInfo.setCountyName(joChild.getString(
									"countyName").toString());
							addressInfo.setDeliverID(joChild
									.getInt("deliverID"));
							addressInfo.setProvinceID(joChild
									.getInt("provinceID"));
							addressInfo.setCityID(joChild.getInt("cityID"));
							addressInfo.setCountyID(joChild.getInt("countyID"));
							addressInfo
									.setIsDefault(joChild.getInt("isDefault"));

							// With 10 rows loaded, a default at the third row of page 2 is
							// recorded as "12", because list.size() is read before this row is
							// added.
							if (joChild.getInt("isDefault") == 1) {
								// 记录在整个列表中的位置，而非本页中的位置
								oldDefaultIndex = list.size() + "";
								Log.i("olddefault1111more-------------------------->"
										+ oldDefaultIndex);
							}
							list.add(addressInfo);
						}

						adapter.notifyDataSetChanged();
					} else if (list.size() == 0) {
						address_list.setVisibility(View.GONE);
						null_page_layout.setVisibility(View.VISIBLE);
					}

				} else {
					// A non-200 code undoes the increment made in getMoreData, so the next scroll
					// asks for the same page again.
					pageIndex--;
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			pageIndex--;
			Log.i("======获取地址信息请求失败====errorResponse===" + errorResponse);
			Toast.makeText(MyAddressAdminActivity.this, "加载失败", Toast.LENGTH_SHORT)
					.show();
		}

	}

	/**
	 * Handles the reply to deleting the row at pos, the position captured when the dialog was
	 * confirmed.
	 */
	private class DeleteAddressDataJson extends JsonHttpResponseHandler {
		private MyProgressDialog myProgressDialog;
		private int pos;

		public DeleteAddressDataJson(int position) {
			pos = position;
		}

		@Override
		public void onStart() {
			super.onStart();
			myProgressDialog = new MyProgressDialog(
					MyAddressAdminActivity.this, "正在获取地址信息，请稍候.....");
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
			Log.i("======删除地址信息请求成功====response===" + response);

			try {
				// Any other code leaves the row in place and shows no message.
				if (response.getInt("code") == 200) {

					JSONObject joData = response.getJSONObject("data");
					// The toast shows the server's data.message text.
					Toast.makeText(MyAddressAdminActivity.this,
							joData.getString("message"), Toast.LENGTH_SHORT)
							.show();

					// Removes the row only after the server returns code 200; later rows shift up
					// by one.
					list.remove(pos);
					// If the list is now empty, the empty-state layout replaces the list instead
					// of the adapter being notified.
					if (list.size() == 0) {
						address_list.setVisibility(View.GONE);
						null_page_layout.setVisibility(View.VISIBLE);
					} else {
						adapter.notifyDataSetChanged();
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
			Log.i("======删除地址信息请求失败====errorResponse===" + errorResponse);
			Toast.makeText(MyAddressAdminActivity.this, "删除失败",
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Handles set-default replies from both the row click and onResume.
	 */
	private class setIsDefaultjSON extends JsonHttpResponseHandler {
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			Log.i("======设为默认地址请求成功====response===" + response);

			// The adapter reads the list field on every call and is told that it was cleared, so
			// the rows stay empty until the reload below sets a new adapter. The reply's code is
			// not checked: any successful HTTP response triggers the reload.
			list.clear();
			adapter.notifyDataSetChanged();
			GetAddressInfo();
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			// On failure list is left alone, so a circle filled by the click stays until that row
			// is drawn again.
			Log.i("======设为默认地址请求失败====errorResponse===" + errorResponse);
			Toast.makeText(MyAddressAdminActivity.this, "设置失败",
					Toast.LENGTH_SHORT).show();
		}

	}

}
