package com.bramerel.util;

/**
 * Implemented by the app's BaseActivity; it declares no methods of its own.
 */
public interface ActivityCallbacks {
}
