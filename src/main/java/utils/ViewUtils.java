package utils;

import android.view.View;
import android.view.animation.AlphaAnimation;

/**
 * Shows and hides views; each call takes a null view and then does nothing.
 */
public final class ViewUtils {
    private ViewUtils() {
    }

    /**
     * VISIBLE or GONE at once; true when the visibility changed.
     */
    public static boolean setVisible(View view, boolean visible) {
        // GONE also frees the view's space in the layout.
        int visibility = visible ? View.VISIBLE : View.GONE;
        if (view == null || view.getVisibility() == visibility) {
            return false;
        }
        view.setVisibility(visibility);
        return true;
    }

    /**
     * The given visibility with a short fade; true when the visibility changed.
     */
    public static boolean animateVisibility(View view, int visibility) {
        if (view == null || view.getVisibility() == visibility) {
            return false;
        }
        // A fixed 300 ms fade with no delay.
        fadeToVisibility(view, visibility, 300, 0);
        return true;
    }

    /**
     * Sets the visibility now; a view being hidden is still drawn while it fades out.
     */
    public static void fadeToVisibility(View view, int visibility, long durationMs, long delayMs) {
        if (view == null || view.getVisibility() == visibility) {
            return;
        }
        // Only VISIBLE counts as showing; INVISIBLE and GONE both fade out.
        boolean show = visibility == View.VISIBLE;
        // Alpha goes from 0 to 1 when showing, and from 1 to 0 otherwise.
        AlphaAnimation animation = new AlphaAnimation(show ? 0 : 1, show ? 1 : 0);
        animation.setDuration(durationMs);
        animation.setStartOffset(delayMs);
        view.startAnimation(animation);
        view.setVisibility(visibility);
    }
}
