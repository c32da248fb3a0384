/*
 * Runs the two item-detail screens under Robolectric against the server's JSON state, reading
 * views and clicking them as a user would. Each test logs in, builds the screen with an int itemId
 * extra through open, and waits for the image pager's adapter before looking at anything. The
 * share-screen tests check the shown texts, that the price follows the chosen spec chip, which
 * screens the store and detail rows start, and what the store's owner sees instead. The buy-screen
 * tests step the count, then check what a purchase leaves in the server's carts and orders, or
 * that it is refused after the stock falls.
 */
package com.mirorix.uniona.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mirorix.uniona.R;
import com.mirorix.uniona.activities.BuyItemDetailActivity;
import com.mirorix.uniona.activities.ShareItemDetailActivity;
import com.mirorix.uniona.activities.StoreActivity;
import com.mirorix.uniona.activities.WebViewActivity;
import com.mirorix.uniona.view.ShopClassLinearLayout;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The item detail screens: for sharing (ShareItemDetailActivity) and for buying wholesale. */
public class MallItemTest extends MallScreensTest {

    /**
     * Setup alone does not leave the pager filled, so the helper polls for both the pager view and
     * its adapter; the tests treat that adapter as the sign that the item has reached the screen.
     */
    private <T extends Activity> T open(Class<T> kind, int itemId) {
        T screen = Robolectric.buildActivity(kind, new Intent().putExtra("itemId", itemId)).setup().get();
        idleUntil(() -> screen.findViewById(R.id.viewpage_images) != null
                && ((ViewPager) screen.findViewById(R.id.viewpage_images)).getAdapter() != null);
        return screen;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The spec chip showing the given value. */
    private static View chip(Activity a, String value) {
        // Only the first child of layout_class, the spec row, is searched; findViewsWithText
        // matches any text that contains the value, ignoring case, and get(0) throws
        // IndexOutOfBoundsException when no chip matches.
        List<View> found = new java.util.ArrayList<>();
        ((LinearLayout) a.findViewById(R.id.layout_class)).getChildAt(0).findViewsWithText(
                (java.util.ArrayList<View>) found, value, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    @Test
    public void shareDetailShowsTheItemItsSpecsAndLinks() {
        logIn(1);
        ShareItemDetailActivity screen = open(ShareItemDetailActivity.class, 101);
        assertEquals("保温杯", text(screen, R.id.textView_item_name));
        assertEquals("￥89.0", text(screen, R.id.textView_price));
        assertEquals("6.9折", text(screen, R.id.textView_discount));
        assertEquals("分享：1", text(screen, R.id.textView_share_num));
        assertEquals("李记百货", text(screen, R.id.textView_store_name));
        assertEquals(2, ((LinearLayout) screen.findViewById(R.id.layout_imgPoint)).getChildCount());
        assertTrue(((LinearLayout) screen.findViewById(R.id.layout_class)).getChildAt(0) instanceof ShopClassLinearLayout);

        // Picking 500ml moves the price to 99.0 and picking 350ml brings back 89.0, so the price
        // is checked to follow the chosen chip both ways.
        chip(screen, "500ml").performClick();
        assertEquals("￥99.0", text(screen, R.id.textView_price));
        chip(screen, "350ml").performClick();
        assertEquals("￥89.0", text(screen, R.id.textView_price));

        // getNextStartedActivity takes the intent off the queue, so the detail click's intent is
        // read on its own next.
        screen.findViewById(R.id.layout_toStore).performClick();
        Intent store = shadowOf(screen).getNextStartedActivity();
        assertEquals(StoreActivity.class.getName(), store.getComponent().getClassName());
        assertEquals("2", store.getStringExtra("storeId"));
        screen.findViewById(R.id.layout_detail).performClick();
        Intent web = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("url").contains("/platf/item/detailinfoForApp/101"));
    }

    @Test
    public void theOwnerSeesTheDetailTextInsteadOfTheLinks() {
        // With user 2 logged in, the same item shows the owner's form: the detail text in
        // button_detail and a hidden store link.
        logIn(2);
        ShareItemDetailActivity screen = open(ShareItemDetailActivity.class, 101);
        assertEquals("商品详情：\n\n316不锈钢保温杯", text(screen, R.id.button_detail));
        assertEquals(View.GONE, screen.findViewById(R.id.textView_toStore).getVisibility());
        screen.findViewById(R.id.layout_toStore).performClick();
        // Null shows that the store click started nothing for this user.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void buyingWholesalePutsTheChosenCountInACartAndOpensIt() {
        logIn(1);
        BuyItemDetailActivity screen = open(BuyItemDetailActivity.class, 201);
        assertEquals("订购10件及以上，即可享受特供价：￥48.0", text(screen, R.id.textView_tip));
        assertEquals("剩余40", text(screen, R.id.textView_itemNum));
        // The count starts at 1: eleven adds reach 12 and one minus leaves 11, well under the 40
        // in stock.
        for (int i = 0; i < 11; i++) screen.findViewById(R.id.textView_add).performClick();
        screen.findViewById(R.id.textView_minus).performClick();
        assertEquals("11", text(screen, R.id.textView_count));
        screen.findViewById(R.id.button_buy).performClick();
        // peek leaves the intent queued, so the wait does not use up the intent that is read next.
        idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent cart = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), cart.getComponent().getClassName());
        // cartId=1 is the first cart the server made in this run.
        assertTrue(cart.getStringExtra("url").contains("/platf/cart?") && cart.getStringExtra("url").endsWith("&cartId=1"));
        // The server's thread also writes this state, so reads hold its lock.
        synchronized (server.state) {
            JsonObject c = server.state.find("carts", "id", "1");
            // 11 reaches the tip's threshold of 10, so the cart is flagged wholesale.
            assertEquals("1,201,2011,11,true", c.get("user_id") + "," + c.get("item_id") + "," + c.get("sku_id") + ","
                    + c.get("num") + "," + c.get("wholesale"));
            JsonObject order = server.state.find("orders", "cart_id", "1");
            assertEquals("2,notPay", order.get("store_id") + "," + order.get("state").getAsString());
        }
    }

    @Test
    public void theCountStopsAtTheStockAndACartBeyondTheStockIsRefused() {
        logIn(1);
        BuyItemDetailActivity screen = open(BuyItemDetailActivity.class, 202);
        // From 1, five adds would reach 6, but the count stops at the stock of 3.
        for (int i = 0; i < 5; i++) screen.findViewById(R.id.textView_add).performClick();
        assertEquals("3", text(screen, R.id.textView_count));
        synchronized (server.state) {   // someone else bought one meanwhile
            // The screen still shows 3 while the server now has 2, so the buy is checked against
            // the server's count rather than the screen's.
            server.state.find("items", "id", "202").getAsJsonArray("skus").get(0).getAsJsonObject().addProperty("num", 2);
        }
        screen.findViewById(R.id.button_buy).performClick();
        idleUntil(() -> "库存不足，仅剩2件".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(screen).getNextStartedActivity());
        synchronized (server.state) {
            assertEquals(0, server.state.list("carts").size());
        }
    }
}
