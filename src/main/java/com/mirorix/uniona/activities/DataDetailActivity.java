/*
 * Shows a seven-day statistics line chart and a matching date/value list for one of nine report
 * types, chosen by the integer "action" extra. onCreate sets the titles and animation settings and
 * queues a Volley JSON request. The response handler then parses the values, sizes the Y axis,
 * builds the chart's date labels, draws the chart, builds the list dates and attaches the adapter,
 * in that order. The label, date and value lists are static and shared by the chart and the
 * adapter, so all of them must be rebuilt to the same length before either reads them. Tapping a
 * point toggles a value tooltip, and tapping the chart background removes it.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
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
import com.mirorix.uniona.data.UserData;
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
 * 页面数据统计图
 */
public class DataDetailActivity extends BaseSwipeBackActivity {

    /**
     * Looked up and configured only when a successful response arrives, so it is null until then.
     */
    private LineChartView mLineChart;
    /**
     * Holds the tooltip now on the chart, or null when none is shown; the tap handlers use this to
     * choose between showing and dismissing.
     */
    private TextView mLineTooltip;
    /**
     * Dashed stroke for the horizontal grid lines, built in initLineChart.
     */
    private Paint mLineGridPaint;
    /**
     * These static lists outlive a single activity instance, and each response clears and refills
     * them. Each must end with one entry per data point, because the chart and the adapter index
     * them in parallel.
     */
    private static final List<String> lineLabelLists = new ArrayList<>();
    private static final List<String> datelLists = new ArrayList<>();
    private static List<Float> lineValueLists = new ArrayList<>();
    private static List<String> lineValueStringLists = new ArrayList<>();
    /**
     * Top of the Y axis. It stays 10 when the response has no values and is otherwise replaced by
     * lineMaxSet; the axis starts at lineMins.
     */
    private int lineMaxs = 10;
    private int lineMins = 0;
    private TextView titleTextView,chartYTextView,chartTipTextView;
    private ListView listView;
    /**
     * Drives the tooltip's pop-in, while exitInterpolator drives its shrink-out.
     */
    private final TimeInterpolator enterInterpolator = new DecelerateInterpolator(1.5f);
    private final TimeInterpolator exitInterpolator = new AccelerateInterpolator();
    /**
     * The titles, Y-axis captions, tips and urls arrays are parallel, with nine entries each, all
     * indexed by action.
     */
    private String[] titles = {"访客统计","浏览统计","浏览统计","转化率统计","销售统计","订单统计","分销收益统计","分销商品统计","分销订单统计"};
    private String[] chartsYTexts = {"每日访客（次）","每日浏览（次）","每日浏览（次）","每日转化率（%）","每日销售（元）","每日订单（个）","每日收益（元）","每日分销（个）","每日订单（个）"};
    private String[] chartsTips = {
            "访客数：统计周期内到达店铺的访问人数",
            "访问次数：统计周期内到达店铺的访问次数",
            "访问次数：统计周期内商品的访问次数",
            "转化率：统计周期内商品购买转化率",
            "销售统计：统计周期内商品销售收益",
            "订单量：统计周期内商品购买转化率",
            "分销收益：统计周期内分销商品收益",
            "分销商品量：统计周期内分销商品的数量",
            "统计周期内分销商品产生的订单"};
    /**
     * Each endpoint already carries a query string, so network appends the session after an
     * ampersand.
     */
    private String[] urls = {
            "https://shop.example/uniona/data/tongjiday/a.html?day=7&fromapp=1",
            "https://shop.example/uniona/data/tongjiday/b.html?day=7&fromapp=1",
            "https://shop.example/uniona/data/tongjiday/c.html?day=7&fromapp=1",
            "https://shop.example/uniona/data/tongjiday/z.html?day=7&fromapp=1",
            "https://shop.example/uniona/data/tongjiday/d.html?day=7&fromapp=1",
            "https://shop.example/uniona/data/tongjiday/e.html?day=7&fromapp=1",
            "https://shop.example/uniona/data/tongjiday/f.html?day=7&fromapp=1",
            "https://shop.example/uniona/data/tongjiday/h.html?day=7&fromapp=1",
            "https://shop.example/uniona/data/tongjiday/g.html?day=7&fromapp=1"};
    /**
     * Index into the parallel arrays; a value outside 0 to 8 makes onCreate throw
     * ArrayIndexOutOfBoundsException at the first lookup.
     */
    private int action = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_datadetail);
        action = getIntent().getIntExtra("action",0);
        initActionBar(titles[action]);
        // The static current and old animation settings are set here, before network, so they are
        // in place when the response builds the chart animation.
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

        // The request is only queued here. Volley delivers the response on the main thread after
        // onCreate returns, so the views looked up below are assigned before the listener uses
        // them.
        network(this);

        listView = (ListView) findViewById(R.id.listView_list);
        titleTextView = (TextView) findViewById(R.id.textView_chartTitle);
        chartYTextView = (TextView) findViewById(R.id.textView_chartYText);
        chartTipTextView = (TextView) findViewById(R.id.textView_chartTip);
        titleTextView.setText(titles[action]);
        chartYTextView.setText(chartsYTexts[action]);
        chartTipTextView.setText(chartsTips[action]);
    }

    /**设置listView 日期 列表
     * */
    private void initDateList(){

        //获取线图Lable的长度，
        int length = DataDetailActivity.lineLabelLists.size();
        // Reads lineLabelLists' size, so it must run after initLineXdate has rebuilt those labels
        // to the value count.
        DataDetailActivity.datelLists.clear();
        Calendar c = Calendar.getInstance();
        // Steps back length days, then forward one day per row, so rows run from length-1 days ago
        // up to today; for length 7 the first row is six days ago and the last is today.
        c.add(Calendar.DATE,-(length));
        for (int i = length - 1; i >= 0; i--) {
            c.add(Calendar.DATE,1);
            // For 30 or more rows, only the first row and every fifth row counted back from today
            // (i = 0) get a date; the rest are blank. With length 30, i = 29, 25, 20, ..., 0 are
            // dated.
            if (length >= 30) {
                if (i % 5 == 0 || i == 0 ||i == length-1) {
                    DataDetailActivity.datelLists.add(new SimpleDateFormat("yyyy-MM-dd").format(new Date(c.getTimeInMillis())));
                } else {
                    DataDetailActivity.datelLists.add("");
                }
            } else {
                DataDetailActivity.datelLists.add(new SimpleDateFormat("yyyy-MM-dd").format(new Date(c.getTimeInMillis())));
            }
        }
    }

    /**根据子项动态设置ListView的高度
     * */
    private void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        // With no adapter the height is left unchanged.
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            // Measure specs of 0 are UNSPECIFIED, so each row reports its natural height.
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Adds one divider between each pair of rows; 7 rows of 40 px with a 1 px divider give 286
        // px.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }


    /**填充ListView的 日期以及参数信息
    * */
    private void network(Context context) {
        /*链接网络获取数据
        * */
        RequestQueue queue = NetTools.getRequestQueue(context);
        // The user session is added as an extra query parameter; network failures go to the error
        // listener below.
        JsonObjectRequest request = new JsonObjectRequest(urls[action] + "&allusersession=" + UserData.getUSER_SESSION(),
                null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                //设置数据
                try {
                    JSONArray jsonArray = response.getJSONArray("data");
                    // The label list is not cleared here. initLineXdate clears and replaces it
                    // below, so the "days" strings added in this loop are overwritten.
                    lineValueLists.clear();
                    lineValueStringLists.clear();

                    // Loops over the data length, so "days" needs at least as many entries;
                    // otherwise getString throws JSONException and nothing is drawn.
                    for (int i = 0; i < jsonArray.length(); i ++) {
                        lineLabelLists.add(response.getJSONArray("days").getString(i));
                        lineValueLists.add(Float.parseFloat(jsonArray.getString(i)));
                        lineValueStringLists.add(jsonArray.getString(i));
                    }
                    // Casts the largest value to int before scaling, which drops any fraction; an
                    // empty response keeps the previous lineMaxs.
                    if (!lineValueLists.isEmpty()) lineMaxs = lineMaxSet((int)Collections.max(lineValueLists).floatValue());
                    // The order matters: labels sized to the values, then chart view and grid
                    // paint, chart data, list dates, and finally the adapter and the list height
                    // that depends on its rows.
                    initLineXdate(lineValueLists.size());
                    initLineChart();
                    updateLineChart();
                    initDateList();
                    listView.setAdapter(new MyAdapter(DataDetailActivity.this));
                    // Must follow setAdapter, since the height is summed from the adapter's rows.
                    setListViewHeightBasedOnChildren(listView);

                } catch (JSONException e) {
                    // On a JSON error the chart and list stay unbuilt; only a stack trace and a
                    // log line are produced.
                    e.printStackTrace();
                    Log.i("Tom",e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Shows a short message decoded from the Volley error.
                T.showShort(DataDetailActivity.this, V.errorDecode(error));
            }
        });
        queue.add(request);
    }

    /**设置线图的最大值
     * */
    private int lineMaxSet (int lineMax) {
        // Adds 50% headroom, then rounds up to one significant digit for results of up to three
        // digits, or two significant digits for larger ones, with a floor of 10.
        int axisMax = (int) (lineMax * 1.5);
        int digits = new StringBuilder().append(axisMax).length();
        if (digits > 3) {
            digits = 2;
        } else {
            digits = 1;
        }
        // Divides by a power of ten, takes the ceiling and multiplies back. For 80, the headroom
        // gives 120, three digits, so ceil(1.2) * 100 = 200. For 2345, it gives 3517, four digits,
        // so ceil(35.17) * 100 = 3600.
        axisMax = (int) (Math.ceil(axisMax / Math.pow(10, (new StringBuilder().append(axisMax).length() - digits))) * Math.pow(10, (new StringBuilder().append(axisMax).length() - digits)));
        // Covers small maxima, including 0, which would otherwise stay 0.
        if (axisMax < 10) {
            axisMax = 10;
        }
        return axisMax;
    }

    /**设置线图的x轴日期，对于大于1个月的日期，轴上lable数据进行减少
     * */
    private void initLineXdate (int length) {
        // Same date walk as initDateList but with MM-dd text. Its size sets how many points
        // updateLineChart plots and how many rows the adapter has.
        DataDetailActivity.lineLabelLists.clear();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE,-(length));
        for (int i = length - 1; i >= 0; i--) {
            c.add(Calendar.DATE,1);
            if (length >= 30) {
                if (i % 5 == 0 || i == 0 ||i == length-1) {
                    lineLabelLists.add(new SimpleDateFormat("MM-dd").format(new Date(c.getTimeInMillis())));
                } else {
                    lineLabelLists.add("");
                }
            } else {
                lineLabelLists.add(new SimpleDateFormat("MM-dd").format(new Date(c.getTimeInMillis())));
            }
        }
    }

    /**初始化线图及其虚线网格画笔
     * */
    private void initLineChart(){
        mLineChart = (LineChartView) findViewById(R.id.linechart);
        mLineChart.setOnEntryClickListener(lineEntryListener);
        mLineChart.setOnClickListener(lineClickListener);

        mLineGridPaint = new Paint();
        mLineGridPaint.setColor(getResources().getColor(R.color.grid_color));
        // Five pixels drawn and five skipped, giving the dashed grid.
        mLineGridPaint.setPathEffect(new DashPathEffect(new float[]{5, 5}, 0));
        mLineGridPaint.setStyle(Paint.Style.STROKE);
        mLineGridPaint.setAntiAlias(true);
        mLineGridPaint.setStrokeWidth(Tools.fromDpToPx(0.5f));
    }
    private void updateLineChart () {
        // Five gradient colours under the line, each placed at the matching position from 0.1 to
        // 0.9 of the fill.
        int[] colors = new int[] {
                getResources().getColor(R.color.line_bg5),
                getResources().getColor(R.color.line_bg4),
                getResources().getColor(R.color.line_bg3),
                getResources().getColor(R.color.line_bg2),
                getResources().getColor(R.color.line_bg1)};
        float[] positions = new float[] {
                0.1f,
                0.3f,
                0.5f,
                0.7f,
                0.9f
        };
        mLineChart.reset();
        LineSet lineset = new LineSet();

        // Pairs each label with the value at the same index, so both lists must be the same
        // length.
        for(int i = 0; i < lineLabelLists.size(); i ++) {
            lineset.addPoint(lineLabelLists.get(i), lineValueLists.get(i));
        }

        lineset.setDots(true)
                .setDotsColor(getResources().getColor(R.color.white))
                .setDotsRadius(Tools.fromDpToPx(3))
                .setDotsStrokeThickness(Tools.fromDpToPx(1.5f))
                .setDotsStrokeColor(getResources().getColor(R.color.line_bg))
                .setLineColor(getResources().getColor(R.color.line_bg))
                .setLineThickness(Tools.fromDpToPx(2))
                .beginAt(0)
                .endAt(lineLabelLists.size())
                .setGradientFill(colors, positions);
        mLineChart.addData(lineset);

        // The Y axis runs from lineMins to lineMaxs in steps of one fifth of the range, using
        // integer division; a top of 200 gives steps of 40, and the floor of 10 gives steps of 2.
        mLineChart.setBorderSpacing(Tools.fromDpToPx(4))
                .setGrid(ChartView.GridType.HORIZONTAL, mLineGridPaint)
                .setXAxis(false)
                        .setXLabels(AxisController.LabelPosition.OUTSIDE)
                        .setYAxis(false)
                        .setYLabels(AxisController.LabelPosition.OUTSIDE)
                        .setAxisBorderValues(lineMins, lineMaxs, (lineMaxs - lineMins) / 5)
                        .setLabelsFormat(new DecimalFormat("##"))
                        .show(getAnimation(true));
                // Applies a dash animation to set 0, the only set added above.
                mLineChart.animateSet(0, new DashAnimation());
    }
    /**
     * A tap on a point shows its tooltip when none is up. Otherwise it dismisses the current
     * tooltip, and because entryIndex is not -1, the tooltip reopens at the tapped point once
     * removal ends.
     */
    private final OnEntryClickListener lineEntryListener = new OnEntryClickListener() {
        @Override
        public void onClick(int setIndex, int entryIndex, Rect rect) {
            if (mLineTooltip == null)
                showLineTooltip(setIndex, entryIndex, rect, 0);
            else
                dismissLineTooltip(setIndex, entryIndex, rect, 0);
        }
    };

    /**
     * A tap on the chart outside any point removes the tooltip; passing -1 stops
     * dismissLineTooltip from showing another.
     */
    private final View.OnClickListener lineClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mLineTooltip != null) dismissLineTooltip(-1, -1, null, 0);

        }
    };

    @SuppressLint("NewApi")
    private void showLineTooltip(int setIndex, final int entryIndex, final Rect rect, final int position){
        //show
        mLineTooltip = (TextView) getLayoutInflater().inflate(R.layout.circular_tooltip_blue, null);
        // Shows the raw string from the response rather than the parsed float, so the text keeps
        // the server's formatting.
        mLineTooltip.setText(new StringBuilder().append(lineValueStringLists.get(entryIndex)).toString());
        // The tooltip is a 35 dp square centred on the tapped point's rectangle.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) Tools.fromDpToPx(35), (int) Tools.fromDpToPx(35));
        layoutParams.leftMargin = rect.centerX() - layoutParams.width / 2;
        layoutParams.topMargin = rect.centerY() - layoutParams.height / 2;
        mLineTooltip.setLayoutParams(layoutParams);
        // View property animation needs API 12; on older versions the tooltip simply appears at
        // full size.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            mLineTooltip.setPivotX(layoutParams.width / 2);
            mLineTooltip.setPivotY(layoutParams.height / 2);
            mLineTooltip.setAlpha(0);
            mLineTooltip.setScaleX(0);
            mLineTooltip.setScaleY(0);
            mLineTooltip.animate().setDuration(150).alpha(1).scaleX(1).scaleY(1)
                    .rotation(360)
                    .setInterpolator(enterInterpolator);
        }
        mLineChart.showTooltip(mLineTooltip);
    }

    @SuppressLint("NewApi")
    private void dismissLineTooltip(final int setIndex, final int entryIndex, final Rect rect, final int position){

        // withEndAction needs API 16; on older versions the tooltip is removed at once without
        // animating.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mLineTooltip.animate().setDuration(100).scaleX(0).scaleY(0)
                    .alpha(0)
                    .setInterpolator(exitInterpolator)
                    .withEndAction(new Runnable() {
                        // The field is cleared before any re-show, so showLineTooltip starts from
                        // a null tooltip.
                        public void run() {
                            mLineChart.removeView(mLineTooltip);
                            mLineTooltip = null;
                            if (entryIndex != -1) showLineTooltip(setIndex, entryIndex, rect, position);
                        }
                    });
        } else {
            mLineChart.dismissTooltip(mLineTooltip);
            mLineTooltip = null;
            if (entryIndex != -1) showLineTooltip(setIndex, entryIndex, rect, position);
        }
    }
    /**
     * The Old and Curr groups each describe one chart entry animation, and getAnimation picks
     * between them by its flag.
     */
    private static float mOldOverlapFactor;
    private static BaseEasingMethod mOldEasing;
    private static float mOldStartX;
    private static float mOldStartY;
    private static int[] mOldOverlapOrder;
    private static int mOldAlpha;

    private static float mCurrOverlapFactor;
    private static BaseEasingMethod mCurrEasing;
    private static float mCurrStartX;
    private static float mCurrStartY;
    private static int[] mCurrOverlapOrder;
    private static int mCurrAlpha;

    /**
     * true builds from the Curr settings and false from the Old ones; updateLineChart passes true.
     */
    private Animation getAnimation(boolean newAnim){
        return (newAnim) ?
                new Animation().setAlpha(mCurrAlpha).setEasing(mCurrEasing).setOverlap(mCurrOverlapFactor, mCurrOverlapOrder).setStartPoint(mCurrStartX, mCurrStartY)
                :
                new Animation().setAlpha(mOldAlpha).setEasing(mOldEasing).setOverlap(mOldOverlapFactor, mOldOverlapOrder).setStartPoint(mOldStartX, mOldStartY);
    }
    /**
     * Row i shows datelLists[i] and lineValueStringLists[i], while the count comes from
     * lineLabelLists, so all three lists must be equal in length.
     */
    class MyAdapter extends BaseAdapter {

        private Context context;

        public MyAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return lineLabelLists.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh holder is made on each call, but it is replaced by the tagged one when a row
            // view is reused.
            ViewHolder viewHolder = new ViewHolder();
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.listview_datadetail, parent, false);
                viewHolder.date = (TextView) convertView.findViewById(R.id.textView_date);
                viewHolder.data = (TextView) convertView.findViewById(R.id.textView_data);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // On ranges of 30 or more days many dates are empty strings, so those rows show only
            // the value.
            viewHolder.date.setText(datelLists.get(position));
            viewHolder.data.setText(lineValueStringLists.get(position));
            return convertView;
        }

        private class ViewHolder {
            private TextView date;
            private TextView data;

        }
    }
}
