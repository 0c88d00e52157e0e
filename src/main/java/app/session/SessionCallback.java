package app.session;

/** A callback of a session, known by its id. */
public class SessionCallback {

    public final int id;

    public SessionCallback(int id) {
        this.id = id;
    }
}
