package app.webview2;

/** An analytics event, known by its code. */
public final class AnalyticsEvent {

    public final int code;

    public AnalyticsEvent(int code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "AnalyticsEvent " + code;
    }
}
