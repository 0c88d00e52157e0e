/*
 * Builds BrowserActivity through Robolectric from a VIEW intent and checks the engine it picks,
 * the first URL it loads and that the address bar loads typed text.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.bootstrap.BrowserActivity;
import app.bootstrap.main.view.X5BrowserWebView;
import config.AppConfig;
import ueze.zrck.R;

@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {

    /**
     * The engine flag is set before setup so the activity created there sees it; a null url yields
     * an intent with no data.
     */
    static BrowserActivity start(String url, boolean x5) {
        AppConfig.x5Engine = x5;
        Intent intent = new Intent(Intent.ACTION_VIEW, url == null ? null : Uri.parse(url));
        return Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
    }

    /**
     * AppConfig.x5Engine is static, so it goes back to the system engine after every test.
     */
    @After
    public void systemEngine() {
        AppConfig.x5Engine = false;
    }

    @Test
    public void startsOnTheSystemEngineWithTheIntentsUrl() {
        BrowserActivity activity = start("https://example.org/a", false);
        assertSame(activity.systemWebView, activity.currentView);
        assertNull(activity.x5WebView);
        assertEquals("https://example.org/a", shadowOf(activity.systemWebView).getLastLoadedUrl());
        // The bottom bar stays hidden until a download shows it, and the web view is the
        // container's first child.
        assertEquals(View.GONE, activity.bottomBar.getVisibility());
        assertSame(activity.systemWebView, ((android.view.ViewGroup) activity.findViewById(R.id.web_container)).getChildAt(0));
    }

    @Test
    public void startsOnX5WithTheHomeUrlWhenTheIntentHasNone() {
        BrowserActivity activity = start(null, true);
        assertTrue(activity.currentView instanceof X5BrowserWebView);
        // With no data in the intent, the home_url string is loaded.
        assertEquals(activity.getString(R.string.home_url), activity.x5WebView.getUrl());
    }

    @Test
    public void enterInTheAddressBarLoadsWhatWasTyped() {
        BrowserActivity activity = start("https://example.org/", false);
        activity.addressInput.setText("https://example.org/typed");
        activity.addressInput.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_GO);
        // Pending main-thread work is run before the check, so a load posted from the editor
        // action is seen.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals("https://example.org/typed", shadowOf(activity.systemWebView).getLastLoadedUrl());
    }
}
