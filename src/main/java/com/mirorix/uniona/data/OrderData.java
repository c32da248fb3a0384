/*
 * Parses order rows into four static lists, one per tab index 0 to 3. Rows are built into a local
 * list; the tab's list is then cleared when isUpdate is true and extended, leaving other tabs
 * untouched. Rows that throw JSONException are logged and skipped. getList and the per-page
 * getters return the stored lists themselves, and getList returns null for any other page.
 */
package com.mirorix.uniona.data;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderData {

	private static List<HashMap<String,String>> page1List = new ArrayList<HashMap<String, String>>();
	private static List<HashMap<String,String>> page2List = new ArrayList<HashMap<String, String>>();
	private static List<HashMap<String,String>> page3List = new ArrayList<HashMap<String, String>>();
	private static List<HashMap<String,String>> page4List = new ArrayList<HashMap<String, String>>();
	
	public static void setJsonData(JSONArray list,int currentTab,boolean isUpdate){
		List<HashMap<String,String>> lists = new ArrayList<HashMap<String, String>>();
		for (int i = 0; i <list.length(); i++) {
			HashMap<String,String> listTmp = new HashMap<String, String >();
			
			try {
				listTmp.put("id", list.getJSONObject(i).getString("id"));
				listTmp.put("item_id", list.getJSONObject(i).getString("item_id"));
				// name, price, num and pic come from the first entry of dealItems only; an order
				// whose dealItems is empty throws and is skipped.
				listTmp.put("name", list.getJSONObject(i).getJSONArray("dealItems").getJSONObject(0).getString("name"));
				listTmp.put("price", list.getJSONObject(i).getJSONArray("dealItems").getJSONObject(0).getString("price"));
				listTmp.put("num", list.getJSONObject(i).getJSONArray("dealItems").getJSONObject(0).getString("num"));
				listTmp.put("pic", list.getJSONObject(i).getJSONArray("dealItems").getJSONObject(0).getString("pic"));
				listTmp.put("fee", list.getJSONObject(i).getString("fee"));
				listTmp.put("adddate", list.getJSONObject(i).getString("adddate"));
				// address holds a JSON object encoded as a string, so it is parsed again before
				// name is read.
				JSONObject jo = new JSONObject(list.getJSONObject(i).getString("address"));
				listTmp.put("username", jo.getString("name"));
				
				lists.add(listTmp);
			} catch (JSONException e) {
				e.printStackTrace();
				Log.i("Lee", "OrderData_JSONException:"+e.toString());
			}	
		}

		// A currentTab outside 0 to 3 still parses rows but stores none.
		if (currentTab==0){
			if (isUpdate) {
				page1List.clear();
			}
			page1List.addAll(lists);
		}else if (currentTab==1){
			if (isUpdate) {
				page2List.clear();
			}
			page2List.addAll(lists);
		}else if (currentTab==2){
			if (isUpdate) {
				page3List.clear();
			}
			page3List.addAll(lists);
		}else if (currentTab==3){
			if (isUpdate) {
				page4List.clear();
			}
			page4List.addAll(lists);
		}
	}
	
	public static List<HashMap<String, String>> getList(int page){
		
		if (page==0){
			return page1List;
		}else if (page==1){
			return page2List;
		}else if (page==2){
			return page3List;
		}else if (page==3){
			return page4List;
		}
		
		return null;
	}

	public static List<HashMap<String, String>> getPage1Lists() {
		return page1List;
	}
	public static List<HashMap<String, String>> getPage2Lists() {
		return page2List;
	}
	public static List<HashMap<String, String>> getPage3Lists() {
		return page3List;
	}
	public static List<HashMap<String, String>> getPage4Lists() {
		return page4List;
	}
	
}
