/*
 * Tests the owner's store screens under Robolectric against the server's JSON state:
 * MyStoreActivity with its goods and shares lists and its pictures, MyStoreEditActivity,
 * ShangjiaActivity for adding and editing items, and ManagerActivity's three tabs. Waits go
 * through until(), which runs the main looper in 10 ms steps with real sleeps in between so both
 * the screens' delayed work and the server's thread can move on, failing after ten real seconds.
 * Pictures are written as real JPEG files where a camera, gallery or crop leaves them, and the
 * results are handed back with receiveResult. Server state is read and changed under its lock, and
 * the share popup's static instance is cleared before each test.
 */
package com.mirorix.uniona.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mirorix.uniona.R;
import com.mirorix.uniona.ShopTest;
import com.mirorix.uniona.activities.CardAcrivity;
import com.mirorix.uniona.activities.FenxiaoActivity;
import com.mirorix.uniona.activities.ManagerActivity;
import com.mirorix.uniona.activities.MyStoreActivity;
import com.mirorix.uniona.activities.MyStoreEditActivity;
import com.mirorix.uniona.activities.ShareItemDetailActivity;
import com.mirorix.uniona.data.UserData;
import com.mirorix.uniona.event.RefreshActionEvent;
import com.mirorix.uniona.photo.ShangjiaActivity;
import com.mirorix.uniona.stub.State;
import com.mirorix.uniona.view.SharePopupWindow;

import de.greenrobot.event.EventBus;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Issue 5: my store, its background and settings, publishing and editing items, managing items. */
public class StoreTest extends ShopTest {

    @Before
    public void freshSharePopup() throws Exception {
        // the share popup keeps the first screen that asked for it: start each test from none
        Field f = SharePopupWindow.class.getDeclaredField("instance");
        f.setAccessible(true);
        // set(null, null) clears it as a static field; if the field is renamed, getDeclaredField
        // throws NoSuchFieldException.
        f.set(null, null);
    }

