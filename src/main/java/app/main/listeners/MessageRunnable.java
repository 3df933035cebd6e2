package app.main.listeners;

import app.config.AppPrefs;
import app.ui.ext.ViewExtKt;

/**
 * Kinds 0 and 1 navigate to the same destination. Kind 2 chooses between two destinations by
 * isDeviceTestA. The target must be a SplashTransitionObserver.
 */
public final class MessageRunnable implements Runnable {
    public final int kind;
    public final Object target;

    @Override
    public final void run() {
        int kind = this.kind;
        if (kind == 0) {
            ViewExtKt.navigateSafe(((SplashTransitionObserver) this.target).fragment, 2131296787, null, null, null);
        } else if (kind == 1) {
            ViewExtKt.navigateSafe(((SplashTransitionObserver) this.target).fragment, 2131296787, null, null, null);
        } else if (kind == 2) {
            ViewExtKt.navigateSafe(((SplashTransitionObserver) this.target).fragment, AppPrefs.INSTANCE.isDeviceTestA() ? 2131296618 : 2131296619, null, null, null);
        } else {
            throw null;
        }
    }

    public MessageRunnable(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }
}
