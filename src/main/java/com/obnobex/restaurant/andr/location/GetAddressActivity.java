/*
 * Checks whether Google Play services can be used and turns a latitude/longitude pair into a
 * readable address through the Google Geocoding web API. isServicesOK is a synchronous check that
 * may show the platform's resolution dialog. getAddressNew builds the query URL and runs the GET
 * asynchronously through OkHttp. The reply is parsed with Gson into generic maps and lists, and
 * the formatted_address of the first result is taken.
 */
package com.obnobex.restaurant.andr.location;

import android.app.Dialog;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.evrinex.base.BaseActivity;
import com.evrinex.base.util.language.SPUtilLanguage;
import com.obnobex.restaurant.andr.RestaurantApplication;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class GetAddressActivity extends BaseActivity {


    @Override
    public void setRootView() {

    }

    @Override
    public void initData() {
        super.initData();
    }

    /**
     * Returns true only for ConnectionResult.SUCCESS. A user-resolvable error shows Play services'
     * error dialog with request code 1 and still returns false. Any other error returns false with
     * no UI.
     */
    public boolean isServicesOK() {
        int available = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        if (available == ConnectionResult.SUCCESS) {
            return true;
        } else if (GoogleApiAvailability.getInstance().isUserResolvableError(available)) {
            Dialog dialog = GoogleApiAvailability.getInstance()
                    .getErrorDialog(this, available, 1);
            dialog.show();
        }
        return false;
    }


    private void getAddressList(){
        int locale = RestaurantApplication.language;
        if (locale != SPUtilLanguage.LANGUAGE_CHINESE){

        }
    }


    /**
     * Values go into the query without URL encoding, so language must already be URL-safe. A null
     * latitude or longitude becomes the text "null".
     */
    public void getAddressNew(Double latitude, Double longitude, String language) {
        //https://maps.google.com/maps/api/geocode/json?latlng=39.948205,-74.356772&language=zh-CN&sensor=true
        String url = "https://maps.google.com/maps/api/geocode/json?" +
                "latlng=" + latitude + "," + longitude +
                "&language=" + language +
                "&sensor=true";


        // enqueue returns at once. Both callbacks run on an OkHttp worker thread, not the main
        // thread.
        new OkHttpClient().newCall(new Request.Builder()
                .get().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("MainActivity", "onFailure: ", e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.e("MainActivity", "onResponse: ");
                String src = response.body().string();
                // Parsing into a raw HashMap makes Gson build objects as LinkedTreeMap, arrays as
                // ArrayList and numbers as Double, hence the cast below.
                HashMap<String, Object> json = new Gson().fromJson(src, HashMap.class);
                ArrayList<LinkedTreeMap<String, Object>> results = (ArrayList<LinkedTreeMap<String, Object>>) (json.get("results"));
                // No results (zero results or a refused request): there is no address to take.
                if (results == null || results.isEmpty()) {
                    return;
                }
                // Concatenating with "" turns a missing formatted_address into the text "null"
                // instead of throwing.
                String address = "" + results.get(0).get("formatted_address");
            }
        });
    }


    private void callBackToMainThread(String address) {

    }
}
