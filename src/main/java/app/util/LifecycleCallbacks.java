/*
 * Follows one object through activity lifecycle callbacks and reacts only to destruction. When
 * that activity is destroyed, target is cleared so the reference does not outlive it.
 */
package app.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/** Activity lifecycle callbacks that follow one target; the target is dropped when it is destroyed. */
public final class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    public Object target;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Compared by identity. Another activity's destruction leaves target alone, and every
        // other lifecycle event does nothing.
        if (activity == target) {
            target = null;
        }
    }
}
