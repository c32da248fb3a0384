/*
 * Exercises the card screens against the test server: the user's own card, creating and editing an
 * off-site card with picture uploads, the paged card wall, the QR card and the preview. Tests open
 * activities through open(), drive picture choices by answering the camera, crop and gallery
 * intents with small JPEG files written on the host, and wait for uploads by watching the progress
 * dialog. Sharing is checked by opening the share popup, pressing its more button and reading the
 * text of the intent it starts. Access to server.state is synchronized because the server changes
 * it while answering. Holding that lock also stalls the server's replies, which two tests use to
 * control timing.
 */
package com.mirorix.uniona.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.etsy.android.grid.StaggeredGridView;
import com.google.gson.JsonObject;
import com.mirorix.uniona.R;
import com.mirorix.uniona.ShopTest;
import com.mirorix.uniona.activities.CardAcrivity;
import com.mirorix.uniona.activities.CardCreateActivity;
import com.mirorix.uniona.activities.MeActivity;
import com.mirorix.uniona.activities.MyCardActivity;
import com.mirorix.uniona.activities.MyStoreEditActivity;
import com.mirorix.uniona.activities.OutCardActivity;
import com.mirorix.uniona.activities.VCardActivity;
import com.mirorix.uniona.activities.VPowerActivity;
import com.mirorix.uniona.activities.WebViewActivity;
import com.mirorix.uniona.stub.State;
import com.mirorix.uniona.view.SharePopupWindow;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 9: my card, creating and editing a card, the card wall and the QR card. */
public class CardTest extends ShopTest {

    @Before
    public void freshSharePopup() throws Exception {
        // the share popup keeps the first screen that asked for it: start each test from none
        Field f = SharePopupWindow.class.getDeclaredField("instance");
        // The field is private, so reflection opens it. Because the field is static, set takes
        // null as the target object.
        f.setAccessible(true);
        f.set(null, null);
    }

    /**
     * setup() creates, starts and resumes the activity, so its views exist and its first requests
     * are sent.
     */
    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static <T extends Activity> T open(Class<T> cls) {
        return open(cls, null);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private JsonObject card(int userId) {
        // Locks server.state so that a reply being written by the server is never read halfway.
        synchronized (server.state) {
            return server.state.find("cards", "user_id", String.valueOf(userId));
        }
    }

    /** The share popup's "more" button, where a popup shows. */
    private static View shownMore() {
        // Searches every window's root view, and the last visible more button found wins. A null
        // result means that no share popup is showing.
        View more = null;
        WindowManagerGlobal g = WindowManagerGlobal.getInstance();
        for (String name : g.getViewRootNames()) {
            View v = g.getRootView(name).findViewById(R.id.button_more);
            if (v != null && v.isShown()) more = v;
        }
        return more;
    }

    /** Clicks the screen's share view, then "more" in the share popup: the text it sends. */
    private static String sharedText(Activity a, int shareId) {
        a.findViewById(shareId).performClick();
        // 50 ms of idling lets the popup appear before it is looked for.
        idleFor(50);
        View more = shownMore();
        assertNotNull("share popup shown", more);
        more.performClick();
        // The share intent is read from the activity that owns the popup.
        return shadowOf(a).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
    }

    /** A real picture file, as a camera or the gallery leaves it. */
    private static File picture(File file, int rgb) throws Exception {
        // Creates the directory the picture file goes in, as a camera or gallery would.
        file.getParentFile().mkdirs();
        // A 60×40 picture of a single colour is enough to decode and upload, and the colour tells
        // the files apart.
        BufferedImage img = new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 40; y++) for (int x = 0; x < 60; x++) img.setRGB(x, y, rgb);
        ImageIO.write(img, "jpg", file);
        return file;
    }

    /** Picks the edit screen's picture (logo or background) from the gallery and waits for its upload. */
    private void pickFromGallery(Activity a, int layoutId, File file) {
        a.findViewById(layoutId).performClick();
        // In the picture dialog, the positive button is the gallery choice and the negative one is
        // the camera.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // 相册
        idleFor(20);
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Answers the pick with the file's URI, as the gallery would, and the screen then uploads
        // it.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        waitUpload();
    }

    private static void waitUpload() {
        // Takes the latest dialog as the upload's progress dialog. The wait ends when it hides,
        // whether the upload worked or failed.
        Dialog progress = ShadowDialog.getLatestDialog();
        idleUntil(() -> !progress.isShowing());
    }

