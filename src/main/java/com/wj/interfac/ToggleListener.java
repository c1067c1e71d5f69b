/*
 * Single callback reporting a boolean on or off state.
 */
package com.wj.interfac;

public interface ToggleListener {
	void onToggle(boolean on);
}
