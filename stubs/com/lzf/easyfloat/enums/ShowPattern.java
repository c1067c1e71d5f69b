// Stand-in for EasyFloat's ShowPattern (com.lzf.easyfloat.enums): where a float window shows.
package com.lzf.easyfloat.enums;

public enum ShowPattern {
    /**
     * Only CURRENT_ACTIVITY exists here; EasyFloat also has foreground-only, background-only and
     * all-time patterns.
     */
    CURRENT_ACTIVITY
}
