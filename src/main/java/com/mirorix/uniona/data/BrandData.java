/*
 * Keeps one static list of brand rows for callers to read through getLists. setJsonData fills each
 * row as a map of five string fields read from a JSON array.
 */
package com.mirorix.uniona.data;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class BrandData {
    private static List<HashMap<String,String>> lists = new ArrayList<HashMap<String, String>>();

    public static void setJsonData(JSONArray jsonData) {
        lists.clear();
        for (int i = 0; i < jsonData.length(); i++) {
            HashMap<String,String> map = new HashMap<String, String>();
            // A row missing any field is logged and dropped whole, because the add comes after all
            // five reads; later rows are still read.
            try {
                map.put("user_id", jsonData.getJSONObject(i).getString("user_id"));
                map.put("company", jsonData.getJSONObject(i).getString("company"));
                map.put("logo", jsonData.getJSONObject(i).getString("logo"));
                map.put("un_all_per", jsonData.getJSONObject(i).getString("un_all_per"));
                map.put("item_count", jsonData.getJSONObject(i).getString("item_count"));
                lists.add(map);
            } catch (JSONException e) {
                e.printStackTrace();
                Log.i("Dev", "BrandData_JSONException:" + e.toString());
            }
        }

    }

    public static List<HashMap<String,String>> getLists() {
        return lists;
    }

    /**
     * Replaces the list object itself, so the next setJsonData clears and refills the list passed
     * in here.
     */
    public static void setLists(List<HashMap<String,String>> lists) {
        BrandData.lists = lists;
    }
}
