/*
 * Serializable identifier and name pair whose equals and hashCode use only identifier, while
 * toString returns name.
 */
package com.wj.bean;

import java.io.Serializable;

public class OptionTextBean implements Serializable {

	private String identifier;
	private String name;

	public OptionTextBean(String identifier, String name) {
		this.identifier = identifier;
		this.name = name;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof OptionTextBean)) {
			return false;
		}
		OptionTextBean other = (OptionTextBean) o;
		return identifier == null ? other.identifier == null : identifier.equals(other.identifier);
	}

	@Override
	public int hashCode() {
		return identifier == null ? 0 : identifier.hashCode();
	}

	/**
	 * String concatenation therefore shows the name, and a null name makes toString return null.
	 */
	@Override
	public String toString() {
		return name;
	}
}
