package com.wj.activity.post;

import android.view.View;

/**
 * Click listener for the confirm button of the reply success dialog.
 */
class ConfirmClickListener implements View.OnClickListener {

    private final PostResultListener listener;
    private final String text;

    /**
     * Keeps the reply result so confirming the dialog finishes the screen exactly as a full
     * success would.
     */
    ConfirmClickListener(PostResultListener listener, String text) {
        this.listener = listener;
        this.text = text;
    }

    @Override
    public void onClick(View v) {
        PostResultListener.triggerReturnResult(listener, text);
    }
}
