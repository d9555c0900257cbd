/*
 * Lists the user's purchased goods in two tabs, radio0 for goods still to be evaluated (request
 * type 0) and radio1 for goods already evaluated (type 1), loaded from
 * "goods.goodsComment.getListComment". One shared list is appended to by GetCommentProductJson and
 * read live by EvaluateStateListAdapter. Each tab switch and each onResume clears the list,
 * notifies any attached adapter, and requests again; a successful reply sets a new adapter or
 * shows the empty placeholder. Product images come through a Volley ImageLoader with a BitmapCache
 * on mQueue, which onDestroy stops. Each row's button opens CommentInfoActivity with the chosen
 * item and a state string that depends on the checked tab.
 */
package com.jallero.shop.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.jallero.conf.Log;
import com.jallero.core.ServiceRequest;
import com.jallero.jinnong.R;
import com.jallero.shop.activitys.util.MyProgressDialog;
import com.jallero.shop.application.ShopApplication;
import com.jallero.shop.http.HttpUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.jallero.shop.swipemenulistview.SwipeMenuListView;
import com.jallero.trade.Comment_prodict_info_entity;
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

public class CommentActivity extends BaseActivity implements View.OnClickListener {
    private SwipeMenuListView pinglunList;
    /**
     * Backed by mQueue, so it stops loading images once the queue is stopped in onDestroy.
     */
    private ImageLoader imageLoader;
    private RadioButton radio0;
    private RadioButton radio1;
    private RequestQueue mQueue;
    private HttpUtils httputils;
    /**
     * Shared by the response handler, which only appends, and by the adapter, which reads it by
     * position; every refresh must clear it first.
     */
    private ArrayList<Comment_prodict_info_entity> list;
    private RadioGroup radioGroup;
    /**
     * Placeholder layout shown in place of the list whenever there is nothing to display or
     * loading fails.
     */
    private LinearLayout comment_goods_null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.haopingcomment);
        ShopApplication.getApplicationInstance().addActivity(this);
        setTitleContent("我的评价");
        // The queue, loader and list are created before initview so they already exist when
        // onResume triggers the first fetch.
        mQueue = Volley.newRequestQueue(this);
        imageLoader = new ImageLoader(mQueue, new BitmapCache());
        list = new ArrayList<Comment_prodict_info_entity>();
        initview();
    }
    
    @Override
    protected void onDestroy() {
        // Stopping the queue cancels pending image requests before the activity is torn down.
        mQueue.stop();// 停止图片请求队列
        super.onDestroy();
    }
    
    @Override
    protected void onResume() {
        // Runs after onCreate and again on every return to this screen, for example after
        // publishing a comment in CommentInfoActivity, so the rows always come fresh from the
        // server; clearing first keeps the appending handler from duplicating rows.
        super.onResume();
        if (list != null) {
            list.clear();
            // An attached adapter reads this list, so it is told of the change.
            if (pinglunList.getAdapter() != null) {
                ((BaseAdapter) pinglunList.getAdapter()).notifyDataSetChanged();
            }
        }
        // The checked tab selects the request type: 0 when radio0 is checked, otherwise 1.
        if (radio0.isChecked()) {
            getCommentProductHttp(0);
        } else {
            getCommentProductHttp(1);
        }
        
    }
    
    /***********获取评论页面商品购买信息************/
    private void getCommentProductHttp(int type) {
        try {
            Map<String, Object> map = new HashMap<String, Object>();//1代表已评价
            map.put("type", type);
            ServiceRequest request = new ServiceRequest(this);
            request.setParam(map);
            request.setScope("goods.goodsComment.getListComment");
            httputils = new HttpUtils(this);
            httputils.setHttpRequestParams(request);
            httputils.setHttpRequestURL();
            httputils.get(new GetCommentProductJson());
            Log.i("发送获取评论商品请求参数==" + httputils.getHttpRequestParams());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Bold text marks the selected tab, and onCheckedChanged swaps it whenever the selection
     * changes.
     */
    private void initview() {
        pinglunList = (SwipeMenuListView) findViewById(R.id.pinglunList);
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(new MyOnCheckedChangeListener());
        radio0 = (RadioButton) findViewById(R.id.radio0);
        radio0.getPaint().setFakeBoldText(true);
        radio1 = (RadioButton) findViewById(R.id.radio1);
        radio1.getPaint().setFakeBoldText(false);
        comment_goods_null = (LinearLayout)findViewById(R.id.comment_goods_null);
    }
    
    @Override
    public void onClick(View v) {
    }
    
    /**
     * Both branches follow the same steps: restyle the tabs, empty the list, refresh any attached
     * adapter, then fetch the matching type.
     */
    private class MyOnCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.radio0:// 待评价
                    radio0.getPaint().setFakeBoldText(true);
                    radio1.getPaint().setFakeBoldText(false);
                    // Without this clear, switching tabs would show the previous tab's rows
                    // followed by the new ones, since the handler appends.
                    list.clear();
                    if (pinglunList.getAdapter() != null) {
                        ((BaseAdapter) pinglunList.getAdapter()).notifyDataSetChanged();
                    }
                    getCommentProductHttp(0);
                    break;
                case R.id.radio1:// 已评价
                    radio0.getPaint().setFakeBoldText(false);
                    radio1.getPaint().setFakeBoldText(true);
                    list.clear();
                    if (pinglunList.getAdapter() != null) {
                        ((BaseAdapter) pinglunList.getAdapter()).notifyDataSetChanged();
                    }
                    getCommentProductHttp(1);
                    break;
            }
        }
    }
    
    /************适配器************/
    private class EvaluateStateListAdapter extends BaseAdapter {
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
        
        /**
         * Rows are recycled through ViewHolder tags, so every field and click listener is set
         * again on each bind to overwrite the previous row's values.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(CommentActivity.this)
                    .inflate(R.layout.zd_comment_item, null);
                viewHolder.productImage = (NetworkImageView)convertView
                    .findViewById(R.id.productImage);
                viewHolder.goods_name = (TextView)convertView
                    .findViewById(R.id.goods_name);
                viewHolder.goods_wight = (TextView)convertView
                    .findViewById(R.id.goods_wight);
                viewHolder.goods_number = (TextView)convertView
                    .findViewById(R.id.goods_number);
                viewHolder.goods_money = (TextView)convertView
                    .findViewById(R.id.goods_money);
                viewHolder.buy_time = (TextView)convertView
                    .findViewById(R.id.buy_time);
                viewHolder.check_evaluate = (TextView)convertView
                    .findViewById(R.id.check_evaluate);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder)convertView.getTag();
            }
            //发表评价
            if (radio0.isChecked()) {
                viewHolder.check_evaluate.setText(R.string.publish_evaluate);
                viewHolder.check_evaluate
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(CommentActivity.this,
                                CommentInfoActivity.class);
                            Bundle bundle = new Bundle();
                            // The item is looked up by the captured position when the button is
                            // clicked, not when the row is bound.
                            bundle.putParcelable("checkedProduct", list.get(position));
                            intent.putExtra("evaluateState", "to_evaluate");
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    });
            } else {
                viewHolder.check_evaluate.setText(R.string.check_evaluate);
                viewHolder.check_evaluate
                    .setOnClickListener(new View.OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(CommentActivity.this,
                                CommentInfoActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("checkedProduct", list.get(position));
                            intent.putExtra("evaluateState", "have_evaluate");
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    });
            }
            // An empty image link shows the bundled product drawable, which also replaces the
            // image left in a recycled view; any other link loads through the shared imageLoader.
            if (!"".equals(list.get(position).getGoodsImg())) {
                Log.i("list.get(position).getProductImage():" + position + list
                    .get(position).getGoodsImg());
                viewHolder.productImage
                    .setImageUrl(list.get(position).getGoodsImg(), imageLoader);
                
            } else {
                viewHolder.productImage.setImageDrawable(getResources()
                    .getDrawable(R.drawable.product));
            }
            viewHolder.goods_name
                .setText(list.get(position).getGoodsName());
            viewHolder.goods_wight.setText(list.get(position).getSpec());
            // Quantity and price get display prefixes, so an amount of 3 shows as "x3" and a price
            // of "12.50" as "¥12.50".
            viewHolder.goods_number.setText("x" + list.get(position).getAmount());
            viewHolder.goods_money.setText("¥" + list.get(position).getBillTotalPaid());
            viewHolder.buy_time.setText(list.get(position).getBillTime());
            return convertView;
        }
    }
    
    /********
     * 获取评论页面商品相关信息 Json
     *************/
    private class GetCommentProductJson extends JsonHttpResponseHandler {
        /**
         * Created in onStart and cancelled in onFinish, so it covers the whole request for this
         * handler.
         */
        private MyProgressDialog myProgressDialog;
        
        @Override
        public void onStart() {
            super.onStart();
            myProgressDialog = new MyProgressDialog(CommentActivity.this,
                "正在获取数据，请稍候...");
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
            Log.i("发送获取评论商品请求响应=response=" + response);
            try {
                // Each entry in data.list becomes one entity; a missing key or a wrong type on any
                // entry throws JSONException, which the catch below only prints.
                if (response.getInt("code") == 200) {
                    JSONArray JSONlist = response.getJSONObject("data").getJSONArray("list");
                    for (int i = 0; i < JSONlist.length(); i++) {
                        JSONObject jsonObject = JSONlist.getJSONObject(i);
                        Comment_prodict_info_entity comment_prodict_info_entity = new Comment_prodict_info_entity();
                        comment_prodict_info_entity.setGoodsName(jsonObject.getString("goodsName"));
                        comment_prodict_info_entity.setBillNo(jsonObject.getString("bill_no"));
                        comment_prodict_info_entity.setSpec(jsonObject.getString("spec"));
                        comment_prodict_info_entity.setAmount(jsonObject.getInt("amount"));
                        comment_prodict_info_entity.setBillTotalPaid(jsonObject.getString("price"));
                        comment_prodict_info_entity.setBillTime(jsonObject.getString("createTime"));
                        comment_prodict_info_entity.setGoodsImg(jsonObject.getString("img_link"));
                        comment_prodict_info_entity.setBill_goods_no(jsonObject.getString("bill_goods_no"));
                        comment_prodict_info_entity.setPostID(jsonObject.getInt("twoPostID"));
                        list.add(comment_prodict_info_entity);
                    }
                    // Rows are shown only if at least one entry arrived; an empty array, like a
                    // code other than 200, shows the placeholder instead.
                    if (list.size()>0) {
                    	comment_goods_null.setVisibility(View.GONE);
                    	pinglunList.setVisibility(View.VISIBLE);
                    	 // A new adapter is attached on every successful load, and it reads the
                    	 // refilled list.
                    	 pinglunList.setAdapter(new EvaluateStateListAdapter());
                    }else {
                    	comment_goods_null.setVisibility(View.VISIBLE);
                    	pinglunList.setVisibility(View.GONE);
					}
                   
                } else {
                	comment_goods_null.setVisibility(View.VISIBLE);
                	pinglunList.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        
        /**
         * A failed request shows a toast and the empty placeholder, the same view as a reply with
         * no rows.
         */
        @Override
        public void onFailure(int statusCode, Header[] headers,
            Throwable throwable, JSONObject errorResponse) {
            super.onFailure(statusCode, headers, throwable, errorResponse);
            Log.i("发送获取评论商品请求响应=errorResponse=" + errorResponse);
            Toast.makeText(CommentActivity.this, "加载失败", Toast.LENGTH_SHORT)
                .show();
            comment_goods_null.setVisibility(View.VISIBLE);
        	pinglunList.setVisibility(View.GONE);
        }
        
    }
    
    /**
     * Holds one row's child views so getView can skip findViewById when a row is recycled.
     */
    private class ViewHolder {
        private NetworkImageView productImage;
        private TextView goods_name;
        private TextView goods_wight;
        private TextView goods_number;
        private TextView goods_money;
        private TextView buy_time;
        private TextView check_evaluate;
    }
}
