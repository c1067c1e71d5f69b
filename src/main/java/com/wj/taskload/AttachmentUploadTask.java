/*
 * Uploads a list of files one after another on a background thread and turns each server reply
 * into an "attachnew[id]" token. When every upload has run, the collected tokens go to an
 * UploadCallback. Items whose reply can't be parsed are skipped, so the token list can be shorter
 * than the input list, and it keeps the input order.
 */
package com.wj.taskload;

import android.content.Context;
import android.text.TextUtils;

import com.wj.taskload.base.BaseLoadTask;
import com.bramerel.util.HttpUtil;

import java.util.ArrayList;
import java.util.List;

public class AttachmentUploadTask extends BaseLoadTask<String, Void, String> {

    public static String UPLOAD_COMPLETE = "upload_complete";
    public static String lastResult;


    /**
     * Only onAttachmentsUploaded is invoked by this task, from onPostExecute on the main thread.
     */
    public interface UploadCallback {
        void onSingleResult(String result);

        void onAttachmentsUploaded(ArrayList<String> attachments);
    }

    private UploadCallback listener10;
    private int remaining;
    private String currentItem;
    /**
     * Filled in doInBackground and read in onPostExecute; AsyncTask orders those two steps, so no
     * locking is used.
     */
    private ArrayList<String> attachments;
    private List<String> items;


    public AttachmentUploadTask(Context context, UploadCallback listener, ArrayList<String> items) {
        super(context);
        parsed = false;

        this.listener10 = listener;
        this.remaining = items.size();
        this.attachments = new ArrayList<>();
        this.items = items;
    }

    @Override
    protected String doInBackground(String... params) {

        String result = null;
        String item = null;
        for (int i = 0; i < items.size(); i++) {
            item = items.get(i);
            currentItem = items.get(i);
            // params[0] is passed as the same first argument for every item; only the item changes
            // between calls.
            result = HttpUtil.uploadFile(params[0], context, item);
            result = parseAttachmentId(result);
            if (result != null) {
                // Example: a parsed id of 42 is stored as "attachnew[42]".
                attachments.add("attachnew[" + result + "]");
            }
            remaining--;

        }

        // Only the parsed id of the last item comes back here, or null if that one failed; the
        // full list reaches the listener through the callback.
        return result;
    }

    // The response is pipe-separated; the third field holds the attachment id ("0" means failure).
    private String parseAttachmentId(String result) {
        if (TextUtils.isEmpty(result)) {
            return null;
        }
        String[] s = result.split("\\|");
        // Replies with fewer than five fields are rejected even though only the third is read:
        // "a|b|42|c|d" yields "42" but "a|b|42" yields null.
        if (s.length < 5) {
            return null;
        }
        if ("0".equals(s[2])) {
            return null;
        }
        return s[2];
    }


    @Override
    protected void onPostExecute(String result) {
        listener10.onAttachmentsUploaded(attachments);
        dismissDialog();
    }


}
