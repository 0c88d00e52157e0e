/*
 * Lets the activity be tried by hand. main stores the URL and engine in system properties, runs
 * the show test through JUnitCore so that Robolectric sets up Android, and exits 0 only if the
 * test passed. show reads those properties back, starts BrowserActivity and lets the main looper
 * settle. It then prints the engine's view class, the loaded URL, the address bar, the bottom bar
 * and the three action buttons' states.
 */
package app;

import android.widget.Button;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.bootstrap.BrowserActivity;

import static org.robolectric.Shadows.shadowOf;

/** The start: runs BrowserActivity under Robolectric on a URL and prints what its screen shows. */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /** Arguments: the URL, then x5 or system (the engine). */
    public static void main(String[] args) {
        // System properties carry the arguments because JUnitCore builds the test class itself and
        // passes nothing to it.
        System.setProperty("start.url", args[0]);
        System.setProperty("start.engine", args.length > 1 ? args[1] : "system");
        Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void show() {
        boolean x5 = "x5".equals(System.getProperty("start.engine"));
        BrowserActivity activity = BrowserActivityTest.start(System.getProperty("start.url"), x5);
        ShadowLooper.idleMainLooper();
        System.out.println("engine: " + (x5 ? "X5" : "system") + " (" + activity.currentView.getClass().getName() + ")");
        // The X5 view reports its own URL; the system view's last loaded URL comes from its
        // shadow.
        System.out.println("loaded URL: " + (x5 ? activity.x5WebView.getUrl() : shadowOf(activity.systemWebView).getLastLoadedUrl()));
        System.out.println("address bar: \"" + activity.addressInput.getText() + "\"");
        System.out.println("bottom bar: " + (activity.bottomBar.isShown() ? "shown" : "hidden"));
        for (Button button : new Button[]{activity.actionButton1, activity.actionButton2, activity.actionButton3}) {
            System.out.println("  button \"" + button.getText() + "\": " + (button.isEnabled() ? "enabled" : "disabled"));
        }
    }
}
