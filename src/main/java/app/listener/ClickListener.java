/*
 * Handles a button of the saved-image dialog through the TaskRunnable's two slots. primary must
 * hold the saved File and secondary a Context.
 */
package app.listener;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

import app.browser.TaskRunnable;

/** The buttons of the saved-image dialog: kind 1 opens the saved file, kind 0 closes the dialog. */
public final class ClickListener implements DialogInterface.OnClickListener {

    public final TaskRunnable task;
    public final int kind;

    public ClickListener(TaskRunnable task, int kind) {
        this.task = task;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (kind == 1) {
            // Opens the file through a file URI in any app that views images.
            Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile((File) task.primary), "image/*");
            ((Context) task.secondary).startActivity(view);
        }
        // Both kinds close the dialog after acting.
        dialog.dismiss();
    }
}
