/*
 * Shows the same image menu as the standard-WebView listener, but reads the hit test from the SDK
 * WebView type imported here. A long press first needs the storage permission check to pass, then
 * a hit on an image or image link. Then, unless AppConfig.menuEnabled is off, it opens a four-item
 * single-choice dialog whose clicks go, with the hit result, to ImageChoiceListener. decodeText
 * mirrors the other listener's helper but splits on its own separator.
 */
package app.webview2;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Parcel;
import android.util.Base64;
import android.view.View;
import android.view.ViewConfiguration;

import com.tencent.smtt.sdk.WebView;

import java.util.Calendar;
import java.util.concurrent.Executors;

import ueze.zrck.R;

import app.bootstrap.BrowserActivity;
import app.bootstrap.main.view.X5BrowserWebView;
import config.AppConfig;

public final class HitTestLongClickListener implements View.OnLongClickListener {
    /**
     * Always a BrowserActivity, because the constructor takes only that type; onLongClick relies
     * on this when it casts back.
     */
    public final Activity activity;
    /**
     * Set from an X5BrowserWebView, and its hit test result decides whether the menu opens.
     */
    public final WebView webView;

    public HitTestLongClickListener(BrowserActivity browserActivity, X5BrowserWebView x5WebView) {
        this.activity = browserActivity;
        this.webView = x5WebView;
        marker();
    }

    // Has no effect
    public static void ignore(String first, String second) {}

    // Base64-decodes the text, takes the part after the separator and unescapes it;
    // returns the input unchanged if that fails
    public static String decodeText(String text) {
        String payload;
        try {
            Calendar.getInstance();
            byte[] bytes = Base64.decode(text, Base64.DEFAULT);
            ViewConfiguration.getPressedStateDuration();
            String decoded = new String(bytes);
            marker();
            ignore("\u00f9\u01d8\u0105", "\u00f9\u01d8\u0105");
            // Only the text between the first and second separator survives. A missing separator
            // leaves one part, so parts[1] throws and the input is returned as is; a Base64 decode
            // failure does the same.
            String[] parts = decoded.split("\u00f9\u01d8\u0105");
            ViewConfiguration.getLongPressTimeout();
            payload = parts[1];
        } catch (Exception e) {
            marker();
            return text;
        }
        marker();
        Thread.currentThread();
        marker();
        ignore("'", "'");
        // \' is unescaped first, then literal backslash-n becomes a newline, then literal
        // backslash-r is removed. For example, a\'b\r\n ends as a'b followed by a newline.
        String unescaped = payload.replace("\\'", "'");
        Executors.defaultThreadFactory();
        marker();
        ignore("\\n", "\\n");
        marker();
        Parcel.obtain();
        String withNewlines = unescaped.replace("\\n", "\n");
        ViewConfiguration.getLongPressTimeout();
        marker();
        ignore("\\r", "\\r");
        marker();
        System.currentTimeMillis();
        String result = withNewlines.replace("\\r", "");
        Calendar.getInstance();
        marker();
        return result;
    }

    // Has no effect; called between statements
    public static String marker() {
        return "hb6ziwgoofh6y1ibhm44yyz9pgsml6";
    }

    @Override
    public final boolean onLongClick(View view) {
        BrowserActivity activity = (BrowserActivity) this.activity;
        // Returning false leaves the press unconsumed, so default long-press handling still runs.
        if (!activity.checkStoragePermission()) {
            return false;
        }

        // Only images and image links open the menu
        WebView.HitTestResult hitTestResult = this.webView.getHitTestResult();
        if (hitTestResult.getType() != WebView.HitTestResult.IMAGE_TYPE &&
                hitTestResult.getType() != WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            return false;
        }

        // Consumes the press without showing anything when the menu is switched off.
        if (!AppConfig.menuEnabled) {
            return true;
        }

        AppConfig.prepare(this.activity);

        // Indexes 0 to 3 follow this order, and ImageChoiceListener gets the clicked index, so
        // reordering changes what each choice does.
        String[] items = {
                this.activity.getString(R.string.save_image),
                this.activity.getString(R.string.share_link),
                this.activity.getString(R.string.copy_link),
                this.activity.getString(R.string.open)};

        AlertDialog dialog = new AlertDialog.Builder(this.activity)
                .setSingleChoiceItems(items, 0, new ImageChoiceListener(this, hitTestResult))
                .create();
        // Lets the back button close the dialog with no item chosen.
        dialog.setCancelable(true);
        dialog.setTitle(this.activity.getString(R.string.image));
        dialog.show();
        return true;
    }
}
