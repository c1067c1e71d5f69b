/*
 * Sixteen int constants, CODE_1001 to CODE_1016, each equal to the number in its name. As
 * interface fields they are implicitly public static final, so they are compile-time constants
 * that code compares against by value.
 */
package com.bramerel.util;

public interface RequestCodes{

      static final int CODE_1001 = 1001;

      static final int CODE_1002 = 1002;

      static final int CODE_1003 = 1003;

      static final int CODE_1004 = 1004;

      static final int CODE_1005 = 1005;

      static final int CODE_1006 = 1006;

      static final int CODE_1007 = 1007;

      static final int CODE_1008 = 1008;

      static final int CODE_1009 = 1009;

      static final int CODE_1010 = 1010;

      static final int CODE_1011 = 1011;

      static final int CODE_1012 = 1012;

      static final int CODE_1013 = 1013;

      static final int CODE_1014 = 1014;

      static final int CODE_1015 = 1015;

      static final int CODE_1016 = 1016;

}
