package app.util;

import java.lang.reflect.Method;

/** The stop methods that TaskRunnable kind 3 invokes, once they are looked up. */
public final class ReflectionCache {

    /** Takes (token, boolean, reason). */
    public static Method primaryMethod;
    /** Takes (token, boolean); used when primaryMethod is null. */
    public static Method fallbackMethod;
}