    private static void saveAndWait(Activity a, String toast) {
        // Clearing old toasts keeps an earlier identical toast from ending the wait at once.
        ShadowToast.reset();
        a.findViewById(R.id.button_save).performClick();
        idleUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    private OutCardActivity openOutCard() {
        CardCreateActivity create = open(CardCreateActivity.class);
        create.findViewById(R.id.button_out).performClick();
        OutCardActivity out = open(OutCardActivity.class, shadowOf(create).getNextStartedActivity());
        // The store name field fills in only after the server's card data arrives.
        idleUntil(() -> text(out, R.id.editText_storeName).length() > 0);
        return out;
    }

    @Test
    public void myCardShowsTheServersCardAndSharesItsLink() {
        logIn(2);
        MeActivity me = open(MeActivity.class);
        me.findViewById(R.id.layout_QRcode).performClick();
        CardAcrivity card = open(CardAcrivity.class, shadowOf(me).getNextStartedActivity());
        // The name stays empty until the server's card arrives.
        idleUntil(() -> text(card, R.id.textView_name).length() > 0);
        assertEquals("我的名片", text(card, R.id.textView_title));
        assertEquals("李记百货", text(card, R.id.textView_name));
        assertEquals("微信号：li_shop", text(card, R.id.textView_wechat));
        assertEquals("百货齐全", text(card, R.id.textView_info));
        // The shown view count is the server's count for this card.
        assertEquals("40", text(card, R.id.textView_views));
        // The shared text ends with the card's link, built from user id 2 and type 1.
        assertTrue(sharedText(card, R.id.imageView_share).endsWith("http://v.shop.example/allcard?uid=2&type=1"));
    }

    @Test
    public void createCardOpensTheOffSiteEditorOrStoreEditing() {
        logIn(1);
        VPowerActivity wall = open(VPowerActivity.class);
        wall.findViewById(R.id.layout_creat).performClick();
        // Creating a card from the wall leads to a chooser screen whose two buttons open the
        // off-site editor and store editing.
        Intent next = shadowOf(wall).getNextStartedActivity();
        assertEquals(CardCreateActivity.class.getName(), next.getComponent().getClassName());
        CardCreateActivity create = open(CardCreateActivity.class, next);
        create.findViewById(R.id.button_out).performClick();
        assertEquals(OutCardActivity.class.getName(), shadowOf(create).getNextStartedActivity().getComponent().getClassName());
        create.findViewById(R.id.button_store).performClick();
        assertEquals(MyStoreEditActivity.class.getName(), shadowOf(create).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void offSiteCardTakesACroppedPhotoLogoAndSaves() throws Exception {
        logIn(1);
        OutCardActivity out = openOutCard();
        assertEquals("小王的名片", text(out, R.id.editText_storeName));
        assertEquals("http://v.shop.example/allcard?uid=1&type=1", text(out, R.id.editText_url));

        out.findViewById(R.id.layout_logo).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // 拍照
        idleFor(20);
        Intent camera = shadowOf(out).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera intent names an output file, and writing a picture there plays the camera's
        // part.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        picture(new File(output.getPath()), 0x3366cc);
        // A camera result carries no data, only the file it was told to write. The screen answers
        // by asking for a crop.
        shadowOf(out).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(out).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Uri cropped = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The crop writes to its own output file, filled with a colour different from the photo's.
        picture(new File(cropped.getPath()), 0xcc3366);
        // The crop result starts the upload of the cropped file.
        shadowOf(out).receiveResult(crop, Activity.RESULT_OK, new Intent());
        waitUpload();
        assertNotNull(((ImageView) out.findViewById(R.id.imageView_logo)).getDrawable());

        ((EditText) out.findViewById(R.id.editText_wechat)).setText("wang_new");
        saveAndWait(out, "更新成功！");
        assertEquals("wang_new", State.str(card(1), "vweixin"));
        String logo = State.str(card(1), "vlogo");
        // The saved logo is a URL under the server's uploads path.
        assertTrue(logo, logo.startsWith("http://shop.example/uploads/"));
        // Stripping the host leaves the path by which the server keyed the uploaded bytes.
        assertTrue(server.state.uploads.get(logo.substring("http://shop.example".length())).length > 0);
    }

    @Test
    public void aFailedUploadLeavesTheCardsPictureAndSaysSo() throws Exception {
        logIn(1);
        OutCardActivity out = openOutCard();
        ImageView bg = (ImageView) out.findViewById(R.id.imageView_card);
        // The server's background has to load first, so that there is a drawable to compare.
        idleUntil(() -> bg.getDrawable() != null);
        Drawable before = bg.getDrawable();
        blockPlainHttp(); // the upload goes over plain http: it reaches nothing
        ShadowToast.reset();
        pickFromGallery(out, R.id.layout_card, picture(new File(context.getCacheDir(), "gallery/bg.jpg"), 0x22aa44));
        assertEquals("图片上传失败", ShadowToast.getTextOfLatestToast());
        // The very same drawable object remains, so the failed upload replaced nothing.
        assertSame(before, bg.getDrawable());
    }

    @Test
    public void cardEditorUploadsTheGalleryBackgroundAndTheWallShowsTheSavedCard() throws Exception {
        logIn(4); // a user without a card yet
        VCardActivity edit = open(VCardActivity.class);
        // 300 ms lets the editor's first load settle before the picture is picked.
        idleFor(300);
        pickFromGallery(edit, R.id.layout_card, picture(new File(context.getCacheDir(), "gallery/bg.jpg"), 0x22aa44));
        // Exactly one upload was made: the background.
        assertEquals(1, server.state.uploads.size());
        ((EditText) edit.findViewById(R.id.editText_storeName)).setText("新用户的名片");
        ((EditText) edit.findViewById(R.id.editText_wechat)).setText("new_user");
        saveAndWait(edit, "更新成功！");
        // A successful save closes the editor.
        assertTrue(edit.isFinishing());
        String bg = State.str(card(4), "vbg");
        // The saved background's path is one the server actually received.
        assertTrue(bg, server.state.uploads.containsKey(bg.replace("http://shop.example", "")));

        VPowerActivity wall = open(VPowerActivity.class);
        // The wall lists the new card by its name and its WeChat line.
        idleUntil(() -> texts(wall).contains("新用户的名片"));
        assertTrue(texts(wall).contains("微信号：new_user"));
        CardAcrivity mine = open(CardAcrivity.class);
        // The user's own card screen shows the saved name too.
        idleUntil(() -> "新用户的名片".equals(text(mine, R.id.textView_name)));
    }

    @Test
    public void cardWallListsOwnCardFirstOpensACardAndSharesOwnCard() {
        logIn(1);
        VPowerActivity wall = open(VPowerActivity.class);
        StaggeredGridView grid = (StaggeredGridView) wall.findViewById(R.id.gridView);
        // User 1 sees three cards: their own card plus two others the server holds.
        idleUntil(() -> grid.getAdapter() != null && grid.getChildCount() == 3);
        assertEquals("小王的名片", ((TextView) grid.getChildAt(0).findViewById(R.id.textView_name)).getText().toString());
        ImageView logo = (ImageView) grid.getChildAt(0).findViewById(R.id.imageView_pic); // the logo's "_50" thumbnail
        // Waits until the thumbnail has loaded into the first card.
        idleUntil(() -> logo.getDrawable() != null);
        // Clicking another user's card opens that card's link in the web view.
        grid.getChildAt(1).performClick();
        Intent web = shadowOf(wall).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://v.shop.example/allcard?uid=2&type=1", web.getStringExtra("url"));
        assertTrue(sharedText(wall, R.id.layout_share).endsWith("http://v.example/allcard?uid=1&type=1"));
    }

    @Test
    public void wallShareWaitsForTheWallsOwnCard() {
        logIn(2);
        VPowerActivity wall;
        synchronized (server.state) { // the stand-in answers once this is let go
            wall = open(VPowerActivity.class);
            wall.findViewById(R.id.layout_share).performClick();
            // A share click made while the wall's own card is still unanswered shows no popup.
            idleFor(50);
            assertNull(shownMore());
        }
        // Once the lock is released, the server answers and the grid gets its adapter. Only after
        // that does sharing work.
        idleUntil(() -> ((StaggeredGridView) wall.findViewById(R.id.gridView)).getAdapter() != null);
        assertTrue(sharedText(wall, R.id.layout_share).endsWith("http://v.example/allcard?uid=2&type=1"));
    }

    @Test
    public void qrCardShowsTheUsersQrAndSharesTheUsersLink() {
        logIn(2);
        MyCardActivity qr = open(MyCardActivity.class);
        ImageView image = (ImageView) qr.findViewById(R.id.imageView_QRcode);
        // The QR image has to load before sharing.
        idleUntil(() -> image.getDrawable() != null);
        // The shared text ends with user 2's card path.
        assertTrue(sharedText(qr, R.id.button_share).endsWith("/uniona/mystore/mycard/2"));
    }

    @Test
    public void wallLoadsTenAPageAndStopsAfterTheLastPage() {
        addCards(10, 100); // 12 other cards: a full page, then 2
        logIn(1);
        VPowerActivity wall = open(VPowerActivity.class);
        StaggeredGridView grid = (StaggeredGridView) wall.findViewById(R.id.gridView);
        // the first page (own card + 10) is full, so the scroll callback asks for the second
        idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 13);
        addCards(9, 200); // the server has another page now, but the wall has seen its last one
        // Selecting the last item scrolls to the bottom, which would ask for another page if the
        // wall still expected one.
        grid.setSelection(12);
        idleFor(500);
        // The count is 13, the own card plus 10 plus 2. The short second page ended paging, so the
        // nine new cards are never fetched.
        assertEquals(13, grid.getAdapter().getCount());
    }

    @Test
    public void wallAsksAgainForAPageWhoseRequestFailed() throws Exception {
        addCards(10, 100);
        logIn(1);
        VPowerActivity wall;
        synchronized (server.state) { // the first page's request waits at the stand-in
            wall = open(VPowerActivity.class);
            // Polls until the server's connection thread is blocked on the lock, so the first
            // page's request has connected before the proxy port changes.
            while (Thread.getAllStackTraces().keySet().stream().noneMatch(t ->
                    t.getName().equals("shop-stand-in-conn") && t.getState() == Thread.State.BLOCKED)) Thread.sleep(5);
            System.setProperty("https.proxyPort", "1"); // the second page's request reaches nothing
        }
        StaggeredGridView grid = (StaggeredGridView) wall.findViewById(R.id.gridView);
        // The failed second page is reported in a toast.
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // The own card plus the first page of 10: the failed page added nothing.
        assertEquals(11, grid.getAdapter().getCount());
        // Sends requests through the server again, so the retry can reach it.
        server.useAsProxy();
        swipeUp(grid); // to the wall's bottom again
        // The retried second page brings the two remaining cards, 13 in all.
        idleUntil(() -> grid.getAdapter().getCount() == 13);
    }

    /** A finger dragged up across the view. */
    private static void swipeUp(View v) {
        // Every event uses the same timestamp.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 300, 0));
        // Moves from y=280 to y=-2960 in 40-pixel steps, 82 moves in all, dragging far beyond the
        // view's top.
        for (int y = 280; y > -3000; y -= 40) v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, -3000, 0));
    }

