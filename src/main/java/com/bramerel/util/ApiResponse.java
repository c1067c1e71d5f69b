/*
 * Generic wrapper whose single field, result, receives the parsed payload of type T.
 */
package com.bramerel.util;

/**
 * A reply whose data stands under "result", as JsonUtils.fromJsonResult parses it.
 */
public class ApiResponse<T> {
	private T result;
}
