/*
 * Copies the varargs into a hash set and returns an unmodifiable view of it. Null elements are
 * rejected with NullPointerException and duplicates with IllegalArgumentException, so ("a", "b",
 * "a") fails on the third element.
 */
package cn.dorvalio.app.util;

import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

/**
 * ImmutableSet工门类<br>
 */
public final class ImmutableSetFactory {

    public static <E> Set<E> toUnmodifiableSet(E... values) {
        HashSet<E> set = new HashSet<>(values.length);
        E[] elements = values;
        int count = values.length;
        for (int index = 0; index < count; ++index) {
            E value = elements[index];
            Objects.requireNonNull(value);
            if (!set.add(value)) {
                throw new IllegalArgumentException("duplicate element: " + value);
            }
        }
        return Collections.unmodifiableSet(set);
    }
}
