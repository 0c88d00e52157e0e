package app.browser;

import android.view.View;
import android.view.Window;

/** A toolbar, its title and the window callback that its menu item goes to. */
public final class ToolbarWrapper {

    public final View toolbar;
    public CharSequence title;
    public Window.Callback windowCallback;
    public boolean menuReady;

    public ToolbarWrapper(View toolbar, CharSequence title) {
        this.toolbar = toolbar;
        this.title = title;
    }
}
