// Stand-in for React Native's ReactContextBaseJavaModule: React Native's runtime is native Android
// code that cannot load on a desktop JVM. Only the members that this project calls.
package com.facebook.react.bridge;

public abstract class ReactContextBaseJavaModule implements NativeModule {
  /**
   * The context is dropped here; React Native's base module keeps it for
   * getReactApplicationContext().
   */
  public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {}
}
