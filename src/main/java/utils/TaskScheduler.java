package utils;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Runs tasks on the main thread after a delay, queued under a token that cancels them.
 */
public final class TaskScheduler {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private TaskScheduler() {
    }

    public static void schedule(Runnable task, Object token, long delayMs) {
        // The token lets cancel drop every task posted under it at once.
        HANDLER.postAtTime(task, token, SystemClock.uptimeMillis() + delayMs);
    }

    public static void cancel(Object token) {
        // A null token would remove everything on the shared main-thread handler.
        HANDLER.removeCallbacksAndMessages(token);
    }
}
