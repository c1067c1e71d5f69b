// Stand-in for the iOS-style dialog library's AlertDialog (com.zf.iosdialog.widget): a builder dialog on
// android.app.AlertDialog with an optional title, a message and positive/negative buttons; a button runs
// its listener and then closes the dialog, and with no button set an "确定" button just closes it.
package com.zf.iosdialog.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class AlertDialog {

    private final Context context;
    private android.app.AlertDialog dialog;
    private String title;
    private CharSequence msg;
    private boolean cancelable = true;
    private String positiveText;
    private View.OnClickListener positiveListener;
    private String negativeText;
    private View.OnClickListener negativeListener;

    public AlertDialog(Context context) {
        this.context = context;
    }

    /**
     * This only returns this here. The library's builder() inflates its iOS-style layout and
     * creates the dialog, so there it must be called before the setters.
     */
    public AlertDialog builder() {
        return this;
    }

    public AlertDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public AlertDialog setMsg(CharSequence msg) {
        this.msg = msg;
        return this;
    }

    public AlertDialog setCancelable(boolean cancel) {
        this.cancelable = cancel;
        return this;
    }

    public AlertDialog setPositiveButton(String text, View.OnClickListener listener) {
        this.positiveText = text;
        this.positiveListener = listener;
        return this;
    }

    public AlertDialog setNegativeButton(String text, View.OnClickListener listener) {
        this.negativeText = text;
        this.negativeListener = listener;
        return this;
    }

    public void show() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context)
                .setCancelable(cancelable);
        if (title != null) {
            builder.setTitle(title);
        }
        if (msg != null) {
            builder.setMessage(msg);
        }
        boolean hasPositive = positiveText != null;
        boolean hasNegative = negativeText != null;
        if (hasPositive || !hasNegative) {
            builder.setPositiveButton(hasPositive ? positiveText : "确定", null);
        }
        if (hasNegative) {
            builder.setNegativeButton(negativeText, null);
        }
        dialog = builder.create();
        dialog.show();
        bind(DialogInterface.BUTTON_POSITIVE, positiveListener);
        bind(DialogInterface.BUTTON_NEGATIVE, negativeListener);
    }

    private void bind(int which, final View.OnClickListener listener) {
        View button = dialog.getButton(which);
        if (button == null) {
            return;
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                dialog.dismiss();
            }
        });
    }
}
