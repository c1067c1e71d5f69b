/*
 * Builds and shows AlertDialogs. The confirm button dismisses the dialog and then calls
 * DialogCallback.onConfirm, while cancel only dismisses. showDialog adds a cancel button only when
 * cancel text is given, and showConfirmDialog always adds one. Both go through show, which returns
 * null without showing anything when the context is missing or its activity is finishing, so
 * callers have to handle a null dialog.
 */
package com.bramerel.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

/**
 * Message and confirmation dialogs that report the confirm button to a callback. Empty button
 * texts fall back to "确定" and "取消".
 */
public class DialogUtil {

    /**
     * Only the confirm button is reported. Cancelling, by the button or by back, has no callback.
     */
    public interface DialogCallback {
        void onConfirm();
    }

    /**
     * A message with a confirm button. A cancel button is added only when cancelText is given.
     */
    public static Dialog showDialog(Context context, String title, String message, String confirmText,
                                    String cancelText, DialogCallback callback) {
        // withCancel is true only when cancelText is given, so the default cancel text in show
        // never applies on this path.
        return show(context, title, message, confirmText, cancelText, !TextUtils.isEmpty(cancelText), callback);
    }

    /**
     * A question with confirm and cancel buttons; only confirm reaches the callback.
     */
    public static Dialog showConfirmDialog(Context context, String title, String message, String confirmText,
                                           String cancelText, DialogCallback callback) {
        return show(context, title, message, confirmText, cancelText, true, callback);
    }

    private static Dialog show(Context context, String title, String message, String confirmText,
                               String cancelText, boolean withCancel, final DialogCallback callback) {
        // A finishing activity gets no dialog, so no window is attached to an activity that is
        // going away.
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        // A null message is shown as empty text.
        builder.setMessage(message == null ? "" : message);
        builder.setPositiveButton(TextUtils.isEmpty(confirmText) ? "确定" : confirmText,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog is dismissed before the callback runs, so a callback that
                        // opens another dialog or finishes the activity meets a dialog that is
                        // already closed.
                        dialog.dismiss();
                        if (callback != null) {
                            callback.onConfirm();
                        }
                    }
                });
        if (withCancel) {
            builder.setNegativeButton(TextUtils.isEmpty(cancelText) ? "取消" : cancelText,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
        }
        AlertDialog dialog = builder.create();
        // Taps outside the dialog do not close it. The back button still cancels it, without
        // calling the callback.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }
}
