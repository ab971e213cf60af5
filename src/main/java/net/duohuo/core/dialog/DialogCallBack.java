package net.duohuo.core.dialog;

/** The button a dialog was closed with: DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE. */
public interface DialogCallBack {
    /**
     * which is a DialogInterface button constant, not a position.
     */
    void onClick(int which);
}
