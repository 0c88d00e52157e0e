/*
 * Handles a pick in the system engine's image menu by dismissing the dialog and passing the item
 * index and the hit's URL to choose, the same static method that ImageChoiceListener calls for the
 * X5 engine, so both menus share one set of actions.
 */
package app.webview2;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.webkit.WebView;

import java.io.File;

import app.bootstrap.BrowserActivity;
import app.browser.TaskRunnable;
import download.DownloadInfo;
import download.DownloadListener;
import ueze.zrck.R;

/** The image menu of the system engine; its items act on the image's URL. */
public final class LinkChoiceListener implements DialogInterface.OnClickListener {

    public final ContextMenuLongClickListener owner;
    public final WebView.HitTestResult hit;

    public LinkChoiceListener(ContextMenuLongClickListener owner, WebView.HitTestResult hit) {
        this.owner = owner;
        this.hit = hit;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        choose((BrowserActivity) owner.activity, which, hit.getExtra());
    }

    /** The menu's items, for both engines: 0 saves the image, 1 shares its link, 2 copies it, 3 opens it. */
    public static void choose(BrowserActivity activity, int which, String url) {
        // Indexes 0, 1 and 2 are matched exactly; any other index, 3 or not, falls through to
        // loading the URL in the activity.
        if (which == 0) {
            DownloadInfo download = new DownloadInfo(url);
            download.path = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath();
            // The path names a folder, so the file name inside it comes from the download;
            // ImageMenuTest expects the name from the URL, such as catfalse.gif, to be kept.
            download.pathIsDirectory = true;
            download.listener = new DownloadListener() {
                @Override
                public void onComplete(DownloadInfo info, File file) {
                    // runOnUiThread moves the follow-up task, code 12 with the saved file, onto
                    // the main thread whichever thread reports completion.
                    activity.runOnUiThread(new TaskRunnable(file, 12, activity));
                }

                @Override
                public void onError(DownloadInfo info, Exception error) {
                    AppHelper.showToast(activity, String.valueOf(error));
                }
            };
            download.start();
        } else if (which == 1) {
            Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, url);
            activity.startActivity(Intent.createChooser(share, activity.getString(R.string.share_link)));
        } else if (which == 2) {
            // The URL is both the clip's label and its text.
            activity.getSystemService(ClipboardManager.class).setPrimaryClip(ClipData.newPlainText(url, url));
        } else {
            activity.loadUrl(url);
        }
    }
}
