// Stand-in for the AndroidProject template's base library (com.hjq.base, not published): posting
// work to the main thread.
package com.hjq.base.action;

import android.os.Handler;
import android.os.Looper;

public interface HandlerAction {
    Handler HANDLER = new Handler(Looper.getMainLooper());

    default Handler getHandler() {
        return HANDLER;
    }

    default boolean post(Runnable runnable) {
        return postDelayed(runnable, 0);
    }

    default boolean postDelayed(Runnable runnable, long delayMillis) {
        return HANDLER.postAtTime(runnable, this, android.os.SystemClock.uptimeMillis() + Math.max(0, delayMillis));
    }

    /** Drops what this object posted. */
    default void removeCallbacks() {
        HANDLER.removeCallbacksAndMessages(this);
    }

    default void removeCallbacks(Runnable runnable) {
        HANDLER.removeCallbacks(runnable);
    }
}
