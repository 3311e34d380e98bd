// Stand-in for React Native's Arguments: React Native's runtime is native Android code that cannot
// load on a desktop JVM. Only the members that this project calls.
package com.facebook.react.bridge;

public final class Arguments {
  private Arguments() {}

  public static WritableMap createMap() {
    // React Native's Arguments returns a WritableNativeMap and a WritableNativeArray, not these
    // JavaOnly types.
    return new JavaOnlyMap();
  }

  public static WritableArray createArray() {
    return new JavaOnlyArray();
  }
}
