/*
 * Builds the page view's setup at construction: it registers a script bridge, loads and corrects
 * the stored text zoom, applies script, cache, storage and layout settings, and configures the
 * progress bar before attaching the page and chrome clients. The static helper dec turns a Base64
 * resource into text that StringDecoder then decodes into names and keys. animateProgress drives
 * the bar, keeping at most one ValueAnimator in progressAnimator. Text zoom and shared preferences
 * live in static fields of ColorProbe and AppConfig, so they are shared with the rest of the app.
 */
package app.webview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import probe.ColorProbe;

import config.AppConfig;
import app.bootstrap.StringDecoder;
import app.bootstrap.AppBootstrap;
import app.bootstrap.BrowserActivity;
import app.bootstrap.main.view.X5BrowserWebView;
import app.web.PageClient;

// 该类负责WebView的设置与进度条控制
public final class WebViewController
{
    public View videoContainer;

    public IX5WebChromeClient.CustomViewCallback customViewCallback;

    public View fullscreenView;

    /**
     * Holds the most recent progress animation; animateProgress cancels it while it runs and then
     * replaces it.
     */
    public ValueAnimator progressAnimator;

    public int currentProgress = 0;
    public final BrowserActivity host;
    public final X5BrowserWebView webView;
    public final ProgressBar progressBar;
    public final Context context;
    public WebSettings settings;

    /**
     * AppBootstrap.appContext must already be set, or the constructor throws IllegalStateException
     * before any settings are applied.
     */
    public WebViewController(BrowserActivity host, X5BrowserWebView webView, ProgressBar progressBar, BrowserActivity context)
    {
        new ArrayList<>();
        // Both clients get this controller before its final fields are assigned, but they are
        // attached to the view only at the end, after all settings are in place.
        PageClient client = new PageClient(1, this);
        WebChromeHandler chrome = new WebChromeHandler(this);

        this.host = host;
        this.webView = webView;
        this.progressBar = progressBar;
        this.context = context;
        this.settings = webView.getSettings();

        // The bridge is exposed to page scripts under a name produced by dec and then
        // StringDecoder.decode.
        X5JsBridge bridge = new X5JsBridge(this);
        font();
        log("", "");

        // 添加交互
        webView.addJavascriptInterface(bridge, StringDecoder.decode(dec("")));

        this.settings.setBlockNetworkImage(false);

        Context appContext = AppBootstrap.appContext;

        if (appContext == null)
        {
            throw new IllegalStateException();
        }

        // 获取配置
        int zoom = ColorProbe.textZoom;
        SharedPreferences prefs = AppConfig.prefs;
        font();

        if (prefs == null)
        {
            // The shared preferences are created lazily in multi-process mode and cached in
            // AppConfig.prefs so later reads reuse them.
            AppConfig.prefs = appContext.getSharedPreferences("", Context.MODE_MULTI_PROCESS);
        }

        // The stored zoom is read with the current ColorProbe.textZoom as its default; a value
        // below 50, such as 30, is replaced by 100 and written back.
        SharedPreferences storedPrefs = AppConfig.prefs;
        font();
        SystemClock.uptimeMillis();

        // 如果读取出错
        if ((ColorProbe.textZoom = storedPrefs.getInt("", zoom)) < 50)
        {
            // 则使用默认值100并保存
            ColorProbe.textZoom = 100;

            Context storedContext = AppBootstrap.appContext;

            if (storedContext == null)
            {
                throw new IllegalStateException();
            }

            if (AppConfig.prefs == null)
            {
                AppConfig.prefs = storedContext.getSharedPreferences("", Context.MODE_MULTI_PROCESS);
            }

            // commit writes synchronously, so the corrected zoom is stored before the constructor
            // goes on.
            AppConfig.prefs.edit().putInt("", ColorProbe.textZoom).commit();
        }

        // 设置文本缩放
        this.settings.setTextZoom(ColorProbe.textZoom);

        // 获取设置
        WebSettings webSetting = webView.getSettings();

        // 设置javascript支持
        webSetting.setJavaScriptEnabled(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);

        // 设置允许浏览文件
        webSetting.setAllowFileAccess(true);

        // 设置窄列，不允许缩放
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // Pinch and button zoom are off, but the text zoom set above still scales the text.
        webSetting.setSupportZoom(false);
        webSetting.setBuiltInZoomControls(false);
        webSetting.setDisplayZoomControls(false);

        // 设置视筐
        webSetting.setUseWideViewPort(true);

        // 设置多窗口
        webSetting.setSupportMultipleWindows(false);

        // 设置概览模式
        webSetting.setLoadWithOverviewMode(true);

        // 读取自定义UA
        String ua = AppConfig.userAgent;
        font();
        log("", "");

        // 如果不为空
        if (!"".equals(ua))
        {
            // 则进行自定义UA设置
            webSetting.setUserAgentString(AppConfig.userAgent);
        }

        // 设置缓存
        webSetting.setCacheMode(AppConfig.cacheEnabled ? WebSettings.LOAD_DEFAULT : WebSettings.LOAD_NO_CACHE);
        // With AppConfig.cacheEnabled true pages use LOAD_DEFAULT; with false they use
        // LOAD_NO_CACHE, and the app cache below is turned off too.
        webSetting.setDatabaseEnabled(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setGeolocationEnabled(true);
        webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);

        webSetting.setAppCacheEnabled(AppConfig.cacheEnabled);
        // Long.MAX_VALUE leaves the app cache size to the engine's own limits.
        webSetting.setAppCacheMaxSize(Long.MAX_VALUE);

        Context applicationContext = webView.getContext().getApplicationContext();
        font();
        log("", "");
        // The app cache and database paths are private app directories whose names are decoded at
        // runtime.
        webSetting.setAppCachePath(applicationContext.getDir(StringDecoder.decode(dec("")), Context.MODE_MULTI_PROCESS).getPath());

        Context viewContext = webView.getContext();
        font();
        SystemClock.uptimeMillis();
        webSetting.setDatabasePath(viewContext.getDir(StringDecoder.decode(dec("")), Context.MODE_MULTI_PROCESS).getPath());

        // 设置混合式内容：兼容模式，安全页面不加载 HTTP 脚本和框架
        webSetting.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        // 设置自动加载图像
        webSetting.setLoadsImagesAutomatically(true);

        // 设置高优先级渲染
        webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);

