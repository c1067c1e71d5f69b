/*
 * Wraps a HashMap of string keys and values in a Serializable object; the getter returns the
 * stored map itself.
 */
package com.wj.bean;

import java.io.Serializable;
import java.util.HashMap;

public class MapSerializable implements Serializable {

	private HashMap<String, String> params;

	public HashMap<String, String> getParams() {
		return params;
	}

	public void setParams(HashMap<String, String> params) {
		this.params = params;
	}
}
