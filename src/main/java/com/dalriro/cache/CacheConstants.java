/*
 * Declares an empty final class with no fields, methods or constructors.
 */
package com.dalriro.cache;

public final class CacheConstants {
}
