// Stand-in for a Baidu POI search result type the app only receives and ignores.
package com.baidu.mapapi.search.poi;

public class PoiIndoorResult {
}
