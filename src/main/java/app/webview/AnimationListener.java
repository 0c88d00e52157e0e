package app.webview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.widget.ProgressBar;

/**
 * Ends the page's progress animation: kind 0 for WebViewConfigurator, 1 for WebViewController. At
 * 100 the bar is hidden and the progress starts again from 0 for the next page.
 */
public final class AnimationListener extends AnimatorListenerAdapter {

    public final int kind;
    public final Object holder;

    public AnimationListener(int kind, Object holder) {
        this.kind = kind;
        this.holder = holder;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        ProgressBar progressBar;
        if (kind == 0) {
            WebViewConfigurator configurator = (WebViewConfigurator) holder;
            if (configurator.currentProgress < 100) {
                return;
            }
            configurator.currentProgress = 0;
            progressBar = configurator.progressBar;
        } else {
            WebViewController controller = (WebViewController) holder;
            if (controller.currentProgress < 100) {
                return;
            }
            controller.currentProgress = 0;
            progressBar = controller.progressBar;
        }
        progressBar.setVisibility(View.GONE);
    }
}
