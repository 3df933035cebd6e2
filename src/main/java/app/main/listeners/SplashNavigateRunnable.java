/*
 * When run, navigates the fragment held by its SplashTransitionObserver target through
 * ViewExtKt.navigateSafe, passing null for the three trailing arguments.
 */
package app.main.listeners;

import app.config.AppPrefs;
import app.ui.ext.ViewExtKt;
import motivation.daily.quotes.R;

/**
 * Kinds 0 and 1 navigate to the same destination. Kind 2 chooses between two destinations by
 * isDeviceTestA. The target must be a SplashTransitionObserver.
 */
public final class SplashNavigateRunnable implements Runnable {
    public final int kind;
    public final Object target;

    @Override
    public final void run() {
        int kind = this.kind;
        if (kind == 0) {
            ViewExtKt.navigateSafe(((SplashTransitionObserver) this.target).fragment, R.id.action_to_home, null, null, null);
        } else if (kind == 1) {
            ViewExtKt.navigateSafe(((SplashTransitionObserver) this.target).fragment, R.id.action_to_home, null, null, null);
        } else if (kind == 2) {
            // AppPrefs is read when the runnable runs, not when it is built.
            ViewExtKt.navigateSafe(((SplashTransitionObserver) this.target).fragment, AppPrefs.INSTANCE.isDeviceTestA() ? R.id.intro_fragment : R.id.intro_b_fragment, null, null, null);
        } else {
            // Throwing null in Java raises a NullPointerException.
            throw null;
        }
    }

    /**
     * The target's type is only checked by the cast in run, so a wrong type fails there with
     * ClassCastException.
     */
    public SplashNavigateRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }
}
