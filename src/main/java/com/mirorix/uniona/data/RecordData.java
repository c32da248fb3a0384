/*
 * Keeps one static list of records parsed from the array under list in the last response passed to
 * setJsonData; each call replaces the whole list. The response is kept in jsonObject, and pullJson
 * reads it from there.
 */
package com.mirorix.uniona.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordData {

	private static JSONObject jsonObject;
	private static List<HashMap<String,String>> lists = new ArrayList<HashMap<String, String>>();
	
	public static void setJsonData(JSONObject data){
		jsonObject = data;
		try {
			pullJson();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public static List<HashMap<String, String>> getLists() {
		return lists;
	}

	/**
	 * Clears before reading, so a response without list or a row with a missing field leaves an
	 * empty or partial list; the exception is caught in setJsonData.
	 */
	private static void pullJson() throws JSONException {

		lists.clear();

		JSONArray json = jsonObject.getJSONArray("list");

		for (int i = 0; i < json.length(); i++) {
			HashMap<String,String> hashMap = new HashMap<String, String>();

			hashMap.put("id", json.getJSONObject(i).getString("id"));
			hashMap.put("item_pic", json.getJSONObject(i).getString("item_pic"));
			hashMap.put("item_name", json.getJSONObject(i).getString("item_name"));
			hashMap.put("actiondate", json.getJSONObject(i).getString("actiondate"));
			hashMap.put("item_price", json.getJSONObject(i).getString("item_price"));
			hashMap.put("money_count", json.getJSONObject(i).getString("money_count"));
			hashMap.put("item_num", json.getJSONObject(i).getString("item_num"));
			hashMap.put("buy_count", json.getJSONObject(i).getString("buy_count"));

			lists.add(hashMap);
		}
	}
}
