package app.web;

import android.graphics.Bitmap;
import android.view.View;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import app.webview.WebViewController;

/** The X5 engine's page client: a page start shows the progress bar and runs it towards 95. */
public final class PageClient extends WebViewClient {

    /** How long the progress takes from 0 to 95 while a page loads. */
    public static final int START_MILLIS = 3000;
    public final int kind;
    public final WebViewController controller;

    public PageClient(int kind, WebViewController controller) {
        this.kind = kind;
        this.controller = controller;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        controller.progressBar.setVisibility(View.VISIBLE);
        controller.animateProgress(0, 95, START_MILLIS);
    }
}
