/*
 * Turns a JSON array of wholesale items into a shared static list with one string map per item,
 * clearing the list first only when cleanList is true, so a call either replaces or appends.
 */
package com.mirorix.uniona.data;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class TegongData {

    private static List<HashMap<String, String>> lists = new ArrayList<HashMap<String, String>>();

    public static void setJsonData(JSONArray jsonData, boolean cleanList) {

        if (cleanList) lists.clear();
        for (int i = 0; i < jsonData.length(); i++) {

            HashMap<String, String> list = new HashMap<String, String>();

            // Each item has its own try, so an item with a missing key is logged and skipped while
            // the rest still load.
            try {
                list.put("id", jsonData.getJSONObject(i).getString("id"));
                list.put("name", jsonData.getJSONObject(i).getString("name"));
                list.put("oldprice", jsonData.getJSONObject(i).getString("oldprice"));
                // An empty pic falls back to pica; wholesale_num and wholesale_price are stored
                // under the keys num and price.
                list.put("pic", jsonData.getJSONObject(i).getString("pic").equals("") ? jsonData.getJSONObject(i).getString("pica") : jsonData.getJSONObject(i).getString("pic"));
                list.put("num",jsonData.getJSONObject(i).getString("wholesale_num"));
                list.put("price",jsonData.getJSONObject(i).getString("wholesale_price"));

                lists.add(list);

            } catch (JSONException e) {
                e.printStackTrace();
                Log.i("Lee", "TegongData_JSONException:" + e.toString());
            }

        }
    }

    public static List<HashMap<String, String>> getLists() {
        return lists;
    }

    /**
     * Swaps in the caller's list object itself, so a later setJsonData with cleanList true clears
     * that same list.
     */
    public static void setLists(List<HashMap<String, String>> lists) {
        TegongData.lists = lists;
    }
}
