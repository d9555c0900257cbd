/*
 * Shows the signed-in user's saved products as a list with a check mark on each row, and lets the
 * user open a product, remove products from the saved list, or add the checked ones to the cart.
 * onCreate reads the user id and calls requestNetWrok. Its handler rebuilds collectDataList and
 * the adapter from page 1. When the list is scrolled to the bottom and more pages remain,
 * getMoreData runs, and its handler appends to the same list. Every row map carries an "isChecked"
 * flag that the adapter, the select-all button, the cart action and the delete action all read and
 * write. Batch delete takes two steps: the delete click records checked positions in tempList and
 * the id text in shangpin3, then the dialog's confirm sends them, and the reply handler drops rows
 * by those positions.
 */
package com.jallero.shop.activitys;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.android.volley.RequestQueue;
import com.jallero.volley.toolbox.BitmapCache;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also handles taps on the select-all, add-to-cart and delete views through its onClick.
 */
public class CollectionActivity extends BaseActivity implements
		OnClickListener {

	/**
	 * Null until a first-page reply with at least one row arrives; each such reply replaces it
	 * with a new adapter.
	 */
	public CollectAdapter adapter;
	/**
	 * Replaced by every request method, so it only ever holds the most recent request.
	 */
	private HttpUtils httpUtils;
	/**
	 * One map per row with keys salePrice, marketPrice, productName, productId, goodsMainPic and
	 * isChecked. A first-page reply and a batch delete replace the whole list; a more-data reply
	 * appends to it.
	 */
	private List<Map<String, Object>> collectDataList;
	private ListView common_listview;
	// 总页数
	private int pageCount;
	// 当前移动最后的一个item的位置
	private int lastItem = 0;
	/**
	 * Sent as "rp" and also used to derive pageCount from the server's total count.
	 */
	private int pageSize = 10;
	// 当前第几页
	private int pageIndex = 1;
	// 记录所有的数据数量
	private int totalCount;
	// 加更多视图
	private View loadMoreView;
	/**
	 * Built on mQueue with a BitmapCache and used by every row's NetworkImageView.
	 */
	private ImageLoader imageLoader;
	private RequestQueue mQueue;
	// 是否已到最后一页
	private Boolean overFlag = false;
	// 是否正在加载下一页: true from a page request until its reply or failure arrives
	private boolean loadingFlag = false;
	private TextView delect_product_tv;
	private TextView addcartbus;
	private LinearLayout have_product_layout;
	private LinearLayout null_selected_layout;
	/**
	 * Its drawable doubles as the select-all state: zd_circle2 means every row is checked,
	 * zd_circle1 means not; onClick reads the state back by comparing constant states.
	 */
	private ImageView all_select_img;
	// 点击删除的商品id
	private int clickProductId;
	/**
	 * JSON array text of the checked product ids, for example ["12","34"], built on the delete
	 * click and sent by deleteProductRequest after the user confirms.
	 */
	private String shangpin3;
	private AlertDialog showdeletedialog;
	/**
	 * One entry per row as it stood at the delete click: the row index if checked, -1 if not. For
	 * example, rows checked, unchecked, checked give [0, -1, 2].
	 */
	private List<Integer> tempList = new ArrayList<Integer>();
	/**
	 * Supplies userId, mallID, mallareaID and sessionId to the requests.
	 */
	private StoreHelper storeHelper;
	// 用户id
	private int userId;
	private LinearLayout all_select;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zd_collection);
		ShopApplication.getApplicationInstance().addActivity(this);
		setTitleContent("我的收藏");
		// Volley queue used only for row images; the list data goes through HttpUtils.
		mQueue = Volley.newRequestQueue(this);
		imageLoader = new ImageLoader(mQueue, new BitmapCache());
		storeHelper = new StoreHelper(this);
		// Only the batch delete uses this field; the other requests take the id from
		// LoginPage.getUserid.
		userId = storeHelper.getInteger("userId");
		initView();
		// Must follow initView, because the reply handler touches the list view, the footer and
		// both layouts.
		requestNetWrok();
	}

	@Override
	protected void onDestroy() {
		// Stopping the queue keeps pending image loads from running after the activity is gone.
		mQueue.stop();// 停止图片请求队列
		super.onDestroy();
	}

	/**
	 * Finds the views, sends their taps to this activity's onClick, installs the scroll listener
	 * and inflates the footer; the footer is attached only later, by the first-page handler.
	 */
	private void initView() {
		delect_product_tv = (TextView) findViewById(R.id.delect_product_tv);
		delect_product_tv.setOnClickListener(this);
		addcartbus = (TextView) findViewById(R.id.addcartbus);
		addcartbus.setOnClickListener(this);
		null_selected_layout = (LinearLayout) findViewById(R.id.null_selected_layout);
		have_product_layout = (LinearLayout) findViewById(R.id.have_product_layout);
		all_select_img = (ImageView) findViewById(R.id.all_select_img);
		// 全选
		all_select = (LinearLayout) findViewById(R.id.all_select);
		all_select.setOnClickListener(this);
		common_listview = (ListView) findViewById(R.id.common_listview);
		common_listview.setOnScrollListener(new myOnScrollListener());
		loadMoreView = getLayoutInflater().inflate(R.layout.look_more_data,
				null);
	}

	/**
	 * 获取网络数据
	 */
	private void requestNetWrok() {
		try {
			// pageIndex is 1 here both at start and after a single delete, so this always fetches
			// the first page.
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("userID", LoginPage.getUserid(this));
			params.put("page", pageIndex);
			params.put("rp", pageSize);
			ServiceRequest request = new ServiceRequest(this);
			request.setScope("customer.collection.getList");
			request.setParam(params);
			httpUtils = new HttpUtils(this);
			httpUtils.setHttpRequestURL();
			httpUtils.setHttpRequestParams(request);
			// The reply goes to MyJsonHttpResponseHandler, which replaces the whole list rather
			// than appending.
			httpUtils.get(new MyJsonHttpResponseHandler());
			Log.i("======获取收藏商品信息请求参数=======" + httpUtils.getHttpRequestParams());
		} catch (Exception e) {
		}
	}

	// 获取更多收藏商品
	private void getMoreData() {
		// Incremented before the request so it asks for the next page. For example, after page 1
		// it requests page 2. A failed request takes it back.
		pageIndex++;
		// Blocks the scroll listener from asking again until GetMoreColletionDataJson clears it on
		// success or failure.
		loadingFlag = true;
		try {
			ServiceRequest request = new ServiceRequest(this);
			// Uses a different scope from requestNetWrok and sends no userID; the reply is read by
			// GetMoreColletionDataJson under data.productList.
			request.setScope("customer.collection.get");
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("page", pageIndex);
			params.put("rp", pageSize);
			request.setParam(params);
			httpUtils = new HttpUtils(this);
			httpUtils.setHttpRequestURL();
			httpUtils.setHttpRequestParams(request);
			httpUtils.get(new GetMoreColletionDataJson());
			Log.i("======获取更多收藏商品信息请求参数=======" + httpUtils.getHttpRequestParams());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * listView滚动监听
	 * 
	 */
	private class myOnScrollListener implements OnScrollListener {
		/**
		 * Loads more only when scrolling stops with the last item in view, no end reached, more
		 * pages left and no load running. For example, with 25 items and pageSize 10, pageCount is
		 * 3: stopping at the bottom on page 1 loads page 2, and on page 3 nothing happens.
		 */
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// 如果滚到最后一个并且up松开,获取更多数据
			if (OnScrollListener.SCROLL_STATE_IDLE == scrollState
					&& view.getLastVisiblePosition() == view.getCount() - 1
					&& !overFlag && pageIndex < pageCount && !loadingFlag) {
				getMoreData();// 加载更多
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// 因为加更多多出一个item
			lastItem = firstVisibleItem + visibleItemCount - 1;
			// With a footer attached, rows sit at 0 to totalCount - 1 and the footer at
			// totalCount, so equality means the footer is visible with every row loaded. For
			// example, 25 rows loaded and the footer at 25 in view gives lastItem 25. overFlag is
			// set only here and never reset, so this runs at most once.
			if (!overFlag && totalCount == lastItem) {
				overFlag = true;
				// The toast appears only if a footer was attached, so a single-page list ends
				// without it.
				if (common_listview.getFooterViewsCount() != 0) {
					common_listview.removeFooterView(loadMoreView);
					Toast.makeText(CollectionActivity.this,
							"亲~,这是最后一页了,下面没有了。", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 *收藏商品的适配器
	 * 
	 */
	private class CollectAdapter extends BaseAdapter {
		ViewHolder holder = null;

		@Override
		public int getCount() {
			return collectDataList.size();
		}

		@Override
		public Object getItem(int position) {
			return collectDataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are just positions, since rows carry no stable numeric id of their own.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Inflates only when there is no recycled view; the tag holds the ViewHolder so
			// recycled rows skip the findViewById calls.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(CollectionActivity.this)
						.inflate(R.layout.zd_collection_listview_item, null);
				holder.whole_item_layout = (LinearLayout) convertView
						.findViewById(R.id.whole_item_layout);
				// 角标状态
				holder.item_check_state = (ImageView) convertView
						.findViewById(R.id.item_check_state);
				// 商品照片
				holder.common_img = (NetworkImageView) convertView
						.findViewById(R.id.common_img);
				// 商品名称
				holder.common_name = (TextView) convertView
						.findViewById(R.id.common_name);
				// 商品简介
				holder.common_quality = (TextView) convertView
						.findViewById(R.id.common_quality);
				// 销售价
				holder.common_price = (TextView) convertView
						.findViewById(R.id.common_price);
				// 取消收藏
				holder.common_del = (LinearLayout) convertView
						.findViewById(R.id.common_del);
				// 原价
				holder.price = (TextView) convertView.findViewById(R.id.price);
				// The market price is always drawn struck through, as the crossed-out original
				// price.
				holder.price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// 赋值
			holder.common_img.setImageUrl(
					collectDataList.get(position).get("goodsMainPic")
							.toString(), imageLoader);
			holder.common_name.setText(collectDataList.get(position)
					.get("productName").toString());
			holder.common_price.setText("¥"
					+ collectDataList.get(position).get("salePrice").toString());
			// The market price shows only when it is above the sale price. For example, market
			// "59.0" and sale "39.9" show "¥59.0"; equal prices hide it.
			if (Float.parseFloat(collectDataList.get(position)
					.get("marketPrice").toString()) > Float
					.parseFloat(collectDataList.get(position).get("salePrice")
							.toString())) {
				holder.price.setVisibility(View.VISIBLE);
				holder.price.setText("¥"
						+ collectDataList.get(position).get("marketPrice")
								.toString());
			} else {
				holder.price.setVisibility(View.GONE);
			}
			// Opens product details, passing the product id as a String extra named "productID".
			holder.whole_item_layout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String ID = collectDataList.get(position).get("productId")
							.toString();
					Intent intent = new Intent(CollectionActivity.this,
							Product_detailsActivity.class);
					intent.putExtra("productID", ID);
					Log.i("点击收藏页的商品获得的id" + ID);
					startActivity(intent);
				}
			});
			// zd_circle2 marks a checked row and zd_circle1 an unchecked one, matching the
			// select-all image.
			if ((Boolean) collectDataList.get(position).get("isChecked")) {
				holder.item_check_state.setImageDrawable(getResources()
						.getDrawable(R.drawable.zd_circle2));
			} else {
				holder.item_check_state.setImageDrawable(getResources()
						.getDrawable(R.drawable.zd_circle1));
			}
			// Flips this row's flag and refreshes the list, then syncs select-all. Checking a row
			// sets select-all only when every row is now checked: with 3 rows and 2 checked,
			// checking the third gives 3 == 3. Unchecking any row always clears it.
			holder.item_check_state.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// 当前没勾选
					if (!(Boolean) collectDataList.get(position).get(
							"isChecked")) {// 状态为false
						holder.item_check_state.setImageDrawable(getResources()
								.getDrawable(R.drawable.zd_circle2));
						collectDataList.get(position).put("isChecked", true);// 选中
						adapter.notifyDataSetChanged();
						int totalCheck = 0;
						for (int i = 0; i < collectDataList.size(); i++) {
							if ((Boolean) collectDataList.get(i).get(
									"isChecked")) {
								totalCheck++;
							}
						}
						if (totalCheck == collectDataList.size()) {
							all_select_img.setImageDrawable(getResources()
									.getDrawable(R.drawable.zd_circle2));
						}
						return;
					}
					holder.item_check_state.setImageDrawable(getResources()
							.getDrawable(R.drawable.zd_circle1));
					collectDataList.get(position).put("isChecked", false);// 取消选中
					adapter.notifyDataSetChanged();
					// 有一个是false,全选选项就变白
					all_select_img.setImageDrawable(getResources().getDrawable(
							R.drawable.zd_circle1));
				}
			});
			// 删除页面的收藏
			holder.common_del.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.i("当点击删除时position================================="
							+ position);
					// 记录要删除的商品id
					clickProductId = Integer.parseInt(collectDataList.get(position)
							.get("productId").toString());
					// Removes just this product, whatever its check state; the other rows' checks
					// are ignored.
					requestCancelCollectNetwork();
				}
			});
			return convertView;
		}

		class ViewHolder {
			// 整个ITEM
			LinearLayout whole_item_layout;
			// 勾选状态
			ImageView item_check_state;
			// 图片
			NetworkImageView common_img;
			// 取消收藏
			LinearLayout common_del;
			// 名称
			TextView common_name;
			// 简介
			TextView common_quality;
			// 售价
			TextView common_price;
			// 原价
			TextView price;
		}
	}

	/**
	 * 取消单个商品的收藏
	 */
	private void requestCancelCollectNetwork() {
		try {
			ServiceRequest request = new ServiceRequest(this);
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("userId", LoginPage.getUserid(this));
			// The single id goes both as postID and as one-element array text, so 42 is sent as 42
			// and "[42]"; delete_type is 1 here and 2 in the batch request.
			params.put("postID", clickProductId);// 商品的id
			params.put("delete_type", 1);
			params.put("post_id_str", "[" + clickProductId + "]");// 商品的id集合
			params.put("mallareaID", storeHelper.getInteger("mallareaID"));
			request.setScope("customer.collection.delete");
			request.setParam(params);

			httpUtils = new HttpUtils(this);
			httpUtils.setHttpRequestURL();
			httpUtils.setHttpRequestParams(request);

			// On success the handler reloads page 1, so the list comes back without the removed
			// product.
			httpUtils.get(new getCancelCollectJson());
			Log.i("删除收藏接口参数====params=====" + httpUtils.getHttpRequestParams());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 取消收藏
	 */
	class getCancelCollectJson extends JsonHttpResponseHandler {

		/**
		 * Shown from onStart until onFinish, which the library calls after either success or
		 * failure.
		 */
		private MyProgressDialog myProgressDialog;

		@Override
		public void onStart() {
			super.onStart();
			myProgressDialog = new MyProgressDialog(CollectionActivity.this);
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
			Log.i("取消收藏返回数据========response============" + response);
			try {
				// Success is decided by the "code" field in the body, not the HTTP status; any
				// other code only closes the dialog.
				if (response.getInt("code") == 200) {
					Toast.makeText(CollectionActivity.this, "删除成功",
							Toast.LENGTH_SHORT).show();
					// After a delete the list loads again from its first page, and that replaces
					// the list.
					pageIndex = 1;
					requestNetWrok();// 删除后重新加载数据
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 获取收藏数据
	 * 
	 */
	private class MyJsonHttpResponseHandler extends JsonHttpResponseHandler {

		private MyProgressDialog myProgressDialog;

		@Override
		public void onStart() {
			super.onStart();
			myProgressDialog = new MyProgressDialog(CollectionActivity.this,
					"正在获取收藏商品，请稍等...");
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
			Log.i("获取收藏商品的返回数据============response==============" + response);
			try {
				if (response.getInt("code") == 200) {
					JSONObject data = response.getJSONObject("data");
					// pageCount is the count divided by pageSize, rounded up. For example, 25
					// gives 25 % 10 = 5, so 2 + 1 = 3; 20 gives 2; 0 gives 0.
					totalCount = data.getInt("count");
					if (totalCount % pageSize == 0) {
						pageCount = (totalCount / pageSize);
					} else {
						pageCount = (totalCount / pageSize) + 1;
					}
					// 一次加载数据超过一页添加更多数据的底View，并加入到listview中
					if (pageIndex < pageCount
							&& common_listview.getFooterViewsCount() == 0) {
						common_listview.addFooterView(loadMoreView);
						// Kept hidden until a more-data request starts; GetMoreColletionDataJson
						// shows it from onStart to onFinish.
						loadMoreView.setVisibility(View.GONE);
					} else if (common_listview.getFooterViewsCount() > 0) {
						common_listview.removeFooterView(loadMoreView);
					}
					JSONArray productList = data.getJSONArray("list");
					// Replaces earlier rows instead of appending; the first-page handler is also
					// the reload path after a single delete.
					collectDataList = new ArrayList<Map<String, Object>>();
					for (int i = 0; i < productList.length(); i++) {
						JSONObject object = productList.getJSONObject(i);
						Map<String, Object> collectMap = new HashMap<String, Object>();
						collectMap.put("salePrice",
								object.getString("salePrice"));
						collectMap.put("marketPrice",
								object.getString("marketPrice"));
						collectMap
								.put("productName", object.getString("goodsName"));
						collectMap.put("productId", object.getInt("postID"));
						collectMap.put("goodsMainPic",
								object.getString("goodsMainPic"));
						// Every row arrives checked.
						collectMap.put("isChecked", true);
						collectDataList.add(collectMap);
					}
					Log.i("收藏商品的大小================================="
							+ collectDataList.size());
					if (collectDataList.size() > 0) {
						have_product_layout.setVisibility(View.VISIBLE);
						null_selected_layout.setVisibility(View.GONE);
						// getCount and getView read the collectDataList field directly, so the new
						// adapter shows the list just built.
						adapter = new CollectAdapter();
						common_listview.setAdapter(adapter);
					} else {
						have_product_layout.setVisibility(View.GONE);
						null_selected_layout.setVisibility(View.VISIBLE);
					}
				} else {
					// A non-200 code is shown the same as an empty list.
					have_product_layout.setVisibility(View.GONE);
					null_selected_layout.setVisibility(View.VISIBLE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			Log.i("获取收藏商品的返回数据============errorResponse==============" + errorResponse);
			Toast.makeText(CollectionActivity.this, "加载失败", Toast.LENGTH_SHORT)
					.show();
			// A failed first-page load hides the list and shows the empty layout.
			have_product_layout.setVisibility(View.GONE);
			null_selected_layout.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 全选
		case R.id.all_select:
			// Reads the current select-all state from its drawable, then sets every row to the
			// opposite state and redraws.
			if (all_select_img
					.getDrawable()
					.getConstantState()
					.equals(getResources().getDrawable(R.drawable.zd_circle2)
							.getConstantState())) {
				all_select_img.setImageDrawable(getResources().getDrawable(
						R.drawable.zd_circle1));// 取消全选
				for (int i = 0; i < collectDataList.size(); i++) {
					collectDataList.get(i).put("isChecked", false);
				}
				adapter.notifyDataSetChanged();
			} else {
				all_select_img.setImageDrawable(getResources().getDrawable(
						R.drawable.zd_circle2));// 全选
				for (int i = 0; i < collectDataList.size(); i++) {
					collectDataList.get(i).put("isChecked", true);
				}
				adapter.notifyDataSetChanged();
			}
			break;
		// 勾选的商品加入购物车
		case R.id.addcartbus:
			// Decides whether any row is checked; the loop stops at the first checked one.
			boolean tempBoolean1 = false;
			for (int i = 0; i < collectDataList.size(); i++) {
				if ((Boolean) collectDataList.get(i).get("isChecked")) {
					tempBoolean1 = true;
					break;
				} else {
					tempBoolean1 = false;
				}
			}
			if (tempBoolean1) {
				// Joins the checked ids with commas, for example ids 12 and 34 give "12,34,",
				// which is cut to "12,34". At least one row is checked here, so there is always a
				// trailing comma to cut.
				StringBuffer buffer = new StringBuffer();
				for (int i = 0; i < collectDataList.size(); i++) {
					if ((Boolean) collectDataList.get(i).get("isChecked")) {
						int productId = Integer.parseInt(collectDataList.get(i)
								.get("productId").toString());
						buffer.append(productId + ",");
					}
				}
				try {
					String IdString = buffer.subSequence(0, buffer.length() - 1)
							.toString();
					Log.i("buffer:" + buffer);
					Log.i("IdString:" + IdString);
					ServiceRequest request = new ServiceRequest(this);
					request.setScope("cart.cart.add");
					Map<String, Object> map = new HashMap<String, Object>();
					// All checked ids go as one productId value with an amount of 1.
					map.put("amount", 1);
					map.put("productId", IdString);
					map.put("mallID", storeHelper.getInteger("mallID"));
					map.put("mallareaID",
							storeHelper.getInteger("mallareaID"));
					map.put("session_id", storeHelper.getString("sessionId"));
					map.put("goodsType", 1);
					request.setParam(map);
					httpUtils = new HttpUtils(this);
					httpUtils.setHttpRequestURL();
					httpUtils.setHttpRequestParams(request);
					httpUtils.get(new cartaddJson());
					// 参数含会话id，不写入日志
					Log.i("收藏商品添加到购物车=====参数==============：");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(CollectionActivity.this, "请先选择商品",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.delect_product_tv:
			/*
			 * 记录勾选的商品，确认后批量删除
			 */
			tempList.clear();
			boolean tempBoolean = false;
			for (int i = 0; i < collectDataList.size(); i++) {
				if ((Boolean) collectDataList.get(i).get("isChecked")) {
					tempBoolean = true;
					break;
				} else {
					tempBoolean = false;
				}
			}
			if (tempBoolean) {
				tempList.clear();
				String shangpin1 = "";
				// Adds one entry per row, so tempList positions line up with collectDataList as it
				// stands at this click.
				for (int i = 0; i < collectDataList.size(); i++) {
					if ((Boolean) collectDataList.get(i).get("isChecked")) {
						int productId = Integer.parseInt(collectDataList.get(i)
								.get("productId").toString());
						tempList.add(i);// 临时存放被勾的对象的index
						// JSONArray中的参数均为字符串
						shangpin1 += new String("\"" + productId + "\",");
					} else {
						// 把状态为false的对象加入临时集合
						tempList.add(-1);
					}
				}
				// Cuts the trailing comma: "\"12\",\"34\"," becomes "\"12\",\"34\"", and shangpin3
				// becomes ["12","34"].
				String shangpin2 = shangpin1.substring(0,
						shangpin1.length() - 1);// 如果有多个商品，以逗号分割的字符串
				shangpin3 = new String("[" + shangpin2 + "]");
				Log.i("shangpin3" + shangpin3);
				// Nothing is sent yet; the request goes out only when the dialog is confirmed.
				showDeleteDialog();
			} else {
				Toast.makeText(CollectionActivity.this, "请先选择商品",
						Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 显示删除dialog
	 */
	public void showDeleteDialog() {
		Builder builder = new Builder(this);
		showdeletedialog = builder.create();
		showdeletedialog.show();
		// Touching outside does not close it, so only the two buttons end it.
		showdeletedialog.setCanceledOnTouchOutside(false);
		Window window = showdeletedialog.getWindow();
		View view = View.inflate(this, R.layout.put_mobile_dialog, null);
		// 文字提示
		TextView dialog_title = (TextView) view.findViewById(R.id.dialog_title);
		dialog_title.setText("是否删除所选商品？");
		// 第一个按钮
		TextView lock_again = (TextView) view.findViewById(R.id.lock_again);
		lock_again.setText("取消");
		lock_again.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showdeletedialog.dismiss();
			}
		});
		// 第二个按钮
		TextView cancel_order = (TextView) view.findViewById(R.id.cancel_order);
		cancel_order.setText("确定");
		cancel_order.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends the batch delete with the shangpin3 and tempList recorded at the delete
				// click, then closes the dialog.
				deleteProductRequest();
				showdeletedialog.dismiss();
			}
		});
		window.setContentView(view);
	}

	// 批量删除收藏商品
	class DeleteHttpResponseHandler extends JsonHttpResponseHandler {

		private MyProgressDialog myProgressDialog;

		@Override
		public void onStart() {
			super.onStart();
			myProgressDialog = new MyProgressDialog(CollectionActivity.this);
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
			Log.i("删除收藏商品的返回数据============response==============" + response);
			Log.i("===================tempList:" + String.valueOf(tempList));
			// 取得collectDataList中state布尔值为false的对象集合
			List<Map<String, Object>> tempCollectProductlist = new ArrayList<Map<String, Object>>();
			try {
				if (response.getInt("code") == 200) {
					// 删除collectDataList中state布尔值为true的对象
					for (int i = 0; i < tempList.size(); i++) {
						if (tempList.get(i) == -1) {
							tempCollectProductlist.add(collectDataList.get(i));
						}
					}
					// 令产品集合目反向删除结果后的其余对象集合
					collectDataList = tempCollectProductlist;
					// 如果次集合含有数据则显示listView
					if (collectDataList.size() > 0) {
						have_product_layout.setVisibility(View.VISIBLE);
						null_selected_layout.setVisibility(View.GONE);
						adapter.notifyDataSetChanged();
					} else {
						// Deleting every row shows the empty layout instead.
						have_product_layout.setVisibility(View.GONE);
						null_selected_layout.setVisibility(View.VISIBLE);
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
			Log.i("删除收藏商品的返回数据============errorResponse=============="
					+ errorResponse);
			Toast.makeText(CollectionActivity.this, "操作失败", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * 删除收藏商品的请求网络的Http链接的参数
	 */
	private void deleteProductRequest() {
		try {
			ServiceRequest request = new ServiceRequest(this);
			request.setScope("customer.collection.delete");
			// The parameter is written as literal JSON text: ids from shangpin3, an empty postID,
			// delete_type 2, and the session id sent as both session_id and token. For example,
			// userId 7 and ids ["12"] start it as {"userId":7,"post_id_str":["12"], ...
			request.putParams("param",
					("{\"userId\":" + userId + ",\"post_id_str\":" + shangpin3
							+ ",\"delete_type\":2,\"postID\":\"\",\"session_id\":\""
							+ storeHelper.getString("sessionId")
							+ "\",\"token\":\""
							+ storeHelper.getString("sessionId")
							+ "\",\"mallID\":" + storeHelper.getInteger("mallID")
							+ ",\"mallareaID\":"
							+ storeHelper.getInteger("mallareaID") + "}"));
			httpUtils = new HttpUtils(this);
			httpUtils.setHttpRequestURL();
			httpUtils.setHttpRequestParams(request);
			httpUtils.get(new DeleteHttpResponseHandler());
			// 参数含会话id，不写入日志
			Log.i("批量删除请求参数===================：");
		} catch (Exception e) {
		}
	}

	/**
	 * 获取更多收藏的数据
	 * 
	 */
	private class GetMoreColletionDataJson extends JsonHttpResponseHandler {
		@Override
		public void onStart() {
			super.onStart();
			// Shows the footer while the page request runs; onFinish hides it again.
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
			Log.i("获取收藏商品的返回数据============response==============" + response);
			// Cleared before parsing, so a later scroll can still load the next page even if this
			// reply fails to parse.
			loadingFlag = false;
			try {
				if (response.getInt("code") == 200) {
					// Appends to the rows already loaded. Fields come from data.productList and
					// keep productId as a String; the row code copes with either type through
					// toString.
					JSONArray productList = response.getJSONObject("data")
							.getJSONArray("productList");
					for (int i = 0; i < productList.length(); i++) {
						JSONObject object = productList.getJSONObject(i);
						Map<String, Object> collectMap = new HashMap<String, Object>();
						collectMap.put("salePrice",
								object.getString("salePrice"));
						collectMap.put("marketPrice",
								object.getString("marketPrice"));
						collectMap.put("productName",
								object.getString("productName"));
						collectMap.put("productId",
								object.getString("productId"));
						collectMap.put("goodsMainPic",
								object.getString("goodsMainPic"));
						// Appended rows start checked, like first-page rows.
						collectMap.put("isChecked", true);
						collectDataList.add(collectMap);
					}
					have_product_layout.setVisibility(View.VISIBLE);
					null_selected_layout.setVisibility(View.GONE);
					adapter.notifyDataSetChanged();
				} else {
					// The page is not loaded; the rows loaded before stay shown.
					pageIndex--;
					have_product_layout.setVisibility(View.VISIBLE);
					null_selected_layout.setVisibility(View.GONE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			Log.i("获取收藏商品的返回数据============errorResponse=============="
					+ errorResponse);
			loadingFlag = false;
			// Takes back the increment from getMoreData, so the next bottom stop asks for the same
			// page again. For example, if page 2 fails, pageIndex goes back to 1, and the retry
			// requests 2.
			pageIndex--;
			Toast.makeText(CollectionActivity.this, "加载失败", Toast.LENGTH_SHORT)
					.show();
			// The rows loaded before stay shown.
			have_product_layout.setVisibility(View.VISIBLE);
			null_selected_layout.setVisibility(View.GONE);
		}
	}

	/**
	 * 添加收藏到购物车
	 * 
	 */
	private class cartaddJson extends JsonHttpResponseHandler {

		private MyProgressDialog myProgressDialog;

		@Override
		public void onStart() {
			super.onStart();
			// Shown from onStart until onFinish, covering both success and failure.
			myProgressDialog = new MyProgressDialog(CollectionActivity.this);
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
			Log.i("添加收藏商品的到购物车============response=============="
					+ response);
			try {
				// Only code 200 in the body gets the success toast; any other code just closes the
				// dialog.
				if (response.getInt("code") == 200) {
					Toast.makeText(CollectionActivity.this, "商品已加入购物车",
							Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			Log.i("添加收藏商品的到购物车============errorResponse=============="
					+ errorResponse);
			// A network or parse failure shows "操作失败" and leaves the checked rows as they were.
			Toast.makeText(CollectionActivity.this, "操作失败", Toast.LENGTH_SHORT)
					.show();
		}
	}
}
