/*
 * A two-button confirmation dialog that forwards each button click to the listener set through
 * setListener. Width and height come from the two-argument constructor. A dialog restored from
 * saved state is dismissed at once in onCreate.
 */
package com.wj.dialogfragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import res.R;

public class ConfirmDialogFragment extends BaseDialogFragment {

    /**
     * No extra setup is done after the window is sized.
     */
    @Override
    public void setupDialog() {

    }

    TextView firstButton, secondButton;

    /**
     * The sizes are stored in the base fields and applied when the dialog starts.
     */
    public ConfirmDialogFragment(int width, int height) {
        super();
        this.width = width;
        this.height = height;
    }

    /** Used when the system re-creates the fragment; see onCreate. */
    public ConfirmDialogFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A re-created dialog has lost its size and listener, so it closes instead of blocking the screen.
        if (savedInstanceState != null) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public View createView(LayoutInflater layoutInflater) {
        contentView = layoutInflater.inflate(R.layout.dialog_confirm,
                null);
        firstButton = (TextView) contentView.findViewById(R.id.dialog_first_button);
        secondButton = (TextView) contentView.findViewById(R.id.dialog_second_button);
        // Both handlers pass contentView, the whole dialog layout, rather than the tapped button.
        // They do nothing while no listener is set.
        firstButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (listener != null) {
                    listener.onFirstButtonClick(contentView);
                }
            }
        });
        secondButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSecondButtonClick(contentView);
                }
            }
        });
        return contentView;
    }
}
