// Stand-in for Baidu's geocoding service: any address answers the shop.location position ("latitude,longitude,..."), or RESULT_NOT_FOUND when that property is unset; on the main looper.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCoder {
	private OnGetGeoCoderResultListener listener;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}
	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}
	public void geocode(GeoCodeOption option) {
		final OnGetGeoCoderResultListener target = listener;
		final GeoCodeResult result = new GeoCodeResult();
		String setting = System.getProperty("shop.location");
		String[] p = setting == null ? new String[0] : setting.split(",", 4);
		if (p.length >= 2) {
			result.error = SearchResult.ERRORNO.NO_ERROR;
			result.location = new LatLng(Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim()));
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (target != null) {
					target.onGetGeoCodeResult(result);
				}
			}
		});
	}
}
