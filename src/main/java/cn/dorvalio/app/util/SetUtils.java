/*
 * Builds an unmodifiable set of exactly seven elements, rejecting nulls and duplicates through
 * ImmutableSetFactory.
 */
package cn.dorvalio.app.util;

import java.util.Set;

/**
 * 集合生成工门类
 */
public final class SetUtils {

    public static <E> Set<E> setOf(E e1, E e2, E e3, E e4, E e5, E e6, E e7) {
        return ImmutableSetFactory.toUnmodifiableSet(e1, e2, e3, e4, e5, e6, e7);
    }
}
