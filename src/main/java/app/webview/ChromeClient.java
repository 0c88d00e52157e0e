/*
 * Connects WebView page events to the hosting screen through a shared WebViewConfigurator, reading
 * and writing its context, webView, progressBar, fullscreenView, customViewCallback and
 * videoContainer fields. Fullscreen video is shown by attaching the page's view to the activity's
 * decor view in onShowCustomView. onHideCustomView undoes that and must find the same
 * fullscreenView and customViewCallback stored there. JavaScript alert and confirm prompts become
 * DialogBuilder dialogs whose buttons settle the JsResult through JsResultAction. Permission
 * requests are posted to the UI thread, file choosing is handed to the BrowserActivity, and
 * progress updates hide the spinner and reveal the WebView at fixed thresholds.
 */
package app.webview;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import ueze.zrck.R;
import app.bootstrap.AppBootstrap;
import app.bootstrap.BrowserActivity;
import config.AppConfig;
import app.web.DialogBuilder;
import app.webview2.AnalyticsEvent;
import app.bus.EventBus;
import app.browser.TaskRunnable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

public final class ChromeClient extends WebChromeClient {
    public static final int NO_FLAG = 0;
    /** Request code of the runtime permissions that a page's permission request asks for. */
    public static int requestCode = app.util.PermissionHelper.REQUEST_CODE;
    /**
     * Shared per-tab state; several callbacks here replace its fields, so its views and callback
     * always reflect the latest show or hide.
     */
    public final WebViewConfigurator tab;

    public ChromeClient(WebViewConfigurator tab) {
        this.tab = tab;
        new ArrayList();
        tag();
    }

    /**
     * Returns a constant string; every call in this class discards the result.
     */
    public static String tag() {
        return "hh6uvx8dw9qs6duc2i7hi6rfqvevqnftdj0185sdp56b2q";
    }

    // Decodes a Base64 payload and keeps the part after the separator; returns the input unchanged on failure.
    public static String unwrap(String s) {
        String part;
        try {
            Collections.emptySet();
            byte[] decoded = Base64.decode(s, Base64.DEFAULT);
            TimeUnit.values();
            String text = new String(decoded);
            tag();
            touch("b\u01d4\u010d", "b\u01d4\u010d");
            // Index 1 is the text between the first and second separator; if the decoded text has
            // no separator, split yields one element, index 1 throws, and the catch returns the
            // input as given.
            part = text.split("b\u01d4\u010d")[1];
        } catch (Exception e) {
            tag();
            return s;
        }
        tag();
        tag();
        ViewConfiguration.getLongPressTimeout();
        // Order matters: escaped quotes first, then a literal backslash-n becomes a newline, then
        // literal backslash-r is dropped, so "a\\nb\\r" ends as "a", newline, "b".
        String unescaped = part.replace("\\'", "'");
        System.nanoTime();
        tag();
        Looper.getMainLooper();
        tag();
        touch("\n", "\n");
        String withNewlines = unescaped.replace("\\n", "\n");
        SystemClock.elapsedRealtime();
        tag();
        Collections.emptySet();
        tag();
        touch("", "");
        String result = withNewlines.replace("\\r", "");
        ViewConfiguration.getPressedStateDuration();
        tag();
        return result;
    }

    /**
     * Empty body, so calls to it have no effect.
     */
    public static void touch(String s, String s2) {
    }

    @Override // android.webkit.WebChromeClient
    public final View getVideoLoadingProgressView() {
        WebViewConfigurator tab = this.tab;
        // Inflated once, without a parent, and reused for every later video on this tab.
        if (tab.videoContainer == null) {
            tab.videoContainer = LayoutInflater.from(tab.context).inflate(R.layout.video_loading_progress, null);
        }
        View loadingView = tab.videoContainer;
        tag();
        return loadingView;
    }

