/*
 * Holds the slider entries in one static list, which setIndexImgList rebuilds from a JSON array
 * and getIndexImgList hands out directly.
 */
package com.mirorix.uniona.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class AppData {
    private static List<HashMap<String, String>> indexImgList = new ArrayList<HashMap<String, String>>();

    public static void setIndexImgList(JSONArray jsonArray) {
        indexImgList.clear();
        for (int i = 0; i < jsonArray.length(); i++) {
            HashMap<String, String> map = new HashMap<String, String>();
            // If any of the three reads fails, the map is still added, holding only the keys read
            // before the failure, so each array element yields one entry.
            try {
                map.put("pic", jsonArray.getJSONObject(i).getString("pic"));
                map.put("action", jsonArray.getJSONObject(i).getString("action"));
                map.put("url", jsonArray.getJSONObject(i).getString("url"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            indexImgList.add(map);
        }
    }

    /**
     * Returns the live list, so a later setIndexImgList clears and refills what callers already
     * hold.
     */
    public static List<HashMap<String, String>> getIndexImgList() {
        return indexImgList;
    }
}
