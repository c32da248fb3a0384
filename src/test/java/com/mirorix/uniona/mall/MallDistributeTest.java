/*
 * Tests FenxiaoActivity's three fragment tabs: goods and brands as ListViews, and wholesale as a
 * grid with a header and footer. Tabs are found by fragment class among the activity's fragments.
 * open() logs in, builds the screen and waits until all three tabs have adapters. The tests then
 * read columns from the adapters, tap the sort headers, load pages by scrolling to the end, pull
 * to refresh through the private listener, and check which screen and extras each item tap starts.
 */
package com.mirorix.uniona.mall;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mirorix.uniona.R;
import com.mirorix.uniona.activities.BuyItemDetailActivity;
import com.mirorix.uniona.activities.FenxiaoActivity;
import com.mirorix.uniona.activities.HuoFragment;
import com.mirorix.uniona.activities.ShareItemDetailActivity;
import com.mirorix.uniona.activities.StoreActivity;
import com.mirorix.uniona.activities.WebViewActivity;
import com.mirorix.uniona.data.ApiData;
import com.mirorix.uniona.fragment.BrandFragment;
import com.mirorix.uniona.fragment.GoodsFragment;
import com.mirorix.uniona.view.GridViewWithHeaderAndFooter;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/** Distributing goods: the goods, brands and wholesale tabs of FenxiaoActivity. */
public class MallDistributeTest extends MallScreensTest {

    /**
     * Set by open(); every helper reads from it, so open() must run first in each test.
     */
    private FenxiaoActivity screen;

