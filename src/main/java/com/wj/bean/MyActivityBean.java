/*
 * Empty class with no fields or methods; it supplies only a type.
 */
package com.wj.bean;

public class MyActivityBean {


}
