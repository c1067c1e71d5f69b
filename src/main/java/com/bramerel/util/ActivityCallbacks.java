package com.bramerel.util;

/**
 * Marker for the app's own activities (BaseActivity implements it), telling them apart from the
 * library and Flutter activities that ActivityStack may also see.
 */
public interface ActivityCallbacks {
}
