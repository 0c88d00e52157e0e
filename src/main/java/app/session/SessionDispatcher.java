package app.session;

import java.util.ArrayList;

/** Holds the callbacks that a session calls. */
public final class SessionDispatcher {

    public final ArrayList<SessionCallback> callbacks = new ArrayList<>();

    public void unregister(SessionCallback callback) {
        callbacks.remove(callback);
    }
}
