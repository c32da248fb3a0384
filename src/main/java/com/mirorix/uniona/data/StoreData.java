/*
 * Parses a store page response into two shared static collections: a map of store totals plus the
 * store's name and logo, and a list holding one map per item. setJsonObject keeps the JSON and
 * calls initData, clearing both collections first only when isInit is true. Otherwise new items
 * are appended after the earlier ones and the totals are overwritten. Callers read the results
 * through getList and getStoreInfo, which hand out the same live objects every time.
 */
package com.mirorix.uniona.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreData {

    private static JSONObject jsonObject;
    private static List<HashMap<String, String>> list = new ArrayList<>();
    private static HashMap<String, String> storeInfo = new HashMap<>();

    public static void setJsonObject(JSONObject json, boolean isInit) {


        jsonObject = json;

        if (isInit) {
            list.clear();
            storeInfo.clear();
            initData();
        } else {
            initData();
        }
    }

    private static void initData() {
        try {
            // For itemTotal, viewTotal, monthSold and allSold, a value that reads as the text
            // "null" is stored as "0"; collectTotal is copied as is.
            storeInfo.put("itemTotal", jsonObject.getJSONObject("total").getString("itemTotal").equals("null") ? "0" : jsonObject.getJSONObject("total").getString("itemTotal"));
            storeInfo.put("viewTotal", jsonObject.getJSONObject("total").getString("viewTotal").equals("null") ? "0" : jsonObject.getJSONObject("total").getString("viewTotal"));
            storeInfo.put("monthSold", jsonObject.getJSONObject("total").getString("monthSold").equals("null") ? "0" : jsonObject.getJSONObject("total").getString("monthSold"));
            storeInfo.put("allSold", jsonObject.getJSONObject("total").getString("allSold").equals("null") ? "0" : jsonObject.getJSONObject("total").getString("allSold"));
            storeInfo.put("collectTotal", jsonObject.getJSONObject("total").getString("collectTotal"));
            // Name and logo come from the first item, so an empty list array throws here:
            // storeInfo keeps the totals already put, and no items are added.
            storeInfo.put("storeName", jsonObject.getJSONObject("lists").getJSONArray("list").getJSONObject(0).getString("company"));
            storeInfo.put("logo", jsonObject.getJSONObject("lists").getJSONArray("list").getJSONObject(0).getString("logo"));

            JSONArray jsonArray = jsonObject.getJSONObject("lists").getJSONArray("list");
            for (int i = 0; i < jsonArray.length(); i++) {
                HashMap<String, String> datas = new HashMap<>();
                datas.put("id", jsonArray.getJSONObject(i).getString("id"));
                datas.put("name", jsonArray.getJSONObject(i).getString("name"));
                datas.put("sold_num", jsonArray.getJSONObject(i).getString("sold_num"));
                datas.put("un_price", jsonArray.getJSONObject(i).getString("un_price"));
                datas.put("price", jsonArray.getJSONObject(i).getString("price"));
                datas.put("pic", jsonArray.getJSONObject(i).getString("pic"));
                datas.put("pica", jsonArray.getJSONObject(i).getString("pica"));
                datas.put("isShared", jsonArray.getJSONObject(i).getString("isShared"));

                // A missing key in any item throws and ends the loop; the items added before it
                // stay in the list.
                list.add(datas);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public static List<HashMap<String, String>> getList() {
        return list;
    }

    public static HashMap<String, String> getStoreInfo() {
        return storeInfo;
    }
}
