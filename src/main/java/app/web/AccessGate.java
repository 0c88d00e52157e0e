package app.web;

import app.bootstrap.BrowserActivity;

/** Holds the screen that a link goes to (TaskRunnable kind 9). */
public final class AccessGate {

    public final BrowserActivity host;

    public AccessGate(BrowserActivity host) {
        this.host = host;
    }
}
