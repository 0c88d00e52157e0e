/*
 * Holds shared static helpers for the browser screen. The class initializer fills two string
 * tables, resourceNames and configKeys, each entry produced by
 * StringDecoder.decode(decodeText(...)). putConfig stores cleaned values in a process-wide
 * configCache that it creates on first use. showToast and triggerButtonClick act on a given
 * Context; triggerButtonClick needs that Context to be a BrowserActivity, whose bottom bar and
 * action buttons it wires up. Calls to marker, ignore and discarded platform getters sit between
 * the steps, and their results are never used.
 */
package app.webview2;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.bootstrap.BrowserActivity;
import app.bootstrap.StringDecoder;
import app.browser.ActionClickListener;
import app.browser.TaskRunnable;
import app.web.NavigationClickListener;

public abstract class AppHelper {
    public static int state;
    /**
     * Stays null until the first putConfig call creates it, so any reader must handle a null map.
     */
    public static HashMap configCache;
    /**
     * Holds five entries, set once by the class initializer.
     */
    public static final String[] resourceNames;
    /**
     * Holds eighteen entries, set once by the class initializer.
     */
    public static final String[] configKeys;

    static {
        marker();
        TimeUnit.values();
        // Slots are filled out of index order. The strings for slots 3 and 4 are decoded first and
        // kept in locals, then slots 0 to 2 are filled. All five are in place before the array is
        // assigned to resourceNames.
        String[] names = new String[5];
        String fourthName = StringDecoder.decode(decodeText(""));
        marker();
        Calendar.getInstance();
        String fifthName = StringDecoder.decode(decodeText(""));
        marker();
        SystemClock.elapsedRealtime();
        names[0] = StringDecoder.decode(decodeText(""));
        marker();
        ignore("",
                "");
        names[1] = StringDecoder.decode(decodeText(""));
        marker();
        ignore("",
                "");
        names[2] = StringDecoder.decode(decodeText(""));
        names[3] = fourthName;
        names[4] = fifthName;
        resourceNames = names;
        marker();
        ignore("",
                "");
        // Each of the 18 slots gets one decoded string, in index order, and configKeys is assigned
        // only after slot 17 is set.
        String[] keys = new String[18];
        keys[0] = StringDecoder.decode(decodeText(""));
        marker();
        ignore("",
                "");
        keys[1] = StringDecoder.decode(decodeText(""));
        marker();
        SystemClock.elapsedRealtime();
        keys[2] = StringDecoder.decode(decodeText(""));
        marker();
        ignore("",
                "");
        keys[3] = StringDecoder.decode(decodeText(""));
        marker();
        ignore("",
                "");
        keys[4] = StringDecoder.decode(decodeText(""));
        marker();
        ignore("",
                "");
        keys[5] = StringDecoder.decode(decodeText(""));
        marker();
        VelocityTracker.obtain();
        keys[6] = StringDecoder.decode(decodeText(""));
        marker();
        keys[7] = StringDecoder.decode(decodeText(""));
        marker();
        ViewConfiguration.getPressedStateDuration();
        keys[8] = StringDecoder.decode(decodeText(""));
        marker();
        keys[9] = StringDecoder.decode(decodeText(""));
        marker();
        Parcel.obtain();
        keys[10] = StringDecoder.decode(decodeText(""));
        marker();
        keys[11] = StringDecoder.decode(decodeText(""));
        marker();
        Executors.defaultThreadFactory();
        keys[12] = StringDecoder.decode(decodeText(""));
        marker();
        ignore("",
                "");
        keys[13] = StringDecoder.decode(decodeText(""));
        marker();
        VelocityTracker.obtain();
        keys[14] = StringDecoder.decode(decodeText(""));
        marker();
        SystemClock.elapsedRealtime();
        keys[15] = StringDecoder.decode(decodeText(""));
        marker();
        keys[16] = StringDecoder.decode(decodeText(""));
        marker();
        Collections.emptySet();
        keys[17] = StringDecoder.decode(decodeText(""));
        configKeys = keys;
        marker();
    }

