package probe;

/** The web pages' text zoom in percent, as kept in the preferences. */
public final class ColorProbe {

    public static int textZoom = 100;
}
