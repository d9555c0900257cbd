/*
 * Loads a product's comments from the "goods.goodsComment.get" service and pages them into a
 * ListView. A tab click posts a message to mHandler, which sets the static grade, recolors the
 * four tabs and calls requestCommentsHttp. The Receiver calls that same method with the current
 * grade. requestCommentsHttp resets paging to page 1, and its getCommentJson handler fills the
 * four counts, computes pageCount, replaces commentDataList and builds a new CommentListAdapter
 * over it. Scrolling to the bottom calls getSecondData, whose getMoreCommentJson handler appends
 * to that same list, so paging can only follow a first page that held comments.
 */
package com.jallero.jinnong.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jallero.conf.Log;
import com.jallero.core.ServiceRequest;
import com.jallero.core.StoreHelper;
import com.jallero.jinnong.R;
import com.jallero.pages.LoginPage;
import com.jallero.shop.activitys.Product_detailsActivity;
import com.jallero.shop.http.HttpUtils;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a product's comments under four level tabs: all, good, middle and bad. onCreateView sends
 * no request itself. The first page loads only when the "com.jallero.allcomment" broadcast arrives
 * or a tab is clicked.
 */
public class ShopCommentFragment extends Fragment implements View.OnClickListener{

	private View view;
	private LinearLayout all_comment_layout;
	private TextView all_comment_text;
	private TextView all_comment_count;
	private LinearLayout good_comment_layout;
	private TextView good_comment_text;
	private TextView good_comment_count;
	private LinearLayout middle_comment_layout;
	private TextView middle_comment_text;
	private TextView middle_comment_count;
	private LinearLayout bad_comment_layout;
	private TextView bad_comment_text;
	private TextView bad_comment_count;
	
