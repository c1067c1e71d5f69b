// Stand-in for EasyFloat's FloatConfig (com.lzf.easyfloat.data): a float window's settings.
package com.lzf.easyfloat.data;

import com.lzf.easyfloat.enums.SidePattern;
import com.lzf.easyfloat.interfaces.OnFloatAnimator;

public class FloatConfig {

    private SidePattern sidePattern;
    private OnFloatAnimator floatAnimator;

    public SidePattern getSidePattern() {
        return sidePattern;
    }

    public void setSidePattern(SidePattern sidePattern) {
        this.sidePattern = sidePattern;
    }

    /**
     * Always null in this stub, which has no setter; EasyFloat's config defaults to its
     * DefaultAnimator.
     */
    public OnFloatAnimator getFloatAnimator() {
        return floatAnimator;
    }
}
