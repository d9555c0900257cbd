/*
 * Invoice options screen: a grid picks whether an invoice is wanted and a list picks an invoice
 * category. The save button shows the chosen values, together with the typed title, in a toast.
 * Each adapter keeps its own selected index, starting at 0, and item clicks update that index and
 * redraw the view. A grid click also posts message 291 to myHandler, which hides the title and
 * category section when the first grid entry is chosen and shows it otherwise. Nothing is stored
 * or sent; the choices live only in the adapters.
 */
package com.jallero.shop.activitys;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jallero.jinnong.R;
import com.jallero.shop.activitys.layout.MyGridView;
import com.jallero.shop.activitys.layout.MyListView;
import com.jallero.shop.application.ShopApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 发票
 */
public class InvoiceActivity extends BaseActivity implements View.OnClickListener {

    private MyGridView invoice_gridview;
    private LinearLayout invoice_content_layout;
    private EditText invoice_name_edit;
    private MyListView invoice_type_listview;
    private Button invoice_save_btn;

    /**
     * Grid rows built from invoiceArr and invoiceIDArr, each a map with "invoiceName" and
     * "invoiceID". onClick and InvoiceAdapter read these rows by key, so the key names must stay
     * in step.
     */
    private List<Map<String, Object>> invoiceList;
    private List<Map<String, Object>> typeList;
    private String[] invoiceArr = new String[]{"无需发票", "纸质发票"};
    /**
     * Read with the same index as invoiceArr in initData(), so both arrays need the same length; a
     * shorter array throws ArrayIndexOutOfBoundsException.
     */
    private int[] invoiceIDArr = new int[]{0, 1};
    /**
     * Source for the category list rows, each stored under the "invoiceType" key.
     */
    private String[] typeArr = new String[]{"食品", "日用品", "生活用品"};

    private InvoiceAdapter invoiceAdapter;
    private InvoiceTypeAdapter typeAdapter;

    /**
     * Created while the activity is constructed, so it handles messages on the main thread and may
     * change views.
     */
    private Handler myHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                // 291 is the only message handled; any other is ignored. Position 0 is the first
                // entry of invoiceArr, so choosing it hides the section, and choosing index 1
                // shows it.
                case 291:
                    if (invoiceAdapter.getSelectPosition() == 0){
                        invoice_content_layout.setVisibility(View.GONE);
                    }else {
                        invoice_content_layout.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice);
        ShopApplication.getApplicationInstance().addActivity(this);
        setTitleContent("发票");

