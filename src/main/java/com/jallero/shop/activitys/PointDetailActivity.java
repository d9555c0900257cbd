/*
 * Shows one screen for either points history or balance history. onCreate reads the "what" extra,
 * fills the header from the extras, sets type to 2 for points or 1 for balance, then asks for page
 * 1 of the "customer.account.log" scope. getBalanceJson handles that first page: it computes
 * pageCount from the server's count and builds the shared list and adapter. When the user stops
 * scrolling at the bottom, myOnScrollListener calls requestMoreBalanceHttp, and getMoreBalanceJson
 * appends the new rows to the same list. Until the first page sets pageCount it stays 0, so no
 * further page can be requested before then.
 */
package com.jallero.shop.activitys;

import android.annotation.SuppressLint;
import android.os.Bundle;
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
import com.jallero.jinnong.R;
import com.jallero.pages.LoginPage;
import com.jallero.shop.activitys.util.Utils;
import com.jallero.shop.application.ShopApplication;
import com.jallero.shop.http.HttpUtils;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 积分,余额共用页面
 */
@SuppressLint("HandlerLeak")
public class PointDetailActivity extends BaseActivity implements View.OnClickListener {
	private TextView usable_integral_tv, usable_integral, Details, user_name;
	private ImageView integral_money_img;
	private Button top_up_explain_btn, top_up_btn;
	private ListView integral_data_listview;
	/**
	 * Set to 2 for points or 1 for balance, and sent as the "type" parameter in every request.
	 */
	int type;
	/**
	 * Rows loaded so far, each a map with createTime, changeAccount and source strings. The
	 * first-page handler replaces it, the next-page handler appends to it, and MyAdapter reads it.
	 */
	private List<Map<String, Object>> list;
	private MyAdapter adapter;
	private LinearLayout Null_View, title_footer_layout, footer_layout;
	/**
	 * Record count reported by the server for the first page; pageCount is derived from it and rp.
	 */
	private int totalCount;
	private int pageCount;
	private int lastItem = 0;
	private View loadMoreView;
	private LinearLayout loadMoreBar;
	private HttpUtils httpUtils;
	/**
	 * Rows per page; sent with each request and used as the divisor when computing pageCount.
	 */
	private int rp = 10;
	/**
	 * 1-based number of the last page requested; a failed next-page request moves it back.
	 */
	private int page = 1;
	private Boolean overFlag = false; // 判断是否到最底部了 false=没到最底部 true=到最底部

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_integral);
		ShopApplication.getApplicationInstance().addActivity(this);
		Bundle bundle = getIntent().getExtras();
		initview();
		// Without extras, no title or header text is set and no request is made.
		if (bundle != null) {
			// Any value of "what" other than "integral" gives the balance layout.
			if (bundle.getString("what").equals("integral")) {
				setTitleContent("我的积分");// 标题栏的标题设置
				user_name.setText(bundle.getString("custID")); // 卡号
				usable_integral_tv.setText(bundle.getString("points")); // 用户积分
				type = 2;
				requestBalanceHttp();
			} else {
				setTitleContent("我的余额");// 标题栏的标题设置
				integral_money_img.setImageResource(R.drawable.zd_money_pic);
				usable_integral.setText("可用余额");
				Details.setText("收支明细");
				user_name.setText(bundle.getString("custID"));// 卡号
				usable_integral_tv.setText(bundle.getString("balance"));// 余额
				type = 1;
				requestBalanceHttp();
			}
		}
	}

	/** 积分或余额请求 */
	private void requestBalanceHttp() {
		// userId is only used by the log line below.
		int userId = LoginPage.getUserid(PointDetailActivity.this);
		Log.i("用户余额userId===========" + userId);
		try {
			ServiceRequest req = new ServiceRequest(PointDetailActivity.this);// 向服务器端发送请求
			req.setScope("customer.account.log");
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("type", type);
			map.put("rp", rp);
			map.put("page", page);
			req.setParam(map);
			// A new HttpUtils is built for each request; the handler object passed to get receives
			// the reply.
			httpUtils = new HttpUtils(PointDetailActivity.this);
			httpUtils.setHttpRequestURL();
			httpUtils.setHttpRequestParams(req);
			httpUtils.get(new getBalanceJson());
			Log.i("余额(或积分)请求参数================" + req.getParam());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** 积分或余额下一页请求 */
	private void requestMoreBalanceHttp() {
		// The page is advanced before sending, so the request asks for the page after the last one
		// loaded; the first request uses page 1. A failed request sets it back.
		page = page + 1;
		int userId = LoginPage.getUserid(PointDetailActivity.this);
		Log.i("用户余额userId===========" + userId);
		try {
			ServiceRequest req = new ServiceRequest(PointDetailActivity.this);// 向服务器端发送请求
			req.setScope("customer.account.log");
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("type", type);
			map.put("rp", rp);
			map.put("page", page);
			req.setParam(map);
			httpUtils = new HttpUtils(PointDetailActivity.this);
			httpUtils.setHttpRequestURL();
			httpUtils.setHttpRequestParams(req);
			httpUtils.get(new getMoreBalanceJson());
			Log.i("余额(或积分)请求参数================" + req.getParam());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** 初始化控件 */
	private void initview() {
		Null_View = (LinearLayout) findViewById(R.id.integral_null);
		usable_integral_tv = (TextView) findViewById(R.id.usable_integral_tv);
		integral_money_img = (ImageView) findViewById(R.id.integral_money_img);
		usable_integral = (TextView) findViewById(R.id.usable_integral);
		Details = (TextView) findViewById(R.id.Details);
		user_name = (TextView) findViewById(R.id.user_name);
		title_footer_layout = (LinearLayout) findViewById(R.id.title_footer_layout);
		footer_layout = (LinearLayout) findViewById(R.id.footer_layout);
		// Drawable alpha runs from 0 to 255, so 100 leaves the header background partly
		// transparent.
		title_footer_layout.getBackground().setAlpha(100);// 背景显示
		integral_data_listview = (ListView) findViewById(R.id.integral_data_listview);
		top_up_btn = (Button) findViewById(R.id.top_up_btn);
		top_up_explain_btn = (Button) findViewById(R.id.top_up_explain_btn);
		// The footer is inflated once here but only attached by the first-page handler, and only
		// when more pages exist.
		loadMoreView = LayoutInflater.from(PointDetailActivity.this).inflate(R.layout.look_more_data, null);
		loadMoreBar = (LinearLayout) loadMoreView.findViewById(R.id.progressBar_loadmore);
		integral_data_listview.setOnScrollListener(new myOnScrollListener());
	}

	@Override
	public void onClick(View v) {
	}

	/** 第一页请求的响应处理类 */
	class getBalanceJson extends JsonHttpResponseHandler {
		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			Log.i("余额（或积分）返回数据======response=======" + response);
			try {
				// Only code 200 counts as success; any other code hides the list and shows the
				// empty view.
				if (response.getInt("code") == 200) {
					Null_View.setVisibility(View.GONE);
					integral_data_listview.setVisibility(View.VISIBLE);
					JSONObject data = response.getJSONObject("data");
					totalCount = data.getInt("count");
					// Rounds up. For example, count 25 with rp 10 leaves remainder 5, so pageCount
					// is 2 + 1 = 3; count 20 gives exactly 2.
					if (totalCount % rp == 0)// 计算出页总数
						pageCount = (totalCount / rp);
					else
						pageCount = (totalCount / rp) + 1;
					// The footer is added at most once and only while pages remain, and it starts
					// hidden. If page 1 is also the last page, or there are 0 pages, any attached
					// footer is removed.
					if (page < pageCount && integral_data_listview.getFooterViewsCount() == 0) {
						integral_data_listview.addFooterView(loadMoreView);
						loadMoreView.setVisibility(View.GONE);
					} else if (integral_data_listview.getFooterViewsCount() > 0) {
						integral_data_listview.removeFooterView(loadMoreView);
					}
					JSONArray points = data.getJSONArray("points");
					// A fresh list replaces any earlier rows, so a successful first page always
					// restarts the display.
					list = new ArrayList<Map<String, Object>>();
					for (int i = 0; i < points.length(); i++) {
						Map<String, Object> maplist = new HashMap<String, Object>();
						JSONObject pointObject = points.getJSONObject(i);
						maplist.put("createTime", pointObject.getString("createTime"));
						maplist.put("changeAccount", pointObject.getString("changeAccount"));
						maplist.put("source", pointObject.getString("source"));
						list.add(maplist);
					}
					// A new adapter is bound here; the next-page handler only notifies this
					// adapter, so it needs this step to have run first.
					adapter = new MyAdapter();
					integral_data_listview.setAdapter(adapter);
				} else {
					Null_View.setVisibility(View.VISIBLE);
					integral_data_listview.setVisibility(View.GONE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			Log.i("积分明细获取======errorResponse=======" + errorResponse);
			Utils.show(PointDetailActivity.this, "加载失败", Toast.LENGTH_SHORT);
		}
	}

	/** 下一页请求的响应处理类 */
	class getMoreBalanceJson extends JsonHttpResponseHandler {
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
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			Log.i("余额（或积分）返回数据======response=======" + response);
			try {
				if (response.getInt("code") == 200) {
					Null_View.setVisibility(View.GONE);
					integral_data_listview.setVisibility(View.VISIBLE);
					JSONObject data = response.getJSONObject("data");

					JSONArray points = data.getJSONArray("points");
					// 追加到已加载的数据后面
					if (list == null) {
						list = new ArrayList<Map<String, Object>>();
					}
					for (int i = 0; i < points.length(); i++) {
						Map<String, Object> maplist = new HashMap<String, Object>();
						JSONObject pointObject = points.getJSONObject(i);
						maplist.put("createTime", pointObject.getString("createTime"));
						maplist.put("changeAccount", pointObject.getString("changeAccount"));
						maplist.put("source", pointObject.getString("source"));
						list.add(maplist);
					}
					// The adapter reads the shared list field, so it shows every row loaded so far
					// and the list keeps its scroll position.
					adapter.notifyDataSetChanged();
				} else {
					// Rolls back the increment made before sending, so the next scroll to the
					// bottom asks for the same page again.
					page = page - 1;
					Null_View.setVisibility(View.VISIBLE);
					integral_data_listview.setVisibility(View.GONE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			Log.i("积分明细获取======errorResponse=======" + errorResponse);
			// Same rollback as for a non-200 code: the failed page is requested again on the next
			// scroll to the bottom.
			page = page - 1;
			Utils.show(PointDetailActivity.this, "加载失败", Toast.LENGTH_SHORT);
		}
	}

	/**
	 * Each method reads the list field at call time, so rows appended later appear after
	 * notifyDataSetChanged.
	 */
	private class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int i) {
			return list.get(i);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewgroup) {
			ViewHolder holder;
			// A recycled row already carries its ViewHolder as a tag, which avoids repeated
			// findViewById lookups.
			if (view == null) {
				holder = new ViewHolder();
				view = LayoutInflater.from(PointDetailActivity.this).inflate(R.layout.zd_integral_balance_item, null);
				holder.time = (TextView) view.findViewById(R.id.time);
				holder.operation = (TextView) view.findViewById(R.id.operation);
				holder.Reasons = (TextView) view.findViewById(R.id.Reasons);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			holder.time.setText(list.get(i).get("createTime").toString());
			holder.operation.setText(list.get(i).get("changeAccount").toString());
			holder.Reasons.setText(list.get(i).get("source").toString());
			return view;
		}
	}

	private class ViewHolder {
		TextView time, operation, Reasons;
	}

	/** 滚动监听器 */
	private class myOnScrollListener implements AbsListView.OnScrollListener {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// More data is fetched only when scrolling has stopped, the last visible position is
			// the last adapter position (the footer, if attached), and the end has not yet been
			// flagged.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1
					&& !overFlag) {//判断是否是最后一条数据
				// For example, with pageCount 3, requests go out while page is 1 and then 2,
				// moving it to 2 and then 3; at 3 no request is sent.
				if (page < pageCount) {
					requestMoreBalanceHttp();
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Position of the last visible item, with the footer counted.
			lastItem = firstVisibleItem + visibleItemCount - 1;
			if (overFlag == false) {
				// Rows sit at positions 0 to totalCount - 1, so lastItem equals totalCount only
				// when the footer is visible after every row. For example, with 25 rows the footer
				// is at 25. Once this happens, overFlag stays set, so further scrolling never
				// loads more, and the footer is removed with a toast.
				if (totalCount == lastItem) {
					overFlag = true;
					if (integral_data_listview.getFooterViewsCount() != 0) {
						Toast.makeText(PointDetailActivity.this, "亲~,这是最后一页了,下面没有了。", Toast.LENGTH_SHORT).show();
						integral_data_listview.removeFooterView(loadMoreView);
					}
				}
			}
		}
	}
}