    /** Runs the main looper, its clock going on too (the screens load after a delay), until the condition holds. */
    private static void until(BooleanSupplier done) {
        // The deadline is real time, as settle sleeps; a condition that never holds fails after
        // ten seconds with an AssertionError.
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            // Each round is two 10 ms steps before the condition is checked again.
            settle(20);
        }
    }

    private static void settle(long millis) {
        // Each step advances the looper clock 10 ms and then sleeps 10 ms of real time, so answers
        // from the server's thread can reach the looper between steps. Steps round up: settle(25)
        // runs at t = 0, 10 and 20, three steps or 30 ms, and any millis from 1 to 10 runs one
        // step.
        for (long t = 0; t < millis; t += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt is rethrown unchecked so the helpers need no throws clause.
                throw new RuntimeException(e);
            }
        }
    }

    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // Tests pass a null intent where the screen needs no extras.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private JsonObject item(int id) {
        // The lock covers only the lookup; the object returned is the one in the server's state,
        // which tests read later and change under the lock.
        synchronized (server.state) {
            return server.state.find("items", "id", String.valueOf(id));
        }
    }

    /** A real picture file, as a camera, the gallery or the crop leaves it. */
    private static File picture(File file) throws Exception {
        // mkdirs creates the directory the camera output URI points into, which need not exist
        // yet.
        file.getParentFile().mkdirs();
        BufferedImage img = new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 40; y++) for (int x = 0; x < 60; x++) img.setRGB(x, y, 0x3366cc);
        // Every pixel gets one colour; ImageIO writes the JPEG over any file already there, which
        // the second call on the crop's output relies on.
        ImageIO.write(img, "jpg", file);
        return file;
    }

    private MyStoreActivity openStore() {
        // The store name is the first sign of the load; the extra 400 ms lets the list's own
        // answers and delays finish too.
        MyStoreActivity store = open(MyStoreActivity.class, null);
        until(() -> text(store, R.id.textView_storeName).length() > 0);
        settle(400);
        return store;
    }

    private static ListView list(Activity a) {
        return (ListView) a.findViewById(R.id.listView_list);
    }

    private static int shownRows(ListView l) {
        // Footers are subtracted, so a list showing only its loading or empty footer counts 0; a
        // list with no adapter counts 0 as well.
        return l.getAdapter() == null ? 0 : l.getAdapter().getCount() - l.getFooterViewsCount();
    }

    /** The row of a list (laid out) that shows the text. */
    private static View row(ListView l, String name) {
        // A ListView builds only the rows that fit its layout, so it is measured up to 4000 px
        // high and laid out first; only built children, footers included, are searched, and a row
        // beyond that height is reported missing.
        l.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        l.layout(0, 0, 480, l.getMeasuredHeight());
        for (int i = 0; i < l.getChildCount(); i++) {
            ArrayList<View> found = new ArrayList<>();
            l.getChildAt(i).findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) return l.getChildAt(i);
        }
        throw new AssertionError("no row " + name);
    }

    /** A view shown in any window now (a popup's). */
    private static View shown(int id) {
        // Popups open in windows of their own, so every root is searched and the first one showing
        // the id is returned.
        WindowManagerGlobal g = WindowManagerGlobal.getInstance();
        for (String name : g.getViewRootNames()) {
            View v = g.getRootView(name).findViewById(id);
            if (v != null && v.isShown()) return v;
        }
        throw new AssertionError("not shown");
    }

    private void addItems(int userId, int count) {
        synchronized (server.state) {
            for (int i = 0; i < count; i++) {
                JsonObject it = new JsonObject();
                // Items get ids from 900 up, the given user_id, on-sale status, price 10 + i and
                // no pictures; addItems(1, 12) adds 新品0 to 新品11 with ids 900 to 911.
                it.addProperty("id", 900 + i);
                it.addProperty("user_id", userId);
                it.addProperty("name", "新品" + i);
                it.addProperty("price", 10 + i);
                it.addProperty("status", "on");
                it.addProperty("daysAgo", 40 + i);
                it.add("pics", new JsonArray());
                server.state.list("items").add(it);
            }
        }
    }

    @Test
    public void myStoreShowsHeaderGoodsAndSharesAndOpensARow() {
        logIn(1);
        MyStoreActivity store = openStore();
        assertEquals("小王的店", text(store, R.id.textView_storeName));
        assertEquals("wang_shop", text(store, R.id.textView_wechat));
        assertEquals("好货小店", text(store, R.id.textView_storeInfo));
        assertEquals(1, shownRows(list(store)));       // 104 on sale; 105 is in the warehouse
        assertTrue(texts(store).contains("手工香皂"));

        // The share tab shows two rows for user 1, each with its commission rate.
        store.findViewById(R.id.textView_newShare).performClick();
        settle(50);
        assertEquals(2, shownRows(list(store)));
        assertTrue(texts(store).contains("佣金比例：10%"));
        // a reload while the share list shows keeps the share list (its first page in its own form)
        EventBus.getDefault().post(new RefreshActionEvent("myStore"));
        settle(800);
        // After the reload the share list still shows, with a 20% row in it, and the goods row is
        // gone.
        assertTrue(texts(store).contains("佣金比例：20%"));
        assertFalse(texts(store).contains("手工香皂"));

        ListView l = list(store);
        View apples = row(l, "红富士苹果 5斤");
        // getPositionForView gives the row's adapter position, so the click reaches the list's
        // item handler as a tap would.
        l.performItemClick(apples, l.getPositionForView(apples), 0);
        Intent detail = shadowOf(store).getNextStartedActivity();
        assertEquals(ShareItemDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(103, detail.getIntExtra("itemId", 0));
    }

    @Test
    public void myStoreRowMenuTakesOffAndDeletesAndEmptyFootersLeadOn() {
        logIn(1);
        MyStoreActivity store = openStore();
        // On the goods list the first menu button takes the item off sale; the wait is for the
        // server to mark item 104 off.
        row(list(store), "手工香皂").findViewById(R.id.layout_menu1).performClick();
        until(() -> "off".equals(State.str(item(104), "status")));
        assertEquals(0, shownRows(list(store)));
        // row() finds the empty footer too, since it is one of the list's children; its loading
        // text is the click target.
        row(list(store), "还没有商品，点击立即上架商品").findViewById(R.id.textView_loading).performClick();
        assertEquals(ShangjiaActivity.class.getName(), shadowOf(store).getNextStartedActivity().getComponent().getClassName());

        store.findViewById(R.id.textView_newShare2).performClick();
        row(list(store), "红富士苹果 5斤").findViewById(R.id.layout_menu2).performClick();   // 分享, twice
        row(list(store), "红富士苹果 5斤").findViewById(R.id.layout_menu2).performClick();
        settle(300);
        // The popup's more button being shown is the check that the share opened.
        assertNotNull(shown(R.id.button_more));
        // On the share list the first menu button deletes the share of item 103 on the server.
        row(list(store), "红富士苹果 5斤").findViewById(R.id.layout_menu1).performClick();
        until(() -> server.state.find("shares", "item_id", "103") == null);
        // Calling row again lays the list out anew, so the check below sees the rows left after
        // the delete.
        row(list(store), "保温杯");
        assertFalse(texts(store).contains("红富士苹果 5斤"));   // the list shows what is left
        row(list(store), "保温杯").findViewById(R.id.layout_menu1).performClick();
        until(() -> server.state.find("shares", "item_id", "101") == null);
        row(list(store), "还没有商品，点击马上去分销").findViewById(R.id.textView_loading).performClick();
        assertEquals(FenxiaoActivity.class.getName(), shadowOf(store).getNextStartedActivity().getComponent().getClassName());
        assertEquals(5, volleyThreads());
    }

    @Test
    public void myStoreLoadsTheNextPageAtTheBottomUntilTheLast() {
        logIn(1);
        addItems(1, 12);                                 // 13 on sale: a page of 10, then 3
        // The session is kept so it can be put back after the failing page.
        String session = UserData.USER_SESSION;
        MyStoreActivity store = openStore();
        assertEquals(10, shownRows(list(store)));
        store.findViewById(R.id.textView_newShare).performClick();
        // The paging is checked after a switch to shares and back to goods.
        store.findViewById(R.id.textView_newAdd).performClick();
        UserData.USER_SESSION = "";                      // the second page fails once
        // A scroll far past the end reaches the bottom of the scroll view, which asks for the next
        // page.
        store.findViewById(R.id.scrollView).scrollTo(0, 100000);
        until(() -> "网络连接错误".equals(ShadowToast.getTextOfLatestToast()));
        UserData.USER_SESSION = session;
        // Scrolling to the top and back down makes a new arrival at the bottom, so the failed page
        // is asked for again.
        store.findViewById(R.id.scrollView).scrollTo(0, 0);
        store.findViewById(R.id.scrollView).scrollTo(0, 100000);
        until(() -> shownRows(list(store)) == 13);       // that page again, not the one after
        settle(100);
        // 新品11 is the last added item, on the second page.
        assertTrue(texts(store).contains("新品11"));
        assertTrue(texts(store).contains("没有更多了……"));
    }

    @Test
    public void storeBackgroundFromTheCameraIsCroppedUploadedAndSaved() throws Exception {
        logIn(1);
        MyStoreActivity store = openStore();
        store.findViewById(R.id.imageView_mystore_bg).performClick();
        // The negative button starts the camera, whose picture comes back only through the file
        // named in EXTRA_OUTPUT.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // 拍照
        settle(50);
        Intent camera = shadowOf(store).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The photo is written where the camera's output URI points, since the camera result
        // carries no data intent.
        File shot = picture(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(store).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(store).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The background crop asks for output 600 px wide, the logo crop below for 200.
        assertEquals(600, crop.getIntExtra("outputX", 0));
        picture(shot);                                   // the crop writes its output there
        ShadowToast.reset();
        // The crop's result carries an empty intent; the picture is in the file written just
        // above.
        shadowOf(store).receiveResult(crop, Activity.RESULT_OK, new Intent());
        until(() -> "更新成功！".equals(ShadowToast.getTextOfLatestToast()));
        String url = State.str(server.state.user("1"), "store_brand");
        assertTrue(url, url.startsWith("http://shop.example/uploads/"));
        // The path of the saved store_brand URL is the key of a stored upload, so the URL points
        // to the file that was sent.
        assertTrue(server.state.uploads.containsKey(Uri.parse(url).getPath()));
    }

    @Test
    public void editingTheStoreUploadsTheLogoSavesAndRefreshesMyStore() throws Exception {
        logIn(1);
        MyStoreActivity store = openStore();
        store.findViewById(R.id.imageView_store).performClick();
        // The edit screen is built from the intent that the logo click started.
        MyStoreEditActivity edit = open(MyStoreEditActivity.class, shadowOf(store).getNextStartedActivity());
        until(() -> text(edit, R.id.editText_storeName).equals("小王的店"));
        assertEquals("好货小店", text(edit, R.id.editText_storeInfo));

        edit.findViewById(R.id.layout_logo).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // 相册
        settle(50);
        Intent pick = shadowOf(edit).getNextStartedActivity();
        File chosen = picture(new File(context.getCacheDir(), "gallery.jpg"));
        // The gallery's answer is a file URI in the result's data.
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(chosen)));
        Intent crop = shadowOf(edit).getNextStartedActivity();
        assertEquals(200, crop.getIntExtra("outputX", 0));
        // The crop writes to the output URI it was given, so the test writes the picture there
        // before handing back the result.
        picture(new File(((Uri) crop.getParcelableExtra("output")).getPath()));
        shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, new Intent());
        // The upload starts as soon as the crop returns, before any save.
        until(() -> server.state.uploads.size() == 1);
        settle(200);

        ((TextView) edit.findViewById(R.id.editText_storeName)).setText("王记小店");
        edit.findViewById(R.id.button_preview).performClick();
        Intent preview = shadowOf(edit).getNextStartedActivity();
        assertEquals(CardAcrivity.class.getName(), preview.getComponent().getClassName());
        assertTrue(preview.getBooleanExtra("isPreview", false));
        // Index 2 of the preview's data array holds the store name as typed, not yet saved.
        assertEquals("王记小店", preview.getStringArrayExtra("data")[2]);

        edit.findViewById(R.id.button_save).performClick();
        until(edit::isFinishing);
        JsonObject u = server.state.user("1");
        assertEquals("王记小店", State.str(u, "store_name"));
        // uploads/1.jpg is the first upload of the run, the logo sent after the crop.
        assertEquals("http://shop.example/uploads/1.jpg", State.str(u, "logo"));
        // The store screen behind picks up the new name after the save.
        until(() -> text(store, R.id.textView_storeName).equals("王记小店"));
    }

    @Test
    public void publishingANewItemWithACameraPhotoShowsItInMyStoreAndTheManager() throws Exception {
        logIn(1);
        MyStoreActivity store = openStore();
        store.findViewById(R.id.layout_add).performClick();
        ShangjiaActivity add = open(ShangjiaActivity.class, shadowOf(store).getNextStartedActivity());
        GridView grid = (GridView) add.findViewById(R.id.noScrollgridview);
        assertEquals(1, grid.getAdapter().getCount());   // only the add cell
        // Clicking the only cell, the add cell, opens the picture popup.
        grid.performItemClick(null, 0, 0);
        shown(R.id.item_popupwindows_camera).performClick();
        Intent camera = shadowOf(add).getNextStartedActivity();
        picture(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(add).receiveResult(camera, Activity.RESULT_OK, null);
        // The photo adds a cell next to the add cell.
        assertEquals(2, grid.getAdapter().getCount());
        // Its upload starts right after the camera's result.
        until(() -> server.state.uploads.size() == 1);
        settle(100);

        ((TextView) add.findViewById(R.id.editText_name)).setText("蜂蜜");
        ((TextView) add.findViewById(R.id.editText_price)).setText("48");
        ((TextView) add.findViewById(R.id.editText_oldPrice)).setText("60");
        ((TextView) add.findViewById(R.id.editText_num)).setText("20");
        ((TextView) add.findViewById(R.id.editText_yongjin)).setText("8");
        ((TextView) add.findViewById(R.id.editText_detail)).setText("百花蜜");
        add.findViewById(R.id.activity_selectimg_send).performClick();
        until(add::isFinishing);
        JsonObject it = server.state.find("items", "name", "蜂蜜");
        assertEquals("http://shop.example/uploads/1.jpg", it.getAsJsonArray("pics").get(0).getAsString());
        // The commission field's 8 is saved as the item's un_per.
        assertEquals(8, State.num(it, "un_per"));
        // MyStoreActivity, still open behind, lists the new item once it is published.
        until(() -> texts(store).contains("蜂蜜"));

        ManagerActivity manager = open(ManagerActivity.class, null);
        until(() -> texts(manager).contains("蜂蜜"));
    }

    @Test
    public void editingAnItemFromTheManagerLoadsItAndSavesItBack() {
        logIn(1);
        ManagerActivity manager = open(ManagerActivity.class, null);
        until(() -> texts(manager).contains("手工香皂"));
        ListView onSale = managerList(manager, 0);
        // On the manager's on-sale tab the first menu button is edit; its intent carries the item
        // id as an int extra named id.
        row(onSale, "手工香皂").findViewById(R.id.layou_menu1).performClick();
        Intent intent = shadowOf(manager).getNextStartedActivity();
        assertEquals(104, intent.getIntExtra("id", 0));
        ShangjiaActivity edit = open(ShangjiaActivity.class, intent);
        until(() -> text(edit, R.id.editText_name).equals("手工香皂"));
        // Two cells: the item's stored picture and the add cell.
        assertEquals(2, ((GridView) edit.findViewById(R.id.noScrollgridview)).getAdapter().getCount());
        ((TextView) edit.findViewById(R.id.editText_price)).setText("22");
        edit.findViewById(R.id.activity_selectimg_send).performClick();
        until(edit::isFinishing);
        // Only the price changed; the name is saved back as it was loaded.
        assertEquals(22.0, State.dbl(item(104), "price"), 0);
        assertEquals("手工香皂", State.str(item(104), "name"));
        // The manager list shows the new price after the edit screen finishes.
        until(() -> texts(manager).contains("￥22.0"));
    }

    /**
     * Tab 0 holds the items on sale, 1 those taken off and 2 the shared ones, as the tests here
     * use them.
     */
    private static ListView managerList(ManagerActivity manager, int tab) {
        return (ListView) ((FragmentPagerAdapter) ((ViewPager) manager.findViewById(R.id.viewpager)).getAdapter()).getItem(tab).getView().findViewById(R.id.listView);
    }

    @Test
    public void managerTabsTakeOffPutOnDeleteAndShare() {
        logIn(1);
        ManagerActivity manager = open(ManagerActivity.class, null);
        // The wait is on the share tab, tab 2, being filled; the other tabs are read after a
        // further 300 ms.
        until(() -> managerList(manager, 2).getAdapter() != null && managerList(manager, 2).getAdapter().getCount() > 0);
        settle(300);
        assertTrue(texts(manager).contains("手工香皂"));
        manager.findViewById(R.id.textView_xiajia).performClick();
        // The off-sale title moves the pager to page 1.
        assertEquals(1, ((ViewPager) manager.findViewById(R.id.viewpager)).getCurrentItem());

        row(managerList(manager, 0), "手工香皂").findViewById(R.id.layou_menu2).performClick();   // 下架
        until(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("off", State.str(item(104), "status"));
        ShadowToast.reset();
        row(managerList(manager, 1), "旧款围巾").findViewById(R.id.layou_menu2).performClick();   // 上架
        until(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("on", State.str(item(105), "status"));
        ShadowToast.reset();
        row(managerList(manager, 2), "保温杯").findViewById(R.id.layou_menu1).performClick();     // 删除
        until(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
        // Deleting in the share tab removes item 101's share on the server.
        assertEquals(null, server.state.find("shares", "item_id", "101"));

        // a refresh shows every tab as the server has it
        EventBus.getDefault().post(new RefreshActionEvent("manager"));
        // Tabs 1 and 2 each show one row, and the two moved items have swapped tabs, as the next
        // two row lookups check.
        until(() -> shownRows(managerList(manager, 1)) == 1 && shownRows(managerList(manager, 2)) == 1);
        row(managerList(manager, 1), "手工香皂");
        row(managerList(manager, 0), "旧款围巾");

        row(managerList(manager, 0), "旧款围巾").findViewById(R.id.layou_menu3).performClick();   // 分享: a new link
        // The share button on an item that had no share creates a share for it on the server, and
        // the popup then opens.
        until(() -> server.state.find("shares", "item_id", "105") != null);
        settle(200);
        assertNotNull(shown(R.id.button_more));                                            // the share popup
        assertEquals(5, volleyThreads());
    }

    /** Scrolls a list to its last row (the footer) and lets go, as a user does to load more. */
    private static void scrollToEnd(AbsListView l) {
        // The selection on the last row and an 800 px layout make that row a built child; then the
        // listener held in AbsListView's private mOnScrollListener field is told the scroll has
        // become idle.
        l.setSelection(l.getCount() - 1);
        l.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        l.layout(0, 0, 480, 800);
        ReflectionHelpers.<AbsListView.OnScrollListener>getField(l, "mOnScrollListener").onScrollStateChanged(l, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    public void managerAsksAFailedPageAgainAtTheBottom() {
        addItems(1, 12);                                 // 13 on sale: a page of 10, then 3
        ManagerActivity manager = open(ManagerActivity.class, null);   // no session yet: the first pages fail
        until(() -> "网络连接错误".equals(ShadowToast.getTextOfLatestToast()));
        // The extra 400 ms lets the other failing lists settle before logging in.
        settle(400);
        // logIn returns the session string, which is put back after the session is blanked.
        String session = logIn(1);
        ListView onSale = managerList(manager, 0);
        scrollToEnd(onSale);
        until(() -> shownRows(onSale) == 10);            // the first page, not the second onto no list
        UserData.USER_SESSION = "";                      // the second page fails once
        ShadowToast.reset();
        scrollToEnd(onSale);
        until(() -> "网络连接错误".equals(ShadowToast.getTextOfLatestToast()));
        UserData.USER_SESSION = session;
        // With the session back, the same scroll asks for the second page again.
        scrollToEnd(onSale);
        until(() -> shownRows(onSale) == 13);            // that page again, not the one after
    }

    @Test
    public void managerComesBackWithItsThreeListsWhenRecreated() {
        logIn(1);
        ActivityController<ManagerActivity> c = Robolectric.buildActivity(ManagerActivity.class).setup();
        c.recreate();                                    // as after a rotation, or the app's return after its process was ended
        until(() -> texts(c.get()).containsAll(Arrays.asList("手工香皂", "旧款围巾", "保温杯")));
    }

    @Test
    public void serverErrorAnswersAreShown() {
        // without a session every list answers 401
        ActivityController<ManagerActivity> left = Robolectric.buildActivity(ManagerActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));   // the lists ask,
        left.pause().stop().destroy();                                        // and the screen is left before the answers
        // settle lets those answers arrive with no screen left to show them.
        settle(500);
        MyStoreActivity none = open(MyStoreActivity.class, null);
        // MyStoreActivity, still without a session, shows the error toast and no rows.
        until(() -> "网络连接错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, shownRows(list(none)));
        none.findViewById(R.id.imageView_share).performClick();              // nothing loaded to share

        logIn(1);
        MyStoreEditActivity edit = open(MyStoreEditActivity.class, null);
        until(() -> text(edit, R.id.editText_storeName).length() > 0);
        ((TextView) edit.findViewById(R.id.editText_storeName)).setText("");
        // An empty store name is refused: the toast shows, the screen stays open, and the server
        // keeps the old name.
        edit.findViewById(R.id.button_save).performClick();
        until(() -> "更新失败，请重试！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(edit.isFinishing());
        assertEquals("小王的店", State.str(server.state.user("1"), "store_name"));

        // The form has a name, price and count but no picture, so publishing stops at the picture
        // toast and the screen stays open.
        ShangjiaActivity add = open(ShangjiaActivity.class, null);
        ((TextView) add.findViewById(R.id.editText_name)).setText("蜂蜜");
        ((TextView) add.findViewById(R.id.editText_price)).setText("48");
        ((TextView) add.findViewById(R.id.editText_num)).setText("20");
        add.findViewById(R.id.activity_selectimg_send).performClick();
        until(() -> "请添加商品图片".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(add.isFinishing());

        ManagerActivity manager = open(ManagerActivity.class, null);
        // Item 104 is the one row on sale.
        until(() -> shownRows(managerList(manager, 0)) == 1);
        synchronized (server.state) {
            item(104).addProperty("status", "off");         // taken off elsewhere meanwhile
        }
        // Taking off an item the server already has off gives the failure toast.
        row(managerList(manager, 0), "手工香皂").findViewById(R.id.layou_menu2).performClick();
        until(() -> "操作失败".equals(ShadowToast.getTextOfLatestToast()));
    }
}
