package config;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.FileOutputStream;
import java.io.IOException;

/** The app's settings. */
public final class AppConfig {

    /** When set, fullscreen video is refused. */
    public static boolean customViewDisabled = false;
    /** The orientation that the screen returns to when fullscreen video ends. */
    public static String orientation = "portrait";
    /** Whether the window stays fullscreen when fullscreen video ends. */
    public static boolean fullscreen = false;
    public static boolean showPopupOnCustomView = true;
    public static SharedPreferences prefs;
    /** The user agent; empty keeps the engine's own. */
    public static String userAgent = "";
    public static boolean cacheEnabled = true;
    /** Whether a long press on an image opens its menu. */
    public static boolean menuEnabled = true;
    /** Picks the engine: X5 when set, else the system web view. */
    public static boolean x5Engine = false;

    public static void prepare(Activity activity) {
        if (prefs == null) {
            prefs = activity.getApplicationContext().getSharedPreferences("", Context.MODE_MULTI_PROCESS);
        }
    }

    /** Decodes the Base64 data and writes its bytes to the path. */
    public static void writeBase64File(String base64, String path) throws IOException {
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(Base64.decode(base64, Base64.DEFAULT));
        }
    }
}
