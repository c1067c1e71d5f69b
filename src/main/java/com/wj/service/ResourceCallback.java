/*
 * Connects the settings fetch started by CheckResourceService back to that service: onBegin falls
 * back to checking forums with an empty version, and onSuccess parses the response into a string
 * map for handleSettings.
 */
package com.wj.service;

import com.elvishew.xlog.XLog;
import com.wj.interfac.BeginSuccessListener;
import com.bramerel.util.JsonParser2;

import java.util.HashMap;

class ResourceCallback implements BeginSuccessListener {
    final CheckResourceService owner;

    ResourceCallback(final CheckResourceService owner) {
        this.owner = owner;
    }

    @Override
    public void onBegin() {
        owner.checkForumsUpdate("");
    }

    @Override
    public void onSuccess(String result) {
        XLog.d(result);
        HashMap<String, String> forumSet = JsonParser2
                .parseStringMap(result);
        // 检查表情、论坛
        CheckResourceService.applySettings(owner, forumSet, result);
    }

}
