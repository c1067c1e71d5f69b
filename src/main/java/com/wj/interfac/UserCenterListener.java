/*
 * Callback that delivers a loaded list of UserCenterBean items in one call.
 */
package com.wj.interfac;

import com.wj.bean.UserCenterBean;

import java.util.List;

public interface UserCenterListener {
    void onUserCenterLoaded(List<UserCenterBean> list);
}
