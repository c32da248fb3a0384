/*
 * Holds the card grid's data as a static list of string maps. setCards turns one page response
 * into maps, each with the same eight keys. The list is static, so it is shared with every reader
 * and outlives a single activity instance.
 */
package com.mirorix.uniona.activities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class VpowerData {
	/**
	 * Emptied only by setCards with clean set; otherwise each call appends.
	 */
	public static List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

	public static void setCards(JSONObject jsonObject, boolean clean)
			throws JSONException {		
		JSONArray jsonArray = jsonObject.getJSONArray("list");
		
		// Page 1 clears the list and puts the response's "this" object first, so index 0 is that
		// record and the "list" entries follow it.
		if (clean) {
			list.clear();
			HashMap<String, String> mHashMap = new HashMap<String, String>();
			mHashMap.put("uid", jsonObject.getJSONObject("this").getString("uid"));
			mHashMap.put("vlogo", jsonObject.getJSONObject("this").getString("vlogo"));
			mHashMap.put("vbg", jsonObject.getJSONObject("this").getString("vbg"));
			mHashMap.put("vname", jsonObject.getJSONObject("this").getString("vname"));
			mHashMap.put("vdesc", jsonObject.getJSONObject("this").getString("vdesc"));
			mHashMap.put("vweixin", jsonObject.getJSONObject("this").getString("vweixin"));
			mHashMap.put("vurl", jsonObject.getJSONObject("this").getString("vurl"));
			mHashMap.put("view_count", jsonObject.getJSONObject("this").getString("view_count"));
			list.add(mHashMap);
		}

		// A missing key throws midway and leaves the entries already added in place: if element 4
		// lacks "vurl", elements 0–3 of this page stay in the list.
		for (int i = 0; i < jsonArray.length(); i++) {

			HashMap<String, String> mHashMap = new HashMap<String, String>();
			mHashMap.put("uid", jsonArray.getJSONObject(i).getString("uid"));
			mHashMap.put("vlogo", jsonArray.getJSONObject(i).getString("vlogo"));
			mHashMap.put("vbg", jsonArray.getJSONObject(i).getString("vbg"));
			mHashMap.put("vname", jsonArray.getJSONObject(i).getString("vname"));
			mHashMap.put("vdesc", jsonArray.getJSONObject(i).getString("vdesc"));
			mHashMap.put("vweixin", jsonArray.getJSONObject(i).getString("vweixin"));
			mHashMap.put("vurl", jsonArray.getJSONObject(i).getString("vurl"));
			mHashMap.put("view_count", jsonArray.getJSONObject(i).getString("view_count"));
			list.add(mHashMap);
		}
	}

}
