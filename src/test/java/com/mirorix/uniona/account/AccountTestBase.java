package com.mirorix.uniona.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.mirorix.uniona.LoadingActivity;
import com.mirorix.uniona.ShopTest;
import com.mirorix.uniona.data.UserData;
import com.mirorix.uniona.util.AppUtils;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** What the account tests share: typing, clicking, waiting for a toast or the next screen. */
abstract class AccountTestBase extends ShopTest {

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static void awaitToast(String text) {
        idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits until the activity starts another screen, checks which, and hands its intent back. */
    static Intent awaitNext(Activity a, Class<?> expected) {
        idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Starts the app anew as after a restart (the in-memory login gone) and gives the first screen's class name. */
    String restart() {
        UserData.USER_SESSION = "";
        UserData.USER_NAME = "";
        UserData.USER_ID = "";
        UserData.setFristOpen(context, AppUtils.getVersionCode(context));
        Activity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        return shadowOf(loading).getNextStartedActivity().getComponent().getClassName();
    }
}
