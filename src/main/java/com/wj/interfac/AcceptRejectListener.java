/*
 * Callback with separate methods for an accept outcome and a reject outcome.
 */
package com.wj.interfac;

public interface AcceptRejectListener {
    void onAccept();
    void onReject();
}
