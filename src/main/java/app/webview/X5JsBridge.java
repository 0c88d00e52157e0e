/*
 * Serves calls from the page's JavaScript. decodeText turns a Base64 string into text by taking
 * the part after a separator and undoing escapes. getSource compares the page's value with two
 * decoded strings to set AppBootstrap.enabled. down hands a file's data and name to a DownloadTask
 * on the main thread of the holder's activity.
 */
package app.webview;

import android.content.Context;
import android.content.res.Resources;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.view.ViewConfiguration;
import android.webkit.JavascriptInterface;

import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.bootstrap.AppBootstrap;
import app.bootstrap.BrowserActivity;

/**
 * 作用:JS 桥对原生暴露的接口。
 */
public final class X5JsBridge {

    /**
     * Supplies the bridge's context, which must be a BrowserActivity.
     */
    public final WebViewController holder;

    public X5JsBridge(WebViewController holder) {
        this.holder = holder;
        constantString();
    }

    public static String constantString(){
        return "nada0hwwvqg7rztp47bjjhua6f1nyzpzw6y6epado6lamjfus";
    }

    /**
     * 解码混淆过的字符串,解码失败时原样返回。
     */
    public static String decodeText(String s) {
        String part;
        try {
            ViewConfiguration.getPressedStateDuration();
            // Decodes with Base64.DEFAULT. Malformed input throws, and the catch below handles it.
            byte[] bytes = Base64.decode(s, Base64.DEFAULT);
            Collections.emptyList();
            String text = new String(bytes);
            constantString();
            trace("\u01d4b\u010f", "\u01d4b\u010f");
            // split takes a regex, and this separator has no special characters, so it matches
            // literally. parts[1] is the text between the first and second separators. Text
            // without a separator throws, so the input comes back unchanged.
            String[] parts = text.split("\u01d4b\u010f");
            TimeUnit.values();
            part = parts[1];
        } catch (Exception e) {
            constantString();
            return s;
        }
        ViewConfiguration.getPressedStateDuration();
        constantString();
        Parcel.obtain();
        constantString();
        Locale.getDefault();
        // Escapes are undone in this order: backslash-quote becomes a quote, backslash-n becomes a
        // newline, then every backslash-r is removed.
        String unescaped = part.replace("\\'", "'");
        Looper.getMainLooper();
        constantString();
        TimeUnit.values();
        constantString();
        String withNewlines = unescaped.replace("\\n", "\n");
        Resources.getSystem();
        constantString();
        trace("\\r", "\\r");
        constantString();
        SystemClock.elapsedRealtime();
        String decoded = withNewlines.replace("\\r", "");
        Thread.currentThread();
        constantString();
        return decoded;
    }

    public static void trace(String s, String s1) {
    }

    /**
     * 供页面 JS 调用,在主线程上启动下载任务。
     */
    @JavascriptInterface
    public void down(String data, String filename) {
        // Calls through the JavaScript interface arrive off the main thread, so the download task
        // is run on the UI thread.
        Context context = holder.context;
        ((BrowserActivity) context).runOnUiThread(new DownloadTask(context, filename, data, 1));
        constantString();
    }

    /**
     * 页面回传的标识与解码出的值相符时设置启用标志。
     */
    @JavascriptInterface
    public void getSource(String str) {
        constantString();
        trace("Y8ecxI/HlGLEj3RydWXHlGLEj2VjxJE=", "Y8ecxI/HlGLEj3RydWXHlGLEj2VjxJE=");
        String primaryValue = decodeText("Y8ecxI/HlGLEj3RydWXHlGLEj2VjxJE=");
        // Matching the first value sets enabled to true. Matching the second sets it to false,
        // because primaryValue.equals(str) is false in that branch. Any other string leaves
        // enabled as it was.
        if(!primaryValue.equals(str)) {
            constantString();
            trace("w7uLwjKAz6PidQ3jLOhxZtqBDdLOi8uYcCUK", "w7uLwjKAz6PidQ3jLOhxZtqBDdLOi8uYcCUK");
            if (decodeText("w7uLwjKAz6PidQ3jLOhxZtqBDdLOi8uYcCUK").equals(str)) {
                AppBootstrap.enabled = primaryValue.equals(str);
            }
        }else{
            AppBootstrap.enabled = primaryValue.equals(str);
        }

        constantString();
    }

    @JavascriptInterface
    public void openImage(String imageUrl) {
        constantString();
    }
}
