/*
 * Declares an empty final class that holds no fields or methods.
 */
package com.wj.activity.base;

public final class PlaceholderE {
}
