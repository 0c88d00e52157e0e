/*
 * Drives BrowserActivity under Robolectric and calls the WebViewClient and WebChromeClient found
 * on its view to check settings, zoom, progress, titles, JavaScript dialogs, permissions,
 * fullscreen video, file picking and the bridge. Each test starts its activity through
 * BrowserActivityTest.start with a URL and an X5 flag, often once for each engine. systemView and
 * chrome reach the android WebView behind either engine, so one assertion serves both. AppConfig
 * and AppBootstrap hold static state that outlives any one activity, so reset puts it back after
 * each test, and the zoom test restores the extra fields it changes itself.
 */
package app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import app.bootstrap.AppBootstrap;
import app.bootstrap.BrowserActivity;
import config.AppConfig;
import probe.ColorProbe;

/** The web page jobs, through BrowserActivity and the clients that its configurator sets. */
@RunWith(RobolectricTestRunner.class)
public class PageTest {

    /**
     * Runs after every test, so each test starts with the engine flag off, no prefs and the
     * bootstrap disabled.
     */
    @After
    public void reset() {
        AppConfig.x5Engine = false;
        AppConfig.prefs = null;
        AppBootstrap.enabled = false;
    }

    /**
     * With X5 on, the X5 view's getView is cast to an android WebView. Either way, these tests get
     * a system WebView whose Robolectric shadow holds the clients; without X5 the activity's own
     * systemWebView is used.
     */
    static WebView systemView(BrowserActivity activity) {
        return activity.x5WebView != null ? (WebView) activity.x5WebView.getView() : activity.systemWebView;
    }

    static WebChromeClient chrome(BrowserActivity activity) {
        // The shadow records the client the configurator set, so tests call its callbacks
        // directly, as the engine would.
        return shadowOf(systemView(activity)).getWebChromeClient();
    }

