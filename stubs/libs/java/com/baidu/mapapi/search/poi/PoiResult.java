// Stand-in for Baidu's POI search result: the stand-in search finds nothing, so the list is null.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;

import java.util.List;

public class PoiResult {

    /** Null: nothing is found. */
    public List<PoiInfo> getAllPoi() {
        return null;
    }

    public int getTotalPageNum() {
        return 0;
    }
}
