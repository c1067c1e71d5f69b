/*
 * Declares an empty type: no fields, methods or constructor beyond the default.
 */
package com.wj.bean;

public class AdsBean {


}
