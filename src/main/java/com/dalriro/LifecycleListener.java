/*
 * Callbacks for forwarding a host's stop, pause, start and destroy events.
 */
package com.dalriro;

public interface LifecycleListener {
    void onStop();
    void onPause();
    void onStart();
    void onDestroy();
}
