package com.mirorix.uniona.mall;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mirorix.uniona.R;
import com.mirorix.uniona.ShopTest;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.util.ReflectionHelpers;

/** What the mall screens' tests share: running the paused looper's clock, rows, paging. */
public abstract class MallScreensTest extends ShopTest {

    /** Moves the main looper's clock on (delayed loads, the lists' "refreshing" delays). */
    static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Lets a screen's delayed first load start, waits for its answer, then lets it settle. */
    static void load(BooleanSupplier arrived) {
        advance(400);
        idleUntil(arrived);
        advance(1100);
    }

    /** The texts of one view id in each row an adapter makes. */
    static List<String> column(Adapter adapter, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            out.add(((TextView) adapter.getView(i, null, null).findViewById(id)).getText().toString());
        }
        return out;
    }

    /** Scrolls a list to its last row (the footer) and lets go, as a user does to load more. */
    static void scrollToEnd(AbsListView list) {
        list.setSelection(list.getCount() - 1);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        AbsListView.OnScrollListener l = ReflectionHelpers.getField(list, "mOnScrollListener");
        l.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    static String footerText(View root) {
        return ((TextView) root.findViewById(R.id.textView_loading)).getText().toString();
    }

    /** Adds n more items like the given one (new ids, same store) to the stand-in. */
    void copyItems(String fromId, int n) {
        synchronized (server.state) {
            JsonObject from = server.state.find("items", "id", fromId);
            for (int i = 0; i < n; i++) {
                JsonObject it = from.deepCopy();
                it.addProperty("id", server.state.nextId("items"));
                it.addProperty("name", "货品" + i);
                server.state.list("items").add(it);
            }
        }
    }
}
