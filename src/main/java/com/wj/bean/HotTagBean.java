/*
 * An empty class that declares no fields or methods and holds no data.
 */
package com.wj.bean;

public class HotTagBean {


}
