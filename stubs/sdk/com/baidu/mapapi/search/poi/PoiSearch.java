// Stand-in for Baidu's POI search: a non-empty keyword answers page 1 of 1 with one PoiInfo (name = keyword, address = city + keyword) at the centre of the city (北京市, 上海市, 广州市, 深圳市), else at the shop.location position; an empty keyword, a later page or no position answers RESULT_NOT_FOUND; on the main looper.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

public class PoiSearch {
	private OnGetPoiSearchResultListener listener;

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}
	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		this.listener = listener;
	}
	public void searchInCity(PoiCitySearchOption option) {
		final OnGetPoiSearchResultListener target = listener;
		final PoiResult result = new PoiResult();
		String setting = System.getProperty("shop.location");
		String[] p = setting == null ? new String[0] : setting.split(",", 4);
		String[] cities = { "北京市,39.9042,116.4074", "上海市,31.2304,121.4737", "广州市,23.1291,113.2644", "深圳市,22.5431,114.0579" };
		for (String c : cities) {
			if (c.startsWith(option.city + ",")) {
				p = c.substring(c.indexOf(',') + 1).split(",");
			}
		}
		if (p.length >= 2 && option.keyword != null && option.keyword.length() > 0 && option.pageNum <= 1) {
			PoiInfo poi = new PoiInfo();
			poi.name = option.keyword;
			poi.address = (option.city == null ? "" : option.city) + option.keyword;
			poi.location = new LatLng(Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim()));
			result.pois.add(poi);
			result.error = SearchResult.ERRORNO.NO_ERROR;
			result.currentPageNum = 1;
			result.totalPageNum = 1;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (target != null) {
					target.onGetPoiResult(result);
				}
			}
		});
	}
}
