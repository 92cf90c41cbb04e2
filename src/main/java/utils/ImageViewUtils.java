package utils;

import android.widget.ImageView;

public final class ImageViewUtils {
    private ImageViewUtils() {
    }

    /**
     * Brings a newly set image into the view's current state and redraws it.
     */
    public static void refreshDrawable(ImageView imageView) {
        // A null view does nothing.
        if (imageView != null) {
            imageView.refreshDrawableState();
            // invalidate asks for a redraw on the next frame.
            imageView.invalidate();
        }
    }
}
