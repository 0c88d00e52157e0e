/*
 * Drives downloads through BrowserActivity: data URIs handed to the JavaScript bridges of both
 * engines, page downloads from the web view's listener, and AppHelper.triggerButtonClick against a
 * local TestServer, along with the bottom bar, the clipboard and AppHelper's config and toast
 * helpers. Saved files are found from the text of the latest toast, read back and deleted, and the
 * static engine flag is reset after each test.
 */
package app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

import app.bootstrap.BrowserActivity;
import app.browser.ActionClickListener;
import app.webview.JsBridge;
import app.webview.X5JsBridge;
import app.webview2.AppHelper;
import config.AppConfig;
import download.DownloadInfo;
import download.SessionStore;

/** Downloads, the bottom bar, the clipboard and AppHelper, through BrowserActivity. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    /**
     * Twelve bytes whose first four, GIF8, are what MimeHelper.detectExtension maps to gif.
     */
    static final byte[] GIF = {'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, 0, 0};
    /**
     * Prefix of the success toast; savedFile cuts it off to get the path.
     */
    static final String SAVED = "Saved to ";

    @After
    public void reset() {
        AppConfig.x5Engine = false;
    }

    /**
     * Write permission is granted before start so the activity can save; without it nothing is
     * written, as withoutTheStoragePermissionNothingIsSaved shows.
     */
    static BrowserActivity startWithStorage(boolean x5) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return BrowserActivityTest.start("https://example.org/", x5);
    }

    /**
     * For a toast reading Saved to /dir/pic.gif this returns the file /dir/pic.gif, and it fails
     * with the toast text as its message when the prefix is missing.
     */
    static File savedFile() {
        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(toast, toast.startsWith(SAVED));
        return new File(toast.substring(SAVED.length()));
    }

    /**
     * The suffix that marks an unknown type is a hidden string, empty here, so every saved name
     * takes the detected extension in that empty string's places.
     */
    @Test
    public void theBridgesSaveADataUriUnderTheDetectedType() throws Exception {
        // The MIME type is generic and the given names end in .dat, so a .gif ending can only come
        // from the decoded bytes.
        String data = "data:application/octet-stream;base64," + Base64.encodeToString(GIF, Base64.NO_WRAP);
        // Each engine gets a fresh activity and a different name, pic1 or pic2.
        for (boolean x5 : new boolean[]{false, true}) {
            BrowserActivity activity = startWithStorage(x5);
            if (x5) {
                ((X5JsBridge) shadowOf(PageTest.systemView(activity)).getJavascriptInterface("")).down(data, "pic2.dat");
            } else {
                ((JsBridge) shadowOf(activity.systemWebView).getJavascriptInterface("")).down(data, "pic1.dat");
            }
            // The toast is read only after pending main-thread work runs.
            ShadowLooper.idleMainLooper();
            File saved = savedFile();
            assertTrue(saved.getName().endsWith(".gif"));
            assertArrayEquals(GIF, Files.readAllBytes(saved.toPath()));
            // The saved path must also have been passed to the media scanner.
            assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getAbsolutePath()));
            saved.delete();
        }
    }

    /** The messages of refusals are hidden strings, empty here. */
    @Test
    public void namesThatLeaveTheFolderOrAreMissingWriteNothing() {
        BrowserActivity activity = startWithStorage(false);
        JsBridge bridge = (JsBridge) shadowOf(activity.systemWebView).getJavascriptInterface("");
        String data = "data:image/gif;base64," + Base64.encodeToString(GIF, Base64.NO_WRAP);
        // A name climbing out of the folder, an empty name and one with no extension must each be
        // refused.
        for (String name : new String[]{"../escape.gif", "", "noextension"}) {
            bridge.down(data, name);
            ShadowLooper.idleMainLooper();
            assertEquals("", ShadowToast.getTextOfLatestToast());
        }
        assertFalse(new File("../escape.gif").exists());
        assertFalse(new File("noextension").exists());
    }

    @Test
    public void withoutTheStoragePermissionNothingIsSaved() {
        BrowserActivity activity = BrowserActivityTest.start("https://example.org/", false);
        ((JsBridge) shadowOf(activity.systemWebView).getJavascriptInterface("")).down("data:image/gif;base64,R0lG", "x.gif");
        ShadowLooper.idleMainLooper();
        // Not even a refusal toast appears; the activity asks for the permission instead.
        assertNull(ShadowToast.getLatestToast());
        assertTrue(shadowOf(activity).getLastRequestedPermission().requestedPermissions.length > 0);
    }

    @Test
    public void aPageDownloadRunsFromTheBottomBar() throws Exception {
        // One hundred thousand bytes with only the last one set to 7, so a short or zero-filled
        // copy fails the comparison.
        byte[] body = new byte[100_000];
        body[99_999] = 7;
        try (TestServer server = new TestServer(200, body, null)) {
            BrowserActivity activity = BrowserActivityTest.start("https://example.org/", false);
            // Calls the web view's download listener as a page would; while the download runs
            // button 1 is disabled and button 2 enabled, and both flip back once it ends.
            shadowOf(activity.systemWebView).getDownloadListener().onDownloadStart(server.url("/files/report.bin"), "", "", "", body.length);
            assertEquals(View.VISIBLE, activity.bottomBar.getVisibility());
            assertFalse(activity.actionButton1.isEnabled());
            assertTrue(activity.actionButton2.isEnabled());
            Dialog progress = ShadowDialog.getLatestDialog();
            assertTrue(progress.isShowing());
            TestServer.awaitDownloads();
            File saved = savedFile();
            // The name comes from the URL's last path segment, report.bin.
            assertEquals("report.bin", saved.getName());
            assertArrayEquals(body, Files.readAllBytes(saved.toPath()));
            assertFalse(progress.isShowing());
            assertTrue(activity.actionButton1.isEnabled());
            assertFalse(activity.actionButton2.isEnabled());
            saved.delete();
        }
    }

    @Test
    public void aFailedDownloadClosesTheDialogShowsTheErrorAndResetsTheBar() throws Exception {
        // A 404 reply over X5, started through AppHelper.triggerButtonClick: the progress dialog
        // closes, the toast carries HTTP 404 and the bar's buttons return to idle.
        try (TestServer server = new TestServer(404, new byte[0], null)) {
            BrowserActivity activity = BrowserActivityTest.start("https://example.org/", true);
            AppHelper.triggerButtonClick(activity, server.url("/missing.bin"));
            Dialog progress = ShadowDialog.getLatestDialog();
            TestServer.awaitDownloads();
            assertFalse(progress.isShowing());
            assertTrue(ShadowToast.getTextOfLatestToast().contains("HTTP 404"));
            assertTrue(activity.actionButton1.isEnabled());
            assertFalse(activity.actionButton2.isEnabled());
        }
    }

    @Test
    public void theBarsButtonsPauseTheDownloadAndHideTheBar() throws Exception {
        CountDownLatch hold = new CountDownLatch(1);
        // The latch is passed to TestServer and counted down only after button 2 is clicked, so
        // the pause happens before the release.
        try (TestServer server = new TestServer(200, new byte[20_000], hold)) {
            BrowserActivity activity = BrowserActivityTest.start("https://example.org/", false);
            AppHelper.triggerButtonClick(activity, server.url("/slow.bin"));
            // The running download is taken from SessionStore.instance's downloads.
            DownloadInfo running = SessionStore.instance.downloads.iterator().next();
            activity.actionButton2.performClick();
            assertFalse(running.running);
            assertTrue(activity.actionButton1.isEnabled());
            assertFalse(activity.actionButton2.isEnabled());
            hold.countDown();
            TestServer.awaitDownloads();
            // A paused download shows neither the saved toast nor an error.
            assertNull(ShadowToast.getLatestToast());
            // Button 3 hides the bottom bar.
            activity.actionButton3.performClick();
            assertEquals(View.GONE, activity.bottomBar.getVisibility());
        }
    }

    /** The clipboard's service name is a hidden string, so the service comes back null. */
    @Test
    public void copyingAFieldFailsForTheHiddenServiceName() {
        BrowserActivity activity = BrowserActivityTest.start("https://example.org/", false);
        EditText field = new EditText(activity);
        field.setText("copy me");
        assertThrows(NullPointerException.class, () -> new ActionClickListener(activity, field).onClick(field));
        // The clipboard is left without a clip.
        assertFalse(activity.getSystemService(ClipboardManager.class).hasPrimaryClip());
    }

    @Test
    public void putConfigKeepsTheFirstValueOfAKeyWithoutQuotesAndBrackets() {
        // Five calls: test.a comes twice and its first value stays, without quotes and brackets;
        // test.b has no = and keeps its whole text; test.c has nothing after = and stores nothing;
        // test.d keeps everything after the first =, including the = signs in its query, and loses
        // its closing quote and bracket.
        AppHelper.putConfig("test.a", "[name=\"value\"]");
        AppHelper.putConfig("test.a", "name=other");
        AppHelper.putConfig("test.b", "plain");
        AppHelper.putConfig("test.c", "broken=");
        AppHelper.putConfig("test.d", "url=\"https://example.org/?a=1&b=2\"]");
        assertEquals("value", AppHelper.configCache.get("test.a"));
        assertEquals("https://example.org/?a=1&b=2", AppHelper.configCache.get("test.d"));
        assertEquals("plain", AppHelper.configCache.get("test.b"));
        assertFalse(AppHelper.configCache.containsKey("test.c"));
    }

    @Test
    public void showToastShowsALongToastFromAnActivityOrAnyContext() {
        BrowserActivity activity = BrowserActivityTest.start("https://example.org/", false);
        // The first toast comes from the activity, is long and is read after the main looper runs;
        // the second comes from the application context.
        AppHelper.showToast(activity, "from the activity");
        ShadowLooper.idleMainLooper();
        assertEquals("from the activity", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
        AppHelper.showToast(RuntimeEnvironment.getApplication(), "from the app");
        assertEquals("from the app", ShadowToast.getTextOfLatestToast());
    }
}
