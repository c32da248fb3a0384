/*
 * Robolectric tests of the farm screen: each test logs in a user, builds FarmActivity, waits until
 * its ViewPager has an adapter, then reads the totals page (index 0) and the two list pages (1 and
 * 2) through the pager's fragments, and checks the invite text sent from the share popup. The
 * @Before step empties FarmData's shared info and resets the SharePopupWindow singleton, so
 * members or a popup from an earlier test cannot show up in the next one. Every read waits first
 * with idleUntil, because the farm's data come back from the test server after setup.
 */
package com.mirorix.uniona.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mirorix.uniona.R;
import com.mirorix.uniona.ShopTest;
import com.mirorix.uniona.activities.FarmActivity;
import com.mirorix.uniona.view.SharePopupWindow;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The farm: the totals tab, the managers' and workers' lists and the invite link. */
public class DataFarmTest extends ShopTest {

    @Before
    public void forgetEarlierFarms() throws Exception {
        // FarmData keeps its info statically across activities, so without clearing it a test
        // could read the previous test's members before its own request returns.
        FarmData.getInfo().clear();
        // The share popup is made once per process with the first screen that asks for it.
        Field instance = SharePopupWindow.class.getDeclaredField("instance");
        // The field is private and static, so it is opened by reflection and set to null on a null
        // target; the next inviteText then builds a popup for the current test's activity.
        instance.setAccessible(true);
        instance.set(null, null);
    }

    FarmActivity openFarm(int userId) {
        logIn(userId);
        // Logging in first means the activity's requests carry this user's session.
        FarmActivity a = Robolectric.buildActivity(FarmActivity.class).setup().get();
        // The pager gets its adapter only some time after setup, so reading a page before this
        // wait would fail.
        idleUntil(() -> ((ViewPager) a.findViewById(R.id.viewpager)).getAdapter() != null);
        return a;
    }

    static View page(FarmActivity a, int i) {
        ViewPager pager = (ViewPager) a.findViewById(R.id.viewpager);
        // Fragments create their views only after the pager has laid them out, so the view is
        // waited for before it is returned.
        idleUntil(() -> ((FragmentPagerAdapter) pager.getAdapter()).getItem(i).getView() != null);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(i).getView();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Each row of a tab's list as its texts. */
    static List<String> rows(View page) {
        ListView list = (ListView) page.findViewById(R.id.listView);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built from the adapter with no recycled view, so every row is read,
            // including any off screen.
            View row = list.getAdapter().getView(i, null, list);
            TextView reg = (TextView) row.findViewById(R.id.textView_regCount);
            // The registration count is added only when it is visible; for example a manager row
            // reads "13800000002 累计金额：17.80元 邀请注册：1人", while a worker row has no third part.
            out.add(text(row, R.id.textView_username) + " " + text(row, R.id.textView_money)
                    + (reg.getVisibility() == View.VISIBLE ? " " + reg.getText() : ""));
        }
        return out;
    }

    /** Opens the invite popup and sends its link with "更多". */
    static String inviteText(FarmActivity a) {
        a.findViewById(R.id.textView_invite).performClick();
        // Robolectric records the last popup the app showed; its 更多 button starts a share activity
        // whose EXTRA_TEXT holds the invite message.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.button_more).performClick();
        return shadowOf(a).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void theFarmListsTheInvitedManagersAndWorkersAndInvitesWithTheUsersId() {
        addOrder(2, 101, 2, 89.0, 17.8, 1);
        // Makes user 4 an invitee of user 2, which the list check below expects as the 邀请注册：1人
        // count on user 2's row.
        server.state.user("4").addProperty("invited_by", 2);

        FarmActivity a = openFarm(1);
        View all = page(a, 0);
        // The wait is on one total, so the remaining totals are read only after the farm's data
        // have been applied.
        idleUntil(() -> "17.80".equals(text(all, R.id.textView_totalIncome)));
        assertEquals("1", text(all, R.id.textView_manager));
        assertEquals("1", text(all, R.id.textView_worker));
        assertEquals("178.00", text(all, R.id.textView_totalMoney));
        assertEquals("3", text(all, R.id.textView_totalPeople));

        assertEquals("[13800000002 累计金额：17.80元 邀请注册：1人]", rows(page(a, 1)).toString());
        assertEquals("[13800000003 累计金额：0.00元]", rows(page(a, 2)).toString());
        String invite = inviteText(a);
        assertTrue(invite, invite.contains("shareReg.html?unuid=u1001"));

        // Opened again: each member once, and the farm's requests on the app's one queue.
        assertEquals("[13800000003 累计金额：0.00元]", rows(page(openFarm(1), 2)).toString());
        // Volley's default queue runs four network threads and one cache thread, so five means
        // both screens used one queue.
        assertEquals(5, volleyThreads());
    }

    @Test
    public void aFarmWithNoMembersShowsNoughtAndEmptyLists() {
        FarmActivity a = openFarm(4);
        View all = page(a, 0);
        // User 4 has no members here, so the wait is for the people count to settle at 0.
        idleUntil(() -> "0".equals(text(all, R.id.textView_totalPeople)));
        assertEquals("0.00", text(all, R.id.textView_totalIncome));
        assertEquals("0", text(all, R.id.textView_manager));
        assertEquals(0, ((ListView) page(a, 1).findViewById(R.id.listView)).getAdapter().getCount());
        assertEquals(0, ((ListView) page(a, 2).findViewById(R.id.listView)).getAdapter().getCount());
        // The invite link carries a token of its own for user 4, different from user 1's.
        assertTrue(inviteText(a).contains("unuid=u1004"));
    }
}
