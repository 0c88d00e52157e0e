/*
 * Each frame of the progress animator copies its integer value into the owner's currentProgress
 * and progress bar. AnimationListener later reads currentProgress to tell whether 100 was reached.
 */
package app.webview;

import android.animation.ValueAnimator;
import android.widget.ProgressBar;

/** Moves the page's progress with its animation: kind 0 for WebViewConfigurator, 1 for WebViewController. */
public final class AnimationUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    public final int kind;
    public final Object holder;

    public AnimationUpdateListener(int kind, Object holder) {
        this.kind = kind;
        this.holder = holder;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The animator must produce Integer values, or this cast throws.
        int progress = (Integer) animation.getAnimatedValue();
        ProgressBar progressBar;
        // Kind 0 means the holder is a WebViewConfigurator, and any other kind means a
        // WebViewController.
        if (kind == 0) {
            WebViewConfigurator configurator = (WebViewConfigurator) holder;
            configurator.currentProgress = progress;
            progressBar = configurator.progressBar;
        } else {
            WebViewController controller = (WebViewController) holder;
            controller.currentProgress = progress;
            progressBar = controller.progressBar;
        }
        progressBar.setProgress(progress);
    }
}
