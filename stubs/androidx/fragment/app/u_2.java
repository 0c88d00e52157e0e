package androidx.fragment.app;

/** Stand-in for an androidx fragment class, which is not served here; the app only passes it on. */
public class u_2 {
}
