// Stand-in for Baidu's POI detail answer (never sent by the stand-in PoiSearch).
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {
}
