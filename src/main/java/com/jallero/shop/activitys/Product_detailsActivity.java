/*
 * Shows one product on three swipeable pages (product, details, comments) and lets the user set a
 * quantity, add it to the cart, buy it at once or share the shop. onCreate builds the views and
 * the pager, then registers a receiver; the radio group and the pager keep each other in step, and
 * broadcasts can also move the tab selection. The cart and buy buttons wrap a scope and a
 * parameter map in a ServiceRequest and send it through HttpUtils. Their response handlers update
 * the shared cart count, play the cart animation or open the order screen. Product and post IDs
 * travel through static fields on ShopFragment, and several views and helpers sit in public static
 * fields that setImgMethod reads.
 */
package com.jallero.shop.activitys;

import android.app.AlertDialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jallero.conf.AccessTokenKeeper;
import com.jallero.conf.Log;
import com.jallero.core.ServiceRequest;
import com.jallero.core.StoreHelper;
import com.jallero.jinnong.R;
import com.jallero.jinnong.fragment.ShopCommentFragment;
import com.jallero.jinnong.fragment.ShopDetailFragment;
import com.jallero.jinnong.fragment.ShopFragment;
import com.jallero.pages.LoginPage;
import com.jallero.shop.activitys.util.MyProgressDialog;
import com.jallero.shop.application.ShopApplication;
import com.jallero.shop.http.HttpUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.jallero.util.JsonUtil;
import com.android.volley.RequestQueue;
import com.jallero.volley.toolbox.BitmapCache;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.sina.weibo.sdk.api.BaseMediaObject;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品详情
 */
