/*
 * Tests the data screens: DataActivity's nine tiles, DataDetailActivity's one-metric week list and
 * line chart, and ChartsActivity's three weekly summaries. DataActivity is reached the way a user
 * reaches it, from home's menu. DataDetailActivity is started with an explicit intent whose
 * "action" extra, 0 to 8, picks the metric. Values are read from views or from list rows built by
 * the adapter. Chart taps are synthesised as touch events at a column's centre, and the charts'
 * axis tops are read by reflection from a private lineMaxs field.
 */
package com.mirorix.uniona.data;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.db.chart.view.LineChartView;
import com.mirorix.uniona.MainActivity;
import com.mirorix.uniona.R;
import com.mirorix.uniona.ShopTest;
import com.mirorix.uniona.activities.ChartsActivity;
import com.mirorix.uniona.activities.DataActivity;
import com.mirorix.uniona.activities.DataDetailActivity;
import com.mirorix.uniona.stub.State;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The data tiles, one metric's week, and the latest data charts, against the stand-in's seed. */
public class DataScreensTest extends ShopTest {

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps the chart across at the middle of the entry's column and halfway down. */
    static void tap(LineChartView chart, int entry, int entries) {
        // Column centre: for example, entry 5 of 7 on a chart 700 px wide gives x = 700 * 5.5 / 7
        // = 550, and y is half the height.
        float x = chart.getWidth() * (entry + 0.5f) / entries, y = chart.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A DOWN and then an UP at the same point, 50 ms apart and with the same down time t, is
        // taken as a tap.
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Opens the data screen from home's 数据统计 cell, as the user does. */
    ActivityController<DataActivity> openData() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = (GridView) home.findViewById(R.id.gridView_menu);
        // Grid children exist only after layout, so clicking cell 2 before this wait would find
        // nothing.
        idleUntil(() -> grid.getChildCount() > 2);
        grid.getChildAt(2).performClick();
        // The intent that home started is passed into a new controller, so DataActivity gets
        // exactly what home sent.
        return Robolectric.buildActivity(DataActivity.class, shadowOf(home).getNextStartedActivity()).setup();
    }

    DataDetailActivity detail(int action) {
        DataDetailActivity a = Robolectric.buildActivity(DataDetailActivity.class,
                new Intent(context, DataDetailActivity.class).putExtra("action", action)).setup().get();
        ListView list = (ListView) a.findViewById(R.id.listView_list);
        // The adapter is set only once the week's data have come back.
        idleUntil(() -> list.getAdapter() != null);
        return a;
    }

