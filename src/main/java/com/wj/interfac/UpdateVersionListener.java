/*
 * Callback that delivers a loaded list of UpdateVersion entries in one call.
 */
package com.wj.interfac;

import com.wj.bean.UpdateVersion;

import java.util.List;

public interface UpdateVersionListener {
	void onUpdateVersions(List<UpdateVersion> updateVersions);
}
