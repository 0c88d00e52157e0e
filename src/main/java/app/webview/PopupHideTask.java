/*
 * Schedules its own dismissal. start posts this task to the main looper, and run closes the popup
 * when the delay ends.
 */
package app.webview;

import android.os.Handler;
import android.os.Looper;
import android.widget.PopupWindow;

/** Hides the popup shown over fullscreen video after a short delay. */
public final class PopupHideTask implements Runnable {

    /**
     * Three seconds pass between start and dismissal.
     */
    public static final long DELAY_MILLIS = 3000;
    public final PopupWindow popupWindow;

    public PopupHideTask(PopupWindow popupWindow) {
        this.popupWindow = popupWindow;
    }

    public void start() {
        new Handler(Looper.getMainLooper()).postDelayed(this, DELAY_MILLIS);
    }

    @Override
    public void run() {
        popupWindow.dismiss();
    }
}
