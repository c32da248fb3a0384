/*
 * Keeps one static list of messages parsed from the array under list, each row holding id, title,
 * pic, content and is_read, cleared first when isUpdate is true.
 */
package com.mirorix.uniona.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgData {

	private static List<HashMap<String,String>> lists = new ArrayList<HashMap<String, String>>();
	
	public static void setLists(JSONObject jsonObject,boolean isUpdate) {
		if (isUpdate) {
			lists.clear();
		}
		// One try wraps the whole loop, so the first bad row or a missing list ends parsing: later
		// rows are dropped, rows already added stay, and with isUpdate the list has already been
		// cleared.
		try {
			JSONArray jsonArray = jsonObject.getJSONArray("list");
			for (int i = 0; i < jsonArray.length(); i++) {
				HashMap<String, String> hashMap = new HashMap<String, String>();
				
				hashMap.put("id", jsonArray.getJSONObject(i).getString("id"));
				hashMap.put("title", jsonArray.getJSONObject(i).getString("title"));
				hashMap.put("pic", jsonArray.getJSONObject(i).getString("pic"));
				hashMap.put("content", jsonArray.getJSONObject(i).getString("content"));
				hashMap.put("is_read", jsonArray.getJSONObject(i).getString("is_read"));
				
				lists.add(hashMap);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}	
	}
	
	public static List<HashMap<String, String>> getLists() {
		return lists;
	}
}
