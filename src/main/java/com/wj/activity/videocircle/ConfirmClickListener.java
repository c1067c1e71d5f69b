/*
 * Click handler that passes its stored message to ReplyResultCallback.sendResult, which closes the
 * reply activity with its result.
 */
package com.wj.activity.videocircle;

import android.view.View;

class ConfirmClickListener implements View.OnClickListener {
    final ReplyResultCallback val$callback;
    final String val$message;

    ConfirmClickListener(ReplyResultCallback callback, String message) {
        this.val$callback = callback;
        this.val$message = message;
    }

    @Override
    public void onClick(View v) {
        ReplyResultCallback.sendResult(this.val$callback, this.val$message);
    }
}
