/*
 * Callback that delivers a single loaded SecondHandBean to its receiver.
 */
package com.wj.interfac;

import com.wj.bean.SecondHandBean;

public interface SecondHandListener {
    void onSecondHandLoaded(SecondHandBean secondHandBean);
}
