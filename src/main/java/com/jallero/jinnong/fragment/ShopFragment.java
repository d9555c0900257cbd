/*
 * Shows one product's detail page inside Product_detailsActivity and handles the taps on it.
 * onCreateView reads the product id from the host intent and requests goods.goods.detail. The
 * detail response handler fills the banner, prices, stock state, specs, promotions, combos and
 * comments, then calls likeCategory, whose handler fills the horizontal recommendation grid.
 * onClick sends the collection add or delete request, opens the combo and promotion popups, and
 * sends the combo add-to-cart request. The inner adapters read the fragment's lists (comboList,
 * SpecList, promotionList, commentsInfoList) directly, so the popups and grids only have data
 * after a successful detail response has rebuilt those lists.
 */
package com.jallero.jinnong.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.jallero.conf.Log;
import com.jallero.core.ServiceRequest;
import com.jallero.core.StoreHelper;
import com.jallero.jinnong.R;
import com.jallero.pages.LoginPage;
import com.jallero.shop.activitys.HomeActivity;
import com.jallero.shop.activitys.Product_detailsActivity;
import com.jallero.shop.activitys.layout.FlagTextView;
import com.jallero.shop.activitys.layout.MyGridView;
import com.jallero.shop.activitys.layout.MyListView;
import com.jallero.shop.activitys.util.MyProgressDialog;
import com.jallero.shop.http.HttpUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.jallero.trade.BrowserHistory;
import com.jallero.trade.Product;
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

public class ShopFragment extends Fragment implements OnClickListener
{
	private View view;
	private RequestQueue mQueue;
	private ImageLoader imageLoader;
	private StoreHelper helper;
	private LinearLayout Promotion_info;// 活动日用品的赛选信息
	private TextView combo_tv;
	

	private ScrollView shopFragmentScrollView;
	/**
	 * Holds the id of the product on the current page. It is read by the detail request, both
	 * collection requests and the browse-history record.
	 */
	public static int productID;
	/**
	 * Set from detail.twoPostID on each successful detail response, in the same statement that
	 * sets pageTwoPostID.
	 */
	public static int twoPostID;
	/** This page's own twoPostID, which its activity puts back in twoPostID when it is in front again. */
	public int pageTwoPostID;
	/**
	 * Banner image URLs, one per img_list entry of the detail response. Its length is the N in the
	 * "k/N" page counter, and only a length above 1 starts the auto-advance.
	 */
	private String[] bImages = null;
	private TextView price_money, product_collection;

	private ViewPager fm_viewPager;
	private TextView pageCount_tv;
	private MyListView shop_estimate_lv;
	private LinearLayout color_linearLayout;
	private LinearLayout combo_linear;
	private TextView down_base_line;
	private LinearLayout lookMore;// 查看更多评论
	int bigCategoryID;
	int midCategoryID;

	private TextView productName;// 商品的名称
	private TextView fruitRange;// 商品的口格
	private TextView salePrice;// 实售商品的金额
	private TextView marketPrice;// 市场价格
	private LinearLayout color_spce_layout;// 商品的不同规格

	private LinearLayout imgtxt_detail_linear;// 图文详情
	private TextView comment_number, comment_Percent, comment_num;
	/**
	 * Replaced only when a response carries a non-empty description; any other response leaves the
	 * earlier value in place.
	 */
	public static String detailUrl = "";// 图文详情的链接
	private FlagTextView limit_tv, cuxiao_tv;
	private FlagTextView manjian_tv;
	// 推荐商品的gridView
	private MyGridView heng_gridView;

	private StoreHelper storeHelper;
	private HttpUtils httpUtils;

	private Map<String, Object> gvMap;
	private List<Map<String, Object>> gvDataList;
	private GriViewAdapter gridViewAdapter;

	private Map<String, Object> commentMap;
	private CommentAdapter commentAdapter;
	public ArrayList<Map<String, Object>> commentsInfoList;

	private MyGridView standard_gridview;

	private MyGridView color_gridview;

	private Map<String, Object> standardMap;
	private List<Map<String, Object>> standardDataList;
	private StandardAdapter standardAdapter;
	private List<Map<String, Object>> SpecList;
	private List<Map<String, Object>> SpecSizeList;

	private Map<String, Object> colorMap;
	private List<Map<String, Object>> colorDataList;
	private ColorAdapter colorAdapter;
	private PopupWindow popWindow;
	private List<View> viewNumbelList;

	protected int currentCount;
	private Animation animation;
	/**
	 * True means the next tap on product_collection sends an add request; false means it sends a
	 * delete. The detail response sets it from is_collect, and only a code-200 reply from the add
	 * or delete request flips it.
	 */
	private boolean collectsingular = false;
	private Product_detailsActivity activity = new Product_detailsActivity();

	// 下列是套餐相关变量和控件
	private MyGridView combo_gridview;
	private ComboAdapter comboAdapter;
	private List<Map<String, Object>> comboList;
	private Map<String, Object> comboMap;
	private PopupWindow combo_pop;
	private NetworkImageView combo_ImageView;

	private TextView clickCombo_num, group_X, group_detail, cost_price;// 套装弹出框内动态set的数据
	// 商品数据结合
	private ListView comboListview;
	private ComboProductAdapter comboproductAdapter;
	private List<Map<String, Object>> combo_goodsList;
	private List<Map<String, Object>> comboProductList;

	private LinearLayout chacha_linear;
	private LinearLayout bottom_popView_linear;
	/**
	 * Stays -1 until a combo is tapped in the popup grid; setCombo_gvData and showComboPopWindow
	 * then use index 0 in its place.
	 */
	private int cmoboProductPosition;// 所点击的套餐在套餐集合中的位置
	/**
	 * Number of goods rows in the combo last shown in the popup. The cart-add handler adds this
	 * count to the cart badge when the server accepts the combo.
	 */
	private int comboGoodsNumber;
	private TextView combo_sure;
	private ArrayList<Map<String, Object>> promotionList;

