/*
 * start() reads the manifest's launcher activity and sets it up. It then takes the activity that
 * one starts next, sets that up too, and runs the main looper before printing the screen. Each
 * test first sets UserData's first-open flag or saved session to choose which screen appears.
 */
package com.mirorix.uniona;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.mirorix.uniona.activities.LoginActivity;
import com.mirorix.uniona.data.UserData;
import com.mirorix.uniona.util.AppUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Starts the app as a launcher does, from the manifest's MAIN/LAUNCHER intent, and prints the
 * first screen it shows: the intro on a first open, the login screen with no saved session, the
 * home screen with one. `mvn -B test -Dtest=LauncherTest` is the app's start command.
 */
public class LauncherTest extends ShopTest {

    private Activity start() throws Exception {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity loading = Robolectric.buildActivity(launcher, launch).setup().get();
        // The launcher screen must start another activity at once; if it started nothing, next is
        // null and the following line throws.
        Intent next = shadowOf(loading).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        Activity shown = Robolectric.buildActivity(screen, next).setup().get();
        // Lets posted work and network replies reach the main thread so that the printed texts
        // show the loaded content.
        idleFor(1500);
        System.out.println("== first screen: " + shown.getClass().getName());
        System.out.println("   texts: " + texts(shown));
        return shown;
    }

    @Test
    public void firstOpenShowsTheIntroThenLogin() throws Exception {
        Activity shown = start();
        assertEquals(WelcomeActivity.class, shown.getClass());
        ((ViewPager) shown.findViewById(R.id.viewpager)).setCurrentItem(2);
        // Lets the page change settle before the go button on the third intro page is clicked.
        idleFor(100);
        shown.findViewById(R.id.button_go).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(shown).getNextStartedActivity().getComponent().getClassName());
        // Finishing the intro clears the first-open flag.
        assertEquals(false, UserData.getFristOpen(context));
    }

    @Test
    public void theIntroOutlivesARotation() {
        // Built directly rather than through start(); recreate() destroys and rebuilds the
        // activity as a configuration change does.
        Activity shown = Robolectric.buildActivity(WelcomeActivity.class).setup().recreate().get();
        ((ViewPager) shown.findViewById(R.id.viewpager)).setCurrentItem(2);
        idleFor(100);
        shown.findViewById(R.id.button_go).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(shown).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noSessionShowsLogin() throws Exception {
        // Storing the current versionCode marks the intro as seen, so launch skips it.
        UserData.setFristOpen(context, AppUtils.getVersionCode(context));
        assertEquals(LoginActivity.class, start().getClass());
    }

    @Test
    public void savedSessionShowsHome() throws Exception {
        UserData.setFristOpen(context, AppUtils.getVersionCode(context));
        logIn(1);
        // Clearing the in-memory copy makes launch find the session through what logIn saved with
        // the context, as after a restart.
        UserData.USER_SESSION = "";
        assertEquals(MainActivity.class, start().getClass());
    }
}
