/*
 * Fetches a summary JSON object with Volley, writes three seven-day totals into text views and
 * draws one line chart of daily values for each of the three groups "a", "b" and "c". The request
 * is queued from onCreate. Its response handler parses each group's "tongji" array into a float
 * list and a string list, sizes each Y axis, builds the date labels and then runs the init and
 * update methods for every chart. Each init method must run before its update method, because the
 * update uses the chart view and grid paint that init assigns. Only one tooltip exists at a time
 * across all charts, held in mLineTooltip, with mLineTooltipPos recording which chart it sits on.
 */
package com.mirorix.uniona.activities;

import android.animation.TimeInterpolator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.mirorix.uniona.tools.NetTools;
import com.db.chart.Tools;
import com.db.chart.listener.OnEntryClickListener;
import com.db.chart.model.LineSet;
import com.db.chart.view.AxisController;
import com.db.chart.view.ChartView;
import com.db.chart.view.LineChartView;
import com.db.chart.view.animation.Animation;
import com.db.chart.view.animation.easing.BaseEasingMethod;
import com.db.chart.view.animation.easing.quint.QuintEaseOut;
import com.db.chart.view.animation.style.DashAnimation;
import com.mirorix.uniona.BaseSwipeBackActivity;
import com.mirorix.uniona.R;
import com.mirorix.uniona.data.ApiData;
import com.mirorix.uniona.util.T;
import com.mirorix.uniona.util.V;

import java.sql.Date;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *@Description: 最新数据展示
 */
public class ChartsActivity extends BaseSwipeBackActivity {

