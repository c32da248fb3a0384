/*
 * Tests MainActivity: the totals and banner dots it fills from the test server after login, the
 * seven menu cells and the message icon that each start their own screen, and leaving with back.
 * The banner is changed by rewriting the server's "slider" list between openings, and AppData's
 * image list must then hold the pictures in the server's order. Each check waits with idleUntil,
 * because values arrive after setup.
 */
package com.mirorix.uniona.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mirorix.uniona.MainActivity;
import com.mirorix.uniona.R;
import com.mirorix.uniona.ShopTest;
import com.mirorix.uniona.activities.DataActivity;
import com.mirorix.uniona.activities.MarketingCenterActivity;
import com.mirorix.uniona.activities.MeActivity;
import com.mirorix.uniona.activities.MsgCenterActivity;
import com.mirorix.uniona.activities.MyCardActivity;
import com.mirorix.uniona.activities.MyStoreActivity;
import com.mirorix.uniona.activities.OrderActivity;
import com.mirorix.uniona.activities.VPowerActivity;
import com.mirorix.uniona.data.AppData;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The home screen: its totals and banner from the stand-in, its menu grid, and leaving it with back. */
public class HomeScreenTest extends ShopTest {

    private MainActivity openHome() {
        logIn(1);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheTotalsAndOneDotPerBannerImage() {
        // an invited store's paid order earns the inviter its fee
        addOrder(2, 101, 1, 50.0, 5.5, 3);

        MainActivity home = openHome();
        LinearLayout dots = (LinearLayout) home.findViewById(R.id.layout_imgFocus);
        // Both the totals text and the dots are waited for, since either may be filled first.
        idleUntil(() -> text(home, R.id.textView_all_money).length() > 0 && dots.getChildCount() > 0);

        assertEquals("5.50", text(home, R.id.textView_total_income));
        assertEquals("2", text(home, R.id.textView_total_people));
        assertEquals("89.00", text(home, R.id.textView_today_income));
        assertEquals("12", text(home, R.id.textView_today_views));
        assertEquals("19.70", text(home, R.id.textView_all_money));
        // There is one dot per banner picture, three in the seeded data.
        assertEquals(3, dots.getChildCount());
        assertFalse(home.isFinishing());

        // the banner changes to four new pictures: home opened again shows those, in their order
        JsonArray slider = server.state.list("slider");
        while (slider.size() > 0) slider.remove(0);
        for (int i = 1; i <= 4; i++) {
            JsonObject pic = new JsonObject();
            pic.addProperty("pic", "http://shop.example/static/slider/new" + i + ".png");
            pic.addProperty("action", "none");
            pic.addProperty("url", "");
            slider.add(pic);
        }
        MainActivity again = openHome();
        LinearLayout newDots = (LinearLayout) again.findViewById(R.id.layout_imgFocus);
        idleUntil(() -> newDots.getChildCount() > 0);
        assertEquals(4, newDots.getChildCount());
        // AppData now holds exactly the four new pictures in order, not the old three followed by
        // the new four.
        assertEquals(4, AppData.getIndexImgList().size());
        for (int i = 0; i < 4; i++) {
            assertEquals("http://shop.example/static/slider/new" + (i + 1) + ".png", AppData.getIndexImgList().get(i).get("pic"));
        }
    }

    @Test
    public void anEmptyBannerShowsNoDots() {
        JsonArray slider = server.state.list("slider");
        while (slider.size() > 0) slider.remove(0);
        MainActivity home = openHome();
        ViewPager pager = (ViewPager) home.findViewById(R.id.viewpager_ad);
        idleUntil(() -> pager.getAdapter() != null);
        // A short extra idle lets any dot creation that follows the adapter run before the dots
        // are counted.
        idleFor(100);
        assertEquals(0, ((LinearLayout) home.findViewById(R.id.layout_imgFocus)).getChildCount());
        // An empty banner must not close home.
        assertFalse(home.isFinishing());
    }

    @Test
    public void eachMenuCellOpensItsScreen() {
        MainActivity home = openHome();
        GridView grid = (GridView) home.findViewById(R.id.gridView_menu);
        // The grid gets time to lay out its cells before they are counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Class<?>[] screens = {MyStoreActivity.class, OrderActivity.class, DataActivity.class, VPowerActivity.class,
                MyCardActivity.class, MarketingCenterActivity.class, MeActivity.class};
        // Seven cells in grid order; cell i must start the class at index i.
        assertEquals(screens.length, grid.getChildCount());
        for (int i = 0; i < screens.length; i++) {
            grid.getChildAt(i).performClick();
            // getNextStartedActivity takes the intent off the queue, so each click is checked
            // against its own intent.
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
        home.findViewById(R.id.imageView_msg).performClick();
        assertEquals(MsgCenterActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backOnceToastsAndTwiceWithinThreeSecondsClosesEveryScreen() {
        MainActivity home = openHome();
        // A second screen is open at the same time; leaving from home must finish it too.
        Activity msg = Robolectric.buildActivity(MsgCenterActivity.class).setup().get();

        home.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        // after 3 s a press only toasts again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        // The earlier toast is cleared, so the next assertion can only see a toast made by this
        // press.
        ShadowToast.reset();
        home.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());

        // This press comes within 3 s of the previous one, so home finishes, and so does the
        // message screen opened above.
        home.onBackPressed();
        assertTrue(home.isFinishing());
        assertTrue(msg.isFinishing());
    }
}
