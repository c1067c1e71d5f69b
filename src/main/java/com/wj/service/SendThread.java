/*
 * Thread that sends the text message for a finished sound upload, using the callback's service,
 * parameter map and row id.
 */
package com.wj.service;

class SendThread extends Thread {
    final UploadCallback callback;

    SendThread(final UploadCallback uploadCallback) {
        super();
        callback = uploadCallback;
    }

    @Override
    public void run() {
        this.callback.service.sendTextMessage(this.callback.paramMap, this.callback.msgId);
    }
}
