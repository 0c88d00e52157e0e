/*
 * Handles the browser's page-level events for an X5 WebView: alert, confirm and geolocation
 * dialogs, fullscreen video, permission requests, progress, titles and file choosers. Each
 * callback reads and writes shared state on the `holder` controller: cached views, the fullscreen
 * view and its callback, progress values and the host activity. Fullscreen video depends on call
 * order. `onShowCustomView` stores the view and callback on the controller, and `onHideCustomView`
 * later removes them and clears the fields, so that the next show starts fresh. Most handlers cast
 * the controller's context to `Activity` or `BrowserActivity`, so that context must be one.
 */
package app.webview;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import app.browser.TaskRunnable;

import app.web.DialogBuilder;

import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.PermissionRequest;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import ueze.zrck.R;

import app.bootstrap.StringDecoder;
import app.bootstrap.AppBootstrap;
import app.bootstrap.BrowserActivity;

import config.AppConfig;

import app.bus.EventBus;

import app.webview2.AnalyticsEvent;

/**
 * X5 内核的 WebChromeClient:处理对话框、全屏视频、权限和文件选择。
 */
public final class WebChromeHandler extends WebChromeClient {

    /**
     * Shared with the controller: the fullscreen, video and progress callbacks below read and
     * overwrite its public fields rather than keeping state in this handler.
     */
    public final WebViewController holder;

    public WebChromeHandler(WebViewController holder) {
        this.holder = holder;
        new ArrayList<>();
        blank();
    }

    public static void trace(String s, String s1) {
    }

    /**
     * 解码混淆过的字符串,解码失败时原样返回。
     */
    public static String decodeText(String s) {
        String part;
        try {
            ViewConfiguration.getPressedStateDuration();
            // Input that is not valid Base64 throws here, and the catch below returns it
            // unchanged.
            byte[] bytes = Base64.decode(s, Base64.DEFAULT);
            SystemClock.elapsedRealtime();
            String text = new String(bytes);
            blank();
            TimeUnit.values();
            String[] parts = text.split("");
            Collections.emptySet();
            // If the decoded text yields fewer than two elements, this index throws and the catch
            // returns the input instead.
            part = parts[1];
        } catch (Exception e) {
            blank();
            return s;
        }
        SystemClock.uptimeMillis();
        blank();
        trace("\\'", "\\'");
        blank();
        ViewConfiguration.getPressedStateDuration();
        String unescaped = part.replace("\\'", "'");
        blank();
        trace("", "");
        blank();
        Collections.emptySet();
        String withNewlines = unescaped.replace("", "\n");
        Parcel.obtain();
        blank();
        trace("", "");
        blank();
        SystemClock.uptimeMillis();
        String decoded = withNewlines.replace("", "");
        Runtime.getRuntime();
        blank();
        return decoded;
    }

    public static String blank() {
        final String s = "";
        return s;
    }

    @Override
    public View getVideoLoadingProgressView() {
        WebViewController cfg = holder;
        // The loading view is inflated on the first call only and cached on the controller, so
        // later calls return the same instance.
        if (cfg.videoContainer == null) {
            cfg.videoContainer = LayoutInflater.from(cfg.context).inflate(R.layout.video_loading_progress, null);
        }
        View videoContainer = cfg.videoContainer;
        blank();
        return videoContainer;
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture,
                                  android.os.Message resultMsg) {
        return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin,
                                                   GeolocationPermissionsCallback callback) {
        WebViewController cfg = holder;
        blank();
        trace("", "");
        // The dialog message is assembled as a decoded prefix, the host of the page currently
        // shown, then a decoded suffix.
        String prefix = StringDecoder.decode(decodeText(""));
        try {
            DialogBuilder dialog = new DialogBuilder(cfg.context);
            dialog.title = cfg.context.getString(R.string.dialog_title);
            // If the current URL is null or cannot be parsed, `new URL` throws and the empty catch
            // skips the dialog entirely.
            StringBuilder builder = new StringBuilder(prefix).append(new URL(cfg.webView.getUrl()).getHost());
            blank();
            dialog.message = builder.append(StringDecoder.decode(decodeText(""))).toString();
            blank();
            trace("", "");
            String allowText = StringDecoder.decode(decodeText(""));
            GeoPermissionOkListener okListener = new GeoPermissionOkListener(this, callback, origin);
            dialog.positiveText = allowText;
            dialog.positiveListener = okListener;
            blank();
            trace("", "");
            String denyText = StringDecoder.decode(decodeText(""));
            // The cancel listener is given code 0 and this handler; the positive listener gets the
            // callback and origin.
            DialogCancelListener cancelListener = new DialogCancelListener(0, this);
            dialog.negativeText = denyText;
            dialog.negativeListener = cancelListener;
            dialog.show();
        } catch (Exception e) {
        }
        // Runs whether or not the dialog was shown.
        super.onGeolocationPermissionsShowPrompt(origin, callback);
        blank();
    }