    @Override
    public final boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message message) {
        return super.onCreateWindow(view, isDialog, isUserGesture, message);
    }

    @Override // android.webkit.WebChromeClient
    public final void onHideCustomView() {
        // When custom views are disabled, onShowCustomView never stores a view, so there is
        // nothing to undo.
        if (!AppConfig.customViewDisabled) {
            WebViewConfigurator tab = this.tab;
            // A null fullscreenView means no custom view is showing, for example after a second
            // hide call.
            if (tab.fullscreenView == null) {
                tag();
                return;
            }
            Context context = tab.context;
            Activity activity = (Activity) context;
            String orientation = AppConfig.orientation;
            tag();
            Parcel.obtain();
            // Landscape only when AppConfig.orientation equals the decoded constant; any other
            // value restores portrait.
            activity.setRequestedOrientation(!orientation.equals(unwrap("xavDvMSPYseUxI1mYWxzZWLHlMSNYcWrxI8=")) ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            tab.fullscreenView.setVisibility(View.GONE);
            ((ViewGroup) activity.getWindow().getDecorView()).removeView(tab.fullscreenView);
            // Cleared before the callback so a repeated hide returns early at the null check
            // above.
            tab.fullscreenView = null;
            // Tells the WebView its custom view is gone so it can restore its own playback state.
            tab.customViewCallback.onCustomViewHidden();
            tab.webView.setVisibility(View.VISIBLE);
            if (context instanceof BrowserActivity) {
                ((BrowserActivity) context).setFullscreen(AppConfig.fullscreen);
            }
        }
        tag();
    }

    @Override // android.webkit.WebChromeClient
    public final boolean onJsAlert(WebView webView, String url, String message, JsResult jsResult) {
        WebViewConfigurator webViewConfigurator = this.tab;
        // Returning true tells the WebView the app owns the dialog; if building it fails,
        // cancelling the result keeps the page's script from waiting forever.
        try {
            Context context = webViewConfigurator.context;
            DialogBuilder dialogBuilder = new DialogBuilder(context);
            dialogBuilder.title = context.getString(R.string.js_alert_title);
            dialogBuilder.message = message;
            dialogBuilder.positiveText = context.getString(R.string.js_dialog_first_button);
            // The two buttons settle the result through JsResultAction with codes 1 and 0.
            dialogBuilder.positiveListener = new JsResultAction(jsResult, 1);
            dialogBuilder.negativeText = context.getString(R.string.js_dialog_second_button);
            dialogBuilder.negativeListener = new JsResultAction(jsResult, 0);
            dialogBuilder.show();
            return true;
        } catch (Exception e) {
            jsResult.cancel();
            return true;
        }
    }

    @Override // android.webkit.WebChromeClient
    public final boolean onJsConfirm(WebView webView, String url, String message, JsResult jsResult) {
        WebViewConfigurator webViewConfigurator = this.tab;
        DialogBuilder dialogBuilder = new DialogBuilder(webViewConfigurator.context);
        Context context = webViewConfigurator.context;
        dialogBuilder.title = context.getString(R.string.js_confirm_title);
        dialogBuilder.message = message;
        dialogBuilder.positiveText = context.getString(R.string.js_dialog_first_button);
        // Confirm uses codes 3 and 2, distinct from the alert's, so JsResultAction can tell the
        // two dialogs apart.
        dialogBuilder.positiveListener = new JsResultAction(jsResult, 3);
        dialogBuilder.negativeText = context.getString(R.string.js_dialog_second_button);
        dialogBuilder.negativeListener = new JsResultAction(jsResult, 2);
        dialogBuilder.show();
        return true;
    }

    @Override // android.webkit.WebChromeClient
    public final void onPermissionRequest(PermissionRequest permissionRequest) {
        ((Activity) this.tab.context).runOnUiThread(new TaskRunnable(this, 10, permissionRequest));
        tag();
    }

    @Override // android.webkit.WebChromeClient
    public final void onProgressChanged(WebView webView, int newProgress) {
        WebViewConfigurator tab = this.tab;
        int progress = tab.currentProgress;
        // Example: with currentProgress 96 and newProgress 45, the bar animates from 96 to 100.
        // From 40 the spinner hides, but the WebView only shows from 60, so between 40 and 59 both
        // can be hidden.
        if (progress >= 95 && newProgress >= 40) {
            tab.animateProgress(progress, 100, 100);
        }
        if (newProgress >= 40 && tab.progressBar.getVisibility() == View.VISIBLE) {
            tab.progressBar.setVisibility(View.GONE);
        }
        if (newProgress >= 60 && tab.webView.getVisibility() != View.VISIBLE) {
            tab.webView.setVisibility(View.VISIBLE);
        }
        super.onProgressChanged(webView, newProgress);
        tag();
    }

    @Override // android.webkit.WebChromeClient
    public final void onReceivedIcon(WebView webView, Bitmap bitmap) {
        super.onReceivedIcon(webView, bitmap);
        tag();
    }

    @Override // android.webkit.WebChromeClient
    public final void onReceivedTitle(WebView webView, String title) {
        super.onReceivedTitle(webView, title);
        WebViewConfigurator webViewConfigurator = this.tab;
        BrowserActivity browserActivity = webViewConfigurator.host;
        // host can be null, in which case the title is not shown anywhere.
        if (browserActivity != null) {
            browserActivity.setTitleText(title);
        }
        tag();
    }

    @Override
    public final void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
        super.onReceivedTouchIconUrl(view, url, precomposed);
        tag();
    }

    @Override // android.webkit.WebChromeClient
    public final void onShowCustomView(View view, CustomViewCallback customViewCallback) {
        // The event is posted and both AppBootstrap flags are set before any config check, so they
        // change even when custom views are disabled.
        AnalyticsEvent event = new AnalyticsEvent(332341);
        EventBus.getInstance().post(event);
        AppBootstrap.enabled = true;
        AppBootstrap.loaded = true;
        WebViewConfigurator tab = this.tab;
        Context context = tab.context;
        if (context instanceof BrowserActivity) {
            ((BrowserActivity) context).setFullscreen(AppConfig.fullscreen || !AppConfig.customViewDisabled);
        }
        if (AppConfig.customViewDisabled) {
            // Disabled: the WebView is told at once to drop the view it offered.
            customViewCallback.onCustomViewHidden();
        } else {
            tab.webView.setVisibility(View.GONE);
            // A view is already showing, so the new one is dismissed and the existing one stays.
            if (tab.fullscreenView != null) {
                customViewCallback.onCustomViewHidden();
                super.onShowCustomView(view, customViewCallback);
                tag();
                return;
            }
            // A view can have only one parent; adding it to the decor view while attached
            // elsewhere would throw.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            tab.fullscreenView = view;
            ((ViewGroup) ((Activity) context).getWindow().getDecorView()).addView(tab.fullscreenView, layoutParams);
            // Stored so onHideCustomView can notify the WebView later.
            tab.customViewCallback = customViewCallback;
        }
        if (AppConfig.showPopupOnCustomView) {
            // The cast requires the context to be a BrowserActivity; PopupHideTask is given the
            // popup right after it is shown.
            BrowserActivity browserActivity = (BrowserActivity) context;
            PopupWindow popupWindow = browserActivity.popupWindow;
            popupWindow.showAsDropDown(browserActivity.findViewById(R.id.popup_anchor));
            PopupHideTask popupHideTask = new PopupHideTask(popupWindow);
            popupHideTask.start();
        }

        super.onShowCustomView(view, customViewCallback);
        tag();
    }

    @Override
    public final boolean onShowFileChooser(WebView view, ValueCallback valueCallback, FileChooserParams fileChooserParams) {
        // Returning true means the app now owns valueCallback; the BrowserActivity keeps it and
        // must answer it after its options dialog.
        Context context = this.tab.context;
        ((BrowserActivity) context).uploadCallbackSystem = valueCallback;
        ((BrowserActivity) context).showOptionsDialog();

        return true;
    }
}
