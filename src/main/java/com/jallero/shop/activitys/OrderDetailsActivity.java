/*
 * Shows one order's details and lets the user pay, view logistics or cancel it. onCreate reads
 * billNo and bill_payable from the launching intent, binds the views, then requests the
 * "bill.customerBill.billDetails" scope. GetOrderInfoJson fills the views from the reply, builds
 * OrderProductList for ProductListSortAdapter, shows or hides buttons by payStatus, and draws a
 * CODE_128 barcode when ziti is 1. Confirming the cancel dialog sends
 * "bill.customerBill.cancelBill"; on success cancelOrderInfoJson opens MyOrderActivity, finishes
 * this screen and broadcasts "UpdateOrderData". Both response handlers share the myProgressDialog
 * field, and the money panel is toggled through handler messages 1111 and 2222.
 */
package com.jallero.shop.activitys;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jallero.conf.Log;
import com.jallero.core.ServiceRequest;
import com.jallero.jinnong.R;
import com.jallero.shop.activitys.layout.MyListView;
import com.jallero.shop.activitys.util.MyProgressDialog;
import com.jallero.shop.activitys.util.Utils;
import com.jallero.shop.application.ShopApplication;
import com.jallero.shop.http.HttpUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.android.volley.RequestQueue;
import com.jallero.volley.toolbox.BitmapCache;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单详情页面
 */

