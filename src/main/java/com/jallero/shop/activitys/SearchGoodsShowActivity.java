/*
 * Shows the search results for a keyword passed in the launching Intent, paging them from the
 * "goods.list.search" scope sorted by sales, descending. onCreate sends the first-page request,
 * and KeywordProductJson builds the shared list, derives pageCount from the reply's count and
 * attaches the loading footer. Scrolling to the bottom then calls getMoreData, whose
 * GetMoreProductJson appends to that same list. If the first reply brings no products or a non-200
 * code, a one-row recommendation grid is fetched and shown instead. Both adapters read the
 * activity's list fields directly, and cart taps send "cart.cart.add" requests whose replies
 * AddCartJson applies to HomeActivity's static cart counter.
 */
package com.jallero.shop.activitys;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import static com.jallero.core.ToolsHelper.setTextViewStyle;

import com.jallero.conf.Log;
import com.jallero.core.ServiceRequest;
import com.jallero.core.StoreHelper;
import com.jallero.jinnong.R;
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

public class SearchGoodsShowActivity extends BaseActivity implements View.OnClickListener {

	private ImageView buyImg;
	/**
	 * setAnim replaces this with a new overlay layer each time it runs.
	 */
	private ViewGroup anim_mask_layout;//动画层
	/**
	 * Created anew on each successful recommendation reply, then bound to you_like_grid.
	 */
	private ProductGridSortAdapter gridSortAdapte;
	/**
	 * Created only by a first-page reply that has products; GetMoreProductJson only notifies it,
	 * so later pages rely on it already existing.
	 */
	private ProductListSortAdapter listSortAdapter;
	/**
	 * Stays null until a recommendation reply with code 200 arrives; the grid click listener and
	 * addShopBus index into it by position.
	 */
	List<Map<String,Object>> guessYouLikeList;
	private GridView you_like_grid;
	private StoreHelper storeHelper;
	/**
	 * Index of the last visible adapter position, recomputed on every onScroll call.
	 */
	private int lastItem = 0; 	
	/**
	 * Items per page; sent as "rp" and used as the divisor for pageCount.
	 */
	private int pageSize = 10;
	/**
	 * One-based number of the page last requested; getMoreData raises it before sending, and
	 * failed later pages lower it again.
	 */
	private int pageIndex = 1;
	/**
	 * Set once onScroll sees the end of the results; after that onScrollStateChanged requests no
	 * further pages.
	 */
	private Boolean overFlag = false;
	/**
	 * Footer row shown while a later page loads; it is attached only when the first reply reports
	 * more than one page.
	 */
	private View loadMoreView;
	// True from a page request until its reply or failure arrives, so only one page is in flight.
	private boolean loadingFlag = false;
	/**
	 * Total number of pages, from totalCount by ceiling division in KeywordProductJson.
	 */
	private int pageCount;
	/**
	 * Product count from the first reply's "count"; onScroll compares it against lastItem.
	 */
	private int totalCount;
	private TextView search_edit;
	private ScrollView search_is_null_layout;
	private ListView  search_product_show_list;
	/**
	 * Search term from the Intent extra "Keyword"; it is sent with every page request and echoed
	 * in search_edit.
	 */
	private String Keyword;
	/**
	 * Rows backing ProductListSortAdapter: replaced by the first-page reply, then appended to by
	 * each later page.
	 */
	private ArrayList<Map<String,Object>> list;
	/**
	 * Rebuilt for each product while parsing and stored in that product's map under "tag_public";
	 * the field itself just keeps the last one built.
	 */
	private ArrayList<Map<String,Object>> labelList;
	/**
	 * Volley queue behind imageLoader; onDestroy stops it.
	 */
	private RequestQueue mQueue ;
	private ImageLoader imageLoader ;               // 获取图片
	  /**
	   * Pixel width available to a row's tag labels, set once in onCreate before any row is drawn.
	   */
	  int LabelLayoutWith;
	/**
	 * Wires up the views, works out the tag width, then sends the first-page request; everything
	 * else on the screen is driven by that reply.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		storeHelper = new StoreHelper(this);
		setContentView(R.layout.activity_searchgoods_show);
		ShopApplication.getApplicationInstance().addActivity(this);
		Keyword = getIntent().getStringExtra("Keyword");
		// The queue has to exist before the ImageLoader that is built on it.
		mQueue = Volley.newRequestQueue(SearchGoodsShowActivity.this);
		imageLoader = new ImageLoader(mQueue, new BitmapCache());
		you_like_grid = (GridView) findViewById(R.id.you_like_grid);
		search_product_show_list = (ListView) findViewById(R.id.search_product_show_list);
		search_product_show_list.setOnScrollListener(new myOnScrollListener());
		search_product_show_list.setOnItemClickListener(new myOnItemClickListener());
		search_product_show_list.setVisibility(View.VISIBLE);
		search_edit = (TextView) findViewById(R.id.search_edit);
		search_edit.setText(Keyword);
		// Inflated with no parent so KeywordProductJson can attach it later as a list footer.
		loadMoreView = getLayoutInflater().inflate(R.layout.look_more_data, null);
		findViewById(R.id.search_layout).setOnClickListener(this);
		findViewById(R.id.cancel_btn).setOnClickListener(this);
		search_is_null_layout = (ScrollView) findViewById(R.id.search_is_null_layout);
		// Has to run before the adapters draw rows, because their tag layout reads
		// LabelLayoutWith.
		getLabelLayoutWith();
		requestKeywordData();
	    
	    
		// Recommendation grid taps open the product details page for the tapped item.
		you_like_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				
				// Grid positions map one to one onto guessYouLikeList, which this grid only shows
				// once that list has been filled.
				Map<String,Object> maplike  = guessYouLikeList.get(position);
				
				Intent intentlike = new Intent(SearchGoodsShowActivity.this,Product_detailsActivity.class);
		    	intentlike.putExtra("productID", maplike.get("postID").toString());
		    	startActivity(intentlike);
						
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		// Stops outstanding image loads so they do not deliver into a finished activity.
		mQueue.stop();// 停止图片请求队列
		super.onDestroy();
	}
	
	/**
	 * Screen width minus 110 dp; for example a 720 px screen at density 2 gives 720 - 220 = 500
	 * px.
	 */
	private void getLabelLayoutWith(){
	    DisplayMetrics dm = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(dm);
	    int scrn_width = dm.widthPixels; 
	    LabelLayoutWith = scrn_width - dip2px(110);
	}
	
	
	/**
	 * Requests page pageIndex, which is 1 when called from onCreate; KeywordProductJson replaces
	 * the list with the reply.
	 */
	private void requestKeywordData() {
		try {
			Map<String,Object> param = new HashMap<String,Object>();
			param.put("page", pageIndex);
			param.put("rp",pageSize);
			param.put("keyword",Keyword);
			param.put("type","search");
			param.put("sortName","sales");
			param.put("sortBy","desc");
			// Area id read from StoreHelper; the same key is sent with later pages and with the
			// recommendation request.
			param.put("mallareaID",storeHelper.getInteger("mallareaID"));
			
			ServiceRequest request = new ServiceRequest(this);
			request.setScope("goods.list.search");
			request.setParam(param);
			HttpUtils httpUtils = new HttpUtils(this);
			httpUtils.setHttpRequestURL();
			httpUtils.setHttpRequestParams(request);
			httpUtils.get(new KeywordProductJson());
			Log.i("获取关键字商品请求参数=="+httpUtils.getHttpRequestParams());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Builds the same request as requestKeywordData, except that it asks for the next page and
	 * GetMoreProductJson appends the reply rather than replacing the list.
	 */
	private void getMoreData() {
		// A failed request takes the page back.
		pageIndex ++ ;
		// Set before sending so that onScrollStateChanged skips further requests until one of the
		// reply handlers clears it.
		loadingFlag = true;
		try {
			Map<String,Object> param = new HashMap<String,Object>();
			param.put("page", pageIndex);
			param.put("rp",pageSize);
			param.put("keyword",Keyword);
			param.put("type","search");
			param.put("sortName","sales");
			param.put("sortBy","desc");
			param.put("mallareaID",storeHelper.getInteger("mallareaID"));
			
			ServiceRequest request = new ServiceRequest(this);
			request.setScope("goods.list.search");
			request.setParam(param);
			HttpUtils httpUtils = new HttpUtils(this);
			httpUtils.setHttpRequestURL();
			httpUtils.setHttpRequestParams(request);
			httpUtils.get(new GetMoreProductJson());
			Log.i("获取关键字商品请求参数=="+httpUtils.getHttpRequestParams());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Handles the recommendation reply: on code 200 it rebuilds guessYouLikeList, sizes the grid
	 * to one row and binds a new adapter; otherwise it toasts the server message if there is one.
	 */
	class getYouLikeProduct extends JsonHttpResponseHandler{
		
		 @Override
	    public void onStart() {
	        super.onStart();
	    }

	    @Override
	    public void onFinish() {
	        super.onFinish();
	    }

		@Override
		public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
			 Log.i("=======获取猜你喜欢请求响应====="+"response=="+response);
			 try {
				// Each entry in "data" must have every key read below, or the JSONException stops
				// the loop and no adapter is set.
				if(response.getInt("code")==200){
					 guessYouLikeList = new ArrayList<Map<String,Object>>();
					 JSONArray data = response.getJSONArray("data");
					 Log.i("data.length--------------------->"+data.length());
					 for(int i=0; i<data.length();i++){
						 JSONObject dataObject = data.getJSONObject(i);
						 Map<String,Object> map = new HashMap<String, Object>();
						 map.put("img_link", dataObject.getString("img_link"));
						 map.put("goodsName", dataObject.getString("goodsName"));
						 map.put("postID", dataObject.getInt("postID"));
						 map.put("price", dataObject.getString("price"));
						 map.put("marketPrice", dataObject.getString("marketPrice"));
						 guessYouLikeList.add(map);
						Log.i("--------------->"+guessYouLikeList.get(i).get("img_link"));
					 }
					
					 // The grid must be resized before the adapter is set so that every column is
					 // laid out in a single row.
					 GridViewAdjust(guessYouLikeList);
				     gridSortAdapte = new ProductGridSortAdapter();
		             you_like_grid.setAdapter(gridSortAdapte);
				}else {
					if(!TextUtils.isEmpty(response.getString("message"))){
		                 Toast.makeText(SearchGoodsShowActivity.this, response.getString("message"), Toast.LENGTH_SHORT).show();
		              }
				}
				
			} catch (JSONException e) {
				
				e.printStackTrace();
			
			}
		}
		
		  /**
		   * Only logs and toasts on failure; the empty-result layout stays visible with no grid
		   * content.
		   */
		  @Override
          public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
              super.onFailure(statusCode, headers, throwable, errorResponse);
              Log.i("=======获取猜你喜欢信息请求响应====="+"errorResponse=="+errorResponse);
              Toast.makeText(SearchGoodsShowActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
          }
      };
	
	/**
	 * Asks the "goods.goods.like" scope for recommendations for the stored mall and area;
	 * KeywordProductJson calls it only when the search turns up nothing.
	 */
	private void getYouLikeProduct() {
		  try {
	          Map<String, Object> params = new HashMap<String, Object>();
	          params.put("mallID", storeHelper.getInteger("mallID"));
	          params.put("mallareaID", storeHelper.getInteger("mallareaID"));
	          ServiceRequest request = new ServiceRequest(this);
	          request.setParam(params);
	          request.setScope("goods.goods.like");
	          HttpUtils httpUtils = new HttpUtils(this);
	          httpUtils.setHttpRequestURL();
	          httpUtils.setHttpRequestParams(request);
	          Log.i("222222222------------------------>");
	          httpUtils.get(new getYouLikeProduct());
	          Log.i("=======获取猜你喜欢请求参数======="+httpUtils.getHttpRequestParams());
	      } catch (JSONException e) {
	          e.printStackTrace();
	      }
  }
	
	/**
	 * Lays all items in one horizontal row, one column per item, each half the screen wide.
	 */
	private void  GridViewAdjust(List<Map<String,Object>> Youlikelist){
		
			
			   int size = Youlikelist.size();
		       
		       DisplayMetrics dm = new DisplayMetrics();
		       getWindowManager().getDefaultDisplay().getMetrics(dm);
		       int scrn_width = dm.widthPixels; 
		       float density = dm.density;
		       Log.i("density"+density);
		       // Worked case: 1080 px wide at density 3 with 6 items gives 540 * 6 + (6 + 36 +
		       // 0.5) = 3282.5, cast to 3282 px.
		       int gridviewWidth = (int) ((scrn_width/2) * size +(size+12*density+0.5f)); 
		       Log.i("gridviewWidth"+gridviewWidth);
		       int itemWidth =  scrn_width/2; 
		       Log.i("itemWidth"+itemWidth);

		       // These LinearLayout params replace whatever layout params the grid had.
		       LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridviewWidth, LinearLayout.LayoutParams.FILL_PARENT);
		       you_like_grid.setLayoutParams(params); 
		       you_like_grid.setColumnWidth(itemWidth);
		       you_like_grid.setHorizontalSpacing(1); //横向间距
		       you_like_grid.setStretchMode(GridView.NO_STRETCH);
		       // With the column count equal to the item count, nothing wraps to a second row.
		       you_like_grid.setNumColumns(size); 
		
	}
	
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// Closes the results screen.
		case R.id.cancel_btn:
			this.finish();
			break;
		// Opens the search input screen and finishes this one, so pressing back from there does
		// not come back to these results.
		case R.id.search_layout :
			Intent searchIntent = new Intent(SearchGoodsShowActivity.this,SearchGoodsActivity.class);
			startActivity(searchIntent);
			finish();
			break;
		}
	}
	
