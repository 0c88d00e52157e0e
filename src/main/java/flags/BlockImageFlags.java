package flags;

/** How the web views block network images; read when they are set up. */
public final class BlockImageFlags {

    public static int mode;
}
