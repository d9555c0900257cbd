/*
 * Shows a paged product catalogue from the "goods.list.search" scope, sorted by sales in
 * descending order, as either a ListView or a GridView that both read one shared list of product
 * maps. onCreate creates the image queue, measures the room for tags, wires the views and asks for
 * page 1. getProductListJson parses that reply into list and builds both adapters. Scrolling the
 * list to its end while idle calls getMoreData, whose handler appends the next page to the same
 * list and refreshes both adapters. pageIndex, pageCount, totalCount, loadingFlag and overFlag are
 * shared by the scroll listener and both handlers. Header controls open a sort popup and a filter
 * popup, each with a rotating arrow.
 */
package com.jallero.shop.activitys;

import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import static com.jallero.core.ToolsHelper.setTextViewStyle;

import com.jallero.conf.Log;
import com.jallero.core.ServiceRequest;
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
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the click listener only for the sort header; onClick handles no other view id.
 */
public class ProductListOrGridActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Rebuilt for each product while a reply is parsed, so afterwards it holds only the last
	 * product's tags; each product map keeps its own list under "tag_public".
	 */
	private ArrayList<Map<String, Object>> labelList;//标签数组
    /**
     * Rows for both adapters, each map keyed productImage, salePrice, price, goodsWeight,
     * productName, productId and tag_public. It is null until the first page succeeds, replaced by
     * each first-page reply and appended to by later pages.
     */
    private  ArrayList<Map<String, Object>> list;
	private LinearLayout sort_layout;// 排序布局
	private TextView sort_textView;// 排序文本
	private ImageView sort_img;// 三角形
	private CheckBox sort_detailed_checkbox;// 排序详情
	private CheckBox check_way;// 布局方式
	private GridView classified_grid;// 网格布局
	private ListView classified_list;// 列表布局
	
	private ProductListSortAdapter listSortAdapter;//商品列表适配器
	private ProductGridSortAdapter gridSortAdapte;//商品网格适配器
	private ImageLoader imageLoader;
	private RequestQueue mQueue;
	/**
	 * tempBianliang is true while the sort popup is closed; tempPriceBL and tempBrandBL are true
	 * while the price and brand grids are hidden. Each click flips its flag.
	 */
	boolean tempBianliang = true, tempPriceBL = true, tempBrandBL = true;
	public PopupWindow popupWindow2;
	private PopupWindow popupWindow1;
	public GridView detail_brand_gridview, detail_price_gridview;
	public ImageView detail_price_img, detail_brand_img;
	private RadioButton radio1, radio2, radio3, radio4, radio0;//排序选项
	private View radio0_v,radio1_v,radio2_v,radio3_v,radio4_v;//排序选项下的指示条
	private View loadMoreView;//加载更多
	/**
	 * One-based number of the page last asked for; pageSize is sent as "rp" and is also the
	 * divisor for pageCount.
	 */
	private int pageIndex = 1;
	private int pageSize = 10;
	/**
	 * Set in onScroll to the adapter position of the last visible row; the footer counts as a
	 * position.
	 */
	private int lastItem = 0;//最后一个可见条目的位置
	/**
	 * Set once the footer is seen after the final product and never cleared again, so scroll
	 * paging then stops for the life of the activity.
	 */
	private Boolean overFlag=false;
	/**
	 * True from a page request until its reply or failure arrives, so only one page is in flight.
	 */
	private boolean loadingFlag = false;
	/**
	 * totalCount is the server's "count"; pageCount is derived from it and stays 0 until a page
	 * reply succeeds, which keeps the scroll listener from paging before list exists.
	 */
	private int pageCount,totalCount;
	/**
	 * Pixel width left for tags in a list row: the screen width minus 110dp.
	 */
	int LabelLayoutWith;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.classified_products_details_list);
		ShopApplication.getApplicationInstance().addActivity(this);
		setTitleContent("商品列表");//设置抬头文字
		mQueue = Volley.newRequestQueue(this);
		imageLoader = new ImageLoader(mQueue, new BitmapCache());
		getLabelLayoutWith();
		initView();
		getProductListHttp();//获取商品列表数据
	}

	@Override
	protected void onDestroy() {
		// Stops the Volley queue that serves product images.
		mQueue.stop();// 停止图片请求队列
		super.onDestroy();
	}
	
	/**
     * @Description:商品列表访问请求数据
     */
	 private void getProductListHttp(){
		   ServiceRequest request;
		   try {
				Map<String, Object> param = new HashMap<String, Object>();
				param.put("page", pageIndex);
	            param.put("rp", pageSize);
	            param.put("type", "list");
	            param.put("sortName", "sales");
	            param.put("sortBy", "desc");
	            request = new ServiceRequest(this);
	            request.setScope("goods.list.search");
	            request.setParam(param);
	            HttpUtils httpUtils= new HttpUtils(this);
	            httpUtils.setHttpRequestURL();
	            httpUtils.setHttpRequestParams(request);
	            httpUtils.get(new getProductListJson());
	            Log.i("获取商品列表数据请求参数=="+httpUtils.getHttpRequestParams());
			} catch (JSONException e) {
				e.printStackTrace();
			}
	 }
	 /**
	     * @Description:获取商品数据
	     */
	    private class getProductListJson extends JsonHttpResponseHandler{
	    	 private MyProgressDialog myProgressDialog;
	    	  @Override
	    	  public void onStart() {
	    		  super.onStart();
		          //创建自定义进度条对象
	    		  myProgressDialog=new MyProgressDialog(ProductListOrGridActivity.this, "正在获取商品信息，请稍候...");
		    	  myProgressDialog.show();
	    	  }
	         @Override
	         public void onFinish() {
	            super.onFinish();
	            myProgressDialog.cancel();//关闭进度条
	         }
	        @Override
	        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
	        	super.onSuccess(statusCode, headers, response);
	            Log.i("获取商品列表数据请求参数====  response ="+response);
            	try {
					// Only code 200 is used; any other code leaves list and the adapters as they
					// were, and onFinish still closes the dialog.
					if(response.getInt("code")==200){
						JSONObject data=response.getJSONObject("data");
						totalCount = data.getInt("count");
						
                        // Rounds up. For example, 25 products in pages of 10: 25 % 10 = 5, so
                        // pageCount = 2 + 1 = 3; 30 products give exactly 3; 0 gives 0.
                        if(totalCount%pageSize==0)
                            pageCount = totalCount/pageSize;
	                        else
	                            pageCount = totalCount/pageSize+1;
                           
                        // The footer is added only when more pages remain and none is attached
                        // yet, before the adapters are set further down. It stays hidden until
                        // GetMoreProductJson.onStart shows it. The else branch removes an attached
                        // footer when no later page remains.
                        if (pageIndex < pageCount && classified_list.getFooterViewsCount() == 0) {
							classified_list.addFooterView(loadMoreView);// 增加上拉加载
							loadMoreView.setVisibility(View.GONE);
						}else if(classified_list.getFooterViewsCount()>0){//取消上拉加载
							classified_list.removeFooterView(loadMoreView);
						}
						                   
						Log.i("有几页商品pageIndex"+pageIndex);
                        Log.i("有几页商品pageCount"+pageCount);
                        
                        // A new list replaces any earlier rows; the adapters read the field on
                        // every call, so they see whichever list is current.
                        list=new ArrayList<Map<String,Object>>();
                        //获取商品列表
						JSONArray productArray=data.getJSONArray("productArray");
						for(int i=0;i<productArray.length();i++){
							JSONObject productObject=productArray.getJSONObject(i);
							Map<String,Object> map=new HashMap<String,Object>();
							map.put("productImage", productObject.getString("productImage"));//图片
							map.put("salePrice", productObject.getString("salePrice"));//特惠价格
							map.put("price", productObject.getString("price"));//原价
							map.put("goodsWeight", productObject.getString("goodsWeight"));//重量 克
							map.put("productName", productObject.getString("productName"));//名称
							map.put("productId", productObject.getInt("productId"));//商品Id
							
							//获取标签 tag_public
							 JSONArray label=productObject.getJSONArray("label");
							 // A fresh list for each product, so no two product maps share one tag
							 // list.
							 labelList = new ArrayList<Map<String, Object>>();
							 for(int j=0;j<label.length();j++){
								 JSONObject labelObject=label.getJSONObject(j);
								 Map<String, Object> labelmap = new HashMap<String, Object>();
								 labelmap.put("tag_id", labelObject.getInt("tag_id"));//标签id 
								 labelmap.put("tag_name", labelObject.getString("tag_name"));//名称
								 labelmap.put("bg_color", labelObject.getString("bg_color"));//底色 
								 labelmap.put("word_color", labelObject.getString("word_color"));//字体颜色 
								 labelmap.put("border_color", labelObject.getString("border_color"));//边框颜色 
								 labelList.add(labelmap);
							 }
							 
							map.put("tag_public", labelList);//标签数组
							list.add(map);//商品数据整合
						}
						
						// An empty productArray creates no adapters, so the views keep whatever
						// adapter they had, or none.
						if (list.size() > 0) {
							listSortAdapter = new ProductListSortAdapter();
						    classified_list.setAdapter(listSortAdapter);
							gridSortAdapte = new ProductGridSortAdapter();
						    classified_grid.setAdapter(gridSortAdapte);
					    }
					}
        	    } catch (JSONException e) {
                e.printStackTrace();
                }
	        }
	        @Override
	        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
	        	super.onFailure(statusCode, headers, throwable, errorResponse);
	        	Log.i("获取商品列表数据请求参数=  errorResponse ="+errorResponse);
	        	  Toast.makeText(ProductListOrGridActivity.this, "获取信息失败", Toast.LENGTH_SHORT).show();
	        }
		}
	/**
	 * @Description: 初始化控件
	 */
	private void initView() {
		sort_layout = (LinearLayout) findViewById(R.id.sort_layout);// 排序布局
		sort_layout.setOnClickListener(this);// 排序监听
		sort_textView = (TextView) findViewById(R.id.sort_textView);// 排序文本
		sort_img = (ImageView) findViewById(R.id.sort_img);// 三角形
		sort_detailed_checkbox = (CheckBox) findViewById(R.id.sort_detailed_checkbox);// 排序详情
		sort_detailed_checkbox.setOnCheckedChangeListener(new MyCheckedChangeListener());// 筛选
		
		check_way = (CheckBox) findViewById(R.id.check_way_checkbox);
		check_way.setOnCheckedChangeListener(new MyCheckedChangeListener());// 布局

		// Inflated with no parent, because it is attached later as a ListView footer.
		loadMoreView = getLayoutInflater().inflate(R.layout.look_more_data, null);
		
		classified_grid = (GridView) findViewById(R.id.classified_grid);// 网格布局
		classified_list = (ListView) findViewById(R.id.classified_list);// 列表布局
		
		// Only the ListView pages on scroll; the grid shows the same list but never triggers
		// getMoreData.
		classified_list.setOnScrollListener(new myOnScrollListener());
		
	}
	
	/**
	 * Requests the page after the one last loaded. loadingFlag is set before sending, so the
	 * scroll listener starts no second request until GetMoreProductJson clears it. The reply is
	 * appended by GetMoreProductJson.
	 */
	private void getMoreData(){
		// Incremented before sending, so the request asks for the next page; a failed request
		// takes it back.
		++pageIndex;
		loadingFlag = true;
		ServiceRequest request;
        try {
			// The same listing as the first page, one page further on.
			Map<String,Object> param=new HashMap<String,Object>();
			param.put("page", pageIndex);
            param.put("rp", pageSize);
            param.put("type", "list");
            param.put("sortName", "sales");
            param.put("sortBy", "desc");
            request=new ServiceRequest(this);
            request.setScope("goods.list.search");
            request.setParam(param);
                       
            HttpUtils httpUtils= new HttpUtils(this);
            httpUtils.setHttpRequestURL();
            httpUtils.setHttpRequestParams(request);
            httpUtils.get(new GetMoreProductJson());
            Log.i("获取商品列表数据请求参数=="+httpUtils.getHttpRequestParams());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	
	}
	
	 /**
     * @Description:获取更多商品数据
     */
    private class GetMoreProductJson extends JsonHttpResponseHandler{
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
            Log.i("获取商品列表数据请求参数====  response ="+response);
            // Cleared before parsing, so a reply that fails to parse still lets the next idle
            // scroll try again.
            loadingFlag = false;
        	try {
				if(response.getInt("code")==200){
					JSONObject data=response.getJSONObject("data");
					// The count is read again on every page, so pageCount follows the server's
					// current total.
					totalCount = data.getInt("count");
					
                    if(totalCount%pageSize==0)
                          pageCount = totalCount/pageSize;
                        else
                          pageCount = totalCount/pageSize+1;
                    
					Log.i("有几页商品pageIndex"+pageIndex);
                    Log.i("有几页商品pageCount"+pageCount);
                    
                    // list and both adapters already exist here, because the scroll listener pages
                    // only once pageCount > 0, which only a successful first page sets.
                    JSONArray productArray=data.getJSONArray("productArray");
					for(int i=0;i<productArray.length();i++){
						JSONObject productObject=productArray.getJSONObject(i);
						Map<String,Object> map=new HashMap<String,Object>();
						map.put("productImage", productObject.getString("productImage"));//图片
						map.put("salePrice", productObject.getString("salePrice"));//特惠价格
						map.put("price", productObject.getString("price"));//原价
						map.put("goodsWeight", productObject.getString("goodsWeight"));//重量 克
						map.put("productName", productObject.getString("productName"));//名称
						map.put("productId", productObject.getInt("productId"));//商品Id
						
						//获取标签 tag_public
						 JSONArray label=productObject.getJSONArray("label");
						 labelList = new ArrayList<Map<String, Object>>();
						 for(int j=0;j<label.length();j++){
							 JSONObject labelObject=label.getJSONObject(j);
							 Map<String, Object> labelmap = new HashMap<String, Object>();
							 labelmap.put("tag_id", labelObject.getInt("tag_id"));//标签id 
							 labelmap.put("tag_name", labelObject.getString("tag_name"));//名称
							 labelmap.put("bg_color", labelObject.getString("bg_color"));//底色 
							 labelmap.put("word_color", labelObject.getString("word_color"));//字体颜色 
							 labelmap.put("border_color", labelObject.getString("border_color"));//边框颜色 
							 labelList.add(labelmap);
						 }
						 
						map.put("tag_public", labelList);//标签数组
						list.add(map);//商品数据整合
					}
					// Both adapters read list, so both are told to refresh.
					listSortAdapter.notifyDataSetChanged();//刷新
					gridSortAdapte.notifyDataSetChanged();
				  }else{
					// A non-200 reply takes the page number back, so the same page is asked for on
					// the next try.
					pageIndex--;
				  }
        	   } catch (JSONException e) {
                  e.printStackTrace();
               }
        }
        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        	super.onFailure(statusCode, headers, throwable, errorResponse);
        	Log.i("获取商品列表数据请求参数=  errorResponse ="+errorResponse);
        	loadingFlag = false;
        	// For example, if page 3 fails, pageIndex goes back to 2 and the next idle scroll at
        	// the bottom asks for 3 again.
        	pageIndex--;
        	  Toast.makeText(ProductListOrGridActivity.this, "获取信息失败", Toast.LENGTH_SHORT).show();
        }
    }
	/**
	 * @Description: 商品网格适配器
	 */
	private class ProductGridSortAdapter extends BaseAdapter {
		private LayoutInflater inflater = LayoutInflater.from(ProductListOrGridActivity.this);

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
			// Rows have no stable ids, so the position serves as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Children are looked up only when a new cell is inflated; recycled cells reuse the
			// cached holder.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.zd_product_grid, null);
				
				holder.priductImage = (NetworkImageView) convertView.findViewById(R.id.productImage);
				holder.priductName = (TextView) convertView.findViewById(R.id.productName);
				holder.priductHeft = (TextView) convertView.findViewById(R.id.heft_tv);
				holder.salespromotion = (TextView) convertView.findViewById(R.id.favorable_tv);
				holder.originalprice = (TextView) convertView.findViewById(R.id.original_cost);
			
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			
			holder.priductImage.setImageUrl(list.get(position).get("productImage").toString(), imageLoader);//图片
			holder.priductName.setText(list.get(position).get("productName").toString());//名称
			// goodsWeight is stored as a String and shown with a "g" suffix.
			holder.priductHeft.setText(list.get(position).get("goodsWeight")+"g"); //重量 克
			holder.salespromotion.setText("¥"+list.get(position).get("salePrice").toString());//特惠价格
			// Set on every bind because the TextView may be a recycled one.
			holder.originalprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);//给原价加中划线
			holder.originalprice.setText("¥"+list.get(position).get("price").toString());//原价
			
			return convertView;
		}

	}
	
	/**
	 * List rows also show up to five coloured tags, as many as fit within LabelLayoutWith by an
	 * estimated width.
	 */
	private class ProductListSortAdapter extends BaseAdapter {
        /**
         * Running estimate, in pixels, of the tags placed in the row being bound; being a field
         * shared across rows, it must be reset for each row.
         */
        int textwith = 0;
		private LayoutInflater inflater = LayoutInflater.from(ProductListOrGridActivity.this);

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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.zd_product_list, null);
				
				holder.priductImage = (NetworkImageView) convertView.findViewById(R.id.productImage);
				holder.priductName = (TextView) convertView.findViewById(R.id.productName);
				holder.priductHeft = (TextView) convertView.findViewById(R.id.heft_tv);
				holder.salespromotion = (TextView) convertView.findViewById(R.id.favorable_tv);
				holder.originalprice = (TextView) convertView.findViewById(R.id.original_cost);
				holder.label1 = (TextView) convertView.findViewById(R.id.label1);
				holder.label2 = (TextView) convertView.findViewById(R.id.label2);
				holder.label3 = (TextView) convertView.findViewById(R.id.label3);
				holder.label4 = (TextView) convertView.findViewById(R.id.label4);
				holder.label5 = (TextView) convertView.findViewById(R.id.label5);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			
			holder.priductImage.setImageUrl(list.get(position).get("productImage").toString(), imageLoader);//图片
			holder.priductName.setText(list.get(position).get("productName").toString());//名称
			holder.priductHeft.setText(list.get(position).get("goodsWeight")+"g"); //重量 克
			holder.salespromotion.setText("¥"+list.get(position).get("salePrice").toString());//特惠价格
			holder.originalprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);//给原价加中划线
			holder.originalprice.setText("¥"+list.get(position).get("price").toString());//原价
			
			
					 // Unchecked cast of the ArrayList the reply handlers store under
					 // "tag_public".
					 ArrayList<Map<String, Object>> tag_public = (ArrayList<Map<String, Object>>) list.get(position).get("tag_public");
					 
					 // 每一行的标签宽度单独计算
					 textwith = 0;
					 // A recycled row may still show the tags of another product.
					 holder.label1.setVisibility(View.GONE);
					 holder.label2.setVisibility(View.GONE);
					 holder.label3.setVisibility(View.GONE);
					 holder.label4.setVisibility(View.GONE);
					 holder.label5.setVisibility(View.GONE);
					 // Only the first five tags have a TextView slot; the i checks ignore any
					 // beyond that.
					 for(int i=0;i<tag_public.size();++i){
						Map<String, Object> label = tag_public.get(i);
						if(i==0){
							// Each character is estimated at 12dp plus 9dp of padding per tag. At
							// density 2, a 4-character tag adds dip2px(48) = 96 plus dip2px(9) =
							// 18, so 114px. On a 720px screen LabelLayoutWith is 720 - 220 = 500,
							// so 500 - 114 > 0 and the tag is shown.
							textwith = textwith + dip2px( (label.get("tag_name")).toString().length()*12);
							textwith = textwith + dip2px(9);
							// The width is added even when the tag is not shown, and it only
							// grows, so once one tag overflows, every later tag in the row stays
							// hidden as well.
							if ((LabelLayoutWith-textwith)>0){
							    holder.label1.setVisibility(View.VISIBLE);
						        //设置标签样式和内容
						        setTextViewStyle(holder.label1,label.get("tag_name").toString(),
						    		label.get("word_color").toString(),
						    		label.get("bg_color").toString(),
						    		label.get("border_color").toString());
							}
					    }
						// Same check for the second slot, with the width already used by the first
						// tag counted.
						if(i==1){
							textwith = textwith + dip2px( (label.get("tag_name")).toString().length()*12);
							textwith = textwith + dip2px(9);
							if ((LabelLayoutWith-textwith)>0){
							    holder.label2.setVisibility(View.VISIBLE);
						        //设置标签样式和内容
						        setTextViewStyle(holder.label2,label.get("tag_name").toString(),
						    		label.get("word_color").toString(),
						    		label.get("bg_color").toString(),
						    		label.get("border_color").toString());
							}
					    }
						if(i==2){
							textwith = textwith + dip2px( (label.get("tag_name")).toString().length()*12);
							textwith = textwith + dip2px(9);
							if ((LabelLayoutWith-textwith)>0){
							    holder.label3.setVisibility(View.VISIBLE);
						        //设置标签样式和内容
						        setTextViewStyle(holder.label3,label.get("tag_name").toString(),
						    		label.get("word_color").toString(),
						    		label.get("bg_color").toString(),
						    		label.get("border_color").toString());
							}
					    }
						if(i==3){
							textwith = textwith + dip2px( (label.get("tag_name")).toString().length()*12);
							textwith = textwith + dip2px(9);
							if ((LabelLayoutWith-textwith)>0){
							    holder.label4.setVisibility(View.VISIBLE);
						        //设置标签样式和内容
						        setTextViewStyle(holder.label4,label.get("tag_name").toString(),
						    		label.get("word_color").toString(),
						    		label.get("bg_color").toString(),
						    		label.get("border_color").toString());
							}
					    }
						if(i==4){
							textwith = textwith + dip2px( (label.get("tag_name")).toString().length()*12);
							textwith = textwith + dip2px(9);
							if ((LabelLayoutWith-textwith)>0){
							    holder.label5.setVisibility(View.VISIBLE);
						        //设置标签样式和内容
						        setTextViewStyle(holder.label5,label.get("tag_name").toString(),
						    		label.get("word_color").toString(),
						    		label.get("bg_color").toString(),
						    		label.get("border_color").toString());
							}
					    }
					 }
			
			return convertView;
		}

	}

	/**
	 * Shared by both adapters; grid cells leave the five label fields null.
	 */
	private class ViewHolder {
		NetworkImageView priductImage;//图片
		TextView priductName,priductHeft,salespromotion,originalprice;
		TextView label1,label2,label3,label4,label5;//标签
	}

	/**
	 * @Description: CheckBox选择监听 实现方法
	 */
	private class MyCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			switch (buttonView.getId()) {

			case R.id.sort_detailed_checkbox://详情筛选
				// Opening the filter popup first closes a showing sort popup and resets the sort
				// header, so the two popups are never open together.
				if (isChecked) {
					// 判断弹框是否弹出
					if (popupWindow1 != null && popupWindow1.isShowing()) {
						popupWindow1.dismiss();// 关闭窗口
						// Reset so that the next header click opens the sort popup again instead
						// of trying to close it.
						tempBianliang = true;// 改变标记
						sort_textView.setTextColor(getResources().getColor(R.color.no_selected_color)); // 设置字体颜色
						startAnimation2(sort_img);// 箭头动画
					}

					View popup2 = LayoutInflater.from(ProductListOrGridActivity.this).inflate(R.layout.zd_sort_popup2, null);
					// A new popup is built on every check, filling the screen below showPopupView;
					// the later setBackgroundDrawable call replaces the ColorDrawable.
					popupWindow2 = new PopupWindow(popup2, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
					popupWindow2.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
					popupWindow2.setBackgroundDrawable(new ColorDrawable(0));
					popupWindow2.setFocusable(false);
					popupWindow2.setOutsideTouchable(false);
					popupWindow2.setBackgroundDrawable(new BitmapDrawable());
					// 设置popuwindow背景的透明度0-255
					popup2.findViewById(R.id.footer_Translucency_view).getBackground().setAlpha(100);
					popup2.findViewById(R.id.footer_Translucency_view).setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							// Tapping the dimmed area unchecks the box, and the listener's else
							// branch then dismisses the popup.
							sort_detailed_checkbox.setChecked(false);
							
						}});//窗口透明点击事件
					
					// --------------------------详情弹出框代码开始-----------------------------------
					//价格筛选
					LinearLayout detail_price_layout = (LinearLayout) popup2.findViewById(R.id.detail_price_layout);
					// The price and brand sections keep their open state in the activity fields
					// tempPriceBL and tempBrandBL, not in the popup.
					detail_price_layout.setOnClickListener(new popupwindow2OnClickListener());
					detail_price_img = (ImageView) popup2.findViewById(R.id.detail_price_img);
					detail_price_gridview = (GridView) popup2.findViewById(R.id.detail_price_gridview);
					//品牌筛选
					LinearLayout detail_brand_layout = (LinearLayout) popup2.findViewById(R.id.detail_brand_layout);
					detail_brand_layout.setOnClickListener(new popupwindow2OnClickListener());
					detail_brand_img = (ImageView) popup2.findViewById(R.id.detail_brand_img);
					detail_brand_gridview = (GridView) popup2.findViewById(R.id.detail_brand_gridview);
					
					// --------------------------详情弹出框代码结束-----------------------------------
					popupWindow2.showAsDropDown(findViewById(R.id.showPopupView));
				} else {
					// Unchecking dismisses the popup; the field keeps its last instance until the
					// next check replaces it.
					if (popupWindow2 != null) {
						popupWindow2.dismiss();// 关闭窗口
					}
				}

				break;

	           case R.id.check_way_checkbox://布局方式
					// Checked shows the list, unchecked shows the grid; the first state shown
					// comes from the layout.
					if(isChecked){
						classified_list.setVisibility(View.VISIBLE);//列表出现
						classified_grid.setVisibility(View.GONE);//网格消失
					}else{
						classified_list.setVisibility(View.GONE);//列表消失
						classified_grid.setVisibility(View.VISIBLE);//网格出现
					}
					break;

			}

		}

	}// 监听结束

	/**
	 * @Description: 点击实现方法
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.sort_layout:// 排序布局
			if (tempBianliang) {
				tempBianliang = false;// 改变标记
				TextPaint paint = sort_textView.getPaint();
				paint.setFakeBoldText(true);

				sort_textView.setTextColor(getResources().getColor(R.color.selected_color)); // 设置字体颜色
				startAnimation1(sort_img);// 箭头动画
				sort1PopupWindowShow();// 弹出框
				// Unchecking here runs MyCheckedChangeListener's else branch, which dismisses the
				// filter popup.
				if (sort_detailed_checkbox.isChecked()) {// 关闭详情弹出框
					sort_detailed_checkbox.setChecked(false);
				}

			} else {
				if (popupWindow1 != null) {
					popupWindow1.dismiss();// 关闭窗口
				}
				tempBianliang = true;// 改变标记
				TextPaint paint = sort_textView.getPaint();
				paint.setFakeBoldText(false);

				sort_textView.setTextColor(getResources().getColor(R.color.no_selected_color)); // 设置字体颜色
				startAnimation2(sort_img);// 箭头动画
			}
			break;

		}

	}

	/**
	 * @Description: popupwindow2监听 点击
	 */
	private class popupwindow2OnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.detail_price_layout:
				if (tempPriceBL) {
					tempPriceBL = false;
					startAnimation1(detail_price_img);// 箭头动画
					detail_price_gridview.setVisibility(View.VISIBLE);// 显示
				} else {
					tempPriceBL = true;
					startAnimation2(detail_price_img);// 箭头动画
					detail_price_gridview.setVisibility(View.GONE);// 不显示
				}
				break;
			case R.id.detail_brand_layout:
				if (tempBrandBL) {
					tempBrandBL = false;
					startAnimation1(detail_brand_img);// 箭头动画
					detail_brand_gridview.setVisibility(View.VISIBLE);// 显示
				} else {
					tempBrandBL = true;
					startAnimation2(detail_brand_img);// 箭头动画
					detail_brand_gridview.setVisibility(View.GONE);// 不显示
				}
				break;
			}
		}
	}

	/**
	 * @Description: 展开动画
	 */
	private void startAnimation1(View view) {
		RotateAnimation animation = new RotateAnimation(0, 180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,// 设置旋转的中心点
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);

		animation.setFillAfter(true);
		animation.setDuration(500);
		view.setAnimation(animation);
		view.startAnimation(animation);
	}

	/**
	 * @Description: 关闭动画
	 */
	private void startAnimation2(View view) {
		RotateAnimation animation = new RotateAnimation(180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,// 设置旋转的中心点
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);

		animation.setFillAfter(true);
		animation.setDuration(500);
		view.setAnimation(animation);
		view.startAnimation(animation);
	}

	/**
	 * @Description: 排序弹出框
	 */
	private void sort1PopupWindowShow() {
		View popup1 = LayoutInflater.from(this).inflate(R.layout.zd_sort_popup, null);
		popupWindow1 = new PopupWindow(popup1, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		popupWindow1.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		popupWindow1.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow1.setFocusable(false);
		popupWindow1.setOutsideTouchable(false);
		popupWindow1.setBackgroundDrawable(new BitmapDrawable());

		RadioGroup radioGroup1 = (RadioGroup) popup1.findViewById(R.id.radioGroup1);
		// The listener reads the radio*_v fields only when a choice changes, and they are assigned
		// just below, before the popup is shown.
		radioGroup1.setOnCheckedChangeListener(new popup1RadioGroupChangeListener());

		radio0 = (RadioButton) popup1.findViewById(R.id.radio0);
		radio0_v = popup1.findViewById(R.id.radio0_v);
		radio1 = (RadioButton) popup1.findViewById(R.id.radio1);
		radio1_v = popup1.findViewById(R.id.radio1_v);
		radio2 = (RadioButton) popup1.findViewById(R.id.radio2);
		radio2_v = popup1.findViewById(R.id.radio2_v);
		radio3 = (RadioButton) popup1.findViewById(R.id.radio3);
		radio3_v = popup1.findViewById(R.id.radio3_v);
		radio4 = (RadioButton) popup1.findViewById(R.id.radio4);
		radio4_v = popup1.findViewById(R.id.radio4_v);

		// 设置popuwindow背景的透明度0-255
		popup1.findViewById(R.id.footer_Translucency_view).getBackground().setAlpha(100);
		popup1.findViewById(R.id.footer_Translucency_view).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Tapping the dimmed area closes the popup and resets tempBianliang, so the next
				// header click opens it again.
				popupWindow1.dismiss();// 关闭窗口
				tempBianliang = true;// 改变标记
				sort_textView.setTextColor(getResources().getColor(R.color.no_selected_color)); // 设置字体颜色
				startAnimation2(sort_img);// 箭头动画
			}});
		popupWindow1.showAsDropDown(findViewById(R.id.showPopupView));
	}

	/**
	 * @Description: popup1RadioGroup监听 点击
	 */
	private class popup1RadioGroupChangeListener implements RadioGroup.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.radio0:
				radio0_v.setBackgroundColor(getResources().getColor(R.color.orangite));
				radio1_v.setBackgroundColor(getResources().getColor(R.color.lack_Cutting_line));
				radio2_v.setBackgroundColor(getResources().getColor(R.color.lack_Cutting_line));
				radio3_v.setBackgroundColor(getResources().getColor(R.color.lack_Cutting_line));
				radio4_v.setBackgroundColor(getResources().getColor(R.color.lack_Cutting_line));
				break;
			case R.id.radio1:
				radio0_v.setBackgroundColor(getResources().getColor(R.color.lack_Cutting_line));
				radio1_v.setBackgroundColor(getResources().getColor(R.color.orangite));
				radio2_v.setBackgroundColor(getResources().getColor(R.color.lack_Cutting_line));
				radio3_v.setBackgroundColor(getResources().getColor(R.color.lack_Cutting_line));
				radio4_v.setBackgroundColor(getResources().getColor(R.color.lack_Cutting_line));
				break;
			case R.id.radio2:
				radio0_v.setBackgroundColor(getResources().getColor(R.color.lack_Cutting_line));
				radio1_v.setBackgroundColor(getResources().getColor(R.color.lack_Cutting_line));
				radio2_v.setBackgroundColor(getResources().getColor(R.color.orangite));
				radio3_v.setBackgroundColor(getResources().getColor(R.color.lack_Cutting_line));
				radio4_v.setBackgroundColor(getResources().getColor(R.color.lack_Cutting_line));
				break;
			case R.id.radio3:
				radio0_v.setBackgroundColor(getResources().getColor(R.color.lack_Cutting_line));
				radio1_v.setBackgroundColor(getResources().getColor(R.color.lack_Cutting_line));
				radio2_v.setBackgroundColor(getResources().getColor(R.color.lack_Cutting_line));
				radio3_v.setBackgroundColor(getResources().getColor(R.color.orangite));
				radio4_v.setBackgroundColor(getResources().getColor(R.color.lack_Cutting_line));
				break;
			case R.id.radio4:
				radio0_v.setBackgroundColor(getResources().getColor(R.color.lack_Cutting_line));
				radio1_v.setBackgroundColor(getResources().getColor(R.color.lack_Cutting_line));
				radio2_v.setBackgroundColor(getResources().getColor(R.color.lack_Cutting_line));
				radio3_v.setBackgroundColor(getResources().getColor(R.color.lack_Cutting_line));
				radio4_v.setBackgroundColor(getResources().getColor(R.color.orangite));
				break;

			}
		}
	}
	
	

	/*------------------------------------动态添加标签(list)-------------------------------------------------------------------------*/
	public int dip2px(float dpValue) {
	    float scale = this.getResources().getDisplayMetrics().density;
	    return (int) (dpValue * scale + 0.5f);
	}
    
    /**
     * @Description:获得labelLayou 控件的宽度
     */
    private void getLabelLayoutWith(){
    	 DisplayMetrics dm = new DisplayMetrics();  
         getWindowManager().getDefaultDisplay().getMetrics(dm);  
         int scrn_width = dm.widthPixels;  
         LabelLayoutWith = (scrn_width-dip2px(110));
    }
	
	/**
     * @Description:上拉加载到商品滚动最底部
     */
	private class myOnScrollListener implements AbsListView.OnScrollListener{

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// 当不滚动时
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
										
				// getCount includes the footer when it is attached, so this holds when the footer,
				// or the last row if there is no footer, is on screen.
				if (view.getLastVisiblePosition() == (view.getCount() - 1) && !overFlag){
					
						// No request once the last page has been fetched, nor while a page is
						// still loading.
						if (pageIndex < pageCount && !loadingFlag) {
							getMoreData();
						}
					}
				}
				
	     }

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Index of the last visible position, the footer included.
			lastItem = firstVisibleItem + visibleItemCount - 1;
			// With the footer attached, it sits at the position equal to the product count. For 25
			// products it is at 25 after the third page, so seeing it matches totalCount, and the
			// footer is removed and the toast is shown once. Without a footer lastItem never
			// reaches totalCount.
			if (!overFlag&&totalCount==lastItem) {//最后一页 
				overFlag = true;
				if(classified_list.getFooterViewsCount()!=0){
					classified_list.removeFooterView(loadMoreView);//去掉正在加载
					Toast.makeText(ProductListOrGridActivity.this, "亲~,这是最后一页了,下面没有了。", Toast.LENGTH_SHORT).show();
				}
			}
		}
		
	}

}
