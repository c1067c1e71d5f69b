/*
 * Holds a raw class and its type arguments and reports them through the ParameterizedType
 * interface, with no owner type. Reflection-based code can then be handed a type such as
 * List<User> that is assembled at run time.
 */
package com.bramerel.util;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * A generic type built at run time, such as List&lt;T&gt; for a given class T, so that Gson
 * knows the element type of what it parses.
 */
public class ParameterizedTypeImpl implements ParameterizedType {
	private final Class<?> raw;
	private final Type[] args;

	public ParameterizedTypeImpl(Class<?> raw, Type[] args) {
		this.raw = raw;
		// A null argument array is stored as empty, so getActualTypeArguments never returns null.
		this.args = args != null ? args : new Type[0];
	}

	@Override
	public Type[] getActualTypeArguments() {
		// Cloned so callers cannot change the stored arguments.
		return args.clone();
	}

	@Override
	public Type getRawType() {
		return raw;
	}

	@Override
	public Type getOwnerType() {
		return null;
	}
}
