/*
 * Receives a download's callbacks in the order onStart, onProgress, then onComplete or onError.
 * onStart creates the dialog that the later calls update and dismiss, so it must come first.
 */
package app.web;

import android.app.ProgressDialog;

import java.io.File;

import app.bootstrap.BrowserActivity;
import app.browser.ActionClickListener;
import download.DownloadInfo;
import download.DownloadListener;
import ueze.zrck.R;
import util.Toaster;

/** Shows a download's progress in a dialog; at the end, where the file was saved, or the error. */
public final class ProgressDialogListener implements DownloadListener {

    public final ActionClickListener clickListener;
    public final BrowserActivity activity;
    public ProgressDialog dialog;

    public ProgressDialogListener(ActionClickListener clickListener) {
        this.clickListener = clickListener;
        // The click listener's source must be the BrowserActivity, or this cast throws.
        this.activity = (BrowserActivity) clickListener.source;
    }

    @Override
    public void onStart(DownloadInfo download) {
        dialog = new ProgressDialog(activity);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setMax(100);
        dialog.setMessage(download.url);
        dialog.show();
    }

    @Override
    public void onProgress(DownloadInfo download, long soFar, long total) {
        // A total of zero or less leaves the bar where it is, which avoids dividing by zero. The
        // multiplication comes before the division, so 512 of 2048 bytes gives 512 * 100 / 2048 =
        // 25.
        if (total > 0) {
            dialog.setProgress((int) (soFar * 100 / total));
        }
    }

    @Override
    public void onComplete(DownloadInfo download, File file) {
        // Both endings dismiss the dialog, report by toast and reset the bottom bar's buttons.
        dialog.dismiss();
        Toaster.show(activity, String.format(activity.getString(R.string.download_saved_format), file.getPath()));
        activity.showDownloadStopped();
    }

    @Override
    public void onError(DownloadInfo download, Exception error) {
        dialog.dismiss();
        Toaster.show(activity, String.valueOf(error));
        activity.showDownloadStopped();
    }
}
