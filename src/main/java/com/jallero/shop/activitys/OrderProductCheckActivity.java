/*
 * Shows the products of an order, read from the "goodsInfo" intent extra as a serialized list of
 * Order_prodict_info_entity. The list is bound to a list view only when it has entries. Product
 * images load through one Volley queue and a BitmapCache-backed ImageLoader, and the queue is
 * stopped in onDestroy. A second pair of adapters renders combos from maps: each combo row builds
 * a nested list whose adapter formats prices with FloatUtils and always shows a struck-through
 * original price.
 */
package com.jallero.shop.activitys;

import android.annotation.SuppressLint;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallero.conf.Log;
import com.jallero.jinnong.R;
import com.jallero.shop.activitys.layout.MyListView;
import com.jallero.shop.application.ShopApplication;
import com.jallero.trade.Order_prodict_info_entity;
import com.jallero.util.FloatUtils;
import com.android.volley.RequestQueue;
import com.jallero.volley.toolbox.BitmapCache;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 已选商品查看
 */

@SuppressLint("InflateParams")
@SuppressWarnings("unchecked")
public class OrderProductCheckActivity extends BaseActivity {
	
	private LinearLayout ordinary_product_layout,combo_product_layout;
	private MyListView order_product_list,order_combo_list;
	private ProductListSortAdapter listSortAdapter;
	private ProductComboAdapter productComboAdapter;
	
	/**
	 * One queue and one loader serve every row image in both adapters.
	 */
	private RequestQueue mQueue;
	private ImageLoader imageLoader;
	/**
	 * Read directly by ProductListSortAdapter, so the row count follows this list's size.
	 */
	List<Order_prodict_info_entity> goodsInfolist;
	
