package app.bootstrap.main.view;

import android.content.Context;

/** The web view of the X5 engine. */
public class X5BrowserWebView extends com.tencent.smtt.sdk.WebView {

    public X5BrowserWebView(Context context) {
        super(context);
    }
}
