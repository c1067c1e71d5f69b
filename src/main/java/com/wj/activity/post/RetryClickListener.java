/*
 * Calls PublishCallback.openPostDetail with the saved reply parts and reward when the warning
 * dialog's button is pressed, so navigation waits for the user's confirmation.
 */
package com.wj.activity.post;

import android.view.View;

import com.wj.bean.RewardBean;

class RetryClickListener implements View.OnClickListener {
    private final PublishCallback callback;
    private final String[] parts;
    private final RewardBean reward;

    RetryClickListener(final PublishCallback callback, final String[] parts, final RewardBean reward) {
        this.callback = callback;
        this.parts = parts;
        this.reward = reward;
    }

    @Override
    public void onClick(View v) {
        callback.openPostDetail(parts, reward);
    }
}
