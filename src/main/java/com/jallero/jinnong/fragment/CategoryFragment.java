/*
 * Shows a two-pane category browser: a left list of top-level categories and, on the right, either
 * category cards with sub-category grids or a paged product list. onCreate builds the view and
 * requests the category tree, whose handler fills listdata1. listdata1 backs both the left list
 * and the card list, and scrolling the cards moves the left highlight. Tapping a card header or a
 * sub-category cell sets bigCategoryID/midCategoryID, resets paging and fetches page 1 into
 * listdata2. Scrolling that product list to its end fetches further pages, which are appended. A
 * product's add button sends a cart request and, on success, flies the product image toward the
 * cart tab and raises the shared cart count.
 */
package com.jallero.jinnong.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import static com.jallero.core.ToolsHelper.setTextViewStyle;

import com.jallero.conf.Log;
import com.jallero.core.ServiceRequest;
import com.jallero.core.StoreHelper;
import com.jallero.jinnong.R;
import com.jallero.shop.activitys.HomeActivity;
import com.jallero.shop.activitys.Product_detailsActivity;
import com.jallero.shop.activitys.ProductListOrGridActivity;
import com.jallero.shop.activitys.SearchGoodsActivity;
import com.jallero.shop.activitys.layout.MyGridView;
import com.jallero.shop.activitys.util.MyProgressDialog;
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
 * Builds its whole view in onCreate, not onCreateView, so the view tree and its lists exist before
 * the first request returns; every network callback below reads and writes the shared fields
 * declared here.
 */
public class CategoryFragment extends Fragment implements OnClickListener {
	private LinearLayout filter_layout, sort_rotate1, content_view, category_null,
			category_list2_layout, buhuo_ing_linear;
	private FrameLayout category_content;
	private ListView category_list1, category_list2;
	private ImageView rotate_tv, category_search, category_icon,
			addCartBus_imageview;
	private TextView grid_item_name, buhuo_ing;
	private TextView loading_error_view;
	private LinearLayout category_filter;
	private ListView category_list3;

	/**
	 * Pixel width budget for a product row's labels, set once in onCreate; ProductAdapter shows a
	 * label only while the running label width stays under it.
	 */
	private int LabelLayoutWith;
	private LinearLayout loadMoreBar;
	private View loadMoreView;

	/**
	 * Top-level categories, each map holding bigCategoryID, description and midArray (a list of
	 * sub-category maps); ListAdapter1 and ListAdapter3 share this one list, so their positions
	 * match.
	 */
	private List<Map<String, Object>> listdata1;
	/**
	 * Scratch list rebuilt for each parsed product; every product map keeps its own instance under
	 * tag_public.
	 */
	private ArrayList<Map<String, Object>> labelList;
	/**
	 * Products of the current category: replaced by each first-page load and appended to by later
	 * pages. ProductAdapter reads this field directly, so reassigning it changes what the adapter
	 * shows on its next refresh.
	 */
	private List<Map<String, Object>> listdata2;
	/**
	 * Sub-category list of the category being parsed; reassigned per category, so after parsing it
	 * refers to the last category's list.
	 */
	private List<Map<String, Object>> filterList;

	private ListAdapter1 listAdapter1;
	private ListAdapter3 listAdapter3;
	private GridAdapter3 gridAdapter3;
	private ProductAdapter productAdapter;

	/**
	 * Adapter position of the last visible product row, updated on every scroll of category_list2.
	 */
	private int lastItem = 0;
	/**
	 * Rows per page, sent as rp and used to derive pageCount.
	 */
	private int pageSize = 10;
	/**
	 * pageIndex is the last page requested, counted from 1; pageCount is the page total derived
	 * from the server's count.
	 */
	private int pageIndex = 1, pageCount;
	/**
	 * Set once the end of the product list is reached; it blocks further load-more requests until
	 * a card or cell tap resets it.
	 */
	private Boolean overFlag = false;
	private boolean rotateFlag = true;
	/**
	 * Total product count the server reported for the current category.
	 */
	private int totalCount;

