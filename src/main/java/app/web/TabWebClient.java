package app.web;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.webview.WebViewConfigurator;

/** The system engine's page client: a page start shows the progress bar and runs it towards 95. */
public final class TabWebClient extends WebViewClient {

    public final int kind;
    public final WebViewConfigurator configurator;

    public TabWebClient(int kind, WebViewConfigurator configurator) {
        this.kind = kind;
        this.configurator = configurator;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        configurator.progressBar.setVisibility(View.VISIBLE);
        configurator.animateProgress(0, 95, PageClient.START_MILLIS);
    }
}