    @Override
    public void onHideCustomView() {
        // With custom views disabled, `onShowCustomView` never stores a view, so hiding has
        // nothing to undo.
        if (!AppConfig.customViewDisabled) {
            WebViewController cfg = holder;
            // Nothing is shown, for example a second hide after the first already cleared the
            // field, so there is nothing to remove.
            if (cfg.fullscreenView == null) {
                blank();
                return;
            }

            blank();
            ((Activity) cfg.context).setRequestedOrientation(AppConfig.orientation.equals(decodeText("")) ?
                    ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // The view is removed and the field cleared before the player is notified. Clearing it
            // lets the next `onShowCustomView` attach a new view instead of taking its
            // early-return branch.
            cfg.fullscreenView.setVisibility(View.GONE);
            ((ViewGroup) ((Activity) cfg.context).getWindow().getDecorView()).removeView(cfg.fullscreenView);
            cfg.fullscreenView = null;
            cfg.customViewCallback.onCustomViewHidden();
            cfg.webView.setVisibility(View.VISIBLE);
            // Restores the configured fullscreen mode that `onShowCustomView` may have overridden.
            if (cfg.context instanceof BrowserActivity) {
                ((BrowserActivity) cfg.context).setFullscreen(AppConfig.fullscreen);
            }
        }
        blank();
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        WebViewController cfg = holder;
        try {
            DialogBuilder dialog = new DialogBuilder(cfg.context);
            dialog.title = cfg.context.getString(R.string.dialog_title);
            dialog.message = message;
            String okText = cfg.context.getString(R.string.ok);
            // The same `JsResult` is wrapped with code 1 for OK and 0 for cancel.
            JsResultListener okListener = new JsResultListener(result, 1);
            dialog.positiveText = okText;
            dialog.positiveListener = okListener;
            String cancelText = cfg.context.getString(R.string.cancel);
            JsResultListener cancelListener = new JsResultListener(result, 0);
            dialog.negativeText = cancelText;
            dialog.negativeListener = cancelListener;
            dialog.show();
        } catch (Exception e) {
            // If the dialog cannot be built or shown, the result is cancelled so the page's
            // `alert` call still completes.
            result.cancel();
        }
        // Returning true tells the WebView the app shows the dialog itself, so one of the
        // listeners must settle `result`.
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        WebViewController cfg = holder;
        DialogBuilder dialog = new DialogBuilder(cfg.context);
        dialog.title = cfg.context.getString(R.string.confirm_title);
        dialog.message = message;
        String okText = cfg.context.getString(R.string.ok);
        // Confirm uses codes 3 and 2, distinct from the alert's 1 and 0.
        JsResultListener okListener = new JsResultListener(result, 3);
        dialog.positiveText = okText;
        dialog.positiveListener = okListener;
        String cancelText = cfg.context.getString(R.string.cancel);
        JsResultListener cancelListener = new JsResultListener(result, 2);
        dialog.negativeText = cancelText;
        dialog.negativeListener = cancelListener;
        dialog.show();
        return true;
    }

    @Override
    public void onPermissionRequest(PermissionRequest request) {
        ((Activity) holder.context).runOnUiThread(new TaskRunnable(this, 11, request));
        blank();
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        WebViewController cfg = holder;
        // Once the controller's progress is at least 95, any report of 40 or more animates the
        // rest of the way. For example, current 96 and new 50 gives `animateProgress(96, 100,
        // 100)`, a 100 ms run to 100.
        if (cfg.currentProgress >= 95 && newProgress >= 40) {
            cfg.animateProgress(cfg.currentProgress, 100, 100);
        }
        // For reports 30, 45 and 70, the bar hides at 45 and the WebView becomes visible at 70.
        if (newProgress >= 40 && cfg.progressBar.getVisibility() == View.VISIBLE) {
            cfg.progressBar.setVisibility(View.GONE);
        }
        if (newProgress >= 60 && cfg.webView.getVisibility() != View.VISIBLE) {
            cfg.webView.setVisibility(View.VISIBLE);
        }
        super.onProgressChanged(view, newProgress);
        blank();
    }

    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {
        super.onReceivedIcon(view, icon);
        blank();
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        BrowserActivity host = holder.host;
        // The host activity may be absent, in which case the title is dropped.
        if (host != null) {
            host.setTitleText(title);
        }
        blank();
    }

    @Override
    public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
        super.onReceivedTouchIconUrl(view, url, precomposed);
        blank();
    }

