/*
 * Queried to decide whether loading more and refreshing are currently allowed.
 */
package com.wj.interfac;

public interface LoadStateCheck {
    boolean canLoadMore();
    boolean canRefresh();
}