	/**
	 * Adds one unit of the recommended product at position to the cart of the stored mall;
	 * position indexes guessYouLikeList.
	 */
	public void addShopBus(int position, View v)
    {
        try
        {
            ServiceRequest request = new ServiceRequest(this);
            request.setScope("cart.cart.add");
            Map<String, Object> map = new HashMap<String, Object>();
            // postID is stored as an Integer, so the toString and parse turn it back into an int.
            map.put("productId", Integer.parseInt(guessYouLikeList.get(position).get("postID").toString()));
            map.put("amount", 1);
            map.put("goodsType", 1);
            map.put("mallID", storeHelper.getInteger("mallID"));
            request.setParam(map);

            HttpUtils httpUtils = new HttpUtils(this);
            httpUtils.setHttpRequestParams(request);
            httpUtils.setHttpRequestURL();
            httpUtils.get(new AddCartJson(v));
            Log.i("==============分类商品添加到购物车请求参数=========："   + httpUtils.getHttpRequestParams());
            
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
       
        
    }
    
    /**
     * Handles add-to-cart replies for both adapters; it keeps the tapped view passed in by the
     * caller.
     */
    private class AddCartJson extends JsonHttpResponseHandler{
    	private View v;
    	public AddCartJson(View v){
    		this.v = v;
    	}
    	@Override
    	public void onSuccess(int statusCode, Header[] headers,
    			JSONObject response) {
    		super.onSuccess(statusCode, headers, response);
    		Log.i("===================添加到购物车请求响应== " + "response==：" + response);
    		try {
    			// On success the counter held on HomeActivity goes up by one, is saved under
    			// "CartGoodsNumber" as a string, and is shown in HomeActivity's static
    			// cart_goods_num view, which must already be set.
    			if (response.getInt("code") == 200)
    			{
    				Toast.makeText(SearchGoodsShowActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
    				HomeActivity.CartGoodsNumber++;
    				storeHelper.setString("CartGoodsNumber", HomeActivity.CartGoodsNumber + "");
    				HomeActivity.cart_goods_num.setText(HomeActivity.CartGoodsNumber+"");
    			}else
    			{
    				// Uses the server's message when there is one, and otherwise shows a fixed
    				// sold-out text.
    				if (!TextUtils.isEmpty(response.getString("message")))
    				{
    					Toast.makeText(SearchGoodsShowActivity.this, response.getString("message"), Toast.LENGTH_SHORT).show();
    				}else
    				{
    					Toast.makeText(SearchGoodsShowActivity.this, "商品已售完", Toast.LENGTH_SHORT).show();
    				}
    			}
    		} catch (JSONException e) {
    			
    			e.printStackTrace();
    		}
    	}
    	
    	@Override
    	public void onFailure(int statusCode, Header[] headers,
    			Throwable throwable, JSONObject errorResponse) {
    		// Only logs, so a failed add gives no message on screen.
    		super.onFailure(statusCode, headers, throwable, errorResponse);
    		Log.i("===================添加到购物车请求响应== " + "errorResponse==：" + errorResponse);
    	}
    }
	
    /**
     * One eighth of the screen width; for example 1080 px gives 270 / 2 = 135 px.
     */
    private int gettab_3With(){
    	DisplayMetrics dm = new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(dm); 
    	int ScreenWidth = dm.widthPixels;
    	int quarter = ScreenWidth/4;
    	return quarter/2;
    }
	/***
	 * 加入购物车动画，从起点移动到购物车标签
	 * @param v 动画中移动的视图
	 * @param start_location 动画起点坐标
	 */
	private void setAnim(final View v, int[] start_location)
	{
		// Each run builds a new overlay on the decor view, which sits above the activity content.
		anim_mask_layout = null;
		anim_mask_layout = createAnimLayout();
		anim_mask_layout.addView(v);//把动画小球添加到动画层
		// The view was just added to the overlay, and this sets its margins so it starts at
		// start_location.
		final View view = addViewToAnimLayout(anim_mask_layout, v, start_location);
		int[] end_location = new int[2];//这是用来存储动画结束位置的X、Y坐标
		// End point in window coordinates, read from HomeActivity's static tab_3 view.
		HomeActivity.tab_3.getLocationInWindow(end_location);//购物车控件在屏幕中的坐标
		
		//计算位移
		int endX=end_location[0]-start_location[0] + gettab_3With();//动画位移的X坐标
		int endY=end_location[1]-start_location[1];//动画位移的Y坐标
		// endX is offset by gettab_3With so the path ends one eighth of the screen to the right of
		// the tab's left edge; X moves at a steady rate while Y speeds up, so the combined path
		// curves.
		TranslateAnimation translateAnimationX=new TranslateAnimation(0, endX, 0, 0);
		translateAnimationX.setInterpolator(new LinearInterpolator());
		translateAnimationX.setRepeatCount(0);//动画重复执行的次数
		translateAnimationX.setFillAfter(true);
		
		TranslateAnimation translateAnimationY=new TranslateAnimation(0, 0, 0, endY);
		translateAnimationY.setInterpolator(new AccelerateInterpolator());
		translateAnimationY.setRepeatCount(0);//动画重复执行的次数
		translateAnimationX.setFillAfter(true);
		
		// false lets each child animation keep its own interpolator instead of sharing the set's.
		AnimationSet set = new AnimationSet(false);
		
		set.setFillAfter(false);
		set.addAnimation(translateAnimationY);
		set.addAnimation(translateAnimationX);
		// The duration set on the set applies to both child translations.
		set.setDuration(800);//动画的执行时间
		view.startAnimation(set);
		//动画监听事件
		set.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				v.setVisibility(View.VISIBLE);
			}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// The moved view is hidden when the animation ends.
				v.setVisibility(View.GONE);
				Toast.makeText(SearchGoodsShowActivity.this, "添加完成", Toast.LENGTH_SHORT).show();

			}
		});
		
	}
	/**
	 * @Description: 创建动画层
	 * @return ViewGroup
	 */
	private ViewGroup createAnimLayout() {
		// The decor view is the window's root, so a child added here covers the whole window.
		ViewGroup rootView = (ViewGroup) this.getWindow().getDecorView();
		LinearLayout animLayout = new LinearLayout(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		animLayout.setLayoutParams(lp);
		// Gives the overlay a fixed id.
		animLayout.setId(Integer.MAX_VALUE);
		animLayout.setBackgroundResource(android.R.color.transparent);
		// MATCH_PARENT params with a transparent background let the overlay span the window
		// without hiding what is under it.
		rootView.addView(animLayout);
		return animLayout;
	}
	
	/**
	 * @Description: 将View放到动画层中的指定位置
	 * @return View
	 */
	private View addViewToAnimLayout(final ViewGroup vg, final View view, int[] location) {
		// Placement is by margins within the LinearLayout overlay, so the view must already be a
		// child of that layer, which setAnim makes sure of by adding it first.
		int x = location[0];
		int y = location[1];
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = x;
		lp.topMargin = y;
		view.setLayoutParams(lp);
		return view;
	}
	
	/**
	 * Converts dp to px and rounds to nearest; for example 110 dp at density 2.75 gives 302.5 +
	 * 0.5 = 303 px.
	 */
	public int dip2px(float dpValue) {
		final float scale = getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
	
	
	/**
	 * Handles a later page: the footer is shown from start to finish, rows are appended to list,
	 * and pageIndex is stepped back on a non-200 code or a failure.
	 */
	private class GetMoreProductJson extends JsonHttpResponseHandler{
    	
    	@Override
    	public void onStart() {
    		super.onStart();
    		// The footer stays attached between loads, only toggled between visible and gone.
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
    		 Log.i("获取关键字商品请求="+"  response ="+response);
    		 // Cleared as soon as any successful HTTP reply arrives, whatever its code, so the
    		 // next scroll to the bottom may request again.
    		 loadingFlag = false;
    		 try {
				// Products are parsed with the same keys as the first page, and each one's tags go
				// into its own fresh labelList.
				if(response.getInt("code")==200){
					JSONArray productArray = response.getJSONObject("data").getJSONArray("list");
					for (int i = 0; i < productArray.length(); i++) {
						Map<String,Object> map = new HashMap<String,Object>();	
						JSONObject productObject = productArray.getJSONObject(i);
						map.put("img_link", productObject.getString("img_link"));
						map.put("marketPrice", productObject.getString("marketPrice"));
						map.put("salePrice", productObject.getString("salePrice"));
						map.put("price", productObject.getString("price"));
						map.put("goodsName", productObject.getString("goodsName"));
						map.put("postID", productObject.getInt("postID"));
						
						JSONArray label = productObject.getJSONArray("tag");
						labelList = new ArrayList<Map<String,Object>>();
						for(int j=0; j<label.length();j++){	
				 			JSONObject labelObject = label.getJSONObject(j);
				 			Map<String,Object> labelmap = new HashMap<String, Object>();
				 			labelmap.put("tag_name",labelObject.getString("tag_name"));
				 			labelmap.put("bg_color",labelObject.getString("bg_color"));
				 			labelmap.put("word_color",labelObject.getString("word_color"));
				 			labelmap.put("border_color",labelObject.getString("border_color"));
				 			labelmap.put("pic_show",labelObject.getString("pic_show"));
				 			Log.i("标签图片-------------------->"+labelObject.getString("pic_show"));
				 			labelList.add(labelmap);
				 		}
						 map.put("tag_public", labelList);
						list.add(map);	
						
					}
					// Refreshes the list adapter created by the first-page reply.
					if (list.size() > 0) {
						listSortAdapter.notifyDataSetChanged();
					}
	            }else{
					// A non-200 code undoes the increment from getMoreData, so the next scroll
					// asks for the same page again.
					pageIndex--;
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
    	}
    	@Override
		public void onFailure(int statusCode, Header[] headers,Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			 Log.i("获取关键字商品请求="+"  errorResponse ="+errorResponse);
			loadingFlag = false;
			// Undoing the increment lets the same page be retried on the next scroll.
			pageIndex--;
			Toast.makeText(SearchGoodsShowActivity.this, "获取信息失败", Toast.LENGTH_SHORT).show();
		}

    }

	/**
	 * Handles the first page: it sets the page totals and footer, replaces list, and either shows
	 * the results or switches to the recommendation view.
	 */
	private class KeywordProductJson extends JsonHttpResponseHandler{
		private MyProgressDialog myProgressDialog;

		@Override
		public void onStart() {
			super.onStart();
			// The dialog is created in onStart and cancelled in onFinish, so it covers the whole
			// request.
			myProgressDialog = new MyProgressDialog(SearchGoodsShowActivity.this);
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
			Log.i("获取关键字商品请求="+"  response ="+response);
			try {
				if(response.getInt("code")==200){
					JSONObject data = response.getJSONObject("data");
					// Worked case: a count of 23 with pageSize 10 leaves remainder 3, so the else
					// branch gives 2 + 1 = 3 pages; a count of 20 gives exactly 2.
					totalCount = data.getInt("count");
					// 根据商品总数计算总页数
					if (totalCount % pageSize == 0) {
						pageCount = totalCount / pageSize;
					} else {
						pageCount = totalCount / pageSize + 1;
					}
					// The footer is attached here, before setAdapter below, since older Android
					// releases only allow footers that are added before the adapter is set; it
					// stays hidden until a later page starts loading.
					if (pageIndex < pageCount && search_product_show_list.getFooterViewsCount() == 0) {
						search_product_show_list.addFooterView(loadMoreView);
						loadMoreView.setVisibility(View.GONE);
					} else if (search_product_show_list.getFooterViewsCount() > 0) {
						search_product_show_list.removeFooterView(loadMoreView);
					}
					Log.i("有几页商品pageIndex"+pageIndex);
					Log.i("有几页商品pageCount"+pageCount);
					// A new list replaces any earlier one, which drops the rows of any previous
					// results.
					list = new ArrayList<Map<String,Object>>();
					JSONArray productArray = data.getJSONArray("list");
					for (int i = 0; i < productArray.length(); i++) {
						JSONObject productObject = productArray.getJSONObject(i);
						Map<String,Object> map = new HashMap<String,Object>();
						map.put("img_link", productObject.getString("img_link"));
						map.put("marketPrice", productObject.getString("marketPrice"));
						map.put("salePrice", productObject.getString("salePrice"));
						map.put("price", productObject.getString("price"));
						map.put("goodsName", productObject.getString("goodsName"));
						map.put("postID", productObject.getInt("postID"));

						JSONArray label = productObject.getJSONArray("tag");
						labelList = new ArrayList<Map<String,Object>>();
						for(int j=0; j<label.length();j++){
							JSONObject labelObject = label.getJSONObject(j);
							Map<String,Object> labelmap = new HashMap<String, Object>();
							labelmap.put("tag_name",labelObject.getString("tag_name"));
							labelmap.put("bg_color",labelObject.getString("bg_color"));
							labelmap.put("word_color",labelObject.getString("word_color"));
							labelmap.put("border_color",labelObject.getString("border_color"));
							labelmap.put("pic_show",labelObject.getString("pic_show"));
							Log.i("标签图片-------------------->"+labelObject.getString("pic_show"));
							labelList.add(labelmap);
						}
						map.put("tag_public", labelList);
						list.add(map);
					}
					// Once products are present the list is shown and the method returns early,
					// skipping the fallback below.
					if (list.size() > 0) {
						search_product_show_list.setVisibility(View.VISIBLE);
						search_is_null_layout.setVisibility(View.GONE);
						listSortAdapter = new ProductListSortAdapter();
						search_product_show_list.setAdapter(listSortAdapter);
						return;
					}
				}
				// 没有搜索结果时显示猜你喜欢 (an empty list as well as any other code)
				search_product_show_list.setVisibility(View.GONE);
				search_is_null_layout.setVisibility(View.VISIBLE);
				// A reply with no products, or one that did not return code 200, leads here.
				getYouLikeProduct();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			Log.i("获取关键字商品请求="+"  errorResponse ="+errorResponse);
			// Only a toast is shown on failure; neither the list nor the empty-result layout
			// changes.
			Toast.makeText(SearchGoodsShowActivity.this, "获取信息失败", Toast.LENGTH_SHORT).show();
		}
	}

	// 自定义点击事件监听器判断是否点击了listView的item项
	private class myOnItemClickListener implements AdapterView.OnItemClickListener
	{
		/**
		 * Opens product details for a tapped result row.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id)
		{
			// 点击的是底部加载视图
			if (position >= list.size()) {
				return;
			}
			// The product id goes to the details screen as a string extra named "productID".
			Map<String,Object> map = list.get(position);	
			Intent intent = new Intent(SearchGoodsShowActivity.this,Product_detailsActivity.class);
	    	intent.putExtra("productID",map.get("postID").toString());
	    	Log.i("点击分类获取商品id"+map.get("postID").toString());
	    	startActivity(intent);	
		}
	}
	
	
	private class myOnScrollListener implements AbsListView.OnScrollListener
	{
		/**
		 * Only the end of a scroll at the last position triggers a load, which keeps loads to one
		 * per gesture.
		 */
		@Override
		public void onScrollStateChanged(AbsListView view,int scrollState)
		{
			// 滚动停止且已到列表底部时加载下一页
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
					&& view.getLastVisiblePosition() == view.getCount() - 1
					&& !overFlag) {
				// Also guards against requesting past the last page, or a second page while one
				// is still loading, when the scroll state settles more than once.
				if (pageIndex < pageCount && !loadingFlag)
				{
					// Raises pageIndex and sets loadingFlag before the request goes out.
					getMoreData();
				}
			}
		}
		
		/**
		 * @param firstVisibleItem  屏幕显示的第一个ITEM
		 * @param visibleItemCount  屏幕上可见ITEM的个数
		 * @param totalItemCount    ListView中ITEM的总数
		 * 
		 * */
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
							 int visibleItemCount, int totalItemCount)
		{

			// Worked case: with 8 visible rows starting at position 5, lastItem is 5 + 8 - 1 = 12.
			lastItem = firstVisibleItem + visibleItemCount - 1;

			// With the footer attached, positions run from 0 up to the row count, and the footer
			// sits at the last one; so with 23 products all loaded, lastItem reaches 23 when the
			// footer comes into view. With no footer the largest lastItem is totalCount - 1, so
			// this test never passes.
			if (!overFlag && totalCount == lastItem  )
			{
				// Set before the footer check so the end is handled only once.
				overFlag = true;
				if (search_product_show_list.getFooterViewsCount() != 0
						) {
					
					 	// Removing the footer here means no further load indicator appears once
					 	// every result is on screen.
					 	search_product_show_list.removeFooterView(loadMoreView);
							Toast.makeText(SearchGoodsShowActivity.this, "亲~,这是最后一页了,下面没有了。",
									Toast.LENGTH_SHORT).show();
						

				}
			}
			
		}

	}
	/**
	 * Binds list to result rows, each with its image, prices, cart button and up to five tag
	 * labels.
	 */
	private class ProductListSortAdapter extends BaseAdapter {
		private LayoutInflater inflater = LayoutInflater.from(SearchGoodsShowActivity.this);
		/**
		 * Running width in px of the tags placed so far in the row being bound; it is reset for
		 * each row.
		 */
		int textwith = 0;
		public ProductListSortAdapter() {
		}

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
			
			ViewHolder holder;
			// Each row is inflated only when no recycled view is given, and its looked-up children
			// are cached in the view's tag.
			if (convertView==null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.zd_product_list, null);
				holder.img_link = (NetworkImageView) convertView.findViewById(R.id.productImage);
				holder.goodsName = (TextView) convertView.findViewById(R.id.productName);
				holder.price = (TextView) convertView.findViewById(R.id.favorable_tv);
				holder.marketPrice = (TextView) convertView.findViewById(R.id.original_cost);
				holder.spec_tv = (TextView) convertView.findViewById(R.id.spec_tv);
				holder.add_shopping_cart = (LinearLayout) convertView.findViewById(R.id.add_shopping_cart);
				holder.label1 = (TextView) convertView.findViewById(R.id.label1);
				holder.label2 = (TextView) convertView.findViewById(R.id.label2);
				holder.label3 = (TextView) convertView.findViewById(R.id.label3);
				holder.label4 = (TextView) convertView.findViewById(R.id.label4);
				holder.label5 = (TextView) convertView.findViewById(R.id.label5);
				holder.addShopBus = (NetworkImageView)convertView.findViewById(R.id.addShopBus);
				convertView.setTag(holder);
			} else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Reads every field from the current list on each bind, so it sees rows that later
			// pages append.
			holder.img_link.setImageUrl(list.get(position).get("img_link").toString(), imageLoader);
			holder.goodsName.setText(list.get(position).get("goodsName").toString());
			holder.price.setText("¥" + list.get(position).get("price").toString());
			// The struck-through market price appears only when it is higher than price; both
			// fields must parse as floats, or the bind throws.
			if (Float.parseFloat(list.get(position).get("marketPrice").toString()) > Float
					.parseFloat(list.get(position).get("price").toString()))
			{
				holder.marketPrice.setVisibility(View.VISIBLE);
				holder.marketPrice.getPaint().setFlags(
						Paint.STRIKE_THRU_TEXT_FLAG);
				holder.marketPrice.setText("¥"+ list.get(position).get("marketPrice").toString());
			} else
			{
			holder.marketPrice.setVisibility(View.GONE);
			}
			// The cart icon uses the stored "category_cart_img" URL, falling back to the bundled
			// drawable when that value is empty.
			if (TextUtils.isEmpty(storeHelper.getString("category_cart_img")))
	        {
	        	holder.addShopBus.setImageDrawable(getResources().getDrawable(R.drawable.addcarbus));
	        }else
	        {
	        	holder.addShopBus.setImageUrl(storeHelper.getString("category_cart_img"), imageLoader);
	        }
			// A new listener is set on each bind, so a recycled row sends the cart request for the
			// product it now shows.
			holder.add_shopping_cart.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//添加购物车请求
		    		try
		            {
		                ServiceRequest request = new ServiceRequest(SearchGoodsShowActivity.this);
		                request.setScope("cart.cart.add");
		                Map<String, Object> map = new HashMap<String, Object>();
		                // position is the row's final parameter, read when the user taps, and it
		                // indexes list.
		                map.put("productId", Integer.parseInt(list.get(position).get("postID").toString()));
		                map.put("amount", 1);
		                map.put("goodsType", 1);
		                map.put("mallID", storeHelper.getInteger("mallID"));
		                request.setParam(map);

		                HttpUtils httpUtils = new HttpUtils(SearchGoodsShowActivity.this);
		                httpUtils.setHttpRequestParams(request);
		                httpUtils.setHttpRequestURL();
		                httpUtils.get(new AddCartJson(v));
		                Log.i("==============分类商品添加到购物车请求参数=========："   + httpUtils.getHttpRequestParams());
		                
		            } catch (JSONException e)
		            {
		                e.printStackTrace();
		            }
				}
			});
			// Holds the tag maps that KeywordProductJson or GetMoreProductJson stored for this
			// product.
			ArrayList<Map<String,Object>> tag_public = (ArrayList<Map<String,Object>>) list.get(position).get("tag_public");
			// 每一行的标签宽度单独计算
			textwith = 0;
			// A recycled row may still show the tags of another product.
			holder.label1.setVisibility(View.GONE);
			holder.label2.setVisibility(View.GONE);
			holder.label3.setVisibility(View.GONE);
			holder.label4.setVisibility(View.GONE);
			holder.label5.setVisibility(View.GONE);
			// Only the first five tags get a slot; each adds 12 dp per character plus 9 dp, and a
			// tag is shown only while the running width stays below LabelLayoutWith. Worked case
			// at density 2 with 500 px available and four-character tags: 114 px each, totals 114,
			// 228, 342, 456 fit, and the fifth at 570 stays hidden.
			for(int i =0; i<tag_public.size();i++){
				Map<String,Object> label = tag_public.get(i);
				if(i==0){
					textwith += dip2px(label.get("tag_name").toString().length()*12);
					textwith += dip2px(9);
					// textwith never shrinks, so once one tag fails this test every later tag in
					// the row fails as well.
					if((LabelLayoutWith-textwith)>0){
						holder.label1.setVisibility(View.VISIBLE);
	                	setTextViewStyle(holder.label1,label.get("tag_name").toString(),label.get("word_color").toString(),label.get("bg_color").toString(),label.get("border_color").toString());
	                }
				}
				if(i==1){
					textwith += dip2px(label.get("tag_name").toString().length()*12);
					textwith += dip2px(9);
					if((LabelLayoutWith-textwith)>0){
						holder.label2.setVisibility(View.VISIBLE);
	                	setTextViewStyle(holder.label2,label.get("tag_name").toString(),label.get("word_color").toString(),label.get("bg_color").toString(),label.get("border_color").toString());
	                }
				}
				if(i==2){
					textwith += dip2px(label.get("tag_name").toString().length()*12);
					textwith += dip2px(9);
					if((LabelLayoutWith-textwith)>0){
						holder.label3.setVisibility(View.VISIBLE);
	                	setTextViewStyle(holder.label3,label.get("tag_name").toString(),label.get("word_color").toString(),label.get("bg_color").toString(),label.get("border_color").toString());
					}
				}
				if(i==3){
					textwith += dip2px(label.get("tag_name").toString().length()*12);
					textwith += dip2px(9);
					if((LabelLayoutWith-textwith)>0){
						holder.label4.setVisibility(View.VISIBLE);
	                	setTextViewStyle(holder.label4,label.get("tag_name").toString(),label.get("word_color").toString(),label.get("bg_color").toString(),label.get("border_color").toString());
	                 }
				}
				if(i==4){
					textwith += dip2px(label.get("tag_name").toString().length()*12);
					textwith += dip2px(9);
					if((LabelLayoutWith-textwith)>0){
						holder.label5.setVisibility(View.VISIBLE);
	                	setTextViewStyle(holder.label5,label.get("tag_name").toString(),label.get("word_color").toString(),label.get("bg_color").toString(),label.get("border_color").toString());
	                 }
				}
				
			}
			
			return convertView;
		}

		/**
		 * Caches a result row's child views so recycled rows skip findViewById.
		 */
		private class ViewHolder{
			NetworkImageView img_link;
			TextView goodsName;
			TextView price;
			TextView spec_tv;
			TextView marketPrice;
			NetworkImageView addShopBus;
			LinearLayout add_shopping_cart;
			TextView label1;
			TextView label2;
			TextView label3;
			TextView label4;
			TextView label5;
		}
	}
	
	
	/**
	 * Binds guessYouLikeList to the recommendation grid cells, each with an image, prices and a
	 * cart icon.
	 */
	private class ProductGridSortAdapter extends BaseAdapter {
		
		private LayoutInflater inflater = LayoutInflater.from(SearchGoodsShowActivity.this);
		
		public ProductGridSortAdapter() {
		}

		@Override
		public int getCount() {
			// The grid gets this adapter only after guessYouLikeList has been filled.
			return guessYouLikeList.size();
		}

		@Override
		public Object getItem(int position) {
			return guessYouLikeList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			viewHolderlike holder;
			if (convertView==null) {
				holder = new viewHolderlike();
				convertView = inflater.inflate(R.layout.zd_product_grid, null);
				holder.img_link = (NetworkImageView) convertView.findViewById(R.id.productImage);
				holder.goodsName = (TextView) convertView.findViewById(R.id.productName);
				holder.price = (TextView) convertView.findViewById(R.id.favorable_tv);
				holder.marketPrice = (TextView) convertView.findViewById(R.id.original_cost);
				holder.addShopBus = (NetworkImageView)convertView.findViewById(R.id.addShopBus);
				convertView.setTag(holder);
			} else{
				holder = (viewHolderlike) convertView.getTag();
			}
			// Chooses the cart icon the same way as the result rows, from the stored URL or the
			// bundled drawable.
			if (TextUtils.isEmpty(storeHelper.getString("category_cart_img")))
	        {
	        	holder.addShopBus.setImageDrawable(getResources().getDrawable(R.drawable.addcarbus));
	        }else
	        {
	        	holder.addShopBus.setImageUrl(storeHelper.getString("category_cart_img"), imageLoader);
	        }
			holder.img_link.setImageUrl(guessYouLikeList.get(position).get("img_link").toString(), imageLoader);
			holder.goodsName.setText(guessYouLikeList.get(position).get("goodsName").toString());
			holder.price.setText("¥" + guessYouLikeList.get(position).get("price").toString());
			if (Float.parseFloat(guessYouLikeList.get(position).get("marketPrice").toString()) > Float
					.parseFloat(guessYouLikeList.get(position).get("price").toString())) {
				holder.marketPrice.setVisibility(View.VISIBLE);
				holder.marketPrice.getPaint().setFlags(
						Paint.STRIKE_THRU_TEXT_FLAG);
				
				holder.marketPrice.setText("¥"+ guessYouLikeList.get(position).get("marketPrice").toString());
			} else {
			holder.marketPrice.setVisibility(View.GONE);
			}
			// In this grid it is the cart icon itself that takes the tap, which goes to addShopBus
			// with the cell's position in guessYouLikeList.
			holder.addShopBus.setOnClickListener(new View.OnClickListener()   
			{         
				@Override         
				public void onClick(View v)
				{     
					addShopBus(position,v);
				}         
			});  
			
			return convertView;
		}

		/**
		 * Caches a grid cell's child views for reuse.
		 */
		class viewHolderlike{
			NetworkImageView img_link;
			TextView goodsName;
			TextView price;
			TextView marketPrice;
			NetworkImageView addShopBus;
		}
	}
	



}
