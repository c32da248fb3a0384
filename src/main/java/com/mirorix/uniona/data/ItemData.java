/*
 * Parses one item's detail JSON into static fields shared across the app: item info, pictures,
 * spec names, spec values per name, server time and collect flag. Both the constructor and
 * setJsonObject store the JSON and run initData, which clears the collections and fills them in a
 * fixed order. The stored JSON stays in place afterwards, so getNum, getPrice and getSkuId can
 * look up entries under skus by key on demand. A JSONException stops initData at the failing step,
 * so the fields after it keep their cleared or earlier values.
 */
package com.mirorix.uniona.data;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemData {

	/**
	 * Public and static: whatever was stored last is read by setItemInfo and by the sku lookups.
	 */
	public static JSONObject jsonObject;
	public static HashMap<String,String> itemInfo = new HashMap<String,String>();
	public static ArrayList<HashMap<String, String>> itemPic = new ArrayList<HashMap<String,String>>();
	private static ArrayList<HashMap<String, String>> className = new ArrayList<HashMap<String,String>>();
	private static ArrayList<ArrayList<HashMap<String, String>>> classValue = new ArrayList<ArrayList<HashMap<String,String>>>();
	public static long nowTime;
	/**
	 * Last id found by getSkuId or set by setSkuId; returned unchanged when a lookup fails.
	 */
	private static String skuId = "";	//被选中的sku
	
	/**
	 * Not reset by clearAllData, so it keeps its old value if initData fails before reading
	 * isCollect.
	 */
	private static boolean isCollect = false;
	
	public static void setJsonObject(JSONObject jso) {
		jsonObject = jso;
		
		initData();
	}

	/**
	 * Looks up skus, then the entry for sku, then num in the stored JSON; returns an empty string
	 * when any of these keys is missing.
	 */
	public static String getNum(String sku){
		String num = "";
		try {
			num = jsonObject.getJSONObject("skus").getJSONObject(sku).getString("num");
		} catch (JSONException e) {
			num = "";
			e.printStackTrace();
		}
		
		return num;
	}
	
	public static String getPrice(String sku){
		String price = "";
		try {
			price = jsonObject.getJSONObject("skus").getJSONObject(sku).getString("price");
		} catch (JSONException e) {
			price = "";
			e.printStackTrace();
		}
		
		return price;
	}
	
	public static void setCollect(boolean isC){
		isCollect = isC;
	}
	
	public static boolean getCollect() {
		return isCollect;
	}

	/**
	 * The object holds no state of its own: the constructor overwrites the static fields just as
	 * setJsonObject does.
	 */
	public ItemData(JSONObject json){
		jsonObject = json;
		initData();
	}
	
	private static void initData() {
		clearAllData();
		try {
			// setItemInfo also reads shopInfo from the static jsonObject, which is why jsonObject
			// is assigned before initData runs.
			setItemInfo(jsonObject.getJSONObject("item"));	//商品信息
			setItemPic(jsonObject.getJSONArray("itemPics"));	//商品图片
			setClassName(jsonObject.getJSONObject("attrs").getJSONObject("names").getJSONArray("2"));	//规格名称
			// Must follow setClassName, because setClassValue uses each spec name's id as its key
			// into values.
			setClassValue(jsonObject.getJSONObject("attrs").getJSONObject("values"));	//规格属性
			// now_time is read as a string and parsed; a non-numeric value throws
			// NumberFormatException, which the JSONException catch below does not handle.
			setNowTime(Long.parseLong(jsonObject.getString("now_time")));	//服务器当前时间
			
			setCollect(jsonObject.getBoolean("isCollect"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * nowTime, skuId and isCollect are left as they are.
	 */
	private static void clearAllData() {
		itemInfo.clear();
		itemPic.clear();
		className.clear();
		classValue.clear();

	}
	
	public static JSONObject getJsonObject(){
		return jsonObject;
	}
	
	/**
	 * Replaces the map reference; a later initData clears and refills the map passed in.
	 */
	public static void setItemInfo(HashMap<String,String> listTmp){
		itemInfo = listTmp;
	}
	
	/**
	 * Fields are put one at a time, so an exception keeps the keys stored before the failing one.
	 */
	public static void setItemInfo(JSONObject jo){
		try {
			itemInfo.put("id", jo.getString("id"));
			itemInfo.put("userId", jo.getString("user_id"));
			itemInfo.put("name", jo.getString("name"));
			itemInfo.put("price", jo.getString("price"));
			itemInfo.put("oldprice", jo.getString("oldprice"));
			itemInfo.put("num", jo.getString("num"));
			itemInfo.put("sold_num", jo.getString("sold_num"));
			itemInfo.put("share_num", jo.getString("share_num"));
			itemInfo.put("wholesale_num", jo.getString("wholesale_num"));
			itemInfo.put("wholesale_price", jo.getString("wholesale_price"));
			itemInfo.put("detail", jo.getString("detail"));
			// logo and company come from shopInfo in the whole stored response, not from jo.
			itemInfo.put("logo", jsonObject.getJSONObject("shopInfo").getString("logo"));
			itemInfo.put("company", jsonObject.getJSONObject("shopInfo").getString("company"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public static HashMap<String, String> getItemInfo(){
		return itemInfo;
	}
	
	public static void setItemPic(JSONArray pics){
		for (int i = 0; i < pics.length(); i++) {
			HashMap<String,String> listTmp = new HashMap<String, String>();
			try {
				listTmp.put("id", pics.getJSONObject(i).getString("id"));
				listTmp.put("item_id", pics.getJSONObject(i).getString("item_id"));
				listTmp.put("pic", pics.getJSONObject(i).getString("pic"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Added even when a key was missing, so the list keeps one entry per picture, possibly
			// with fewer keys.
			itemPic.add(listTmp);
		}
		
	}
	public static void setItemPic(ArrayList<HashMap<String, String>> list){
		itemPic = list;
	}
	public static ArrayList<HashMap<String, String>> getItemPic(){
		return itemPic;
	}
	
	public static void setClassName(JSONArray names){
		for (int i = 0; i < names.length(); i++) {
			HashMap<String, String> listTmp = new HashMap<String,String>();
			try {
				listTmp.put("id", names.getJSONObject(i).getString("id"));
				listTmp.put("attr_name", names.getJSONObject(i).getString("attr_name"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Added even after an exception, so className keeps one entry per name in the array.
			className.add(listTmp);
		}
	}
	
	public static void setClassName(ArrayList<HashMap<String, String>> list){
		className = list;
	}
	
	public static void setClassValue(JSONObject values) {
		// Builds one value list per spec name at the same index as in className; a name without an
		// array under values gets an empty or partial list, so indexes stay aligned.
		for (int i = 0; i < className.size(); i++) {
			ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String,String>>();
			try {
				JSONArray tmp = values.getJSONArray(className.get(i).get("id"));
				for (int j = 0; j < tmp.length(); j++) {
					HashMap<String, String> hashMap = new HashMap<String,String>();
					hashMap.put("value", tmp.getJSONObject(j).getString("value"));
					hashMap.put("attrvalue_id", tmp.getJSONObject(j).getString("attrvalue_id"));
					list.add(hashMap);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			classValue.add(list);
		}
	}
	
	public static void setClassValue(ArrayList<ArrayList<HashMap<String, String>>> list){
		classValue = list;
	}
	public static ArrayList<ArrayList<HashMap<String, String>>> getClassValue(){
		return classValue;
	}
	public static ArrayList<HashMap<String, String>> getClassName(){
		return className;
	}
	
	public static void setNowTime(long nt){
		nowTime = nt;
	}
	public static long getNowTime(){
		return nowTime;
	}
	
	/**
	 * Also stores the found id in skuId; when the lookup fails, the previous skuId is returned.
	 */
	public static String getSkuId(String sku){
		try {
			skuId = jsonObject.getJSONObject("skus").getJSONObject(sku).getString("id");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return skuId;
	}
	/**
	 * Instance method writing the static field, so it needs an ItemData object although the value
	 * is shared.
	 */
	public void setSkuId(String skuId){
		ItemData.skuId = skuId;
	}
}
