package app.bus;

/** What a finished load posts to the event bus. */
public final class LoadResult {

    public final String url;

    public LoadResult(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "LoadResult " + url;
    }
}
