/*
 * Builds the request for a user's order list and turns its JSON reply into Resource lists. The
 * constructor gives the page ID 13 and registers a non-cacheable request whose single "param"
 * value is the order's string form. bindPageResource later fills the inherited resource map under
 * "orderInfo" (paging values) and "orderList" (one Resource per order). An empty "data" string
 * marks a failed reply: the reply's message is kept for getMessage and both keys get empty lists.
 * The Fields constants name the keys each order entry carries.
 */
package com.jallero.pages;

import android.content.Context;

import com.jallero.conf.Log;
import com.jallero.core.ServiceRequest;
import com.jallero.trade.UserOrder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserOrderListPage extends Page implements Page.BindResource<String>{
	
	/**
	 * Set only when the reply's "data" is an empty string; on a fresh page it stays null
	 * otherwise.
	 */
	private String message;
	
	public UserOrderListPage(){}
	public UserOrderListPage(Context ctx,UserOrder userOrder){
		setPageID(13);
		ServiceRequest request=new ServiceRequest();
		request.setScope("userorderlist");
		request.setCachable(false);//不可缓存
		request.putParams("param", userOrder.toString());
		Log.i("商品列表请求参数："+request.getParam());
		this.setRequestInstance(request);
	}

	@Override
	public void bindPageResource(String json) {
		Log.i("商品列表返回json："+json);
		try {
			JSONObject reply = new JSONObject(json);
			String data = reply.getString("data");
			// Both keys still receive empty lists, so each is present even when the reply carries
			// no data.
			if(data.equals("")){
				message=reply.getString("message");
				List<Resource> list1=new ArrayList<Resource>();
				resource.put("orderInfo", list1);
				List<Resource> list=new ArrayList<Resource>();
				resource.put("orderList", list);
			}else{
				// The full reply is parsed again to read data as an object; if data is not an
				// object, getJSONObject throws and the catch below ends the binding.
				JSONObject dataobj = new JSONObject(json).getJSONObject("data");
				if(dataobj !=null ){
					// Paging values are copied as strings into one Resource; a missing records,
					// pageSize or pageCount field throws and skips the order list as well.
					if(dataobj.has("pageIndex")){
						/** 设置分页信息 */
						List<Resource> list1=new ArrayList<Resource>();
						Resource re1=new Resource();
						T property1=new T();
						Map<String ,Object> map1=new HashMap<String ,Object>();
						map1.put("pageIndex", dataobj.getString("pageIndex"));
						map1.put("records", dataobj.getString("records"));
						map1.put("pageSize", dataobj.getString("pageSize"));
						map1.put("pageCount", dataobj.getString("pageCount"));
						property1.setM(map1);
						re1.setProperty(property1);
						list1.add(re1);
						resource.put("orderInfo",list1);
					}
					if(dataobj.has("orderList")){
						JSONArray array = dataobj.getJSONArray("orderList");
						/**      设置订单列表 */
						List<Resource> list=new ArrayList<Resource>();
						for(int i=0;i<array.length();i++){
							JSONObject itemJson = array.getJSONObject(i);
							Resource re=new Resource();
							T property=new T();
							Map<String ,Object> map=new HashMap<String ,Object>();
							
							map.put("orderID", itemJson.getString("orderID"));
							map.put("status", itemJson.getString("status"));
							map.put("createTime", itemJson.getString("createTime"));
							// The reply's "conginess" field is stored under "consignee", the key
							// Fields.ORDER_USER names.
							map.put("consignee", itemJson.getString("conginess"));
							map.put("passcode", itemJson.getString("passcode"));
							map.put("sum", itemJson.getString("sum"));
							
							property.setM(map);
							re.setProperty(property);
							list.add(re);
						}
						resource.put("orderList",list);
					}
				}
			}
		} catch (JSONException e) {
			// A malformed reply only prints the stack trace; keys already put before the failure
			// stay in the map.
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取错误信息
	 * @return 错误信息
	 */	
	public String getMessage(){
		return message;
	}
	
	public static final class Fields{
		/**		 订单id */
		public static final String ORDER_ID="orderID";
		/**		 订单状态*/
		public static final String ORDER_STATUS="status";
		/**		 订单时间 */
		public static final String ORDER_TIME="createTime";
		/**		 订单收件人*/
		public static final String ORDER_USER="consignee";
		/**		订单的总金额 */
		public static final String ORDER_SUM="sum";
	}
}