    /**
     * Keeps the first value stored for a key. A later call with a key already present returns
     * without touching the map, even when the stored value is null.
     */
    public static void putConfig(String key, String value) {
        if (AppHelper.configCache == null) {
            AppHelper.configCache = new HashMap<>();
        }

        if (AppHelper.configCache.containsKey(key)) {
            marker();
            return;
        }

        // A null value is stored as null, so the key counts as taken from then on.
        if (value != null) {
            marker();
            System.nanoTime();
            if (value.contains("=")) {
                // Keep all that follows the first '=', without quotes and closing brackets
                String[] parts = value.split("=(?=.)", 2);
                // The pattern splits at the first '=' that has a character after it, and the limit
                // of 2 keeps any later '=' inside the value. For example, name="a=b]" gives
                // parts[1] = "a=b]", which is stored as a=b. A value whose only '=' is its last
                // character yields a single part, so nothing is stored and the key stays absent.
                if (parts != null && parts.length >= 2) {
                    String assigned = parts[1];
                    marker();
                    Resources.getSystem();
                    marker();
                    Thread.currentThread();
                    String unquoted = assigned.replace("\"", "");
                    marker();
                    ignore("]", "]");
                    // Every ']' is removed, not only a trailing one.
                    value = unquoted.replace("]", "");
                    AppHelper.configCache.put(key, value);
                }
            } else {
                // A value without '=' is stored exactly as given.
                AppHelper.configCache.put(key, value);
            }
        } else {
            AppHelper.configCache.put(key, value);
        }
        marker();
    }

    /**
     * For an Activity, a TaskRunnable built from context, str and 13 is posted through
     * runOnUiThread, so that branch may be called from any thread. Any other Context shows a long
     * Toast straight from the calling thread.
     */
    public static void showToast(Context context, final String str) {
        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(new TaskRunnable(context, str, 13));
        } else {
            Toast.makeText(context, str, Toast.LENGTH_LONG).show();
        }
        marker();
    }

    /**
     * Casts context to BrowserActivity, so any other Context throws ClassCastException. It touches
     * views, so call it on the UI thread.
     */
    public static void triggerButtonClick(Context context, final String btn1Url) {
        final BrowserActivity browserActivity = (BrowserActivity) context;
        browserActivity.bottomBar.setVisibility(View.VISIBLE);
        browserActivity.actionButton1.setOnClickListener(new ActionClickListener(browserActivity, btn1Url, 2));
        // The listener is set before performClick, so the ActionClickListener holding btn1Url runs
        // at once. Buttons 3 and 2 get their listeners only after this click.
        browserActivity.actionButton1.performClick();
        browserActivity.actionButton3.setOnClickListener(new NavigationClickListener(browserActivity, 1));
        browserActivity.actionButton2.setOnClickListener(new NavigationClickListener(browserActivity, 2));
        marker();
    }

    // Has no effect; called between statements
    public static String marker() {
        return "";
    }

    // Base64-decodes the text, takes the part after the separator and unescapes it;
    // returns the input unchanged if that fails
    public static String decodeText(String text) {
        String payload;
        try {
            System.currentTimeMillis();
            // Invalid Base64 throws here, and a decoded string with fewer than two parts makes
            // parts[1] throw. The catch handles both cases by returning the input as given.
            byte[] bytes = Base64.decode(text, Base64.DEFAULT);
            Collections.emptySet();
            // Bytes are turned into text with the platform default charset.
            String decoded = new String(bytes);
            marker();
            ignore("", "");
            String[] parts = decoded.split("");
            Collections.emptySet();
            payload = parts[1];
        } catch (Exception e) {
            marker();
            return text;
        }
        marker();
        ignore("\\'", "\\'");
        marker();
        String unescaped = payload.replace("\\'", "'");
        Locale.getDefault();
        marker();
        ignore("", "");
        marker();
        Looper.getMainLooper();
        String withNewlines = unescaped.replace("", "\n");
        Parcel.obtain();
        marker();
        ignore("", "");
        marker();
        Thread.currentThread();
        String result = withNewlines.replace("", "");
        Collections.emptyList();
        marker();
        return result;
    }

    // Has no effect
    public static void ignore(String first, String second) {}
}
