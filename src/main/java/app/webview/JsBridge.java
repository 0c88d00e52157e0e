/*
 * Exposes methods that page JavaScript calls through @JavascriptInterface, using the shared
 * WebViewConfigurator's context. down queues a DownloadTask for a data URI on the UI thread.
 * getSource compares its argument with two decoded constants and writes the outcome to
 * AppBootstrap.enabled.
 */
package app.webview;

import android.content.Context;
import android.os.Parcel;
import android.util.Base64;
import android.webkit.JavascriptInterface;

import app.bootstrap.AppBootstrap;
import app.bootstrap.BrowserActivity;

import java.util.Calendar;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

public final class JsBridge {
    public final WebViewConfigurator tab;

    public JsBridge(WebViewConfigurator tab) {
        this.tab = tab;
        tag();
    }

    public static String tag() {
        return "y1j44fpu47u1s09tv3qx6cs6jmg8";
    }

    // Decodes a Base64 payload and keeps the part after the separator; returns the input unchanged on failure.
    public static String unwrap(String s) {
        String part;
        try {
            Calendar.getInstance();
            byte[] decoded = Base64.decode(s, Base64.DEFAULT);
            TimeUnit.values();
            String text = new String(decoded);
            tag();
            touch("c\ue7c8\u0111", "c\ue7c8\u0111");
            // Text without the separator gives one element, so index 1 throws and the catch
            // returns the input unchanged.
            String[] parts = text.split("c\ue7c8\u0111");
            Collections.emptyList();
            part = parts[1];
        } catch (Exception e) {
            tag();
            return s;
        }
        Runtime.getRuntime();
        tag();
        tag();
        Parcel.obtain();
        String unescaped = part.replace("\\'", "'");
        Thread.yield();
        tag();
        touch("\\n", "\\n");
        tag();
        touch("\n", "\n");
        String withNewlines = unescaped.replace("\\n", "\n");
        tag();
        touch("\\r", "\\r");
        tag();
        TimeUnit.values();
        String result = withNewlines.replace("\\r", "");
        tag();
        return result;
    }

    public static void touch(String s, String s2) {
    }

    @JavascriptInterface
    public void down(String data, String filename) {
        // The cast needs the tab's context to be a BrowserActivity; bridge calls arrive off the UI
        // thread, so the task is posted to it.
        Context context = this.tab.context;
        ((BrowserActivity) context).runOnUiThread(new DownloadTask(context, filename, data, 0));
        tag();
    }

    @JavascriptInterface
    public void getSource(String str) {
        tag();
        Thread.yield();
        String primaryValue = unwrap("w7nHnMSTY+6fiMSRdHJ1ZWPun4jEkceYw7nEkw==");
        // A match with the first constant sets enabled to true; a match with the second sets it to
        // false, since the equality there is false; any other value leaves the flag unchanged.
        if (!primaryValue.equals(str)) {
            tag();
            Collections.emptySet();
            if (unwrap("ZsO5xJVj7p+IxJFmYWxzZWPun4jEkWRixIE=").equals(str)) {
                AppBootstrap.enabled = primaryValue.equals(str);
            }
        } else {
            AppBootstrap.enabled = primaryValue.equals(str);
        }
        tag();
    }

    @JavascriptInterface
    public void openImage(String imageUrl) {
        tag();
    }
}
