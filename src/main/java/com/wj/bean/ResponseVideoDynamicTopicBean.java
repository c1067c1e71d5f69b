/*
 * Declares a type with no fields or methods, so its instances hold no data.
 */
package com.wj.bean;

public class ResponseVideoDynamicTopicBean {


}
