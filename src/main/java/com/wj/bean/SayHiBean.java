/*
 * An empty class with no members, so instances carry no state at all.
 */
package com.wj.bean;

public class SayHiBean {


}
