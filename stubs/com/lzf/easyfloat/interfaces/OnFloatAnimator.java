// Stand-in for EasyFloat's OnFloatAnimator (com.lzf.easyfloat.interfaces): makes a float window's enter
// and exit animators.
package com.lzf.easyfloat.interfaces;

import android.animation.Animator;
import android.view.View;
import android.view.WindowManager;

import com.lzf.easyfloat.enums.SidePattern;

public interface OnFloatAnimator {
    Animator enterAnim(View view, WindowManager.LayoutParams params, WindowManager windowManager,
                       SidePattern sidePattern);

    Animator exitAnim(View view, WindowManager.LayoutParams params, WindowManager windowManager,
                      SidePattern sidePattern);
}
