/*
 * A mutable holder that DialogBuilder.create reads when it runs, so changes made after create have
 * no effect. Only the context is fixed at construction.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;

/** What a dialog from DialogBuilder shows. */
public final class DialogParams {

    public final Context context;
    public CharSequence title;
    public CharSequence message;
    public CharSequence positiveText;
    public DialogInterface.OnClickListener positiveListener;
    public DialogInterface.OnClickListener negativeListener;

    public DialogParams(Context context) {
        this.context = context;
    }
}
