/*
 * Tests the update check that MainActivity makes on opening and that SettingsActivity makes on a
 * tap, by setting the test server's version record before login. A higher verCode brings up a
 * CustomDialog with the version and details, and must = 1 hides its later button. Confirming
 * queues a DownloadManager request for the record's url. The test fetches that URL itself and
 * compares the body with an APK file named by a system property. A completion broadcast for the
 * request then has to start the installer.
 */
package com.mirorix.uniona.home;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mirorix.uniona.MainActivity;
import com.mirorix.uniona.R;
import com.mirorix.uniona.ShopTest;
import com.mirorix.uniona.activities.SettingsActivity;
import com.mirorix.uniona.view.CustomDialog;

import java.io.DataInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

/** The silent version check of the home screen (over https) against the stand-in's current version. */
public class HomeVersionTest extends ShopTest {

    private MainActivity openHomeWithServerVersion(int verCode, int must) {
        JsonObject version = server.state.root.getAsJsonObject("version");
        // ver is derived from verCode (2 gives "2.0", which the dialog shows); must 0 or 1 marks
        // the update as optional or forced.
        version.addProperty("verCode", verCode);
        version.addProperty("ver", verCode + ".0");
        version.addProperty("dec", "修复问题");
        version.addProperty("must", must);
        logIn(1);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static Dialog awaitDialog() {
        // The wait is for a CustomDialog in particular, because another dialog, such as the
        // settings progress, can be the latest one first.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void aNewerVersionOffersTheUpdateWhichDownloadsAndOpensTheInstaller() throws Exception {
        MainActivity home = openHomeWithServerVersion(2, 0);
        Dialog dialog = awaitDialog();
        assertEquals("版本：2.0\n详情：修复问题", ((TextView) dialog.findViewById(R.id.tv_dialog_content)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.cancel_btn).getVisibility());

        dialog.findViewById(R.id.confirm_btn).performClick();
        DownloadManager dm = (DownloadManager) home.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadowDm = shadowOf(dm);
        // Robolectric's DownloadManager records requests, and exactly one must come from the
        // confirm tap.
        assertEquals(1, shadowDm.getRequestCount());
        Cursor queued = dm.query(new DownloadManager.Query());
        queued.moveToFirst();
        // The id is read from a query cursor so the request can be fetched and the completion
        // broadcast can name it.
        long id = queued.getLong(queued.getColumnIndex(DownloadManager.COLUMN_ID));
        DownloadManager.Request request = shadowDm.getRequest(id);
        assertEquals(server.state.root.getAsJsonObject("version").get("url").getAsString(),
                shadowOf(request).getUri().toString());
        // the stand-in serves that URL with the app package built here
        HttpURLConnection apk = (HttpURLConnection) new URL(shadowOf(request).getUri().toString()).openConnection();
        assertEquals(200, apk.getResponseCode());
        assertEquals("application/vnd.android.package-archive", apk.getContentType());
        // The buffer is sized to the expected file, so readFully fails if the served body is
        // shorter.
        byte[] built = Files.readAllBytes(Paths.get(System.getProperty("standin.apk"))), got = new byte[built.length];
        assertEquals(built.length, apk.getContentLength());
        new DataInputStream(apk.getInputStream()).readFully(got);
        assertArrayEquals(built, got);

        // the download completes: the installer opens on the file
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        home.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        idleFor(100);
        // The installer is started through the application context, so its intent is read from the
        // application's shadow.
        Intent install = shadowOf(home.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The read grant lets the installer read the file the intent points to.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void aForcedUpdateHasNoLaterButton() {
        openHomeWithServerVersion(2, 1);
        Dialog dialog = awaitDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.cancel_btn).getVisibility());
        // The confirm button stays shown, so a forced update can still be taken.
        assertTrue(dialog.findViewById(R.id.confirm_btn).isShown());
    }

    @Test
    public void settingsFindsAForcedUpdateOverHttpsAndClosesItsProgress() {
        blockPlainHttp();
        server.state.root.getAsJsonObject("version").addProperty("verCode", 2);
        server.state.root.getAsJsonObject("version").addProperty("must", 1);
        logIn(1);
        Robolectric.buildActivity(SettingsActivity.class).setup().get().findViewById(R.id.layout_update).performClick();
        // The settings progress dialog is captured now, before the update dialog replaces it as
        // the latest one, and it must be closed once that dialog appears.
        Dialog progress = ShadowDialog.getLatestDialog();
        awaitDialog();
        assertFalse(progress.isShowing());
    }

    @Test
    public void theSameOrAnOlderServerVersionShowsNoDialog() {
        MainActivity home = openHomeWithServerVersion(1, 1);
        // The test waits until home has loaded its totals and then one more second, giving a late
        // dialog time to appear.
        idleUntil(() -> ((TextView) home.findViewById(R.id.textView_all_money)).length() > 0);
        idleFor(1000);
        assertNull(ShadowDialog.getLatestDialog());
    }
}
