// Stand-in for the Flutter engine's BinaryMessenger interface: the carrier a MethodChannel is built on.
// With no Dart side here, the channel stand-in delivers and records its calls itself.
package io.flutter.plugin.common;

/**
 * No methods here, unlike the real messenger interface.
 */
public interface BinaryMessenger {
}
