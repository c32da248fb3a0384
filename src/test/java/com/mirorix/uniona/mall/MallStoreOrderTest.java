/*
 * Tests another store's page and the owner's four-tab order list against the server's JSON state.
 * Store tests open StoreActivity with a storeId, wait for its list, read rows through the adapter
 * unwrapped from ListView's header and footer wrapper, toggle items into and out of the shares
 * table, and page ten items at a time. Order tests build OrderActivity, find each tab's
 * OrderFragment by its currentTab field, and check each tab's rows, buttons, started intents,
 * paging and footer texts. They also cover a screen that is made again and a load that answers
 * after the screen is destroyed. openOrders sets the orders field that tab() reads.
 */
package com.mirorix.uniona.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mirorix.uniona.R;
import com.mirorix.uniona.activities.OrderActivity;
import com.mirorix.uniona.activities.ShareItemDetailActivity;
import com.mirorix.uniona.activities.StoreActivity;
import com.mirorix.uniona.activities.WebViewActivity;
import com.mirorix.uniona.fragment.OrderFragment;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Another store's page (StoreActivity) and my store's orders (OrderActivity, four tabs). */
public class MallStoreOrderTest extends MallScreensTest {

    /**
     * Logs in as user 1 first, then load() moves the clock past the first page's delay and waits
     * until the store list has an adapter.
     */
    private StoreActivity openStore(String storeId) {
        logIn(1);
        StoreActivity screen = Robolectric.buildActivity(StoreActivity.class, new Intent().putExtra("storeId", storeId)).setup().get();
        load(() -> ((ListView) screen.findViewById(R.id.listView_store)).getAdapter() != null);
        return screen;
    }

    /**
     * Once a list has headers or footers, ListView wraps its adapter in HeaderViewListAdapter;
     * unwrapping counts and builds the item rows alone, without the footer.
     */
    private static ListAdapter rows(ListView list) {
        return list.getAdapter() instanceof android.widget.HeaderViewListAdapter
                ? ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter();
    }

