// Stand-in for Baidu's POI search answer.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class PoiResult extends SearchResult {
	final List<PoiInfo> pois = new ArrayList<PoiInfo>();
	int currentPageNum;
	int totalPageNum;

	public List<PoiInfo> getAllPoi() {
		return pois;
	}
	/**
	 * Counts this list only; Baidu's counts the matches across all pages.
	 */
	public int getTotalPoiNum() {
		return pois.size();
	}
	public int getCurrentPageNum() {
		return currentPageNum;
	}
	public int getTotalPageNum() {
		return totalPageNum;
	}
}