public class OrderDetailsActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * Text views filled only by GetOrderInfoJson.onSuccess, so initview must have bound them
     * before the detail request can answer.
     */
    private TextView pay_way_tv, claim_goods_ren, claim_goods_phone, claim_goods_address,
            totalMoney, all_goods_money, deliver_feePaid, bill_coupon_money, bill_points_money,
            bill_balance_money, bill_subtract_money, totalPaid, state, picking_code, indent_number,
            indent_pay_way, indent_time, tiaoma_num;

    /**
     * Both come from intent extras in onCreate; billNo keys both server requests, and bill_payable
     * is only passed on to the payment screen.
     */
    private String billNo, bill_payable;
    private ImageLoader imageLoader;
    private MyListView indent_goods_list;
    /**
     * Rebuilt on each successful detail reply. ProductListSortAdapter reads this field live, so
     * replacing it changes what the list shows.
     */
    public ArrayList<Map<String, Object>> OrderProductList;
    public MyProgressDialog myProgressDialog;
    private RequestQueue mQueue;
    private HttpUtils httpUtils;
    /**
     * Set from master.logisticsUrl in the detail reply and stays null until a reply has arrived.
     */
    public String logisticsUrl;
    private Button payment, check_logistics, cancel_order;
    /**
     * Static so the static animateExpanding and animateCollapsing helpers can make it clickable
     * again when their animations end.
     */
    private static LinearLayout indent_allmoney_layout;
    private ImageView zd_up_jt_img, tiaoma_img;
    private LinearLayout tiaoma_layout, money_info_layout;

    /**
     * Barcode width in pixels: the screen width minus Utils.dip2px(this, 80). For example, with a
     * 1080-pixel screen and dip2px returning 240, the barcode is 840 pixels wide.
     */
    private int ImgWith;
    private AlertDialog showdeletedialog;

    /**
     * Created during construction on the main thread, so messages are handled there. Message 1111
     * shows the money breakdown and 2222 hides it.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // sendEmptyMessage queues the message, so the visibility change runs after the current
            // onClick has returned.
            switch (msg.what) {
                case 1111:
                    money_info_layout.setVisibility(View.VISIBLE);
                    break;
                case 2222:
                    money_info_layout.setVisibility(View.GONE);
                    break;

                default:
                    break;
            }
        }
    };
    /**
     * Tracks whether the money panel counts as shown. It starts true, so the first tap on
     * indent_allmoney_layout takes the hide branch.
     */
    private boolean isShow = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_details);
        // Reads the display metrics once, before any barcode is drawn, because CreateOneDCode
        // depends on ImgWith.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int ScreenWidth = dm.widthPixels;
        ImgWith = ScreenWidth - Utils.dip2px(OrderDetailsActivity.this, 80);


        // Registers this activity with the application-wide instance.
        ShopApplication.getApplicationInstance().addActivity(this);
        setTitleContent("订单详情");
        // Volley queue used only by the image loader for product pictures; onDestroy stops it.
        mQueue = Volley.newRequestQueue(OrderDetailsActivity.this);
        imageLoader = new ImageLoader(mQueue, new BitmapCache());
        // Missing extras give null here; billNo is then sent as the request parameter unchanged.
        billNo = getIntent().getStringExtra("billNo");
        bill_payable = getIntent().getStringExtra("bill_payable");
        // Views must be bound before the request because the response handler writes to them.
        initview();

        GetOrderInfoHttp();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the Volley queue so no further image requests are dispatched once the activity is
        // gone.
        mQueue.stop();
    }

    private void initview() {

        pay_way_tv = (TextView) findViewById(R.id.pay_way_tv);
        cancel_order = (Button) findViewById(R.id.cancel_order);
        cancel_order.setOnClickListener(this);
        claim_goods_ren = (TextView) findViewById(R.id.claim_goods_ren);
        claim_goods_phone = (TextView) findViewById(R.id.claim_goods_phone);
        claim_goods_address = (TextView) findViewById(R.id.claim_goods_address);
        payment = (Button) findViewById(R.id.Payment);
        payment.setOnClickListener(this);
        check_logistics = (Button) findViewById(R.id.check_logistics);
        check_logistics.setOnClickListener(this);
        totalMoney = (TextView) findViewById(R.id.totalMoney);
        all_goods_money = (TextView) findViewById(R.id.all_goods_money);
        deliver_feePaid = (TextView) findViewById(R.id.deliver_feePaid);
        bill_coupon_money = (TextView) findViewById(R.id.bill_coupon_money);
        bill_points_money = (TextView) findViewById(R.id.bill_points_money);
        bill_balance_money = (TextView) findViewById(R.id.bill_balance_money);
        bill_subtract_money = (TextView) findViewById(R.id.bill_subtract_money);
        totalPaid = (TextView) findViewById(R.id.totalPaid);
        state = (TextView) findViewById(R.id.state);
        picking_code = (TextView) findViewById(R.id.picking_code);
        indent_number = (TextView) findViewById(R.id.indent_number);
        indent_pay_way = (TextView) findViewById(R.id.indent_pay_way);
        indent_time = (TextView) findViewById(R.id.indent_time);
        tiaoma_layout = (LinearLayout) findViewById(R.id.tiaoma_layout);
        tiaoma_img = (ImageView) findViewById(R.id.tiaoma_img);
        tiaoma_num = (TextView) findViewById(R.id.tiaoma_num);
        indent_goods_list = (MyListView) findViewById(R.id.indent_goods_list);
        // Only tapping this row toggles the money breakdown; see the indent_allmoney_layout case
        // in onClick.
        indent_allmoney_layout = (LinearLayout) findViewById(R.id.indent_allmoney_layout);
        indent_allmoney_layout.setOnClickListener(this);
        zd_up_jt_img = (ImageView) findViewById(R.id.zd_up_jt_img);
        money_info_layout = (LinearLayout) findViewById(R.id.money_info_layout);

    }

    // 获取订单详情
    private void GetOrderInfoHttp() {

        // If any step throws JSONException, the stack trace is printed and no log line follows.
        try {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("billNo", billNo);
            ServiceRequest request = new ServiceRequest(OrderDetailsActivity.this);
            // The scope string picks the server operation, and the params map carries only billNo.
            request.setScope("bill.customerBill.billDetails");
            request.setParam(params);
            // A new HttpUtils replaces the field on every request; cancelOrder does the same.
            httpUtils = new HttpUtils(OrderDetailsActivity.this);
            httpUtils.setHttpRequestURL();
            httpUtils.setHttpRequestParams(request);
            // Asynchronous call; GetOrderInfoJson shows the progress dialog at start and fills the
            // screen on success.
            httpUtils.get(new GetOrderInfoJson());
            Log.i("获取订单详情请求信息参数==" + httpUtils.getHttpRequestParams());

        } catch (JSONException e) {

            e.printStackTrace();

        }
    }

    public void onClick(View v) {
        // Dispatches by view id across the four clickable views registered in initview.
        switch (v.getId()) {

            case R.id.Payment:
                // 应用内支付
                Intent intent1 = new Intent();
                // Hands over the values from the launching intent, not from the detail reply.
                intent1.putExtra("bill_no", billNo);
                intent1.putExtra("bill_payable", bill_payable);
                intent1.setClass(OrderDetailsActivity.this, OrderSubmitSuccessActivity.class);
                startActivity(intent1);

                break;
            case R.id.indent_allmoney_layout:
                // Panel was marked hidden: mark it shown, post 1111, and rotate the arrow from 180
                // back to 0 degrees.
                if (isShow == false) {// 默认隐藏
                    isShow = true;
                    handler.sendEmptyMessage(1111);
                    // Pivot at 0.5 of the view's own width and height, so the arrow turns about
                    // its centre.
                    RotateAnimation animation = new RotateAnimation(180, 0,
                            Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f);
                    // 设置动画执行后保留最终的画面,必须设置，否则无效果
                    animation.setFillAfter(true);
                    // 设置动画执行的时间
                    animation.setDuration(500);
                    // 将动画添加到imageview上去
                    zd_up_jt_img.setAnimation(animation);
                    // setAnimation followed by startAnimation runs the 500 ms rotation at once,
                    // and fillAfter keeps the final angle.
                    zd_up_jt_img.startAnimation(animation);

                } else {// 默认显示
                    // Panel was marked shown: mark it hidden, post 2222, and rotate the arrow from
                    // 0 to 180 degrees.
                    isShow = false;
                    handler.sendEmptyMessage(2222);
                    RotateAnimation animation = new RotateAnimation(0, 180,
                            Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f);
                    // 设置动画执行后保留最终的画面,必须设置，否则无效果
                    animation.setFillAfter(true);
                    // 设置动画执行的时间
                    animation.setDuration(500);
                    // 将动画添加到imageview上去
                    zd_up_jt_img.setAnimation(animation);
                    zd_up_jt_img.startAnimation(animation);
                }

                break;

            case R.id.check_logistics:
                // 查看物流
                Intent intent = new Intent(OrderDetailsActivity.this, WebViewResActivity.class);
                // Passes whatever master.logisticsUrl held in the last detail reply, or null if
                // none arrived.
                intent.putExtra("URL", logisticsUrl);
                startActivity(intent);
                break;

            case R.id.cancel_order:
                // 取消订单
                showDeleteDialog();
                break;
        }
    }


    public void showDeleteDialog() {
        // The dialog is built empty and shown first; its window content is then replaced by the
        // custom layout.
        AlertDialog.Builder builder = new AlertDialog.Builder(OrderDetailsActivity.this);
        showdeletedialog = builder.create();
        showdeletedialog.show();
        // Taps outside do not close the dialog, so it ends only through one of its two buttons.
        showdeletedialog.setCanceledOnTouchOutside(false);
        Window window = showdeletedialog.getWindow();
        // Inflated with a null parent and then installed directly as the window content.
        View view = View.inflate(OrderDetailsActivity.this, R.layout.put_mobile_dialog, null);
        TextView dialog_title = (TextView) view.findViewById(R.id.dialog_title);
        dialog_title.setText("是否取消订单？");
        TextView lock_again = (TextView) view.findViewById(R.id.lock_again);
        lock_again.setText("取消");
        // The button labelled 取消 only dismisses the dialog and leaves the order unchanged.
        lock_again.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showdeletedialog.dismiss();
                // 取消
            }
        });
        // This local view shadows the cancel_order Button field; it is the dialog's confirm
        // control.
        TextView cancel_order = (TextView) view.findViewById(R.id.cancel_order);
        cancel_order.setText("确定");
        cancel_order.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sends the cancel request first, then closes the dialog; the reply arrives
                // asynchronously.
                cancelOrder();
                showdeletedialog.dismiss();
            }
        });
        // Done after show(), once the dialog has been created, so the custom view takes the place
        // of the builder's default content.
        window.setContentView(view);
    }

    //确定取消订单
    public void cancelOrder() {
        // Same request pattern as GetOrderInfoHttp, but with the "bill.customerBill.cancelBill"
        // scope and cancelOrderInfoJson as the handler.
        try {

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("billNo", billNo);
            ServiceRequest request = new ServiceRequest(OrderDetailsActivity.this);
            request.setScope("bill.customerBill.cancelBill");
            request.setParam(params);
            httpUtils = new HttpUtils(OrderDetailsActivity.this);
            httpUtils.setHttpRequestURL();
            httpUtils.setHttpRequestParams(request);
            httpUtils.get(new cancelOrderInfoJson());
            Log.i("取消订单请求参数==" + httpUtils.getHttpRequestParams());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*
     * 获取订单详情接口
     */
    private class GetOrderInfoJson extends JsonHttpResponseHandler {
        /**
         * Handles the detail reply: opens a progress dialog, fills every view on code 200, and
         * only logs on failure.
         */
        @Override
        public void onStart() {
            super.onStart();
            // Stores a fresh dialog in the shared field; onFinish dismisses whatever instance the
            // field holds at that moment.
            myProgressDialog = new MyProgressDialog(OrderDetailsActivity.this);
            myProgressDialog.show();
        }

        @Override
        public void onFinish() {
            super.onFinish();
            myProgressDialog.dismiss();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers,
                              JSONObject response) {
            super.onSuccess(statusCode, headers, response);
            Log.i("获取订单详情请求信息参数=response   =" + response);

            try {
                // Any code other than 200 leaves the screen as it is. A missing key throws
                // JSONException, which stops filling at that point.
                if (response.getInt("code") == 200) {

                    JSONObject data = response.getJSONObject("data");

                    // The "send" string fills pay_way_tv and "payState" fills indent_pay_way, both
                    // shown as given.
                    pay_way_tv.setText(data.getString("send"));
                    indent_pay_way.setText(data.getString("payState"));
                    JSONObject deliver = data.getJSONObject("deliver");
                    claim_goods_ren.setText(deliver.getString("name"));
                    claim_goods_phone.setText(deliver.getString("mobile"));
                    claim_goods_address.setText(deliver.getString("address"));
                    JSONArray goods = data.getJSONArray("goods");
                    // A fresh list on each reply. Each goods entry becomes a map with productName,
                    // productId, price, amount, salePrice and productImage; ids and amounts are
                    // ints and the rest are strings.
                    OrderProductList = new ArrayList<Map<String, Object>>();

                    for (int j = 0; j < goods.length(); j++) {
                        JSONObject goodsObject = goods.getJSONObject(j);
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("productName", goodsObject.getString("productName"));
                        map.put("productId", goodsObject.getInt("productId"));
                        map.put("price", goodsObject.getString("price"));
                        map.put("amount", goodsObject.getInt("amount"));
                        map.put("salePrice", goodsObject.getString("salePrice"));
                        map.put("productImage", goodsObject.getString("productImage"));
                        OrderProductList.add(map);
                    }

                    // The adapter is attached only after the list is complete, because getCount
                    // reads OrderProductList.size().
                    ProductListSortAdapter adapter = new ProductListSortAdapter();

                    indent_goods_list.setAdapter(adapter);
                    JSONObject master = data.getJSONObject("master");

                    // payStatus 1 shows the payment and logistics buttons. Any other value hides
                    // them and also hides the cancel button, which this branch never shows again.
                    int payStatus = master.getInt("payStatus");
                    if (payStatus == 1) {
                        payment.setVisibility(View.VISIBLE);
                        check_logistics.setVisibility(View.VISIBLE);

                    } else {
                        payment.setVisibility(View.GONE);
                        check_logistics.setVisibility(View.GONE);
                        cancel_order.setVisibility(View.GONE);
                    }

                    // Amounts are shown as sent with a ¥ prefix and no number formatting.
                    // totalMoney, all_goods_money and totalPaid all take master.totalPaid.
                    totalMoney.setText("¥" + master.getString("totalPaid"));
                    all_goods_money.setText("¥" + master.getString("totalPaid"));
                    deliver_feePaid.setText("¥" + master.getString("deliver_feePaid"));

                    bill_subtract_money.setText("¥" + master.getString("bill_subtract_money"));
                    bill_coupon_money.setText("¥" + master.getString("bill_coupon_money"));
                    bill_points_money.setText("¥" + master.getString("bill_points_money"));
                    bill_balance_money.setText("¥" + master.getString("bill_balance_money"));
                    totalPaid.setText("¥" + master.getString("totalPaid"));
                    state.setText(master.getString("status"));
                    logisticsUrl = master.getString("logisticsUrl");
                    indent_number.setText(master.getString("billNo"));
                    indent_time.setText(master.getString("createTime"));
                    // The same barcode string fills both the barcode caption and the picking-code
                    // text.
                    String barcode = master.getString("barcode");
                    tiaoma_num.setText(barcode);
                    picking_code.setText(barcode);
                    // ziti 1 shows the barcode area and draws the code; any other value hides the
                    // whole area.
                    int ziti = master.getInt("ziti");
                    if (ziti == 1) {
                        tiaoma_layout.setVisibility(View.VISIBLE);
                        int size = barcode.length();
                        for (int i = 0; i < size; i++) {//验证是否包含中文
                            int c = barcode.charAt(i);
                            // The code is a character value in the range 19968 up to but not
                            // including 40623. For example, a char of 19967 passes, while 19968
                            // stops the loop.
                            if (19968 <= c && c < 40623) {// 包含中文则提示并不生成条形码
                                Toast.makeText(OrderDetailsActivity.this, "生成条形码的时刻不能是中文", Toast.LENGTH_SHORT).show();
                                // Returns from onSuccess: the barcode area is already visible, and
                                // its image keeps whatever it showed before.
                                return;
                            }
                        }
                        Bitmap bmp = null;
                        try {
                            // An empty barcode skips encoding, so bmp stays null and the image is
                            // left unchanged.
                            if (barcode != null && !"".equals(barcode)) {
                                bmp = CreateOneDCode(barcode);
                            }

                        } catch (WriterException | IllegalArgumentException e) {
                            // 捕获异常
                            e.printStackTrace();

                        }
                        // bmp is null when encoding threw or was skipped; the previous image then
                        // stays.
                        if (bmp != null) {
                            tiaoma_img.setImageBitmap(bmp);
                        }
                    } else {
                        tiaoma_layout.setVisibility(View.GONE);
                    }

                }

            } catch (JSONException e) {
                // A malformed reply only prints the trace; views set before the bad key keep their
                // new values.
                e.printStackTrace();
            }

        }


        @Override
        public void onFailure(int statusCode, Header[] headers,
                              Throwable throwable, JSONObject errorResponse) {
            // A failed request only logs the error body; the screen keeps its current content.
            super.onFailure(statusCode, headers, throwable, errorResponse);
            Log.i("获取订单详情请求信息参数=errorResponse   =" + errorResponse);
        }
    }


    /**
     * Adapter over OrderProductList. Each row shows image, name, count and prices, and opens
     * Product_detailsActivity on tap.
     */
    private class ProductListSortAdapter extends BaseAdapter {


        private LayoutInflater inflater = null;

        /**
         * Takes its inflater from the activity context once, and reuses it for every row.
         */
        public ProductListSortAdapter() {
            inflater = LayoutInflater.from(OrderDetailsActivity.this);

        }


        public int getCount() {

            // Reads the activity field on each call, so a reply that replaces OrderProductList
            // changes the count.
            return OrderProductList.size();

        }


        public Object getItem(int position) {
            return OrderProductList.get(position);
        }

        public long getItemId(int position) {
            return position;
        }


        /**
         * Recycles rows through a ViewHolder stored in the row's tag, and rebinds every field on
         * each call so a reused row shows no stale data.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // A new row is inflated with a null parent and its child views are looked up once.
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

            // NetworkImageView loads the URL through the shared imageLoader, backed by mQueue and
            // BitmapCache.
            holder.priductImage.setImageUrl(OrderProductList.get(position).get("productImage").toString(), imageLoader);
            holder.priductName.setText(OrderProductList.get(position).get("productName").toString());
            // amount is an Integer in the map and is shown with an x prefix, for example x3.
            holder.product_number.setText("x" + OrderProductList.get(position).get("amount"));
            // Both prices are parsed as floats, and a non-numeric string throws
            // NumberFormatException. For example, salePrice "8.5" and price "10" show a
            // struck-through ¥10; equal prices hide the original price.
            if (Float.parseFloat(OrderProductList.get(position).get("salePrice").toString()) < Float.parseFloat(OrderProductList.get(position).get("price").toString())) {
                holder.originalprice.setVisibility(View.VISIBLE);
                holder.originalprice.setText("¥" + OrderProductList.get(position).get("price"));
                // Applied on every bind that shows the original price, so recycled rows keep the
                // strike-through.
                holder.originalprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中划线
            } else {
                holder.originalprice.setVisibility(View.GONE);
            }

            holder.salespromotion.setText("¥" + OrderProductList.get(position).get("salePrice"));

            // A new listener is set on every bind, capturing this call's final position.
            holder.order_goods_go_detail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // productId is stored as an Integer and passed on as its string form under the
                    // "productID" extra.
                    String productID = OrderProductList.get(position).get("productId").toString();
                    Intent intent = new Intent(OrderDetailsActivity.this, Product_detailsActivity.class);
                    intent.putExtra("productID", productID);
                    startActivity(intent);
                }
            });


            return convertView;

        }


    }

    /**
     * Caches a row's child views so getView avoids repeated findViewById. GIFT_layout and
     * product_wight are looked up but not filled.
     */
    private class ViewHolder {

        LinearLayout GIFT_layout, order_goods_go_detail;
        NetworkImageView priductImage;
        TextView priductName, product_wight, product_number, originalprice, salespromotion;

    }

    // 取消订单请求接
    private class cancelOrderInfoJson extends JsonHttpResponseHandler {
        /**
         * Handles the cancel reply; it uses the same shared progress dialog field as
         * GetOrderInfoJson.
         */
        @Override
        public void onStart() {
            super.onStart();
            myProgressDialog = new MyProgressDialog(OrderDetailsActivity.this);
            myProgressDialog.show();
        }

        @Override
        public void onFinish() {
            super.onFinish();
            myProgressDialog.dismiss();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers,
                              JSONObject response) {
            super.onSuccess(statusCode, headers, response);
            Log.i("取消订单请求=response   =" + response);

            try {
                // Only code 200 counts as success. Any other code shows nothing and leaves this
                // screen open.
                int code = response.getInt("code");
                if (code == 200) {
                    Toast.makeText(OrderDetailsActivity.this, "订单取消成功", Toast.LENGTH_SHORT).show();
                    // Opens the order list, finishes this screen, then broadcasts
                    // "UpdateOrderData" so receivers can refresh their order data.
                    Intent intent = new Intent(OrderDetailsActivity.this, MyOrderActivity.class);
                    startActivity(intent);
                    finish();
                    Intent intent_broadcast = new Intent("UpdateOrderData");
                    sendBroadcast(intent_broadcast);

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }


        @Override
        public void onFailure(int statusCode, Header[] headers,
                              Throwable throwable, JSONObject errorResponse) {
            // A failed cancel only logs the error body; the user gets no message.
            super.onFailure(statusCode, headers, throwable, errorResponse);
            Log.i("取消订单请求========errorResponse   =" + errorResponse);
        }
    }

    /**
     * Reports zero rows, null items and null views, so a list given this adapter shows nothing.
     */
    private class IndentGoodsListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return null;
        }
    }

    /*
     * 给展开隐藏的布局设置动画
     */
    //初始化高度
    public static ValueAnimator createHeightAnimator(final View view, int start, int end) {
        // Steps an int from start to end over the animator's default duration, 300 ms unless set
        // otherwise.
        ValueAnimator animator = ValueAnimator.ofInt(start, end);

        // Each frame writes the value into the view's height and reassigns the layout params so
        // the view is laid out again. For example, 0 to 300 grows the view from collapsed to 300
        // pixels.
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = value;
                view.setLayoutParams(layoutParams);
            }
        });
        return animator;
    }

    //展开
    public static void animateExpanding(final View view) {
        // Made visible before measuring so that it takes part in layout while it grows.
        view.setVisibility(View.VISIBLE);
        // Both specs are UNSPECIFIED, so measure reports the view's natural height with no parent
        // limit, which becomes the animation's target.
        final int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        final int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, heightSpec);
        // Starts at height 0 and grows to the measured height; the layout params then keep that
        // fixed pixel height.
        ValueAnimator mAnimator = createHeightAnimator(view, 0, view.getMeasuredHeight());
        mAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Re-enables taps on the toggle row once the animation ends;
                // indent_allmoney_layout must already be bound by initview.
                indent_allmoney_layout.setClickable(true);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        mAnimator.start();
    }

    //收起
    public static void animateCollapsing(final View view) {

        // Starts from the current laid-out height, which is 0 if the view has not been laid out
        // yet.
        final int origHeight = view.getHeight();
        ValueAnimator animator = createHeightAnimator(view, origHeight, 0);
        // Hides the view only after the height reaches 0, so it does not vanish before the
        // animation finishes.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
            }
        });
        // A second listener; on end both run, hiding the view and re-enabling the toggle row.
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                indent_allmoney_layout.setClickable(true);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animator.start();
    }


    /**
     * Encodes str as CODE_128 directly at ImgWith x 200 pixels and returns the bitmap. Throws
     * WriterException, or IllegalArgumentException for a character CODE_128 cannot hold, when the
     * text cannot be encoded; the caller then leaves tiaoma_img unchanged.
     */
    public Bitmap CreateOneDCode(String str) throws WriterException {

        //生成一维条码,编码时指定大小,不要生成了图片以后再进行缩放,这样会模糊导致识别失败
        BitMatrix matrix = new MultiFormatWriter().encode(str,
                BarcodeFormat.CODE_128, ImgWith, 200);
        // The BitMatrix size may differ from the requested ImgWith by 200, so the actual width and
        // height are read back.
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        //二维矩阵转为一维像素数组,也就是一直横着排了
        int[] pixels = new int[width * height];
        // Row-major layout: the pixel at (x, y) goes to index y*width + x. For example, with width
        // 840, (5, 2) maps to 1685.
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (matrix.get(x, y)) {
                    // Set bits become opaque black. Unset entries stay 0, which is fully
                    // transparent in ARGB_8888.
                    pixels[y * width + x] = 0xff000000;
                }
            }
        }

        // ARGB_8888 keeps each int pixel exactly as written, transparency included.
        Bitmap bitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        // Copies the whole array with a stride equal to width, starting at offset 0 and at the
        // bitmap's top-left corner.
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }


}
