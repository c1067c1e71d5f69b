/*
 * Callback through which a finished load passes its parsed list.
 */
package com.wj.interfac;

import com.wj.bean.Support;

import java.util.List;

/**
 * Receives the supports that SupportLoadTask parsed.
 */
public interface SupportLoadListener {
	void onSupportsLoaded(List<Support> supports);
}