	private StoreHelper storeHelper;
	private View view;
	/**
	 * Volley queue owned by the current ProductAdapter; it is stopped when a new adapter replaces
	 * it or when the fragment is destroyed.
	 */
	private RequestQueue mQueue;
	private ImageLoader imageLoader;
	private ImageLoader cardbus_loader;
	private NetworkImageView buyImg;
	/**
	 * An empty midCategoryID means the query covers a whole top-level category; bigCategoryID
	 * stays null until a card or cell is tapped.
	 */
	private String midCategoryID = "",bigCategoryID;
	public MyProgressDialog myProgressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created first because the adapters and the product requests read stored values such as
		// mallareaID and mallID through it.
		storeHelper = new StoreHelper(getActivity());
		// initView must run before getCateGory, because the request's handler uses
		// myProgressDialog and the lists that initView looks up.
		initView();
		getCateGory();
		// 配置宽高
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int ScreenWidth = dm.widthPixels;
		// Example: a 1080 px screen at density 3 gives 1080 / 4 * 3 = 810, minus dip2px(100) =
		// 300, so LabelLayoutWith = 510.
		LabelLayoutWith = ScreenWidth / 4 * 3
				- dip2px(100);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Returns the view inflated in onCreate; the inflater and container are not used, and each
		// call returns that same instance.
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each resume goes back to the category cards, hiding the product list and its header even
		// if products were showing.
		sort_rotate1.setVisibility(View.GONE);
		category_list2.setVisibility(View.GONE);
		category_list3.setVisibility(View.VISIBLE);
	}

	private void initView() {
		// Inflated with no parent so that onCreateView can hand it to the fragment's container
		// later.
		view = LayoutInflater.from(getActivity()).inflate(
				R.layout.shoppingcart_2, null);
		category_list2_layout = (LinearLayout) view
				.findViewById(R.id.category_list2_layout);
		loading_error_view = (TextView) view
				.findViewById(R.id.loading_error_view);
		// The error view is the retry control: its click reruns getCateGory.
		loading_error_view.setOnClickListener(this);
		buhuo_ing_linear = (LinearLayout) view
				.findViewById(R.id.buhuo_ing_linear);
		buhuo_ing = (TextView) view.findViewById(R.id.buhuo_ing);
		addCartBus_imageview = (ImageView) view
				.findViewById(R.id.addCartBus_imageview);
		grid_item_name = (TextView) view.findViewById(R.id.grid_item_name);

		// Shared by the category handler and the first-page product handler, which show it on
		// start and dismiss it on finish; later pages use the footer row instead.
		myProgressDialog = new MyProgressDialog(getActivity());
		content_view = (LinearLayout) view.findViewById(R.id.content_view);
		category_null = (LinearLayout) view.findViewById(R.id.category_null);
		category_null.setOnClickListener(this);
		category_list1 = (ListView) view.findViewById(R.id.category_list1);
		// Starts unfocusable; GetCategoryProductJson.onFinish makes it focusable after a product
		// load.
		category_list1.setFocusable(false);
		category_list2 = (ListView) view.findViewById(R.id.category_list2);

		category_list3 = (ListView) view.findViewById(R.id.category_list3);
		// category_list2 is the product list: its scroll listener drives paging and its item click
		// opens the product details.
		category_list2.setOnScrollListener(new myOnScrollListener());
		category_list2.setOnItemClickListener(new MyOnItemClickListener());
		sort_rotate1 = (LinearLayout) view.findViewById(R.id.sort_rotate1);
		sort_rotate1.setOnClickListener(this);
		rotate_tv = (ImageView) view.findViewById(R.id.rotate_tv);
		category_search = (ImageView) view.findViewById(R.id.category_search);
		category_search.setOnClickListener(this);
		// Used as category_list2's footer only while further pages exist, and made visible only
		// while a further page is loading.
		loadMoreView = getActivity().getLayoutInflater().inflate(
				R.layout.look_more_data, null);
		loadMoreBar = (LinearLayout) loadMoreView
				.findViewById(R.id.progressBar_loadmore);

		// 监听事件
		category_list1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Map<String, Object> itemAtPosition = (Map<String, Object>) parent.getItemAtPosition(position);	
				// Tapping a left-hand category highlights it, leaves any product list and scrolls
				// the card list so the card at the same index is at the top.
				listAdapter1.setSelected(position);
				listAdapter1.notifyDataSetChanged();
				sort_rotate1.setVisibility(View.GONE);
				category_list2.setVisibility(View.GONE);
				category_list3.setVisibility(View.VISIBLE);
				category_list3.setSelectionFromTop(position, 0);
			}
		});

		// Scrolling the card list moves the left highlight through MyScrollListener.
		category_list3.setOnScrollListener(new MyScrollListener());
	}
	
	/*
	 * 分类请求
	 */
	private void getCateGory() {
		try {
			// The request is asynchronous: the lists are filled only in getCategoryJs.onSuccess,
			// and a failure shows loading_error_view, whose click calls this method again.
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("bigCategoryID", 0);
			ServiceRequest request = new ServiceRequest(getActivity());
			request.setParam(params);
			request.setScope("goods.category.getAll");
			HttpUtils httpUtils = new HttpUtils(getActivity());
			httpUtils.setHttpRequestURL();
			httpUtils.setHttpRequestParams(request);
			httpUtils.get(new getCategoryJs());
			Log.i("=======获取一级分类信息请求参数=======" + httpUtils.getHttpRequestParams());

		} catch (JSONException e) {
			// A JSONException while building the request is only printed, so nothing is sent and
			// no error view appears.
			e.printStackTrace();
		}
	}

	/**
	 * 获取商品数据
	 */
	private void GetCategoryProductData() {
		// Fetches page pageIndex of the current category, sorted by sales in descending order;
		// GetCategoryProductJson replaces listdata2 with the result.
		try {
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("page", pageIndex);
			param.put("rp", pageSize); // 每页显示的记录数
			param.put("type", "list");
			param.put("bigCategoryID", bigCategoryID);
			// The mid filter is added only after a sub-category cell set midCategoryID; a card
			// header tap clears it so the whole top-level category is queried.
			if (midCategoryID != "") {
				param.put("midCategoryID", midCategoryID);
			}
			param.put("mallareaID", storeHelper.getInteger("mallareaID"));
			param.put("sortName", "sales");
			param.put("sortBy", "desc");
			ServiceRequest request = new ServiceRequest(getActivity());
			request.setScope("goods.list.search");
			request.setParam(param);
			HttpUtils httpUtils = new HttpUtils(getActivity());
			httpUtils.setHttpRequestURL();
			httpUtils.setHttpRequestParams(request);
			httpUtils.get(new GetCategoryProductJson());
			Log.i("获取分类商品请求参数=="+httpUtils.getHttpRequestParams());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// The error view retries the category request; the header and the search icon each open
		// another screen.
		switch (v.getId()) { 
		case R.id.category_search:
			startActivity(new Intent(getActivity(), SearchGoodsActivity.class));
			break;
		case R.id.loading_error_view:
			getCateGory();
			break;
		case R.id.sort_rotate1:
			startActivity(new Intent(getActivity(), ProductListOrGridActivity.class));
			break;
		default:
			break;
		}
	}

	/*
	 * 获取商品加载更多
	 */
	private void getSecondData() {
		// pageIndex is raised before the request so the next page number is sent;
		// GetMoreCategoryProductJson.onFailure steps it back.
		pageIndex++;
		try {
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("page", pageIndex);
			param.put("rp", pageSize); // 每页显示的记录数
			param.put("type", "list");
			param.put("bigCategoryID", bigCategoryID);
			// Same filters and sort as the first page, so later pages continue the same query.
			if (midCategoryID != "") {
				param.put("midCategoryID", midCategoryID);
			}
			param.put("mallareaID", storeHelper.getInteger("mallareaID"));
			param.put("sortName", "sales");
			param.put("sortBy", "desc");
			ServiceRequest request = new ServiceRequest(getActivity());
			request.setScope("goods.list.search");
			request.setParam(param);
			HttpUtils httpUtils = new HttpUtils(getActivity());
			httpUtils.setHttpRequestURL();
			httpUtils.setHttpRequestParams(request);
			// Its handler appends to listdata2 instead of replacing it.
			httpUtils.get(new GetMoreCategoryProductJson());
			Log.i("获取 更多 分类 商品 数据请求参数==" + httpUtils.getHttpRequestParams());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void onDestroy() {
		super.onDestroy();
		// mQueue is null until a product page has been shown, since only ProductAdapter creates
		// it.
		if (mQueue != null) {
			mQueue.stop();
		}
	}

	/**
	 * Overlay the flying cart image is drawn in; setAnim creates a new one for each animation.
	 */
	private ViewGroup anim_mask_layout;

	/**
	 * 创建动画层
	 */
	private ViewGroup createAnimLayout() {
		// Adds a full-size transparent LinearLayout to the window's decor view, so the animated
		// image can move above every other view, including the activity's tab bar.
		ViewGroup rootView = (ViewGroup) getActivity().getWindow()
				.getDecorView();
		LinearLayout animLayout = new LinearLayout(getActivity());
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		animLayout.setLayoutParams(lp);
		animLayout.setId(Integer.MAX_VALUE);
		animLayout.setBackgroundResource(android.R.color.transparent);
		rootView.addView(animLayout);
		return animLayout;
	}

	// 将动画执行视图加入到动画层
	private View addViewToAnimLayout(final ViewGroup vg, final View view,
			int[] location) {
		// Positions the view by margins at the given window coordinates with a fixed 50x50 px
		// size, so the image starts where the tapped button is.
		int x = location[0];
		int y = location[1];
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(50, 50);
		lp.leftMargin = x;
		lp.topMargin = y;
		view.setLayoutParams(lp);
		return view;
	}

	/**
	 * Returns an eighth of the screen width by integer division: 1080 px gives 1080 / 4 = 270,
	 * then 135; setAnim adds it to the cart tab's left edge.
	 */
	private int gettab_3With() {
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int ScreenWidth = dm.widthPixels;
		int quarter = ScreenWidth / 4;
		return quarter / 2;
	}

	/**
	 * Moves v from start_location to HomeActivity's cart tab: the horizontal move is linear and
	 * the vertical move accelerates, so together the image follows a curve down toward the tab.
	 */
	private void setAnim(final View v, int[] start_location) {
		anim_mask_layout = null;
		anim_mask_layout = createAnimLayout();
		// v is added to the overlay first; the next call then places it with margins.
		anim_mask_layout.addView(v);
		View view = addViewToAnimLayout(anim_mask_layout, v, start_location);
		int[] end_location = new int[2];
		HomeActivity.tab_3.getLocationInWindow(end_location);
		// Offsets are relative to the start: a start of (600, 900), a tab at (540, 1800) and a
		// 1080 px screen give endX = -600 + 540 + 135 = 75 and endY = 1800 - 900 = 900.
		int endX = 0 - start_location[0] + end_location[0] + gettab_3With();
		int endY = end_location[1] - start_location[1] ;
		TranslateAnimation translateAnimationX = new TranslateAnimation(0,endX, 0, 0);
		
		translateAnimationX.setInterpolator(new LinearInterpolator());
		translateAnimationX.setRepeatCount(0);
		translateAnimationX.setFillAfter(true);

		TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0,0,endY);

		translateAnimationY.setInterpolator(new AccelerateInterpolator());
		translateAnimationY.setRepeatCount(0);
		translateAnimationX.setFillAfter(true);

		// AnimationSet(false) lets each child keep its own interpolator; setDuration on the set
		// gives both children 800 ms.
		AnimationSet set = new AnimationSet(false);
		set.setFillAfter(false);
		set.addAnimation(translateAnimationY);
		set.addAnimation(translateAnimationX);
		set.setDuration(800);
		view.startAnimation(set);
		set.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				v.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// At the end the image is hidden and HomeActivity's shared cart count goes up by
				// one; the count is also stored as a string under CartGoodsNumber and shown on the
				// badge.
				v.setVisibility(View.GONE);
				HomeActivity.cart_goods_num.setVisibility(View.VISIBLE);
				HomeActivity.CartGoodsNumber = HomeActivity.CartGoodsNumber + 1;
				storeHelper.setString("CartGoodsNumber",
						HomeActivity.CartGoodsNumber + "");
				HomeActivity.cart_goods_num
						.setText(HomeActivity.CartGoodsNumber + "");
				HomeActivity.cart_goods_num
						.setText(HomeActivity.CartGoodsNumber + "");
			}
		});
	}

	/**
	 * Converts dp to px, rounding to nearest: 100 dp at density 2.625 gives 262.5 + 0.5 = 263.0,
	 * cast to 263. It needs an attached activity.
	 */
	public int dip2px(float dpValue) {
		final float scale = getActivity().getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Image URL of the product last tapped for adding; AddCartJson reads it when the reply
	 * arrives, so a second tap before that reply changes which image flies.
	 */
	private String AddCartGoodsImgURL;
	int buyNum = 0;

	// 加入到购物车
	private class AddCartJson extends JsonHttpResponseHandler {
		/**
		 * The tapped add button; its window position is where the fly-to-cart animation starts.
		 */
		private View v;

		public AddCartJson(View v) {
			this.v = v;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				org.json.JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			Log.i("===================添加到购物车请求响应== response==：" + response);
			try {
				// Code 200 means the item was added; only then is an image built from
				// AddCartGoodsImgURL, using the imageLoader of the current ProductAdapter, and
				// animated.
				if (response.getInt("code") == 200) {
					int[] start_location = new int[2];
					v.getLocationInWindow(start_location);
					buyImg = new NetworkImageView(getActivity());
					buyImg.setLayoutParams(new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT));
					buyImg.setImageUrl(AddCartGoodsImgURL, imageLoader);
					setAnim(buyImg, start_location);
				} else {
					// Any other code shows the server's message, or a fixed sold-out text when the
					// message is empty.
					if (!"".equals(response.getString("message"))) {
						Toast.makeText(getActivity(),
								response.getString("message"),
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getActivity(), "商品已售完",
								Toast.LENGTH_SHORT).show();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, org.json.JSONObject errorResponse) {
			// A failed request is only logged: no toast, no animation and no count change.
			super.onFailure(statusCode, headers, throwable, errorResponse);
			Log.i("===================添加到购物车请求响应== errorResponse==："
					+ errorResponse);
		}

	}

	// 二级分类网格适配器
	class GridAdapter3 extends BaseAdapter {
		/**
		 * Sub-category cells of one card, each map holding midCategoryID and description.
		 */
		private List<Map<String, Object>> mList;

		public GridAdapter3(List<Map<String, Object>> mList) {
			this.mList = mList;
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

		private int selected = -1;

		public void setSelected(int selected) {
			this.selected = selected;
		}

		public int getSelected() {
			return selected;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			newViewHolder holder = null;
			// View-holder reuse: a recycled cell already holds its TextView in the tag.
			if (convertView == null) {
				holder = new newViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.zd_allsort_gvitem, null);
				holder.sort_gv_item = (TextView) convertView
						.findViewById(R.id.sort_gv_item);
				convertView.setTag(holder);
			} else {
				holder = (newViewHolder) convertView.getTag();
			}
			holder.sort_gv_item.setText(mList.get(position).get("description")
					.toString());
			// Background and text colour are set on every bind, so a recycled cell never keeps
			// another style; every cell gets the same unselected look.
			holder.sort_gv_item.setBackground(getResources().getDrawable(
					R.drawable.zd_gvnoclick_shape));
			holder.sort_gv_item.setTextColor(getResources().getColor(
					R.color.Extext));
			return convertView;
		}

		class newViewHolder {
			TextView sort_gv_item;
		}
	}

	/**
	 * Left-hand top-level category list; selected is the highlighted row, set by taps and by
	 * MyScrollListener, and -1 highlights none.
	 */
	class ListAdapter1 extends BaseAdapter {
		private List<Map<String, Object>> mList;
		private Context context;

		public ListAdapter1(Context context, List<Map<String, Object>> mList) {
			this.context = context;
			this.mList = mList;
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

		private int selected = -1;

		public void setSelected(int selected) {
			this.selected = selected;
		}

		public int getSelected() {
			return selected;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is ignored, so each
			// notifyDataSetChanged rebuilds every visible row with fresh styling.
			View view = LayoutInflater.from(getActivity()).inflate(
					R.layout.zd_exp_item, null);
			View group_check = view.findViewById(R.id.group_check);
			TextView group_name = (TextView) view
					.findViewById(R.id.group_name);
			TextView exRight = (TextView) view
					.findViewById(R.id.exRight);
			group_name.setText(mList.get(position).get("description")
					.toString());
			TextPaint textPaint = group_name.getPaint();
			// The selected row gets bold text, a yellow marker and a white background that joins
			// it to the right pane; other rows get the default list colours.
			if (selected == position) {
				textPaint.setFakeBoldText(true);
				group_check.setBackgroundColor(getResources().getColor(
						R.color.yellow));
				group_name.setBackgroundColor(getResources().getColor(
						R.color.white));
				group_name.setTextColor(getResources().getColor(
						R.color.selected_color));
				exRight.setBackgroundColor(getResources().getColor(
						R.color.white));
			} else {
				textPaint.setFakeBoldText(false);
				group_check.setBackgroundColor(getResources().getColor(
						R.color.Exbg));
				group_name.setBackgroundColor(getResources().getColor(
						R.color.Exbg));
				group_name.setTextColor(getResources().getColor(
						R.color.no_selected_color));
				exRight.setBackgroundColor(getResources().getColor(
						R.color.ExdevideR));
			}
			return view;
		}
	}

	/**
	 * Card list of top-level categories, each card showing its name and a grid of its
	 * sub-categories; the header and the cells start product loads by setting the shared category
	 * fields.
	 */
	class ListAdapter3 extends BaseAdapter {
		private List<Map<String, Object>> mList;
		private Context context;

		public ListAdapter3(Context context, List<Map<String, Object>> mList) {
			this.context = context;
			this.mList = mList;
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

		private int selected = -1;

		public void setSelected(int selected) {
			this.selected = selected;
		}

		public int getSelected() {
			return selected;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			viewHolder holder = null;
			if (convertView == null) {
				holder = new viewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.new_category, null);
				holder.top_name = (TextView) convertView
						.findViewById(R.id.top_name);
				holder.rotate_tv = (ImageView) convertView
						.findViewById(R.id.rotate_tv);
				holder.new_grid = (MyGridView) convertView
						.findViewById(R.id.new_grid);
				holder.sort_rotate = (LinearLayout) convertView
						.findViewById(R.id.sort_rotate);
				convertView.setTag(holder);
			} else {
				holder = (viewHolder) convertView.getTag();
			}
			holder.top_name.setText(mList.get(position).get("description")
					.toString());

			// Every entry built by getCategoryJs has midArray, possibly empty when no sub-category
			// had both needed fields.
			List<Map<String, Object>> secondCategorylist = (List<Map<String, Object>>) mList
					.get(position).get("midArray");
			if (secondCategorylist.size() > 0) {
				// Each bind creates a fresh GridAdapter3 and stores it in gridAdapter3, which
				// therefore refers only to the last bound card.
				gridAdapter3 = new GridAdapter3(secondCategorylist);
				holder.new_grid.setAdapter(gridAdapter3);
			} else {
				// A recycled row keeps no cells of the category it showed before.
				holder.new_grid.setAdapter(null);
			}

			// Listeners are recreated on every bind so they capture this bind's position; a
			// recycled row never opens the category it showed before.
			holder.sort_rotate.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// A header tap loads the whole top-level category from page 1: paging is
					// reset, the header text is set, and listdata2 is emptied before the request.
					pageIndex = 1;
					overFlag = false;
					grid_item_name.setText(mList.get(position)
							.get("description").toString());
					listdata2 = new ArrayList<Map<String, Object>>();
					bigCategoryID = mList.get(position).get("bigCategoryID").toString();
					midCategoryID = "";
					GetCategoryProductData();
				}
			});

			holder.new_grid
			.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent,View view, int midPosition, long id) {
					// A cell tap loads page 1 filtered by both IDs; midPosition indexes this
					// card's own midArray, the same list its grid adapter shows.
					Map<String, Object> midMap = mList.get(position);
					// The cast holds because getCategoryJs stores an ArrayList under midArray.
					ArrayList<Map<String, Object>> midList = (ArrayList<Map<String, Object>>) midMap.get("midArray"); 
					pageIndex = 1;
					overFlag = false;	
					grid_item_name.setText(midList.get(midPosition).get("description").toString());
					bigCategoryID = midMap.get("bigCategoryID").toString();
					midCategoryID = midList.get(midPosition).get("midCategoryID").toString();
						GetCategoryProductData();
					}
				});
			return convertView;
		}

		class viewHolder {
			TextView top_name;
			ImageView rotate_tv;
			MyGridView new_grid;
			LinearLayout sort_rotate;
		}
	}

	/**
	 * Product rows of the current category, read straight from the field listdata2;
	 * GetCategoryProductJson builds one per non-empty first page.
	 */
	class ProductAdapter extends BaseAdapter {
		/**
		 * Running label width of the row being bound, reset at the start of each row's label pass.
		 */
		int textwith = 0;

		public ProductAdapter() {
			// Every new ProductAdapter creates its own request queue and image loader, replacing
			// the fields; the queue it replaces is stopped.
			if (mQueue != null) {
				mQueue.stop();
			}
			// getActivity() must be non-null here, since the adapter is built inside a network
			// callback.
			mQueue = Volley.newRequestQueue(getActivity());
			imageLoader = new ImageLoader(mQueue, new BitmapCache());
		}

		@Override
		public int getCount() {
			return listdata2.size();
		}

		@Override
		public Object getItem(int position) {
			return listdata2.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.zd_product_lv_item, null);
				holder.product_img = (NetworkImageView) convertView.findViewById(R.id.product_img);
				holder.productName = (TextView) convertView.findViewById(R.id.productName);
				holder.proNewPrice = (TextView) convertView.findViewById(R.id.proNewPrice);
				holder.proOldPrice = (TextView) convertView.findViewById(R.id.proOldPrice);
				holder.spec_tv = (TextView) convertView.findViewById(R.id.spec_tv);

				holder.label1 = (TextView) convertView.findViewById(R.id.label1);
				holder.label2 = (TextView) convertView.findViewById(R.id.label2);
				holder.label3 = (TextView) convertView.findViewById(R.id.label3);
				holder.label4 = (TextView) convertView.findViewById(R.id.label4);
				holder.addCartBus_imageview = (NetworkImageView) convertView.findViewById(R.id.addCartBus_imageview); 
				holder.addShopBus = (LinearLayout) convertView.findViewById(R.id.addShopBus);
				holder.buhuo_ing = (TextView) convertView.findViewById(R.id.buhuo_ing);
				holder.buhuo_ing_linear = (LinearLayout) convertView.findViewById(R.id.buhuo_ing_linear);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			 // enableSaleAmount 0 or less swaps the add button for the restocking notice; the
			 // value is stored as an Integer and parsed back from its text.
			 if (Integer.parseInt(listdata2.get(position).get("enableSaleAmount").toString()) <= 0) {
				holder.addShopBus.setVisibility(View.GONE);
				holder.buhuo_ing_linear.setVisibility(View.VISIBLE);
			} else {
				// 设置加入购物车图标
				if (TextUtils.isEmpty(storeHelper.getString("category_cart_img"))) {
					holder.addCartBus_imageview.setImageDrawable(getResources().getDrawable(R.drawable.addcarbus1));
				} else {
					holder.addCartBus_imageview.setImageUrl(storeHelper.getString("category_cart_img"), imageLoader);
				}
				holder.addShopBus.setVisibility(View.VISIBLE);
				holder.buhuo_ing_linear.setVisibility(View.GONE);
			}
			 
			if (!TextUtils.isEmpty(listdata2.get(position).get("productImage").toString())) {
				holder.product_img.setImageUrl(listdata2.get(position).get("productImage").toString(), imageLoader);
			}

			// The click captures position, so it adds this bind's product: its productID with
			// amount 1 and goodsType 1 under the stored mallID.
			holder.addShopBus.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(final View v) {
					// Saved before sending so AddCartJson can animate this product's image on
					// success.
					AddCartGoodsImgURL = listdata2.get(position).get("productImage").toString();
						try {
							ServiceRequest request = new ServiceRequest(getActivity());
							request.setScope("cart.cart.add");
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("productId",Integer.parseInt(listdata2.get(position).get("productID").toString()));
							map.put("amount", 1);
							map.put("goodsType", 1);
							map.put("mallID", storeHelper.getInteger("mallID"));
							request.setParam(map);
							HttpUtils httpUtils = new HttpUtils(getActivity());
							httpUtils.setHttpRequestParams(request);
							httpUtils.setHttpRequestURL();
							httpUtils.get(new AddCartJson(v));
							Log.i("==============分类商品添加到购物车请求参数=========："+ httpUtils.getHttpRequestParams());
						} catch (JSONException e) {
							e.printStackTrace();
						}
				}
			});

			holder.productName.setText(listdata2.get(position).get("productName").toString());
			holder.proNewPrice.setText("¥"+ listdata2.get(position).get("salePrice").toString());
			// The struck-through old price shows when price is at least salePrice, for example
			// price 12.5 against salePrice 9.9 and also equal prices; it is hidden only when
			// salePrice is higher.
			if (Float.parseFloat(listdata2.get(position).get("price").toString()) > Float.parseFloat(listdata2.get(position).get("salePrice").toString())
					|| Float.parseFloat(listdata2.get(position).get("price").toString()) == Float.parseFloat(listdata2.get(position).get("salePrice").toString())) {
				holder.proOldPrice.setVisibility(View.VISIBLE);
				holder.proOldPrice.setText("¥"+ listdata2.get(position).get("price").toString());
				holder.proOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 加删除线
			} else {
				holder.proOldPrice.setVisibility(View.GONE);
			}

			// Always an ArrayList from the product parsers, possibly empty.
			ArrayList<Map<String, Object>> tag_public = (ArrayList<Map<String, Object>>) listdata2.get(position).get("tag_public");

			// 每行单独计算标签占用的宽度
			textwith = 0;
			// A recycled row first hides the labels of the product it showed before.
			holder.label1.setVisibility(View.GONE);
			holder.label2.setVisibility(View.GONE);
			holder.label3.setVisibility(View.GONE);
			holder.label4.setVisibility(View.GONE);
			// Only the first four labels can show, one per TextView. Each adds an estimated width
			// of 12 dp per character plus 9 dp and shows only while the total stays under
			// LabelLayoutWith. At density 3 with LabelLayoutWith 510, a 4-character label takes
			// 144 + 27 = 171: two fit (342), while a third reaches 513 and is hidden.
			for (int i = 0; i < tag_public.size(); i++) {
				Map<String, Object> label = tag_public.get(i);
				// Label maps get a key only when the server sent that field; a label missing its
				// name or a colour is not shown.
				if (label.get("tag_name") == null || label.get("word_color") == null
						|| label.get("bg_color") == null || label.get("border_color") == null) {
					continue;
				}
				// The slot is chosen by the label's index, not by how many labels were shown, so a
				// skipped or too-wide label leaves its TextView hidden while later labels keep
				// their own slots.
				if (i == 0) {
					textwith = textwith+ dip2px(label.get("tag_name").toString().length() * 12);
					textwith = textwith + dip2px(9);
					if ((LabelLayoutWith - textwith) > 0) {
						holder.label1.setVisibility(View.VISIBLE);
						setTextViewStyle(holder.label1, label.get("tag_name") .toString(),
								label.get("word_color").toString(),label.get("bg_color").toString(),
								label.get("border_color").toString());
					}
				}
				if (i == 1) {
					textwith = textwith + dip2px(label.get("tag_name") .toString().length() * 12);
					textwith = textwith + dip2px(9);
					if ((LabelLayoutWith - textwith) > 0) {
						holder.label2.setVisibility(View.VISIBLE);
						setTextViewStyle(holder.label2, label.get("tag_name").toString(),
								label.get("word_color").toString(),
								label.get("bg_color").toString(),
								label.get("border_color").toString());
					}
				}
				if (i == 2) {
					textwith = textwith + dip2px(label.get("tag_name").toString().length() * 12);
					textwith = textwith + dip2px(9);
					if ((LabelLayoutWith - textwith) > 0) {
						holder.label3.setVisibility(View.VISIBLE);
						setTextViewStyle(holder.label3, label.get("tag_name") .toString(),
								label.get("word_color").toString(),
								label.get("bg_color").toString(),
								label.get("border_color").toString());
					}
				}
				if (i == 3) {
					textwith = textwith + dip2px(label.get("tag_name").toString().length() * 12);
					textwith = textwith + dip2px(9);
					if ((LabelLayoutWith - textwith) > 0) {
						holder.label4.setVisibility(View.VISIBLE);
						setTextViewStyle(holder.label4, label.get("tag_name") .toString(),
								label.get("word_color").toString(),
								label.get("bg_color").toString(),
								label.get("border_color").toString());
					}
				}
			}

			return convertView;
		}

		class ViewHolder {
			TextView productName, proNewPrice, proOldPrice, proQuality,label1, label2, label3, label4,spec_tv,buhuo_ing;

			NetworkImageView product_img, addCartBus_imageview; // 加入购物车

			LinearLayout addShopBus,buhuo_ing_linear;
		}
	}

	/**
	 * Opens the detail screen of the tapped product, passing productID as a string extra.
	 */
	private class MyOnItemClickListener implements OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			Map<String, Object> map = (Map<String, Object>) parent
					.getItemAtPosition(position);
			Intent intent = new Intent(getActivity(), Product_detailsActivity.class);
			intent.putExtra("productID", map.get("productID").toString());
			Log.i("点击分类获取商品id" + map.get("productID").toString());
			startActivity(intent);
		}
	}

	/**
	 * Paging for the product list: it fetches the next page when scrolling stops on the last row,
	 * and it marks the end once the row after the last product shows.
	 */
	private class myOnScrollListener implements OnScrollListener {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// 滚动到最后一行时加载更多
			if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
					&& view.getLastVisiblePosition() == (view.getCount() - 1)
					&& overFlag != true && pageIndex < pageCount) {
				// All four checks must hold; e.g. totalCount 25 with pageSize 10 gives pageCount
				// 3, so loads happen only while pageIndex is 1 or 2.
				getSecondData();
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// lastItem equals totalCount only when a row past the last product is visible, which
			// is the footer after all products have loaded; e.g. with 25 products plus the footer,
			// the footer sits at 25.
			lastItem = firstVisibleItem + visibleItemCount - 1;
			if (!overFlag && totalCount == lastItem) {
				overFlag = true;
				// Removing the footer here means no loading row appears after the last page.
				if (category_list2.getFooterViewsCount() != 0) { // 有更多布局才有必要判断
					Toast.makeText(getActivity(), "亲~,这是最后一页了,下面没有了。",
							Toast.LENGTH_SHORT).show();
					category_list2.removeFooterView(loadMoreView);
				}
			}
		}

	}

	/**
	 * First visible card index last seen by MyScrollListener; it starts at 0, matching the initial
	 * highlight of row 0.
	 */
	private int changeIndex = 0;

	class MyScrollListener implements OnScrollListener {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Only a change of the top card re-highlights the left list; while firstVisibleItem
			// stays 0, as it does before any categories load, listAdapter1 is not touched.
			if (changeIndex != firstVisibleItem) {
				changeIndex = firstVisibleItem;
				listAdapter1.setSelected(changeIndex);
				listAdapter1.notifyDataSetChanged();
			}
		}

	}

	/**
	 * Handles the category tree reply: a 200 code builds listdata1 and binds both category lists
	 * with row 0 highlighted, and a failure shows the retry view.
	 */
	private class getCategoryJs extends JsonHttpResponseHandler {
		@Override
		public void onStart() {
			super.onStart();
			myProgressDialog.show();
			Log.i("解析一级分类开始 ： " + System.currentTimeMillis());
		}

		@Override
		public void onFinish() {
			super.onFinish();
			myProgressDialog.dismiss();
			Log.i("解析一级分类结束 ： " + System.currentTimeMillis());
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				org.json.JSONObject response) {
			Log.i("=======获取一级分类信息请求响应=====response==" + response);
			// Any reply that reaches onSuccess shows the content and hides the error view, even
			// when its code is not 200.
			loading_error_view.setVisibility(View.GONE);
			content_view.setVisibility(View.VISIBLE);
			try {
				if (response.getInt("code") == 200) {
					JSONArray data = response.getJSONArray("data");
					listdata1 = new ArrayList<Map<String, Object>>();
					for (int i = 0; i < data.length(); i++) {
						JSONObject jsonObject = data.getJSONObject(i);
						Map<String, Object> map = new HashMap<String, Object>();
						Log.i("1010101010101010101010");
						// getString and getJSONArray throw if bigCategoryID, description or mid is
						// missing, and the JSONException abandons the whole parse, leaving both
						// lists unbound.
						map.put("bigCategoryID",jsonObject.getString("bigCategoryID"));
						map.put("description",jsonObject.getString("description"));
								filterList = new ArrayList<Map<String, Object>>();
								JSONArray midArray = jsonObject.getJSONArray("mid");
								for (int j = 0; j < midArray.length(); j++) {
									JSONObject midArrayjsobject = midArray.getJSONObject(j);
									Map<String, Object> map1 = new HashMap<String, Object>();
									// Sub-categories lacking either field are skipped, so midArray
									// can be shorter than the server's mid array or empty.
									if (midArrayjsobject.has("midCategoryID")
											&& midArrayjsobject.has("description")) {
										map1.put("midCategoryID", midArrayjsobject.getString("midCategoryID"));
										map1.put("description", midArrayjsobject.getString("description"));
										filterList.add(map1);
									}
									}
								map.put("midArray", filterList);
								listdata1.add(map);
							}
					// With no categories, neither list gets an adapter.
					if (listdata1.size() > 0) {
						Log.i("--------------------------------------14");
						listAdapter1 = new ListAdapter1(getActivity(), listdata1);
						listAdapter1.setSelected(0);
						category_list1.setAdapter(listAdapter1);

						// Both adapters share the same listdata1 instance.
						listAdapter3 = new ListAdapter3(getActivity(), listdata1);
						category_list3.setAdapter(listAdapter3);
					}
				} else {
					if (!"".equals(response.getString("message"))) {
						Toast.makeText(getActivity(), response.getString("message"), Toast.LENGTH_SHORT).show();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, org.json.JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			loading_error_view.setVisibility(View.VISIBLE);
			content_view.setVisibility(View.GONE);
			Log.i("=======获取一级分类信息请求响应=====errorResponse==" + errorResponse);
			Toast.makeText(getActivity(), "加载失败", Toast.LENGTH_SHORT).show();
		}
	}

	private class GetCategoryProductJson extends JsonHttpResponseHandler {
		@Override
		public void onStart() {
			super.onStart();
			Log.i("解析商品数据开始 ： " + System.currentTimeMillis());
			if (!myProgressDialog.isShowing()) {
				myProgressDialog.show();
			}
		}

		@Override
		public void onFinish() {
			super.onFinish();
			Log.i("解析商品数据结束 ： " + System.currentTimeMillis());
			myProgressDialog.dismiss();
			// category_list1 becomes focusable after a product load, whatever its outcome.
			category_list1.setFocusable(true);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				org.json.JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			Log.i("获取分类商品请求请求=  response ="+response);
			try {
				if (response.getInt("code") == 200) {
					JSONObject data = response.getJSONObject("data");
					totalCount = data.getInt("count");
					// Rounds up: a count of 25 with pageSize 10 leaves 25 % 10 = 5, so 2 + 1 = 3
					// pages; a count of 20 gives exactly 2; a count of 0 gives 0.
					if (totalCount % pageSize == 0) {
						pageCount = totalCount / pageSize;
					} else {
						pageCount = totalCount / pageSize + 1;
					}
					// The footer is attached only when further pages exist and none is attached
					// yet, and before setAdapter below; otherwise any attached footer is removed,
					// so a single-page category has none.
					if (pageIndex < pageCount
							&& category_list2.getFooterViewsCount() == 0) {
						category_list2.addFooterView(loadMoreView); // 添加底部加载更多
						// The footer stays hidden until GetMoreCategoryProductJson starts a
						// request.
						loadMoreView.setVisibility(View.GONE);
					} else if (category_list2.getFooterViewsCount() > 0) {
						category_list2.removeFooterView(loadMoreView);
					}

					// A fresh list replaces the previous category's products.
					listdata2 = new ArrayList<Map<String, Object>>();
					JSONArray productArray = data.getJSONArray("list");
					for (int i = 0; i < productArray.length(); i++) {
						JSONObject productObject = productArray
								.getJSONObject(i);
						Map<String, Object> map = new HashMap<String, Object>();
						// The server's postID becomes productID, stored as an Integer;
						// enableSaleAmount is also an Integer, while the prices stay strings.
						map.put("productID", productObject.getInt("postID"));
						map.put("productName",
								productObject.getString("goodsName"));
						map.put("salePrice",
								productObject.getString("salePrice"));
						map.put("price", productObject.getString("price"));
						map.put("productImage",
								productObject.getString("img_link"));
						map.put("enableSaleAmount",
								productObject.getInt("enableSaleAmount"));
						JSONArray label = productObject.getJSONArray("tag");
						labelList = new ArrayList<Map<String, Object>>();
						if (label.length() > 0) {
							for (int j = 0; j < label.length(); j++) {
								JSONObject labelObject = label.getJSONObject(j);
								Map<String, Object> labelmap = new HashMap<String, Object>();
								// Each label key is added only if present; ProductAdapter skips
								// labels without a name or any of the three colours.
								if (labelObject.has("show_type")) {
									labelmap.put("tag_id",
											labelObject.getInt("show_type"));
								}
								if (labelObject.has("tag_name")) {
									labelmap.put("tag_name",
											labelObject.getString("tag_name"));
								}
								if (labelObject.has("bg_color")) {
									labelmap.put("bg_color",
											labelObject.getString("bg_color"));
								}
								if (labelObject.has("word_color")) {
									labelmap.put("word_color",
											labelObject.getString("word_color"));
								}
								if (labelObject.has("border_color")) {
									labelmap.put("border_color",
											labelObject.getString("border_color"));
								}
								labelList.add(labelmap);
							}
						}

						map.put("tag_public", labelList);
						listdata2.add(map);
					}
					// An empty first page builds no new adapter and does not switch panes; only a
					// non-empty page swaps the right pane from cards to products.
					if (listdata2.size() > 0) {
						category_null.setVisibility(View.GONE);
						category_list2_layout.setVisibility(View.VISIBLE);
						// The new adapter stops the previous Volley queue and makes its own.
						productAdapter = new ProductAdapter();
						category_list2.setAdapter(productAdapter);
						sort_rotate1.setVisibility(View.VISIBLE);
						category_list2.setVisibility(View.VISIBLE);
						category_list3.setVisibility(View.GONE);
					}
				} else {
					// A non-200 code shows the empty-category view and the product header in place
					// of the cards.
					category_null.setVisibility(View.VISIBLE);
					category_list2_layout.setVisibility(View.GONE);
					sort_rotate1.setVisibility(View.VISIBLE);
					category_list3.setVisibility(View.GONE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, org.json.JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			Log.i("获取分类商品请求= "+ " errorResponse =" + errorResponse);
			// A failure only shows a toast, leaving the cards or the previous products on screen.
			Toast.makeText(getActivity(), "获取信息失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Appends a further page to listdata2 and refreshes the existing ProductAdapter; the parsing
	 * matches GetCategoryProductJson field for field.
	 */
	private class GetMoreCategoryProductJson extends JsonHttpResponseHandler {
		@Override
		public void onStart() {
			super.onStart();
			// The footer shows as a loading row only while this request runs; once the footer is
			// removed, this has no visible effect.
			loadMoreView.setVisibility(View.VISIBLE);
		}

		@Override
		public void onFinish() {
			super.onFinish();
			loadMoreView.setVisibility(View.GONE);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				org.json.JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			Log.i("获取 更多 分类 商品 数据求= " + " response =" + response);
			try {
				if (response.getInt("code") == 200) {
					JSONObject data = response.getJSONObject("data");
					JSONArray productArray = data.getJSONArray("list");
					for (int i = 0; i < productArray.length(); i++) {
						JSONObject productObject = productArray
								.getJSONObject(i);
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("productID", productObject.getInt("postID"));
						map.put("productName",
								productObject.getString("goodsName"));
						map.put("salePrice",
								productObject.getString("salePrice"));
						map.put("price", productObject.getString("price"));
						map.put("productImage",
								productObject.getString("img_link"));
						map.put("enableSaleAmount",
								productObject.getInt("enableSaleAmount"));
						JSONArray label = productObject.getJSONArray("tag");
						labelList = new ArrayList<Map<String, Object>>();
						if (label.length() > 0) {
							for (int j = 0; j < label.length(); j++) {
								JSONObject labelObject = label.getJSONObject(j);
								Map<String, Object> labelmap = new HashMap<String, Object>();
								if (labelObject.has("show_type")) {
									labelmap.put("tag_id",
											labelObject.getInt("show_type"));
								}
								if (labelObject.has("tag_name")) {
									labelmap.put("tag_name",
											labelObject.getString("tag_name"));
								}
								if (labelObject.has("bg_color")) {
									labelmap.put("bg_color",
											labelObject.getString("bg_color"));
								}
								if (labelObject.has("word_color")) {
									labelmap.put("word_color",
											labelObject.getString("word_color"));
								}
								if (labelObject.has("border_color")) {
									labelmap.put("border_color",
											labelObject.getString("border_color"));
								}
								labelList.add(labelmap);
							}
						}
						map.put("tag_public", labelList);
						listdata2.add(map);
					}
					// notifyDataSetChanged is enough because the current adapter reads listdata2
					// directly and so sees the appended rows.
					if (listdata2.size() > 0) {
						category_null.setVisibility(View.GONE);
						category_list2_layout.setVisibility(View.VISIBLE);
						productAdapter.notifyDataSetChanged();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, org.json.JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			Log.i("获取 更多 分类 商品 数据请求= " + " errorResponse =" + errorResponse);
			// The page was not loaded, so the next scroll asks for it again.
			pageIndex--;
			Toast.makeText(getActivity(), "获取信息失败", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Looks up the platform's status_bar_height dimen by name and returns its size in pixels, or 0
	 * when no such resource id is found.
	 */
	public int getStatusBarHeight() {
		int result = 0;
		int resourceId = getResources().getIdentifier("status_bar_height",
				"dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

}
