/*
 * An empty final class that declares no fields or methods.
 */
package com.wj.activity.house;

public final class HouseUtils {
}
