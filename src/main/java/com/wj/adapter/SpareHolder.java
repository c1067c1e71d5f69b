/*
 * Declares an empty final class with no fields or methods.
 */
package com.wj.adapter;

public final class SpareHolder {
}
