/*
 * A final class with no members; nothing in it runs.
 */
package com.wj.activity.web;

public final class WebActivityConfig {
}
