package app.session;

import java.util.HashSet;

/** The ids of the session's callbacks, and the holder of the dispatcher that calls them. */
public final class Session {

    public final Holder holder = new Holder();
    public final HashSet<Integer> sessions = new HashSet<>();

    public static final class Holder {
        public SessionDispatcher dispatcher = new SessionDispatcher();
    }
}
