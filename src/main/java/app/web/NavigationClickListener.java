/*
 * Handles clicks on the bottom bar and picks its action by kind.
 */
package app.web;

import android.view.View;

import app.bootstrap.BrowserActivity;
import download.DownloadInfo;
import download.SessionStore;

/** The bottom bar's other buttons: kind 1 hides the bar, kind 2 pauses the running download. */
public final class NavigationClickListener implements View.OnClickListener {

    public final BrowserActivity activity;
    public final int kind;

    public NavigationClickListener(BrowserActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        // Kind 1 only hides the bar, and any other kind goes on to pause downloads.
        if (kind == 1) {
            activity.bottomBar.setVisibility(View.GONE);
            return;
        }
        // Pauses every download in the shared SessionStore, then resets the buttons so Download is
        // enabled again.
        for (DownloadInfo download : SessionStore.instance.downloads) {
            download.pause();
        }
        activity.showDownloadStopped();
    }
}
