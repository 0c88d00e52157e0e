package app.bootstrap.main.view;

import android.content.Context;

/** The web view of the system engine. */
public class BrowserWebView extends android.webkit.WebView {

    public BrowserWebView(Context context) {
        super(context);
    }
}
