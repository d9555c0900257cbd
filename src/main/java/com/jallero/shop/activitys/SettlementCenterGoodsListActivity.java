/*
 * Shows the goods list of an order being settled, built from up to three serialized lists passed
 * in the launching Intent: plain goods, suit (combo) sets, and promotions. Each list that is
 * present makes its section visible and gets an adapter. Absent lists leave their section
 * untouched. Suit rows nest a list of the suit's goods, and promotion rows nest a list of their
 * details. Adapters read the activity's list fields directly, so a field must be set before its
 * adapter is attached. Tapping a goods row, plain or inside a suit, opens Product_detailsActivity
 * with that item's post ID.
 */
package com.jallero.shop.activitys;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallero.conf.Log;
import com.jallero.jinnong.R;
import com.jallero.shop.activitys.layout.FlagTextView;
import com.jallero.shop.activitys.layout.MyListView;
import com.jallero.trade.JSCommenEntity;
import com.jallero.trade.JSPromotionInfoEntity;
import com.jallero.trade.JSSuitEntity;
import com.jallero.trade.PromotionInfoDetail;
import com.jallero.trade.SuitGoodsInfoEntity;
import com.android.volley.RequestQueue;
import com.jallero.volley.toolbox.BitmapCache;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;

import java.util.List;

/**
 * 订单商品详情
 */
public class SettlementCenterGoodsListActivity extends BaseActivity {

