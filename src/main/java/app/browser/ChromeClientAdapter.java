package app.browser;

import android.view.View;

import app.ui.Anchor;

/** The state that TaskRunnable kind 0 reads and records: its anchor, container, shown popup and pending task. */
public final class ChromeClientAdapter {

    public Anchor anchor;
    public View container;
    public Popup popup;
    public Runnable pending;
}
