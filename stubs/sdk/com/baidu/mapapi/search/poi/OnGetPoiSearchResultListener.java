// Stand-in for Baidu's POI search callback.
package com.baidu.mapapi.search.poi;

public interface OnGetPoiSearchResultListener {
	void onGetPoiResult(PoiResult result);

	void onGetPoiDetailResult(PoiDetailResult result);
}