	private LinearLayout suitgoods_List_layout;
	private LinearLayout commengoods_List_layout;
	private LinearLayout promotioninfo_List_layout;
	private MyListView commengoods_List;
	private MyListView suitgoods_List;
	private MyListView promotioninfo_List;
	/**
	 * Volley queue and image loader shared by both goods-row adapters, so NetworkImageView loads
	 * go through one queue and one BitmapCache.
	 */
	private RequestQueue mQueue;
	private ImageLoader imageLoader;
	/**
	 * Plain goods from the "JSCommenList" extra; stays null when the extra is missing, and then no
	 * CommenProductAdapter is ever created.
	 */
	private List<JSCommenEntity> JSCommenList;
	private CommenProductAdapter CommenAdapter;
	private SuitProductAdapter suitAdapter;
	private List<JSSuitEntity> JSSuitList;
	/**
	 * Used only by promotionAdapter, which reads it on every getCount and getView call.
	 */
	private List<JSPromotionInfoEntity> PromotionList;//传过来促销集合

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jsgoods_check);
		setTitleContent("商品清单");
		// initView must run first: GetBundleInfo calls setVisibility and setAdapter on views
		// looked up there, which would still be null otherwise.
		initView();
		GetBundleInfo();
	}

	private void initView() {
		mQueue = Volley.newRequestQueue(this);
		imageLoader = new ImageLoader(mQueue, new BitmapCache());
		suitgoods_List_layout = (LinearLayout)findViewById(R.id.suitgoods_List_layout);
		commengoods_List_layout = (LinearLayout)findViewById(R.id.commengoods_List_layout);
		promotioninfo_List_layout = (LinearLayout)findViewById(R.id.promotioninfo_List_layout);
		suitgoods_List = (MyListView) findViewById(R.id.suitgoods_List);
		commengoods_List = (MyListView) findViewById(R.id.commengoods_List);
		promotioninfo_List = (MyListView) findViewById(R.id.promotioninfo_List);
	}

	private void GetBundleInfo() {
		
		// Unchecked cast: the caller must put a Serializable List of JSCommenEntity under this
		// key, or reading its elements later fails with a ClassCastException.
		JSCommenList = (List<JSCommenEntity>)getIntent().getSerializableExtra("JSCommenList");
		if(JSCommenList!=null){
			// A non-null but empty list still shows the section, just with zero rows.
			commengoods_List_layout.setVisibility(View.VISIBLE);
			Log.i("JSCommenList.size():"+JSCommenList.size());
			CommenAdapter = new CommenProductAdapter();
			commengoods_List.setAdapter(CommenAdapter);
		}else{
			Log.i("1111111上个界面传来的普通商品集合  JSCommenList:====null");
		}


		// Suit sets follow the same pattern as the plain goods: null skips the section, any list
		// shows it.
		JSSuitList = (List<JSSuitEntity>)getIntent().getSerializableExtra("JSSuitList");
		if(JSSuitList!=null){
			suitgoods_List_layout.setVisibility(View.VISIBLE);
			Log.i("JSSuitList.size():"+JSSuitList.size());
			suitAdapter = new SuitProductAdapter();
			suitgoods_List.setAdapter(suitAdapter);
		}else{
			Log.i("22222222222  上个界面传来的套装商品集合    JSSuitList:====null");
		}


		// Promotions follow the same null check; the adapter is held only in a local, since
		// nothing else in the activity refers to it.
		PromotionList = (List<JSPromotionInfoEntity>)
				getIntent().getSerializableExtra("PromotionList");
		if(PromotionList!=null){
			promotioninfo_List_layout.setVisibility(View.VISIBLE);
			Log.i("PromotionList.size():"+PromotionList.size());

			promotionAdapter promotionAdapter = new promotionAdapter();
			promotioninfo_List.setAdapter(promotionAdapter);
		}else{
			Log.i("上个界面传来    333333   的促销信息集合   PromotionList:====null");
		}

	}




	/**
	 * Row holder shared by CommenProductAdapter and comboProductListAdapter, which both inflate
	 * zd_order_product_show_item.
	 */
	private class ViewHolder {
		NetworkImageView priductImage;
		TextView priductName;
		TextView product_wight;//重量
		TextView product_number;
		TextView salespromotion;
		TextView originalprice;
		LinearLayout GIFT_layout;
		LinearLayout order_goods_go_detail;
	}


	/**
	 *  *********************************普通商品列表adapter****************************************
	 * 
	 */
	private class CommenProductAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public CommenProductAdapter() {
			inflater = LayoutInflater.from(SettlementCenterGoodsListActivity.this);
		}

		@Override
		public int getCount() {
			return JSCommenList.size();
		}

		@Override
		public Object getItem(int position) {
			return JSCommenList.get(position);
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
				convertView = inflater.inflate(R.layout.zd_order_product_show_item, null);
				holder.priductImage = (NetworkImageView) convertView.findViewById(R.id.productImage);
				holder.priductName = (TextView) convertView.findViewById(R.id.productName);
				holder.product_wight = (TextView) convertView.findViewById(R.id.product_wight);
				holder.product_number = (TextView) convertView.findViewById(R.id.product_number);
				holder.salespromotion = (TextView) convertView.findViewById(R.id.favorable_tv);
				holder.originalprice = (TextView) convertView.findViewById(R.id.original_cost);
				holder.order_goods_go_detail = (LinearLayout) convertView.findViewById(R.id.order_goods_go_detail);
				holder.GIFT_layout = (LinearLayout) convertView.findViewById(R.id.GIFT_layout);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The gift area of the shared row layout is hidden on every bind, so a recycled row
			// never shows it.
			holder.GIFT_layout.setVisibility(View.GONE);
			holder.priductImage.setImageUrl(JSCommenList.get(position).getImg_link(), imageLoader);
			holder.priductName.setText(JSCommenList.get(position).getGoodsName());
			// Quantity is shown with an "x" prefix, e.g. an amount of 3 displays "x3".
			holder.product_number.setText("x" + JSCommenList.get(position).getGoods_amount());
			holder.salespromotion.setText("¥"+JSCommenList.get(position).getPrice());
			// Appending "" turns whatever getPostID returns into a String, e.g. 1024 becomes
			// "1024". The final local lets the listener capture the ID of the item bound now.
			// Because the listener is replaced on each bind, a recycled row opens its current
			// product.
			final String ID = JSCommenList.get(position).getPostID()+"";
			holder.order_goods_go_detail.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(SettlementCenterGoodsListActivity.this, Product_detailsActivity.class);
					// The product ID travels as a String extra under the key "productID".
					intent.putExtra("productID", ID);
					Log.i("从订单商品查看 界面 ------：到商品详情id---"+ID);
					startActivity(intent);
					
				}
			});
			return convertView;
		}
	}

	/**
	 *  *********************************套装列表adapter****************************************
	 * 
	 */
	private class SuitProductAdapter extends BaseAdapter {

		public SuitProductAdapter() {

		}

		@Override
		public int getCount() {
			return JSSuitList.size();
		}

		@Override
		public Object getItem(int position) {
			return JSSuitList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("ViewHolder") @Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is ignored, hence the ViewHolder
			// lint suppression. Each suit row therefore also builds a fresh nested list and
			// adapter.
			View view = LayoutInflater.from(SettlementCenterGoodsListActivity.this)
					.inflate(R.layout.zd_product_combo, null);
			FlagTextView comboLabel = (FlagTextView) view.findViewById(R.id.comboLabel_tv);
			TextView combo_name = (TextView) view.findViewById(R.id.combo_name);
			TextView combo_money = (TextView) view.findViewById(R.id.combo_money);
			TextView combo_number = (TextView) view.findViewById(R.id.combo_number);
			MyListView order_combo_list = (MyListView) view.findViewById(R.id.order_combo_list);
			// Every suit row gets the same fixed "套装" label and colours.
			comboLabel.setFlag("套装", "#ff5416", "#ff5416", "#ffffff");

			combo_name.setText(JSSuitList.get(position).getGroup_name());
			combo_money.setText("¥"+JSSuitList.get(position).getGroup_price());
			combo_number.setText("x"+JSSuitList.get(position).getGroup_amount());
			// The suit's goods array is handed to the nested adapter as is. It must not be null,
			// because that adapter's getCount reads its length.
			final SuitGoodsInfoEntity[] SuitGoodsList = JSSuitList.get(position).getGoodsList();
			comboProductListAdapter comboProductListAdapter = new comboProductListAdapter(SuitGoodsList);
			order_combo_list.setAdapter(comboProductListAdapter);
			return view;
		}

	}

	/**
	 * 套装里面每个item计入商品清单的adapter
	 *
	 */
	private class comboProductListAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		/**
		 * Goods of one suit; the array passed in is stored directly, not copied.
		 */
		private SuitGoodsInfoEntity[] SuitGoodsList;

		public comboProductListAdapter(SuitGoodsInfoEntity[] SuitGoodsList) {
			inflater = LayoutInflater.from(SettlementCenterGoodsListActivity.this);
			this.SuitGoodsList = SuitGoodsList;
		}

		@Override
		public int getCount() {
			return SuitGoodsList.length;
		}

		@Override
		public Object getItem(int position) {
			return SuitGoodsList[position];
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
				convertView = inflater.inflate(R.layout.zd_order_product_show_item, null);
				holder.order_goods_go_detail = (LinearLayout) convertView.findViewById(R.id.order_goods_go_detail);
				holder.priductImage = (NetworkImageView) convertView.findViewById(R.id.productImage);
				holder.priductName = (TextView) convertView.findViewById(R.id.productName);
				holder.product_wight = (TextView) convertView.findViewById(R.id.product_wight);
				holder.product_number = (TextView) convertView.findViewById(R.id.product_number);
				holder.salespromotion = (TextView) convertView.findViewById(R.id.favorable_tv);
				holder.originalprice = (TextView) convertView.findViewById(R.id.original_cost);
				holder.GIFT_layout = (LinearLayout) convertView.findViewById(R.id.GIFT_layout);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Binding mirrors CommenProductAdapter, except values come from the suit's goods array
			// rather than JSCommenList.
			holder.GIFT_layout.setVisibility(View.GONE);
			holder.priductImage.setImageUrl(SuitGoodsList[position].getImg_link(), imageLoader);
			holder.priductName.setText(SuitGoodsList[position].getGoodsName());
			holder.product_number.setText("x" + SuitGoodsList[position].getGoods_amount());
			holder.salespromotion.setText("¥"+SuitGoodsList[position].getPrice());
			// Captured per bind, as in the plain-goods adapter, so the tap opens the suit item
			// currently shown in this row.
			final String ID = SuitGoodsList[position].getPostID()+"";
			holder.order_goods_go_detail.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(SettlementCenterGoodsListActivity.this, Product_detailsActivity.class);
					intent.putExtra("productID", ID);
					Log.i("从订单商品查看 界面 ------：到商品详情id---"+ID);
					startActivity(intent);
					
				}
			});
			return convertView;
		}
	}

	/**
	 * 促销信息的adapter
	 *
	 */
	private class promotionAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return PromotionList.size();
		}

		@Override
		public Object getItem(int position) {
			return PromotionList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// As with suits, each promotion row is inflated fresh with no recycling.
			View view = LayoutInflater.from(
					SettlementCenterGoodsListActivity.this).inflate(
					R.layout.whole_promotion_item, null);
			FlagTextView promotion_flag_tv = (FlagTextView)view.findViewById(R.id.promotion_flag_tv);
			TextView promotion_content_tv = (TextView)view.findViewById(R.id.promotion_content_tv);
			MyListView promotion_list = (MyListView)view.findViewById(R.id.promotion_list);
			// The flag shows the promotion's type name. Its last colour argument comes from the
			// promotion entity, so each promotion type can carry its own colour.
			promotion_flag_tv.setFlag(PromotionList.get(position).getType_name(), "#ffffff", "#00000000", PromotionList.get(position).getColor());
			promotion_content_tv.setText(PromotionList.get(position).getRemark());

			final PromotionInfoDetail [] promotionitem = PromotionList.get(position).getPromotionInfoDetails();
			// Details are attached only when the array is non-null and non-empty. Otherwise the
			// nested list gets no adapter and shows nothing, which also keeps promotionitemAdapter
			// from ever holding a null array.
			if(promotionitem !=null && promotionitem.length >0){
				promotionitemAdapter promotionitemAdapter = new promotionitemAdapter(promotionitem);
				promotion_list.setAdapter(promotionitemAdapter);
			}

			return view;

		}

	}

	/**
	 * 促销明细的adapter
	 *
	 */
	private class promotionitemAdapter extends BaseAdapter {

		private PromotionInfoDetail [] promotionitem;

		/**
		 * Stores the caller's array without copying; promotionAdapter only passes a non-null,
		 * non-empty one.
		 */
		public promotionitemAdapter(PromotionInfoDetail [] promotionitem){
			this.promotionitem = promotionitem;
		}

		@Override
		public int getCount() {
			return promotionitem.length;
		}

		@Override
		public Object getItem(int position) {
			return promotionitem[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each detail row shows the detail's type name in text1 and its remark in text2.
			View view = LayoutInflater.from(
					SettlementCenterGoodsListActivity.this).inflate(
					R.layout.promotion_promotion_view, null);
			TextView text1 = (TextView) view.findViewById(R.id.text1);
			TextView text2 = (TextView) view.findViewById(R.id.text2);

			text1.setText(promotionitem[position].getType_name());
			text2.setText(promotionitem[position].getRemark());

			return view;

		}

	}



}
