package net.duohuo.core.util;

import android.view.MotionEvent;
import android.view.View;

public class IUtil {

    /** The view turns half transparent while pressed; its clicks still go through. */
    public static void touchAlpha(View view) {
        // Replaces any touch listener set before.
        view.setOnTouchListener((v, event) -> {
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) v.setAlpha(0.5f);
            else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) v.setAlpha(1f);
            // Returning false leaves the event unconsumed, so the view's own click handling still
            // runs.
            return false;
        });
    }
}
