/*
 * Shows the set items as an AlertDialog list with a cancel button, and a tap passes the item's
 * index to the listener.
 */
package net.duohuo.magappx.common.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

/** A list of actions; a tap hands its index to the listener set at that time. */
public class ActionSheet {

    public interface OnActionClickListener<T> {
        void onAction(T r);
    }

    private String[] items = new String[0];

    private OnActionClickListener<Integer> listener;

    public ActionSheet(Context context) {
    }

    public void setItems(String[] items) {
        this.items = items;
    }

    public void setOnActionClickListener(OnActionClickListener<Integer> listener) {
        this.listener = listener;
    }

    public void show(Activity activity) {
        new AlertDialog.Builder(activity)
                .setItems(items, (dialog, which) -> {
                    // The listener is read when the tap happens, not when show is called, so a
                    // listener set after show still receives the tap. With no listener set, the
                    // tap only closes the dialog.
                    if (listener != null) listener.onAction(which);
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
