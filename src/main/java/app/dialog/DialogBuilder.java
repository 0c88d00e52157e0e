/*
 * Collects dialog settings in a DialogParams and turns them into an AlertDialog. Callers fill
 * params directly, set the negative listener through the chained setter, and then call create.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import ueze.zrck.R;

/** Builds a dialog from its params; the negative button reads "Cancel". */
public final class DialogBuilder {

    /**
     * Title, message and positive button come from these fields, which are read only when create
     * runs.
     */
    public final DialogParams params;

    public DialogBuilder(Context context) {
        params = new DialogParams(context);
    }

    public DialogBuilder setNegativeButton(DialogInterface.OnClickListener listener) {
        params.negativeListener = listener;
        return this;
    }

    public AlertDialog create() {
        return new AlertDialog.Builder(params.context).setTitle(params.title).setMessage(params.message)
                .setPositiveButton(params.positiveText, params.positiveListener)
                .setNegativeButton(R.string.cancel, params.negativeListener)
                .create();
    }
}