    @Test
    public void anotherStoreShowsItsTotalsAndPutsAnItemIntoMyStore() {
        StoreActivity screen = openStore("2");
        ListView list = (ListView) screen.findViewById(R.id.listView_store);
        List<String> texts = texts(screen);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("李记百货", "浏览：1060", "122\n总销量", "1\n月销量", "3\n总商品", "0\n总收藏")));
        assertEquals(Arrays.asList("保温杯", "纯棉毛巾", "批发装纸巾 整箱"), column(rows(list), R.id.textView_name));
        // Item 101 is already shared, so its row offers to cancel while the other two offer to
        // add.
        assertEquals(Arrays.asList("取消加入微店", "加入微店", "加入微店"), column(rows(list), R.id.textView_add));
        assertEquals("每单佣金：￥8.9", column(rows(list), R.id.textView_yongjin).get(0));

        // getView with no convertView builds a fresh row bound to position 1, item 102, whose
        // buttons act on that item.
        View row = rows(list).getView(1, null, list);
        row.findViewById(R.id.layout_add).performClick();
        // The label changes at once on the click; the wait after it is for the server's shares
        // table to gain item 102.
        assertEquals("取消加入微店", ((TextView) row.findViewById(R.id.textView_add)).getText().toString());
        idleUntil(() -> { synchronized (server.state) { return server.state.find("shares", "item_id", "102") != null; } });
        View first = rows(list).getView(0, null, list);
        first.findViewById(R.id.layout_add).performClick();
        idleUntil(() -> { synchronized (server.state) { return server.state.find("shares", "item_id", "101") == null; } });
        assertEquals("加入微店", ((TextView) first.findViewById(R.id.textView_add)).getText().toString());

        // That same row, kept through both toggles, opens the share detail with item 102 as an int
        // extra.
        row.performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ShareItemDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(102, next.getIntExtra("itemId", 0));
    }

    @Test
    public void aStoreLoadsTenItemsAPageUntilTheLast() {
        // Ten copies of item 102 and the store's own three make 13: a page of ten, then three.
        copyItems("102", 10);
        StoreActivity screen = openStore("2");
        ListView list = (ListView) screen.findViewById(R.id.listView_store);
        assertEquals(10, rows(list).getCount());
        scrollToEnd(list);
        idleUntil(() -> rows(list).getCount() == 13);
        // 400 ms on the clock lets the list's refreshing delay from the second page pass, so the
        // next scroll to the end is handled and, with no page left, sets the no-more footer.
        advance(400);
        scrollToEnd(list);
        assertEquals("没有更多了……", footerText(screen.getWindow().getDecorView()));
        assertEquals("13\n总商品", ((TextView) screen.findViewById(R.id.textView_count)).getText().toString());
    }

    /**
     * Set by openOrders and read by tab, so openOrders runs first in every order test.
     */
    private OrderActivity orders;

    /**
     * Fragments are matched to tabs by their currentTab field, not by their order in the fragment
     * manager; tabs[n] stays null, and the call throws, if no fragment has index n. Clicking the
     * title first makes that tab the current one.
     */
    private ListView tab(int n) {
        OrderFragment[] tabs = new OrderFragment[4];
        for (Fragment f : orders.getSupportFragmentManager().getFragments()) {
            if (f instanceof OrderFragment) tabs[ReflectionHelpers.<Integer>getField(f, "currentTab")] = (OrderFragment) f;
        }
        int[] titles = {R.id.textView_notsend, R.id.textView_notpay, R.id.textView_send, R.id.textView_complete};
        orders.findViewById(titles[n]).performClick();
        return (ListView) tabs[n].getView().findViewById(R.id.listView);
    }

    private void openOrders() {
        openOrders(false);
    }

    private void openOrders(boolean madeAgain) {
        logIn(1);
        ActivityController<OrderActivity> screen = Robolectric.buildActivity(OrderActivity.class).setup();
        // recreate destroys and rebuilds the activity, so orders must hold the new instance the
        // controller returns.
        orders = (madeAgain ? screen.recreate() : screen).get();
        // Polls all four tabs, so each tab's first page is in before any test reads one.
        load(() -> {
            for (int i = 0; i < 4; i++) if (tab(i).getAdapter() == null) return false;
            return true;
        });
    }

    @Test
    public void ordersToShipShowTheBuyerAndOpenTheirPages() {
        openOrders();
        ListView list = tab(0);
        assertEquals(Arrays.asList("收货人：赵六"), column(rows(list), R.id.textView_username));
        assertEquals("总计：89.0", column(rows(list), R.id.textView_sum).get(0));
        View row = rows(list).getView(0, null, list);
        row.findViewById(R.id.button_detail).performClick();
        // 5001 is the order in the first tab; the detail and send buttons each start a page for
        // it.
        assertTrue(shadowOf(orders).getNextStartedActivity().getStringExtra("url").contains("/uniona/mystore/dealDetail/5001?"));
        row.findViewById(R.id.button_send).performClick();
        Intent send = shadowOf(orders).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), send.getComponent().getClassName());
        assertTrue(send.getStringExtra("url").contains("/uniona/mystore/goReceipt/5001?"));
    }

    @Test
    public void eachOrderTabListsItsOwnOrdersAndOpensTheirItems() {
        String[] buyers = {"赵六", "钱七", "孙八", "周九"};
        String[] items = {"101", "104", "103", "104"};
        openOrders();
        assertEquals(5, volleyThreads());
        for (int i = 0; i < 4; i++) {
            ListView list = tab(i);
            assertEquals(Arrays.asList("收货人：" + buyers[i]), column(rows(list), R.id.textView_username));
            View row = rows(list).getView(0, null, list);
            // Only the first tab's rows show the send button.
            assertEquals(i == 0 ? View.VISIBLE : View.GONE, row.findViewById(R.id.button_send).getVisibility());
            // Clicking row 0 through the list, as a tap does, starts the item's detail with its
            // int itemId.
            list.performItemClick(row, 0, 0);
            Intent next = shadowOf(orders).getNextStartedActivity();
            assertNotNull("tab " + i, next);
            assertEquals(Integer.parseInt(items[i]), next.getIntExtra("itemId", 0));
            list.performItemClick(null, 1, 1);   // the footer row opens nothing
            assertNull(shadowOf(orders).getNextStartedActivity());
        }
    }

    @Test
    public void ordersComeTenAPageAndAnEmptyTabSaysSo() {
        // Ten copies of order 5001 give the first tab 11 orders, and removing 5004 leaves the last
        // tab with none.
        synchronized (server.state) {
            for (int i = 0; i < 10; i++) {
                com.google.gson.JsonObject o = server.state.find("orders", "id", "5001").deepCopy();
                o.addProperty("id", server.state.nextId("orders"));
                o.addProperty("daysAgo", 3);
                server.state.list("orders").add(o);
            }
            server.state.list("orders").remove(server.state.find("orders", "id", "5004"));
        }
        openOrders();
        ListView list = tab(0);
        assertEquals(10, rows(list).getCount());
        synchronized (server.state) {
            // Clearing the sessions makes the next page request fail; the wait is for the failure
            // toast.
            server.state.sessions.clear();
        }
        scrollToEnd(list);
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        // After logging in again the same scroll asks for that page again and reaches all 11.
        logIn(1);
        scrollToEnd(list);
        idleUntil(() -> rows(list).getCount() == 11);
        assertEquals("没有更多了……", footerText(list));
        assertEquals("空空如也……", footerText(tab(3)));
    }

    @Test
    public void eachOrderTabKeepsItsOrdersWhenTheScreenIsMadeAgain() {
        // The screen is made again before the first load is waited for; each tab must still list
        // its own buyer.
        openOrders(true);
        String[] buyers = {"赵六", "钱七", "孙八", "周九"};
        for (int i = 0; i < 4; i++) {
            assertEquals(Arrays.asList("收货人：" + buyers[i]), column(rows(tab(i)), R.id.textView_username));
        }
    }

    @Test
    public void ordersThatFailAfterTheScreenIsLeftAreDropped() {
        logIn(1);
        ActivityController<OrderActivity> screen = Robolectric.buildActivity(OrderActivity.class).setup();
        synchronized (server.state) {   // the stand-in answers once the screen is gone
            // The lock holds off the server's answers while the clock moves past the delayed load
            // and the screen is destroyed; sessions are cleared first, so those answers are
            // failures, and the absent toast shows that none reached the gone screen.
            server.state.sessions.clear();
            advance(400);
            screen.pause().stop().destroy();
        }
        idleFor(1500);
        assertNull(ShadowToast.getLatestToast());
    }
}
