/*
 * Simulates a long press on an image by giving the web view a hit-test result and calling its
 * long-click listener, then checks the menu of each engine, each of its four items, the dialog
 * that follows a save, and the cases where no menu appears.
 */
package app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;

import app.bootstrap.BrowserActivity;
import config.AppConfig;

/** A long press on an image: the menu of each engine and the saved-image dialog. */
@RunWith(RobolectricTestRunner.class)
public class ImageMenuTest {

    @After
    public void reset() {
        AppConfig.x5Engine = false;
    }

    /**
     * ShadowDialog is reset before the press, so a null return means the press opened no dialog at
     * all rather than pointing at an older one.
     */
    static AlertDialog longPress(BrowserActivity activity, int type, String url) {
        WebView view = PageTest.systemView(activity);
        shadowOf(view).setHitTestResult(ShadowWebView.createHitTestResult(type, url));
        ShadowDialog.reset();
        shadowOf(view).getOnLongClickListener().onLongClick(view);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void savingAnImageShowsWhereItWentOnBothEngines() throws Exception {
        try (TestServer server = new TestServer(200, DownloadTest.GIF, null)) {
            for (boolean x5 : new boolean[]{false, true}) {
                BrowserActivity activity = DownloadTest.startWithStorage(x5);
                // The engine flag is part of the name, catfalse.gif then cattrue.gif, so each
                // run's file is told apart.
                AlertDialog menu = longPress(activity, WebView.HitTestResult.IMAGE_TYPE, server.url("/img/cat" + x5 + ".gif"));
                assertEquals("Image", shadowOf(menu).getTitle());
                assertEquals("Save image", menu.getListView().getAdapter().getItem(0));
                // Item 0 starts the save, so the test then waits for downloads.
                shadowOf(menu).clickOnItem(0);
                TestServer.awaitDownloads();

                // After the download the latest dialog reads Image saved to followed by the path.
                AlertDialog saved = (AlertDialog) ShadowAlertDialog.getLatestDialog();
                String message = shadowOf(saved).getMessage().toString();
                File file = new File(message.substring("Image saved to ".length()));
                assertEquals("cat" + x5 + ".gif", file.getName());
                assertArrayEquals(DownloadTest.GIF, Files.readAllBytes(file.toPath()));
                // Its positive button starts an activity for the file's URI and closes the dialog.
                saved.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                ShadowLooper.idleMainLooper();
                Intent open = shadowOf(activity).getNextStartedActivity();
                assertEquals(Uri.fromFile(file), open.getData());
                assertFalse(saved.isShowing());
            }
        }
    }

    @Test
    public void theOtherItemsShareCopyAndOpenTheImagesLink() {
        BrowserActivity activity = DownloadTest.startWithStorage(false);
        String url = "https://example.org/dog.png";
        // An image inside a link also gets the menu; item 1 starts a chooser whose wrapped intent,
        // under EXTRA_INTENT, carries the URL as text.
        shadowOf(longPress(activity, WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE, url)).clickOnItem(1);
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(url, share.getStringExtra(Intent.EXTRA_TEXT));
        // Item 2 puts the URL on the clipboard.
        shadowOf(longPress(activity, WebView.HitTestResult.IMAGE_TYPE, url)).clickOnItem(2);
        assertEquals(url, activity.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());
        // Item 3 loads the URL in the system web view.
        shadowOf(longPress(activity, WebView.HitTestResult.IMAGE_TYPE, url)).clickOnItem(3);
        assertEquals(url, shadowOf(activity.systemWebView).getLastLoadedUrl());
    }

    @Test
    public void noMenuWithoutThePermissionOrOffAnImage() {
        for (boolean x5 : new boolean[]{false, true}) {
            // With the permission denied the press opens nothing and the activity asks for it.
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            BrowserActivity activity = BrowserActivityTest.start("https://example.org/", x5);
            assertNull(longPress(activity, WebView.HitTestResult.IMAGE_TYPE, "https://example.org/a.png"));
            assertTrue(shadowOf(activity).getLastRequestedPermission() != null);
            BrowserActivity granted = DownloadTest.startWithStorage(x5);
            assertTrue(longPress(granted, WebView.HitTestResult.IMAGE_TYPE, "https://example.org/a.png").isShowing());
            // A plain link is not an image, so no menu opens even with the permission.
            assertNull(longPress(granted, WebView.HitTestResult.SRC_ANCHOR_TYPE, "https://example.org/page"));
        }
    }

    @Test
    public void noMenuWhenItIsSwitchedOff() {
        // menuEnabled is static, so it is turned back on in finally even when the assertion fails.
        AppConfig.menuEnabled = false;
        try {
            assertNull(longPress(DownloadTest.startWithStorage(false), WebView.HitTestResult.IMAGE_TYPE, "https://example.org/a.png"));
        } finally {
            AppConfig.menuEnabled = true;
        }
    }
}
