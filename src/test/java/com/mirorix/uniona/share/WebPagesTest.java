/*
 * Checks the pages the buy-item screen opens in WebViewActivity. Each test opens
 * BuyItemDetailActivity for an item, clicks to start a page, then builds WebViewActivity from that
 * started intent and checks its title and that its WebView was given exactly that URL. The same
 * URL is then fetched over HttpURLConnection, and the returned HTML is searched for the item's
 * texts and prices.
 */
package com.mirorix.uniona.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.mirorix.uniona.R;
import com.mirorix.uniona.ShopTest;
import com.mirorix.uniona.activities.BuyItemDetailActivity;
import com.mirorix.uniona.activities.WebViewActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 7: pages the buy screen opens in WebViewActivity, and what the stand-in serves for them. */
public class WebPagesTest extends ShopTest {

    private Activity openBuy(int itemId) {
        logIn(1);
        Intent i = new Intent(context, BuyItemDetailActivity.class).putExtra("itemId", itemId);
        Activity buy = Robolectric.buildActivity(BuyItemDetailActivity.class, i).setup().get();
        // A non-empty name means the item has arrived, which the detail and buy clicks rely on.
        idleUntil(() -> buy.findViewById(R.id.textView_item_name) != null
                && ((TextView) buy.findViewById(R.id.textView_item_name)).getText().length() > 0);
        return buy;
    }

    /** Opens the web screen the way the app started it; returns the page it loads, as the stand-in serves it. */
    private String showAndFetch(Intent started, String title) throws Exception {
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        Activity web = Robolectric.buildActivity(WebViewActivity.class, started).setup().get();
        assertEquals(title, ((TextView) web.findViewById(R.id.textView_title)).getText().toString());
        String url = started.getStringExtra("url");
        // Robolectric's WebView records the URL it is asked to load without fetching it, so the
        // page is fetched separately below.
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, StandardCharsets.UTF_8.name())) {
            // The \A delimiter makes next() return the whole body as one token; an empty body
            // would throw NoSuchElementException.
            return s.useDelimiter("\\A").next();
        }
    }

    @Test
    public void itemDetailsOpenWithTheirTitle() throws Exception {
        Activity buy = openBuy(201);
        buy.findViewById(R.id.layout_detail).performClick();
        String page = showAndFetch(shadowOf(buy).getNextStartedActivity(), "商品详情");
        assertTrue(page, page.contains("批发装纸巾 整箱") && page.contains("整箱48包") && page.contains("201a.png"));
    }

    @Test
    public void buyingOpensTheCartWithTheWholesalePrice() throws Exception {
        Activity buy = openBuy(202);
        // One add takes the count from 1 to 2.
        buy.findViewById(R.id.textView_add).performClick();
        buy.findViewById(R.id.button_buy).performClick();
        idleUntil(() -> shadowOf(buy).peekNextStartedActivity() != null);
        // The cart page opens with an empty title.
        String page = showAndFetch(shadowOf(buy).getNextStartedActivity(), "");
        // two oranges reach the item's wholesale_num of 2: the special price 75 a piece
        assertTrue(page, page.contains("批发橙子 20斤") && page.contains("20斤") && page.contains("75.00")
                && page.contains("150.00"));
    }
}
