package net.duohuo.core.dialog;

import android.app.Dialog;
import android.content.Context;

/** The app's toasts and dialogs, handed out by Ioc. */
public interface IDialog {
    void showToastLong(Context context, String msg);

    /**
     * callBack may be null; DefaultDialog then only closes the dialog.
     */
    Dialog showDialog(Context context, String title, String msg, DialogCallBack callBack);
}
