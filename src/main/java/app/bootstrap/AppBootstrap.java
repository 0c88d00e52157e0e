package app.bootstrap;

import android.app.Application;
import android.content.Context;

/** The application: keeps its context for the classes that have none of their own. */
public class AppBootstrap extends Application {

    public static Context appContext;
    /** Set by the page's JS bridge (getSource) and when a video goes fullscreen. */
    public static boolean enabled;
    public static boolean loaded;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
    }
}
