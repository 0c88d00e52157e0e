/*
 * Sets up a `BrowserWebView` once, entirely in the constructor. It exposes a JavaScript bridge,
 * restores the text zoom from shared preferences, enables scripts, storage and geolocation, and
 * picks the cache mode from `AppConfig`. It then styles the progress bar and only afterwards
 * installs the page and chrome clients. The public fields carry fullscreen-video and progress
 * state for the clients constructed with this object. `animateProgress` replaces any running
 * progress animation with a new one.
 */
package app.webview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

import app.web.TabWebClient;

import probe.ColorProbe;

import config.AppConfig;

import app.bootstrap.StringDecoder;
import app.bootstrap.AppBootstrap;
import app.bootstrap.BrowserActivity;
import app.bootstrap.main.view.BrowserWebView;

/**
 * 集中配置 WebView 的 webSettings、进度条和客户端。
 */
public final class WebViewConfigurator {

    public View fullscreenView;
    public WebChromeClient.CustomViewCallback customViewCallback;
    public View videoContainer;
    /**
     * Kept so a new animation can cancel the one still running.
     */
    public ValueAnimator progressAnimator;
    public int currentProgress = 0;
    public final BrowserActivity host;
    public final BrowserWebView webView;
    public final ProgressBar progressBar;
    public final Context context;
    /**
     * Not final: the constructor fetches the settings a second time before applying most options.
     */
    public WebSettings webSettings;