    private void addCards(int n, int firstUid) {
        synchronized (server.state) {
            for (int i = 0; i < n; i++) {
                JsonObject c = new JsonObject();
                // Each card gets its own uid, firstUid plus i, and each text field holds its field
                // name plus that uid, for example vname100.
                c.addProperty("user_id", firstUid + i);
                for (String f : new String[]{"vlogo", "vbg", "vname", "vurl", "vweixin", "vdesc"}) c.addProperty(f, f + (firstUid + i));
                // view_count runs from 0 to n-1.
                c.addProperty("view_count", i);
                // Appended straight to the server's cards list, which the wall pages through.
                server.state.list("cards").add(c);
            }
        }
    }

    @Test
    public void previewShowsTheEditedValuesWithoutTheServer() {
        logIn(1);
        OutCardActivity out = openOutCard();
        ((EditText) out.findViewById(R.id.editText_storeName)).setText("预览的名字");
        // The preview button starts the card screen with the edited values in its intent.
        out.findViewById(R.id.button_preview).performClick();
        Intent intent = shadowOf(out).getNextStartedActivity();
        CardAcrivity preview = open(CardAcrivity.class, intent);
        assertEquals("预览名片", text(preview, R.id.textView_title));
        assertEquals("预览的名字", text(preview, R.id.textView_name));
        // The WeChat id is the card's own value, unedited and without the label prefix the user's
        // own card screen adds.
        assertEquals("wang_shop", text(preview, R.id.textView_wechat));
        idleFor(300);
        assertEquals("", text(preview, R.id.textView_views)); // no card was asked of the server
        // The server's card name is unchanged, so the preview saved nothing.
        assertEquals("小王的名片", State.str(card(1), "vname"));
    }

    @Test
    public void aSaveTheServerRefusesKeepsTheCard() {
        logIn(1);
        OutCardActivity out = openOutCard();
        ((EditText) out.findViewById(R.id.editText_storeName)).setText("");
        // The empty name is sent, and the server refuses the save.
        saveAndWait(out, "更新失败，请重试！");
        assertEquals("小王的名片", State.str(card(1), "vname"));
        // The refused save keeps the editor open.
        assertFalse(out.isFinishing());
    }
}
