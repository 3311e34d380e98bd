// Stand-in for React Native's ReadableArray: React Native's runtime is native Android code that
// cannot load on a desktop JVM. Only the members that this project calls.
package com.facebook.react.bridge;

public interface ReadableArray {
  int size();

  String getString(int index);
}
