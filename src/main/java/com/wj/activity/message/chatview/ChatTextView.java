/*
 * Chat row for a text message: bindContent shows the message's prepared spannable with a movement
 * method from TextMovementMethods. A long press opens a full-width dialog whose button copies the
 * text to the clipboard. The row also holds a small copy popup built in initCopyPopup, which
 * measures its label up front so the popup's size is known before it is shown.
 */
package com.wj.activity.message.chatview;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.wj.adapter.ChatAdapter;
import com.wj.bean.ChatBean;
import com.wj.customview.TextMovementMethods;
import com.bramerel.util.DialogUtil2;

import res.R;

/**
 * 聊天的文字消息
 * 
 */
public class ChatTextView extends BaseChatView
{
    private TextView textView;

    private TextView copyView;

    private PopupWindow copyPopup;

    private int copyWidth, copyHeight;

    private int[] location;

    public ChatTextView(Context context, ChatBean bean, int position, ChatAdapter adapter)
    {
        super(context, bean, position, adapter);
    }

    @SuppressWarnings("static-access")
    private void initCopyPopup()
    {

        LinearLayout.LayoutParams params;
        copyView = new TextView(context);
        copyView.setBackgroundResource(R.drawable.copy_popup_bg);
        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        copyView.setLayoutParams(params);
        copyView.setGravity(Gravity.CENTER);
        copyView.setPadding(0, 0, 0, 20);
        copyView.setText("复制");
        copyView.setTextSize(14);
        copyView.setTextColor(Color.WHITE);

        // A wrap-content popup around the label, made focusable and outside-touchable so a tap
        // elsewhere closes it.
        copyPopup = new PopupWindow(copyView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        location = new int[2];
        // Measuring with an unspecified spec gives the label's natural size, which is read below
        // into copyWidth and copyHeight.
        copyView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        copyPopup.setFocusable(true);
        copyPopup.setTouchable(true);
        // A background drawable, even an empty one, is set because PopupWindow relies on it to
        // dismiss on outside touches.
        copyPopup.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        copyPopup.setOutsideTouchable(true);

        copyWidth = copyView.getMeasuredWidth();
        copyHeight = copyView.getMeasuredHeight();
    }

    @Override
    protected void setListeners()
    {
        textView.setOnLongClickListener(new OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                // A new dialog is built on each long press and dismissed after copying.
                final Dialog dialog = DialogUtil2.createFullWidthDialog(context);
                Button copyButton = (Button) dialog.findViewById(R.id.dialog_button);
                copyButton.setText("复制");
                copyButton.setOnClickListener(new OnClickListener()
                {
                    @SuppressLint("NewApi")
					@Override
                    public void onClick(View v)
                    {
                        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        // The clip has no label and holds the underlying characters, so emotion
                        // images come out as their source text.
                        ClipData localClipData = ClipData.newPlainText(null, textView.getText().toString());
                        cmb.setPrimaryClip(localClipData);
                        dialog.dismiss();
                    }
                });
                dialog.show();
                // Returning false leaves the long press unconsumed, so the view's normal click
                // handling may still follow.
                return false;
            }
        });
    }

    @Override
    protected void inflateView()
    {
        inflater.inflate(isSelf() ? R.layout.chat_text_left : R.layout.chat_text_right, this);
    }

    @Override
    protected void findViews()
    {
        textView = (TextView) findViewById(R.id.chat_text);
    }

    @Override
    protected void bindContent()
    {
        // The movement method is set before the text so that spans in it can react to touches.
        textView.setMovementMethod(TextMovementMethods.getInstance());
        textView.setText(bean.getSpannable());
    }
}
