/*
 * Integer request codes for starting activities; each value equals the number in its name.
 */
package com.bramerel.util;

/**
 * activity的请求码
 *
 */
public class RequestCodes2 {

    public static final int requestCode1001 = 1001;
    public static final int requestCode1002 = 1002;
    public static final int requestCode1005 = 1005;

    public static final int requestCode1004 = 1004;

}
