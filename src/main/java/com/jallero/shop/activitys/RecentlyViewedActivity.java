/*
 * Lists the products in the browsing history and lets the user clear them. onResume builds a new
 * BrowserHistory each time the screen returns and shows the empty layout when there are no
 * products. Otherwise it binds a RecentlyAdpter over the product array, and tapping a row opens
 * Product_detailsActivity with that product's id. The clear control opens a dialog whose confirm
 * choice wipes the history and switches the screen to the empty layout.
 */
package com.jallero.shop.activitys;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jallero.jinnong.R;
import com.jallero.shop.application.ShopApplication;
import com.jallero.trade.BrowserHistory;
import com.jallero.trade.Product;
import com.jallero.util.ImageHandler;

public class RecentlyViewedActivity extends BaseActivity {
	/**
	 * Shared image loader, also used by RecentlyAdpter to fill each row's picture.
	 */
	private ImageHandler imageHandler;
	private ListView myRecentlyViewListView;
	private LinearLayout null_RecentlyView_linearlayout, bar_recently;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recently_viewed);
		ShopApplication.getApplicationInstance().addActivity(this);
		setTitleContent("浏览历史");
		// 获取图片单例
		imageHandler = ImageHandler.getsharedImageHandler(this);
		myRecentlyViewListView = (ListView) findViewById(R.id.recentlyViewListView);
		null_RecentlyView_linearlayout = (LinearLayout) findViewById(R.id.null_recentlyView_linearlayout);
		bar_recently = (LinearLayout) findViewById(R.id.bar_recently); // bar的线
		findViewById(R.id.empty_recentlyViewList_linearlayout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Built again on every resume, so history changed on other screens appears when the user
		// returns.
		BrowserHistory browserHistory = new BrowserHistory(getApplicationContext());// 获取浏览记录
		bar_recently.setVisibility(View.VISIBLE);
		// A null array and an empty array are both treated as no history.
		if (browserHistory.getBrowserProducts() == null || browserHistory.getBrowserProducts().length == 0) {
			myRecentlyViewListView.setVisibility(View.GONE);
			bar_recently.setVisibility(View.GONE);
			null_RecentlyView_linearlayout.setVisibility(View.VISIBLE);
		} else {
			try {
				null_RecentlyView_linearlayout.setVisibility(View.GONE);
				bar_recently.setVisibility(View.GONE);
				myRecentlyViewListView.setVisibility(View.VISIBLE);
				Product[] product = browserHistory.getBrowserProducts();
				RecentlyAdpter listViewAdapter = new RecentlyAdpter(RecentlyViewedActivity.this, product);
				myRecentlyViewListView.setAdapter(listViewAdapter);
				myRecentlyViewListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {// 点列表item触发事件
					@Override
					public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
						// getItemAtPosition returns the adapter's getItem value, which is the
						// Product at that row.
						Product item = (Product) arg0.getItemAtPosition(position);
						Intent detailsIntent = new Intent();
						// The numeric id is passed on as a string extra named "productID".
						detailsIntent.putExtra("productID", item.getProductId() + "");
						detailsIntent.setClass(RecentlyViewedActivity.this, Product_detailsActivity.class);
						startActivity(detailsIntent);
					}
				});
			} catch (Exception e) {
			}
		}
	}

	protected void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("要清空浏览历史吗？");
		// The positive button, labelled 取消, has no listener and only closes the dialog; clearing
		// is done by the negative button, labelled 确定.
		builder.setPositiveButton("取消", null);
		builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int arg1) {
				BrowserHistory bh = new BrowserHistory(RecentlyViewedActivity.this);
				bh.clearBrowserHistory();
				dialog.dismiss();
				// The views are switched to the empty state directly, without waiting for the next
				// onResume.
				myRecentlyViewListView.setVisibility(View.GONE);
				bar_recently.setVisibility(View.GONE);
				null_RecentlyView_linearlayout.setVisibility(View.VISIBLE);
				BrowserHistory bh1 = new BrowserHistory(RecentlyViewedActivity.this);
				bh1.clearBrowserHistory();
			}
		});
		builder.create().show();
	}

	public class RecentlyAdpter extends BaseAdapter {
		private LayoutInflater inflater = null;
		private ViewHolder holder = null;
		/**
		 * The product array supplied by onResume; getCount and getItem index into it directly.
		 */
		private Product[] mList;
		private Context mcontext;

		public RecentlyAdpter(Context context, Product[] mList) {
			this.mcontext = context;
			inflater = LayoutInflater.from(context);
			this.mList = mList;
		}

		@Override
		public int getCount() {
			return mList.length;
		}

		@Override
		public Object getItem(int i) {
			return mList[i];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewgroup) {
			// Each call inflates a new row and stores its holder as the tag.
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.recent_view_list_item, null);
			holder.cartProudctImag = (ImageView) view.findViewById(R.id.recentlyViewProudct_imgItem);
			holder.showProductName = (TextView) view.findViewById(R.id.recentlyViewProudctName_textview);
			view.setTag(holder);
			// The app-wide loading bitmap is shown first, then the image handler binds the first
			// album image. This means each product needs at least one album entry.
			holder.cartProudctImag.setImageBitmap(((ShopApplication) mcontext.getApplicationContext()).getLoadingBitmap());
			imageHandler.bindImageView(mList[i].getDisplayAlbum()[0], holder.cartProudctImag);
			holder.showProductName.setText(mList[i].getProductName());
			return view;
		}

		public class ViewHolder {
			ImageView cartProudctImag;
			TextView showProductName;
		}
	}
}
