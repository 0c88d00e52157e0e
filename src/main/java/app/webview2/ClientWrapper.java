package app.webview2;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.LinkedList;

import androidx.fragment.app.u_2;
import app.bus.LoadResult;

/** Keeps the fragments registered under each key, and the load results waiting to be posted. */
public final class ClientWrapper {

    public final HashMap<String, LinkedList<u_2>> handlers;
    public final ArrayDeque<LoadResult> results = new ArrayDeque<>();

    public ClientWrapper(int capacity) {
        handlers = new HashMap<>(capacity);
    }

    public static void register(LinkedList<u_2> handlers, u_2 fragment) {
        handlers.add(fragment);
    }

    /** The oldest waiting result, or null when there is none. */
    public LoadResult pollResult() {
        return results.poll();
    }
}
