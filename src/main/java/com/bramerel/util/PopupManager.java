/*
 * Lazily created, process-wide holder for one full-screen, focusable PopupWindow. createPopup
 * forgets any earlier window and builds a new one around the given view. The caller shows the
 * returned window. Any touch on the view dismisses the window if it is showing and clears the
 * reference.
 */
package com.bramerel.util;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class PopupManager {

    private static PopupManager instance; // 单例

    private PopupWindow popupWindow;

    public static PopupManager getInstance() {
        if (instance == null) {

            instance = new PopupManager();
        }
        return instance;
    }





    private void attachTouchDismiss(View view) {
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        // 触摸内容时关闭弹窗
        view.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(null != popupWindow && popupWindow.isShowing()){
                    popupWindow.dismiss();
                    popupWindow = null;
                }
                // Returning false leaves the touch event unconsumed, so it goes on to the view's
                // normal handling.
                return false;
            }
        });

    }



    /**
     * An earlier window is only dereferenced here, not dismissed.
     */
    public PopupWindow createPopup(View view) {
        if(null != popupWindow){
            popupWindow = null;
        }
        attachTouchDismiss(view);
        return popupWindow;
    }
}