	/**
	 * Each map needs the keys "comboLabel", "combo_name", "combo_money", "combo_number" and
	 * "list". The "list" value is a list of product maps.
	 */
	private ArrayList<Map<String, Object>> comboLst;
	private ArrayList<Map<String, Object>> list;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderproductchecked);
		ShopApplication.getApplicationInstance().addActivity(this);
		 setTitleContent("商品列表");
		 // initview must come before GetBundleInfo, which sets the adapter on order_product_list.
		 // The image loader must also exist before any row is drawn.
		 initview();
		 mQueue = Volley.newRequestQueue(this);
		 imageLoader = new ImageLoader(mQueue, new BitmapCache());
		 GetBundleInfo();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mQueue.stop();
	}
	
	
	private void GetBundleInfo(){
		 // Unchecked cast from the serialized extra; the class-level SuppressWarnings covers it.
		 goodsInfolist=(List<Order_prodict_info_entity>) getIntent().getSerializableExtra("goodsInfo");
		 Log.i("OrderProductCheckActivity====goodsInfolist:"+goodsInfolist);
		 // With an empty list no adapter is set, so the product list stays blank.
		 if(goodsInfolist.size()>0){
			    listSortAdapter = new ProductListSortAdapter();
				order_product_list.setAdapter(listSortAdapter);
		 }
		
		 
		
	}
	
	private void initview(){
	  ordinary_product_layout=(LinearLayout) findViewById(R.id.ordinary_product_layout);
	  combo_product_layout=(LinearLayout) findViewById(R.id.combo_product_layout);
	  order_product_list=(MyListView) findViewById(R.id.order_product_list);
	  order_combo_list=(MyListView) findViewById(R.id.order_combo_list);
	}
	
	private class ProductListSortAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		public ProductListSortAdapter() {
			inflater = LayoutInflater.from(OrderProductCheckActivity.this);
		}
		@Override
		public int getCount() {
			return goodsInfolist.size();
		}
		@Override
		public Object getItem(int position) {
			return goodsInfolist.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled, and the ViewHolder kept in the tag saves repeated findViewById
			// calls.
			if(null==convertView){
				holder=new ViewHolder();
				convertView=inflater.inflate(R.layout.zd_order_product_show_item,null);
				holder.priductImage=(NetworkImageView) convertView.findViewById(R.id.productImage);
				holder.priductName=(TextView) convertView.findViewById(R.id.productName);
				holder.product_wight=(TextView) convertView.findViewById(R.id.product_wight);
				holder.product_number=(TextView) convertView.findViewById(R.id.product_number);
				holder.salespromotion=(TextView) convertView.findViewById(R.id.favorable_tv);
				holder.originalprice=(TextView) convertView.findViewById(R.id.original_cost);
				holder.GIFT_layout=(LinearLayout) convertView.findViewById(R.id.GIFT_layout);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder) convertView.getTag();
			}
			// Both adapters always hide the gift section.
			holder.GIFT_layout.setVisibility(View.GONE);
			holder.priductImage.setImageUrl(goodsInfolist.get(position).getProductImage(), imageLoader);
			holder.priductName.setText(goodsInfolist.get(position).getProductName());
			holder.product_wight.setText("520g");
			holder.product_number.setText("x"+goodsInfolist.get(position).getAmount());
			holder.salespromotion.setText("¥"+goodsInfolist.get(position).getSalePrice());
			// The original price shows only when it is non-empty, not the text "null", and above
			// the sale price. Price "12.5" with sale "9.9" shows a struck-through "¥12.5"; equal
			// prices hide it. Both strings must parse as floats.
			if(!TextUtils.isEmpty(goodsInfolist.get(position).getPrice())&&!String.valueOf(goodsInfolist.get(position).getPrice()).equals("null")){
				if (Float.parseFloat(goodsInfolist.get(position).getPrice()) >
				Float.parseFloat(goodsInfolist.get(position).getSalePrice())) {
					holder.originalprice.setVisibility(View.VISIBLE);
					holder.originalprice.getPaint().setFlags(
							Paint.STRIKE_THRU_TEXT_FLAG); // 设置删除线
					holder.originalprice.setText("¥" + goodsInfolist.get(position).getPrice());
			     }else{
				// Hidden explicitly, because a recycled row may still show an earlier item's
				// price.
				holder.originalprice.setVisibility(View.GONE);
				}
			}else{
				holder.originalprice.setVisibility(View.GONE);
			}
			return convertView;
		}
	
	}

	/**
	 * Holds views from zd_order_product_show_item, so both product adapters share it.
	 */
	private class  ViewHolder{
		NetworkImageView priductImage;
		TextView priductName;
		TextView product_wight;
		TextView product_number;
		TextView salespromotion;
		TextView originalprice;
		LinearLayout GIFT_layout;
	}
	
	
	
	
	//组合商品显示
	private class  ProductComboAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			
			return comboLst.size();
		}

		@Override
		public Object getItem(int position) {
			
			return comboLst.get(position);
		}

		@Override
		public long getItemId(int position) {
			
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new row on every call, without recycling. The combo's "list" entry feeds
			// a nested comboProductListAdapter. Each required key must be present, or toString
			// fails on null.
			View view= LayoutInflater.from(OrderProductCheckActivity.this).inflate(R.layout.zd_product_combo, null);
			TextView comboLabel=(TextView) view.findViewById(R.id.comboLabel_tv);
			TextView combo_name=(TextView) view.findViewById(R.id.combo_name);
			TextView combo_money=(TextView) view.findViewById(R.id.combo_money);
			TextView combo_number=(TextView) view.findViewById(R.id.combo_number);
			// This local list belongs to the inflated combo row and hides the activity field of
			// the same name.
			MyListView order_combo_list=(MyListView) view.findViewById(R.id.order_combo_list);
			comboLabel.setText(comboLst.get(position).get("comboLabel").toString());
			combo_name.setText(comboLst.get(position).get("combo_name").toString());
			combo_money.setText(comboLst.get(position).get("combo_money").toString());
			combo_number.setText(comboLst.get(position).get("combo_number").toString());
			order_combo_list.setAdapter(new comboProductListAdapter((ArrayList<Map<String, Object>>) comboLst.get(position).get("list")));
			return view;
		}
		

	}
	
	
	//套餐商品显示
	private class  comboProductListAdapter extends BaseAdapter{

		private LayoutInflater inflater;
		private ArrayList<Map<String, Object>> arrayList;
		public comboProductListAdapter(ArrayList<Map<String, Object>> arrayList) {
			inflater = LayoutInflater.from(OrderProductCheckActivity.this);
			// The list is kept by reference, so later changes to it show on the next redraw.
			this.arrayList=arrayList;
		}
		@Override
		public int getCount() {
			return arrayList.size();
		}
		@Override
		public Object getItem(int position) {
			return arrayList.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(null==convertView){
				holder=new ViewHolder();
				convertView=inflater.inflate(R.layout.zd_order_product_show_item,null);
				holder.priductImage=(NetworkImageView) convertView.findViewById(R.id.productImage);
				holder.priductName=(TextView) convertView.findViewById(R.id.productName);
				holder.product_wight=(TextView) convertView.findViewById(R.id.product_wight);
				holder.product_number=(TextView) convertView.findViewById(R.id.product_number);
				holder.salespromotion=(TextView) convertView.findViewById(R.id.favorable_tv);
				holder.originalprice=(TextView) convertView.findViewById(R.id.original_cost);
				holder.GIFT_layout=(LinearLayout) convertView.findViewById(R.id.GIFT_layout);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder) convertView.getTag();
			}
			holder.GIFT_layout.setVisibility(View.GONE);
			// Each product map must hold productImage, productName, amount, salePrice and price.
			// Only amount may be absent, in which case it prints as "xnull".
			holder.priductImage.setImageUrl(arrayList.get(position).get("productImage").toString(), imageLoader);
			holder.priductName.setText(arrayList.get(position).get("productName").toString());
			holder.product_wight.setText("520g");
			holder.product_number.setText("x"+arrayList.get(position).get("amount"));
			holder.salespromotion.setText("¥"+FloatUtils.format(arrayList.get(position).get("salePrice").toString()));
			// Unlike ProductListSortAdapter, the original price is always struck through and
			// shown, with no comparison against the sale price.
			holder.originalprice.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG); // 设置删除线
			holder.originalprice.setText("¥"+FloatUtils.format(arrayList.get(position).get("price").toString()));
			
			return convertView;
		}
	
	}

	
}
