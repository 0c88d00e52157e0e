package app.browser;

import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/** A popup that opens under a view. */
public final class Popup extends PopupWindow {

    /** The view that the popup opens under. */
    public View window;

    public Popup(View content) {
        super(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public boolean isVisible() {
        return isShowing();
    }

    /** Opens under the view, moved by x and y when useOffsets is set; this popup has no title to show. */
    public void showAt(int x, int y, boolean useOffsets, boolean showTitle) {
        showAsDropDown(window, useOffsets ? x : 0, useOffsets ? y : 0);
    }
}
