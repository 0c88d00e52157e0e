package app.bootstrap;

/**
 * Stand-in for the app's string decoder. The app hides its own strings; they stay hidden here, so
 * decode hands its argument back unchanged.
 */
public final class StringDecoder {

    public static String decode(String s) {
        return s;
    }
}