	/**
	 * Lays out the horizontal recommendation grid by sizing the GridView wider than the screen and
	 * fixing the column count, so the items form at most two rows. The screen width comes from the
	 * host activity's display metrics.
	 */
	private void setGridview(List<Map<String, Object>> gvDataList)
	{
		int size = gvDataList.size();

		DisplayMetrics dm = new DisplayMetrics();
		Product_detailsActivity.instance.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int mainWidth = dm.widthPixels;// 获取到适配的最大宽度
		float density = dm.density;

		// Three items share the screen width minus 10 px. For example, on a 1080 px screen each
		// item is (1080 - 10) / 3 = 356 px.
		int itemWidth = (mainWidth - 10) / 3;

		LinearLayout.LayoutParams params;
		if (size < 7)
		{
			params = new LinearLayout.LayoutParams(mainWidth, LayoutParams.WRAP_CONTENT);
		}
		else
		{
			// (size - 1) / 2 + 1 is size / 2 rounded up, the number of columns needed to fit the
			// items in two rows. With 10 items on a 1080 px screen this gives 5 columns and a
			// width of (356 + 5) * 5 = 1805 px. With 7 items it gives 4 columns and 1444 px.
			params = new LinearLayout.LayoutParams((itemWidth + 5) * ((size - 1) / 2 + 1), LayoutParams.WRAP_CONTENT);
		}
		heng_gridView.setLayoutParams(params); // 设置GirdView布局参数,横向布局的关键
		heng_gridView.setColumnWidth(itemWidth); // 设置列表项宽
		heng_gridView.setHorizontalSpacing(5); // 设置列表项水平间距
		heng_gridView.setVerticalSpacing(5);// 设置列表项垂直间距
		heng_gridView.setPadding(20, 0, 0, 0);
		heng_gridView.setStretchMode(GridView.NO_STRETCH);
		if (size < 7)
		{

			heng_gridView.setNumColumns(3);
		}
		else
		{
			// This column count must match the one used for the width above. If it does not, items
			// wrap into a third row or leave empty space.
			heng_gridView.setNumColumns((size - 1) / 2 + 1); // 设置列表项数量
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		// A new Volley queue and image loader are created for each view, and onDestroyView stops
		// the queue again.
		mQueue = Volley.newRequestQueue(Product_detailsActivity.instance);
		imageLoader = new ImageLoader(mQueue, new BitmapCache());
		storeHelper = new StoreHelper(Product_detailsActivity.instance);
		view = inflater.inflate(R.layout.zd_shop_fragment, null);
		// Resets the combo selection so that a fresh view starts by showing the first combo.
		cmoboProductPosition = -1;
		// The views must be looked up before the detail request is sent, because the response
		// handler writes straight into these fields.
		initView();

		Intent ExtraIntent = Product_detailsActivity.instance.getIntent();
		// The id arrives as a String extra. Both this fragment's grid clicks and its combo-goods
		// clicks put it that way. If the extra is missing or empty, no detail request is made and
		// the page keeps its layout defaults. If it is not a decimal integer, parseInt throws.
		if (!(TextUtils.isEmpty(ExtraIntent.getStringExtra("productID"))))
		{
			// productID is static: each detail page sets it here and again when it comes back to
			// the front (Product_detailsActivity.onResume). The collection requests read it at send time.
			productID = Integer.parseInt(ExtraIntent.getStringExtra("productID"));
			Log.i("详情页拿到的商品id============" + productID);
			getPriductDetails();
		}

		return view;
	}

	/**
	 * Sends the goods.goods.detail request for the current productID, user, mall and mall area.
	 * getPriductDetailsJs handles the reply. A JSONException while the request is being built or
	 * sent is only printed.
	 */
	private void getPriductDetails()
	{
		try
		{
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("postID", productID);
			params.put("userId", LoginPage.getUserid(Product_detailsActivity.instance));
			params.put("mallID", storeHelper.getInteger("mallID"));
			params.put("mallareaID", storeHelper.getInteger("mallareaID"));

			ServiceRequest request = new ServiceRequest(Product_detailsActivity.instance);
			request.setScope("goods.goods.detail");

			request.setParam(params);
			httpUtils = new HttpUtils(Product_detailsActivity.instance);
			httpUtils.setHttpRequestURL();
			httpUtils.setHttpRequestParams(request);
			// Every request in this class follows the same steps in the same order: scope and
			// params are put on a ServiceRequest, then the URL is set, then the params, and then
			// get is called with the handler.
			httpUtils.get(new getPriductDetailsJs());
			Log.i("获取商品详情 请求参数==" + httpUtils.getHttpRequestParams());
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Requests recommendations in the same big and mid category as the current product. It relies
	 * on bigCategoryID and midCategoryID already being set, which is why the detail handler calls
	 * it only after reading them.
	 */
	public void likeCategory()
	{

		try
		{
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("bigCategoryID", bigCategoryID);
			params.put("midCategoryID", midCategoryID);
			params.put("mallID", storeHelper.getInteger("mallID"));
			params.put("mallareaID", storeHelper.getInteger("mallareaID"));
			// The server is asked for at most 10 items. setGridview therefore sizes the grid for
			// 10 or fewer, and above 6 items it uses five or fewer columns.
			params.put("limit", 10);
			ServiceRequest request = new ServiceRequest(Product_detailsActivity.instance);
			request.setParam(params);
			request.setScope("goods.goods.like");
			HttpUtils httpUtils = new HttpUtils(Product_detailsActivity.instance);
			httpUtils.setHttpRequestURL();
			httpUtils.setHttpRequestParams(request);
			httpUtils.get(new guessYouLike());
			Log.i("=======获取一级分类信息请求参数=======" + httpUtils.getHttpRequestParams());
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * Drives the banner auto-advance. Each 0x111 message moves to the next page and posts another
	 * 0x111 message 4 s later, so the loop runs until onDestroyView removes the pending message.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 0x111:
				// setCurrentItem is called with the next index on every tick. When the current
				// page is the last one, the ViewPager cannot move past it.
				fm_viewPager.setCurrentItem(fm_viewPager.getCurrentItem() + 1);
				handler.sendEmptyMessageDelayed(0x111, 4000);
				break;
			}
		};
	};
	/**
	 * Handles message 0x101 by sending the detail request again. Any other message is ignored.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 0x101:
				getPriductDetails();
				break;

			default:
				break;
			}
		};
	};

	/**
	 * Pager adapter over the inflated banner layouts. Each page view is its own key object, so
	 * isViewFromObject compares by identity.
	 */
	class BannerAdapter extends PagerAdapter
	{

		private List<View> mList;

		public BannerAdapter(List<View> mList)
		{
			this.mList = mList;
		}

		@Override
		public int getCount()
		{
			return mList.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1)
		{

			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			View view = mList.get(position);
			NetworkImageView imageView = (NetworkImageView) view.findViewById(R.id.imageView);
			// The image URL is taken from bImages at the same index. The list and the array are
			// built with the same length in the detail handler.
			imageView.setImageUrl(bImages[position % bImages.length], imageLoader);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);

			// The page view is added to the container here and removed in destroyItem. A view from
			// mList is therefore attached only while the ViewPager keeps that page alive.
			container.addView(view);

			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			container.removeView((View) object);
		}
	}

	/**
	 * Installs the page listener that flips the "k/N" counter when the page changes. The detail
	 * handler installs it only when there is more than one image.
	 */
	private void ControlAnimationchange()
	{
		fm_viewPager.setOnPageChangeListener(new OnPageChangeListener()
		{

			@Override
			public void onPageSelected(int arg0)
			{

				// Turns the zero-based page index into a one-based counter. For example, selecting
				// page index 2 of 5 images gives 2 % 5 + 1 = 3, shown as "3/5".
				currentCount = arg0 % bImages.length + 1;
				// Rotates 0 to 180 degrees around the counter's centre with a depth of 0, so the
				// camera never moves along z. The reverse flag only matters when a depth is given.
				final Rotate3dAnimation rotate3dAnimation = new Rotate3dAnimation(0, 180, pageCount_tv.getWidth() / 2, pageCount_tv.getHeight() / 2, 0, true);
				rotate3dAnimation.setDuration(400);
				rotate3dAnimation.setAnimationListener(new AnimationListener()
				{

					@Override
					public void onAnimationStart(Animation animation)
					{
						pageCount_tv.setTextColor(getResources().getColor(R.color.yellow));
					}

					@Override
					public void onAnimationRepeat(Animation animation)
					{

					}

					@Override
					public void onAnimationEnd(Animation animation)
					{
						// The new number is written only when the 400 ms flip ends. During the
						// flip the old number stays in the yellow colour, and afterwards the text
						// turns back to detail_blue.
						pageCount_tv.setText(String.valueOf(currentCount) + "/" + String.valueOf(bImages.length));
						pageCount_tv.setTextColor(getResources().getColor(R.color.detail_blue));
					}
				});
				pageCount_tv.startAnimation(rotate3dAnimation);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2)
			{
			}

			@Override
			public void onPageScrollStateChanged(int arg0)
			{
			}
		});
	}

	/**
	 * Rotates a view about the Y axis with android.graphics.Camera, optionally moving it along z
	 * at the same time. The rotation pivots on the centre point passed to the constructor, not on
	 * the view's own centre.
	 */
	public class Rotate3dAnimation extends Animation
	{
		private final float mFromDegrees;
		private final float mToDegrees;
		private final float mCenterX;
		private final float mCenterY;
		private final float mDepthZ;
		private final boolean mReverse;
		private Camera mCamera;

		public Rotate3dAnimation(float fromDegrees, float toDegrees, float centerX, float centerY, float depthZ, boolean reverse)
		{
			mFromDegrees = fromDegrees;
			mToDegrees = toDegrees;
			mCenterX = centerX;
			mCenterY = centerY;
			mDepthZ = depthZ;
			mReverse = reverse;
		}

		@Override
		public void initialize(int width, int height, int parentWidth, int parentHeight)
		{
			super.initialize(width, height, parentWidth, parentHeight);
			// The Camera is created in initialize, which the animation framework calls before the
			// first applyTransformation.
			mCamera = new Camera();
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t)
		{
			final float fromDegrees = mFromDegrees;
			// The angle is interpolated linearly from start to end. With 0 to 180 degrees, halfway
			// through (interpolatedTime 0.5) the view is at 90 degrees, edge-on.
			final float degrees = fromDegrees + (mToDegrees - fromDegrees) * interpolatedTime;	
			final float centerX = mCenterX;
			final float centerY = mCenterY;
			final Camera camera = mCamera;
			final Matrix matrix = t.getMatrix();
			camera.save();
			// With reverse set, the z offset grows from 0 to depthZ over the run; otherwise it
			// shrinks from depthZ to 0.
			if (mReverse)
			{
				camera.translate(0, 0, mDepthZ * interpolatedTime);
			}
			else
			{
				camera.translate(0, 0, mDepthZ * (1.0f - interpolatedTime));
			}
			camera.rotateY(degrees);
			camera.getMatrix(matrix);
			camera.restore();
			// Camera rotations pivot on the origin. Moving the matrix to (-centerX, -centerY)
			// first and back afterwards makes the rotation turn about the given centre.
			matrix.preTranslate(-centerX, -centerY);
			matrix.postTranslate(centerX, centerY);
			
		}
	}

	/**
	 * Looks up every view the response handlers and onClick use, and sets the click listeners on
	 * the rows that open popups, send broadcasts or toggle the collection.
	 */
	private void initView()
	{
		helper= new StoreHelper(Product_detailsActivity.instance) ;
		shopFragmentScrollView = (ScrollView) view.findViewById(R.id.shopFragmentScrollView);
		Promotion_info = (LinearLayout) view.findViewById(R.id.Promotion_info);// 活动日用品的赛选信息
		// View.setOnClickListener sets the view clickable again. With the listener registered
		// below, taps on this row still reach onClick.
		Promotion_info.setFocusable(false);
		Promotion_info.setFocusableInTouchMode(false);
		Promotion_info.setClickable(false);
		Promotion_info.setOnClickListener(this);
		fm_viewPager = (ViewPager) view.findViewById(R.id.fm_viewPager);
		pageCount_tv = (TextView) view.findViewById(R.id.pageCount_tv);// 当前图片的数量

		// 商品评论
		shop_estimate_lv = (MyListView) view.findViewById(R.id.shop_estimate_lv);
		color_linearLayout = (LinearLayout) view.findViewById(R.id.color_linearLayout);

		product_collection = (TextView) view.findViewById(R.id.product_collection);
		product_collection.setOnClickListener(this);
		// 商品有优惠的信息
		combo_linear = (LinearLayout) view.findViewById(R.id.combo_linear);

		combo_linear.setOnClickListener(this);
		down_base_line = (TextView) view.findViewById(R.id.down_base_line2);
		combo_tv = (TextView) view.findViewById(R.id.combo_tv);

		product_collection = (TextView) view.findViewById(R.id.product_collection);
		product_collection.setOnClickListener(this);
		lookMore = (LinearLayout) view.findViewById(R.id.lookMore);
		lookMore.setOnClickListener(this);

		// 商品标题的。产品kg，现价，成本
		productName = (TextView) view.findViewById(R.id.productName);
		fruitRange = (TextView) view.findViewById(R.id.fruitRange);
		salePrice = (TextView) view.findViewById(R.id.salePrice);
		marketPrice = (TextView) view.findViewById(R.id.marketPrice);
		// Strikes through the market price. It is shown only when it is higher than the sale
		// price.
		marketPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);// 设置一条横线
		color_spce_layout = (LinearLayout) view.findViewById(R.id.color_spce_layout);

		// 图文详情。。以及活动信息
		imgtxt_detail_linear = (LinearLayout) view.findViewById(R.id.imgtxt_detail_linear);
		imgtxt_detail_linear.setOnClickListener(this);

		// 商品有优惠的信息
		limit_tv = (FlagTextView) view.findViewById(R.id.limit_tv);
		cuxiao_tv = (FlagTextView) view.findViewById(R.id.cuxiao_tv);

		limit_tv.setTextSize(14);
		manjian_tv = (FlagTextView) view.findViewById(R.id.manjian_tv);
		// The flag on manjian_tv is fixed here and is not changed by any response handler.
		manjian_tv.setFlag("满减", "#ffffff", "#ffae2e", "#ffae2e");

		// 商品评论信息
		comment_number = (TextView) view.findViewById(R.id.comment_number);// 总评论人
		comment_num = (TextView) view.findViewById(R.id.comment_num);// 总评论人数
		comment_Percent = (TextView) view.findViewById(R.id.comment_Percent);// 好评率

		heng_gridView = (MyGridView) view.findViewById(R.id.heng_gridView);
		// Each recommendation item opens another detail page. The postID is passed as a String so
		// that onCreateView's getStringExtra reads it.
		heng_gridView.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Intent intent = new Intent(Product_detailsActivity.instance, Product_detailsActivity.class);
				// guessYouLikeList is the list the grid adapter was built from, so a position from
				// this grid indexes the same item.
				intent.putExtra("productID", guessYouLikeList.get(position).get("postID").toString());
				startActivity(intent);
			}
		});
		standard_gridview = (MyGridView) view.findViewById(R.id.standard_gridview);// 规格展示
		color_gridview = (MyGridView) view.findViewById(R.id.color_gridview);// 颜色展示

	}

	@Override
	public void onDestroyView()
	{
		// The banner stops advancing with its view; the next detail response starts it again.
		handler.removeMessages(0x111);
		// Stops this view's Volley queue, which onCreateView created. Image requests for the
		// banner and grids stop with it.
		mQueue.stop();
		super.onDestroyView();
	}

	/**
	 * Handles all click listeners this fragment registers, including those inside the combo popup
	 * (chacha_linear, combo_sure), by switching on the view id.
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.combo_linear:// 套餐弹出页信息
			// A new popup and set of views is built on every tap, and the combo fields are
			// reassigned to the new views.
			showComboPopWindow();
			int[] location = new int[2];
			v.getLocationOnScreen(location); // 获取控件在屏幕的位置
			combo_pop.showAtLocation(v, Gravity.NO_GRAVITY, 0, 0);

			break;
		case R.id.chacha_linear:// 套餐叉叉按钮
			if (combo_pop != null)
			{
				combo_pop.dismiss();
				// Clearing the field lets combo_sure skip the dismiss when the popup is already
				// closed.
				combo_pop = null;
			}
			break;

		case R.id.imgtxt_detail_linear:// 详情页的 图文详情
			// Only a broadcast with this action is sent; this fragment changes none of its own
			// views here.
			Product_detailsActivity.instance.sendBroadcast(new Intent("PAGEONEISSHOW"));
			break;

		case R.id.lookMore:// 获取更多评论
			Product_detailsActivity.instance.sendBroadcast(new Intent("PAGETWOISSHOW"));
			break;

		case R.id.product_collection:// 用户收藏
			// collectsingular true sends an add and false sends a delete. The icon and the flag
			// change only when the reply carries code 200.
			if (collectsingular)
			{
				requestCollectShopNerWork();
			}
			else
			{
				requestCancelCollectNetwork();
			}
			break;

		case R.id.Promotion_info:// 商品折扣信息

			// The promotion popup is inflated fresh on each tap. Its list reads promotionList,
			// which the last detail response filled.
			View promotion_pop_view = LayoutInflater.from(Product_detailsActivity.instance).inflate(R.layout.promotion_info_pop, null);
			LinearLayout whole_layout = (LinearLayout) promotion_pop_view.findViewById(R.id.whole_layout);

			DisplayMetrics metrics = new DisplayMetrics();
			Product_detailsActivity.instance.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			int screenHeight = metrics.heightPixels;
			// The content is forced to the full screen height from the display metrics.
			whole_layout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, screenHeight));

			popWindow = new PopupWindow(promotion_pop_view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
			popWindow.setSoftInputMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
			popWindow.setBackgroundDrawable(new ColorDrawable(0));
			popWindow.setOutsideTouchable(true);
			popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			popWindow.setAnimationStyle(R.style.popupAnimation);
			// An alpha of 210 of 255 lets the page show faintly through the dimmed area. A tap on
			// that area dismisses the popup, just like the close button.
			promotion_pop_view.findViewById(R.id.translucency_view).getBackground().setAlpha(210);

			promotion_pop_view.findViewById(R.id.translucency_view).setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					popWindow.dismiss();
				}
			});

			promotion_pop_view.findViewById(R.id.close_pop).setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					popWindow.dismiss();
				}
			});

			ListView promotion_listview = (ListView) promotion_pop_view.findViewById(R.id.promotion_listview);
			promotion_listview.setAdapter(new Promotion_info_Adapter());

			popWindow.showAtLocation(Product_detailsActivity.Bottom_view, Gravity.NO_GRAVITY, 0, 0);
			break;
		case R.id.combo_sure:// 添加套餐商品点击事件
			if (combo_pop != null)
			{
				combo_pop.dismiss();
				combo_pop = null;
			}

			// Stays 0 if no combo is marked, and 0 is then sent as productId.
			int promotion_id = 0;

			// Finds the combo marked isClick. The detail parse marks the first combo and a grid
			// tap marks exactly one, so one combo is picked.
			for (int i = 0; i < comboList.size(); i++)
			{
				if ((boolean) comboList.get(i).get("isClick"))
				{
					promotion_id = Integer.parseInt(comboList.get(i).get("promotion_id").toString());
				}
			}

			try
			{
				ServiceRequest request = new ServiceRequest(Product_detailsActivity.instance);
				request.setScope("cart.cart.add");

				Map<String, Object> map = new HashMap<String, Object>();
				// The whole combo is added as one unit: amount 1, with the combo's promotion_id as
				// productId and goodsType 2.
				map.put("amount", 1);
				map.put("productId", promotion_id);
				map.put("mallID", helper.getInteger("mallID"));
				map.put("mallareaID", helper.getInteger("mallareaID"));
				map.put("session_id", helper.getString("sessionId"));
				map.put("goodsType", 2);

				request.setParam(map);
				httpUtils = new HttpUtils(Product_detailsActivity.instance);
				httpUtils.setHttpRequestURL();
				httpUtils.setHttpRequestParams(request);
				httpUtils.get(new cartaddJson());
				Log.i("套装商品添加到购物车=====参数==============：" + httpUtils.getHttpRequestParams());

			}
			catch (Exception e1)
			{
				// 请求构建失败时不做处理
			}

			break;
		default:
			break;
		}
	}

	/**
	 * 取消商品收藏请求
	 */
	private void requestCancelCollectNetwork()
	{
		try
		{
			ServiceRequest request = new ServiceRequest(Product_detailsActivity.instance);
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("userId", LoginPage.getUserid(Product_detailsActivity.instance));
			params.put("postID", productID);
			params.put("delete_type", 1);
			// The id is also sent wrapped in brackets: productID 123 becomes "[123]". delete_type
			// 1 goes with it.
			params.put("post_id_str", "[" + productID + "]");
			params.put("mallareaID", storeHelper.getInteger("mallareaID"));
			request.setScope("customer.collection.delete");
			request.setParam(params);

			httpUtils = new HttpUtils(Product_detailsActivity.instance);
			httpUtils.setHttpRequestURL();
			httpUtils.setHttpRequestParams(request);
			httpUtils.get(new getCancelCollectJson());
			Log.i("取消收藏接口参数====params=====" + httpUtils.getHttpRequestParams());
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * 取消商品返回值
	 */
	class getCancelCollectJson extends JsonHttpResponseHandler
	{
		public void onSuccess(int statusCode, org.apache.http.Header[] headers, org.json.JSONObject response)
		{

			super.onSuccess(statusCode, headers, response);
			Log.i("取消收藏返回数据========response============" + response);
			try
			{
				// Only code 200 changes state. Any other code leaves the icon and collectsingular
				// as they were, and shows no message.
				if (response.getInt("code") == 200)
				{
					product_collection.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.zd_collection), null, null);
					Toast.makeText(Product_detailsActivity.instance, "取消成功", Toast.LENGTH_SHORT).show();
					// Once the delete succeeds, the next tap on the icon sends an add again.
					collectsingular = true;
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		};

	}

	/**
	 * 用户收藏商品请求
	 */
	private void requestCollectShopNerWork()
	{
		try
		{
			// Sends the add request with just postID and userId. Unlike the delete request, it
			// carries no mall area.
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("postID", productID);
			params.put("userId", LoginPage.getUserid(Product_detailsActivity.instance));
			ServiceRequest request = new ServiceRequest(Product_detailsActivity.instance);
			request.setScope("customer.collection.add");
			request.setParam(params);
			httpUtils = new HttpUtils(Product_detailsActivity.instance);
			httpUtils.setHttpRequestURL();
			httpUtils.setHttpRequestParams(request);
			httpUtils.get(new getCollectJson());
			Log.i("添加收藏接口参数====params=====" + httpUtils.getHttpRequestParams());
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 获取商品收藏返回值
	 * 
	 */
	class getCollectJson extends JsonHttpResponseHandler
	{
		public void onSuccess(int statusCode, org.apache.http.Header[] headers, org.json.JSONObject response)
		{

			super.onSuccess(statusCode, headers, response);
			Log.i("==========添加收藏返回数据===========response==========" + response);
			try
			{
				if (response.getInt("code") == 200)
				{
					product_collection.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.zd_collection_true), null, null);
					Toast.makeText(Product_detailsActivity.instance, "收藏成功", Toast.LENGTH_SHORT).show();
					// Once the add succeeds, the next tap on the icon sends a delete.
					collectsingular = false;
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		};

	}

	/**
	 * Grid of combo names in the popup. It reads the comboList field at each call, so after a new
	 * detail response it shows the rebuilt list.
	 */
	class ComboAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			return comboList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return comboList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			final ComboViewHolder holder;
			if (convertView == null)
			{
				holder = new ComboViewHolder();
				convertView = LayoutInflater.from(Product_detailsActivity.instance).inflate(R.layout.combo_gv_item, null);
				holder.comboCount = (TextView) convertView.findViewById(R.id.comboCount);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ComboViewHolder) convertView.getTag();
			}

			holder.comboCount.setText(comboList.get(position).get("group_name").toString());

			// The isClick flag decides the highlight: yellow for the chosen combo and white for
			// the rest. The grid click handler resets these flags and calls notifyDataSetChanged.
			if ((boolean) comboList.get(position).get("isClick"))
			{
				holder.comboCount.setBackgroundResource(R.drawable.yellow_btn_shape);
			}
			else
			{
				holder.comboCount.setBackgroundResource(R.drawable.white_btn_shape);
			}
			return convertView;
		}

		class ComboViewHolder
		{
			TextView comboCount;
		}
	}

	/**
	 * Rows of the goods inside one combo, built from that combo's combo_goodsList.
	 */
	class ComboProductAdapter extends BaseAdapter
	{
		private Context context;
		private List<Map<String, Object>> mList;

		public ComboProductAdapter(Context context, List<Map<String, Object>> mList)
		{
			this.context = context;
			this.mList = mList;
		}

		@Override
		public int getCount()
		{

			return mList.size();
		}

		@Override
		public Object getItem(int position)
		{

			return mList.get(position);
		}

		@Override
		public long getItemId(int position)
		{

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			final ComboProductViewHolder holder;
			if (convertView == null)
			{
				holder = new ComboProductViewHolder();
				convertView = LayoutInflater.from(Product_detailsActivity.instance).inflate(R.layout.combo_pop_listview_item, null);
				holder.combo_lv_image = (NetworkImageView) convertView.findViewById(R.id.combo_lv_image);
				holder.combo_lv_name = (TextView) convertView.findViewById(R.id.combo_lv_name);
				holder.combo_lv_count = (TextView) convertView.findViewById(R.id.combo_lv_count);
				holder.combo_lv_price = (TextView) convertView.findViewById(R.id.combo_lv_price);
				holder.combo_lv_arrows = (TextView) convertView.findViewById(R.id.combo_lv_arrows);

				convertView.setTag(holder);
			}
			else
			{
				holder = (ComboProductViewHolder) convertView.getTag();

			}
			holder.combo_lv_image.setImageUrl(mList.get(position).get("img_link").toString(), imageLoader);
			holder.combo_lv_name.setText(mList.get(position).get("goodsName").toString());
			// The amount is shown with an "x" prefix and the price with "¥", so an amount of 2 at
			// 9.90 reads "x2" and "¥9.90".
			holder.combo_lv_count.setText("x" + mList.get(position).get("goods_amount").toString());
			holder.combo_lv_price.setText("¥" + mList.get(position).get("salePrice").toString());

			return convertView;

		}

		class ComboProductViewHolder
		{
			NetworkImageView combo_lv_image;
			TextView combo_lv_name;
			TextView combo_lv_count;
			TextView combo_lv_price;
			TextView combo_lv_arrows;
		}

	}

	/**
	 * Fills the popup's goods list and main image from the chosen combo, or from the first combo
	 * when none has been tapped. It also installs the click handlers for the goods list and the
	 * combo grid.
	 */
	private void setCombo_gvData()
	{

		if (cmoboProductPosition != -1)
		{
			comboProductList = (List<Map<String, Object>>) comboList.get(cmoboProductPosition).get("combo_goodsList");
			combo_ImageView.setImageUrl(comboProductList.get(0).get("img_link").toString(), imageLoader);
			comboproductAdapter = new ComboProductAdapter(Product_detailsActivity.instance, comboProductList);
			// The goods count of the shown combo is recorded so that a later cart add can increase
			// the badge by that count.
			comboGoodsNumber = comboProductList.size();
			comboListview.setAdapter(comboproductAdapter);

		}
		else
		{
			comboProductList = (List<Map<String, Object>>) comboList.get(0).get("combo_goodsList");
			combo_ImageView.setImageUrl(comboProductList.get(0).get("img_link").toString(), imageLoader);
			if (comboProductList.size() > 0)
			{
				comboproductAdapter = new ComboProductAdapter(Product_detailsActivity.instance, comboProductList);
				comboGoodsNumber = comboProductList.size();
				comboListview.setAdapter(comboproductAdapter);
			}

		}

		// 套餐商品listview 点击商品去详情页面
		comboListview.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Map<String, Object> map = (Map<String, Object>) parent.getItemAtPosition(position);
				Intent intent = new Intent(Product_detailsActivity.instance, Product_detailsActivity.class);
				// The combo goods map stores the goods' postID under the key productID, which is
				// read here and passed as a String extra.
				intent.putExtra("productID", map.get("productID").toString());
				startActivity(intent);
			}
		});

		// group_X, group_detail, price_money and cost_price are looked up in showComboPopWindow
		// after this method returns. The handler reads them only on a tap, after that lookup.
		combo_gridview.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Map<String, Object> clickComboItem = (Map<String, Object>) parent.getItemAtPosition(position);// 获取到点击的套装信息
				// The popup shows this combo again when it is reopened.
				cmoboProductPosition = position;

				// Exactly one combo ends up with isClick true. combo_sure uses that flag to choose
				// the promotion_id.
				for (int i = 0; i < comboList.size(); i++)
				{
					if (i == position)
					{
						comboList.get(i).put("isClick", true);
					}
					else
					{
						comboList.get(i).put("isClick", false);
					}

				}

				clickComboItem.get("");

				// Redraws the grid so that the highlight moves to the tapped combo.
				comboAdapter.notifyDataSetChanged();

				// The header, price and savings text are refreshed from the tapped combo. For
				// example, a group_minus_price of 5 shows as "立省¥5".
				clickCombo_num.setText(clickComboItem.get("group_name").toString());
				group_X.setText(clickComboItem.get("group_name").toString());
				group_detail.setText(clickComboItem.get("goods_name").toString());
				price_money.setText(clickComboItem.get("group_privilege_price").toString());
				cost_price.setText("立省¥" + clickComboItem.get("group_minus_price").toString());

				comboProductList = (List<Map<String, Object>>) clickComboItem.get("combo_goodsList");

				// The goods list and image are replaced only when the tapped combo has goods; with
				// none, the previous combo's rows stay.
				if (comboProductList.size() > 0)
				{
					combo_ImageView.setImageUrl(comboProductList.get(0).get("img_link").toString(), imageLoader);
					comboproductAdapter = new ComboProductAdapter(Product_detailsActivity.instance, comboProductList);
					comboGoodsNumber = comboProductList.size();
					comboListview.setAdapter(comboproductAdapter);
				}

			}
		});
	}

	// 套餐包的pop界面
	private void showComboPopWindow()
	{
		// Builds the full-screen combo popup and binds it to the current comboList. It is only
		// reachable from combo_linear, which the detail handler shows only when comboList is
		// non-empty.
		View combo_pop_View = LayoutInflater.from(Product_detailsActivity.instance).inflate(R.layout.combo_pop_view, null);

		bottom_popView_linear = (LinearLayout) combo_pop_View.findViewById(R.id.bottom_popView);
		DisplayMetrics metrics = new DisplayMetrics();
		Product_detailsActivity.instance.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int screenHeight = metrics.heightPixels;
		// The bottom panel takes two thirds of the screen height, for example 1280 px on a 1920 px
		// screen.
		bottom_popView_linear.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, screenHeight * 2 / 3));

		LinearLayout combo_pop_view = (LinearLayout) combo_pop_View.findViewById(R.id.combo_pop_view);
		// Both the backdrop and the strip above the panel are dimmed to alpha 210 of 255.
		combo_pop_view.getBackground().setAlpha(210);

		TextView transView = (TextView) combo_pop_View.findViewById(R.id.transView);
		transView.getBackground().setAlpha(210);

		// The focusable flag lets the popup take touches and the back key, and the transparent
		// background lets outside touches close it.
		combo_pop = new PopupWindow(combo_pop_View, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		combo_pop.setSoftInputMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
		combo_pop.setBackgroundDrawable(new ColorDrawable(0));
		combo_pop.setOutsideTouchable(true);
		combo_pop.setAnimationStyle(R.style.popupAnimation);

		/**
		 * 这里是需要动态设置的数据
		 */
		combo_ImageView = (NetworkImageView) combo_pop_View.findViewById(R.id.combo_ImageView);
		clickCombo_num = (TextView) combo_pop_View.findViewById(R.id.clickCombo_num);
		chacha_linear = (LinearLayout) combo_pop_View.findViewById(R.id.chacha_linear);
		chacha_linear.setOnClickListener(this);

		combo_gridview = (MyGridView) combo_pop_View.findViewById(R.id.combo_gridview);
		comboAdapter = new ComboAdapter();
		combo_gridview.setAdapter(comboAdapter);

		comboListview = (ListView) combo_pop_View.findViewById(R.id.comboListview);
		// setCombo_gvData needs combo_ImageView, comboListview and combo_gridview, all of which
		// are found above. The header text views below are looked up afterwards.
		setCombo_gvData();
		group_X = (TextView) combo_pop_View.findViewById(R.id.group_X);
		group_detail = (TextView) combo_pop_View.findViewById(R.id.group_detail);

		// The chosen combo, the first until another is tapped, fills the header as it does the
		// goods.
		Map<String, Object> chosenCombo = comboList.get(cmoboProductPosition != -1 ? cmoboProductPosition : 0);
		// When the popup opens, a ":" is added after the group name; the grid click handler writes
		// the name without it.
		group_X.setText(chosenCombo.get("group_name").toString() + ":");
		group_detail.setText(chosenCombo.get("goods_name").toString());
		price_money = (TextView) combo_pop_View.findViewById(R.id.price_money);
		price_money.setText(chosenCombo.get("group_privilege_price").toString());
		cost_price = (TextView) combo_pop_View.findViewById(R.id.cost_price);
		cost_price.setText("立省¥" + chosenCombo.get("group_minus_price").toString());

		combo_sure = (TextView) combo_pop_View.findViewById(R.id.combo_sure);
		combo_sure.setOnClickListener(this);
	}

	/**
	 * dp 转换为 px
	 * 
	 * @param context
	 * @param dpValue
	 * @return
	 */
	public static int dip2px(Context context, float dpValue)
	{
		final float scale = context.getResources().getDisplayMetrics().density;
		// Multiplies by the screen density and adds 0.5 before truncating, which rounds to the
		// nearest pixel for positive values. For example, 10 dp at density 3.0 gives 30.5, which
		// becomes 30 px, and 5 dp at density 1.5 gives 8 px.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Rows of the promotion popup, one per promotionList entry. Each row shows the promotion name
	 * as a coloured flag and the remark beside it.
	 */
	private class Promotion_info_Adapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			return promotionList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return promotionList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Inflates a new row on every call without reusing convertView.
			View view = LayoutInflater.from(Product_detailsActivity.instance).inflate(R.layout.promotion_poplist_item, null);

			FlagTextView tag_tv = (FlagTextView) view.findViewById(R.id.tag_tv);
			tag_tv.setFlag("", "#ffffff", "#e84d4b", "#e84d4b");
			tag_tv.setTextSize(14);
			TextView promotioninfo_tv = (TextView) view.findViewById(R.id.promotioninfo_tv);
			// This second setFlag call replaces the blank flag set above with the promotion's
			// name, using its colour for both colour arguments.
			tag_tv.setFlag(promotionList.get(position).get("promotion_name").toString(), "#ffffff", promotionList.get(position).get("color").toString(), promotionList.get(position).get("color").toString());
			promotioninfo_tv.setText(promotionList.get(position).get("remark").toString());

			return view;
		}

	}

	/**
	 * Rows of the comments shown on the detail page. It reads commentsInfoList, which the detail
	 * handler rebuilds before setting this adapter.
	 */
	class CommentAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			return commentsInfoList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return commentsInfoList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			final ViewHolder holder;
			if (convertView == null)
			{
				holder = new ViewHolder();
				convertView = LayoutInflater.from(Product_detailsActivity.instance).inflate(R.layout.zd_estimate_lvitem, null);
				holder.commentName = (TextView) convertView.findViewById(R.id.commentName);
				holder.commentTime = (TextView) convertView.findViewById(R.id.commentTime);
				holder.one_start = (ImageView) convertView.findViewById(R.id.one_start);
				holder.two_start = (ImageView) convertView.findViewById(R.id.two_start);
				holder.three_start = (ImageView) convertView.findViewById(R.id.three_start);
				holder.four_start = (ImageView) convertView.findViewById(R.id.four_start);
				holder.five_start = (ImageView) convertView.findViewById(R.id.five_start);
				holder.comment_tv = (TextView) convertView.findViewById(R.id.comment_tv);
				holder.lv_item_division = (TextView) convertView.findViewById(R.id.lv_item_division);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			holder.commentName.setText(commentsInfoList.get(position).get("userName").toString());
			holder.commentTime.setText(commentsInfoList.get(position).get("time").toString());

			// commentLevel 5, 4, 3 and 2 light that many stars from the left, and the rest show
			// the bad-star image. For example, level 3 gives three good stars and two bad ones.
			if (Integer.valueOf(commentsInfoList.get(position).get("commentLevel").toString()) == 5)
			{
				holder.one_start.setImageResource(R.drawable.zd_goodesimate);
				holder.two_start.setImageResource(R.drawable.zd_goodesimate);
				holder.three_start.setImageResource(R.drawable.zd_goodesimate);
				holder.four_start.setImageResource(R.drawable.zd_goodesimate);
				holder.five_start.setImageResource(R.drawable.zd_goodesimate);
			}
			else if (Integer.valueOf(commentsInfoList.get(position).get("commentLevel").toString()) == 4)
			{
				holder.one_start.setImageResource(R.drawable.zd_goodesimate);
				holder.two_start.setImageResource(R.drawable.zd_goodesimate);
				holder.three_start.setImageResource(R.drawable.zd_goodesimate);
				holder.four_start.setImageResource(R.drawable.zd_goodesimate);
				holder.five_start.setImageResource(R.drawable.zd_badesimate);
			}
			else if (Integer.valueOf(commentsInfoList.get(position).get("commentLevel").toString()) == 3)
			{
				holder.one_start.setImageResource(R.drawable.zd_goodesimate);
				holder.two_start.setImageResource(R.drawable.zd_goodesimate);
				holder.three_start.setImageResource(R.drawable.zd_goodesimate);
				holder.four_start.setImageResource(R.drawable.zd_badesimate);
				holder.five_start.setImageResource(R.drawable.zd_badesimate);
			}
			else if (Integer.valueOf(commentsInfoList.get(position).get("commentLevel").toString()) == 2)
			{
				holder.one_start.setImageResource(R.drawable.zd_goodesimate);
				holder.two_start.setImageResource(R.drawable.zd_goodesimate);
				holder.three_start.setImageResource(R.drawable.zd_badesimate);
				holder.four_start.setImageResource(R.drawable.zd_badesimate);
				holder.five_start.setImageResource(R.drawable.zd_badesimate);
			}
			else
			{
				// Every other level, including 1, 0 or anything above 5, shows exactly one good
				// star.
				holder.one_start.setImageResource(R.drawable.zd_goodesimate);
				holder.two_start.setImageResource(R.drawable.zd_badesimate);
				holder.three_start.setImageResource(R.drawable.zd_badesimate);
				holder.four_start.setImageResource(R.drawable.zd_badesimate);
				holder.five_start.setImageResource(R.drawable.zd_badesimate);
			}

			holder.comment_tv.setText(commentsInfoList.get(position).get("info").toString());

			return convertView;
		}

		class ViewHolder
		{
			TextView commentName;
			TextView commentTime;
			ImageView one_start;
			ImageView two_start;
			ImageView three_start;
			ImageView four_start;
			ImageView five_start;
			TextView comment_tv;
			TextView lv_item_division;
		}
	}

	/**
	 * Cells of the recommendation grid: image, name and price, taken from the list it was given.
	 */
	class GriViewAdapter extends BaseAdapter
	{
		private Context context;
		private List<Map<String, Object>> mList;

		public GriViewAdapter(Context context, List<Map<String, Object>> mList)
		{
			this.context = context;
			this.mList = mList;
		}

		@Override
		public int getCount()
		{

			return mList.size();
		}

		@Override
		public Object getItem(int position)
		{

			return mList.get(position);
		}

		@Override
		public long getItemId(int position)
		{

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{

			final ViewHolder holder;
			if (convertView == null)
			{
				holder = new ViewHolder();
				convertView = LayoutInflater.from(Product_detailsActivity.instance).inflate(R.layout.zd_esimate_gvitem, null);
				holder.gv_image = (NetworkImageView) convertView.findViewById(R.id.gv_image);
				holder.gv_text = (TextView) convertView.findViewById(R.id.gv_text);
				holder.gv_price = (TextView) convertView.findViewById(R.id.gv_price);

				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();

			}
			holder.gv_image.setImageUrl(mList.get(position).get("img_link").toString(), imageLoader);
			holder.gv_text.setText(mList.get(position).get("goodsName").toString());
			// The salePrice key holds the item's price field, because the recommendation parser
			// stores it under salePrice.
			holder.gv_price.setText("¥" + mList.get(position).get("salePrice").toString());

			return convertView;
		}

		class ViewHolder
		{
			NetworkImageView gv_image;
			TextView gv_text;
			TextView gv_price;
		}
	}

	/**
	 * Grid of product specs. It reads SpecList, the list the last detail response built.
	 */
	class StandardAdapter extends BaseAdapter
	{
		private int selectPosition = -1;

		@Override
		public int getCount()
		{

			return SpecList.size();
		}

		@Override
		public Object getItem(int position)
		{

			return SpecList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			final StandardViewHolder holder;
			if (convertView == null)
			{
				holder = new StandardViewHolder();
				convertView = LayoutInflater.from(Product_detailsActivity.instance).inflate(R.layout.zd_shop_standard_gv_item, null);
				holder.gv_item_tv = (TextView) convertView.findViewById(R.id.gv_item_tv);
				convertView.setTag(holder);
			}
			else
			{
				holder = (StandardViewHolder) convertView.getTag();
			}

			holder.gv_item_tv.setText(SpecList.get(position).get("specName").toString());
			// The spec whose default flag is true is highlighted in red. When that spec has sizes,
			// drawing it also puts a new ColorAdapter on color_gridview.
			if ((boolean) SpecList.get(position).get("default"))
			{
				holder.gv_item_tv.setBackgroundResource(R.drawable.zd_detailstandard_shape);
				holder.gv_item_tv.setTextColor(getResources().getColor(R.color.detail_price_red));
				// The size grid is therefore set as a side effect of drawing the default spec, and
				// it is set again each time that cell is redrawn.
				List<Map<String, Object>> size = (List<Map<String, Object>>) SpecList.get(position).get("size");
				if (size.size() > 0)
				{
					// 设置颜色的gridView
					color_gridview.setAdapter(new ColorAdapter(Product_detailsActivity.instance, size));
				}

			}
			else
			{
				holder.gv_item_tv.setBackgroundResource(R.drawable.zd_detail_false_shape);
				holder.gv_item_tv.setTextColor(getResources().getColor(R.color.black));
			}

			return convertView;
		}

		class StandardViewHolder
		{
			TextView gv_item_tv;
		}
	}

	/**
	 * Cells of one spec's sizes. The cell whose default flag is true is highlighted.
	 */
	class ColorAdapter extends BaseAdapter
	{
		private Context context;
		private List<Map<String, Object>> mList;

		public ColorAdapter(Context context, List<Map<String, Object>> mList)
		{
			this.context = context;
			this.mList = mList;
		}

		@Override
		public int getCount()
		{

			return mList.size();
		}

		@Override
		public Object getItem(int position)
		{

			return mList.get(position);
		}

		@Override
		public long getItemId(int position)
		{

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			final ColorViewHoler holder;
			if (convertView == null)
			{
				holder = new ColorViewHoler();
				convertView = LayoutInflater.from(Product_detailsActivity.instance).inflate(R.layout.zd_shop_detail_color_gv_item, null);
				holder.detail_color = (TextView) convertView.findViewById(R.id.detail_color);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ColorViewHoler) convertView.getTag();
			}

			// The default flag is a Boolean from the response; it is unboxed here, so every size
			// map must carry it.
			if ((boolean) mList.get(position).get("default"))
			{
				holder.detail_color.setBackgroundResource(R.drawable.zd_detailstandard_shape);
				holder.detail_color.setTextColor(getResources().getColor(R.color.detail_price_red));
			}
			else
			{

				holder.detail_color.setBackgroundResource(R.drawable.zd_detail_false_shape);
				holder.detail_color.setTextColor(getResources().getColor(R.color.black));
			}

			holder.detail_color.setText(mList.get(position).get("sizeName").toString());

			return convertView;
		}

		class ColorViewHoler
		{
			TextView detail_color;
		}
	}

	/**
	 * Handles the product detail response. The parsing runs in one fixed order: collection state,
	 * combos, spec flag, banner, stock, name and history, description, prices, categories and
	 * recommendations, specs, promotions, and comments.
	 */
	private class getPriductDetailsJs extends JsonHttpResponseHandler
	{

		@Override
		public void onStart()
		{
			super.onStart();
			// The progress dialog belongs to the host activity and is shared. It is shown only
			// when it is not already visible, and onFinish dismisses it on success and on failure.
			if (!Product_detailsActivity.myProgressDialog.isShowing())
			{
				Product_detailsActivity.myProgressDialog.show();
			}
		}

		@Override
		public void onFinish()
		{
			super.onFinish();
			Product_detailsActivity.myProgressDialog.dismiss();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response)
		{
			super.onSuccess(statusCode, headers, response);
			Log.i("获取商品详情 请求=response=" + response);

			try
			{
				// Any code other than 200 leaves the page unchanged. A JSONException at any step
				// stops the rest of the parsing, so the sections after that step keep their
				// previous state.
				if (response.getInt("code") == 200)
				{
					JSONObject data = response.getJSONObject("data");
					// is_collect 1 means the product is already collected: the filled icon is
					// shown and the next tap sends a delete. Any other value shows the empty icon,
					// and the next tap sends an add.
					if (data.has("is_collect"))
					{
						int is_collect = data.getInt("is_collect");
						if (is_collect == 1)
						{
							product_collection.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.zd_collection_true), null, null);
							collectsingular = false;
						}
						else
						{
							product_collection.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.zd_collection), null, null);
							collectsingular = true;
						}
					}

					// 商品详情套餐的信息
					comboList = new ArrayList<Map<String, Object>>();
					// comboList is replaced before it is filled, so a response without
					// goods_package leaves it empty and hides the combo row.
					if (data.has("goods_package"))
					{
						JSONArray goods_package_Ary = data.getJSONArray("goods_package");

						for (int i = 0; i < goods_package_Ary.length(); i++)
						{
							JSONObject goods_package_Obj = goods_package_Ary.getJSONObject(i);

							Map<String, Object> promotion_Map = new HashMap<String, Object>();
							JSONObject promotion_Obj = goods_package_Obj.getJSONObject("promotion");
							String group_privilege_price = promotion_Obj.getString("group_privilege_price");
							promotion_Map.put("group_privilege_price", group_privilege_price);

							String group_minus_price = promotion_Obj.getString("group_minus_price");
							promotion_Map.put("group_minus_price", group_minus_price);
							String group_name = promotion_Obj.getString("group_name");
							promotion_Map.put("group_name", group_name);
							String goods_name = promotion_Obj.getString("goods_name");
							promotion_Map.put("goods_name", goods_name);

							promotion_Map.put("promotion_id", promotion_Obj.getInt("promotion_id"));

							// Only the first combo starts out marked, matching the index 0 that
							// the popup uses before any tap.
							if (i == 0)
							{
								promotion_Map.put("isClick", true);
							}
							else
							{
								promotion_Map.put("isClick", false);
							}

							JSONArray goods_Ary = goods_package_Obj.getJSONArray("goods");
							// Each combo gets its own new list of goods, stored in its map under
							// combo_goodsList.
							combo_goodsList = new ArrayList<Map<String, Object>>();
							for (int j = 0; j < goods_Ary.length(); j++)
							{
								Map<String, Object> goods_Map = new HashMap<String, Object>();
								JSONObject goods_Obj = goods_Ary.getJSONObject(j);
								// The goods' postID is stored under the key productID, which the
								// combo goods click handler reads.
								goods_Map.put("productID", goods_Obj.getInt("postID"));
								String img_link = goods_Obj.getString("img_link");
								goods_Map.put("img_link", img_link);
								String goodsName = goods_Obj.getString("goodsName");
								goods_Map.put("goodsName", goodsName);
								String salePrice = goods_Obj.getString("salePrice");
								goods_Map.put("salePrice", salePrice);
								String goods_amount = goods_Obj.getString("goods_amount");
								goods_Map.put("goods_amount", goods_amount);

								combo_goodsList.add(goods_Map);
							}

							promotion_Map.put("combo_goodsList", combo_goodsList);
							comboList.add(promotion_Map);
						}

					}

					Log.i("套餐集合List==================================" + comboList.size());
					// The combo entry row is shown only when at least one combo was parsed.
					if (comboList.size() > 0)
					{
						combo_linear.setVisibility(View.VISIBLE);
					}
					else
					{
						combo_linear.setVisibility(View.GONE);
					}

					// 商品详情得知是否存在多重规格
					int is_multiple_spec = data.getInt("is_multiple_spec");
					// The spec and colour section is shown only when is_multiple_spec is 1.
					if (is_multiple_spec == 1)
					{
						color_spce_layout.setVisibility(View.VISIBLE);
					}
					else
					{
						color_spce_layout.setVisibility(View.GONE);
					}

					JSONArray img_list = data.getJSONArray("img_list");
					bImages = new String[img_list.length()];

					// 轮旋图片的添加

					// 图片数量控制
					viewNumbelList = new ArrayList<View>();

					// One page layout is inflated per image, so the adapter's list and bImages
					// have the same length.
					for (int i = 0; i < img_list.length(); i++)
					{
						RelativeLayout layout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.shop_detail_viewpage_item, null);
						viewNumbelList.add(layout);
					}

					for (int i = 0; i < img_list.length(); i++)
					{
						bImages[i] = img_list.getString(i);
					}
					// A new adapter replaces the old one, and the counter starts at "1/N". For
					// example, with 4 images it reads "1/4".
					fm_viewPager.setAdapter(new BannerAdapter(viewNumbelList));
					pageCount_tv.setText("1/" + String.valueOf(bImages.length));
					// With one image there is no auto-advance and no flip listener, so the counter
					// stays at "1/1".
					if (bImages.length > 1)
					{
						handler.sendEmptyMessageDelayed(0x111, 4000);
						ControlAnimationchange();
					}

					JSONObject detail = data.getJSONObject("detail");
					int enableSaleAmount = detail.getInt("enableSaleAmount");
					// An available amount of 0 or below shows the out-of-stock panel, makes the
					// add and subtract buttons unclickable, and sets the count to 0.
					if (enableSaleAmount <= 0)
					{
						Product_detailsActivity.buhuo_linearLayout.setVisibility(View.VISIBLE);
						Product_detailsActivity.havehuo_linearLayout.setVisibility(View.GONE);

						Product_detailsActivity.shopAdd_reletive.setClickable(false);
						Product_detailsActivity.subtract_relative.setClickable(false);

						Product_detailsActivity.shopCount.setText("0");

					}
					else
					{
						Product_detailsActivity.buhuo_linearLayout.setVisibility(View.GONE);
						Product_detailsActivity.havehuo_linearLayout.setVisibility(View.VISIBLE);
					}
					productName.setText(detail.getString("goodsName"));// 商品名称
					// 记录浏览历史
					Product browsed = new Product();
					// A browse-history entry is written on every successful load, with the id,
					// name and banner images.
					browsed.setProductId(productID);
					browsed.setProductName(detail.getString("goodsName"));
					browsed.setDisplayAlbum(bImages);
					new BrowserHistory(Product_detailsActivity.instance).addBrowerHistory(browsed);
					// detailUrl is assigned before ShopDetailFragment.detailWebview() is called.
					// An empty description calls null_detailUrl() instead.
					if (detail.getString("description") != "" && !TextUtils.isEmpty(detail.getString("description")))
					{
						detailUrl = detail.getString("description");
						ShopDetailFragment.detailWebview();
					}
					else
					{
						ShopDetailFragment.null_detailUrl();
					}

					salePrice.setText(detail.getString("salePrice"));// 商品售价
					// The struck-through market price is shown only when it is strictly higher
					// than the sale price. For example, 12.5 against 9.9 shows "¥12.5", and equal
					// prices hide it.
					if (Float.parseFloat((detail.getString("marketPrice").toString())) > Float.parseFloat((detail.getString("salePrice").toString())))
					{
						marketPrice.setVisibility(View.VISIBLE);
						marketPrice.setText("¥" + detail.getString("marketPrice"));// 市场价格
					}
					else
					{
						marketPrice.setVisibility(View.GONE);
					}

					// 获取到一级分类的数值
					bigCategoryID = detail.getInt("bigCategoryID");
					midCategoryID = detail.getInt("midCategoryID");
					// Both the shared static field and this page's own field take the value from
					// the same response.
					twoPostID = pageTwoPostID = detail.getInt("twoPostID");
					Log.i("bidCategoryID------------------------------->" + bigCategoryID);
					Log.i("midCategoryID------------------------------->" + midCategoryID);
					// This call must come after the two category ids are set, because likeCategory
					// sends them.
					likeCategory();

					// 获取到商品的规格
					JSONArray spec = data.getJSONArray("spec");
					// SpecList is rebuilt, and each spec carries its own list of sizes under the
					// key size.
					SpecList = new ArrayList<Map<String, Object>>();
					for (int i = 0; i < spec.length(); i++)
					{
						JSONObject specObject = spec.getJSONObject(i);
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("postID", specObject.getInt("postID"));
						map.put("specName", specObject.getString("specName"));
						map.put("img_link", specObject.getString("img_link"));
						// The first spec's image link is stored under oneImgLink before
						// Product_detailsActivity.setImgMethod() is called.
						if (i == 0)
						{
							storeHelper.setString("oneImgLink", specObject.getString("img_link"));
							Product_detailsActivity.setImgMethod();
						}
						map.put("default", specObject.getBoolean("default"));
						SpecSizeList = new ArrayList<Map<String, Object>>();
						JSONArray sizeArray = specObject.getJSONArray("size");
						for (int j = 0; j < sizeArray.length(); j++)
						{
							Map<String, Object> sizemap = new HashMap<String, Object>();
							JSONObject sizeObject = sizeArray.getJSONObject(j);
							sizemap.put("sizeName", sizeObject.getString("sizeName"));
							sizemap.put("postID", sizeObject.getInt("postID"));
							sizemap.put("salePrice", sizeObject.getString("salePrice"));
							sizemap.put("default", sizeObject.getBoolean("default"));
							sizemap.put("price", sizeObject.getString("price"));
							SpecSizeList.add(sizemap);
						}
						map.put("size", SpecSizeList);
						SpecList.add(map);
					}
					// When the first spec's name is the literal 默认, the colour row is hidden;
					// otherwise it is shown.
					if (SpecList.get(0).get("specName").toString().equals("默认"))
					{
						// 颜色为默认的商品展示祥情的tab样式
						color_linearLayout.setVisibility(View.GONE);
					}
					else
					{
						color_linearLayout.setVisibility(View.VISIBLE);
					}
					// The spec grid gets a new adapter only when there is at least one spec.
					if (SpecList.size() > 0)
					{
						standard_gridview.setAdapter(new StandardAdapter());
					}

					// 判断是否活动商品
					JSONArray promotion = data.getJSONArray("promotion");

					// promotionList is replaced on every response, so the promotion popup always
					// lists this product's promotions.
					promotionList = new ArrayList<Map<String, Object>>();

					if (promotion.length() > 0)
					{
						Promotion_info.setVisibility(View.VISIBLE);

						for (int i = 0; i < promotion.length(); i++)
						{
							JSONObject promotionObject = promotion.getJSONObject(i);

							// Only the first promotion fills the row on the page; the popup lists
							// all of them.
							if (i == 0)
							{
								limit_tv.setFlag(promotionObject.getString("promotion_name"), "#ffffff", "#ffffff", promotionObject.getString("color"));
								cuxiao_tv.setText(promotionObject.getString("remark"));
							}

							Map<String, Object> map = new HashMap<String, Object>();
							map.put("remark", promotionObject.getString("remark"));
							map.put("promotion_name", promotionObject.getString("promotion_name"));
							map.put("color", promotionObject.getString("color"));
							promotionList.add(map);
						}

					}
					else
					{
						Promotion_info.setVisibility(View.GONE);
					}

					// 获取到商品评论信息
					JSONObject comments = data.getJSONObject("comments");
					// The total count fills two labels. For example, a totalCount of 12 shows
					// "12人评论" and "(12)".
					comment_number.setText(comments.getString("totalCount") + "人评论");
					comment_num.setText("(" + comments.getString("totalCount") + ")");
					comment_Percent.setText(comments.getString("goodPercent") + "%");

					JSONArray commentsInfo = comments.getJSONArray("commentsInfo");

					commentsInfoList = new ArrayList<Map<String, Object>>();
					// With no comments, no new adapter is set on the list.
					if (commentsInfo.length() > 0)
					{

						for (int i = 0; i < commentsInfo.length(); i++)
						{
							JSONObject commentsInfoObject = commentsInfo.getJSONObject(i);
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("userName", commentsInfoObject.getString("userName"));
							map.put("commentLevel", commentsInfoObject.getInt("commentLevel"));
							map.put("time", commentsInfoObject.getString("time"));
							map.put("info", commentsInfoObject.getString("info"));
							map.put("answerInfo", commentsInfoObject.getString("answerInfo"));
							commentsInfoList.add(map);
						}

						commentAdapter = new CommentAdapter();
						shop_estimate_lv.setAdapter(commentAdapter);

					}
				}

			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}

		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
		{
			// On failure only a toast is shown, and the page keeps whatever the views already
			// held.
			super.onFailure(statusCode, headers, throwable, errorResponse);
			Log.i("获取商品详情 请求=errorResponse=" + errorResponse);
			Toast.makeText(Product_detailsActivity.instance, "加载失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 猜你喜欢数据
	 */
	List<Map<String, Object>> guessYouLikeList;

	/**
	 * Handles the recommendation response and fills the horizontal grid. onStart and onFinish only
	 * call through to the parent class.
	 */
	private class guessYouLike extends JsonHttpResponseHandler
	{

		@Override
		public void onStart()
		{
			super.onStart();
		}

		@Override
		public void onFinish()
		{
			super.onFinish();
		}

		@Override
		public void onSuccess(int statusCode, org.apache.http.Header[] headers, org.json.JSONObject response)
		{
			Log.i("=======获取猜你喜欢请求响应=====response==" + response);
			try
			{
				if (response.getInt("code") == 200)
				{
					// The old list is emptied in place before the field gets a new list. Any
					// adapter that still holds the old list then sees it empty.
					if (guessYouLikeList != null)
					{
						Log.i("size11111111----------------------->" + guessYouLikeList.size());
						guessYouLikeList.clear();
						Log.i("size22222222222----------------------->" + guessYouLikeList.size());
					}
					guessYouLikeList = new ArrayList<Map<String, Object>>();
					JSONArray data = response.getJSONArray("data");
					for (int i = 0; i < data.length(); i++)
					{
						JSONObject dataObject = data.getJSONObject(i);
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("img_link", dataObject.getString("img_link"));
						map.put("goodsName", dataObject.getString("goodsName"));
						map.put("postID", dataObject.getInt("postID"));
						// The recommendation's price is stored under salePrice, the key
						// GriViewAdapter reads.
						map.put("salePrice", dataObject.getString("price"));
						guessYouLikeList.add(map);
					}

					// 设置猜你喜欢的数据内容
					if (guessYouLikeList.size() > 0)
					{
						// The grid is sized before its adapter is set, and only when there is at
						// least one item. With none, the grid keeps its earlier layout and
						// adapter.
						setGridview(guessYouLikeList);
						gridViewAdapter = new GriViewAdapter(Product_detailsActivity.instance, guessYouLikeList);
						heng_gridView.setAdapter(gridViewAdapter);
					}
				}
				else
				{
					// When the code is not 200, the server's message is shown as a toast unless it
					// is empty.
					if (!"".equals(response.getString("message")))
					{
						Toast.makeText(Product_detailsActivity.instance, response.getString("message"), Toast.LENGTH_SHORT).show();
					}
				}

			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		};

		public void onFailure(int statusCode, org.apache.http.Header[] headers, Throwable throwable, org.json.JSONObject errorResponse)
		{
			super.onFailure(statusCode, headers, throwable, errorResponse);
			Log.i("=======获取猜你喜欢信息请求响应=====errorResponse==" + errorResponse);
			// A failed recommendation request shows the same "加载失败" toast as a failed detail
			// request.
			Toast.makeText(Product_detailsActivity.instance, "加载失败", Toast.LENGTH_SHORT).show();
		};
	}

	/**
	 * Handles the combo add-to-cart reply. Each request gets its own progress dialog, which this
	 * handler owns.
	 */
	private class cartaddJson extends JsonHttpResponseHandler
	{

		private MyProgressDialog myProgressDialog;

		@Override
		public void onStart()
		{
			super.onStart();
			// The dialog is created in onStart and cancelled in onFinish, so it spans the whole
			// request whether it succeeds or fails.
			myProgressDialog = new MyProgressDialog(Product_detailsActivity.instance);
			myProgressDialog.show();
		}

		@Override
		public void onFinish()
		{
			super.onFinish();
			myProgressDialog.cancel();
		}

		@Override
		public void onSuccess(int statusCode, org.apache.http.Header[] headers, JSONObject response)
		{
			super.onSuccess(statusCode, headers, response);
			Log.i("套装添加的到购物车============response==============" + response);
			try
			{
				if (response.getInt("code") == 200)
				{
					Toast.makeText(Product_detailsActivity.instance, "商品已加入购物车", Toast.LENGTH_SHORT).show();
					// The badge grows by the number of goods in the combo last shown, not by 1.
					// For example, a cart count of 3 plus a combo of 2 goods shows 5.
					HomeActivity.CartGoodsNumber += comboGoodsNumber;
					Product_detailsActivity.redshopCount.setText(HomeActivity.CartGoodsNumber + "");
				}

			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}

		};

		@Override
		public void onFailure(int statusCode, org.apache.http.Header[] headers, Throwable throwable, JSONObject errorResponse)
		{
			super.onFailure(statusCode, headers, throwable, errorResponse);
			Log.i("套装添加的到购物车============errorResponse==============" + errorResponse);
			// On failure the cart count is left as it was, and "操作失败" is shown.
			Toast.makeText(Product_detailsActivity.instance, "操作失败", Toast.LENGTH_SHORT).show();

		};

	}
}
