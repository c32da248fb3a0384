/*
 * Builds a product option picker from ItemData: one wrapping row per attribute, with a label and
 * one selectable chip per value. The first chip of each row starts selected. A click selects that
 * chip alone within its row and then passes the whole selection table to the OnChangedListener.
 * getDefaultSku reads the selected value id of each row and returns them sorted and joined with
 * commas.
 */
package com.mirorix.uniona.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirorix.uniona.R;
import com.mirorix.uniona.data.ItemData;
import com.mirorix.uniona.util.DensityUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;


public class ShopClassLinearLayout extends LinearLayout implements View.OnClickListener{
	/**
	 * classList[i][j] parallels classValueList[i][j]. Each entry holds "view" (its TextView),
	 * "text" (the attrvalue_id string) and "select" (a Boolean).
	 */
	private ArrayList<ArrayList<HashMap<String, Object>>> classList =new ArrayList<ArrayList<HashMap<String,Object>>>();
	/**
	 * The field initializer runs before the constructor body, so this list is filled before
	 * initView builds the chips.
	 */
	private ArrayList<ArrayList<HashMap<String, String>>> classValueList = ItemData.getClassValue();
	private OnChangedListener listener;
	
	public ShopClassLinearLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public ShopClassLinearLayout(Context context, AttributeSet attrs) {
		this(context, attrs,0);
	}

	public ShopClassLinearLayout(Context context) {
		this(context, null);
	}

	@SuppressLint("InflateParams")
	public void initView(){
		// The rows are built into the inflated layout first, and that layout is then added to this
		// view.
		LinearLayout v = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.layout_item_class, null,false);
		loadView(v);
		addView(v);
	}

	
	@SuppressWarnings("deprecation")
	private void loadView(LinearLayout v) {
		// One LayoutParams object with a 6 dp margin on every side is shared by the label and all
		// chips.
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.leftMargin = DensityUtils.dp2px(6);
		lp.topMargin = DensityUtils.dp2px(6);
		lp.rightMargin= DensityUtils.dp2px(6);
		lp.bottomMargin = DensityUtils.dp2px(6);
		
		LinearLayout layoutParent = new LinearLayout(getContext());
		layoutParent.setOrientation(LinearLayout.VERTICAL);
		
		
		
		for(int i =0;i<classValueList.size();i++){
			// Each attribute gets its own AutoWrapLayout, and these are stacked in the vertical
			// layoutParent.
			AutoWrapLayout layout = new AutoWrapLayout(getContext());
			
			ArrayList<HashMap<String,Object>> listInfo = new ArrayList<HashMap<String,Object>>();
			TextView textViewClassName = new TextView(getContext());
			// Row labels come from getClassName() at the same index. It must have at least as many
			// entries as classValueList.
			textViewClassName.setText(ItemData.getClassName().get(i).get("attr_name")+"：");
			layout.addView(textViewClassName, lp);
			for(int j=0;j<classValueList.get(i).size();j++){
				TextView textView = new TextView(getContext());
				textView.setText(classValueList.get(i).get(j).get("value"));
				textView.setTextColor(getResources().getColor(R.color.main_color));
				textView.setMinWidth(DensityUtils.dp2px(40));
				textView.setGravity(Gravity.CENTER);
				textView.setBackgroundResource(R.drawable.item_class_normal);
				textView.layout(10, 10, 10, 10);
				layout.addView(textView, lp);
				HashMap<String, Object> hashMap = new HashMap<String,Object>();
				hashMap.put("view", textView);
				hashMap.put("text", classValueList.get(i).get(j).get("attrvalue_id"));
				hashMap.put("select", false);
				listInfo.add(hashMap);
				
				textView.setOnClickListener(this);
				textView.setPadding(100,10,100,10);
				
			}
			layoutParent.addView(layout);
			classList.add(listInfo);
			// Every row must hold at least one value, or get(0) throws. After this step each row
			// has exactly one entry whose "select" is true.
			classList.get(i).get(0).put("select", true);
			((TextView) classList.get(i).get(0).get("view")).setBackgroundResource(R.drawable.item_class_selected);
			((TextView) classList.get(i).get(0).get("view")).setTextColor(Color.parseColor("#ffffff"));
			classList.get(i).get(0).put("select", true);

		}

		v.addView(layoutParent);
	}

	@Override
	public void onClick(View v) {
		// The clicked view is found by reference. Its row is reset to the normal look with every
		// "select" false, then the clicked chip alone is marked; other rows are left as they were.
		for(int i =0;i<classList.size();i++){
			for(int j=0;j<classList.get(i).size();j++){
				if(v==classList.get(i).get(j).get("view")){
					for(int k=0;k<classList.get(i).size();k++){
						((TextView) classList.get(i).get(k).get("view")).setBackgroundResource(R.drawable.item_class_normal);
						((TextView) classList.get(i).get(k).get("view")).setTextColor(getResources().getColor(R.color.main_color));
						classList.get(i).get(k).put("select", false);
					}
					classList.get(i).get(j).put("select", true);
					((TextView) classList.get(i).get(j).get("view")).setBackgroundResource(R.drawable.item_class_selected);
					((TextView) classList.get(i).get(j).get("view")).setTextColor(Color.parseColor("#ffffff"));
				}
			}
		}
		// The listener is called on every chip click without a null check, so it must be set
		// before the view is used.
		listener.OnChanged(classList);
	}


	public void SetOnChangedListener(OnChangedListener _listener){
		listener=_listener;
	}
	
	/**
	 * Because each row always has exactly one selected entry, every slot of id gets that row's
	 * attrvalue_id.
	 */
	public String getDefaultSku(){
		String selectString="";
		int[] id = new int[classList.size()];
		for(int i=0;i<classList.size();i++){
			for(int j=0;j<classList.get(i).size();j++){
				if((Boolean) classList.get(i).get(j).get("select")){
					id[i]= Integer.parseInt((String) classList.get(i).get(j).get("text"));
				}
			}
		}
		// Sorting makes the result independent of row order; for example, selected ids 12 and 5
		// give ",5,12", which becomes "5,12".
		Arrays.sort(id);
		for(int i=0;i<id.length;i++){
			selectString=selectString+","+id[i];
		}
		return selectString.substring(1);
	}
	
	
	public interface OnChangedListener {
		public void OnChanged(ArrayList<ArrayList<HashMap<String, Object>>> classList);
	}
	
}
