/*
 * Shows one ordered product in one of two modes, chosen by the "evaluateState" extra: writing a
 * new star rating and comment, or viewing a stored one fetched from the server. onCreate builds
 * the Volley image loader, binds the views, then applies the mode. The five star views and the
 * submit button share one click handler, which keeps the chosen level in a field. The two inner
 * response handlers each show a progress dialog for the length of their request and write results
 * back into the activity's views.
 */
package com.jallero.shop.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jallero.conf.Log;
import com.jallero.core.ServiceRequest;
import com.jallero.jinnong.R;
import com.jallero.shop.activitys.util.MyProgressDialog;
import com.jallero.shop.application.ShopApplication;
import com.jallero.shop.http.HttpUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.jallero.trade.Comment_prodict_info_entity;
import com.android.volley.RequestQueue;
import com.jallero.volley.toolbox.BitmapCache;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

//评论信息
public class CommentInfoActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Read from the "evaluateState" extra; only "to_evaluate" and "have_evaluate" change the
	 * layout, and any other value leaves the default title and editable views.
	 */
	private String pinglunState;// 评论状态
	/**
	 * Parcelable read from the extras in both modes; its bill number and post ID key the fetch
	 * request, and its bill number, bill goods number and post ID key the submit request.
	 */
	private Comment_prodict_info_entity checkedProduct;
	/**
	 * Replaced by a new instance for every request sent, so it only refers to the latest one.
	 */
	private HttpUtils httputils;
	/**
	 * 0 means no star chosen yet and blocks submission; a star click sets it to that star's
	 * position, 1 to 5.
	 */
	private int commentLever = 0;

	private NetworkImageView productImage;
	private TextView productName;
	private TextView productWeight;
	private TextView productNumber;
	private TextView productPrice;
	/**
	 * Created in onCreate and stopped in onDestroy; imageLoader draws on it, with a BitmapCache,
	 * to fill productImage from a URL.
	 */
	private RequestQueue mQueue; /* 网络请求队列 */
	private ImageLoader imageLoader; /* 图片加载 */

	private Button submit_evaluate; // 提交评论

	private EditText input_evaluation; // 输入评论
	/**
	 * Stars in order; clicking the n-th sets the level to n, and the drawable zd_xingxing1 marks a
	 * star as selected.
	 */
	private ImageView xx1, xx2, xx3, xx4, xx5; // 满意度星级

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commentinfo);
		// 将Activity添加到维护List里
		ShopApplication.getApplicationInstance().addActivity(this);
		// 实例化网络请求
		mQueue = Volley.newRequestQueue(this);
		imageLoader = new ImageLoader(mQueue, new BitmapCache());
		initview();
		HandleLayoutShowState();
	}

	@Override
	protected void onDestroy() {
		mQueue.stop();// 停止网络请求队列
		super.onDestroy();
	}

	// 初始化UI控件信息
	private void initview() {
		// Every star and the submit button send clicks to this activity's onClick, which tells
		// them apart by view ID.
		productImage = (NetworkImageView) this.findViewById(R.id.productImage);
		productName = (TextView) this.findViewById(R.id.productName);
		productWeight = (TextView) this.findViewById(R.id.productWeight);
		productNumber = (TextView) this.findViewById(R.id.productNumber);
		productPrice = (TextView) this.findViewById(R.id.productPrice);
		submit_evaluate = (Button) this.findViewById(R.id.submit_evaluate);
		submit_evaluate.setOnClickListener(this);
		input_evaluation = (EditText) this.findViewById(R.id.input_evaluation);
		xx1 = (ImageView) this.findViewById(R.id.xx1);
		xx1.setOnClickListener(this);
		xx2 = (ImageView) this.findViewById(R.id.xx2);
		xx2.setOnClickListener(this);
		xx3 = (ImageView) this.findViewById(R.id.xx3);
		xx3.setOnClickListener(this);
		xx4 = (ImageView) this.findViewById(R.id.xx4);
		xx4.setOnClickListener(this);
		xx5 = (ImageView) this.findViewById(R.id.xx5);
		xx5.setOnClickListener(this);

	}

	// 根据显示的状态处理Layout布局
	private void HandleLayoutShowState() {
		// Needs the starting Intent to carry extras; getExtras returns null when there are none,
		// and the next line would then throw.
		Bundle bundle = this.getIntent().getExtras();
		pinglunState = bundle.getString("evaluateState");
		if (pinglunState != null && pinglunState != "") {
			if (pinglunState.equals("to_evaluate")) {
				this.setTitleContent("发表评论");
				// 处理待评价信息
				HandleUI(bundle);

			}
			// View mode hides submit, makes the text box and stars inert, then loads the saved
			// comment instead of reading the product fields directly.
			if (pinglunState.equals("have_evaluate")) {
				this.setTitleContent("查看评论");
				// 处理已评价信息
				submit_evaluate.setVisibility(View.GONE);
				// Used below without a null check, so this mode needs the "checkedProduct" extra
				// to be present.
				checkedProduct = bundle
						.getParcelable("checkedProduct");
				input_evaluation.setFocusable(false);// 设置不可编辑
				input_evaluation.setFocusableInTouchMode(false);// 设置不可编辑
				xx1.setClickable(false);
				xx2.setClickable(false);
				xx3.setClickable(false);
				xx4.setClickable(false);
				xx5.setClickable(false);
				// Params are set before the URL and the request is sent last, the same order the
				// submit request uses.
				try {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("billNo", checkedProduct.getBillNo());
					map.put("twoPostID", checkedProduct.getPostID());
					ServiceRequest serverequest = new ServiceRequest(this);
					serverequest.setParam(map);
					serverequest.setScope("goods.goodsComment.getMyComment");
					httputils = new HttpUtils(this);
					httputils.setHttpRequestParams(serverequest);
					httputils.setHttpRequestURL();
					// 发送请求
					httputils.get(new CommentProductInfoJson());
					Log.i("发送获取选中商品的评论请求参数=="
							+ httputils.getHttpRequestParams());
				} catch (JSONException e2) {
					e2.printStackTrace();
				}

			}
		}
	}

	/**
	 * Fills the product views in write mode; if the extra is missing, every view keeps its layout
	 * content.
	 */
	private void HandleUI(Bundle bundle) {
		checkedProduct = bundle
				.getParcelable("checkedProduct");
		if (checkedProduct != null) {
			// An empty image URL falls back to the bundled product drawable instead of a network
			// load.
			if (!"".equals(checkedProduct.getGoodsImg())) {
				productImage.setImageUrl(checkedProduct.getGoodsImg(),
						imageLoader);
			} else {
				productImage.setImageDrawable(getResources().getDrawable(
						R.drawable.product));
			}
			productName.setText(checkedProduct.getGoodsName());
			productWeight.setText(checkedProduct.getSpec());
			// Amount 3 shows as "x3"; the price is prefixed with the yuan sign the same way.
			productNumber.setText("x" + checkedProduct.getAmount());
			productPrice.setText("¥" + checkedProduct.getBillTotalPaid());
		}
	}

	// 已评论商品信息请求响应
	private class CommentProductInfoJson extends JsonHttpResponseHandler {
		/**
		 * Created in onStart and cancelled in onFinish, so each request gets its own dialog.
		 */
		private MyProgressDialog myProgressDialog;

		@Override
		public void onStart() {
			// 显示进度条
			super.onStart();
			myProgressDialog = new MyProgressDialog(CommentInfoActivity.this, "正在获取数据，请稍候...");
			myProgressDialog.show();
		}

		@Override
		public void onFinish() {
			// 进度条取消
			super.onFinish();
			myProgressDialog.cancel();
		}

		/**
		 * Only a body code of 200 fills the views; any other code leaves them unchanged. A missing
		 * key throws part way through, so views already set keep their new values.
		 */
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			Log.i("获取商品评论信息请求响应=response=" + response);
			try {
				if (response.getInt("code") == 200) {
					// 获取返回数据
					JSONObject dataSetJsonObject = response.getJSONObject("data");
					// 获取商品图片
					if (!"".equals(dataSetJsonObject.getString("img_link"))) {
						productImage.setImageUrl(
								dataSetJsonObject.getString("img_link"), imageLoader);
					} else {
						productImage.setImageDrawable(getResources().getDrawable(
								R.drawable.pic_empty));
					}
					// Selects stars 1 to level: for example, level 3 sets xx1 to xx3 to
					// zd_xingxing1, and xx4 and xx5 keep their layout drawable. Level 0, or a
					// value outside 0 to 5, changes no star.
					if(dataSetJsonObject.getInt("commentLevel")==5){
						xx1.setImageDrawable(getResources().getDrawable(
								R.drawable.zd_xingxing1));
						xx2.setImageDrawable(getResources().getDrawable(
								R.drawable.zd_xingxing1));
						xx3.setImageDrawable(getResources().getDrawable(
								R.drawable.zd_xingxing1));
						xx4.setImageDrawable(getResources().getDrawable(
								R.drawable.zd_xingxing1));
						xx5.setImageDrawable(getResources().getDrawable(
								R.drawable.zd_xingxing1));
					}else if(dataSetJsonObject.getInt("commentLevel")==4){
						xx1.setImageDrawable(getResources().getDrawable(
								R.drawable.zd_xingxing1));
						xx2.setImageDrawable(getResources().getDrawable(
								R.drawable.zd_xingxing1));
						xx3.setImageDrawable(getResources().getDrawable(
								R.drawable.zd_xingxing1));
						xx4.setImageDrawable(getResources().getDrawable(
								R.drawable.zd_xingxing1));
					}else if(dataSetJsonObject.getInt("commentLevel")==3){
						xx1.setImageDrawable(getResources().getDrawable(
								R.drawable.zd_xingxing1));
						xx2.setImageDrawable(getResources().getDrawable(
								R.drawable.zd_xingxing1));
						xx3.setImageDrawable(getResources().getDrawable(
								R.drawable.zd_xingxing1));
					}else if(dataSetJsonObject.getInt("commentLevel")==2){
						xx1.setImageDrawable(getResources().getDrawable(
								R.drawable.zd_xingxing1));
						xx2.setImageDrawable(getResources().getDrawable(
								R.drawable.zd_xingxing1));
					}else if(dataSetJsonObject.getInt("commentLevel")==1){
						xx1.setImageDrawable(getResources().getDrawable(
								R.drawable.zd_xingxing1));
					}else if(dataSetJsonObject.getInt("commentLevel")==0){
					}
					// 获取商品名称
					productName.setText(dataSetJsonObject.getString("goodsName"));
					// 隐藏商品数量
					productNumber.setVisibility(View.GONE);
					// 获取商品价格
					if (!"".equals(dataSetJsonObject.getString("price"))) {
						// An empty price leaves the text the layout gave it.
						productPrice
								.setText("¥" + dataSetJsonObject.getString("price"));
					}
					// 获取评论信息
					input_evaluation.setText(dataSetJsonObject
							.getString("comment"));
						// The spec line is hidden in view mode, like the quantity above.
						productWeight.setVisibility(View.GONE);
					
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			// A failed fetch shows a toast and leaves the views as they were.
			Log.i("获取商品评论信息请求响应=errorResponse=" + errorResponse);
			Toast.makeText(CommentInfoActivity.this, "加载失败",
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		// Each star compares its current drawable with zd_xingxing through getConstantState. If
		// they match, it and every star to its left get zd_xingxing1. If not, every star to its
		// right is reset to zd_xingxing.
		switch (v.getId()) {
		case R.id.xx1:
			// Example: stars 1 to 4 selected, star 1 clicked; it does not show zd_xingxing, so
			// stars 2 to 5 are reset and the level becomes 1.
			if (xx1.getDrawable().getConstantState() == getResources()
					.getDrawable(R.drawable.zd_xingxing).getConstantState()) {

				xx1.setImageDrawable(getResources().getDrawable(
						R.drawable.zd_xingxing1));
			} else {
				xx2.setImageDrawable(getResources().getDrawable(
						R.drawable.zd_xingxing));
				xx3.setImageDrawable(getResources().getDrawable(
						R.drawable.zd_xingxing));
				xx4.setImageDrawable(getResources().getDrawable(
						R.drawable.zd_xingxing));
				xx5.setImageDrawable(getResources().getDrawable(
						R.drawable.zd_xingxing));
			}
			// The level is set whichever branch ran, so it always matches the last star clicked.
			commentLever = 1;
			break;

		case R.id.xx2:
			if (xx2.getDrawable().getConstantState() == getResources()
					.getDrawable(R.drawable.zd_xingxing).getConstantState()) {
				xx1.setImageDrawable(getResources().getDrawable(
						R.drawable.zd_xingxing1));
				xx2.setImageDrawable(getResources().getDrawable(
						R.drawable.zd_xingxing1));
			} else {
				xx3.setImageDrawable(getResources().getDrawable(
						R.drawable.zd_xingxing));
				xx4.setImageDrawable(getResources().getDrawable(
						R.drawable.zd_xingxing));
				xx5.setImageDrawable(getResources().getDrawable(
						R.drawable.zd_xingxing));
			}
			commentLever = 2;
			break;

		case R.id.xx3:
			if (xx3.getDrawable().getConstantState() == getResources()
					.getDrawable(R.drawable.zd_xingxing).getConstantState()) {
				xx1.setImageDrawable(getResources().getDrawable(
						R.drawable.zd_xingxing1));
				xx2.setImageDrawable(getResources().getDrawable(
						R.drawable.zd_xingxing1));
				xx3.setImageDrawable(getResources().getDrawable(
						R.drawable.zd_xingxing1));
			} else {
				xx4.setImageDrawable(getResources().getDrawable(
						R.drawable.zd_xingxing));
				xx5.setImageDrawable(getResources().getDrawable(
						R.drawable.zd_xingxing));
			}
			commentLever=3;
			break;

		case R.id.xx4:
			if (xx4.getDrawable().getConstantState() == getResources()
					.getDrawable(R.drawable.zd_xingxing).getConstantState()) {
				xx1.setImageDrawable(getResources().getDrawable(
						R.drawable.zd_xingxing1));
				xx2.setImageDrawable(getResources().getDrawable(
						R.drawable.zd_xingxing1));
				xx3.setImageDrawable(getResources().getDrawable(
						R.drawable.zd_xingxing1));
				xx4.setImageDrawable(getResources().getDrawable(
						R.drawable.zd_xingxing1));
			} else {
				xx5.setImageDrawable(getResources().getDrawable(
						R.drawable.zd_xingxing));
			}
			commentLever=4;
			break;

		case R.id.xx5:
			// Star 5 has no reset branch: if it does not show zd_xingxing, no drawable changes,
			// but the level still becomes 5.
			if (xx5.getDrawable().getConstantState() == getResources()
					.getDrawable(R.drawable.zd_xingxing).getConstantState()) {
				xx1.setImageDrawable(getResources().getDrawable(
						R.drawable.zd_xingxing1));
				xx2.setImageDrawable(getResources().getDrawable(
						R.drawable.zd_xingxing1));
				xx3.setImageDrawable(getResources().getDrawable(
						R.drawable.zd_xingxing1));
				xx4.setImageDrawable(getResources().getDrawable(
						R.drawable.zd_xingxing1));
				xx5.setImageDrawable(getResources().getDrawable(
						R.drawable.zd_xingxing1));
			}
			commentLever=5;
			break;
		case R.id.submit_evaluate:// 提交商品评论信息
			// Only a length of zero is rejected; whitespace-only text passes this check.
			if (input_evaluation.getText().toString().length() == 0) {
				Toast.makeText(CommentInfoActivity.this, "评论内容不能为空",
						Toast.LENGTH_SHORT).show();
			} else {
				// Submission needs both non-empty text and a star level; the text check runs
				// first, so its toast takes priority.
				if(commentLever!=0){
					try {
						// productId is filled from the product's post ID, and commentLevel carries
						// the 1 to 5 value from the star clicks.
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("billNo", checkedProduct.getBillNo());
						map.put("bill_goods_no", checkedProduct.getBill_goods_no());
						map.put("productId", checkedProduct.getPostID());
						map.put("commentLevel", commentLever);
						map.put("comment", input_evaluation.getText().toString());
						ServiceRequest serverequest = new ServiceRequest(this);
						serverequest.setParam(map);
						serverequest.setScope("goods.goodsComment.add");
						httputils = new HttpUtils(this);
						httputils.setHttpRequestParams(serverequest);
						httputils.setHttpRequestURL();
						// 发送请求
						httputils.get(new CommentProductSubmitJson());
						Log.i("发送获取评论商品请求参数=="
								+ httputils.getHttpRequestParams());
					} catch (JSONException e2) {
						// On this exception nothing is sent and the user gets no message; only a
						// stack trace is printed.
						e2.printStackTrace();
					}	
				}else{
					Toast.makeText(CommentInfoActivity.this, "请选择满意度", Toast.LENGTH_SHORT)
					.show();
				}
				
			}
			break;

		default:
			break;
		}
	}

	// 评论商品提交
	private class CommentProductSubmitJson extends JsonHttpResponseHandler {
		private MyProgressDialog myProgressDialog;

		@Override
		public void onStart() {
			// 显示进度条
			super.onStart();
			// Unlike the fetch handler, this dialog is built without a custom message.
			myProgressDialog = new MyProgressDialog(CommentInfoActivity.this);
			myProgressDialog.show();
		}

		@Override
		public void onFinish() {
			// 进度条取消
			super.onFinish();
			myProgressDialog.cancel();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			Log.i("评论商品 提交请求响应=response=" + response);
			try {
				// On code 200 only a toast is shown and the activity stays open, so the button
				// stays enabled; other codes show the server's "message" text.
				if (response.getInt("code") == 200) {
					Toast.makeText(CommentInfoActivity.this, "提交成功",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(CommentInfoActivity.this,
							response.getString("message"), Toast.LENGTH_SHORT)
							.show();
				}

			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			Log.i("评论商品 提交请求响应=errorResponse=" + errorResponse);
			// Transport or parse failures show a fixed toast; the typed comment and star level are
			// kept, so the user can submit again.
			Toast.makeText(CommentInfoActivity.this, "提交失败", Toast.LENGTH_SHORT)
					.show();
		}
	}
}
