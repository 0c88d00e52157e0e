package app.dialog;

import android.app.Activity;

/** Holds the screen that a link goes to (TaskRunnable kind 8). */
public final class FontCallbackHolder {

    public final Activity activity;

    public FontCallbackHolder(Activity activity) {
        this.activity = activity;
    }
}