public class Product_detailsActivity extends FragmentActivity implements
		OnClickListener {

	private ShopFragment fragment1;
	private ShopDetailFragment fragment2;
	private ShopCommentFragment fragment3;

    private ViewPager shop_viewPager;
    /**
     * Pages in pager order: index 0 product, 1 details, 2 comments. onResume casts index 0 to
     * ShopFragment and both listeners map tabs to these indexes, so this order must hold.
     */
    private List<Fragment> fms;

	private RadioGroup shop_radiogroup;
	private RadioButton  shoppingtv, detailtv,
			esimatetv;
	private ImageButton product_share;
	private HttpUtils httpUtils;
	/**
	 * Red badge that shows HomeActivity.CartGoodsNumber; onResume hides it when that count is 0 or
	 * less.
	 */
	public static TextView  redshopCount;
	public static RelativeLayout shopAdd_reletive, subtract_relative;

	private TextView addCart_btn;
	private TextView immediately_buy;
	/**
	 * Quantity chosen on this screen. The plus, minus, add-to-cart and buy paths all parse its
	 * text as an integer, so it must always hold plain digits.
	 */
	public static TextView shopCount;
	/**
	 * Working copy of the parsed quantity, used only by the plus and minus buttons.
	 */
	private int shopcunt;

	private AlertDialog addCart_dialog;
	/**
	 * Cart animation loaded in initAnimation; its end listener updates the badge and hides
	 * cart_anim_icon.
	 */
	private Animation animation;

	public static View Bottom_view;
	public static LinearLayout buhuo_linearLayout,havehuo_linearLayout;
	public static StoreHelper helper;
	public RequestQueue mQueue;
	public static ImageLoader imageLoader;
	public static Product_detailsActivity instance = null;


	/**
	 * Image that flies to the cart after a successful add; setImgMethod sets its picture and the
	 * animation end hides it again.
	 */
	public static NetworkImageView cart_anim_icon;

	public static MyProgressDialog myProgressDialog;


	@Override
	public View onCreateView(String name, @NonNull Context context, @NonNull AttributeSet attrs) {

		return super.onCreateView(name, context, attrs);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zd_shopmainactivity);
		// Registers this screen with the application-wide activity list.
		ShopApplication.getApplicationInstance().addActivity(this);
		// These statics are shared with other classes, and each new instance overwrites them;
		// onResume points instance, ShopFragment.productID and ShopFragment.twoPostID back at the
		// screen in front.
		// The queue is this screen's own and stops in onDestroy.
		instance = this;
		mQueue = Volley.newRequestQueue(this);
		imageLoader = new ImageLoader(mQueue, new BitmapCache());
		helper = new StoreHelper(this);
		// Must run after helper and imageLoader exist, because it loads the cart image through
		// both, and before setViewPagerChangeListener, which needs shop_viewPager.
		initView();
		
		fragment1 = new ShopFragment();
		fragment2 = new ShopDetailFragment();
		fragment3 = new ShopCommentFragment();
		setViewPagerChangeListener();
		

		
		//注册广播 
		broadcastReceiver =new MyBroadcastReceiver();
		// The receiver only reacts to these two actions, each of which checks a tab; onDestroy
		// unregisters it.
		IntentFilter filter = new IntentFilter();
		filter.addAction("PAGETWOISSHOW");
		filter.addAction("PAGEONEISSHOW");
		registerReceiver(broadcastReceiver, filter);
		
	}
	
	 private MyBroadcastReceiver broadcastReceiver;
	
	
	private void setViewPagerChangeListener() {

		// Swiping checks the matching radio button, which runs the radio group listener set in
		// initView; that listener then calls setCurrentItem on the page already shown, so the two
		// stay in step without looping.
		shop_viewPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int position) {
			}

			@Override
			public void onPageSelected(int position) {

				// Only the comment page broadcasts com.jallero.allcomment when it is selected.
				switch (position) {
				case 0:
					shoppingtv.setChecked(true);
					break;
				case 1:
					detailtv.setChecked(true);
					break;
				case 2:
					esimatetv.setChecked(true);
					Intent i = new Intent();
					i.setAction("com.jallero.allcomment");
					sendBroadcast(i);
					break;
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		instance = this;
		// The extra is a string; a missing or empty value leaves ShopFragment.productID as it was,
		// and a non-numeric one makes parseInt throw.
		if (!TextUtils.isEmpty(getIntent().getStringExtra("productID")))
			ShopFragment.productID = Integer.parseInt(getIntent().getStringExtra("productID"));
		// Only a non-zero post ID from the first page replaces the static twoPostID; zero keeps
		// the earlier value.
		if (((ShopFragment) fms.get(0)).pageTwoPostID != 0)
			ShopFragment.twoPostID = ((ShopFragment) fms.get(0)).pageTwoPostID;
		
		// Example: a count of 3 shows "3" in the badge; a count of 0 hides it.
		if (HomeActivity.CartGoodsNumber > 0) {
			redshopCount.setVisibility(View.VISIBLE);
			redshopCount.setText(new StringBuilder().append(
					HomeActivity.CartGoodsNumber).toString());
		}
		else {
			redshopCount.setVisibility(View.GONE);

		}
		
	}

	private NetworkImageView detail_addcartImage;

	private void initView() {

		detail_addcartImage = (NetworkImageView) findViewById(R.id.detail_addcartImage);
		// The cart image URL is stored under category_cart_img; when it is empty the layout's own
		// image stays.
		if(!TextUtils.isEmpty(helper.getString("category_cart_img"))){
			detail_addcartImage.setImageUrl(helper.getString("category_cart_img"), imageLoader);
		}
		 // These views are published in static fields for setImgMethod and other readers; each new
		 // screen overwrites them with its own views.
		 Bottom_view=findViewById(R.id.Bottom_view);
		 buhuo_linearLayout=(LinearLayout) findViewById(R.id.buhuo_linearLayout);
		 havehuo_linearLayout=(LinearLayout) findViewById(R.id.havehuo_linearLayout);
		 myProgressDialog = new MyProgressDialog(this);

		findViewById(R.id.framlayout).setOnClickListener(this);
		// ===========监听返回按钮
		findViewById(R.id.comm_back).setOnClickListener(this);
		// ===============商品滚动视图

		shop_viewPager = (ViewPager) findViewById(R.id.shop_viewPager);
        // With three pages, a limit of 2 keeps every page created from any position, so fragments
        // keep their state while the user switches tabs.
        shop_viewPager.setOffscreenPageLimit(2);
        fms=new ArrayList<Fragment>();
        fms.add(new ShopFragment());
        fms.add(new ShopDetailFragment());
        fms.add(new ShopCommentFragment());
        FragmentManager fm=getSupportFragmentManager();
        // The adapter hands out the fragments held in fms by index.
        MyPagerAdapter adapter=new MyPagerAdapter(fm);
        shop_viewPager.setAdapter(adapter);

		
		product_share = (ImageButton) findViewById(R.id.product_share);
		product_share.setOnClickListener(this);

		// ===========切换商品,商品详情
		shop_radiogroup = (RadioGroup) findViewById(R.id.shop_radiogroup);
		// ===============商品的展现视图
		shoppingtv = (RadioButton) findViewById(R.id.shoppingtv);
		shoppingtv.setOnClickListener(this);
		// Fake bold marks the current tab; the first tab starts bold to match page 0.
		shoppingtv.getPaint().setFakeBoldText(true);
		// =============详情的展现视图
		detailtv = (RadioButton) findViewById(R.id.detailtv);
		detailtv.setOnClickListener(this);
		// ================评论的展现视图
		esimatetv = (RadioButton) findViewById(R.id.esimatetv);
		esimatetv.setOnClickListener(this);
		// ==========直接点击增加购物车的数量Button
		shopAdd_reletive = (RelativeLayout) findViewById(R.id.shopAdd_reletive);
		shopAdd_reletive.setOnClickListener(this);
		// ===========显示购物车的数量
		shopCount = (TextView) findViewById(R.id.shopCount);
		redshopCount = (TextView) findViewById(R.id.redshopCount);
		// =============减少购物车的数量 Button
		subtract_relative = (RelativeLayout) findViewById(R.id.subtract_relative);
		subtract_relative.setOnClickListener(this);
		// ================加入购物车的Button
		addCart_btn = (TextView) findViewById(R.id.addCart_btn);
		addCart_btn.setOnClickListener(this);
		// ===============立即购买的Button
		immediately_buy = (TextView) findViewById(R.id.immediately_buy);
		immediately_buy.setOnClickListener(this);
		
		

		initAnimation();
		
		cart_anim_icon = (NetworkImageView) findViewById(R.id.cart_anim_icon);
		
		
		
		shop_radiogroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int position) {
						// The second argument is the checked button's view id, not a page index;
						// each case selects a page and makes only its own tab bold.
						switch (position) {
						case R.id.shoppingtv:
							shop_viewPager.setCurrentItem(0);
							shoppingtv.getPaint().setFakeBoldText(true);
							detailtv.getPaint().setFakeBoldText(false);
							esimatetv.getPaint().setFakeBoldText(false);
							break;
						case R.id.detailtv:
							shop_viewPager.setCurrentItem(1);
							shoppingtv.getPaint().setFakeBoldText(false);
							detailtv.getPaint().setFakeBoldText(true);
							esimatetv.getPaint().setFakeBoldText(false);
							break;
						case R.id.esimatetv:
							// Choosing the comment tab broadcasts com.jallero.allcomment before
							// switching to page 2.
							Intent i = new Intent();
							i.setAction("com.jallero.allcomment");
							sendBroadcast(i);
							
							shop_viewPager.setCurrentItem(2);
							shoppingtv.getPaint().setFakeBoldText(false);
							detailtv.getPaint().setFakeBoldText(false);
							esimatetv.getPaint().setFakeBoldText(true);
							
							break;
						default:
							break;
						}

					}
				});

	}
	
	
	@Override
	public void onClick(View v) {
		// Shared by the login branches below, which fill it with the return target and the product
		// ID.
		Intent intent = new Intent();
		switch (v.getId()) {
				case R.id.comm_back:
						finish();
						break;

			// cancel_order and lock_again both close addCart_dialog when it exists; cancel_order
			// then checks out, or goes to login first.
			case R.id.cancel_order:
				if (addCart_dialog != null)
					addCart_dialog.cancel();

				// A user ID of 0 means no one is logged in: the login screen receives this
				// screen's name and the product ID as a string so it can come back, and this
				// screen finishes.
				if (LoginPage.getUserid(this) == 0) {
					intent.putExtra("activity", "Product_detailsActivity");
					intent.putExtra("productID",String.valueOf(ShopFragment.productID));
					intent.setClass(this, LoginActivity.class);
					startActivity(intent);
					finish();
					break;
				}

				dialog_goCheckOut_HttpJson();
				break;
			case R.id.lock_again:
				if (addCart_dialog != null)
					addCart_dialog.cancel();
				break;

			case R.id.framlayout:
				Intent  i =new Intent(Product_detailsActivity.this, CartActivity.class);
				startActivity(i);
				
				break;
			case R.id.subtract_relative:
				// Example: "3" becomes "2", while "1" stays "1", so the minus button never takes
				// the quantity below 1.
				shopcunt = Integer.parseInt(shopCount.getText().toString());
				if (shopcunt > 1) {
					shopcunt--;
					shopCount.setText(String.valueOf(shopcunt));
				}
				break;
			case R.id.shopAdd_reletive:
				// No upper bound: "3" becomes "4".
				shopcunt = Integer.parseInt(shopCount.getText().toString());
				shopcunt++;
				shopCount.setText(String.valueOf(shopcunt));
				break;

			case R.id.immediately_buy:
				if (LoginPage.getUserid(this) == 0) {
					intent.putExtra("activity", "Product_detailsActivity");
					intent.putExtra("productID",String.valueOf(ShopFragment.productID));
					intent.setClass(this, LoginActivity.class);
					startActivity(intent);
					finish();
					break;
				}
				request_ImmediatelyBuy_HttpJson();
				break;
			case R.id.addCart_btn:
				 // Builds a cart.cart.add request; amount goes as the quantity text, while mall,
				 // area and session values come from the store helper. The request is asynchronous
				 // and its result is handled by cartaddJson.
				 try {
					ServiceRequest request = new ServiceRequest(this);
					request.setScope("cart.cart.add");
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("amount", shopCount.getText().toString());
					map.put("productId", ShopFragment.productID);
					map.put("mallID", helper.getInteger("mallID"));
					map.put("mallareaID", helper.getInteger("mallareaID"));
					map.put("session_id", helper.getString("sessionId"));
					map.put("goodsType", 1);
					request.setParam(map);

					httpUtils = new HttpUtils(this);
					httpUtils.setHttpRequestURL();
					httpUtils.setHttpRequestParams(request);
					httpUtils.get(new cartaddJson());

					Log.i("收藏商品添加到购物车=====参数==============："
							+ httpUtils.getHttpRequestParams());
					break;

				} catch (Exception e) {

				}
				break;


			case R.id.product_share:
				showShareView();
				break;

			default:
				break;
		}

	}
	
	
    /**
     * Uses its own progress dialog, created in onStart and closed in onFinish, so onFinish depends
     * on onStart having run first.
     */
    private class cartaddJson extends JsonHttpResponseHandler{

      private MyProgressDialog myProgressDialog;
      
      @Override
	public void onStart() {
		super.onStart();
		  myProgressDialog = new MyProgressDialog(Product_detailsActivity.this);
		  myProgressDialog.show();
	}

  	  @Override
  	public void onFinish() {
  		super.onFinish();
  		 myProgressDialog.cancel();
  	}

  	@Override
  	public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
  		super.onSuccess(statusCode, headers, response);
		Log.i("添加收藏商品的到购物车============response=============="+ response);
		
		try {
			if (response.getInt("code") == 200) {
				
				// Adds the chosen quantity to the shared cart count, for example 5 + 2 = 7; the
				// badge only shows the new number when the animation ends.
				HomeActivity.CartGoodsNumber=HomeActivity.CartGoodsNumber+Integer.parseInt(shopCount.getText().toString());

				Vibrator vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
				// Vibrates for 200 milliseconds as feedback that the item was added.
				vibrator.vibrate(200);
				cart_anim_icon.setVisibility(View.VISIBLE);
				cart_anim_icon.startAnimation(animation);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
			
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
		super.onFailure(statusCode, headers, throwable, errorResponse);
		Log.i("添加收藏商品的到购物车============errorResponse=============="+ errorResponse);
		// Only a transport or HTTP failure shows a toast; a response whose code is not 200 ends
		// silently.
		Toast.makeText(Product_detailsActivity.this, "操作失败",Toast.LENGTH_SHORT).show();
	}

		
    }

	/**
	 * 去结算，请求服务器 ('cart','cart','nowBuy')
	 */
	private void dialog_goCheckOut_HttpJson() {

		// Sends a cart.cart.nowBuy request in which the product ID fills both postID and
		// productId, and amount is parsed from the badge text rather than from shopCount.
		try{
			
			
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("postID", ShopFragment.productID);
			params.put("productId", ShopFragment.productID);
			params.put("twoPostID", ShopFragment.twoPostID);
			params.put("amount",  Integer.parseInt(redshopCount.getText().toString()));
			params.put("userId", LoginPage.getUserid(this));

			ServiceRequest request = new ServiceRequest(this);
			request.setScope("cart.cart.nowBuy");
			request.setParam(params);

			request.setParam(params);
			httpUtils = new HttpUtils(this);
			httpUtils.setHttpRequestURL();
			httpUtils.setHttpRequestParams(request);
			// Both buying paths share ImmeditelyBuy_Json for the response.
			httpUtils.get(new ImmeditelyBuy_Json());

			Log.i("dialog去结算请求参数==" + httpUtils.getHttpRequestParams());


		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		

	}
	
	
	

	/**
	 * 立即购买，提交给服务器的JSon数据
	 * 
	 */
	private void request_ImmediatelyBuy_HttpJson() {

		try {
			// Same nowBuy parameters as dialog_goCheckOut_HttpJson, except that amount is the
			// quantity in shopCount.
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("postID", ShopFragment.productID);
			params.put("productId", ShopFragment.productID);
			params.put("twoPostID", ShopFragment.twoPostID);
			params.put("amount", Integer.parseInt(shopCount.getText()
					.toString()));
			params.put("userId", LoginPage.getUserid(this));

			ServiceRequest request = new ServiceRequest(this);
			request.setScope("cart.cart.nowBuy");
			request.setParam(params);

			request.setParam(params);
			httpUtils = new HttpUtils(this);
			httpUtils.setHttpRequestURL();
			httpUtils.setHttpRequestParams(request);
			httpUtils.get(new ImmeditelyBuy_Json());

			Log.i("立即购买请求参数==" + httpUtils.getHttpRequestParams());

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	

	/**
	 * Shows the screen's static progress dialog created in initView while the request runs. A code
	 * of 200 opens CheckOrderActivity with the extra CartActivity set to "2"; any other code shows
	 * the server's message.
	 */
	class ImmeditelyBuy_Json extends JsonHttpResponseHandler {

		@Override
		public void onStart() {
			super.onStart();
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
			Log.i("dialog去结算返回数据=========response========="
					+ response);
			try {
				if (response.getInt("code") == 200) {

					Intent intent = new Intent();
					intent.putExtra("CartActivity", "2");
					intent.setClass(Product_detailsActivity.this,
							CheckOrderActivity.class);
					startActivity(intent);

				} else {
					Toast.makeText(Product_detailsActivity.this,
							response.getString("message"), Toast.LENGTH_SHORT)
							.show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The share popup now shown, or null once it has been dismissed.
	 */
	private PopupWindow pop_share;
    /**
     * Sent to HomeActivity before a microblog share and with each share result report.
     */
    private int share_id;
	/**
	 * 点击显示分享，popup视图
	 */
	public void showShareView() {

		View detail_share = LayoutInflater.from(this).inflate(
				R.layout.detail_share, null);

		// Full-screen and focusable; a background drawable is set so touches outside the popup can
		// dismiss it.
		pop_share = new PopupWindow(detail_share, ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT, true);
		pop_share.setBackgroundDrawable(new ColorDrawable(0));
		
		
		pop_share.setOutsideTouchable(true);
		PopupClick listener = new PopupClick();

		TextView share_sina = (TextView) detail_share
				.findViewById(R.id.share_weibo);
		TextView detail_share_cancle = (TextView) detail_share
				.findViewById(R.id.detail_share_cancle);
		TextView share_weixin = (TextView) detail_share
				.findViewById(R.id.share_weixin);
		TextView share_weixin_friend = (TextView) detail_share
				.findViewById(R.id.share_weixin_friend);
		TextView share_qq = (TextView) detail_share.findViewById(R.id.share_qq);
		TextView share_qq_zone = (TextView) detail_share.findViewById(R.id.share_qq_zone);
		View share_bg = detail_share.findViewById(R.id.share_bg);
		
		share_sina.setOnClickListener(listener);
		detail_share_cancle.setOnClickListener(listener);
		share_bg.setOnClickListener(listener);
		share_weixin.setOnClickListener(listener);
		share_weixin_friend.setOnClickListener(listener);
		share_qq.setOnClickListener(listener);
		share_qq_zone.setOnClickListener(listener);
		// Before the popup is shown, getHeight returns the height given to the constructor,
		// FILL_PARENT, which is -1, so y is 1 - (-1) = 2.
		pop_share.showAtLocation(detail_share, Gravity.NO_GRAVITY, 0, 1- pop_share.getHeight());

	}

	class PopupClick implements OnClickListener {

		@Override
		public void onClick(View v) {
			// Every branch dismisses and forgets the popup; only share_weixin then starts a share,
			// with which = 4.
			switch (v.getId()) {
				case R.id.detail_share_cancle:
					if (pop_share != null) {
						pop_share.dismiss();
						pop_share = null;
					}
					break;
					
				case R.id.share_bg:
					if (pop_share != null) {
						pop_share.dismiss();
						pop_share = null;
					}
					break;
					
				case R.id.share_weixin:    
					if (pop_share != null) {
						pop_share.dismiss();
						pop_share = null;
					}
					NoStoreShareFuntion(4);
					break;

				
				case R.id.share_weixin_friend:
					if (pop_share != null) {
						pop_share.dismiss();
						pop_share = null;
					}
					break;

				case R.id.share_qq:
					if (pop_share != null) {
						pop_share.dismiss();
						pop_share = null;
					}
					break;

				case R.id.share_weibo:
					if (pop_share != null) {
						pop_share.dismiss();
						pop_share = null;
					}
				
					break;

				case R.id.share_qq_zone:
					if (pop_share != null) {
						pop_share.dismiss();
						pop_share = null;
					}
					break;

				default:
					break;
			}
		}

	}
	
	/**
	 * Shares a fixed title, description, link and image. which picks the platform: 1 to 4 go
	 * through ShareAction with umShareListener, and 5 goes through sendMultiMessage.
	 */
	private void NoStoreShareFuntion(int which) {
		String desc = "示例官方商城";
		Bitmap shareBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sharelining);
		String mainShopURL = "http://store.example/";
		
		Paint p = new Paint();
		Bitmap newb = Bitmap.createBitmap(300, 300, Config.ARGB_8888);// 创建一个空的Bitmap
		Canvas canvasTemp = new Canvas(newb);// 处理画布/渲染图片
		canvasTemp.drawBitmap(shareBitmap, 50, 50, p);
		
		// The shared image is the resource bitmap shareBitmap.
		UMImage image = new UMImage(Product_detailsActivity.this,  shareBitmap);
		
		switch (which) {
		    //1qq空间，2微信朋友圈，3qq好友，4:微信好友，5:新浪微博
			case 1:
				new ShareAction(Product_detailsActivity.this).setPlatform(SHARE_MEDIA.QZONE)
						.setCallback(umShareListener)
						.withTitle(getResources().getString(R.string.share_title))
						.withText(desc).withTargetUrl(mainShopURL).withMedia(image)
						.share();
				break;
			case 2:
				new ShareAction(Product_detailsActivity.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
						.setCallback(umShareListener)
						.withTitle(getResources().getString(R.string.share_title))
						.withText(desc).withTargetUrl(mainShopURL).withMedia(image)
						.share();
				break;
			case 3:
				new ShareAction(Product_detailsActivity.this).setPlatform(SHARE_MEDIA.QQ)
						.setCallback(umShareListener)
						.withTitle(getResources().getString(R.string.share_title))
						.withText(desc).withTargetUrl(mainShopURL).withMedia(image)
						.share();
				break;
				
			case 4:
				new ShareAction(Product_detailsActivity.this).setPlatform(SHARE_MEDIA.WEIXIN)
						.setCallback(umShareListener)
						.withTitle(getResources().getString(R.string.share_title))
						.withText(desc).withTargetUrl(mainShopURL).withMedia(image)
						.share();
				break;
				
			case 5:
				sendMultiMessage(desc, shareBitmap, mainShopURL);
				break;
			default:
				break;
		}
	}

	/**
	 * A share that succeeds reports result 1 through completeShare; an error or a cancel reports
	 * result 2 through cancelShare. Each case also toasts the platform name.
	 */
	private UMShareListener umShareListener = new UMShareListener() {

		@Override
		public void onResult(SHARE_MEDIA platform) {
			completeShare();
			Toast.makeText(Product_detailsActivity.this, platform + "成功", Toast.LENGTH_SHORT)
					.show();
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			
			cancelShare();
			
			Toast.makeText(Product_detailsActivity.this, platform + "错误", Toast.LENGTH_SHORT)
					.show();
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			cancelShare();
			Toast.makeText(Product_detailsActivity.this, platform + "取消",  Toast.LENGTH_SHORT).show();
		}
	};
	
	private IWeiboShareAPI mWeiboShareAPI = null;

	/**
	 * 发送图文混合微博
	 */
	private void sendMultiMessage(String contenxt, Bitmap shareBitmap,
			String targetUrl) {
		// Packs text, image and webpage parts into one message; the transaction string comes from
		// the current time in milliseconds.
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

		weiboMessage.textObject = getTextObj(contenxt);
		weiboMessage.imageObject = getImageObj(shareBitmap);
		weiboMessage.mediaObject = getWebpageObj(contenxt, shareBitmap, targetUrl);

		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;

		// HomeActivity is started with the shop marker and share_id before the request is sent.
		Intent i = new Intent(Product_detailsActivity.this, HomeActivity.class);
		i.putExtra("shop", "shop");
		i.putExtra("share_id", share_id);
		startActivity(i);

		// 当前应用与微博应用之间的数据交互 。
		AuthInfo authInfo = new AuthInfo(
				Product_detailsActivity.this,
				"YOUR_WEIBO_APP_KEY",
				"http://www.shop.example/shop/unionlogin/sina/receive.php",
				"email,direct_messages_read,direct_messages_write,"
						+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
						+ "follow_app_official_microblog" + ","
						+ "invitation_write");

		// 检查当前授权信息，如果获取不到，返回空tokenStr，如果获取成功，则请求参数 SendMultiMessageToWeiboRequest
		Oauth2AccessToken accessToken = AccessTokenKeeper
				.readAccessToken(Product_detailsActivity.this);
		// Stays empty when no token is stored; otherwise it carries the saved token.
		String tokenStr = "";
		if (accessToken != null) {
			tokenStr = accessToken.getToken();
		}

		// onComplete replaces the stored token with the one returned in the bundle, so later
		// shares read the new token; cancel and error do nothing.
		WeiboAuthListener sendlistener = new WeiboAuthListener() {

			@Override
			public void onComplete(Bundle bundle) {
				// 隐式调用时，完成微博客户端的操作后，返回结果给第三方应用或从第三方微博应用切回到第三方应用，
				// 此时可使用用户授权信息，在第三方应用内发送请求
				Oauth2AccessToken newToken = Oauth2AccessToken
						.parseAccessToken(bundle);
				// 修改存储的token。
				AccessTokenKeeper.writeAccessToken(
						Product_detailsActivity.this, newToken);
			}
			@Override
			public void onCancel() {}
			@Override
			public void onWeiboException(WeiboException arg0) {}
		};

		mWeiboShareAPI.sendRequest(Product_detailsActivity.this, request,
				authInfo, tokenStr, sendlistener);
	}

	private BaseMediaObject getWebpageObj(String contenxt, Bitmap shareBitmap,
			String targetUrl) {

		WebpageObject mediaObject = new WebpageObject();

		// A fresh GUID for each webpage object.
		mediaObject.identify = Utility.generateGUID();
		mediaObject.title = getString(R.string.share_title);
		mediaObject.description = contenxt;
		mediaObject.setThumbImage(shareBitmap);
		mediaObject.actionUrl = targetUrl;
		mediaObject.defaultText = getString(R.string.share_title);

		return mediaObject;

	}

	private ImageObject getImageObj(Bitmap shareBitmap) {

		ImageObject imageObject = new ImageObject();
		imageObject.setImageObject(shareBitmap);

		return imageObject;
	}

	private TextObject getTextObj(String contenxt) {

		TextObject textObject = new TextObject();
		textObject.text = contenxt;

		return textObject;
	}

	
	/**
	 * 分享完成后通知服务器分享结果
	 */

	private void completeShare() {
		try {
			// Unlike the cart requests, this one is built without a context, and its parameters go
			// as a single JSON string under "param". result 1 means completed; it is posted and
			// the reply is only logged.
			ServiceRequest request = new ServiceRequest();
			request.setScope("wdz.shareresult.handleshare");
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("result", 1);
			params.put("share_id", share_id);
			request.putParams("param", JsonUtil.MapToJSON(params));

			Log.i("=完成分享请求参数=" + request.getParam());

			httpUtils = new HttpUtils(this);
			httpUtils.setHttpRequestURL();
			httpUtils.setHttpRequestParams(request);
			httpUtils.post(new ShareFlopHandle());

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Logs the server reply for both share reports and changes no UI.
	 */
	class ShareFlopHandle extends JsonHttpResponseHandler {

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			Log.i("=完成、取消response=" + response);

		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			Log.i("=完成、取消errorResponse=" + errorResponse);

		}

	}
	
	/**
	 * Same request as completeShare but with result 2; it is used for both errors and cancels.
	 */
	private void cancelShare() {
		try {

			ServiceRequest request = new ServiceRequest();
			request.setScope("wdz.shareresult.handleshare");
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("result", 2);
			params.put("share_id", share_id);
			request.putParams("param", JsonUtil.MapToJSON(params));

			Log.i("=取消分享请求参数=" + request.getParam());

			httpUtils = new HttpUtils(this);
			httpUtils.setHttpRequestURL();
			httpUtils.setHttpRequestParams(request);
			httpUtils.post(new ShareFlopHandle());

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	public void initAnimation() {

		// When the animation ends, the badge shows the updated HomeActivity.CartGoodsNumber and
		// the flying icon is hidden.
		animation = AnimationUtils.loadAnimation(this, R.anim.zd_cart_anim); 

		animation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				 redshopCount.setText(new StringBuilder().append(HomeActivity.CartGoodsNumber).toString());
				 redshopCount.setVisibility(View.VISIBLE);
				 cart_anim_icon.setVisibility(View.GONE);
			}
		});

	}

	
	@Override
	protected void onDestroy() {
		// Pairs with registerReceiver in onCreate; the Volley queue is stopped before the
		// superclass cleanup runs.
		unregisterReceiver(broadcastReceiver); 
		mQueue.stop();// 停止图片请求队列
		super.onDestroy();
	}
	
	/**
	 * Serves the fragments in fms by index; the page count is the size of fms, three here.
	 */
	class MyPagerAdapter extends FragmentPagerAdapter{

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

	    @Override
		public Fragment getItem(int arg0) {
			return fms.get(arg0);
		}

		@Override
		public int getCount() {
			return fms.size();
		}

	}

    /**
	 * 广播接收器
	 *
	 */
	private class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// PAGETWOISSHOW checks the comment tab and PAGEONEISSHOW checks the details tab;
			// checking a tab runs the radio group listener, which moves the pager.
			if(intent.getAction().equals("PAGETWOISSHOW")){
				esimatetv.setChecked(true);
			}
			if(intent.getAction().equals("PAGEONEISSHOW")){
				detailtv.setChecked(true);
			}
			
		}
	}

	/**
	 * Static, so it works on whichever screen last set helper, cart_anim_icon and imageLoader;
	 * before any onCreate has run these are null. An empty oneImgLink leaves the icon unchanged.
	 */
	public static void setImgMethod() {
		if(!TextUtils.isEmpty(helper.getString("oneImgLink"))){
			cart_anim_icon.setImageUrl(helper.getString("oneImgLink"), imageLoader);
		}
		
	}
}
