/*
 * Tests MsgCenterActivity's paging against messages held by the test server. Messages are added to
 * the server's "messages" list, then the screen is opened after login and after its automatic
 * first refresh. Rows are counted without the footer. Reaching the bottom is driven by calling
 * onScrollStateChanged by hand, and pull to refresh by calling the SwipeRefreshLayout's private
 * listener, because no real gestures run. MsgData's shared list is checked alongside the view to
 * see which message is first and which is last.
 */
package com.mirorix.uniona.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mirorix.uniona.R;
import com.mirorix.uniona.ShopTest;
import com.mirorix.uniona.activities.MsgCenterActivity;
import com.mirorix.uniona.activities.WebViewActivity;
import com.mirorix.uniona.data.MsgData;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The message centre: pages of 10 from the stand-in, load more at the bottom, pull to refresh. */
public class HomeMessagesTest extends ShopTest {

    private void addMessage(int id, String title, int daysAgo) {
        JsonObject m = new JsonObject();
        m.addProperty("id", id);
        // Each message belongs to user 1, the user open() logs in. daysAgo sets its age; the
        // refresh test gives the newest message 0 and expects it first.
        m.addProperty("user_id", 1);
        m.addProperty("title", title);
        m.addProperty("content", "内容" + id);
        m.addProperty("is_read", 0);
        m.addProperty("daysAgo", daysAgo);
        server.state.list("messages").add(m);
    }

    private MsgCenterActivity open() {
        logIn(1);
        MsgCenterActivity a = Robolectric.buildActivity(MsgCenterActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // its auto refresh
        return a;
    }

    private static int rows(ListView list) {
        // -1 means the list has no adapter yet, so a wait for 10 or 12 rows cannot pass early. The
        // footer rows are subtracted so only messages are counted.
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    private static void scrollToEnd(MsgCenterActivity a, ListView list) {
        // The list moves to its last item and a layout pass makes that position current. The idle
        // scroll state is then sent by hand, because Robolectric produces no scroll events.
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        list.layout(0, 0, list.getWidth(), list.getHeight());
        a.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    private static String footer(MsgCenterActivity a) {
        return ((TextView) a.findViewById(R.id.textView_loading)).getText().toString();
    }

    @Test
    public void listsLoadsMoreAtTheBottomAndRefreshesAfterAllWasLoaded() throws Exception {
        // Ten messages plus the two already present make 12, so the first page holds 10 and the
        // next holds 2.
        for (int i = 3; i <= 12; i++) addMessage(i, "消息" + i, 1);
        MsgCenterActivity a = open();
        ListView list = (ListView) a.findViewById(R.id.listView_msg);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) a.findViewById(R.id.swipeRefreshLayout);
        idleUntil(() -> rows(list) == 10);
        assertEquals("新订单", MsgData.getLists().get(0).get("title"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        scrollToEnd(a, list);
        idleUntil(() -> rows(list) == 12);
        // A page shorter than 10 ends the list, and the footer then says there is no more.
        assertEquals("没有更多了……", footer(a));
        assertEquals("欢迎使用", MsgData.getLists().get(11).get("title"));

        // pull to refresh after everything was loaded: a new message shows on top
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        addMessage(13, "刚到的消息", 0);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // The layout is marked as refreshing and its listener is called directly, as a pull would
        // do.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        idleUntil(() -> "刚到的消息".equals(MsgData.getLists().get(0).get("title")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // After the refresh the spinner has stopped and the list holds one page of 10 again, not
        // the 12 earlier rows plus the new message.
        assertFalse(swipe.isRefreshing());
        assertEquals(10, rows(list));

        // a message opens its page
        list.getAdapter().getView(0, null, list).performClick();
        Intent page = shadowOf(a).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(true, page.getStringExtra("url").contains("/uniona/index/messageInfo/13?"));
        // Five threads, Volley's four network threads and one cache thread, mean one request queue
        // served every page.
        assertEquals(5, volleyThreads());
    }

    @Test
    public void aShortFirstPageIsTheLastAndDropsTheFooter() {
        MsgCenterActivity a = open();
        ListView list = (ListView) a.findViewById(R.id.listView_msg);
        // With only the two existing messages the first page is short and its footer is removed;
        // the wait is for that removal.
        idleUntil(() -> list.getAdapter() != null && list.getFooterViewsCount() == 0);
        assertEquals(2, list.getAdapter().getCount());
        // nothing more is asked for at the bottom
        scrollToEnd(a, list);
        // The count is still 2 after 500 ms, which shows no further page was asked for.
        idleFor(500);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("欢迎使用", MsgData.getLists().get(1).get("title"));
    }
}