    /**
     * ShadowAlertDialog tracks the last dialog shown, which is how tests reach the dialogs the
     * clients build.
     */
    static AlertDialog latestDialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    static void click(AlertDialog dialog, int button) {
        // Idling the main looper runs whatever the button's handler posted, such as the dialog's
        // dismissal, before the test asserts.
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void setupAppliesTheSettingsAndResetsATooSmallZoom() {
        // A stored zoom of 30 is under the lowest kept value seen here, 50, so setup must replace
        // it with 100.
        RuntimeEnvironment.getApplication().getSharedPreferences("", 4).edit().putInt("", 30).commit();
        AppConfig.userAgent = "TestAgent/1";
        AppConfig.cacheEnabled = false;
        try {
            for (boolean x5 : new boolean[]{false, true}) {
                // prefs is cleared before each start, as reset does between tests, so each
                // activity sets it up again.
                AppConfig.prefs = null;
                BrowserActivity activity = BrowserActivityTest.start("https://example.org/", x5);
                android.webkit.WebSettings settings = systemView(activity).getSettings();
                // The reset value of 100 lands in three places: ColorProbe, the kept preference
                // and the view's settings.
                assertEquals(100, ColorProbe.textZoom);
                assertEquals(100, AppConfig.prefs.getInt("", 0));
                assertEquals(100, settings.getTextZoom());
                assertTrue(settings.getJavaScriptEnabled());
                assertEquals("TestAgent/1", settings.getUserAgentString());
                // cacheEnabled false becomes LOAD_NO_CACHE, and mixed content is allowed in
                // compatibility mode.
                assertEquals(android.webkit.WebSettings.LOAD_NO_CACHE, settings.getCacheMode());
                assertEquals(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, settings.getMixedContentMode());
                assertTrue(shadowOf(systemView(activity)).getJavascriptInterface("") != null);
            }
        } finally {
            // Restored here because reset does not touch these two fields.
            AppConfig.userAgent = "";
            AppConfig.cacheEnabled = true;
        }
    }

    @Test
    public void aKeptZoomOfFiftyOrMoreStays() {
        // 50 is kept as it is, so the check in setup resets only values below it.
        RuntimeEnvironment.getApplication().getSharedPreferences("", 4).edit().putInt("", 50).commit();
        BrowserActivity activity = BrowserActivityTest.start("https://example.org/", false);
        assertEquals(50, activity.systemWebView.getSettings().getTextZoom());
        assertEquals(50, AppConfig.prefs.getInt("", 0));
    }

    @Test
    public void progressRunsTowards95AndFinishesAt100OnBothEngines() {
        for (boolean x5 : new boolean[]{false, true}) {
            BrowserActivity activity = BrowserActivityTest.start("https://example.org/", x5);
            WebView view = systemView(activity);
            android.widget.ProgressBar bar = activity.findViewById(ueze.zrck.R.id.progress_bar);
            // onPageStarted shows the bar and starts a timed climb; after four seconds of
            // main-looper time the bar reads 95.
            shadowOf(view).getWebViewClient().onPageStarted(view, "https://example.org/", null);
            assertEquals(View.VISIBLE, bar.getVisibility());
            ShadowLooper.idleMainLooper(4, java.util.concurrent.TimeUnit.SECONDS);
            assertEquals(95, bar.getProgress());
            // A reported progress of 30, below the climbed value, leaves the bar shown.
            chrome(activity).onProgressChanged(view, 30);
            assertEquals(View.VISIBLE, bar.getVisibility());
            // At 100 the bar hides at once, while its progress only reaches 100 after another
            // second of looper time.
            chrome(activity).onProgressChanged(view, 100);
            assertEquals(View.GONE, bar.getVisibility());
            ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
            assertEquals(100, bar.getProgress());
        }
    }

    @Test
    public void theTitleGoesToTheAddressBar() {
        for (boolean x5 : new boolean[]{false, true}) {
            BrowserActivity activity = BrowserActivityTest.start("https://example.org/", x5);
            // The page title replaces the address bar's text on both engines.
            chrome(activity).onReceivedTitle(systemView(activity), "Example page");
            assertEquals("Example page", activity.addressInput.getText().toString());
        }
    }

    /** Leaving the bar asks for the keyboard's service by its hidden name, which comes back null. */
    @Test
    public void theAddressBarClearsOnFocusAndShowsTheCutTitleWhenLeft() {
        BrowserActivity activity = BrowserActivityTest.start("https://example.org/long/page", false);
        View.OnFocusChangeListener focus = activity.addressInput.getOnFocusChangeListener();
        activity.addressInput.setText("typed");
        // Gaining focus empties the bar for typing.
        focus.onFocusChange(activity.addressInput, true);
        assertEquals("", activity.addressInput.getText().toString());
        // The bar's text is set before the throw, so the assertion below still sees the cut title.
        assertThrows(NullPointerException.class, () -> focus.onFocusChange(activity.addressInput, false));
        assertEquals("https://exampl...", activity.addressInput.getText().toString());
    }

    @Test
    public void aShortTitleIsShownWhole() {
        BrowserActivity activity = BrowserActivityTest.start("https://a.bc/", true);
        View.OnFocusChangeListener focus = activity.addressInput.getOnFocusChangeListener();
        assertThrows(NullPointerException.class, () -> focus.onFocusChange(activity.addressInput, false));
        assertEquals("https://a.bc/", activity.addressInput.getText().toString());
    }

    /**
     * A do-nothing receiver is enough: JsResult itself keeps what getResult returns, and the
     * shadow records wasCancelled.
     */
    static final class Result extends JsResult {
        Result() {
            super(result -> { });
        }
    }

    @Test
    public void alertAndConfirmConfirmOrCancelThePagesResultAndBackCancels() {
        BrowserActivity activity = BrowserActivityTest.start("https://example.org/", false);
        JsResult alert = new Result();
        // Returning true tells the WebView that the app shows its own dialog and will settle the
        // result.
        assertTrue(chrome(activity).onJsAlert(activity.systemWebView, "u", "Hello", alert));
        AlertDialog dialog = latestDialog();
        // The system client titles its dialogs Alert and Confirm and shows the page's message.
        assertEquals("Alert", shadowOf(dialog).getTitle());
        assertEquals("Hello", shadowOf(dialog).getMessage());
        // The positive button confirms, which getResult then reports as true.
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(alert.getResult());

        JsResult confirm = new Result();
        chrome(activity).onJsConfirm(activity.systemWebView, "u", "Sure?", confirm);
        assertEquals("Confirm", shadowOf(latestDialog()).getTitle());
        // On a confirm, the negative button cancels the result.
        click(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(shadowOf(confirm).wasCancelled());

        JsResult back = new Result();
        chrome(activity).onJsAlert(activity.systemWebView, "u", "Bye", back);
        // Cancelling the dialog, as the back key does, cancels the result too; the looper idle
        // delivers the cancel listener.
        latestDialog().cancel();
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(back).wasCancelled());
    }

    /**
     * Records, in order, how each X5 dialog settled its result, so one object can serve all three
     * dialogs.
     */
    static final class X5Result implements com.tencent.smtt.export.external.interfaces.JsResult {
        final List<String> calls = new ArrayList<>();

        public void cancel() {
            calls.add("cancel");
        }

        public void confirm() {
            calls.add("confirm");
        }
    }

    @Test
    public void x5AlertAndConfirmConfirmOrCancelAndBackCancels() {
        BrowserActivity activity = BrowserActivityTest.start("https://example.org/", true);
        com.tencent.smtt.sdk.WebChromeClient chrome = activity.x5WebView.getWebChromeClient();
        X5Result result = new X5Result();
        chrome.onJsConfirm(activity.x5WebView, "u", "Sure?", result);
        assertEquals("Sure?", shadowOf(latestDialog()).getMessage());
        click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        chrome.onJsAlert(activity.x5WebView, "u", "Hi", result);
        click(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
        chrome.onJsConfirm(activity.x5WebView, "u", "Leave?", result);
        latestDialog().cancel();
        ShadowLooper.idleMainLooper();
        // Positive on a confirm confirms, negative on an alert cancels, and cancelling a confirm's
        // dialog cancels.
        assertEquals(List.of("confirm", "cancel", "cancel"), result.calls);
    }

    /**
     * The prompt's texts are hidden strings, empty here, so its buttons carry no words. The X5
     * client's own prompt handling, which the handler calls after its dialog, allows the origin too.
     */
    @Test
    public void x5GeolocationPromptAllowsTheOriginOrCloses() {
        BrowserActivity activity = BrowserActivityTest.start("https://maps.example.org/", true);
        List<String> allowed = new ArrayList<>();
        com.tencent.smtt.sdk.WebChromeClient chrome = activity.x5WebView.getWebChromeClient();
        // The callback records the origin and the allow flag; the dialog's message is the host
        // alone.
        chrome.onGeolocationPermissionsShowPrompt("https://maps.example.org", (origin, allow, retain) -> allowed.add(origin + " " + allow));
        AlertDialog dialog = latestDialog();
        assertEquals("maps.example.org", shadowOf(dialog).getMessage());
        // Counting from before keeps the check to the one call the positive click makes.
        int before = allowed.size();
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(before + 1, allowed.size());
        assertEquals("https://maps.example.org true", allowed.get(before));

        allowed.clear();
        chrome.onGeolocationPermissionsShowPrompt("https://maps.example.org", (origin, allow, retain) -> allowed.add(origin));
        before = allowed.size();
        // The negative button only closes the dialog; the callback is not called.
        click(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(latestDialog().isShowing());
        assertEquals(before, allowed.size());
    }

    /**
     * The permission names that a page's request is matched against are hidden strings, empty
     * here: no runtime permission is then found missing, and every request is granted.
     */
    @Test
    public void pagePermissionRequestsAreGrantedOnBothEngines() {
        // Each request asks for video capture; grant records the same array back, and deny would
        // record null.
        String[] wanted = {PermissionRequest.RESOURCE_VIDEO_CAPTURE};
        List<String[]> granted = new ArrayList<>();
        BrowserActivity activity = BrowserActivityTest.start("https://example.org/", false);
        chrome(activity).onPermissionRequest(new PermissionRequest() {
            public Uri getOrigin() {
                return Uri.parse("https://example.org");
            }

            public String[] getResources() {
                return wanted;
            }

            public void grant(String[] resources) {
                granted.add(resources);
            }

            public void deny() {
                granted.add(null);
            }
        });
        BrowserActivity x5 = BrowserActivityTest.start("https://example.org/", true);
        x5.x5WebView.getWebChromeClient().onPermissionRequest(new com.tencent.smtt.export.external.interfaces.PermissionRequest() {
            public Uri getOrigin() {
                return Uri.parse("https://example.org");
            }

            public String[] getResources() {
                return wanted;
            }

            public void grant(String[] resources) {
                granted.add(resources);
            }

            public void deny() {
                granted.add(null);
            }
        });
        // Idling runs anything the grant path posted before the two grants are counted.
        ShadowLooper.idleMainLooper();
        assertEquals(2, granted.size());
        assertArrayEquals(wanted, granted.get(0));
        assertArrayEquals(wanted, granted.get(1));
    }

    @Test
    public void fullscreenVideoCoversTheWindowAndComesBack() {
        for (boolean x5 : new boolean[]{false, true}) {
            BrowserActivity activity = BrowserActivityTest.start("https://example.org/", x5);
            // The log is cleared so the first EventBus entry is the one this video start writes.
            ShadowLog.clear();
            View video = new FrameLayout(activity);
            // Counts calls to the custom view callback, which leaving fullscreen must make exactly
            // once.
            int[] hidden = {0};
            ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
            if (x5) {
                activity.x5WebView.getWebChromeClient().onShowCustomView(video, () -> hidden[0]++);
            } else {
                chrome(activity).onShowCustomView(video, () -> hidden[0]++);
            }
            // The video is added straight to the window's decor view, the page view is hidden and
            // the window goes fullscreen.
            assertSame(decor, video.getParent());
            assertEquals(View.GONE, activity.currentView.getVisibility());
            assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
            // Showing a video also marks AppBootstrap as loaded and logs an EventBus entry
            // containing 332341.
            assertTrue(AppBootstrap.loaded);
            assertTrue(ShadowLog.getLogsForTag("EventBus").get(0).msg.contains("332341"));
            // A popup appears with the video and is gone after four seconds of looper time.
            assertTrue(activity.popupWindow.isShowing());
            ShadowLooper.idleMainLooper(4, java.util.concurrent.TimeUnit.SECONDS);
            assertFalse(activity.popupWindow.isShowing());

            if (x5) {
                activity.x5WebView.getWebChromeClient().onHideCustomView();
            } else {
                chrome(activity).onHideCustomView();
            }
            // Hiding removes the video, calls the callback once, shows the page view again and
            // clears the fullscreen flag.
            assertNull(video.getParent());
            assertEquals(1, hidden[0]);
            assertEquals(View.VISIBLE, activity.currentView.getVisibility());
            assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Test
    public void aSecondVideoWhileOneIsShownIsRefused() {
        BrowserActivity activity = BrowserActivityTest.start("https://example.org/", false);
        View first = new FrameLayout(activity);
        chrome(activity).onShowCustomView(first, () -> { });
        int[] hidden = {0};
        // While one video is shown, a second one's callback is called at once, and the first stays
        // in the decor view.
        chrome(activity).onShowCustomView(new FrameLayout(activity), () -> hidden[0]++);
        assertEquals(1, hidden[0]);
        assertSame(activity.getWindow().getDecorView(), first.getParent());
        // The loading view the client offers for videos is a ProgressBar.
        assertTrue(chrome(activity).getVideoLoadingProgressView() instanceof android.widget.ProgressBar);
    }

    @Test
    public void theChosenFileOrNullReachesThePage() {
        BrowserActivity activity = BrowserActivityTest.start("https://example.org/", false);
        List<Object> received = new ArrayList<>();
        // No chooser params are passed; the first item of the dialog that opens leads to a
        // GET_CONTENT pick.
        chrome(activity).onShowFileChooser(activity.systemWebView, value -> received.add(value), null);
        shadowOf(latestDialog()).clickOnItem(0);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Uri file = Uri.parse("content://files/1");
        // A RESULT_OK reply with a data URI reaches the page as a one-element Uri array.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[]{file}, (Uri[]) received.get(0));

        BrowserActivity x5 = BrowserActivityTest.start("https://example.org/", true);
        // The X5 client uses the older openFileChooser form; cancelling its dialog still calls
        // back, with null.
        x5.x5WebView.getWebChromeClient().openFileChooser(value -> received.add(value), "image/*", "");
        latestDialog().cancel();
        ShadowLooper.idleMainLooper();
        assertEquals(2, received.size());
        assertNull(received.get(1));
    }

    /** getSource compares with hidden values; one that matches neither leaves the flag as it is. */
    @Test
    public void theBridgeKeepsTheFlagForAnUnknownSource() {
        BrowserActivity activity = BrowserActivityTest.start("https://example.org/", false);
        // The flag is turned on after start, so only getSource could change it.
        AppBootstrap.enabled = true;
        ((app.webview.JsBridge) shadowOf(activity.systemWebView).getJavascriptInterface("")).getSource("other");
        assertTrue(AppBootstrap.enabled);
    }
}
