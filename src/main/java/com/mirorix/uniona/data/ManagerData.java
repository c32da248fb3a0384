/*
 * Parses merchant product lists into three static lists picked by sign: 0 and 1 share one field
 * layout, while 2 reads a share layout and renames its fields to the same keys. Rows are first
 * parsed into a local list and added to the target only at the end, clearing the target first when
 * isUpdate is true. Failing rows are logged and skipped. getList returns the stored list for sign
 * 0 to 2 and null otherwise.
 */
package com.mirorix.uniona.data;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ManagerData {
	
	private static List<HashMap<String,String>> shangjiaLists = new ArrayList<HashMap<String, String>>();
	private static List<HashMap<String,String>> xiajiaLists = new ArrayList<HashMap<String, String>>();
	private static List<HashMap<String,String>> shareLists = new ArrayList<HashMap<String, String>>();
	
	public static void setJsonData(JSONArray list,int sign,boolean isUpdate){
		List<HashMap<String,String>> lists = new ArrayList<HashMap<String, String>>();
		// For any other sign no row is parsed and no list changes, even with isUpdate set.
		if(sign==0||sign==1){	//待售和修改的
			for (int i = 0; i <list.length(); i++) {
				HashMap<String,String> listTmp = new HashMap<String, String >();
				
				try {
					listTmp.put("id", list.getJSONObject(i).getString("id"));
					listTmp.put("name", list.getJSONObject(i).getString("name"));
					listTmp.put("sold_num", list.getJSONObject(i).getString("sold_num"));
					listTmp.put("price", list.getJSONObject(i).getString("price"));
					listTmp.put("num", list.getJSONObject(i).getString("num"));
					listTmp.put("pic", list.getJSONObject(i).getString("pic"));
					listTmp.put("un_per", list.getJSONObject(i).getString("un_per"));
					listTmp.put("addtime", list.getJSONObject(i).getString("addtime"));
					
					lists.add(listTmp);
				} catch (JSONException e) {
					e.printStackTrace();
					Log.i("Lee", "BrandData_JSONException:"+e.toString());
				}	
			}
		}else if(sign==2){	//分享出售的
			for (int i = 0; i <list.length(); i++) {
				HashMap<String,String> listTmp = new HashMap<String, String >();
				
				try {
					// Share rows use item_*, buy_count and actiontime, mapped onto id, name,
					// sold_num and addtime so both layouts are read with the same keys; only these
					// rows also carry is_show.
					listTmp.put("id", list.getJSONObject(i).getString("item_id"));
					listTmp.put("name", list.getJSONObject(i).getString("item_name"));
					listTmp.put("sold_num", list.getJSONObject(i).getString("buy_count"));
					listTmp.put("price", list.getJSONObject(i).getString("item_price"));
					listTmp.put("num", list.getJSONObject(i).getString("item_num"));
					listTmp.put("pic", list.getJSONObject(i).getString("item_pic"));
					listTmp.put("un_per", list.getJSONObject(i).getString("un_per"));
					listTmp.put("addtime", list.getJSONObject(i).getString("actiontime"));
					
					listTmp.put("is_show", list.getJSONObject(i).getString("is_show"));
					
					lists.add(listTmp);
				} catch (JSONException e) {
					e.printStackTrace();
					Log.i("Lee", "BrandData_JSONException:"+e.toString());
				}	
			}
		}
		// Only the list for this sign is cleared on refresh; the other two keep their rows.
		if(sign==0){
			if (isUpdate) {
				shangjiaLists.clear();
			}
			shangjiaLists.addAll(lists);
		}else if(sign==1){
			if (isUpdate) {
				xiajiaLists.clear();
			}
			xiajiaLists.addAll(lists);
		}else if(sign==2){
			if (isUpdate) {
				shareLists.clear();
			}
			shareLists.addAll(lists);
		}
	}
	
	public static List<HashMap<String, String>> getList(int sign){
		
		if(sign==0){
			return shangjiaLists;
		}else if(sign==1){
			return xiajiaLists;
		}else if(sign==2){
			return shareLists;
		}
		// Callers passing a sign outside 0 to 2 get null.
		return null;
	}

	public static List<HashMap<String, String>> getShangjiaLists() {
		return shangjiaLists;
	}

	public static List<HashMap<String, String>> getShareLists() {
		return shareLists;
	}

	public static List<HashMap<String, String>> getXiajiaLists() {
		return xiajiaLists;
	}


}
