package app.webview2;

import android.content.DialogInterface;

import com.tencent.smtt.sdk.WebView;

import app.bootstrap.BrowserActivity;

/** The image menu of the X5 engine; its items act on the image's URL as LinkChoiceListener's do. */
public final class ImageChoiceListener implements DialogInterface.OnClickListener {

    public final HitTestLongClickListener owner;
    public final WebView.HitTestResult hit;

    public ImageChoiceListener(HitTestLongClickListener owner, WebView.HitTestResult hit) {
        this.owner = owner;
        this.hit = hit;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        LinkChoiceListener.choose((BrowserActivity) owner.activity, which, hit.getExtra());
    }
}
