// Stand-in for React Native's NativeModule: React Native's runtime is native Android code that
// cannot load on a desktop JVM. Only the members that this project calls.
package com.facebook.react.bridge;

public interface NativeModule {
  /** The name JavaScript reaches the module by. */
  String getName();
}
