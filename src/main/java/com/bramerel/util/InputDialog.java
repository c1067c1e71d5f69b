/*
 * Shows a dialog with a text field, cancel and confirm buttons, and passes the entered text to a
 * listener on confirm. One static Dialog is shared, so each call first closes any dialog still
 * showing.
 */
package com.bramerel.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import res.R;

/**
 * 带输入框的确认对话框
 *
 */
public class InputDialog {

    /**
     * The button handlers read this field, not a local, so they act on whichever dialog is current
     * when clicked.
     */
    public static Dialog dialog;

    public static void showInputDialog(final Context context, final OnInputListener listener) {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();//不用判空
                dialog = null;
            } catch (Exception e) {
                e.printStackTrace();
                dialog = null;
            }
        }
        View view = View.inflate(context, R.layout.inputDialog, null);
        view.setEnabled(false);
        view.setFocusable(false);
        view.setFocusableInTouchMode(false);
        dialog = new Dialog(context, R.style.inputDialogStyle);
        try {
            // show runs before setContentView; an exception from either is only logged and the
            // buttons are still wired.
            dialog.show();
            dialog.setContentView(view);
            // Back press and outside touches cannot close it, so only the buttons do.
            dialog.setCancelable(false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        final EditText inputField = (EditText) view.findViewById(R.id.inputField);
        TextView cancelButton = (TextView) view.findViewById(R.id.cancelButton);
        TextView confirmButton = (TextView) view.findViewById(R.id.confirmButton);
        View confirmLine = view.findViewById(R.id.confirmLine);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null listener, confirm does nothing and the dialog stays open.
                if (listener != null) {
                    dialog.dismiss();
                    listener.onConfirm(inputField.getText().toString());
                }
            }
        });
    }

    public interface OnInputListener {
        void onConfirm(String inputTxt);
    }

}
