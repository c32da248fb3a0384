/*
 * Robolectric tests drive the account screens against the stub server that ShopTest holds in
 * `server.state`. The activity helpers `open`, `text` and `follow` are borrowed from
 * WalletMoneyTest. Most tests log in a user, click views and wait with `idleUntil` for work that
 * finishes later. They then check shown text, the latest toast, the next started intent or what
 * the server stored.
 */
package com.mirorix.uniona.wallet;

import static com.mirorix.uniona.wallet.WalletMoneyTest.follow;
import static com.mirorix.uniona.wallet.WalletMoneyTest.open;
import static com.mirorix.uniona.wallet.WalletMoneyTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.mirorix.uniona.R;
import com.mirorix.uniona.ShopTest;
import com.mirorix.uniona.activities.AboutActivity;
import com.mirorix.uniona.activities.BindPhoneActivity;
import com.mirorix.uniona.activities.CardAcrivity;
import com.mirorix.uniona.activities.FeedbackActivity;
import com.mirorix.uniona.activities.MarketingCenterActivity;
import com.mirorix.uniona.activities.MeActivity;
import com.mirorix.uniona.activities.MyStoreEditActivity;
import com.mirorix.uniona.activities.SettingsActivity;
import com.mirorix.uniona.stub.State;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The Me screen and what it opens: settings, about, feedback; and the marketing centre. */
public class WalletAccountTest extends ShopTest {

    @Test
    public void meScreenShowsTheAccountAndOpensItsRows() {
        logIn(2);
        MeActivity me = open(MeActivity.class);
        // The profile arrives after the screen is set up, so both fields would read as empty
        // strings if checked before the phone text appears.
        idleUntil(() -> text(me, R.id.textView_phone).length() > 0);
        assertEquals(Arrays.asList("李记百货", "13800000002"),
                Arrays.asList(text(me, R.id.textView_name), text(me, R.id.textView_phone)));
        // `rows` and `opens` are parallel arrays: the row at index i must start the class at the
        // same index, so a new row needs its target added at the same position.
        int[] rows = {R.id.layout_info, R.id.layout_QRcode, R.id.layout_bindPhone, R.id.layout_feedback, R.id.layout_settings};
        Class<?>[] opens = {MyStoreEditActivity.class, CardAcrivity.class, BindPhoneActivity.class,
                FeedbackActivity.class, SettingsActivity.class};
        for (int i = 0; i < rows.length; i++) {
            me.findViewById(rows[i]).performClick();
            // `getNextStartedActivity` removes the intent it returns, so each pass sees only the
            // intent its own click started.
            assertEquals(opens[i].getName(), shadowOf(me).getNextStartedActivity().getComponent().getClassName());
        }
        assertTrue(me.findViewById(R.id.button_loginout).isShown());
    }

    @Test
    public void settingsClearsTheCacheAfterConfirmingAndOpensAbout() throws Exception {
        logIn(1);
        // An empty file in the cache directory makes the clearing observable: it must survive
        // until the dialog is confirmed and be gone afterwards.
        File cached = new File(context.getCacheDir(), "old.tmp");
        new FileOutputStream(cached).close();
        SettingsActivity settings = open(SettingsActivity.class);
        settings.findViewById(R.id.layout_clean).performClick();
        // Clicking the clean row only opens a confirmation dialog; the next assert proves nothing
        // was deleted at that point.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(cached.exists());
        dialog.findViewById(R.id.confirm_btn).performClick();
        assertFalse(cached.exists());
        assertEquals("清楚缓存已完成！", ShadowToast.getTextOfLatestToast());

        settings.findViewById(R.id.layout_aboutme).performClick();
        Activity about = follow(settings, AboutActivity.class);
        assertEquals("版本号：1.0", text(about, R.id.textView_version));
    }

    @Test
    public void settingsChecksForUpdates() {
        logIn(1);
        SettingsActivity settings = open(SettingsActivity.class);
        settings.findViewById(R.id.layout_update).performClick();
        // The update check answers later, so the test waits for any toast before comparing its
        // text.
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("已是最新版本！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedbackIsSentAndStored() {
        logIn(1);
        FeedbackActivity fb = open(FeedbackActivity.class);
        ((EditText) fb.findViewById(R.id.editText_content)).setText("希望增加夜间模式");
        fb.findViewById(R.id.button_send).performClick();
        // On success the feedback screen finishes itself, which marks the moment the server has
        // stored the entry.
        idleUntil(fb::isFinishing);
        assertEquals("反馈成功，感谢您的意见！", ShadowToast.getTextOfLatestToast());
        JsonObject stored = server.state.list("feedback").get(0).getAsJsonObject();
        // The stored `user_id` must be the logged-in user 1, joined with the typed content in one
        // string so a single assert covers both.
        assertEquals("1 希望增加夜间模式", State.str(stored, "user_id") + " " + State.str(stored, "content"));
    }

    @Test
    public void emptyFeedbackIsNotSent() {
        logIn(1);
        FeedbackActivity fb = open(FeedbackActivity.class);
        ((EditText) fb.findViewById(R.id.editText_content)).setText("  ");
        fb.findViewById(R.id.button_send).performClick();
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        // Idling gives any posted work time to run, so the checks that the screen stays open and
        // nothing was stored mean something.
        idleFor(300);
        assertFalse(fb.isFinishing());
        assertEquals(0, server.state.list("feedback").size());
    }

    @Test
    public void marketingCentreSaysComingSoon() {
        // No login is needed; the toast is shown as soon as the screen is set up.
        open(MarketingCenterActivity.class);
        assertEquals("营销中心正在开发中，敬请期待！", ShadowToast.getTextOfLatestToast());
    }
}
