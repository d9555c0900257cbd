/*
 * Lets the user pick a city and search for places in it through Baidu POI search, then saves the
 * tapped place and passes the choice on as the "activity_name" extra asks. onCreate sets the title
 * to the stored city, wires the views and starts an HTTP request whose handler ObtainCityJson
 * fills popCityList for the city popup. Typing in the search box runs a city search for page 1.
 * Scrolling to the end asks for the next page through scrollSearchPoiListener, which appends to
 * searchDataList. Paging state lives in the fields pageIndex, pageCount, totalCount and overFlag,
 * which the search listeners and the scroll listener share.
 */
package com.jallero.shop.activitys;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.jallero.conf.Log;
import com.jallero.core.ServiceRequest;
import com.jallero.core.StoreHelper;
import com.jallero.jinnong.R;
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

public class LocationError_SelectionActivity extends BaseActivity implements View.OnClickListener {
    private EditText hint_et;//搜索框
    private ListView city_store_listview, pop_listview;
    private TextView comm_title, hintCancle, please_select;
    private ImageButton comm_back;
    private View head_view;
    private HttpUtils httpUtils;
    private ImageView local_flag;
    private LinearLayout local_flag_linear;
    private PoiSearch poiSearch;

    private View loadMoreView;

    /**
     * Total number of matching places reported by the last successful search; onScroll compares it
     * with the last visible row index to decide that the end of the list has been reached.
     */
    private int totalCount;
    /**
     * pageCount and pageIndex are copied from each successful search result; the scroll listener
     * requests another page only while pageIndex is below pageCount, so with pageIndex 2 and
     * pageCount 3 one more page can load.
     */
    private int pageCount, pageIndex = 1, lastItem = 0;
    /**
     * Row index to highlight when the city popup opens; onClick sets it to the city matching the
     * current title, and it keeps its previous value, initially 0, when no city matches.
     */
    private int showSelectPosition = 0;

    /**
     * selectCityName holds the popup's tapped city until please_select copies it to the title;
     * clickAddress holds the name of the tapped search result.
     */
    private String selectCityName, clickAddress;//点击选中的城市
    protected String searchKeyWord;
    private String searchCity;
    /**
     * Becomes true on the first tap in the popup list, so please_select only changes the title
     * once a city has been tapped.
     */
    private boolean checkCity = false;
    private List<Map<String, Object>> searchDataList;//搜索后的数据列表
    private PopupWindow popWindow;

    private PopCityAdapter popCityAdapter;
    private Map<String, Object> searchMap;
    private StoreAdapter storeAdapter;
    /**
     * Starts empty so the popup can open before the city request answers; ObtainCityJson replaces
     * it with a new list rather than filling this one.
     */
    private List<Map<String, Object>> popCityList = new ArrayList<Map<String, Object>>();
    /**
     * Set once the visible rows reach totalCount, and blocks further page requests until the
     * search text changes.
     */
    private Boolean overFlag = false;

