/*
 * Parses one JSON response into a map of six summary values and two row lists, a and b, kept in
 * static fields that the getters return directly. initData must run before the getters return any
 * data. Every call empties both lists first, while the summary map only has its keys overwritten.
 */
package com.mirorix.uniona.data;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FarmData {
    private static Map<String, String> info = new HashMap<String, String>();
    private static List<HashMap<String, String>> listA = new ArrayList<HashMap<String, String>>();
    private static List<HashMap<String, String>> listB = new ArrayList<HashMap<String, String>>();

    public static void initData (JSONObject response) {
        listA.clear();
        listB.clear();
        // A single try covers all parsing, so the first missing field stops everything after it.
        // The lists keep only the rows read so far, and info keeps older values for keys not yet
        // reached; for example, a missing "a" array leaves both lists empty.
        try {
            info.put("total_income", response.getString("total_income"));
            info.put("manager", response.getString("manager"));
            info.put("worker", response.getString("worker"));
            info.put("total_money", response.getString("total_money"));
            info.put("total_people", response.getString("total_people"));
            info.put("un_uid", response.getString("un_uid"));

            // The array is looked up again for every iteration and every field read. Rows of a
            // carry share_reg_count, which rows of b lack.
            for(int i = 0; i < response.getJSONArray("a").length(); i++) {
                HashMap<String, String> tMap = new HashMap<String, String>();
                tMap.put("store_logo", response.getJSONArray("a").getJSONObject(i).getString("store_logo"));
                tMap.put("username", response.getJSONArray("a").getJSONObject(i).getString("username"));
                tMap.put("totalmoney", response.getJSONArray("a").getJSONObject(i).getString("totalmoney"));
                tMap.put("share_reg_count", response.getJSONArray("a").getJSONObject(i).getString("share_reg_count"));
                listA.add(tMap);
            }
            for(int i = 0; i < response.getJSONArray("b").length(); i++) {
                HashMap<String, String> tMap = new HashMap<String, String>();
                tMap.put("store_logo", response.getJSONArray("b").getJSONObject(i).getString("store_logo"));
                tMap.put("username", response.getJSONArray("b").getJSONObject(i).getString("username"));
                tMap.put("totalmoney", response.getJSONArray("b").getJSONObject(i).getString("totalmoney"));
                listB.add(tMap);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.i("Dev", "FarmData_JSONException");
        }
    }

    public static Map<String, String> getInfo() {
        return info;
    }

    public static List<HashMap<String, String>> getListA() {
        return listA;
    }

    public static List<HashMap<String, String>> getListB() {
        return listB;
    }
}
