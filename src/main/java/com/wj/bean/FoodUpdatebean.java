/*
 * Serializable entry pairing an identifier with a single String val and a map of vals.
 */
package com.wj.bean;

import java.io.Serializable;
import java.util.HashMap;

public class FoodUpdatebean implements Serializable {

	private String identifier;
	private String val;
	/**
	 * A raw HashMap, so keys and values are untyped Objects and every read needs a cast.
	 */
	private HashMap vals;

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public String getVal() {
		return val;
	}

	public void setVal(String val) {
		this.val = val;
	}

	public HashMap getVals() {
		return vals;
	}

	public void setVals(HashMap vals) {
		this.vals = vals;
	}
}
