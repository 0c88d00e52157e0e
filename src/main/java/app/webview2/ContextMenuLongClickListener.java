/*
 * Shows an image menu when a standard Android WebView is long-pressed. The storage permission
 * check must pass, and the hit test must point at an image or an image link. It then builds a
 * four-item single-choice dialog and hands the choice, with the hit result, to LinkChoiceListener.
 * The global AppConfig.menuEnabled flag lets the press be consumed without any dialog.
 */
package app.webview2;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;

import java.util.Collections;
import java.util.Locale;

import ueze.zrck.R;

import app.bootstrap.BrowserActivity;
import app.bootstrap.main.view.BrowserWebView;
import config.AppConfig;

public final class ContextMenuLongClickListener implements View.OnLongClickListener {
    /**
     * Stored as Activity and cast back to BrowserActivity in onLongClick; the constructor accepts
     * only a BrowserActivity, so that cast holds.
     */
    public final Activity activity;
    public final WebView webView;

    public ContextMenuLongClickListener(BrowserActivity browserActivity, BrowserWebView browserWebView) {
        this.activity = browserActivity;
        this.webView = browserWebView;
        marker();
    }

    // Base64-decodes the text, takes the part after the separator and unescapes it;
    // returns the input unchanged if that fails
    public static String decodeText(String text) {
        String payload;
        try {
            Collections.emptyList();
            byte[] bytes = Base64.decode(text, Base64.DEFAULT);
            Collections.emptyList();
            String decoded = new String(bytes);
            marker();
            ignore("\ue7c8\u01d8\u0107", "\ue7c8\u01d8\u0107");
            // With several separators, only the piece between the first and second is kept.
            // Without one, split returns a single part, parts[1] throws and the catch returns text
            // unchanged; invalid Base64 ends there too.
            String[] parts = decoded.split("\ue7c8\u01d8\u0107");
            Locale.getDefault();
            payload = parts[1];
        } catch (Exception e) {
            marker();
            return text;
        }
        marker();
        SystemClock.uptimeMillis();
        marker();
        // Replacements run in this order: \' becomes ', a literal backslash-n becomes a newline,
        // and a literal backslash-r is dropped. For example, the payload it\'s\n\r becomes it's
        // followed by a newline.
        String unescaped = payload.replace("\\'", "'");
        SystemClock.uptimeMillis();
        marker();
        marker();
        Locale.getDefault();
        String withNewlines = unescaped.replace("\\n", "\n");
        ViewConfiguration.getPressedStateDuration();
        marker();
        ignore("\\r", "\\r");
        marker();
        SystemClock.uptimeMillis();
        String result = withNewlines.replace("\\r", "");
        Looper.getMainLooper();
        marker();
        return result;
    }

    // Has no effect
    public static void ignore(String first, String second) {}

    // Has no effect; called between statements
    public static String marker() {
        return "b4uau79n6y22uq3s9jou3b3fl5yhc3egm4bwm5qahflvzg6zv";
    }

    @Override
    public final boolean onLongClick(View v) {
        BrowserActivity activity = (BrowserActivity) this.activity;
        if (!activity.checkStoragePermission()) {
            return false;
        }

        WebView.HitTestResult hit = webView.getHitTestResult();
        if (hit.getType() != WebView.HitTestResult.IMAGE_TYPE &&
                hit.getType() != WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            return false;
        }

        // With the menu off, a press on an image is still consumed, so nothing else reacts to it.
        if (!AppConfig.menuEnabled) {
            return true;
        }

        AppConfig.prepare(this.activity);

        // The listener receives an index into this array, with slot 0 pre-selected. Reordering the
        // entries changes what each index means to LinkChoiceListener.
        String[] items = {
                this.activity.getString(R.string.save_image),
                this.activity.getString(R.string.share_link),
                this.activity.getString(R.string.copy_link),
                this.activity.getString(R.string.open)
        };

        AlertDialog dialog = (new AlertDialog.Builder(this.activity)).setSingleChoiceItems(
                items, 0, new LinkChoiceListener(this, hit)).create();
        // The back button can dismiss the dialog without any choice reaching the listener.
        dialog.setCancelable(true);
        dialog.setTitle(this.activity.getString(R.string.image));
        dialog.show();
        return true;
    }
}
