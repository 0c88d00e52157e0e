package app.bus;

import android.util.Log;

/**
 * Stand-in for the app's analytics sink, which is a service that can't be had here: it logs each
 * event that is posted to it.
 */
public final class EventBus {

    public static final String TAG = "EventBus";
    private static final EventBus INSTANCE = new EventBus();

    public static EventBus getInstance() {
        return INSTANCE;
    }

    public void post(Object event) {
        Log.i(TAG, String.valueOf(event));
    }
}
