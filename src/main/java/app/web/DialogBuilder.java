/*
 * Its fields are set directly and read once, when show builds the dialog.
 */
package app.web;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/** Builds and shows a dialog with a title, a message and two buttons; Back answers as the negative button. */
public final class DialogBuilder {

    public final Context context;
    public String title;
    public String message;
    public String positiveText;
    public DialogInterface.OnClickListener positiveListener;
    public String negativeText;
    public DialogInterface.OnClickListener negativeListener;

    public DialogBuilder(Context context) {
        this.context = context;
    }

    /**
     * Builds and shows the dialog in one step and returns it. Fields changed afterwards have no
     * effect on that dialog.
     */
    public AlertDialog show() {
        return new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(positiveText, positiveListener)
                .setNegativeButton(negativeText, negativeListener)
                .setOnCancelListener(dialog -> {
                    // A cancel, such as Back, calls the negative listener with BUTTON_NEGATIVE, so
                    // callers handle cancel and the negative button on one path. Without a
                    // listener, a cancel just closes the dialog.
                    if (negativeListener != null) {
                        negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                })
                .show();
    }
}