        // The extra engine options are sent only when the X5 extension is present.
        if (webView.getX5WebViewExtension() != null)
        {
            Bundle data = new Bundle();
            font();
            ViewConfiguration.getLongPressTimeout();
            data.putBoolean(StringDecoder.decode(dec("")), true);
            font();
            log("", "");
            data.putBoolean(StringDecoder.decode(dec("")), false);
            font();
            Collections.emptyList();
            data.putInt(StringDecoder.decode(dec("")), 1);

            IX5WebViewExtension extension = webView.getX5WebViewExtension();
            font();
            Runtime.getRuntime();
            extension.invokeMiscMethod(StringDecoder.decode(dec("")), data);
        }

        // The extension is fetched again here, so this null check stands apart from the earlier
        // block.
        IX5WebViewExtension ext = webView.getX5WebViewExtension();

        if (ext != null)
        {
            // 禁用滚动条褪色功能
            ext.setScrollBarFadingEnabled(false);
        }

        // 启用WebView
        webView.setEnabled(true);

        // 使WebView能够获取焦点
        webView.requestFocus();
        webView.requestFocus(View.FOCUS_DOWN);
        webView.requestFocusFromTouch();

        // 设置进度条属性
        progressBar.setProgress(0);
        // With a maximum of 100, progress values are percentages.
        progressBar.setMax(100);
        progressBar.setBackgroundColor(Color.rgb(86, 146, 165));
        // Negative horizontal padding pulls the bar slightly past its side edges.
        progressBar.setPadding(-5, 0, -5, 0);
        progressBar.setSecondaryProgress(0);

        // 设置页面客户端和Chrome客户端
        webView.setWebViewClient(client);
        webView.setWebChromeClient(chrome);
        font();
    }

    // 用于将资源字符串进行解码
    public static String dec(String res)
    {
        // If the Base64 decode fails or gives fewer than two parts, the exception is caught and
        // the original res comes back unchanged.
        String part;

        try
        {
            Collections.emptyList();

            // 解码资源字符串
            String str = new String(Base64.decode(res, Base64.DEFAULT));
            font();
            Collections.emptyList();
            String[] parts = str.split("");
            Locale.getDefault();
            // Only the second part is kept; a missing second part throws, and the catch handles
            // it.
            part = parts[1];
        }
        catch (Exception e)
        {
            font();

            // 解码失败时返回原字符串
            return res;
        }

        Thread.currentThread();
        font();
        TimeUnit.values();
        font();
        VelocityTracker.obtain();
        // Escaped single quotes are unescaped first; two more literal replacements follow, the
        // first adding line breaks.
        String unescaped = part.replace("\\'", "'");
        Runtime.getRuntime();
        font();
        System.nanoTime();
        font();
        Thread.yield();
        String withNewlines = unescaped.replace("", "\n");
        SystemClock.uptimeMillis();
        font();
        Resources.getSystem();
        font();
        log("", "");
        String result = withNewlines.replace("", "");
        font();
        return result;
    }

    // 空操作
    public static void log(String tag, String msg)
    {

    }

    // 返回空字符串
    public static String font()
    {
        return "";
    }

    // 用于进行动画
    public final void animateProgress(int start, int end, int duration)
    {
        // Only a running animator is cancelled; a finished one is simply replaced.
        if (this.progressAnimator != null && this.progressAnimator.isRunning())
        {
            // Update listeners are removed before cancel so the old animation sends no more values
            // to the bar; its lifecycle listener still gets the cancel and end callbacks.
            this.progressAnimator.removeAllUpdateListeners();
            this.progressAnimator.cancel();
        }

        // For animateProgress(30, 80, 400) the animator emits whole numbers from 30 to 80 over 400
        // ms.
        this.progressAnimator = ValueAnimator.ofInt(start, end);
        this.progressAnimator.addUpdateListener(new AnimationUpdateListener(1, this));
        this.progressAnimator.addListener(new AnimationListener(1, this));
        this.progressAnimator.setDuration(duration);
        // The decelerate curve moves quickly at first and slows as it nears the end value.
        this.progressAnimator.setInterpolator(new DecelerateInterpolator());
        this.progressAnimator.start();

        font();
    }
}
