/*
 * Closes its dialog on any button click, whatever its kind or owner.
 */
package app.webview;

import android.content.DialogInterface;

/** A button that closes its dialog (kind 0). */
public final class DialogCancelListener implements DialogInterface.OnClickListener {

    public final int kind;
    public final Object owner;

    public DialogCancelListener(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