	//折线图相关变量
	private LineChartView mLineChart,mLineChart2,mLineChart3;
	/**
	 * Used by showLineTooltip for the pop-in animation; exitInterpolator below drives the shrink
	 * in dismissLineTooltip.
	 */
	private final TimeInterpolator enterInterpolator = new DecelerateInterpolator(1.5f);
	private final TimeInterpolator exitInterpolator = new AccelerateInterpolator();
	/**
	 * Built by the initLineChart methods as dashed, anti-aliased 0.5dp strokes for the horizontal
	 * grid.
	 */
	private Paint mLineGridPaint,mLineGridPaint2,mLineGridPaint3;
	/**
	 * One X label per plotted point, rebuilt by initLineXdate. The update methods loop over its
	 * size, so it must not be longer than any value list.
	 */
	private final static List<String> lineLabelLists = new ArrayList<String>();
	/**
	 * Index 0, 1 and 2 hold the values of groups "a", "b" and "c", which feed chart one, two and
	 * three.
	 */
	private static List<List<Float>> lineValueLists = new ArrayList<List<Float>>();
	/**
	 * The same values as the server's strings, so a tooltip shows the original text rather than a
	 * reformatted float.
	 */
	private static List<List<String>> lineValueStringLists = new ArrayList<List<String>>();
	/**
	 * Not assigned in this class, so getAnimation passes null for these arrays to setOverlap.
	 */
	private static int mCurrOverlapOrder[],mOldOverlapOrder[];
	/**
	 * The Curr values are read by getAnimation(true) and the Old values by getAnimation(false).
	 * Both sets are filled in onCreate.
	 */
	private static float mCurrOverlapFactor,mCurrStartX,mCurrStartY,mOldOverlapFactor,mOldStartX,mOldStartY;
	private static BaseEasingMethod mCurrEasing,mOldEasing;
	private static int mCurrAlpha,mOldAlpha;
	/**
	 * Top of each chart's Y axis; it stays at 10 until lineMaxSet replaces it from the data.
	 */
	private int[] lineMaxs = {10,10,10};
	/**
	 * Bottom of each Y axis, zero unless changed. The axis step is (max - min) / 5, which gives
	 * five grid bands.
	 */
	private int[] lineMins = new int[3];
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_charts);
		initActionBar("最新数据");
		
		// Both animation setting sets start equal: quint ease-out, start point (-1, 0) and alpha
		// -1, handed unchanged to Animation.
		mCurrOverlapFactor = 1;
        mCurrEasing = new QuintEaseOut();
        mCurrStartX = -1;
        mCurrStartY = 0;
        mCurrAlpha = -1;
        mOldOverlapFactor = 1;
        mOldEasing = new QuintEaseOut();
        mOldStartX = -1;
        mOldStartY = 0;
        mOldAlpha = -1;
        
		// The request is asynchronous, so onCreate returns before any chart has data.
		network(ChartsActivity.this);
	}
	
    /**
     * 获取网络数据
     */
    private void network(Context context) {
        // Adds one float list and one string list per chart, because the response handler reads
        // indices 0 to 2.
        for (int i = 0; i < lineMaxs.length; i++) {
            lineValueLists.add(new ArrayList<Float>());
            lineValueStringLists.add(new ArrayList<String>());
        }

        RequestQueue requestQueue = NetTools.getRequestQueue(context);
        // Passing a null body makes Volley send this as a GET.
        JsonObjectRequest jor = new JsonObjectRequest(ApiData.getNewdataUrl(), null,  
                 new Response.Listener<JSONObject>() {
                     @Override  
                     public void onResponse(JSONObject response) {  
                       // Expects data.a, data.b and data.c, each holding money or total fields and
                       // a "tongji" array. Volley delivers this callback on the main thread, so
                       // views can be touched here.
                       try {
                        setTextViewTotalData(response.getJSONObject("data"));
						JSONArray lineValueJsonArray = response.getJSONObject("data").getJSONObject("a").getJSONArray("tongji");
						JSONArray lineValueJsonArray2 = response.getJSONObject("data").getJSONObject("b").getJSONArray("tongji");
						JSONArray lineValueJsonArray3 = response.getJSONObject("data").getJSONObject("c").getJSONArray("tongji");
						// Clears the lists before refilling, so a repeated response replaces the
						// old points instead of appending to them.
						lineValueLists.get(0).clear();
						lineValueLists.get(1).clear();
						lineValueLists.get(2).clear();
						lineValueStringLists.get(0).clear();
						lineValueStringLists.get(1).clear();
						lineValueStringLists.get(2).clear();
						// The loop length comes from array "a". Arrays "b" and "c" are read at the
						// same indices, so a shorter one makes getString throw a JSONException and
						// no chart is drawn.
						for (int i = 0; i < lineValueJsonArray.length(); i++) {
							lineValueLists.get(0).add(Float.parseFloat(lineValueJsonArray.getString(i)));
							lineValueLists.get(1).add(Float.parseFloat(lineValueJsonArray2.getString(i)));
							lineValueLists.get(2).add(Float.parseFloat(lineValueJsonArray3.getString(i)));
							lineValueStringLists.get(0).add(lineValueJsonArray.getString(i));
							lineValueStringLists.get(1).add(lineValueJsonArray2.getString(i));
							lineValueStringLists.get(2).add(lineValueJsonArray3.getString(i));
						}
						// The cast truncates the float maximum before scaling, e.g. 80.6 becomes
						// 80, which lineMaxSet turns into 200.
						for (int i = 0; i < lineMaxs.length; i++) {
                            // Collections.max throws NoSuchElementException on an empty list, so an
                            // empty "tongji" array keeps the axis top at 10.
                            if (!lineValueLists.get(i).isEmpty()) lineMaxs[i] = lineMaxSet((int)((float)Collections.max(lineValueLists.get(i))));
                        }
						// All three charts share these labels, sized from group "a".
						initLineXdate(lineValueLists.get(0).size());  
			            initLineChart();  
			            updateLineChart();
                        initLineChart2();  
			            updateLineChart2(); 
                        initLineChart3();  
			            updateLineChart3();
					} catch (JSONException e) {
						e.printStackTrace();
						Log.i("Lee", e.toString());
					}
                     }  
                 }, new Response.ErrorListener() {  
                     @Override  
                     public void onErrorResponse(VolleyError error) {  
                    	 // On a network failure nothing is redrawn and the lists keep their
                    	 // earlier contents.
                    	 T.showShort(ChartsActivity.this, V.errorDecode(error));
                     }  
                 });  
        requestQueue.add(jor);
    }
    
    /** 设置总数据 */
    private void setTextViewTotalData(JSONObject response) {
    	// Fills the three summary lines from the "data" object. A missing key stops at that line,
    	// leaving the later text views unchanged.
    	TextView tv1 = (TextView) findViewById(R.id.textView_sale); 
    	TextView tv2 = (TextView) findViewById(R.id.textView_flow); 
    	TextView tv3 = (TextView) findViewById(R.id.textView_yongjin);
    	try {
			// The lines read "last 7 days turnover / volume", "last 7 days visits" and "last 7
			// days commission / volume", with units yuan, orders and people.
			tv1.setText("近7日成交额："+response.getJSONObject("a").getString("money")+"元，成交量："+response.getJSONObject("a").getString("total")+"笔");
	    	tv2.setText("近7日访问量："+response.getJSONObject("b").getString("total")+"人");
	    	tv3.setText("近7日佣金收益："+response.getJSONObject("c").getString("money")+"元，成交量："+response.getJSONObject("c").getString("total")+"笔");
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
    
    /** 报表动态最大值设置 */
    private int lineMaxSet(int lineMax){
    	// Adds 50% headroom above the highest value before rounding.
    	lineMax = (int)(lineMax * 1.5);
        int length = new StringBuilder(lineMax+"").toString().length();
        // Keeps two leading digits when the scaled value has four or more digits, otherwise one;
        // e.g. 120 keeps one, giving ceil(1.2) * 100 = 200.
        if (length > 3) {
            length = 2;
        } else {
            length = 1;
        }
        // Rounds the scaled max up at its leading digits, e.g. 1234 -> 1851 -> 1900, and 80 -> 120
        // -> 200.
        int returnMaxNums = (int)(Math.ceil(lineMax / Math.pow(10, (new StringBuilder(lineMax+"").toString().length()-length)))* Math.pow(10, (new StringBuilder(lineMax+"").toString().length()-length)));
        // Sets a floor of 10, e.g. an input of 5 gives 7, which rounds to 7 and then returns 10;
        // an input of 0 gives 0, which also returns 10.
        return returnMaxNums < 10 ? 10 : returnMaxNums;
    }
    
    /** 设置X轴数据 */
    private void initLineXdate(int size){
    	// Clears the labels so a repeated call does not append to the old ones.
    	lineLabelLists.clear();
       	Calendar mCalendar = Calendar.getInstance();
       	// Steps back size days and then adds one day before each label, so the labels run from
       	// size-1 days ago up to today.
       	mCalendar.add(Calendar.DATE, -size);
       	for(int i=size-1;i>=0;i--){
       		mCalendar.add(Calendar.DATE, 1);
    		// With 30 or more points, only the first point and every i divisible by five get a
    		// date; the others get blank labels so they stay aligned with the values. For size 30,
    		// i counts 29, 25, 20 and so on down to 0, which is today.
    		if(size>=30){
    			if(i%5==0||i==0||i==size-1){
    				lineLabelLists.add(new SimpleDateFormat("MM-dd").format(new Date(mCalendar.getTimeInMillis())));
    			}else{
    				lineLabelLists.add("");
    			}
    		}else{
    			// With fewer than 30 points every day is labelled "MM-dd".
    			lineLabelLists.add(new SimpleDateFormat("MM-dd").format(new Date(mCalendar.getTimeInMillis())));
    		}
    	}
    }
    
    /**
     * 初始化折线图一
     */
    private void initLineChart() {
		// Entry taps show or swap the tooltip; a click elsewhere on the view only dismisses it.
		mLineChart = (LineChartView) findViewById(R.id.linechart);
		mLineChart.setOnEntryClickListener(lineEntryListener);
		mLineChart.setOnClickListener(lineClickListener);
        mLineGridPaint = new Paint();
  		mLineGridPaint.setColor(getResources().getColor(R.color.grid_color));
  		// Dash of 5px on and 5px off, starting at phase 0.
  		mLineGridPaint.setPathEffect(new DashPathEffect(new float[] { 5, 5 }, 0));
  		mLineGridPaint.setStyle(Paint.Style.STROKE);
  		mLineGridPaint.setAntiAlias(true);
  		mLineGridPaint.setStrokeWidth(Tools.fromDpToPx(.5f));
	}
	
	/**
     * 初始化折线图二
     */
    private void initLineChart2() {
		// Same setup as chart one, with the listeners that pass chart index 1.
		mLineChart2 = (LineChartView) findViewById(R.id.linechart2);
		mLineChart2.setOnEntryClickListener(lineEntryListener2);
		mLineChart2.setOnClickListener(lineClickListener2);
        mLineGridPaint2 = new Paint();
  		mLineGridPaint2.setColor(getResources().getColor(R.color.grid_color));
  		mLineGridPaint2.setPathEffect(new DashPathEffect(new float[] { 5, 5 }, 0));
  		mLineGridPaint2.setStyle(Paint.Style.STROKE);
  		mLineGridPaint2.setAntiAlias(true);
  		mLineGridPaint2.setStrokeWidth(Tools.fromDpToPx(.5f));
	}
	
    /**
     * 初始化折线图三
     */
    private void initLineChart3() {
		// Same setup as chart one, with the listeners that pass chart index 2.
		mLineChart3 = (LineChartView) findViewById(R.id.linechart3);
		mLineChart3.setOnEntryClickListener(lineEntryListener3);
		mLineChart3.setOnClickListener(lineClickListener3);
        mLineGridPaint3 = new Paint();
  		mLineGridPaint3.setColor(getResources().getColor(R.color.grid_color));
  		mLineGridPaint3.setPathEffect(new DashPathEffect(new float[] { 5, 5 }, 0));
  		mLineGridPaint3.setStyle(Paint.Style.STROKE);
  		mLineGridPaint3.setAntiAlias(true);
  		mLineGridPaint3.setStrokeWidth(Tools.fromDpToPx(.5f));
	}

    /**
     * 折线图线一点击事件监听
     */
	private final OnEntryClickListener lineEntryListener = new OnEntryClickListener() {
        @Override
        public void onClick(int setIndex, int entryIndex, Rect rect) {
            // With no tooltip open, shows one for this entry. Otherwise dismissLineTooltip removes
            // the old one and then reopens it here, because entryIndex is not -1.
            if (mLineTooltip == null)
                showLineTooltip(setIndex, entryIndex, rect,0);
            else
                dismissLineTooltip(setIndex, entryIndex, rect,0);
        }
    };
    /**
     * 折线图线一点击取消监听
     */
    private final View.OnClickListener lineClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Passing entryIndex -1 dismisses without opening a new tooltip.
            if (mLineTooltip != null) dismissLineTooltip(-1, -1, null,0);
        }
    };
    /**
     * The single tooltip view shared by the three charts; null when none is shown.
     */
    private TextView mLineTooltip;
    /** The chart the tooltip is shown on, so that a tap on another chart removes it from there. */
    private int mLineTooltipPos;
    /**
     * 折线图线二点击事件监听
     */
	private final OnEntryClickListener lineEntryListener2 = new OnEntryClickListener() {
        @Override
        public void onClick(int setIndex, int entryIndex, Rect rect) {
            // Same as chart one's listener, with linePos 1.
            if (mLineTooltip == null)
                showLineTooltip(setIndex, entryIndex, rect,1);
            else
                dismissLineTooltip(setIndex, entryIndex, rect,1);
        }
    };
    /**
     * 折线图线二点击取消监听
     */
    private final View.OnClickListener lineClickListener2 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mLineTooltip != null) dismissLineTooltip(-1, -1, null,1);
        }
    };
    /**
     * 折线图线三点击事件监听
     */
	private final OnEntryClickListener lineEntryListener3 = new OnEntryClickListener() {
        @Override
        public void onClick(int setIndex, int entryIndex, Rect rect) {
            // Same as chart one's listener, with linePos 2.
            if (mLineTooltip == null)
                showLineTooltip(setIndex, entryIndex, rect,2);
            else
                dismissLineTooltip(setIndex, entryIndex, rect,2);
        }
    };
    /**
     * 折线图线三点击取消监听
     */
    private final View.OnClickListener lineClickListener3 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mLineTooltip != null) dismissLineTooltip(-1, -1, null,2);
        }
    };
    /**
     * Tooltip layouts indexed by linePos 0 to 2, one per chart.
     */
    private int[] lineToolTipLayouts = {R.layout.circular_tooltip_blue,R.layout.circular_tooltip_green,R.layout.circular_tooltip_red};
	
    /**
     * 折线图绘制一
     */
	private void updateLineChart() {
		// Five gradient colours paired in order with the five positions below, from bg5 at 0.1
		// down to bg1 at 0.9.
		int[] colors = {getResources().getColor(R.color.line_bg5),getResources().getColor(R.color.line_bg4),getResources().getColor(R.color.line_bg3),getResources().getColor(R.color.line_bg2),getResources().getColor(R.color.line_bg1)};
		float[] positions = {0.1f,0.3f,0.5f,0.7f,0.9f};
		// Resets the chart so a repeated update does not stack a second data set.
		mLineChart.reset();
        LineSet dataSet = new LineSet();
        // Each label is paired with the value at the same index from list 0.
        for(int i=0;i<lineLabelLists.size();i++){
        	dataSet.addPoint(lineLabelLists.get(i),lineValueLists.get(0).get(i));
        }
        dataSet.setDots(true).setDotsColor(getResources().getColor(R.color.white))
               .setDotsRadius(Tools.fromDpToPx(3)).setDotsStrokeThickness(Tools.fromDpToPx(1.5f)).setDotsStrokeColor(getResources().getColor(R.color.line_bg))
               .setLineColor(getResources().getColor(R.color.line_bg)).setLineThickness(Tools.fromDpToPx(2))
               .beginAt(0).endAt(lineLabelLists.size()).setGradientFill(colors, positions);
        mLineChart.addData(dataSet);
        // For example, a max of 200 and a min of 0 give Y labels 0 to 200 in steps of 40. The "##"
        // format drops decimals.
        mLineChart.setBorderSpacing(Tools.fromDpToPx(4)).setGrid(ChartView.GridType.HORIZONTAL, mLineGridPaint).setXAxis(false).setXLabels(AxisController.LabelPosition.OUTSIDE)
        		.setYAxis(false).setYLabels(AxisController.LabelPosition.OUTSIDE).setAxisBorderValues(lineMins[0], lineMaxs[0], (lineMaxs[0]-lineMins[0])/5).setLabelsFormat(new DecimalFormat("##"))
                .show(getAnimation(true));
        // Animates set 0, the only set on this chart.
        mLineChart.animateSet(0, new DashAnimation());
    }
    
    /**
     * 折线图绘制二
     */
	private void updateLineChart2() {
		// Same drawing as chart one, using the line2 colours and list 1.
		int[] colors = {getResources().getColor(R.color.line2_bg5),getResources().getColor(R.color.line2_bg4),getResources().getColor(R.color.line2_bg3),getResources().getColor(R.color.line2_bg2),getResources().getColor(R.color.line2_bg1)};
		float[] positions = {0.1f,0.3f,0.5f,0.7f,0.9f};
		mLineChart2.reset();
        LineSet dataSet = new LineSet();
        for(int i=0;i<lineLabelLists.size();i++){
        	dataSet.addPoint(lineLabelLists.get(i),lineValueLists.get(1).get(i));
        }
        dataSet.setDots(true).setDotsColor(getResources().getColor(R.color.white))
               .setDotsRadius(Tools.fromDpToPx(3)).setDotsStrokeThickness(Tools.fromDpToPx(1.5f)).setDotsStrokeColor(getResources().getColor(R.color.line2_bg))
               .setLineColor(getResources().getColor(R.color.line2_bg)).setLineThickness(Tools.fromDpToPx(2))
               .beginAt(0).endAt(lineLabelLists.size()).setGradientFill(colors, positions);
        mLineChart2.addData(dataSet);
        // The axis bounds and step come from index 1.
        mLineChart2.setBorderSpacing(Tools.fromDpToPx(4)).setGrid(ChartView.GridType.HORIZONTAL, mLineGridPaint).setXAxis(false).setXLabels(AxisController.LabelPosition.OUTSIDE)
        		.setYAxis(false).setYLabels(AxisController.LabelPosition.OUTSIDE).setAxisBorderValues(lineMins[1], lineMaxs[1], (lineMaxs[1]-lineMins[1])/5).setLabelsFormat(new DecimalFormat("##"))
                .show(getAnimation(true));
        mLineChart2.animateSet(0, new DashAnimation());
    }
    
    /**
     * 折线图绘制三
     */
	private void updateLineChart3() {
		// Same drawing as chart one, using the line3 colours and list 2.
		int[] colors = {getResources().getColor(R.color.line3_bg5),getResources().getColor(R.color.line3_bg4),getResources().getColor(R.color.line3_bg3),getResources().getColor(R.color.line3_bg2),getResources().getColor(R.color.line3_bg1)};
		float[] positions = {0.1f,0.3f,0.5f,0.7f,0.9f};
		mLineChart3.reset();
        LineSet dataSet = new LineSet();
        for(int i=0;i<lineLabelLists.size();i++){
        	dataSet.addPoint(lineLabelLists.get(i),lineValueLists.get(2).get(i));
        }
        dataSet.setDots(true).setDotsColor(getResources().getColor(R.color.white))
               .setDotsRadius(Tools.fromDpToPx(3)).setDotsStrokeThickness(Tools.fromDpToPx(1.5f)).setDotsStrokeColor(getResources().getColor(R.color.line3_bg))
               .setLineColor(getResources().getColor(R.color.line3_bg)).setLineThickness(Tools.fromDpToPx(2))
               .beginAt(0).endAt(lineLabelLists.size()).setGradientFill(colors, positions);
        mLineChart3.addData(dataSet);
        // The axis bounds and step come from index 2.
        mLineChart3.setBorderSpacing(Tools.fromDpToPx(4)).setGrid(ChartView.GridType.HORIZONTAL, mLineGridPaint).setXAxis(false).setXLabels(AxisController.LabelPosition.OUTSIDE)
        		.setYAxis(false).setYLabels(AxisController.LabelPosition.OUTSIDE).setAxisBorderValues(lineMins[2], lineMaxs[2], (lineMaxs[2]-lineMins[2])/5).setLabelsFormat(new DecimalFormat("##"))
                .show(getAnimation(true));
        mLineChart3.animateSet(0, new DashAnimation());
    }
	
	/**
	 * 折线点击显示数据
	 * @param linePos 数据源位置
	 */
    @SuppressLint("NewApi")
    private void showLineTooltip(final int setIndex, final int entryIndex, final Rect rect,final int linePos) {
        // Inflates the tooltip layout for the tapped chart's colour.
        mLineTooltip = (TextView) getLayoutInflater().inflate(lineToolTipLayouts[linePos], null);
        // Records the chart so that a later dismiss removes the view from this chart even if the
        // next tap lands on another one.
        mLineTooltipPos = linePos;
        // entryIndex follows the order in which points were added, so it indexes this chart's
        // string list directly.
        mLineTooltip.setText(lineValueStringLists.get(linePos).get(entryIndex)+"");
        // A 35dp square centred on the tapped entry; e.g. at 2x density the size is 70px, and a
        // centre of (300, 150) gives margins of left 265 and top 115.
        final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int)Tools.fromDpToPx(35), (int)Tools.fromDpToPx(35));
        layoutParams.leftMargin = rect.centerX() - layoutParams.width / 2;
        layoutParams.topMargin = rect.centerY() - layoutParams.height / 2;
        mLineTooltip.setLayoutParams(layoutParams);
        // From API 12 it pops in from zero scale and alpha, spinning 360 degrees over 150ms; older
        // devices show it at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            mLineTooltip.setPivotX(layoutParams.width / 2);
            mLineTooltip.setPivotY(layoutParams.height / 2);

            mLineTooltip.setAlpha(0);
            mLineTooltip.setScaleX(0f);
            mLineTooltip.setScaleY(0f);

            mLineTooltip.animate().setDuration(150).alpha(1).scaleX(1).scaleY(1).rotation(360).setInterpolator(enterInterpolator);
        }
        
        // linePos 1 and 2 pick charts two and three; any other value uses chart one.
        if(linePos==1){
        	mLineChart2.showTooltip(mLineTooltip);
        }else if(linePos==2){
        	mLineChart3.showTooltip(mLineTooltip);
        }else{
        	mLineChart.showTooltip(mLineTooltip);
        }
    }

    /**
     * 折线点击取消显示
     * @param linePos 数据源位置
     */
    @SuppressLint("NewApi")
    private void dismissLineTooltip(final int setIndex, final int entryIndex, final Rect rect,final int linePos) {
        // withEndAction needs API 16. The tooltip shrinks and fades over 100ms before it is
        // removed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mLineTooltip.animate().setDuration(100).scaleX(0).scaleY(0).alpha(0).setInterpolator(exitInterpolator)
                        .withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                // Removes the view from the chart stored in mLineTooltipPos, not
                                // the linePos argument, since the new tap may be on another chart.
                                if(mLineTooltipPos==1){
                                	mLineChart2.removeView(mLineTooltip);
                                }else if(mLineTooltipPos==2){
                                	mLineChart3.removeView(mLineTooltip);
                                }else{
                                	mLineChart.removeView(mLineTooltip);
                                }
                                // Cleared only once removal ends; a tapped entry then gets its own
                                // tooltip on the linePos chart.
                                mLineTooltip = null;
                                if (entryIndex != -1) showLineTooltip(setIndex, entryIndex, rect,linePos);
                            }
                        });
        } else {
        	// Before API 16 the chart's own dismissTooltip removes the view straight away, again
        	// chosen by mLineTooltipPos.
        	if(mLineTooltipPos==1){
            	mLineChart2.dismissTooltip(mLineTooltip);
            }else if(mLineTooltipPos==2){
            	mLineChart3.dismissTooltip(mLineTooltip);
            }else{
            	mLineChart.dismissTooltip(mLineTooltip);
            }
            mLineTooltip = null;
            if (entryIndex != -1) showLineTooltip(setIndex, entryIndex, rect,linePos);
        }
    }
    
    /**
     * 自定义动画
     */
    private Animation getAnimation(boolean newAnim) {
        // true builds the animation from the Curr settings and false from the Old ones; this class
        // only passes true.
        return (newAnim) ? new Animation().setAlpha(mCurrAlpha).setEasing(mCurrEasing).setOverlap(mCurrOverlapFactor, mCurrOverlapOrder).setStartPoint(mCurrStartX, mCurrStartY)
                         : new Animation().setAlpha(mOldAlpha).setEasing(mOldEasing).setOverlap(mOldOverlapFactor, mOldOverlapOrder).setStartPoint(mOldStartX, mOldStartY);
    }
	
}
