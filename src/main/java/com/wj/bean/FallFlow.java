/*
 * Declares an empty type with no fields or methods.
 */
package com.wj.bean;

public class FallFlow {


}