    static List<String> column(DataDetailActivity a, int id) {
        ListView list = (ListView) a.findViewById(R.id.listView_list);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are built with no recycled view, so rows that are off screen are read too.
            out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
        }
        return out;
    }

    @Test
    public void tilesShowTheCountsOfEachVisitAndOpenTheirMetric() {
        logIn(1);
        ActivityController<DataActivity> first = openData();
        DataActivity a = first.get();
        // Tile 6 is the one waited on; the assertions then take the other tiles as already filled.
        idleUntil(() -> "4".equals(text(a, R.id.textView_data_6)));
        assertEquals("40", text(a, R.id.textView_data_1));
        assertEquals("97", text(a, R.id.textView_data_2));
        assertEquals("149", text(a, R.id.textView_data_3));
        // Tile 4 is tile 6 as a percentage of tile 3: 4 * 100 / 149 ≈ 2.684564. It is compared
        // within 1e-6, so its text is not held to a fixed number of decimals.
        assertEquals(4.0 * 100 / 149, Double.parseDouble(text(a, R.id.textView_data_4)), 0.000001);
        assertEquals("153.00", text(a, R.id.textView_data_5));
        assertEquals("16.70", text(a, R.id.textView_data_7));
        assertEquals("2", text(a, R.id.textView_data_8));
        assertEquals("2", text(a, R.id.textView_data_9));
        // The first screen is destroyed before the order is added, so the second opening shows
        // newly loaded figures.
        first.pause().stop().destroy();

        // The new order adds 90 to the sales tile (153 + 90 = 243.00) and one each to tile 6 (4 to
        // 5) and tile 9 (2 to 3).
        addOrder(1, 202, 1, 90, 9, 0);
        DataActivity again = openData().get();
        idleUntil(() -> "5".equals(text(again, R.id.textView_data_6)));
        assertEquals("243.00", text(again, R.id.textView_data_5));
        assertEquals("3", text(again, R.id.textView_data_9));

        again.findViewById(R.id.layout_data_9).performClick();
        Intent next = shadowOf(again).getNextStartedActivity();
        assertEquals(DataDetailActivity.class.getName(), next.getComponent().getClassName());
        // Tile 9 opens action 8: tiles are numbered from 1 and actions from 0.
        assertEquals(8, next.getIntExtra("action", -1));
    }

    @Test
    public void detailListsTheWeekAndATapShowsThePointsValue() {
        logIn(1);
        blockPlainHttp(); // the session goes over https only
        DataDetailActivity a = detail(1);
        assertEquals("浏览统计", text(a, R.id.textView_title));
        assertEquals("每日浏览（次）", text(a, R.id.textView_chartYText));
        List<String> days = new ArrayList<>();
        // Dates run oldest first, from State.day(6) down to State.day(0).
        for (int d = 6; d >= 0; d--) days.add(State.day(d));
        assertEquals(days, column(a, R.id.textView_date));
        assertEquals("[9, 21, 0, 7, 18, 30, 12]", column(a, R.id.textView_data).toString());

        LineChartView chart = (LineChartView) a.findViewById(R.id.linechart);
        // Entry 5 of 7 is the sixth day, whose listed value is 30. The tap adds one child to the
        // chart, a label showing that value.
        tap(chart, 5, 7);
        assertEquals(1, chart.getChildCount());
        assertEquals("30", ((TextView) chart.getChildAt(0)).getText().toString());
    }

    @Test
    public void chartsSumUpTheWeekAndATapShowsThePointsValue() {
        logIn(1);
        ChartsActivity a = Robolectric.buildActivity(ChartsActivity.class).setup().get();
        idleUntil(() -> text(a, R.id.textView_sale).length() > 0);
        // Week totals: 153.00 is the sales series summed (25 + 39 + 89) and 4 is the orders; 16.70
        // is commission 7.80 + 8.90, from 2 orders.
        assertEquals("近7日成交额：153.00元，成交量：4笔", text(a, R.id.textView_sale));
        assertEquals("近7日访问量：40人", text(a, R.id.textView_flow));
        assertEquals("近7日佣金收益：16.70元，成交量：2笔", text(a, R.id.textView_yongjin));

        LineChartView chart = (LineChartView) a.findViewById(R.id.linechart3);
        // Entry 4 is the fifth day, and 7.80 is the fifth value of the commission series (action
        // 6).
        tap(chart, 4, 7);
        assertEquals("7.80", ((TextView) chart.getChildAt(0)).getText().toString());
    }

    @Test
    public void eachOfTheNineActionsAsksForItsOwnLetter() {
        logIn(1);
        // The array index is the action number, and each string is the seven-day column the detail
        // screen lists for that action, oldest first.
        String[] series = {
                "[4, 9, 0, 3, 8, 11, 5]",                                  // a visitors
                "[9, 21, 0, 7, 18, 30, 12]",                               // b store visits
                "[15, 33, 0, 10, 26, 45, 20]",                             // c item visits
                "[0.00, 0.00, 0.00, 0.00, 3.85, 2.22, 5.00]",              // z conversion
                "[0.00, 0.00, 25.00, 0.00, 39.00, 0.00, 89.00]",           // d sales
                "[0, 0, 1, 0, 1, 1, 1]",                                   // e orders
                "[0.00, 0.00, 0.00, 0.00, 7.80, 0.00, 8.90]",              // f distribution income
                "[1, 0, 0, 1, 0, 0, 0]",                                   // h shared items
                "[0, 0, 0, 0, 1, 0, 1]"};                                  // g distribution orders
        for (int action = 0; action < series.length; action++) {
            // A new detail screen is built for each action, and the message names the action that
            // fails.
            assertEquals("action " + action, series[action], column(detail(action), R.id.textView_data).toString());
        }
    }

    @Test
    public void theAxisTopIsRoundedUpAboveThePeak() throws Exception {
        logIn(1);
        // Visitors peak at 11: 1.5 times is 16, rounded up to 20 (not down to 10).
        DataDetailActivity detail = detail(0);
        // The field is private, so it is read by reflection.
        Field top = DataDetailActivity.class.getDeclaredField("lineMaxs");
        top.setAccessible(true);
        assertEquals(20, top.getInt(detail));

        // Sales peak at 120: 180 rounds up to 200; visitors 11 -> 20; commission 12 -> 20.
        addOrder(1, 202, 1, 120, 12, 3);
        ChartsActivity charts = Robolectric.buildActivity(ChartsActivity.class).setup().get();
        idleUntil(() -> text(charts, R.id.textView_sale).length() > 0);
        Field tops = ChartsActivity.class.getDeclaredField("lineMaxs");
        tops.setAccessible(true);
        // The array's order follows the three charts: sales, visitors, commission.
        int[] maxs = (int[]) tops.get(charts);
        assertEquals("[200, 20, 20]", java.util.Arrays.toString(maxs));
    }
}
