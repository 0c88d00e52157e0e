package app.ui;

/** A view's anchor, whose listener hears when the anchor is detached. */
public final class Anchor {

    public Listener listener;

    public interface Listener {
        void onDetach(Anchor anchor);
    }
}