    private View tab(Class<? extends Fragment> kind) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            // The first fragment of the given class is used, and its root view is returned.
            if (kind.isInstance(f)) return f.getView();
        }
        throw new AssertionError("no " + kind);
    }

    private ListView goods() {
        return (ListView) tab(GoodsFragment.class).findViewById(R.id.listView_goods_items);
    }

    private GridViewWithHeaderAndFooter huo() {
        // The grid wraps its adapter to add the header and footer, so getOriginalAdapter reaches
        // the items themselves.
        return (GridViewWithHeaderAndFooter) tab(HuoFragment.class).findViewById(R.id.gridView_tegong_items);
    }

    private void open() {
        logIn(1);
        screen = Robolectric.buildActivity(FenxiaoActivity.class).setup().get();
        // Each tab loads on its own, so all three adapters are waited for.
        load(() -> goods().getAdapter() != null && huo().getOriginalAdapter() != null
                && ((ListView) tab(BrandFragment.class).findViewById(R.id.listView_fenxiao_items)).getAdapter() != null);
    }

    @Test
    public void goodsListOthersItemsAndOpenTheShareDetail() {
        open();
        assertEquals(Arrays.asList("保温杯", "纯棉毛巾", "红富士苹果 5斤"), column(goods().getAdapter(), R.id.textView_name));
        // This is the commission of the first item, 保温杯.
        assertEquals("佣金：￥8.9", column(goods().getAdapter(), R.id.textView_yongjin).get(0));
        // Position 1 is the second row, 纯棉毛巾, and its item id 102 is passed on to the share
        // detail.
        goods().performItemClick(null, 1, 1);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ShareItemDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(102, next.getIntExtra("itemId", 0));
    }

    @Test
    public void goodsSortByCommissionAndBySales() {
        open();
        tab(GoodsFragment.class).findViewById(R.id.textView_money).performClick();
        idleUntil(() -> column(goods().getAdapter(), R.id.textView_name).get(0).equals("红富士苹果 5斤"));
        assertEquals(Arrays.asList("红富士苹果 5斤", "纯棉毛巾", "保温杯"), column(goods().getAdapter(), R.id.textView_name));
        advance(1100);
        tab(GoodsFragment.class).findViewById(R.id.textView_sales).performClick();
        idleUntil(() -> column(goods().getAdapter(), R.id.textView_name).get(0).equals("纯棉毛巾"));
        assertEquals(Arrays.asList("纯棉毛巾", "红富士苹果 5斤", "保温杯"), column(goods().getAdapter(), R.id.textView_name));
    }

    @Test
    public void goodsPagesTenAtATimeAndAFailedPageRetriesOnTap() {
        // Nineteen more goods on top of the three make 22, which load as pages of 10, 10 and 2.
        copyItems("102", 19);
        open();
        // The adapter counts one more row than there are goods, for the footer, hence the minus 1.
        assertEquals(10, goods().getAdapter().getCount() - 1);
        assertEquals("正在加载……", footerText(tab(GoodsFragment.class)));
        // The sessions are cleared in a block synchronised on the state, and the next page request
        // then fails, which the footer reports.
        synchronized (server.state) {
            server.state.sessions.clear();
        }
        scrollToEnd(goods());
        idleUntil(() -> footerText(tab(GoodsFragment.class)).equals("加载失败，点击重试……"));
        advance(100);
        // A new login restores a session, and tapping the failed footer asks for the same page
        // again, taking the list to 20.
        logIn(1);
        tab(GoodsFragment.class).findViewById(R.id.textView_loading).performClick();
        idleUntil(() -> goods().getAdapter().getCount() - 1 == 20);
        advance(1100);
        scrollToEnd(goods());   // the page after the retried one
        idleUntil(() -> footerText(tab(GoodsFragment.class)).equals("没有更多了……"));
        // 22 goods: 10 + 10 + 2.
        assertEquals(22, goods().getAdapter().getCount() - 1);
    }

    @Test
    public void pullingEachTabDownLoadsItAgain() {
        open();
        int[] lists = {R.id.listView_goods_items, R.id.listView_fenxiao_items, R.id.gridView_tegong_items};
        List<Class<? extends Fragment>> kinds = Arrays.asList(GoodsFragment.class, BrandFragment.class, HuoFragment.class);
        for (int i = 0; i < 3; i++) {
            // For each tab the private refresh listener is called, and the wait is for the adapter
            // object to be replaced, so a reload that kept the old adapter would not pass.
            AdapterView<?> list = (AdapterView<?>) tab(kinds.get(i)).findViewById(lists[i]);
            Object before = list.getAdapter();
            SwipeRefreshLayout pull = (SwipeRefreshLayout) tab(kinds.get(i)).findViewById(R.id.swipeRefresh);
            ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(pull, "mListener").onRefresh();
            idleUntil(() -> list.getAdapter() != before);
        }
        assertEquals(Arrays.asList("李记百货", "张家果园"),
                column(((ListView) tab(BrandFragment.class).findViewById(R.id.listView_fenxiao_items)).getAdapter(), R.id.textView_company));
        // Five threads, Volley's four network threads and one cache thread, mean all three reloads
        // used one queue.
        assertEquals(5, volleyThreads());
    }

    @Test
    public void brandsListTheOtherStoresAndOpenOne() {
        open();
        ListView brands = (ListView) tab(BrandFragment.class).findViewById(R.id.listView_fenxiao_items);
        assertEquals(Arrays.asList("李记百货", "张家果园"), column(brands.getAdapter(), R.id.textView_company));
        assertEquals(Arrays.asList("商品：3件", "商品：2件"), column(brands.getAdapter(), R.id.textView_count));
        // Position 1 is 张家果园, whose store id is passed on as the string "3".
        brands.performItemClick(null, 1, 1);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(StoreActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("3", next.getStringExtra("storeId"));
    }

    @Test
    public void wholesaleGridSortsFourWaysAndOpensTheBuyDetail() {
        open();
        View huoTab = tab(HuoFragment.class);
        assertEquals(Arrays.asList("批发装纸巾 整箱", "批发橙子 20斤"), column(huo().getOriginalAdapter(), R.id.textView_tegong_name));
        // Money is tapped again third, and that puts 橙子 first again, as the first tap did.
        int[] tabs = {R.id.textView_money, R.id.textView_sales, R.id.textView_money, R.id.textView_num};
        String[] first = {"批发橙子 20斤", "批发装纸巾 整箱", "批发橙子 20斤", "批发装纸巾 整箱"};
        for (int i = 0; i < 4; i++) {
            huoTab.findViewById(tabs[i]).performClick();
            String want = first[i];
            idleUntil(() -> column(huo().getOriginalAdapter(), R.id.textView_tegong_name).get(0).equals(want));
            advance(400);
        }
        // The second item in the grid has a minimum order of 2.
        assertEquals("2件起订", column(huo().getOriginalAdapter(), R.id.textView_num).get(1));
        huo().performItemClick(null, 1, 1);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(BuyItemDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(202, next.getIntExtra("itemId", 0));
    }

    @Test
    public void anEmptyWholesaleListSaysSoAndTheOrderButtonOpensMyOrders() {
        synchronized (server.state) {
            // Index 6 is removed before index 5 so that index 5 still names the same item; the
            // empty list that follows shows these were the two wholesale goods.
            server.state.list("items").remove(6);
            server.state.list("items").remove(5);
        }
        open();
        assertEquals("空空如也……", footerText(tab(HuoFragment.class)));
        huo().performItemClick(null, 0, 0);   // the footer cell opens nothing
        // The wholesale tab is tapped before its order button.
        screen.findViewById(R.id.textView_huo).performClick();
        screen.findViewById(R.id.textView_order).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        // The page opened is ApiData's order URL.
        assertEquals(ApiData.getOrderUrl(), next.getStringExtra("url"));
    }
}
