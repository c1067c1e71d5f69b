/*
 * Callback that delivers a loaded list of FallFlow items.
 */
package com.wj.interfac;

import com.wj.bean.FallFlow;

import java.util.List;

public interface FallFlowListener {
	void onFallFlows(List<FallFlow> list);
}