    private StoreHelper storeHelper;
    /**
     * Created by poiListener each time a first page has results, and notified by
     * scrollSearchPoiListener after it appends a page; it reads searchDataList directly.
     */
    protected StoreAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Baidu map SDK is initialized before the layout and before PoiSearch.newInstance runs
        // in initView.
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.locationerror_selectcity);
        ShopApplication.getApplicationInstance().addActivity(this);

        storeHelper = new StoreHelper(this);
        // The title doubles as the search city, so the stored "WcityName" value, or 北京市 when it is
        // empty or missing, decides where the first search looks.
        if (TextUtils.isEmpty(storeHelper.getString("WcityName"))) {
            setTitleContent("北京市");

        } else {
            setTitleContent(storeHelper.getString("WcityName"));
        }

        initView();

        // The city list loads asynchronously. popCityList stays empty until
        // ObtainCityJson.onSuccess fills it.
        requestObtainCity();
    }

    @Override
    public void onClick(View v) {
        int[] location = new int[2];
        switch (v.getId()) {
            case R.id.local_flag_linear:
            case R.id.comm_title:
                // Scans every city, so the last entry whose "cityName" equals the title wins.
                for (int i = 0; i < popCityList.size(); i++) {
                    if (comm_title.getText().toString().equals(popCityList.get(i).get("cityName").toString())) {
                        showSelectPosition = i;
                    }
                }
                // A new popup is built on every open, so its adapter is recreated with the current
                // popCityList and showSelectPosition.
                showPopWindow();
                v.getLocationOnScreen(location);
                // With NO_GRAVITY and offset 0,0 the popup is placed at the top-left of the
                // window.
                popWindow.showAtLocation(v, Gravity.NO_GRAVITY, 0, 0);
                break;
            case R.id.hintCancle:
                hint_et.setText("");
                break;
            case R.id.please_select:
                // please_select belongs to the popup and gets its listener in showPopWindow, so
                // this case runs only while a popup exists; tapping it closes the popup and
                // applies the pending city.
                if (popWindow.isShowing()) {
                    popWindow.dismiss();
                }

                if (checkCity) {
                    comm_title.setText(selectCityName);
                }
                break;
            case R.id.comm_back:
                finish();
                break;
            default:
                break;
        }
    }

    private void showPopWindow() {
        final View popView = LayoutInflater.from(this).inflate(R.layout.select_city_popview, null);
        LinearLayout pop_linear = (LinearLayout) popView.findViewById(R.id.pop_linear);

        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        int winHeight = outMetrics.heightPixels;
        // The list area is the screen height less Utils.dip2px(this, 80); on a 1920-pixel-high
        // screen where that call gives 240, the area is 1680 pixels high.
        int needHeight = winHeight - Utils.dip2px(LocationError_SelectionActivity.this, 80);
        pop_linear.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, needHeight));


        // The last argument makes the popup focusable, so it takes key and touch focus while
        // shown.
        popWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // A transparent background is set because, on older Android releases, outside touches and
        // the back key dismiss a PopupWindow only when it has a background.
        popWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popWindow.setOutsideTouchable(true);
        popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popWindow.setAnimationStyle(R.style.popupAnimation);

        please_select = (TextView) popView.findViewById(R.id.please_select);
        please_select.setOnClickListener(this);
        pop_listview = (ListView) popView.findViewById(R.id.pop_listview);
        // If the city request has not answered yet, no adapter is set and the popup list stays
        // empty.
        if (popCityList.size() > 0) {

            popCityAdapter = new PopCityAdapter(LocationError_SelectionActivity.this, popCityList);
            popCityAdapter.setSelectedPosition(showSelectPosition);
            pop_listview.setAdapter(popCityAdapter);
        }
        pop_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {//选择所在城市

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a city only records and highlights it; the title, and so later searches,
                // change only when please_select is tapped.
                checkCity = true;
                @SuppressWarnings("unchecked")
                Map<String, Object> map = (Map<String, Object>) parent.getItemAtPosition(position);
                selectCityName = map.get("cityName").toString();
                popCityAdapter.setSelectedPosition(position);
                popCityAdapter.notifyDataSetChanged();
            }

        });
    }

    /**
     * Sends the city list request with scope "mall.lbs.city" and no parameters; the answer arrives
     * later in ObtainCityJson. A JSONException while building the request is printed and the city
     * list stays empty.
     */
    private void requestObtainCity() {
        ServiceRequest request;
        try {
            request = new ServiceRequest(this);
            request.setScope("mall.lbs.city");
            Map<String, Object> parameters = new HashMap<String, Object>();
            request.setParam(parameters);
            httpUtils = new HttpUtils(this);
            httpUtils.setHttpRequestURL();
            httpUtils.setHttpRequestParams(request);
            httpUtils.get(new ObtainCityJson());
            Log.i("获取pop城市请求参数=======================" + httpUtils.getHttpRequestParams());
        } catch (JSONException e) {

            e.printStackTrace();
        }
    }

    private void initView() {
        comm_title = (TextView) findViewById(R.id.comm_title);
        comm_title.setOnClickListener(this);

        local_flag = (ImageView) findViewById(R.id.local_flag);
        local_flag.setVisibility(View.VISIBLE);
        local_flag.setOnClickListener(this);
        local_flag.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.xiajian));

        city_store_listview = (ListView) findViewById(R.id.city_store_listview);
        local_flag_linear = (LinearLayout) findViewById(R.id.local_flag_linear);

        local_flag_linear.setOnClickListener(this);
        local_flag_linear.setVisibility(View.VISIBLE);

        hintCancle = (TextView) findViewById(R.id.hintCancle);
        hintCancle.setOnClickListener(this);

        // Footer row shown while more pages remain; it is inflated once and then added to or
        // removed from the list by poiListener and onScroll.
        loadMoreView = LayoutInflater.from(LocationError_SelectionActivity.this).inflate(R.layout.look_more_data, null);

        city_store_listview.setOnScrollListener(new MyOnScrollListener());
        city_store_listview.setOnItemClickListener(new MyOnItemClickListener());


        // poiListener receives results from this point; getMoreSearchData later swaps in
        // scrollSearchPoiListener on the same PoiSearch instance.
        poiSearch = PoiSearch.newInstance();
        poiSearch.setOnGetPoiSearchResultListener(poiListener);
        hint_et = (EditText) findViewById(R.id.hint_et);
        hint_et.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {


                // Every edit restarts the search at page 1 with a fresh list, and later pages may
                // load again. poiListener then binds a new adapter to that list.
                pageIndex = 1;
                overFlag = false;
                searchDataList = new ArrayList<Map<String, Object>>();

                // The current title is the city searched, so changing the city in the popup
                // affects the next edit of the search text, not the results already shown.
                searchCity = comm_title.getText().toString();
                searchKeyWord = hint_et.getText().toString();

                // Clearing the text, including through hintCancle, also triggers a search here.
                poiSearch.searchInCity((new PoiCitySearchOption().city(searchCity).keyword(searchKeyWord).pageNum(1)));

            }
        });

    }

    /**
     * Shows the footer, advances pageIndex by one and requests that page for the same city and
     * keyword, with results routed to scrollSearchPoiListener.
     */
    private void getMoreSearchData() {
        loadMoreView.setVisibility(View.VISIBLE);
        // pageIndex is overwritten again with the page number the result reports.
        pageIndex = pageIndex + 1;
        poiSearch.setOnGetPoiSearchResultListener(scrollSearchPoiListener);
        poiSearch.searchInCity((new PoiCitySearchOption().city(searchCity).keyword(searchKeyWord).pageNum(pageIndex)));
    }

    // Appends the next page of search results to the current list
    OnGetPoiSearchResultListener scrollSearchPoiListener = new OnGetPoiSearchResultListener() {
        private HashMap<String, Object> map;

        @Override
        public void onGetPoiResult(PoiResult poiResult) {
            loadMoreView.setVisibility(View.GONE);
            // A missing result or RESULT_NOT_FOUND shows a toast and leaves the list as it is;
            // other error codes change nothing.
            if (poiResult == null || poiResult.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
                Toast.makeText(LocationError_SelectionActivity.this, "未找到结果", Toast.LENGTH_SHORT).show();
                return;
            }

            if (poiResult.error == SearchResult.ERRORNO.NO_ERROR) {

                pageCount = poiResult.getTotalPageNum();
                pageIndex = poiResult.getCurrentPageNum();
                totalCount = poiResult.getTotalPoiNum();
                // At most the first ten places of a page are taken, and places without a location
                // are skipped because the click handler needs their longitude and latitude.
                for (int i = 0; i < poiResult.getAllPoi().size() && i < 10; i++) {
                    if (poiResult.getAllPoi().get(i).location != null) {
                        map = new HashMap<String, Object>();
                        PoiInfo poiInfo = poiResult.getAllPoi().get(i);
                        map.put("Sname", poiInfo.name);
                        map.put("Scountry", poiInfo.address);
                        map.put("longitude", poiInfo.location.longitude);
                        map.put("latitude", poiInfo.location.latitude);
                        searchDataList.add(map);
                    }
                }
                // The adapter already reads searchDataList, so notifying it is enough to show the
                // appended rows.
                adapter.notifyDataSetChanged();
            }
        }


        @Override
        public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

        }
    };


    /**
     * Handles first-page results: records the paging numbers, adds up to ten located places, sets
     * up the footer and binds the list.
     */
    OnGetPoiSearchResultListener poiListener = new OnGetPoiSearchResultListener() {

        @Override
        public void onGetPoiResult(PoiResult poiResult) {
            if (poiResult == null || poiResult.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
                Toast.makeText(LocationError_SelectionActivity.this, "未找到结果", Toast.LENGTH_SHORT).show();
                return;
            }

            if (poiResult.error == SearchResult.ERRORNO.NO_ERROR) {

                pageCount = poiResult.getTotalPageNum();
                pageIndex = poiResult.getCurrentPageNum();
                totalCount = poiResult.getTotalPoiNum();

                for (int i = 0; i < poiResult.getAllPoi().size() && i < 10; i++) {
                    if (poiResult.getAllPoi().get(i).location != null) {
                        searchMap = new HashMap<String, Object>();
                        PoiInfo poiInfo = poiResult.getAllPoi().get(i);
                        searchMap.put("Sname", poiInfo.name);
                        searchMap.put("Scountry", poiInfo.address);
                        searchMap.put("longitude", poiInfo.location.longitude);
                        searchMap.put("latitude", poiInfo.location.latitude);
                        searchDataList.add(searchMap);
                    }
                }

                Log.i("city_store_listview.getFooterViewsCount()==========" + city_store_listview.getFooterViewsCount());
                Log.i("pageIndex===========================" + pageIndex);
                Log.i("pageCount============================" + pageCount);

                // When nothing usable came back the adapter is left unchanged, so the previous
                // rows stay on screen.
                if (searchDataList.size() > 0) {
                    // The footer is added only when further pages exist and none is attached yet;
                    // it is not selectable, and it is attached before setAdapter as older ListView
                    // versions require. Otherwise an attached footer is removed.
                    if (pageIndex < pageCount && city_store_listview.getFooterViewsCount() == 0) {
                        city_store_listview.addFooterView(loadMoreView, null, false);
                        loadMoreView.setVisibility(View.VISIBLE);
                    } else if (city_store_listview.getFooterViewsCount() > 0) {
                        city_store_listview.removeFooterView(loadMoreView);
                    }
                    adapter = new StoreAdapter();
                    city_store_listview.setAdapter(adapter);
                }
            }
        }


        @Override
        public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
        }
    };

    /**
     * Reads the activity's searchDataList field on each call, so it follows whichever list the
     * field currently refers to.
     */
    class StoreAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return searchDataList.size();

        }

        @Override
        public Object getItem(int position) {
            return searchDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(LocationError_SelectionActivity.this).inflate(R.layout.citystore_lv_item, null);
                holder.storeName = (TextView) convertView.findViewById(R.id.storeName);
                holder.storeCountry = (TextView) convertView.findViewById(R.id.storeCountry);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Each row shows the "Sname" and "Scountry" values put in by the search listeners.
            holder.storeName.setText(searchDataList.get(position).get("Sname").toString());
            holder.storeCountry.setText(searchDataList.get(position).get("Scountry").toString());

            return convertView;
        }

        class ViewHolder {
            TextView storeName, storeCountry;
        }


    }


    /**
     * Saves the tapped place under "WBDlocation", "longitude" and "latitude", then finishes this
     * screen in every case.
     */
    class MyOnItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            @SuppressWarnings("unchecked")
            Map<String, Object> map = (Map<String, Object>) parent.getItemAtPosition(position);
            clickAddress = map.get("Sname").toString();
            storeHelper.setString("WBDlocation", clickAddress);

            // Coordinates are stored as text built from the doubles, so 39.9 becomes "39.9".
            String clickLongitude = map.get("longitude").toString();
            storeHelper.setString("longitude", clickLongitude);
            String clickLatitude = map.get("latitude").toString();
            storeHelper.setString("latitude", clickLatitude);

            Intent intent = new Intent();
            // Caller "Obtain" gets ObtainNearAndOftenStoreActivity started, "itemClick" set to
            // "true" and an "api" broadcast; caller "CheckAddressActivity" gets a "check_again"
            // broadcast; any other or missing value just returns.
            if (!TextUtils.isEmpty(getIntent().getStringExtra("activity_name"))) {
                if (getIntent().getStringExtra("activity_name").equals("Obtain")) {
                    intent.setClass(LocationError_SelectionActivity.this, ObtainNearAndOftenStoreActivity.class);
                    storeHelper.setString("itemClick", "true");
                    startActivity(intent);
                    sendBroadcast(new Intent("api"));
                } else if (getIntent().getStringExtra("activity_name").equals("CheckAddressActivity")) {
                    intent.setAction("check_again");
                    sendBroadcast(intent);
                }
            }
            finish();
        }

    }

    class MyOnScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Any scroll state change hides the soft keyboard from the search box.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(hint_et.getWindowToken(), 0);
            // A next page is requested only when scrolling stops with the last row, footer
            // included, in view, overFlag clear and pageIndex below pageCount; pageIndex 1 of
            // pageCount 3 loads page 2.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                    && view.getLastVisiblePosition() == view.getCount() - 1
                    && !overFlag) {
                if ((pageIndex < pageCount)) {
                    getMoreSearchData();
                }

            }

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Index of the last visible row; with firstVisibleItem 12 and 9 visible rows it is 20,
            // which matches a totalCount of 20 and ends paging.
            lastItem = firstVisibleItem + visibleItemCount - 1;
            if (!overFlag && totalCount == lastItem) {
                // Once set, overFlag blocks further page loads until the next keyword search.
                overFlag = true;
                // The toast and footer removal happen only when a footer is attached.
                if (city_store_listview.getFooterViewsCount() != 0) {
                    Toast.makeText(LocationError_SelectionActivity.this, "亲~，这是最后一页了，下面没有了", Toast.LENGTH_SHORT).show();
                    city_store_listview.removeFooterView(loadMoreView);
                }
            }

        }

    }

    /**
     * Replaces popCityList with a fresh list and, when the body's "code" is 200, adds a map with
     * "cityName" and "cityid" for each element of "data"; any other code leaves it empty.
     */
    class ObtainCityJson extends JsonHttpResponseHandler {

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            super.onSuccess(statusCode, headers, response);
            Log.i("获取pop城市数据=========response==============" + response);
            popCityList = new ArrayList<Map<String, Object>>();
            try {
                if (response.getInt("code") == 200) {
                    JSONArray dataAry = response.getJSONArray("data");
                    for (int j = 0; j < dataAry.length(); j++) {
                        Map<String, Object> cityMap = new HashMap<String, Object>();
                        JSONObject dataObj = dataAry.getJSONObject(j);
                        String cityName = dataObj.getString("cityName");
                        cityMap.put("cityName", cityName);
                        cityMap.put("cityid", dataObj.getInt("cityid"));
                        popCityList.add(cityMap);
                    }

                }
            } catch (JSONException e) {

                // A JSON error keeps the cities parsed before it and drops the rest.
                e.printStackTrace();
            }
        }
    }

    /**
     * Lists the cities for the popup and highlights the one row chosen through
     * setSelectedPosition; -1 means none.
     */
    class PopCityAdapter extends BaseAdapter {
        private Context context;
        private List<Map<String, Object>> mList;
        private int selectedPosition = -1;

        public PopCityAdapter(Context context, List<Map<String, Object>> mList) {
            super();
            this.context = context;
            this.mList = mList;
        }

        public void setSelectedPosition(int position) {
            selectedPosition = position;
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }


        @Override
        public int getCount() {

            return mList.size();
        }

        @Override
        public Object getItem(int position) {

            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(LocationError_SelectionActivity.this).inflate(R.layout.select_city_pop_lv_item, null);
                holder.cityName = (TextView) convertView.findViewById(R.id.cityName);
                holder.cityCheck = (TextView) convertView.findViewById(R.id.cityCheck);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.cityName.setText(mList.get(position).get("cityName").toString());
            // Reused rows are reset on every call, so only the selected position keeps the
            // zd_circle2 background.
            if (selectedPosition == position) {
                holder.cityCheck.setBackgroundResource(R.drawable.zd_circle2);
            } else {
                holder.cityCheck.setBackgroundResource(R.drawable.zd_circle1);
            }

            return convertView;
        }

        class ViewHolder {
            TextView cityName;
            TextView cityCheck;
        }


    }

}
