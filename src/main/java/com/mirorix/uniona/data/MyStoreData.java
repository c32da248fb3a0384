/*
 * Holds two static lists for a store's own goods and shared goods, each filled from a JSONArray
 * and cleared first when isUpdate is true. Unlike the other list holders, both setters let
 * JSONException reach the caller, so rows parsed before the failing one remain in the list. The
 * getters return the stored lists themselves.
 */
package com.mirorix.uniona.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class MyStoreData {

	private static List<HashMap<String,String>> myGoodList = new ArrayList<HashMap<String, String>>();
	private static List<HashMap<String,String>> myShareList = new ArrayList<HashMap<String, String>>();
	
	/**
	 * The clear happens before any parsing, so a refresh that fails on the first row leaves the
	 * list empty.
	 */
	public static void setMyGoodList(JSONArray list,boolean isUpdate) throws JSONException{
		if (isUpdate) {
			myGoodList.clear();
		}
		for (int i = 0; i < list.length(); i++) {
			HashMap<String,String> listTmp = new HashMap<String, String>();
			
			listTmp.put("id", list.getJSONObject(i).getString("id"));
			listTmp.put("name", list.getJSONObject(i).getString("name"));
			listTmp.put("price", list.getJSONObject(i).getString("price"));
			listTmp.put("pic", list.getJSONObject(i).getString("pic"));
			listTmp.put("share_num", list.getJSONObject(i).getString("share_num"));
			listTmp.put("sold_num", list.getJSONObject(i).getString("sold_num"));
			
			myGoodList.add(listTmp);
		}
	}
	
	public static void setMyShareList(JSONArray list,boolean isUpdate) throws JSONException{
		if (isUpdate) {
			myShareList.clear();
		}
		for (int i = 0; i < list.length(); i++) {
			HashMap<String,String> listTmp = new HashMap<String, String>();
			
			// Shared rows rename item_* and share_count to the keys used by myGoodList, and also
			// keep un_per and is_show.
			listTmp.put("id", list.getJSONObject(i).getString("item_id"));
			listTmp.put("name", list.getJSONObject(i).getString("item_name"));
			listTmp.put("price", list.getJSONObject(i).getString("item_price"));
			listTmp.put("pic", list.getJSONObject(i).getString("item_pic"));
			listTmp.put("un_per", list.getJSONObject(i).getString("un_per"));
			listTmp.put("share_num", list.getJSONObject(i).getString("share_count"));
			listTmp.put("sold_num", list.getJSONObject(i).getString("sold_num"));
			
			listTmp.put("is_show", list.getJSONObject(i).getString("is_show"));
			
			myShareList.add(listTmp);
		}
	}

	public static List<HashMap<String, String>> getMyGoodList() {
		return myGoodList;
	}

	public static List<HashMap<String, String>> getMyShareList() {
		return myShareList;
	}
	
}
