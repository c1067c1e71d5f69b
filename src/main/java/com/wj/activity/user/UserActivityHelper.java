/*
 * Empty final class with no members, holding no state or behavior.
 */
package com.wj.activity.user;

public final class UserActivityHelper {
}
