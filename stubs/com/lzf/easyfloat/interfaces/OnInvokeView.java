// Stand-in for EasyFloat's OnInvokeView (com.lzf.easyfloat.interfaces): called with the float window's
// inflated layout so the caller can set it up.
package com.lzf.easyfloat.interfaces;

import android.view.View;

public interface OnInvokeView {
    void invoke(View view);
}