    public WebViewConfigurator(BrowserActivity host, BrowserWebView webView,
                               ProgressBar progressBar, BrowserActivity context) {
        new ArrayList<>();
        // Both clients receive this object before any field is assigned, so a field they read
        // during their own construction would still be null or zero.
        TabWebClient webClient = new TabWebClient(1, this);
        ChromeClient chromeClient = new ChromeClient(this);
        this.host = host;
        this.webView = webView;
        this.progressBar = progressBar;
        this.context = context;
        this.webSettings = webView.getSettings();

        JsBridge jsBridge = new JsBridge(this);
        blank();
        System.currentTimeMillis();
        // The bridge object is visible to page scripts under the decoded name, from the next page
        // load on.
        webView.addJavascriptInterface(jsBridge, StringDecoder.decode(decodeText("")));

        webSettings.setBlockNetworkImage(false);

        // 从偏好设置读取文字缩放,过小时重置为 100 并写回
        Context appContext = AppBootstrap.appContext;
        // Bootstrap must have set the application context before any WebView is configured;
        // otherwise construction fails here.
        if (appContext == null) {
            throw new IllegalStateException();
        }
        int savedZoom = ColorProbe.textZoom;
        SharedPreferences prefs = AppConfig.prefs;
        blank();
        trace("", "");
        if (prefs == null) {
            // Preferences are opened once and cached in `AppConfig.prefs` for later calls.
            AppConfig.prefs = appContext.getSharedPreferences("", Context.MODE_MULTI_PROCESS);
        }
        SharedPreferences currentPrefs = AppConfig.prefs;
        blank();
        trace("", "");
        // The stored zoom defaults to the current value. Anything below 50 is reset to 100 and
        // written back: a stored 30 becomes 100, while 80 is kept as is.
        if ((ColorProbe.textZoom = currentPrefs.getInt("", savedZoom)) < 50) {
            ColorProbe.textZoom = 100;
            Context zoomContext = AppBootstrap.appContext;
            if (zoomContext == null) {
                throw new IllegalStateException();
            }
            if (AppConfig.prefs == null) {
                AppConfig.prefs = zoomContext.getSharedPreferences("", Context.MODE_MULTI_PROCESS);
            }
            // `commit()` writes synchronously, so the corrected zoom is on disk before setup
            // continues.
            AppConfig.prefs.edit().putInt("", ColorProbe.textZoom).commit();
        }
        webSettings.setTextZoom(ColorProbe.textZoom);

        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setLoadWithOverviewMode(true);
        String userAgent = AppConfig.userAgent;
        blank();
        trace("", "");
        // Only a non-empty configured agent replaces the WebView's default.
        if (!"".equals(userAgent)) {
            webSettings.setUserAgentString(AppConfig.userAgent);
        }
        int cacheMode;
        // With caching off, every load bypasses the cache via `LOAD_NO_CACHE`; otherwise the
        // default policy applies.
        if (AppConfig.cacheEnabled) {
            webView.getContext();
            cacheMode = WebSettings.LOAD_DEFAULT;
        } else {
            cacheMode = WebSettings.LOAD_NO_CACHE;
        }
        webSettings.setCacheMode(cacheMode);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        Context applicationContext = webView.getContext().getApplicationContext();
        blank();
        Looper.getMainLooper();
        applicationContext.getDir(StringDecoder.decode(decodeText("")), Context.MODE_MULTI_PROCESS).getPath();
        Context webContext = webView.getContext();
        blank();
        SystemClock.elapsedRealtime();
        // `getDir` creates the directory if it does not exist, and its path becomes the database
        // location.
        webSettings.setDatabasePath(webContext.getDir(StringDecoder.decode(decodeText("")), Context.MODE_MULTI_PROCESS).getPath());

        // Compatibility mode lets some insecure content load on secure pages instead of blocking
        // all of it.
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        // Focus is requested in several ways so the page can take keyboard input as soon as it
        // loads.
        webView.setEnabled(true);
        webView.requestFocus();
        webView.requestFocus(View.FOCUS_DOWN);
        webView.requestFocusFromTouch();

        progressBar.setProgress(0);
        // A range of 0 to 100 matches the progress values the WebView reports.
        progressBar.setMax(100);
        progressBar.setBackgroundColor(Color.rgb(0x56, 0x92, 0xA5));
        progressBar.setPadding(-5, 0, -5, 0);
        progressBar.setSecondaryProgress(0);

        // The clients are installed last, after every setting above has been applied.
        webView.setWebViewClient(webClient);
        webView.setWebChromeClient(chromeClient);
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
            System.nanoTime();
            // Input that is not valid Base64 throws here, and the catch returns it unchanged.
            byte[] bytes = Base64.decode(s, Base64.DEFAULT);
            String text = new String(bytes);
            blank();
            Collections.emptyList();
            String[] parts = text.split("");
            Locale.getDefault();
            // Decoded text yielding fewer than two elements throws here, and the input is returned
            // as it came.
            part = parts[1];
        } catch (Exception e) {
            blank();
            return s;
        }
        Collections.emptyList();
        blank();
        trace("\\'", "\\'");
        blank();
        trace("'", "'");
        String unescaped = part.replace("\\'", "'");
        SystemClock.elapsedRealtime();
        blank();
        trace("", "");
        blank();
        trace("\n", "\n");
        String withNewlines = unescaped.replace("", "\n");
        Runtime.getRuntime();
        blank();
        Runtime.getRuntime();
        blank();
        trace("", "");
        String decoded = withNewlines.replace("", "");
        Calendar.getInstance();
        blank();
        return decoded;
    }

    public static String blank() {
        final String s = "";
        return s;
    }

    public final void animateProgress(int startProgress, int endProgress, int duration) {
        // Only the update listeners are removed before cancelling. The old `AnimationListener`
        // therefore still receives its cancel and end callbacks, while no stale value is pushed.
        if (progressAnimator != null && progressAnimator.isRunning()) {
            progressAnimator.removeAllUpdateListeners();
            progressAnimator.cancel();
        }
        // Animates integers from start to end over `duration` milliseconds, slowing near the end;
        // for example, 96 to 100 over 100 ms.
        progressAnimator = ValueAnimator.ofInt(startProgress, endProgress);
        progressAnimator.addUpdateListener(new AnimationUpdateListener(0, this));
        progressAnimator.addListener(new AnimationListener(0, this));
        progressAnimator.setDuration(duration);
        progressAnimator.setInterpolator(new DecelerateInterpolator());
        progressAnimator.start();
        blank();
    }
}
