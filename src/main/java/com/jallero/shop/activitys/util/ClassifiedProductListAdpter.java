/*
 * Adapts a list of Resource items into product rows that show an image, a price and a name.
 * getView inflates a new row on every call without reusing convertView, shows the application's
 * loading bitmap, then starts an AsyncLoadImageView for the item's image URL. addItem appends to
 * the same list passed to the constructor, so new rows appear only once the caller notifies the
 * adapter.
 */
package com.jallero.shop.activitys.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallero.jinnong.R;
import com.jallero.pages.Resource;
import com.jallero.shop.application.ShopApplication;
import com.jallero.util.AsyncLoadImageView;

import java.util.List;

public class ClassifiedProductListAdpter extends BaseAdapter {
	private LayoutInflater inflater = null;
	private ViewHolder holder = null;
	private Context mcontext;
	private List<Resource> mList;

	public ClassifiedProductListAdpter(Context context,
			List<Resource> productsResource) {
		mcontext = context;
		inflater = LayoutInflater.from(context);
		mList = productsResource;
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
		holder = new ViewHolder();
		View view = inflater.inflate(R.layout.classified_products_list_item,
				null);
		holder.cartProudctImag = (ImageView) view
				.findViewById(R.id.classifiedProducts_imgItem);
		holder.showPrice = (TextView) view
				.findViewById(R.id.showClassifiedProductsPrice);
		holder.showProductName = (TextView) view
				.findViewById(R.id.classifiedProdutcsInfo_textview);
		// The placeholder is set before the image load starts, so the row has a bitmap while that
		// load runs.
		holder.cartProudctImag.setImageBitmap(((ShopApplication)mcontext.getApplicationContext()).getLoadingBitmap());
		new AsyncLoadImageView(mcontext, holder.cartProudctImag, mList.get(position).getImageURL())
		.execute("");

		// The price text is the float followed by the yuan sign, so 12.5 gives "12.5元".
		holder.showPrice.setText(new StringBuilder().append(
				mList.get(position).getFloat()).append("元").toString());
		holder.showProductName.setText(mList.get(position).getText());
		// getLink must hold a decimal integer, or parseInt throws NumberFormatException and no row
		// is returned.
		holder.productId = Integer.parseInt(mList.get(position).getLink());
		return view;
	}

	public void addItem(Resource item) {
		mList.add(item);
	}

	public static class ViewHolder {
		ImageView cartProudctImag;
		TextView showProductName;
		TextView showPrice;
		int productId = 0;
	}
}