	private LinearLayout comment_linear;
	private LinearLayout noComment_linear;
	private ListView comment_listivew;
	/**
	 * Shared by reference with the current CommentListAdapter: getCommentJson swaps in a new list
	 * together with a new adapter, while getMoreCommentJson appends to it in place and then calls
	 * notifyDataSetChanged.
	 */
	private List<Map<String, Object>> commentDataList;
	private Map<String, Object> commentDataMap;
	private CommentListAdapter commentListAdapter;
	/**
	 * Five parallel arrays read by index in getCommentListData; the loop there runs to
	 * commentName.length, so all five must keep the same length.
	 */
	private String[] commentName = {"a**b","shin\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u754f","\u951f\u65a4\u62f7**\u951f\u65a4\u62f7","c**d"};
	private String[] commentTime = {"2016-04-25","2016-03-17","2016-03-15","2016-03-12"};
	private String[] commentHour = {"15:00:32","15:18:18","09:12:56","19:00:23"};
	private String[] commentXing = {"5","5","5","5"};
	private String[] commentText = {"\u5473\u951f\u9636\u618b\u62f7\u5c0f\u53f0\u519c\u951f\u77eb\u5403\uff4f\u62f7\u951f\u65a4\u62f7\u951f\u63ed\u8fbe\u62f7\u951f\u65a4\u62f7\u800d\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u77eb\u75b5\u4f19\u62f7\u951f\u65a4\u62f7\u951f\ufffd","\u951f\u65a4\u62f7\u951f\u4fa5\u8be7\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u7ede\u2605\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7","\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u5b9e\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u5564\u951f\u65a4\u62f7","\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u82f9\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u6155\u951f\u65a4\u62f7\u951f\u85c9\uff0c\u951f\u65a4\u62f7\u951f\u7ede\u7334\u62f7\u951f\u65a4\u62f7"};
	private View loadMoreView;//底部加载的“显示更多”对应布局 
	/**
	 * Index of the last visible row, counting the footer when it is attached; rewritten by every
	 * onScroll call.
	 */
	private int lastItem = 0;
	private int pageIndex = 1; // 商品评论页码
	private int pageSize = 10; // 商品评论显示条数
	private int totalCount = 0; // 所有数据条数
	/**
	 * Set once the last page has been reached; scroll paging stops then until a level loads its
	 * first page again.
	 */
	private Boolean overFlag = false;//判断全部显示完了没有
	/**
	 * totalCount divided by pageSize and rounded up, set by getCommentJson. It stays 0 until a
	 * first page with comments arrives, which keeps the scroll paging test false.
	 */
	private int pageCount; // 一共多少页
	/**
	 * Static, so every instance shares one value and it outlives the view; initView sets it back
	 * to 0 each time the view is built, and it is sent as the "grade" request parameter.
	 */
	private static int grade=0; // 评价级别0(全部),1(好),2(中),3(差)
	/**
	 * Parsed from the activity's "productID" extra before each request; it keeps its previous
	 * value, 0 at first, when the extra is empty or missing.
	 */
	private int productID; // 商品ID
	private HttpUtils httpUtils;
	private Receiver receiver;
	private StoreHelper storeHelpter;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater,@Nullable ViewGroup container,@Nullable Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.zd_shopcomment_fragment,null);
		storeHelpter = new StoreHelper(getActivity());
		// initView must run after view is assigned, because every lookup in it goes through
		// view.findViewById.
		initView();
		
		// 注册广播
		receiver = new Receiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.jallero.allcomment");
		// The receiver is registered each time the view is created and unregistered when it is
		// destroyed.
		getActivity().registerReceiver(receiver, filter);
		
		return view;
	}

	@Override
	public void onDestroyView() {
		// Matches the registration in onCreateView, so no broadcast can reach requestCommentsHttp
		// after the views it updates are gone.
		getActivity().unregisterReceiver(receiver);
		super.onDestroyView();
	}

	private void initView(){
		FragmentTieltView();
		comment_listivew = (ListView) view.findViewById(R.id.comment_listivew);
		comment_linear = (LinearLayout) view.findViewById(R.id.comment_linear);
		noComment_linear = (LinearLayout) view.findViewById(R.id.noComment_linear);
		
	    // Footer row for more pages: getCommentJson and onScroll attach or detach it, and
	    // getMoreCommentJson shows it during a request and hides it afterwards.
	    loadMoreView = LayoutInflater.from(getActivity()).inflate(R.layout.look_more_data, null); // 显示更多 
		getCommentListData();
		// grade is reset after the placeholder list is built, so a rebuilt view starts on level 0
		// even if another tab was chosen before, until a tab click or broadcast changes it.
		grade = 0;
		Log.i("\u951f\u65a4\u62f7\u951f\u65a4\u62f7onCreateView======================="+grade);
		
		//滑动到最底部，加载更多数据
		comment_listivew.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads the next page only when scrolling has stopped with the last row in view
				// (the footer, when attached), the end has not been flagged and pages remain; with
				// pageCount 3 it fires at pageIndex 1 and 2 but not at 3.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == view
								.getCount() - 1 && !overFlag&&pageIndex<pageCount) {//pageIndex<pageCount 最后一页了，就不刷新了
					//当滑到底部时，进行以下业务逻辑
					getSecondData(grade);
				} 
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// With totalCount 23 and all 23 comments loaded plus the footer, the rows run 0 to
				// 23. When the footer row scrolls into view, lastItem becomes 23 and equals
				// totalCount, so the end is flagged and the footer is removed. Once the footer is
				// gone the last index is 22, so the test cannot match again.
				lastItem = firstVisibleItem + visibleItemCount - 1;
				if(!overFlag&&totalCount==lastItem){
					overFlag = true;
					//不确定listView有没有“显示更多”View，没有则mListView.getFooterViewsCount()=0
					if(comment_listivew.getFooterViewsCount() != 0){
						Toast.makeText(getActivity(), "\u951f\u65a4\u62f7~,\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u63ed\u7070\u7b79\u62f7\u951f\ufffd,\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u6ca1\u951f\u65a4\u62f7\u951f\u527f\u2605\u62f7", Toast.LENGTH_SHORT).show();
						comment_listivew.removeFooterView(loadMoreView);
					}
				}
				
			}
		});
		
	}
	
	/**
	 * 滑动到底部时加载更多(下一页)。
	 */
	private void getSecondData(int grade){
		// pageIndex moves forward before the request is sent, and getMoreCommentJson.onFailure
		// steps it back. The grade parameter shadows the static field.
		pageIndex++;
		try {
			ServiceRequest request = new ServiceRequest(getActivity());
		    request.setScope("goods.goodsComment.get");
		    // This request sends only productId, page, rp and grade; the twoPostID, mall and user
		    // fields go only with the first-page request.
		    Map<String, Object> params = new HashMap<String, Object>();
		    if(!TextUtils.isEmpty(getActivity().getIntent().getStringExtra("productID"))){
				Log.i("\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u9875\u951f\u77eb\u7889\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u54c1id=============="+getActivity().getIntent().getStringExtra("productID"));
				// A non-numeric extra makes Integer.parseInt throw NumberFormatException, which
				// the JSONException catch below does not handle.
				productID = Integer.parseInt(getActivity().getIntent().getStringExtra("productID"));
			}
		    params.put("productId", productID);
		    params.put("page", pageIndex);
		    params.put("rp", pageSize);
		    params.put("grade", grade);
		    request.setParam(params);
		    
		    httpUtils = new HttpUtils(getActivity());
		    httpUtils.setHttpRequestURL();
		    httpUtils.setHttpRequestParams(request);
			httpUtils.get(new getMoreCommentJson());
			
			Log.i("\u951f\u65a4\u62f7\u53d6\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\ufffd====================="+request.getParam());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取该商品下的所有评论信息======================
	 */
	private void requestCommentsHttp(int grade){
		try {
			ServiceRequest request = new ServiceRequest(getActivity());
		    request.setScope("goods.goodsComment.get");
		    Map<String, Object> params = new HashMap<String, Object>();
		    if(!TextUtils.isEmpty(getActivity().getIntent().getStringExtra("productID"))){
				Log.i("\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u9875\u951f\u77eb\u7889\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u54c1id=============="+getActivity().getIntent().getStringExtra("productID"));
				productID = Integer.parseInt(getActivity().getIntent().getStringExtra("productID"));
			}
		    // The first-page request sends twoPostID from ShopFragment, the stored mall area and
		    // mall ids and the logged-in user's id, together with page, rp and grade.
		    params.put("twoPostID", ShopFragment.twoPostID);
		    // Each load of a level starts again from its first page; paging goes on from there.
		    pageIndex = 1;
		    overFlag = false;
		    params.put("page", pageIndex);
		    params.put("rp", pageSize);
		    params.put("grade", grade);
		    params.put("mallareaID",storeHelpter.getInteger("mallareaID"));
		    params.put("pcustID",LoginPage.getUserid(getActivity()));//用户id
		    params.put("mallID",storeHelpter.getInteger("mallID"));
		    request.setParam(params);
		    
		    httpUtils = new HttpUtils(getActivity());
		    httpUtils.setHttpRequestURL();
		    httpUtils.setHttpRequestParams(request);
			// getCommentJson shows the progress dialog while the request runs and rebuilds the
			// list from the response.
			httpUtils.get(new getCommentJson());
			
			Log.i("\u951f\u65a4\u62f7\u53d6\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\ufffd====================="+request.getParam());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Fills commentDataList with one map per array index under the keys Cname, Ctime, Chour, Cxing
	 * and Ctext. getCommentJson replaces this list once a page with comments arrives.
	 */
	private void getCommentListData() {
		commentDataList = new ArrayList<Map<String, Object>>();
		
		for(int i=0;i<commentName.length;i++){
			commentDataMap = new HashMap<String, Object>();
			commentDataMap.put("Cname", commentName[i]);
			commentDataMap.put("Ctime", commentTime[i]);
			commentDataMap.put("Chour", commentHour[i]);
			commentDataMap.put("Cxing", commentXing[i]);
			commentDataMap.put("Ctext", commentText[i]);
			commentDataList.add(commentDataMap);
		}
		
	}

	/**
	 * Finds the four tab layouts and their text and count views, and makes this fragment the click
	 * listener of each layout.
	 */
	private void FragmentTieltView() {
		all_comment_layout = (LinearLayout) view.findViewById(R.id.all_comment_layout);
		all_comment_layout.setOnClickListener(this);
		all_comment_text = (TextView) view.findViewById(R.id.all_comment_text);
		all_comment_count = (TextView) view.findViewById(R.id.all_comment_count);
		
		good_comment_layout = (LinearLayout) view.findViewById(R.id.good_comment_layout);
		good_comment_layout.setOnClickListener(this);
		good_comment_text = (TextView) view.findViewById(R.id.good_comment_text);
		good_comment_count = (TextView) view.findViewById(R.id.good_comment_count);
		
		middle_comment_layout = (LinearLayout) view.findViewById(R.id.middle_comment_layout);
		middle_comment_layout.setOnClickListener(this);
		middle_comment_text = (TextView) view.findViewById(R.id.middle_comment_text);
		middle_comment_count = (TextView) view.findViewById(R.id.middle_comment_count);
		
		bad_comment_layout = (LinearLayout) view.findViewById(R.id.bad_comment_layout);
		bad_comment_layout.setOnClickListener(this);
		bad_comment_text = (TextView) view.findViewById(R.id.bad_comment_text);
		bad_comment_count = (TextView) view.findViewById(R.id.bad_comment_count);
	}
	
	@Override
	public void onClick(View v) {
		// Each tab posts a message rather than loading directly; mHandler maps 0x101, 0x102, 0x103
		// and 0x104 to grade 0, 1, 2 and 3 on a later pass of its looper.
		switch (v.getId()) {
		case R.id.all_comment_layout:
			mHandler.sendEmptyMessage(0x101);
			break;
		case R.id.good_comment_layout:
			mHandler.sendEmptyMessage(0x102);
			break;
		case R.id.middle_comment_layout:
			mHandler.sendEmptyMessage(0x103);
			break;
		case R.id.bad_comment_layout:
			mHandler.sendEmptyMessage(0x104);
			break;

		default:
			break;
		}
	}
	/**
	 * Built without a Looper argument, so it handles messages on the thread that creates the
	 * fragment, normally the main thread, where these view and resource calls have to run.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0x101:
				// Each case colors the chosen tab's text and count black and the other three
				// comment_title, then reloads page 1 for the new grade.
				grade = 0;
				all_comment_text.setTextColor(getResources().getColor(R.color.black));
				all_comment_count.setTextColor(getResources().getColor(R.color.black));
				good_comment_text.setTextColor(getResources().getColor(R.color.comment_title));
				good_comment_count.setTextColor(getResources().getColor(R.color.comment_title));
				middle_comment_text.setTextColor(getResources().getColor(R.color.comment_title));
				middle_comment_count.setTextColor(getResources().getColor(R.color.comment_title));
				bad_comment_text.setTextColor(getResources().getColor(R.color.comment_title));
				bad_comment_count.setTextColor(getResources().getColor(R.color.comment_title));
				requestCommentsHttp(grade);
				break;
			case 0x102:
				grade = 1;
				Log.i("grade=======\u951f\u89d2\u8bb9\u62f7\u951f\u65a4\u62f7=================="+grade);
				all_comment_text.setTextColor(getResources().getColor(R.color.comment_title));
				all_comment_count.setTextColor(getResources().getColor(R.color.comment_title));
				good_comment_text.setTextColor(getResources().getColor(R.color.black));
				good_comment_count.setTextColor(getResources().getColor(R.color.black));
				middle_comment_text.setTextColor(getResources().getColor(R.color.comment_title));
				middle_comment_count.setTextColor(getResources().getColor(R.color.comment_title));
				bad_comment_text.setTextColor(getResources().getColor(R.color.comment_title));
				bad_comment_count.setTextColor(getResources().getColor(R.color.comment_title));
				requestCommentsHttp(grade);
				break;
			case 0x103:
				grade = 2;
				Log.i("grade=======\u951f\u89d2\u8bb9\u62f7\u951f\u65a4\u62f7=================="+grade);
				all_comment_text.setTextColor(getResources().getColor(R.color.comment_title));
				all_comment_count.setTextColor(getResources().getColor(R.color.comment_title));
				good_comment_text.setTextColor(getResources().getColor(R.color.comment_title));
				good_comment_count.setTextColor(getResources().getColor(R.color.comment_title));
				middle_comment_text.setTextColor(getResources().getColor(R.color.black));
				middle_comment_count.setTextColor(getResources().getColor(R.color.black));
				bad_comment_text.setTextColor(getResources().getColor(R.color.comment_title));
				bad_comment_count.setTextColor(getResources().getColor(R.color.comment_title));
				requestCommentsHttp(grade);
				break;
			case 0x104:
				grade = 3;
				Log.i("grade=======\u951f\u89d2\u8bb9\u62f7\u951f\u65a4\u62f7=================="+grade);
				all_comment_text.setTextColor(getResources().getColor(R.color.comment_title));
				all_comment_count.setTextColor(getResources().getColor(R.color.comment_title));
				good_comment_text.setTextColor(getResources().getColor(R.color.comment_title));
				good_comment_count.setTextColor(getResources().getColor(R.color.comment_title));
				middle_comment_text.setTextColor(getResources().getColor(R.color.comment_title));
				middle_comment_count.setTextColor(getResources().getColor(R.color.comment_title));
				bad_comment_text.setTextColor(getResources().getColor(R.color.black));
				bad_comment_count.setTextColor(getResources().getColor(R.color.black));
				requestCommentsHttp(grade);
				break;

			default:
				break;
			}
		};
	};
	
	/**
	 * 商品评论的Adapter
	 */
	class CommentListAdapter extends BaseAdapter{
		
		private Context context;
		/**
		 * Holds the caller's list itself, not a copy, so items that getMoreCommentJson adds to
		 * commentDataList show up after notifyDataSetChanged.
		 */
		private List<Map<String, Object>> mList;
		
		public CommentListAdapter(Context context,List<Map<String, Object>> list) {
			super();
			this.context = context;
			this.mList = list;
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
			ViewHolder holder;
			// A recycled row keeps its looked-up views in a ViewHolder tag, so findViewById runs
			// only when a row is first inflated.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.zd_commentlistview_item, null);
				holder.commentName = (TextView) convertView.findViewById(R.id.commentName);
				holder.commentTime = (TextView) convertView.findViewById(R.id.commentTime);
				holder.commentHour = (TextView) convertView.findViewById(R.id.commentHour);
				
				holder.one_start = (ImageView) convertView.findViewById(R.id.one_start);
				holder.two_start = (ImageView) convertView.findViewById(R.id.two_start);
				holder.three_start = (ImageView) convertView.findViewById(R.id.three_start);
				holder.four_start = (ImageView) convertView.findViewById(R.id.four_start);
				holder.five_start = (ImageView) convertView.findViewById(R.id.five_start);
				
				holder.comment_tv = (TextView) convertView.findViewById(R.id.comment_tv);
				holder.lv_item_division = (TextView) convertView.findViewById(R.id.lv_item_division);
				
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			// Each item must hold userName, time, commentLevel and info, because toString is
			// called on each value without a null check.
			holder.commentName.setText(mList.get(position).get("userName").toString());
			holder.commentTime.setText(mList.get(position).get("time").toString());
			
			// commentLevel sets how many of the five stars use zd_goodesimate: 5, 4, 3 and 2 fill
			// that many. Any other number, such as 1 or 0, fills only the first. A non-numeric
			// value makes Integer.valueOf throw.
			if(Integer.valueOf(mList.get(position).get("commentLevel").toString())==5){
				holder.one_start.setImageResource(R.drawable.zd_goodesimate);
				holder.two_start.setImageResource(R.drawable.zd_goodesimate);
				holder.three_start.setImageResource(R.drawable.zd_goodesimate);
				holder.four_start.setImageResource(R.drawable.zd_goodesimate);
				holder.five_start.setImageResource(R.drawable.zd_goodesimate);
			}else if(Integer.valueOf(mList.get(position).get("commentLevel").toString())==4){
				holder.one_start.setImageResource(R.drawable.zd_goodesimate);
				holder.two_start.setImageResource(R.drawable.zd_goodesimate);
				holder.three_start.setImageResource(R.drawable.zd_goodesimate);
				holder.four_start.setImageResource(R.drawable.zd_goodesimate);
				holder.five_start.setImageResource(R.drawable.zd_badesimate);
			}else if(Integer.valueOf(mList.get(position).get("commentLevel").toString())==3){
				holder.one_start.setImageResource(R.drawable.zd_goodesimate);
				holder.two_start.setImageResource(R.drawable.zd_goodesimate);
				holder.three_start.setImageResource(R.drawable.zd_goodesimate);
				holder.four_start.setImageResource(R.drawable.zd_badesimate);
				holder.five_start.setImageResource(R.drawable.zd_badesimate);
			}else if(Integer.valueOf(mList.get(position).get("commentLevel").toString())==2){
				holder.one_start.setImageResource(R.drawable.zd_goodesimate);
				holder.two_start.setImageResource(R.drawable.zd_goodesimate);
				holder.three_start.setImageResource(R.drawable.zd_badesimate);
				holder.four_start.setImageResource(R.drawable.zd_badesimate);
				holder.five_start.setImageResource(R.drawable.zd_badesimate);
			}else{
				holder.one_start.setImageResource(R.drawable.zd_goodesimate);
				holder.two_start.setImageResource(R.drawable.zd_badesimate);
				holder.three_start.setImageResource(R.drawable.zd_badesimate);
				holder.four_start.setImageResource(R.drawable.zd_badesimate);
				holder.five_start.setImageResource(R.drawable.zd_badesimate);
			}
			holder.comment_tv.setText(mList.get(position).get("info").toString());
			
			return convertView;
		}
		
		class ViewHolder{
			TextView commentName;
			TextView commentTime;
			TextView commentHour;
			
			ImageView one_start;
			ImageView two_start;
			ImageView three_start;
			ImageView four_start;
			ImageView five_start;
			
			TextView comment_tv;
			TextView lv_item_division;
		}
		
	}
		
	//广播内部类
	class Receiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the "com.jallero.allcomment" action starts a load, and it uses whatever grade
			// the last tab click or initView left.
			if(intent.getAction().equals("com.jallero.allcomment")){
				Log.i("grade============================"+grade);
				//按当前评价级别加载商品评论
				requestCommentsHttp(grade);
			}
		}
	}

	//获取该商品下所有的评论信息
	class getCommentJson extends JsonHttpResponseHandler{
		@Override
		public void onStart() {
			super.onStart();
			// Uses the static progress dialog of Product_detailsActivity, so that field must be
			// set before this request starts.
			Product_detailsActivity.myProgressDialog.show();
		}
	
		@Override
		public void onFinish() {
			super.onFinish();
			Product_detailsActivity.myProgressDialog.cancel();
		}
		@Override
		public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			Log.i("\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7=========response========"+response);
			
			try {
				if(response.getInt("code") == 200 ){
					JSONObject data = response.getJSONObject("data");

					// The four tab counts are written before the comment array is checked, so they
					// update even when the chosen level has no comments.
					totalCount = data.getInt("totalCount");
					all_comment_count.setText(String.valueOf(totalCount));
					
					int goodCount = data.getInt("goodCount");
					good_comment_count.setText(String.valueOf(goodCount));
					
					int midCount = data.getInt("midCount");
					middle_comment_count.setText(String.valueOf(midCount));
					
					int badCount = data.getInt("badCount");
					bad_comment_count.setText(String.valueOf(badCount));
					
					JSONArray comments_Ary = data.getJSONArray("comments");
					
					// A 200 code with comments shows the list; a 200 code with an empty array and
					// any other code both show the no-comment layout instead.
					if( comments_Ary.length() > 0){
						
						noComment_linear.setVisibility(View.GONE);
						comment_linear.setVisibility(View.VISIBLE);
						
						int count= data.getInt("totalCount");
						// pageCount is rounded up, for example 23 comments with pageSize 10 give 2
						// + 1 = 3 pages, while 20 give exactly 2.
						if(count%pageSize==0){
							pageCount = count/pageSize;
						}else{
							pageCount = count/pageSize + 1;
						}
						
						// pageIndex is 1 here. The footer is attached when pageCount is 2 or more
						// and none is attached yet; in every other case an attached footer is
						// removed.
						if(pageIndex<pageCount && comment_listivew.getFooterViewsCount() == 0){
							comment_listivew.addFooterView(loadMoreView);
							loadMoreView.setVisibility(View.VISIBLE);
						}else if(comment_listivew.getFooterViewsCount() >0 ){
							comment_listivew.removeFooterView(loadMoreView);
						}
						
						// A fresh list replaces the old one, so comments from the previous level
						// or page are dropped rather than mixed in.
						commentDataList = new ArrayList<Map<String, Object>>();
					
					for(int i=0;i<comments_Ary.length();i++){
						JSONObject comments_Obj = comments_Ary.getJSONObject(i);
						Map<String, Object> commentMap = new HashMap<String, Object>();
						commentMap.put("userName", comments_Obj.getString("userName"));
						commentMap.put("commentLevel", comments_Obj.getString("commentLevel"));
						commentMap.put("time", comments_Obj.getString("time"));
						commentMap.put("info", comments_Obj.getString("info"));
						commentMap.put("answerInfo", comments_Obj.getString("answerInfo"));

						commentDataList.add(commentMap);
					}
					
					// This holds whenever the loop completes, since the array is non-empty. The
					// new adapter wraps this list, which is the one getMoreCommentJson appends to.
					if(commentDataList.size() > 0){
						commentListAdapter = new CommentListAdapter(getActivity(), commentDataList);
						comment_listivew.setAdapter(commentListAdapter);
					}
					
				}else{

					// The previous adapter and list stay set on the ListView, but they are hidden
					// behind the no-comment layout.
					noComment_linear.setVisibility(View.VISIBLE);
					comment_linear.setVisibility(View.GONE);
					
				}
				}else{
					noComment_linear.setVisibility(View.VISIBLE);
					comment_linear.setVisibility(View.GONE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			// A failed first-page request hides the list in the same way an empty result does.
			noComment_linear.setVisibility(View.VISIBLE);
			comment_linear.setVisibility(View.GONE);
		}
	}
	
	//下滑加载更多商品评论
	class getMoreCommentJson extends JsonHttpResponseHandler{
		@Override
		public void onStart() {
			super.onStart();
			// The footer stays attached; only its visibility changes while the request runs.
			loadMoreView.setVisibility(View.VISIBLE);
			
		}
		
		@Override
		public void onFinish() {
			super.onFinish();
			loadMoreView.setVisibility(View.GONE);
		}
		@Override
		public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			Log.i("\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u65f6\u951f\u77eb\u7889\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7====================="+response);
			
			try {
				// A non-200 code appends nothing, and pageIndex keeps its increment.
				if(response.getInt("code") == 200 ){
					JSONObject data = response.getJSONObject("data");

					// totalCount and pageCount are not refreshed here, so the values from the
					// first page still decide when paging stops and when onScroll flags the end.
					JSONArray comments_Ary = data.getJSONArray("comments");
					for(int i=0;i<comments_Ary.length();i++){
						JSONObject comments_Obj = comments_Ary.getJSONObject(i);
						Map<String, Object> commentMap = new HashMap<String, Object>();
						commentMap.put("userName", comments_Obj.getString("userName"));
						commentMap.put("commentLevel", comments_Obj.getString("commentLevel"));
						commentMap.put("time", comments_Obj.getString("time"));
						commentMap.put("info", comments_Obj.getString("info"));
						commentMap.put("answerInfo", comments_Obj.getString("answerInfo"));

						commentDataList.add(commentMap);
					}
					// commentListAdapter already exists at this point, because paging needs
					// pageCount of 2 or more, and only a first page with comments sets that after
					// creating the adapter.
					commentListAdapter.notifyDataSetChanged();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			// The page was not loaded, so the next scroll asks for it again.
			pageIndex--;
		}
		
	}
	

}
