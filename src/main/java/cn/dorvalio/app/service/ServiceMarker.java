/*
 * Declares an empty final class with no members or behaviour.
 */
package cn.dorvalio.app.service;

public final class ServiceMarker {
}
