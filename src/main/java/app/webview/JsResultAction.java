package app.webview;

import android.content.DialogInterface;
import android.webkit.JsResult;

/** A button of a page's alert or confirm dialog (system engine): odd kinds confirm, even kinds cancel. */
public final class JsResultAction implements DialogInterface.OnClickListener {

    public final JsResult result;
    public final int kind;

    public JsResultAction(JsResult result, int kind) {
        this.result = result;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (kind % 2 == 1) {
            result.confirm();
        } else {
            result.cancel();
        }
    }
}
