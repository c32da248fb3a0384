package com.mirorix.uniona;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.CacheDispatcher;
import com.android.volley.NetworkDispatcher;
import com.google.gson.JsonObject;
import com.mirorix.uniona.data.UserData;
import com.mirorix.uniona.stub.ShopServer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * What the app's tests share: the shop stand-in (reached through the proxy settings, its state
 * back to the seed before each test), a user logged out, and a main looper run until a response
 * has arrived.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTest {
    protected ShopServer server;
    protected Context context;

    @Before
    public void startStandIn() throws Exception {
        server = ShopServer.get();
        server.reset();
        context = RuntimeEnvironment.getApplication();
        UserData.USER_SESSION = "";
        UserData.USER_NAME = "";
        UserData.USER_ID = "";
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
        }
    }

    /** Logs the seed's user in on the stand-in and keeps the session as the app does after log in. */
    protected String logIn(int userId) {
        JsonObject user = server.state.user(String.valueOf(userId));
        String session;
        synchronized (server.state) {
            session = server.state.newSession(user);
        }
        UserData.setUserInfo(context, session, user.get("username").getAsString(), String.valueOf(userId));
        UserData.USER_ID = String.valueOf(userId);
        return session;
    }

    /** Adds a paid order of a store to the stand-in: its item, pieces, price, fee and age in days. */
    protected void addOrder(int storeId, int itemId, int num, double price, double fee, int daysAgo) {
        JsonObject o = new JsonObject();
        synchronized (server.state) {
            o.addProperty("id", server.state.nextId("orders"));
            o.addProperty("store_id", storeId);
            o.addProperty("item_id", itemId);
            o.addProperty("num", num);
            o.addProperty("price", price);
            o.addProperty("fee", fee);
            o.addProperty("state", "success");
            o.addProperty("daysAgo", daysAgo);
            server.state.list("orders").add(o);
        }
    }

    /** Points plain http at a closed port until the next test, so that only https reaches the stand-in. */
    protected static void blockPlainHttp() {
        System.setProperty("http.proxyPort", "1");
    }

    /** The live threads of Volley's dispatchers: five (one cache, four network) for each queue ever made. */
    protected static long volleyThreads() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t instanceof CacheDispatcher || t instanceof NetworkDispatcher).count();
    }

    /** Runs the main looper until the condition holds (Volley delivers there), for ten seconds at most. */
    public static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        throw new AssertionError("timed out waiting");
    }

    /** Runs the main looper for a while, for answers whose arrival shows no change to wait on. */
    public static void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The texts a screen shows, in layout order. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
