/*
 * Declares an empty type with no fields or methods of its own.
 */
package com.wj.bean;

public class AreaBean {


}
