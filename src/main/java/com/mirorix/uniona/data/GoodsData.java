/*
 * Holds three process-wide static lists of goods rows, each row a HashMap of string fields parsed
 * from a JSONArray. Each setter appends parsed rows to its list, clearing it first when isUpdate
 * is true, so a refresh replaces the list and a later call with false adds another page. Rows that
 * throw JSONException are logged and skipped while the rest still load. The main list can also be
 * returned as a fresh copy sorted by un_per or share_num; the plain getters hand out the stored
 * lists themselves, so callers share them and can change them.
 */
package com.mirorix.uniona.data;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class GoodsData {

	/**
	 * Filled by setJsonData or replaced by setLists; rows from setJsonData carry un_per, which
	 * getListsOfMoney needs.
	 */
	private static List<HashMap<String,String>> lists = new ArrayList<HashMap<String, String>>();
	private static List<HashMap<String,String>> yongjinLists = new ArrayList<HashMap<String, String>>();
	private static List<HashMap<String,String>> salesLists = new ArrayList<HashMap<String, String>>();
	
	public static void setSalesLists(JSONArray list,boolean isUpdate){
		if (isUpdate) { //是否是刷新
			salesLists.clear();
		}

		for (int i = 0; i <list.length(); i++) {
			HashMap<String,String> listTmp = new HashMap<String, String >();
			
			try {
				listTmp.put("id", list.getJSONObject(i).getString("id"));
				listTmp.put("name", list.getJSONObject(i).getString("name"));
				listTmp.put("price", list.getJSONObject(i).getString("price"));
				// An empty pic falls back to pica; pica is read only in that case, so a row
				// without pica fails only when its pic is empty.
				listTmp.put("pic", list.getJSONObject(i).getString("pic").equals("")?list.getJSONObject(i).getString("pica"):list.getJSONObject(i).getString("pic"));	//这里空字符串取pica
				// un_price arrives scaled by 100 and is divided as a double, e.g. 1250 becomes
				// "12.5".
				listTmp.put("un_price", list.getJSONObject(i).getDouble("un_price")/100+"");
				listTmp.put("share_num", list.getJSONObject(i).getString("share_num"));
				listTmp.put("sold_num", list.getJSONObject(i).getString("sold_num"));
				listTmp.put("isShared", list.getJSONObject(i).getString("isShared"));
				
				// Added only after every field has parsed, so a failing row leaves no partial map
				// in the list.
				salesLists.add(listTmp);
			} catch (JSONException e) {
				e.printStackTrace();
				Log.i("Lee", "GoodsData_JSONException:"+e.toString());
			}	
		}
	}
	
	public static void setYongjinLists(JSONArray list,boolean isUpdate){
		if (isUpdate) { //是否是刷新
			yongjinLists.clear();
		}

		for (int i = 0; i <list.length(); i++) {
			HashMap<String,String> listTmp = new HashMap<String, String >();
			
			try {
				listTmp.put("id", list.getJSONObject(i).getString("id"));
				listTmp.put("name", list.getJSONObject(i).getString("name"));
				// A price of "null" is stored as "0".
				listTmp.put("price", list.getJSONObject(i).getString("price").equals("null")?"0":list.getJSONObject(i).getString("price"));
				listTmp.put("pic", list.getJSONObject(i).getString("pic").equals("")?list.getJSONObject(i).getString("pica"):list.getJSONObject(i).getString("pic"));	//这里空字符串取pica
				listTmp.put("un_price", list.getJSONObject(i).getDouble("un_price")/100+"");
				listTmp.put("share_num", list.getJSONObject(i).getString("share_num"));
				listTmp.put("sold_num", list.getJSONObject(i).getString("sold_num"));
				listTmp.put("isShared", list.getJSONObject(i).getString("isShared"));
				
				yongjinLists.add(listTmp);
			} catch (JSONException e) {
				e.printStackTrace();
				Log.i("Lee", "GoodsData_JSONException:"+e.toString());
			}	
		}
	}

	/**
	 * Unlike the other two, this list stores un_per, share_num is "0" when the row has none, and
	 * un_price is computed from price and un_per.
	 */
	public static void setJsonData(JSONArray list,boolean isUpdate){

		if (isUpdate) {
			lists.clear();
		}

		for (int i = 0; i <list.length(); i++) {
			HashMap<String,String> listTmp = new HashMap<String, String >();
			
			try {
				listTmp.put("id", list.getJSONObject(i).getString("id"));
				listTmp.put("name", list.getJSONObject(i).getString("name"));
				listTmp.put("price", list.getJSONObject(i).getString("price").equals("null")?"0":list.getJSONObject(i).getString("price"));
				listTmp.put("pic", list.getJSONObject(i).getString("pic").equals("")?list.getJSONObject(i).getString("pica"):list.getJSONObject(i).getString("pic"));	//这里空字符串取pica
				// un_price is derived here rather than read: price times un_per divided by 100,
				// e.g. price 20 and un_per 15 give "3.0".
				listTmp.put("un_price", (list.getJSONObject(i).getDouble("price")*(list.getJSONObject(i).getDouble("un_per"))/100)+"");
				listTmp.put("un_per", list.getJSONObject(i).getString("un_per"));
				// share_num defaults to "0" when absent, so Integer.parseInt in getListsOfView
				// still gets a number for such rows.
				listTmp.put("share_num", list.getJSONObject(i).optString("share_num", "0"));
				listTmp.put("sold_num", list.getJSONObject(i).getString("sold_num"));
				listTmp.put("isShared", list.getJSONObject(i).getString("isShared"));
				
				lists.add(listTmp);
			} catch (JSONException e) {
				e.printStackTrace();
				Log.i("Lee", "GoodsData_JSONException:"+e.toString());
			}	
		}
	}
	
	//获取赚钱排序的list，每次获取都要重新排序
	public static List<HashMap<String, String>> getListsOfMoney() {
		// Shallow copy: only the copy is reordered, and its maps are the same objects as in lists.
		List<HashMap<String, String>> listTmp = new ArrayList<HashMap<String, String>>();
		listTmp.addAll(lists);
		for (int i = 0; i < listTmp.size(); i++) {
			for (int j = i+1; j < listTmp.size(); j++) {
				// Exchange sort in descending order of un_per: any later row with a larger value
				// is swapped into position i.
				if(Float.parseFloat(listTmp.get(i).get("un_per"))<Float.parseFloat(listTmp.get(j).get("un_per"))){
					HashMap<String,String> tmp;
					tmp = listTmp.get(i);
					// Swap by insert and remove: inserting row j at i shifts old row i to i+1,
					// which is then removed, and the same is done at j with tmp; e.g. un_per [2,
					// 5] becomes [5, 2].
					listTmp.add(i, listTmp.get(j));
					listTmp.remove(i+1);
					listTmp.add(j, tmp);
					listTmp.remove(j+1);
				}
			}
		}
		return listTmp;
	}
	
	//获取浏览量排序的list，每次获取都要重新排序
	public static List<HashMap<String, String>> getListsOfView() {
		List<HashMap<String, String>> listTmp = new ArrayList<HashMap<String, String>>();
		listTmp.addAll(lists);
		for (int i = 0; i < listTmp.size(); i++) {
			for (int j = i+1; j < listTmp.size(); j++) {
				// Same descending exchange sort, keyed on share_num parsed as an integer.
				if(Integer.parseInt(listTmp.get(i).get("share_num"))<Integer.parseInt(listTmp.get(j).get("share_num"))){
					HashMap<String,String> tmp;
					tmp = listTmp.get(i);
					listTmp.add(i, listTmp.get(j));
					listTmp.remove(i+1);
					listTmp.add(j, tmp);
					listTmp.remove(j+1);
				}
			}
		}
		return listTmp;
	}
	public static List<HashMap<String, String>> getSalesLists() {
		// Returns the stored list itself, so edits by the caller change the shared data.
		return salesLists;
	}

	public static List<HashMap<String, String>> getYongjinLists() {
		return yongjinLists;
	}

	public static List<HashMap<String, String>> getLists() {
		return lists;
	}

	public static void setLists(List<HashMap<String, String>> lists) {
		// Replaces the reference; later setJsonData calls clear and append to the list passed in
		// here.
		GoodsData.lists = lists;
	}

}
