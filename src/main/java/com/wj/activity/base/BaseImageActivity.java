/*
 * Activity base that passes the selected photo list or a recorded video path back along a chain of
 * image activities opened with request 1001. A child's result either closes this activity as well,
 * forwarding the data further back through finishWithResult, or keeps it open and calls initPage,
 * depending on the finishThis extra. Pressing back returns the current list with finishThis false,
 * so the previous page stays open.
 */
package com.wj.activity.base;

import android.content.Intent;
import android.text.TextUtils;

import java.util.ArrayList;

// 支持在多个Activity之间传递选中的照片CheckList
public abstract class BaseImageActivity extends BaseActivity {
    public static int MAX_SELECT_COUNT = 9;
    protected ArrayList<String> checkedList;
    protected String videoPath;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1001) {
            if (resultCode == 2001) {// 照片
                checkedList = data.getStringArrayListExtra("checkedList");
            } else if (resultCode == 2002) {// 摄像
                videoPath = data.getStringExtra("videopath");
            }

            // A missing finishThis counts as true, and finishWithResult never sets it, so a final
            // result closes each activity of the chain in turn.
            boolean b = data == null || data.getBooleanExtra("finishThis", true);
            if (b) {
                finishWithResult();
            } else {// 否则重新初始化本页面
                initPage();
            }
        }
    }

    protected void returnKeepingPage() {
        Intent intent = new Intent();
        // 将最新的照片列表返回
        intent.putStringArrayListExtra("checkedList", checkedList);
        // 通知上一页面不要结束
        intent.putExtra("finishThis", false);

        setResult(2001, intent);
        finish();
    }

    protected void finishWithResult() {
        Intent intent = new Intent();

        if (!TextUtils.isEmpty(videoPath)) {//录制
            intent.putExtra("videopath", videoPath);
            setResult(2002, intent);
        } else {//照片
            intent.putStringArrayListExtra("checkedList", checkedList);//返回最终照片列表
            setResult(2001, intent);
        }

        finish();
    }

    @Override
    public void onBackPressed() {
        returnKeepingPage();
    }
}
