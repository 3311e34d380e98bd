// Stand-in for React Native's WritableMap: React Native's runtime is native Android code that
// cannot load on a desktop JVM. Only the members that this project calls.
package com.facebook.react.bridge;

public interface WritableMap extends ReadableMap {
  void putBoolean(String key, boolean value);

  void putDouble(String key, double value);

  void putInt(String key, int value);

  /** A null value is kept, as JSON null. */
  void putString(String key, String value);

  void putArray(String key, ReadableArray value);
}