        initView();
        initData();
    }

    private void initView(){
        invoice_gridview = (MyGridView) findViewById(R.id.invoice_gridview);
        invoice_content_layout = (LinearLayout) findViewById(R.id.invoice_content_layout);
        invoice_name_edit = (EditText) findViewById(R.id.invoice_name_edit);
        invoice_type_listview = (MyListView) findViewById(R.id.invoice_type_listview);
        invoice_save_btn = (Button) findViewById(R.id.invoice_save_btn);
        invoice_save_btn.setOnClickListener(this);
    }

    private void initData(){
        invoiceList = new ArrayList<>();
        for (int i = 0; i < invoiceArr.length; i++) {
            Map<String, Object> map = new HashMap<>();
            map.put("invoiceName", invoiceArr[i]);
            map.put("invoiceID", invoiceIDArr[i]);
            invoiceList.add(map);
        }

        invoiceAdapter = new InvoiceAdapter(this, invoiceList);
        invoice_gridview.setAdapter(invoiceAdapter);
        // Selection starts at 0 without sending message 291, so the section keeps the visibility
        // set in the layout XML until the first grid click.
        invoiceAdapter.setSelectPosition(0);

        invoice_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                invoiceAdapter.setSelectPosition(position);
                // notifyDataSetChanged makes getView run again, which moves the highlight to the
                // new position.
                invoiceAdapter.notifyDataSetChanged();

                // The visibility change is posted rather than done inline, so it runs after this
                // click callback returns.
                myHandler.sendEmptyMessage(291);
            }
        });

        typeList = new ArrayList<>();
        for (int i = 0; i < typeArr.length; i++) {
            Map<String, Object> map = new HashMap<>();
            map.put("invoiceType", typeArr[i]);
            typeList.add(map);
        }

        typeAdapter = new InvoiceTypeAdapter(this, typeList);
        invoice_type_listview.setAdapter(typeAdapter);
        typeAdapter.setSelectPosition(0);

        invoice_type_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                typeAdapter.setSelectPosition(position);
                typeAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.invoice_save_btn:
                // Looks up each list's row at its adapter's selected index; both indexes start at
                // 0 and only take clicked positions, so the lookups stay in range. For example,
                // after tapping the second grid item and the third list item, the toast shows
                // invoiceArr[1], the title text and typeArr[2].
                Toast.makeText(this, "发票：" + invoiceList.get(invoiceAdapter.getSelectPosition()).get("invoiceName").toString() +
                        "\n发票抬头：" + invoice_name_edit.getText().toString() +
                        "\n发票类型：" + typeList.get(typeAdapter.getSelectPosition()).get("invoiceType").toString(), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    //第一个 GridView 适配器
    class InvoiceAdapter extends BaseAdapter{

        /**
         * Grid adapter whose selectPosition decides which cell is highlighted; it is also the
         * index that onClick and myHandler read.
         */
        private Context context;
        private List<Map<String, Object>> dataList;
        private int selectPosition = 0;     //默认选中第一个

        public InvoiceAdapter(Context context, List<Map<String, Object>> dataList) {
            this.context = context;
            this.dataList = dataList;
        }

        public int getSelectPosition() {
            return selectPosition;
        }

        public void setSelectPosition(int selectPosition) {
            this.selectPosition = selectPosition;
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row view is inflated on every call, and convertView is never reused.
            View view = LayoutInflater.from(context).inflate(R.layout.choose_payment_item, null);
            TextView payment = (TextView) view.findViewById(R.id.choose_item_payment);
            payment.setText(dataList.get(position).get("invoiceName").toString());

            // The selected cell gets the checked background and fake-bold text, and every other
            // cell is reset to the unchecked look, so stale styling never carries over.
            if (selectPosition == position){
                payment.setBackground(getResources().getDrawable(R.drawable.payment_check_bg));
                payment.getPaint().setFakeBoldText(true);
            }else {
                payment.setBackground(getResources().getDrawable(R.drawable.payment_no_check_bg));
                payment.getPaint().setFakeBoldText(false);
            }

            return view;
        }
    }

    //第二个 ListView 适配器
    class InvoiceTypeAdapter extends BaseAdapter{

        /**
         * Category list adapter with the same selection model as InvoiceAdapter, but it marks the
         * selected row with a check image instead of a background.
         */
        private Context context;
        private List<Map<String, Object>> dataList;
        private int selectPosition = 0;     //默认选中第一个

        public InvoiceTypeAdapter(Context context, List<Map<String, Object>> dataList) {
            this.context = context;
            this.dataList = dataList;
        }

        public int getSelectPosition() {
            return selectPosition;
        }

        public void setSelectPosition(int selectPosition) {
            this.selectPosition = selectPosition;
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(context).inflate(R.layout.invoice_type_item, null);
            ImageView check = (ImageView) view.findViewById(R.id.invoice_item_check);
            TextView type = (TextView) view.findViewById(R.id.invoice_item_type);
            type.setText(dataList.get(position).get("invoiceType").toString());

            // Only the row whose position equals selectPosition shows the checked image; all
            // others show the unchecked one.
            if (selectPosition == position){
                check.setImageResource(R.drawable.zd_shopcar_yes);
            }else {
                check.setImageResource(R.drawable.zd_shopcar_no);
            }

            return view;
        }
    }
}
