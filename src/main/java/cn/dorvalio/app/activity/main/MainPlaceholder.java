/*
 * Empty final class with no members and nothing to call.
 */
package cn.dorvalio.app.activity.main;

public final class MainPlaceholder {
}
