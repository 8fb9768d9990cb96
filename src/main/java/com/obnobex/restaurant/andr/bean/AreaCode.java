/*
 * Holds one dialing-area entry (numeric code, English and Chinese names, pinyin, locale) plus a
 * process-wide cached list of every entry parsed from the areaCode.json asset. getAll reads and
 * parses the asset only on its first call, or the first call after destroy, and returns the same
 * list object on later calls. getTag gives the section letter for an entry, taken from pinyin or
 * English depending on the app language.
 */
package com.obnobex.restaurant.andr.bean;

import android.content.Context;
import android.support.annotation.NonNull;

import com.evrinex.base.util.language.SPUtilLanguage;
import com.obnobex.restaurant.andr.RestaurantApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AreaCode {
  public int code;
  public String en;
  public String zh;
  public String pinyin;
  public String locale;

  public AreaCode(int code, String en, String zh, String locale) {
    this.code = code;
    this.en = en;
    this.zh = zh;
    this.locale = locale;
  }

  public AreaCode(int code, String en, String zh, String pinyin, String locale) {
    this.code = code;
    this.en = en;
    this.zh = zh;
    this.pinyin = pinyin;
    this.locale = locale;
  }

  /**
   * Uppercases the first character of pinyin under Chinese, else of en, so the name used must be
   * non-null and non-empty; entries from the four-argument constructor have null pinyin.
   */
  public String getTag() {
    if(RestaurantApplication.language == SPUtilLanguage.LANGUAGE_CHINESE){
      return this.pinyin.substring(0, 1).toUpperCase();
    }else {
      return this.en.substring(0, 1).toUpperCase();
    }
  }

  public static ArrayList<AreaCode> countries = null;

  public static ArrayList<AreaCode> getAll(@NonNull Context context) {
    if (countries != null) {
      return countries;
    } else {
      // The list is cached before parsing, so if reading or parsing fails, whatever was added so
      // far stays cached and is returned until destroy runs.
      countries = new ArrayList<>();
    }

    try {
      BufferedReader in = new BufferedReader(new InputStreamReader(context.getResources().getAssets().open("areaCode.json")));
      String line;
      StringBuilder result = new StringBuilder();
      while ((line = in.readLine()) != null) {
        result.append(line);
      }
      in.close();
      JSONArray areaCodes = new JSONArray(result.toString());
      for (int i = 0; i < areaCodes.length(); i++) {
        JSONObject c = areaCodes.getJSONObject(i);
        // Each object needs all five keys; a missing one throws JSONException, which ends the loop
        // and keeps only the earlier entries.
        countries.add(new AreaCode(c.getInt("code"), c.getString("en"), c.getString("zh"), c.getString("pinyin"),c.getString("locale")));
      }
    } catch (IOException | JSONException e) {
      e.printStackTrace();
    }

    return countries;
  }

  private static boolean inChina() {
    // Compares the application's configured locale country with "CN", ignoring case.
    return "CN".equalsIgnoreCase(RestaurantApplication.getContextFromApplication().getResources().getConfiguration().locale.getCountry());
  }

  public static void destroy() {
    // Dropping the cache makes the next getAll read the asset again.
    countries = null;
  }
}
