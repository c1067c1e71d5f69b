// Stand-in for EasyFloat's SidePattern (com.lzf.easyfloat.enums): which edge a float window keeps to.
package com.lzf.easyfloat.enums;

public enum SidePattern {
    /**
     * Only RESULT_RIGHT exists here, one of EasyFloat's many side patterns.
     */
    RESULT_RIGHT
}
