package androidx.activity;

import app.bootstrap.BrowserActivity;
import app.browser.TaskRunnable;
import app.dialog.FontCallbackHolder;

/** Loads a link in the web view when no other app took it: kind 10 for TaskRunnable kind 8, 11 for kind 9. */
public final class LoadLinkTask implements Runnable {

    public final int kind;
    public final Runnable task;

    public LoadLinkTask(int kind, Runnable task) {
        this.kind = kind;
        this.task = task;
    }

    @Override
    public void run() {
        TaskRunnable runnable = (TaskRunnable) task;
        BrowserActivity activity = kind == 10
                ? (BrowserActivity) ((FontCallbackHolder) runnable.primary).activity
                : ((app.web.AccessGate) runnable.primary).host;
        activity.loadUrl((String) runnable.secondary);
    }
}
