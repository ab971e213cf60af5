/*
 * Toasts use the long duration, and each dialog gets confirm and cancel buttons that share one
 * listener, which passes the pressed button's which value to the callback.
 */
package net.duohuo.core.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

/** IDialog on the platform's Toast and AlertDialog. */
public class DefaultDialog implements IDialog {

    @Override
    public void showToastLong(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    @Override
    public Dialog showDialog(Context context, String title, String msg, final DialogCallBack callBack) {
        DialogInterface.OnClickListener listener = (dialog, which) -> {
            // A null callback is allowed; the dialog still closes on either button.
            if (callBack != null) callBack.onClick(which);
        };
        return new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
                .setPositiveButton("确定", listener).setNegativeButton("取消", listener).show();
    }
}
