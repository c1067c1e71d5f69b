/*
 * Base for dialog fragments whose content comes from createView and whose window is sized to width
 * by height. Subclasses set width and height before the dialog is shown. onStart applies them with
 * a transparent background and then calls setupDialog.
 */
package com.wj.dialogfragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

public abstract class BaseDialogFragment extends DialogFragment implements DialogContentProvider {
    /**
     * Passed to the window's setLayout in onStart, either in pixels or as a LayoutParams constant
     * such as MATCH_PARENT.
     */
    public int width;
    public int height;
    public View contentView;

    public void setListener(ButtonClickListener listener) {
        this.listener = listener;
    }

    public interface ButtonClickListener {
        void onFirstButtonClick(View button);

        void onSecondButtonClick(View button);
    }

    public ButtonClickListener listener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentView=createView(inflater);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return contentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        getDialog().getWindow().setLayout(width, height);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setupDialog();
    }
}
