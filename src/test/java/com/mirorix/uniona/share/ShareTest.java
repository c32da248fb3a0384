/*
 * Tests the share popup that MyCardActivity's share button opens, looking for its views across
 * every window root because the popup has a window of its own. Before each test the popup's static
 * instance is cleared by reflection and a fresh card screen is built for user 1. The tests read
 * the toast each platform row gives, call onError directly, check that a rebuilt screen gets a
 * popup of its own, and check the SMS and plain-text send intents.
 */
package com.mirorix.uniona.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.WindowManagerGlobal;

import com.mirorix.uniona.R;
import com.mirorix.uniona.ShopTest;
import com.mirorix.uniona.activities.MyCardActivity;
import com.mirorix.uniona.view.SharePopupWindow;

import java.io.IOException;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Job 6: the share popup as the card screen's share button opens it, on a machine without WeChat, QQ or Weibo. */
public class ShareTest extends ShopTest {
    private Activity activity;

    @Before
    public void openCard() throws Exception {
        // the popup keeps the first screen that asked for it: start each test from none
        Field f = SharePopupWindow.class.getDeclaredField("instance");
        f.setAccessible(true);
        // getDeclaredField reaches the private field, and set with a null target works because the
        // field is static.
        f.set(null, null);
        logIn(1);
        activity = Robolectric.buildActivity(MyCardActivity.class).setup().get();
    }

    /** Clicks the card's share button, then the popup's view of the id, and gives that view. */
    private View pick(int id) {
        // Every call clicks the share button first so the popup is shown again; 50 ms of idling
        // lets it appear.
        activity.findViewById(R.id.button_share).performClick();
        idleFor(50);
        View target = null;
        WindowManagerGlobal g = WindowManagerGlobal.getInstance();
        // If more than one root shows a view with the id, the last root listed wins, since the
        // loop does not stop at the first.
        for (String name : g.getViewRootNames()) {
            View v = g.getRootView(name).findViewById(id);
            if (v != null && v.isShown()) target = v;
        }
        assertTrue("popup shows " + id, target != null);
        target.performClick();
        return target;
    }

    private String toastAfter(int id) {
        // Cleared so a toast from an earlier pick cannot end the wait; the wait also passes over
        // the in-progress toast.
        ShadowToast.reset();
        pick(id);
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null
                && !ShadowToast.getTextOfLatestToast().startsWith("分享操作正在后台进行"));
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void appsThatAreNotInstalledGiveTheirToasts() {
        assertEquals("您未安装微信，需要安装微信才能使用", toastAfter(R.id.layout2));
        assertEquals("您未安装微信，需要安装微信才能使用", toastAfter(R.id.layout3));
        // layout4 gives the general failure text rather than a not-installed one.
        assertEquals("分享失败", toastAfter(R.id.layout4));
        assertEquals("您未安装QQ，需要安装QQ才能使用", toastAfter(R.id.layout5));
        assertEquals("您未安装QQ，需要安装QQ才能使用", toastAfter(R.id.layout6));
    }

    @Test
    public void aFailureWithoutAMessageGivesTheFailureToast() {
        ShadowToast.reset();
        // as the share service reports a failed share whose error has no message (a network error)
        SharePopupWindow.getInstance(activity).onError(null, 9, new IOException());
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLaterScreenSharesFromItsOwnPopup() {
        pick(R.id.button_more);
        // The rebuilt screen's pick must give a view whose context is the new activity, not the
        // finished one.
        activity.finish();
        activity = Robolectric.buildActivity(MyCardActivity.class).setup().get();
        assertSame(activity, pick(R.id.button_more).getContext());
    }

    @Test
    public void textMessageOpensTheSmsComposerAndMoreSendsText() {
        pick(R.id.layout1);
        idleFor(100);
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:", sms.getDataString());
        String body = sms.getStringExtra("sms_body");
        assertTrue(body, body.startsWith("我的名片快用微信扫扫吧http://www.qrcode.example/api/qrcodeapi?text="));

        pick(R.id.button_more);
        Intent more = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, more.getAction());
        assertEquals("text/plain", more.getType());
        assertTrue(more.getStringExtra(Intent.EXTRA_TEXT).startsWith("我的名片 快用微信扫扫吧 http://www.qrcode.example/"));
    }
}
