/*
 * Shows two grids of search keywords: hot keywords fetched from the server once in onCreate, and
 * history keywords read from dbUtils each time the activity resumes. Every way of choosing a
 * keyword saves it through dbUtils first and then opens SearchGoodsShowActivity with the keyword
 * in the "Keyword" extra. These ways are tapping a hot or history cell, pressing the search or
 * cancel button, or pressing Enter in the edit box. The hot response handler fills hotLost before
 * it creates hotAdapter, so that adapter never reads an unset list. The history adapter reads
 * historyList, which is reloaded before each new adapter is attached.
 */
package com.jallero.shop.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.jallero.conf.Log;
import com.jallero.core.ServiceRequest;
import com.jallero.jinnong.R;
import com.jallero.shop.activitys.util.MyProgressDialog;
import com.jallero.shop.application.ShopApplication;
import com.jallero.shop.db.SearchDbUtils;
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
 * 搜索商品activity
 * 
 */
public class SearchGoodsActivity extends BaseActivity implements View.OnClickListener {
	private GridView hotSearch_grid, historySearch_grid;
	private EditText search_edit;
	/**
	 * Loaded from dbUtils in onResume and after clearing. histotySearch_gridAdapter reads this
	 * field on every call, so it must be set before that adapter is attached.
	 */
	private List<String> historyList;
	/**
	 * Built by HotSeachData_Json.onSuccess. Each map holds a single "hotname" entry with one
	 * keyword.
	 */
	public List<Map<String, Object>> hotLost;
	public hotSearch_gridAdapter hotAdapter;
	private SearchDbUtils dbUtils;
	private HttpUtils httpUtils;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_searchgoods);
		ShopApplication.getApplicationInstance().addActivity(this);
		setTitleContent("搜索商品");
		// dbUtils must exist before onResume runs, because onResume reads the history from it
		// right after onCreate.
		dbUtils = new SearchDbUtils(this);

		initView();
		// Runs after initView because it needs the grids that initView looks up.
		setHostGridOnItemClick();

		// The request is asynchronous, so the hot grid stays empty until a successful response
		// arrives.
		obtain_HotSearch_HttpJson();
	}

	/**
	 * 获取热门搜索网络数据,请求网络数据
	 */
	private void obtain_HotSearch_HttpJson() {
		try {
			// The hot-key scope is sent with an empty parameter map.
			Map<String, Object> params = new HashMap<String, Object>();
			final ServiceRequest sr = new ServiceRequest(this);
			sr.setScope("goods.list.hotKey");
			sr.setParam(params);
			httpUtils = new HttpUtils(this);
			// 设置请求地址
			httpUtils.setHttpRequestURL();
			// 设置公共头文件对象和APP端请求参数
			httpUtils.setHttpRequestParams(sr);

			// The handler shows a progress dialog while the request runs and fills the hot grid
			// when it gets a response.
			httpUtils.get(new HotSeachData_Json());
			Log.i("获取热门搜索的请求参数=====params====" + httpUtils.getHttpRequestParams());
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Reloaded on every resume, so a keyword saved before opening the results screen appears
		// here when the user comes back.
		historyList = dbUtils.getDataBase2List();

		// With an empty history no adapter is attached at this point.
		if (historyList.size() > 0) {
			historySearch_grid
					.setAdapter(new histotySearch_gridAdapter());

		}

	}

	/**
	 * 设置热门搜索和搜索历史的点击事件
	 */
	private void setHostGridOnItemClick() {
		hotSearch_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Items come from hotSearch_gridAdapter.getItem, which returns a map whose
				// "hotname" value is the keyword.
				Map<String, Object> clickMap = (Map<String, Object>) parent
						.getItemAtPosition(position);
				// The keyword is saved before leaving, so it shows in the history grid when
				// onResume runs again.
				dbUtils.SaveString2DataBase(clickMap.get("hotname").toString());

				Intent intent = new Intent(SearchGoodsActivity.this,
						SearchGoodsShowActivity.class);
				Log.i("Keyword----------------------->"
						+ clickMap.get("hotname").toString());
				intent.putExtra("Keyword", clickMap.get("hotname").toString());

				startActivity(intent);
			}
		});

		historySearch_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// History items are plain strings taken directly from historyList.
				String historyName = (String) parent
						.getItemAtPosition(position);
				dbUtils.SaveString2DataBase(historyName);

				Intent intent = new Intent(SearchGoodsActivity.this,
						SearchGoodsShowActivity.class);
				Log.i("Keyword1----------------------->" + historyName);
				intent.putExtra("Keyword", historyName);

				startActivity(intent);

			}
		});
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		historySearch_grid = (GridView) findViewById(R.id.historySearch_grid);
		hotSearch_grid = (GridView) findViewById(R.id.hotSearch_grid);
		search_edit = (EditText) findViewById(R.id.search_edit);
		// 设置编辑框的监听键盘
		search_edit.setOnKeyListener(new MyKeyListener());
		findViewById(R.id.search_btn).setOnClickListener(this);
		findViewById(R.id.clear_search_content).setOnClickListener(this);
		findViewById(R.id.cancel_btn).setOnClickListener(this);
		findViewById(R.id.clear_history_btn).setOnClickListener(this);
	}

	/**
	 * 设置view的点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 搜索的内容
		case R.id.search_btn:
			// Only an exactly empty string is rejected; text made only of spaces is still
			// searched.
			if (!search_edit.getText().toString().equals("")) {

				SkipAndSave();
			} else {
				Toast.makeText(this, "请输入要搜索内容", Toast.LENGTH_SHORT).show();
			}
			break;
		// 清除搜索内容
		case R.id.clear_search_content:
			search_edit.setText("");
			break;
		// cancel_btn goes through the same empty check and SkipAndSave as search_btn.
		case R.id.cancel_btn:
			if (!search_edit.getText().toString().equals("")) {
				SkipAndSave();
			} else {
				Toast.makeText(this, "请输入要搜索内容", Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.clear_history_btn:
			// After the table is emptied, the list is reloaded and a new adapter is attached, so
			// the grid redraws with no cells.
			dbUtils.deleteDbTableAllData();
			historyList = dbUtils.getDataBase2List();
			historySearch_grid
					.setAdapter(new histotySearch_gridAdapter());
			break;
		}

	}

	/**
	 * 跳转到搜索页面及保存搜索的关键字至SQLite数据库
	 */
	private void SkipAndSave() {
		// The raw edit text is saved unchanged and passed unchanged as the "Keyword" extra.
		dbUtils.SaveString2DataBase(search_edit.getText().toString());

		Intent intent = new Intent(SearchGoodsActivity.this,
				SearchGoodsShowActivity.class);
		intent.putExtra("Keyword", search_edit.getText().toString());
		Log.i("Keyword3------------------------->"
				+ search_edit.getText().toString());
		startActivity(intent);
	}

	/**
	 * 获取热门搜索返回Json数据
	 */
	class HotSeachData_Json extends JsonHttpResponseHandler {
		/**
		 * Created in onStart and cancelled in onFinish. Each request uses a new handler, so each
		 * request gets its own dialog.
		 */
		private MyProgressDialog myprogressDialog;

		@Override
		public void onStart() {
			super.onStart();
			myprogressDialog = new MyProgressDialog(SearchGoodsActivity.this);
			myprogressDialog.show();
		}

		@Override
		public void onFinish() {
			super.onFinish();
			myprogressDialog.cancel();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			Log.i("获取热门搜索返回数据============response==========" + response);
			try {
				// Only code 200 rebuilds the list; any other code leaves the hot grid as it was.
				if (response.getInt("code") == 200) {
					hotLost = new ArrayList<Map<String, Object>>();
					JSONArray data_Ary = response.getJSONArray("data");

					for (int i = 0; i < data_Ary.length(); i++) {
						Map<String, Object> hotMap;
						JSONObject data_Obj = data_Ary.getJSONObject(i);
						hotMap = new HashMap<String, Object>();
						// Each array element's "name" is stored under "hotname". For example, a
						// data array of three objects gives three maps and three grid cells.
						hotMap.put("hotname", data_Obj.getString("name"));
						hotLost.add(hotMap);

					}

					// An empty data array leaves hotLost empty, and no adapter is attached.
					if (hotLost.size() > 0) {
						hotAdapter = new hotSearch_gridAdapter();
						hotSearch_grid
								.setAdapter(hotAdapter);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 搜索的关键词点击事件的监听器
	 */
	private class MyKeyListener implements android.view.View.OnKeyListener {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// 只在按下时处理,避免回车抬起时重复触发
			if (keyCode == KeyEvent.KEYCODE_ENTER
					&& event.getAction() == KeyEvent.ACTION_DOWN) {
				if (!search_edit.getText().toString().equals("")) {

					// The soft keyboard is hidden before the results screen starts.
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

					SkipAndSave();
				} else {
					Toast.makeText(SearchGoodsActivity.this, "请输入要搜索内容",
							Toast.LENGTH_SHORT).show();
				}

			}
			// Returning false lets the EditText still handle the key event in its normal way.
			return false;
		}

	}

	/**
	 * 热门搜索Adapter
	 */
	private class hotSearch_gridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return hotLost.size();
		}

		@Override
		public Object getItem(int position) {
			return hotLost.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is simply the position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Both adapters inflate the same item layout and put the text into hot_history_name.
			View view = LayoutInflater.from(SearchGoodsActivity.this).inflate(
					R.layout.zd_hotandhistory_item, null);
			TextView hot_history_name = (TextView) view
					.findViewById(R.id.hot_history_name);

			hot_history_name.setText(hotLost
					.get(position).get("hotname").toString());

			return view;
		}

	}

	/**
	 * 历史搜索Adapter
	 */
	class histotySearch_gridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return historyList.size();
		}

		@Override
		public Object getItem(int position) {
			return historyList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(SearchGoodsActivity.this).inflate(
					R.layout.zd_hotandhistory_item, null);
			TextView hot_history_name = (TextView) view
					.findViewById(R.id.hot_history_name);

			String datastring = historyList.get(position).toString();
			hot_history_name.setText(datastring);

			return view;
		}

	}

}
