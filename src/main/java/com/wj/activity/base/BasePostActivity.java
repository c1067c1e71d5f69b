/*
 * Activity base for post forms: it validates text, decides whether leaving needs confirmation, and
 * collects the chosen images from a PostInputFragment that a subclass must assign to
 * mediaFragment. Back handling finishes at once, after DateUtil2.onPostAbandoned, when every given
 * text field and the image list are empty, and otherwise asks in a dialog. Its onActivityResult
 * does not call the superclass, so BaseImageActivity's request-1001 handling does not run here;
 * results go to the fragment and to this class's own pick-image request.
 */
package com.wj.activity.base;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.exam.fragment.PostInputFragment;
import com.bramerel.util.DateUtil2;
import com.bramerel.util.ConfigUtil;

import java.util.ArrayList;

public abstract class BasePostActivity extends BaseImageActivity {
    public ArrayList<String> checkedList2;
    protected PostInputFragment mediaFragment;
    protected static final String emptyContentMsg = "内容不可为空";
    protected static final String emojiOnlyMsg = "不能只输入表情";
    protected static final String tooShortMsg = "输入字数不能少于4个字";
    protected static final String validContentMsg = "输入内容合法";
    protected static final int requestPickImage = 1004;
    protected static final int resultPickImage = 2004;

    // 校验输入内容，内容为空时不提示
    protected boolean isContentValid(String content) {
        // Empty input fails silently; the other failures show their message as a toast. Example:
        // if stripping leaves "abc", 3 < 4 and the too-short toast appears, while "abcd" passes.
        String result;
        if (TextUtils.isEmpty(content)) {
            result = emptyContentMsg;
        } else {
            String stripped = stripEmoji(content);
            if (TextUtils.isEmpty(stripped)) {
                result = emojiOnlyMsg;
            } else if (stripped.length() < 4) {
                result = tooShortMsg;
            } else {
                result = validContentMsg;
            }
        }
        if (!result.equals(validContentMsg)) {
            if (!result.equals(emptyContentMsg)) {
                showToast(result);
            }
            return false;
        }
        return true;
    }

    protected String stripEmoji(String content) {
        String regex = ConfigUtil.EMOJI;
        // replaceAll treats ConfigUtil.EMOJI as a regular expression and deletes every match.
        return content.replaceAll(regex, "");
    }

    // 表单无内容且无图片时直接离开
    protected void handleBack(EditText content) {
        boolean b1 = TextUtils.isEmpty(content.getText().toString());

        if (b1 && isImageListEmpty()) {
            DateUtil2.onPostAbandoned(activityContext);
            finish();
        } else
            confirmLeave();
    }

    protected void handleBackWithTexts(EditText... contents) {
        boolean canLeave = true;

        // With no fields passed, only the image list decides.
        for (EditText et : contents) {
            if (!TextUtils.isEmpty(et.getText().toString()))
                canLeave = false;
        }
        if (!isImageListEmpty())
            canLeave = false;

        if (canLeave) {
            DateUtil2.onPostAbandoned(activityContext);
            finish();
        } else
            confirmLeave();
    }

    protected boolean isImageListEmpty() {
        // Refreshes checkedList2 from the fragment as a side effect, and needs mediaFragment to be
        // set.
        checkedList2 = mediaFragment.getCheckedImages();
        boolean imagesExisted = checkedList2.size() > 0;
        return !imagesExisted;
    }

    protected void confirmLeave() {
        showAlertDialog("信息尚未发布，确定要离开吗", true, true,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 处理媒体对象的活动返回
        if (mediaFragment != null)
            mediaFragment.onActivityResult(requestCode, resultCode, data);

        // 处理表单页面的活动返回
        if (requestCode == requestPickImage && resultCode == resultPickImage) {
            // The fragment has already seen this result above; the form then rebuilds from the new
            // list.
            checkedList2 = data.getStringArrayListExtra("checkedList");
            initPage();
        }
    }
}
