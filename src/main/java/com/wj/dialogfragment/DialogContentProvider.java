/*
 * Hooks BaseDialogFragment calls: createView for content, setupDialog from onStart.
 */
package com.wj.dialogfragment;

import android.view.LayoutInflater;
import android.view.View;

public interface DialogContentProvider {
    View createView(LayoutInflater layoutInflater);

    void setupDialog();
}
