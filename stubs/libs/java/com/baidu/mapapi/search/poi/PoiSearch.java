// Stand-in for Baidu's POI search: no Baidu service here, so every search answers the listener (on the main looper) with no results.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

public class PoiSearch {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener listener;

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchInCity(PoiCitySearchOption option) {
        return answerEmpty(option != null);
    }

    public boolean searchNearby(PoiNearbySearchOption option) {
        return answerEmpty(option != null && option.location != null);
    }

    public void destroy() {
        listener = null;
        mainHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Only the option, and for nearby search its location, is checked; keyword, city and radius go
     * to no service, unlike the real search.
     */
    private boolean answerEmpty(boolean valid) {
        if (!valid || listener == null) {
            return false;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                OnGetPoiSearchResultListener l = listener;
                if (l != null) {
                    l.onGetPoiResult(new PoiResult());
                }
            }
        });
        return true;
    }
}
