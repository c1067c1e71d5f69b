/*
 * Click handler for the partial-upload dialog's confirm button; it passes control back to
 * PostCallback.finishWithRefresh.
 */
package com.wj.activity.videocircle;

import android.view.View;

class FinishClickListener implements View.OnClickListener {

    final PostCallback caller;
    final String[] parts;
    FinishClickListener(PostCallback caller, String[] p) {
        this.caller = caller;
        this.parts = p;
    }
    @Override
    public void onClick(View view) {
        caller.finishWithRefresh(parts);
    }
}