    @Override
    public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
        // The analytics event and the two bootstrap flags are set on every call, even when custom
        // views are disabled or one is already showing.
        AnalyticsEvent loadingEvent = new AnalyticsEvent(332341);
        EventBus.getInstance().post(loadingEvent);
        AppBootstrap.enabled = true;
        AppBootstrap.loaded = true;
        WebViewController cfg = holder;
        if (cfg.context instanceof BrowserActivity) {
            ((BrowserActivity) cfg.context).setFullscreen(AppConfig.fullscreen || !AppConfig.customViewDisabled);
        }
        if (AppConfig.customViewDisabled) {
            // Tells the player its view is hidden at once, so no custom view is kept; the popup
            // and super call below still run.
            callback.onCustomViewHidden();
        } else {
            cfg.webView.setVisibility(View.GONE);
            // Only one custom view is kept: a second request is refused through its callback. The
            // return skips the popup, and the WebView stays hidden.
            if (cfg.fullscreenView != null) {
                callback.onCustomViewHidden();
                super.onShowCustomView(view, callback);
                blank();
                return;
            }
            // A view can have only one parent, so it is detached first; `addView` would otherwise
            // throw `IllegalStateException`.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            cfg.fullscreenView = view;
            ((ViewGroup) ((Activity) cfg.context).getWindow().getDecorView()).addView(cfg.fullscreenView, params);
            // Kept so that `onHideCustomView` can signal the player when the view is removed.
            cfg.customViewCallback = callback;
        }
        if (AppConfig.showPopupOnCustomView) {
            // This branch casts the context to `BrowserActivity` without checking, so it requires
            // that activity type.
            PopupWindow popupWindow = ((BrowserActivity) cfg.context).popupWindow;
            popupWindow.showAsDropDown(((BrowserActivity) cfg.context).findViewById(R.id.popup_anchor));
            new PopupHideTask(popupWindow).start();
        }
        super.onShowCustomView(view, callback);
        blank();
    }

    @Override
    public boolean onShowFileChooser(WebView webView,
                                     ValueCallback<Uri[]> valueCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        ((BrowserActivity) holder.context).uploadCallbackX5Multi = valueCallback;
        ((BrowserActivity) this.holder.context).showOptionsDialog();
        // Returning true claims the chooser, so the callback stored on the activity has to be
        // answered with the picked files or null.
        return true;
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        // Single-file variant: its callback goes into a separate activity field from the
        // multi-file one above.
        Context context = this.holder.context;
        ((BrowserActivity) context).uploadCallbackX5 = uploadMsg;
        ((BrowserActivity) this.holder.context).showOptionsDialog();
        blank();
    }

}
